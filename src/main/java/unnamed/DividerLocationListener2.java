/*
 * Saves the analyzer window's split-pane divider position: when the divider location property
 * changes and the divider can be moved, the current location is formatted and stored under
 * SEARCHANALYZER_DIVIDERLOCATION in the session's UI properties.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

import app.ui.SwingHelper;

public final class DividerLocationListener2 implements PropertyChangeListener
{


private SearchAnalyzerFrame window;



	public
DividerLocationListener2(SearchAnalyzerFrame window)
	{
		super();
		this.window = window;
	}



	public final void
propertyChange(PropertyChangeEvent e)
	{
		String propertyName = e.getPropertyName();
		// Other property changes are ignored, and a divider that cannot be moved leaves the stored
		// value as it was.
		if (propertyName.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY) && this.window.splitPane.isDividerMovable())
		{
			String location = SwingHelper.formatNumber(this.window.splitPane.getDividerLocation());
			BibleSession.instance.uiProps.setProperty("SEARCHANALYZER_DIVIDERLOCATION", location);
		}
	}



}
