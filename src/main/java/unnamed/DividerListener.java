/*
 * Stores the split pane's divider position whenever it moves. The location is formatted and
 * written to the session UI properties under the owner's divider key, and then the owner's toolbar
 * layout is refreshed.
 */
package unnamed;

import app.ui.SwingHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

public final class DividerListener implements PropertyChangeListener {
    /**
     * Callers clear this to move the divider without the new position being stored.
     */
    public boolean enabled;
    private DictionaryPanel owner;

    public DividerListener(DictionaryPanel dp) {
        owner = dp;
        enabled = true;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        if (enabled) {
            String name = e.getPropertyName();
            if (name.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                if (owner.splitPane.isDividerMovable()) {
                    // In compact mode the position is neither stored nor used to lay out the
                    // toolbar.
                    if (!owner.compact) {
                        String number = SwingHelper.formatNumber(owner.splitPane.
                                getDividerLocation());
                        String setting = owner.getDividerKey();
                        BibleSession.instance.uiProps.setProperty(setting, number);
                        owner.updateToolBarLayout();
                    }
                }
            }
        }
    }
}
