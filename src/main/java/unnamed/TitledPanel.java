/*
 * A plain JPanel carrying a public label string, null until assigned.
 */
package unnamed;

import javax.swing.JPanel;

public final class TitledPanel extends JPanel {
  public String label;
}
