/*
 * Runnable adapter whose run simply calls runDiscovery on the BibleDiscovery given at
 * construction.
 */
package unnamed;

final class DiscoveryRestartTask
    implements Runnable
{
	private BibleDiscovery discovery;
	
	DiscoveryRestartTask(BibleDiscovery discovery)
	{
		this.discovery=discovery;
	}
	public final void run()
	{
		discovery.runDiscovery();
	}
}
