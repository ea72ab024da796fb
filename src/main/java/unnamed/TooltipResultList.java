/*
 * A result list whose tooltip shows the text of the row under the mouse, worked out afresh on each
 * tooltip request.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.ListModel;

import app.ui.ModelList;
import app.ui.SwingHelper;

final class TooltipResultList extends ModelList {

	private SearchPanel owner;




	TooltipResultList(SearchPanel owner, ListModel model) {
		super(model);
		this.owner = owner;
	}


	@Override
	public final String getToolTipText(MouseEvent evt) {

		// find item
		int index = this.locationToIndex(evt.getPoint());
		if (index != -1) {

			// The row is loaded into the model before its TEXT column is read.
			owner.resultModel.loadElement(index);
			String word = owner.resultModel.results.getStringValue(index, "TEXT");
			String result = "";
			if (word != null) {
				String text = word;
				// Plain text is escaped and then wrapped in html and body tags, while text already
				// starting with <html> passes through; both are abbreviated with a limit of 100.
				if (!text.startsWith("<html>")) text = SwingHelper.escapeHtml(text);
				result = SwingHelper.abbreviateHtml(text, 100);
				if (!result.startsWith("<html>")) result = "<html><body>" + result + "</body></html>";
			}

			// return result
			setToolTipText(result);

		} else {

			// Away from any row the tooltip text is cleared, so no tooltip shows.
			setToolTipText(null);
		}

		// The text is stored with setToolTipText and returned through the no-argument getter.
		return super.getToolTipText();
	}


}
