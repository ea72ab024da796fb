/*
 * Records each undoable edit from the field's document in its UndoManager, then refreshes both
 * actions. A new edit enables undo and drops any edits that were waiting to be redone.
 */
package app.ui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public final class UndoEditListener implements UndoableEditListener
{
	private UndoableTextField editor;

	public UndoEditListener(UndoableTextField editor)
	{
		super();
		this.editor = editor;
	}

	public final void undoableEditHappened(UndoableEditEvent event)
	{
		this.editor.undoManager.addEdit(event.getEdit());
		this.editor.undoAction.updateUndoState();
		this.editor.redoAction.updateRedoState();
	}
}
