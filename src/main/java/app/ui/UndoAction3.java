/*
 * Undoes a group of edits from the editor's undo history and keeps this action's enabled state and
 * name in step with what remains. The redo action is refreshed after each group, so both menu
 * entries stay consistent.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotUndoException;

/**
 * Undo tool. Style changes are undone together with the edit before them
 *
 */
public final class UndoAction3 extends AbstractAction {
	/**
	 * Editor that owns the undo history
	 */
	private EditorPane editor;
  public UndoAction3(EditorPane editor) {
  	super("Undo");
  	this.editor = editor;
    setEnabled(false);
  }
  public final void actionPerformed(ActionEvent evt) {
    undoAll();
  }
  protected final void undoAll() {
      try {
          while (editor.undoManager.canUndo()) {
              String undoPresentationName = editor.undoManager.getUndoPresentationName();
              final boolean significant = editor.undoManager.isPreviousSignificant();
              editor.undoManager.undo();
              // Style changes and significant edits keep the loop going; it stops right after
              // undoing the first plain edit, so a style change on top of an insert undoes both.
              if (undoPresentationName.indexOf("style change") == -1 && !significant) {
                  break;
               }
          }
      } catch (CannotUndoException ex) {
          // tried to undo complete history, just ignore
      }
      updateUndoState();
      editor.redoAction.updateRedoState();
      editor.afterUndo();
  }
  protected final void updateUndoState() {
      if (editor.undoManager.canUndo()) {
          this.setEnabled(true);
          // The action's name follows the next edit that would be undone.
          putValue(Action.NAME, editor.undoManager.getUndoPresentationName());
      } else {
          this.setEnabled(false);
          putValue(Action.NAME, "Undo");
      }
  }
}
