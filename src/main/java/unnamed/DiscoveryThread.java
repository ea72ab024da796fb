/*
 * Thread that runs discover(false) on its BibleDiscovery; any Throwable, errors included, is
 * caught and shown through SwingHelper with that discovery as the target.
 */
package unnamed;

import app.ui.SwingHelper;

public final class DiscoveryThread
    extends Thread
{
	private BibleDiscovery discovery;
	
	public DiscoveryThread(BibleDiscovery discovery)
	{
		this.discovery=discovery;
	}
	public final void run()
	{
		try
		{
			discovery.discover(false);
		}
		catch (Throwable t)
		{
			SwingHelper.instance.showExceptionInComponent(t, discovery);
		}
	}
}
