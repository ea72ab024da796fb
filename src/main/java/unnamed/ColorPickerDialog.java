/*
 * Shows a grid of preset color swatches for choosing the foreground or background color of a
 * source swatch. The constructor picks one of two preset palettes by the foreground flag and lays
 * them out three per row. On the last row it adds a swatch that opens the full JColorChooser and a
 * "None" swatch. actionPerformed handles a click on any swatch: it writes the color into
 * source.swatchColor, saves it through VerseAudioPlayer, repaints the source, forwards an event to
 * the listener when a button was given, and hides the dialog.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class ColorPickerDialog
    extends EscapeDialog
    implements ActionListener {

  /**
   * The swatch whose color this dialog edits; it also gives the owner frame, the dialog position
   * and the starting color for the custom chooser.
   */
  private ColorSwatch source;

  /**
   * Notified after a color is applied, but only when button is non-null.
   */
  private ActionListener listener;

  /**
   * Supplies the action command of the event sent to listener, so the listener can tell which
   * control changed.
   */
  private JButton button;

  /**
   * Kept so actionPerformed can recognize the chooser swatch by identity.
   */
  private ColorSwatch selectedSwatch;

  /**
   * Chooses the title, the palette, the chooser icon and whether the result is saved as a
   * foreground or background color.
   */
  private boolean foreground;

  public ColorPickerDialog(ActionListener listener, JButton button,
                           ColorSwatch source, boolean foreground) {

    super(JOptionPane.getFrameForComponent(source), "", true);
    
    if (foreground) {
      this.setTitle(SwingHelper.instance.translate("Foreground color"));
    }

    else {
      this.setTitle(SwingHelper.instance.translate("Background color"));
    }

    this.source = source;

    this.listener = listener;
    this.button = button;
    this.foreground = foreground;

    Container content;

    ColorSwatch swatch;

    ImageIcon icon;

    Color color;

    GridBagConstraints gbc;

    JPanel panel;

    int row;
    int column;

    int i;

    ObjectStack colors;

    content = this.getContentPane();

    gbc = new GridBagConstraints();

    panel = new JPanel(new GridBagLayout());

    SwingHelper.resetConstraints(gbc);

    // Each palette holds 24 preset colors in eight groups of three shades, then one null entry,
    // which makes the loop add the chooser swatch before the None swatch.
    colors = new ObjectStack();

    if (foreground) {
      colors.add(Color.decode("#ff00ff"));
      colors.add(Color.decode("#d900d9"));
      colors.add(Color.decode("#b300b3"));

      colors.add(Color.decode("#ff0000"));
      colors.add(Color.decode("#d80000"));
      colors.add(Color.decode("#b30000"));

      colors.add(Color.decode("#ffc800"));
      colors.add(Color.decode("#daab00"));
      colors.add(Color.decode("#b18b00"));

      colors.add(Color.decode("#ffff00"));
      colors.add(Color.decode("#d8d800"));
      colors.add(Color.decode("#b1b100"));

      colors.add(Color.decode("#00ff00"));
      colors.add(Color.decode("#00d800"));
      colors.add(Color.decode("#00b300"));

      colors.add(Color.decode("#00ffff"));
      colors.add(Color.decode("#00d9d9"));
      colors.add(Color.decode("#00b3b3"));

      colors.add(Color.decode("#0000ff"));
      colors.add(Color.decode("#0000d9"));
      colors.add(Color.decode("#0000b2"));

      colors.add(Color.decode("#a0a0a0"));
      colors.add(Color.decode("#808080"));
      colors.add(Color.decode("#4f4f4f"));

      colors.add(null);

    }

    else {
      colors.add(Color.decode("#efe4ff"));
      colors.add(Color.decode("#e2cfff"));
      colors.add(Color.decode("#ccaaff"));

      colors.add(Color.decode("#ffe0ef"));
      colors.add(Color.decode("#ffc2e1"));
      colors.add(Color.decode("#ff99cc"));

      colors.add(Color.decode("#fff0e1"));
      colors.add(Color.decode("#ffdcb8"));
      colors.add(Color.decode("#ffc080"));

      colors.add(Color.decode("#ffffda"));
      colors.add(Color.decode("#ffffb9"));
      colors.add(Color.decode("#ffff00"));

      colors.add(Color.decode("#e6ffe6"));
      colors.add(Color.decode("#c9ffc9"));
      colors.add(Color.decode("#00ff00"));

      colors.add(Color.decode("#eeffff"));
      colors.add(Color.decode("#d2ffff"));
      colors.add(Color.decode("#00ffff"));

      colors.add(Color.decode("#e3f1ff"));
      colors.add(Color.decode("#c9e4ff"));
      colors.add(Color.decode("#99ccff"));

      colors.add(Color.decode("#f4f4f4"));
      colors.add(Color.decode("#dadada"));
      colors.add(Color.decode("#bebebe"));

      colors.add(null);

    }

    // Cells fill three columns per row: entries 0 to 23 fill rows 0 to 7, so the null entry at i =
    // 24 lands at row 8, column 0, where the chooser swatch goes, and the None swatch then takes
    // column 1.
    column = 0;
    row = 0;

    for (i = 0; i < colors.size(); i++) {
      gbc.gridy = row;
      gbc.gridx = column;
      gbc.insets = new Insets(2, 2, 2, 2);

      // A null entry first places the chooser swatch in the current cell and moves one column
      // right, so the None swatch built below shares its row.
      if ( (color = (Color) colors.get(i)) == null) {
        if (foreground) {
          icon = IconLibrary.getForegroundColorIcon();
        }

        else {
          icon = IconLibrary.getBackgroundColorIcon();
        }

        selectedSwatch = new ColorSwatch("", icon, null, source.swatchColor,
                                         false);

        // userData stays null here, as on the None swatch, so actionPerformed must check for this
        // swatch by identity before reading userData.
        selectedSwatch.userData = color;

        selectedSwatch.addActionListener(this);

        panel.add(selectedSwatch, gbc);

        column++;
        gbc.gridx = column;
      }

      // Every entry, null included, also gets a normal swatch whose userData is the color to
      // apply; the null one applies no color and is labeled None.
      swatch = new ColorSwatch("", null, null, color, true);
      swatch.userData = color;

      swatch.addActionListener(this);

      if (color == null) {
        swatch.setToolTipText(SwingHelper.instance.translate("None"));
      }

      panel.add(swatch, gbc);

      // Both branches advance one cell and wrap to a new row after three columns.
      if (foreground) {
        column++;

        if (column == 3) {
          column = 0;
          row++;
        }
      }

      else {
        column++;

        if (column == 3) {
          column = 0;
          row++;
        }
      }

    }

    content.add("Center", panel);

    // pack sizes the dialog to fit the grid before it is placed.
    this.pack();
    // This centered position is a default; showNearSource moves the dialog next to the source
    // swatch.
    this.setLocationRelativeTo(BibleSession.mainFrame);
  }

  /**
   * Shows the dialog below and to the right of the source swatch.
   */
  public final void showNearSource() {
    Point point;

    // The source must be showing on screen, or getLocationOnScreen throws. Example: a 20 by 20
    // swatch at (100, 200) puts the dialog at (120, 230).
    point = source.getLocationOnScreen();

    this.setLocation(point.x + source.getWidth(),
                     point.y + source.getHeight() + 10);

    this.setVisible(true);
  }

  public final void actionPerformed(ActionEvent event) {
    ColorSwatch swatch;

    Color color;

    try {
      // Only swatch clicks are handled; events from other sources are ignored.
      if (! (event.getSource() instanceof ColorSwatch)) {
        return;
      }

      if (event.getSource() == selectedSwatch) {
        // JColorChooser starts from the source's color, or from red when the source has none.
        if ( (color = source.swatchColor) == null) {
          color = Color.RED;
        }

        color = JColorChooser.showDialog(this,
                                         SwingHelper.instance.translate("Color"), color);

        // A null result means the chooser was cancelled, so the source and the saved color stay
        // unchanged and this dialog stays open.
        if (color == null) {
          return;
        }

        source.swatchColor = color;

        if (foreground) {
          VerseAudioPlayer.saveForegroundColor(color);
        }

        else {
          VerseAudioPlayer.saveBackgroundColor(color);
        }

        source.repaint();

        if (button != null) {
          // The forwarded event's source is this dialog, not the button, and its id is 0.
          event = new ActionEvent(this, 0,
                                  button.getActionCommand());

          listener.actionPerformed(event);
        }

        this.setVisible(false);
        return;
      }

      swatch = (ColorSwatch) event.getSource();
      // A preset swatch applies its userData as is, so the None swatch sets the source color to
      // null and passes null to the save call.
      color = (Color) swatch.userData;

      source.swatchColor = color;

      if (foreground) {
        VerseAudioPlayer.saveForegroundColor(color);
      }

      else {
        VerseAudioPlayer.saveBackgroundColor(color);
      }

      source.repaint();

      if (button != null) {
        event = new ActionEvent(this, 0,
                                button.getActionCommand());

        listener.actionPerformed(event);
      }

      this.setVisible(false);
    }
    catch (Exception exc) {
      // Any failure while applying is shown to the user and leaves the dialog open; if showing it
      // fails as well, it is only logged.
      try {
        SwingHelper.instance.showException(exc);
      }
      catch (Exception ci) {
        SwingHelper.logException(ci);
      }
    }
  }
}
