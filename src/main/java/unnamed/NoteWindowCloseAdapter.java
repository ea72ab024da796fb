/*
 * Window listener that accepts a NoteWindow but keeps no reference to it; its closing and opening
 * handlers both do nothing.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * classe pour la fermeture de la fenètre.
 */
public final class NoteWindowCloseAdapter extends WindowAdapter {

   public NoteWindowCloseAdapter(NoteWindow dialog) {
   }

   @Override
   public final void windowClosing(WindowEvent event) {
   }

   @Override
   public final void windowOpened(WindowEvent event) {
   }

}
