/*
 * Draws rows of the expandable tree. A node whose user object is a Boolean shows the translated
 * wait text on this label. A node holding an ExpandNode returns that node's prebuilt panel, after
 * its name label is given the tree font and colors for its state. The colors are read from
 * UIManager and read again on updateUI, so a look-and-feel change is applied. This one label and
 * each node's panel are reused for every paint, so each call sets the colors and opacity again.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public final class ExpandCellRenderer extends JLabel
implements TreeCellRenderer {

    /**
     * Colors of the current look and feel, refreshed by initColors. They are applied only to
     * ExpandNode name labels, for the selected and unselected states.
     */
    private Color selectionForeground;
    private Color textForeground;
    private Color selectionBackground;
    private Color textBackground;
    private ExpandTree tree;

    public ExpandCellRenderer(ExpandTree tree) {
        this.tree = tree;
        initColors();
    }

    /**
     * Reads the tree colors of the current look and feel.
     */
    private void initColors() {
        selectionForeground = UIManager.getColor("Tree.selectionForeground");
        textForeground = UIManager.getColor("Tree.textForeground");
        selectionBackground = UIManager.getColor("Tree.selectionBackground");
        textBackground = UIManager.getColor("Tree.textBackground");
        UIManager.getColor("Tree.selectionBorderColor");
        // Left transparent so the tree's own background shows behind text rows.
        setOpaque(false);
    }

    /**
     * Sets the ui and reloads the colors.
     */
    public final void updateUI() {
        // JLabel's constructor also calls updateUI, so initColors runs there once before the tree
        // field is set. That is harmless because initColors never reads the tree.
        super.updateUI();
        initColors();
    }

    /**
     * Returns the node's panel for expandable nodes, otherwise this label.
     */
    public final Component getTreeCellRendererComponent(JTree tree,
    Object value, boolean sel, boolean expanded, boolean leaf,
    int row, boolean hasFocus) {
                // The value is cast to DefaultMutableTreeNode, and its user object picks the case:
                // a Boolean, an ExpandNode, or anything else, which gets this label back
                // unchanged.
                DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)value;
                Object nodeObject = dmtn.getUserObject();
                if (nodeObject instanceof Boolean) {
                    // Only the text is set here. Execution continues past the ExpandNode check and
                    // returns this label.
                    setText(this.tree.helper.translate("Retrieving data")+"...");
                }
                if (nodeObject instanceof ExpandNode) {
                      ExpandNode node = (ExpandNode)nodeObject;
                      // The font is copied on every call so the panel's name follows the tree's
                      // current font.
                      node.nameLabel.setFont(tree.getFont());
                      // Order decides the colors. A node marked selected (its name matched
                      // tree.selectedName) but not selected in the tree gets white on dark green.
                      // A node selected in the tree gets the selection colors, whether or not it
                      // is marked. Anything else gets the plain text colors and a transparent
                      // label.
                      if (!sel && node.selected) {
                          node.nameLabel.setForeground(Color.white);
                          node.nameLabel.setBackground(Color.green.darker());
                          node.nameLabel.setOpaque(true);
                      }
                      else if (sel) {
                          node.nameLabel.setForeground(selectionForeground);
                          node.nameLabel.setBackground(selectionBackground);
                          node.nameLabel.setOpaque(true);
                      }
                      else {
                          node.nameLabel.setForeground(textForeground);
                          node.nameLabel.setBackground(textBackground);
                          node.nameLabel.setOpaque(false);
                      }
                      // The panel belongs to the node and is returned as is, so any color changes
                      // above persist until that node is drawn again.
                      return node.panel;
                }
                return this;
    }

}
