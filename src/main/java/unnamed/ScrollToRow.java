/*
 * A Runnable that sets the owner view's vertical scroll bar to a stored value when run.
 */
package unnamed;

final class ScrollToRow implements Runnable {

	private SearchPanel owner;
	private final int                 row;






	ScrollToRow(SearchPanel owner, int i) {
		this.owner = owner;
		row = i;
	}


	public final void run() {
		owner.owner.bibleScrollPane.getVerticalScrollBar().setValue(row);
	}


}
