package app.ui;

/**
 * Timer thread used to update the elapsed time in the exporter dialog.
 */
public final class ElapsedTimer extends Thread {
	private long startTime = 0;
	
	private long lastUpdate = 0;
	
	public volatile boolean stopped = false;
	
	private TextExportDialog owner;
	/**
	 * Constructor for the elapsed time thread.
	 */
	public ElapsedTimer(TextExportDialog owner) {
		
		super();
	
		this.owner = owner;
	}
	
    /**
     * Run method for the thread.
     */
	@Override
	public final void run() {
		
		// The start time is set only on the first run, so elapsed time counts from when the thread
		// starts.
		if (startTime == 0) {
			ElapsedTimer k = this;
			startTime = System.currentTimeMillis();
			lastUpdate = startTime;
			setPriority(NORM_PRIORITY);
		}
		
		// The loop ends only through the stopped flag, polled every half second. An interrupt is
		// swallowed and does not end it.
		while ( stopped == false ) {
			updateDisplay();
			
			try {
				// Timer thread waits for half a second for it to
				// check next time.
				sleep(500);
			} catch (InterruptedException ex) {
				
			} //End try
		} // End while
		
		// After stop, this call blanks the status label, because updateDisplay returns early once
		// stopped.
		updateDisplay();
		
		setPriority(MIN_PRIORITY);
	} // End run
	
	/**
	 * Update the elapsed time label in the exporter dialog.
	 */
	public final void updateDisplay() {
		long currentTime;
		
		if (stopped) { 
			owner.statusLabel.setText(""); return; 
		}
		
		currentTime = System.currentTimeMillis();
		
		// Garbage collection is requested at most once per minute of running.
		if (currentTime - lastUpdate > 60000) {
			lastUpdate = currentTime;
			SwingHelper.collectGarbage(); // Clean up garbage if more than a minute
		}
		
		// For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
		long timeInSecs = (currentTime - startTime) / 1000;

                long hours = timeInSecs / 60 / 60;

		long minutes = (timeInSecs - (hours * 60 * 60)) / 60;

		long seconds = timeInSecs - (minutes * 60) - (hours * 60 * 60);
		
		owner.updateStatus(hours, minutes, seconds);
	} // End method update
} // End class
