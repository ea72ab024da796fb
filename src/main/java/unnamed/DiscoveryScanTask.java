/*
 * Runnable adapter that calls runDiscovery on the held BibleDiscovery each time it runs.
 */
package unnamed;

final class DiscoveryScanTask
    implements Runnable
{
	private BibleDiscovery discovery;
	
	DiscoveryScanTask(BibleDiscovery discovery)
	{
		this.discovery=discovery;
	}
	public final void run()
	{
		discovery.runDiscovery();
	}
}
