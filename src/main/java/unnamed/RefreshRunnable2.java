package unnamed;

	/**
	 * When run, clears the busy state of the owning view's content pane.
	 */
	final class RefreshRunnable2 implements Runnable {
		private TextStyler owner;

		RefreshRunnable2(TextStyler owner) {
			this.owner = owner;
		}

		public final void run() {
			this.owner.view.contentPane.setBusy(false);
		}
	}
