/*
 * Flat toolbar button that shows no visible frame at rest and a bevel border while hovered or
 * pressed. Its ToolButtonMouseListener swaps between the public border fields as the mouse moves.
 * The button never takes focus, has a one-pixel margin and, when given an icon, is fixed to the
 * icon's size. userData is a free slot that callers can attach to the button.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ToolButton extends JButton 
{
	public Border rolloverBorder;
	public Border pressedBorder;
	public Border emptyBorder;
	public Border defaultBorder;
	private boolean armed = false;
	private boolean rollover = false;

	public Object userData = null;


	public ToolButton(String toolTip, ImageIcon icon) 
	{
		this(toolTip, icon, null);
	}


	public ToolButton(String toolTip, ImageIcon icon, String actionCommand) 
	{
		super("", icon);
		// Raised bevel for hover and lowered bevel for press; emptyBorder is the resting border,
		// with a 2-pixel inset and nothing drawn.
		rolloverBorder = new BevelBorder(BevelBorder.RAISED);
		pressedBorder = new BevelBorder(BevelBorder.LOWERED);
		emptyBorder = new EmptyBorder(2, 2, 2, 2);
		defaultBorder = emptyBorder;
		Insets margins = new Insets(1, 1, 1, 1);
		this.setMargin(margins);

		this.setToolTipText(toolTip);
		addMouseListener(new ToolButtonMouseListener(this));
		this.setRequestFocusEnabled(false);
		this.setBorder(defaultBorder);

		if(actionCommand != null)
		{
			setActionCommand(actionCommand);
		}

		// The button is sized exactly to its icon
		if(icon != null)
		{
			int width = icon.getIconWidth(),
				height = icon.getIconHeight();
			Dimension size = new Dimension(width, height);
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
		}
	}


	/**
	 * JButton's constructor calls init before this class's fields are assigned, so defaultBorder
	 * is still null here; the constructor sets the border again afterwards.
	 */
	protected void init(String text, Icon icon) 
	{
		super.init(text, icon);
		resetBorder();
		repaint();
	}


	public final void resetBorder() 
	{
		this.setBorder(defaultBorder);
	}


	public boolean isFocusTraversable() 
	{
		return false;
	}


	protected void fireActionPerformed(ActionEvent event) 
	{
		super.fireActionPerformed(event);
	}
}
