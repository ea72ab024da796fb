/*
 * A Swing border that paints a two-pixel bevel on selected edges. On top and left, a white outer
 * line sits over a light-gray inner one; on bottom and right, a gray outer line sits over a white
 * inner one. The two-argument constructor enables top and bottom only.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public final class BevelBorder2 implements Border
{
	private Color highlight = Color.white;
 	private Color shadow = Color.gray;
 	private Color lightShadow = Color.lightGray;

 	/**
 	 * Fields a constructor does not set stay false, so the two-argument form never draws left or
 	 * right.
 	 */
 	private boolean top;
 	private boolean bottom;
 	private boolean left;
 	private boolean right;

 	public BevelBorder2(boolean top, boolean bottom) 
 	{
  		super();
  
 		this.top = top;
 		this.bottom = bottom;
 	}

 	// The arguments are ignored; this border always draws only the left edge
 	public BevelBorder2(boolean top, boolean bottom, boolean left, boolean right) 
 	{
  		super();
  
 		this.top = false;
 		this.bottom = false;
 		this.left = true;
 		this.right = false;
 	}

 	/**
 	 * A fixed 2 pixels on every side, matching the two-pixel lines, whether or not that edge is
 	 * drawn.
 	 */
 	public final Insets getBorderInsets(Component component) {
    	return (new Insets(2,2,2,2));
 	}

 	public final boolean isBorderOpaque() {
    	return (true);
 	}

 	public final void paintBorder(Component component, Graphics g, int x, int y, int width, int height)
 	{
		 // The decrement makes x+width and y+height the last pixel column and row, e.g. a border
		 // 20 pixels tall draws its bottom line at y+19.
		 width--;
  		 height--;
		 
 		if (this.top)
  		{
   			g.setColor(this.highlight);
   			g.drawLine(x, y, x+width, y);
   			g.setColor(this.lightShadow);
   			// This second line is at y+1, one row inside the painted area.
   			g.drawLine(x, y+1, x+width, y+1);
  		}
 		if (this.left)
  		{
   			g.setColor(this.highlight);
   			g.drawLine(x, y, x, y+height);
   			g.setColor(this.lightShadow);
   			g.drawLine(x+1, y, x+1, y+height);
  		}
 		if (this.bottom)
  		{
   			g.setColor(this.shadow);
   			g.drawLine(x, y+height, x+width, y+height);
   			g.setColor(this.highlight);
   			// Likewise, y+height-1 is one row inside the area.
   			g.drawLine(x, y+height-1, x+width, y+height-1);
  		}
 		if (this.right)
  		{
   			g.setColor(this.shadow);
   			g.drawLine(x+width, y, x+width, y+height);
   			g.setColor(this.highlight);
   			g.drawLine(x+width-1, y, x+width-1, y+height);
  		}
 	}
}
