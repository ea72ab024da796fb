/*
 * Builds the main reading view: a collapsible split pane with the text panel first and the
 * dictionary panel second, stacked or side by side depending on the DISPLAY_BIBLE_PLACE_ORIGINAL
 * user setting. The constructor installs itself as the main frame's view, reloads databases,
 * builds both panels and restores the saved divider. It then opens the last reference and
 * dictionary entry, or language-based defaults when none are stored. updateOrientation re-applies
 * the layout for the current horizontal flag, and DividerListener2 and DividerRestorer save and
 * restore divider positions under keys that getDividerKey derives from that flag.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import app.ui.CollapsibleSplitPane;
import app.ui.SwingHelper;

public final class ReaderPanel extends JPanel {
  private GridBagConstraints constraints;
  private BibleSession app;
  /**
   * True when DISPLAY_BIBLE_PLACE_ORIGINAL is exactly "YES" or "TRUE". The comparison is
   * case-sensitive, so "yes" or "NO" gives false. The flag picks the outer split orientation and
   * the divider key suffix.
   */
  boolean horizontal = true;
  MainFrame textPanel;
  DictionaryPanel dictionaryPanel;
  CollapsibleSplitPane splitPane;
  
  public ReaderPanel() throws SQLException, BadLocationException {
    this.setLayout(new GridBagLayout());
    SwingHelper ui = SwingHelper.instance;
    
    this.app = BibleSession.instance;
    BibleSession.mainFrame.application.add("Center", this);
    BibleSession.mainFrame.mainView = this;
    
    constraints = new GridBagConstraints();
    // Databases are reloaded before MainFrame and DictionaryPanel are created and before any
    // reference is shown.
    app.reloadDatabases();
    
    String val = app.userProps.getPropertyOr("DISPLAY_BIBLE_PLACE_ORIGINAL", "YES");
    horizontal = ("YES".equals(val) || "TRUE".equals(val));
    textPanel = new MainFrame();
    dictionaryPanel = new DictionaryPanel();
    
    splitPane = new CollapsibleSplitPane();
    // When horizontal is true, the text sits above the dictionary (VERTICAL_SPLIT); when it is
    // false, they sit side by side.
    if (horizontal) {
      splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
    } else {
      splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    }
    splitPane.setFocusable(false);
    splitPane.setTopComponent(textPanel.mainPanel);
    splitPane.setBottomComponent(dictionaryPanel.mainPanel);
    splitPane.setDividerSize(12);
    // Only user properties are consulted at startup, whereas updateOrientation also checks UI
    // properties first. A blank value gives the text panel a 0.70 share.
    String divider = BibleSession.instance.userProps.getProperty(getDividerKey());
    if (SwingHelper.isBlank(divider)) {
      splitPane.setDividerLocation(0.70);
    }
    else {
      splitPane.setDividerLocation(SwingHelper.parseInt(divider));
    }
    splitPane.setOneTouchExpandable(true);
    splitPane.setContinuousLayout(true);
    // A weight of 1.0 gives all extra space to the text panel when the view grows.
    splitPane.setResizeWeight(1.0);
    
    // The listener is registered after the initial setDividerLocation, so that first position is
    // not written back to UI properties.
    splitPane.addPropertyChangeListener(new DividerListener2(this));
    
    constraints.gridy = 1;
    constraints.gridx = 1;
    constraints.weightx = 1D;
    constraints.weighty = 1D;
    constraints.insets = new Insets(0, 0, 0 ,0);
    constraints.fill = GridBagConstraints.BOTH;
    this.add(splitPane, constraints);
    // fill is reset because this constraints object is kept as a field and reused.
    constraints.fill = GridBagConstraints.NONE;
    
    textPanel.refreshTabs();
    dictionaryPanel.refreshTabs();
    
    textPanel.translationPanel.setVisible(false);

    // Any stored part that parses to 0 is replaced: book 40, chapter 1, verse 1. For example,
    // LAST_BOOK "0" with chapter 5 and verse 2 opens book 40, chapter 5, verse 2.
    int last_bible_book = SwingHelper.parseInt(app.userProps.getProperty("LAST_BOOK"));
    int last_bible_chapter = SwingHelper.parseInt(app.userProps.getProperty("LAST_CHAPTER"));
    int last_bible_verse = SwingHelper.parseInt(app.userProps.getProperty("LAST_VERSE"));
    if (last_bible_book == 0) last_bible_book = 40;
    if (last_bible_chapter == 0) last_bible_chapter = 1;
    if (last_bible_verse == 0) last_bible_verse = 1;
    
    String last_bible_type = app.userProps.getProperty("LAST_BIBLE_TYPE");
    // A null or empty LAST_BIBLE_TYPE picks a module from the two-letter language code, and any
    // language not listed falls back to KJV.
    if ((last_bible_type == null) || ("".equals(last_bible_type))) {
      // use the native language as default if exists
      if (app.getLanguage2().equals("hu")) {
        last_bible_type = "HUN";
      } else if (app.getLanguage2().equals("de")) {
        last_bible_type = "GerLut";
      } else if (app.getLanguage2().equals("es")) {
        last_bible_type = "SpaRV";
      } else if (app.getLanguage2().equals("pt")) {
        last_bible_type = "PorAA";
      } else if (app.getLanguage2().equals("ru")) {
        last_bible_type = "RST";
      } else {
        last_bible_type = "KJV";
      }
    }

    textPanel.showReference(last_bible_book, last_bible_chapter, last_bible_verse, last_bible_type, null);
    
   	textPanel.updateDisplayModeButton();
    textPanel.updateStrongButton();
    textPanel.updateMorphButton();
    textPanel.updateReaderBubbleButton();
    textPanel.updateFootnoteButton();
    textPanel.updateTransliterationButton();
    textPanel.updateCrossRefButton();
    textPanel.updateScrollButton();
    textPanel.updateTabScrollButton();
    
      
    
    String lastDictionary = app.userProps.getProperty("LAST_DICT_TYPE");
    if ((lastDictionary == null) || ("".equals(lastDictionary))) {
      // use the native language as default if exists
      if (app.getLanguage2().equals("hu")) {
        lastDictionary = "Strong_HU";
      } else {
        lastDictionary = "Strong";
      }
    }
    // The tab change listener is off while the stored entry is selected, so it does not react to
    // that programmatic selection. It is then turned back on and refreshed once explicitly.
    dictionaryPanel.tabChangeListener.enabled = false;
    dictionaryPanel.selectEntry(lastDictionary);
    dictionaryPanel.tabChangeListener.enabled = true;
    dictionaryPanel.tabChangeListener.refresh();
    
    }
  
  /**
   * Returns the key for the outer divider position. The side-by-side layout appends _HORIZONTAL,
   * so each orientation keeps its own saved position.
   */
  public final String getDividerKey() {
    String dividerKey = "READERDICT_DIVIDERLOCATION2";
    if (!horizontal) {
      dividerKey += "_HORIZONTAL";
    }
    return dividerKey;
  }
  

  
  /**
   * Switches the outer pane and both inner panes to match horizontal, then restores the outer
   * divider. The inner panels' divider listeners are disabled here and re-enabled by the queued
   * DividerRestorer. The outer pane's DividerListener2 stays active, so the location set below may
   * be stored again.
   */
  public final void updateOrientation() {
    
    textPanel.dividerListener.enabled = false;
    dictionaryPanel.splitListener.enabled = false;
    
    if (horizontal) {
      textPanel.windowLayoutButton.setIcon(IconLibrary.getVerticalIcon());
      // Orientations change only when the outer pane is not already in the target orientation, so
      // calling this twice leaves the inner panes as they are.
      if (splitPane.getOrientation() != JSplitPane.VERTICAL_SPLIT) {
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        textPanel.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        dictionaryPanel.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
      }
    } else {
      textPanel.windowLayoutButton.setIcon(IconLibrary.getHorizontalIcon());
      if (splitPane.getOrientation() != JSplitPane.HORIZONTAL_SPLIT) {
        // If dictionary tab scrolling is on, the dictionary panel receives the same
        // DISPLAY_DICT_TAB_SCROLL action its button sends, before the side-by-side switch.
        if (dictionaryPanel.tabScrollOn) {
          ActionEvent action = new ActionEvent(dictionaryPanel.tabScrollButton, 0, "DISPLAY_DICT_TAB_SCROLL");
          dictionaryPanel.actionPerformed(action);
        }
        splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        textPanel.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        dictionaryPanel.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);  
      }
    }
    String divider = getDividerKey();
    // A UI property saved this session takes precedence over the user property, and if both are
    // blank a 0.70 proportion is used.
    String value = BibleSession.instance.uiProps.getProperty(divider);
    if (SwingHelper.isBlank(value)) {
      value = BibleSession.instance.userProps.getProperty(divider);
    }
    if (SwingHelper.isBlank(value)) {
      splitPane.setDividerLocation(0.70);
    }
    else {
      splitPane.setDividerLocation(SwingHelper.parseInt(value));
    }

    // Queued rather than run now, so the inner dividers are restored after events already pending
    // from the changes above.
    SwingUtilities.invokeLater(new DividerRestorer(this));

  } //updateOrientation
  
}
