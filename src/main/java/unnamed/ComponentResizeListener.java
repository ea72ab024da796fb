package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the tab height in step with the size of the observed component.
 */
public final class ComponentResizeListener extends ComponentAdapter
{
	/**
	 * The host object.
	 */
	private MainFrame host;

	/**
	 * Creates the listener for the given frame.
	 */
	public ComponentResizeListener(MainFrame host)
    {
		super();
		this.host = host;
	}

	/**
	 * If the window is resized, updates the panel.
	 */
	@Override
	public final void componentResized(ComponentEvent arg0)
    {
		host.updateTabHeight(false);
	}
}
