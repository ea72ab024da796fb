package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.ui.SwingHelper;

/**
 * Listens for changes in position of the splitter.
 */
public final class DividerLocationListener implements PropertyChangeListener
{
	/**
	 * Whether changes of the splitter are handled.
	 */
	public boolean enabled;

	/**
	 * The host MainFrame object.
	 */
	private MainFrame host;

	/**
	 * Creates the listener for the given frame.
	 */
	public DividerLocationListener(MainFrame host)
    {
		this.host = host;
		this.enabled = true;
	}

	/**
	 * If enabled and the divider location changed, stores the new location and lays out the toolbars again.
	 */
	public final void propertyChange(PropertyChangeEvent evt)
    {
		// While enabled is false, divider moves are neither stored nor followed by a toolbar
		// relayout.
		if (enabled)
        {
			String propertyName = evt.getPropertyName();

			if (propertyName.equals("dividerLocation"))
            {
				// save the property
				if (host.splitPane.isDividerMovable() && !host.embedded)
                {
					String stateVal = SwingHelper.formatNumber(host.splitPane.getDividerLocation());
					String uiKey = host.getDividerKey();
					BibleSession.instance.uiProps.setProperty(uiKey, stateVal);
					host.relayoutToolBars();
				}
			}
		}
	}
}
