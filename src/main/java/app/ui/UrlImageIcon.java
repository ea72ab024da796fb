/*
 * Image icon that also keeps the URL it was loaded from or was given alongside an image.
 */
package app.ui;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public final class UrlImageIcon extends ImageIcon
{
   public URL url;
   
   public UrlImageIcon(Image image, URL url)
   {
      super(image);
      this.url = url;
   }
   
   public UrlImageIcon(URL url)
   {
      super(url);
      this.url = url;
   }
}
