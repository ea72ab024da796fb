/*
 * Builds a modal four-page wizard that collects a directory of mp3 files, an import mode (one
 * chapter per file, or a chosen file descriptor), an import name and a target Bible, then starts
 * the import and lists its messages. The constructor builds every page into a CardLayout and, for
 * a positive id, prefills fields from the stored record. Every button and radio button reports to
 * actionPerformed, which first copies the current widget values into package-visible fields and
 * then dispatches on the action command, whose numeric suffix names the page that owns the button.
 * The Import button hands control to ImportThread2, which passes the mode and subdirectory choice
 * to the AudioFileImporter built around this dialog. Stop only sets the volatile aborted flag that
 * the thread reads after the import returns.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import app.ui.ActionButton;
import app.ui.AppRadioButton;
import app.ui.ComboBox;
import app.ui.EditorTextArea;
import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.TextInput;

public final class AudioBibleImportDialog extends EscapeDialog implements ErrorLog, ActionListener {

	ActionButton stopButton;
	ActionButton previousButton;
	ActionButton importButton;
	ActionButton closeButton;
	private JPanel cardPanel;
	private CardLayout cardLayout;
	SwingHelper app;
	private BibleSession state;
	private ComboBox bibleComboBox;
	private TextInput nameField;
	private TextInput directoryField;
	JCheckBox includeSubdirsBox;
	private EditorTextArea messageArea;
	private AppRadioButton mp3RadioButton;
	AppRadioButton descriptorRadioButton;
	private ComboBox descriptorComboBox;
	private ActionButton browseButton;
	/**
	 * Created on the first browse and kept, so later browses reuse the same chooser.
	 */
	private JFileChooser fileChooser = null;
	/**
	 * Action command of the ".." button; actionPerformed compares against this field rather than a
	 * literal.
	 */
	private String browseCommand = "PATH";
	/**
	 * Zero means a new import: no record is loaded and a name is suggested from the directory; a
	 * positive id loads the stored record instead.
	 */
	int bibleId;
	/**
	 * These four fields are rewritten from the widgets at the start of every actionPerformed call,
	 * trimmed and never null, except that selectedDescriptor is null in one-chapter-per-file mode.
	 */
	String directoryPath;
	String bibleName;
	String importName;
	String selectedDescriptor;
	/**
	 * Set to true by Stop on the event thread, reset and read by ImportThread2; volatile so the
	 * write made on one thread is seen on the other.
	 */
	volatile boolean aborted = false;
	AudioFileImporter importer;

	/**
	 * The record is queried before any widget exists, so its values can set initial text, the
	 * combo editor item and which radio button starts selected.
	 */
	public AudioBibleImportDialog(int bibleId) {
		super(BibleSession.mainFrame, SwingHelper.instance.translate("Audio-Bible import"), true);
		this.bibleId = bibleId;
		this.app = SwingHelper.instance;
		this.state = BibleSession.instance;

		this.importer = new AudioFileImporter(this);
		String name = "";
		String bibleType = "";
		String directory = "";
		// A positive id prefills name, Bible type, directory and descriptor from the stored record.
		// With 0 the fields start empty, and a name is suggested on leaving the mode page.
		if (bibleId > 0) {
			SqlRowSet rows = state.sysDataDb.queryBibles(bibleId);
			if (rows.getRowCount2() > 0) {
				name = rows.getStringValue(0, "name");
				bibleType = rows.getStringValue(0, "bible_type");
				directory = rows.getStringValue(0, "directory");
				this.selectedDescriptor = rows.getStringValue(0, "audio_type");
			}
		}
		Container contentPane = getContentPane();
		this.bibleComboBox = new ComboBox();
		this.bibleComboBox.setEditable(true);
		this.bibleComboBox.addItem("", " ");
		for (int j = 0; j < this.state.bibleNames.size(); j++) {
			this.bibleComboBox.addItem(String.valueOf(this.state.bibleNames.get(j)));
		}

		// Sizes the combo as if its widest item were fifteen "A" characters; a missing method is
		// only logged, so construction still finishes.
		try {
			this.bibleComboBox.setPrototypeDisplayValue(SwingHelper.repeat("A", 15));
		} catch (NoSuchMethodError e) {
			SwingHelper.logException(e);
		}

		// The Bible type goes into the editable combo's editor, not its selection, so a value
		// absent from the name list still shows.
		if (!(SwingHelper.isEmpty(bibleType))) {
			this.bibleComboBox.getEditor().setItem(bibleType);
		}
		this.nameField = new TextInput(40, (byte) 0);
		if (!(SwingHelper.isEmpty(name))) {
			this.nameField.setText(name);
		}
		this.directoryField = new TextInput(30, (byte) 0);
		if (!(SwingHelper.isEmpty(directory))) {
			this.directoryField.setText(directory);
		}
		this.includeSubdirsBox = new JCheckBox(this.app.translate("Include subdirectories"), true);
		GridBagConstraints constraints = new GridBagConstraints();

		this.browseButton = new ActionButton("..");
		this.browseButton.setActionCommand(this.browseCommand);
		this.browseButton.addActionListener(this);
		Dimension buttonSize = new Dimension(21, 21);

		this.browseButton.setPreferredSize(buttonSize);
		this.browseButton.setMaximumSize(buttonSize);
		this.browseButton.setMinimumSize(buttonSize);
		this.messageArea = new EditorTextArea(6, 20);
		this.messageArea.setEditable(false);
		this.messageArea.setBackground((Color) UIManager.getDefaults().get("TextField.inactiveBackground"));
		JScrollPane messageScrollPane = new JScrollPane(this.messageArea);
		this.messageArea.setText(this.app.translate("Messages") + ":");
		this.mp3RadioButton = new AppRadioButton(this.app.translate("Every mp3 file contains exactly one chapter"), true);
		this.mp3RadioButton.addActionListener(this);
		this.descriptorRadioButton = new AppRadioButton(this.app.translate("With the help of file descriptor"), false);
		this.descriptorRadioButton.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(this.mp3RadioButton);
		group.add(this.descriptorRadioButton);
		// A stored descriptor makes descriptor mode the initial choice; the ButtonGroup keeps
		// exactly one of the two selected.
		if (!(SwingHelper.isEmpty(this.selectedDescriptor))) {
			this.descriptorRadioButton.setSelected(true);
		}
		this.descriptorComboBox = new ComboBox();
		AudioTrack track;
		// With no audio entries loaded, descriptor mode cannot be chosen at all.
		if (this.state.audios.size() != 0) {
			for (int k = 0; k < this.state.audios.size(); k++) {
				track = (AudioTrack) this.state.audios.get(k);
				this.descriptorComboBox.addItem(track.getAudioType());
			}
			if (!(SwingHelper.isEmpty(this.selectedDescriptor))) {
				this.descriptorComboBox.setSelectedItem(this.selectedDescriptor);
			}
		} else {
			this.descriptorRadioButton.setEnabled(false);
			this.descriptorComboBox.setEnabled(false);
		}
		// Runs after both branches, so the combo always starts disabled, even when a stored
		// descriptor preselected descriptor mode; only a click on the descriptor radio button
		// enables it.
		this.descriptorComboBox.setEnabled(false);
		String paragraph = this.app.translate("File descriptors determine the starting position of chapters and verses that are involved in the mp3 file.")
				+ "<br>";
		// wrapText at width 80 inside HTML lets the JLabel show several lines; the trailing br
		// separates the paragraph from what follows.
		String descriptorHtml = "<html><body>" + SwingHelper.wrapText(paragraph, 80) + "</body></html>";
		String text = this.app.translate("Here are some websites where audio-Bible sound files can be downloaded:");
		text = text + "<br>&nbsp;&nbsp;&nbsp;www.audiotreasure.com";
		text = text + "<br>&nbsp;&nbsp;&nbsp;www.faithcomesbyhearing.com";
		text = text + "<br>&nbsp;&nbsp;&nbsp;www.audiobiblia.hu";
		String websitesHtml = "<html><body>" + SwingHelper.wrapText(text, 80) + "</body></html>";
		paragraph = this.app.translate("Various audio-Bible sound files can be downloaded or purchased on different websites that can even be used in Bible Discovery software (if they have the proper format)")
				+ "<br>";
		text = paragraph + this.app.translate("Please give directory of mp3 sound files:");
		String directoryHtml = "<html><body>" + SwingHelper.wrapText(text, 80) + "</body></html>";
		JPanel descriptorPanel = new JPanel(new GridBagLayout());
		// One constraints object is reset and reused for every add; GridBagLayout keeps its own
		// copy on add, so later changes don't move components already placed.
		SwingHelper.resetConstraints(constraints);
		// Numeric GridBagConstraints values used throughout: anchor 13 is EAST and 17 is WEST;
		// fill 0 is NONE, 1 is BOTH and 2 is HORIZONTAL; gridwidth 0 is REMAINDER.
		constraints.anchor = 13;
		constraints.fill = 2;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		// Rows 1, 3, 4 and 5 only need to increase; empty rows between them take no height.
		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		descriptorPanel.add(this.mp3RadioButton, constraints);
		constraints.gridy = 3;
		constraints.gridx = 0;
		constraints.insets = new Insets(10, 0, 0, 0);
		descriptorPanel.add(this.descriptorRadioButton, constraints);
		constraints.gridy = 4;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 30, 0, 0);
		descriptorPanel.add(new JLabel(descriptorHtml), constraints);
		constraints.gridy = 5;
		constraints.gridx = 0;
		constraints.insets = new Insets(0, 30, 0, 0);
		constraints.fill = 0;
		constraints.weightx = 0.0D;
		constraints.anchor = 17;
		descriptorPanel.add(this.descriptorComboBox, constraints);
		JPanel directoryPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);

		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 15, 0, 0);
		// REMAINDER lets the explanatory label span the label, field and browse-button columns
		// below it.
		constraints.gridwidth = 0;
		constraints.fill = 2;
		directoryPanel.add(new JLabel(directoryHtml), constraints);
		constraints.fill = 0;
		// Back to single cells so "Directory:", the field and the browse button sit in columns 0,
		// 1 and 2 of one row.
		constraints.gridwidth = 1;
		constraints.gridy = 5;
		constraints.gridx = 0;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 15, 0, 0);
		constraints.anchor = 13;
		directoryPanel.add(new JLabel(this.app.translate("Directory") + ":"), constraints);
		constraints.anchor = 17;
		constraints.gridy = 5;
		constraints.gridx = 1;
		// The field alone gets horizontal weight, so extra dialog width goes to it and not to the
		// label or button.
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 5, 0, 5);
		constraints.fill = 2;
		directoryPanel.add(this.directoryField, constraints);
		constraints.fill = 0;
		constraints.gridy = 5;
		constraints.gridx = 2;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 0, 0, 15);
		directoryPanel.add(this.browseButton, constraints);
		constraints.gridy = 6;
		constraints.gridx = 0;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.gridwidth = 0;
		constraints.insets = new Insets(5, 15, 0, 0);
		directoryPanel.add(this.includeSubdirsBox, constraints);
		constraints.gridwidth = 1;
		constraints.gridy = 8;
		constraints.gridx = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 15, 0, 0);
		constraints.gridwidth = 0;
		constraints.fill = 2;
		directoryPanel.add(new JLabel(websitesHtml), constraints);
		constraints.fill = 0;
		constraints.gridwidth = 1;
		JPanel mp3Container = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 15, 0, 0);
		mp3Container.add(descriptorPanel, constraints);
		JPanel namePanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 5;
		constraints.gridx = 0;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 15, 15, 0);
		constraints.anchor = 13;
		namePanel.add(new JLabel(this.app.translate("Name") + ":"), constraints);
		constraints.anchor = 17;
		constraints.gridy = 5;
		constraints.gridx = 1;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(15, 5, 15, 0);
		namePanel.add(this.nameField, constraints);
		constraints.gridy = 7;
		constraints.gridx = 0;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.gridwidth = 0;
		constraints.insets = new Insets(15, 15, 0, 0);
		namePanel.add(new JLabel(this.app.translate("Which Bible do you want to connect the sound files?")),
				constraints);
		constraints.gridwidth = 1;
		constraints.gridy = 8;
		constraints.gridx = 0;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(5, 15, 0, 0);
		constraints.anchor = 13;
		namePanel.add(new JLabel(this.app.translate("Bible") + ":"), constraints);
		constraints.anchor = 17;
		constraints.gridy = 8;
		constraints.gridx = 1;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.insets = new Insets(5, 5, 0, 0);
		namePanel.add(this.bibleComboBox, constraints);
		JPanel directoryPage = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.5D;
		constraints.insets = new Insets(5, 15, 0, 0);
		constraints.anchor = 13;
		constraints.fill = 1;
		directoryPage.add(directoryPanel, constraints);
		constraints.fill = 0;
		constraints.anchor = 17;
		// Every page is assembled the same way: header, icon body around the page panel, a button
		// bar, all stacked into one card.
		JPanel directoryHeader = createLabelPanel(IconLibrary.getImport2Icon(), this.app.translate("Import"));
		JPanel directoryBody = createIconPanel(IconLibrary.getImportIcon(), directoryPage);
		// Commands end in the card name of their page, e.g. NEXT001 on page 001; actionPerformed
		// validates that page before showing the next.
		ActionButton directoryNextButton = new ActionButton(this.app.translate("Next"), SwingHelper.nextIcon(), "NEXT001");
		directoryNextButton.addActionListener(this);
		ActionButton directoryCancelButton = new ActionButton(this.app.translate("Cancel"), SwingHelper.cancelIcon(),
				"CANCEL001");
		directoryCancelButton.addActionListener(this);
		ObjectStack directoryButtons = new ObjectStack();
		directoryButtons.add(directoryNextButton);
		directoryButtons.add(directoryCancelButton);
		JPanel directoryCard = createStackPanel(directoryHeader, directoryBody, createButtonBar(directoryButtons, 110),
				600, 600);
		JPanel modePage = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.5D;
		constraints.insets = new Insets(5, 15, 0, 0);
		constraints.anchor = 13;
		constraints.fill = 1;
		modePage.add(mp3Container, constraints);
		constraints.fill = 0;
		constraints.anchor = 17;
		JPanel modeHeader = createLabelPanel(IconLibrary.getImport2Icon(), this.app.translate("Import"));
		JPanel modeBody = createIconPanel(IconLibrary.getImportIcon(), modePage);
		ActionButton modePreviousButton = new ActionButton(this.app.translate("Previous"), SwingHelper.previousIcon(), "PREVIOUS002");
		modePreviousButton.addActionListener(this);
		ActionButton modeNextButton = new ActionButton(this.app.translate("Next"), SwingHelper.nextIcon(), "NEXT002");
		modeNextButton.addActionListener(this);
		ActionButton modeCancelButton = new ActionButton(this.app.translate("Cancel"), SwingHelper.cancelIcon(),
				"CANCEL002");
		modeCancelButton.addActionListener(this);
		ObjectStack modeButtons = new ObjectStack();
		modeButtons.add(modePreviousButton);
		modeButtons.add(modeNextButton);
		modeButtons.add(modeCancelButton);
		JPanel modeCard = createStackPanel(modeHeader, modeBody, createButtonBar(modeButtons, 110),
				600, 600);
		JPanel namePage = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.5D;
		constraints.insets = new Insets(5, 15, 0, 0);
		constraints.anchor = 13;
		constraints.fill = 1;
		namePage.add(namePanel, constraints);
		constraints.fill = 0;
		constraints.anchor = 17;
		JPanel nameHeader = createLabelPanel(IconLibrary.getImport2Icon(), this.app.translate("Import"));
		JPanel nameBody = createIconPanel(IconLibrary.getImportIcon(), namePage);
		ActionButton namePreviousButton = new ActionButton(this.app.translate("Previous"), SwingHelper.previousIcon(), "PREVIOUS004");
		namePreviousButton.addActionListener(this);
		ActionButton nameNextButton = new ActionButton(this.app.translate("Next"), SwingHelper.nextIcon(), "NEXT004");
		nameNextButton.addActionListener(this);
		ActionButton nameCancelButton = new ActionButton(this.app.translate("Cancel"), SwingHelper.cancelIcon(),
				"CANCEL004");
		nameCancelButton.addActionListener(this);
		ObjectStack nameButtons = new ObjectStack();
		nameButtons.add(namePreviousButton);
		nameButtons.add(nameNextButton);
		nameButtons.add(nameCancelButton);
		JPanel nameCard = createStackPanel(nameHeader, nameBody, createButtonBar(nameButtons, 110),
				600, 600);
		JPanel messagePage = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 0.5D;
		constraints.insets = new Insets(5, 15, 0, 0);
		constraints.anchor = 13;
		constraints.fill = 1;
		messagePage.add(messageScrollPane, constraints);
		constraints.fill = 0;
		constraints.anchor = 17;
		JPanel messageHeader = createLabelPanel(IconLibrary.getImport2Icon(), this.app.translate("Import"));
		JPanel messageBody = createIconPanel(IconLibrary.getImportIcon(), messagePage);
		// The message page's buttons are fields because setControlsEnabled and ImportThread2
		// switch them on and off.
		this.previousButton = new ActionButton(this.app.translate("Previous"), SwingHelper.previousIcon(), "PREVIOUS099");
		this.previousButton.addActionListener(this);
		this.importButton = new ActionButton(this.app.translate("Import"), SwingHelper.saveIcon(), "NEXT099");
		this.importButton.addActionListener(this);
		this.closeButton = new ActionButton(this.app.translate("Close"), SwingHelper.cancelIcon(), "CANCEL099");
		this.closeButton.addActionListener(this);
		// Stop gets no explicit command and is matched by source; it stays disabled until an
		// import starts.
		this.stopButton = new ActionButton(this.app.translate("Stop"), SwingHelper.stopIcon());
		this.stopButton.setEnabled(false);
		this.stopButton.addActionListener(this);
		ObjectStack messageButtons = new ObjectStack();
		messageButtons.add(this.stopButton);
		messageButtons.add(this.previousButton);
		messageButtons.add(this.importButton);
		messageButtons.add(this.closeButton);
		JPanel messageCard = createStackPanel(messageHeader, messageBody, createButtonBar(messageButtons, 110),
				600, 600);
		// Wizard pages: directory, import mode, name and Bible, messages
		this.cardLayout = new CardLayout();
		this.cardPanel = new JPanel(this.cardLayout);
		// Card names are 001, 002, 004 and 099, so Next and Previous jump directly from 002 to 004
		// and back.
		this.cardPanel.add(directoryCard, "001");
		this.cardPanel.add(modeCard, "002");
		this.cardPanel.add(nameCard, "004");
		this.cardPanel.add(messageCard, "099");
		JPanel rootPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 1.0D;
		constraints.fill = 1;
		rootPanel.add(this.cardPanel, constraints);
		contentPane.add("Center", rootPanel);
		validate();
		// pack sizes the dialog for the largest card, since CardLayout's preferred size covers all
		// its cards.
		pack();
		SwingHelper.centerWindow(this);
		showCard("001");
		// This placement comes after centerWindow, so it decides the final position before the
		// size is fitted to the main frame.
		setLocationRelativeTo(BibleSession.mainFrame);
		SwingHelper.fitWindowToComponent(this, BibleSession.mainFrame, true, false);
	}

	private void showCard(String cardName) {
		if (cardName.equals("001")) {
		} 
		this.cardLayout.show(this.cardPanel, cardName);
	}

	/**
	 * Stop is always the opposite of the other controls, so during an import only Stop can be
	 * pressed; with Previous disabled, the earlier pages cannot be reached either.
	 */
	public final void setControlsEnabled(boolean enabled) {
		this.importButton.setEnabled(enabled);
		this.stopButton.setEnabled(!(enabled));
		this.previousButton.setEnabled(enabled);
		this.closeButton.setEnabled(enabled);
		this.bibleComboBox.setEnabled(enabled);
		this.directoryField.setEnabled(enabled);
		this.browseButton.setEnabled(enabled);
	}

	/**
	 * Appends at the document end with a leading newline, so the first message starts on the line
	 * after the "Messages:" heading. select with an end below the start collapses to a caret at
	 * the end of the text. A failure is shown in a dialog rather than thrown to the caller.
	 */
	public final void logMessage(String message) {
		try {
			this.messageArea.getDocument().insertString(this.messageArea.getDocument().getLength(), "\n" + message,
					null);

			this.messageArea.select(this.messageArea.getDocument().getLength(), 0);
		} catch (Exception e) {
			this.app.showException(e);
		}
	}

	/**
	 * Widget values are captured before dispatch, so every branch, and the import thread started
	 * from here, sees the values as they stood at this click.
	 */
	public final void actionPerformed(ActionEvent event) {
		try {
			String command = event.getActionCommand();
			this.bibleName = ((String) this.bibleComboBox.getEditor().getItem());
			if (this.bibleName == null) {
				this.bibleName = "";
			}
			this.bibleName = this.bibleName.trim();
			this.importName = this.nameField.getText();
			if (this.importName == null) {
				this.importName = "";
			}
			this.importName = this.importName.trim();
			this.directoryPath = this.directoryField.getText();
			if (this.directoryPath == null) {
				this.directoryPath = "";
			}
			this.directoryPath = this.directoryPath.trim();
			// Removes one pair of surrounding quotes from a pasted path, e.g. "C:\mp3\kjv" in
			// quotes becomes C:\mp3\kjv.
			if ((this.directoryPath.startsWith("\"")) && (this.directoryPath.endsWith("\""))) {
				this.directoryPath = this.directoryPath.substring(1, this.directoryPath.length() - 1);
			}
			// In one-chapter-per-file mode the descriptor becomes null even though the combo still
			// shows an item.
			this.selectedDescriptor = ((String) this.descriptorComboBox.getSelectedItem());
			if (this.mp3RadioButton.isSelected()) {
				this.selectedDescriptor = null;
			}
			// Cancel only hides the dialog and returns before any other branch runs.
			if ((command.equals("CANCEL001")) || (command.equals("CANCEL002")) || (command.equals("CANCEL003"))
					|| (command.equals("CANCEL004")) || (command.equals("CANCEL005")) || (command.equals("CANCEL006"))
					|| (command.equals("CANCEL099"))) {
				setVisible(false);
				return;
			}
			if (command.equals("NEXT001")) {
				if (SwingHelper.isEmpty(this.directoryPath)) {
					this.directoryField.requestFocus();
					this.app.showErrorDialog("", this.app.translate("You must fill in this field."));
					return;
				}
				// Only existence is checked, so a path to a plain file also passes. The normalised
				// path replaces directoryPath but not the field text, and the next event reads the
				// field again.
				this.directoryPath = SwingHelper.getSaveFilePath(this.directoryPath);
				File directory;
				if (!((directory = new File(this.directoryPath)).exists())) {
					this.directoryField.requestFocus();
					this.app.showErrorDialog("",
							this.app.translate("This path doesn't exist.") + " " + this.directoryPath);
					return;
				}
				showCard("002");
			}
			if (command.equals("PREVIOUS002")) {
				showCard("001");
			}
			if (command.equals("NEXT002")) {
				// Both validations run before the name suggestion, so an empty descriptor in
				// descriptor mode keeps the user on this page.
				if ((!(this.mp3RadioButton.isSelected())) && (!(this.descriptorRadioButton.isSelected()))) {
					this.mp3RadioButton.requestFocus();
					this.app.showError(this.app.translate("You must fill in this field."));
					return;
				}
				if ((this.descriptorRadioButton.isSelected()) && (SwingHelper.isEmpty(this.selectedDescriptor))) {
					this.descriptorComboBox.requestFocus();
					this.app.showError(this.app.translate("You must fill in this field."));
					return;
				}
				// Example: with bibleId 0, directory D:\audio\kjv and descriptor X, the last
				// backslash gives kjv, then kjv (X), capitalised to Kjv (X). A backslash is
				// preferred even if a slash comes later, so C:\a/b gives a/b. A path without
				// separators leaves the name untouched, and one ending in a separator with no
				// descriptor sets it to empty. The suggestion overwrites the name field each time
				// this page is left.
				if (this.bibleId == 0) {
					int separatorIndex;
					if ((separatorIndex = this.directoryPath.lastIndexOf("\\")) == -1) {
						separatorIndex = this.directoryPath.lastIndexOf("/");
					}
					String suggestedName;
					if (separatorIndex != -1) {
						suggestedName = this.directoryPath.substring(separatorIndex + 1);
						if (!(SwingHelper.isEmpty(this.selectedDescriptor))) {
							suggestedName = suggestedName + " (" + this.selectedDescriptor + ")";
						}
						if (!(SwingHelper.isEmpty(suggestedName))) {
							suggestedName = suggestedName.substring(0, 1).toUpperCase() + suggestedName.substring(1);
						}
						this.nameField.setText(suggestedName);
					}
				}
				showCard("004");
			}
			if (command.equals("PREVIOUS004")) {
				showCard("002");
			}
			// The Bible is checked before the name, so focus lands on the first empty field in
			// that order.
			if (command.equals("NEXT004")) {
				if (SwingHelper.isEmpty(this.bibleName)) {
					this.bibleComboBox.requestFocus();
					this.app.showError(this.app.translate("You must fill in this field."));
					return;
				}
				if (SwingHelper.isEmpty(this.importName)) {
					this.nameField.requestFocus();
					this.app.showError(this.app.translate("You must fill in this field."));
					return;
				}
				showCard("099");
			}
			if (command.equals("PREVIOUS099")) {
				showCard("004");
			}
			// Controls are disabled before the thread starts so a second click cannot start a
			// parallel import; the thread re-enables only Close when it ends.
			if (command.equals("NEXT099")) {
				setControlsEnabled(false);
				new ImportThread2(this).start();
			}
			if (event.getSource() == this.closeButton) {
				setVisible(false);
			}
			// Only raises the flag; ImportThread2 reports an abort once importFiles has returned.
			if (event.getSource() == this.stopButton) {
				this.aborted = true;
			}
			if ((event.getActionCommand().equals(this.browseCommand))) {
				if ((this.fileChooser == null)) {
					// Mode 1 is DIRECTORIES_ONLY, so only folders can be chosen.
					this.fileChooser = new JFileChooser(SwingHelper.getDefaultDirectory2());
					this.fileChooser.setFileSelectionMode(1);
				}
				String startDirectory = this.directoryField.getText();
				// Start folder is the typed text; if the field is empty, the default directory,
				// and if that is empty too, the working directory. The assignment inside the
				// condition runs only when the field is empty, because && short-circuits.
				if (("".equals(startDirectory)) && (SwingHelper.isEmpty(startDirectory = SwingHelper.getDefaultDirectory2()))) {
					startDirectory = SwingHelper.normalizePath(new File(".").getAbsolutePath());
				}
				this.fileChooser.setCurrentDirectory(new File(startDirectory));
				// Any result other than APPROVE_OPTION (0) leaves the field as it was.
				if (this.fileChooser.showOpenDialog(this) != 0) {
					return;
				}
				File selectedFile = this.fileChooser.getSelectedFile();
				String selectedPath = selectedFile.getPath();
				// Only the field changes; directoryPath picks up the new value on the next event.
				this.directoryField.setText(selectedPath);
			}
			if (event.getSource() == this.mp3RadioButton) {
				this.descriptorComboBox.setEnabled(false);
			}
			// Every other event ends here, so the combo is enabled only by a click on the
			// descriptor radio button.
			if (event.getSource() != this.descriptorRadioButton) {
				return;
			}
			this.descriptorComboBox.setEnabled(true);
		} catch (Exception e) {
			this.app.showException(e);
		}
	}
}
