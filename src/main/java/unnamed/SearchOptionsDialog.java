/*
 * A dialog for choosing how search results are arranged: up to four grouping levels, an expanding
 * level and a sort order. The constructor fills every combo with code keys paired with translated
 * labels, lays them out in a grid, packs the window and centres it. restoreSelection loads stored
 * settings into the combos, and showCentered displays the dialog. The Ok and Cancel handlers set
 * accepted and hide the dialog, after which getGroupingLevels, getExpandLevel and getSortOrder
 * return the chosen keys, not the labels. The level combos also report to actionPerformed, which
 * warns whenever STEM is picked.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.ui.ActionButton;
import app.ui.ComboBox;
import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class SearchOptionsDialog extends EscapeDialog implements ActionListener {

	private Container           contentPane;
	private ActionButton        okButton;
	private ActionButton        cancelButton;
	/**
	 * Set to true only at the end of the constructor, after the dialog has been packed and
	 * centred.
	 */
	boolean                     ready         = false;
	/**
	 * Set to true by Ok and to false by Cancel in actionPerformed.
	 */
	boolean                     accepted      = false;
	/**
	 * Each level combo pairs a code key such as BOOK or VERSE with a translated label;
	 * getSelectedItem returns the key, which is what the getters compare and return.
	 */
	private ComboBox            level1Combo;
	private ComboBox            level2Combo;
	private ComboBox            level3Combo;
	private ComboBox            level4Combo;
	private ComboBox            expandCombo;
	private ComboBox            sortCombo;
	private SwingHelper resourceManager;


	public SearchOptionsDialog(Container top) {
		// The parent is the frame that contains top, as found by JOptionPane.getFrameForComponent,
		// and the title is empty.
		super(JOptionPane.getFrameForComponent(top), "", true);
		setResizable(false);
		resourceManager = SwingHelper.instance;

		contentPane = getContentPane();

		level1Combo = new ComboBox();
		// The blank first entry has the key "", which getGroupingLevels skips, so a level left
		// blank adds nothing to the result.
		level1Combo.addItem("", " ");
		level1Combo.addItem("STEM", resourceManager.translate("Stem"));
		level1Combo.addItem("WORD", resourceManager.translate("Word"));
		level1Combo.addItem("STRONG", resourceManager.translate("Strong's number"));
		level1Combo.addItem("STRONG2", resourceManager.translate("Strong's number") + "-" + resourceManager.translate("All"));
		level1Combo.addItem("OLD_NEW", resourceManager.translate("Old Testament") + "/" + resourceManager.translate("New Testament"));
		level1Combo.addItem("BOOK", resourceManager.translate("Book"));
		level1Combo.addItem("CHAPTER", resourceManager.translate("Chapter"));
		level1Combo.addItem("VERSE", resourceManager.translate("Verse"));

		level2Combo = new ComboBox();
		level2Combo.addItem("", " ");
		level2Combo.addItem("STEM", resourceManager.translate("Stem"));
		level2Combo.addItem("WORD", resourceManager.translate("Word"));
		level2Combo.addItem("STRONG", resourceManager.translate("Strong"));
		level2Combo.addItem("STRONG2", resourceManager.translate("Strong's number") + "-" + resourceManager.translate("All"));
		level2Combo.addItem("OLD_NEW", resourceManager.translate("Old Testament") + "/" + resourceManager.translate("New Testament"));
		level2Combo.addItem("BOOK", resourceManager.translate("Book"));
		level2Combo.addItem("CHAPTER", resourceManager.translate("Chapter"));
		level2Combo.addItem("VERSE", resourceManager.translate("Verse"));

		level3Combo = new ComboBox();
		level3Combo.addItem("", " ");
		level3Combo.addItem("STEM", resourceManager.translate("Stem"));
		level3Combo.addItem("WORD", resourceManager.translate("Word"));
		level3Combo.addItem("STRONG", resourceManager.translate("Strong"));
		level3Combo.addItem("STRONG2", resourceManager.translate("Strong's number") + "-" + resourceManager.translate("All"));
		level3Combo.addItem("OLD_NEW", resourceManager.translate("Old Testament") + "/" + resourceManager.translate("New Testament"));
		level3Combo.addItem("BOOK", resourceManager.translate("Book"));
		level3Combo.addItem("CHAPTER", resourceManager.translate("Chapter"));
		level3Combo.addItem("VERSE", resourceManager.translate("Verse"));

		level4Combo = new ComboBox();
		level4Combo.addItem("", " ");
		level4Combo.addItem("STEM", resourceManager.translate("Stem"));
		level4Combo.addItem("WORD", resourceManager.translate("Word"));
		level4Combo.addItem("STRONG", resourceManager.translate("Strong"));
		level4Combo.addItem("STRONG2", resourceManager.translate("Strong's number") + "-" + resourceManager.translate("All"));
		level4Combo.addItem("OLD_NEW", resourceManager.translate("Old Testament") + "/" + resourceManager.translate("New Testament"));
		level4Combo.addItem("BOOK", resourceManager.translate("Book"));
		level4Combo.addItem("CHAPTER", resourceManager.translate("Chapter"));
		level4Combo.addItem("VERSE", resourceManager.translate("Verse"));

		// The level combos are wired to this dialog only for the STEM warning; restoreSelection
		// detaches them while it sets values.
		level1Combo.addActionListener(this);
		level2Combo.addActionListener(this);
		level3Combo.addActionListener(this);
		level4Combo.addActionListener(this);

		expandCombo = new ComboBox();
		// The keys run from 1 to 4, but getExpandLevel returns key minus one and restoreSelection
		// selects by index, so outside code sees 0 to 3: choosing " 3 " gives key 3 and a return
		// value of 2.
		expandCombo.addItem(new Integer(1), " 1 ");
		expandCombo.addItem(new Integer(2), " 2 ");
		expandCombo.addItem(new Integer(3), " 3 ");
		expandCombo.addItem(new Integer(4), " 4 ");

		sortCombo = new ComboBox();
		// NAME and HIT are the keys that getSortOrder returns and restoreSelection expects.
		sortCombo.addItem("NAME", resourceManager.translate("Name"));
		sortCombo.addItem("HIT", resourceManager.translate("Hit"));

		// buttons
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		okButton = new ActionButton(resourceManager.translate("Ok"), SwingHelper.okIcon());
		okButton.addActionListener(this);
		buttons.add(okButton);
		cancelButton = new ActionButton(resourceManager.translate("Cancel"), SwingHelper.cancelIcon());
		cancelButton.addActionListener(this);
		buttons.add(cancelButton);

		// give both buttons the same size
		int maxwidth = okButton.getPreferredSize().width;
		if (maxwidth < cancelButton.getPreferredSize().width) maxwidth = cancelButton.getPreferredSize().width;
		// The width is the larger of the two preferred widths and the height is the Ok button's;
		// pinning preferred, minimum and maximum sizes keeps FlowLayout from sizing the buttons
		// apart.
		Dimension buttonsize = new Dimension(maxwidth, okButton.getPreferredSize().height);
		okButton.setPreferredSize(buttonsize);
		okButton.setMaximumSize(buttonsize);
		okButton.setMinimumSize(buttonsize);
		cancelButton.setPreferredSize(buttonsize);
		cancelButton.setMaximumSize(buttonsize);
		cancelButton.setMinimumSize(buttonsize);

		// define constraints
		GridBagConstraints constraints = new GridBagConstraints();

		JPanel main = new JPanel(new GridBagLayout());
		// grouping, expand and sort
		SwingHelper.resetConstraints(constraints);
		// Row numbers start at 9 and skip values, and GridBagLayout uses only their order, so the
		// unused rows take no space.
		constraints.weighty = 0;
		constraints.weightx = 1;
		// The heading and the four level combos span both columns.
		constraints.gridwidth = 2;
		constraints.gridy = 9;
		constraints.gridx = 0;
		constraints.insets = new Insets(10, 10, 10, 10);
		main.add(new JLabel(resourceManager.translate("Please choose grouping levels:")), constraints);
		constraints.gridy = 10;
		constraints.gridx = 0;
		// Each lower level moves its left inset in by 10 and its right inset by 10 (10/40, 20/30,
		// 30/20, 40/10), so the combos step right like tree levels while keeping the same total
		// width.
		constraints.insets = new Insets(2, 10, 2, 40);
		// constraints is reused for every component, so HORIZONTAL fill is set just for each combo and
		// reset to NONE after it.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		main.add(level1Combo, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridy = 11;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 20, 2, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		main.add(level2Combo, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridy = 12;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 30, 2, 20);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		main.add(level3Combo, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridy = 13;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 40, 2, 10);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		main.add(level4Combo, constraints);
		constraints.fill = GridBagConstraints.NONE;

		constraints.gridy = 14;
		constraints.gridx = 0;
		constraints.insets = new Insets(20, 10, 2, 10);
		// The expanding and sort rows drop to one column each, with the label in column 0 and the
		// combo in column 1.
		constraints.gridwidth = 1;
		main.add(new JLabel(resourceManager.translate("Expanding level") + ":"), constraints);
		constraints.gridy = 14;
		constraints.gridx = 1;
		constraints.insets = new Insets(20, 10, 2, 40);
		constraints.gridwidth = 1;
		main.add(expandCombo, constraints);

		constraints.gridy = 15;
		constraints.gridx = 0;
		constraints.insets = new Insets(2, 10, 10, 10);
		constraints.gridwidth = 1;
		main.add(new JLabel(resourceManager.translate("Sort order") + ":"), constraints);
		constraints.gridy = 15;
		constraints.gridx = 1;
		constraints.insets = new Insets(2, 10, 10, 40);
		constraints.gridwidth = 1;
		main.add(sortCombo, constraints);

		// button row
		constraints.gridy = 20;
		constraints.gridx = 0;
		constraints.weighty = 0;
		constraints.weightx = 1;
		// REMAINDER lets the button panel take the rest of the row, and HORIZONTAL fill stretches
		// it so FlowLayout centres the buttons across the full width.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(20, 20, 3, 20);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		main.add(buttons, constraints);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;

		// "Center" is the BorderLayout position name, which is how a dialog's content pane lays
		// out by default.
		contentPane.add("Center", main);
		validate();
		// The dialog is packed to its final size before centerWindow positions it, so centring
		// uses that size.
		pack();

		SwingHelper.centerWindow(this);
		ready = true;

	}


	public final void restoreSelection(ObjectStack levels, int expandLevel, String sortOrder) {
		// Listeners are removed so that selecting stored values does not set off the STEM warning
		// in actionPerformed; the expand and sort combos have none, so they are set after the
		// listeners are re-added.
		level1Combo.removeActionListener(this);
		level2Combo.removeActionListener(this);
		level3Combo.removeActionListener(this);
		level4Combo.removeActionListener(this);
		// Only the first four levels are applied and any further entries are ignored; combos
		// beyond levels.size() keep whatever they showed before.
		for (int i = 0; i < levels.size(); i++) {
			String level = (String) levels.get(i);
			if (i == 0) {
				level1Combo.setSelectedItem(level);
			} else if (i == 1) {
				level2Combo.setSelectedItem(level);
			} else if (i == 2) {
				level3Combo.setSelectedItem(level);
			} else if (i == 3) {
				level4Combo.setSelectedItem(level);
			}
		}
		level1Combo.addActionListener(this);
		level2Combo.addActionListener(this);
		level3Combo.addActionListener(this);
		level4Combo.addActionListener(this);
		// expandLevel is an index that matches getExpandLevel, so 0 selects " 1 ".
		expandCombo.setSelectedIndex(expandLevel);
		sortCombo.setSelectedItem(sortOrder);
	}


	// results
	public final ObjectStack getGroupingLevels() {
		// The keys of levels 1 to 4 are gathered in order and null or blank ones are skipped, so a
		// blank middle level leaves no gap: BOOK, blank, VERSE gives BOOK, VERSE.
		ObjectStack result = new ObjectStack();
		String level;
		if ((level = (String) level1Combo.getSelectedItem()) != null) if (!"".equals(level)) result.add(level);
		if ((level = (String) level2Combo.getSelectedItem()) != null) if (!"".equals(level)) result.add(level);
		if ((level = (String) level3Combo.getSelectedItem()) != null) if (!"".equals(level)) result.add(level);
		if ((level = (String) level4Combo.getSelectedItem()) != null) if (!"".equals(level)) result.add(level);
		return result;
	}


	public final int getExpandLevel() {
		// The keys run from 1 to 4, so the result runs from 0 to 3: picking " 2 " returns 1.
		return (((Integer) expandCombo.getSelectedItem()).intValue() - 1);
	}

	public final String getSortOrder() {
		// The result is the key NAME or HIT, never the translated label.
		return (String) sortCombo.getSelectedItem();
	}


	public final void showCentered(Component component) {
		// The dialog is placed over component, which replaces the centring done in the
		// constructor, and then shown.
		setLocationRelativeTo(component);
		setVisible(true);
	}


	public final void actionPerformed(ActionEvent evt) {
		// Each source check stands alone rather than using else, and an event matches at most one
		// of them; any exception is shown through SwingHelper instead of reaching the event
		// thread.
		try {
			if (evt.getSource() == okButton) {
				setVisible(false);
				accepted = true;
			}
			if (evt.getSource() == cancelButton) {
				setVisible(false);
				accepted = false;
			}

			// add a warning for stem grouping
			if (evt.getSource() == level1Combo && "STEM".equals(level1Combo.getSelectedItem())) resourceManager.showMessage("", resourceManager.translate("This function is under development."), this);
			if (evt.getSource() == level2Combo && "STEM".equals(level2Combo.getSelectedItem())) resourceManager.showMessage("", resourceManager.translate("This function is under development."), this);
			if (evt.getSource() == level3Combo && "STEM".equals(level3Combo.getSelectedItem())) resourceManager.showMessage("", resourceManager.translate("This function is under development."), this);
			if (evt.getSource() == level4Combo && "STEM".equals(level4Combo.getSelectedItem())) resourceManager.showMessage("", resourceManager.translate("This function is under development."), this);
		} catch (Exception exc) {
			resourceManager.showException(exc);
		}
	}
}
