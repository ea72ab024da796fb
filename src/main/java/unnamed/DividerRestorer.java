/*
 * Re-enables the divider listeners of the text and dictionary panels, then restores each panel's
 * inner split position. The position comes from UI properties, then from user properties, and then
 * from a fixed proportion. ReaderPanel.updateOrientation disables those listeners and queues this
 * runnable with invokeLater, so the restore runs after the orientation change.
 */
package unnamed;

import app.ui.SwingHelper;

final class DividerRestorer implements Runnable {
  private ReaderPanel panel;

  DividerRestorer(ReaderPanel panel) {
    this.panel = panel;
  }

  public final void run() {
    panel.textPanel.dividerListener.enabled = true;
    panel.dictionaryPanel.splitListener.enabled = true;
    String divider = panel.textPanel.getDividerKey();
    String value = BibleSession.instance.uiProps.getProperty(divider);
    if (SwingHelper.isBlank(value)) {
      value = BibleSession.instance.userProps.getProperty(divider);
    }
    if (SwingHelper.isBlank(value)) {
      // A stored value is parsed as a pixel position, while this fallback is a proportion of the
      // pane size, 0.8 here and 0.3 for the dictionary.
      panel.textPanel.splitPane.setDividerLocation(0.8);
    }
    else {
      panel.textPanel.splitPane.setDividerLocation(SwingHelper.parseInt(value));
    }
    
    divider = panel.dictionaryPanel.getDividerKey();
    value = BibleSession.instance.uiProps.getProperty(divider);
    if (SwingHelper.isBlank(value)) {
      value = BibleSession.instance.userProps.getProperty(divider);
    }
    if (SwingHelper.isBlank(value)) {
      panel.dictionaryPanel.splitPane.setDividerLocation(0.3);
    }
    else {
      panel.dictionaryPanel.splitPane.setDividerLocation(SwingHelper.parseInt(value));
    }

    panel.dictionaryPanel.adjustTabHeight(false);
  }
} // class DividerRestorer
