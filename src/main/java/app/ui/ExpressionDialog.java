package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog box to build filter, evaluate and value expressions.
 */
public final class ExpressionDialog
extends EscapeDialog
implements ActionListener,
           FocusListener,
           ListSelectionListener {

  // panel that contains the dialog box
  private Container            contentPane;
  private JPanel               mainPanel;

  // main buttons
  private ActionButton         okButton;
  private ActionButton         cancelButton;


  // dialog box components
  private EditorPane       	expressionEditor;       
  private JScrollPane          editorScroll;
  private JScrollPane	    	categoryScroll;
  private JScrollPane         	operationScroll;

  // buttons and menu items
  ActionButton              	pasteButton;
  private ActionButton		andButton;
  private ActionButton		orButton;
  private ActionButton		notButton;
  private ActionButton		equalButton;
  private ActionButton		notEqualButton;
  private ActionButton		lessButton;
  private ActionButton		greaterButton;
  private ActionButton		lessEqualButton;
  private ActionButton		greaterEqualButton;
  private ActionButton		addButton;
  private ActionButton		subtractButton;
  private ActionButton		multiplyButton;
  private ActionButton		divideButton;
  private ActionButton		openParenButton;
  private ActionButton		closeParenButton;
  private ActionButton		quoteButton;

  // list boxes
  private JList                categoryList;
  private JList                operationList;

  // list box models
  private DefaultListModel     categoryModel;
  private DefaultListModel     operationModel;

  // data store containing key words for the different list boxes
  private ObjectStack            categoryKeys;
  private ObjectStack            fieldNames;
  private ObjectStack            operationValues = new ObjectStack();

  // components that display information about the currently selected operation.
  private EditorTextArea	infoArea;

  // the title of the dialog box
  private String               title = "";

  // the localizer that translates all of the texts
  private SwingHelper         resources;

  // the grid the expression applies to
  private ResultGrid         filterSource;

  // result of the expression evaluation in evaluate mode
  public Object                  	result = null;

  // modes (evaluate, filter, expression)
  private int			mode;
  public static int              MODE_EVALUATE    = 1;
  public static int              MODE_FILTER      = 2;
  public static int              MODE_EXPRESSION      = 3;

  // keys of the built-in categories
  private static String  	dbFieldsKey   		= "DB_FIELDS";
  private static String	  	numericFunctionsKey	= "NUM_FUNCTIONS";
  private static String  	stringFunctionsKey 	= "STR_FUNCTIONS";
  private static String  	dateFunctionsKey   	= "DAT_FUNCTIONS";
  private static String  	aggregateFunctionsKey  	= "AGG_FUNCTIONS";

  // provides custom categories and operations
  private FunctionHandler      catalog	= null;

  // the filters history button and its properties
  private ToolButton	 	filtersButton;
  private static String  	filterActionCommand  		= "FILTER_HISTORY";
  private static String  	filterHistoryItemCommand  	= "FILTER_HISTORY_TEXT";

  // key of the filter history entry
  private static String        	findFilterHistoryKey    	= "FINDFILTERHISTOTY";

  // persistent store of the filter history
  private CodeComponentBinder historyStore;
  
  // true when the dialog was closed with the OK button
  private boolean              	accepted = false;

  /**
   * Fills every optional argument with null, so labels, titles and the initial text all come from
   * the mode.
   */
  public ExpressionDialog(Frame owner, ResultGrid filterSource, int mode) {
    this(owner, filterSource, mode, null, null, null, null, null, null);
  }

  /**
   * The dialog is modal (the "true" below), so setVisible(true) blocks the caller until the dialog
   * is hidden again.
   */
  @SuppressWarnings("unchecked")
  private ExpressionDialog(Frame owner,
		  ResultGrid filterSource,
		  int			mode,
		  ObjectStack			list,
		  String		filter,
		  String		okLabel,
		  String		panelTitle,
		  String		title,
		  FunctionHandler	catalog) {
	    super(JOptionPane.getFrameForComponent(owner), "", true);
	    addWindowListener(new NoOpWindowListener(this));

	    String     text;

	    int        buttonWidth;
	    Dimension  buttonSize;
	    
	    Font       editorFont;
	    Font       fontExpression;
	    Font       fontExpression2;

	    Dimension  size;
	    GridBagConstraints gc = new GridBagConstraints();

	    // initialize member variables
	    resources = SwingHelper.instance;

	    this.filterSource = filterSource;

	    this.mode = mode;

	    this.title = null;

	    this.fieldNames = null;

	    this.catalog = null;

	    contentPane = getContentPane();

	    // use the standard text for the buttons
	    if (this.mode == MODE_FILTER) {
	      okLabel = resources.translate("Filter");
	    } else if (this.mode == MODE_EVALUATE) {
	      okLabel = resources.translate("Evaluate");
	    } else if (this.mode == MODE_EXPRESSION) {
	      okLabel = resources.translate("Ok");
	    }

	    if (fieldNames == null) {
	      fieldNames = new ObjectStack();
	      if (this.mode != MODE_EXPRESSION) {
	        // collect the non-empty column labels
	        for (int i = 0; i < this.filterSource.model.dataSet.getColumnCount2(); i++) {
	          // Column labels that are null or empty are skipped, so the "Database fields"
	          // category lists only named columns.
	          if ((text = this.filterSource.model.dataSet.getColumnLabel(i)) != null) {
	            if (!"".equals(text)) {
	              fieldNames.push(text);
	            }
	          }
	        }
	      } else {
	        // In expression mode the only field offered is the "_VALUE_" placeholder, not the
	        // grid's columns.
	        fieldNames.push("_VALUE_");
	      }
	    }

	    if (this.mode == MODE_FILTER) {
	      if (this.filterSource.isFiltered()) {
	        // When the grid is not filtered, filter stays null here and becomes an empty
	        // expression further down.
	        filter = this.filterSource.getFilterExpression();
	      }
	    } else if (this.mode == MODE_EVALUATE) {
	      // suggest the sum of the selected column
	      int selectedCol = filterSource.selectedColumnIndex();
	      // Placeholder used when no column is selected (index -1). For a selected column "Price"
	      // the suggestion is sum( "Price" ); with none it is sum( "<exp>" ).
	      String selectedCol2 = "<exp>";
	      if (selectedCol!=-1) {
	    	  selectedCol2 = filterSource.model.dataSet.getColumnLabel(selectedCol);
	      }
		  filter = "sum( \""+selectedCol2+"\" )";
	    } else if (this.mode == MODE_EXPRESSION) {
	      // get the string representation of the current field and current row
	    	text = filterSource.getFormattedValue(filterSource.selectedRow(),
	    			filterSource.selectedColumnIndex());
	      // A null or empty cell value falls back to the "_VALUE_" placeholder, so the editor
	      // never opens empty in this mode.
	      if (text == null || "".equals(text)) {
	    	  text = "_VALUE_";
	      }
	      filter = text;
	    }

	    // if there is no filter, then the expression is blank
	    if (filter == null) {
	      filter = "";
	    }
	    if (this.mode == MODE_FILTER) {
	      panelTitle = resources.translate("Filter");
	    } else if (this.mode == MODE_EVALUATE) {
	      panelTitle = resources.translate("Evaluate");
	    } else if (this.mode == MODE_EXPRESSION) {
	        panelTitle = resources.translate("Expression");
	    }
	    // set the default title if nothing was passed
	    if (this.title == null) {
	      if (this.mode == MODE_FILTER) {
	        this.title = resources.translate("Set filter");
	      } else if (this.mode == MODE_EVALUATE) {
	        this.title = resources.translate("Evaluate");
	      } else if (this.mode == MODE_EXPRESSION) {
		      this.title = resources.translate("Expression");
		    }
	    }

	    int newFontSize = resources.getGeneralFontSize();

	    // create the main buttons
	    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 0));

	    okButton = new ActionButton(okLabel);
	    okButton.addActionListener(this);
	    buttonPanel.add(okButton);

	    cancelButton = new ActionButton(resources.translate("Cancel"), SwingHelper.cancelIcon());
	    cancelButton.addActionListener(this);
	    buttonPanel.add(cancelButton);

	    // standardize the width of the two buttons.
	    buttonWidth = okButton.getPreferredSize().width;
	    // Both buttons take the wider of the two preferred widths, e.g. 70 and 85 give 85 for
	    // both. Setting min, preferred and max keeps the layout from resizing them apart.
	    if (buttonWidth < cancelButton.getPreferredSize().width) {
	      buttonWidth = cancelButton.getPreferredSize().width;
	    }
	    buttonSize = new Dimension(buttonWidth, okButton.getPreferredSize().height);
	    okButton.setPreferredSize(buttonSize);
	    okButton.setMaximumSize(buttonSize);
	    okButton.setMinimumSize(buttonSize);
	    cancelButton.setPreferredSize(buttonSize);
	    cancelButton.setMaximumSize(buttonSize);
	    cancelButton.setMinimumSize(buttonSize);

	    // define fonts and fonts sizes
	    editorFont = resources.getCachedFont("Monospaced", Font.PLAIN,
	      newFontSize + 2);
	    fontExpression = resources.getCachedFont("Monospaced", Font.BOLD, 
	      newFontSize + 4);
	    fontExpression2 = resources.getCachedFont("Monospaced", Font.BOLD, 
	      newFontSize + 2);


	    pasteButton = new ActionButton(resources.translate("Paste"));
	    pasteButton.addActionListener(this);


	    // all of these components are for the information text area
	    infoArea = new EditorTextArea(3, 20);
	    // The size is pinned to the 3-row by 20-column preferred size, so long descriptions wrap
	    // inside the area instead of enlarging the dialog.
	    infoArea.setLineWrap(true);
	    infoArea.setUndoTracking(false);
	    infoArea.setWrapStyleWord(true);
	    infoArea.setBackground(
	    		(Color) UIManager.getDefaults().get("TextField.inactiveBackground"));
	    size = new Dimension(infoArea.getPreferredSize().width, infoArea.getPreferredSize().height);
	    infoArea.setPreferredSize(size);
	    infoArea.setMaximumSize(size);
	    infoArea.setMinimumSize(size);

	    // create the list boxes. Will contain the categories of functions and operations
	    // this is where the user will click
	    categoryList = new JList();
	    // categoryModel and categoryKeys are filled in step. Entry i of the list is shown with the
	    // text at i and selects the operations of the key at i.
	    categoryModel = new DefaultListModel();
	    categoryList = new JList(categoryModel);
	    categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    categoryList.setVisibleRowCount(7);
	    categoryScroll = new JScrollPane(categoryList);

	    // setPrototypeCellValue may be missing on old runtimes
	    try {
	        categoryList.setPrototypeCellValue(SwingHelper.repeat("A", 15));
	      } catch (NoSuchMethodError ignore) {
	        SwingHelper.logException(ignore);
	      }

	    // these keys tell which operations to display when a category is selected
	    categoryKeys = new ObjectStack();
	    categoryModel.addElement(resources.translate("Database fields"));
	    categoryKeys.add(dbFieldsKey);
	    categoryModel.addElement(resources.translate("Numeric functions"));
	    categoryKeys.add(numericFunctionsKey);
	    categoryModel.addElement(resources.translate("String functions"));
	    categoryKeys.add(stringFunctionsKey);
	    categoryModel.addElement(resources.translate("Date functions"));
	    categoryKeys.add(dateFunctionsKey);
	    categoryModel.addElement(resources.translate("Aggregate functions"));
	    categoryKeys.add(aggregateFunctionsKey);

	    // add custom categories to the category list
	    if (this.catalog != null ) {
	    	// catalogKeys and catalogNames are read with the same index, so the catalog must
	    	// return them in matching order and of equal length.
	    	ObjectStack catalogKeys	= this.catalog.getNames();
	    	ObjectStack catalogNames	= this.catalog.getDisplayNames();

	    	for (int i = 0; i < catalogKeys.size(); i++) {
	    		String curKey;
	    		// A custom key equal to a built-in key is skipped, so a built-in category is never
	    		// listed twice.
	    		if ((curKey = (String) catalogKeys.get(i)).equals(dbFieldsKey) == false &&
	    				curKey.equals(numericFunctionsKey) == false &&
	    				curKey.equals(stringFunctionsKey) == false &&
	    				curKey.equals(dateFunctionsKey) == false &&
	    				curKey.equals(aggregateFunctionsKey) == false) {
	    			categoryModel.addElement((String) catalogNames.get(i));
	    			categoryKeys.add((String) catalogKeys.get(i));
	    		}
	    	}
	    }

	    // categoryList and operationlist are dynamically kept in sync depending
	    // on what is selected in each
	    categoryList.addListSelectionListener(this);

	    // the operation list shows the operations of the selected category
	    operationList = new JList();
	    operationModel = new DefaultListModel();
	    operationList = new JList(operationModel);
	    operationList.setFont(fontExpression);
	    operationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    operationList.setVisibleRowCount(7);
	    operationScroll = new JScrollPane(operationList);
	    operationList.addMouseListener(new ListMouseListener(this));
	    // The category list, the operation list, operationValues and the info area must all exist
	    // before the first category is selected below. That selection calls valueChanged at once,
	    // and valueChanged uses all of them.
	    operationList.addListSelectionListener(this);

	    // setPrototypeCellValue may be missing on old runtimes
	    try {
	        operationList.setPrototypeCellValue(SwingHelper.repeat("A", 45));
	      } catch (NoSuchMethodError ignore) {
	        SwingHelper.logException(ignore);
	      }

	    // set the first item or zero index as default
	    categoryList.setSelectedIndex(0);

	    // fix the sizes of the list scroll panes
	    size = new Dimension(categoryScroll.getPreferredSize().width, categoryScroll.getPreferredSize().height);
	    // The sizes are frozen after the prototype cell value and the 7 visible rows have set the
	    // preferred size, so changing the list contents later does not resize the panes.
	    categoryScroll.setPreferredSize(size);
	    categoryScroll.setMaximumSize(size);
	    categoryScroll.setMinimumSize(size);

	    size = new Dimension(operationScroll.getPreferredSize().width, operationScroll.getPreferredSize().height);
	    operationScroll.setPreferredSize(size);
	    operationScroll.setMaximumSize(size);
	    operationScroll.setMinimumSize(size);

	    expressionEditor = new EditorPane(new SqlStyledDocument(true, null));

	    // keywords of the editor: the function names of the operation list
	    ObjectStack blueWords = expressionEditor.getEditorDocument().blueWords;
	    // Only the entries loaded by the first category selection are scanned here. Entries
	    // without "(" are skipped, and "abs( expN )" would add "ABS".
	    int lastBracket;

	    for (int i = 0; i < operationModel.getSize(); i++) {
	      if ((lastBracket = (text = (String) operationModel.getElementAt(i)).indexOf("(")) != -1) { 
	        blueWords.push(text.substring(0, lastBracket).toUpperCase());
	      }
	    }

	    SwingHelper.sortNodes(blueWords);
	    expressionEditor.setFont(editorFont);

	    editorScroll = new JScrollPane(expressionEditor);
	    expressionEditor.setEditable(true);
	    expressionEditor.setEnabled(true);

	    // keeps the selection visible when the editor loses the focus
	    expressionEditor.addFocusListener(this);
	    // The editor starts at 200 by 43 pixels and can still grow, because no maximum size is
	    // set.
	    expressionEditor.setPreferredSize(new Dimension(200, 43));
	    expressionEditor.setMinimumSize(  new Dimension(200, 43));
	    editorScroll.setPreferredSize(new Dimension(200, 43));
	    editorScroll.setMinimumSize(  new Dimension(200, 43));

	    // set the filter text immediately.
	    expressionEditor.setText(filter);

        // create or load the filter history
        try {
            // create the binder now.
            this.historyStore = new CodeComponentBinder(resources.app.getSettings(), findFilterHistoryKey);

            // create the history entry
            CodeEntry codeEntry = 
              new CodeEntry(this.historyStore, findFilterHistoryKey, true);

            // set the custom properties
            codeEntry.sorted     = false;
            // The history entry is capped at 15 values, unsorted, with the reversed flag set.
            codeEntry.reversed   = true;
            codeEntry.maxCount   = 15;

            // add the entry to the store
            this.historyStore.addEntry(null, codeEntry);

            // reload the binder
            this.historyStore.reloadAll();
        } catch (Exception anyException) {
        	// A failure here is only shown to the user. The dialog is still built, and
        	// historyStore may be left unset.
        	resources.showException(anyException);
        }

    // Its action command, not its source, routes clicks to the history popup in actionPerformed.
    filtersButton = new ToolButton(
    		resources.translate("Filters"), 
      SwingHelper.dropDownIcon());
    filtersButton.addActionListener(this);
    filtersButton.setActionCommand(filterActionCommand);
    // auto-adjust the button size
    size = new Dimension(filtersButton.getPreferredSize().width + 8,
      filtersButton.getPreferredSize().height + 8);
    // The preferred size plus 8 pixels each way, fixed as min, preferred and max size.
    filtersButton.setPreferredSize(size);
    filtersButton.setMinimumSize(size);
    filtersButton.setMaximumSize(size);
    filtersButton.resetBorder();

    // create all the operation buttons
    andButton = new ActionButton("AND");
    // AND, OR and NOT use the smaller bold font. The symbol buttons use the larger one.
    styleButton(andButton, fontExpression2);
    orButton = new ActionButton("OR");
    styleButton(orButton, fontExpression2);
    notButton = new ActionButton("NOT");
    styleButton(notButton, fontExpression2);
    equalButton = new ActionButton("=");
    styleButton(equalButton, fontExpression);
    notEqualButton = new ActionButton("<>");
    styleButton(notEqualButton, fontExpression);
    lessButton = new ActionButton("<");
    styleButton(lessButton, fontExpression);
    greaterButton = new ActionButton(">");
    styleButton(greaterButton, fontExpression);
    lessEqualButton = new ActionButton("<=");
    styleButton(lessEqualButton, fontExpression);
    greaterEqualButton = new ActionButton(">=");
    styleButton(greaterEqualButton, fontExpression);
    addButton = new ActionButton("+");
    styleButton(addButton, fontExpression);
    subtractButton = new ActionButton("-");
    styleButton(subtractButton, fontExpression);
    multiplyButton = new ActionButton("*");
    styleButton(multiplyButton, fontExpression);
    divideButton = new ActionButton("/");
    styleButton(divideButton, fontExpression);
    openParenButton = new ActionButton("(");
    styleButton(openParenButton, fontExpression);
    closeParenButton = new ActionButton(")");
    styleButton(closeParenButton, fontExpression);
    quoteButton = new ActionButton("'");
    styleButton(quoteButton, fontExpression);


    // All operator buttons share this dialog as listener and are told apart by event source in
    // actionPerformed.
    andButton.addActionListener(this);
    orButton.addActionListener(this);
    notButton.addActionListener(this);
    equalButton.addActionListener(this);
    notEqualButton.addActionListener(this);
    lessButton.addActionListener(this);
    greaterButton.addActionListener(this);
    lessEqualButton.addActionListener(this);
    greaterEqualButton.addActionListener(this);
    addButton.addActionListener(this);
    subtractButton.addActionListener(this);
    multiplyButton.addActionListener(this);
    divideButton.addActionListener(this);
    openParenButton.addActionListener(this);
    closeParenButton.addActionListener(this);
    quoteButton.addActionListener(this);

    // this panel is for the AND, OR and NOT operatiors
    JPanel logicalOpsPanel = new JPanel(new GridBagLayout());
    // gc is reused for every panel, so it is reset before each panel to drop the previous panel's
    // settings.
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.0;
    gc.weightx = 0.0;
    gc.insets = new Insets(1, 1, 1, 1);

    // add the logical operators
    gc.gridy = 0;
    gc.gridx = 1;
    logicalOpsPanel.add(andButton, gc);
    gc.gridy = 0;
    gc.gridx = 2;
    logicalOpsPanel.add(orButton, gc);
    gc.gridy = 0;
    gc.gridx = 3;
    logicalOpsPanel.add(notButton, gc);

    // this panel is for the = <> < > operatiors
    JPanel conditionOpsPanel1 = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.0;
    gc.weightx = 0.0;
    gc.insets = new Insets(1, 1, 1, 1);

    // add the condition operators
    gc.gridy = 0;
    gc.gridx = 1;
    conditionOpsPanel1.add(equalButton, gc);
    gc.gridy = 0;
    gc.gridx = 2;
    conditionOpsPanel1.add(notEqualButton, gc);
    gc.gridy = 0;
    gc.gridx = 3;
    conditionOpsPanel1.add(lessButton, gc);
    gc.gridy = 0;
    gc.gridx = 4;
    conditionOpsPanel1.add(greaterButton, gc);

    // this panel is for the <= >= operatiors
    JPanel conditionOpsPanel2 = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.0;
    gc.weightx = 0.0;
    gc.insets = new Insets(1, 1, 1, 1);

    // add the condition operators again
    gc.gridy = 0;
    gc.gridx = 1;
    conditionOpsPanel2.add(lessEqualButton, gc);
    gc.gridy = 0;
    gc.gridx = 2;
    conditionOpsPanel2.add(greaterEqualButton, gc);

    // this panel is for the + - * / operatiors
    JPanel arithmeticOpsPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.0;
    gc.weightx = 0.0;
    gc.insets = new Insets(1, 1, 1, 1);

    // add the arithmetic operators
    gc.gridy = 0;
    gc.gridx = 1;
    arithmeticOpsPanel.add(addButton, gc);
    gc.gridy = 0;
    gc.gridx = 2;
    arithmeticOpsPanel.add(subtractButton, gc);
    gc.gridy = 0;
    gc.gridx = 3;
    arithmeticOpsPanel.add(multiplyButton, gc);
    gc.gridy = 0;
    gc.gridx = 4;
    arithmeticOpsPanel.add(divideButton, gc);

    // this panel is for the ( ) and quote operatiors
    JPanel miscOpsPanel1 = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.0;
    gc.weightx = 0.0;
    gc.insets = new Insets(1, 1, 1, 1);

    // add the parentheses
    gc.gridy = 0;
    gc.gridx = 1;
    miscOpsPanel1.add(openParenButton, gc);
    gc.gridy = 0;
    gc.gridx = 2;
    miscOpsPanel1.add(closeParenButton, gc);
    gc.gridy = 0;
    gc.gridx = 3;
    miscOpsPanel1.add(quoteButton, gc);

    // vertical stack of the operator panels
    JPanel buttonsPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.0;
    gc.weightx = 0.0;

    // the logical operators are only shown in filter mode
    if (this.mode == MODE_FILTER) {
      // Row 0 stays empty outside filter mode, and GridBagLayout gives an empty row no height.
      gc.gridy = 0;
      gc.gridx = 1;
      buttonsPanel.add(logicalOpsPanel, gc);
    }

    // add the condition operators panel of buttons
    gc.gridy = 1;
    gc.gridx = 1;
    buttonsPanel.add(conditionOpsPanel1, gc);
    gc.gridy = 2;
    gc.gridx = 1;
    buttonsPanel.add(conditionOpsPanel2, gc);
    gc.gridy = 3;
    gc.gridx = 1;
    buttonsPanel.add(arithmeticOpsPanel, gc);
    gc.gridy = 4;
    gc.gridx = 1;
    buttonsPanel.add(miscOpsPanel1, gc);

    // panel with the category and operation lists
    JPanel panel3 = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.gridy = 0;
    gc.gridx = 0;
    gc.weightx = 0.5;
    gc.weighty = 0.0;
    gc.insets = new Insets(2, 10, 2, 2);
    panel3.add(new JLabel(resources.translate("Category")), gc);
    gc.gridy = 0;
    gc.gridx = 1;
    gc.weightx = 1.0;
    gc.weighty = 0.0;
    gc.insets = new Insets(2, 10, 2, 2);
    panel3.add(new JLabel(resources.translate("Operation")), gc);

    // the category list and the operation list
    gc.gridy = 1;
    gc.gridx = 0;
    gc.weightx = 0.0;
    gc.weighty = 1.0;
    gc.insets = new Insets(2, 10, 2, 2);
    gc.fill = GridBagConstraints.BOTH;
    panel3.add(categoryScroll, gc);
    gc.fill = GridBagConstraints.NONE;
    gc.gridy = 1;
    gc.gridx = 1;
    gc.weightx = 1.0;
    gc.weighty = 1.0;
    gc.insets = new Insets(2, 10, 2, 2);
    gc.fill = GridBagConstraints.BOTH;
    panel3.add(operationScroll, gc);
    gc.fill = GridBagConstraints.NONE;
    gc.gridy = 2;
    gc.gridx = 1;
    gc.weightx = 0.5;
    gc.weighty = 0.0;
    gc.insets = new Insets(2, 20, 2, 2);
    panel3.add(pasteButton, gc);
    gc.gridy = 1;
    gc.gridx = 2;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.insets = new Insets(2, 2, 2, 10);
    panel3.add(buttonsPanel, gc);

    // display the title of this panel.
    panel3.setBorder(new TitledBorder(panelTitle));

    // thie panel will contain the description of the operation
    // currently selected
    JPanel panel4 = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.gridy = 0;
    gc.gridx = 0;
    gc.weighty = 0.0;
    gc.weightx = 1.0;
    gc.fill = GridBagConstraints.BOTH;
    gc.insets = new Insets(0, 10, 0, 10);
    panel4.add(infoArea, gc);

    // give it a title
    panel4.setBorder(new TitledBorder(resources.translate("Information")));

    // compose the content panel

    mainPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.5;
    gc.weightx = 0.5;
    gc.anchor = GridBagConstraints.EAST;

    // the expression editor and the filter history button
    gc.weightx = 1.0;
    gc.gridy = 0;
    gc.gridx = 0;
    gc.weighty = 0.1;
    gc.insets = new Insets(5, 5, 5, 5);
    gc.fill = GridBagConstraints.BOTH;
    mainPanel.add(editorScroll, gc);
    gc.fill = GridBagConstraints.NONE;
    gc.gridy = 0;
    gc.gridx = 1;
    gc.weightx = 0.0;
    gc.weighty = 0.0;
    gc.insets = new Insets(2, 0, 2, 2);
    gc.fill = GridBagConstraints.NONE;
    mainPanel.add(filtersButton, gc);
    gc.fill = GridBagConstraints.NONE;

    // the following panels span both columns
    gc.gridwidth = 2;
    // columns/operations selector.
    gc.gridy = 1;
    // gridwidth 2 makes the list panel and the information panel span both the editor column and
    // the history button column.
    gc.gridx = 0;
    gc.weighty = 1.0;
    gc.insets = new Insets(5, 5, 0, 5);
    gc.fill = GridBagConstraints.BOTH;
    mainPanel.add(panel3, gc);
    gc.fill = GridBagConstraints.NONE;
    // information panel
    gc.gridy = 2;
    gc.gridx = 0;
    gc.weighty = 0.0;
    gc.insets = new Insets(0, 5, 0, 5);
    gc.fill = GridBagConstraints.BOTH;
    mainPanel.add(panel4, gc);
    gc.fill = GridBagConstraints.NONE;
    // OK AND Cancel buttons
    gc.gridy = 15;
    // Row 15 only has to be below rows 0 to 2. The empty rows between them take no space.
    gc.gridx = 0;
    gc.weighty = 0.0;
    gc.anchor = GridBagConstraints.CENTER;
    gc.insets = new Insets(0, 20, 10, 20);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    mainPanel.add(buttonPanel, gc);
    gc.gridwidth = 1;
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.WEST;
    gc.gridwidth = 1;

    // add 3d borders to the dialog box top container
    mainPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createRaisedBevelBorder(), mainPanel.getBorder()));
    // The lowered bevel wraps the raised bevel, which wraps the panel's existing border.
    mainPanel.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createLoweredBevelBorder(), mainPanel.getBorder()));

    // add the main panel
    contentPane.add("Center", mainPanel);

    // the OK button is the default button
    this.getRootPane().setDefaultButton(okButton);

    // The title is set before pack so the packed size accounts for it. The window is then
    // centered, though showDialog places it again.
    validate();

    setTitle(this.title);
    pack();
    SwingHelper.centerWindow(this);
  }


  /**
   * Sets the style of a button in the dialog box.
   * Used to create the buttons for all the expression arithmetic operators in this dialog box.
   * @param   button  the button to style.
   * @param   font      the font to apply to the button caption.
   */
  private static void styleButton(JButton button, Font font) {
    // Only the width grows, by 8 pixels past the font-based preferred width. No maximum size is
    // set.
    button.setFont(font);
    Dimension buttonSize = new Dimension(button.getPreferredSize().width + 8, button.getPreferredSize().height);
    button.setPreferredSize(buttonSize);
    button.setMinimumSize(buttonSize);
  }

  /**
   * to be called after the dialog box closes.
   */
  public final String getExpression() {
    return expressionEditor.getText();
  }
  public final boolean isAccepted() {
	return accepted;
  }

  /**
   * Displays the dialog box.
   */
  public final void showDialog() {
    // turn on the visibility of the dialog box..
    setLocationRelativeTo(resources.app);
    // Because the dialog is modal, this returns only after OK, Cancel or another close.
    // getExpression, isAccepted and result are meant to be read after that.
    setVisible(true);
  }

  /**
   * Replaces the selected text in the editor pane and gives the focus to the pane so the user can keep typing.
   * This method is used when the user clicks one of the expression buttons like =, <=, or, and etc.
   * @param   text    the new text to replace the selection with.
   */
  private void insertText(String text) {
    // The editor takes the focus first so the user can keep typing after a button click.
    // replaceSelection inserts at the caret when nothing is selected.
    expressionEditor.requestFocus();
    expressionEditor.replaceSelection(text);
  }

/**
 * Nothing to do on focus gain. The selection handling is in focusLost.
 */
public final void focusGained(FocusEvent event) { }

  /**
   * The listener is only registered on the editor pane.
   * Keeps the current selection of the editor visible when it loses the focus.
   * @param   event   information about the focus change.
   */
public final void focusLost(FocusEvent event) {
    // get the component that lost the focus
    Component component;
    // While the focus is on an operator button the editor selection stays drawn, so the user can
    // see which text the button will replace.
    if ((component = event.getComponent()) == expressionEditor) {
      expressionEditor.getCaret().setSelectionVisible(true);
    }
  }

  // add one line to the operations selection box and any associated help text
  private void addOperation(String name, String desc) {
    // operationModel and operationValues must stay the same length and order. valueChanged reads
    // the description at the selected list index.
    operationModel.addElement(name);
    operationValues.add(desc);
  }

  /**
   * Adds the custom operations of the catalog, if there is one, to the operation list.
   */
  private void loadCustomOperations(String key) {
    // Without a catalog this adds nothing. The key argument is not used to filter the catalog's
    // operations.
    if (catalog != null) {
      ObjectStack operationNames = catalog.getOperationNames();
      ObjectStack operationDescriptions = catalog.getOperationDescriptions();

      for (int i = 0; i < operationNames.size(); i++) {
        addOperation((String) operationNames.get(i),
          (String) operationDescriptions.get(i));
      }
    }
  }

  /**
   * Handles selection changes in the category and operation lists.
   * @param   is    the selection event.
   */
  public final void valueChanged(ListSelectionEvent is) {
    // Events from an ongoing selection change are ignored, so each list switch is handled once.
    if (!is.getValueIsAdjusting()) {
      if (is.getSource() == categoryList) {
        int selectedIndex;

        // An index of -1 means the selection was cleared. The operation list is then left as it
        // was.
        if ((selectedIndex = categoryList.getSelectedIndex()) != -1) {
          // make sure the selected choice is visible.
          categoryList.ensureIndexIsVisible(selectedIndex);

          // clear the information first.
          infoArea.setText("");

          // clear the operation model in preparation for the new box content
          operationModel.removeAllElements();
          // Both parallel stores are emptied together before the new category fills them, and the
          // old description is cleared from the info area.
          operationValues.clearAll();

          // display a different list of operators according to the selected category
          String key = (String) categoryKeys.get(selectedIndex);

          // Field names are added with an empty description, so selecting a field leaves the
          // information area blank.
          if (dbFieldsKey.equals(key) == true) {
            loadCustomOperations(dbFieldsKey);

            // clear the operation model in preparation for the new box content
            operationModel.removeAllElements();

            // add the names of the fields
            for (int i = 0; i < fieldNames.size(); i++) {
              if ((key = (String) fieldNames.getAt(i)) != null) {
                if (!"".equals(key)) {
                  addOperation(key, "");
                }
              }
            }

            // end of list
          } else if (numericFunctionsKey.equals(key) == true) {
            loadCustomOperations(numericFunctionsKey);
            // Each description is passed through the localizer. The operation names themselves
            // stay untranslated because they are pasted into the expression as they are.
            addOperation("abs( expN )", resources.translate("Returns the absolute value of a double value."));
            addOperation("acos( expN )", resources.translate("Returns the arc cosine of an angle."));
            addOperation("asin( expN )", resources.translate("Returns the arc sine of an angle."));
            addOperation("atan( expN )", resources.translate("Returns the arc tangent of an angle."));
            addOperation("ceil( expN )", resources.translate("Returns the smallest (closest to negative infinity) double value that is not less than the argument and is equal to a mathematical integer."));
            addOperation("cos( expN )", resources.translate("Returns the trigonometric cosine of an angle."));
            addOperation("exp( expN )", resources.translate("Returns Euler's number e raised to the power of a double value."));
            addOperation("floor( expN )", resources.translate("Returns the largest (closest to positive infinity) double value that is not greater than the argument and is equal to a mathematical integer."));
            addOperation("if( exp, expN2, expN3 )", resources.translate("Returns exp2 or exp3 depending on the boolean expression."));
            addOperation("log( expN )", resources.translate("Returns the natural logarithm (base e) of a double value."));
            addOperation("random( expN )", resources.translate("Returns a double value with a positive sign, greater than or equal to 0.0 and less than 1.0. Returned values are chosen pseudorandomly with (approximately) uniform distribution from that range."));
            addOperation("rint( expN )", resources.translate("Returns the double value that is closest in value to the argument and is equal to a mathematical integer."));
            addOperation("round( expN )", resources.translate("Returns the closest integer to the argument."));
            addOperation("round( expN, expN )", resources.translate("Returns the double value that is rounded to the integer expression places right of the decimal point."));
            addOperation("sin( expN )", resources.translate("Returns the trigonometric sine of an angle."));
            addOperation("sqrt( expN )", resources.translate("Returns the correctly rounded positive square root of a double value."));
            addOperation("string( expN )", resources.translate("Same as the 'toString' function."));
            addOperation("tan( expN )", resources.translate("Returns the trigonometric tangent of an angle."));
            addOperation("toString( expN )", resources.translate("Returns a string representation of the double value."));
            // end of list
          } else if (stringFunctionsKey.equals(key) == true) {
            loadCustomOperations(stringFunctionsKey);
            addOperation("allTrim( expC )", resources.translate("Returns a copy of the string, with leading and trailing whitespace omitted."));
            addOperation("char( expN )", resources.translate("Converts the ordinal ASCII value to a character."));
            addOperation("character( expN )", resources.translate("Same as the 'char' function."));
            addOperation("charIndex( expC, expC )", resources.translate("Same as the 'indexOf' function."));
            addOperation("date( expC )", resources.translate("Same as the 'toDate' function."));
            addOperation("datetime( expC )", resources.translate("Same as the 'toDatetime' function."));
            addOperation("dec( expC )", resources.translate("Same as the 'toDouble' function."));
            addOperation("double( expC )", resources.translate("Same as the 'toDouble' function."));
            addOperation("if( exp, expC2, expC3 )", resources.translate("Returns exp2 or exp3 depending on the boolean expression."));
            addOperation("indexOf( expC, expC )", resources.translate("Returns the index within this string of the first occurrence of the specified substring.") + " (" + resources.translate("The first index of a string is 0.") + ")");
            addOperation("int( expC )", resources.translate("Same as the 'toInt' function."));
            addOperation("lastIndexOf( expC, expC )", resources.translate("Returns the index within this string of the rightmost occurrence of the specified substring.") + " (" + resources.translate("The first index of a string is 0.") + ")");
            addOperation("left( expC, expN )", resources.translate("Returns the left side of this string."));
            addOperation("len( expC )", resources.translate("Same as the 'length' function."));
            addOperation("length( expC )", resources.translate("Returns the length of this string."));
            addOperation("lower( expC )", resources.translate("Same as the 'toLowercase' function."));
            addOperation("mid( expC, indexExpN, countExpN )", resources.translate("Returns a new string that is a substring of this string.") + " (" + resources.translate("The first index of a string is 0.") + ")");
            addOperation("pos( expC, expC )", resources.translate("Same as the 'indexOf' function."));
            addOperation("replaceAll( expC, findExpC, replaceExpC )", resources.translate("Replaces each substring of this string that matches the given regular expression with the given replacement."));
            addOperation("replaceFirst( expC, findExpC, replaceExpC )", resources.translate("Replaces the first substring of this string that matches the given regular expression with the given replacement."));
            addOperation("right( expC, expN )", resources.translate("Returns the right side of this string."));
            addOperation("substring( expC, beginIndexExpN, endIndexExpN )", resources.translate("Returns a new string that is a substring of this string. The substring begins at the specified beginIndex and extends to the character at index endIndex - 1. Thus the length of the substring is endIndex-beginIndex.") + " (" + resources.translate("The first index of a string is 0.") + ")");
            addOperation("timestamp( expC )", resources.translate("Same as the 'toDatetime' function."));
            addOperation("toDate( expC )", resources.translate("Converts a string to a date value."));
            addOperation("toDatetime( expC )", resources.translate("Converts a string object to a date value."));
            addOperation("toDouble( expC )", resources.translate("Returns a new double initialized to the value represented by the specified string."));
            addOperation("toInt( expC )", resources.translate("Converts a string to a signed integer value."));
            addOperation("toLowercase( expC )", resources.translate("Converts all of the characters in this string to lower case."));
            addOperation("toTimestamp( expC )", resources.translate("Same as the 'toDatetime' function."));
            addOperation("toUppercase( expC )", resources.translate("Converts all of the characters in this string to upper case."));
            addOperation("trim( expC )", resources.translate("Same as the 'allTrim' function."));
            addOperation("upper( expC )", resources.translate("Same as the 'toUppercase' function."));

            // end of list
          } else if (dateFunctionsKey.equals(key) == true) {
            loadCustomOperations(dateFunctionsKey);
            addOperation("day( expD )", resources.translate("Returns the day of the week represented by this date. The value returned is between 0 and 6. (0 = Sunday, 1 = Monday,..)"));
            addOperation("hours( expD )", resources.translate("Returns the hour represented by this date object. The value returned is between 0 and 23."));
            addOperation("if( exp, expD2, expD3 )", resources.translate("Returns exp2 or exp3 depending on the boolean expression."));
            addOperation("minutes( expD )", resources.translate("Returns the number of minutes past the hour represented by this date. The value returned is between 0 and 59."));
            addOperation("month( expD )", resources.translate("Returns the month represented by this date object. The value returned is between 0 and 11, with the value 0 representing January."));
            addOperation("seconds( expD )", resources.translate("Returns the number of seconds past the minute represented by this date. The value returned is between 0 and 59."));
            addOperation("string( expD )", resources.translate("Same as the 'toString' function."));
            addOperation("time( expD )", resources.translate("Returns the number of milliseconds since January 1, 1970, 00:00:00 GMT represented by this date object."));
            addOperation("toString( expD )", resources.translate("Returns a string representation of the date value."));
            addOperation("year( expD )", resources.translate("Returns a value that is the result of subtracting 1900 from the year that contains or begins with the instant in time represented by this Date object."));
            // end of list
          } else if (aggregateFunctionsKey.equals(key) == true) {
            loadCustomOperations(aggregateFunctionsKey);
            addOperation("avg( expC )", resources.translate("Calculates the average of the expression."));
            addOperation("avgWhere( expC, whereExpC )", "");
            addOperation("avgRange( expC, rowExpN, rowExpN )", "");
            addOperation("count()", "");
            addOperation("countRange( rowExpN, rowExpN )", "");
            addOperation("max( expC )", resources.translate("Gets the maximum value of the expression."));
            addOperation("min( expC )", resources.translate("Gets the minimum value of the expression."));
            addOperation("sum( expC )", resources.translate("Calculates the sum of the expression."));
            addOperation("sumWhere( expC, whereExpC )", "");
            addOperation("sumRange( expC, rowExpN, rowExpN )", "");
            // end of list

          } else {
            // load custom operations
            loadCustomOperations(key);
          }
        }
      } else if (is.getSource() == operationList) {
        int selectedIndex;

        if ((selectedIndex = operationList.getSelectedIndex()) != -1) {
          // make sure the selected choice is visible.
          operationList.ensureIndexIsVisible(selectedIndex);
          // Valid only while operationValues runs parallel to operationModel.
          String info = (String) operationValues.get(selectedIndex);
          if (!"".equals(info)) {
            info = operationList.getSelectedValue() + " : " + info;

            // put a new line at the beginning of anything shorter than 160 characters
            if (info.length() < 160) {
              // An empty description is shown as it is. A non-empty one is prefixed with the
              // operation name. Texts under 160 characters, such as "round( expN ) : Returns the
              // closest integer to the argument.", also get a leading line break.
              info = "\n" + info;
            }
          }
          // For an entry with an empty description this clears the area.
          infoArea.setText(info);
        }
      }
    }
  }

  /**
   * Handles all button activation events for this dialog box.
   * 
   * @param   event    action event description
   */
  public final void actionPerformed(ActionEvent event) {
	    try {
		  String    text;
	
	      // Each branch below is chosen by event source. The action-command checks further down
	      // still run for every event.
	      if (event.getSource() == okButton) {
	    	// get the data from the expression editor
	    	if (historyStore != null && !SwingHelper.isBlank(text = expressionEditor.getText())) {
	          // remember the expression in the filter history
	          historyStore.setValue(findFilterHistoryKey, text);
	          // Any non-blank expression is saved to the history before the mode is handled, so it
	          // is kept even when the filter is rejected below.
	          historyStore.setValueFlagged(findFilterHistoryKey, text, false);
	          historyStore.saveAll();
	    	}    	  
	    	if (mode == MODE_FILTER) {
	    		// The dialog closes and counts as accepted only when checkFilter returns true.
	    		// Otherwise it stays open with the text unchanged.
	    		if (filterSource.model.dataSet.checkFilter(
	          filterSource.model.dataSet.connection,
	          expressionEditor.getText(), false)) {
	          // The table model is told its data changed so the grid redraws the filtered rows.
	          filterSource.model.fireTableDataChanged();
	          accepted = true;
	          setVisible(false);
	        }
		} else if (mode == MODE_EVALUATE) {
			try {
    			// extra identifier characters of the database, if any
    			String filterText = "";
    			// Without a connection, no extra identifier characters are passed to the evaluator.
    			if (filterSource.model.dataSet.connection != null) {
    				filterText = filterSource.model.dataSet.connection.getIdentifierSafeChars();
    			}
    			DataStore store = filterSource.model.dataSet;
    			String expression = expressionEditor.getText();
    			int row = filterSource.selectedRow();
    			store.spillRowsToFile(100);
    			Object value;
    			// Without a backing file the result is null, yet the dialog still closes as
    			// accepted.
    			if (store.backingFile != null) {
    				// The evaluator reads its store from the backing file, so the file must point at
    				// the grid's store first.
    				store.backingFile.dataStore = store;
    				ExpressionParser evaluator = new ExpressionParser(filterText);
    				evaluator.dataSource = store.backingFile.dataStore;
    				evaluator.tokenize(expression, row);
    				value = evaluator.evaluate();
    			} else {
    				// A parse or evaluation exception skips the lines that close the dialog, so it
    				// stays open and the exception is shown.
    				value = null;
    			}
                result = value;
	            accepted = true;
		        setVisible(false);				
			} catch (Exception any) {
	    		resources.showException(any);
			}
		} else if (mode == MODE_EXPRESSION) {
	            accepted = true;
		        setVisible(false);				
			}

	      } else if (event.getSource() == andButton) {
	        insertText(" AND ");
	      } else if (event.getSource() == orButton) {
	        insertText(" OR ");
	      } else if (event.getSource() == notButton) {
	        insertText(" NOT ");
	      } else if (event.getSource() == equalButton) {
	        insertText("=");
	      } else if (event.getSource() == notEqualButton) {
	        insertText("<>");
	      } else if (event.getSource() == lessButton) {
	        insertText("<");
	      } else if (event.getSource() == greaterButton) {
	        insertText(">");
	      } else if (event.getSource() == lessEqualButton) {
	        insertText("<=");
	      } else if (event.getSource() == greaterEqualButton) {
	        insertText(">=");
	      } else if (event.getSource() == addButton) {
	        insertText("+");
	      } else if (event.getSource() == subtractButton) {
	        insertText("-");
	      } else if (event.getSource() == multiplyButton) {
	        insertText("*");
	      } else if (event.getSource() == divideButton) {
	        insertText("/");
	      } else if (event.getSource() == openParenButton) {
	        insertText("(");
	      } else if (event.getSource() == closeParenButton) {
	        insertText(")");
	      } else if (event.getSource() == quoteButton) {
	        insertText("'");

	        // the paste button inserts the selected operation into the editor
	      } else if (event.getSource() == pasteButton) {
	        // null when no operation is selected.
	        String item = (String) operationList.getSelectedValue();

	        // ignore items containing "--" and the case of no selection
	        if (item != null && item.indexOf("--") == -1) {
	          // A leading space separates the pasted item from existing text. None is added when
	          // the editor is empty.
	          text = " ";
	          if ("".equals(expressionEditor.getText())) {
	            text = "";
	          }
	          insertText(text + item);
	        }
	      }

	      // filtersButton carries this command. The history menu items carry
	      // filterHistoryItemCommand.
	      if (historyStore != null && event.getActionCommand().equals(filterActionCommand) == true) {
	        // display the list of saved expressions
	        JPopupMenu menu = new JPopupMenu();
	        TaggedMenuItem menuItem;
	        // get the filter history
	        CodeEntry filter =
	          historyStore.findEntry(findFilterHistoryKey);
	        // create a menu item for each value
	        ObjectStack values =
	          historyStore.loadValues(filter, filter.getPath(), false);
	        // Values are walked from last to first, so the last stored value is the top menu item.
	        for (int i = values.size()-1; i >= 0; i--) {
	          // create the menu item from each value
	          menuItem = new TaggedMenuItem();
	          menuItem.setActionCommand(filterHistoryItemCommand);
	          menuItem.setText((String) values.get(i));
	          menuItem.addActionListener(this);
	          menu.add(menuItem);
	        }
	        // Coordinates are relative to the dialog, so the button's position inside mainPanel is
	        // offset by mainPanel's own position. The menu opens just below the button, with its
	        // right edge 10 pixels right of the button's left edge.
	        menu.show(this, mainPanel.getX() +
	          filtersButton.getX() - menu.getPreferredSize().width + 10,
	        		mainPanel.getY() + filtersButton.getY() + filtersButton.getHeight());
	      }

	      // user wants to reload an expression from the filter history
	      if (event.getActionCommand().equals(filterHistoryItemCommand) == true) {
	        // replace the current expression with this one.
	        expressionEditor.setText(
	          ((TaggedMenuItem) event.getSource()).getText());
	        expressionEditor.requestFocus();
	      }

	      // the cancel button closes the dialog box
	      if (event.getSource() == cancelButton) {
	        // Cancel leaves result and the grid's filter untouched and only records that the
	        // dialog was not accepted.
	        accepted = false;
	        setVisible(false);
	      }
	    } catch (Exception anyException) {
    		resources.showException(anyException);
	    }
	  }
}
