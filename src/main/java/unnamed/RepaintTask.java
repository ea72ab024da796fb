package unnamed;

import java.awt.Toolkit;
import java.awt.event.ComponentEvent;

/**
 * Updates the tab scroll button and posts a resize event to the content pane so it is laid out again.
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
		AppContext.contentPane.invalidate();

		// The parent is invalidated too, when the content pane has one.
		if (AppContext.contentPane.getParent() != null)
			AppContext.contentPane.getParent().invalidate();

		// The posted resize event is handled later on the event queue, after the current event.
		ComponentEvent e = new ComponentEvent(AppContext.contentPane, ComponentEvent.COMPONENT_RESIZED);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
	}
}
