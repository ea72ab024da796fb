/*
 * After a plain Delete press removes a result row, the neighbouring row is reselected, scrolled
 * into view and opened, so the list keeps a current item.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// deletes the selected row of the result list with the Delete key
public final class DeleteKeyHandler extends KeyAdapter {

	private SearchPanel owner;

	public DeleteKeyHandler(SearchPanel owner) {
		super();
		this.owner = owner;
	}


	@Override
	public final void keyPressed(KeyEvent evt) {
		int index;
		// 127 is the value of KeyEvent.VK_DELETE, and a modifier mask of zero excludes Shift, Ctrl
		// and Alt combinations.
		if (evt.getKeyCode() == 127 && evt.getModifiers() == 0 && (index = owner.resultList.getSelectedIndex()) >= 0) {
			owner.resultModel.results.removeRow(index);
			owner.resultList.repaint();

			// Deleting the last row leaves the index one past the end, so it steps back; an
			// emptied list gives -1 and nothing reopens.
			if (index > owner.resultModel.getSize() - 1) index--;
			if (index >= 0 && index <= owner.resultModel.getSize() - 1) {
				// show again
				owner.resultList.setSelectedIndex(index);
				owner.resultList.ensureIndexIsVisible(index);
				owner.openResult(1);
			}
		}

		// go on
		super.keyPressed(evt);
	}

}
