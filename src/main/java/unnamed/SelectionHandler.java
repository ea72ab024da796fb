/*
 * Opens the selected result each time the result list selection settles on a row, unless the
 * public enabled flag is off.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SelectionHandler implements ListSelectionListener {

	private SearchPanel owner;
	public boolean              enabled;



	public SelectionHandler(SearchPanel owner) {
		this.owner = owner;
		enabled = true;
	}


	public final void valueChanged(ListSelectionEvent evt) {
		// Events that are still adjusting are skipped, so a drag opens a result only once, on its
		// final selection.
		if (!evt.getValueIsAdjusting() && enabled) {
			int index = owner.resultList.getSelectedIndex();
			if (index != -1) {
				owner.resultList.ensureIndexIsVisible(index);
				owner.openResult(1);
			}
		}
	}

}
