/*
 * Records each undoable document edit in the host editor's undo manager, then refreshes its undo
 * and redo actions so their state matches the new history.
 */
package app.ui;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public final class EditRecorder implements UndoableEditListener {
	private EditorTextArea host;

	public EditRecorder(EditorTextArea textArea) {
		host = textArea;
	}

	public final void undoableEditHappened(UndoableEditEvent event) {
		host.undoManager.addEdit(event.getEdit());
		host.undoAction.refresh();
		host.redoAction.refresh();
	}
}
