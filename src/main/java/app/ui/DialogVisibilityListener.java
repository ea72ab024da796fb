package app.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

// ========== Dialog visibility listener ====================================

public final class DialogVisibilityListener extends ComponentAdapter {

/**
 * Hiding the dialog by any means while a sort runs sets the abort flag rather than leaving the
 * sort going.
 */
private SortDialog dialog;

// Creates a new dialog visibility listener
public DialogVisibilityListener(SortDialog dialog) {
	// Call superclass constructor
	super();
	this.dialog = dialog;
}

// Receives component hidden event
public final void componentHidden(ComponentEvent e) {
	// If still running
	if (dialog.running)
		// Stop
		dialog.abort();
}

// Receives component shown event
public final void componentShown(ComponentEvent e) {}

// ========== End of Dialog visibility listener =============================

}
