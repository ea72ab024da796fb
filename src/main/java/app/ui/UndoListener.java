/*
 * Records each undoable edit in the field's undoManager, then refreshes the undo and redo actions
 * so their enabled state and names match the history.
 */
package app.ui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public final class UndoListener implements UndoableEditListener {

   private TextInput textField;

   public UndoListener(final TextInput textField_) {
      textField = textField_;
   }

   public final void undoableEditHappened(final UndoableEditEvent e) {
      textField.undoManager.addEdit(e.getEdit());
      textField.undoAction.updateState();
      textField.redoAction.refresh();
   }
}
