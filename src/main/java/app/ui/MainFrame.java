package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/** Main (application) form. */
public class MainFrame extends JFrame implements ActionListener {
  /**
   * Each frame owns its own settings store, created when the frame is constructed.
   */
  private PropertyStore settings = new PropertyStore(false);

  /** What type of object is stored in this form? None by default. */
  public Class getDataClass() { return null; }

  public MainFrame() {}

  public MainFrame(String title) {
    super(title);
  }

  /** Refresh the (visual) contents of this form.
      This function is easy to override if you want to customize the form. */
  public void reset() {
  }

  /**
   * Always null here, so callers get no connection unless a subclass overrides this.
   */
  public static MetadataConnection getDatabase() { return null; }

  /** Did the data of the form change? */
  public boolean isDirty() {
    return false;
  }
  public void actionPerformed(ActionEvent e) {
  }

  /** Data and UI settings can be stored here */
  public PropertyStore getSettings() { return settings; }

  /**
   * Returns the text unchanged. Translation happens only where a subclass overrides this.
   */
  public String translate(String s) { return s; }
  public String getTitleSuffix() { return ""; }
  public void refresh() {
  }
  /**
   * Each call builds a new, empty stack.
   */
  public ObjectStack createList() { return new ObjectStack(); }
  public static boolean isDebug() { return false; }
}
