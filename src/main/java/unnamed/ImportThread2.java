/*
 * Runs one audio import off the event thread, then leaves the dialog able only to close and
 * reports the outcome.
 */
package unnamed;

import app.ui.SwingHelper;

public final class ImportThread2 extends Thread {
	private AudioBibleImportDialog dialog;

	public ImportThread2(AudioBibleImportDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// Minimum priority (1); aborted is cleared first, so only a Stop pressed during this run
		// counts.
		setPriority(1);
		SwingHelper.setWaitCursor(this.dialog.app.app);
		this.dialog.aborted = false;
		boolean success = false;
		try {
			if (this.dialog.importer.importFiles(this.dialog.descriptorRadioButton.isSelected(),
					this.dialog.includeSubdirsBox.isSelected()))
				success = true;
		} catch (Exception e) {
			this.dialog.app.showExceptionInComponent(e, this.dialog);
		}
		SwingHelper.setDefaultCursor(this.dialog.app.app);
		// Everything is switched back on, then Import, Stop and Previous are turned off again,
		// leaving only Close.
		this.dialog.setControlsEnabled(true);
		this.dialog.importButton.setEnabled(false);
		this.dialog.stopButton.setEnabled(false);
		this.dialog.previousButton.setEnabled(false);
		this.dialog.closeButton.setEnabled(true);
 
		SwingHelper.collectGarbage();
		// An abort is reported instead of success or failure.
		if (this.dialog.aborted) {
			this.dialog.app.showMessage(this.dialog.app.translate("Information"),
					this.dialog.app.translate("Process was aborted by user."), this.dialog);
			return;
		}
		if (success) {
			SwingHelper.showMessage(this.dialog.app.translate("Information"),
					this.dialog.app.translate("Import finished successfully"), this.dialog);
		} else
			SwingHelper.showMessage(this.dialog.app.translate("Information"),
					this.dialog.app.translate("An error occurred while importing data."), this.dialog);
	}
}
