/*
 * Exports a chosen rectangle of a result grid as plain values, SQL values, CSV, fixed-width
 * columns or an HTML table, either to the clipboard or to a file in a chosen character encoding.
 * The constructor builds the filter, type, separator and operation panels and restores radio
 * selections from the SAVETEXT_ settings. Radio clicks call setControlsEnabled to refresh which
 * inputs apply. The Save button disables the controls and starts an ExportWorker. save() reads the
 * range and options into the mode fields, then asks formatCell for each cell's text. stopRequested
 * and savedRowCount are shared by the Stop button, the save loops and updateStatus.
 */
package app.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class TextExportDialog extends EscapeDialog implements ActionListener
{

	/**
	 * Set true only as the constructor's last step, so it stays false while the dialog is still
	 * being built.
	 */
	public boolean ready = false;
	private Container contentPane;
	private JPanel mainPanel;
	private ActionButton saveButton;
	private ActionButton stopButton;
	private ActionButton cancelButton;
	private TextInput firstRowField;
	private TextInput lastRowField;
	private TextInput firstColumnField;
	private TextInput lastColumnField;
	SwingHelper translator;
	private ResultGrid result;
	/**
	 * Doubles as the row loop index inside save, so updateStatus shows how far the current pass
	 * has got rather than a separately kept total.
	 */
	private int savedRowCount = 0;
	/**
	 * The data set's connection, used here only to unquote the table name when building the
	 * default file name.
	 */
	private MetadataConnection nameFormatter;
	JLabel statusLabel;
	private JLabel timeLabel;
	/**
	 * Volatile, so a true written by the Stop handler on the event thread is seen by a save
	 * running on another thread; save checks it once before output starts and again before each
	 * row.
	 */
	volatile boolean stopRequested = false;
	private AppRadioButton clipboardButton;
	private AppRadioButton fileButton;
	private TextInput fileNameField;
	/**
	 * Opened by save when Save to file is selected; it stays null for clipboard output.
	 */
	BufferedWriter writer;
	private ActionButton browseButton;
	private JFileChooser fileChooser = null;
	/**
	 * actionPerformed recognises the browse button by this action command, not by comparing the
	 * event source.
	 */
	private String browseActionCommand = "PATH";
	private ComboBox encodingCombo;
	private AppRadioButton csvButton;
	private AppRadioButton fixedLengthButton;
	private AppRadioButton htmlButton;
	private AppRadioButton sqlButton;
	private AppRadioButton valuesButton;
	private AppRadioButton commaButton;
	private AppRadioButton semicolonButton;
	private AppRadioButton tabButton;
	private AppRadioButton nothingColumnButton;
	private AppRadioButton otherColumnButton;
	private AppRadioButton eolButton;
	private AppRadioButton tabRowButton;
	private AppRadioButton nothingRowButton;
	private AppRadioButton otherRowButton;
	private JCheckBox headerCheck;
	private TextInput columnSeparatorField;
	private TextInput rowSeparatorField;
	/**
	 * save copies these flags and the separator from the radio buttons before any cell is
	 * formatted, and formatCell reads them; before the first save all flags are false, so
	 * formatCell returns empty text.
	 */
	private boolean csvMode;
	private boolean fixedLengthMode;
	private boolean htmlMode;
	private boolean valuesMode;
	private boolean sqlMode;
	private boolean includeHeader;
	private String columnSeparator = "";

	/**
	 * Defaults come from the grid size and the data set's table name; the saved settings then
	 * override the built-in radio defaults wherever a stored value matches one of the known keys.
	 */
	public TextExportDialog(Frame frame, ResultGrid result)
	{
		// The title is left empty here and set after the layout is built.
		super(JOptionPane.getFrameForComponent(frame), "", true);
		translator = SwingHelper.instance;
		this.result = result;
		nameFormatter = result.model.dataSet.connection;
		contentPane = getContentPane();
		JPanel filterPanel = new JPanel(new FlowLayout(0, 5, 2));
		filterPanel.add(new JLabel(translator.translate("Rows")+":"));
		firstRowField = new TextInput(3, (byte)0);
		firstRowField.setText("1");
		filterPanel.add(firstRowField);
		filterPanel.add(new JLabel("-"));
		lastRowField = new TextInput(6, (byte)0);
		// Row and column ranges are 1-based and default to the whole grid, with the upper bounds
		// taken from the grid's counts.
		lastRowField.setText(SwingHelper.formatNumber(this.result.getRowCount()));
		filterPanel.add(lastRowField);
		filterPanel.add(new JLabel("   "));
		filterPanel.add(new JLabel(translator.translate("Columns")+":"));
		firstColumnField = new TextInput(3, (byte)0);
		firstColumnField.setText("1");
		filterPanel.add(firstColumnField);
		filterPanel.add(new JLabel("-"));
		lastColumnField = new TextInput(6, (byte)0);
		lastColumnField.setText(SwingHelper.formatNumber(this.result.getColumnCount()));
		filterPanel.add(lastColumnField);
		filterPanel.setBorder(new TitledBorder(translator.translate("Filter")));
		clipboardButton = new AppRadioButton(translator.translate("Copy to clipboard"), true);
		fileButton = new AppRadioButton(translator.translate("Save to file"), false);
		fileNameField = new TextInput(13, (byte)0);
		fileNameField.setEnabled(true);
		fileNameField.setText("");
		// A default file name is offered only when the data set has a non-empty table name;
		// otherwise the field stays empty, and saving to a file then asks for a name.
		if(result.model.dataSet.getTableName() != null && !"".equals(result.model.dataSet.getTableName()))
		{
			fileNameField.setText(nameFormatter.unquoteIdentifier(result.model.dataSet.getTableName()) + ".txt");
		}
		browseButton = new ActionButton("..");
		browseButton.setEnabled(true);
		browseButton.setActionCommand(browseActionCommand);
		String operation;
		// Each stored setting is compared with fixed keys; an empty or unknown value leaves the
		// selection made when the button was created, which here is clipboard.
		if((operation = translator.app.getSettings().getPropertyOr("SAVETEXT_OPERATION", "")).equals("CLIPBOARD"))
		{
			clipboardButton.setSelected(true);
		}
		else if(operation.equals("FILE"))
		{
			fileButton.setSelected(true);
		}
		clipboardButton.addActionListener(this);
		fileButton.addActionListener(this);
		browseButton.addActionListener(this);
		Dimension browseSize = new Dimension(21, 21);
		browseButton.setPreferredSize(browseSize);
		browseButton.setMaximumSize(browseSize);
		browseButton.setMinimumSize(browseSize);
		ButtonGroup clipboardGroup;
		(clipboardGroup = new ButtonGroup()).add(clipboardButton);
		clipboardGroup.add(fileButton);
		encodingCombo = new ComboBox();
		encodingCombo.setEditable(false);
		// "DEF" is the key save tests for to use the platform default charset; the other entries
		// are charset names passed straight to OutputStreamWriter.
		encodingCombo.addItem("DEF", translator.translate("Default"));
		encodingCombo.addItem("UTF-16", "UTF-16  "+translator.translate("Unicode"));
		encodingCombo.addItem("UTF-8", "UTF-8  "+translator.translate("Unicode"));
		encodingCombo.addItem("Cp850");
		encodingCombo.addItem("Cp852");
		// Every charset the running JVM reports is appended after the fixed entries, using each
		// Charset's name.
		SortedMap charsets = Charset.availableCharsets();
		for(Object charsetKey : charsets.keySet())
		{
			String charsetName = charsets.get(charsetKey).toString();
			encodingCombo.addItem(charsetName);
		}
		encodingCombo.setSelectedIndex(0);
		// The prototype sizes the combo from a six-letter sample instead of the longest charset
		// name; if the runtime lacks this method, the NoSuchMethodError is only logged and
		// construction continues.
		try
		{
			encodingCombo.setPrototypeDisplayValue(SwingHelper.repeat("A", 6));
		}
		catch(NoSuchMethodError error)
		{
			SwingHelper.logException(error);
		}
		// One GridBagConstraints is reused for every panel, so resetConstraints runs before each
		// panel and fill is put back to 0 (NONE) after each stretched cell, keeping settings from
		// leaking into the next component.
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel operationPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.weighty = 0.0D;
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.weightx = 0.0D;
		constraints.insets = new Insets(0, 0, 0, 10);
		operationPanel.add(clipboardButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 3;
		constraints.weightx = 0.0D;
		constraints.insets = new Insets(0, 0, 0, 3);
		operationPanel.add(fileButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 4;
		constraints.weightx = 1.0D;
		constraints.insets = new Insets(0, 0, 0, 3);
		// Fill 2 is HORIZONTAL: only the file name field and the encoding combo stretch, sharing
		// spare width through weights 1.0 and 0.3.
		constraints.fill = 2;
		operationPanel.add(fileNameField, constraints);
		constraints.fill = 0;
		constraints.gridy = 0;
		constraints.gridx = 5;
		constraints.weightx = 0.0D;
		constraints.insets = new Insets(0, 0, 0, 10);
		operationPanel.add(browseButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 6;
		constraints.weightx = 0.0D;
		constraints.insets = new Insets(0, 10, 0, 0);
		// Anchor 13 is EAST, placing the label against the combo; 17, set next, is WEST.
		constraints.anchor = 13;
		operationPanel.add(new JLabel(translator.translate("Char.encoding:")), constraints);
		constraints.anchor = 17;
		constraints.gridy = 0;
		constraints.gridx = 7;
		constraints.weightx = 0.3D;
		constraints.insets = new Insets(0, 3, 0, 10);
		constraints.fill = 2;
		operationPanel.add(encodingCombo, constraints);
		constraints.fill = 0;
		operationPanel.setBorder(new TitledBorder(translator.translate("Operation")));
		valuesButton = new AppRadioButton(translator.translate("Values"), true);
		sqlButton = new AppRadioButton(translator.translate("SQL values"), false);
		csvButton = new AppRadioButton(translator.translate("CSV"), false);
		fixedLengthButton = new AppRadioButton(translator.translate("Fixed length"), false);
		htmlButton = new AppRadioButton(translator.translate("HTML"), false);
		ButtonGroup formatGroup;
		(formatGroup = new ButtonGroup()).add(valuesButton);
		formatGroup.add(sqlButton);
		formatGroup.add(csvButton);
		formatGroup.add(fixedLengthButton);
		formatGroup.add(htmlButton);
		String savedType;
		if((savedType = translator.app.getSettings().getPropertyOr("SAVETEXT_TYPE", "")).equals("VALUES"))
		{
			valuesButton.setSelected(true);
		}
		else if(savedType.equals("SQL"))
		{
			sqlButton.setSelected(true);
		}
		else if(savedType.equals("CSV"))
		{
			csvButton.setSelected(true);
		}
		else if(savedType.equals("FIXED"))
		{
			fixedLengthButton.setSelected(true);
		}
		else if(savedType.equals("HTML"))
		{
			htmlButton.setSelected(true);
		}
		valuesButton.addActionListener(this);
		sqlButton.addActionListener(this);
		csvButton.addActionListener(this);
		fixedLengthButton.addActionListener(this);
		htmlButton.addActionListener(this);
		headerCheck = new JCheckBox(translator.translate("Header"));
		headerCheck.addActionListener(this);
		JPanel typePanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.weighty = 0.5D;
		constraints.weightx = 0.5D;
		// The second weightx overrides the first, so each format button takes an equal share of
		// the row's width.
		constraints.weightx = 1.0D;
		constraints.fill = 2;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 5, 2, 5);
		typePanel.add(valuesButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		typePanel.add(sqlButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 2;
		typePanel.add(csvButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 3;
		typePanel.add(fixedLengthButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 4;
		typePanel.add(htmlButton, constraints);
		constraints.gridy = 1;
		constraints.gridx = 0;
		// The header check sits alone in the second row, spanning the first four button columns.
		constraints.gridwidth = 4;
		constraints.insets = new Insets(0, 15, 5, 5);
		typePanel.add(headerCheck, constraints);
		constraints.gridwidth = 1;
		typePanel.setBorder(new TitledBorder(translator.translate("Type")));
		tabButton = new AppRadioButton(translator.translate("Tab"), true);
		commaButton = new AppRadioButton(translator.translate("Comma")+" ,", false);
		semicolonButton = new AppRadioButton(translator.translate("Semicolon")+" ;", false);
		nothingColumnButton = new AppRadioButton(translator.translate("Nothing"), false);
		otherColumnButton = new AppRadioButton(translator.translate("Other")+":", false);
		columnSeparatorField = new TextInput(3, (byte)0);
		// The custom field starts disabled; setControlsEnabled enables it only while Other is
		// selected and HTML is not.
		columnSeparatorField.setEnabled(false);
		columnSeparatorField.setText("|");
		ButtonGroup columnSepGroup;
		(columnSepGroup = new ButtonGroup()).add(tabButton);
		columnSepGroup.add(commaButton);
		columnSepGroup.add(semicolonButton);
		columnSepGroup.add(nothingColumnButton);
		columnSepGroup.add(otherColumnButton);
		String savedColumnSeparator;
		if((savedColumnSeparator = translator.app.getSettings().getPropertyOr("SAVETEXT_COLUMNSEPARATOR", "")).equals("TAB"))
		{
			tabButton.setSelected(true);
		}
		else if(savedColumnSeparator.equals("COMMA"))
		{
			commaButton.setSelected(true);
		}
		else if(savedColumnSeparator.equals("SEMICOLON"))
		{
			semicolonButton.setSelected(true);
		}
		else if(savedColumnSeparator.equals("NOTHING"))
		{
			nothingColumnButton.setSelected(true);
		}
		else if(savedColumnSeparator.equals("OTHER"))
		{
			otherColumnButton.setSelected(true);
		}
		tabButton.addActionListener(this);
		commaButton.addActionListener(this);
		semicolonButton.addActionListener(this);
		nothingColumnButton.addActionListener(this);
		otherColumnButton.addActionListener(this);
		JPanel columnSepOptionsPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.weighty = 0.5D;
		constraints.weightx = 0.5D;
		constraints.gridy = 0;
		constraints.gridx = 0;
		columnSepOptionsPanel.add(otherColumnButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		columnSepOptionsPanel.add(columnSeparatorField, constraints);
		JPanel columnSepPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.weighty = 0.5D;
		constraints.weightx = 0.5D;
		constraints.weightx = 1.0D;
		constraints.fill = 2;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 5, 2, 5);
		columnSepPanel.add(tabButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		columnSepPanel.add(commaButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 2;
		columnSepPanel.add(semicolonButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 3;
		columnSepPanel.add(nothingColumnButton, constraints);
		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.weightx = 0.0D;
		constraints.fill = 0;
		// Gridwidth 0 is REMAINDER, so the Other option row spans the whole panel below the four
		// fixed choices.
		constraints.gridwidth = 0;
		columnSepPanel.add(columnSepOptionsPanel, constraints);
		constraints.gridwidth = 1;
		columnSepPanel.setBorder(new TitledBorder(translator.translate("Column separator")));
		eolButton = new AppRadioButton(translator.translate("End of line"), true);
		tabRowButton = new AppRadioButton(translator.translate("Tab"), false);
		nothingRowButton = new AppRadioButton(translator.translate("Nothing"), false);
		otherRowButton = new AppRadioButton(translator.translate("Other")+":", false);
		rowSeparatorField = new TextInput(3, (byte)0);
		rowSeparatorField.setEnabled(false);
		// The custom row separator starts empty, so choosing Other without typing anything leaves
		// rows joined with nothing between them.
		rowSeparatorField.setText("");
		ButtonGroup rowSepGroup;
		(rowSepGroup = new ButtonGroup()).add(eolButton);
		rowSepGroup.add(tabRowButton);
		rowSepGroup.add(nothingRowButton);
		rowSepGroup.add(otherRowButton);
		String savedRowSeparator;
		if((savedRowSeparator = translator.app.getSettings().getPropertyOr("SAVETEXT_ROWSEPARATOR", "")).equals("EOL"))
		{
			eolButton.setSelected(true);
		}
		else if(savedRowSeparator.equals("TAB"))
		{
			tabRowButton.setSelected(true);
		}
		else if(savedRowSeparator.equals("NOTHING"))
		{
			nothingRowButton.setSelected(true);
		}
		else if(savedRowSeparator.equals("OTHER"))
		{
			otherRowButton.setSelected(true);
		}
		eolButton.addActionListener(this);
		tabRowButton.addActionListener(this);
		nothingRowButton.addActionListener(this);
		otherRowButton.addActionListener(this);
		JPanel rowSepOptionsPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.weighty = 0.5D;
		constraints.weightx = 0.5D;
		constraints.gridy = 0;
		constraints.gridx = 0;
		rowSepOptionsPanel.add(otherRowButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		rowSepOptionsPanel.add(rowSeparatorField, constraints);
		JPanel rowSepPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.weighty = 0.5D;
		constraints.weightx = 0.5D;
		constraints.weightx = 1.0D;
		constraints.fill = 2;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 5, 2, 5);
		rowSepPanel.add(eolButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		rowSepPanel.add(tabRowButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 2;
		rowSepPanel.add(nothingRowButton, constraints);
		constraints.gridy = 0;
		constraints.gridx = 3;
		constraints.fill = 0;
		rowSepPanel.add(rowSepOptionsPanel, constraints);
		rowSepPanel.setBorder(new TitledBorder(translator.translate("Row separator")));
		JPanel buttonPanel = new JPanel(new FlowLayout(1, 5, 2));
		saveButton = new ActionButton(translator.translate("Save"), SwingHelper.saveIcon());
		saveButton.addActionListener(this);
		buttonPanel.add(saveButton);
		stopButton = new ActionButton(translator.translate("Stop"));
		stopButton.addActionListener(this);
		stopButton.setEnabled(false);
		buttonPanel.add(stopButton);
		cancelButton = new ActionButton(translator.translate("Cancel"), SwingHelper.cancelIcon());
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		// All three buttons take the widest preferred width among them, so they show at one equal
		// size.
		int widest;
		if((widest = saveButton.getPreferredSize().width) < stopButton.getPreferredSize().width)
		{
			widest = stopButton.getPreferredSize().width;
		}
		if(widest < cancelButton.getPreferredSize().width)
		{
			widest = cancelButton.getPreferredSize().width;
		}
		Dimension buttonSize = new Dimension(widest, saveButton.getPreferredSize().height);
		saveButton.setPreferredSize(buttonSize);
		saveButton.setMaximumSize(buttonSize);
		saveButton.setMinimumSize(buttonSize);
		stopButton.setPreferredSize(buttonSize);
		stopButton.setMaximumSize(buttonSize);
		stopButton.setMinimumSize(buttonSize);
		cancelButton.setPreferredSize(buttonSize);
		cancelButton.setMaximumSize(buttonSize);
		cancelButton.setMinimumSize(buttonSize);
		// Status fonts are one point smaller than the general font size, but never below 8 points.
		int fontSize = translator.getGeneralFontSize();
		statusLabel = new JLabel(" ");
		statusLabel.setFont(translator.getCachedFont("SansSerif", 0, Math.max(fontSize - 1, 8)));
		timeLabel = new JLabel(" ");
		timeLabel.setFont(translator.getCachedFont("SansSerif", 0, Math.max(fontSize - 1, 8)));
		Border statusBorder = BorderFactory.createLoweredBevelBorder();
		statusLabel.setBorder(BorderFactory.createCompoundBorder(statusBorder, statusLabel.getBorder()));
		Border timeBorder = BorderFactory.createLoweredBevelBorder();
		timeLabel.setBorder(BorderFactory.createCompoundBorder(timeBorder, timeLabel.getBorder()));
		// The preferred size is captured while the text is a single space, so later setText calls
		// do not change the labels' preferred size.
		Dimension statusLabelSize = new Dimension(statusLabel.getPreferredSize().width, statusLabel.getPreferredSize().height);
		statusLabel.setPreferredSize(statusLabelSize);
		statusLabel.setMinimumSize(statusLabelSize);
		statusLabel.setMaximumSize(statusLabelSize);
		Dimension timeLabelSize = new Dimension(timeLabel.getPreferredSize().width, timeLabel.getPreferredSize().height);
		timeLabel.setPreferredSize(timeLabelSize);
		timeLabel.setMinimumSize(timeLabelSize);
		timeLabel.setMaximumSize(timeLabelSize);
		GridBagConstraints mainConstraints = new GridBagConstraints();
		mainPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(mainConstraints);
		mainConstraints.gridwidth = 1;
		mainConstraints.gridheight = 1;
		mainConstraints.weighty = 0.0D;
		mainConstraints.weightx = 1.0D;
		mainConstraints.anchor = 13;
		mainConstraints.fill = 0;
		mainConstraints.ipady = 0;
		mainConstraints.ipadx = 0;
		mainConstraints.gridy = 1;
		mainConstraints.gridx = 0;
		// Gridwidth 0 (REMAINDER) with fill 2 makes each section panel span the full width, one
		// panel per row from gridy 1 to 4.
		mainConstraints.gridwidth = 0;
		mainConstraints.anchor = 10;
		mainConstraints.insets = new Insets(5, 5, 0, 5);
		mainConstraints.fill = 2;
		mainPanel.add(filterPanel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.anchor = 17;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 2;
		mainConstraints.gridx = 0;
		mainConstraints.gridwidth = 0;
		mainConstraints.anchor = 10;
		mainConstraints.insets = new Insets(5, 5, 0, 5);
		mainConstraints.fill = 2;
		mainPanel.add(typePanel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.anchor = 17;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 3;
		mainConstraints.gridx = 0;
		mainConstraints.gridwidth = 0;
		mainConstraints.anchor = 10;
		mainConstraints.insets = new Insets(5, 5, 0, 5);
		mainConstraints.fill = 2;
		mainPanel.add(columnSepPanel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.anchor = 17;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 4;
		mainConstraints.gridx = 0;
		mainConstraints.gridwidth = 0;
		mainConstraints.anchor = 10;
		mainConstraints.insets = new Insets(5, 5, 0, 5);
		mainConstraints.fill = 2;
		mainPanel.add(rowSepPanel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.anchor = 17;
		mainConstraints.gridwidth = 1;
		// GridBagLayout gives empty rows no height, so gridy 15 simply places the operation panel
		// below rows 1 to 4.
		mainConstraints.gridy = 15;
		mainConstraints.gridx = 0;
		mainConstraints.gridwidth = 0;
		mainConstraints.anchor = 10;
		mainConstraints.insets = new Insets(5, 5, 5, 5);
		mainConstraints.fill = 2;
		mainPanel.add(operationPanel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.anchor = 17;
		mainConstraints.gridwidth = 1;
		JPanel outerPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(mainConstraints);
		mainConstraints.gridy = 0;
		mainConstraints.gridx = 0;
		mainConstraints.insets = new Insets(3, 3, 3, 3);
		mainConstraints.weighty = 1.0D;
		mainConstraints.weightx = 1.0D;
		mainConstraints.gridwidth = 0;
		mainConstraints.fill = 1;
		outerPanel.add(mainPanel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 1;
		mainConstraints.gridx = 0;
		mainConstraints.anchor = 10;
		mainConstraints.insets = new Insets(5, 5, 5, 5);
		mainConstraints.weighty = 0.0D;
		mainConstraints.weightx = 1.0D;
		mainConstraints.gridwidth = 0;
		mainConstraints.fill = 2;
		outerPanel.add(buttonPanel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.anchor = 17;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 2;
		mainConstraints.gridx = 0;
		mainConstraints.anchor = 17;
		mainConstraints.insets = new Insets(0, 0, 0, 0);
		mainConstraints.weighty = 0.0D;
		mainConstraints.weightx = 1.0D;
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = 2;
		outerPanel.add(statusLabel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 2;
		mainConstraints.gridx = 1;
		mainConstraints.anchor = 17;
		mainConstraints.insets = new Insets(0, 0, 0, 0);
		mainConstraints.weighty = 0.0D;
		mainConstraints.weightx = 0.5D;
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = 2;
		outerPanel.add(timeLabel, mainConstraints);
		mainConstraints.fill = 0;
		mainConstraints.gridwidth = 1;
		// The second call wraps the first, so the lowered bevel ends up outside the raised one.
		outerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), outerPanel.getBorder()));
		outerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), outerPanel.getBorder()));
		contentPane.add("Center", outerPanel);
		// Sets the idle enabled states from the restored selections: Stop is off, and the file
		// controls are off when the clipboard was restored.
		setControlsEnabled(true);
		getRootPane().setDefaultButton(saveButton);
		validate();
		setTitle(translator.translate("Export result as text"));
		pack();
		SwingHelper.centerWindow(this);
		ready = true;
	}

	/**
	 * Positions the dialog relative to translator.app, overriding the screen centring done in the
	 * constructor.
	 */
	public final void showDialog()
	{
		setLocationRelativeTo(translator.app);
		setVisible(true);
	}

	/**
	 * Only hides the dialog; its fields and settings remain for a later showDialog.
	 */
	public final void close()
	{
		setVisible(false);
	}

	/**
	 * true is the idle state and false the exporting state, in which only Stop is active.
	 * Dependent controls also follow the selections: the separator choices are off for HTML, the
	 * custom fields only work with Other, and the file controls only with Save to file.
	 */
	public final void setControlsEnabled(boolean enabled)
	{
		saveButton.setEnabled(enabled);
		stopButton.setEnabled(!enabled);
		cancelButton.setEnabled(enabled);
		firstRowField.setEnabled(enabled);
		lastRowField.setEnabled(enabled);
		firstColumnField.setEnabled(enabled);
		lastColumnField.setEnabled(enabled);
		tabButton.setEnabled(enabled && !htmlButton.isSelected());
		commaButton.setEnabled(enabled && !htmlButton.isSelected());
		semicolonButton.setEnabled(enabled && !htmlButton.isSelected());
		nothingColumnButton.setEnabled(enabled && !htmlButton.isSelected());
		otherColumnButton.setEnabled(enabled && !htmlButton.isSelected());
		columnSeparatorField.setEnabled(enabled && !htmlButton.isSelected() && otherColumnButton.isSelected());
		eolButton.setEnabled(enabled && !htmlButton.isSelected());
		tabRowButton.setEnabled(enabled && !htmlButton.isSelected());
		nothingRowButton.setEnabled(enabled && !htmlButton.isSelected());
		otherRowButton.setEnabled(enabled && !htmlButton.isSelected());
		rowSeparatorField.setEnabled(enabled && !htmlButton.isSelected() && otherRowButton.isSelected());
		clipboardButton.setEnabled(enabled);
		fileButton.setEnabled(enabled);
		// File name, browse and encoding apply only to file output, so they follow the Save to
		// file selection.
		fileNameField.setEnabled(enabled && fileButton.isSelected());
		browseButton.setEnabled(enabled && fileButton.isSelected());
		encodingCombo.setEnabled(enabled && fileButton.isSelected());
	}

	/**
	 * The caller passes elapsed time already split into hours, minutes and seconds, each padded to
	 * two places. The status shows savedRowCount, the current row loop index.
	 */
	public final void updateStatus(long hours, long minutes, long seconds)
	{
		timeLabel.setText(translator.translate("Exec.time")+": "+SwingHelper.padNumber(hours, 2) + ":" + SwingHelper.padNumber(minutes, 2) + ":" + SwingHelper.padNumber(seconds, 2));
		// Reads savedRowCount while a save may still be advancing it, so the count shown is
		// whatever index that loop last reached.
		statusLabel.setText(translator.translate("Saved")+":  "+(new StringBuilder()).append(savedRowCount).append(" ").append(translator.translate("row(s)")).toString());
	}

	/**
	 * Returns true once the output has been written or copied. Returns false if a file name is
	 * missing, an overwrite is refused, the writer cannot be opened, Stop is seen, or any
	 * exception occurs. File output is written row by row as it goes. Clipboard text is buffered
	 * whole and copied once at the end, so a stopped clipboard export copies nothing.
	 */
	public final boolean save()
	{
		ObjectStack widths;
		String eol = null;
		try
		{
			int firstRow = SwingHelper.parseInt(firstRowField.getText());
			int lastRow = SwingHelper.parseInt(lastRowField.getText());
			// Row clamping, for a grid of 100 rows: fields 0 and 500 become 1 to 100, and 150 and
			// 120 become 100 to 100. With an empty grid, first stays 1 and last is raised from 0
			// back to 1.
			if(firstRow <= 0)
			{
				firstRow = 1;
				firstRowField.setText("1");
			}
			if(firstRow > result.getRowCount())
			{
				firstRow = Math.max(result.getRowCount(), 1);
				firstRowField.setText(SwingHelper.formatNumber(firstRow));
			}
			if(lastRow > result.getRowCount())
			{
				lastRow = result.getRowCount();
				lastRowField.setText(SwingHelper.formatNumber(lastRow));
			}
			if(lastRow < firstRow)
			{
				lastRow = firstRow;
				lastRowField.setText(SwingHelper.formatNumber(firstRow));
			}
			// Columns follow the row rules: first at least 1, last at most the column count, and
			// last never below first.
			int firstColumn = SwingHelper.parseInt(firstColumnField.getText());
			int lastColumn = SwingHelper.parseInt(lastColumnField.getText());
			if(firstColumn <= 0)
			{
				firstColumn = 1;
				firstColumnField.setText("1");
			}
			if(lastColumn > result.getColumnCount())
			{
				lastColumn = result.getColumnCount();
				lastColumnField.setText(SwingHelper.formatNumber(lastColumn));
			}
			if(lastColumn < firstColumn)
			{
				lastColumn = firstColumn;
				lastColumnField.setText(SwingHelper.formatNumber(firstColumn));
			}
			String fileName = fileNameField.getText();
			// A file name is required only for file output; clipboard output never reads it.
			if(fileButton.isSelected() && (fileName == null || "".equals(fileName)))
			{
				translator.showErrorInComponent(translator.translate("Please enter the file name."), this);
				return false;
			}
			// The path is worked out from the field even for clipboard output, where it goes
			// unused.
			String path = SwingHelper.getSaveFilePath(fileName);
			writer = null;
			String mode;
			boolean toFile;
			StringBuilder output = new StringBuilder();
			if(toFile = fileButton.isSelected())
			{
				File file = new File(path);
				// An existing file needs confirmation; any answer other than 0 cancels the save
				// before anything is opened.
				if(file.exists() && SwingHelper.showConfirmDialog("", translator.translate("Are You sure you want to overwrite this file")+" : "+path, this) != 0)
				{
					return false;
				}
				try
				{
					// mode briefly holds the selected encoding key here; it is reused below for
					// each cell's text.
					if((mode = (String)encodingCombo.getSelectedItem()).equals("DEF"))
					{
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
					}
					else
					{
						// A charset name the JVM cannot load raises UnsupportedEncodingException,
						// which is an IOException and is caught below.
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), mode));
					}
				}
				catch(IOException ex)
				{
					SwingHelper.instance.showException(ex);
					return false;
				}
			}
			// FileOutputStream has already created or truncated the file by this point, so a stop
			// here leaves it empty.
			if(stopRequested)
			{
				return false;
			}
			// Row separator choice: End of line uses the translator's line ending, Tab a tab, and
			// Other the typed text. Nothing keeps the empty string. HTML output also appends this
			// after each row's </TR>.
			eol = "";
			if(eolButton.isSelected())
			{
				eol = translator.getEndOfLine();
			}
			else if(tabRowButton.isSelected())
			{
				eol = "\t";
			}
			else if(!nothingRowButton.isSelected() && otherRowButton.isSelected())
			{
				eol = rowSeparatorField.getText();
			}
			csvMode = csvButton.isSelected();
			fixedLengthMode = fixedLengthButton.isSelected();
			htmlMode = htmlButton.isSelected();
			valuesMode = valuesButton.isSelected();
			sqlMode = sqlButton.isSelected();
			includeHeader = headerCheck.isSelected();
			// With Nothing selected the separator stays empty, so values are joined directly.
			columnSeparator = "";
			if(commaButton.isSelected())
			{
				columnSeparator = ",";
			}
			else if(semicolonButton.isSelected())
			{
				columnSeparator = ";";
			}
			else if(tabButton.isSelected())
			{
				columnSeparator = "\t";
			}
			else if(otherColumnButton.isSelected())
			{
				columnSeparator = columnSeparatorField.getText();
			}
			else
			{
				nothingColumnButton.isSelected();
			}
			// Fixed length needs a full pass over the range first; widths receives one Integer per
			// exported column, in column order.
			widths = new ObjectStack();
			if(fixedLengthMode)
			{
				// widest cell text of each exported column
				for(int col = firstColumn - 1; col < lastColumn; col++)
				{
					int maxWidth = 0;
					// This pass also uses savedRowCount as its index, so the status count runs
					// through the rows once per column before the output loop starts again at
					// firstRow - 1.
					for(savedRowCount = firstRow - 1; savedRowCount < lastRow; savedRowCount++)
					{
						mode = formatCell(savedRowCount, col);
						if(maxWidth < mode.length())
						{
							maxWidth = mode.length();
						}
					}
					// Example: values "7", "1234" and null give lengths 1, 4 and 0, so the column
					// width is 4.
					widths.push(new Integer(maxWidth));
				}
			}
			int separatorHits = 0;
			// HTML opens the document and table. A header row is written only when Header is
			// ticked, and a newline follows either way.
			if(htmlMode)
			{
				StringBuilder line;
				(line = new StringBuilder(200)).append("<HTML>");
				line.append("\n");
				line.append("<TABLE align=center border=1 cellPadding=2 cellSpacing=1>");
				line.append("\n");
				if(includeHeader)
				{
					line.append("<TR>");
					for(int col = firstColumn - 1; col < lastColumn; col++)
					{
						line.append("<TH>");
						// String.valueOf turns a null column name into the text "null", because
						// escapeHtml calls length() on its argument and a null would throw.
						line.append(escapeHtml(String.valueOf(result.model.dataSet.getColumnName(col))));
						line.append("</TH>");
					}
					line.append("</TR>");
				}
				line.append("\n");
				if(toFile)
				{
					writer.write(line.toString());
				}
				else
				{
					output.append(line);
				}
			}
			else
			{
				StringBuilder line = new StringBuilder(200);
				// Plain header names are joined with the column separator and get no quoting, even
				// in CSV mode, then the row separator is added.
				if(includeHeader)
				{
					for(int col = firstColumn - 1; col < lastColumn; col++)
					{
						line.append(result.model.dataSet.getColumnName(col));
						// The separator goes only between columns, never after the last: columns
						// A, B, C with a comma give "A,B,C".
						if(col != lastColumn - 1)
						{
							line.append(columnSeparator);
						}
					}
					line.append(eol);
					if(toFile)
					{
						writer.write(line.toString());
					}
					else
					{
						output.append(line);
					}
				}
			}
			// The clamped range still covers row 1 when the data set is empty, so this count check
			// is what skips the row loop.
			if(result.model.dataSet.getRowCount2() > 0)
			{
				for(savedRowCount = firstRow - 1; savedRowCount < lastRow; savedRowCount++)
				{
					// Checked before each row; for file output, rows handed to the writer earlier
					// have already been written to it.
					if(stopRequested)
					{
						return false;
					}
					StringBuilder line = new StringBuilder(200);
					if(htmlMode)
					{
						line.append("<TR>");
					}
					for(int col = firstColumn - 1; col < lastColumn; col++)
					{
						// The separator is searched in the unpadded text, before fixed-length
						// padding. An empty separator (Nothing) occurs in no value.
						if((mode = formatCell(savedRowCount, col)).indexOf(columnSeparator) != -1 && !"".equals(columnSeparator) && !htmlMode)
						{
							separatorHits++;
						}
						if(fixedLengthMode)
						{
							// col is zero-based and firstColumn one-based, so the index is 0 for
							// the first exported column: with firstColumn 3, col starts at 2 and
							// reads widths index 0.
							int width = ((Integer)widths.get(col - firstColumn + 1)).intValue();
							Object value;
							// Alignment follows the raw value's type, not its text: Number values
							// are right-aligned and everything else, null included, is
							// left-aligned to the column width.
							if((value = result.model.dataSet.getCellValue(savedRowCount, col)) instanceof Number)
							{
								mode = SwingHelper.rightAlign(mode, width);
							}
							else
							{
								mode = SwingHelper.leftAlign(mode, width);
							}
						}
						// HTML cells are escaped, and only cells holding String values get their
						// spaces made non-breaking.
						if(htmlMode)
						{
							line.append("<TD>");
							mode = escapeHtml(mode);
							Object value;
							if((value = result.model.dataSet.getCellValue(savedRowCount, col)) instanceof String)
							{
								// Spaces become &nbsp; only after escaping, so the ampersand it
								// adds is not escaped again. Swapping the two steps would print
								// "&amp;nbsp;".
								mode = SwingHelper.replaceAll(mode, " ", "&nbsp;");
							}
							line.append(mode);
							line.append("</TD>");
						}
						else
						{
							line.append(mode);
							if(col != lastColumn - 1)
							{
								line.append(columnSeparator);
							}
						}
					}
					if(htmlMode)
					{
						line.append("</TR>");
					}
					// The row separator follows every row, the last one included.
					line.append(eol);
					if(toFile)
					{
						writer.write(line.toString());
					}
					else
					{
						output.append(line);
					}
				}
			}
			if(htmlMode)
			{
				StringBuilder line;
				(line = new StringBuilder(200)).append("</TABLE>");
				line.append("\n");
				line.append("</HTML>");
				line.append("\n");
				if(toFile)
				{
					writer.write(line.toString());
				}
				else
				{
					output.append(line);
				}
			}
			// The clipboard receives the whole buffered text in one call, only after every row is
			// done.
			if(!toFile)
			{
				SwingHelper.copyToClipboard(output.toString());
			}
			// separatorHits counts cells whose unpadded text contained the separator; the warning
			// is shown after successful output, and only when the data set has more than one
			// column.
			if(separatorHits != 0 && result.model.dataSet.getColumnCount2() > 1)
			{
				SwingHelper.showMessage("", translator.translate("Column separator have performed in the values.")+" ("+SwingHelper.formatNumber(separatorHits)+")", this);
			}
			return true;
		}
		catch(Exception ex)
		{
			// Any exception from parsing the range fields, formatting cells or writing ends up
			// here; the error is shown and save returns false.
			translator.showErrorInComponent(translator.translate("An error occurred during saving")+"...", ex, this);
			return false;
		}
	}

	/**
	 * Replaces the five characters & < > " and ' with entities and keeps everything else: a<b &
	 * "c" becomes a&lt;b &amp; &quot;c&quot;. The text must not be null.
	 */
	static String escapeHtml(String text)
	{
		StringBuilder escaped = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Picks the format by checking the mode flags in a fixed order: CSV first, then HTML, fixed
	 * length or values, then SQL. In all but SQL mode a null cell becomes empty text.
	 */
	private String formatCell(int row, int column)
	{
		String text = "";
		if(csvMode)
		{
			Object value;
			if((value = result.model.dataSet.getCellValue(row, column)) == null)
			{
				text = "";
			}
			else if(value instanceof String)
			{
				// CSV quotes only String values and doubles inner quotes, so He said "hi" becomes
				// "He said ""hi""". Other values use toString without quotes.
				text = "\""+((String)value).replace("\"", "\"\"")+"\"";
			}
			else
			{
				text = value.toString();
			}
		}
		else if(htmlMode || fixedLengthMode || valuesMode)
		{
			Object value;
			if((value = result.model.dataSet.getCellValue(row, column)) == null)
			{
				text = "";
			}
			else
			{
				text = value.toString();
			}
		}
		else if(sqlMode)
		{
			// SQL mode hands the whole formatting to the data set's own formatCellValue.
			text = result.model.dataSet.formatCellValue(row, column);
		}
		return text;
	}

	/**
	 * The checks form separate if chains, so one event can match more than one of them. Any
	 * exception is shown through showException.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		try
		{
			if(event.getSource() == saveButton)
			{
				stopRequested = false;
				// Disabling first leaves only Stop active, so Save cannot start a second export
				// while one runs.
				setControlsEnabled(false);
				(new ExportWorker(this)).start();
			}
			if(event.getSource() == stopButton)
			{
				// Stop only sets the flag; save notices it at its next check.
				stopRequested = true;
			}
			if(event.getActionCommand().equals(browseActionCommand))
			{
				// The chooser is created once and kept, so its file filter and directory persist
				// between openings.
				if(fileChooser == null)
				{
					fileChooser = new JFileChooser(SwingHelper.getDefaultDirectory2());
					ExtensionFileFilter filter = new ExtensionFileFilter("txt", "Txt "+translator.translate("files"));
					fileChooser.setFileFilter(filter);
				}
				// Browsing starts from the file name field; if it is empty, from the SAVEDIR
				// setting, and if that is empty too, from the working directory.
				String fName = fileNameField.getText();
				if("".equals(fName))
				{
					fName = translator.app.getSettings().getPropertyOr("SAVEDIR", "");
					if(fName == null || "".equals(fName))
					{
						fName = SwingHelper.normalizePath((new File(".")).getAbsolutePath());
					}
				}
				fileChooser.setCurrentDirectory(new File(fName));
				// 0 is JFileChooser.APPROVE_OPTION; cancelling leaves the file name field
				// unchanged.
				if(fileChooser.showOpenDialog(this) != 0)
				{
					return;
				}
				File file = fileChooser.getSelectedFile();
				fName = file.getAbsolutePath();
				// When the chosen path has no extension, ".txt" is appended.
				if(SwingHelper.getExtension(fName) == null)
				{
					fName = fName + ".txt";
					file = new File(fName);
				}
				// The field receives the chosen path, with ".txt" added when it had no extension.
				fName = file.getPath();
				fileNameField.setText(fName);
			}
			// Format, separator and destination radios all refresh the enabled states by calling
			// setControlsEnabled(true).
			if(event.getSource() == csvButton || event.getSource() == fixedLengthButton || event.getSource() == valuesButton || event.getSource() == sqlButton)
			{
				setControlsEnabled(true);
			}
			else if(event.getSource() == htmlButton)
			{
				// Choosing HTML ticks Header automatically, and the user can untick it again.
				setControlsEnabled(true);
				headerCheck.setSelected(true);
			}
			if(event.getSource() == tabButton || event.getSource() == commaButton || event.getSource() == semicolonButton || event.getSource() == nothingColumnButton)
			{
				setControlsEnabled(true);
			}
			else if(event.getSource() == otherColumnButton)
			{
				setControlsEnabled(true);
			}
			if(event.getSource() == eolButton || event.getSource() == nothingRowButton || event.getSource() == tabRowButton)
			{
				setControlsEnabled(true);
			}
			else if(event.getSource() == otherRowButton)
			{
				setControlsEnabled(true);
			}
			if(event.getSource() == clipboardButton)
			{
				setControlsEnabled(true);
			}
			else if(event.getSource() == fileButton)
			{
				setControlsEnabled(true);
			}
			// Cancel only hides the dialog; it is disabled while an export runs, so it cannot
			// interrupt one.
			if(event.getSource() == cancelButton)
			{
				setVisible(false);
			}
		}
		catch(Exception ex)
		{
			translator.showException(ex);
		}
	}

}
