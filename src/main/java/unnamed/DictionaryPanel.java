/*
 * Builds and runs a Swing panel for browsing dictionary, commentary and e-book modules. A split
 * pane holds lookup and search tabs on one side. The other side holds a strip of module tabs, the
 * toolbars and a text pane that shows the chosen entry. performLookup turns the lookup field's
 * text into a selected row of the entry list and starts a SearchThread. showEntry renders an entry
 * as styled text or HTML, lays stored highlights over it and sets the back and forward buttons
 * from the pane's undo stack. Most style and module selection work goes through the TextStyler
 * controller. The shown entry is kept in contentPane.lastDictEntry, and its pendingSave flag
 * forces the same entry to render again. The compact and noteMode flags, fixed at construction,
 * decide which buttons appear, and noteMode turns the pane into an editor for note modules.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import app.ui.BatchHtmlDocument;
import app.ui.BatchStyledDocument;
import app.ui.CollapsibleSplitPane;
import app.ui.ExtensionFileFilter;
import app.ui.FilteredTabPane;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;
import app.ui.TextInput;
import app.ui.ToolButton;
import app.ui.UrlImageIcon;

public final class DictionaryPanel implements SaveListener, ActionListener {
    // Pairs of (accented letter, Hungarian letter) applied in order for Hungarian modules.
    private static final String[][] HUNGARIAN_FOLDING = {
            {"\u00c0", "\u00c1"}, {"\u00c1", "\u00c1"}, {"\u00c2", "\u00c1"}, {"\u00c3", "\u00c1"},
            {"\u00c4", "\u00c1"}, {"\u00c5", "\u00c1"}, {"\u00c6", "\u00c1"}, {"\u00c8", "\u00c9"},
            {"\u00c9", "\u00c9"}, {"\u00ca", "\u00c9"}, {"\u00cb", "\u00c9"}, {"\u00cc", "\u00cd"},
            {"\u00cd", "\u00cd"}, {"\u00ce", "\u00cd"}, {"\u00cf", "\u00cd"}, {"\u00d2", "\u00d3"},
            {"\u00d3", "\u00d3"}, {"\u00d4", "\u0150"}, {"\u00d5", "\u0150"}, {"\u00d9", "\u00da"},
            {"\u00da", "\u00da"}, {"\u00db", "\u0170"}, {"\u00e0", "\u00e1"}, {"\u00e1", "\u00e1"},
            {"\u00e2", "\u00e1"}, {"\u00e3", "\u00e1"}, {"\u00e4", "\u00e1"}, {"\u00e5", "\u00e1"},
            {"\u00e6", "\u00e1"}, {"\u00e8", "\u00e9"}, {"\u00e9", "\u00e9"}, {"\u00ea", "\u00e9"},
            {"\u00eb", "\u00e9"}, {"\u00ec", "\u00ed"}, {"\u00ed", "\u00ed"}, {"\u00ee", "\u00ed"},
            {"\u00ef", "\u00ed"}, {"\u00f2", "\u00f3"}, {"\u00f3", "\u00f3"}, {"\u00f4", "\u0151"},
            {"\u00f5", "\u0151"}, {"\u00f9", "\u00fa"}, {"\u00fa", "\u00fa"}, {"\u00fb", "\u0171"},
            {"\u0100", "\u00c1"}, {"\u0102", "\u00c1"}, {"\u0104", "\u00c1"}, {"\u0101", "\u00e1"},
            {"\u0103", "\u00e1"}, {"\u0105", "\u00e1"}, {"\u0112", "\u00c9"}, {"\u0114", "\u00c9"},
            {"\u0116", "\u00c9"}, {"\u0118", "\u00c9"}, {"\u011a", "\u00c9"}, {"\u0113", "\u00e9"},
            {"\u0115", "\u00e9"}, {"\u0117", "\u00e9"}, {"\u0119", "\u00e9"}, {"\u011b", "\u00e9"},
            {"\u0128", "\u00cd"}, {"\u012a", "\u00cd"}, {"\u012c", "\u00cd"}, {"\u012e", "\u00cd"},
            {"\u0130", "\u00cd"}, {"\u0129", "\u00ed"}, {"\u012b", "\u00ed"}, {"\u012d", "\u00ed"},
            {"\u012f", "\u00ed"}, {"\u0131", "\u00ed"}, {"\u014c", "\u0150"}, {"\u014e", "\u0150"},
            {"\u0150", "\u0150"}, {"\u014d", "\u0151"}, {"\u014f", "\u0151"}, {"\u0151", "\u0151"},
            {"\u0168", "\u0170"}, {"\u016a", "\u0170"}, {"\u016c", "\u0170"}, {"\u016e", "\u0170"},
            {"\u0170", "\u0170"}, {"\u0172", "\u0170"}, {"\u0169", "\u0171"}, {"\u016b", "\u0171"},
            {"\u016d", "\u0171"}, {"\u016f", "\u0171"}, {"\u0171", "\u0171"}, {"\u0173", "\u0171"}
    };

    /**
     * Shared SwingHelper instance, used for every translated UI string and for showing errors and
     * exceptions.
     */
    SwingHelper translator;
    BibleSession mainFrame;
    DisplayPreferences history;
    /**
     * TextStyler built over this panel; the current module, tab selection, styles and font size
     * all go through it, and performLookup and showEntry reach this panel's widgets back through
     * its view field.
     */
    TextStyler controller;
    private GridBagConstraints constraints;
    JPanel mainPanel;
    private TitledBorder titledBorder;
    private Border compoundBorder;
    /**
     * Holds three tabs in fixed order: 0 is the entry lookup panel, 1 the search input and 2 the
     * search results; showDictionaryTab and showSearchTab depend on this order.
     */
    private FilteredTabPane lookupTabs;
    /**
     * One tab per module, each holding only a 1x1 placeholder, so the strip acts as a module
     * selector while the entry itself is drawn in contentPane.
     */
    PopupMenuBuilder dictTabs;
    DividerListener splitListener;
    TabChangeListener tabChangeListener;
    /**
     * Its lastDictEntry records the entry on screen, and its pendingSave flag makes showEntry
     * render again even when the entry key has not changed.
     */
    HighlightTextPane contentPane;
    CollapsibleSplitPane splitPane;
    TextInput lookupField;
    /**
     * Its enabled flag is switched off only while performLookup writes normalized text back into
     * the field.
     */
    SearchFieldListener lookupDocListener;
    JList entryList;
    /**
     * Its source module is replaced by showEntry whenever that method switches to another module
     * tab.
     */
    ResultListModel entryListModel;
    JScrollPane listScroll;
    SelectionListener listSelectionHandler;
    SimpleAttributeSet defaultAttributes;
    SimpleAttributeSet wordAttributes;
    SimpleAttributeSet strongAttributes;
    SimpleAttributeSet hebrewWordAttributes;
    SimpleAttributeSet greekWordAttributes;
    SimpleAttributeSet descriptionAttributes;
    SimpleAttributeSet hebrewTranslitAttributes;
    SimpleAttributeSet bookAttributes;
    SimpleAttributeSet greekTranslitAttributes;
    SimpleAttributeSet searchAttributes;
    boolean hideStrongNumbers;
    private ToolButton previousWordButton;
    private ToolButton nextWordButton;
    ToolButton previousReferenceButton;
    private ToolButton previousReferencesButton;
    ToolButton nextReferenceButton;
    private ToolButton nextReferencesButton;
    private ToolButton historyButton;
    private ToolButton copyButton;
    private ToolButton cutButton;
    private ToolButton pasteButton;
    private ToolButton alignLeftButton;
    private ToolButton alignCenterButton;
    private ToolButton alignRightButton;
    private ToolButton insertPictureButton;
    private ToolButton bubbleButton;
    ToolButton searchAnalyzerButton;
    ToolButton etymologyAnalyzerButton;
    ToolButton tabScrollButton;
    private ToolButton startSearchButton;
    private ToolButton lookupAllButton;
    private ToolButton mouseLookupButton;
    private JToolBar navToolBar;
    private JToolBar actionToolBar;
    private JToolBar formatToolBar;
    private ToolButton newButton;
    private ToolButton deleteButton;
    private ToolButton saveButton;
    private ToolButton settingsButton;
    private ToolButton undoButton;
    private ToolButton redoButton;
    private ToolButton goToVerseButton;
    private ToolButton editNoteButton;
    private ToolButton dictionaryButton;
    private ColorSwatch highlightBackgroundButton;
    private ColorSwatch highlightForegroundButton;
    private ToolButton backgroundChooseButton;
    private ToolButton foregroundChooseButton;
    private ToolButton boldButton;
    private ToolButton italicButton;
    private ToolButton underlineButton;
    /**
     * bubbleHelpOn and mouseLookupOn start true in the constructor and are never read from
     * properties there; only their buttons flip them.
     */
    boolean bubbleHelpOn;
    boolean mouseLookupOn;
    boolean tabScrollOn;
    boolean hebrewTranslitOn;
    boolean greekTranslitOn;
    boolean wordInNewLineOn;
    /**
     * Default to "LATIN", or "HUNGARIAN" when the interface language is "hu", unless a property
     * overrides them.
     */
    String hebrewTranslitType;
    String greekTranslitType;
    private JPanel toolBarRow;
    private JPanel contentRow;
    SearchPanel searchPanel;
    /**
     * Fixed at construction: when true, the dictionary-window and zoom buttons are left out, the
     * split is always vertical and getDividerKey always uses the plain key.
     */
    boolean compact;
    /**
     * Fixed at construction: when true, the panel shows only Dictionary modules and offers the
     * edit, alignment, picture and undo/redo buttons instead of the reference history.
     */
    boolean noteMode;
    private ToolButton dictionaryWindowButton;
    /**
     * Only the most recent lookup thread is kept here; starting a new one first sets stopped on
     * the previous one.
     */
    private SearchThread searchThread;

    /**
     * Full panel, not compact and not in note mode.
     */
    public DictionaryPanel() {
        this(false, false);
    }

    /**
     * The steps run in this order: read preferences, create the buttons, fill the three toolbars
     * according to the flags, build the content pane, list and tabs, lay everything out in the
     * split pane, then refresh the button states. The update calls at the end must come last,
     * because they touch buttons, dictTabs and contentPane built above.
     */
    public DictionaryPanel(boolean compact, boolean noteMode) {
        // These starting values are overwritten below for transliteration, word-in-new-line and
        // tab scroll; bubble help and mouse lookup keep true.
        this.bubbleHelpOn = true;
        this.mouseLookupOn = true;
        this.tabScrollOn = true;
        this.hebrewTranslitOn = true;
        this.greekTranslitOn = true;
        this.wordInNewLineOn = true;
        this.hebrewTranslitType = "";
        this.greekTranslitType = "";
        this.compact = compact;
        this.noteMode = noteMode;
        translator = SwingHelper.instance;
        mainFrame = BibleSession.instance;
        history = new DisplayPreferences();
        controller = new TextStyler(this);
        constraints = new GridBagConstraints();
        // A boolean preference counts as on only for the exact strings "YES" or "TRUE"; "yes", "1"
        // or any other value reads as off because equals is case-sensitive.
        String tabText = mainFrame.userProps.getPropertyOr("DISPLAY_DICT_HEBREW_TRANSLITERATION", "YES");
        hebrewTranslitOn = ("YES".equals(tabText) || "TRUE".equals(tabText));
        // The default transliteration type is LATIN unless the interface language is "hu"; the
        // stored property, when present, wins over this default.
        String bookmarkValue = "LATIN";
        if (mainFrame.getLanguage2().equals("hu")) {
            bookmarkValue = "HUNGARIAN";
        }

        hebrewTranslitType = mainFrame.userProps.getPropertyOr("DICT_HEBREW_TRANSLITERATION_TYPE", bookmarkValue);
        tabText = mainFrame.userProps.getPropertyOr("DISPLAY_DICT_GREEK_TRANSLITERATION", "YES");
        greekTranslitOn = ("YES".equals(tabText) || "TRUE".equals(tabText));
        bookmarkValue = "LATIN";

        if (mainFrame.getLanguage2().equals("hu")) {
            bookmarkValue = "HUNGARIAN";
        }

        greekTranslitType = mainFrame.userProps.getPropertyOr("DICT_GREEK_TRANSLITERATION_TYPE", bookmarkValue);
        // Word-in-new-line and tab scroll default to "NO", while both transliteration flags
        // default to "YES".
        tabText = mainFrame.userProps.getPropertyOr("DISPLAY_DICT_WORD_IN_NEW_LINE", "NO");
        wordInNewLineOn = ("YES".equals(tabText) || "TRUE".equals(tabText));
        tabText = mainFrame.userProps.getPropertyOr("DISPLAY_DICT_TAB_SCROLL", "NO");
        tabScrollOn = ("YES".equals(tabText) || "TRUE".equals(tabText));
        // Each button gets a tooltip, an icon and often an action command. actionPerformed matches
        // these by command, and matches the buttons created without one (alignment, picture, new,
        // settings, save, delete, undo, redo, go-to-verse, note, dictionary) by source. The
        // reference buttons start disabled until showEntry enables them from the undo stack.
        previousReferenceButton = new ToolButton(translator.translate("Previous reference"),
                IconLibrary.getPrevRefIcon(), "DICT_PREVIOUS_REFERENCE");
        previousReferenceButton.addActionListener(this);
        previousReferenceButton.setEnabled(false);
        previousReferencesButton = new ToolButton(translator.translate("Previous references"),
                SwingHelper.dropDownIcon(), "DICT_PREVIOUS_REFERENCES");
        previousReferencesButton.addActionListener(this);
        previousReferencesButton.setEnabled(false);
        historyButton = new ToolButton(translator.translate("Word history window"),
                IconLibrary.getHistoryIcon(), "DICT_HISTORY");
        historyButton.addActionListener(this);
        nextReferenceButton = new ToolButton(translator.translate("Next reference"),
                IconLibrary.getNextRefIcon(), "DICT_NEXT_REFERENCE");
        nextReferenceButton.addActionListener(this);
        nextReferenceButton.setEnabled(false);
        nextReferencesButton = new ToolButton(translator.translate("Next references"),
                SwingHelper.dropDownIcon(), "DICT_NEXT_REFERENCES");
        nextReferencesButton.addActionListener(this);
        nextReferencesButton.setEnabled(false);
        copyButton = new ToolButton(translator.translate("Copy"),
                SwingHelper.copyIcon(), "COPY");
        copyButton.addActionListener(this);
        cutButton = new ToolButton(translator.translate("Cut"),
                SwingHelper.cutIcon(), "CUT");
        cutButton.addActionListener(this);
        pasteButton = new ToolButton(translator.translate("Paste"),
                SwingHelper.pasteIcon(), "PASTE");
        pasteButton.addActionListener(this);
        previousWordButton = new ToolButton(translator.translate("Move to previous word"),
                IconLibrary.getPrevVerseIcon(), "MOVE_TO_PREVIOUS");
        previousWordButton.addActionListener(this);
        nextWordButton = new ToolButton(translator.translate("Move to next word"),
                IconLibrary.getNextVerseIcon(), "MOVE_TO_NEXT");
        nextWordButton.addActionListener(this);
        // The zoom buttons stay local because actionPerformed identifies them only by their
        // DICT_ZOOM_IN and DICT_ZOOM_OUT commands.
        ToolButton increaseFontButton =
                new ToolButton(translator.translate("Increase fonts size"),
                        IconLibrary.getZoomInIcon(), "DICT_ZOOM_IN");
        increaseFontButton.addActionListener(this);
        ToolButton decreaseFontButton =
                new ToolButton(translator.translate("Decrease fonts size"),
                        IconLibrary.getZoomOutIcon(), "DICT_ZOOM_OUT");
        decreaseFontButton.addActionListener(this);
        dictionaryWindowButton = new ToolButton(translator.translate("Dictionary window") + " (" +
                translator.translate("Dictionary") + ", " + translator.translate("Commentary") + ", " + translator.translate("E-book") +
                ")", IconLibrary.getDictSearchIcon(), "SHOW_ADVANCED_SEARCH_IN_DICT");
        dictionaryWindowButton.addActionListener(this);
        bubbleButton = new ToolButton(translator.translate("Turn on/off bubble help displaying"),
                IconLibrary.getBubbleOnIcon(), "DISPLAY_DICT_BUBBLE");
        bubbleButton.addActionListener(this);
        searchAnalyzerButton =
                new ToolButton(translator.translate("Search analyzer"),
                        IconLibrary.getSearchAnalyzerIcon(), "SEARCH_ANALYZER");
        searchAnalyzerButton.addActionListener(this);
        // Both analyzer buttons stay disabled until showEntry renders an entry for the first time.
        searchAnalyzerButton.setEnabled(false);
        etymologyAnalyzerButton =
                new ToolButton(translator.translate("Etymology analyzer"),
                        IconLibrary.getEtymologyAnalyzerIcon(), "ETYMOLOGY_ANALYZER");
        etymologyAnalyzerButton.addActionListener(this);
        etymologyAnalyzerButton.setEnabled(false);
        tabScrollButton = new ToolButton(translator.translate("Turn on/off tab scrolling"),
                IconLibrary.getTabScrollOnIcon(), "DISPLAY_DICT_TAB_SCROLL");
        tabScrollButton.addActionListener(this);
        startSearchButton = new ToolButton(translator.translate("Start search"),
                IconLibrary.getStartSearchIcon(), "LOOKUP_START_SEARCH");
        startSearchButton.addActionListener(this);
        lookupAllButton = new ToolButton(translator.translate("Lookup all"),
                IconLibrary.getLookupAllIcon(), "LOOKUP_ALL");
        lookupAllButton.addActionListener(this);
        mouseLookupButton = new ToolButton(translator.translate("When clicking on the word, perform the lookup"),
                IconLibrary.getLookupMouseOnIcon(), "LOOKUP_MOUSE");
        mouseLookupButton.addActionListener(this);
        // A ColorSwatch keeps the chosen color in swatchColor, which the DICT_HIGHLIGHT_BACKGROUND
        // and FOREGROUND handlers read; the drop-down buttons next to each swatch open a
        // ColorPickerDialog bound to it.
        highlightBackgroundButton = new ColorSwatch(translator.translate("Background color"),
                IconLibrary.getBackgroundColorIcon(), "DICT_HIGHLIGHT_BACKGROUND", null, false);
        highlightBackgroundButton.addActionListener(this);
        backgroundChooseButton = new ToolButton("",
                SwingHelper.dropDownIcon(), "DICT_HIGHLIGHT_BACKGROUND_CHOOSE");
        backgroundChooseButton.addActionListener(this);
        highlightForegroundButton =
                new ColorSwatch(translator.translate("Foreground color"),
                        IconLibrary.getForegroundColorIcon(), "DICT_HIGHLIGHT_FOREGROUND", null, false);
        highlightForegroundButton.addActionListener(this);
        foregroundChooseButton = new ToolButton("",
                SwingHelper.dropDownIcon(), "DICT_HIGHLIGHT_FOREGROUND_CHOOSE");
        foregroundChooseButton.addActionListener(this);
        boldButton = new ToolButton(translator.translate("Bold"),
                IconLibrary.getFontBoldIcon(), "DICT_HIGHLIGHT_BOLD");
        boldButton.addActionListener(this);
        italicButton = new ToolButton(translator.translate("Italic"),
                IconLibrary.getFontItalicIcon(), "DICT_HIGHLIGHT_ITALIC");
        italicButton.addActionListener(this);
        underlineButton = new ToolButton(translator.translate("Underline"),
                IconLibrary.getFontUnderlineIcon(), "DICT_HIGHLIGHT_UNDERLINE");
        underlineButton.addActionListener(this);
        alignLeftButton = new ToolButton(translator.translate("Align left"),
                IconLibrary.getAlignLeftIcon());
        alignLeftButton.addActionListener(this);
        alignCenterButton = new ToolButton(translator.translate("Align center"),
                IconLibrary.getAlignCenterIcon());
        alignCenterButton.addActionListener(this);
        alignRightButton = new ToolButton(translator.translate("Align right"),
                IconLibrary.getAlignRightIcon());
        alignRightButton.addActionListener(this);
        insertPictureButton = new ToolButton(translator.translate("Insert picture"),
                IconLibrary.getInsertPictureIcon());
        insertPictureButton.addActionListener(this);
        newButton = new ToolButton(translator.translate("New"),
                IconLibrary.getNewFolderIcon());
        newButton.addActionListener(this);
        settingsButton = new ToolButton(translator.translate("Settings"),
                IconLibrary.getPropertiesIcon());
        settingsButton.addActionListener(this);
        saveButton = new ToolButton(translator.translate("Save"),
                IconLibrary.getSaveIcon());
        saveButton.addActionListener(this);
        deleteButton = new ToolButton(translator.translate("Delete"),
                IconLibrary.getDeleteIcon());
        deleteButton.addActionListener(this);
        undoButton = new ToolButton(translator.translate("Undo"),
                IconLibrary.getUndoIcon());
        undoButton.addActionListener(this);
        redoButton = new ToolButton(translator.translate("Redo"),
                IconLibrary.getRedoIcon());
        redoButton.addActionListener(this);
        goToVerseButton = new ToolButton(translator.translate("Go to verse in the main panel"),
                IconLibrary.getGoBiblePanelIcon());
        goToVerseButton.addActionListener(this);
        editNoteButton = new ToolButton(translator.translate("Edit note"),
                IconLibrary.getNoteIcon());
        editNoteButton.addActionListener(this);
        // Starts disabled; updateNoteButton enables it whenever the current module is a
        // Dictionary.
        editNoteButton.setEnabled(false);
        dictionaryButton = new ToolButton(translator.translate("Dictionary"),
                IconLibrary.getDictIcon());
        dictionaryButton.addActionListener(this);
        // The navigation bar always has word stepping and start search. The reference history
        // buttons and lookup-all appear only outside noteMode.
        navToolBar = new JToolBar();
        navToolBar.setFloatable(false);
        navToolBar.add(previousWordButton);
        navToolBar.add(nextWordButton);
        navToolBar.addSeparator();

        if (!noteMode) {
            navToolBar.add(previousReferenceButton);
            navToolBar.add(previousReferencesButton);
            navToolBar.add(nextReferenceButton);
            navToolBar.add(nextReferencesButton);
            navToolBar.add(historyButton);
            navToolBar.addSeparator();
        }

        if (!noteMode) {
            navToolBar.add(lookupAllButton);
        }

        navToolBar.add(startSearchButton);
        // Setting preferred, minimum and maximum to the same measured size stops GridBagLayout
        // from squeezing or stretching the toolbar. The size must be measured after every button
        // has been added, since the preferred size comes from the current contents.
        Dimension preferredSize = new Dimension(navToolBar.getPreferredSize().width, navToolBar.getPreferredSize().height);
        navToolBar.setPreferredSize(preferredSize);
        navToolBar.setMinimumSize(preferredSize);
        navToolBar.setMaximumSize(preferredSize);
        // noteMode adds the new/settings/save/delete group and cut, paste, undo and redo. Normal
        // mode adds mouse lookup, the analyzers and bubble help. The dictionary-window and zoom
        // buttons appear only when not compact.
        actionToolBar = new JToolBar();
        actionToolBar.setFloatable(false);

        if (noteMode) {
            actionToolBar.add(newButton);
            actionToolBar.add(settingsButton);
            actionToolBar.add(saveButton);
            actionToolBar.add(deleteButton);
            actionToolBar.addSeparator();
        }

        if (!noteMode) {
            actionToolBar.add(mouseLookupButton);
            actionToolBar.addSeparator();
        }

        actionToolBar.add(copyButton);

        if (noteMode) {
            actionToolBar.add(cutButton);
            actionToolBar.add(pasteButton);
            actionToolBar.addSeparator();
            actionToolBar.add(undoButton);
            actionToolBar.add(redoButton);
        }

        if (!noteMode) {
            actionToolBar.addSeparator();
        }

        if (!compact) {
            actionToolBar.add(dictionaryWindowButton);
        }

        if (!noteMode) {
            actionToolBar.add(searchAnalyzerButton);
            actionToolBar.add(etymologyAnalyzerButton);
            actionToolBar.addSeparator();
            actionToolBar.add(bubbleButton);
        }

        if (!compact) {
            actionToolBar.addSeparator();
            actionToolBar.add(decreaseFontButton);
            actionToolBar.add(increaseFontButton);
            actionToolBar.addSeparator();
        }

        preferredSize = new Dimension(actionToolBar.getPreferredSize().width, actionToolBar.getPreferredSize().height);
        actionToolBar.setPreferredSize(preferredSize);
        actionToolBar.setMinimumSize(preferredSize);
        actionToolBar.setMaximumSize(preferredSize);
        // The highlight color and font buttons are added only when
        // VerseAudioPlayer.getItemDatabase returns non-null. goToVerseButton is added in exactly
        // one of the two mode branches below, because their noteMode conditions exclude each
        // other.
        Dictionary database = VerseAudioPlayer.getItemDatabase();
        formatToolBar = new JToolBar();
        formatToolBar.setFloatable(false);

        if (database != null) {
            formatToolBar.add(highlightBackgroundButton);
            formatToolBar.add(backgroundChooseButton);
            formatToolBar.add(highlightForegroundButton);
            formatToolBar.add(foregroundChooseButton);
            formatToolBar.add(boldButton);
            formatToolBar.add(italicButton);
            formatToolBar.add(underlineButton);
        }

        if (noteMode) {
            formatToolBar.add(alignLeftButton);
            formatToolBar.add(alignCenterButton);
            formatToolBar.add(alignRightButton);
            formatToolBar.add(insertPictureButton);
        }

        if (!noteMode) {
            formatToolBar.addSeparator();
            formatToolBar.add(goToVerseButton);
            formatToolBar.add(editNoteButton);
        }

        if (noteMode) {
            formatToolBar.addSeparator();
            formatToolBar.add(goToVerseButton);
            formatToolBar.add(dictionaryButton);
        }

        if (!noteMode) {
            formatToolBar.addSeparator();
            formatToolBar.add(tabScrollButton);
        }

        preferredSize = new Dimension(formatToolBar.getPreferredSize().width, formatToolBar.getPreferredSize().height);
        formatToolBar.setPreferredSize(preferredSize);
        formatToolBar.setMinimumSize(preferredSize);
        formatToolBar.setMaximumSize(preferredSize);
        previousReferenceButton.resetBorder();
        previousReferencesButton.resetBorder();
        historyButton.resetBorder();
        nextReferenceButton.resetBorder();
        nextReferencesButton.resetBorder();
        copyButton.resetBorder();
        cutButton.resetBorder();
        pasteButton.resetBorder();
        previousWordButton.resetBorder();
        nextWordButton.resetBorder();
        increaseFontButton.resetBorder();
        decreaseFontButton.resetBorder();
        dictionaryWindowButton.resetBorder();
        searchAnalyzerButton.resetBorder();
        etymologyAnalyzerButton.resetBorder();
        bubbleButton.resetBorder();
        tabScrollButton.resetBorder();
        // The pane starts read-only with an empty styled document; showEntry later swaps in a
        // styled or HTML document and a matching editor kit, depending on the module.
        contentPane = new HighlightTextPane(null, this, new BatchStyledDocument(), false);
        contentPane.setEditable(false);
        JScrollPane contentScroll = new JScrollPane(contentPane);
        contentPane.setMargin(new Insets(4, 4, 4, 4));
        contentScroll.setMinimumSize(new Dimension(50, 50));
        lookupField = new TextInput(15, (byte) 0);
        lookupField.setToolTipText("<html><body>" + translator.translate("Look up the dictionary") + "</body></html>");
        lookupDocListener = new SearchFieldListener(this);
        lookupField.getDocument().addDocumentListener(lookupDocListener);
        DatabaseInfo dictInfo = null;

        // The first module seeds the list model; when no modules are loaded, the model is built
        // with a null source.
        if (mainFrame.dictionaries.size() != 0) {
            dictInfo = (DatabaseInfo) mainFrame.dictionaries.get(0);
        }

        entryListModel = new ResultListModel((ModuleBase) dictInfo, ResultListModel.ITEM_MODE);
        entryList = new JList(entryListModel);
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one row is selected, which is
        // what MOVE_TO_PREVIOUS and MOVE_TO_NEXT read through getSelectedIndex.
        entryList.setSelectionMode(0);
        entryList.setVisibleRowCount(3);
        listScroll = new JScrollPane(entryList);
        titledBorder = new TitledBorder(translator.translate("Dict. codes/words"));
        compoundBorder = BorderFactory.createCompoundBorder(titledBorder,
                listScroll.getBorder());
        listScroll.setBorder(compoundBorder);

        // A prototype of ten "A" characters fixes the cell width. A NoSuchMethodError is only
        // logged, leaving the list with its default sizing.
        try {
            entryList.setPrototypeCellValue(SwingHelper.repeat("A", 10));
        } catch (NoSuchMethodError exception) {
            SwingHelper.logException(exception);
        }

        // The scroll pane size is pinned after the prototype is set, so the list keeps the width
        // of a ten-character cell and the height of three visible rows.
        preferredSize = new Dimension(listScroll.getPreferredSize().width, listScroll.getPreferredSize().height);
        listScroll.setPreferredSize(preferredSize);
        listScroll.setMaximumSize(preferredSize);
        listScroll.setMinimumSize(preferredSize);
        listSelectionHandler = new SelectionListener(this);
        entryList.addListSelectionListener(listSelectionHandler);
        UIDefaults defaults = UIManager.getDefaults();
        // UIManager defaults are shared across the application, so the zero text-icon gap applies
        // to tabbed panes that read it after this point, not only to dictTabs.
        defaults.put("TabbedPane.textIconGap", new Integer(0));
        dictTabs = new PopupMenuBuilder(this, 1);
        dictTabs.setFocusable(false);

        // Policy 1 is used when tab scrolling is on and 0 when it is off; updateTabScrollIcon uses
        // the same mapping.
        if (tabScrollOn) {
            dictTabs.setTabLayoutPolicy(1);
        } else {
            dictTabs.setTabLayoutPolicy(0);
        }

        // dictionaryNames and dictionaries are read with the same index, so the two lists must
        // stay parallel. In noteMode, non-Dictionary modules are skipped, so tab positions stop
        // matching list indices; refreshTabs does its index-based visibility only outside
        // noteMode.
        for (int i = 0; i < mainFrame.dictionaryNames.size(); i++) {
            DatabaseInfo info = (DatabaseInfo) mainFrame.dictionaries.get(i);

            if (noteMode && !(info instanceof Dictionary)) {
                continue;
            }

            // The panel's label keeps the module name from dictionaryNames for getTabKey, while
            // the visible tab title comes from info.getTitle.
            TitledPanel panel = new TitledPanel();
            panel.setOpaque(false);
            panel.label = (String) mainFrame.dictionaryNames.get(i);
            JLabel filler = new JLabel();
            filler.setOpaque(false);
            // Filler and panel are held at 1x1 so the placeholder takes no room in the tab strip.
            filler.setPreferredSize(new Dimension(1, 1));
            filler.setMaximumSize(new Dimension(1, 1));
            filler.setMinimumSize(new Dimension(1, 1));
            panel.add(filler);
            panel.setPreferredSize(new Dimension(1, 1));
            panel.setMaximumSize(new Dimension(1, 1));
            panel.setMinimumSize(new Dimension(1, 1));
            panel.setSize(new Dimension(1, 1));
            ImageIcon tabIcon = IconLibrary.getEmptyIcon();
            String path = info.getTitle();

            // Only in noteMode with a non-English interface: the title "MyNote" becomes "MyNote"
            // followed by the translated word for Note in parentheses, and "MyCommentary" gets the
            // translated word for Commentary. Other titles stay unchanged.
            if (noteMode && !mainFrame.getLanguage2().equals("en")) {
                if ("MyCommentary".equals(path)) {
                    path = path + " (" + translator.translate("Commentary") + ")";
                } else {
                    if ("MyNote".equals(path)) {
                        path = path + " (" + translator.translate("Note") + ")";
                    }
                }
            }

            // The two trailing spaces widen each tab title.
            dictTabs.addTab(path + "  ", tabIcon, panel);
        }

        // Passing true lets a stored DICT_TAB_HEIGHT win. The change and resize listeners are
        // attached only afterwards, so adding the tabs above does not reach tabChangeListener.
        adjustTabHeight(true);
        tabChangeListener = new TabChangeListener(this);
        dictTabs.addChangeListener(tabChangeListener);
        ResizeListener resizeHandler = new ResizeListener(this);
        dictTabs.addComponentListener(resizeHandler);
        // Grid of the lookup tab: row 1 holds the navigation toolbar across two columns, row 2 the
        // label and the field, and row 3 the list, which takes all extra height through weighty 1.
        // Fill 2 is HORIZONTAL and fill 1 is BOTH.
        JPanel entryPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(constraints);
        constraints.gridy = 1;
        constraints.gridx = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.fill = 2;
        constraints.gridwidth = 2;
        entryPanel.add(navToolBar, constraints);
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.fill = 2;
        constraints.gridwidth = 1;
        entryPanel.add(new JLabel(translator.translate("Lookup") + ": "),
                constraints);
        constraints.gridy = 2;
        constraints.gridx = 1;
        // A small weightx gives the field the spare width, while the label column keeps its
        // preferred width.
        constraints.weightx = 0.10000000000000001D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.fill = 2;
        constraints.gridwidth = 1;
        entryPanel.add(lookupField, constraints);
        constraints.gridy = 3;
        constraints.gridx = 0;
        constraints.weightx = 0.10000000000000001D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.fill = 1;
        constraints.gridwidth = 2;
        entryPanel.add(listScroll, constraints);
        // SearchPanel supplies inputPanel and resultsPanel, which become lookup tabs 1 and 2; only
        // tab 0 gets a title, and the other two show just an icon and a tooltip.
        searchPanel = new SearchPanel(null, this, false, false);
        lookupTabs = new FilteredTabPane(1);
        lookupTabs.setFocusable(false);
        lookupTabs.setTabLayoutPolicy(1);
        lookupTabs.addTab(translator.translate("Dictionary"),
                IconLibrary.getLookup16Icon(), entryPanel,
                translator.translate("Look up the dictionary") + " (" +
                        translator.translate("Dictionary") + ", " + translator.translate("Commentary") + ", " + translator.translate("E-book") +
                        ")");
        lookupTabs.addTab("", IconLibrary.getFind16Icon(),
                searchPanel.inputPanel,
                translator.translate("Search dictionary") + " (" +
                        translator.translate("Dictionary") + ", " + translator.translate("Commentary") + ", " + translator.translate("E-book") +
                        ")");
        lookupTabs.addTab("", IconLibrary.getSearchResult16Icon(),
                searchPanel.resultsPanel,
                translator.translate("Search results") + " (" +
                        translator.translate("Dictionary") + ", " + translator.translate("Commentary") + ", " + translator.translate("E-book") +
                        ")");
        // formatToolBar starts at column 1 of row 0, beside actionToolBar; updateToolBarLayout
        // later moves it to column 2 or onto a second row.
        toolBarRow = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(constraints);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.fill = 0;
        toolBarRow.add(actionToolBar, constraints);
        constraints.gridy = 0;
        constraints.gridx = 1;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.fill = 0;
        toolBarRow.add(formatToolBar, constraints);
        // Content column: the module tabs fill the width in row 0 without growing in height, the
        // toolbar row keeps its natural size in row 1, and the text pane takes all remaining space
        // in row 2.
        contentRow = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(constraints);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 1.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(2, 2, 0, 2);
        constraints.fill = 1;
        contentRow.add(dictTabs, constraints);
        constraints.fill = 0;
        constraints.gridy = 1;
        constraints.gridx = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(0, 0, 0, 0);
        contentRow.add(toolBarRow, constraints);
        constraints.fill = 0;
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(0, 2, 0, 2);
        constraints.fill = 1;
        contentRow.add(contentScroll, constraints);
        constraints.fill = 0;
        splitPane = new CollapsibleSplitPane();
        // In compact mode the split always uses orientation 1. Otherwise it follows the main
        // view's horizontal field: true gives orientation 1, false gives 0.
        boolean vertical = true;

        if (!compact) {
            vertical = BibleSession.mainFrame.mainView.horizontal;
        }

        if (vertical) {
            splitPane.setOrientation(1);
        } else {
            splitPane.setOrientation(0);
        }

        splitPane.setFocusable(false);
        splitPane.setTopComponent(lookupTabs);
        splitPane.setBottomComponent(contentRow);
        splitPane.setDividerSize(4);
        // The stored divider is read under the key from getDividerKey. A blank value falls back to
        // 0.3 as a proportion of the pane, while a stored value such as "240" is parsed and used
        // as a pixel position.
        String path = BibleSession.instance.userProps.getProperty(getDividerKey());

        if (SwingHelper.isBlank(path)) {
            splitPane.setDividerLocation(0.29999999999999999D);
        } else {
            splitPane.setDividerLocation(SwingHelper.parseInt(path));
        }

        splitPane.setContinuousLayout(true);
        splitPane.setResizeWeight(0.0D);
        // DividerListener is attached only after the first divider placement, so that initial
        // setDividerLocation call never reaches it.
        splitListener = new DividerListener(this);
        splitPane.addPropertyChangeListener(splitListener);
        mainPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(constraints);
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.fill = 1;
        mainPanel.add(splitPane, constraints);
        constraints.fill = 0;
        // The button states depend on the current module from the controller, and
        // reloadCurrentEntry applies styles with no module; all of this needs every component
        // above to exist already.
        updateBubbleIcon();
        updateTabScrollIcon();
        updateNoteButton();
        updateGotoButton();
        updateHighlightButtons();
        updateUndoRedoButtons();
        reloadCurrentEntry();
    }

    /**
     * Fixes the module tab strip at width 50 and one height, then stores that height in
     * DICT_TAB_HEIGHT. With preserve true, a stored positive height is used; otherwise, or when
     * the stored value is blank or not above zero, the measured tab-area height is used. For
     * example, a stored "28" gives 28 with preserve true, while preserve false re-measures and
     * saves the new value. Nothing changes when the height is zero or already equals the maximum
     * height.
     */
    public final void adjustTabHeight(boolean preserve) {
        int tabHeight = 0;

        // Until the strip has been validated, the stored height is always preferred over the
        // measured one.
        if (!dictTabs.isValid()) {
            preserve = true;
        }

        String tabText;

        if (preserve && !SwingHelper.isBlank(tabText = mainFrame.userProps.getProperty("DICT_TAB_HEIGHT"))) {
            tabHeight = SwingHelper.parseInt(tabText);
        }

        if (tabHeight <= 0) {
            tabHeight = dictTabs.getTabAreaHeight();
        }

        Dimension size = dictTabs.getMaximumSize();

        if ((tabHeight > 0) && (size.height != tabHeight)) {
            dictTabs.setPreferredSize(new Dimension(50, tabHeight));
            dictTabs.setMaximumSize(new Dimension(50, tabHeight));
            dictTabs.setMinimumSize(new Dimension(50, tabHeight));

            // mainPanel is still null during construction, so no revalidate is requested before
            // the layout has been built.
            if (mainPanel != null) {
                dictTabs.revalidate();
            }

            tabText = "" + tabHeight;
            mainFrame.userProps.setProperty("DICT_TAB_HEIGHT", tabText);
        }
    }

    /**
     * Moves formatToolBar onto a second row when both toolbars plus a 50-pixel margin do not fit
     * in contentRow. For example, widths 300 and 250 plus 50 give 600; in a 580-pixel row the
     * toolbar goes to row 1, column 0, and in a 700-pixel row it goes to row 0, column 2.
     */
    public final void updateToolBarLayout() {
        GridBagLayout layout = (GridBagLayout) toolBarRow.getLayout();
        GridBagConstraints oldConstraints = layout.getConstraints(formatToolBar);
        GridBagConstraints newConstraints = (GridBagConstraints) oldConstraints.clone();
        final int MAX_SHIFT = 50;

        if ((actionToolBar.getWidth() + formatToolBar.getWidth() + MAX_SHIFT) > contentRow.getWidth()) {
            newConstraints.gridy = 1;
            newConstraints.gridx = 0;
        } else {
            newConstraints.gridy = 0;
            newConstraints.gridx = 2;
        }

        // Constraints are replaced and the row revalidated only when the position actually
        // changes. The constructor puts the toolbar at column 1, so the first call on a wide row
        // still moves it to column 2.
        if ((oldConstraints.gridy != newConstraints.gridy) || (oldConstraints.gridx != newConstraints.gridx)) {
            layout.setConstraints(formatToolBar, newConstraints);
            toolBarRow.revalidate();
        }
    }

    private void updateBubbleIcon() {
        if (bubbleHelpOn) {
            bubbleButton.setIcon(IconLibrary.getBubbleOnIcon());
        } else {
            bubbleButton.setIcon(IconLibrary.getBubbleOffIcon());
        }
    }

    /**
     * Syncs the button icon and the tab layout policy with tabScrollOn. The policy is set only
     * when it differs, and then adjustTabHeight(false) measures the strip again instead of reusing
     * the stored height.
     */
    public final void updateTabScrollIcon() {
        if (tabScrollOn) {
            tabScrollButton.setIcon(IconLibrary.getTabScrollOnIcon());

            // dictTabs is checked for null so the icon can be set even before the tab strip
            // exists.
            if (dictTabs != null) {
                if (dictTabs.getTabLayoutPolicy() != 1) {
                    dictTabs.setTabLayoutPolicy(1);
                    adjustTabHeight(false);
                }
            }
        } else {
            tabScrollButton.setIcon(IconLibrary.getTabScrollOffIcon());

            if (dictTabs != null) {
                if (dictTabs.getTabLayoutPolicy() != 0) {
                    dictTabs.setTabLayoutPolicy(0);
                    adjustTabHeight(false);
                }
            }
        }
    }

    /**
     * A null current module fails the instanceof test, so the button ends up disabled.
     */
    public final void updateNoteButton() {
        DatabaseInfo dictionary = controller.currentDictionary();

        if (dictionary instanceof Dictionary) {
            editNoteButton.setEnabled(true);
        } else {
            editNoteButton.setEnabled(false);
        }
    }

    /**
     * Enables go-to-verse only for a loaded module, the only case in which the go-to-verse handler
     * can look up a commentary verse.
     */
    public final void updateGotoButton() {
        DatabaseInfo dictionary = controller.currentDictionary();

        if ((dictionary != null) && dictionary.isLoaded()) {
            goToVerseButton.setEnabled(true);
        } else {
            goToVerseButton.setEnabled(false);
        }
    }

    /**
     * Outside noteMode, Dictionary modules cannot be formatted; the highlight handlers in
     * actionPerformed enforce the same rule again with an error message.
     */
    public final void updateHighlightButtons() {
        DatabaseInfo dictionary = controller.currentDictionary();

        if (!noteMode && (dictionary instanceof Dictionary)) {
            highlightBackgroundButton.setEnabled(false);
            backgroundChooseButton.setEnabled(false);
            highlightForegroundButton.setEnabled(false);
            foregroundChooseButton.setEnabled(false);
            boldButton.setEnabled(false);
            italicButton.setEnabled(false);
            underlineButton.setEnabled(false);
        } else {
            highlightBackgroundButton.setEnabled(true);
            backgroundChooseButton.setEnabled(true);
            highlightForegroundButton.setEnabled(true);
            foregroundChooseButton.setEnabled(true);
            boldButton.setEnabled(true);
            italicButton.setEnabled(true);
            underlineButton.setEnabled(true);
        }
    }

    /**
     * Does nothing outside noteMode, where the undo and redo buttons are never placed in a
     * toolbar.
     */
    public final void updateUndoRedoButtons() {
        if (!noteMode) {
            return;
        }

        if (contentPane.undoManager.canUndo()) {
            undoButton.setEnabled(true);
        } else {
            undoButton.setEnabled(false);
        }

        if (contentPane.undoManager.canRedo()) {
            redoButton.setEnabled(true);
        } else {
            redoButton.setEnabled(false);
        }
    }

    public final String getSelectedTabKey() {
        return getTabKey(dictTabs.getSelectedIndex());
    }

    /**
     * Returns null for a negative index, such as when no tab is selected, and also when the tab
     * component is missing or not a TitledPanel.
     */
    public final String getTabKey(int tabIndex) {
        if (tabIndex < 0) {
            return null;
        }

        Component component = dictTabs.getTabComponent(tabIndex);

        if ((component != null) && (component instanceof TitledPanel)) {
            TitledPanel titledPanel = (TitledPanel) component;
            return titledPanel.label;
        }

        return null;
    }

    public final String getSelectedKey() {
        String key = getSelectedTabKey();
        return key;
    }

    public final DatabaseInfo getCurrentEntry() {
        return controller.currentDictionary();
    }

    public final void selectEntry(String dictName) {
        controller.selectTab(dictName);
    }

    /**
     * Searches without allowing a module to be loaded.
     */
    public final DatabaseInfo lookupEntry(String key, Object entryCode) {
        return lookupEntry(key, entryCode, false);
    }

    public final DatabaseInfo lookupEntry(String targetType, Object entryCode, boolean allowLoad) {
        return controller.findDictionary(targetType, entryCode, allowLoad);
    }

    /**
     * Applies the styles with no module and offset 0.
     */
    public final void reloadCurrentEntry() {
        controller.applyStyles(null, 0);
    }

    // Folds accented letters onto the Hungarian alphabet when the module language is Hungarian.
    private static String normalizeLookupText(String text, String language) {
        // Any language other than "hu", including null, returns the text untouched; for example, a
        // "de" module gets the text back unchanged.
        if (!"hu".equals(language)) {
            return text;
        }

        StringBuilder builder = new StringBuilder(text);

        // Each row is one whole-text replacement, done in table order, so a later row works on the
        // output of earlier rows.
        for (int i = 0; i < HUNGARIAN_FOLDING.length; i++) {
            builder = SwingHelper.replaceAll(builder, HUNGARIAN_FOLDING[i][0], HUNGARIAN_FOLDING[i][1]);
        }

        return builder.toString();
    }

    /**
     * Trims the lookup text and normalizes it for Hungarian modules. It then uppercases the text
     * into a code, selects the matching list row or clears the pane, and starts a new lookup
     * thread. An empty current module or empty text does nothing.
     */
    public final void performLookup() {
        TextStyler styler = controller;
        String text = styler.view.lookupField.getText();
        text = text.trim();
        DatabaseInfo database = styler.currentDictionary();

        if (database != null) {
            String normalized = normalizeLookupText(text, ((ModuleBase) styler.currentDictionary()).getLanguage());

            // When normalization changed the text, it is written back into the field with the
            // document listener off, so the rewrite does not reach that listener.
            if (!text.equals(normalized)) {
                text = normalized;
                styler.view.lookupDocListener.enabled = false;
                styler.view.lookupField.setText(text);
                styler.view.lookupDocListener.enabled = true;
            }

            // The code is the uppercased text, and text that is empty after trimming skips the
            // whole lookup, including the thread.
            String code = text.toUpperCase();

            if (!"".equals(code)) {
                styler.view.entryList.clearSelection();
                // countRows returns -1 for no match. A match is an item index, which getLength
                // converts into a row of entryList.
                int index = database.countRows(code);

                if (index != -1) {
                    int row = ((ModuleBase) database).getLength(index);
                    styler.view.entryList.setSelectedIndex(row);
                    styler.view.entryList.ensureIndexIsVisible(row);
                    // After a match, the entry shown so far in lastDictEntry is pushed onto the
                    // pane's dictionary history.
                    styler.view.contentPane.pushDictHistory(styler.view.contentPane.lastDictEntry);
                } else {
                    // With no match, pendingSave makes the next showEntry render even the same
                    // entry again, and the pane is cleared.
                    styler.view.contentPane.pendingSave = true;
                    styler.view.entryList.clearSelection();

                    // Scrolls back to the top only when the module has at least one entry.
                    if (styler.view.entryListModel.getSource().getEntryCount() != 0) {
                        styler.view.entryList.ensureIndexIsVisible(0);
                    }

                    styler.view.contentPane.clearContent();
                }

                // The thread starts after both a match and a miss.
                styler.view.startLookupThread();
            }
        }
    }

    /**
     * Setting stopped is only a request: the old thread is not joined and keeps running until it
     * checks the flag, while the new one starts at once.
     */
    public final void startLookupThread() {
        if (searchThread != null) {
            try {
                searchThread.stopped = true;
            } catch (Exception ignored) {
            }
        }

        searchThread = new SearchThread(this);
        searchThread.start();
    }

    /**
     * Passes a null target key so the current tab stays. It redraws only when pendingSave is set,
     * because the key of lastDictEntry matches itself.
     */
    public final void refreshCurrentEntry()
            throws BadLocationException {
        showEntry(contentPane.lastDictEntry.id, null, (BibleSearch) contentPane.lastDictEntry.payload);
    }

    /**
     * Shows another entry of the current module and keeps the search attached to the last entry.
     */
    public final void showEntryAt(final int index) throws BadLocationException {
        showEntry(index, null, (BibleSearch) contentPane.lastDictEntry.payload);
    }

    /**
     * Renders entry index of the current module, switching first to targetKey's tab when it names
     * a known module. The rendering happens only when the entry key differs from lastDictEntry or
     * pendingSave is set; otherwise only the styles are applied again. Plain modules fill a
     * BatchStyledDocument through VerseWriter2, and visible modules get HTML from the same writer.
     * Stored highlights, the caret, the reference buttons and the note-mode undo state follow.
     */
    public final void showEntry(int index, String targetKey, BibleSearch search) throws BadLocationException {
        TextStyler styler = controller;
        styler.view.contentPane.lowerCaseSelection();

        // A negative index only clears the pane.
        if (index < 0) {
            styler.view.contentPane.clearContent();
            return;
        }

        // A target name missing from the controller's dictionaryNames is dropped, so the current
        // tab is used.
        if ((targetKey != null) && !styler.dictionaries.dictionaryNames.contains(targetKey)) {
            targetKey = null;
        }

        DatabaseInfo database = styler.currentDictionary();

        if (database == null) {
            styler.view.contentPane.clearContent();
            return;
        }

        if (targetKey != null) {
            if (!database.getName().equals(targetKey)) {
                // The tab listener is off during this programmatic switch so it does not react to
                // it. The list model and viewport are then pointed at the new module.
                styler.view.tabChangeListener.enabled = false;
                styler.selectTab(targetKey);
                styler.view.tabChangeListener.enabled = true;
                database = styler.currentDictionary();
                styler.view.entryListModel.setSource((ModuleBase) database);
                styler.view.listScroll.setViewportView(styler.view.entryList);
            }
        } else {
            database.getName();
        }

        // Modules whose isVisible is false are shown as plain styled text; the others as HTML.
        final boolean plainText = !database.isVisible();
        styler.applyStyles(database, 0);
        DictionaryEntry entry = database.getItem(index);
        entry.payload = search;

        // Clearing pendingSave here means one forced redraw uses up the flag.
        if (!styler.view.contentPane.lastDictEntry.sameKey(entry) || styler.view.contentPane.pendingSave) {
            styler.view.contentPane.pendingSave = false;
            boolean updateReferenceButtons = false;

            if (styler.view.contentPane == styler.view.contentPane) {
                updateReferenceButtons = true;
            }

            styler.view.searchAnalyzerButton.setEnabled(true);
            styler.view.etymologyAnalyzerButton.setEnabled(true);
            // lastDictEntry is filled before rendering, so the go-to-verse, delete, settings and
            // analyzer handlers later work on this index and module name.
            ResultCell resultCell = ((ModuleBase) database).getEntryAt(index);
            Object code = resultCell.getValue();
            String itemText = resultCell.getText();
            styler.view.contentPane.lastDictEntry.id = index;
            styler.view.contentPane.lastDictEntry.code = code;
            styler.view.contentPane.lastDictEntry.wordScript = itemText;
            styler.view.contentPane.lastDictEntry.dictType = database.getName();
            styler.view.contentPane.lastDictEntry.payload = search;
            SimpleAttributeSet keyStyle = styler.view.defaultAttributes;
            BatchStyledDocument doc = null;
            BatchHtmlDocument htmlDoc = null;
            boolean createdDoc = false;

            // The pane's document is reused when it already has the needed type; otherwise a new
            // one is made, and createdDoc installs it after it has been filled.
            if (plainText) {
                if (styler.view.contentPane.getDocument() instanceof BatchStyledDocument) {
                    doc = (BatchStyledDocument) styler.view.contentPane.getDocument();
                } else {
                    doc = new BatchStyledDocument();
                    createdDoc = true;
                }
            } else {
                if (styler.view.contentPane.getDocument() instanceof BatchHtmlDocument) {
                    htmlDoc = (BatchHtmlDocument) styler.view.contentPane.getDocument();
                } else {
                    htmlDoc = new BatchHtmlDocument();
                    createdDoc = true;
                }
            }

            if (plainText) {
                try {
                    // A failed clear is only printed, and rendering continues into the same
                    // document.
                    doc.remove(0, doc.getLength());
                } catch (BadLocationException exception) {
                    exception.printStackTrace();
                }

                // Batch mode opened here stays open until flushBatch, after the writer has written
                // the entry.
                doc.beginBatch(500);
                SimpleAttributeSet attrs = (SimpleAttributeSet) keyStyle.copyAttributes();
                StyleConstants.setSpaceAbove(attrs, -5.0F);
                doc.insertString(0, "", null);
            }

            StringBuilder htmlBuffer = new StringBuilder();
            SimpleAttributeSet currentStyle = styler.createStyle(true);
            VerseWriter2 writer = new VerseWriter2(styler.view, database, search);
            // The writer gets the styled document, which is null for HTML modules, where its
            // output string is used instead.
            writer.settings = doc;

            // Dictionary modules are written with showDictionary off.
            if (database instanceof Dictionary) {
                writer.showDictionary = false;
            }

            writer.writeVerseWithStyle(plainText, index, 0, currentStyle);

            if (!plainText) {
                htmlBuffer.append(writer.output);
            }

            if (plainText) {
                doc.addLineBreak();
                doc.flushBatch();

                if (doc.getLength() > 0) {
                    // Inserts a space just before the last character; for a 40-character document,
                    // the space goes at offset 39. An empty document is left alone.
                    doc.insertString(doc.getLength() - 1, " ", null);
                }

                // The new kit is installed before the filled document is set on the pane.
                if (createdDoc) {
                    StyledEditorKit kit = new StyledEditorKit();
                    styler.view.contentPane.setEditorKit(kit);
                    styler.view.contentPane.setDocument(doc);
                }
            } else {
                if (createdDoc) {
                    ImageEditorKit kit = new ImageEditorKit(styler.view.contentPane);
                    styler.view.contentPane.setEditorKit(kit);
                    styler.view.contentPane.setDocument(htmlDoc);
                }

                // Only note-mode Dictionary modules are editable. Editing and undo are switched
                // off while setText loads the HTML and switched back on after it.
                boolean editable = styler.view.noteMode && (database instanceof Dictionary);

                if (editable) {
                    styler.view.contentPane.setEditable(false);
                    styler.view.contentPane.setUndoEnabled(false);
                }

                HTMLEditorKit kit = (HTMLEditorKit) styler.view.contentPane.getEditorKit();
                // Heading sizes scale the description font. For 12 pt: body, h4 and p get 12, h1
                // 24 through the shift, h2 18, h3 14 (12*1.17 is 14.04), and h5 and h6 both 9
                // (9.96 and 9.0 cut to int).
                int defaultFontSize = StyleConstants.getFontSize(styler.view.descriptionAttributes);
                StyleSheet styleSheet = htmlDoc.getStyleSheet();
                // The kit's style sheet is added to the document's own, and the size rules are
                // added after it.
                styleSheet.addStyleSheet(kit.getStyleSheet());
                styleSheet.addRule("body {font-size: " + defaultFontSize + "pt; }");
                styleSheet.addRule("h1 {font-size: " + (defaultFontSize << 1) + "pt; }");
                styleSheet.addRule("h2 {font-size: " + (int) (defaultFontSize * 1.5) + "pt; }");
                styleSheet.addRule("h3 {font-size: " + (int) (defaultFontSize * 1.17) + "pt; }");
                styleSheet.addRule("h4 {font-size: " + defaultFontSize + "pt; }");
                styleSheet.addRule("h5 {font-size: " + (int) (defaultFontSize * 0.83) + "pt; }");
                styleSheet.addRule("h6 {font-size: " + (int) (defaultFontSize * 0.75) + "pt; }");
                styleSheet.addRule("p {font-size: " + defaultFontSize + "pt; }");
                styler.view.contentPane.setText(htmlBuffer.toString());

                if (editable) {
                    styler.view.contentPane.setEditable(true);
                    styler.view.contentPane.setUndoEnabled(true);
                } else {
                    styler.view.contentPane.setEditable(false);
                }
            }

            // Loads the stored highlights for this single entry. Their positions are mapped
            // through getRangeAt before styling.
            ObjectStack markers = VerseAudioPlayer.loadHighlights((ModuleBase) database, index, index, -1, false, true);

            if ((markers != null) && (markers.size() > 0)) {
                DefaultStyledDocument defaultDoc = (DefaultStyledDocument) styler.view.contentPane.getDocument();

                for (int i2 = 0; i2 < markers.size(); i2++) {
                    TextMarker marker = (TextMarker) markers.get(i2);
                    int viewStart = marker.startPos;
                    int viewEnd = marker.endPos;
                    IndexPair startPair = styler.view.contentPane.getRangeAt(viewStart);
                    IndexPair endPair = styler.view.contentPane.getRangeAt(viewEnd);
                    SimpleAttributeSet attr = VerseAudioPlayer.createHighlightStyle(null, marker.flags, marker.value);
                    // The range is inclusive: starts 10 and 14 give a length of 5. Attributes are
                    // merged, not replaced.
                    defaultDoc.setCharacterAttributes(startPair.start, endPair.start - startPair.start + 1, attr, false);
                }
            }

            // Plain documents get defaultAttributes as paragraph attributes across their whole
            // length, replacing the ones set while writing.
            if (plainText) {
                int docLength = styler.view.contentPane.getDocument().getLength();
                ((BatchStyledDocument) styler.view.contentPane.getDocument()).setParagraphAttributes(0, docLength, styler.view.defaultAttributes, true);
            }

            // Puts the caret at the start with no selection.
            styler.view.contentPane.select(0, 0);

            if (updateReferenceButtons) {
                // Back buttons follow the undo stack's back stack and forward buttons its forward
                // stack.
                styler.view.previousReferenceButton.setEnabled(!styler.view.contentPane.undoStack.isBackStackEmpty());
                styler.view.previousReferencesButton.setEnabled(!styler.view.contentPane.undoStack.isBackStackEmpty());
                styler.view.nextReferenceButton.setEnabled(!styler.view.contentPane.undoStack.isForwardStackEmpty());
                styler.view.nextReferencesButton.setEnabled(!styler.view.contentPane.undoStack.isForwardStackEmpty());
            }

            if ((search != null) && (styler.view.searchPanel != null)) {
                styler.view.searchPanel.updateButtons();
            }

            // For note editing, document tracking is turned off and undo history reset so the new
            // entry starts with a clean history. RefreshRunnable2 is queued to run on the event
            // thread after the current event.
            if (styler.view.noteMode && (database instanceof Dictionary)) {
                styler.view.contentPane.setDocumentTracking(false);
                styler.view.updateUndoRedoButtons();
                styler.view.contentPane.resetUndo();

                Runnable runner = new RefreshRunnable2(styler);
                SwingUtilities.invokeLater(runner);
            }
        }
    }

    public final void showDictionaryTab() {
        lookupTabs.setSelectedIndex(0);
    }

    public final void showSearchTab() {
        // Index 2 is the search results tab.
        lookupTabs.setSelectedIndex(2);
    }

    /**
     * Keeps a separate stored divider position for each orientation. Compact panels and horizontal
     * main views use DICT_DIVIDERLOCATION2, and other main views use
     * DICT_DIVIDERLOCATION2_HORIZONTAL.
     */
    public final String getDividerKey() {
        String key = "DICT_DIVIDERLOCATION2";

        if (!compact && !BibleSession.mainFrame.mainView.horizontal) {
            key = "DICT_DIVIDERLOCATION2_HORIZONTAL";
        }

        return key;
    }

    /**
     * Reapplies module visibility to the tabs while trying to keep the same module selected. The
     * selection is kept as a stored index because visible positions shift as tabs are hidden.
     */
    public final void refreshTabs() {
        int selectedIndex = dictTabs.getSelectedIndex();
        int previousIndex = dictTabs.toStoredIndex(selectedIndex);
        // Changes to visibility must not trigger entry display, so the tab listener is off until
        // all tabs are set.
        tabChangeListener.enabled = false;

        if (!noteMode) {
            for (int i = 0; i < mainFrame.dictionaryVisibility.size(); i++) {
                Boolean visible = (Boolean) mainFrame.dictionaryVisibility.get(i);
                ModuleBase module = (ModuleBase) mainFrame.dictionaries.get(i);

                if (module == null) {
                    // A null module is always hidden, whatever its visibility flag says.
                    visible = new Boolean(false);
                }

                dictTabs.setTabVisible(i, visible.booleanValue());
            }
        }

        tabChangeListener.enabled = true;
        // toCurrentIndex returns -1 when the previously selected tab is now hidden.
        int newIndex = dictTabs.toCurrentIndex(previousIndex);

        if (newIndex != -1) {
            dictTabs.setSelectedIndex(newIndex);
        } else {
            selectedIndex = dictTabs.getSelectedIndex();

            if (selectedIndex != -1) {
                // Otherwise, if some tab is selected, pendingSave and a direct stateChanged call
                // force its entry to be shown. This is skipped until mainFrame is initialized.
                contentPane.pendingSave = true;

                if (mainFrame.initialized) {
                    tabChangeListener.stateChanged(null);
                }
            }
        }

        SwingUtilities.invokeLater(new RefreshRunnable(this));
    }

    /**
     * Returns the name at index in the list model's module, or an empty string when the model has
     * no source.
     */
    public final String getEntryKeyAt(int index) {
        String text = "";
        DatabaseInfo dictionary = (DatabaseInfo) entryListModel.getSource();

        if (dictionary != null) {
            text = dictionary.getNameAt(index);
        }

        return text;
    }

    /**
     * Each command is tested in its own if, not in an else chain, so the order only matters for
     * branches that return early. The picture dialog cancel and the refused highlight commands do
     * so. Any exception is shown to the user, and a failure while showing it is only logged.
     */
    public final void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == copyButton) {
                contentPane.copySelection();
            }

            if (event.getSource() == cutButton) {
                contentPane.cutSelection();
            }

            if (event.getSource() == pasteButton) {
                contentPane.pasteSelection();
            }

            if (event.getSource() == alignLeftButton) {
                contentPane.alignLeft();
            }

            if (event.getSource() == alignCenterButton) {
                contentPane.alignCenter();
            }

            if (event.getSource() == alignRightButton) {
                contentPane.alignRight();
            }

            // Inserts a picture into the note. The dialog is filtered to jpg, gif and png, and an
            // empty default directory falls back to the absolute working directory. The file is
            // registered with the note's Dictionary, and an img tag referring to the returned
            // index is inserted at the selection start.
            if (event.getSource() == insertPictureButton) {
                File selectedFile = null;
                JFileChooser fileChooser = new JFileChooser(SwingHelper.getDefaultDirectory2());
                ObjectStack extensions = new ObjectStack();
                extensions = extensions.pushChain("jpg").pushChain("gif").pushChain("png");
                fileChooser.setFileFilter(new ExtensionFileFilter(extensions, "*.jpg, *.gif, *.png"));
                String path = SwingHelper.getDefaultDirectory2();

                if ((path == null) || "".equals(path)) {
                    path = new File(".").getAbsolutePath();
                    path = SwingHelper.normalizePath(path);
                }

                fileChooser.setCurrentDirectory(new File(path));
                int returnValue = fileChooser.showOpenDialog(mainPanel);

                // 0 is JFileChooser.APPROVE_OPTION; cancel or error returns at once, which ends
                // the whole handler.
                if (returnValue != 0) {
                    return;
                }

                selectedFile = fileChooser.getSelectedFile();
                Dictionary dictionary = (Dictionary) mainFrame.getDictionary(contentPane.lastDictEntry.dictType);
                int fileIndex = dictionary.registerFile(selectedFile.getAbsolutePath(), true);
                HTMLDocument htmlDocument = (HTMLDocument) contentPane.getDocument();
                int caretPosition = contentPane.getSelectionStart();
                UrlImageIcon imageIcon = new UrlImageIcon(selectedFile.toURL());
                ImageEditorKit kit = (ImageEditorKit) contentPane.getEditorKit();
                kit.insertHTML(htmlDocument, caretPosition,
                        "<img src=\"myfile://" + fileIndex + "\" width=\"" + imageIcon.getIconWidth() + "\" height=\"" + imageIcon.getIconHeight() + "\" />",
                        0, 0, HTML.Tag.IMG);
            }

            TaggedMenuItem menuItem;
            String text;

            // A lookup from a popup menu item: data holds the word and tag names the target
            // module.
            if (event.getActionCommand().equals("LOOKUP_AT_DICT")) {
                showDictionaryTab();
                menuItem = (TaggedMenuItem) event.getSource();
                text = (String) menuItem.data;
                DatabaseInfo dictionary = getCurrentEntry();
                // Concatenating with an empty string turns a null tag into "null", so key is never
                // null here.
                String key = menuItem.tag + "";

                // Strong's numbers always go to the module keyed "STRONG", whatever the item's
                // tag.
                if (BibleSession.isStrongsNumber(text)) {
                    key = "STRONG";
                }

                // Another module is searched only when the key differs from the current module's
                // path; a failed search leaves dictionary null and skips the tab switch.
                if ((key != null) && (dictionary != null) && !key.equals(dictionary.getPath())) {
                    dictionary = lookupEntry(key, text, false);
                }

                if (dictionary != null) {
                    selectEntry(dictionary.getName());
                }

                // The field text is set last, with its document listener enabled.
                lookupField.setText(text);
            }

            if (event.getActionCommand().equals("LOOKUP_BIBLE")) {
                menuItem = (TaggedMenuItem) event.getSource();
                // The item's tag holds a Version whose book, chapter and verse are opened in the
                // main text panel.
                Version version = (Version) menuItem.tag;
                BibleSession.mainFrame.mainView.textPanel.showReference(version.book, version.chapter, version.verse, null, null);
            }

            DictionaryEntry referenceEntry;

            if (event.getActionCommand().equals("DICT_PREVIOUS_REFERENCE")) {
                if (!contentPane.undoStack.isBackStackEmpty()) {
                    // goBack returns the older entry; its module tab is selected and its name is
                    // written to the field while undoEnabled is off.
                    referenceEntry = (DictionaryEntry) contentPane.undoStack.goBack();
                    selectEntry(referenceEntry.dictType);
                    contentPane.undoEnabled = false;

                    if (!SwingHelper.isBlank(text = getEntryKeyAt(referenceEntry.id))) {
                        lookupField.setText(text);
                    }

                    contentPane.undoEnabled = true;
                }
            }

            if (event.getActionCommand().equals("DICT_GO_TO_PREV_REFERENCE")) {
                menuItem = (TaggedMenuItem) event.getSource();
                // data is the number of steps back; quantity 3 calls goBack three times and shows
                // the entry reached by the last call.
                int quantity = (Integer) menuItem.data;
                DictionaryEntry goBackEntry = null;

                for (int i = 0; i < quantity; i++) {
                    goBackEntry = (DictionaryEntry) contentPane.undoStack.goBack();
                }

                selectEntry(goBackEntry.dictType);
                contentPane.undoEnabled = false;

                if (!SwingHelper.isBlank(text = getEntryKeyAt(goBackEntry.id))) {
                    lookupField.setText(text);
                }

                contentPane.undoEnabled = true;
            }

            if (event.getActionCommand().equals("DICT_PREVIOUS_REFERENCES")) {
                JPopupMenu popupMenu = new JPopupMenu();

                // Lists the back stack from its top down, at most 10 items. Each item's data is
                // how many goBack calls reach it: with five entries, the top item gets 1 and the
                // next 2.
                for (int i = contentPane.undoStack.backStack.size() - 1; i >= 0; i--) {
                    referenceEntry = (DictionaryEntry) contentPane.undoStack.backStack.get(i);
                    text = referenceEntry.displayText() + "  (" + referenceEntry.dictType + ")";
                    TaggedMenuItem selectionMenuItem = new TaggedMenuItem();
                    selectionMenuItem.data = new Integer(contentPane.undoStack.backStack.size() - i);
                    selectionMenuItem.setText(text);
                    selectionMenuItem.setActionCommand("DICT_GO_TO_PREV_REFERENCE");
                    selectionMenuItem.addActionListener(this);
                    popupMenu.add(selectionMenuItem);

                    if (popupMenu.getComponentCount() >= 10) {
                        break;
                    }
                }

                // The popup opens just below the reference buttons.
                popupMenu.show(navToolBar, previousReferenceButton.getX(), previousReferencesButton.getY() + previousReferencesButton.getHeight());
            }

            if (event.getActionCommand().equals("DICT_NEXT_REFERENCE")) {
                if (!contentPane.undoStack.isForwardStackEmpty()) {
                    // Mirrors the previous-reference branch, using goForward and the forward
                    // stack.
                    referenceEntry = (DictionaryEntry) contentPane.undoStack.goForward();
                    selectEntry(referenceEntry.dictType);
                    contentPane.undoEnabled = false;

                    if (!SwingHelper.isBlank(text = getEntryKeyAt(referenceEntry.id))) {
                        lookupField.setText(text);
                    }

                    contentPane.undoEnabled = true;
                }
            }

            if (event.getActionCommand().equals("DICT_GO_TO_NEXT_REFERENCE")) {
                menuItem = (TaggedMenuItem) event.getSource();
                // Same step counting as the back menu, through goForward calls.
                int quantity = (Integer) menuItem.data;
                DictionaryEntry goForwardEntry = null;

                for (int i = 0; i < quantity; i++) {
                    goForwardEntry = (DictionaryEntry) contentPane.undoStack.goForward();
                }

                selectEntry(goForwardEntry.dictType);
                contentPane.undoEnabled = false;

                if (!SwingHelper.isBlank(text = getEntryKeyAt(goForwardEntry.id))) {
                    lookupField.setText(text);
                }

                contentPane.undoEnabled = true;
            }

            if (event.getActionCommand().equals("DICT_NEXT_REFERENCES")) {
                JPopupMenu popupMenu = new JPopupMenu();

                for (int i = contentPane.undoStack.forwardStack.size() - 1; i >= 0; i--) {
                    referenceEntry = (DictionaryEntry) contentPane.undoStack.forwardStack.get(i);
                    text = referenceEntry.displayText() + "  (" + referenceEntry.dictType + ")";
                    TaggedMenuItem selectionMenuItem = new TaggedMenuItem();
                    // Same numbering as the back menu, counted from the end of forwardStack.
                    selectionMenuItem.data = new Integer(contentPane.undoStack.forwardStack.size() - i);
                    selectionMenuItem.setText(text);
                    selectionMenuItem.setActionCommand("DICT_GO_TO_NEXT_REFERENCE");
                    selectionMenuItem.addActionListener(this);
                    popupMenu.add(selectionMenuItem);

                    if (popupMenu.getComponentCount() >= 10) {
                        break;
                    }
                }

                popupMenu.show(navToolBar, nextReferenceButton.getX(), nextReferencesButton.getY() + nextReferencesButton.getHeight());
            }

            if (event.getActionCommand().equals("DICT_HISTORY")) {
                // Opens the word history dialog over the word cache shared by all
                // HighlightTextPane instances.
                HistoryDialog dialog = new HistoryDialog(HighlightTextPane.wordCache, null, this);
                dialog.setVisible(true);
            }

            if (event.getActionCommand().equals("DICT_ZOOM_IN")) {
                // pendingSave forces the same entry to render again at the new font size, and
                // passing dictType keeps it in its module.
                contentPane.pendingSave = true;
                controller.adjustFontSize(1);
                referenceEntry = contentPane.lastDictEntry;
                showEntry(referenceEntry.id, referenceEntry.dictType, (BibleSearch) referenceEntry.payload);
            }

            if (event.getActionCommand().equals("DICT_ZOOM_OUT")) {
                contentPane.pendingSave = true;
                controller.adjustFontSize(-1);
                referenceEntry = contentPane.lastDictEntry;
                showEntry(referenceEntry.id, referenceEntry.dictType, (BibleSearch) referenceEntry.payload);
            }

            // Only the main view's panel stores the choice in DISPLAY_DICT_BUBBLE; other panels
            // toggle it for themselves only.
            if (event.getActionCommand().equals("DISPLAY_DICT_BUBBLE")) {
                bubbleHelpOn = !bubbleHelpOn;
                text = "YES";

                if (!bubbleHelpOn) {
                    text = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.dictionaryPanel) {
                    mainFrame.userProps.setProperty("DISPLAY_DICT_BUBBLE", text);
                }

                updateBubbleIcon();
            }

            if (event.getActionCommand().equals("DISPLAY_DICT_BUBBLE_ON")) {
                bubbleHelpOn = true;

                if (this == BibleSession.mainFrame.mainView.dictionaryPanel) {
                    mainFrame.userProps.setProperty("DISPLAY_DICT_BUBBLE", "YES");
                }

                updateBubbleIcon();
            }

            if (event.getActionCommand().equals("DISPLAY_DICT_BUBBLE_OFF")) {
                bubbleHelpOn = false;

                if (this == BibleSession.mainFrame.mainView.dictionaryPanel) {
                    mainFrame.userProps.setProperty("DISPLAY_DICT_BUBBLE", "NO");
                }

                updateBubbleIcon();
            }

            // Toggles tab scrolling and, for the main view's panel only, stores the choice. The
            // rest of the update is queued on the event thread through RepaintRunnable.
            if (event.getActionCommand().equals("DISPLAY_DICT_TAB_SCROLL")) {
                tabScrollOn = !tabScrollOn;
                text = "YES";

                if (!tabScrollOn) {
                    text = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.dictionaryPanel) {
                    mainFrame.userProps.setProperty("DISPLAY_DICT_TAB_SCROLL", text);
                }

                SwingUtilities.invokeLater(new RepaintRunnable(this));
            }

            if (event.getActionCommand().equals("SEARCH_ANALYZER")) {
                referenceEntry = contentPane.lastDictEntry;

                // The search analyzer runs only when an entry code exists and the pane is not
                // empty, using the entry's name as the search key.
                if ((referenceEntry != null) && (referenceEntry.code != null)) {
                    DatabaseInfo dictionary = getCurrentEntry();
                    String entryKey = dictionary.getNameAt(referenceEntry.id);

                    if (!"".equals(contentPane.getText())) {
                        BibleSession.mainFrame.openSearchAnalyzer(entryKey);
                    }
                }
            }

            if (event.getActionCommand().equals("ETYMOLOGY_ANALYZER")) {
                referenceEntry = contentPane.lastDictEntry;
                DatabaseInfo dictionary;

                // The etymology analyzer has the same checks and also needs the current module to
                // be editable.
                if ((referenceEntry != null) && (referenceEntry.code != null) && (dictionary = getCurrentEntry()).isEditable()) {
                    String entryKey = dictionary.getNameAt(referenceEntry.id);

                    if (!"".equals(contentPane.getText())) {
                        BibleSession.mainFrame.openEtymology(entryKey);
                    }
                }
            }

            if (event.getActionCommand().equals("DICT_VISIBLE_OFF")) {
                menuItem = (TaggedMenuItem) event.getSource();
                text = (String) menuItem.data;
                // Hides the item's module, then rebuilds tab visibility.
                mainFrame.setDictionaryVisible(text, false);
                refreshTabs();
            }

            if (event.getActionCommand().equals("SELECT_DICT")) {
                menuItem = (TaggedMenuItem) event.getSource();
                text = (String) menuItem.data;
                selectEntry(text);
            }

            if (event.getActionCommand().equals("DICT_INFORMATION")) {
                DatabaseInfo info = getCurrentEntry();

                if (info != null) {
                    ModuleDetailsDialog dialog = new ModuleDetailsDialog(dictTabs, (ModuleBase) info);
                    dialog.setVisible(true);
                }
            }

            DatabaseInfo dictionary;

            if (event.getActionCommand().equals("MOVE_TO_PREVIOUS")) {
                referenceEntry = contentPane.lastDictEntry;

                // Steps the list selection up one row: with row 4 selected, row 3 is chosen.
                // Nothing happens with no selection or on row 0.
                if (((dictionary = getCurrentEntry()) != null) && (referenceEntry != null)) {
                    int index = entryList.getSelectedIndex();

                    if (index != -1) {
                        if (--index >= 0) {
                            if ((index >= 0) && (index < entryList.getModel().getSize())) {
                                entryList.setSelectedIndex(index);
                                entryList.ensureIndexIsVisible(index);
                            }
                        }
                    }
                }
            }

            if (event.getActionCommand().equals("MOVE_TO_NEXT")) {
                referenceEntry = contentPane.lastDictEntry;

                if (((dictionary = getCurrentEntry()) != null) && (referenceEntry != null)) {
                    int index = entryList.getSelectedIndex();

                    // Steps down one row. With no selection, -1 becomes 0 and the first row is
                    // chosen; on the last row nothing happens.
                    if ((++index >= 0) && (index < entryList.getModel().getSize())) {
                        entryList.setSelectedIndex(index);
                        entryList.ensureIndexIsVisible(index);
                    }
                }
            }

            if (event.getActionCommand().equals("SHOW_ADVANCED_SEARCH_IN_DICT")) {
                // The first item opens a new dictionary window and the rest list existing windows;
                // every item carries the current entry in its tag and is handled by the main
                // frame.
                JPopupMenu popupMenu = new JPopupMenu();
                menuItem = new TaggedMenuItem();
                menuItem.setText(translator.translate("New dictionary window") + " (+" +
                        translator.translate("Search") +
                        ")");
                menuItem.setActionCommand("SHOW_ADVANCED_SEARCH_IN_DICT");
                menuItem.tag = contentPane.lastDictEntry;
                menuItem.addActionListener(BibleSession.mainFrame);
                popupMenu.add(menuItem);
                popupMenu.add(new JPopupMenu.Separator());

                for (int i = 0; i < BibleDiscovery.dictionaryWindows.size(); i++) {
                    TextWindow window = (TextWindow) BibleDiscovery.dictionaryWindows.get(i);
                    TaggedMenuItem windowEntryItem = new TaggedMenuItem();
                    windowEntryItem.setText(window.getTitle());
                    windowEntryItem.setActionCommand("SHOW_ADVANCED_SEARCH_IN_DICT");
                    windowEntryItem.data = window;
                    windowEntryItem.tag = contentPane.lastDictEntry;
                    windowEntryItem.addActionListener(BibleSession.mainFrame);
                    popupMenu.add(windowEntryItem);
                }

                popupMenu.show(actionToolBar, dictionaryWindowButton.getX(), dictionaryWindowButton.getY() + dictionaryWindowButton.getHeight());
            }

            if (event.getActionCommand().equals("LOOKUP_START_SEARCH")) {
                // Copies the lookup text into the search panel and runs its search as if its own
                // DO_SEARCHING command had fired.
                searchPanel.searchField.setText(lookupField.getText());
                ActionEvent searchEvent = new ActionEvent(this, 0, "DO_SEARCHING");
                searchPanel.actionPerformed(searchEvent);
            }

            if (event.getActionCommand().equals("LOOKUP_ALL")) {
                // Like startLookupThread, but the new thread saves its results and shows no icons.
                searchPanel.searchField.setText(lookupField.getText());

                if (searchThread != null) {
                    try {
                        searchThread.stopped = true;
                    } catch (Exception ignored) {
                    }
                }

                searchThread = new SearchThread(this);
                searchThread.saveResults = true;
                searchThread.showIcons = false;
                searchThread.start();
            }

            if (event.getActionCommand().equals("LOOKUP_MOUSE")) {
                // Mouse lookup is toggled only for this panel and is not stored in the
                // preferences.
                mouseLookupOn = !mouseLookupOn;

                if (mouseLookupOn) {
                    mouseLookupButton.setIcon(IconLibrary.getLookupMouseOnIcon());
                } else {
                    mouseLookupButton.setIcon(IconLibrary.getLookupMouseOffIcon());
                }
            }

            if (event.getActionCommand().equals("VIEW_QUICK_BOOKMARK_DICT")) {
                menuItem = (TaggedMenuItem) event.getSource();
                text = (String) menuItem.data;
                contentPane.setStatus(text);
            }

            if (event.getActionCommand().equals("SET_QUICK_BOOKMARK_DICT")) {
                menuItem = (TaggedMenuItem) event.getSource();
                text = (String) menuItem.data;
                String key = (String) menuItem.tag;
                // Stores the item's data under the bookmark key held in its tag.
                contentPane.saveDictBookmark(text, key);
            }

            if (event.getActionCommand().equals("RESET_ALL_QUICK_BOOKMARK_DICT")) {
                // Removes the ten keys QUICK_BOOKMARK_DICT_0 through QUICK_BOOKMARK_DICT_9.
                for (int i = 0; i <= 9; i++) {
                    String key = "QUICK_BOOKMARK_DICT_" + i;
                    mainFrame.userProps.remove(key);
                }
            }

            if (event.getActionCommand().equals("DICT_HIGHLIGHT_BACKGROUND")) {
                dictionary = getCurrentEntry();

                // The same rule as updateHighlightButtons: outside noteMode, Dictionary modules
                // refuse formatting with an error message and end the handler.
                if (!noteMode && (dictionary instanceof Dictionary)) {
                    translator.showError(translator.translate("Error"));
                    return;
                }

                text = SwingHelper.colorToString(highlightBackgroundButton.swatchColor);
                // Background uses style code 1 and foreground code 2, each passed the swatch color
                // as a string.
                contentPane.applyStyle(1, text);
            }

            if (event.getActionCommand().equals("DICT_HIGHLIGHT_FOREGROUND")) {
                dictionary = getCurrentEntry();

                if (!noteMode && (dictionary instanceof Dictionary)) {
                    translator.showError(translator.translate("Error"));
                    return;
                }

                text = SwingHelper.colorToString(highlightForegroundButton.swatchColor);
                contentPane.applyStyle(2, text);
            }

            if (event.getActionCommand().equals("DICT_HIGHLIGHT_BOLD")) {
                dictionary = getCurrentEntry();

                if (!noteMode && (dictionary instanceof Dictionary)) {
                    translator.showError(translator.translate("Error"));
                    return;
                }

                // Toggles bold (code 3): "false" when the selection already has it, otherwise
                // "true". Italic uses code 4 and underline code 5 in the same way.
                text = "true";

                if (contentPane.hasStyle(3)) {
                    text = "false";
                }

                contentPane.applyStyle(3, text);
            }

            if (event.getActionCommand().equals("DICT_HIGHLIGHT_ITALIC")) {
                dictionary = getCurrentEntry();

                if (!noteMode && (dictionary instanceof Dictionary)) {
                    translator.showError(translator.translate("Error"));
                    return;
                }

                text = "true";

                if (contentPane.hasStyle(4)) {
                    text = "false";
                }

                contentPane.applyStyle(4, text);
            }

            if (event.getActionCommand().equals("DICT_HIGHLIGHT_UNDERLINE")) {
                dictionary = getCurrentEntry();

                if (!noteMode && (dictionary instanceof Dictionary)) {
                    translator.showError(translator.translate("Error"));
                    return;
                }

                text = "true";

                if (contentPane.hasStyle(5)) {
                    text = "false";
                }

                contentPane.applyStyle(5, text);
            }

            ColorPickerDialog dialog;

            if (event.getActionCommand().equals("DICT_HIGHLIGHT_BACKGROUND_CHOOSE")) {
                // Each picker is bound to its swatch; the last argument is false for the
                // background and true for the foreground.
                dialog = new ColorPickerDialog(this, highlightBackgroundButton, highlightBackgroundButton, false);
                dialog.showNearSource();
            }

            if (event.getActionCommand().equals("DICT_HIGHLIGHT_FOREGROUND_CHOOSE")) {
                dialog = new ColorPickerDialog(this, highlightForegroundButton, highlightForegroundButton, true);
                dialog.showNearSource();
            }

            if (event.getSource() == saveButton) {
                contentPane.lowerCaseSelection();
            }

            if (event.getSource() == settingsButton) {
                // Opens the entry dialog for the entry on screen in its own module.
                int id = contentPane.lastDictEntry.id;
                Dictionary dictionary2 = (Dictionary) mainFrame.getDictionary(contentPane.lastDictEntry.dictType);
                EntryDialog dialog2 = new EntryDialog(mainPanel, this, dictionary2, id,
                        null);
                dialog2.showDialog();
            }

            Dictionary dictionary2;
            ResultCell reader;
            Version version;

            // Deletes the entry on screen. The title comes from the entry text, or from the full
            // verse reference for a loaded module with a linked verse.
            if (event.getSource() == deleteButton) {
                int id = contentPane.lastDictEntry.id;
                dictionary2 = (Dictionary) mainFrame.getDictionary(contentPane.lastDictEntry.dictType);
                reader = dictionary2.getEntryAt(id);
                String title = reader.getText();

                // Loaded modules are titled by their full verse reference instead of the entry
                // text, when the entry has a linked verse.
                if (dictionary2.isLoaded()) {
                    version = dictionary2.getCommentary(id);

                    if (version != null) {
                        title = version.toFullString();
                    }
                }

                // Confirmation is asked only when the entry has words; an entry with blank words
                // is deleted without asking.
                if (!SwingHelper.isBlank(reader.getWords())) {
                    if (SwingHelper.showConfirmDialog(translator.translate("Delete"), translator.translate("Title") + ": " + title +
                            "\n\n" +
                            translator.translate("Are you sure you want to delete this item?"),
                            mainPanel) != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                try {
                    dictionary2.beginTransaction();

                    // The delete runs in a transaction and is rolled back on failure, and the
                    // error is shown. The list and pane are reset afterwards either way.
                    try {
                        dictionary2.deleteItem(id, true);
                        dictionary2.commitTransaction();
                    } catch (Exception exception) {
                        dictionary2.rollbackTransaction();
                        translator.showExceptionInComponent(exception, mainPanel);
                    }

                    listScroll.setViewportView(entryList);
                    entryList.clearSelection();
                    contentPane.clearContent();
                } catch (Exception exception) {
                    translator.showExceptionInComponent(exception, mainPanel);
                }
            }

            if (event.getSource() == newButton) {
                dictionary2 = (Dictionary) getCurrentEntry();
                // Opens the entry dialog for a new entry in the current module, with index 0.
                EntryDialog dialog2 = new EntryDialog(mainPanel, this, dictionary2, 0, null);
                dialog2.showDialog();
            }

            if (event.getSource() == undoButton) {
                contentPane.undo();
            }

            if (event.getSource() == redoButton) {
                contentPane.redo();
            }

            DatabaseInfo reader2;

            if (event.getSource() == goToVerseButton) {
                int id = contentPane.lastDictEntry.id;
                reader2 = mainFrame.getDictionary(contentPane.lastDictEntry.dictType);

                // Jumps only for a shown entry whose module has a linked verse, then brings the
                // main frame to the front.
                if ((id != -1) && ((version = reader2.getCommentary(id)) != null)) {
                    BibleSession.mainFrame.mainView.textPanel.showReference(version.book, version.chapter, version.verse, null,
                            null);
                    BibleSession.mainFrame.toFront();
                }
            }

            if (event.getSource() == dictionaryButton) {
                int id = contentPane.lastDictEntry.id;
                reader2 = mainFrame.getDictionary(contentPane.lastDictEntry.dictType);

                // Opens the entry in the main view's dictionary panel: selects its module tab,
                // then selects its row there.
                if ((reader2 instanceof Dictionary) && (id != -1)) {
                    BibleSession.mainFrame.toFront();
                    BibleSession.mainFrame.mainView.dictionaryPanel.selectEntry(reader2.getName());
                    BibleSession.mainFrame.mainView.dictionaryPanel.onCategorySaved(id);
                }
            }

            // Every remaining source other than the note button ends here.
            if (event.getSource() != editNoteButton) {
                return;
            }

            int id = contentPane.lastDictEntry.id;
            reader2 = mainFrame.getDictionary(contentPane.lastDictEntry.dictType);

            // Opens the bookmarks window and selects the same module and entry in its note panel.
            if (reader2 instanceof Dictionary) {
                if (id != -1) {
                    BibleSession.mainFrame.openBookmarks();
                    BibleDiscovery.bookmarksWindow.notePanel.selectEntry(reader2.getName());
                    BibleDiscovery.bookmarksWindow.notePanel.onCategorySaved(id);
                }
            }

            return;
        } catch (Exception exception) {
            try {
                translator.showException(exception);
            } catch (Exception reportException) {
                SwingHelper.logException(reportException);
            }
        }
    }

    /**
     * Points the scroll pane back at the list, maps entry index to a list row through getLength,
     * and selects and reveals that row. A non-Dictionary current module fails the cast, and the
     * error is shown.
     */
    public final void onCategorySaved(int entryIndex) {
        listScroll.setViewportView(entryList);

        try {
            Dictionary database = (Dictionary) controller.currentDictionary();
            int index = database.getLength(entryIndex);
            entryList.setSelectedIndex(index);
            entryList.ensureIndexIsVisible(index);
        } catch (Exception exception) {
            translator.showException(exception);
        }
    }
}
