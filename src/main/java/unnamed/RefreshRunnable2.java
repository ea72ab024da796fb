package unnamed;

	/**
	 * When run, clears the changed flag of the owning view's content pane document.
	 */
	final class RefreshRunnable2 implements Runnable {
		private TextStyler owner;

		RefreshRunnable2(TextStyler owner) {
			this.owner = owner;
		}

		public final void run() {
			this.owner.view.contentPane.setDocumentTracking(false);
		}
	}
