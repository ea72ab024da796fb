/*
 * Runnable adapter that calls runSearch on the held BibleDiscovery each time it runs.
 */
package unnamed;

final class DiscoverySearchTask
    implements Runnable
{
	private BibleDiscovery discovery;
	
	DiscoverySearchTask(BibleDiscovery discovery)
	{
		this.discovery=discovery;
	}
	public final void run()
	{
		discovery.runSearch();
	}
}
