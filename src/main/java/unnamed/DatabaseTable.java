/*
 * ResultGrid over a DataTableModel whose popup menu is always empty, so right-clicking offers no
 * actions.
 */
package unnamed;

import javax.swing.JPopupMenu;

import app.ui.DataTableModel;
import app.ui.ResultGrid;

final class DatabaseTable extends ResultGrid 
{
  DatabaseTable(DatabaseVisibilityDialog2 parent, DataTableModel tableModel,
    boolean foreignKeyHint, boolean showRowNumbers)
  {
    super(tableModel, true, false);
  }

  @Override
  public final JPopupMenu createPopupMenu()
  {
    JPopupMenu popup = new JPopupMenu();
    return(popup);
  }
}
