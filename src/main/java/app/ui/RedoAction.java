/*
 * A Swing action that redoes the last undone edit in an UndoableTextField's UndoManager and keeps
 * its enabled state and label in step. After each redo it refreshes itself and the field's undo
 * action, since a redo also makes an undo possible.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotRedoException;

public final class RedoAction extends AbstractAction
{
	private UndoableTextField editor;

	public RedoAction(UndoableTextField editor)
	{
		super("Redo");
		this.editor = editor;
		this.setEnabled(false);
	}

	public final void actionPerformed(ActionEvent event) {
		this.redoEdit();
	}

	protected final void redoEdit()
	{
		try
		{
			this.editor.undoManager.redo();
		}
		catch (CannotRedoException exception) {}

		// Reached even when the redo failed, so both actions still reflect the manager's real
		// state.
		this.updateRedoState();
		this.editor.undoAction.updateUndoState();
	}

	protected final void updateRedoState()
	{
		if (this.editor.undoManager.canRedo())
		{
			this.setEnabled(true);
			this.putValue(Action.NAME,this.editor.undoManager.getRedoPresentationName());
		}
		else
		{
			this.setEnabled(false);
			// With nothing to redo, the label returns to the plain text given to the constructor.
			this.putValue(Action.NAME,"Redo");
		}
	}
}
