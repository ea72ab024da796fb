package unnamed;

import javax.swing.SwingUtilities;

import app.ui.SwingHelper;

/**
 * Scrolls the Bible text automatically, one step per interval, until the end is reached.
 */
public final class AutoScrollThread extends Thread
{
	/**
	 * Scroll value seen at the previous step.
	 */
	int lastValue = -1;

	/**
	 * Set to stop the automatic scrolling.
	 */
	public volatile boolean stopRequested = false;

	/**
	 * Object MainFrame.
	 */
	MainFrame host;

	/**
	 * Creates the thread for the given frame.
	 */
	public AutoScrollThread(MainFrame host)
    {
		super();
		this.host = host;
	}

	/**
	 * Scrolls one step per interval until a stop is requested.
	 */
	@Override
	public final void run()
    {
		try
        {
			do
            {
				try
                {
					// Each step is queued on the event dispatch thread, because it changes the
					// scroll bar.
					SwingUtilities.invokeLater(new ScrollStepTask(this));
				}
                catch (Throwable t)
                {
					SwingHelper.instance.showException(t);
				}

				// The flag is checked after a step has been queued, so one more step may run after
				// a stop is requested.
				if (stopRequested)
                {
					this.interrupt();
					host.stopScroll();
					break;
				}
				// scrollSpeed is the pause between steps in milliseconds.
				Thread.sleep(MainFrame.scrollSpeed);
			}
			while (true);
		}
        catch (Throwable t)
        {
			SwingHelper.instance.showException(t);
		}
	}
}
