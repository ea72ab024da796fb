package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotRedoException;

/**
 * Redo command bound to the host's undoManager; it starts disabled and named "Redo" until refresh
 * finds something to redo.
 */
public final class RedoAction3 extends AbstractAction {
	private EditorTextArea host;

	public RedoAction3(EditorTextArea textArea) {
		super("Redo");

		host = textArea;
		setEnabled(false);
	}

	public final void actionPerformed(ActionEvent event) {
		performRedo();
	}

	protected final void performRedo() {
		// A failed redo is ignored, and the refresh below re-reads the history either way.
		try {
			host.undoManager.redo();
		} catch (CannotRedoException e) {
		}

		refresh();
		host.undoAction.refresh();
	}

	protected final void refresh() {
		if (host.undoManager.canRedo()) {
			setEnabled(true);
			putValue(Action.NAME, host.undoManager.getRedoPresentationName());
		} else {
			setEnabled(false);
			putValue(Action.NAME, "Redo");
		}
	}
}
