package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the editor's popup menu when the platform's popup trigger happens.
 * The menu is built by the editor each time it is shown.
 */
public final class PopupMouseListener extends MouseAdapter {

  private EditorPane editor;

  public PopupMouseListener(EditorPane editor) {
    super();
    this.editor = editor;
  }

  /**
   * Right button click - popup the menu associated with the editor
   */
  @Override
  public final void mousePressed(MouseEvent e) {
    showPopupIfTrigger(e);
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
    showPopupIfTrigger(e);
  }

  /**
   * Both press and release are checked because platforms report the popup trigger on one or the
   * other. showPopup must run first, since it replaces popupMenu.
   */
  private void showPopupIfTrigger(MouseEvent e) {
    // every platform has its own popup trigger
    if (e.isPopupTrigger()) {
      editor.requestFocus();
      editor.showPopup(e);
      editor.popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }
}
