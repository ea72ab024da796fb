/*
 * Result grid for the bible selection dialog; it passes the model to ResultGrid with fixed flags
 * and returns an empty popup menu.
 */
package unnamed;

import javax.swing.JPopupMenu;

import app.ui.DataTableModel;
import app.ui.ResultGrid;

final class BibleTable extends ResultGrid {
    BibleTable(BibleSelectDialog dlg, DataTableModel model, boolean rowHeaders, boolean reorderColumns) {
        super(model, true, false);
    }

    @Override
    public final JPopupMenu createPopupMenu() {
        JPopupMenu p;
        p = new JPopupMenu();
        return p;
    }
}
