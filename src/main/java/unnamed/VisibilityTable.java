package unnamed;

import javax.swing.JPopupMenu;

import app.ui.DataTableModel;
import app.ui.ResultGrid;

/**
 * ResultGrid with an empty context menu.
 */
final class VisibilityTable extends ResultGrid {
    /**
     * The superclass always gets true and false, whatever owner and flags are passed.
     */
    VisibilityTable(VisibilityDialog owner, DataTableModel model, boolean tableSelectActive, boolean multiCellSelection) {
	super(model, true, false);
    }

    /**
     * create a context menu for right-click events
     */
    @Override
    public final JPopupMenu createPopupMenu() {
	JPopupMenu popup = new JPopupMenu();
	return popup;
    }
}
