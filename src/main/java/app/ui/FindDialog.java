/*
 * Provides a find-and-replace dialog that searches either a text component or a result grid held
 * in target. showRelativeTo fits the controls to the target and shows the dialog. Each Find or
 * Replace click runs readInputs, which copies the controls into fields, saves the three histories
 * and works out the grid column range, and then find, which reads only those fields. In text the
 * search moves from the selection and selects the match; in a grid it walks cells row by row, or
 * in the table structure and data modes loads each listed table's columns or rows, and selects the
 * matching cell.
 */
package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Listens to its own buttons, radio buttons and check boxes; actionPerformed tells them apart by
 * event source.
 */
final public class FindDialog extends EscapeDialog implements ActionListener
{
	private Container contentPane;

	/**
	 * Component to search, set by the caller before showRelativeTo; find does nothing while it is
	 * null, and only JTextComponent and ResultGrid targets are searched. showRelativeTo casts any
	 * target that is not a ResultGrid to JTextComponent.
	 */
	public Object target = null;
	/**
	 * Find text as last read by readInputs, after escape conversion; while it is null, find
	 * returns without searching.
	 */
	public String findText = null;
	private String replaceText = null;
	/**
	 * Raw filter expression; when it is non-empty and the target is a grid, a matching cell counts
	 * only if the expression evaluates to Boolean true for its row.
	 */
	public String filterText = null;

	/**
	 * When set, showRelativeTo hides the replace label, field and button, and a Find click hides
	 * the dialog after searching.
	 */
	public boolean replaceHidden;
	/**
	 * Option values copied by readInputs; find and checkWordBoundary read these rather than the
	 * controls, so findOpposite can repeat a search without touching the dialog.
	 */
	private boolean searchDown;
	private boolean matchCase;
	private boolean currentColumnOnly;
	private boolean searchTableStructure;
	private boolean searchTableData;

	private ExpressionParser filterMatcher;

	/**
	 * The Part options mirror one radio group, so at most one is true after readInputs, and
	 * checkWordBoundary tests them in a fixed order.
	 */
	private boolean partMatch;
	private boolean startOfWord;
	private boolean endOfWord;
	private boolean fullWord;
	private boolean startOfLine;
	private boolean endOfLine;
	private boolean exactValue;

	/**
	 * Grid column range worked out by readInputs; the down search uses endColumn as its last
	 * column and the up search uses startColumn as its lowest.
	 */
	private int startColumn;
	private int endColumn;

	private JLabel replaceLabel;

	private ActionButton findButton;
	private ActionButton replaceButton;
	private ActionButton cancelButton;

	private AppRadioButton upButton;
	private AppRadioButton downButton;

	private JCheckBox matchCaseBox;
	private JCheckBox currentColumnBox;
	private JCheckBox tableStructureBox;
	private JCheckBox tableDataBox;

	private AppRadioButton partButton;
	private AppRadioButton startOfWordButton;
	private AppRadioButton endOfWordButton;
	private AppRadioButton fullWordButton;
	private AppRadioButton startOfLineButton;
	private AppRadioButton endOfLineButton;
	private AppRadioButton exactValueButton;

	private ComboBox findField;
	private ComboBox replaceField;
	public ComboBox filterField;

	/**
	 * Each binder keeps the history of one combo box under its own settings key; they are reloaded
	 * whenever the dialog is shown and saved on every Find or Replace.
	 */
	private CodeComponentBinder findHistory;
	private CodeComponentBinder whereHistory;
	private CodeComponentBinder replaceHistory;

	private SwingHelper app;

	public FindDialog(Frame frame)
	{
		// The title set here is replaced in showRelativeTo according to the target type.
		super(JOptionPane.getFrameForComponent(frame), SwingHelper.instance.translate("Find"), true);

		setResizable(false);

		app = SwingHelper.instance;

		contentPane = getContentPane();

		findField = new ComboBox();
		findField.setEditable(true);

		filterField = new ComboBox();
		filterField.setEditable(true);

		replaceLabel = new JLabel(app.translate("Replace") + ":");
		replaceField = new ComboBox();
		replaceField.setEditable(true);

		// Each history is set up in its own try, so a failure is reported while the remaining
		// histories and the rest of the dialog are still built.
		try
		{
			findHistory = new CodeComponentBinder(app.app.getSettings(), "FINDWHAT");
			findHistory.addFindWhatEntry();
			findHistory.bindComponent("FINDWHAT", findField);
			findHistory.reloadAll();
		}
		catch (Exception ex) { app.showException(ex); }

		try
		{
			whereHistory = new CodeComponentBinder(app.app.getSettings(), "FINDWHERE");
			whereHistory.addFindWhereEntry();
			whereHistory.bindComponent("FINDWHERE", filterField);
			whereHistory.reloadAll();
		}
		catch (Exception ex) { app.showException(ex); }

		try
		{
			replaceHistory = new CodeComponentBinder(app.app.getSettings(), "FINDREPLACE");
			replaceHistory.addFindReplaceEntry();
			replaceHistory.bindComponent("FINDREPLACE", replaceField);
			replaceHistory.reloadAll();
		}
		catch (Exception ex) { app.showException(ex); }

		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));

		findButton = new ActionButton(app.translate("Find"), SwingHelper.findIcon());
		findButton.addActionListener(this);
		buttonsPanel.add(findButton);

		replaceButton = new ActionButton(app.translate("Replace"));
		replaceButton.addActionListener(this);
		buttonsPanel.add(replaceButton);

		cancelButton = new ActionButton(app.translate("Cancel"), SwingHelper.cancelIcon());
		cancelButton.addActionListener(this);
		buttonsPanel.add(cancelButton);

		// Gives all three buttons the width of the widest one and the Find button's height; e.g.
		// preferred widths 80, 95 and 90 all become 95.
		int maxWidth = findButton.getPreferredSize().width;
		if (maxWidth < replaceButton.getPreferredSize().width)
			maxWidth = replaceButton.getPreferredSize().width;
		if (maxWidth < cancelButton.getPreferredSize().width)
			maxWidth = cancelButton.getPreferredSize().width;
		Dimension size = new Dimension(maxWidth, findButton.getPreferredSize().height);

		findButton.setPreferredSize(size);
		findButton.setMaximumSize(size);
		findButton.setMinimumSize(size);

		replaceButton.setPreferredSize(size);
		replaceButton.setMaximumSize(size);
		replaceButton.setMinimumSize(size);

		cancelButton.setPreferredSize(size);
		cancelButton.setMaximumSize(size);
		cancelButton.setMinimumSize(size);

		upButton = new AppRadioButton(app.translate("Up"), false);
		upButton.addActionListener(this);

		downButton = new AppRadioButton(app.translate("Down"), true);
		downButton.addActionListener(this);

		// Up and Down exclude each other; Down starts selected.
		ButtonGroup directionButtonGroup = new ButtonGroup();
		directionButtonGroup.add(upButton);
		directionButtonGroup.add(downButton);

		matchCaseBox = new JCheckBox(app.translate("Match case"));
		matchCaseBox.addActionListener(this);

		currentColumnBox = new JCheckBox(app.translate("Find in the current column"));
		currentColumnBox.addActionListener(this);

		tableStructureBox = new JCheckBox(app.translate("Find in table structure"));
		tableStructureBox.addActionListener(this);
		tableStructureBox.setVisible(false);

		tableDataBox = new JCheckBox(app.translate("Find in table data"));
		tableDataBox.addActionListener(this);
		tableDataBox.setVisible(false);

		partButton = new AppRadioButton(app.translate("Part"), true);
		partButton.addActionListener(this);

		startOfWordButton = new AppRadioButton(app.translate("Start of word"), false);
		startOfWordButton.addActionListener(this);

		endOfWordButton = new AppRadioButton(app.translate("End of word"), false);
		endOfWordButton.addActionListener(this);

		fullWordButton = new AppRadioButton(app.translate("Full word"), false);
		fullWordButton.addActionListener(this);

		startOfLineButton = new AppRadioButton(app.translate("Start of line"), false);
		startOfLineButton.addActionListener(this);

		endOfLineButton = new AppRadioButton(app.translate("End of line"), false);
		endOfLineButton.addActionListener(this);

		exactValueButton = new AppRadioButton(app.translate("Exact value"), false);
		exactValueButton.addActionListener(this);

		// The Part options form one exclusive group with Part selected first, so checkWordBoundary
		// sees one mode at a time.
		ButtonGroup partButtonGroup = new ButtonGroup();
		partButtonGroup.add(partButton);
		partButtonGroup.add(startOfWordButton);
		partButtonGroup.add(endOfWordButton);
		partButtonGroup.add(fullWordButton);
		partButtonGroup.add(startOfLineButton);
		partButtonGroup.add(endOfLineButton);
		partButtonGroup.add(exactValueButton);

		GridBagConstraints gBC = new GridBagConstraints();

		JPanel whatPanel = new JPanel(new GridBagLayout());

		// The same constraints object is reused for every panel, so each section resets it and
		// each cell sets the fields it depends on; values such as fill or gridwidth left from the
		// previous add would otherwise carry over.
		SwingHelper.resetConstraints(gBC);
		gBC.weighty = 0.5;
		gBC.weightx = 0.5;

		gBC.gridy = 0;
		gBC.gridx = 0;
		gBC.insets = new Insets(5,5,5,3);
		whatPanel.add(new JLabel(app.translate("What") + ":"), gBC);

		gBC.gridy = 0;
		gBC.gridx = 1;
		gBC.gridwidth = 2;
		gBC.insets = new Insets(5,3,5,5);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		whatPanel.add(findField, gBC);

		gBC.fill = GridBagConstraints.NONE;
		gBC.gridwidth = 1;

		gBC.gridy = 1;
		gBC.gridx = 0;
		gBC.insets = new Insets(5,5,5,5);
		whatPanel.add(replaceLabel, gBC);

		gBC.gridy = 1;
		gBC.gridx = 1;
		gBC.gridwidth = 2;
		gBC.insets = new Insets(0,3,5,5);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		whatPanel.add(replaceField, gBC);

		gBC.fill = GridBagConstraints.NONE;
		gBC.gridwidth = 1;

		gBC.gridy = 2;
		gBC.gridx = 0;
		gBC.gridwidth = 2;
		gBC.insets = new Insets(5,15,5,15);
		// REMAINDER overrides the gridwidth of 2 set just above, so the escape hint spans the rest
		// of the row.
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		// Hint for the escapes that readInputs converts in the find and replace text.
		whatPanel.add(new JLabel("( " + app.translate("Line feed") + ": \\n" + "     " + app.translate("Carriage return") + ": \\r" + "     " + app.translate("Tab") + ": \\t" + "  )"), gBC);

		gBC.fill = GridBagConstraints.NONE;
		gBC.gridwidth = 1;

		gBC.gridy = 3;
		gBC.gridx = 0;
		gBC.insets = new Insets(5,5,5,3);
		whatPanel.add(new JLabel(app.translate("Filter") + " (" + app.translate("Expression") + ")"+ ":"), gBC);

		gBC.gridy = 3;
		gBC.gridx = 1;
		gBC.gridwidth = 2;
		gBC.insets = new Insets(5,3,5,5);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		whatPanel.add(filterField, gBC);

		gBC.fill = GridBagConstraints.NONE;
		gBC.gridwidth = 1;

		whatPanel.setBorder(new TitledBorder(app.translate("Find")));

		JPanel optionsPanel = new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(gBC);
		gBC.weighty = 0.5;
		gBC.weightx = 0.5;

		gBC.gridy = 1;
		gBC.gridx = 0;
		gBC.insets = new Insets(5,20,5,1);
		optionsPanel.add(matchCaseBox, gBC);

		gBC.gridy = 2;
		gBC.gridx = 0;
		gBC.insets = new Insets(0,20,5,1);
		optionsPanel.add(currentColumnBox, gBC);

		gBC.gridy = 4;
		gBC.gridx = 0;
		gBC.insets = new Insets(0,20,5,1);
		optionsPanel.add(tableStructureBox, gBC);

		gBC.gridy = 5;
		gBC.gridx = 0;
		gBC.insets = new Insets(0,20,5,5);
		optionsPanel.add(tableDataBox, gBC);

		optionsPanel.setBorder(new TitledBorder(""));

		JPanel directionPanel = new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(gBC);
		gBC.weighty = 0.5;
		gBC.weightx = 0.5;

		gBC.gridy = 2;
		gBC.gridx = 2;
		gBC.insets = new Insets(5,10,1,3);
		directionPanel.add(upButton, gBC);

		gBC.gridy = 3;
		gBC.gridx = 2;
		gBC.insets = new Insets(1,10,5,3);
		directionPanel.add(downButton, gBC);

		directionPanel.setBorder(new TitledBorder(app.translate("Direction")));

		JPanel partPanel = new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(gBC);
		gBC.weighty = 0.5;
		gBC.weightx = 0.5;

		gBC.gridy = 2;
		gBC.gridx = 0;
		gBC.insets = new Insets(0,10,0,1);
		partPanel.add(partButton, gBC);

		gBC.gridy = 3;
		gBC.gridx = 0;
		gBC.insets = new Insets(0,10,0,1);
		partPanel.add(startOfWordButton, gBC);

		gBC.gridy = 4;
		gBC.gridx = 0;
		gBC.insets = new Insets(0,10,0,1);
		partPanel.add(endOfWordButton, gBC);

		gBC.gridy = 2;
		gBC.gridx = 1;
		gBC.insets = new Insets(0,10,0,1);
		partPanel.add(fullWordButton, gBC);

		gBC.gridy = 3;
		gBC.gridx = 1;
		gBC.insets = new Insets(0,10,0,1);
		partPanel.add(startOfLineButton, gBC);

		gBC.gridy = 4;
		gBC.gridx = 1;
		gBC.insets = new Insets(0,10,0,1);
		partPanel.add(endOfLineButton, gBC);

		gBC.gridy = 5;
		gBC.gridx = 1;
		gBC.insets = new Insets(0,10,0,1);
		partPanel.add(exactValueButton, gBC);

		partPanel.setBorder(new TitledBorder(app.translate("Part")));

		// Find section across the top, options above Part in column 0, Direction in column 1
		// spanning both of those rows, and the buttons across the bottom.
		JPanel mainPanel = new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(gBC);
		gBC.weighty = 0;
		gBC.weightx = 1.0;

		gBC.gridy = 0;
		gBC.gridx = 0;
		gBC.insets = new Insets(10,10,10,10);
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(whatPanel, gBC);

		gBC.fill = GridBagConstraints.NONE;
		gBC.gridwidth = 1;

		gBC.gridy = 2;
		gBC.gridx = 0;
		gBC.insets = new Insets(1,10,1,5);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.anchor = GridBagConstraints.NORTHWEST;
		mainPanel.add(optionsPanel, gBC);
		gBC.anchor = GridBagConstraints.WEST;
		gBC.fill = GridBagConstraints.NONE;

		gBC.gridy = 3;
		gBC.gridx = 0;
		gBC.insets = new Insets(1,5,1,10);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.anchor = GridBagConstraints.NORTHWEST;
		mainPanel.add(partPanel, gBC);
		gBC.anchor = GridBagConstraints.WEST;
		gBC.fill = GridBagConstraints.NONE;

		gBC.gridy = 2;
		gBC.gridx = 1;
		gBC.gridheight = 2;
		gBC.insets = new Insets(10,10,1,5);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.anchor = GridBagConstraints.NORTHWEST;
		mainPanel.add(directionPanel, gBC);
		gBC.anchor = GridBagConstraints.WEST;
		gBC.fill = GridBagConstraints.NONE;

		gBC.gridheight = 1;

		gBC.gridy = 4;
		gBC.gridx = 0;
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.anchor = GridBagConstraints.CENTER;
		gBC.insets = new Insets(10,20,1,20);
		gBC.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(buttonsPanel, gBC);

		gBC.fill = GridBagConstraints.NONE;
		gBC.anchor = GridBagConstraints.WEST;
		gBC.gridwidth = 1;

		// Wraps the panel's existing border twice; the second call puts the lowered bevel outside
		// the raised one.
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), mainPanel.getBorder()));
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), mainPanel.getBorder()));

		contentPane.add("Center", mainPanel);

		// Enter triggers Find.
		getRootPane().setDefaultButton(findButton);

		validate();
		pack();
		SwingHelper.centerWindow(this);
	}

	/**
	 * Fits the controls to the current target and shows the dialog near invoker. target must be
	 * set first, since any target that is not a ResultGrid is treated as a JTextComponent to
	 * prefill the find text.
	 */
	public final void showRelativeTo(Component invoker)
	{
		setLocationRelativeTo(invoker);

		try
		{
			findHistory.reloadAll();
			whereHistory.reloadAll();
			// The filter editor is emptied on every show while its history is kept, so a filter
			// from an earlier search does not carry over.
			filterField.getEditor().setItem("");
			replaceHistory.reloadAll();
		}
		catch (Exception ex) { app.showException(ex); }

		if (target instanceof JTextComponent) setTitle(app.translate("Find in text"));
		else
		if (target instanceof ResultGrid) setTitle(app.translate("Find in grid"));
		else setTitle(app.translate("Find"));

		if (replaceHidden)
		{
			replaceButton.setVisible(false);
			replaceLabel.setVisible(false);
			replaceField.setVisible(false);
		}
		else
		{
			replaceButton.setVisible(true);
			replaceLabel.setVisible(true);
			replaceField.setVisible(true);
		}
		// The column, exact value and filter controls apply only to grid searches.
		if (target instanceof ResultGrid)
		{
			currentColumnBox.setVisible(true);
			exactValueButton.setVisible(true);
			filterField.setVisible(true);
		}
		else
		{
			currentColumnBox.setVisible(false);
			exactValueButton.setVisible(false);
			filterField.setVisible(false);

			String selectedText = ((JTextComponent)target).getSelectedText();
			// A non-empty selection in the text becomes the find text; otherwise the field keeps
			// its current item.
			if (selectedText != null && !"".equals(selectedText))
			{
				findField.setSelectedItem(selectedText);
			}
		}

		findField.requestFocus();
		// Selecting the editor text lets typing replace the prefilled value.
		findField.getEditor().selectAll();

		getRootPane().setDefaultButton(findButton);

		// Repacks because the visibility changes above alter the preferred size.
		pack();

		setVisible(true);

		findField.requestFocus();
	}

	/**
	 * Hides the dialog; a text target is then revalidated and repainted, and a grid target needs
	 * nothing here.
	 */
	private void hideAndRefresh()
	{
		setVisible(false);

		if (target instanceof JTextComponent)
		{
			((JTextComponent)target).revalidate();
			((JTextComponent)target).repaint();
		}
		else
		if (target instanceof ResultGrid)
		{
		}
	}

	/**
	 * Copies every control into the option fields, prepares the grid column range and filter
	 * parser, saves the histories, and only then converts escapes, so the histories keep what was
	 * typed, such as a backslash followed by t, and not a real tab.
	 */
	private void readInputs()
	{
		findText = (String)findField.getEditor().getItem();
		filterText = (String)filterField.getEditor().getItem();
		replaceText = (String)replaceField.getEditor().getItem();

		searchDown = downButton.isSelected();
		matchCase = matchCaseBox.isSelected();
		currentColumnOnly = currentColumnBox.isSelected();
		partMatch = partButton.isSelected();
		startOfWord = startOfWordButton.isSelected();
		endOfWord = endOfWordButton.isSelected();
		fullWord = fullWordButton.isSelected();
		startOfLine = startOfLineButton.isSelected();
		endOfLine = endOfLineButton.isSelected();
		exactValue = exactValueButton.isSelected();
		searchTableStructure = tableStructureBox.isSelected();
		searchTableData = tableDataBox.isSelected();

		filterMatcher = null;
		if (target instanceof ResultGrid)
		{
			// Current column only gives the selected column alone, e.g. 3..3. Otherwise all
			// columns, e.g. 0..4 for five columns, except that empty find text narrows the range
			// to column 0; find treats every cell as a match then, so a down search stops at the
			// next row that passes the filter.
			if (currentColumnOnly)
			{
				startColumn = ((ResultGrid)target).selectedColumnIndex();
				endColumn = startColumn;
			}
			else
			{
				startColumn = 0;
				endColumn = ((ResultGrid)target).getColumnCount() - 1;
				if ("".equals(findText))
					endColumn = startColumn;
			}

			// The parser is created with an empty expression and bound to the grid's data set;
			// find tokenizes filterText for each candidate row.
			if (filterText != null && !"".equals(filterText))
			{
				filterMatcher = new ExpressionParser("");
				filterMatcher.dataSource = ((ResultGrid)target).model.dataSet;
			}
		}

		try
		{
			findHistory.saveAll();
			whereHistory.saveAll();
			replaceHistory.saveAll();
		}
		catch (Exception ex) { app.showException(ex); }

		// Turns the two-character sequences shown in the hint label into line feed, carriage
		// return and tab.
		findText = SwingHelper.replaceAll(findText, "\\n", "\n");
		findText = SwingHelper.replaceAll(findText, "\\r", "\r");
		findText = SwingHelper.replaceAll(findText, "\\t", "\t");

		replaceText = SwingHelper.replaceAll(replaceText, "\\n", "\n");
		replaceText = SwingHelper.replaceAll(replaceText, "\\r", "\r");
		replaceText = SwingHelper.replaceAll(replaceText, "\\t", "\t");
	}

	/**
	 * Searches from the current selection using the fields set by the last readInputs and selects
	 * the first match, or reports that nothing was found.
	 */
	final public void find()
	{
		if (target == null)
			return;
		if (findText == null)
			return;

		String dbgFindText;

		// A case-insensitive search uppercases both the pattern and each searched text, so indices
		// stay comparable.
		if (!matchCase) dbgFindText = findText.toUpperCase();
		else dbgFindText = findText;

		if (target instanceof JTextComponent)
		{
			int begin;
			int startIndex = 0;
			int endIndex = 0;

			String dbgText = ((JTextComponent)target).getText();
			if (!matchCase) dbgText = dbgText.toUpperCase();
			if (searchDown)
			{
				endIndex = ((JTextComponent)target).getSelectionEnd();
				// Converts the selection offset into a string index by adding one for each CR LF
				// pair counted before it, treating each pair as one position in the component's
				// offsets; e.g. selection end 10 with two pairs before it starts the string search
				// at 12.
				startIndex = endIndex + SwingHelper.countOccurrences(dbgText, "\r\n", 0, endIndex);
			}
			else
			{
				// Searching up starts one before the selection start so the match already selected
				// is not found again.
				endIndex = ((JTextComponent)target).getSelectionStart() - 1;
				startIndex = endIndex + SwingHelper.countOccurrences(dbgText, "\r\n", 0, endIndex);
			}

			while (true)
			{
				// lastIndexOf finds the nearest match starting at or before startIndex.
				if (searchDown) begin = dbgText.indexOf(dbgFindText, startIndex);
				else begin = dbgText.lastIndexOf(dbgFindText, startIndex);

				int match = begin;
				begin = checkWordBoundary(dbgText, dbgFindText, begin);

				// Stops when no raw match remains or the match passes the Part rule; otherwise
				// retries beyond the rejected match.
				if (match == -1 || begin != -1)
					break;

				startIndex = match;
				// Down skips at least one character, so an empty pattern still advances; up moves
				// back one, and once the start is negative lastIndexOf returns -1, which ends the
				// loop.
				if (searchDown) startIndex = match + Math.max(dbgFindText.length(), 1);
				else startIndex = match - 1;
				if (startIndex > dbgText.length()) break;
			}

			if (begin != -1)
			{
				// Maps the string index back to a component offset by removing the CR LF pairs
				// added above.
				begin -= SwingHelper.countOccurrences(dbgText, "\r\n", 0, begin);
				((JTextComponent)target).select(begin, begin + dbgFindText.length());
			}
			else
				app.showMessage(app.translate("Can't find text") + " " + '"' + findText + '"');
		}
		else if (target instanceof ResultGrid)
		{
			// The starting point depends on the mode, e.g. with the selection at row 3, column 2:
			// a normal search resumes at row 3 column 3, with later rows from column 0; a
			// current-column search starts at row 4; the table modes start at row 3 when column 0
			// is selected and at row 4 otherwise.
			if (searchDown)
			{
				boolean adjustStartColumn = false;
				// This local startColumn shadows the field set by readInputs.
				int startColumn = 0;

				if (searchTableStructure || searchTableData)
				{
					if (((ResultGrid)target).selectedColumnIndex() != 0)
					{
						adjustStartColumn = true;
						startColumn = 0;
					}
				}
				else
				if (currentColumnOnly)
				{
					adjustStartColumn = true;
					startColumn = this.startColumn;
				}
				else
				{
					adjustStartColumn = false;
					startColumn = ((ResultGrid)target).selectedColumnIndex() + 1;
				}

				int startRow = ((ResultGrid)target).selectedRow();
				// With no selection the search starts at row 0.
				if (startRow == -1) startRow = 0;
				startRow = startRow + (adjustStartColumn?1:0);

				for (int row = startRow; row < ((ResultGrid)target).getRowCount(); row++)
				{
					// The table modes treat each grid row as a table named by its TABLE_NAME
					// column and, when present, TABLE_SCHEM; a hit selects column 1 of that row.
					if (searchTableStructure || searchTableData)
					{
						if (searchTableStructure)
						{
							TableInfo tableInfo;
							// A failure to load the table's columns ends the whole row scan, which
							// then reports no match.
							try
							{
								tableInfo = new TableInfo();
								tableInfo.restrictToColumns();

								String tableName = ((ResultGrid)target).getDisplayValue(row, "TABLE_NAME");
								String schemaName = ((ResultGrid)target).hasColumn("TABLE_SCHEM") ? ((ResultGrid)target).getDisplayValue(row, "TABLE_SCHEM") : ((ResultGrid)target).model.dataSet.getSchemaName();

								tableInfo.loadTable(((ResultGrid)target).model.dataSet.connection,
									((ResultGrid)target).model.dataSet.catalogName,
									schemaName,
									tableName);
							}
							catch (Throwable ex) { SwingHelper.printDeveloperStack(ex); break; }

							// Each row of columnsTable describes one column with its name in cell
							// 0; the name must equal the pattern in exact mode and only contain it
							// otherwise.
							for (int col = 0; col < tableInfo.columnsTable.getRowCount2(); col++)
							{
								Object fieldObject = tableInfo.columnsTable.getStringCell(col, 0);
								if (fieldObject != null)
								{
									String columnName = fieldObject.toString();

									if (!matchCase) columnName = columnName.toUpperCase();

									int match = -1;

									if (exactValue)
									{
										if (columnName.equals(dbgFindText))
											match = 0;
									}
									else match = columnName.indexOf(dbgFindText, 0);

									if (match != -1)
									{
										((ResultGrid)target).selectCell(row, 1);
										return;
									}
								}
							}

							if (!adjustStartColumn)
								startColumn = 0;
						}
						else
						if (searchTableData)
						{
							// Loads the table's rows with select star into memory, capped at the
							// app's maximum record count.
							SqlRowSet rowSet = null;
							ResultSet resultSet = null;
							Statement statement = null;

// get result set
							try
							{
								statement = ((ResultGrid)target).model.dataSet.connection.connection.createStatement();

								String tableName = ((ResultGrid)target).getDisplayValue(row, "TABLE_NAME");
								String schemaName = ((ResultGrid)target).hasColumn("TABLE_SCHEM") ? ((ResultGrid)target).getDisplayValue(row, "TABLE_SCHEM") : ((ResultGrid)target).model.dataSet.getSchemaName();
								String qualifiedName = ((ResultGrid)target).model.dataSet.connection.getQualifiedName(((ResultGrid)target).model.dataSet.catalogName, schemaName, tableName);
								resultSet = ((ResultGrid)target).model.dataSet.connection.executeAndGetResults(statement, "select * from " + qualifiedName);

								rowSet = new SqlRowSet(((ResultGrid)target).model.dataSet.connection, resultSet, false);
								rowSet.loadResults(resultSet, app.getMaxRecordsInMemory(), 1);
								// Clearing resultSet after a successful load means the close below
								// runs only when creating or filling the row set failed; the
								// statement is closed whenever it was created.
								resultSet = null;
							}
							catch (Throwable ex)
							{
								SwingHelper.printDeveloperStack(ex);
								rowSet = null;
							}

							if (resultSet != null)
							{
								try {resultSet.close();} catch (SQLException ex) {};
							}

							if (statement != null)
							{
								try {statement.close();} catch (SQLException ex) {};
							}

// browse result set
							if (rowSet != null)
							{
								// col walks the loaded rows and fld their fields; the first
								// matching value selects the table's row in the grid.
								for (int col = 0; col < rowSet.getRowCount2(); col++)
								{
									for (int fld = 0; fld < rowSet.getColumnCount2(); fld++)
									{
										Object fieldObject = rowSet.getCellValue(col, fld);
										if (fieldObject != null)
										{
											String targetCol = fieldObject.toString();

											if (!matchCase) targetCol = targetCol.toUpperCase();

											int match = -1;

											if (exactValue)
											{
												if (targetCol.equals(dbgFindText))
													match = 0;
											}
											else match = targetCol.indexOf(dbgFindText, 0);

											if (match != -1)
											{
												((ResultGrid)target).selectCell(row, 1);
												return;
											}
										}
									}
								}
							}

							if (!adjustStartColumn)
								startColumn = 0;
						}
					}
					else for (int col = startColumn; col <= endColumn; col++)
					{
						int begin = -1;

						// Empty find text matches any cell at once, leaving the filter to decide.
						if ("".equals(findText))
						{
							begin = 0;
						}
						else
						{
							Object fieldObject = ((ResultGrid)target).getValueAt(row, col);
							if (fieldObject != null)
							{
								String targetCol = fieldObject.toString();

								if (!matchCase) targetCol = targetCol.toUpperCase();

								int startIndex = 0;
								int match = 0;
								// Same retry loop as the text search; the pattern is non-empty
								// here and searchDown is true, so each retry moves forward.
								while (true)
								{
									begin = targetCol.indexOf(dbgFindText, startIndex);

									match = begin;
									begin = checkWordBoundary(targetCol, dbgFindText, begin);

									if (match == -1 || begin != -1)
										break;

									startIndex = match;
									if (searchDown) startIndex = match + dbgFindText.length();
									else startIndex = match - 1;
								}
							}
							else begin = -1;
						}

						// The filter runs for the row only after a cell matches; any result other
						// than Boolean true rejects the match and the scan goes on.
						if (begin != -1 && filterMatcher != null)
						{
							filterMatcher.tokenize(filterText, row);

							Object result = filterMatcher.evaluate();
							boolean check = false;
							if ((result instanceof Boolean))
								check = (Boolean)result;

							if (!check)
								begin = -1;
						}


						if (begin != -1)
						{
							((ResultGrid)target).selectCell(row, col);
							return;
						}
					}

					// Only the first row scanned starts partway along; later rows start at column
					// 0 unless the search is tied to one column.
					if (!adjustStartColumn)
						startColumn = 0;
				}
			}
			else
			{
				// The up search does cells only, since actionPerformed selects Down and disables
				// Up when either table box is ticked. E.g. a selection at row 3, column 2 resumes
				// at row 3 column 1, then rows 2, 1 and 0 from the last column; a current-column
				// search starts at row 2. The lowest column is the field startColumn.
				boolean adjustEndColumn = false;
				int endColumn = 0;

				if (currentColumnOnly)
				{
					adjustEndColumn = true;
					endColumn = this.endColumn;
				}
				else
				{
					adjustEndColumn = false;
					endColumn = ((ResultGrid)target).selectedColumnIndex() - 1;
				}

				int startRow = ((ResultGrid)target).selectedRow();
				// With no selection startRow is negative and the loop does not run.
				startRow = startRow - (adjustEndColumn?1:0);

				for (int row = startRow; row >= 0; row--)
				{
					for (int col = endColumn; col >= startColumn; col--)
					{
						Object fieldObject = ((ResultGrid)target).getValueAt(row, col);
						if (fieldObject != null)
						{
							String targetCol = fieldObject.toString();

							if (!matchCase) targetCol = targetCol.toUpperCase();

							int startIndex = 0;
							int begin = 0;
							while (true)
							{
								begin = targetCol.indexOf(dbgFindText, startIndex);

								int match = begin;
								begin = checkWordBoundary(targetCol, dbgFindText, begin);

								if (match == -1 || begin != -1)
									break;

								// Advances at least one character and stops past the end, so an
								// empty pattern cannot repeat forever.
								startIndex = match + Math.max(dbgFindText.length(), 1);
								if (startIndex > targetCol.length()) break;
							}

							if (begin != -1 && filterMatcher != null)
							{
								filterMatcher.tokenize(filterText, row);

								Object result = filterMatcher.evaluate();
								boolean check = false;
								if ((result instanceof Boolean))
									check = (Boolean)result;

								if (!check)
									begin = -1;
							}

							if (begin != -1)
							{
								((ResultGrid)target).selectCell(row, col);
								return;
							}
						}
					}

					// Earlier rows are scanned from the last column unless the search is tied to
					// one column.
					if (!adjustEndColumn)
						endColumn = ((ResultGrid)target).getColumnCount() - 1;
				}
			}

			// Reached only when nothing matched, since each hit returns.
			app.showMessage(app.translate("Can't find text") + " " + '"' + findText + '"');
		}
	}

	/**
	 * Repeats the last search in the other direction with the options from the last readInputs,
	 * then restores searchDown so the dialog's own direction is kept.
	 */
	final public void findOpposite()
	{
		boolean old = searchDown;
		searchDown = !old;
		find();
		searchDown = old;
	}

	// Returns the match position if it satisfies the selected part option, otherwise -1; an exact value match yields 0
	private int checkWordBoundary(String source, String match, int position)
	{
		// Neighbours default to a space, or to a line feed in the line modes, so a match at either
		// end of the source counts as a word or line boundary.
		char prevChar = ' ';
		char nextChar = ' ';

		if (startOfLine || endOfLine)
		{
			prevChar = '\n';
			nextChar = '\n';
		}

		if (!partMatch)
		{
			if (position != -1)
			{
				if (position - 1 >= 0)
					prevChar = source.charAt(position - 1);
				// Reads the following character only when one exists; e.g. a source of length 5
				// with a match of length 2 at position 3 leaves nextChar at its default.
				if (position + match.length() <= source.length() - 1)
					nextChar = source.charAt(position + match.length());
			}
		}

		if (partMatch) return position;

		if (startOfWord)
		{
			// Any character at or above 'A' and any digit count as part of a word, so lower case
			// letters, underscore and non-ASCII characters do too; e.g. in FOO_BAR, BAR fails
			// Start of word because of the underscore.
			if (prevChar >= 'A' || prevChar >= '0' && prevChar <= '9')
				return -1;
		}
		else if (endOfWord)
		{
			if (nextChar >= 'A' || nextChar >= '0' && nextChar <= '9')
				return -1;
		}
		else if (fullWord)
		{
			if (prevChar >= 'A' || prevChar >= '0' && prevChar <= '9')
				return -1;
			if (nextChar >= 'A' || nextChar >= '0' && nextChar <= '9')
				return -1;
		}
		else if (startOfLine)
		{
			// Accepts a match right after a line break or at the very start of the source.
			if (!(prevChar == '\n' || prevChar == '\r'))
				return -1;
		}
		else if (endOfLine)
		{
			if (!(nextChar == '\n' || nextChar == '\r'))
				return -1;
		}
		else if (exactValue)
		{
			// Exact value compares the whole searched string with the pattern, whatever the
			// position.
			if (!(source.equals(match)))
				return -1;
			return 0;
		}

		return position;
	}

	/**
	 * Dispatches on event source; any exception raised while searching or replacing is shown to
	 * the user.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		try
		{
			// Find reads the controls fresh each time; with replace hidden the dialog closes after
			// one search.
			if (event.getSource() == findButton)
			{
				readInputs();
				find();
				if (replaceHidden)
					hideAndRefresh();
			}

			if (event.getSource() == replaceButton)
			{
				// Replace changes what is currently selected, as a previous find leaves it on the
				// match, then calls find to move to the next one.
				readInputs();
				if (target != null && findText != null)
				{
					if (target instanceof JTextComponent)
					{
						String selected = ((JTextComponent)target).getSelectedText();
						if (selected != null && !selected.equals(""))
						{
							((JTextComponent)target).replaceSelection(replaceText);
						}
					}
					else if (target instanceof ResultGrid)
					{
						ResultGrid grid = (ResultGrid)target;

						int row = grid.selectedRow();
						int col = grid.selectedColumnIndex();

						if (grid.isCellEditableNow())
						{
							// Only an editable cell in a String column is changed; its value goes
							// through SwingHelper's replace helper, the ignore-case one unless
							// Match case is on, and is written back through the model.
							if (grid.model.dataSet.getColumnClass(col) == String.class)
							{
								String oldValue = (String)grid.model.getValueAt(row, col);
								String newValue;

								if (!matchCase)	newValue = SwingHelper.replaceStringIgnoreCase(oldValue, findText, replaceText);
								else newValue = SwingHelper.replaceAll(oldValue, findText, replaceText);

								grid.model.setValueAt(newValue, row, col);
							}
							else app.showMessage(app.translate("This cell is not text type."));
						}
						else app.showMessage(app.translate("This cell is not editable."));
					}
				}
				find();
			}

			if (event.getSource() == tableStructureBox)
			{
				// Table structure mode locks Down and Part and disables the other options, the
				// data box included, so the two table modes exclude each other; unticking
				// re-enables them but leaves Down and Part selected.
				if (tableStructureBox.isSelected())
				{
					upButton.setEnabled(false);
					downButton.setSelected(true);

					matchCaseBox.setEnabled(false);
					currentColumnBox.setEnabled(false);
					tableDataBox.setEnabled(false);

					partButton.setSelected(true);
					partButton.setEnabled(false);
					startOfWordButton.setEnabled(false);
					endOfWordButton.setEnabled(false);
					fullWordButton.setEnabled(false);
					startOfLineButton.setEnabled(false);
					endOfLineButton.setEnabled(false);
					exactValueButton.setEnabled(false);
				}
				else
				{
					upButton.setEnabled(true);

					matchCaseBox.setEnabled(true);
					currentColumnBox.setEnabled(true);
					tableDataBox.setEnabled(true);

					partButton.setEnabled(true);
					startOfWordButton.setEnabled(true);
					endOfWordButton.setEnabled(true);
					fullWordButton.setEnabled(true);
					startOfLineButton.setEnabled(true);
					endOfLineButton.setEnabled(true);
					exactValueButton.setEnabled(true);
				}
			}

			if (event.getSource() == tableDataBox)
			{
				// Table data mode applies the same lock, disabling the structure box instead.
				if (tableDataBox.isSelected())
				{
					upButton.setEnabled(false);
					downButton.setSelected(true);

					matchCaseBox.setEnabled(false);
					currentColumnBox.setEnabled(false);
					tableStructureBox.setEnabled(false);

					partButton.setSelected(true);
					partButton.setEnabled(false);
					startOfWordButton.setEnabled(false);
					endOfWordButton.setEnabled(false);
					fullWordButton.setEnabled(false);
					startOfLineButton.setEnabled(false);
					endOfLineButton.setEnabled(false);
					exactValueButton.setEnabled(false);
				}
				else
				{
					upButton.setEnabled(true);

					matchCaseBox.setEnabled(true);
					currentColumnBox.setEnabled(true);
					tableStructureBox.setEnabled(true);

					partButton.setEnabled(true);
					startOfWordButton.setEnabled(true);
					endOfWordButton.setEnabled(true);
					fullWordButton.setEnabled(true);
					startOfLineButton.setEnabled(true);
					endOfLineButton.setEnabled(true);
					exactValueButton.setEnabled(true);
				}
			}

			if (event.getSource() == cancelButton)
			{
				hideAndRefresh();
			}
		}
		catch (Exception ex) { app.showException(ex); }
	}
}
