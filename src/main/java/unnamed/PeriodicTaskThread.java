package unnamed;

public final class PeriodicTaskThread extends Thread {

	private boolean running = false;
	private DownloadFrame owner;
	
	public PeriodicTaskThread(DownloadFrame source) {
		super();
		owner = source;
	}

	@Override
	public final void run() {
		// polls the owner once a second until an error occurs
		try {
			while (true) {
				owner.processQueue();
				sleep(1000L);
			}
		} catch (Throwable e) {
			// After reporting, the thread ends; nothing here restarts the polling.
			app.ui.SwingHelper.instance.showExceptionInComponent(e, owner);
		}	
	}
}
