/*
 * Top-level window holding either a Bible view or a dictionary view, fixed by the constructor
 * flag. The constructor builds that view, clamps its panel height, sets up toolbar buttons or
 * selects a starting dictionary entry, then adds the panel and packs. A TextWindowListener numbers
 * and registers the window when it opens and drops it on closing. updateTitle combines that number
 * with the current search text, and runs again on the "CHANGE_TITLE" action. Resizing re-lays out
 * the view's toolbars.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import app.ui.SwingHelper;

public final class TextWindow extends JFrame implements ActionListener, ComponentListener
{
  MainFrame bibleView;
  DictionaryPanel dictView;
  private SwingHelper translator;
  private BibleSession app;
  boolean isBible;
  /**
   * Static counters shared by all windows; they only grow, so numbers of closed windows are never
   * reused.
   */
  static int bibleCount = 0;
  static int dictCount = 0;
  /**
   * Set by TextWindowListener on open; it stays 0 until then.
   */
  int bibleNumber = 0;
  int dictNumber = 0;

  public final void componentHidden(final ComponentEvent evt)
  {
  }

  public final void componentMoved(final ComponentEvent evt)
  {
  }

  public final void componentResized(final ComponentEvent evt)
  {
    // Only one of the two views is non-null, so only that one re-lays out its toolbars.
    if(bibleView != null) 
      bibleView.relayoutToolBars();
    if(dictView != null) 
      dictView.updateToolBarLayout();
  }

  public final void componentShown(final ComponentEvent evt)
  {
  }

  public TextWindow(final boolean isBible)
  {
    this.isBible = isBible;
    translator = SwingHelper.instance;
    app = BibleSession.instance;
    if(isBible) {
      bibleView = new MainFrame(true);
      int height = bibleView.mainPanel.getPreferredSize().height;
      // The height is raised to at least 400 and then capped at the main frame's height. Example:
      // 300 becomes 400; 900 with a 700 px main frame becomes 700. When the main frame is under
      // 400 px, the cap wins because it runs second.
      if(height < 400) 
        height = 400;
      if(height > BibleSession.mainFrame.getHeight())
        height = BibleSession.mainFrame.getHeight();
      Dimension dim = new Dimension(bibleView.mainPanel.getPreferredSize().width,
        height);
      bibleView.mainPanel.setPreferredSize(dim);
    }
    else {
      dictView = new DictionaryPanel(true, false);
      int height = dictView.mainPanel.getPreferredSize().height;
      if(height < 400) 
        height = 400;
      if(height > BibleSession.mainFrame.getHeight())
        height = BibleSession.mainFrame.getHeight();
      Dimension dim = new Dimension(dictView.mainPanel.getPreferredSize().width,
        height);
      dictView.mainPanel.setPreferredSize(dim);
    }
    addComponentListener(this);

    ImageIcon icon;
    if(isBible)
      icon = IconLibrary.getBibleSearchIcon();
    else 
      icon = IconLibrary.getDictSearchIcon();
    if(icon != null) 
      setIconImage(icon.getImage());
    if(isBible) {
      bibleView.refreshTabs();
      bibleView.updateDisplayModeButton();
      bibleView.updateStrongButton();
      bibleView.updateMorphButton();
      bibleView.updateReaderBubbleButton();
      bibleView.updateFootnoteButton();
      bibleView.updateTransliterationButton();
      bibleView.updateCrossRefButton();
      bibleView.updateScrollButton();
      bibleView.updateTabScrollButton();
    }
    else {
      dictView.refreshTabs();
      // With no saved dictionary type, the default is "Strong_HU" for language "hu" and "Strong"
      // otherwise.
      String propName = app.userProps.getProperty("LAST_DICT_TYPE");
      if(propName == null || "".equals(propName)) {
          if(app.getLanguage2().equals("hu"))
              propName = "Strong_HU";
          else
              propName = "Strong";
      }
      // The tab-change listener is off during this selection so the code-driven selection is not
      // handled as a user tab change.
      dictView.tabChangeListener.enabled = false;
      dictView.selectEntry(propName);
      dictView.tabChangeListener.enabled = true;
    }

    if(isBible) 
      this.getContentPane().add(bibleView.mainPanel);
    else
      this.getContentPane().add(dictView.mainPanel);

    // Numbering and list registration happen in this listener on open, not here.
    addWindowListener(new TextWindowListener(this));
    validate();
    pack();
  }

  public final void showWindow()
  {
    // Places the window over the main frame before showing it.
    setLocationRelativeTo(BibleSession.mainFrame);
    setVisible(true);
  }

  public final void updateTitle()
  {
    String propName = "";
    if(isBible) 
      propName = translator.translate("Bible window");
    else
      propName = translator.translate("Dictionary window");
    // Example: Bible window number 2 with search text "John 3:16" gives "John 3:16 - Bible window
    // (2)", the text first passed through SwingHelper.truncate with limit 20; empty search text
    // gives just "Bible window (2)".
    if(isBible)
      propName += " ("+ bibleNumber + ")";
    else
      propName += " ("+ dictNumber + ")";
    String value;
    if(isBible)
      value = bibleView.searchPanel.searchField.getText();
    else
      value = dictView.searchPanel.searchField.getText();
    if(!SwingHelper.isEmpty(value)) 
      propName = SwingHelper.truncate(value, 20) + " - " + propName;
    setTitle(propName);
  }

  public final void actionPerformed(final ActionEvent evt)
  {
    try {
      String s = evt.getActionCommand();
      if(s.equals("CHANGE_TITLE"))
        updateTitle();
    }
    catch(final Exception ex) {
      // Nested so that a failure while showing the error is only logged.
      try {
        translator.showException(ex);
      }
      catch(Exception ex2) {
        SwingHelper.logException(ex2);
      }
    }
  }
}
