package app.ui;

// ========== Elapsed time ==================================================

public final class ElapsedTimer2 extends Thread {

/**
 * A startTime of 0 means not yet started; run records it only once.
 */
private long startTime = 0, lastCheck = 0;
public volatile boolean finished = false;
private SortDialog dialog;

// Creates a new elapsed time
public ElapsedTimer2(SortDialog dialog) {
	super();
	this.dialog = dialog;
}

// Thread's entry point
public final void run() {
	// If startup time hasn't been recorded yet
	if (startTime == 0) {
		// Record current time
		startTime = System.currentTimeMillis();
		lastCheck = startTime;
		setPriority(NORM_PRIORITY);
	}

	// While process hasn't been finished
	while (!finished) {
		updateElapsed();
		// Updates about twice a second; an interrupt is ignored, and only finished ends the loop.
		try { sleep(500); } catch (InterruptedException ex) {}
	}

	// Update last elapsed time
	updateElapsed();
	setPriority(MIN_PRIORITY);
}

// Updates elapsed time
public final void updateElapsed() {
	// If process has been terminated
	if (finished) {
		// Once finished, only the status text is cleared; the time label keeps its last value.
		dialog.statusLabel.setText("");
		return;
	}

	long time;
	// If more than a minute has passed since the last check
	if ((time = System.currentTimeMillis()) - lastCheck > 60000) {
		lastCheck = time;
		SwingHelper.collectGarbage();
	}

	// Calculate elapsed time
	long elapsed = (time - startTime) / 1000;
	long hours = elapsed / 60 / 60;
	elapsed -= hours * 60 * 60;
	long minutes = elapsed / 60;
	elapsed -= minutes * 60;
	dialog.updateTime(hours, minutes, elapsed);
}

// ========== End of Elapsed time ===========================================

}
