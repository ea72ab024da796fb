/*
 * Mouse handler placed on each of the verse chooser's four lists. A left-button double click
 * confirms the current book, chapter and verse and then hides the dialog, and any exception is
 * logged rather than propagated.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.ui.SwingHelper;

public final class DoubleClickListener2 extends MouseAdapter {
  private VerseChooserDialog dialog;
  
 
  public DoubleClickListener2(VerseChooserDialog dialog) {
    this.dialog = dialog;
  }
 
  @Override
  public final void mouseClicked(MouseEvent e) {
      if(e.getButton() != MouseEvent.BUTTON1) {
          return;
      }

      // A double click confirms the selection and closes the dialog
      if(e.getClickCount() == 2) {
          // If confirmSelection throws, dismiss is skipped and the dialog stays open.
          try {
            dialog.confirmSelection();
            dialog.dismiss();
          } catch (Exception ex) {
            SwingHelper.logException(ex);
          }
          
      }
      
  }
  
  @Override
  public final void mousePressed(MouseEvent e) {
  }
  
  @Override
  public final void mouseReleased(MouseEvent e) {
  }
  
  @Override
  public final void mouseEntered(MouseEvent e) {
  }
  
  @Override
  public final void mouseExited(MouseEvent e) {
  }
}
// class DoubleClickListener2
