package app.ui;

import java.awt.Component;
import java.io.IOException;

/**
 * Run in worker thread to run text exporter.
 */
public final class ExportWorker extends Thread {
	private TextExportDialog owner;
	/**
	 * Constructor for the ExportWorker class.  The save() method
	 * in the exporter will be called from this thread.
	 */
	public ExportWorker(TextExportDialog owner) {
		super();
		
		this.owner = owner;
	}
	
    /**
     * Run method for the text file export.
     */
	@Override
	public final void run() {
		// The timer starts before the export so the status shows elapsed time while save runs.
		ElapsedTimer elapsedTimeThread = new ElapsedTimer(owner);
		elapsedTimeThread.start();
		setPriority(MIN_PRIORITY);
		
		SwingHelper.setWaitCursor((Component) owner.translator.app);
		
		owner.setControlsEnabled(false);
		boolean exportSuccessful = false;
		try {
			if ( owner.save() ) {
				exportSuccessful = true;
			}
		} catch (Exception e) {
			owner.translator.showExceptionInComponent(e, owner);
		} // End try/catch
		
		// The writer is flushed and closed whether or not save succeeded. It is cleared even when
		// closing fails, so no later step reuses it.
		if ( owner.writer != null ) {
			try {
				try {
					owner.writer.flush();
				} finally {
					owner.writer.close();
				}
				owner.writer = null;
			} catch (IOException ex) {
				owner.writer = null;
				if ( exportSuccessful ) {
					owner.translator.showExceptionInComponent(ex, owner);
				}
				exportSuccessful = false;
			} // End try
		} // End if
		
		// Stop the elapsed time thread and make the status label blank
		elapsedTimeThread.updateDisplay();
		elapsedTimeThread.stopped = true;
		owner.statusLabel.setText("");
		
		SwingHelper.setDefaultCursor(owner.translator.app);
		
		owner.setControlsEnabled(true);
		
		SwingHelper.collectGarbage();
		
		// A user abort only shows a message. The dialog closes only after a successful, unaborted
		// export.
		if (owner.stopRequested == true) {
			owner.translator.showMessage(
	                						owner.translator.translate("Information"), 
	                						owner.translator.translate("You have aborted the process."), owner);
		} else {
			if ( exportSuccessful ) {
				owner.close();
			}
		}
	} // End run
} // End class
