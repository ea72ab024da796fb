/*
 * Undo command for a TextInput, working with that field's undoManager and redo action. It starts
 * disabled. Each undo attempt ignores CannotUndoException, then updateState sets the enabled state
 * and menu name from the manager.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotUndoException;

public final class UndoAction2 extends AbstractAction {

   private TextInput textField;

   public UndoAction2(TextInput textField_) {
      super("Undo");
      textField = textField_;
      setEnabled(false);
   }

   public final void actionPerformed(ActionEvent ae) {
      performUndo();
   }

   protected final void performUndo() {
      try {
         textField.undoManager.undo();
      } catch (CannotUndoException e) {}
      updateState();
      // A successful undo makes redo possible, so the redo action is refreshed as well.
      textField.redoAction.refresh();
   }

   protected final void updateState() {
      if (textField.undoManager.canUndo()) {
         setEnabled(true);
         putValue(Action.NAME, textField.undoManager.getUndoPresentationName());
      } else {
         setEnabled(false);
         putValue(Action.NAME, "Undo");
      }
   }
}
