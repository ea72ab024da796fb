/*
 * Starts the program on the Swing event thread, builds the session, the menu bar and the focus
 * manager, and restores the saved window bounds. Every menu item is a TaggedMenuItem whose
 * listener is this frame, so all commands reach actionPerformed, which dispatches on the command
 * string and passes on the item's data and tag. Secondary windows live in static fields: most are
 * created on first request and reused, while the etymology window is replaced each time. The
 * reading panel (mainView) stays null until initialize runs, and any exception raised by a command
 * is shown to the user instead of being thrown.
 */
package unnamed;

import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.SQLException;

import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import app.ui.ObjectStack;
import app.ui.PropertyStore;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;

/**
 * The main window: starts the program, holds the reading panel (mainView), the menu bar and the
 * windows opened from it, and handles the commands that other windows send to it.
 */
public class BibleDiscovery extends app.ui.MainFrame {

  public static AudioBiblePlayer audioPlayer;
  public static boolean audioConfirmed;
  public static ObjectStack bibleWindows = new ObjectStack();
  public static ObjectStack dictionaryWindows = new ObjectStack();
  /**
   * The bookmark, verse-list, search and compare windows are created on first use and then only
   * shown again; etymologyWindow is disposed and rebuilt for each key.
   */
  public static NoteWindow bookmarksWindow;
  public static MainWindowHolder mainWindowHolder;
  public static SearchAnalyzerFrame searchWindow;
  public static JFrame etymologyWindow;
  public static CompareFrame passageWindow;
  public static Window historyWindow;
  public static Window expressionDialog;

  public BibleSession appContext;
  public SwingHelper appUi;
  public Container application;
  public MainWindowListener2 windowListener;
  public ToolTipFocusManager focusManager;
  /** The reading panel; the one field that callers use for it. */
  public ReaderPanel mainView;

  /** DisplayPreferences keys of the font menu, with their English names. */
  private static final String[][] FONT_KEYS = {
    { DisplayPreferences.BIBLE_KEY, "Bible text" },
    { DisplayPreferences.BIBLE_BOOK_KEY, "Verse numbers" },
    { DisplayPreferences.BIBLE_STRONG_KEY, "Strong's numbers" },
    { DisplayPreferences.BIBLE_MORPH_KEY, "Morphological tags" },
    { DisplayPreferences.FOOTNOTE, "Footnotes" },
    { DisplayPreferences.CROSS_REFERENCE, "Cross references" },
    { DisplayPreferences.HEADING, "Headings" },
    { DisplayPreferences.TITLE, "Titles" },
    { DisplayPreferences.DICT_WORD_KEY, "Dictionary words" },
    { DisplayPreferences.DICT_STRONG_KEY, "Strong's numbers in dictionaries" },
    { DisplayPreferences.DICT_DESCRIPTION_KEY, "Dictionary text" } };

  /** View menu: each command goes with _ON or _OFF to the reading panel, DISPLAY_DICT_* to the dictionary panel. */
  private static final String[][] VIEW_COMMANDS = {
    { "DISPLAY_STRONG", "Strong's numbers" },
    { "DISPLAY_MORPH", "Morphological tags" },
    { "DISPLAY_READER_FOOTNOTE", "Footnotes" },
    { "DISPLAY_BIBLE_CROSS_REFERENCE", "Cross references" },
    { "DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS", "Hebrew cantillation marks" },
    { "DISPLAY_READER_BUBBLE", "Bubble help" },
    { "DISPLAY_DICT_BUBBLE", "Bubble help in the dictionary" } };

  public static void main(String[] args) {
    // The whole frame, constructor included, is built and shown on the event dispatch thread.
    SwingUtilities.invokeLater(() -> new BibleDiscovery().setVisible(true));
  }

  /**
   * Opens the session (settings, user databases, language) before anything translates; the
   * reading panel is built by initialize(true) when the window opens.
   */
  public BibleDiscovery() {
    // The frame and the shared helper are set up before the session is built from them.
    SwingHelper.app = this;
    appUi = SwingHelper.instance;
    appUi.workingDir = ".";
    // The session is created and initialized before setTitle and createMenuBar, because translate
    // returns its key unchanged while appContext is null; built any earlier, every menu label
    // would stay in English.
    appContext = new BibleSession(this, appUi);
    appContext.initialize();
    application = getContentPane();
    setTitle(BibleSession.getAppTitle());
    ImageIcon icon = IconLibrary.getLogo32Icon();
    if (icon != null)
      setIconImage(icon.getImage());
    // FocusManager.setCurrentManager is static, so this manager serves the whole application, not
    // only this frame.
    FocusManager.setCurrentManager(focusManager = new ToolTipFocusManager(this));
    setJMenuBar(createMenuBar());
    // Closing is left to MainWindowListener2; EXIT and runDiscovery reach the same path by calling
    // windowClosing(null) directly.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(windowListener = new MainWindowListener2(this));
    // bounds kept by saveScreenPositions; the whole screen by default
    int width = SwingHelper.parseInt(appContext.userProps.getProperty("MAIN_WINDOW_WIDTH"));
    // Saved bounds are used only when the stored width is positive; otherwise the window takes the
    // maximum window bounds, which leave out screen areas such as a taskbar.
    if (width > 0)
      setBounds(SwingHelper.parseInt(appContext.userProps.getProperty("MAIN_WINDOW_X")), SwingHelper.parseInt(appContext.userProps.getProperty("MAIN_WINDOW_Y")),
          width, SwingHelper.parseInt(appContext.userProps.getProperty("MAIN_WINDOW_HEIGHT")));
    else
      setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
  }

  /** A middle-clicked verse: shown in a new Bible window. */
  public static void checkVersion(Version v) {
    try {
      // A null window makes showVerse open a new Bible window; whatever it throws is reported
      // through the helper instead of reaching the caller.
      showVerse(null, v);
    }
    catch (Exception ex) {
      SwingHelper.instance.showException(ex);
    }
  }

  public static void showSearchAnalyzer(BibleSearch search) {
    if (searchWindow == null)
      searchWindow = new SearchAnalyzerFrame();
    // With a search, the message is blanked, the text pane cleared and all three trees refilled
    // from the same search; with null, the window is only shown with its earlier content.
    // SEARCH_ANALYZER passes the text panel's currentSearch, which may be null.
    if (search != null) {
      searchWindow.messageLabel.setText(" ");
      searchWindow.searchEngine.bibleTextPane.clearContent();
      searchWindow.firstTree.populateResults(search, true);
      searchWindow.secondTree.populateResults(search, true);
      searchWindow.thirdTree.populateResults(search, true);
    }
    showWindow(searchWindow);
  }

  public static void quickRegistration() {
    // The dialog is shown only when its initialized flag is set; otherwise nothing appears.
    RegistrationDialog2 dialog = new RegistrationDialog2(BibleSession.mainFrame);
    if (dialog.initialized)
      dialog.showDialog();
  }

  public static void requestRegistration() {
    RegistrationDialog dialog = new RegistrationDialog(BibleSession.mainFrame);
    if (dialog.initialized)
      dialog.showDialog();
  }

  /** Builds the reading panel, which loads ./databases and shows the last passage. */
  public void initialize(boolean b) throws SQLException, BadLocationException {
    // Repeated calls keep the existing panel, but the initialized flag of the session is set every
    // time.
    if (mainView == null) {
      mainView = new ReaderPanel();
      validate();
    }
    appContext.initialized = true;
  }

  public void discover(boolean b) {
    // The scan is queued on the event thread, so it runs after the current event has been handled.
    SwingUtilities.invokeLater(new DiscoveryScanTask(this));
  }

  /**
   * The start-up trial screen: shown while the program itself is not registered; once its trial
   * is over (or its entry is missing or switched off) the program ends.
   */
  public void runDiscovery() {
    String name = BibleSession.getAppName();
    String version = BibleSession.getVersion();
    // After the dialog only the unlocked state counts; if it is still false, the frame closes
    // through the same listener path as EXIT.
    if (!appContext.registry.store.isRegistered(name, version)) {
      new RegistrationDialog4(this, null).showDialog();
      if (!appContext.registry.store.isUnlocked(name, version))
        windowListener.windowClosing(null);
    }
  }

  /** Nothing is searched at start. */
  public void runSearch() {
  }

  /** Keeps the divider positions of this session and the window bounds in the user settings. */
  public void saveScreenPositions(boolean b) {
    PropertyStore positions = appContext.uiProps;
    // Each row of the uiProps table is copied with column 0 as key and column 1 as value. Shutdown
    // comes last, once all of these values and the bounds are in userProps.
    for (int i = 0; i < positions.table.getRowCount2(); i++)
      appContext.userProps.setProperty(positions.table.getStringCell(i, 0), positions.table.getStringCell(i, 1));
    appContext.userProps.setProperty("MAIN_WINDOW_X", "" + getX());
    appContext.userProps.setProperty("MAIN_WINDOW_Y", "" + getY());
    appContext.userProps.setProperty("MAIN_WINDOW_WIDTH", "" + getWidth());
    appContext.userProps.setProperty("MAIN_WINDOW_HEIGHT", "" + getHeight());
    appContext.shutdown();
  }

  /** The language files come from the class path (and are not written back) while isDirty(). */
  public boolean isVisibleNow() {
    // Reports the inherited isDirty() state unchanged.
    return isDirty();
  }

  public ClassLoader getClassLoader() {
    return getClass().getClassLoader();
  }

  /** The user settings, which the session saves; the frame's own store until the session exists. */
  public PropertyStore getSettings() {
    // Before the constructor assigns appContext, calls fall back to the frame's own store.
    return appContext == null ? super.getSettings() : appContext.userProps;
  }

  /** The module's own menu: information (details, delete, publish), font, visibility, download. */
  public JMenu createBibleModuleMenu(SwordBible bible) {
    JMenu menu = new JMenu(bible.getBibleType());
    addItem(menu, translate("Information"), null, "MODULE_INFORMATION", bible);
    // The tag is the Bible type, so chooseFont changes the font of this module only; the Settings
    // font menu uses "" to mean all modules.
    addItem(menu, translate("Font"), null, "FONT", DisplayPreferences.BIBLE_KEY).tag = bible.getBibleType();
    addItem(menu, translate("Visibility of databases"), null, "BIBLE_DATABASE_VISIBLE", null);
    // The number follows the order of the Download submenu in createMenuBar, where 0 is Bibles.
    addItem(menu, translate("Download"), null, "DOWNLOAD", new Integer(0));
    return menu;
  }

  public JMenu createDictionaryModuleMenu(DatabaseInfo dictionary) {
    JMenu menu = new JMenu(dictionary.getName());
    addItem(menu, translate("Information"), null, "MODULE_INFORMATION", dictionary);
    addItem(menu, translate("Font"), null, "FONT", DisplayPreferences.DICT_DESCRIPTION_KEY).tag = dictionary.getName();
    addItem(menu, translate("Visibility of databases"), null, "DICT_DATABASE_VISIBLE", null);
    // Picks the Download tab by the dictionary's state: loaded gives 2 (Commentaries), having
    // items gives 3 (E-books), anything else gives 1 (Dictionaries).
    addItem(menu, translate("Download"), null, "DOWNLOAD", new Integer(dictionary.isLoaded() ? 2 : dictionary.hasItems() ? 3 : 1));
    return menu;
  }

  public void openBookmarks() {
    // Created once and centred on the main frame; later calls only bring it back.
    if (bookmarksWindow == null) {
      bookmarksWindow = new NoteWindow();
      bookmarksWindow.setLocationRelativeTo(this);
    }
    showWindow(bookmarksWindow);
  }

  /**
   * Searches the word in the Bible of the reading panel and shows the hits in the analyzer; the
   * search panel keeps its own search and results.
   */
  public void openSearchAnalyzer(String word) {
    // A fresh BibleSearch is run on the reading panel's current Bible, so the search panel's
    // currentSearch is left as it was.
    MainFrame panel = mainView.textPanel;
    showSearchAnalyzer(new BibleSearch(null, true, panel.getCurrentBible(), word, new SearchOptions()));
  }

  /** The etymology of key from the shown dictionary, else from the first dictionary that has it. */
  public void openEtymology(String key) {
    // The list is cloned and the entry shown in the dictionary panel is put at its head, so it is
    // tried first; a null there is skipped by the loop.
    ObjectStack dictionaries = (ObjectStack) appContext.dictionaries.clone();
    dictionaries.add(0, mainView.dictionaryPanel.getCurrentEntry());
    for (int i = 0; i < dictionaries.size(); i++) {
      DatabaseInfo dictionary = (DatabaseInfo) dictionaries.get(i);
      // countRows returning -1 is taken to mean the dictionary lacks the key; if no dictionary has
      // it, no window opens.
      if (dictionary != null && dictionary.isValid() && dictionary.countRows(key) != -1) {
        if (etymologyWindow != null)
          etymologyWindow.dispose();
        etymologyWindow = new EtymologyWindow(dictionary, key);
        showWindow(etymologyWindow);
        return;
      }
    }
  }

  public void updateMorphButton() {
    // Both toggle buttons of the reading panel are refreshed together.
    mainView.textPanel.updateMorphButton();
    mainView.textPanel.updateStrongButton();
  }

  /**
   * The keys are the English text; a text not yet in the language file is added to it. An empty
   * value (a key grown into another language's file, not yet translated) gives the English text.
   */
  public String translate(String s) {
    // No translation is possible before the session exists.
    if (appContext == null)
      return s;
    String text = appContext.languageProps.getPropertyOr(s, s);
    // A missing or empty translation falls back to the key: a language file holding "File" with an
    // empty value still shows "File".
    return text == null || text.length() == 0 ? s : text;
  }

  public void actionPerformed(ActionEvent e) {
    try {
      String command = e.getActionCommand();
      Object data = null;
      Object tag = null;
      // Only tagged items carry data and tag; events built elsewhere, such as the DO_SEARCHING one
      // below, leave both null.
      if (e.getSource() instanceof TaggedMenuItem) {
        data = ((TaggedMenuItem) e.getSource()).data;
        tag = ((TaggedMenuItem) e.getSource()).tag;
      }
      // DISPLAY_DICT_ must be tested before DISPLAY_, since every such command also starts with
      // DISPLAY_. DISPLAY_DICT_BUBBLE_ON goes to the dictionary panel, DISPLAY_STRONG_OFF to the
      // reading panel.
      if (command.startsWith("DISPLAY_DICT_"))
        mainView.dictionaryPanel.actionPerformed(e);
      else if (command.startsWith("DISPLAY_"))
        mainView.textPanel.actionPerformed(e);
      else if (command.equals("SHOW_ADVANCED_SEARCH_IN_BIBLE"))
        showVerse((TextWindow) data, (Version) tag);
      else if (command.equals("NEW_BIBLE_WINDOW"))
        showVerse(null, mainView.textPanel.bibleTextPane.lastVerse);
      else if (command.equals("SHOW_ADVANCED_SEARCH_IN_DICT"))
        showEntry((TextWindow) data, (DictionaryEntry) tag);
      else if (command.equals("NEW_DICT_WINDOW"))
        showEntry(null, mainView.dictionaryPanel.contentPane.lastDictEntry);
      else if (command.equals("SEARCH_IN_BIBLE") || command.equals("SEARCH_IN_DICT")) {
        // Without a tag the target follows the command; a tag that is a MainFrame uses its search
        // panel, and any other tag is cast to DictionaryPanel. The item's data becomes the search
        // text before the search is triggered.
        if (tag == null)
          tag = command.equals("SEARCH_IN_BIBLE") ? (Object) mainView.textPanel : mainView.dictionaryPanel;
        SearchPanel panel = tag instanceof MainFrame ? ((MainFrame) tag).searchPanel : ((DictionaryPanel) tag).searchPanel;
        panel.searchField.setText((String) data);
        panel.actionPerformed(new ActionEvent(this, 0, "DO_SEARCHING"));
      }
      else if (command.equals("ANALYZE_WORD"))
        openSearchAnalyzer((String) data);
      else if (command.equals("ETYMOLOGY_ANALYZER"))
        openEtymology((String) data);
      else if (command.equals("SEARCH_ANALYZER"))
        showSearchAnalyzer(mainView.textPanel.searchPanel.currentSearch);
      else if (command.equals("ETYMOLOGY_WINDOW"))
        mainView.dictionaryPanel.actionPerformed(new ActionEvent(this, 0, "ETYMOLOGY_ANALYZER"));
      else if (command.equals("BOOKMARK_LIST_MANAGER")) {
        // Same create-once pattern as the bookmarks window, centred on the main frame.
        if (mainWindowHolder == null) {
          mainWindowHolder = new MainWindowHolder();
          mainWindowHolder.setLocationRelativeTo(this);
        }
        showWindow(mainWindowHolder);
      }
      else if (command.equals("NOTE_WINDOW"))
        openBookmarks();
      else if (command.equals("COMPARE")) {
        // The compare window is bound to the reading panel's text panel when first created.
        if (passageWindow == null)
          passageWindow = new CompareFrame(mainView.textPanel, false);
        showWindow(passageWindow);
      }
      else if (command.equals("DOWNLOAD"))
        showWindow(new DownloadFrame(((Integer) data).intValue()));
      else if (command.equals("IMPORT"))
        new ImportDialog().setVisible(true);
      else if (command.equals("HTML_IMPORT"))
        new HtmlImportDialog().setVisible(true);
      else if (command.equals("BIBLE_DATABASE_VISIBLE"))
        new DatabaseVisibilityDialog2().setVisible(true);
      else if (command.equals("DICT_DATABASE_VISIBLE"))
        new VisibilityDialog().setVisible(true);
      else if (command.equals("REF_DATABASE_VISIBLE"))
        new DatabaseVisibilityDialog().setVisible(true);
      else if (command.equals("MODULE_INFORMATION"))
        new ModuleDetailsDialog(this, (ModuleBase) data).setVisible(true);
      else if (command.equals("DEFAULT_DICTIONARIES"))
        new DefaultDictionaryDialog().setVisible(true);
      else if (command.equals("FONT"))
        chooseFont((String) data, (String) tag);
      else if (command.equals("FONT_SIZE"))
        new FontSizeDialog().setVisible(true);
      else if (command.equals("LANGUAGE")) {
        // Only the setting is stored; menus already built keep their current texts for this run.
        appContext.userProps.setProperty("LANGUAGE", (String) data);
        appUi.showMessage(translate("The new language is used from the next start of the program."));
      }
      else if (command.equals("TRANSLITERATION")) {
        TransliterationFrame frame = new TransliterationFrame();
        frame.setLocationRelativeTo(this);
        showWindow(frame);
      }
      else if (command.equals("STRONG_JOIN")) {
        StrongJoinWindow window = new StrongJoinWindow();
        // The intro is shown only when the window reports itself ready.
        if (window.ready)
          window.showIntro();
      }
      else if (command.equals("VERSE_TIMING"))
        new Mp3ExportFrame().showCentered();
      else if (command.equals("REGISTRATION"))
        new RegistrationDialog4(this, appContext.getAvailableUpdates()).showDialog();
      else if (command.equals("QUICK_REGISTRATION"))
        quickRegistration();
      else if (command.equals("REQUEST_REGISTRATION"))
        requestRegistration();
      else if (command.equals("ABOUT"))
        AboutDialog.showAboutDialog();
      else if (command.equals("EXIT"))
        windowListener.windowClosing(null);
    }
    catch (Exception ex) {
      // Any exception from any command ends up here and is shown through the helper.
      appUi.showException(ex);
    }
  }

  private JMenuBar createMenuBar() {
    // Called from the constructor after the session exists, so translate already uses the language
    // file.
    JMenuBar bar = new JMenuBar();
    JMenu menu = new JMenu(translate("File"));
    addItem(menu, translate("New Bible window"), IconLibrary.getBibleSearch16Icon(), "NEW_BIBLE_WINDOW", null);
    addItem(menu, translate("New dictionary window"), IconLibrary.getDictSearch16Icon(), "NEW_DICT_WINDOW", null);
    addItem(menu, translate("Note window"), IconLibrary.getNote16Icon(), "NOTE_WINDOW", null);
    addItem(menu, translate("Verse list manager"), IconLibrary.getBookmarkWindow16Icon(), "BOOKMARK_LIST_MANAGER", null);
    addItem(menu, translate("Compare"), null, "COMPARE", null);
    menu.addSeparator();
    JMenu download = new JMenu(translate("Download"));
    String[] tabs = { "Bibles", "Dictionaries", "Commentaries", "E-books", "Cross references", "Audio Bible" };
    // Each Download item carries its position in tabs as data, read back as an Integer by the
    // DOWNLOAD command.
    for (int i = 0; i < tabs.length; i++)
      addItem(download, translate(tabs[i]), null, "DOWNLOAD", new Integer(i));
    menu.add(download);
    addItem(menu, translate("Import"), null, "IMPORT", null);
    addItem(menu, translate("Preparing of html file importing"), null, "HTML_IMPORT", null);
    menu.addSeparator();
    addItem(menu, translate("Exit"), null, "EXIT", null);
    bar.add(menu);

    menu = new JMenu(translate("View"));
    // Each entry yields a submenu with two commands, e.g. DISPLAY_STRONG_ON and
    // DISPLAY_STRONG_OFF, both routed by prefix in actionPerformed.
    for (int i = 0; i < VIEW_COMMANDS.length; i++) {
      JMenu onOff = new JMenu(translate(VIEW_COMMANDS[i][1]));
      addItem(onOff, translate("Turn on"), null, VIEW_COMMANDS[i][0] + "_ON", null);
      addItem(onOff, translate("Turn off"), null, VIEW_COMMANDS[i][0] + "_OFF", null);
      menu.add(onOff);
    }
    bar.add(menu);

    menu = new JMenu(translate("Tools"));
    addItem(menu, translate("Search analyzer"), IconLibrary.getAnalyzerBook16Icon(), "SEARCH_ANALYZER", null);
    addItem(menu, translate("Etymology analyzer"), IconLibrary.getAnalyzerStrong16Icon(), "ETYMOLOGY_WINDOW", null);
    addItem(menu, translate("Hebrew transliteration"), null, "TRANSLITERATION", null);
    addItem(menu, translate("Strong's number assignment"), null, "STRONG_JOIN", null);
    addItem(menu, translate("Verse timing marker"), null, "VERSE_TIMING", null);
    bar.add(menu);

    menu = new JMenu(translate("Settings"));
    addItem(menu, translate("Visibility of databases") + " (" + translate("Bibles") + ")", null, "BIBLE_DATABASE_VISIBLE", null);
    addItem(menu, translate("Visibility of databases") + " (" + translate("Dictionaries") + ")", null, "DICT_DATABASE_VISIBLE", null);
    addItem(menu, translate("Visibility of databases") + " (" + translate("Cross references") + ")", null, "REF_DATABASE_VISIBLE", null);
    addItem(menu, translate("Default dictionaries"), null, "DEFAULT_DICTIONARIES", null);
    JMenu fonts = new JMenu(translate("Font"));
    for (int i = 0; i < FONT_KEYS.length; i++)
      addItem(fonts, translate(FONT_KEYS[i][1]), null, "FONT", FONT_KEYS[i][0]).tag = "";
    menu.add(fonts);
    addItem(menu, translate("Commonly used font size"), null, "FONT_SIZE", null);
    JMenu languages = new JMenu(translate("Language"));
    String[] names = BibleSession.getLanguageNames();
    String[] codes = BibleSession.getLanguageCodes();
    // Names and codes are read as parallel arrays, indexed by the codes' length; the names are
    // shown untranslated and the code becomes the item's data.
    for (int i = 0; i < codes.length; i++)
      addItem(languages, names[i], null, "LANGUAGE", codes[i]);
    menu.add(languages);
    bar.add(menu);

    menu = new JMenu(translate("Help"));
    addItem(menu, translate("Shareware plug-ins"), IconLibrary.getRegistration16Icon(), "REGISTRATION", null);
    addItem(menu, translate("Quick registration"), null, "QUICK_REGISTRATION", null);
    addItem(menu, translate("Request registration code"), null, "REQUEST_REGISTRATION", null);
    menu.addSeparator();
    addItem(menu, translate("About"), null, "ABOUT", null);
    bar.add(menu);
    return bar;
  }

  /**
   * Every item gets this frame as listener, so all menu commands go through actionPerformed; the
   * item is returned so callers can set its tag.
   */
  private TaggedMenuItem addItem(JMenu menu, String text, ImageIcon icon, String command, Object data) {
    TaggedMenuItem item = new TaggedMenuItem();
    item.setText(text);
    item.setIcon(icon);
    item.setActionCommand(command);
    item.data = data;
    item.addActionListener(this);
    menu.add(item);
    return item;
  }

  private static void showWindow(Window window) {
    // setVisible alone does not raise a window that is already open; toFront brings it above the
    // others.
    window.setVisible(true);
    window.toFront();
  }

  /** The verse in the given Bible window, or in a new one. */
  private static void showVerse(TextWindow window, Version verse) throws BadLocationException {
    // A null window opens a new Bible window (true); showEntry does the same for dictionaries with
    // false.
    if (window == null) {
      window = new TextWindow(true);
      window.showWindow();
    }
    window.bibleView.showReference(verse.book, verse.chapter, verse.verse, null, null);
    window.toFront();
  }

  /** The entry in the given dictionary window, or in a new one. */
  private static void showEntry(TextWindow window, DictionaryEntry entry) throws BadLocationException {
    if (window == null) {
      window = new TextWindow(false);
      window.showWindow();
    }
    // With a null entry the dictionary window is only shown and raised.
    if (entry != null)
      window.dictView.showEntry(entry.id, entry.dictType, (BibleSearch) entry.payload);
    window.toFront();
  }

  /** Font and colour of one kind of text (type), for one module (label) or for all (""). */
  private void chooseFont(String type, String label) throws BadLocationException {
    // The dialog starts from the current font and colour stored for this type and label. Only on
    // confirmation are all four values written back, and then both the reading panel and the
    // dictionary panel are refreshed so the new style appears.
    DisplayPreferences prefs = mainView.textPanel.attributeKeys;
    FontChooserDialog dialog = new FontChooserDialog(new Font(prefs.getFontName(type, label), prefs.getFontStyle(type, label),
        prefs.getFontSize(type, label)), prefs.getForegroundColor(type, label), null);
    dialog.display();
    if (dialog.isConfirmed()) {
      prefs.setFontName(type, label, dialog.getFontName());
      prefs.setFontStyle(type, label, dialog.getStyle());
      prefs.setFontSize(type, label, dialog.getFontSize());
      prefs.setForegroundColor(type, label, dialog.getSelectedColor());
      // The flags are set before the reload calls that come after them.
      mainView.textPanel.bibleTextPane.forceRefresh = true;
      mainView.textPanel.reloadBibleText();
      mainView.dictionaryPanel.contentPane.pendingSave = true;
      mainView.dictionaryPanel.refreshCurrentEntry();
    }
  }
}
