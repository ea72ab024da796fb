/*
 * A result grid built from the given model with two fixed flags, whose popup menu is a new, empty
 * menu on every request.
 */
package unnamed;

import javax.swing.JPopupMenu;

import app.ui.DataTableModel;
import app.ui.ResultGrid;

final class ContextMenuPane extends ResultGrid {

	ContextMenuPane(DownloadFrame owner, DataTableModel model, boolean searchMode, boolean plainMode) {
		super(model, true, false);
	}

	@Override
	public final JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu();
		return popup;
	}

}
