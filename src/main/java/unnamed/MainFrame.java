package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import app.ui.BatchStyledDocument;
import app.ui.CollapsibleSplitPane;
import app.ui.ComboBox;
import app.ui.FilteredTabPane;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;
import app.ui.TextInput;
import app.ui.ToolButton;

public final class MainFrame implements ActionListener
{
    /**
     * Session-wide SwingHelper singleton; used here to translate every visible string, derive
     * fonts and report exceptions caught in actionPerformed.
     */
    SwingHelper translator;
    /**
     * Session singleton that supplies user properties, the list of module names and lookups by
     * name; the display toggles in actionPerformed persist their flags through its userProps.
     */
    BibleSession application;
    /**
     * Per-category, per-module font and colour preferences that showText reads and adjustFontSize
     * modifies; the empty module name addresses the default settings.
     */
    DisplayPreferences attributeKeys;
    /**
     * Constructed with this frame; showReference delegates all text display to it, and showText
     * and adjustFontSize reach the preferences and the module list through it.
     */
    private VerseDisplayer verseDisplayer;
    /**
     * Height given to the module tab strip in the constructor, computed from the bounds of tab 0.
     */
    private int tabHeight = 0;
    /**
     * One constraints object is reused for every GridBagLayout panel and reset with
     * SwingHelper.resetConstraints before each new panel; GridBagLayout keeps its own copy of the
     * constraints on add, so later edits do not move components already placed.
     */
    private GridBagConstraints gridConstraints;

    /**
     * Outermost container, holding only the split pane; it is also the parent of the verse chooser
     * and add-verse dialogs. It is assigned last in the constructor, and updateTabHeight treats a
     * non-null value as the sign that construction has finished.
     */
    JPanel mainPanel;

    // top panel: book tabs, toolbars, translation boxes and the text
    private JPanel topPanel;
    /**
     * Index 2 of this pane is the search results tab; showSearchResultsTab depends on the order in
     * which the constructor adds the three tabs.
     */
    FilteredTabPane tabbedPane; // verse chooser, search input and search results tabs
    /**
     * Tree of 66 book nodes, each with one child per chapter, shown in the first tab of
     * tabbedPane.
     */
    private NavigationTree bookTree;
    private DefaultTreeModel bookTreeModel;
    /**
     * First tab of tabbedPane: the navigation toolbar, the reference toolbar and the scrolling
     * book tree stacked in three rows.
     */
    JPanel chooserPanel;

    /**
     * Holds topPanel on one side and tabbedPane on the other; its divider position is stored under
     * the key chosen by getDividerKey.
     */
    CollapsibleSplitPane splitPane;
    DividerLocationListener dividerListener;

    /**
     * Character and paragraph attribute sets that showText replaces with fresh objects on every
     * call; they stay null until showText first runs.
     */
    SimpleAttributeSet defaultStyle,
            spacedStyle,
            verseNumberStyle,
            verseTextStyle,
            transliterationStyle,
            transliterationHighlightStyle,
            strongNumberStyle,
            strongNumberHighlightStyle,
            morphTagStyle,
            morphTagHighlightStyle,
            footnoteStyle,
            footnoteHighlightStyle,
            crossRefStyle,
            headingStyle,
            titleStyle,
            underlinedStyle;

    /**
     * True selects the one-chapter display and false the one-verse display; switched by the
     * DISPLAY_BIBLE_MODE_CHAPTER and DISPLAY_BIBLE_MODE_VERSE commands and shown by
     * updateDisplayModeButton.
     */
    boolean chapterMode = true;
    /**
     * Apart from chapterMode, these initial values are overwritten by the constructor from user
     * properties before anything is displayed.
     */
    boolean cantillationsShown = true;
    boolean strongNumbersShown = true;
    boolean morphTagsShown = true;
    boolean readerBubbleShown = true;
    boolean hebrewTranslitShown = true;
    boolean footnotesShown = true;
    boolean greekTranslitShown = true;
    boolean greekWordTranslitShown = true;
    boolean crossRefsShown = true;
    /**
     * Transliteration scheme names read from user properties; when unset they default to HUNGARIAN
     * if the session language is "hu" and to LATIN otherwise.
     */
    String hebrewTranslitType = "";
    String greekTranslitType = "";

    //reading panel
    private ToolButton tabScrollButton;
    /**
     * Chooses SCROLL_TAB_LAYOUT when true and WRAP_TAB_LAYOUT when false for the module tabs;
     * updateTabScrollButton applies it.
     */
    private boolean tabScrolling = true;
    /**
     * Reached through the settings popup; its command flips the main view's horizontal flag.
     */
    ToolButton windowLayoutButton;
    /**
     * Non-null exactly while an auto-scroll thread has been started and not stopped; isScrolling
     * reads nothing but this reference.
     */
    private AutoScrollThread autoScroller;
    /**
     * Static, so shared by every instance. The speed-up command lowers it by 10 down to 10 and the
     * slow-down command raises it by 10 up to 290; from the starting 140 that allows 13 steps down
     * and 15 steps up.
     */
    public static int scrollSpeed = 140;

    //bible panel
    ContextMenuBuilder bookTabs;
    /**
     * Reacts to module tab changes; refreshTabs clears its enabled flag while it hides and shows
     * tabs.
     */
    StateChangeListener tabChangeListener;
    /**
     * Displays the text and holds the navigation state this class reads and writes: lastVerse,
     * currentVerseIndex, undoStack, forceRefresh and undoEnabled.
     */
    HighlightTextPane bibleTextPane;
    JScrollPane bibleScrollPane;
    /**
     * Chapter and verse stepping, zoom, verse chooser, search window and history buttons; each one
     * reports to actionPerformed with the command given at construction.
     */
    ToolButton previousChapterButton,
            previousVerseButton,
            nextVerseButton,
            nextChapterButton,
            zoomInButton,
            zoomOutButton,
            verseChooserButton,
            verseChooserMenuButton,
            advancedSearchButton,
            previousReferenceButton,
            previousReferencesButton,
            nextReferenceButton,
            nextReferencesButton;
    private ToolButton historyButton;
    ToolButton copyButton;
    ToolButton copyVersesButton;
    ToolButton displayModeButton;
    ToolButton readerBubbleButton;
    private ToolButton settingsButton;
    /**
     * Created and kept up to date but never placed on a toolbar; the settings popup copies their
     * icons and enabled states into its menu items and reuses their commands.
     */
    ToolButton strongButton,
            morphButton,
            footnoteButton,
            crossRefButton,
            transliterationButton;
    private ToolButton scrollButton;
    private ToolButton scrollMinusButton;
    private ToolButton scrollPlusButton;
    private ToolButton readButton;
    private ToolButton audioButton;
    private ToolButton testButton;
    private ToolButton bookmarkButton;
    private ToolButton bookmarkManagerButton;
    /**
     * The swatchColor of each is what the BIBLE_HIGHLIGHT_BACKGROUND and
     * BIBLE_HIGHLIGHT_FOREGROUND commands apply to the selection; the initial colours come from
     * user properties.
     */
    ColorSwatch highlightBgColorButton,
            highlightFgColorButton;
    ToolButton highlightBgChooseButton,
            highlightFgChooseButton,
            boldButton,
            italicButton,
            underlineButton;

    /**
     * Row holding the four translation boxes; updateTranslationPanel shows it only in compare or
     * parallel mode.
     */
    JPanel translationPanel;
    /**
     * The first box names the module used in compare and parallel mode; the other three begin with
     * an empty entry shown as "(None)", and an empty or null selection contributes no module in
     * collectSelectedVerses.
     */
    ComboBox primaryTranslationBox,
            secondaryTranslationBox,
            thirdTranslationBox,
            fourthTranslationBox;
    /**
     * When false, selection events from the four translation boxes are ignored by actionPerformed,
     * so their selection can change without a redraw.
     */
    boolean refreshOnChange = true;
    /**
     * Field for a typed reference lookup; pressing Enter fires BIBLE_BOOK_TEXTFIELD.
     */
    TextInput referenceField;
    /**
     * Status display fixed at 80 pixels wide; mouse events on it go to a VerseChooserMouseListener
     * bound to this frame.
     */
    JLabel statusLabel;

    private JToolBar.Separator separatorA;
    JToolBar.Separator separatorB,
            separatorC,
            separatorD,
            separatorE;
    private JToolBar referenceToolBar;
    private JToolBar navigationToolBar;
    JToolBar actionToolBar;
    JToolBar viewToolBar;
    JToolBar highlightToolBar;
    private JToolBar settingsToolBar;
    /**
     * Each is a two-cell GridBag row of toolbars; relayoutToolBars moves the second toolbar below
     * the first when the two do not fit across topPanel.
     */
    JPanel leftPanel,
            toolBarPanel;

    /**
     * Public command strings that actionPerformed compares with the action command; they add a
     * single verse or a list of references to the search result list.
     */
    public static String addRefsCommand = "ADD_REFS_TO_RESULT_LIST";
    public static String addVerseCommand = "ADD_VERSE_TO_RESULT_LIST";
    /**
     * Static, so all instances share the most recently opened verse chooser; openVerseChooser
     * replaces it on each call.
     */
    private static VerseChooserDialog verseChooserDialog;

    /**
     * When non-null, the previous/next verse commands step through its rows before falling back to
     * the module's verse table; reloadBibleText sets it to null whenever navigationEnabled is
     * true.
     */
    public SqlRowSet searchResults;
    /**
     * When false, the chapter buttons are disabled, the chapter commands return at once and the
     * display mode icon shows the search-result form.
     */
    public boolean navigationEnabled = true;
    /**
     * Passed to showReference as selstart and selend; the chapter and verse mode commands reset
     * both to -1.
     */
    public int selectionStart,
            selectionEnd;

    /**
     * Supplies the search input and results tabs and the current search that the verse-list
     * commands add rows to.
     */
    SearchPanel searchPanel;
    /**
     * Embedded frames get only the compare and parallel tabs, no zoom buttons, narrow translation
     * boxes, a deferred divider placement and a shorter settings menu.
     */
    boolean embedded;

    /**
     * Builds a stand-alone frame with the full set of tabs and toolbar buttons.
     */
    public MainFrame()
    {
        this(false);
    }

    /**
     * Order matters here: each toolbar is filled before its size is pinned, and listeners on the
     * translation boxes are attached only after their default selection has been made.
     */
    public MainFrame(boolean embedded)
    {
        this.embedded = embedded;
        this.translator = SwingHelper.instance;
        this.application = BibleSession.instance;
        this.attributeKeys = new DisplayPreferences();
        this.verseDisplayer = new VerseDisplayer(this);
        this.gridConstraints = new GridBagConstraints();

        // A flag is on only for the exact strings "YES" or "TRUE"; any other stored value, lower
        // case included, turns it off. Strong numbers, morphology, Greek word transliteration and
        // cross references default to "NO", the rest to "YES".
        String strongString = application.userProps.getPropertyOr("DISPLAY_STRONG_NUMBERS", "NO");
        strongNumbersShown = "YES".equals(strongString) || "TRUE".equals(strongString);

        String morphString = application.userProps.getPropertyOr("DISPLAY_MORPH", "NO");
        morphTagsShown = "YES".equals(morphString) || "TRUE".equals(morphString);

        String readerBubbleString = application.userProps.getPropertyOr("DISPLAY_READER_BUBBLE", "YES");
        readerBubbleShown = "YES".equals(readerBubbleString) || "TRUE".equals(readerBubbleString);

        String translitString = application.userProps.getPropertyOr("DISPLAY_BIBLE_HEBREW_TRANSLITERATION", "YES");
        hebrewTranslitShown = "YES".equals(translitString) || "TRUE".equals(translitString);

        // Hebrew and Greek transliteration schemes default the same way, HUNGARIAN for session
        // language "hu" and LATIN otherwise, and a stored property takes precedence over the
        // default.
        String lang = "LATIN";
        if (application.getLanguage2().equals("hu"))
        {
            lang = "HUNGARIAN";
        }

        hebrewTranslitType = application.userProps.getPropertyOr("BIBLE_HEBREW_TRANSLITERATION_TYPE", lang);

        String translitString2 = application.userProps.getPropertyOr("DISPLAY_BIBLE_GREEK_TRANSLITERATION", "YES");
        greekTranslitShown = "YES".equals(translitString2) || "TRUE".equals(translitString2);

        String translitString2_1 = application.userProps.getPropertyOr("DISPLAY_BIBLE_GREEK_TRANSLITERATION_WORDS", "NO");
        greekWordTranslitShown = "YES".equals(translitString2_1) || "TRUE".equals(translitString2_1);

        String crossRef = application.userProps.getPropertyOr("DISPLAY_BIBLE_CROSS_REFERENCE", "NO");
        crossRefsShown = "YES".equals(crossRef) || "TRUE".equals(crossRef);

        String lang2 = "LATIN";
        if (application.getLanguage2().equals("hu"))
        {
            lang2 = "HUNGARIAN";
        }
        greekTranslitType = application.userProps.getPropertyOr("BIBLE_GREEK_TRANSLITERATION_TYPE", lang2);

        String fnString = application.userProps.getPropertyOr("DISPLAY_READER_FOOTNOTE", "YES");
        footnotesShown = "YES".equals(fnString) || "TRUE".equals(fnString);

        String cantillationString = application.userProps.getPropertyOr("DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS", "YES");
        cantillationsShown = "YES".equals(cantillationString) || "TRUE".equals(cantillationString);

        String tabScrollString = application.userProps.getPropertyOr("DISPLAY_BIBLE_TAB_SCROLL", "YES");
        tabScrolling = "YES".equals(tabScrollString) || "TRUE".equals(tabScrollString);
        // Two spaces give the label text, so its preferred height reflects one line of text when
        // it is measured below.
        statusLabel = new JLabel("  ");

        statusLabel.setFont(this.translator.deriveFont(statusLabel.getFont(), null, Font.BOLD, -1));
        // Width is fixed at 80 pixels and height taken from the preferred height with the bold
        // font; equal minimum, preferred and maximum sizes keep the toolbar from stretching or
        // squeezing the label.
        Dimension preferredStatusSize = new Dimension(80, this.statusLabel.getPreferredSize().height);
        this.statusLabel.setPreferredSize(preferredStatusSize);
        this.statusLabel.setMinimumSize(preferredStatusSize);
        this.statusLabel.setMaximumSize(preferredStatusSize);
        this.statusLabel.addMouseListener(new VerseChooserMouseListener(this));
        // Seven-column field with a font two points smaller than its default; Alt+L moves focus to
        // it. Its size is then pinned to the preferred size computed with that smaller font.
        this.referenceField = new TextInput(7, (byte) 0);
        this.referenceField.setFont(this.translator.deriveFont(referenceField.getFont(), null, -1, this.referenceField.getFont().getSize() - 2));
        this.referenceField.setToolTipText(translator.translate("Lookup Scripture reference") + " (Alt+L)");
        this.referenceField.setFocusAccelerator('L');
        Dimension fieldSize = new Dimension(this.referenceField.getPreferredSize().width, this.referenceField.getPreferredSize().height);
        this.referenceField.setPreferredSize(fieldSize);
        this.referenceField.setMaximumSize(fieldSize);
        this.referenceField.setMinimumSize(fieldSize);
        // Enter in the field reaches actionPerformed with this command, which parses the text as a
        // reference.
        this.referenceField.addActionListener(this);
        this.referenceField.setActionCommand("BIBLE_BOOK_TEXTFIELD");
        // Both history directions start disabled; updateReferenceButtons enables them from the
        // back and forward stacks of the text pane's undo stack.
        this.previousReferenceButton = new ToolButton(translator.translate("Previous reference"), IconLibrary.getPrevRefIcon(), "BIBLE_PREVIOUS_REFERENCE");
        this.previousReferenceButton.addActionListener(this);
        this.previousReferenceButton.setEnabled(false);
        // The plural history buttons open popup menus of up to 15 entries from the back or forward
        // stack.
        this.previousReferencesButton = new ToolButton(translator.translate("Previous references"), SwingHelper.dropDownIcon(), "BIBLE_PREVIOUS_REFERENCES");
        this.previousReferencesButton.addActionListener(this);
        this.previousReferencesButton.setEnabled(false);
        this.historyButton = new ToolButton(translator.translate("Verse history window"), IconLibrary.getHistoryIcon(), "BIBLE_HISTORY");
        this.historyButton.addActionListener(this);
        this.nextReferenceButton = new ToolButton(translator.translate("Next reference"), IconLibrary.getNextRefIcon(), "BIBLE_NEXT_REFERENCE");
        this.nextReferenceButton.addActionListener(this);
        this.nextReferenceButton.setEnabled(false);
        this.nextReferencesButton = new ToolButton(translator.translate("Next references"), SwingHelper.dropDownIcon(), "BIBLE_NEXT_REFERENCES");
        this.nextReferencesButton.addActionListener(this);
        this.nextReferencesButton.setEnabled(false);
        // The copy button is recognised by source in actionPerformed; its COPY command is not
        // tested there.
        this.copyButton = new ToolButton(this.translator.translate("Copy"), SwingHelper.copyIcon(), "COPY");
        this.copyButton.addActionListener(this);
        this.copyVersesButton = new ToolButton(this.translator.translate("Copy verses") + "...", SwingHelper.copyAllIcon(), "COPYVERSES");
        this.copyVersesButton.addActionListener(this);
        this.previousChapterButton = new ToolButton(this.translator.translate("Move to previous chapter"), IconLibrary.getPrevChapterIcon(), "MOVE_TO_PREVIOUS_CHAPTER");
        this.previousChapterButton.addActionListener(this);
        this.previousVerseButton = new ToolButton(this.translator.translate("Move to previous verse"), IconLibrary.getPrevVerseIcon(), "MOVE_TO_PREVIOUS_VERSE");
        this.previousVerseButton.addActionListener(this);
        this.nextVerseButton = new ToolButton(this.translator.translate("Move to next verse"), IconLibrary.getNextVerseIcon(), "MOVE_TO_NEXT_VERSE");
        this.nextVerseButton.addActionListener(this);
        this.nextChapterButton = new ToolButton(this.translator.translate("Move to next chapter"), IconLibrary.getNextChapterIcon(), "MOVE_TO_NEXT_CHAPTER");
        this.nextChapterButton.addActionListener(this);
        this.zoomInButton = new ToolButton(this.translator.translate("Increase fonts size"), IconLibrary.getZoomInIcon(), "BIBLE_ZOOM_IN");
        this.zoomInButton.addActionListener(this);
        this.zoomOutButton = new ToolButton(this.translator.translate("Decrease fonts size"), IconLibrary.getZoomOutIcon(), "BIBLE_ZOOM_OUT");
        this.zoomOutButton.addActionListener(this);
        this.verseChooserButton = new ToolButton(this.translator.translate("Verse chooser"), IconLibrary.getVerseChooserIcon(), "VERSE_CHOOSER");
        this.verseChooserButton.addActionListener(this);
        // Same command as verseChooserButton; this copy sits on the view toolbar and the other on
        // the reference toolbar.
        this.verseChooserMenuButton = new ToolButton(this.translator.translate("Verse chooser"), IconLibrary.getVerseChooserIcon(), "VERSE_CHOOSER");
        this.verseChooserMenuButton.addActionListener(this);
        this.advancedSearchButton = new ToolButton(this.translator.translate("Bible window") + " (" + this.translator.translate("Search") + ")", IconLibrary.getBibleSearchIcon(), "SHOW_ADVANCED_SEARCH_IN_BIBLE");
        this.advancedSearchButton.addActionListener(this);
        this.displayModeButton = new ToolButton(this.translator.translate("One verse/one chapter/search result displaying"), IconLibrary.getOneChapterOnIcon(), "DISPLAY_BIBLE_MODE");
        this.displayModeButton.addActionListener(this);
        this.readerBubbleButton = new ToolButton(this.translator.translate("Turn on/off bubble help displaying"), IconLibrary.getBubbleOnIcon(), "DISPLAY_READER_BUBBLE");
        this.readerBubbleButton.addActionListener(this);
        // Built without a command string and recognised by source in actionPerformed, which opens
        // a popup of display toggles.
        this.settingsButton = new ToolButton(this.translator.translate("Settings") + " (" + this.translator.translate("Turn off") + "/" + this.translator.translate("Turn on") + ")", IconLibrary.getOnOffIcon());
        this.settingsButton.addActionListener(this);
        this.strongButton = new ToolButton(this.translator.translate("Turn on/off Strong's number displaying"), IconLibrary.getStrongOnIcon(), "DISPLAY_STRONG");
        this.strongButton.addActionListener(this);
        this.morphButton = new ToolButton(this.translator.translate("Turn on/off morphological tags displaying"), IconLibrary.getMorphOnIcon(), "DISPLAY_MORPH");
        this.morphButton.addActionListener(this);
        this.footnoteButton = new ToolButton(this.translator.translate("Turn on/off footnote displaying"), IconLibrary.getFootnoteOnIcon(), "DISPLAY_READER_FOOTNOTE");
        this.footnoteButton.addActionListener(this);
        this.crossRefButton = new ToolButton(this.translator.translate("Turn on/off cross reference displaying"), IconLibrary.getReferenceOnIcon(), "DISPLAY_BIBLE_CROSS_REFERENCE");
        this.crossRefButton.addActionListener(this);
        this.transliterationButton = new ToolButton(this.translator.translate("Turn on/off transliteration displaying"), IconLibrary.getPronunciationOnIcon(), "DISPLAY_BIBLE_TRANSLITERATION");
        this.transliterationButton.addActionListener(this);
        // The speed buttons stay hidden until updateScrollButton sees a running scroller.
        this.scrollButton = new ToolButton(this.translator.translate("Start scrolling"), IconLibrary.getScrollOffIcon(), "DISPLAY_BIBLE_SCROLL");
        this.scrollButton.addActionListener(this);
        this.scrollMinusButton = new ToolButton(this.translator.translate("Decrease scrolling speed"), IconLibrary.getScrollMinusIcon(), "DISPLAY_BIBLE_SCROLL_MINUS");
        this.scrollMinusButton.addActionListener(this);
        this.scrollMinusButton.setVisible(false);
        this.scrollPlusButton = new ToolButton(this.translator.translate("Increase scrolling speed"), IconLibrary.getScrollPlusIcon(), "DISPLAY_BIBLE_SCROLL_PLUS");
        this.scrollPlusButton.addActionListener(this);
        this.scrollPlusButton.setVisible(false);
        // The read, audio and test buttons also have no command string and are matched by source.
        this.readButton = new ToolButton(this.translator.translate("Start reading"), IconLibrary.getReadingStartIcon());
        this.readButton.addActionListener(this);
        this.audioButton = new ToolButton("", SwingHelper.dropDownIcon());
        this.audioButton.addActionListener(this);
        this.testButton = new ToolButton("Teszt", IconLibrary.getBibleIcon());
        this.testButton.addActionListener(this);
        this.tabScrollButton = new ToolButton(this.translator.translate("Turn on/off tab scrolling"), IconLibrary.getTabScrollOnIcon(), "DISPLAY_BIBLE_TAB_SCROLL");
        this.tabScrollButton.addActionListener(this);
        this.windowLayoutButton = new ToolButton(this.translator.translate("Window layout"), IconLibrary.getVerticalIcon(), "DISPLAY_BIBLE_PLACE_ORIGINAL");
        this.windowLayoutButton.addActionListener(this);

        // One variable carries the stored background colour and then the stored foreground colour;
        // a blank property falls back to the colour literal written beside it.
        String bgColor;

        if (SwingHelper.isBlank(bgColor = BibleSession.instance.userProps.getProperty("HIGHLIGTH_LAST_BACKGROUD_COLOR")))
        {
            bgColor = "#ffdcb8";
        }

        highlightBgColorButton = new ColorSwatch(this.translator.translate("Background color"), IconLibrary.getBackgroundColorIcon(), "BIBLE_HIGHLIGHT_BACKGROUND", SwingHelper.parseColor(bgColor), false);
        highlightBgColorButton.addActionListener(this);
        highlightBgChooseButton = new ToolButton("", SwingHelper.dropDownIcon(), "BIBLE_HIGHLIGHT_BACKGROUND_CHOOSE");
        highlightBgChooseButton.addActionListener(this);

        if (SwingHelper.isBlank(bgColor = BibleSession.instance.userProps.getProperty("HIGHLIGTH_LAST_FOREGROUD_COLOR")))
        {
            bgColor = "#ff0000";
        }

        highlightFgColorButton = new ColorSwatch(this.translator.translate("Foreground color"), IconLibrary.getForegroundColorIcon(), "BIBLE_HIGHLIGHT_FOREGROUND", SwingHelper.parseColor(bgColor), false);
        highlightFgColorButton.addActionListener(this);
        highlightFgChooseButton = new ToolButton("", SwingHelper.dropDownIcon(), "BIBLE_HIGHLIGHT_FOREGROUND_CHOOSE");
        highlightFgChooseButton.addActionListener(this);
        boldButton = new ToolButton(this.translator.translate("Bold"), IconLibrary.getFontBoldIcon(), "BIBLE_HIGHLIGHT_BOLD");
        boldButton.addActionListener(this);
        italicButton = new ToolButton(this.translator.translate("Italic"), IconLibrary.getFontItalicIcon(), "BIBLE_HIGHLIGHT_ITALIC");
        italicButton.addActionListener(this);
        underlineButton = new ToolButton(this.translator.translate("Underline"), IconLibrary.getFontUnderlineIcon(), "BIBLE_HIGHLIGHT_UNDERLINE");
        underlineButton.addActionListener(this);
        bookmarkButton = new ToolButton(this.translator.translate("Bookmark") + "/" + this.translator.translate("Add verse"), IconLibrary.getBookmarkNewIcon(), "ADD_TO_BOOKMARK");
        bookmarkButton.addActionListener(this);
        bookmarkManagerButton = new ToolButton(this.translator.translate("Verse list manager"), IconLibrary.getBookmarkWindowIcon(), "BOOKMARK_LIST_MANAGER");
        // This button's events go to BibleSession.mainFrame rather than to this frame, so its
        // command is not handled here.
        bookmarkManagerButton.addActionListener(BibleSession.mainFrame);

        // Root item labelled "Books"; book items carry their number 1 to 66 with chapter 0, and
        // chapter items carry both numbers with the chapter text padded by two spaces on each
        // side.
        ToolbarItem bnode = new ToolbarItem(IconLibrary.getTabTextIcon(), null, SwingHelper.instance.translate("Books"), 0, 0);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(bnode);

        for (int i = 1; i <= 66; i++)
        {
            String bname = BibleSession.instance.getBookNameFormatted(i, true, true);
            ToolbarItem b = new ToolbarItem(null, null, bname, i, 0);
            DefaultMutableTreeNode book = new DefaultMutableTreeNode(b);
            root.add(book);

            // One child per chapter from 1 to the count reported for the book; a count of 0 leaves
            // the book node without children.
            int maxChapter = BibleSession.getBookChapterCount(i);

            for (int chapter = 1; chapter <= maxChapter; chapter++)
            {
                ToolbarItem bc = new ToolbarItem(null, null, "  " + chapter + "  ", i, chapter);
                DefaultMutableTreeNode chapterNode = new DefaultMutableTreeNode(bc);
                book.add(chapterNode);
            }
        }

        this.bookTreeModel = new DefaultTreeModel(root);
        this.bookTree = new NavigationTree(bookTreeModel, this);
        JScrollPane scroller = new JScrollPane(bookTree);

        // The scroller is the tree's preferred width plus 45 pixels, with a minimum of 80% of
        // that; a 200-pixel tree gives 245 preferred and 196 minimum, both 150 high.
        int prefWidth = this.bookTree.getPreferredSize().width;
        prefWidth += 45;
        scroller.setPreferredSize(new Dimension(prefWidth, 150));
        scroller.setMinimumSize(new Dimension((int) (prefWidth * 0.8), 150));

        // Each toolbar is non-floatable and, once filled, gets its preferred size as both
        // preferred and minimum size so layout does not shrink it.
        this.referenceToolBar = new JToolBar();
        this.referenceToolBar.setFloatable(false);
        this.referenceToolBar.add(new JLabel(this.translator.translate("Verse") + ": "));
        this.referenceToolBar.add(this.referenceField);
        this.referenceToolBar.add(this.verseChooserButton);
        Dimension maxSize = new Dimension(this.referenceToolBar.getPreferredSize().width, this.referenceToolBar.getPreferredSize().height);
        referenceToolBar.setPreferredSize(maxSize);
        referenceToolBar.setMinimumSize(maxSize);
        this.navigationToolBar = new JToolBar();
        this.navigationToolBar.setFloatable(false);
        this.navigationToolBar.add(this.previousReferenceButton);
        this.navigationToolBar.add(this.previousReferencesButton);
        this.navigationToolBar.add(this.nextReferenceButton);
        this.navigationToolBar.add(this.nextReferencesButton);
        this.navigationToolBar.add(this.historyButton);
        maxSize = new Dimension(this.navigationToolBar.getPreferredSize().width, this.navigationToolBar.getPreferredSize().height);
        navigationToolBar.setPreferredSize(maxSize);
        navigationToolBar.setMinimumSize(maxSize);

//Bible Tab
        this.chooserPanel = new JPanel(new GridBagLayout());
        // Rows are numbered with rowIdx++ so each add lands on the next row: navigation toolbar,
        // reference toolbar, then the tree, which alone has weighty 1 and takes all spare height.
        SwingHelper.resetConstraints(this.gridConstraints);
        int rowIdx = 0;
        this.gridConstraints.gridy = rowIdx++;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 0;
        this.gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        chooserPanel.add(navigationToolBar, gridConstraints);

        this.gridConstraints.fill = GridBagConstraints.NONE;
        this.gridConstraints.gridy = rowIdx++;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 0;
        this.gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        chooserPanel.add(referenceToolBar, gridConstraints);

        this.gridConstraints.fill = GridBagConstraints.NONE;
        this.gridConstraints.gridy = rowIdx++;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 1;
        this.gridConstraints.insets = new Insets(0, 0, 0, 0);
        this.gridConstraints.fill = GridBagConstraints.BOTH;
        chooserPanel.add(scroller, this.gridConstraints);
        this.gridConstraints.fill = GridBagConstraints.NONE;

        // The search panel's input and results panels become tabs 1 and 2; only the verse chooser
        // tab gets a text label, the other two show an icon and a tooltip.
        searchPanel = new SearchPanel(this, null, true, false);
        this.tabbedPane = new FilteredTabPane(JTabbedPane.TOP);
        this.tabbedPane.setFocusable(false);
        this.tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        this.tabbedPane.addTab(this.translator.translate("Bible"), IconLibrary.getVerseChooser16Icon(), this.chooserPanel, this.translator.translate("Verse chooser"));
        this.tabbedPane.addTab("", IconLibrary.getFind16Icon(), this.searchPanel.inputPanel, this.translator.translate("Search Bible"));
        this.tabbedPane.addTab("", IconLibrary.getSearchResult16Icon(), this.searchPanel.resultsPanel, this.translator.translate("Search results"));

        this.separatorA = new JToolBar.Separator();
        this.separatorB = new JToolBar.Separator();
        this.separatorC = new JToolBar.Separator();
        this.separatorD = new JToolBar.Separator();
        this.separatorE = new JToolBar.Separator();

        // The view toolbar's size is measured after all its children are added; anything added
        // after the size is pinned would not widen it.
        this.viewToolBar = new JToolBar();
        this.viewToolBar.setFloatable(false);
        this.viewToolBar.add(this.statusLabel);
        this.viewToolBar.add(this.verseChooserMenuButton);
        this.viewToolBar.add(this.separatorB);
        this.viewToolBar.add(this.displayModeButton);
        this.viewToolBar.add(this.separatorA);
        this.viewToolBar.add(this.previousChapterButton);
        this.viewToolBar.add(this.previousVerseButton);
        this.viewToolBar.add(this.nextVerseButton);
        this.viewToolBar.add(this.nextChapterButton);
        this.viewToolBar.addSeparator();
        maxSize = new Dimension(this.viewToolBar.getPreferredSize().width, this.viewToolBar.getPreferredSize().height);
        viewToolBar.setPreferredSize(maxSize);
        viewToolBar.setMinimumSize(maxSize);

        this.actionToolBar = new JToolBar();
        this.actionToolBar.setFloatable(false);
        this.actionToolBar.add(this.copyButton);
        this.actionToolBar.add(this.copyVersesButton);
        this.actionToolBar.add(this.separatorC);

        // Embedded frames leave out the zoom buttons and their separator, so their action toolbar
        // is narrower.
        if (!this.embedded)
        {
            this.actionToolBar.add(this.zoomOutButton);
            this.actionToolBar.add(this.zoomInButton);
            this.actionToolBar.add(separatorD);
        }

        this.actionToolBar.add(this.advancedSearchButton);
        maxSize = new Dimension(this.actionToolBar.getPreferredSize().width, this.actionToolBar.getPreferredSize().height);
        actionToolBar.setPreferredSize(maxSize);
        actionToolBar.setMinimumSize(maxSize);
        // The action toolbar, like the highlight toolbar below, also gets a fixed maximum size.
        actionToolBar.setMaximumSize(maxSize);
        // The highlighting, bookmark and verse-list buttons are placed only when
        // VerseAudioPlayer.getItemDatabase returns a non-null value; otherwise the highlight
        // toolbar stays empty and is pinned at that empty size.
        Dictionary itembase = VerseAudioPlayer.getItemDatabase();
        this.highlightToolBar = new JToolBar();
        this.highlightToolBar.setFloatable(false);

        if (itembase != null)
        {
            this.highlightToolBar.add(highlightBgColorButton);
            this.highlightToolBar.add(highlightBgChooseButton);
            this.highlightToolBar.add(highlightFgColorButton);
            this.highlightToolBar.add(highlightFgChooseButton);
            this.highlightToolBar.add(boldButton);
            this.highlightToolBar.add(italicButton);
            this.highlightToolBar.add(underlineButton);
            this.highlightToolBar.addSeparator();
            this.highlightToolBar.add(bookmarkButton);
            this.highlightToolBar.add(bookmarkManagerButton);
            this.highlightToolBar.addSeparator();
        }

        maxSize = new Dimension(this.highlightToolBar.getPreferredSize().width, this.highlightToolBar.getPreferredSize().height);
        highlightToolBar.setPreferredSize(maxSize);
        highlightToolBar.setMinimumSize(maxSize);
        highlightToolBar.setMaximumSize(maxSize);
        // Besides the buttons added here, the Strong, morphology, footnote, cross-reference,
        // transliteration, tab-scroll and window-layout buttons are never added to a toolbar; they
        // back the settings popup instead.
        this.settingsToolBar = new JToolBar();
        this.settingsToolBar.setFloatable(false);
        this.settingsToolBar.add(readerBubbleButton);
        this.settingsToolBar.add(settingsButton);
        this.settingsToolBar.addSeparator();
        this.settingsToolBar.add(scrollButton);
        this.settingsToolBar.add(scrollMinusButton);
        this.settingsToolBar.add(scrollPlusButton);
        this.settingsToolBar.add(readButton);
        this.settingsToolBar.add(audioButton);
        this.previousReferenceButton.resetBorder();
        this.previousReferencesButton.resetBorder();
        this.historyButton.resetBorder();
        this.nextReferenceButton.resetBorder();
        this.nextReferencesButton.resetBorder();
        this.copyButton.resetBorder();
        this.copyVersesButton.resetBorder();
        this.previousChapterButton.resetBorder();
        this.previousVerseButton.resetBorder();
        this.nextVerseButton.resetBorder();
        this.nextChapterButton.resetBorder();
        this.zoomInButton.resetBorder();
        this.zoomOutButton.resetBorder();
        this.advancedSearchButton.resetBorder();
        this.displayModeButton.resetBorder();
        this.settingsButton.resetBorder();
        this.strongButton.resetBorder();
        this.morphButton.resetBorder();
        this.readerBubbleButton.resetBorder();
        this.footnoteButton.resetBorder();
        this.transliterationButton.resetBorder();
        this.crossRefButton.resetBorder();
        this.tabScrollButton.resetBorder();
        windowLayoutButton.resetBorder();
        this.scrollButton.resetBorder();
        this.scrollMinusButton.resetBorder();
        this.scrollPlusButton.resetBorder();
        this.readButton.resetBorder();
        this.audioButton.resetBorder();
        this.highlightBgColorButton.resetBorder();
        this.highlightFgColorButton.resetBorder();
        this.boldButton.resetBorder();
        this.italicButton.resetBorder();
        this.underlineButton.resetBorder();
        this.bookmarkButton.resetBorder();
        this.bookmarkManagerButton.resetBorder();

        // All four boxes list every module name in the session's order; boxes two to four receive
        // the empty "(None)" entry before the module names.
        this.primaryTranslationBox = new ComboBox();
        this.secondaryTranslationBox = new ComboBox();
        this.thirdTranslationBox = new ComboBox();
        this.fourthTranslationBox = new ComboBox();

        this.secondaryTranslationBox.addItem("", "(" + this.translator.translate("None") + ")");
        this.thirdTranslationBox.addItem("", "(" + this.translator.translate("None") + ")");
        this.fourthTranslationBox.addItem("", "(" + this.translator.translate("None") + ")");

        for (int i = 0; i < this.application.bibleNames.size(); i++)
        {
            this.primaryTranslationBox.addItem(this.application.bibleNames.get(i));
            this.secondaryTranslationBox.addItem(this.application.bibleNames.get(i));
            this.thirdTranslationBox.addItem(this.application.bibleNames.get(i));
            this.fourthTranslationBox.addItem(this.application.bibleNames.get(i));
        }

        // The default primary module depends on the session language: a language-specific module
        // name is tried first and KJV second, and for other languages only KJV is tried. If none
        // is present, the box keeps whatever selection it had after the items were added.
        if (application.getLanguage2().equals("hu"))
        {
            if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "HUN") != -1)
            {
                primaryTranslationBox.setSelectedItem("HUN");
            }
            else if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "KJV") != -1)
            {
                primaryTranslationBox.setSelectedItem("KJV");
            }
        }
        else if (application.getLanguage2().equals("de"))
        {
            if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "GerLut") != -1)
            {
                primaryTranslationBox.setSelectedItem("GerLut");
            }
            else if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "KJV") != -1)
            {
                primaryTranslationBox.setSelectedItem("KJV");
            }
        }
        else if (application.getLanguage2().equals("es"))
        {
            if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "SpaRV") != -1)
            {
                primaryTranslationBox.setSelectedItem("SpaRV");
            }
            else if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "KJV") != -1)
            {
                primaryTranslationBox.setSelectedItem("KJV");
            }
        }
        else if (application.getLanguage2().equals("pt"))
        {
            if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "PorAA") != -1)
            {
                primaryTranslationBox.setSelectedItem("PorAA");
            }
            else if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "KJV") != -1)
            {
                primaryTranslationBox.setSelectedItem("KJV");
            }
        }
        else if (application.getLanguage2().equals("ru"))
        {
            if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "RST") != -1)
            {
                primaryTranslationBox.setSelectedItem("RST");
            }
            else if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "KJV") != -1)
            {
                primaryTranslationBox.setSelectedItem("KJV");
            }
        }
        else
        {
            if (ComboBox.indexOf(this.primaryTranslationBox.getModel(), "KJV") != -1)
            {
                primaryTranslationBox.setSelectedItem("KJV");
            }
        }

        // Listeners are attached only now, so the default selection made above cannot reach
        // actionPerformed, whose translation-box branch would redraw through bibleTextPane before
        // it exists.
        this.primaryTranslationBox.addActionListener(this);
        this.secondaryTranslationBox.addActionListener(this);
        this.thirdTranslationBox.addActionListener(this);
        this.fourthTranslationBox.addActionListener(this);

        // In embedded frames a six-character prototype sets the box width, keeping the four boxes
        // narrow side by side.
        if (embedded)
        {
            primaryTranslationBox.setPrototypeDisplayValue("XXXXXX");
            secondaryTranslationBox.setPrototypeDisplayValue("XXXXXX");
            thirdTranslationBox.setPrototypeDisplayValue("XXXXXX");
            fourthTranslationBox.setPrototypeDisplayValue("XXXXXX");
        }

        // Read-only text pane; the vertical scroll bar moves 16 pixels per unit step.
        this.bibleTextPane = new HighlightTextPane(this, null, new BatchStyledDocument(), true);
        this.bibleTextPane.setEditable(false);
        this.bibleScrollPane = new JScrollPane(bibleTextPane);
        JScrollBar scrollBar = this.bibleScrollPane.getVerticalScrollBar();
        scrollBar.setUnitIncrement(16);
        this.bookTabs = new ContextMenuBuilder(this, JTabbedPane.TOP);
        bookTabs.setFocusable(false);
        bookTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        // The loop runs to module count plus two: index size is the compare tab and size+1 the
        // parallel tab. With 3 modules, indices 0 to 2 make module tabs, 3 the compare tab and 4
        // the parallel tab; an embedded frame adds only the last two.
        for (int i = 0; i < this.application.bibleNames.size() + 2; i++)
        {
            // embedded panels only get the compare and parallel tabs
            TitledPanel p = null;
            String text = null;

            if (!this.embedded || (this.embedded && i >= this.application.bibleNames.size()))
            {
                p = new TitledPanel();

                if (i == this.application.bibleNames.size())
                {
                    p.label = "_COMPARE_";
                    text = this.translator.translate("Compare");
                }
                else if (i == this.application.bibleNames.size() + 1)
                {
                    p.label = "_PARALLEL_";
                    text = this.translator.translate("Parallel");
                }
                else
                {
                    p.label = (String) this.application.bibleNames.get(i);
                    text = (String) this.application.bibleNames.get(i);
                }

                // Every tab body is an empty zero-size panel, so the strip only selects; the text
                // itself appears in bibleScrollPane below it.
                JLabel dummy = new JLabel();
                dummy.setPreferredSize(new Dimension(0, 0));
                dummy.setMaximumSize(new Dimension(0, 0));
                dummy.setMinimumSize(new Dimension(0, 0));
                p.add(dummy);
                p.setPreferredSize(new Dimension(0, 0));
                p.setMaximumSize(new Dimension(0, 0));
                p.setMinimumSize(new Dimension(0, 0));
                p.setSize(new Dimension(0, 0));
            }

            if (p != null)
            {
                this.bookTabs.addTab(text, null, p);
            }
        }

        // The compare and parallel tabs are added in every case, so tab 0 exists; the height is
        // its bottom edge plus 7 pixels, so y 2 and height 20 give 29.
        TabbedPaneUI ui = bookTabs.getUI();
        Rectangle rectangle = ui.getTabBounds(bookTabs, 0);
        this.tabHeight = rectangle.y + rectangle.height + 7;

        // The 50-pixel width is only nominal, since topPanel adds the strip with fill BOTH and
        // weightx 1 and so spans its full width; equal minimum, preferred and maximum heights fix
        // the strip's height.
        this.bookTabs.setPreferredSize(new Dimension(50, this.tabHeight));
        this.bookTabs.setMaximumSize(new Dimension(50, this.tabHeight));
        this.bookTabs.setMinimumSize(new Dimension(50, this.tabHeight));
        this.tabChangeListener = new StateChangeListener(this);
        this.bookTabs.addChangeListener(this.tabChangeListener);
        // Resize events on the strip go to a ComponentResizeListener bound to this frame.
        ComponentResizeListener trl = new ComponentResizeListener(this);
        this.bookTabs.addComponentListener(trl);

        // One row with the four boxes in columns 0 to 3; rowIdx - 1 keeps the same row after the
        // first add, and each box after the first has a 5-pixel left gap.
        this.translationPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(this.gridConstraints);
        rowIdx = 0;
        this.gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 0;
        this.gridConstraints.gridy = rowIdx++;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.insets = new Insets(1, 0, 3, 0);
        translationPanel.add(this.primaryTranslationBox, this.gridConstraints);
        this.gridConstraints.gridy = rowIdx - 1;
        this.gridConstraints.gridx = 1;
        this.gridConstraints.insets = new Insets(1, 5, 3, 0);
        translationPanel.add(this.secondaryTranslationBox, this.gridConstraints);
        this.gridConstraints.gridy = rowIdx - 1;
        this.gridConstraints.gridx = 2;
        this.gridConstraints.insets = new Insets(1, 5, 3, 0);
        translationPanel.add(this.thirdTranslationBox, this.gridConstraints);
        this.gridConstraints.gridy = rowIdx - 1;
        this.gridConstraints.gridx = 3;
        this.gridConstraints.insets = new Insets(1, 5, 3, 0);
        translationPanel.add(this.fourthTranslationBox, this.gridConstraints);

        // View and action toolbars start side by side in row 0; relayoutToolBars changes the
        // action toolbar's cell when space runs short.
        this.leftPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(this.gridConstraints);
        this.gridConstraints.gridy = 0;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 0;
        this.gridConstraints.weighty = 0;
        leftPanel.add(this.viewToolBar, this.gridConstraints);
        this.gridConstraints.gridy = 0;
        this.gridConstraints.gridx = 1;
        this.gridConstraints.weightx = 0;
        this.gridConstraints.weighty = 0;
        leftPanel.add(this.actionToolBar, this.gridConstraints);

        this.toolBarPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(this.gridConstraints);
        this.gridConstraints.gridy = 0;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 0;
        this.gridConstraints.weighty = 0;
        toolBarPanel.add(this.highlightToolBar, this.gridConstraints);
        this.gridConstraints.gridy = 0;
        this.gridConstraints.gridx = 1;
        this.gridConstraints.weightx = 0;
        this.gridConstraints.weighty = 0;
        toolBarPanel.add(this.settingsToolBar, this.gridConstraints);

        // topPanel rows from the top: module tabs, view and action toolbars, highlight and
        // settings toolbars, translation boxes, and the text, which alone has weighty 1 and
        // receives all spare height.
        this.topPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(this.gridConstraints);
        this.gridConstraints.gridy = 0;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 0;
        this.gridConstraints.insets = new Insets(2, 2, 0, 2);
        this.gridConstraints.fill = GridBagConstraints.BOTH;
        topPanel.add(this.bookTabs, gridConstraints);
        this.gridConstraints.gridy = 1;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 0;
        this.gridConstraints.weighty = 0;
        this.gridConstraints.fill = GridBagConstraints.NONE;
        topPanel.add(leftPanel, this.gridConstraints);
        this.gridConstraints.gridy = 2;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 0;
        this.gridConstraints.weighty = 0;
        this.gridConstraints.fill = GridBagConstraints.NONE;
        topPanel.add(toolBarPanel, this.gridConstraints);
        this.gridConstraints.gridy = 3;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 0;
        this.gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(this.translationPanel, this.gridConstraints);
        this.gridConstraints.gridy = 4;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 1;
        this.gridConstraints.insets = new Insets(0, 2, 2, 2);
        this.gridConstraints.fill = GridBagConstraints.BOTH;
        topPanel.add(this.bibleScrollPane, this.gridConstraints);

        // On a HORIZONTAL_SPLIT pane setTopComponent and setBottomComponent fill the left and
        // right sides, so the text sits left of the search tabs.
        this.splitPane = new CollapsibleSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        this.splitPane.setFocusable(false);
        this.splitPane.setTopComponent(topPanel);
        this.splitPane.setBottomComponent(this.tabbedPane);
        splitPane.setDividerSize(4);
        // Stand-alone frames use a stored pixel position or, when none is stored, 80% of the
        // pane's extent; embedded frames skip the stored key and place the divider later on the
        // event queue through DividerAdjuster.
        String key = BibleSession.instance.userProps.getProperty(this.getDividerKey());

        if (!this.embedded)
        {
            if (SwingHelper.isBlank(key))
            {
                splitPane.setDividerLocation(0.8);
            }
            else
            {
                splitPane.setDividerLocation(SwingHelper.parseInt(key));
            }
        }
        else
        {
            SwingUtilities.invokeLater(new DividerAdjuster(this));
        }

        splitPane.setContinuousLayout(true);
        // Resize weight 1 gives all extra width to the text side, and continuous layout redraws
        // both sides while the divider is dragged.
        splitPane.setResizeWeight(1);
        // The divider listener is attached after the stand-alone initial placement, so that
        // placement is not reported to it.
        dividerListener = new DividerLocationListener(this);
        splitPane.addPropertyChangeListener(dividerListener);
        // The split pane is the only child of mainPanel and fills it in both directions.
        this.mainPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(this.gridConstraints);
        this.gridConstraints.gridy = 2;
        this.gridConstraints.gridx = 0;
        this.gridConstraints.weightx = 1;
        this.gridConstraints.weighty = 1;
        this.gridConstraints.insets = new Insets(0, 0, 0, 0);
        this.gridConstraints.fill = GridBagConstraints.BOTH;
        mainPanel.add(splitPane, gridConstraints);
        this.gridConstraints.fill = GridBagConstraints.NONE;
    }

    /**
     * Chooses a tab strip height and pins the strip to it. With reset true, or while the strip is
     * not valid, the stored BIBLE_TAB_HEIGHT is tried first; a missing, blank or non-positive
     * value falls back to getTabAreaHeight. Nothing changes when the result is not positive or
     * equals the current maximum height; otherwise the strip's three sizes are set and the height
     * is saved back. Example: a stored "34" with a current height of 29 resizes the strip to 34
     * and saves "34".
     */
    public final void updateTabHeight(boolean reset)
    {
        int theight = 0;

        // A strip that is not valid is treated like a reset, so the stored value is tried before
        // the strip's own measurement.
        if (!this.bookTabs.isValid())
        {
            reset = true;
        }

        if (reset)
        {
            String heightStr = this.application.userProps.getProperty("BIBLE_TAB_HEIGHT");

            if (!SwingHelper.isBlank(heightStr))
            {
                theight = SwingHelper.parseInt(heightStr);
            }
        }

        if (theight <= 0)
        {
            theight = this.bookTabs.getTabAreaHeight();
        }

        Dimension size = this.bookTabs.getMaximumSize();

        if (theight > 0 && size.height != theight)
        {
            this.bookTabs.setPreferredSize(new Dimension(50, theight));
            this.bookTabs.setMaximumSize(new Dimension(50, theight));
            this.bookTabs.setMinimumSize(new Dimension(50, theight));

            // Revalidation is requested only once mainPanel exists, that is after the constructor
            // has finished.
            if (this.mainPanel != null)
            {
                this.bookTabs.revalidate();
            }

            String value = new StringBuilder().append(theight).toString();
            this.application.userProps.setProperty("BIBLE_TAB_HEIGHT", value);
        }
    }

    /**
     * Decides for each toolbar row whether its second toolbar fits beside the first. The first
     * toolbar's constraints are read from the row's GridBagLayout and cloned; the clone is set to
     * row 1 column 0 when the two widths plus 10 exceed topPanel's width, else to row 0 column 1,
     * and applied to the second toolbar. Example: 420 + 380 + 10 = 810 against a 700-pixel
     * topPanel puts the action toolbar on a second row. Before layout every width is 0 and the
     * side-by-side cell is chosen.
     */
    public final void relayoutToolBars()
    {
        GridBagLayout layout;
        GridBagConstraints constraints;
        GridBagConstraints viewConstraints = (GridBagConstraints) (constraints = (layout = (GridBagLayout) this.leftPanel.getLayout()).getConstraints(this.viewToolBar)).clone();
        int allwidth = this.viewToolBar.getWidth() + this.actionToolBar.getWidth() + 10;

        // move the second toolbar to the next row when both do not fit (10 for gaps)
        if (allwidth > this.topPanel.getWidth())
        {
            viewConstraints.gridy = 1;
            viewConstraints.gridx = 0;
        }
        else
        {
            viewConstraints.gridy = 0;
            viewConstraints.gridx = 1;
        }

        // relayout panel if its place has been changed
        if (constraints.gridy != viewConstraints.gridy || constraints.gridx != viewConstraints.gridx)
        {
            layout.setConstraints(actionToolBar, viewConstraints);
            this.leftPanel.revalidate();
        }

        // The same rule is applied to the highlight and settings toolbars in toolBarPanel.
        GridBagLayout highLayout;
        GridBagConstraints highConstraints;
        GridBagConstraints settingsConstraints = (GridBagConstraints) (highConstraints = (highLayout = (GridBagLayout) toolBarPanel.getLayout()).getConstraints(highlightToolBar)).clone();
        allwidth = this.highlightToolBar.getWidth() + this.settingsToolBar.getWidth() + 10;

        if (allwidth > this.topPanel.getWidth())
        {
            settingsConstraints.gridy = 1;
            settingsConstraints.gridx = 0;
        }
        else
        {
            settingsConstraints.gridy = 0;
            settingsConstraints.gridx = 1;
        }

        if (highConstraints.gridy != settingsConstraints.gridy || highConstraints.gridx != settingsConstraints.gridx)
        {
            highLayout.setConstraints(this.settingsToolBar, settingsConstraints);
            this.toolBarPanel.revalidate();
        }
    }

    /**
     * Does nothing when no module is current; otherwise opens a new chooser parented to mainPanel,
     * starting at the pane's last verse, and brings it to the front.
     */
    private void openVerseChooser()
    {
        SwordBible bible;

        if ((bible = this.getCurrentBible()) != null)
        {
            verseChooserDialog = new VerseChooserDialog(this.mainPanel, this, this.bibleTextPane.lastVerse);
            verseChooserDialog.showDialog();
            verseChooserDialog.toFront();
        }
    }

    /**
     * Gathers the modules whose features decide the toolbar button states: in compare or parallel
     * mode the modules named in the four translation boxes, in box order and skipping empty
     * choices; otherwise the current tab's module, if any. The result can be empty, and the update
     * methods skip null entries.
     */
    private ObjectStack collectSelectedVerses()
    {
        ObjectStack selection = new ObjectStack(4);

        if (getCompareMode() != 0)
        {
            // collect the bibles chosen in the compare/parallel boxes
            String bibleName;

            if ((bibleName = (String) this.primaryTranslationBox.getSelectedItem()) != null && !"".equals(bibleName))
            {
                selection.add(this.application.getBibleByName(bibleName));
            }

            if ((bibleName = (String) this.secondaryTranslationBox.getSelectedItem()) != null && !"".equals(bibleName))
            {
                selection.add(this.application.getBibleByName(bibleName));
            }

            if ((bibleName = (String) this.thirdTranslationBox.getSelectedItem()) != null && !"".equals(bibleName))
            {
                selection.add(this.application.getBibleByName(bibleName));
            }

            if ((bibleName = (String) this.fourthTranslationBox.getSelectedItem()) != null && !"".equals(bibleName))
            {
                selection.add(this.application.getBibleByName(bibleName));
            }
        }
        else
        {
            SwordBible bible;
            if ((bible = getCurrentBible()) != null)
            {
                selection.add(bible);
            }
        }

        return selection;
    }

    /**
     * Three states: with navigation disabled the search-result icon is shown and the chapter
     * buttons are disabled; otherwise the chapter buttons are enabled and the icon shows chapter
     * or verse mode. Call it after changing navigationEnabled or chapterMode.
     */
    public final void updateDisplayModeButton()
    {
        if (!this.navigationEnabled)
        {
            this.displayModeButton.setIcon(IconLibrary.getOneChapterFindIcon());
            this.previousChapterButton.setEnabled(false);
            this.nextChapterButton.setEnabled(false);
            return;
        }

        if (this.chapterMode)
        {
            this.displayModeButton.setIcon(IconLibrary.getOneChapterOnIcon());
            this.previousChapterButton.setEnabled(true);
            this.nextChapterButton.setEnabled(true);
            return;
        }

        this.displayModeButton.setIcon(IconLibrary.getOneChapterOffIcon());
        this.previousChapterButton.setEnabled(true);
        this.nextChapterButton.setEnabled(true);
    }

    /**
     * The icon follows strongNumbersShown, but the button is enabled only when at least one
     * collected module has Strong codes; with no module at all it is disabled. The morphology,
     * footnote and transliteration update methods follow the same pattern with their own feature
     * tests.
     */
    public final void updateStrongButton()
    {
        if (this.strongNumbersShown)
        {
            this.strongButton.setIcon(IconLibrary.getStrongOnIcon());
        }
        else
        {
            this.strongButton.setIcon(IconLibrary.getStrongOffIcon());
        }

        boolean enable = false;
        ObjectStack selection = this.collectSelectedVerses();

        for (int i = 0; i < selection.size(); i++)
        {
            SwordBible bible;

            if ((bible = (SwordBible) selection.get(i)) != null)
            {
                if (bible.hasStrongCodes())
                {
                    enable = true;
                }
            }
        }

        this.strongButton.setEnabled(enable);
    }

    /**
     * Same scheme as updateStrongButton, testing hasMorphCodes.
     */
    public final void updateMorphButton()
    {
        if (this.morphTagsShown)
        {
            this.morphButton.setIcon(IconLibrary.getMorphOnIcon());
        }
        else
        {
            this.morphButton.setIcon(IconLibrary.getMorphOffIcon());
        }

        boolean enable = false;
        ObjectStack selection = this.collectSelectedVerses();

        for (int i = 0; i < selection.size(); i++)
        {
            SwordBible bible;

            if ((bible = (SwordBible) selection.get(i)) != null)
            {
                if (bible.hasMorphCodes())
                {
                    enable = true;
                }
            }
        }

        this.morphButton.setEnabled(enable);
    }

    /**
     * The icon follows readerBubbleShown; the button is enabled when any collected module has
     * Strong, morphology or footnote codes.
     */
    public final void updateReaderBubbleButton()
    {
        if (this.readerBubbleShown)
        {
            this.readerBubbleButton.setIcon(IconLibrary.getBubbleOnIcon());
        }
        else
        {
            this.readerBubbleButton.setIcon(IconLibrary.getBubbleOffIcon());
        }

        boolean enable = false;
        ObjectStack selection = this.collectSelectedVerses();

        for (int i = 0; i < selection.size(); i++)
        {
            SwordBible bible;

            if ((bible = (SwordBible) selection.get(i)) != null)
            {
                if (bible.hasStrongCodes() || bible.hasMorphCodes() || bible.hasFootnoteCodes())
                {
                    enable = true;
                }
            }
        }

        this.readerBubbleButton.setEnabled(enable);
    }

    /**
     * Sets the icon from tabScrolling and switches the strip's layout policy only when it differs;
     * after a switch updateTabHeight(false) measures again, because wrapped tabs can occupy
     * several rows. The null check lets it run before the strip exists.
     */
    public final void updateTabScrollButton()
    {
        if (tabScrolling)
        {
            this.tabScrollButton.setIcon(IconLibrary.getTabScrollOnIcon());

            if (this.bookTabs != null && this.bookTabs.getTabLayoutPolicy() != JTabbedPane.SCROLL_TAB_LAYOUT)
            {
                this.bookTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
                updateTabHeight(false);
            }
        }
        else
        {
            this.tabScrollButton.setIcon(IconLibrary.getTabScrollOffIcon());

            if (this.bookTabs != null && this.bookTabs.getTabLayoutPolicy() != JTabbedPane.WRAP_TAB_LAYOUT)
            {
                this.bookTabs.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
                updateTabHeight(false);
            }
        }
    }

    public final void updateFootnoteButton()
    {
        if (this.footnotesShown)
        {
            this.footnoteButton.setIcon(IconLibrary.getFootnoteOnIcon());
        }
        else
        {
            this.footnoteButton.setIcon(IconLibrary.getFootnoteOffIcon());
        }

        boolean enable = false;
        ObjectStack selection = this.collectSelectedVerses();

        for (int i = 0; i < selection.size(); i++)
        {
            SwordBible bible;

            if ((bible = (SwordBible) selection.get(i)) != null)
            {
                if (bible.hasFootnoteCodes())
                {
                    enable = true;
                }
            }
        }

        this.footnoteButton.setEnabled(enable);
    }

    /**
     * The icon shows on when either Hebrew or Greek transliteration is on; the button is enabled
     * when any collected module reports isOriginalLanguage.
     */
    public final void updateTransliterationButton()
    {
        if (this.hebrewTranslitShown || this.greekTranslitShown)
        {
            this.transliterationButton.setIcon(IconLibrary.getPronunciationOnIcon());
        }
        else
        {
            this.transliterationButton.setIcon(IconLibrary.getPronunciationOffIcon());
        }

        boolean enable = false;
        ObjectStack selection = this.collectSelectedVerses();

        for (int i = 0; i < selection.size(); i++)
        {
            SwordBible bible;

            if ((bible = (SwordBible) selection.get(i)) != null)
            {
                if (bible.isOriginalLanguage())
                {
                    enable = true;
                }
            }
        }

        this.transliterationButton.setEnabled(enable);
    }

    /**
     * The speed buttons are visible only while autoScroller is set.
     */
    public final void updateScrollButton()
    {
        if (this.isScrolling())
        {
            this.scrollButton.setIcon(IconLibrary.getScrollOnIcon());
            this.scrollMinusButton.setVisible(true);
            this.scrollPlusButton.setVisible(true);
        }
        else
        {
            this.scrollButton.setIcon(IconLibrary.getScrollOffIcon());
            this.scrollMinusButton.setVisible(false);
            this.scrollPlusButton.setVisible(false);
        }
    }

    /**
     * Shows the stop icon only when the shared audio player exists and reports that it is playing.
     */
    public final void updateReadButton()
    {
        if (BibleDiscovery.audioPlayer != null && BibleDiscovery.audioPlayer.isPlaying())
        {
            this.readButton.setIcon(IconLibrary.getReadingStopIcon());
        }
        else
        {
            this.readButton.setIcon(IconLibrary.getReadingStartIcon());
        }
    }

    /**
     * Unlike the other feature buttons, enablement depends only on whether the session has any
     * cross-reference module names, not on the selected modules.
     */
    public final void updateCrossRefButton()
    {
        if (this.crossRefsShown)
        {
            this.crossRefButton.setIcon(IconLibrary.getReferenceOnIcon());
        }
        else
        {
            this.crossRefButton.setIcon(IconLibrary.getReferenceOffIcon());
        }

        boolean enable = false;

        if (this.application.referenceNames.size() != 0)
        {
            enable = true;
        }

        this.crossRefButton.setEnabled(enable);
    }

    /**
     * Rebuilds the styles for the current module with no size offset.
     */
    public final void refreshText()
    {
        showText(null, 0);
    }

    /**
     * Rebuilds the styles for the given module, or for the current one when null, with no size
     * offset.
     */
    public final void showText(SwordBible bible)
    {
        showText(bible, 0);
    }

    // rebuilds the text attribute sets from the display preferences
    public final void showText(SwordBible bible, int sizeOffset)
    {
        // Styles are written to styler.pane, the view the VerseDisplayer holds; the VerseDisplayer
        // was constructed with this frame.
        VerseDisplayer styler = this.verseDisplayer;

        // With no module given, the pane's current module is used; when there is none there
        // either, the empty name selects the default preferences throughout.
        if (bible == null)
        {
            bible = styler.pane.getCurrentBible();
        }

        String name;

        if (bible == null)
        {
            name = "";
        }
        else
        {
            name = bible.getBibleType();
        }

        String fontName;

        // tell once that the text needs a font of its own
        if (bible != null && !bible.isFontNoticeShown() && (fontName = bible.getDefaultFontName()) != null && !"".equals(fontName)
                && !styler.pane.attributeKeys.hasSetting(bible.getDirection(), bible.getBibleType()))
        {
            // The notice appears only when the module names a non-empty default font, its notice
            // flag is still clear, and the preferences hold no setting under the module's
            // direction and type. The question key combines type and version, and setting the flag
            // afterwards keeps this module object from showing it again.
            String questionKey = "QUESTION_REQUIRES_DEFAULT_FONT_" + bible.getBibleType() + "_" + bible.getVersion();
            styler.manager.showMessage(bible.getBibleType(),
                    bible.getBibleType() + " - " + bible.getModuleName() + "\n\n"
                            + styler.utils.translate("To display this text you need the following preinstalled font:") + " " + fontName,
                    questionKey, true);
            bible.setFontNoticeShown(true);
        }

        MainFrame view = styler.pane;
        DisplayPreferences prefs = view.attributeKeys;
        // Base values come from the default BIBLE_KEY settings and text values from the module's
        // own name; verse numbers and plain verse text use the base values, transliteration the
        // module's values.
        int baseSize = prefs.getFontSize(DisplayPreferences.BIBLE_KEY, "");
        int textSize = prefs.getFontSize(DisplayPreferences.BIBLE_KEY, name);
        String baseFamily = prefs.getFontName(DisplayPreferences.BIBLE_KEY, "");
        String textFamily = prefs.getFontName(DisplayPreferences.BIBLE_KEY, name);
        int baseStyle = prefs.getFontStyle(DisplayPreferences.BIBLE_KEY, "");
        int textStyle = prefs.getFontStyle(DisplayPreferences.BIBLE_KEY, name);
        // The verse-number colour comes from the default BIBLE_BOOK_KEY setting and is reused for
        // underlined text.
        Color numberColor = prefs.getForegroundColor(DisplayPreferences.BIBLE_BOOK_KEY, "");
        Color textColor = prefs.getForegroundColor(DisplayPreferences.BIBLE_KEY, name);

        view.verseNumberStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.verseNumberStyle, numberColor);
        StyleConstants.setFontFamily(view.verseNumberStyle, baseFamily);
        BibleSession.applyFontStyle(view.verseNumberStyle, baseStyle);
        // Every size adds sizeOffset. Example: base 14, module 16 and offset 2 give verse numbers
        // and verse text 16, transliteration 18, and underlined text 16 - 3 + 2 = 15.
        StyleConstants.setFontSize(view.verseNumberStyle, baseSize + sizeOffset);

        view.verseTextStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.verseTextStyle, prefs.getForegroundColor(DisplayPreferences.BIBLE_KEY, ""));
        StyleConstants.setFontFamily(view.verseTextStyle, baseFamily);
        BibleSession.applyFontStyle(view.verseTextStyle, baseStyle);
        StyleConstants.setFontSize(view.verseTextStyle, baseSize + sizeOffset);

        view.transliterationStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.transliterationStyle, textColor);
        StyleConstants.setFontFamily(view.transliterationStyle, textFamily);
        BibleSession.applyFontStyle(view.transliterationStyle, textStyle);
        StyleConstants.setFontSize(view.transliterationStyle, textSize + sizeOffset);

        // Each highlight variant copies its plain style and adds the default SEARCH_KEY background
        // colour.
        view.transliterationHighlightStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.transliterationHighlightStyle, textColor);
        StyleConstants.setBackground(view.transliterationHighlightStyle, prefs.getBackgroundColor(DisplayPreferences.SEARCH_KEY, ""));
        StyleConstants.setFontFamily(view.transliterationHighlightStyle, textFamily);
        BibleSession.applyFontStyle(view.transliterationHighlightStyle, textStyle);
        StyleConstants.setFontSize(view.transliterationHighlightStyle, textSize + sizeOffset);

        // The Strong, morphology, footnote, cross-reference, heading and title styles each read
        // colour, family, style and size from their own category under the module name.
        view.strongNumberStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.strongNumberStyle, prefs.getForegroundColor(DisplayPreferences.BIBLE_STRONG_KEY, name));
        StyleConstants.setFontFamily(view.strongNumberStyle, prefs.getFontName(DisplayPreferences.BIBLE_STRONG_KEY, name));
        BibleSession.applyFontStyle(view.strongNumberStyle, prefs.getFontStyle(DisplayPreferences.BIBLE_STRONG_KEY, name));
        StyleConstants.setFontSize(view.strongNumberStyle, prefs.getFontSize(DisplayPreferences.BIBLE_STRONG_KEY, name) + sizeOffset);

        view.strongNumberHighlightStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.strongNumberHighlightStyle, prefs.getForegroundColor(DisplayPreferences.BIBLE_STRONG_KEY, name));
        StyleConstants.setBackground(view.strongNumberHighlightStyle, prefs.getBackgroundColor(DisplayPreferences.SEARCH_KEY, ""));
        StyleConstants.setFontFamily(view.strongNumberHighlightStyle, prefs.getFontName(DisplayPreferences.BIBLE_STRONG_KEY, name));
        BibleSession.applyFontStyle(view.strongNumberHighlightStyle, prefs.getFontStyle(DisplayPreferences.BIBLE_STRONG_KEY, name));
        StyleConstants.setFontSize(view.strongNumberHighlightStyle, prefs.getFontSize(DisplayPreferences.BIBLE_STRONG_KEY, name) + sizeOffset);

        view.morphTagStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.morphTagStyle, prefs.getForegroundColor(DisplayPreferences.BIBLE_MORPH_KEY, name));
        StyleConstants.setFontFamily(view.morphTagStyle, prefs.getFontName(DisplayPreferences.BIBLE_MORPH_KEY, name));
        BibleSession.applyFontStyle(view.morphTagStyle, prefs.getFontStyle(DisplayPreferences.BIBLE_MORPH_KEY, name));
        StyleConstants.setFontSize(view.morphTagStyle, prefs.getFontSize(DisplayPreferences.BIBLE_MORPH_KEY, name) + sizeOffset);

        view.morphTagHighlightStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.morphTagHighlightStyle, prefs.getForegroundColor(DisplayPreferences.BIBLE_MORPH_KEY, name));
        StyleConstants.setBackground(view.morphTagHighlightStyle, prefs.getBackgroundColor(DisplayPreferences.SEARCH_KEY, ""));
        StyleConstants.setFontFamily(view.morphTagHighlightStyle, prefs.getFontName(DisplayPreferences.BIBLE_MORPH_KEY, name));
        BibleSession.applyFontStyle(view.morphTagHighlightStyle, prefs.getFontStyle(DisplayPreferences.BIBLE_MORPH_KEY, name));
        StyleConstants.setFontSize(view.morphTagHighlightStyle, prefs.getFontSize(DisplayPreferences.BIBLE_MORPH_KEY, name) + sizeOffset);

        view.footnoteStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.footnoteStyle, prefs.getForegroundColor(DisplayPreferences.FOOTNOTE, name));
        StyleConstants.setFontFamily(view.footnoteStyle, prefs.getFontName(DisplayPreferences.FOOTNOTE, name));
        // Footnote and cross-reference styles, and their highlight variants, are superscript.
        StyleConstants.setSuperscript(view.footnoteStyle, true);
        BibleSession.applyFontStyle(view.footnoteStyle, prefs.getFontStyle(DisplayPreferences.FOOTNOTE, name));
        StyleConstants.setFontSize(view.footnoteStyle, prefs.getFontSize(DisplayPreferences.FOOTNOTE, name) + sizeOffset);

        view.footnoteHighlightStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.footnoteHighlightStyle, prefs.getForegroundColor(DisplayPreferences.FOOTNOTE, name));
        StyleConstants.setBackground(view.footnoteHighlightStyle, prefs.getBackgroundColor(DisplayPreferences.SEARCH_KEY, ""));
        StyleConstants.setFontFamily(view.footnoteHighlightStyle, prefs.getFontName(DisplayPreferences.FOOTNOTE, name));
        StyleConstants.setSuperscript(view.footnoteHighlightStyle, true);
        BibleSession.applyFontStyle(view.footnoteHighlightStyle, prefs.getFontStyle(DisplayPreferences.FOOTNOTE, name));
        StyleConstants.setFontSize(view.footnoteHighlightStyle, prefs.getFontSize(DisplayPreferences.FOOTNOTE, name) + sizeOffset);

        view.crossRefStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.crossRefStyle, prefs.getForegroundColor(DisplayPreferences.CROSS_REFERENCE, name));
        StyleConstants.setFontFamily(view.crossRefStyle, prefs.getFontName(DisplayPreferences.CROSS_REFERENCE, name));
        StyleConstants.setSuperscript(view.crossRefStyle, true);
        BibleSession.applyFontStyle(view.crossRefStyle, prefs.getFontStyle(DisplayPreferences.CROSS_REFERENCE, name));
        StyleConstants.setFontSize(view.crossRefStyle, prefs.getFontSize(DisplayPreferences.CROSS_REFERENCE, name) + sizeOffset);

        view.headingStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.headingStyle, prefs.getForegroundColor(DisplayPreferences.HEADING, name));
        StyleConstants.setFontFamily(view.headingStyle, prefs.getFontName(DisplayPreferences.HEADING, name));
        BibleSession.applyFontStyle(view.headingStyle, prefs.getFontStyle(DisplayPreferences.HEADING, name));
        StyleConstants.setFontSize(view.headingStyle, prefs.getFontSize(DisplayPreferences.HEADING, name) + sizeOffset);

        view.titleStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.titleStyle, prefs.getForegroundColor(DisplayPreferences.TITLE, name));
        StyleConstants.setFontFamily(view.titleStyle, prefs.getFontName(DisplayPreferences.TITLE, name));
        BibleSession.applyFontStyle(view.titleStyle, prefs.getFontStyle(DisplayPreferences.TITLE, name));
        StyleConstants.setFontSize(view.titleStyle, prefs.getFontSize(DisplayPreferences.TITLE, name) + sizeOffset);

        view.underlinedStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(view.underlinedStyle, numberColor);
        StyleConstants.setFontFamily(view.underlinedStyle, baseFamily);
        BibleSession.applyFontStyle(view.underlinedStyle, baseStyle);
        // Underlined text is 3 points smaller than the module text size but uses the base family
        // and style and the verse-number colour.
        StyleConstants.setFontSize(view.underlinedStyle, textSize - 3 + sizeOffset);
        StyleConstants.setUnderline(view.underlinedStyle, true);

        view.defaultStyle = new SimpleAttributeSet();
        // Paragraph attributes only: a hanging indent in which the first line starts 25 points
        // left of the 30-point left margin, at 5, and wrapped lines start at 30, with a 5-point
        // right indent and 5 points above each paragraph.
        StyleConstants.setFirstLineIndent(view.defaultStyle, -25.0F);
        StyleConstants.setLeftIndent(view.defaultStyle, 30.0F);
        StyleConstants.setRightIndent(view.defaultStyle, 5.0F);
        StyleConstants.setSpaceAbove(view.defaultStyle, 5.0F);

        // Same right indent and spacing as defaultStyle, without the hanging indent.
        view.spacedStyle = new SimpleAttributeSet();
        StyleConstants.setRightIndent(view.spacedStyle, 5.0F);
        StyleConstants.setSpaceAbove(view.spacedStyle, 5.0F);
    }

    // changes the font sizes of the default settings and of every bible with own settings
    private void adjustFontSize(int fadj)
    {
        // Pass -1 handles the defaults under the empty name, then one pass runs per module in the
        // manager's list. The default BIBLE_KEY size guards the whole call: growing stops when it
        // is above 70 and shrinking when it is below 8, so steps of 1 keep it between 7 and 71.
        // Example: a default of 71 with fadj 1 returns without changing anything, while 70 becomes
        // 71.
        VerseDisplayer styler = this.verseDisplayer;
        DisplayPreferences prefs = styler.pane.attributeKeys;

        for (int i = -1; i < styler.manager.bibles.size(); i++)
        {
            String name;

            if (i == -1)
            {
                name = "";

                if (fadj > 0)
                {
                    if (prefs.getFontSize(DisplayPreferences.BIBLE_KEY, name) > 70)
                    {
                        return;
                    }
                }
                else if (prefs.getFontSize(DisplayPreferences.BIBLE_KEY, name) < 8)
                {
                    return;
                }
            }
            else
            {
                SwordBible bible;

                // A null module falls back to the empty name, so its pass adjusts the default
                // settings as well.
                if ((bible = (SwordBible) styler.manager.bibles.get(i)) == null)
                {
                    name = "";
                }
                else
                {
                    name = bible.getBibleType();
                }
            }

            // A category changes for a module only when the module has its own setting there,
            // while the defaults change in every category; BIBLE_BOOK_KEY sizes are not touched.
            if (prefs.hasSetting(DisplayPreferences.BIBLE_KEY, name) || "".equals(name))
            {
                prefs.setFontSize(DisplayPreferences.BIBLE_KEY, name, prefs.getFontSize(DisplayPreferences.BIBLE_KEY, name) + fadj);
            }

            if (prefs.hasSetting(DisplayPreferences.BIBLE_STRONG_KEY, name) || "".equals(name))
            {
                prefs.setFontSize(DisplayPreferences.BIBLE_STRONG_KEY, name, prefs.getFontSize(DisplayPreferences.BIBLE_STRONG_KEY, name) + fadj);
            }

            if (prefs.hasSetting(DisplayPreferences.BIBLE_MORPH_KEY, name) || "".equals(name))
            {
                prefs.setFontSize(DisplayPreferences.BIBLE_MORPH_KEY, name, prefs.getFontSize(DisplayPreferences.BIBLE_MORPH_KEY, name) + fadj);
            }

            if (prefs.hasSetting(DisplayPreferences.FOOTNOTE, name) || "".equals(name))
            {
                prefs.setFontSize(DisplayPreferences.FOOTNOTE, name, prefs.getFontSize(DisplayPreferences.FOOTNOTE, name) + fadj);
            }

            if (prefs.hasSetting(DisplayPreferences.CROSS_REFERENCE, name) || "".equals(name))
            {
                prefs.setFontSize(DisplayPreferences.CROSS_REFERENCE, name, prefs.getFontSize(DisplayPreferences.CROSS_REFERENCE, name) + fadj);
            }

            if (prefs.hasSetting(DisplayPreferences.HEADING, name) || "".equals(name))
            {
                prefs.setFontSize(DisplayPreferences.HEADING, name, prefs.getFontSize(DisplayPreferences.HEADING, name) + fadj);
            }

            if (prefs.hasSetting(DisplayPreferences.TITLE, name) || "".equals(name))
            {
                prefs.setFontSize(DisplayPreferences.TITLE, name, prefs.getFontSize(DisplayPreferences.TITLE, name) + fadj);
            }
        }
    }

    /**
     * Embedded frames use the base key; stand-alone frames use the _HORIZONTAL variant when the
     * main view's horizontal flag is false, so each orientation keeps its own divider position.
     */
    public final String getDividerKey()
    {
        String key = "BIBLE_DIVIDERLOCATION2";

        if (!this.embedded && !BibleSession.mainFrame.mainView.horizontal)
        {
            key = "BIBLE_DIVIDERLOCATION2_HORIZONTAL";
        }

        return key;
    }

    public final void updateTranslationPanel()
    {
        // Visible for compare mode (1) and parallel mode (2), hidden for normal mode (0).
        this.translationPanel.setVisible(getCompareMode() != 0);
    }

    /**
     * In compare or parallel mode the primary translation box decides and an empty selection gives
     * null; otherwise the selected tab's label is looked up as a module name.
     */
    public final SwordBible getCurrentBible()
    {
        SwordBible bible;
        String name = getSelectedTabName();

        if ("_COMPARE_".equals(name) || "_PARALLEL_".equals(name))
        {
            name = (String) this.primaryTranslationBox.getSelectedItem();

            if (name != null && !"".equals(name))
            {
                bible = this.application.getBibleByName(name);
            }
            else
            {
                bible = null;
            }
        }
        else
        {
            bible = this.application.getBibleByName(name);
        }

        return bible;
    }

    /**
     * Finds the module's stored position in bibleNames and maps it to the visible tab index; a
     * hidden module maps to -1 and is left unselected. setSelectedIndex is skipped when the tab is
     * already selected, and the search stops at the first matching name.
     */
    public final void selectTab(String bibleName)
    {
        for (int i = 0; i < this.application.bibleNames.size(); i++)
        {
            String s = (String) this.application.bibleNames.get(i);

            if (s.equals(bibleName))
            {
                int index = this.bookTabs.toCurrentIndex(i);

                if (index != -1 && this.bookTabs.getSelectedIndex() != index)
                {
                    this.bookTabs.setSelectedIndex(index);
                }

                break;
            }
        }
    }

    /**
     * Null while the tab strip has not been built, or when no tab is selected.
     */
    public final String getSelectedTabName()
    {
        return this.bookTabs == null ? null : this.getTabNameAt(this.bookTabs.getSelectedIndex());
    }

    /**
     * Reads the label of the TitledPanel returned by getTabComponent; any other component, a null
     * component or a negative index gives null.
     */
    private String getTabNameAt(int index)
    {
        if (index < 0)
        {
            return null;
        }
        else
        {
            Component c = this.bookTabs.getTabComponent(index);
            return c != null && c instanceof TitledPanel ? ((TitledPanel) c).label : null;
        }
    }

    // 0: normal mode, 1: compare mode, 2: parallel mode
    public final int getCompareMode()
    {
        // Unlike getSelectedTabName it reads bookTabs without a null check, so it must not run
        // before the constructor has created the strip.
        String name = this.getTabNameAt(this.bookTabs.getSelectedIndex());
        return "_COMPARE_".equals(name) ? 1 : ("_PARALLEL_".equals(name) ? 2 : 0);
    }

    public final void showSearchResultsTab()
    {
        // Index 2 is the results tab because the constructor adds the chooser, search input and
        // results tabs in that order.
        this.tabbedPane.setSelectedIndex(2);
    }

    /**
     * Redisplays the last shown verse, clamping book, chapter and verse to at least 1, so an unset
     * last verse of 0, 0, 0 becomes 1, 1, 1. The stored search tag, result rows and selection
     * bounds are passed on; with navigation enabled the result rows are dropped first, so only a
     * search-result view keeps them.
     */
    public final void reloadBibleText() throws BadLocationException
    {
        if (this.navigationEnabled)
        {
            this.searchResults = null;
        }

        this.showReference(Math.max(this.bibleTextPane.lastVerse.book, 1),
                Math.max(this.bibleTextPane.lastVerse.chapter, 1),
                Math.max(this.bibleTextPane.lastVerse.verse, 1),
                null,
                (BibleSearch) this.bibleTextPane.lastVerse.tag,
                this.searchResults,
                this.selectionStart,
                this.selectionEnd);
    }

    /**
     * Both range methods pass 0 for book, chapter and verse and leave the target to
     * VerseDisplayer; the previous range passes selectionEnd - selectionStart as selend and the
     * next range selectionEnd + selectionStart, so start 20 and end 50 give 30 and 70.
     */
    public final void reloadPreviousRange() throws BadLocationException
    {
        this.showReference(0, 0, 0, null, (BibleSearch) this.bibleTextPane.lastVerse.tag, this.searchResults, this.selectionStart, this.selectionEnd - this.selectionStart);
    }

    public final void reloadNextRange() throws BadLocationException
    {
        this.showReference(0, 0, 0, null, (BibleSearch) this.bibleTextPane.lastVerse.tag, this.searchResults, this.selectionStart, this.selectionEnd + this.selectionStart);
    }

    /**
     * Shows a reference with no result rows and no selection bounds (-1, -1).
     */
    public final void showReference(int book, int chapter, int verse, String title, BibleSearch s) throws BadLocationException
    {
        this.showReference(book, chapter, verse, title, s, null, -1, -1);
    }

    /**
     * All display work happens in VerseDisplayer.displayVerse; a BadLocationException propagates
     * to the caller.
     */
    public final void showReference(final int book, final int chapter, final int verse, final String title, final BibleSearch s, final SqlRowSet sr, final int selstart, final int selend) throws BadLocationException
    {
        this.verseDisplayer.displayVerse(book, chapter, verse, title, s, sr, selstart, selend);
    }

    /**
     * Each history button is enabled exactly when its stack is non-empty; call after any change to
     * the undo stack.
     */
    public final void updateReferenceButtons()
    {
        this.previousReferenceButton.setEnabled(!this.bibleTextPane.undoStack.isBackStackEmpty());
        this.previousReferencesButton.setEnabled(!this.bibleTextPane.undoStack.isBackStackEmpty());
        this.nextReferenceButton.setEnabled(!this.bibleTextPane.undoStack.isForwardStackEmpty());
        this.nextReferencesButton.setEnabled(!this.bibleTextPane.undoStack.isForwardStackEmpty());
    }

    /**
     * Aims to bring the verse's start offset near the vertical middle. An offset beyond the
     * document length aborts; otherwise the caret collapses at the offset and, when the view
     * returns a rectangle for it, the target value is its y minus half the visible amount plus 20.
     * Example: y 1000 and a visible amount of 400 give 820. Exceptions are printed, not thrown.
     */
    protected final void scrollToVerse(int verse)
    {
        JScrollBar scrollBar = this.bibleScrollPane.getVerticalScrollBar();
        int pos = this.bibleTextPane.getVerseStartOffset(verse);

        try
        {
            int length = this.bibleTextPane.getDocument().getLength();

            if (length < pos)
            {
                return;
            }

            Rectangle scrollRectange = this.bibleTextPane.modelToView(pos);

            if (scrollRectange != null)
            {
                this.bibleTextPane.select(pos, pos);
                int value = scrollRectange.y - scrollBar.getVisibleAmount() / 2;
                ScrollValueTask svt;
                // The scroll value is applied by a ScrollValueTask posted to the event queue, so
                // it runs after the events already waiting there.
                EventQueue.invokeLater(svt = new ScrollValueTask(this, value + 20));
            }
            else
            {
                this.bibleTextPane.select(pos, pos);
            }
        }
        catch (Exception e)
        {
            SwingHelper.printDeveloperStack(e);
        }
    }

    /**
     * Remembers which module is selected by its stored index, then applies module visibility with
     * the change listener disabled so that hiding or showing tabs does not trigger a redraw each
     * time. Embedded strips hold only the compare and parallel tabs, so module visibility is not
     * applied there.
     */
    public final void refreshTabs()
    {
        int activeTabIndex = this.bookTabs.getSelectedIndex();
        int moduleIndex = this.bookTabs.toStoredIndex(activeTabIndex);
        this.tabChangeListener.enabled = false;

        if (!this.embedded)
        {
            for (int i = 0; i < this.application.bibleVisibility.size(); i++)
            {
                Boolean vis = (Boolean) this.application.bibleVisibility.get(i);
                ModuleBase bible = (ModuleBase) this.application.bibles.get(i);

                // A module entry with no loaded module is hidden regardless of its visibility
                // flag.
                if (bible == null)
                {
                    vis = new Boolean(false);
                }

                this.bookTabs.setTabVisible(i, vis.booleanValue());
            }
        }

        this.tabChangeListener.enabled = true;
        // The same module is reselected when it is still visible. If it was hidden, the strip's
        // selection moved while the listener was off, so the pane is forced to refresh and
        // stateChanged is called directly, but only once the session is initialized.
        int newIndex = this.bookTabs.toCurrentIndex(moduleIndex);

        if (newIndex != -1)
        {
            this.bookTabs.setSelectedIndex(newIndex);
        }
        else
        {
            int currentIndex = this.bookTabs.getSelectedIndex();

            if (currentIndex != -1)
            {
                this.bibleTextPane.forceRefresh = true;

                if (this.application.initialized)
                {
                    this.tabChangeListener.stateChanged(null);
                }
            }
        }
    }

    private boolean isScrolling()
    {
        return this.autoScroller == null ? false : true;
    }

    /**
     * Starting while a scroller is set does nothing; each start creates a new AutoScrollThread
     * bound to this frame.
     */
    private void startScroll()
    {
        try
        {
            if (this.autoScroller != null)
            {
                return;
            }

            this.autoScroller = new AutoScrollThread(this);
            this.autoScroller.start();
            this.updateScrollButton();
        }
        catch (Throwable e)
        {
            SwingHelper.instance.showException(e);
        }
    }

    /**
     * Only raises stopRequested on the thread and drops the reference at once, so isScrolling
     * becomes false immediately and a later start creates a fresh thread even if the old one is
     * still finishing.
     */
    public final void stopScroll()
    {
        try
        {
            if (this.autoScroller != null)
            {
                this.autoScroller.stopRequested = true;
            }

            this.autoScroller = null;
            this.updateScrollButton();
        }
        catch (Throwable e)
        {
            SwingHelper.instance.showException(e);
        }
    }

    /**
     * Handlers are consecutive if blocks rather than else-if, so one event can run more than one;
     * a return inside a handler skips all later ones. Any exception is shown through the
     * translator, and a failure while showing it is logged.
     */
    public final void actionPerformed(ActionEvent e)
    {
        try
        {
            // Every event except the three scroll commands stops auto-scrolling first, so any
            // other button or menu action ends it.
            if (!e.getActionCommand().equals("DISPLAY_BIBLE_SCROLL")
                    && !e.getActionCommand().equals("DISPLAY_BIBLE_SCROLL_PLUS")
                    && !e.getActionCommand().equals("DISPLAY_BIBLE_SCROLL_MINUS"))
            {
                this.stopScroll();
            }

            if (e.getActionCommand().equals("MOVE_TO_PREVIOUS_CHAPTER"))
            {
                if (!this.navigationEnabled)
                {
                    return;
                }

                SwordBible bible;

                if ((bible = this.getCurrentBible()) == null)
                {
                    return;
                }

                // The arithmetic assumes verse n of the shown chapter sits n - 1 rows after the
                // chapter's first row, and subtracting one starts at the row before the current
                // verse. At verse 1 of the table's first chapter the index is -1 and nothing
                // happens.
                int verseRowIndex = bible.findVerseRow(this.bibleTextPane.lastVerse.book, this.bibleTextPane.lastVerse.chapter);
                int rowIdx = verseRowIndex + (this.bibleTextPane.lastVerse.verse - 1);
                rowIdx--;

                if (rowIdx >= 0)
                {
                    int book = bible.dataTable.getIntegerValue(rowIdx, "BOOK");
                    int chapter = bible.dataTable.getIntegerValue(rowIdx, "CHAPTER");

                    // step back to the last verse of the previous chapter
                    for (int i = rowIdx; i >= 0; i--)
                    {
                        book = bible.dataTable.getIntegerValue(i, "BOOK");
                        chapter = bible.dataTable.getIntegerValue(i, "CHAPTER");

                        if (book != this.bibleTextPane.lastVerse.book || chapter != this.bibleTextPane.lastVerse.chapter)
                        {
                            break;
                        }
                    }

                    // Example: with chapter 3 starting at row 100 and current verse 3:5, the walk
                    // starts at row 103 and stops at row 99 in chapter 2, so 2:1 is shown. If the
                    // walk reaches row 0 without leaving the chapter, the current chapter is shown
                    // again from verse 1.
                    this.bibleTextPane.undoEnabled = false;
                    this.showReference(book, chapter, 1, null, (BibleSearch) this.bibleTextPane.lastVerse.tag);
                    this.bibleTextPane.undoEnabled = true;
                }
            }

            if (e.getActionCommand().equals("MOVE_TO_NEXT_CHAPTER"))
            {
                if (!this.navigationEnabled)
                {
                    return;
                }

                SwordBible bible;

                if ((bible = this.getCurrentBible()) == null)
                {
                    return;
                }

                // rowIdx is the row after the current verse; the forward walk stops at the first
                // row outside the current chapter and shows that row's verse. Example: with
                // chapter 3 in rows 100 to 129, at 3:5 the walk starts at 105 and stops at 130,
                // showing 4:1. With no later chapter it ends on the last row and shows that verse
                // of the current chapter.
                int verseRowCount = bible.dataTable.getRowCount2();
                int verseRowIndex = bible.findVerseRow(this.bibleTextPane.lastVerse.book, this.bibleTextPane.lastVerse.chapter);
                int rowIdx = verseRowIndex + (this.bibleTextPane.lastVerse.verse - 1);
                rowIdx++;

                if (rowIdx >= 0 && rowIdx <= verseRowCount - 1)
                {
                    int book = bible.dataTable.getIntegerValue(rowIdx, "BOOK");
                    int chapter = bible.dataTable.getIntegerValue(rowIdx, "CHAPTER");
                    int verse = bible.dataTable.getIntegerValue(rowIdx, "VERSE");

                    // step forward to the first verse of the next chapter
                    for (int i = rowIdx; i < verseRowCount; i++)
                    {
                        book = bible.dataTable.getIntegerValue(i, "BOOK");
                        chapter = bible.dataTable.getIntegerValue(i, "CHAPTER");
                        verse = bible.dataTable.getIntegerValue(i, "VERSE");

                        if (book != this.bibleTextPane.lastVerse.book || chapter != this.bibleTextPane.lastVerse.chapter)
                        {
                            break;
                        }
                    }

                    this.bibleTextPane.undoEnabled = false;
                    this.showReference(book, chapter, verse, null, (BibleSearch) this.bibleTextPane.lastVerse.tag);
                    this.bibleTextPane.undoEnabled = true;
                }
            }

            if (e.getActionCommand().equals("MOVE_TO_PREVIOUS_VERSE"))
            {
                SwordBible bible;

                if ((bible = this.getCurrentBible()) == null)
                {
                    return;
                }

                // Verse stepping acts only while result rows are held. The selection moves to the
                // previous result row; at the first row, and only with navigation enabled, the
                // verse before lastVerse in the module table is displayed instead.
                if (this.searchResults != null)
                {
                    if (this.bibleTextPane.currentVerseIndex <= 0)
                    {
                        if (this.navigationEnabled)
                        {
                            int verseRowIndex = bible.findVerseRow(this.bibleTextPane.lastVerse.book, this.bibleTextPane.lastVerse.chapter);
                            int rowIdx = verseRowIndex + (this.bibleTextPane.lastVerse.verse - 1);
                            rowIdx--;

                            if (rowIdx >= 0)
                            {
                                int book = bible.dataTable.getIntegerValue(rowIdx, "BOOK");
                                int chapter = bible.dataTable.getIntegerValue(rowIdx, "CHAPTER");
                                int verse = bible.dataTable.getIntegerValue(rowIdx, "VERSE");
                                this.bibleTextPane.undoEnabled = false;
                                this.showReference(book, chapter, verse, null, (BibleSearch) this.bibleTextPane.lastVerse.tag);
                                this.bibleTextPane.undoEnabled = true;
                            }
                        }
                    }
                    else
                    {
                        // The current row is unselected before its neighbour is selected, and
                        // scrolling uses whatever currentVerseIndex holds after those two calls.
                        this.bibleTextPane.selectVerse(this.bibleTextPane.currentVerseIndex, false);
                        this.bibleTextPane.selectVerse(this.bibleTextPane.currentVerseIndex - 1, true);
                        this.scrollToVerse(this.bibleTextPane.currentVerseIndex);
                    }
                }
            }

            if (e.getActionCommand().equals("MOVE_TO_NEXT_VERSE"))
            {
                SwordBible bible;

                if ((bible = this.getCurrentBible()) == null)
                {
                    return;
                }

                // Mirror of the previous-verse handler: at or past the last result row (row count
                // minus one) the verse after lastVerse in the module table is shown, otherwise the
                // next result row is selected.
                if (this.searchResults != null)
                {
                    if (this.bibleTextPane.currentVerseIndex >= this.searchResults.getRowCount2() - 1)
                    {
                        if (this.navigationEnabled)
                        {
                            int verseRowCount = bible.dataTable.getRowCount2();
                            int verseRowIndex = bible.findVerseRow(this.bibleTextPane.lastVerse.book, this.bibleTextPane.lastVerse.chapter);
                            int rowIdx = verseRowIndex + (this.bibleTextPane.lastVerse.verse - 1);
                            rowIdx++;

                            if (rowIdx >= 0 && rowIdx <= verseRowCount - 1)
                            {
                                int book = bible.dataTable.getIntegerValue(rowIdx, "BOOK");
                                int chapter = bible.dataTable.getIntegerValue(rowIdx, "CHAPTER");
                                int verse = bible.dataTable.getIntegerValue(rowIdx, "VERSE");
                                this.bibleTextPane.undoEnabled = false;
                                this.showReference(book, chapter, verse, null, (BibleSearch) this.bibleTextPane.lastVerse.tag);
                                this.bibleTextPane.undoEnabled = true;
                            }
                        }
                    }
                    else
                    {
                        this.bibleTextPane.selectVerse(this.bibleTextPane.currentVerseIndex, false);
                        this.bibleTextPane.selectVerse(this.bibleTextPane.currentVerseIndex + 1, true);
                        this.scrollToVerse(this.bibleTextPane.currentVerseIndex);
                    }
                }
            }

            if (e.getSource() == this.copyButton)
            {
                this.bibleTextPane.copySelection();
            }

            SwordBible bible;

            // The copy dialog starts at the last verse and receives the result rows only when
            // navigation is disabled.
            if (e.getActionCommand().equals("COPYVERSES"))
            {
                if ((bible = this.getCurrentBible()) != null)
                {
                    CopyVersesDialog vcd;

                    // With navigation enabled the dialog is given null instead of the result rows.
                    if (this.navigationEnabled)
                    {
                        (vcd = new CopyVersesDialog(this, this.bibleTextPane.lastVerse.book, this.bibleTextPane.lastVerse.chapter, this.bibleTextPane.lastVerse.verse, null)).showDialog();
                    }
                    else
                    {
                        (vcd = new CopyVersesDialog(this, this.bibleTextPane.lastVerse.book, this.bibleTextPane.lastVerse.chapter, this.bibleTextPane.lastVerse.verse, this.searchResults)).showDialog();
                    }
                }
            }

            TaggedMenuItem source;

            Version verse;
            // The menu item's data carries the target verse; book 0 means no target. The main
            // window is brought to the front after the verse is shown.
            if (e.getActionCommand().equals("GO_TO_VERSE"))
            {
                verse = (Version) (source = (TaggedMenuItem) e.getSource()).data;

                if (verse.book != 0)
                {
                    this.showReference(verse.book, verse.chapter, verse.verse, null, null);
                    BibleSession.mainFrame.toFront();
                }
            }

            // goBack returns the entry to show, and the redisplay runs with undoEnabled cleared.
            if (e.getActionCommand().equals("BIBLE_PREVIOUS_REFERENCE"))
            {
                if (!this.bibleTextPane.undoStack.isBackStackEmpty())
                {
                    Version vr = (Version) this.bibleTextPane.undoStack.goBack();
                    this.bibleTextPane.undoEnabled = false;
                    this.showReference(vr.book, vr.chapter, vr.verse, vr.label, (BibleSearch) vr.tag);
                    this.bibleTextPane.undoEnabled = true;
                }
            }

            // The menu item's data is a step count; goBack is called that many times and only the
            // last entry returned is shown, so data 3 moves back three entries at once.
            if (e.getActionCommand().equals("BIBLE_GO_TO_PREV_REFERENCE"))
            {
                int jumps = (Integer) (source = (TaggedMenuItem) e.getSource()).data;
                Version vr = null;

                for (int i = 0; i < jumps; i++)
                {
                    vr = (Version) this.bibleTextPane.undoStack.goBack();
                }

                this.bibleTextPane.undoEnabled = false;
                this.showReference(vr.book, vr.chapter, vr.verse, vr.label, (BibleSearch) vr.tag);
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("BIBLE_PREVIOUS_REFERENCES"))
            {
                JPopupMenu prevMenu = new JPopupMenu();

                // Entries are listed from the top of the back stack downward, and each item's data
                // is its distance from the top: with 5 entries, index 4 gets 1 and index 3 gets 2.
                // At most 15 items are added.
                for (int i = this.bibleTextPane.undoStack.backStack.size() - 1; i >= 0; i--)
                {
                    Version vr = (Version) this.bibleTextPane.undoStack.backStack.get(i);
                    String vs = this.application.formatReference(vr.book, vr.chapter, vr.verse);

                    if (!SwingHelper.isBlank(vr.label))
                    {
                        vs += "  (" + vr.label + ")";
                    }

                    TaggedMenuItem mi;
                    (mi = new TaggedMenuItem()).data = new Integer(this.bibleTextPane.undoStack.backStack.size() - i);
                    mi.setText(vs);
                    mi.setActionCommand("BIBLE_GO_TO_PREV_REFERENCE");
                    mi.addActionListener(this);
                    prevMenu.add(mi);

                    if (prevMenu.getComponentCount() >= 15)
                    {
                        break;
                    }
                }

                // The popup opens below the dropdown button, aligned with the x position of the
                // single-step button.
                prevMenu.show(this.navigationToolBar, this.previousReferenceButton.getX(), this.previousReferencesButton.getY() + this.previousReferencesButton.getHeight());
            }

            // goForward returns the entry to show, and the redisplay runs with undoEnabled
            // cleared.
            if (e.getActionCommand().equals("BIBLE_NEXT_REFERENCE"))
            {
                if (!this.bibleTextPane.undoStack.isForwardStackEmpty())
                {
                    Version vr = (Version) this.bibleTextPane.undoStack.goForward();
                    this.bibleTextPane.undoEnabled = false;
                    this.showReference(vr.book, vr.chapter, vr.verse, vr.label, (BibleSearch) vr.tag);
                    this.bibleTextPane.undoEnabled = true;
                }
            }

            // Same stepping as the back jump, calling goForward the number of times held in the
            // item's data.
            if (e.getActionCommand().equals("BIBLE_GO_TO_NEXT_REFERENCE"))
            {
                int jumps = (Integer) (source = (TaggedMenuItem) e.getSource()).data;
                Version vr = null;

                for (int i = 0; i < jumps; i++)
                {
                    vr = (Version) this.bibleTextPane.undoStack.goForward();
                }

                this.bibleTextPane.undoEnabled = false;
                this.showReference(vr.book, vr.chapter, vr.verse, vr.label, (BibleSearch) vr.tag);
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("BIBLE_NEXT_REFERENCES"))
            {
                JPopupMenu nextMenu = new JPopupMenu();

                // Same listing as the back menu, built from the forward stack with the same
                // 15-item limit.
                for (int i = this.bibleTextPane.undoStack.forwardStack.size() - 1; i >= 0; i--)
                {
                    Version vr = (Version) this.bibleTextPane.undoStack.forwardStack.get(i);
                    String vs = this.application.formatReference(vr.book, vr.chapter, vr.verse);

                    if (!SwingHelper.isBlank(vr.label))
                    {
                        vs += "  (" + vr.label + ")";
                    }

                    TaggedMenuItem mi;
                    (mi = new TaggedMenuItem()).data = new Integer(this.bibleTextPane.undoStack.forwardStack.size() - i);
                    mi.setText(vs);
                    mi.setActionCommand("BIBLE_GO_TO_NEXT_REFERENCE");
                    mi.addActionListener(this);
                    nextMenu.add(mi);

                    if (nextMenu.getComponentCount() >= 15)
                    {
                        break;
                    }
                }

                nextMenu.show(this.navigationToolBar, this.nextReferenceButton.getX(), this.nextReferencesButton.getY() + this.nextReferencesButton.getHeight());
            }

            if (e.getActionCommand().equals("BIBLE_HISTORY"))
            {
                // Opens the history window over the text pane's static highlight cache.
                HistoryDialog hd;
                (hd = new HistoryDialog(HighlightTextPane.highlightCache, this, null)).setVisible(true);
            }

            // Zooming changes the stored preferences by one point, then redisplays the last verse
            // with forceRefresh; when adjustFontSize has reached its limit the redisplay still
            // happens with unchanged sizes.
            if (e.getActionCommand().equals("BIBLE_ZOOM_IN"))
            {
                this.bibleTextPane.forceRefresh = true;
                this.adjustFontSize(1);
                Version vr = this.bibleTextPane.lastVerse;
                this.bibleTextPane.undoEnabled = false;
                this.showReference(vr.book, vr.chapter, vr.verse, vr.label, (BibleSearch) vr.tag);
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("BIBLE_ZOOM_OUT"))
            {
                this.bibleTextPane.forceRefresh = true;
                this.adjustFontSize(-1);
                Version vr = this.bibleTextPane.lastVerse;
                this.bibleTextPane.undoEnabled = false;
                this.showReference(vr.book, vr.chapter, vr.verse, vr.label, (BibleSearch) vr.tag);
                this.bibleTextPane.undoEnabled = true;
            }

            // Any of the four boxes, matched by source and gated by refreshOnChange, redraws the
            // text and refreshes every toolbar state, since the set of modules those states are
            // tested against has changed.
            if ((e.getSource() == this.primaryTranslationBox
                    || e.getSource() == this.secondaryTranslationBox
                    || e.getSource() == this.thirdTranslationBox
                    || e.getSource() == this.fourthTranslationBox)
                    && this.refreshOnChange)
            {
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
                this.updateDisplayModeButton();
                this.updateStrongButton();
                this.updateMorphButton();
                this.updateReaderBubbleButton();
                this.updateFootnoteButton();
                this.updateTransliterationButton();
                this.updateCrossRefButton();
                this.updateScrollButton();
                this.updateTabScrollButton();
            }

            if (e.getActionCommand().equals("BIBLE_BOOK_TEXTFIELD"))
            {
                // A null text is treated as empty and commas become colons before splitting, so
                // "John 3,16" is read as "John 3:16". splitText yields strings and references;
                // strings are skipped, only the first reference is shown and the field text is
                // then selected for the next entry. If no reference is found nothing is displayed.
                String bookfield = this.referenceField.getText();

                if (bookfield == null)
                {
                    bookfield = "";
                }

                bookfield = SwingHelper.replaceAll(bookfield, ",", ":");
                ObjectStack refs = this.application.splitText(bookfield);

                for (int i = 0; i < refs.size(); i++)
                {
                    if (!(refs.get(i) instanceof String))
                    {
                        Version verseRef = (Version) refs.get(i);
                        this.bibleTextPane.forceRefresh = true;
                        this.showReference(verseRef.book, verseRef.chapter, verseRef.verse, verseRef.label, null);
                        this.referenceField.selectAll();
                        break;
                    }
                }
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_MODE"))
            {
                // The popup offers one item per display mode and disables the item for the mode
                // already in effect; the search-result item also needs a current search in bible
                // mode. The one-verse item is added only when this frame is not the main view's
                // text panel.
                JPopupMenu displayMenu = new JPopupMenu();
                TaggedMenuItem mi;
                (mi = new TaggedMenuItem()).setText(this.translator.translate("Display one chapter in Bible panel"));
                mi.setActionCommand("DISPLAY_BIBLE_MODE_CHAPTER");
                mi.setIcon(IconLibrary.getOneChapterOnIcon());
                mi.addActionListener(this);
                displayMenu.add(mi);

                if (this.navigationEnabled && this.chapterMode)
                {
                    mi.setEnabled(false);
                }

                TaggedMenuItem mi2;
                (mi2 = new TaggedMenuItem()).setText(this.translator.translate("Display search results in Bible panel"));
                mi2.setActionCommand("DISPLAY_BIBLE_MODE_FIND");
                mi2.setIcon(IconLibrary.getOneChapterFindIcon());
                mi2.addActionListener(this);
                displayMenu.add(mi2);

                if (!this.navigationEnabled)
                {
                    mi2.setEnabled(false);
                }

                if (this.searchPanel == null || this.searchPanel.currentSearch == null || !this.searchPanel.currentSearch.bibleMode)
                {
                    mi2.setEnabled(false);
                }

                if (this != BibleSession.mainFrame.mainView.textPanel)
                {
                    TaggedMenuItem mi3;
                    (mi3 = new TaggedMenuItem()).setText(this.translator.translate("Display one verse in Bible panel"));
                    mi3.setActionCommand("DISPLAY_BIBLE_MODE_VERSE");
                    mi3.setIcon(IconLibrary.getOneChapterOffIcon());
                    mi3.addActionListener(this);
                    displayMenu.add(mi3);

                    if (this.navigationEnabled && !this.chapterMode)
                    {
                        mi3.setEnabled(false);
                    }
                }

                displayMenu.show(this.viewToolBar, this.displayModeButton.getX(), this.displayModeButton.getY() + this.displayModeButton.getHeight());
            }

            // Forwards to the search panel as TOBIBLEPANEL_RESULTS, with this frame as source,
            // only when a current bible-mode search exists.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_MODE_FIND") && this.searchPanel != null && this.searchPanel.currentSearch != null && this.searchPanel.currentSearch.bibleMode)
            {
                ActionEvent ev = new ActionEvent(this, 0, "TOBIBLEPANEL_RESULTS");
                this.searchPanel.actionPerformed(ev);
            }

            // Switching mode clears the selection bounds to -1 and the result rows, then forces a
            // full redraw of the last verse.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_MODE_CHAPTER"))
            {
                this.selectionStart = -1;
                this.selectionEnd = -1;
                this.chapterMode = true;
                this.searchResults = null;
                this.updateDisplayModeButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_MODE_VERSE"))
            {
                this.selectionStart = -1;
                this.selectionEnd = -1;
                this.chapterMode = false;
                this.searchResults = null;
                this.updateDisplayModeButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getSource() == this.settingsButton)
            {
                // Button states are refreshed first because the menu items copy their icons and
                // enabled flags; each item carries its button's command, so choosing one runs the
                // matching toggle below.
                JPopupMenu settingsMenu = new JPopupMenu();

                this.updateStrongButton();
                this.updateMorphButton();
                this.updateFootnoteButton();
                this.updateTransliterationButton();
                this.updateCrossRefButton();
                this.updateTabScrollButton();
                BibleSession.mainFrame.mainView.updateOrientation();
                TaggedMenuItem mi;
                (mi = new TaggedMenuItem()).setText(this.translator.translate("Turn on/off Strong's number displaying"));
                mi.setActionCommand("DISPLAY_STRONG");
                mi.setIcon(this.strongButton.getIcon());
                mi.setEnabled(this.strongButton.isEnabled());
                mi.addActionListener(this);
                settingsMenu.add(mi);

                TaggedMenuItem mi2;
                (mi2 = new TaggedMenuItem()).setText(this.translator.translate("Turn on/off morphological tags displaying"));
                mi2.setActionCommand("DISPLAY_MORPH");
                mi2.setIcon(this.morphButton.getIcon());
                mi2.setEnabled(this.morphButton.isEnabled());
                mi2.addActionListener(this);
                settingsMenu.add(mi2);

                TaggedMenuItem mi4;
                (mi4 = new TaggedMenuItem()).setText(this.translator.translate("Turn on/off footnote displaying"));
                mi4.setActionCommand("DISPLAY_READER_FOOTNOTE");
                mi4.setIcon(this.footnoteButton.getIcon());
                mi4.setEnabled(this.footnoteButton.isEnabled());
                mi4.addActionListener(this);
                settingsMenu.add(mi4);

                TaggedMenuItem mi5;
                (mi5 = new TaggedMenuItem()).setText(this.translator.translate("Turn on/off cross reference displaying"));
                mi5.setActionCommand("DISPLAY_BIBLE_CROSS_REFERENCE");
                mi5.setIcon(this.crossRefButton.getIcon());
                mi5.setEnabled(this.crossRefButton.isEnabled());
                mi5.addActionListener(this);
                settingsMenu.add(mi5);

                TaggedMenuItem mi7;
                (mi7 = new TaggedMenuItem()).setText(this.translator.translate("Turn on/off transliteration displaying"));
                mi7.setActionCommand("DISPLAY_BIBLE_TRANSLITERATION");
                mi7.setIcon(this.transliterationButton.getIcon());
                mi7.setEnabled(this.transliterationButton.isEnabled());
                mi7.addActionListener(this);
                settingsMenu.add(mi7);

//embedded mode does not need these options
                if (!this.embedded)
                {
                    settingsMenu.addSeparator();
                    TaggedMenuItem mi6;
                    (mi6 = new TaggedMenuItem()).setText(this.translator.translate("Turn on/off tab scrolling"));
                    mi6.setActionCommand("DISPLAY_BIBLE_TAB_SCROLL");
                    mi6.setIcon(this.tabScrollButton.getIcon());
                    mi6.setEnabled(tabScrollButton.isEnabled());
                    mi6.addActionListener(this);
                    settingsMenu.add(mi6);

                    TaggedMenuItem mi8;
                    (mi8 = new TaggedMenuItem()).setText(this.translator.translate("Window layout"));
                    mi8.setActionCommand("DISPLAY_BIBLE_PLACE_ORIGINAL");
                    mi8.setIcon(this.windowLayoutButton.getIcon());
                    mi8.setEnabled(windowLayoutButton.isEnabled());
                    mi8.addActionListener(this);
                    settingsMenu.add(mi8);
                }

                settingsMenu.show(this.settingsToolBar, this.settingsButton.getX(), this.settingsButton.getY() + this.settingsButton.getHeight());
            }

            // Toggle; the _ON and _OFF commands below set the same flag explicitly. The value is
            // written to user properties only from the main view's text panel, so other reading
            // panels change their own display without altering the saved setting.
            if (e.getActionCommand().equals("DISPLAY_STRONG"))
            {
                this.strongNumbersShown = !this.strongNumbersShown;
                String str = "YES";

                if (!this.strongNumbersShown)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_STRONG_NUMBERS", str);
                }

                this.updateStrongButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_STRONG_ON"))
            {
                this.strongNumbersShown = true;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_STRONG_NUMBERS", "YES");
                }

                this.updateStrongButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_STRONG_OFF"))
            {
                this.strongNumbersShown = false;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_STRONG_NUMBERS", "NO");
                }

                this.updateStrongButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            // Morphology tags follow the same toggle, explicit on/off and save rule as Strong
            // numbers.
            if (e.getActionCommand().equals("DISPLAY_MORPH"))
            {
                this.morphTagsShown = !this.morphTagsShown;
                String str = "YES";

                if (!this.morphTagsShown)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_MORPH", str);
                }

                this.updateMorphButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_MORPH_ON"))
            {
                this.morphTagsShown = true;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_MORPH", "YES");
                }

                this.updateMorphButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_MORPH_OFF"))
            {
                this.morphTagsShown = false;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_MORPH", "NO");
                }

                this.updateMorphButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            // The bubble commands change only the flag, the saved setting and the button; no
            // redraw is started.
            if (e.getActionCommand().equals("DISPLAY_READER_BUBBLE"))
            {
                this.readerBubbleShown = !this.readerBubbleShown;
                String str = "YES";

                if (!this.readerBubbleShown)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_READER_BUBBLE", str);
                }

                this.updateReaderBubbleButton();
            }

            if (e.getActionCommand().equals("DISPLAY_READER_BUBBLE_ON"))
            {
                this.readerBubbleShown = true;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_READER_BUBBLE", "YES");
                }

                this.updateReaderBubbleButton();
            }

            if (e.getActionCommand().equals("DISPLAY_READER_BUBBLE_OFF"))
            {
                this.readerBubbleShown = false;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_READER_BUBBLE", "NO");
                }

                this.updateReaderBubbleButton();
            }

            // The tab layout is not changed here; after saving, only a RepaintTask is queued on
            // the event thread.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_TAB_SCROLL"))
            {
                this.tabScrolling = !this.tabScrolling;
                String str = "YES";

                if (!this.tabScrolling)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_TAB_SCROLL", str);
                }

                SwingUtilities.invokeLater(new RepaintTask(this));
            }

            // The horizontal flag belongs to the main view and so affects every panel, including
            // which divider key getDividerKey returns. After orientation and toolbar rows are
            // updated and the main frame is invalidated, a ComponentEvent with id 101
            // (COMPONENT_RESIZED) is posted so resize listeners run as after a real resize.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_PLACE_ORIGINAL"))
            {
                BibleSession.mainFrame.mainView.horizontal = !BibleSession.mainFrame.mainView.horizontal;
                String str = "YES";

                if (!BibleSession.mainFrame.mainView.horizontal)
                {
                    str = "NO";
                }

//only the main view's reader stores the setting
                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_PLACE_ORIGINAL", str);
                }

                BibleSession.mainFrame.mainView.updateOrientation();
                BibleSession.mainFrame.mainView.textPanel.relayoutToolBars();
                BibleSession.mainFrame.mainView.dictionaryPanel.updateToolBarLayout();
                BibleSession.mainFrame.invalidate();

                if (BibleSession.mainFrame.getParent() != null)
                {
                    BibleSession.mainFrame.getParent().invalidate();
                }

                ComponentEvent event = new ComponentEvent(BibleSession.mainFrame, 101);
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
            }

            // Footnotes follow the same toggle, explicit on/off and save rule as Strong numbers.
            if (e.getActionCommand().equals("DISPLAY_READER_FOOTNOTE"))
            {
                this.footnotesShown = !this.footnotesShown;
                String str = "YES";

                if (!this.footnotesShown)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_READER_FOOTNOTE", str);
                }

                this.updateFootnoteButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_READER_FOOTNOTE_ON"))
            {
                this.footnotesShown = true;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_READER_FOOTNOTE", "YES");
                }

                this.updateFootnoteButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_READER_FOOTNOTE_OFF"))
            {
                this.footnotesShown = false;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_READER_FOOTNOTE", "NO");
                }

                this.updateFootnoteButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            // Cross references follow the same rule as Strong numbers.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_CROSS_REFERENCE"))
            {
                this.crossRefsShown = !this.crossRefsShown;
                String str = "YES";

                if (!this.crossRefsShown)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_CROSS_REFERENCE", str);
                }

                this.updateCrossRefButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_CROSS_REFERENCE_ON"))
            {
                this.crossRefsShown = true;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_CROSS_REFERENCE", "YES");
                }

                this.updateCrossRefButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_CROSS_REFERENCE_OFF"))
            {
                this.crossRefsShown = false;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_CROSS_REFERENCE", "NO");
                }

                this.updateCrossRefButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            // No toolbar button backs this flag; these commands only save the flag and redraw, and
            // no button state is refreshed.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS"))
            {
                this.cantillationsShown = !this.cantillationsShown;
                String str = "YES";

                if (!this.cantillationsShown)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS", str);
                }

                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS_ON"))
            {
                this.cantillationsShown = true;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS", "YES");
                }

                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS_OFF"))
            {
                this.cantillationsShown = false;

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_WITH_HEBREW_CANTILLATIONS", "NO");
                }

                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            // One toggle drives both languages: the Greek flag is set equal to the new Hebrew
            // value, so flags that differed end up equal. Example: Hebrew on and Greek off both
            // become off. Greek word transliteration is not affected.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_TRANSLITERATION"))
            {
                this.hebrewTranslitShown = !this.hebrewTranslitShown;
                this.greekTranslitShown = this.hebrewTranslitShown;
                String str = "YES";

                if (!this.hebrewTranslitShown)
                {
                    str = "NO";
                }

                if (this == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.application.userProps.setProperty("DISPLAY_BIBLE_HEBREW_TRANSLITERATION", str);
                    this.application.userProps.setProperty("DISPLAY_BIBLE_GREEK_TRANSLITERATION", str);
                }

                this.updateTransliterationButton();
                this.bibleTextPane.forceRefresh = true;
                this.bibleTextPane.undoEnabled = false;
                this.reloadBibleText();
                this.bibleTextPane.undoEnabled = true;
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_SCROLL"))
            {
                // The scroll button starts or stops the scroller depending on whether autoScroller
                // is set.
                if (this.isScrolling())
                {
                    this.stopScroll();
                }
                else
                {
                    this.startScroll();
                }
            }

            // Speed changes apply only while a scroller runs; the plus command lowers the value by
            // 10, so 140 becomes 130, with a floor of 10.
            if (e.getActionCommand().equals("DISPLAY_BIBLE_SCROLL_PLUS") && this.autoScroller != null)
            {
                if ((scrollSpeed -= 10) < 10)
                {
                    scrollSpeed = 10;
                }
            }

            if (e.getActionCommand().equals("DISPLAY_BIBLE_SCROLL_MINUS") && this.autoScroller != null)
            {
                // The minus command raises the value by 10, so 140 becomes 150, with a ceiling of
                // 290.
                if ((scrollSpeed += 10) > 290)
                {
                    scrollSpeed = 290;
                }
            }

            // The menu item's data is the module name; visibility is changed in the session and
            // the tabs are then rebuilt.
            if (e.getActionCommand().equals("BIBLE_VISIBLE_OFF"))
            {
                TaggedMenuItem tmb = (TaggedMenuItem) e.getSource();
                this.application.setBibleVisible((String) tmb.data, false);
                this.refreshTabs();
            }

            if (e.getActionCommand().equals("SELECT_BIBLE"))
            {
                TaggedMenuItem tmb = (TaggedMenuItem) e.getSource();
                // The menu item's data is the module name to select.
                this.selectTab((String) tmb.data);
            }

            if (e.getActionCommand().equals("BIBLE_INFORMATION"))
            {
                if ((bible = this.getCurrentBible()) != null)
                {
                    ModuleDetailsDialog dlg;
                    (dlg = new ModuleDetailsDialog(this.bookTabs, bible)).setVisible(true);
                }
            }

            if (e.getActionCommand().equals("VERSE_CHOOSER"))
            {
                this.openVerseChooser();
            }

            TaggedMenuItem source2;
            // A verse from the menu item's tag is added to the result list. A missing search, or
            // one not in bible mode, is replaced by a new bible-mode search on the current module.
            // The row is added only when findRow finds no row with the same book, chapter and
            // verse, and its ROWID is left null.
            if (e.getActionCommand().equals(addVerseCommand))
            {
                if ((source2 = (TaggedMenuItem) e.getSource()).tag != null)
                {
                    Version ref;
                    if ((ref = (Version) source2.tag) != null && this.searchPanel != null)
                    {
                        if (this.searchPanel.currentSearch == null || this.searchPanel.currentSearch != null && !this.searchPanel.currentSearch.bibleMode)
                        {
                            this.searchPanel.currentSearch = new BibleSearch(this.searchPanel, true, this.getCurrentBible());
                        }

                        int rowIndex;

                        if ((rowIndex = this.searchPanel.currentSearch.findRow(ref.book, ref.chapter, ref.verse)) == -1)
                        {
                            int row = this.searchPanel.currentSearch.table.addEmptyRow();
                            this.searchPanel.currentSearch.table.setValueAt(new Integer(ref.book), row, "BOOK");
                            this.searchPanel.currentSearch.table.setValueAt(new Integer(ref.chapter), row, "CHAPTER");
                            this.searchPanel.currentSearch.table.setValueAt(new Integer(ref.verse), row, "VERSE");
                            this.searchPanel.currentSearch.table.setValueAt(null, row, "ROWID");
                        }

                        // After a change the search panel's buttons, hit count and font are
                        // refreshed, its selection cleared and the results tab brought forward.
                        this.searchPanel.updateButtons();
                        this.searchPanel.updateHitsLabel();
                        this.searchPanel.updateResultFont(true);
                        this.searchPanel.resultScroll.setViewportView(this.searchPanel.resultList);
                        this.searchPanel.resultList.clearSelection();
                        this.showSearchResultsTab();
                    }
                }
            }

            String r;
            ObjectStack refList;
            // The tag holds reference strings; each is parsed with PathSpec and its domain split
            // on "|", and every part is parsed into a Version and added unless a row with the same
            // book, chapter and verse already exists. A domain of two parts separated by "|" adds
            // up to two rows.
            if (e.getActionCommand().equals(MainFrame.addRefsCommand))
            {
                if ((source2 = (TaggedMenuItem) e.getSource()).tag != null)
                {
                    if ((refList = (ObjectStack) source2.tag).size() != 0)
                    {
                        if (this.searchPanel != null)
                        {
                            if (this.searchPanel.currentSearch == null || this.searchPanel.currentSearch != null && !this.searchPanel.currentSearch.bibleMode)
                            {
                                this.searchPanel.currentSearch = new BibleSearch(this.searchPanel, true, this.getCurrentBible());
                            }

                            for (int i = 0; i < refList.size(); i++)
                            {
                                r = (String) refList.get(i);
                                PathSpec path = new PathSpec(r);
                                ObjectStack mlist = SwingHelper.split(path.domain, "|");

                                for (int j = 0; j < mlist.size(); j++)
                                {
                                    Version marked = new Version();
                                    marked.parse((String) mlist.get(j));
                                    int rowIndex;

                                    if ((rowIndex = this.searchPanel.currentSearch.findRow(marked.book, marked.chapter, marked.verse)) == -1)
                                    {
                                        int row = this.searchPanel.currentSearch.table.addEmptyRow();
                                        this.searchPanel.currentSearch.table.setValueAt(new Integer(marked.book), row, "BOOK");
                                        this.searchPanel.currentSearch.table.setValueAt(new Integer(marked.chapter), row, "CHAPTER");
                                        this.searchPanel.currentSearch.table.setValueAt(new Integer(marked.verse), row, "VERSE");
                                        this.searchPanel.currentSearch.table.setValueAt(null, row, "ROWID");
                                    }
                                }
                            }

                            this.searchPanel.updateButtons();
                            this.searchPanel.updateHitsLabel();
                            this.searchPanel.updateResultFont(true);
                            this.searchPanel.resultScroll.setViewportView(this.searchPanel.resultList);
                            this.searchPanel.resultList.clearSelection();
                            this.showSearchResultsTab();
                        }
                    }
                }
            }

            // The first item asks for a new window, followed by one item per open bible window
            // with that window as data. Every item carries the last verse as its tag and reports
            // to BibleSession.mainFrame, not to this frame.
            if (e.getActionCommand().equals("SHOW_ADVANCED_SEARCH_IN_BIBLE"))
            {
                JPopupMenu menu = new JPopupMenu();
                TaggedMenuItem mi;

                (mi = new TaggedMenuItem()).setText(this.translator.translate("New Bible window") + " (+" + this.translator.translate("Search") + ")");
                mi.setActionCommand("SHOW_ADVANCED_SEARCH_IN_BIBLE");
                mi.tag = this.bibleTextPane.lastVerse;
                mi.addActionListener(BibleSession.mainFrame);
                menu.add(mi);

                menu.add(new JPopupMenu.Separator());

                for (int i = 0; i < BibleDiscovery.bibleWindows.size(); i++)
                {
                    TextWindow win = (TextWindow) BibleDiscovery.bibleWindows.get(i);
                    TaggedMenuItem mi2;

                    (mi2 = new TaggedMenuItem()).setText(win.getTitle());
                    mi2.setActionCommand("SHOW_ADVANCED_SEARCH_IN_BIBLE");
                    mi2.data = win;
                    mi2.tag = this.bibleTextPane.lastVerse;
                    mi2.addActionListener(BibleSession.mainFrame);
                    menu.add(mi2);
                }

                menu.show(this.actionToolBar, this.advancedSearchButton.getX(), this.advancedSearchButton.getY() + this.advancedSearchButton.getHeight());
            }

            TaggedMenuItem tmb;
            // Quick bookmark commands: viewing goes to the slot in the item's data, setting saves
            // the item's tag verse under that slot, and resetting removes the ten slot properties
            // numbered 0 to 9.
            if (e.getActionCommand().equals("VIEW_QUICK_BOOKMARK_BIBLE"))
            {
                tmb = (TaggedMenuItem) e.getSource();
                this.bibleTextPane.goToBookmark(tmb.data);
            }

            if (e.getActionCommand().equals("SET_QUICK_BOOKMARK_BIBLE"))
            {
                tmb = (TaggedMenuItem) e.getSource();
                this.bibleTextPane.saveBibleBookmark((String) tmb.data, (Version) tmb.tag);
            }

            if (e.getActionCommand().equals("RESET_ALL_QUICK_BOOKMARK_BIBLE"))
            {
                for (int i = 0; i <= 9; i++)
                {
                    this.application.userProps.remove("QUICK_BOOKMARK_BIBLE_" + i);
                }
            }

            // Highlight commands hand applyStyle a style code and a string value: 1 with the
            // background colour, 2 with the foreground colour, and 3, 4 and 5 for bold, italic and
            // underline, which send "false" when the selection already has the style and "true"
            // otherwise.
            if (e.getActionCommand().equals("BIBLE_HIGHLIGHT_BACKGROUND"))
            {
                r = SwingHelper.colorToString(this.highlightBgColorButton.swatchColor);
                this.bibleTextPane.applyStyle(1, r);
            }

            if (e.getActionCommand().equals("BIBLE_HIGHLIGHT_FOREGROUND"))
            {
                r = SwingHelper.colorToString(this.highlightFgColorButton.swatchColor);
                this.bibleTextPane.applyStyle(2, r);
            }

            if (e.getActionCommand().equals("BIBLE_HIGHLIGHT_BOLD"))
            {
                r = "true";

                if (this.bibleTextPane.hasStyle(3))
                {
                    r = "false";
                }

                this.bibleTextPane.applyStyle(3, r);
            }

            if (e.getActionCommand().equals("BIBLE_HIGHLIGHT_ITALIC"))
            {
                r = "true";

                if (this.bibleTextPane.hasStyle(4))
                {
                    r = "false";
                }

                this.bibleTextPane.applyStyle(4, r);
            }

            if (e.getActionCommand().equals("BIBLE_HIGHLIGHT_UNDERLINE"))
            {
                r = "true";

                if (this.bibleTextPane.hasStyle(5))
                {
                    r = "false";
                }

                this.bibleTextPane.applyStyle(5, r);
            }

            // The picker dialogs are bound to their swatch; the final argument is false for the
            // background and true for the foreground.
            if (e.getActionCommand().equals("BIBLE_HIGHLIGHT_BACKGROUND_CHOOSE"))
            {
                ColorPickerDialog dlg;
                (dlg = new ColorPickerDialog(this, this.highlightBgColorButton, this.highlightBgColorButton, false)).showNearSource();
            }

            if (e.getActionCommand().equals("BIBLE_HIGHLIGHT_FOREGROUND_CHOOSE"))
            {
                ColorPickerDialog dlg;
                (dlg = new ColorPickerDialog(this, this.highlightFgColorButton, this.highlightFgColorButton, true)).showNearSource();
            }

            // The verse comes from the menu item's data or, for the toolbar button, from
            // lastVerse, and book 0 skips the handler. After the dialog the text is redrawn, and
            // the scroll value captured beforehand is restored later through ScrollRestoreTask so
            // the view stays where it was.
            if (e.getActionCommand().equals("ADD_TO_BOOKMARK"))
            {
                Version vr;
                TaggedMenuItem source3;

                if (e.getSource() instanceof TaggedMenuItem)
                {
                    vr = (Version) (source3 = (TaggedMenuItem) e.getSource()).data;
                }
                else
                {
                    vr = this.bibleTextPane.lastVerse;
                }

                if (vr.book != 0)
                {
                    AddVerseDialog dlg;
                    (dlg = new AddVerseDialog(this.mainPanel, vr, null)).showDialog();
                    this.bibleTextPane.forceRefresh = true;
                    int scrollPos = this.bibleScrollPane.getVerticalScrollBar().getValue();
                    this.reloadBibleText();
                    SwingUtilities.invokeLater(new ScrollRestoreTask(this, scrollPos));
                }
            }

            // The bookmarks window is opened and its "MyCommentary" entry selected. If that entry
            // already has a commentary item for the verse, onCategorySaved receives its index;
            // otherwise an EntryDialog starts a new item with the verse's full reference, and
            // focus then moves to the lookup field.
            if (e.getActionCommand().equals("ADD_TO_NOTE"))
            {
                Version vr;
                TaggedMenuItem source3;

                if (e.getSource() instanceof TaggedMenuItem)
                {
                    vr = (Version) (source3 = (TaggedMenuItem) e.getSource()).data;
                }
                else
                {
                    vr = this.bibleTextPane.lastVerse;
                }

                if (vr != null && vr.book != 0)
                {
                    BibleSession.mainFrame.openBookmarks();
                    Dictionary rlist;
                    BibleDiscovery.bookmarksWindow.notePanel.selectEntry("MyCommentary");

                    if ((rlist = (Dictionary) BibleDiscovery.bookmarksWindow.notePanel.getCurrentEntry()) != null)
                    {
                        int findIndex;
                        if ((findIndex = rlist.findCommentaryItem(vr.book, vr.chapter, vr.verse, -1)) != -1)
                        {
                            BibleDiscovery.bookmarksWindow.notePanel.onCategorySaved(findIndex);
                        }
                        else
                        {
                            EntryDialog dlg;
                            (dlg = new EntryDialog(BibleDiscovery.bookmarksWindow, BibleDiscovery.bookmarksWindow.notePanel, rlist, 0, vr.toFullString())).showDialog();
                            BibleDiscovery.bookmarksWindow.notePanel.lookupField.requestFocus();
                        }
                    }
                }
            }

            // The shared audio player is created on first use. Pressing while it plays empties its
            // queue, stops it and resets the icon; otherwise the queue is cleared and playback is
            // bound to this frame.
            if (e.getSource() == this.readButton)
            {
                if (BibleDiscovery.audioPlayer == null)
                {
                    BibleDiscovery.audioPlayer = new AudioBiblePlayer();
                }

                if (BibleDiscovery.audioPlayer.isPlaying())
                {
                    BibleDiscovery.audioPlayer.queue.clearAll();
                    BibleDiscovery.audioPlayer.stop();
                    this.updateReadButton();
                    return;
                }

                BibleDiscovery.audioPlayer.queue.clearAll();
                BibleDiscovery.audioPlayer.view = this;
                String audioIdStr;
                // The stored audio id is used directly only after an earlier confirmation in this
                // session and when it is not missing; otherwise a selection dialog runs, and
                // cancelling it or choosing no id (-1) ends the handler.
                int audioId = SwingHelper.parseInt(audioIdStr = this.application.userProps.getProperty("LAST_AUDIOBIBLE_ID"));

                if (!BibleDiscovery.audioConfirmed || SwingHelper.isMissing(Integer.valueOf(audioId)))
                {
                    BibleSelectDialog dlg;
                    (dlg = new BibleSelectDialog(false, false)).setVisible(true);

                    if (!dlg.selected)
                    {
                        return;
                    }

                    BibleDiscovery.audioConfirmed = true;

                    if ((audioId = dlg.getSelectedBibleId()) == -1)
                    {
                        return;
                    }
                }

                Version lastVerse;
                if ((lastVerse = this.bibleTextPane.lastVerse) != null)
                {
                    // A clone of the last verse, tagged with the audio id, is queued and played;
                    // without a current module nothing is queued.
                    Version vr2 = (Version) lastVerse.clone();

                    if ((bible = this.getCurrentBible()) != null)
                    {
                        // The clone's endVerse field is set to the number of rows in the chapter.
                        vr2.endVerse = bible.getChapterRowCount(vr2.book, vr2.chapter);
                        PassageMark marked;
                        (marked = new PassageMark()).passage = vr2;
                        marked.marker = audioId;
                        BibleDiscovery.audioPlayer.enqueue(marked);
                        BibleDiscovery.audioPlayer.playQueue();
                    }
                }
            }

            // The audio button only runs the selection dialog; a confirmed choice sets the
            // session-wide audioConfirmed flag so the read button can skip the dialog later.
            if (e.getSource() == this.audioButton)
            {
                BibleSelectDialog dlg;
                (dlg = new BibleSelectDialog(true, false)).setVisible(true);

                if (!dlg.selected)
                {
                    return;
                }

                BibleDiscovery.audioConfirmed = true;
            }

            // The test button's only effect is to create the shared audio player when none exists.
            if (e.getSource() == this.testButton && BibleDiscovery.audioPlayer == null)
            {
                BibleDiscovery.audioPlayer = new AudioBiblePlayer();
            }
        }
        catch (Exception ex)
        {
            try
            {
                this.translator.showException(ex);
            }
            catch (Exception exx)
            {
                SwingHelper.logException(exx);
            }
        }
    }
}
