/*
 * Builds and drives a search panel for either a Bible or a dictionary; the bibleMode flag is fixed
 * at construction and picks that branch in almost every method. The constructor assembles three
 * areas: an input area (expression field, history, character mode and help buttons, then the
 * parameters and start buttons), a find toolbar with a hits label, and a results list. In Bible
 * mode there is also an action toolbar. actionPerformed routes every button and menu item by its
 * action command. DO_SEARCHING stores a new BibleSearch in currentSearch, then calls
 * updateButtons, updateHitsLabel and updateResultFont. The other commands read rows from
 * resultModel.results to navigate, copy, bookmark, show, clear or read results aloud. The static
 * bibleCache and dictCache are shared by every instance.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;

import app.ui.ActionButton;
import app.ui.CodeComponentBinder;
import app.ui.CodeEntry;
import app.ui.ModelList;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;
import app.ui.TextInput;
import app.ui.ToolButton;

public final class SearchPanel implements ActionListener {
  /**
   * Main frame. It supplies the current Bible, shows references, reloads the Bible text and
   * switches to the results tab.
   */
  MainFrame owner;
  /**
   * Dictionary panel used by the non-Bible branches to find the current dictionary, show entries
   * and run lookups.
   */
  private DictionaryPanel dictOwner;
  SwingHelper messages;
  private BibleSession app;
  TextInput searchField;
  /**
   * Shared with the search field. Its language field holds "", "GREEK" or "HEBREW" as set through
   * setCharMode.
   */
  private TransliteratingDocumentFilter inputFilter;
  private ToolButton historyButton;
  private ToolButton helpButton;
  private ToolButton charButton;
  ActionButton startSearchButton;
  ModelList resultList;
  JScrollPane resultScroll;
  VerseListModel resultModel;
  JPanel inputPanel;
  private JPanel fieldPanel;
  JPanel resultsPanel;
  private JPanel findToolbarPanel;
  private JPanel actionPanel;
  private JToolBar actionToolBar;
  private JToolBar findToolBar;
  private ToolButton findPrevButton;
  private ToolButton findNextButton;
  private ToolButton analyzerButton;
  private ToolButton copyButton;
  private ToolButton bookmarkButton;
  private ToolButton toBiblePanelButton;
  private ToolButton clearButton;
  private ToolButton startReadingButton;
  private ActionButton parametersButton;
  /**
   * Shows the row count of resultModel; it is refreshed only when updateHitsLabel is called.
   */
  private JLabel hitsLabel;
  private DocumentChangeListener documentListener;
  CaretHandler caretListener;
  SelectionHandler selectionListener;
  /**
   * Created with the panel so openResult can clear and restore its enabled flag around a
   * dictionary lookup.
   */
  private ClickHandler mouseListener = new ClickHandler(this);
  /**
   * Persisted list of past Bible expressions under the FINDBIBLEHISTOTY key; dictHistory does the
   * same for the dictionary mode under its own key.
   */
  private CodeComponentBinder bibleHistory;
  private CodeComponentBinder dictHistory;
  /**
   * Null until the first DO_SEARCHING. The analyzer, bookmark and copy commands do nothing while
   * it is null. It is also passed to showReference and showEntry.
   */
  BibleSearch currentSearch;
  boolean bibleMode;
  /**
   * One options object kept for the life of the panel. It is handed to every new BibleSearch,
   * recorded in the mode's cache and edited through ParametersDialog.
   */
  SearchOptions searchOptions = new SearchOptions();
  /**
   * A single constraints object reused for every add. GridBagLayout keeps a copy of the
   * constraints on each add, so changing the fields afterwards does not move components already
   * placed.
   */
  private GridBagConstraints layoutConstraints;
  /**
   * Created on the first SEARCH_HELP command and reused after that.
   */
  private FindResultsDialog helpDialog;
  /**
   * Static, so it is shared by all panels. The first constructor to find it null creates and loads
   * it.
   */
  public static HistoryManager bibleCache;
  public static HistoryManager dictCache;
  TitledBorder resultsBorder;

  /**
   * bibleMode selects whether searches run against owner's current Bible or dictOwner's current
   * entry. It also decides which history list and cache are used and whether the action toolbar
   * gets any buttons.
   */
  public SearchPanel(MainFrame owner, DictionaryPanel dictOwner, boolean bibleMode, boolean materialBackground) {
    this.owner = owner;
    this.dictOwner = dictOwner;
    this.bibleMode = bibleMode;
    this.messages = SwingHelper.instance;
    this.app = BibleSession.instance;
    
    // If load throws, the field is already assigned, so later panels skip loading. If the
    // HistoryManager constructor itself throws, the field stays null and the next panel tries
    // again. The error is shown, and construction continues in both cases.
    if (bibleCache == null) {
      try {
        bibleCache = new HistoryManager(3);
        bibleCache.load();
      } catch(Exception e) {
        SwingHelper.instance.showException(e);
      }
    }
    if (dictCache == null) {
      try {
        dictCache = new HistoryManager(4);
        dictCache.load();
      } catch(Exception e) {
        SwingHelper.instance.showException(e);
      }
    }
    this.layoutConstraints = new GridBagConstraints();
    int fontSize = this.messages.getGeneralFontSize();
    // The default height is 22 pixels. When a copy icon exists, its width is used instead. The
    // value sets the hits label height.
    int height = 22;
    if (SwingHelper.copyIcon() != null) {
      height = SwingHelper.copyIcon().getIconWidth();
    }
    // Every result action button starts disabled; updateButtons enables them once there are
    // results. Each action command set here is matched by a branch in actionPerformed.
    this.findPrevButton = new ToolButton(this.messages.translate("Find previous"), SwingHelper.findPrevIcon(),
      "SEARCH_FIND_PREV");
    this.findPrevButton.addActionListener(this);
    this.findPrevButton.setEnabled(false);
    this.findNextButton = new ToolButton(this.messages.translate("Find next"), SwingHelper.findNextIcon(),
      "SEARCH_FIND_NEXT");
    this.findNextButton.addActionListener(this);
    this.findNextButton.setEnabled(false);
    this.analyzerButton = new ToolButton(this.messages.translate("Search analyzer"), IconLibrary.getSearchAnalyzerIcon(),
      "SEARCH_ANALYZER");
    this.analyzerButton.addActionListener(this);
    this.analyzerButton.setEnabled(false);
    this.copyButton = new ToolButton(this.messages.translate("Copy search results"), SwingHelper.copyAllIcon(),
      "SEARCH_COPYVERSES");
    this.copyButton.addActionListener(this);
    this.copyButton.setEnabled(false);
    this.bookmarkButton = new ToolButton(this.messages.translate("Add search results to verse list"),
      IconLibrary.getBookmarkNewIcon(), "BOOKMARK_RESULTS");
    this.bookmarkButton.addActionListener(this);
    this.bookmarkButton.setEnabled(false);
    this.toBiblePanelButton = new ToolButton(this.messages.translate("Display search results in Bible panel"),
      IconLibrary.getOneChapterFindIcon(), "TOBIBLEPANEL_RESULTS");
    this.toBiblePanelButton.addActionListener(this);
    this.toBiblePanelButton.setEnabled(false);
    // No action command is set on this button, so actionPerformed recognises it by its event
    // source. It is hidden when the session has no audio entries.
    this.startReadingButton = new ToolButton(this.messages.translate("Start reading"), IconLibrary.getReadingStartIcon());
    this.startReadingButton.addActionListener(this);
    if (this.app.audios.size() == 0) {
      this.startReadingButton.setVisible(false);
    }
    this.clearButton = new ToolButton(this.messages.translate("Clear results"), IconLibrary.getCancelIcon(),
      "DELETE_RESULTS");
    this.clearButton.addActionListener(this);
    this.clearButton.setEnabled(false);
    this.actionToolBar = new JToolBar();
    this.actionToolBar.setFloatable(false);
    // In dictionary mode no buttons are added, so the action toolbar stays empty. The buttons are
    // still created and updateButtons still sets their enabled state.
    if (this.bibleMode) {
      this.actionToolBar.add(this.toBiblePanelButton);
      this.actionToolBar.add(this.analyzerButton);
      this.actionToolBar.add(this.copyButton);
      this.actionToolBar.add(this.bookmarkButton);
      this.actionToolBar.add(this.startReadingButton);
      this.actionToolBar.add(this.clearButton);
    }
    // Freezes the toolbar at its current preferred size as preferred, minimum and maximum, so the
    // GridBagLayout neither stretches nor shrinks it.
    Dimension d = new Dimension(this.actionToolBar.getPreferredSize().width, this.actionToolBar.getPreferredSize().height);
    this.actionToolBar.setPreferredSize(d);
    this.actionToolBar.setMinimumSize(d);
    this.actionToolBar.setMaximumSize(d);
    this.findPrevButton.resetBorder();
    this.findNextButton.resetBorder();
    this.analyzerButton.resetBorder();
    this.copyButton.resetBorder();
    this.bookmarkButton.resetBorder();
    this.toBiblePanelButton.resetBorder();
    this.startReadingButton.resetBorder();
    this.clearButton.resetBorder();
    this.hitsLabel = new JLabel("");
    this.hitsLabel.setFont(this.messages.deriveFontByStyleName(this.hitsLabel.getFont(), "", "BOLD", 0));
    // The preferred and maximum width equal the width of ten "w" characters in the bold label
    // font. The minimum width of 20 lets the label shrink when space is short.
    int w = SwingHelper.getStringWidth(SwingHelper.repeat("w", 10),
      this.hitsLabel.getFont(), this.hitsLabel);
    this.hitsLabel.setPreferredSize(new Dimension(w, height));
    this.hitsLabel.setMinimumSize(new Dimension(20, height));
    this.hitsLabel.setMaximumSize(new Dimension(w, height));
    this.findToolBar = new JToolBar();
    this.findToolBar.setFloatable(false);
    this.findToolBar.add(this.findPrevButton);
    this.findToolBar.add(this.findNextButton);
    this.findToolBar.add(this.hitsLabel);
    this.findToolbarPanel = new JPanel(new GridBagLayout());
    // Each panel starts from reset constraints. Otherwise values such as insets or weights left
    // over from the previous panel would carry into the next one.
    SwingHelper.resetConstraints(this.layoutConstraints);
    this.layoutConstraints.gridy = 0;
    this.layoutConstraints.gridx = 0;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.layoutConstraints.anchor = GridBagConstraints.EAST;
    // After each add, fill is put back to NONE, so the next component only stretches if its own
    // block sets fill again.
    this.findToolbarPanel.add(this.findToolBar, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.actionPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(this.layoutConstraints);
    if (this.bibleMode) {
      this.layoutConstraints.gridy = 0;
      this.layoutConstraints.gridx = 0;
      this.layoutConstraints.weightx = 0.1D;
      this.layoutConstraints.weighty = 0.0D;
      this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
      this.layoutConstraints.anchor = GridBagConstraints.WEST;
      this.actionPanel.add(this.actionToolBar, this.layoutConstraints);
      this.layoutConstraints.fill = GridBagConstraints.NONE;
    }
    
    JPanel topPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(this.layoutConstraints);
    this.layoutConstraints.weighty = 0.5D;
    this.layoutConstraints.weightx = 0.5D;
    this.inputFilter = new TransliteratingDocumentFilter();
    // The field is built with the shared transliterating filter and a width of 10 columns.
    this.searchField = new SearchTextField(this, this.inputFilter, 10);
    // The size is captured before the font is enlarged. Fixing preferred and minimum size here
    // means the larger font set next does not change the field's layout size.
    d = new Dimension(this.searchField.getPreferredSize().width, this.searchField.getPreferredSize().height);
    this.searchField.setPreferredSize(d);
    this.searchField.setMinimumSize(d);
    this.searchField.setFont(this.messages.deriveFontByStyleName(this.searchField.getFont(), "", null, fontSize + 4));
    this.searchField.setToolTipText("<html><body>" + this.messages.translate("Search") + " (Alt+F)" + "</body></html>");
    // Alt+F moves focus to the field, as the tooltip above states.
    this.searchField.setFocusAccelerator('F');
    // Handles the Enter key in the expression field.
    this.searchField.addKeyListener(new EnterKeyListener(this));
    this.historyButton = new ToolButton(this.messages.translate("Search history"), SwingHelper.dropDownIcon());
    this.historyButton.addActionListener(this);
    this.historyButton.setActionCommand("SEARCH_HISTORY");
    this.historyButton.resetBorder();
    this.helpButton = new ToolButton(this.messages.translate("Help"), IconLibrary.getSearchHelpIcon());
    this.helpButton.addActionListener(this);
    this.helpButton.setActionCommand("SEARCH_HELP");
    // The help tooltip is HTML. Angle brackets in the proximity syntax must be written as &lt; and
    // &gt; so they show as text rather than being read as tags.
    String s = "";
    // Builds the help tooltip examples in Hungarian when the session's second language code is
    // "hu", and in English otherwise. Each example is a bold expression followed by an indented
    // explanation.
    if (this.app.getLanguage2().equals("hu")) {
      s = s + "<br><u>Példák:</u><br>";
      s = s + "<b>Dávid</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Tartalmazza a \"Dávid\" szót<br>";
      s = s + "<b>Dávid Jonathán</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Tartalmazza mind a " + "\"Dávid\" mind a " +
        "\"Jonathán\" szavakat akárhol is szerepeljen a versen belül bármely sorrendben<br>";
      s = s + "<b>Dávid VAGY Jonathán</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Tartalmazza vagy a \"Dávid\" " +
        "vagy a \"Jonathán\" szavakat, legalább az egyiket<br>";
      s = s + "<b>Jonathán NEM Dávid</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Tartalmazza a \"Jonathán\" szót, " +
        "de ne tartalmazza a \"Dávid\" szót<br>";
      s = s + "<b>Dávid &lt;VERS 5&gt;ÉS Jonathán</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; \"Dávid\" ÉS \"Jonathán\" szavakat " +
        "5 versen belül<br>";
      s = s + "<b>Jonathán &lt;VERS 5&gt;ÉS NEM Dávid</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; \"Jonathán\" szót, de a \"Dávid\" szó ne szerepeljen 5 versen belül<br>";
      s = s + "<b>(Dávid VAGY Jonathán) Saul</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Vagy a \"Dávid\" vagy a " +
        "\"Jonathán\" szavakat, de még a \"Saul\" szót is ugyanabban a versben<br>";
      s = s + "<b>(Dávid &lt;VERS 2&gt;ÉS Jonathán) OR (Dávid &lt;VERS 5&gt;ÉS Saul)</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; \"Dávid\" és \"Jonathán\" szavakat 2 versen belül " +
        "vagy a \"Dávid\" és \"Saul\" szavakat 5 versen belül<br>";
    } else {
      s = s + "<br><u>Examples:</u><br>";
      s = s + "<b>David</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Containing the word " +
        "\"David\"<br>";
      s = s + "<b>David Jonathan</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Containing both \"David\" " +
        "AND \"Jonathan\" anywhere in the verse in any order<br>";
      s = s + "<b>David OR Jonathan</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Containing either \"David\" " +
        "OR \"Jonathan\"<br>";
      s = s + "<b>Jonathan NOT David</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; The word \"Jonathan\" but NOT the word " +
        "\"David\"<br>";
      s = s + "<b>David &lt;VERSE 5&gt;AND Jonathan</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; \"David\" AND \"Jonathan\" " +
        "within 5 verses of each other<br>";
      s = s + "<b>Jonathan &lt;VERSE 5&gt;AND NOT David</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; The word \"Jonathan\" but NOT the word " +
        "\"David\" within 5 verses<br>";
      s = s + "<b>(David OR Jonathan) Saul</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; Either \"David\" OR \"Jonathan\" " +
        "AND \"Saul\" in the same verse<br>";
      s = s + "<b>(David &lt;VERSE 2>AND Jonathan) OR (David &lt;VERSE 5&gt;AND Saul)</b><br>";
      s = s + "&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; \"David\" AND \"Jonathan\" " +
        "within 2 verses OR \"David\" AND \"Saul\" within 5 verses<br>";
    }
    // The text is wrapped in html/body tags so Swing renders the tooltip as HTML.
    this.helpButton.setToolTipText("<html><body>" + s + "</body></html>");
    this.helpButton.resetBorder();
    this.charButton = new ToolButton(this.messages.translate("Character converting mode"), IconLibrary.getCharLatinIcon());
    this.charButton.addActionListener(this);
    this.charButton.setActionCommand("CHAR_CONVERTING_MODE");
    this.charButton.resetBorder();
    this.parametersButton = new ActionButton(this.messages.translate("Parameters"), SwingHelper.propertiesIcon());
    this.parametersButton.setActionCommand("SEARCH_PARAMETERS");
    this.parametersButton.addActionListener(this);
    try {
      // The history entry is unsorted, reversed and capped at 15 values. reloadAll loads the
      // stored values. A failure here is shown, and the panel is still built.
      this.bibleHistory = new CodeComponentBinder(this.messages.app.getSettings(), "FINDBIBLEHISTOTY");
      CodeEntry ce = new CodeEntry(this.bibleHistory, "FINDBIBLEHISTOTY", true);
      ce.sorted = false;
      ce.reversed = true;
      ce.maxCount = 15;
      this.bibleHistory.addEntry(null, ce);
      this.bibleHistory.reloadAll();
    } catch (Exception ex) {
      this.messages.showException(ex);
    }
    try {
      this.dictHistory = new CodeComponentBinder(this.messages.app.getSettings(), "FINDDICTHISTOTY");
      CodeEntry ce = new CodeEntry(this.dictHistory, "FINDDICTHISTOTY", true);
      ce.sorted = false;
      ce.reversed = true;
      ce.maxCount = 15;
      this.dictHistory.addEntry(null, ce);
      this.dictHistory.reloadAll();
    } catch (Exception ex) {
      this.messages.showException(ex);
    }
    this.startSearchButton = new ActionButton(this.messages.translate("Start search"), IconLibrary.getStartSearchIcon());
    // A minimum width of 20 lets the start button shrink with the panel while keeping its
    // preferred height.
    this.startSearchButton.setMinimumSize(new Dimension(20, this.startSearchButton.getPreferredSize().height));
    this.startSearchButton.setActionCommand("DO_SEARCHING");
    this.startSearchButton.addActionListener(this);
    this.resultModel = new VerseListModel(null, true);
    this.resultList = new TooltipResultList(this, this.resultModel);
    // Single selection means openResult, find previous/next and the reading start point each work
    // from one getSelectedIndex value.
    this.resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.resultList.setVisibleRowCount(3);
    this.resultScroll = new JScrollPane(this.resultList);
    // A prototype value of ten "A" characters gives the list a fixed cell size without measuring
    // every row. NoSuchMethodError is caught and logged so construction goes on.
    try {
      this.resultList.setPrototypeCellValue(SwingHelper.repeat("A", 10));
    } catch (NoSuchMethodError t) {
      SwingHelper.logException(t);
    }
    // Registering with the shared ToolTipManager lets the list show tooltips.
    ToolTipManager.sharedInstance().registerComponent(this.resultList);

    // The scroll pane keeps its current preferred size as its maximum. Its minimum width of 20
    // lets it narrow while keeping the height.
    d = new Dimension(this.resultScroll.getPreferredSize().width, this.resultScroll.getPreferredSize().height);
    this.resultScroll.setPreferredSize(d);
    this.resultScroll.setMaximumSize(d);
    this.resultScroll.setMinimumSize(new Dimension(20, d.height));

    // The mouse, selection and Delete-key handlers all receive this panel.
    this.resultList.addMouseListener(this.mouseListener);
    this.selectionListener = new SelectionHandler(this);
    this.resultList.addListSelectionListener(this.selectionListener);
    this.resultList.addKeyListener(new DeleteKeyHandler(this));
    // Three rows: the find toolbar, the action panel, then the result list. Only the list has
    // weighty 1.0 and fills BOTH, so it takes all spare height.
    this.resultsPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(this.layoutConstraints);
    this.layoutConstraints.gridy = 0;
    this.layoutConstraints.gridx = 0;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.resultsPanel.add(this.findToolbarPanel, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 1;
    this.layoutConstraints.gridx = 0;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.resultsPanel.add(this.actionPanel, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 2;
    this.layoutConstraints.gridx = 0;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 1.0D;
    this.layoutConstraints.fill = GridBagConstraints.BOTH;
    this.resultsPanel.add(this.resultScroll, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.resultsBorder = new TitledBorder(this.messages.translate("Search results"));
    // The titled border wraps the panel's existing border rather than replacing it.
    CompoundBorder cb = BorderFactory.createCompoundBorder(this.resultsBorder, this.resultsPanel.getBorder());
    this.resultsPanel.setBorder(cb);
    JPanel expressionPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(this.layoutConstraints);

    this.layoutConstraints.gridy = 2;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(2, 5, 2, 10);
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    expressionPanel.add(new JLabel(this.messages.translate("Expression:")), this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    // The field takes all spare width (weightx 1.0). The history, character and help buttons keep
    // their natural size at gridx 1 to 3.
    this.fieldPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(this.layoutConstraints);
    this.layoutConstraints.gridy = 2;
    this.layoutConstraints.gridx = 0;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(2, 5, 2, 0);
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.fieldPanel.add(this.searchField, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 2;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 0.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(2, 0, 2, 2);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.fieldPanel.add(this.historyButton, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 2;
    this.layoutConstraints.gridx = 2;
    this.layoutConstraints.weightx = 0.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(2, 0, 2, 2);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.fieldPanel.add(this.charButton, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 2;
    this.layoutConstraints.gridx = 3;
    this.layoutConstraints.weightx = 0.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(2, 0, 2, 2);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.fieldPanel.add(this.helpButton, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;

    // Rows are placed at gridy 0, 1, 2, 9, 10 and 11. GridBagLayout only uses these numbers for
    // order, so the gaps leave no empty space.
    this.inputPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(this.layoutConstraints);
    this.layoutConstraints.gridy = 0;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(5, 5, 2, 5);
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.inputPanel.add(topPanel, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 1;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(0, 0, 0, 0);
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.inputPanel.add(expressionPanel, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 2;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(0, 0, 0, 0);
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.inputPanel.add(this.fieldPanel, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 9;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(5, 10, 2, 10);
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.inputPanel.add(this.parametersButton, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    this.layoutConstraints.gridy = 10;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 0.0D;
    this.layoutConstraints.insets = new Insets(5, 10, 2, 10);
    this.layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    this.inputPanel.add(this.startSearchButton, this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;
    // The last row is an empty label with weighty 1.0 that fills BOTH. It absorbs the extra height
    // and keeps the rows above packed at the top.
    this.layoutConstraints.gridy = 11;
    this.layoutConstraints.gridx = 1;
    this.layoutConstraints.weightx = 1.0D;
    this.layoutConstraints.weighty = 1.0D;
    this.layoutConstraints.insets = new Insets(0, 0, 0, 0);
    this.layoutConstraints.fill = GridBagConstraints.BOTH;
    this.inputPanel.add(new JLabel(""), this.layoutConstraints);
    this.layoutConstraints.fill = GridBagConstraints.NONE;

    // These listeners are attached to the search field's document and caret after the field is
    // fully set up.
    this.documentListener = new DocumentChangeListener(this);
    this.searchField.getDocument().addDocumentListener(this.documentListener);
    this.caretListener = new CaretHandler(this);
    this.searchField.addCaretListener(this.caretListener);

    // Matches the field's font to the current Bible's font for its direction and type. Hebrew
    // Bibles switch the text orientation. With no current Bible, the constructor returns here;
    // because this is the last step, only the font setup is skipped.
    if (this.bibleMode) {
      SwordBible Bible;
      if ((Bible = this.owner.getCurrentBible()) == null) {
        return;
      }
      Font f = this.searchField.getFont();
      f = SwingHelper.instance.deriveFontByStyleName(f,
        this.owner.attributeKeys.getFontName(Bible.getDirection(), Bible.getBibleType()), null, -1);
      this.searchField.setFont(f);
      SwingHelper.setTextOrientation(this.searchField, Bible.isHebrew());
    } else {
      DatabaseInfo userEntry;
      if ((userEntry = this.dictOwner.getCurrentEntry()) == null) {
        return;
      }
      Font f2 = this.searchField.getFont();
      f2 = SwingHelper.instance.deriveFontByStyleName(f2,
        this.dictOwner.history.getFontName(DisplayPreferences.DICT_DESCRIPTION_KEY, userEntry.getName()), null, -1);
      this.searchField.setFont(f2);
      SwingHelper.setTextOrientation(this.searchField, false);
    }
  }

  /**
   * Sets the filter language and the matching button icon. Any value other than "GREEK" or
   * "HEBREW", including "", shows the Latin icon.
   */
  private void setCharMode(String language) {
    this.inputFilter.language = language;
    if ("GREEK".equals(this.inputFilter.language)) {
      this.charButton.setIcon(IconLibrary.getCharGreekIcon());
    } else if ("HEBREW".equals(this.inputFilter.language)) {
      this.charButton.setIcon(IconLibrary.getCharHebrewIcon());
    } else {
      this.charButton.setIcon(IconLibrary.getCharLatinIcon());
    }
  }

  /**
   * Example: with 12 rows the text is " Hits: 12 row(s)", with both phrases passed through
   * translate.
   */
  public final void updateHitsLabel() {
    String s = " " + this.messages.translate("Hits:") + " " + this.resultModel.getSize() + " " + this.messages.translate("row(s)");
    this.hitsLabel.setText(s);
  }

  /**
   * Recomputes every result button's enabled state from the selection and row count. Call it after
   * any change to either. Example with 5 rows: selection 0 gives previous off and next on;
   * selection 4 gives previous on and next off. No selection (-1) gives previous off and next on,
   * so Next then picks the first row. With 0 rows both stay off.
   */
  public final void updateButtons() {
    boolean listUp = false;
    boolean listDown = false;

    boolean bibleSearchMode = this.bibleMode;
    int selectedIndex = this.resultList.getSelectedIndex();
    int listSize = this.resultModel.getSize();
    boolean verseSearchMode = this.resultModel.verseMode;
    if (listSize > 0) {
      listUp = (selectedIndex - 1 >= 0) && (selectedIndex - 1 <= listSize - 1);
      listDown = (selectedIndex + 1 >= 0) && (selectedIndex + 1 <= listSize - 1);
    }
    this.findPrevButton.setEnabled(listUp);
    this.findNextButton.setEnabled(listDown);
    // The action buttons are enabled only when the model is in verse mode. Otherwise all of them
    // are disabled whatever the row count.
    if (verseSearchMode) {
      this.analyzerButton.setEnabled(listSize != 0);
      // Copy is capped at 800 rows. With 801 hits copy is disabled while the other actions stay
      // enabled.
      this.copyButton.setEnabled(listSize > 0 && listSize <= 800);
      this.bookmarkButton.setEnabled(listSize > 0);
      this.startReadingButton.setEnabled(listSize > 0);
      this.toBiblePanelButton.setEnabled(listSize != 0);
      this.clearButton.setEnabled(listSize != 0);
    } else {
      this.analyzerButton.setEnabled(false);
      this.copyButton.setEnabled(false);
      this.bookmarkButton.setEnabled(false);
      this.startReadingButton.setEnabled(false);
      this.toBiblePanelButton.setEnabled(false);
      this.clearButton.setEnabled(false);
    }
  }

  /**
   * Reflects the audio player held statically on BibleDiscovery. The stop icon shows only while a
   * player exists and is playing.
   */
  public final void updateStartReadingIcon() {
    if ((BibleDiscovery.audioPlayer != null) && BibleDiscovery.audioPlayer.isPlaying()) {
      this.startReadingButton.setIcon(IconLibrary.getReadingStopIcon());
    } else {
      this.startReadingButton.setIcon(IconLibrary.getReadingStartIcon());
    }
  }

  /**
   * The argument, not the bibleMode field, chooses the branch. The dictionary branch reads
   * controller.currentDictionary, whereas the constructor uses getCurrentEntry. It returns without
   * change when no Bible or dictionary is current.
   */
  public final void updateResultFont(boolean bibleMode) {
    Font f;
    if (bibleMode) {
      SwordBible module;
      if ((module = this.owner.getCurrentBible()) == null) {
        return;
      }
      f = this.resultList.getFont();
      f = SwingHelper.instance.deriveFontByStyleName(f,
        this.owner.attributeKeys.getFontName(module.getDirection(), module.getBibleType()), null, -1);
      this.resultList.setFont(f);
    } else {
      DatabaseInfo userEntry;
      if ((userEntry = this.dictOwner.controller.currentDictionary()) == null) {
        return;
      }
      f = this.resultList.getFont();
      f = SwingHelper.instance.deriveFontByStyleName(f,
        this.dictOwner.history.getFontName(DisplayPreferences.DICT_DESCRIPTION_KEY, userEntry.getName()), null, -1);
      this.resultList.setFont(f);
    }
  }

  /**
   * Opens the selected row. Intention 1 always navigates. Intention 2 navigates only when this
   * panel is not the main view's own search panel for that mode. Any other value does nothing. It
   * also returns quietly when nothing is selected or no Bible or dictionary is available.
   */
  public final void openResult(int intention) {
    try {
      int index;
      if ((index = this.resultList.getSelectedIndex()) == -1) {
        return;
      }
      if (this.resultModel.verseMode) {
        SwordBible bible;
        if ((bible = this.owner.getCurrentBible()) == null) {
          return;
        }
        // Verse rows carry BOOK, CHAPTER and VERSE columns, which showReference uses to jump to
        // the verse.
        int BOOK = this.resultModel.results.getIntegerValue(index, "BOOK");
        int CHAPTER = this.resultModel.results.getIntegerValue(index, "CHAPTER");
        int VERSE = this.resultModel.results.getIntegerValue(index, "VERSE");
        try {
          if (intention == 1) {
            this.owner.showReference(BOOK, CHAPTER, VERSE, null, this.currentSearch);
          } else if ((intention == 2) && (this != BibleSession.mainFrame.mainView.textPanel.searchPanel)) {
            this.owner.showReference(BOOK, CHAPTER, VERSE, null, this.currentSearch);
          }
        } catch (BadLocationException ex) {
          SwingHelper.printDeveloperStack(ex);
        }
      } else {
        DatabaseInfo userEntry;
        userEntry = this.dictOwner.controller.currentDictionary();
        // A non-empty DICTTYPE on the row overrides the current dictionary with the one the
        // session finds for that type. ROWID then picks the entry inside it.
        int ROWID = this.resultModel.results.getIntegerValue(index, "ROWID");
        String DICTTYPE;
        if (!SwingHelper.isEmpty(DICTTYPE = this.resultModel.results.getStringValue(index, "DICTTYPE"))) {
          userEntry = this.app.getDictionary(DICTTYPE);
        }
        if (userEntry == null) {
          return;
        }
        try {
          if (intention == 1) {
            String word = userEntry.getNameAt(ROWID);
            // The lookup field is filled with the entry's name while the content pane's
            // undoEnabled flag is false, and the flag is set back to true straight after.
            this.dictOwner.contentPane.undoEnabled = false;
            this.dictOwner.lookupField.setText(word);
            this.dictOwner.contentPane.undoEnabled = true;
            this.dictOwner.showEntry(ROWID, DICTTYPE, this.currentSearch);
            // Three handler flags are cleared while performLookup runs. They are restored in
            // finally, so they come back on even if the lookup throws, before the lookup thread is
            // started.
            this.selectionListener.enabled = false;
            this.mouseListener.enabled = false;
            this.dictOwner.listSelectionHandler.enabled = false;
            try {
              this.dictOwner.performLookup();
            } finally {
              this.selectionListener.enabled = true;
              this.mouseListener.enabled = true;
              this.dictOwner.listSelectionHandler.enabled = true;
            }
            this.dictOwner.startLookupThread();
          } else if ((intention == 2) && (this != BibleSession.mainFrame.mainView.dictionaryPanel.searchPanel)) {
            this.dictOwner.showEntry(ROWID, DICTTYPE, this.currentSearch);
          }
        } catch (Exception e) {
          SwingHelper.printDeveloperStack(e);
        }
      }
    } catch (Exception ex) {
      try {
        this.messages.showException(ex);
      } catch (Exception e1) {
        SwingHelper.logException(e1);
      }
    }
  }

  /**
   * Each command is tested by its own if, not an else-if chain. A return inside a branch (find
   * previous with no selection, stopping or cancelling audio) ends the whole call. Any Throwable
   * is caught at the end and shown.
   */
  public final void actionPerformed(ActionEvent e) {
    try {
      if (e.getActionCommand().equals("SEARCH_FIND_PREV")) {
        int index;
        if ((index = this.resultList.getSelectedIndex()) == -1) {
          return;
        }
        // Example: selection 3 moves to 2. Selection 0 gives -1, which fails the range check, so
        // nothing changes.
        index--;
        if ((index >= 0) && (index <= this.resultModel.getSize() - 1)) {
          this.resultList.setSelectedIndex(index);
          this.resultList.ensureIndexIsVisible(index);
        }
      }
      if (e.getActionCommand().equals("SEARCH_FIND_NEXT")) {
        int index;
        // No selection starts at row 0. From the last row the index equals the size, which fails
        // the range check, so the selection stays put.
        if ((index = this.resultList.getSelectedIndex()) == -1) {
          index = 0;
        } else {
          index++;
        }
        if ((index >= 0) && (index <= this.resultModel.getSize() - 1)) {
          this.resultList.setSelectedIndex(index);
          this.resultList.ensureIndexIsVisible(index);
        }
      }
      if (e.getActionCommand().equals("SEARCH_ANALYZER") && (this.currentSearch != null)) {
        BibleSearch currentSearch = this.currentSearch;
        BibleDiscovery.showSearchAnalyzer(currentSearch);
      }
      if (e.getActionCommand().equals("BOOKMARK_RESULTS") && (this.currentSearch != null)) {
        // Rebuilds the result references as BOOK, CHAPTER and VERSE rows with empty TEXT for the
        // add-to-verse-list dialog. The values go through Version's book, chapter and verse fields.
        SqlRowSet verseRows = new SqlRowSet();
        verseRows.addColumnWithPrecision("BOOK", "BOOK", Integer.class, 2, 12);
        verseRows.addColumnWithPrecision("CHAPTER", "CHAPTER", Integer.class, 2, 12);
        verseRows.addColumnWithPrecision("VERSE", "VERSE", Integer.class, 2, 12);
        verseRows.addColumnWithPrecision("TEXT", "TEXT", String.class, 12, 12);
        // Every row of the model is copied, not only the selected one. TEXT is left empty.
        int count = this.resultModel.getSize();
        for (int i = 0; i < count; i++) {
          int BOOK = this.resultModel.results.getIntegerValue(i, "BOOK");
          int CHAPTER = this.resultModel.results.getIntegerValue(i, "CHAPTER");
          int VERSE = this.resultModel.results.getIntegerValue(i, "VERSE");
          Version begin = new Version(BOOK, CHAPTER, VERSE, null);
          ObjectStack os = new ObjectStack(4);
          os.add(new Integer(begin.book));
          os.add(new Integer(begin.chapter));
          os.add(new Integer(begin.verse));
          os.add("");
          verseRows.addRow(os);
        }
        // After the dialog the Bible pane is forced to refresh and its text reloaded. The vertical
        // scroll value is read before the reload and passed to ScrollToRow through invokeLater, so
        // the position is restored on a later event-queue turn.
        AddVerseDialog adlg = new AddVerseDialog(this.inputPanel, null, verseRows);
        adlg.showDialog();
        this.owner.bibleTextPane.forceRefresh = true;
        int scroll = this.owner.bibleScrollPane.getVerticalScrollBar().getValue();
        this.owner.reloadBibleText();
        SwingUtilities.invokeLater(new ScrollToRow(this, scroll));
      }
      SwordBible module;
      // Runs only when results exist and a current Bible is set. module is only checked for null
      // and not used afterwards.
      if (e.getActionCommand().equals("TOBIBLEPANEL_RESULTS") && (this.resultModel.results != null)
        && (this.resultModel.results.getRowCount2() != 0) && ((module = this.owner.getCurrentBible()) != null)) {
        // These stay -1 when no row is selected, and -1 values are passed to showReference
        // unchanged.
        int lastBOOK = -1;
        int lastCHAPTER = -1;
        int lastVERSE = -1;
        int selectedIndex = this.resultList.getSelectedIndex();
        SqlRowSet verseRows = new SqlRowSet();
        verseRows.addSimpleColumn("BOOK", "BOOK", Integer.class);
        verseRows.addSimpleColumn("CHAPTER", "CHAPTER", Integer.class);
        verseRows.addSimpleColumn("VERSE", "VERSE", Integer.class);
        verseRows.addSimpleColumn("TEXT", "TEXT", String.class);
        verseRows.addSimpleColumn("ROWID", "ROWID", Integer.class);
        verseRows.addSimpleColumn("BIBLETYPE", "BIBLETYPE", String.class);
        // Each result row is copied with six columns, keeping ROWID and BIBLETYPE so the Bible
        // panel gets the full result set, not only the selected verse.
        for (int i = 0; i < this.resultModel.results.getRowCount2(); i++) {
          Integer BOOK = this.resultModel.results.getIntegerValue(i, "BOOK");
          Integer CHAPTER = this.resultModel.results.getIntegerValue(i, "CHAPTER");
          Integer VERSE = this.resultModel.results.getIntegerValue(i, "VERSE");
          Integer ROWID = this.resultModel.results.getIntegerValue(i, "ROWID");
          String BIBLETYPE = this.resultModel.results.getStringValue(i, "BIBLETYPE");
          if (i == selectedIndex) {
            lastBOOK = BOOK.intValue();
            lastCHAPTER = CHAPTER.intValue();
            lastVERSE = VERSE.intValue();
          }
          ObjectStack os = new ObjectStack(6);
          os.add(BOOK);
          os.add(CHAPTER);
          os.add(VERSE);
          os.add("");
          os.add(ROWID);
          os.add(BIBLETYPE);
          verseRows.addRow(os);
        }
        try {
          this.owner.showReference(lastBOOK, lastCHAPTER, lastVERSE, null, this.currentSearch, verseRows, 50, 0);
        } catch (Exception ex) {
          SwingHelper.printDeveloperStack(ex);
        }
      }
      // The selection is cleared before the rows are removed so no selected index points past the
      // emptied model. Then the buttons and hits label are refreshed. currentSearch is kept.
      if (e.getActionCommand().equals("DELETE_RESULTS") && (this.resultModel.getSize() != 0)) {
        this.resultList.clearSelection();
        this.resultModel.results.clearRows();
        this.resultList.repaint();
        this.updateButtons();
        this.updateHitsLabel();
      }
      if (e.getActionCommand().equals("SEARCH_COPYVERSES") && (this.currentSearch != null)) {
        CopyVersesDialog vcdlg = new CopyVersesDialog(this.owner, this.resultModel.results);
        vcdlg.showDialog();
      }
      if (e.getActionCommand().equals("SEARCH_HISTORY")) {
        // The items are built by walking the stored list from its last element to its first.
        // Choosing one sends SEARCH_HISTORY_TEXT back to this method.
        JPopupMenu pm = new JPopupMenu();
        if (this.bibleMode) {
          CodeEntry entry = this.bibleHistory.findEntry("FINDBIBLEHISTOTY");
          String path = entry.getPath();
          ObjectStack list = this.bibleHistory.loadValues(entry, path, false);
          for (int i = list.size() - 1; i >= 0; i--) {
            TaggedMenuItem it = new TaggedMenuItem();
            it.setActionCommand("SEARCH_HISTORY_TEXT");
            it.setText((String)list.get(i));
            it.addActionListener(this);
            pm.add(it);
          }
        } else {
          CodeEntry entry = this.dictHistory.findEntry("FINDDICTHISTOTY");
          String path = entry.getPath();
          ObjectStack list = this.dictHistory.loadValues(entry, path, false);
          for (int i = list.size() - 1; i >= 0; i--) {
            TaggedMenuItem it = new TaggedMenuItem();
            it.setActionCommand("SEARCH_HISTORY_TEXT");
            it.setText((String)list.get(i));
            it.addActionListener(this);
            pm.add(it);
          }
        }
        // The popup opens just under the history button, shifted left by its own width plus 10.
        // Example: button at x 200 in a field panel at x 0 with a 150-pixel popup gives x 60, so
        // the popup's right edge is at 210. Coordinates are relative to inputPanel, which contains
        // fieldPanel.
        pm.show(this.inputPanel,
          this.fieldPanel.getX() + historyButton.getX() - pm.getPreferredSize().width + 10,
          this.fieldPanel.getY() + historyButton.getY() + historyButton.getHeight());
      }
      // Picking a history item only fills the field and focuses it; the search does not start
      // until DO_SEARCHING.
      if (e.getActionCommand().equals("SEARCH_HISTORY_TEXT")) {
        TaggedMenuItem ti = (TaggedMenuItem)e.getSource();
        this.searchField.setText(ti.getText());
        this.searchField.requestFocus();
      }
      if (e.getActionCommand().equals("SEARCH_HELP")) {
        // The first request builds and shows the dialog. Later requests make the existing one
        // visible again. Both paths bring it to the front.
        if (this.helpDialog == null) {
          this.helpDialog = new FindResultsDialog(this.inputPanel, this);
          this.helpDialog.showDialog();
        } else {
          this.helpDialog.setVisible(true);
        }
        this.helpDialog.toFront();
      }
      // Cycles "" to GREEK to HEBREW and back to "". A value other than these three is left
      // unchanged.
      if (e.getActionCommand().equals("CHAR_CONVERTING_MODE")) {
        if (this.inputFilter.language.equals("")) {
          this.setCharMode("GREEK");
        } else if (this.inputFilter.language.equals("GREEK")) {
          this.setCharMode("HEBREW");
        } else if (this.inputFilter.language.equals("HEBREW")) {
          this.setCharMode("");
        }
      }
      // A non-empty expression is stored in the mode's history and saved before the search is
      // built. A save failure is shown, but the search still runs. An empty expression skips the
      // history and is still passed to BibleSearch.
      if (e.getActionCommand().equals("DO_SEARCHING")) {
        String exp = this.searchField.getText();
        BibleSearch bs;
        ActionEvent ee;
        if (this.bibleMode) {
          try {
            if ((exp != null) && !"".equals(exp)) {
              this.bibleHistory.setValue("FINDBIBLEHISTOTY", exp);
              this.bibleHistory.setValueFlagged("FINDBIBLEHISTOTY", exp, false);
              this.bibleHistory.saveAll();
            }
          } catch(Exception ex) {
            this.messages.showException(ex);
          }
          bs = new BibleSearch(this, true, this.owner.getCurrentBible(), exp, this.searchOptions);
        } else {
          try {
            if ((exp != null) && !"".equals(exp)) {
              this.dictHistory.setValue("FINDDICTHISTOTY", exp);
              this.dictHistory.setValueFlagged("FINDDICTHISTOTY", exp, false);
              this.dictHistory.saveAll();
            }
          } catch(Exception ex) {
            this.messages.showException(ex);
          }
          bs = new BibleSearch(this, false, (ModuleBase) this.dictOwner.getCurrentEntry(), exp, this.searchOptions);
        }
        // The buttons, hits label and result font are refreshed as soon as the new BibleSearch is
        // stored.
        this.currentSearch = bs;
        this.updateButtons();
        this.updateHitsLabel();
        this.updateResultFont(this.bibleMode);
        // In Bible mode a synthetic SEARCH_FIND_NEXT goes through this same method. With no
        // selection it selects row 0, which then goes through the list's selection handler.
        if (this.bibleMode) {
          ee = new ActionEvent(this, 0, "SEARCH_FIND_NEXT");
          this.actionPerformed(ee);
        }
        JFrame frame;
        // The enclosing frame gets a CHANGE_TITLE event only when it is itself an ActionListener.
        if ((frame = SwingHelper.getParentFrame(this.inputPanel)) != null) {
          ee = new ActionEvent(this, 0, "CHANGE_TITLE");
          if (frame instanceof ActionListener) {
            ((ActionListener)frame).actionPerformed(ee);
          }
        }
        // The options used are recorded in the shared cache of the matching mode, and the owner
        // switches to its results tab.
        if (this.bibleMode) {
          bibleCache.addSearch(this.searchOptions);
          this.owner.showSearchResultsTab();
        } else {
          dictCache.addSearch(this.searchOptions);
          this.dictOwner.showSearchTab();
        }
      }
      if (e.getActionCommand().equals("SEARCH_PARAMETERS")) {
        // The parameters dialog is built for this panel and positioned at the start button.
        ParametersDialog dlg = new ParametersDialog(this.startSearchButton, this);
        dlg.showAt((Component) this.startSearchButton);
      }
      if (e.getActionCommand().equals("BIBLE_SEARCH_HISTORY")) {
      }
      // Acts as a toggle. If the shared player is playing, its queue is cleared, playback stops
      // and the icon is updated. Otherwise a new reading is queued.
      if (e.getSource() == this.startReadingButton) {
        if (BibleDiscovery.audioPlayer == null) {
          BibleDiscovery.audioPlayer = new AudioBiblePlayer();
        }
        if (BibleDiscovery.audioPlayer.isPlaying() == true) {
          BibleDiscovery.audioPlayer.queue.clearAll();
          BibleDiscovery.audioPlayer.stop();
          this.updateStartReadingIcon();
          return;
        }
        BibleDiscovery.audioPlayer.queue.clearAll();
        BibleDiscovery.audioPlayer.view = this;
        String bibleId;
        int id;
        Integer i;
        // The last used audio Bible id is kept only when the system database has a row for it
        // whose verse_by_verse value is 1. A missing row, a null value or any other value resets
        // it to 0.
        id = SwingHelper.parseInt(bibleId = this.app.userProps.getProperty("LAST_AUDIOBIBLE_ID"));
        SqlRowSet audio;
        if ((audio = BibleSession.instance.sysDataDb.queryBibles(id)).getRowCount2() > 0) {
          i = audio.getIntegerValue(0, "verse_by_verse");
          if (i == null) {
            id = 0;
          } else if (i.intValue() != 1) {
            id = 0;
          }
        } else {
          id = 0;
        }
        // The selection dialog appears until audio has been confirmed once, or when the id counts
        // as missing. The confirmed flag is set as soon as the user accepts, before the -1 check,
        // so a -1 choice still skips the dialog next time.
        if ((BibleDiscovery.audioConfirmed == false) || SwingHelper.isMissing(Integer.valueOf(id))) {
          BibleSelectDialog dlg = new BibleSelectDialog(false, true);
          dlg.setVisible(true);
          if (dlg.selected == false) {
            return;
          }
          BibleDiscovery.audioConfirmed = true;
          id = dlg.getSelectedBibleId();
          if (id == -1) {
            return;
          }
        }
        // Reading starts at the selected row, or row 0 when nothing is selected, and runs to the
        // last result. Each queued mark keeps its row index and the chosen audio Bible id.
        int scroll = 0;
        if ((scroll = this.resultList.getSelectedIndex()) < 0) {
          scroll = 0;
        }
        for (int i2 = scroll; i2 < this.resultModel.results.getRowCount2(); i2++) {
          Integer book = this.resultModel.results.getIntegerValue(i2, "BOOK");
          Integer chapter = this.resultModel.results.getIntegerValue(i2, "CHAPTER");
          Integer verse = this.resultModel.results.getIntegerValue(i2, "VERSE");
          String bibleKey = this.resultModel.results.getStringValue(i2, "BIBLETYPE");
          Version ref = new Version(book.intValue(), chapter.intValue(),
                verse.intValue(), bibleKey);
          PassageMark pmark = new PassageMark();
          pmark.passage = ref;
          pmark.marker = id;
          pmark.index = i2;
          BibleDiscovery.audioPlayer.enqueue(pmark);
        }
        BibleDiscovery.audioPlayer.playQueue();
      }
    } catch (Throwable ee) {
      try {
        this.messages.showException(ee);
      } catch (Exception ex) {
        SwingHelper.logException(ex);
      }
    }
  }
}
