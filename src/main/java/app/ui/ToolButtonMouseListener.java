/*
 * Drives a ToolButton's borders from mouse events: press shows the lowered bevel, hover the raised
 * one, and release or exit the resting border. When the button is disabled, every event falls back
 * to the empty border, so no bevel appears.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ToolButtonMouseListener extends MouseAdapter
{
	private ToolButton button;

	public ToolButtonMouseListener(ToolButton button) 
	{
		this.button = button;
	}


	public final void mouseClicked(final MouseEvent event) {}


	public final void mousePressed(final MouseEvent event) 
	{
		if(button.isEnabled())
		{
			button.setBorder(button.pressedBorder);
		}
		else 
		{
			button.setBorder(button.emptyBorder);
		}
	}


	/**
	 * Release restores the resting border even while the pointer is still over the button, so the
	 * rollover bevel returns only on the next entry.
	 */
	public final void mouseReleased(final MouseEvent event) 
	{
		if(button.isEnabled())
		{
			button.setBorder(button.defaultBorder);
		}

		else 
		{
			button.setBorder(button.emptyBorder);
		}
	}


	public final void mouseEntered(final MouseEvent event) 
	{
		if(button.isEnabled())
		{
			button.setBorder(button.rolloverBorder);
		}
		else 
		{
			button.setBorder(button.emptyBorder);
		}
	}


	public final void mouseExited(final MouseEvent event) 
	{
		if(button.isEnabled())
		{
			button.setBorder(button.defaultBorder);
		}
		else 
		{
			button.setBorder(button.emptyBorder);
		}
	}
}
