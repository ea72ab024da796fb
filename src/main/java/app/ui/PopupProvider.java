package app.ui;

import javax.swing.JPopupMenu;

/** Allows another object (e.g. a panel) to listen to popup events
    on the grid and supply a popup menu. */
public interface PopupProvider {
  /**
   * Returning null skips this provider. An empty menu adds no items.
   */
  JPopupMenu createPopupMenu(ResultGrid grid);
  void onCellAction(ResultGrid grid, int rowModelIndex, int colModelIndex);
}
