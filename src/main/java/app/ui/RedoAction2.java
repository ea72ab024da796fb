/*
 * Redoes edits from the editor's undo history in groups and keeps this action's enabled state and
 * name in step with what can still be redone. The editor and the undo action call its update
 * method after each recorded edit or undo.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotRedoException;

/**
 * Redo tool. Required for the advanced undo tool
 */
public final class RedoAction2 extends AbstractAction {
  /**
   * Editor that owns the undo history
   */
  private EditorPane editor;

  public RedoAction2(EditorPane editor) {
    super("Redo");
    this.editor = editor;
    setEnabled(false);
  }

  public final void actionPerformed(ActionEvent evt) {
    redoAll();
  }

  protected final void redoAll() {
    try {
      int redoChainedOps = 0;
      while (editor.undoManager.canRedo()) {
        String redoPresentationName = editor.undoManager.getRedoPresentationName();
        final boolean nextSignificant = editor.undoManager.isNextSignificant();
        // Counts plain edits, neither significant nor style changes; the loop stops before the
        // second one, so it redoes one plain edit together with the significant and style edits
        // around it.
        if (redoPresentationName.indexOf("style change") == -1 && !nextSignificant) {
          redoChainedOps++;
        }
        if (redoChainedOps > 1) {
          break;
        }
        editor.undoManager.redo();
      }
    } catch (CannotRedoException ex) {
      // tried to redo at last redo level
    }
    updateRedoState();
    editor.undoAction.updateUndoState();
    editor.afterRedo();
  }

  protected final void updateRedoState() {
    if (editor.undoManager.canRedo()) {
      this.setEnabled(true);
      putValue(Action.NAME, editor.undoManager.getRedoPresentationName());
    } else {
      this.setEnabled(false);
      putValue(Action.NAME, "Redo");
    }
  }
}
