/*
 * Undo command for an EditorTextArea. It undoes the last edit in the host's undoManager, then
 * refreshes itself and the host's redo action, since an undo also makes one more edit redoable.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotUndoException;

/**
 * Undo command bound to the host's undoManager; it starts disabled until refresh finds an
 * undoable edit.
 */
public final class UndoAction4 extends AbstractAction {
	private EditorTextArea host;

	public UndoAction4(EditorTextArea textArea) {
		super("Undo");
		host = textArea;
		setEnabled(false);
	}

	public final void actionPerformed(ActionEvent event) {
		performUndo();
	}

	protected final void performUndo() {
		try {
			host.undoManager.undo();
		} catch (CannotUndoException e) {
		}

		// This runs even after a failed undo, so both actions reflect the real history.
		refresh();
		host.redoAction.refresh();
	}

	protected final void refresh() {
		if (host.undoManager.canUndo()) {
			setEnabled(true);
			// The manager's presentation name describes the edit that would be undone, so the
			// command's text follows the history.
			putValue(Action.NAME, host.undoManager.getUndoPresentationName());
		} else {
			setEnabled(false);
			putValue(Action.NAME, "Undo");
		}
	}
}
