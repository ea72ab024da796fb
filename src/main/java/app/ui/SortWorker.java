package app.ui;

// ========== Sort worker ===================================================

public final class SortWorker extends Thread {

private SortDialog dialog;

// Creates a new Sort worker
public SortWorker(SortDialog dialog) {
	// Call super constructor
	super();
	this.dialog = dialog;
}

// Thread's entry point
public final void run() {
	// Create and run elapsed timer
	ElapsedTimer2 elapsedTimer =
		new ElapsedTimer2(dialog);
	// Started before the sort; it stops when finished is set below.
	elapsedTimer.start();

	// Lower thread priority
	setPriority(MIN_PRIORITY);

	// Set wait cursor
	SwingHelper.setWaitCursor(dialog.messages.app);

	// Clears the abort from an earlier run, including one the listener sets when a successful sort
	// hides the dialog while running is still true.
	dialog.aborted = false;
	boolean succeded = false;
	try {
		// Sort table
		if (dialog.sortTable())
			succeded = true;

	// Error handling
	} catch (Exception exc) {
		dialog.messages.showExceptionInComponent(
			exc, dialog);
	}

	// Stop elapsed timer
	elapsedTimer.updateElapsed();
	// Final update first, then the flag, so the timer's loop ends after its current sleep and
	// clears the status.
	elapsedTimer.finished = true;

	// Clear status label
	dialog.statusLabel.setText("");

	// Set default cursor
	SwingHelper.setDefaultCursor(dialog.messages.app);

	// Enable controls
	dialog.setControlsEnabled(true);

	// Keep alive
	SwingHelper.collectGarbage();

	// If the user aborted the sorting
	if (dialog.aborted) {
		// Show abort message to user
		dialog.messages.showMessage(
			dialog.messages.translate("Information"),
			dialog.messages.translate("You have aborted the process."),
			dialog);
	// Sort finished OK
	} else if (succeded)
		// Hide dialog
		dialog.hideDialog();

	// Cleared last, so any hide until now is still treated as a running sort.
	dialog.running = false;
}

// ========== End of Sort worker ============================================

}
