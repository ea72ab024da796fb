/*
 * Result grid for the visibility dialog whose popup menu is always empty; the constructor passes
 * only the model on.
 */
package unnamed;

import app.ui.DataTableModel;
import app.ui.ResultGrid;
import javax.swing.JPopupMenu;

final class PopupMenuPanel extends ResultGrid {
   PopupMenuPanel(DatabaseVisibilityDialog dialog, DataTableModel model, boolean unusedFlag, boolean unusedOption) {
      super(model, true, false);
   }

   @Override
   public final JPopupMenu createPopupMenu() {
      return new JPopupMenu();
   }
}
