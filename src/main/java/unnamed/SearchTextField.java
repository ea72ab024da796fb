/*
 * A search input whose tooltip is HTML built from the translated word Search, an Alt+F hint and,
 * when the owner's search field has text, that text abbreviated to 60 and HTML-escaped.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.text.Document;

import app.ui.SwingHelper;
import app.ui.TextInput;

final class SearchTextField extends TextInput {

	private SearchPanel owner;


	SearchTextField(SearchPanel owner, Document doc, int x) {
		super(doc, 10);
		this.owner = owner;
	}


	@Override
	public final String getToolTipText(MouseEvent evt) {

		// add the current search text
		String words, result;
		words = "";
		if (!"".equals(owner.searchField.getText())) {
			String tooltipWords = SwingHelper.abbreviate(owner.searchField.getText(), 60);
			// Escaping after abbreviating stops characters such as < in the query from being read
			// as markup.
			words = "<br>" + SwingHelper.escapeHtml(tooltipWords);
		}
		result = "<html><body>" + owner.messages.translate("Search") + " (Alt+F)<br>" + words + "</body></html>";

		// return result
		return result;
	}
}
