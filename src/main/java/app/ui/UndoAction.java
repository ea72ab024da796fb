/*
 * A Swing action that undoes the last edit in an UndoableTextField's UndoManager and keeps its
 * enabled state and label in step. After each undo it refreshes itself and the field's redo
 * action, since an undo also makes a redo possible.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotUndoException;

public final class UndoAction extends AbstractAction
{
	private UndoableTextField editor;

	public UndoAction(UndoableTextField editor)
	{
		super("Undo");
		this.editor = editor;
		this.setEnabled(false);
	}

	public final void actionPerformed(ActionEvent event) {
		this.undoEdit();
	}

	protected final void undoEdit()
	{
		try
		{
			this.editor.undoManager.undo();
		}
		catch (CannotUndoException exception) {}

		// Reached even when the undo failed, so both actions still reflect the manager's real
		// state.
		this.updateUndoState();
		this.editor.redoAction.updateRedoState();
	}

	protected final void updateUndoState()
	{
		if (this.editor.undoManager.canUndo())
		{
			this.setEnabled(true);
			this.putValue(Action.NAME,this.editor.undoManager.getUndoPresentationName());
		}
		else
		{
			this.setEnabled(false);
			// With nothing to undo, the label returns to the plain text given to the constructor.
			this.putValue(Action.NAME,"Undo");
		}
	}
}
