/*
 * Holds one row of the expandable tree: the node's name and a Swing panel built once, in the
 * constructor, from the child names the tree model reports for that name. The panel lays out a
 * checkbox and the name in one row. With two or more children it adds a bordered spacer and then,
 * for each child, its name, an expand button (or grey text for the child given as already
 * expanded) and a "+" between children. The renderer returns the panel and recolors nameLabel.
 * Each expand button carries its child's name in userData and reports to the shared listener.
 */
package unnamed;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui.DataLabel;
import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.ToolButton;

public final class ExpandNode {

    /**
     * The package-private fields are read directly by the renderer (panel, nameLabel, selected).
     * nodeName is also compared by other nodes when this node is passed as their expandedNode.
     */
    String nodeName;
    private ObjectStack children;
    JPanel panel;
    DataLabel nameLabel;
    private ObjectStack childLabels;
    JCheckBox toggleIcon;
    /**
     * Set true in the constructor when the name equals tree.selectedName. The renderer then draws
     * it green while the row is not selected in the tree.
     */
    boolean selected = false;

    /**
     * Builds the row panel: toggle, name and, for two or more children,
     * the child names with their expand buttons.
     */
    public ExpandNode(ExpandTree tree, Icon closedIcon, Icon openedIcon,
    String nodeName, ExpandNode expandedNode, ActionListener listener) {

        this.nodeName = nodeName;
        if (nodeName.equals(tree.selectedName)) {
            selected = true;
        }
        // The child names come from the tree model; each entry is cast to String below.
        children = tree.model.getChildren(nodeName);
        nameLabel = new DataLabel();
        nameLabel.setText(" "+nodeName+" ");
        (nameLabel).userData = nodeName;
        GridBagConstraints gb = new GridBagConstraints();
        panel = new JPanel(new GridBagLayout());
        // column is the next free grid cell. Every add increments it, so all components sit left
        // to right in row 0.
        int column = 0;

        SwingHelper.resetConstraints(gb);
        toggleIcon = new JCheckBox();
        toggleIcon.setOpaque(false);
        gb.gridy = 0;
        gb.gridx = 0;
        gb.insets = new Insets(0, 0, 0, 0);
        panel.add(toggleIcon, gb);
        column++;

        gb.gridy = 0;
        gb.gridx = column;
        gb.insets = new Insets(0, 0, 0, 0);
        panel.add(nameLabel, gb);
        column++;

        // This list is created even when no child labels are added to it.
        childLabels = new ObjectStack(2);
        // With fewer than two children the panel holds only the checkbox and the name. Example
        // with children a and b, neither expanded: columns are 0 checkbox, 1 name, 2 spacer, 3 a,
        // 4 button, 5 "+", 6 b, 7 button.
        if (children.size() >= 2) {
            JLabel associations = new JLabel();
            associations.setText("  ");
            associations.setBorder(BorderFactory.createCompoundBorder(EscapeDialog.createBorder(), associations.getBorder()));
            gb.gridy = 0;
            gb.gridx = column;
            gb.insets = new Insets(0, 0, 0, 0);
            panel.add(associations, gb);
            column++;
            for (int i=0; i<children.size(); i++) {
                DataLabel childNameLabel = new DataLabel();
                childLabels.add(childNameLabel);
                childNameLabel.setText(" "+(String)children.get(i)+" ");
                childNameLabel.userData = (String)children.get(i);
                gb.gridy = 0;
                gb.gridx = column;
                gb.insets = new Insets(0, 0, 0, 0);
                panel.add(childNameLabel, gb);
                column++;

                // When a child's name equals the expandedNode's name, that child is drawn light
                // grey and gets no expand button, so it takes one column instead of two.
                if ((expandedNode != null) &&
                (expandedNode.nodeName.equals((String)children.get(i)))) {
                    childNameLabel.setForeground(Color.LIGHT_GRAY);
                } else {
                    ToolButton expand = new ToolButton(tree.helper.translate("Expand"),
                    SwingHelper.dropDownIcon(), "KIBONT");
                    // The child's name travels with the button so the single shared listener can
                    // tell which child was asked for.
                    expand.userData = (String)children.get(i);
                    expand.addActionListener(listener);
                    gb.gridy = 0;
                    gb.gridx = column;
                    gb.insets = new Insets(0, 0, 0, 0);
                    panel.add(expand, gb);
                    column++;
                }

                // Separators go only between children. The last child, at index size-1, is not
                // followed by one.
                if (i != children.size()-1) {
                    JLabel plus = new JLabel();
                    plus.setText(" +");
                    gb.gridy = 0;
                    gb.gridx = column;
                    gb.insets = new Insets(0, 0, 0, 0);
                    panel.add(plus, gb);
                    column++;
                }
            }
        }
        // Made transparent so the renderer's label coloring and the tree background show through.
        panel.setOpaque(false);
    }

    /**
     * Tree nodes show their user object's toString, so this yields the bare node name.
     */
    public final String toString() {
        return nodeName;
    }
}
