/*
 * Handles left clicks on a search panel's result list and asks that panel to open the clicked
 * result, unless the public enabled flag has been turned off.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ClickHandler extends MouseAdapter {

	private SearchPanel owner;
	public boolean        enabled = true;





	public ClickHandler(SearchPanel owner) {
		super();
		this.owner = owner;
	}


	@Override
	public final void mouseClicked(MouseEvent evt) {
		if (enabled) {
			if (evt.getButton() != MouseEvent.BUTTON1) return;
			// Panels other than the main text and dictionary search panels get the raw click
			// count; those two open only on a single click, and only when a row is selected.
			if (owner != BibleSession.mainFrame.mainView.textPanel.searchPanel && owner != BibleSession.mainFrame.mainView.dictionaryPanel.searchPanel) {
				owner.openResult(evt.getClickCount());
			} else {
				if (evt.getClickCount() == 1) {
					int index = owner.resultList.getSelectedIndex();
					if (index != -1) {
						owner.openResult(1);
					}
				}
			}
		}
	}


	@Override
	public final void mousePressed(MouseEvent evt) {}


	@Override
	public final void mouseReleased(MouseEvent evt) {}


	@Override
	public final void mouseEntered(MouseEvent evt) {}


	@Override
	public final void mouseExited(MouseEvent evt) {}
}
