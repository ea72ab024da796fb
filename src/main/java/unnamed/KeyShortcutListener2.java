package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * classe utilisée pour intercepter les touches spéciales et leur permettre d'exécuter le bon programme.
 */
public final class KeyShortcutListener2 implements KeyListener {

   private ComponentHost editor;

   /**
    * Constructor KeyShortcutListener.
    */
   public KeyShortcutListener2(ComponentHost htmlEditor) {
      editor = htmlEditor;
   }

   // * keyPressed
   // *
   // * Détecte les touches ou les combinaisons de touches enfoncées par l'utilisateur
   // * et exécute l'action associée au raccourci, puis consomme l'évènement.
   // *
   // * @param KeyEvent Evénement de touche déclenché par Java.
   // *
   public final void keyPressed(KeyEvent event) {
      // Keys are ignored when there is no event, no component, or the component is not showing.
      if (event == null) {
         return;
      }
      if (editor.component == null) {
         return;
      }
      if (!editor.component.isShowing()) {
         return;
      }

      ActionMap actionMap = editor.component.getActionMap(); //  Table d'actions.
      InputMap inputMap = editor.component.getInputMap(); //  Table de raccourcis.
      // Only the component's focused input map is searched for this key stroke.
      Object tableKey = inputMap.get(KeyStroke.getKeyStrokeForEvent(event)); //  Clé de raccourci.

      if (tableKey != null) {
         Action action = actionMap.get(tableKey); //  Action.
         if (action != null) {
            // The action gets a null event, so it must not depend on one. The key is consumed only
            // when an action ran.
            action.actionPerformed(null);
            event.consume();
         }
      }
   }

   public final void keyReleased(KeyEvent keyEvent) {
   }

   public final void keyTyped(KeyEvent keyEvent) {
   }
}
