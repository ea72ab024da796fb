/*
 * A modal dialog that chooses which module is used by default for Hebrew and Greek Strong numbers,
 * for words and for commentaries. The constructor fills four combo boxes from the session's
 * dictionary list and selects in each the value stored in the user properties. The Ok button
 * writes the four selections back under the same property keys, while Cancel only hides the
 * dialog. Nothing is saved until Ok is pressed.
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

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.ui.ActionButton;
import app.ui.ComboBox;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

public final class DefaultDictionaryDialog extends EscapeDialog implements ActionListener {

	private ActionButton okButton;
	private ActionButton cancelButton;
	private ComboBox hebrewCombo;
	private ComboBox greekCombo;
	private ComboBox wordCombo;
	private ComboBox commentaryCombo;
	/**
	 * Shared helper that supplies every translated label and shows exceptions raised in the action
	 * handler.
	 */
	private SwingHelper translator = SwingHelper.instance;
	/**
	 * Session singleton that holds the module list read here, plus the user properties read in the
	 * constructor and written on Ok.
	 */
	private BibleSession settings = BibleSession.instance;

	public DefaultDictionaryDialog() {
		// The third argument makes the dialog modal, and the session's main frame owns it.
		super(BibleSession.mainFrame, SwingHelper.instance.translate("Default dictionaries"), true);
		Container pane = getContentPane();
		
		hebrewCombo = new ComboBox();
		greekCombo = new ComboBox();
		wordCombo = new ComboBox();
		commentaryCombo = new ComboBox();
		// A 40-character prototype fixes the width of each combo, so its size does not depend on
		// the longest module name.
		hebrewCombo.setPrototypeDisplayValue(SwingHelper.repeat("X", 40));
		greekCombo.setPrototypeDisplayValue(SwingHelper.repeat("X", 40));
		wordCombo.setPrototypeDisplayValue(SwingHelper.repeat("X", 40));
		commentaryCombo.setPrototypeDisplayValue(SwingHelper.repeat("X", 40));
		// In every combo, entry 0 is "None" with key "-" and entry 1 is "Default" with the empty
		// key; module names are added after these two.
		hebrewCombo.addItem("-", translator.translate("None"));
		greekCombo.addItem("-", translator.translate("None"));
		wordCombo.addItem("-", translator.translate("None"));
		commentaryCombo.addItem("-", translator.translate("None"));
		hebrewCombo.addItem("", translator.translate("Default"));
		greekCombo.addItem("", translator.translate("Default"));
		wordCombo.addItem("", translator.translate("Default"));
		commentaryCombo.addItem("", translator.translate("Default"));
		// Default is selected before the stored value is applied below.
		hebrewCombo.setSelectedIndex(1);
		greekCombo.setSelectedIndex(1);
		wordCombo.setSelectedIndex(1);
		commentaryCombo.setSelectedIndex(1);
		// A module whose path is "STRONG" goes into the Hebrew combo if isDirty is true, into the
		// Greek combo if isEnabled is true, so into both, one or neither. Any other module goes
		// into the commentary combo if it is loaded, otherwise into the word combo. Key and label
		// are both the module name.
		for (int i = 0; i < settings.dictionaries.size(); i++) {
			DatabaseInfo module = (DatabaseInfo)settings.dictionaries.get(i);
			if (module == null) continue; // a module deleted until the restart
			if ("STRONG".equals(module.getPath())) {
				if (module.isDirty())
					hebrewCombo.addItem(module.getName(), module.getName());
				if (module.isEnabled())
					greekCombo.addItem(module.getName(), module.getName());			
			} else if (module.isLoaded()) {
				commentaryCombo.addItem(module.getName(), module.getName());
			} else {
				wordCombo.addItem(module.getName(), module.getName());
			}
		}
		
		String currentValue;
		// The fallback is the empty string, which is the key given to the Default entry.
		currentValue = settings.userProps.getPropertyOr("DICTIONARY_SELECTION_HEBREW1", "");
		hebrewCombo.setSelectedItem(currentValue);
		currentValue = settings.userProps.getPropertyOr("DICTIONARY_SELECTION_GREEK1", "");
		greekCombo.setSelectedItem(currentValue);
		currentValue = settings.userProps.getPropertyOr("DICTIONARY_SELECTION_WORD1", "");
		wordCombo.setSelectedItem(currentValue);
		currentValue = settings.userProps.getPropertyOr("DICTIONARY_SELECTION_CMT1", "");
		commentaryCombo.setSelectedItem(currentValue);
		
		// One constraints object is reused for every panel, so each field an add call relies on is
		// set again before that call.
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel panel1 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;				
		// The label sits in column 0 with weightx 0 and the combo in column 1 with weightx 1, so
		// any extra width goes to the combo.
		constraints.insets = new Insets(10, 20, 0, 20);
		panel1.add(new JLabel(translator.translate("Hebrew")), constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.weightx = 1;		
		constraints.insets = new Insets(10, 5, 0, 20);
		panel1.add(hebrewCombo, constraints);
		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.weightx = 0;				
		constraints.insets = new Insets(20, 20, 10, 20);
		panel1.add(new JLabel(translator.translate("Greek")), constraints);
		constraints.gridy = 1;
		constraints.gridx = 1;
		constraints.weightx = 1;		
		constraints.insets = new Insets(20, 5, 10, 20);
		panel1.add(greekCombo, constraints);
		
		TitledBorder titledBorder1 = new TitledBorder(translator.translate("Dictionary selection for Strong numbers"));
		// The titled border is wrapped around the panel's existing border instead of replacing it.
		panel1.setBorder(BorderFactory.createCompoundBorder(titledBorder1, panel1.getBorder()));
		
		JPanel panel2 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;				
		constraints.insets = new Insets(10, 20, 0, 20);
		panel2.add(new JLabel(translator.translate("Word")), constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.weightx = 1;		
		constraints.insets = new Insets(10, 5, 0, 20);
		panel2.add(wordCombo, constraints);
		TitledBorder titledBorder2 = new TitledBorder(translator.translate("Dictionary selection for words")); 
		panel2.setBorder(BorderFactory.createCompoundBorder(titledBorder2, panel2.getBorder()));
		
		JPanel panel3 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weighty = 0;
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;				
		constraints.insets = new Insets(10, 20, 0, 20);
		panel3.add(new JLabel(translator.translate("Commentary")), constraints);
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.weightx = 1;		
		constraints.insets = new Insets(10, 5, 0, 20);
		panel3.add(commentaryCombo, constraints);
		TitledBorder titledBorder3 = new TitledBorder(translator.translate("Commentaries")); 
		panel3.setBorder(BorderFactory.createCompoundBorder(titledBorder3, panel3.getBorder()));
		
		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		okButton = new ActionButton(translator.translate("Ok"), SwingHelper.okIcon());
		actionPanel.add(okButton);
		cancelButton = new ActionButton(translator.translate("Cancel"), SwingHelper.cancelIcon());
		actionPanel.add(cancelButton);
		// Both buttons get the wider of the two preferred widths, with Ok's height, as their
		// preferred, minimum and maximum size, so they stay the same size.
		int preferredButtonWidth = okButton.getPreferredSize().width;
		if (preferredButtonWidth < cancelButton.getPreferredSize().width)
			preferredButtonWidth = cancelButton.getPreferredSize().width;
		Dimension buttonSize = new Dimension(preferredButtonWidth, okButton.getPreferredSize().height);
		okButton.setPreferredSize(buttonSize);
		okButton.setMaximumSize(buttonSize);
		okButton.setMinimumSize(buttonSize);
		cancelButton.setPreferredSize(buttonSize);
		cancelButton.setMaximumSize(buttonSize);
		cancelButton.setMinimumSize(buttonSize);
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.insets = new Insets(15, 15, 0, 15);
		constraints.fill = GridBagConstraints.BOTH;
		mainPanel.add(panel1, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.insets = new Insets(15, 15, 0, 15);
		constraints.fill = GridBagConstraints.BOTH;
		mainPanel.add(panel2, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridy = 2;
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.insets = new Insets(15, 15, 0, 15);
		constraints.fill = GridBagConstraints.BOTH;
		mainPanel.add(panel3, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		// The button row uses gridy 10 and spans the remaining columns. GridBagLayout gives empty
		// rows no height, so the row sits directly below the three panels.
		constraints.gridy = 10;
		constraints.gridx = 0;
		constraints.weighty = 0;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(15, 20, 5, 20);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(actionPanel, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;

		// The dialog itself handles both buttons, telling them apart by the event source in
		// actionPerformed.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		pane.add("Center", mainPanel);
		pack();
		SwingHelper.centerWindow(this);
		// This call runs after centerWindow, so the position relative to the main frame is the one
		// that takes effect.
		setLocationRelativeTo(BibleSession.mainFrame);		
	}

	/**
	 * An exception from reading or storing a selection is shown through the translator instead of
	 * being passed on to Swing.
	 */
	public final void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				// The selected item is cast to String, so every item these combos return must be a
				// String, such as "-" for None or "" for Default.
				String value = (String)hebrewCombo.getSelectedItem();
				settings.userProps.setProperty("DICTIONARY_SELECTION_HEBREW1", value);
				value = (String)greekCombo.getSelectedItem();
				settings.userProps.setProperty("DICTIONARY_SELECTION_GREEK1", value);
				value = (String)wordCombo.getSelectedItem();
				settings.userProps.setProperty("DICTIONARY_SELECTION_WORD1", value);
				value = (String)commentaryCombo.getSelectedItem();
				settings.userProps.setProperty("DICTIONARY_SELECTION_CMT1", value);
				// The dialog is hidden only after all four properties are set; if a call throws,
				// the dialog stays open.
				setVisible(false);
			}
			if (e.getSource() == cancelButton) {
				setVisible(false);
			}
		} catch (Exception _ex) {
			translator.showException(_ex);
		}
	}
	

}
