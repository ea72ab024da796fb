package unnamed;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import app.ui.EscapeDialog;
import app.ui.SwingHelper;
import app.ui.ToolButton;

/**
 * Modal palette of the category icons, which are the ".png" files of the images folder. A click on
 * an icon, or on "None", sets selectedIcon and accepted and hides the dialog; Escape leaves
 * accepted false.
 */
public final class IconChooser
    extends EscapeDialog
    implements ActionListener {

  // Icon name -> ImageIcon (or null when there is no such file), filled on first use.
  private static HashMap icons = new HashMap();

  boolean accepted = false;

  // The chosen icon name; null means no icon.
  String selectedIcon = null;

  public IconChooser(Component owner) {
    super(JOptionPane.getFrameForComponent(owner), SwingHelper.instance.translate("Icon"), true);

    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    SwingHelper.resetConstraints(gbc);
    gbc.insets = new Insets(2, 2, 2, 2);

    String[] files = new File("images").list();
    if (files == null) {
      files = new String[0];
    }
    Arrays.sort(files);

    // Eight icons a row; the "None" button follows the last icon.
    int count = 0;
    for (int i = 0; i <= files.length; i++) {
      ToolButton button;
      if (i == files.length) {
        button = new ToolButton(SwingHelper.instance.translate("None"), IconLibrary.getEmptyIcon());
      }
      else if (files[i].endsWith(".png")) {
        String name = files[i].substring(0, files[i].length() - 4);
        button = new ToolButton(name, getIcon(name));
        button.userData = name;
      }
      else {
        continue;
      }
      button.addActionListener(this);
      gbc.gridx = count % 8;
      gbc.gridy = count / 8;
      panel.add(button, gbc);
      count++;
    }

    this.getContentPane().add("Center", panel);
    this.pack();
    this.setLocationRelativeTo(owner);
  }

  /**
   * The icon stored under a category's icon name, or null when the images folder has none.
   */
  public static ImageIcon getIcon(String name) {
    if (!icons.containsKey(name)) {
      icons.put(name, SwingHelper.instance.loadIcon("images/" + name + ".png"));
    }
    return (ImageIcon) icons.get(name);
  }

  public final void actionPerformed(ActionEvent event) {
    selectedIcon = (String) ((ToolButton) event.getSource()).userData;
    accepted = true;
    this.setVisible(false);
  }
}
