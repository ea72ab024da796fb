package unnamed;

import java.awt.event.ActionEvent;

/**
 * classe pour lancer automatiquement l'évènement pour créer une
 * nouvelle catégorie.
 */
final class NewCategoryTrigger implements Runnable {

   private EntryDialog dialog;

   NewCategoryTrigger(EntryDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * Runs the New category action through actionPerformed, as if the button had been pressed.
    */
   public final void run() {
      ActionEvent event = new ActionEvent(dialog.newCategoryButton, 0, "");
      dialog.actionPerformed(event);
   }

}
