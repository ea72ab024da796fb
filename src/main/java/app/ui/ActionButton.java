/*
 * A JButton whose size is fixed at creation: the preferred size worked out from its text and icon
 * becomes its preferred, maximum and minimum size, and an optional action command is set.
 */
package app.ui;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;

public final class ActionButton extends JButton {
	public ActionButton(String text) {
		this(text, null, null);
	}

	public ActionButton(String text, Icon icon) {
		this(text, icon, null);
	}

	public ActionButton(String text, Icon icon, String actionCommand) {
		super(text, icon);
		ActionButton button = this;
		// This is measured once, from the text and icon given here, so a later text change will
		// not resize the button.
		Dimension dimension = new Dimension(button.getPreferredSize().width, button.getPreferredSize().height);
		button.setPreferredSize(dimension);
		button.setMaximumSize(dimension);
		button.setMinimumSize(dimension);
		if (actionCommand != null) {
			setActionCommand(actionCommand);
		}
	}
}
