/*
 * Swing label with a public field for attaching an arbitrary object.
 */
package app.ui;

import javax.swing.JLabel;

public final class DataLabel extends JLabel
{
   public Object userData = null;
}
