package app.ui;

import javax.swing.JMenuItem;

/** Menu item that carries two arbitrary objects. */
public final class TaggedMenuItem extends JMenuItem {
  /**
   * Both fields start null and are set and read only by callers.
   */
  public Object data = null;
  public Object tag = null;
}
