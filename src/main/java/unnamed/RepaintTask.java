package unnamed;

import java.awt.Toolkit;
import java.awt.event.ComponentEvent;

/**
 * Updates the tab scroll button and posts a resize event to the main window so it is laid out again.
 */
final class RepaintTask implements Runnable
{
	private MainFrame owner;

	/**
	 * Creates the task for the given frame.
	 */
	RepaintTask(MainFrame owner)
    {
		this.owner = owner;
	}

	public final void run()
    {
		owner.updateTabScrollButton();
		BibleSession.mainFrame.invalidate();

		// The parent is invalidated too, when the main window has one.
		if (BibleSession.mainFrame.getParent() != null)
			BibleSession.mainFrame.getParent().invalidate();

		// The posted resize event is handled later on the event queue, after the current event.
		ComponentEvent e = new ComponentEvent(BibleSession.mainFrame, ComponentEvent.COMPONENT_RESIZED);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}
}
