package app.ui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/** Shows popup on specific row */
public final class GridPopupListener extends MouseAdapter {

  private ResultGrid grid;


  public GridPopupListener(ResultGrid grid) {
    super();
    this.grid = grid;
  }

  /**
   * Both press and release are handled because platforms differ on which one is the popup trigger.
   * showPopup ignores the other.
   */
  public final void mousePressed(MouseEvent e) { this.showPopup(e); }
  public final void mouseReleased(MouseEvent e) { this.showPopup(e); }

  private void showPopup(MouseEvent e) {
    if (!e.isPopupTrigger()) return;

    this.grid.requestFocus();

    // The edit is ended before the selection moves to the clicked cell.
    if (this.grid.isEditing()) this.grid.stopEditing();

    Point p = e.getPoint();
    int row = this.grid.rowAtPoint(p);
    int col = this.grid.columnAtPoint(p);

    // right-clicking selects the clicked cell
    if (col != -1 && row != -1)
      this.grid.selectCell(row, col);

    JPopupMenu pm2 = null;
    for(int i=0;i<this.grid.listeners.size();i++) {
      PopupProvider pr = (PopupProvider) this.grid.listeners.getAt(i);
      JPopupMenu pm = pr.createPopupMenu(this.grid);

      // Provider menus are merged in listener order. A null menu is skipped, and a separator is
      // added only when an earlier menu exists and this one has items.
      if (pm != null) {
        if (pm2 == null)
          pm2 = new JPopupMenu();
        else {

          // a separator only needed when there's already
          // some menu items, of course
          if (pm.getComponentCount()!=0)
            pm2.addSeparator();

        }
        // --- move the menus over ---
        this.grid.moveMenuItems(pm2, pm);
      }
    }

    JPopupMenu pm3 = this.grid.createPopupMenu();

    // the listeners supplied only empty menus
    if (pm2 != null && pm2.getComponentCount() == 0) {
      // If listeners produced only empty menus, the grid's own menu is shown at top level.
      pm2 = pm3;
    }
    else {
      // put it onto a function menu
      if (pm2 == null) pm2 = new JPopupMenu();
      // With no listener menu, pm2 is a fresh empty popup, so the grid functions still go into the
      // submenu.
      ResultGrid.addSeparatorTo(pm2);

      JMenu menu = new JMenu();
      menu.setText(this.grid.app.translate("Grid functions"));
      // --- move the menus over ---
      this.grid.moveMenuItems(menu, pm3);

      pm2.add(menu);
    }

    pm2.show(e.getComponent(), e.getX(), e.getY());
  }
}
