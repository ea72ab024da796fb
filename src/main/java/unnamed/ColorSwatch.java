package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;

import app.ui.ToolButton;

/**
 * A swatch showing a color.
 * The swatch can either be a bar along the bottom of the button, or the
 * whole of the button.
 * 
 *
 */
public final class ColorSwatch extends ToolButton {
  
  Color swatchColor;
  private boolean outlined;
  
  public ColorSwatch(String command,ImageIcon icon,String tooltip,Color swatchColor,boolean outlined) {
    super(command,icon,tooltip);
    
    this.swatchColor=swatchColor;
    this.outlined=outlined;
    
    // With no icon, a fixed 22x22 size keeps room for the swatch.
    if (icon==null) {
      setPreferredSize(new Dimension(22, 22));
    }
  }
  
  
  @Override
  public final void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    Color color=swatchColor;
    if (color==null) color=Color.LIGHT_GRAY;
    
    int x=0;
    int y=0;
    int width=getWidth();
    int height=getHeight();
    // The bar is 4 pixels high, inset 3 on each side, 3 above the bottom. For example, a 22x22
    // button gives a 15-wide bar at (3,15).
    if (!outlined) {
      x=3;
      y=getHeight()-7;
      width=getWidth()-1-6;
      height=4;
    }
    
    g.setColor(color);
    g.fillRect(x,y, width, height);
    
    // No color: strike the swatch through
    if (swatchColor==null) {
      g.setColor(Color.GRAY);
      // Outlined swatches get a full cross, while the bar gets only one diagonal.
      if (outlined) g.drawLine(x,y,x+width-1,y+height-1);
      g.drawLine(x,y+height-1,x+width-1,y);
    }
  }
}
