/*
 * Builds a modal dialog that turns either a chosen verse range or a set of search result rows into
 * HTML, shows the first 20 verses of it as a live preview, and on copy renders everything and puts
 * plain text, plus RTF when character formatting is kept, on the clipboard. The constructor fills
 * the range lists, lays out the option panels, applies any starting verse and then renders once.
 * The controls report to actionPerformed or caretUpdate, which call renderVerses; it configures a
 * VerseWriter from the check boxes, collects verse references and writes them in order, calling
 * appendStrongs after each verse when the dictionary option is on. The initialized flag is the
 * shared state that keeps renderVerses idle until the dialog is built and while an event is
 * changing fields.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;

import app.ui.ActionButton;
import app.ui.AppRadioButton;
import app.ui.BatchStyledDocument;
import javax.swing.JCheckBox;
import app.ui.ComboBox;
import app.ui.DataStore;
import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TextInput;

/** Dialog that copies a range of verses, or the rows of search
    results, to the clipboard in a chosen format. */
public final class CopyVersesDialog extends EscapeDialog
	implements ActionListener, CaretListener
{

	// Top panel fields.
	private Container contentPane;
	private ActionButton copyButton;
	private ActionButton cancelButton;
	// Top panel (select range of verses).
	private ComboBox startBook;
	private ComboBox startChapter;
	private ComboBox startVerse;
	private ComboBox endBook;
	private ComboBox endChapter;
	private ComboBox endVerse;
	// Verse numbers panel (left panel).
	private JCheckBox includeHeader;
	private JCheckBox includeVerseNumber;
	private JCheckBox includeTranslationName;
	private JCheckBox abbreviateBookNames;
	private JCheckBox verseNumberBeforeText;
	private JCheckBox verseNumberOnNewLine;
	private JCheckBox onlyShortVerseNumber;
	/**
	 * Text put before each verse number; renderVerses passes it unchanged as the writer's number
	 * prefix, and presets 4, 6 and 7 set it to an opening parenthesis.
	 */
	private TextInput beforeDelimiter; // text before.
	/**
	 * Text put after each verse number, passed as the writer's number suffix; the same presets set
	 * it to a closing parenthesis.
	 */
	private TextInput afterDelimiter; // text after.
	// "Verse texts" panel.
	private JCheckBox includeVerseText;
	private JCheckBox includeStrongsNumbers;
	private JCheckBox includeTransliterations;
	private JCheckBox emptyLinesBetweenVerses;
	private JCheckBox lineBreakAfterVerses;
	private JCheckBox includeCharFormatting;
	private JCheckBox includeDictionary;
	// Format panel.
	private AppRadioButton formatStyle1;
	private AppRadioButton formatStyle2;
	private AppRadioButton formatStyle3;
	private AppRadioButton formatStyle4;
	private AppRadioButton formatStyle5;
	private AppRadioButton formatStyle6;
	private AppRadioButton formatStyle7;
	// Preview editor.
	private HighlightTextPane verseTextPane;
	private ImageEditorKit editorKit; // for verse preview.
	private HTMLDocument htmlDocument;
	/**
	 * Read by renderVerses, which returns null while this is false. It becomes true only at the
	 * end of the constructor, and actionPerformed clears it for the length of one event.
	 */
	private boolean initialized = false;
	// Search panel fields (instead of top panel).
	private DataStore searchSelection;
	private boolean isSearchResult = false;
	private MainFrame mainWindow;
	/**
	 * Snapshot used to fill the book, chapter and verse lists and for the copy limit check;
	 * renderVerses asks mainWindow for the current bible again on every render.
	 */
	private SwordBible translation; // mainWindow.getCurrentBible().
	private SwingHelper messages;



	/** Creates the dialog for the given search results, or for a
	    verse range if results is null. */
	public CopyVersesDialog(
		MainFrame frame, DataStore results) {

		// A starting book of -1 means no verse is preselected.
		this(frame, -1, -1, -1, results);
	}



	/** Creates the dialog. The given verse is preselected as the
	    range unless results are given or initialBook is -1. */
	public CopyVersesDialog(
		MainFrame frame, int initialBook, int initialChapter,
		int initialVerse, DataStore results) {

		// The third argument makes the dialog modal, so showDialog blocks until the dialog is
		// hidden by Copy or Cancel.
		super(JOptionPane.getFrameForComponent(frame.mainPanel), "", true);
		searchSelection = results;
		if (results != null) {
			isSearchResult = true;
		}
		mainWindow = frame;
		translation = mainWindow.getCurrentBible();
		GridBagConstraints c = new GridBagConstraints();
		// Initialise fields.
		messages = SwingHelper.instance;
		contentPane = getContentPane();
		// Top dialog fields.
		startBook = new ComboBox();
		endBook = new ComboBox();
		// Each book number is the item and the formatted name its display text; both lists get the
		// same entries, so start and end can later be compared as plain numbers.
		for (int x = translation.getFirstBook();
			x <= translation.getLastBook(); x++) {
			String name = BibleSession.instance.getBookNameFormatted
				(x, true, true);
			startBook.addItem(new Integer(x), name);
			endBook.addItem(new Integer(x), name);
		}
		startChapter = new ComboBox();
		// The prototype value fixes the list width, so the width stays the same when the refill
		// methods replace the items.
		startChapter.setPrototypeDisplayValue("9999");
		endChapter = new ComboBox();
		endChapter.setPrototypeDisplayValue("9999");
		startVerse = new ComboBox();
		startVerse.setPrototypeDisplayValue("9999");
		endVerse = new ComboBox();
		endVerse.setPrototypeDisplayValue("9999");
		// Only the book lists get a listener here; the chapter and verse lists get theirs inside
		// the refill methods.
		startBook.addActionListener(this);
		endBook.addActionListener(this);
		// Chapters must be filled before verses because the verse refills read the selected
		// chapter, and the book lists must already hold items because every refill casts the
		// selected book. In search mode all four calls return at once.
		refillStartChapters();
		refillEndChapters();
		refillStartVerses();
		refillEndVerses();
		// "Select range".
		JPanel p1 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		// Search match panel instead of "Select range" panel:
		// (the "Select range" appears only if not a search result).
		if (!isSearchResult) {
			c.gridy = 1; c.gridx = 1;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			p1.add(startBook, c);
			c.fill = GridBagConstraints.NONE;
			c.gridy = 1; c.gridx = 3;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			p1.add(startChapter, c);
			c.fill = GridBagConstraints.NONE;
			c.gridy = 1; c.gridx = 4;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.anchor = GridBagConstraints.EAST;
			p1.add(new JLabel(":"), c);
			c.anchor = GridBagConstraints.WEST;
			c.gridy = 1; c.gridx = 5;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			p1.add(startVerse, c);
			c.fill = GridBagConstraints.NONE;
			c.gridy = 1; c.gridx = 14;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.anchor = GridBagConstraints.EAST;
			p1.add(new JLabel("  -  "), c);
			c.anchor = GridBagConstraints.WEST;
			c.gridy = 1; c.gridx = 17;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			p1.add(endBook, c);
			c.fill = GridBagConstraints.NONE;
			c.gridy = 1; c.gridx = 19;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			p1.add(endChapter, c);
			c.fill = GridBagConstraints.NONE;
			c.gridy = 1; c.gridx = 20;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.anchor = GridBagConstraints.EAST;
			p1.add(new JLabel(":"), c);
			c.anchor = GridBagConstraints.WEST;
			c.gridy = 1; c.gridx = 21;
			c.weightx = 0.0; c.weighty = 0.0;
			c.insets = new Insets(0, 2, 0, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			p1.add(endVerse, c);
			c.fill = GridBagConstraints.NONE;
			p1.setBorder(javax.swing.BorderFactory.createCompoundBorder(
				new javax.swing.border.TitledBorder(messages.translate
				("Select range")), p1.getBorder()));
		} else {
			// In search mode the top panel holds only a count of the result rows, and the range
			// lists stay empty.
			c.gridy = 0; c.gridx = 0;
			c.weightx = 1.0; c.weighty = 0.0;
			c.insets = new Insets(0, 20, 0, 0);
			p1.add(new JLabel(searchSelection.getRowCount2() + " " +
				messages.translate("row(s)")), c);
			p1.setBorder(javax.swing.BorderFactory.createCompoundBorder(
				new javax.swing.border.TitledBorder(messages.translate
				("Search results")), p1.getBorder()));
		}
		// Use verse numbers:
		includeHeader = new JCheckBox(messages.translate
			("Include header"), false);
		includeHeader.addActionListener(this);
		includeVerseNumber = new JCheckBox(messages.translate
			("Include verse number"), true);
		includeVerseNumber.addActionListener(this);
		includeTranslationName = new JCheckBox(messages.translate
			("Include translation name"), false);
		includeTranslationName.addActionListener(this);
		abbreviateBookNames = new JCheckBox(messages.translate
			("Abbreviate book names"), true);
		abbreviateBookNames.addActionListener(this);
		verseNumberBeforeText = new JCheckBox(messages.translate
			("Place verse number before text"), true);
		verseNumberBeforeText.addActionListener(this);
		verseNumberOnNewLine = new JCheckBox(messages.translate
			("Place verse number in new line"), false);
		verseNumberOnNewLine.addActionListener(this);
		onlyShortVerseNumber = new JCheckBox(messages.translate
			("Only short verse number"), false);
		onlyShortVerseNumber.addActionListener(this);
		beforeDelimiter = new TextInput(2, (byte) 0);
		beforeDelimiter.setText("");
		// Every caret move in a delimiter field calls caretUpdate, so typing a delimiter
		// re-renders the preview.
		beforeDelimiter.addCaretListener(this);
		afterDelimiter = new TextInput(2, (byte) 0);
		afterDelimiter.setText("");
		afterDelimiter.addCaretListener(this);
		// Delimiters panel.
		JPanel p7 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0.0;
		c.gridy = 2; c.gridx = 0;
		c.weightx = 0.0;
		c.insets = new Insets(0, 20, 0, 0);
		p7.add(new JLabel(messages.translate("Before:")), c);
		c.gridy = 2; c.gridx = 1;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 0);
		p7.add(beforeDelimiter, c);
		c.gridy = 3; c.gridx = 0;
		c.weightx = 0.0;
		c.insets = new Insets(0, 20, 0, 0);
		p7.add(new JLabel(messages.translate("After:")), c);
		c.gridy = 3; c.gridx = 1;
		c.weightx = 1.0;
		c.insets = new Insets(0, 2, 0, 0);
		p7.add(afterDelimiter, c);
		p7.setBorder(javax.swing.BorderFactory.createCompoundBorder(
			new javax.swing.border.TitledBorder(messages.translate
			("Delimiters")), p7.getBorder()));
		// Panel p2.
		JPanel p2 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0; c.weighty = 0.0;
		c.gridy = 1; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p2.add(includeHeader, c);
		c.gridy = 2; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p2.add(includeVerseNumber, c);
		c.gridy = 3; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p2.add(includeTranslationName, c);
		c.gridy = 4; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p2.add(abbreviateBookNames, c);
		c.gridy = 5; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p2.add(verseNumberBeforeText, c);
		c.gridy = 6; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p2.add(verseNumberOnNewLine, c);
		c.gridy = 7; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p2.add(onlyShortVerseNumber, c);
		c.gridy = 1; c.gridx = 1;
		c.weightx = 1.0;
		// REMAINDER makes the delimiter panel span all rows of the verse number column beside it.
		c.gridheight = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0, 10, 0, 0);
		p2.add(p7, c);
		p2.setBorder(javax.swing.BorderFactory.createCompoundBorder(
			new javax.swing.border.TitledBorder(messages.translate
			("Verse numbers")), p2.getBorder()));
		// Include verse texts:
		includeVerseText = new JCheckBox(messages.translate
			("Include verse text"), true);
		includeVerseText.addActionListener(this);
		includeStrongsNumbers = new JCheckBox(messages.translate
			("Include Strong's numbers"), false);
		includeStrongsNumbers.addActionListener(this);
		includeTransliterations = new JCheckBox(messages.translate
			("Include transliterations"), false);
		includeTransliterations.addActionListener(this);
		lineBreakAfterVerses = new JCheckBox(messages.translate
			("Line break after verses"), true);
		lineBreakAfterVerses.addActionListener(this);
		emptyLinesBetweenVerses = new JCheckBox(messages.translate
			("Empty lines between verses"), false);
		emptyLinesBetweenVerses.addActionListener(this);
		// Panel p3.
		JPanel p3 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0; c.weighty = 0.0;
		c.gridy = 1; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p3.add(includeVerseText, c);
		c.gridy = 2; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p3.add(lineBreakAfterVerses, c);
		c.gridy = 3; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p3.add(emptyLinesBetweenVerses, c);
		c.gridy = 4; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p3.add(includeStrongsNumbers, c);
		c.gridy = 5; c.gridx = 0;
		c.insets = new Insets(0, 20, 0, 0);
		p3.add(includeTransliterations, c);
		p3.setBorder(javax.swing.BorderFactory.createCompoundBorder(
			new javax.swing.border.TitledBorder(messages.translate
			("Verse texts")), p3.getBorder()));
		// Include dictionary panel.
		includeDictionary = new JCheckBox(messages.translate(
			"Include dictionary"), false);
		includeDictionary.addActionListener(this);
		// Panel p8.
		JPanel p8 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0; c.weighty = 0.0;
		c.gridy = 1; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p8.add(includeDictionary, c);
		p8.setBorder(javax.swing.BorderFactory.createCompoundBorder(
			new javax.swing.border.TitledBorder(messages.translate
			("Dictionary")), p8.getBorder()));
		// Format styles:
		includeCharFormatting = new JCheckBox(messages.translate(
			"Include character formatting"), true);
		includeCharFormatting.addActionListener(this);
		// The check box defaults set above match what preset 1 applies, so the preselected button
		// agrees with the initial state.
		formatStyle1 = new AppRadioButton("1", true);
		formatStyle1.addActionListener(this);
		formatStyle2 = new AppRadioButton("2");
		formatStyle2.addActionListener(this);
		formatStyle3 = new AppRadioButton("3");
		formatStyle3.addActionListener(this);
		formatStyle4 = new AppRadioButton("4");
		formatStyle4.addActionListener(this);
		formatStyle5 = new AppRadioButton("5");
		formatStyle5.addActionListener(this);
		formatStyle6 = new AppRadioButton("6");
		formatStyle6.addActionListener(this);
		formatStyle7 = new AppRadioButton("7");
		formatStyle7.addActionListener(this);
		// Only one style at a time.
		ButtonGroup g = new ButtonGroup();
		g.add(formatStyle1);
		g.add(formatStyle2);
		g.add(formatStyle3);
		g.add(formatStyle4);
		g.add(formatStyle5);
		g.add(formatStyle6);
		g.add(formatStyle7);
		// Panel p4.
		JPanel p4 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0; c.weighty = 0.0;
		c.gridy = 1; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p4.add(formatStyle1, c);
		c.gridy = 2; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p4.add(formatStyle2, c);
		c.gridy = 3; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p4.add(formatStyle3, c);
		c.gridy = 4; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p4.add(formatStyle4, c);
		c.gridy = 5; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p4.add(formatStyle5, c);
		c.gridy = 6; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p4.add(formatStyle6, c);
		c.gridy = 7; c.gridx = 0;
		c.insets = new Insets(0, 0, 0, 0);
		p4.add(formatStyle7, c);
		// Preview.
		verseTextPane = new HighlightTextPane(frame, null,
			new BatchStyledDocument(), true);
		verseTextPane.highlightEnabled = false;
		verseTextPane.setEditable(false);
		htmlDocument = null;
		htmlDocument =
			new javax.swing.text.html.HTMLDocument();
		editorKit =
			new ImageEditorKit(verseTextPane);
		verseTextPane.setEditorKit(editorKit);
		verseTextPane.setDocument(htmlDocument);
		JScrollPane pane =
			new JScrollPane(verseTextPane);
		// Panel p5.
		JPanel p5 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.anchor = GridBagConstraints.EAST;
		c.gridy = 1; c.gridx = 0;
		c.weightx = 0.0; c.weighty = 1.0;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		p5.add(p4, c);
		c.gridy = 1; c.gridx = 1;
		c.weightx = 1.0; c.weighty = 1.0;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.BOTH;
		p5.add(pane, c);
		p5.setBorder(javax.swing.BorderFactory.createCompoundBorder(
			new javax.swing.border.TitledBorder(messages.translate
			("Format")), p5.getBorder()));
		// Lower buttons panel.
		JPanel p6 = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		copyButton = new ActionButton(messages.translate
			("Copy to clipboard"), SwingHelper.copyIcon());
		copyButton.addActionListener(this);
		p6.add(copyButton);
		cancelButton = new ActionButton(messages.translate
			("Cancel"), SwingHelper.cancelIcon());
		cancelButton.addActionListener(this);
		p6.add(cancelButton);
		// Button sizes.
		int width = copyButton.getPreferredSize().width;
		if (width < cancelButton.getPreferredSize().width) {
			width = cancelButton.getPreferredSize().width;
		}
		Dimension dim = new Dimension(width,
			copyButton.getPreferredSize().height);
		copyButton.setPreferredSize(dim);
		copyButton.setMaximumSize(dim);
		copyButton.setMinimumSize(dim);
		cancelButton.setPreferredSize(dim);
		cancelButton.setMaximumSize(dim);
		cancelButton.setMinimumSize(dim);
		// Main panel containing other panels.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.gridy = 0; c.gridx = 0;
		c.weighty = 0.0; c.weightx = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2;
		mainPanel.add(p1, c);
		c.gridy = 1; c.gridx = 0;
		c.weighty = 0.0; c.weightx = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		c.gridheight = 2;
		mainPanel.add(p2, c);
		c.gridheight = 1;
		c.gridy = 1; c.gridx = 1;
		c.weighty = 0.0; c.weightx = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		mainPanel.add(p3, c);
		c.gridy = 2; c.gridx = 1;
		c.weighty = 0.0; c.weightx = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 1;
		mainPanel.add(p8, c);
		c.gridy = 10; c.gridx = 0;
		c.weighty = 0.0; c.weightx = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 1;
		mainPanel.add(includeCharFormatting, c);
		c.gridy = 11; c.gridx = 0;
		// Only this row gets vertical weight, so the format panel with the preview absorbs any
		// extra height of the dialog.
		c.weighty = 0.0; c.weighty = 1.0;
		c.insets = new Insets(2, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2;
		mainPanel.add(p5, c);
		c.gridy = 15; c.gridx = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(2, 2, 2, 2);
		c.weighty = 0.0; c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(p6, c);
		c.gridwidth = 1;
		mainPanel.setBorder(javax.swing.BorderFactory.createCompoundBorder
			(javax.swing.BorderFactory.createRaisedBevelBorder(),
			mainPanel.getBorder()));
		mainPanel.setBorder(javax.swing.BorderFactory.createCompoundBorder
			(javax.swing.BorderFactory.createLoweredBevelBorder(),
			mainPanel.getBorder()));
		// Main contents.
		contentPane.add("Center", mainPanel);
		// Buttons.
		getRootPane().setDefaultButton(copyButton);
		validate();
		setTitle(messages.translate("Copy verses"));
		// pack sizes the dialog from the panels' preferred sizes; centering here is replaced by
		// showDialog, which positions it relative to the main frame.
		pack();
		SwingHelper.centerWindow(this);
		// Set initial selections.
		if (!isSearchResult && initialBook != -1) {
			try {
				startBook.setSelectedItem(new Integer(initialBook));
				endBook.setSelectedItem(new Integer(initialBook));
			} catch (Exception ignored) {
				SwingHelper.printDeveloperStack(ignored);
			}
			try {
				startChapter.setSelectedItem(new Integer(initialChapter));
				endChapter.setSelectedItem(new Integer(initialChapter));
			} catch (Exception ignored) {
				SwingHelper.printDeveloperStack(ignored);
			}
			try {
				startVerse.setSelectedItem(new Integer(initialVerse));
				endVerse.setSelectedItem(new Integer(initialVerse));
			} catch (Exception ignored) {
				SwingHelper.printDeveloperStack(ignored);
			}
		}
		// Disables the sub-options before the first render, which shows up to 20 verses in the
		// preview.
		updateEnabledStates();
		initialized = true;
		try {
			renderVerses(20, true);
		} catch (Exception ex) {
			messages.showException(ex);
		}
	}



	/** Opens this dialog. */
	public final void showDialog() {
		// Runs after construction, so the first preview is already in place when the dialog
		// appears.
		setLocationRelativeTo(BibleSession.mainFrame);
		setVisible(true);
	}



	//
	// Private methods.
	//



	/** Refills the start chapters for the selected start book. */
	private void refillStartChapters() {
		// In search mode the range lists are never filled, so every refill returns here.
		if (isSearchResult) {
			return;
		}
		// The listener is off while the items are replaced, so the changes cannot come back into
		// actionPerformed and start another refill.
		startChapter.removeActionListener(this);
		startChapter.removeAllItems();
		int book = ((Integer) startBook.getSelectedItem()).
			intValue();
		// Chapters run from 1 to the translation's last chapter of the book, for example 1 to 50
		// when getLastChapter returns 50.
		int lastChapterNum = translation.getLastChapter(book);
		for (int x = 1; x <= lastChapterNum; x++) {
			startChapter.addItem(new Integer(x));
		}
		startChapter.addActionListener(this);
	}



	/** Refills the end chapters for the selected end book. */
	private void refillEndChapters() {
		if (isSearchResult) {
			return;
		}
		endChapter.removeActionListener(this);
		endChapter.removeAllItems();
		int book = ((Integer) endBook.getSelectedItem()).intValue();
		int lastChapterNum = translation.getLastChapter(book);
		for (int x = 1; x <= lastChapterNum; x++) {
			endChapter.addItem(new Integer(x));
		}
		endChapter.addActionListener(this);
	}



	/** Refills the start verses for the selected start chapter. */
	private void refillStartVerses() {
		if (isSearchResult) {
			return;
		}
		startVerse.removeActionListener(this);
		startVerse.removeAllItems();
		int book = ((Integer) startBook.getSelectedItem()).intValue();
		// With an empty chapter list the verse list stays empty, and renderVerses then reads the
		// start verse as 0.
		if (startChapter.getSelectedItem() != null) {
			int chapt = ((Integer) startChapter.getSelectedItem()).intValue();
			int lastVerseNum = translation.getChapterRowCount(book,
				chapt);
			for (int x = 1; x <= lastVerseNum; x++) {
				startVerse.addItem(new Integer(x));
			}
		}
		startVerse.addActionListener(this);
	}



	/** Refills the end verses for the selected end chapter. */
	private void refillEndVerses() {
		if (isSearchResult) {
			return;
		}
		endVerse.removeActionListener(this);
		endVerse.removeAllItems();
		int book = ((Integer) endBook.getSelectedItem()).intValue();
		if (endChapter.getSelectedItem() != null) {
			int chapt = ((Integer) endChapter.getSelectedItem()).intValue();
			int lastVerseNum = translation.getChapterRowCount(book,
				chapt);
			for (int x = 1; x <= lastVerseNum; x++) {
				endVerse.addItem(new Integer(x));
			}
		}
		endVerse.addActionListener(this);
	}



	/** Enables the options that depend on verse numbers and on
	    verse text being included. */
	private void updateEnabledStates() {
		// Only the enabled state changes; a disabled box keeps its check mark, which is why
		// renderVerses combines each sub-option with its parent box.
		includeTranslationName.setEnabled(includeVerseNumber.isSelected());
		abbreviateBookNames.setEnabled(includeVerseNumber.isSelected());
		verseNumberBeforeText.setEnabled(includeVerseNumber.isSelected());
		verseNumberOnNewLine.setEnabled(includeVerseNumber.isSelected());
		onlyShortVerseNumber.setEnabled(includeVerseNumber.isSelected());
		beforeDelimiter.setEnabled(includeVerseNumber.isSelected());
		afterDelimiter.setEnabled(includeVerseNumber.isSelected());
		includeStrongsNumbers.setEnabled(includeVerseText.isSelected());
		includeTransliterations.setEnabled(includeVerseText.isSelected());
		lineBreakAfterVerses.setEnabled(includeVerseText.isSelected());
		emptyLinesBetweenVerses.setEnabled(includeVerseText.isSelected());
	}



	/** Renders the selected verses as HTML with the current
	    formatting controls, and inserts it into the preview if
	    returnOnly is true. Stops after maxStrongsTags verses if it
	    is positive. Returns the HTML, an error message if the start
	    verse is missing, or null before initialization. */
	private String renderVerses(int maxStrongsTags, boolean returnOnly) {
		// Blocks renders during construction and during actionPerformed, including those set off
		// by caretUpdate.
		if (!initialized) {
			return null;
		}
		// Fetched afresh on every render, unlike the translation field.
		SwordBible b
			= mainWindow.getCurrentBible();
		int verseTableSize = b.getEntryCount();
		int start1 = 0;
		int start2 = 0;
		int start3 = 0;
		int stop1 = 0;
		int stop2 = 0;
		int stop3 = 0;
		int startRow = 0;
		// A missing selection leaves the matching part at 0; the stop test in the range loop then
		// ends the range before verse 1 of that chapter.
		if (!isSearchResult) {
			// get selection references.
			start1 = ((Integer) startBook.getSelectedItem()).intValue();
			if (startChapter.getSelectedItem() != null) {
				start2 = ((Integer) startChapter.getSelectedItem()).intValue();
			} // else 0.
			if (startVerse.getSelectedItem() != null) {
				start3 = ((Integer) startVerse.getSelectedItem()).intValue();
			} // else 0.
			stop1 = ((Integer) endBook.getSelectedItem()).intValue();
			if (endChapter.getSelectedItem() != null) {
				stop2 = ((Integer) endChapter.getSelectedItem()).intValue();
			} // else 0.
			if (endVerse.getSelectedItem() != null) {
				stop3 = ((Integer) endVerse.getSelectedItem()).intValue();
			} // else 0.
			// First row of the range:
			startRow = b.findRow(start1, start2, start3);
			if (startRow == -1) {
				int firstBook = b.getFirstBook();
				int lastBook = b.getLastBook();
				// The message is chosen by comparing the translation's first and last book numbers
				// with 40.
				if (firstBook >= 40) {
					return messages.translate("This translation is a "
						+ "New Testament only.");
				} else if (lastBook < 40) {
					return messages.translate("This translation is an "
						+ "Old Testament only.");
				} else {
					return messages.translate("This version does not contain "
						+ "this verse.");
				}
			}
		}
		// Clears the preview before the writer runs; for the copy render the pane is cleared but
		// the new HTML is not inserted.
		verseTextPane.clearContent();
		VerseWriter writer
			= new VerseWriter(mainWindow, b, null);
		writer.useWordMarkup = false;
		// appendStrongs reads the runs of each verse, which the writer keeps only while recording.
		writer.recording = includeDictionary.isSelected();
		// Settings:
		writer.showVerseText = includeVerseText.isSelected();
		// Each sub-option takes effect only together with its parent box, so a disabled but still
		// checked box has no effect.
		writer.breakAfterVerse = (includeVerseText.isSelected()
			&& lineBreakAfterVerses.isSelected());
		writer.showStrongNumbers = (includeVerseText.isSelected() &&
			includeStrongsNumbers.isSelected());
		writer.showMorphology = (includeVerseText.isSelected() &&
			includeStrongsNumbers.isSelected());
		writer.showCrossReferences = false;
		writer.transliterateSecondary = (includeVerseText.isSelected() &&
			includeTransliterations.isSelected());
		writer.transliterateOriginal = (includeVerseText.isSelected()
			&& includeTransliterations.isSelected());
		writer.showVerseNumber = includeVerseNumber.isSelected();
		writer.openBracket = "";
		writer.closeBracket = "";
		// Chapter in the reference follows the abbreviate box, and the number breaks and short
		// number mode all require verse numbers to be on.
		writer.showChapterInRef = (includeVerseNumber.isSelected()
			&& abbreviateBookNames.isSelected());
		writer.breakAfterNumber = (includeVerseNumber.isSelected()
			&& verseNumberBeforeText.isSelected());
		writer.breakAfterHeading = (includeVerseNumber.isSelected()
			&& verseNumberOnNewLine.isSelected());
		writer.numberOnly = (includeVerseNumber.isSelected()
			&& onlyShortVerseNumber.isSelected());
		writer.numberPrefix = beforeDelimiter.getText();
		writer.numberSuffix = afterDelimiter.getText();
		// Unlimited rendering is the one used for copying.
		if (maxStrongsTags == 0) {
			// Set only for the unlimited copy render; preview renders leave it off.
			writer.filterByStrong = true;
		}
		mainWindow.showText(b);
		// For dictionary lookup:
		int book = 1;
		// Book number for the dictionary prefix: the start row's book, the first search row's
		// book, or 1 when there are no search rows.
		if (!isSearchResult) {
			book = b.dataTable.getIntegerValue
				(startRow, "BOOK");
		} else if (this.searchSelection.getRowCount2() > 0) {
			book = searchSelection.getIntegerValue(0, "BOOK");
		}
		// The dictionary panel looks up the Strong's entry built from this prefix and "1"; the
		// resulting table and a second writer serve every appendStrongs call of this render.
		String rowNumber = b.strongPrefix(book);
		DictionaryPanel view
			= BibleSession.mainFrame.mainView.dictionaryPanel;
		DictionaryPanel control = view;
		DatabaseInfo dictionaryTable
			= view.lookupEntry("STRONG", rowNumber + "1", false);
		VerseWriter2 strongsWriter
			= new VerseWriter2(control, dictionaryTable, null);
		control.reloadCurrentEntry();
		// Strong's numbers already shown in the dictionary part.
		ObjectStack strongs = new ObjectStack();
		StringBuilder buffer = new StringBuilder();
		buffer.append("<html><body>");
		ObjectStack v = new ObjectStack();
		if (!isSearchResult) {
			// Walks table rows from the start row and stops at the first one past the end
			// reference. Example: end 43:3:16 stops at 43:3:17 or 43:4:1, while 43:3:16 itself is
			// still taken.
			for (int row = startRow; row < verseTableSize; row++) {
				// Copy version refs to ObjectStack v.
				int book2 = b.dataTable.getIntegerValue
					(row, "BOOK");
				int chapter = b.dataTable.getIntegerValue (row,
					"CHAPTER");
				int verse = b.dataTable.getIntegerValue (row,
					"VERSE");
				if (book2 > stop1 || (book2 == stop1 && chapter
					   > stop2) || (book2 == stop1 && chapter
					   == stop2 && verse > stop3)) {
					break;
				}
				v.add(new Version(book2, chapter, verse, null));
			}
		} else {
			// Search rows are taken in their stored order, one reference per row, with no range
			// check.
			for (int x = 0; x < searchSelection.getRowCount2(); x++) {
				int book2 = searchSelection.getIntegerValue
					(x, "BOOK");
				int chapter = searchSelection.getIntegerValue(x,
					"CHAPTER");
				int verse = searchSelection.getIntegerValue(x,
					"VERSE");
				v.add(new Version(book2, chapter, verse, null));
			}
		}
		// All zeros, so the first verse always counts as the start of a new book and chapter.
		Version lastRef = new Version(0, 0, 0, null);
		int count = 1;
		for (int x = 0; x < v.size(); x++) {
			Version ref
				= (Version) v.get(x);
			int book2 = ref.book;
			int chapter = ref.chapter;
			int row = b.findRow(book2, chapter, ref.verse);
			boolean newBook = (ref.book != lastRef.book);
			boolean newChapter = (ref.book != lastRef.book
				|| ref.chapter != lastRef.chapter);
			// Reset for every verse because the branches below may clear it for just one verse.
			writer.numberOnly = (includeVerseNumber.isSelected() &&
				onlyShortVerseNumber.isSelected());
			// At the first verse of a new book without a heading (the heading needs the box
			// checked and more than one verse), short numbers are turned off when verses run on
			// inline, so the reference still names the book.
			if (writer.numberOnly && newBook && !(includeHeader.isSelected()
				   && v.size() > 1)) {
				if (!lineBreakAfterVerses.isSelected()) {
					writer.numberOnly = false;
				}
			}
			writer.showRefInBrackets = (includeVerseNumber.isSelected()
				&& includeTranslationName.isSelected());
			// True for the first verse as well, since lastRef starts at zeros.
			if (newChapter) {
				// Don't put line breaks for the
				// first verses.
				if (x != 0) {
					buffer.append("<br>");
					if (includeVerseText.isSelected()
						&& !lineBreakAfterVerses.isSelected()) {
						// Line break BEFORE a verse.
						buffer.append("<br>");
					}
				}
				// Insert heading:
				if (includeHeader.isSelected() && v.size() > 1) {
					// Heading style:
					SimpleAttributeSet set2 =
						mainWindow.verseNumberStyle;
					String title = "";
					if (writer.showRefInBrackets) {
						title = "" + b.getBibleType();
					}
					int book1 = book2;
					int chapter1 = chapter;
					int book3 = book2; // same.
					int chapter2 = chapter; // same.
					String ref1;
					if (isSearchResult) {
						ref1 = BibleSession.instance.formatReference
							(book1, chapter1, -1,
							abbreviateBookNames.isSelected(), "");
					} else {
						// A range over several chapters shows no verses.
						if (start1 != stop1 || start2 != stop2) {
							start3 = -1;
							stop3 = -1;
						}
						ref1 = BibleSession.instance.formatReference
							(book1, chapter1, start3,
							abbreviateBookNames.isSelected(), "");
						// book3 and chapter2 copy book1 and chapter1, so only differing start and
						// end verses add the second part; it is called with -1 as the book because
						// the books match. Example: range 1:1:1 to 1:1:5 gives the 1:1:1
						// reference, " - ", then chapter 1 verse 5.
						if (book1 != book3 || chapter1
							   != chapter2 || start3 != stop3) {
							ref1 = ref1
								+ " - " + BibleSession.instance.formatReference
								(book1 != book3 ? book3
								: -1, chapter2, stop3,
								abbreviateBookNames.isSelected(), "");
						}
					}
					if (!"".equals(title)) {
						ref1 = ref1 + " " + title;
					}
					// Cloned so the BIBLE attribute is added to a copy and the main window's
					// shared verse number style is left unchanged.
					set2 = (SimpleAttributeSet) set2.clone();
					set2.addAttribute("BIBLE", b.getBibleType() +
						"\t" + 0);
					// A fresh output builder so only the heading is taken from the writer here;
					// writeVerse fills output again below.
					writer.output = new StringBuilder(300);
					writer.append(ref1, set2, null);
					ref1 = ref1 + "  ";
					buffer.append(writer.output
						+ "<br>");
					buffer.append("<br>");
				} else {
					// A chapter start without a heading shows the full reference instead of the
					// short number.
					if (writer.numberOnly) {
						writer.numberOnly = false;
					}
				}
			}
			// In short number mode the translation name is not shown beside the number.
			if (writer.numberOnly) {
				writer.showRefInBrackets = false;
			}
			// Inline verses are separated by spaces; the first verse of a chapter follows the
			// chapter break instead.
			if (includeVerseText.isSelected() &&
				!lineBreakAfterVerses.isSelected() && !newChapter) {
				buffer.append("  &nbsp;");
			}
			writer.writeVerse(false, row, false);
			buffer.append(writer.output);
			if (includeVerseText.isSelected()
				&& emptyLinesBetweenVerses.isSelected()) {
				buffer.append("<br>");
			}
			// With the preview limit of 20, the 20th verse is written, an ellipsis follows and the
			// loop ends, so that verse gets no dictionary part. A limit of 0 renders every verse.
			if (maxStrongsTags > 0) {
				if (count >= maxStrongsTags) {
					buffer.append("<br>");
					buffer.append(". . .<br>");
					buffer.append("<br>");
					break;
				}
			}
			count++; // verse limit counter.
			// Get markup data for Strong's numbers and words.
			if (includeDictionary.isSelected()) {
				appendStrongs
					(buffer, writer, strongsWriter, dictionaryTable,
					maxStrongsTags, strongs);
			}
			lastRef = ref;
		}
		// Closing tags are added even when the verse list is empty, giving an HTML body with no
		// verses.
		buffer.append("</table>");
		buffer.append("</body>");
		buffer.append("</html>");
		try {
			// Only the preview render inserts into the document; the copy render passes false and
			// uses only the returned string.
			if (returnOnly) {
				editorKit.insertHTML(htmlDocument, htmlDocument.getLength(),
					buffer.toString(), 0, 0, null);
				// Puts the caret at the start of the preview.
				verseTextPane.select(0, 0);
			}
		} catch (Exception ex) {
			// A failed insertion is only printed; the HTML is still returned.
			SwingHelper.printDeveloperStack(ex);
		}
		return buffer.toString();
	}



	/** Appends the dictionary entries for the Strong's numbers and
	    words of the verse last written. Appends nothing if nothing
	    was found for the verse. */
	private void appendStrongs(StringBuilder buffer, VerseWriter writer,
		VerseWriter2 strongsWriter, DatabaseInfo dictionaryTable, int maxStrongs,
		ObjectStack allDisplayed) {

		// Create lookup table to avoid duplicates.
		ObjectStack table = new ObjectStack();
		// Append only if there are tags.
		boolean tagFound = false;
		StringBuilder verseBuffer = new StringBuilder();
		// Everything is collected in a separate buffer and added to the caller's only if at least
		// one heading or ellipsis was written.
		StringBuilder b = verseBuffer;
		b.append("<br>");
		String item;
		for (int x = 0; x < writer.runs.size(); x++) {
			// For the preview only: once two or more entries have been shown in this whole render,
			// an ellipsis is added and the remaining runs are skipped. The check runs per run, so
			// one run with several numbers can pass two.
			if (maxStrongs > 0) {
				if (allDisplayed.size() >= 2) {
					tagFound = true;
					b.append("<br>");
					b.append(". . .<br>");
					b.append("<br>");
					break;
				}
			}
			TextRun run
				= (TextRun) writer.runs.get(x);
			// A run may carry several STRONG values; each is looked up and written in turn.
			ObjectStack strongsFound
				= HighlightTextPane.getAttributeValues(run.attributes,
				"STRONG");
			if (strongsFound.size() != 0) {
				// Iterate the strongsFound list
				// for several STRONG attributes:
				for (int y = 0; y < strongsFound.size(); y++) {
					// Strong's number of this word.
					item = (String) strongsFound.get(y);
					// The index is used only to strip its text from the displayed word when
					// Strong's numbers are also shown in the verse.
					int index = dictionaryTable.indexOf2(item);
					int row = 0;
					// countRows supplies the row handed to the dictionary writer; a result of -1
					// skips the value entirely.
					if ((row = dictionaryTable.countRows(item)) != -1) {
						// Full entry only on its first occurrence.
						if (!table.contains(item)) {
							strongsWriter.showSecondaryText = true;
						} else {
							strongsWriter.showSecondaryText = false;
						}
						strongsWriter.writeVerse(false, row, 0);
						b.append("<br>");
						// Word heading for the entry.
						if (!SwingHelper.isBlank(run.text)) {
							tagFound = true;
							b.append("--------------");
							b.append("<br>");
							b.append("<b>");
							// The second and later numbers of the same word show the word in
							// parentheses.
							if (y != 0) {
								b.append("(");
							}
							String word = run.text.trim();
							// When Strong's numbers are printed in the verse, the run text
							// includes them, so the number is removed from the heading word.
							if (includeStrongsNumbers.isSelected()) {
								word = SwingHelper.replaceAll
									(word, "" + index, "");
								word = word.trim();
							}
							b.append(word);
							if (y != 0) {
								b.append(")");
							}
							if (!SwingHelper.isBlank(word)) {
								b.append(":");
							}
							b.append("</b>");
							b.append("   ");
						}
						b.append(strongsWriter.output);
						b.append("<br>");
						table.add(item); // avoid duplicates.
						allDisplayed.add(item);
					}
				}
			} else {
				// Words without Strong's numbers.
				ObjectStack vector
					= HighlightTextPane.getAttributeValues(run.attributes, "VERSENAME");
				if (vector.size() == 0) {
					if (!SwingHelper.isBlank(run.text)) {
						if (!SwingHelper.isBlank(run.text.trim()))
						{
							tagFound = true;
							b.append("--------------");
							b.append("<br>");
							if (run.text != null) {
								item = run.text.trim();
								b.append("<b>");
								b.append(item);
								b.append(":");
								b.append("</b>");
								// With Strong's numbers off, a dash marks the word as having no
								// entry.
								if (!includeStrongsNumbers.isSelected()) {
									b.append("   --");
								}
							}
							b.append("<br>");
						}
					}
				}
			}
		}
		// The separator is built every time but reaches the caller only if tagFound is set.
		b.append("<br>");
		b.append("<br>");
		b.append("******************************************");
		b.append("<br>");
		b.append("<br>");
		b.append("<br>");
		if (tagFound) {
			buffer.append(b);
		}
	}



	//
	// Handles events:
	//



	/** Re-renders the preview when a delimiter is edited. */
	public final void caretUpdate(CaretEvent event) {
		// When the caret moves during actionPerformed, initialized is false and this render
		// returns at once.
		try {
			renderVerses(20, true);
		} catch (Exception e) {
			messages.showException(e);
		}
	}



	/** Handles the buttons, the range selection and the format
	    presets. */
	public final void actionPerformed(ActionEvent ev) {
		// Keeps the earlier flag so that events fired during construction, when it is still false,
		// do not turn rendering on too early.
		boolean warm = initialized;
		initialized = false; // no rendering while fields change.
		try {
			// Renders the whole selection without a limit and without touching the preview, then
			// converts it once to RTF and to plain text.
			if (ev.getSource() == copyButton) {
				initialized = true;
				String htmlCopy = renderVerses
					(0, false);
				HtmlToRtf converter = new HtmlToRtf();
				String rtf = converter.toRtf(htmlCopy);
				String plain = converter.extractText();
				// Without character formatting only plain text is offered to the clipboard.
				if (!includeCharFormatting.isSelected()) {
					rtf = null;
				}
				// Copies only if the copy limit check for this translation passes; the dialog
				// closes either way.
				if (BibleSession.instance.checkCopyLimit
					(plain, true, translation)) {
					TextTransferable t = new TextTransferable
						(plain, null, rtf);
					BibleSession.copyToClipboard(t);
				}
				// Returns before the preview render at the end, which is not needed once the
				// dialog is hidden.
				setVisible(false);
				return;
			}
			if (ev.getSource() == cancelButton) {
				setVisible(false);
				return;
			}
			if (ev.getSource() == startBook ||
				ev.getSource() == endBook ||
				ev.getSource() == startChapter ||
				ev.getSource() == endChapter ||
				ev.getSource() == startVerse ||
				ev.getSource() == endVerse) {
				// A changed book refills its chapters and then its verses; a changed chapter
				// refills only its verses.
				if (ev.getSource() == startBook) {
					refillStartChapters();
					refillStartVerses();
				}
				if (ev.getSource() == endBook) {
					refillEndChapters();
					refillEndVerses();
				}
				if (ev.getSource() == startChapter) {
					refillStartVerses();
				}
				if (ev.getSource() == endChapter) {
					refillEndVerses();
				}
				// Missing selections count as 0, the same as in renderVerses.
				int start1 = 0;
				int start2 = 0;
				int start3 = 0;
				int stop1 = 0;
				int stop2 = 0;
				int stop3 = 0;
				if (startBook.getSelectedItem() != null) {
					start1 = ((Integer) startBook.getSelectedItem()).
						intValue();
				}
				if (startChapter.getSelectedItem() != null) {
					start2 = ((Integer) startChapter.getSelectedItem()).
						intValue();
				}
				if (startVerse.getSelectedItem() != null) {
					start3 = ((Integer) startVerse.getSelectedItem()).
						intValue();
				}
				if (endBook.getSelectedItem() != null) {
					stop1 = ((Integer) endBook.getSelectedItem()).intValue();
				}
				if (endChapter.getSelectedItem() != null) {
					stop2 = ((Integer) endChapter.getSelectedItem()).
						intValue();
				}
				if (endVerse.getSelectedItem() != null) {
					stop3 = ((Integer) endVerse.getSelectedItem()).intValue();
				}
				// Correct end field.
				if (stop1 < start1) {
					stop1 = start1;
					// The listener is off during the programmatic selection, so the correction
					// does not re-enter this handler.
					endBook.removeActionListener(this);
					endBook.setSelectedItem(new Integer(start1));
					endBook.addActionListener(this);
					refillEndChapters();
					refillEndVerses();
				}
				if (stop1 == start1 && stop2 < start2) {
					stop2 = start2;
					endChapter.removeActionListener(this);
					endChapter.setSelectedItem(new Integer(start2));
					endChapter.addActionListener(this);
					refillEndVerses();
				}
				if (stop1 == start1 && stop2 == start2 && stop3 < start3) {
					endVerse.removeActionListener(this);
					endVerse.setSelectedItem(new Integer(start3));
					endVerse.addActionListener(this);
				}
			}
			// The presets set the same group of boxes and both delimiters; none of them touches
			// character formatting or the Strong's and transliteration boxes. They differ as
			// follows: 2 puts numbers on a new line, 3 and 4 add a heading with short numbers, 4,
			// 6 and 7 use parentheses, 5 and 6 run verses inline, and 7 does not put the number
			// before the text.
			if (ev.getSource() == formatStyle1) {
				includeHeader.setSelected(false);
				includeVerseNumber.setSelected(true);
				beforeDelimiter.setText("");
				afterDelimiter.setText("");
				includeTranslationName.setSelected(false);
				abbreviateBookNames.setSelected(true);
				verseNumberBeforeText.setSelected(true);
				verseNumberOnNewLine.setSelected(false);
				onlyShortVerseNumber.setSelected(false);
				includeVerseText.setSelected(true);
				lineBreakAfterVerses.setSelected(true);
				emptyLinesBetweenVerses.setSelected(false);
				includeDictionary.setSelected(false);
				updateEnabledStates();
			}
			if (ev.getSource() == formatStyle2) {
				includeHeader.setSelected(false);
				includeVerseNumber.setSelected(true);
				beforeDelimiter.setText("");
				afterDelimiter.setText("");
				includeTranslationName.setSelected(false);
				abbreviateBookNames.setSelected(true);
				verseNumberBeforeText.setSelected(true);
				verseNumberOnNewLine.setSelected(true);
				onlyShortVerseNumber.setSelected(false);
				includeVerseText.setSelected(true);
				lineBreakAfterVerses.setSelected(true);
				emptyLinesBetweenVerses.setSelected(false);
				includeDictionary.setSelected(false);
				updateEnabledStates();
			}
			if (ev.getSource() == formatStyle3) {
				includeHeader.setSelected(true);
				includeVerseNumber.setSelected(true);
				beforeDelimiter.setText("");
				afterDelimiter.setText("");
				includeTranslationName.setSelected(false);
				abbreviateBookNames.setSelected(true);
				verseNumberBeforeText.setSelected(true);
				verseNumberOnNewLine.setSelected(false);
				onlyShortVerseNumber.setSelected(true);
				includeVerseText.setSelected(true);
				lineBreakAfterVerses.setSelected(true);
				emptyLinesBetweenVerses.setSelected(false);
				includeDictionary.setSelected(false);
				updateEnabledStates();
			}
			if (ev.getSource() == formatStyle4) {
				includeHeader.setSelected(true);
				includeVerseNumber.setSelected(true);
				beforeDelimiter.setText("(");
				afterDelimiter.setText(")");
				includeTranslationName.setSelected(false);
				abbreviateBookNames.setSelected(true);
				verseNumberBeforeText.setSelected(true);
				verseNumberOnNewLine.setSelected(false);
				onlyShortVerseNumber.setSelected(true);
				includeVerseText.setSelected(true);
				lineBreakAfterVerses.setSelected(true);
				emptyLinesBetweenVerses.setSelected(false);
				includeDictionary.setSelected(false);
				updateEnabledStates();
			}
			if (ev.getSource() == formatStyle5) {
				includeHeader.setSelected(false);
				includeVerseNumber.setSelected(true);
				beforeDelimiter.setText("");
				afterDelimiter.setText("");
				includeTranslationName.setSelected(false);
				abbreviateBookNames.setSelected(true);
				verseNumberBeforeText.setSelected(true);
				verseNumberOnNewLine.setSelected(false);
				onlyShortVerseNumber.setSelected(true);
				includeVerseText.setSelected(true);
				lineBreakAfterVerses.setSelected(false);
				emptyLinesBetweenVerses.setSelected(false);
				includeDictionary.setSelected(false);
				updateEnabledStates();
			}
			if (ev.getSource() == formatStyle6) {
				includeHeader.setSelected(true);
				includeVerseNumber.setSelected(true);
				beforeDelimiter.setText("(");
				afterDelimiter.setText(")");
				includeTranslationName.setSelected(false);
				abbreviateBookNames.setSelected(true);
				verseNumberBeforeText.setSelected(true);
				verseNumberOnNewLine.setSelected(false);
				onlyShortVerseNumber.setSelected(true);
				includeVerseText.setSelected(true);
				lineBreakAfterVerses.setSelected(false);
				emptyLinesBetweenVerses.setSelected(false);
				includeDictionary.setSelected(false);
				updateEnabledStates();
			}
			if (ev.getSource() == formatStyle7) {
				includeHeader.setSelected(false);
				includeVerseNumber.setSelected(true);
				beforeDelimiter.setText("(");
				afterDelimiter.setText(")");
				includeTranslationName.setSelected(false);
				abbreviateBookNames.setSelected(true);
				verseNumberBeforeText.setSelected(false);
				verseNumberOnNewLine.setSelected(false);
				onlyShortVerseNumber.setSelected(false);
				includeVerseText.setSelected(true);
				lineBreakAfterVerses.setSelected(true);
				emptyLinesBetweenVerses.setSelected(false);
				includeDictionary.setSelected(false);
				updateEnabledStates();
			}
			if (ev.getSource() == includeVerseNumber) {
				updateEnabledStates();
			}
			if (ev.getSource() == includeVerseText) {
				updateEnabledStates();
			}
			if (ev.getSource() == includeVerseText) {
				updateEnabledStates();
			}
			// Turning the dictionary on or off clears short verse numbers.
			if (ev.getSource() == includeDictionary) {
				onlyShortVerseNumber.setSelected(false);
			}
			// Short numbers turn the heading on, since the heading then carries the book and
			// chapter.
			if (ev.getSource() == onlyShortVerseNumber) {
				if (onlyShortVerseNumber.isSelected()) {
					includeHeader.setSelected(true);
				}
			}
			// Restores rendering only if it was on before this event; during construction it stays
			// off and this render returns null.
			if (warm) {
				initialized = true;
			}
			// Re-renders the preview after every event other than Copy and Cancel, including plain
			// check box toggles.
			renderVerses(20, true);
		} catch (Exception e) {
			messages.showException(e);
		}
	}



}
