/*
 * Builds a download window with six module tabs (Bibles, dictionaries, commentaries, e-books,
 * cross references, audio), each a tree of modules grouped by language, above a queue table whose
 * rows move through the status codes WAITING, DOWNLOAD, UNZIP, then OK or ERROR. processQueue
 * scans the table's hidden STATUS column and, when no row is downloading or unzipping, marks the
 * first waiting row and starts a ModuleDownloader for that row's tree node. The mark methods keep
 * three things in step: the node's label in its tree, the translated Status text and the
 * untranslated STATUS code. A source combo holds the default entry plus up to five user URLs,
 * stored as numbered user properties, and selecting an entry makes refreshTabs rebuild all six tab
 * panels from either the built-in lists or a parsed remote list.
 */
package unnamed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import app.ui.ActionButton;
import app.ui.CollapsibleSplitPane;
import app.ui.ComboBox;
import app.ui.DataTableModel;
import app.ui.FilteredTabPane;
import app.ui.MetadataConnection;
import app.ui.ObjectStack;
import app.ui.ResultGrid;
import app.ui.SwingHelper;
import app.ui.ToolButton;
import app.ui.TreeTable;

/**
 * Acts as the action listener for its own stop, new, delete and help buttons and for the source
 * combo; actionPerformed tells them apart by event source.
 */
public final class DownloadFrame extends JFrame implements ActionListener {

  /**
   * Shared translator and dialog helper, taken from the SwingHelper singleton in the constructor.
   */
  SwingHelper messages;
  /**
   * Shared session that supplies user properties, installed documents and the language settings
   * used for ordering and labels.
   */
  BibleSession settings;
  /**
   * Index 0 holds the default entry as a plain string. Later entries are ComboItem objects whose
   * value is the property slot number (1 to 5) and whose label is the URL.
   */
  private ComboBox urlCombo;
  private ToolButton newButton;
  private ToolButton deleteButton;
  private ToolButton helpButton;
  /**
   * Six tabs in a fixed order; refreshTabs replaces their components by index 0 to 5, so the order
   * here and there must match.
   */
  FilteredTabPane tabs;
  /**
   * Download queue. Each row carries the visible Status, Name and Comment columns plus the hidden
   * MODULE, NODE, TREETABLE and STATUS columns, which the mark methods and processQueue look up by
   * name.
   */
  DataTableModel moduleTableModel;
  ResultGrid moduleTable;
  /**
   * Created and started once in the constructor, holding a reference to this frame.
   */
  private PeriodicTaskThread refreshThread;
  boolean flag = false;
  private ActionButton stopButton;
  /**
   * The most recent downloader started by processQueue; the Stop button interrupts it only while
   * it is still alive.
   */
  private ModuleDownloader downloadThread;

  /**
   * tabIndex picks the tab selected at start, 0 to 5, in the order the tabs are added below.
   */
  public DownloadFrame(int tabIndex) {
    this.messages = SwingHelper.instance;
    this.settings = BibleSession.instance;
    TitledPanel panel;

    tabs = new FilteredTabPane(FilteredTabPane.TOP);
    tabs.setFocusable(false);
    tabs.setTabLayoutPolicy(FilteredTabPane.SCROLL_TAB_LAYOUT);

    // Each tab gets its own tree panel, built from the built-in module list of that kind.
    panel = buildModulePanel(ModuleInfo.getBibles());
    tabs.addTab(messages.translate("Bibles"), IconLibrary.getBible16Icon(), panel);

    panel = buildModulePanel(ModuleInfo.getDictionaries());
    tabs.addTab(messages.translate("Dictionaries"), IconLibrary.getDict16Icon(), panel);

    panel = buildModulePanel(ModuleInfo.getCommentaries());
    tabs.addTab(messages.translate("Commentaries"), IconLibrary.getComment16Icon(), panel);

    panel = buildModulePanel(ModuleInfo.getEbooks());
    tabs.addTab(messages.translate("E-books"), IconLibrary.getEbook16Icon(), panel);

    panel = buildModulePanel(ModuleInfo.getCrossReferences());
    tabs.addTab(messages.translate("Cross references"), IconLibrary.getReferenceOn16Icon(),
            panel);

    panel = buildModulePanel(ModuleInfo.getAudioBibles());
    tabs.addTab(messages.translate("Audio Bible"), IconLibrary.getReadingIcon(), panel);

    // set selected tab
    tabs.setSelectedIndex(tabIndex);

    // table panel

    moduleTableModel = new DataTableModel();
    // Table view over the queue model, created with this frame as its owner.
    moduleTable = new ContextMenuPane(this, moduleTableModel, true, false);
    moduleTable.installRenderersAndEditors(true);
    moduleTable.setRowSelectionAllowed(true);

    // load data to the table
    try {
      // Loads with no metadata connection. A failure is shown in this frame and construction goes
      // on, so the column setup below still runs.
      moduleTableModel.loadData((MetadataConnection) null);
    } catch (Exception e) {
      messages.showExceptionInComponent(e, this);
    }

    // STATUS2 holds the translated status text the user sees. The hidden STATUS column further
    // down holds the untranslated code (WAITING, DOWNLOAD, UNZIP, ERROR, OK) that processQueue
    // compares against.
    moduleTableModel.dataSet.addColumnWithPrecision(messages.translate("Status"), "STATUS2", String.class,
            new Integer(2), new Integer(10));

    moduleTableModel.dataSet.addColumnWithPrecision(messages.translate("Name"), "TYPE", String.class,
            new Integer(2), new Integer(30));

    moduleTableModel.dataSet.addColumnWithPrecision(messages.translate("Comment"), "COMMENT", String.class,
            new Integer(12), new Integer(50));

    // hidden columns
    moduleTableModel.dataSet.addColumnWithPrecision("MODULE", "MODULE", String.class, new Integer(
            12), new Integer(10));
    // NODE holds the row's ModuleNode and TREETABLE the tree that shows it, so a mark method can
    // relabel the node and repaint the right tree.
    moduleTableModel.dataSet.addColumnWithPrecision("NODE", "NODE", String.class, new Integer(12),
            new Integer(10));
    moduleTableModel.dataSet.addColumnWithPrecision("TREETABLE", "TREETABLE", String.class, new Integer(
            12), new Integer(10));
    moduleTableModel.dataSet.addColumnWithPrecision("STATUS", "STATUS", String.class, new Integer(
            2), new Integer(10));

    // Takes the four columns added last off the visible count, leaving only Status, Name and
    // Comment on screen. The hidden columns can still be read and written by name through dataSet.
    moduleTableModel.dataSet
            .setColumnCount(moduleTableModel.dataSet.getColumnCount2() - 4);

    // Tells the views about the new column structure before the columns are auto-sized below.
    moduleTableModel.fireTableChanged(null);
    moduleTableModel.modifiable = false;

    moduleTable.autoSizeColumns();
    moduleTable.setVisibleRowCount(8);
    moduleTable.setDefaultRenderer(Boolean.class, moduleTable.checkBoxRenderer);
    moduleTable.setDefaultEditor(Boolean.class, moduleTable.checkBoxEditor);

    JScrollPane tableScroll = new JScrollPane(moduleTable);

    // download panel

    stopButton = new ActionButton(" " + messages.translate("Stop") + " ");
    // Hidden at first. markDownloading shows it, and markError or markInstalled hide it again.
    stopButton.addActionListener(this);
    stopButton.setVisible(false);

    GridBagConstraints gridConstraints = new GridBagConstraints();
    JPanel downloadPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gridConstraints);

    gridConstraints.gridy = 0;
    gridConstraints.gridx = 0;
    gridConstraints.insets = new Insets(10, 5, 10, 5);
    downloadPanel.add(new JLabel(messages.translate("Download")), gridConstraints);

    gridConstraints.gridy = 0;
    gridConstraints.gridx = 1;
    gridConstraints.insets = new Insets(0, 5, 0, 5);
    downloadPanel.add(stopButton, gridConstraints);

    // The table goes in row 2, spans both columns and takes all extra space. fill is reset
    // afterwards because the same constraints object is reused for later cells.
    gridConstraints.gridy = 2;
    gridConstraints.gridx = 0;
    gridConstraints.gridwidth = 2;
    gridConstraints.weightx = 1;
    gridConstraints.weighty = 1;
    gridConstraints.insets = new Insets(5, 5, 5, 5);
    gridConstraints.fill = GridBagConstraints.BOTH;
    downloadPanel.add(tableScroll, gridConstraints);
    gridConstraints.fill = GridBagConstraints.NONE;

    // create components of the top panel

    // combo box containing the download URL
    urlCombo = new ComboBox();
    // Entries can only be chosen, not typed; new sources come in through the New button.
    urlCombo.setEditable(false);

    try {
      // A 40-character prototype fixes the combo's preferred width whatever the URL lengths. A
      // NoSuchMethodError from this call is only logged.
      urlCombo.setPrototypeDisplayValue(SwingHelper.repeat("A", 40));
    } catch (NoSuchMethodError e) {
      SwingHelper.logException(e);
    }

    newButton = new ToolButton(messages.translate("New"), SwingHelper.newFolderIcon());
    newButton.addActionListener(this);

    deleteButton = new ToolButton(messages.translate("Delete"), IconLibrary.getCancelIcon());
    deleteButton.addActionListener(this);
    // The default entry is selected at start, and the delete branch refuses index 0 anyway.
    deleteButton.setEnabled(false); // this selection is not deletable

    helpButton = new ToolButton(messages.translate("Help"), IconLibrary.getQuestionIcon());
    helpButton.addActionListener(this);

    // reload download URLs
    try {
      // Refills the combo from user properties and compacts their slot numbers. Errors are shown
      // and the frame still opens.
      reloadUrls();
    } catch (Exception e) {
      SwingHelper.instance.showExceptionInComponent(e, this);
    }

    // Index 0 is the default entry, which refreshTabs maps to the built-in module lists.
    urlCombo.setSelectedIndex(0); // select the default one

    JPanel upperPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gridConstraints);

    gridConstraints.gridy = 0;
    gridConstraints.gridx = 0;
    gridConstraints.insets = new Insets(0, 0, 0, 0);
    upperPanel.add(new JLabel(this.messages.translate("Download") + ":"), gridConstraints);

    gridConstraints.gridy = 0;
    gridConstraints.gridx = 1;
    gridConstraints.weightx = 1;
    gridConstraints.insets = new Insets(5, 15, 0, 10);
    gridConstraints.fill = GridBagConstraints.BOTH;
    // The combo takes the horizontal slack, while the three buttons to its right keep their
    // natural width.
    upperPanel.add(urlCombo, gridConstraints);
    gridConstraints.fill = GridBagConstraints.NONE;

    gridConstraints.weightx = 0;
    gridConstraints.gridy = 0;
    gridConstraints.gridx = 2;
    gridConstraints.insets = new Insets(5, 0, 0, 0);
    upperPanel.add(newButton, gridConstraints);

    gridConstraints.gridy = 0;
    gridConstraints.gridx = 3;
    gridConstraints.insets = new Insets(5, 2, 0, 0);
    upperPanel.add(deleteButton, gridConstraints);

    gridConstraints.gridy = 0;
    gridConstraints.gridx = 4;
    gridConstraints.insets = new Insets(5, 2, 0, 0);
    upperPanel.add(helpButton, gridConstraints);

    JPanel topPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gridConstraints);

    // fill in the top panel

    gridConstraints.gridy = 0;
    gridConstraints.gridx = 0;
    gridConstraints.weightx = 1;
    gridConstraints.weighty = 0;
    gridConstraints.insets = new Insets(5, 5, 5, 5);
    gridConstraints.fill = GridBagConstraints.HORIZONTAL;
    // The upper row stretches only horizontally (weighty 0), so all extra height goes to the tabs
    // in the next row.
    topPanel.add(upperPanel, gridConstraints);
    gridConstraints.fill = GridBagConstraints.NONE;

    // module tabs and module table
    gridConstraints.gridy = 1;
    gridConstraints.gridx = 0;
    gridConstraints.weightx = 0;
    gridConstraints.weighty = 1;
    gridConstraints.insets = new Insets(5, 5, 5, 5);
    gridConstraints.fill = GridBagConstraints.BOTH;
    topPanel.add(tabs, gridConstraints);
    gridConstraints.fill = GridBagConstraints.NONE;

    // create the split pane

    CollapsibleSplitPane splitPane = new CollapsibleSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setFocusable(false);
    splitPane.setTopComponent(topPanel);
    splitPane.setBottomComponent(downloadPanel);
    splitPane.setDividerSize(8);
    // The top part first gets 80 percent of the height. A resize weight of 0.8 also gives it 80
    // percent of any later extra height.
    splitPane.setDividerLocation(0.8);
    splitPane.setOneTouchExpandable(true);
    splitPane.setContinuousLayout(true);
    splitPane.setResizeWeight(0.8);

    // periodic watch thread

    if (refreshThread == null) {
      // The periodic thread gets this frame, so it can act on the frame's queue.
      refreshThread = new PeriodicTaskThread(this);
      refreshThread.start();
    }

    // set image icon
    ImageIcon icon;
    // The window icon is set only when the logo icon can be loaded.
    if ((icon = IconLibrary.getLogo32Icon()) != null) {
      this.setIconImage(icon.getImage());
    }

    this.getContentPane().add(splitPane);

    // Window events go to a MainWindowListener that is given this frame.
    addWindowListener(new MainWindowListener(this));

    validate();
    pack();
    // fit the window to the main frame
    SwingHelper.fitWindowToComponent(this, BibleSession.mainFrame, true, true);

    // Each time the frame is built, shows a translated notice asking the user to start the program
    // with administrator rights.
    messages
            .showMessage(
                    "",
                    (Object) messages
                            .translate("If you run this application on Windows Vista (or above) then please start it in administrator mode. Instead of double-clicking the program icon to launch it, right-click the icon and choose 'Run as Administrator' from the shortcut menu."));
  }

  /**
   * Build a module panel. The <CODE>modules</CODE> can contain <CODE>ModuleInfo</CODE> or
   * simply String objects. The String objects will be parsed into <CODE>ModuleInfo</CODE>
   * objects by assuming some format.
   */

  private TitledPanel buildModulePanel(ObjectStack modules) {

    // The whole list is classed by its first element alone. An empty list counts as a list of
    // strings.
    boolean moduleInfoListing;
    if (modules.size() > 0 && modules.get(0) instanceof ModuleInfo) {
      moduleInfoListing = true;
    } else {
      moduleInfoListing = false;
    }

    if (!moduleInfoListing) {
      // Strings are sorted as nodes and ModuleInfo lists with KeyComparator. Either way, modules
      // reach each language node in sorted order.
      SwingHelper.sortNodes(modules);
    } else {
      SwingHelper.sortList(modules, -1, true, new KeyComparator());
    }

    // find all languages
    ObjectStack newerModules = new ObjectStack();
    // moduleInfos ends up in the same order as the sorted input, with every element turned into a
    // ModuleInfo.
    ObjectStack moduleInfos = new ObjectStack(modules.size());
    // Distinct language codes in first-seen order; they are sorted and reordered below.
    ObjectStack languages = new ObjectStack();

    for (int i = 0; i < modules.size(); i++) {
      ModuleInfo moduleInfo;
      Object current = modules.get(i);

      if (current instanceof ModuleInfo) {
        moduleInfo = (ModuleInfo) current;
      } else {
        // Any element that is not a ModuleInfo must be a String, or this cast throws.
        String name = (String) current;
        moduleInfo = new ModuleInfo(name);// a constructor parses the name
        // string
      }

      moduleInfos.add(moduleInfo);
      if (!languages.contains(moduleInfo.language)) {
        languages.add(moduleInfo.language);
      }

      // determine if there is a newer version

      boolean newer = false;
      ModuleBase installedModule;
      File file;

      // Checking for a newer version needs three things: a lastUpdate string, an installed
      // document with the same short name, and an existing file at that document's displayName
      // path. If any is missing, newer stays false.
      if (moduleInfo.lastUpdate != null
                  // check if the module is in the collection
              && (installedModule = BibleSession.instance.getDocument(moduleInfo.shortName)) != null
                  // if yes, then check the file date
              && (file = new File(installedModule.displayName)).exists()) {

        Date fileDate = new Date(file.lastModified());
        Date updateDate = SwingHelper.parseDate(moduleInfo.lastUpdate);

        // The file date is truncated before the comparison. Only an update date strictly after the
        // truncated file date marks the module as newer.
        if (!SwingHelper.truncateDate(fileDate).before(updateDate)) {
          newer = false;// it is not older
        } else {
          newer = true;
        }
      }

      if (newer == true) {// newer version available
        // The same ModuleInfo also stays in moduleInfos, so a newer module shows up both under its
        // language and under the NEWER group.
        newerModules.add(moduleInfo);
      }
    }

    // sort languages
    SwingHelper.sortNodes(languages);
    // Each preferred code is moved to the front in turn, so the one moved last ends up first.
    // Example with system language de and secondary hu: he, grc, en give en, grc, he, then hu and
    // then de are moved, giving de, hu, en, grc, he, followed by the other codes in sorted order,
    // with NEWER ahead of all when present.
    if (languages.contains("he")) {
      languages.remove("he");
      languages.insertAt("he", 0);
    }
    if (languages.contains("grc")) {
      languages.remove("grc");
      languages.insertAt("grc", 0);
    }
    if (languages.contains("en")) {
      languages.remove("en");
      languages.insertAt("en", 0);
    }

    // put the secondary language on the first place
    String secondaryLanguage = BibleSession.instance.getLanguage2();

    // A code is moved only if some module uses it, so an unused preferred language adds no empty
    // node.
    if (languages.contains(secondaryLanguage)) {
      languages.remove(secondaryLanguage);
      languages.insertAt(secondaryLanguage, 0);
    }
    // put the system language on the first place
    String systemLanguage = BibleSession.getSystemLanguage();

    if (languages.contains(systemLanguage)) {
      languages.remove(systemLanguage);
      languages.insertAt(systemLanguage, 0);
    }

    // if there are new modules then add them
    if (newerModules.size() > 0) {
      // NEWER is a marker entry, not a real code; the label loop and the grouping loop below both
      // test for it.
      languages.insertAt("NEWER", 0);
    }

    // build tree model

    ModuleTreeModel treeModel = new ModuleTreeModel((byte) 0);
    TreeTable moduleTree = new TreeTable(treeModel);
    // Single row selection: one module node is picked at a time.
    moduleTree.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    moduleTree.setColumnSelectionAllowed(false);
    moduleTree.setRowSelectionAllowed(true);
    moduleTree.getTableHeader().setReorderingAllowed(false);
    // add mouse listener to the tree
    moduleTree.addMouseListener(new ModuleClickListener(this));

    TableColumn column;

    // Fixed widths for five columns. getColumn throws if the tree model has fewer than five
    // columns.
    column = moduleTree.getColumnModel().getColumn(0);
    column.setWidth(70);
    column.setPreferredWidth(70);

    column = moduleTree.getColumnModel().getColumn(1);
    column.setWidth(50);
    column.setPreferredWidth(50);

    column = moduleTree.getColumnModel().getColumn(2);
    column.setWidth(120);
    column.setPreferredWidth(120);

    column = moduleTree.getColumnModel().getColumn(3);
    column.setWidth(20);
    column.setPreferredWidth(20);

    column = moduleTree.getColumnModel().getColumn(4);
    column.setWidth(20);
    column.setPreferredWidth(50);

    // With the root hidden, the language nodes show at top level, and a single click opens or
    // closes one.
    moduleTree.getTree().setRootVisible(false);// for skipping the root
    moduleTree.getTree().setToggleClickCount(1);

    // wrap the tree table in a scroll pane

    JScrollPane moduleTreePane = new JScrollPane(moduleTree);

    // add language nodes

    ModuleNode rootNode = (ModuleNode) treeModel.getRoot();
    // Kept parallel to languages by index, so the second loop can attach each group's modules
    // through languageNodes[i].
    ModuleNode[] languageNodes = new ModuleNode[languages.size()];
    for (int i = 0; i < languages.size(); i++) {
      String moduleLanguage = (String) languages.get(i);
      String languageLabel;
      // The NEWER marker gets a translated, starred label instead of a code and a name.
      if ("NEWER".equals(moduleLanguage)) {
        languageLabel = "** " + messages.translate("Newer modules") + " **";
      } else {
        // Names are in Hungarian when the secondary language is hu, otherwise in English; por and
        // pt share a name. Example: code de with secondary en gives "de - German". A code not
        // listed gives only "code - ".
        String language = BibleSession.instance.getLanguage2();
        languageLabel = moduleLanguage + " - "
                + (moduleLanguage.equals("hu") ? 
                        (language.equals("hu") ? "Magyar" : "Hungarian")
                     : moduleLanguage.equals("ar") ? 
                        (language.equals("hu") ? "Arab" : "Arabic")
                     : moduleLanguage.equals("ch") ? 
                        (language.equals("hu") ? "Chamorro" : "Chamorro")
                     : moduleLanguage.equals("chr") ? 
                        (language.equals("hu") ? "Cherokee" : "Cherokee")
                     : moduleLanguage.equals("cs") ? 
                        (language.equals("hu") ? "Cseh" : "Czech")
                     : moduleLanguage.equals("da") ? 
                        (language.equals("hu") ? "Dán" : "Danish")
                     : moduleLanguage.equals("de") ? 
                        (language.equals("hu") ? "Német" : "German")
                     : moduleLanguage.equals("el") ? 
                        (language.equals("hu") ? "Modern görög" : "Modern Greek")
                     : moduleLanguage.equals("en") ? 
                        (language.equals("hu") ? "Angol" : "English")
                     : moduleLanguage.equals("enm") ? 
                        (language.equals("hu") ? "Angol (Middle)" : "English (Middle)")
                     : moduleLanguage.equals("eo") ? 
                        (language.equals("hu") ? "Eszperantó" : "Esperanto")
                     : moduleLanguage.equals("es") ? 
                        (language.equals("hu") ? "Spanyol" : "Spanish")
                     : moduleLanguage.equals("et") ? 
                        (language.equals("hu") ? "Észt" : "Estonian")
                     : moduleLanguage.equals("eu") ? 
                        (language.equals("hu") ? "Baszk" : "Basque")
                     : moduleLanguage.equals("fi") ? 
                        (language.equals("hu") ? "Finn" : "Finnish")
                     : moduleLanguage.equals("fr") ? 
                        (language.equals("hu") ? "Francia" : "French")
                     : moduleLanguage.equals("grc") ? 
                        (language.equals("hu") ? "Görög" : "Greek")
                     : moduleLanguage.equals("got") ? 
                        (language.equals("hu") ? "Gót" : "Gothic")
                     : moduleLanguage.equals("he") ? 
                        (language.equals("hu") ? "Héber" : "Hebrew")
                     : moduleLanguage.equals("hr") ? 
                        (language.equals("hu") ? "Horvát" : "Croatian")
                     : moduleLanguage.equals("ht") ? 
                        (language.equals("hu") ? "Haiti" : "Haitian")
                     : moduleLanguage.equals("is") ? 
                        (language.equals("hu") ? "Izlandi" : "Icelandic")
                     : moduleLanguage.equals("it") ? 
                        (language.equals("hu") ? "Olasz" : "Italian")
                     : moduleLanguage.equals("ko") ? 
                        (language.equals("hu") ? "Koreai" : "Korean")
                     : moduleLanguage.equals("la") ? 
                        (language.equals("hu") ? "Latin" : "Latin")
                     : moduleLanguage.equals("mg") ? 
                        (language.equals("hu") ? "Madagaszkári" : "Malagasy")
                     : moduleLanguage.equals("my") ? 
                        (language.equals("hu") ? "Burmai" : "Burmese")
                     : moduleLanguage.equals("nl") ? 
                        (language.equals("hu") ? "Holland" : "Dutch")
                     : moduleLanguage.equals("no") ? 
                        (language.equals("hu") ? "Norvég" : "Norwegian")
                     : moduleLanguage.equals("pl") ? 
                        (language.equals("hu") ? "Lengyel" : "Polish")
                     : moduleLanguage.equals("por") || moduleLanguage.equals("pt") ? 
                        (language.equals("hu") ? "Portugál" : "Portuguese")
                     : moduleLanguage.equals("ro") ? 
                        (language.equals("hu") ? "Román" : "Romanian")
                     : moduleLanguage.equals("ru") ? 
                        (language.equals("hu") ? "Orosz" : "Russian")
                     : moduleLanguage.equals("sco") ? 
                        (language.equals("hu") ? "Skót" : "Scots")
                     : moduleLanguage.equals("sq") ? 
                        (language.equals("hu") ? "Albán" : "Albanian")
                     : moduleLanguage.equals("syr") ? 
                        (language.equals("hu") ? "Szír" : "Syriac")
                     : moduleLanguage.equals("sv") ? 
                        (language.equals("hu") ? "Svéd" : "Swedish")
                     : moduleLanguage.equals("sw") ? 
                        (language.equals("hu") ? "Szuahéli" : "Swahili")
                     : moduleLanguage.equals("tl") ? 
                        (language.equals("hu") ? "Tagalog (Filipino)" : "Tagalog (Filipino)")
                     : moduleLanguage.equals("uk") ? 
                        (language.equals("hu") ? "Ukrán" : "Ukrainian")
                     : moduleLanguage.equals("vi") ? 
                        (language.equals("hu") ? "Vietnami" : "Vietnamese")
                     : moduleLanguage.equals("xh") ? 
                        (language.equals("hu") ? "Xhosa" : "Xhosa")
                     : moduleLanguage.equals("zh") ? 
                        (language.equals("hu") ? "Kínai" : "Chinese")
                     : "");
      }

      languageNodes[i] = new ModuleNode(treeModel, languageLabel);
    }

    // All language nodes are attached to the hidden root at once, in the reordered language order.
    rootNode.addChildren(languageNodes, true);

    // add the modules to each language node
    for (int i = 0; i < languages.size(); i++) {
      String moduleLanguage = (String) languages.get(i);
      ObjectStack moduleInfosRestricted = new ObjectStack();

      // The NEWER group takes every newer module. Every other group takes the modules whose
      // language equals its code exactly.
      if ("NEWER".equals(moduleLanguage)) {
        for (int k = 0; k < newerModules.size(); k++) {
          moduleInfosRestricted.add((ModuleInfo) newerModules.get(k));
        }
      } else {
        for (int k = 0; k < moduleInfos.size(); k++) {
          ModuleInfo moduleInfo = (ModuleInfo) moduleInfos.get(k);
          if (moduleInfo.language.equals(moduleLanguage)) {
            moduleInfosRestricted.add(moduleInfo);
          }
        }
      }

      ModuleNode[] moduleNodes = new ModuleNode[moduleInfosRestricted.size()];
      for (int k = 0; k < moduleInfosRestricted.size(); k++) {
        ModuleInfo moduleInfo = (ModuleInfo) moduleInfosRestricted.get(k);
        // Each module node is built with its language node as parent, so a module in the NEWER
        // group gets a second node of its own there.
        moduleNodes[k] = new ModuleNode(treeModel, languageNodes[i], moduleInfo);
      }

      // A language with no matching modules cannot occur here, because codes come only from the
      // modules themselves; NEWER is added only when newerModules is non-empty.
      languageNodes[i].addChildren(moduleNodes, true);
    }

    // expand the tree
    moduleTree.getTree().expandRow(0);

    // place the JScrollPane inside a TitledPanel

    TitledPanel panel = new TitledPanel();
    // The panel holds only the tree's scroll pane, stretched to fill both ways.
    panel.setLayout(new GridBagLayout());

    // add the scroll pane

    GridBagConstraints gridConstraints = new GridBagConstraints();
    SwingHelper.resetConstraints(gridConstraints);
    gridConstraints.gridy = 0;
    gridConstraints.gridx = 0;
    gridConstraints.weightx = 1;
    gridConstraints.weighty = 1;
    gridConstraints.insets = new Insets(0, 0, 0, 0);
    gridConstraints.fill = GridBagConstraints.BOTH;
    panel.add(moduleTreePane, gridConstraints);
    gridConstraints.fill = GridBagConstraints.NONE;

    return panel;
  }

  private boolean running = false;

  /**
   * Starts at most one download per call, and only when no row is in DOWNLOAD or UNZIP, so modules
   * download one at a time in table order. Returns true when work is under way, has just started
   * or another call holds the flag, and false when nothing waits. Example: rows OK, WAITING,
   * WAITING; the first call marks row 1 and returns true, and the next call sees DOWNLOAD and
   * starts nothing.
   */
  public final boolean processQueue() {

    // When a call is already scanning, the caller is told that work exists, so it does not treat
    // the queue as empty.
    if (running == true) return true;// already running

    running = true;// block

    // check whether a module is being downloaded or unzipped

    boolean found = false;
    // First pass: any active download or unzip blocks a new start.
    for (int i = 0; i < moduleTableModel.getRowCount(); i++) {
      String status = moduleTableModel.dataSet.getStringValue(i, "STATUS");
      if ("DOWNLOAD".equals(status) || "UNZIP".equals(status)) {
        found = true;
        break;
      }
    }

    // find the module that waits for download

    if (!found) {
      for (int i = 0; i < moduleTableModel.getRowCount(); i++) {
        String status = moduleTableModel.dataSet.getStringValue(i, "STATUS");
        if ("WAITING".equals(status)) {
          // The row is marked before the thread starts, so a later scan sees DOWNLOAD even if the
          // downloader has not reported yet.
          markDownloading(i);
          ModuleNode node = (ModuleNode) moduleTableModel.dataSet.getValueAt(i, "NODE");
          // The downloader gets the row index along with the node, tying it to this queue row.
          downloadThread = new ModuleDownloader(this, node, i);
          downloadThread.start();
          found = true;
          break;
        }// if WAITING
      }// for each module
    }// !found

    // Releases the flag, so the next call can scan again.
    running = false;
    return found;
  }

  /**
   * The mark methods share one pattern: relabel the row's tree node, repaint its tree, put
   * translated text in Status and put the code in STATUS. Waiting leaves the Stop button as it is.
   */
  public final void markWaiting(int row) {
    TreeTable tree = (TreeTable) moduleTableModel.dataSet.getValueAt(row, "TREETABLE");
    ModuleNode node = (ModuleNode) moduleTableModel.dataSet.getValueAt(row, "NODE");
    node.label = SwingHelper.instance.translate("Waiting");
    tree.repaint();
    moduleTableModel.setValueAtColumn(SwingHelper.instance.translate("Waiting"), row, "STATUS2");
    moduleTableModel.dataSet.setValueAt("WAITING", row, "STATUS");
  }

  /**
   * Shows Stop, because a ModuleDownloader is about to run for this row.
   */
  public final void markDownloading(int row) {
    TreeTable tree = (TreeTable) moduleTableModel.dataSet.getValueAt(row, "TREETABLE");
    ModuleNode node = (ModuleNode) moduleTableModel.dataSet.getValueAt(row, "NODE");
    node.label = SwingHelper.instance.translate("Download") + "...";// "Download..."
    tree.repaint();
    moduleTableModel.setValueAtColumn(SwingHelper.instance.translate("Download") + "...",
            row, "STATUS2");
    moduleTableModel.dataSet.setValueAt("DOWNLOAD", row, "STATUS");
    stopButton.setVisible(true);
  }

  /**
   * Stop stays visible while unzipping, since the downloader thread may still be alive.
   */
  public final void markUnzipping(int row) {
    TreeTable tree = (TreeTable) moduleTableModel.dataSet.getValueAt(row, "TREETABLE");
    ModuleNode node = (ModuleNode) moduleTableModel.dataSet.getValueAt(row, "NODE");
    node.label = SwingHelper.instance.translate("Unzip") + "...";// "Unzip..."
    tree.repaint();
    moduleTableModel.setValueAtColumn(SwingHelper.instance.translate("Unzip") + "...", row,
            "STATUS2");
    moduleTableModel.dataSet.setValueAt("UNZIP", row, "STATUS");
  }

  /**
   * ERROR is neither WAITING nor active, so processQueue skips this row and can go on to the next
   * waiting one.
   */
  public final void markError(int row) {
    TreeTable tree = (TreeTable) moduleTableModel.dataSet.getValueAt(row, "TREETABLE");
    ModuleNode node = (ModuleNode) moduleTableModel.dataSet.getValueAt(row, "NODE");
    node.label = SwingHelper.instance.translate("Error");
    tree.repaint();
    moduleTableModel.setValueAtColumn(SwingHelper.instance.translate("Error"), row, "STATUS2");
    moduleTableModel.dataSet.setValueAt("ERROR", row, "STATUS");
    stopButton.setVisible(false);
  }

  /**
   * The tree node reads Installed while the Status column reads Ok and the Comment column is set
   * to Installed. The OK code is likewise skipped by processQueue.
   */
  public final void markInstalled(int row) {
    TreeTable tree = (TreeTable) moduleTableModel.dataSet.getValueAt(row, "TREETABLE");
    ModuleNode node = (ModuleNode) moduleTableModel.dataSet.getValueAt(row, "NODE");
    node.label = SwingHelper.instance.translate("Installed");
    tree.repaint();
    moduleTableModel.setValueAtColumn(SwingHelper.instance.translate("Ok"), row, "STATUS2");
    moduleTableModel.dataSet.setValueAt("OK", row, "STATUS");
    moduleTableModel.setValueAtColumn(SwingHelper.instance.translate("Installed"), row,
            "COMMENT");
    stopButton.setVisible(false);
  }

  /**
   * The title is the translated word Download alone.
   */
  public final void updateTitle() {
    this.setTitle(messages.translate("Download"));
  }

  /**
   * Rebuilds all six tabs from the source selected in the combo. Parser and I/O exceptions pass to
   * the caller, which in actionPerformed shows them.
   */
  private void refreshTabs() throws java.io.IOException, ParserConfigurationException,
          SAXException {

    TitledPanel panel;
    int index = this.urlCombo.getSelectedIndex();

    // The default entry reloads the built-in lists kind by kind, in the tab order set in the
    // constructor.
    if (index == 0) {// default module list

      panel = buildModulePanel(ModuleInfo.getBibles());
      tabs.setComponentAt(0, panel);

      panel = buildModulePanel(ModuleInfo.getDictionaries());
      tabs.setComponentAt(1, panel);

      panel = buildModulePanel(ModuleInfo.getCommentaries());
      tabs.setComponentAt(2, panel);

      panel = buildModulePanel(ModuleInfo.getEbooks());
      tabs.setComponentAt(3, panel);

      panel = buildModulePanel(ModuleInfo.getCrossReferences());
      tabs.setComponentAt(4, panel);

      panel = buildModulePanel(ModuleInfo.getAudioBibles());
      tabs.setComponentAt(5, panel);

    } else {// module list of the selected URL

      // Any other entry is a ComboItem, whose label is the URL that ModuleListParser loads.
      ComboItem urlItem = (ComboItem) this.urlCombo.getSelectedItem();
      String sourceUrl = urlItem.label;

      // load the module list
      ModuleListParser moduleListParser = new ModuleListParser(sourceUrl);

      // create the panels
      panel = buildModulePanel(filterModules(moduleListParser.modules, true, false, false,
              false, false, false));
      // Each call keeps modules of exactly one kind. A module with more than one kind flag set, or
      // with none, lands in no tab.
      tabs.setComponentAt(0, panel);
      panel = buildModulePanel(filterModules(moduleListParser.modules, false, true, false,
              false, false, false));
      tabs.setComponentAt(1, panel);
      panel = buildModulePanel(filterModules(moduleListParser.modules, false, false, true,
              false, false, false));
      tabs.setComponentAt(2, panel);
      panel = buildModulePanel(filterModules(moduleListParser.modules, false, false, false,
              true, false, false));
      tabs.setComponentAt(3, panel);
      panel = buildModulePanel(filterModules(moduleListParser.modules, false, false, false,
              false, true, false));
      tabs.setComponentAt(4, panel);
      panel = buildModulePanel(filterModules(moduleListParser.modules, false, false, false,
              false, false, true));
      tabs.setComponentAt(5, panel);
    }
  }

  /**
   * Keeps modules whose six kind flags all equal the requested ones. Example: bible true and the
   * rest false keeps a module only if isBible is true and every other flag is false.
   */
  private static ObjectStack filterModules(ObjectStack modules, boolean bible,
          boolean dictionary, boolean commentary, boolean ebook, boolean crossReferences,
          boolean audio) {

    ObjectStack filteredModules = new ObjectStack();
    for (int i = 0; i < modules.size(); i++) {
      ModuleInfo info = (ModuleInfo) modules.get(i);
      if (info.isBible == bible && info.isDictionary == dictionary
              && info.isCommentary == commentary && info.isEbook == ebook
              && info.isCrossReference == crossReferences && info.isAudio == audio) {

        filteredModules.add(info);
      }
    }
    return filteredModules;
  }

  /**
   * Reload the URLs.
   */
  private void reloadUrls() {

    // The listener is removed while the combo is cleared and refilled, so the combo branch of
    // actionPerformed, and its refreshTabs, cannot run against a half-built list. It is re-added
    // at the end.
    urlCombo.removeActionListener(this);
    // The previous selection is remembered by position, not by URL.
    int selectedUrlItem = urlCombo.getSelectedIndex();
    urlCombo.removeAllItems();
    // The default entry is a plain string at index 0; user URLs follow as ComboItem objects.
    urlCombo.addItem("www.module-source.example"); // the default repository

    // load the URLs from the user properties

    DownloadFrame self = this;
    ObjectStack urls = loadUrls();

    // fill in the properties

    for (int i = 0; i < urls.size(); i++) {
      ComboItem urlItem = (ComboItem) urls.get(i);
      int urlIndex = ((Integer) urlItem.value).intValue();

      // Compacts the slots. Example: URLs stored in slots 1 and 3 are read as (1,a), (3,b). At i=1
      // the slot 3 differs from 2, so b is written to slot 2, and the loop below blanks slots 3 to
      // 5.
      if (urlIndex != i + 1) {// discontinuity found
        self.settings.userProps.setProperty("DOWNLOADURL0" + (i + 1), urlItem.label);
      }
    }

    // clear the remaining items in the properties

    for (int i = urls.size() + 1; i <= 5; i++) {// maximum 5 URLs are
      // allowed
      self.settings.userProps.setProperty("DOWNLOADURL0" + i, "");
    }

    // add the new URLs to the combo box
    ObjectStack urlList = loadUrls();
    // Read again after compaction, so combo position k holds slot k for every user URL.
    for (int i = 0; i < urlList.size(); i++) {
      ComboItem urlItem = (ComboItem) urlList.get(i);
      urlCombo.addItem(urlItem);
    }

    // select the appropriate item
    if (selectedUrlItem >= 0
            && selectedUrlItem <= urlCombo.getModel().getSize() - 1) {
      // The old position is restored only if it still exists, as after a deletion it may not.
      urlCombo.setSelectedIndex(selectedUrlItem);
    }

    urlCombo.addActionListener(this);
  }

  /**
   * Max URL index.
   */

  private int maxUrlIndex() {

    // Highest slot in use, or 0 when no user URL is stored.
    ObjectStack urls = loadUrls();
    int max = 0;

    for (int i = 0; i < urls.size(); i++) {
      ComboItem urlItem = (ComboItem) urls.get(i);
      int urlIndex = ((Integer) urlItem.value).intValue();

      if (urlIndex > max) {
        max = urlIndex;
      }
    }

    return max;
  }

  /**
   * Load the list of URLS from the user properties.
   */

  private ObjectStack loadUrls() {

    ObjectStack urls = new ObjectStack();
    String url;

    // Reads the keys DOWNLOADURL01 to DOWNLOADURL05 and skips blank values, so deleted entries
    // leave gaps until reloadUrls compacts them.
    for (int i = 1; i <= 5; i++) {// maximum 5 URLs are allowed
      if (!SwingHelper.isBlank(url = settings.userProps.getPropertyOr("DOWNLOADURL0" + i, ""))) {
        urls.add(new ComboItem(Integer.valueOf(i), url));
      }
    }

    return urls;
  }

  /**
   * Open the HTML page that contains the alternative download locations.
   */

  public static void openAlternativeDownloadPage() {

    // The page is chosen by the secondary language, compared ignoring case, and opened through
    // SwingHelper.openUrl.
    String currentUrl = "http://www.module-source.example/alternative-download.php";

    if (BibleSession.instance.getLanguage2().equalsIgnoreCase("hu")) {
      currentUrl = "http://www.alt-source.example/alternativ-letoltes.php";
    }

    SwingHelper.openUrl(currentUrl, true);
  }

  public final void actionPerformed(ActionEvent e) {

    try {
      // Stop only sends an interrupt; the downloader decides how to react and which mark method
      // follows.
      if (e.getSource() == stopButton) {
        if (downloadThread != null && downloadThread.isAlive()) {
          downloadThread.interrupt();
        }
      }

      // add button
      if (e.getSource() == newButton) {
        // Asks for a URL. A cancelled dialog or blank input stores nothing.
        String url = (String) JOptionPane.showInputDialog(this,
                messages.translate("URL") + ":", "",
                JOptionPane.QUESTION_MESSAGE, null, null, "");
        if (!SwingHelper.isBlank(url)) {
          // The new URL takes the slot after the highest one. Because reloadUrls keeps slots
          // contiguous, this is the URL count plus one; with slots 1 and 2 in use it goes to slot
          // 3.
          int index = maxUrlIndex();
          settings.userProps.setProperty("DOWNLOADURL0" + (index + 1), url);
          reloadUrls();
          // The new URL is the last combo entry, so it becomes the selected source.
          urlCombo.setSelectedIndex(urlCombo.getModel().getSize() - 1);
        }
      }

      // delete button
      if (e.getSource() == deleteButton) {

        int selectedIndex = urlCombo.getSelectedIndex();

        // Only user URLs can be deleted. The slot number in the item's value selects the property
        // to blank, for example DOWNLOADURL03.
        if (selectedIndex > 0) {// the first item cannot be deleted
          ComboItem urlItem = (ComboItem) urlCombo.getSelectedItem();

          // confirm deletion
          if (SwingHelper
                  .showConfirmDialog(
                          messages.translate("Delete"),
                          messages.translate("URL") + ": " + urlItem.label + "\n\n"
                                  + messages.translate("Are you sure you want to delete this item?"),
                          this) == JOptionPane.YES_OPTION) {
            settings.userProps.setProperty("DOWNLOADURL0" + urlItem.value, "");
            // Compacts the remaining slots, then selects the last entry.
            reloadUrls();
            urlCombo.setSelectedIndex(urlCombo.getModel().getSize() - 1);
          }
        }
      }

      // Each source change updates the buttons and reloads the tabs from that source.
      if (e.getSource() == urlCombo) {

        int selectedIndex = urlCombo.getSelectedIndex();

        // the default item cannot be deleted
        if (selectedIndex == 0) {
          deleteButton.setEnabled(false);
        } else {
          deleteButton.setEnabled(true);
        }

        newButton.setEnabled(true);
        // More than five entries means the default plus five user URLs, so every slot is used and
        // New is disabled.
        if (urlCombo.getModel().getSize() > 5) {// maximum 5 URLs are
          // allowed
          newButton.setEnabled(false);
        }

        // refresh downloadable modules
        refreshTabs();
      }

      // Help opens the alternative download page.
      if (e.getSource() == helpButton) {
        DownloadFrame.openAlternativeDownloadPage();
      }
    } catch (Exception ex) {
      // If showing the error fails too, the second failure is only logged, so no exception leaves
      // the listener.
      try {
        messages.showExceptionInComponent(ex, this);
      } catch (Exception ex2) {
        SwingHelper.logException(ex2);
      }
    }
  }

}
