/*
 * Keeps the saved position of the reader's outer divider up to date. Each "dividerLocation" change
 * on the watched split pane is formatted as text and stored in the session's UI properties under
 * the panel's orientation-specific key, but only while the pane reports its divider as movable.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.ui.SwingHelper;

public final class DividerListener2 implements PropertyChangeListener {
  private ReaderPanel panel;

  public DividerListener2(ReaderPanel readerPanel) {
    super();
    panel = readerPanel;
  }
  public final void propertyChange(PropertyChangeEvent event) {
    String propertyName = event.getPropertyName();
    // Every other property change fired by the split pane is ignored.
    if (propertyName.equals("dividerLocation")) {
      if (panel.splitPane.isDividerMovable()) {
        String key = SwingHelper.formatNumber(panel.splitPane.getDividerLocation());
        String divider = panel.getDividerKey();
        BibleSession.instance.uiProps.setProperty(divider, key);
      }
    }
  }
} // class DividerListener2
