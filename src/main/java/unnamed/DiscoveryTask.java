/*
 * Runnable that, when run, passes its constructor's Version to BibleDiscovery.checkVersion.
 */
package unnamed;

final class DiscoveryTask implements Runnable {

    private final Version entry;

	DiscoveryTask(PanelMouseHandler handler, Version version) {
		entry = version;
				
	}

    public final void run() {
		BibleDiscovery.checkVersion(entry);
    }
    
}
