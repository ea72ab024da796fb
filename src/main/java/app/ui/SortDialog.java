/*
 * A modal sort dialog lets the user pick up to three column keys and sorts the given result grid
 * on a background SortWorker thread. The constructor fills three combo boxes with column labels
 * (or column indexes when a label is blank), lays out the controls and sizes the buttons alike.
 * Pressing Sort sets running, disables Sort and Cancel, enables Stop and starts the worker, which
 * calls sortTable while an ElapsedTimer2 thread calls updateTime about every half second. The
 * volatile aborted and running flags are shared across threads: Stop or hiding the dialog mid-sort
 * sets aborted, and the worker reads both flags when it finishes.
 */
package app.ui;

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

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

// ========== Sort dialog ===================================================

public final class SortDialog extends EscapeDialog
	implements Validatable, ActionListener {

private Container contentPane;
private ActionButton sortButton;
private ActionButton stopButton;
private ActionButton cancelButton;

private ComboBox firstKeyCombo;
private ComboBox secondKeyCombo;
private ComboBox thirdKeyCombo;

/**
 * Package-private so SortWorker can reach the translator and the application frame it holds.
 */
SwingHelper messages;
private ResultGrid table;
/**
 * Package-private because ElapsedTimer2 and SortWorker write to it from their own threads.
 */
JLabel statusLabel;
private JLabel timeLabel;

/**
 * Volatile because the Swing thread sets it while the worker thread reads it, and the reverse.
 */
volatile boolean aborted = false;
/**
 * Set on the Swing thread when Sort is pressed and cleared by SortWorker at its end;
 * DialogVisibilityListener only aborts when this is true.
 */
volatile boolean running = false;

// Creates a new Sort dialog
public SortDialog(Frame parent, ResultGrid table) {
	super(JOptionPane.getFrameForComponent(parent), "", true);
	// Hiding the dialog while a sort runs turns into an abort instead of leaving the sort running
	// unseen.
	addComponentListener(new DialogVisibilityListener(this));
	messages = SwingHelper.instance;
	this.table = table;
	contentPane = getContentPane();
	GridBagConstraints gbc = new GridBagConstraints();

	// Build the key combos
	firstKeyCombo = new ComboBox();
	secondKeyCombo = new ComboBox();
	thirdKeyCombo = new ComboBox();
	// The leading empty entry makes the second and third keys optional; sortTable skips a blank
	// string key.
	secondKeyCombo.addItem(
		"", "(" + messages.translate("Empty") + ")");
	thirdKeyCombo.addItem(
		"", "(" + messages.translate("Empty") + ")");

	 // For each table's column
	String col;
	// A column with a blank label is added as an Integer index, so sortTable must accept both
	// String and Integer selections.
	for (int i = 0; i < table.getColumnCount(); i++)
		// Add column name to the combos
		if (!SwingHelper.isBlank(col =
				table.model.dataSet.getColumnLabel(i))) {
			firstKeyCombo.addItem(col);
			secondKeyCombo.addItem(col);
			thirdKeyCombo.addItem(col);
		}
		// No column name
		else {
			firstKeyCombo.addItem(new Integer(i));
			secondKeyCombo.addItem(new Integer(i));
			thirdKeyCombo.addItem(new Integer(i));
		}

	// If a column is selected
	if (table.selectedColumnIndex() >= 0)
		// Select the column in the first combo
		firstKeyCombo.setSelectedItem(
			table.getColumnName(table.selectedColumnIndex()));

	// Build sort panel
	JPanel sortPanel = new JPanel(new GridBagLayout());
	SwingHelper.resetConstraints(gbc);
	gbc.weighty = 0.5;
	gbc.weightx = 0.5;
	// Each combo fills the cell width; the three sit in rows 0 to 2 of one column.
	gbc.weightx = 1; gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridy = 0; gbc.gridx = 0; gbc.insets = new Insets(2, 5, 2, 5);
	sortPanel.add(firstKeyCombo, gbc);
	gbc.gridy = 1; gbc.gridx = 0;
	sortPanel.add(secondKeyCombo, gbc);
	gbc.gridy = 2; gbc.gridx = 0;
	sortPanel.add(thirdKeyCombo, gbc);

	// Set border
	sortPanel.setBorder(new TitledBorder(
		messages.translate("Table sorting")));

	// Build buttons panel
	JPanel buttonsPanel = new JPanel(new FlowLayout(
		FlowLayout.CENTER, 5, 2));
	// Sort button
	sortButton = new ActionButton(
		messages.translate("Sort"), SwingHelper.sortAscIcon());
	sortButton.addActionListener(this);
	buttonsPanel.add(sortButton);
	// Stop button
	stopButton = new ActionButton(messages.translate("Stop"));
	stopButton.addActionListener(this);
	// Stop starts disabled; setControlsEnabled(true) below also keeps it so.
	stopButton.setEnabled(false);
	buttonsPanel.add(stopButton);
	// Cancel button
	cancelButton = new ActionButton(
		messages.translate("Cancel"), SwingHelper.cancelIcon());
	cancelButton.addActionListener(this);
	buttonsPanel.add(cancelButton);

	// Calculate greatest width
	Dimension buttonSize;
	int width;
	// Example: preferred widths 80 for Sort, 60 for Stop and 90 for Cancel give 80, then 90, so
	// all three buttons become 90 wide with Sort's height.
	if ((width = sortButton.getPreferredSize().width) <
			stopButton.getPreferredSize().width)
		width = stopButton.getPreferredSize().width;
	if (width < cancelButton.getPreferredSize().width)
		width = cancelButton.getPreferredSize().width;
	buttonSize = new Dimension(width, sortButton.getPreferredSize().height);

	// Common width
	sortButton.setPreferredSize(buttonSize);
	sortButton.setMaximumSize(buttonSize);
	sortButton.setMinimumSize(buttonSize);
	stopButton.setPreferredSize(buttonSize);
	stopButton.setMaximumSize(buttonSize);
	stopButton.setMinimumSize(buttonSize);
	cancelButton.setPreferredSize(buttonSize);
	cancelButton.setMaximumSize(buttonSize);
	cancelButton.setMinimumSize(buttonSize);

	// Create status and elapsed time labels
	int fontSize = messages.getGeneralFontSize();
	statusLabel = new JLabel(" ");
	// One point below the general font size but never under 8: a size of 12 gives 11, a size of 8
	// stays 8.
	statusLabel.setFont(messages.getCachedFont("SansSerif", Font.PLAIN, Math.max(fontSize - 1, 8)));
	timeLabel = new JLabel(" ");
	timeLabel.setFont(messages.getCachedFont("SansSerif", Font.PLAIN, Math.max(fontSize - 1, 8)));

	// Set status borders
	Border bevelBorder = BorderFactory.createLoweredBevelBorder();
	statusLabel.setBorder(BorderFactory.createCompoundBorder(
		bevelBorder, statusLabel.getBorder()));
	bevelBorder = BorderFactory.createLoweredBevelBorder();
	timeLabel.setBorder(BorderFactory.createCompoundBorder(
		bevelBorder, timeLabel.getBorder()));

	// Fix label sizes
	statusLabel.setPreferredSize(new Dimension(
		statusLabel.getPreferredSize().width,
		statusLabel.getPreferredSize().height));
	// The sizes are pinned to what a single space measures, so later status and time text does not
	// change the size the labels report to the layout.
	statusLabel.setMinimumSize(statusLabel.getPreferredSize());
	statusLabel.setMaximumSize(statusLabel.getPreferredSize());
	timeLabel.setPreferredSize(new Dimension(
			timeLabel.getPreferredSize().width,
			timeLabel.getPreferredSize().height));
	timeLabel.setMinimumSize(timeLabel.getPreferredSize());
	timeLabel.setMaximumSize(timeLabel.getPreferredSize());

	// Build the main panel
	gbc = new GridBagConstraints();
	JPanel pagePanel = new JPanel(new GridBagLayout());
	SwingHelper.resetConstraints(gbc);
	gbc.gridy = 0; gbc.gridx = 0; gbc.insets = new Insets(5, 5, 5, 5);
	gbc.weighty = 1; gbc.weightx = 1;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.BOTH;
	// Only the sort panel gets vertical weight, so it takes any extra height while the buttons and
	// labels keep theirs.
	pagePanel.add(sortPanel, gbc);
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = 1;
	gbc.gridy = 1; gbc.gridx = 0; gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);
	gbc.weighty = 0; gbc.weightx = 1;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	pagePanel.add(buttonsPanel, gbc);
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = 1;
	gbc.gridy = 2; gbc.gridx = 0; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
	gbc.weighty = 0; gbc.weightx = 1; gbc.gridwidth = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	pagePanel.add(statusLabel, gbc);
	gbc.gridy = 2; gbc.gridx = 1; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 0, 0);
	// Status and time share row 2; with weights 1 and 0.5, extra width is split two to one between
	// them.
	gbc.weighty = 0; gbc.weightx = .5; gbc.gridwidth = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	pagePanel.add(timeLabel, gbc);
	gbc.fill = GridBagConstraints.NONE; gbc.gridwidth = 1;

	// Create inset
	pagePanel.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createRaisedBevelBorder(),
		pagePanel.getBorder()));
	// Each compound wraps the earlier border, so the lowered bevel ends up outermost with the
	// raised bevel inside it.
	pagePanel.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createLoweredBevelBorder(),
		pagePanel.getBorder()));

	contentPane.add("Center", pagePanel);

	// Enable controls
	setControlsEnabled(true);

	// Set default button
	getRootPane().setDefaultButton(sortButton);

	// Lay out dialog
	validate();
	setTitle(messages.translate("Table sorting"));
	// Packing before centering is needed because centering uses the packed size; display later
	// repositions relative to the application frame.
	pack();
	SwingHelper.centerWindow(this);
}

// Shows the dialog on the screen
public final void display() {
	// Show dialog
	setLocationRelativeTo(messages.app);
	setVisible(true);
}

// Hides the dialog
public final void hideDialog() {
	setVisible(false);
}

// Sets controls enabled
public final void setControlsEnabled(boolean enabled) {
	sortButton.setEnabled(enabled);
	// Stop is always the inverse of Sort and Cancel, so only Stop is usable while a sort runs.
	stopButton.setEnabled(!enabled);
	cancelButton.setEnabled(enabled);
}

// Updates elapsed time
public final void updateTime(long hours, long minutes, long seconds) {
	// Called from the timer thread; each part goes through padNumber with width 2, and the status
	// text is rewritten on every tick until the timer clears it.
	timeLabel.setText(messages.translate("Exec.time") + ": " +
		SwingHelper.padNumber(hours, 2) + ":" +
		SwingHelper.padNumber(minutes, 2) + ":" +
		SwingHelper.padNumber(seconds, 2));
	statusLabel.setText(messages.translate("Table sorting") + "...");
}

// Aborts the sorting
public final void abort() {
	// Only raises the flag; the sort reads it later and the worker reports the abort when it ends.
	aborted = true;
}

// ========== Validation ====================================================

// Returns whether the process was aborted
public final boolean isAborted() {
	// Return result
	return aborted;
}

// ----------------------------------------------------------------

// Sorts the table
public final boolean sortTable() {
	// Runs on the SortWorker thread, which resets aborted to false just before calling this.
	try {
		// If the dialog was aborted
		if (aborted) return false;

	// Sort table ------------------------------------------------------

		// Build sort keys
		ObjectStack keys = new ObjectStack();
		// Up to three keys are collected in order of priority; a blank string adds none, so the
		// list may hold fewer than three.
		Object key;
		// If first key is a column name
		if ((key = firstKeyCombo.getSelectedItem()) instanceof String) {
			// A column label is turned into its index through the grid; an Integer selection is
			// already an index and is added as it is.
			if (!SwingHelper.isBlank((String)key))
				keys.add(new Integer(table.columnIndexOf((String)key)));
		// Column index
		} else
			keys.add(key);

		// If second key is a column name
		if ((key = secondKeyCombo.getSelectedItem()) instanceof String) {
			if (!SwingHelper.isBlank((String)key))
				keys.add(new Integer(table.columnIndexOf((String)key)));
		// Column index
		} else
			keys.add(key);

		// If third key is a column name
		if ((key = thirdKeyCombo.getSelectedItem()) instanceof String) {
			if (!SwingHelper.isBlank((String)key))
				keys.add(new Integer(table.columnIndexOf((String)key)));
		// Column index
		} else
			keys.add(key);

		// Sort the table
		table.sortByColumns(keys, this);

	// ----------------------------------------------------------------

		return true;
	} catch (Exception e) {
		// Show error message
		messages.showErrorInComponent(
			messages.translate("An error occurred during saving") + "...",
			e, this);
		// A false result makes SortWorker keep the dialog open instead of hiding it.
		return false;
	}
}

// ========== Event handlers ================================================

public final void actionPerformed(ActionEvent e) {
	try {
		// If Sort button was pressed
		if (e.getSource() == sortButton) {
			// Set before the worker starts so that hiding the dialog from this point on aborts the
			// sort.
			running = true;
			// Disable controls
			setControlsEnabled(false);
			// Create and start sort thread
			SortWorker sortWorker =
				new SortWorker(this);
			// The sort runs off the Swing thread so the dialog stays responsive and Stop can be
			// pressed.
			sortWorker.start();
		}

		// If Stop button was pressed
		if (e.getSource() == stopButton)
			abort();

		// If Cancel button was pressed
		if (e.getSource() == cancelButton)
			hideDialog();

	} catch (Exception ex) {
		// Show error message
		messages.showException(ex);
	}
}

// ========== End of Sort dialog ============================================

}
