/*
 * Redo command for a TextInput. It redoes the field's next edit, then updates both its own state
 * and the paired undo action, since a redo also makes one more edit undoable.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotRedoException;

public final class FieldRedoAction extends AbstractAction {
	private TextInput host;

	public FieldRedoAction(TextInput textInput) {
		super("Redo");
		host = textInput;
		setEnabled(false);
	}

	public final void actionPerformed(ActionEvent event) {
		performRedo();
	}

	protected final void performRedo() {
		try {
			host.undoManager.redo();
		} catch (CannotRedoException e) {
		}

		// This runs even when redo failed, so a stale enabled state is corrected.
		refresh();
		host.undoAction.updateState();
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
