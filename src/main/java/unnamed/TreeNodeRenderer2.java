/*
 * Draws each tree row as a label with its own background and selection border. The colors come
 * from UIManager and are reloaded whenever the look and feel changes. getTreeCellRendererComponent
 * sets the text from the node's user object and shows placeholder text for a node that is still
 * loading. It also stores the selection state that paintComponent then uses to fill the area right
 * of any icon and to outline a selected row before JLabel paints the text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public final class TreeNodeRenderer2
    extends JLabel
    implements TreeCellRenderer {

    private Color selectedForeground;
    private Color foreground;
    private Color selectedBackground;
    private Color background;
    private Color selectedBorder;
    private boolean selected;
    private BookTree tree;

    public TreeNodeRenderer2(BookTree tree) {
        super();
        this.tree = tree;
        loadColors();
    }

    private void loadColors() {
        selectedForeground = UIManager.getColor("Tree.selectionForeground");
        foreground = UIManager.getColor("Tree.textForeground");
        selectedBackground = UIManager.getColor("Tree.selectionBackground");
        background = UIManager.getColor("Tree.textBackground");
        selectedBorder = UIManager.getColor("Tree.selectionBorderColor");
        // Not opaque, so JLabel does not fill the background itself; paintComponent does that
        // instead.
        setOpaque(false);
    }
    /**
     * JLabel's constructor also calls updateUI, and so does each later look-and-feel change, so
     * the colors follow the current theme.
     */
    public final void updateUI() {
        super.updateUI();
        loadColors();
    }
    public final Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean sel,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        Object data = node.getUserObject();
        setText(data.toString());
        // A Boolean user object marks a node whose children are still loading, and it gets
        // translated placeholder text instead.
        if (data instanceof Boolean)
            setText(this.tree.bibleUtil.translate("Retrieving data") + "...");
        // tree here is the method parameter, not the field.
        this.setFont(tree.getFont());
        setForeground(sel ? selectedForeground : foreground);
        setBackground(sel ? selectedBackground : background);
        // Remembered so that paintComponent knows whether to draw the selection border.
        selected = sel;
        if (data instanceof NodeData) {
            NodeData nodeData = (NodeData)data;
            if (expanded)
                setIcon(null);
            else
                setIcon(null);
        } else
            setIcon(null);
        return this;
    }
    public final void paintComponent(Graphics graphics) {
        Color bgColor = getBackground();
        Icon icon = getIcon();
        graphics.setColor(bgColor);
        // The fill starts to the right of the icon. A 16-pixel icon with a 4-pixel gap gives an
        // offset of 20.
        int offset = 0;
        if (icon != null && getText() != null)
            offset = (icon.getIconWidth() + getIconTextGap());
        // Width and height are reduced by 1 because drawRect covers one pixel more than its size;
        // this keeps the border inside the component.
        graphics.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
        if (selected) {
            graphics.setColor(selectedBorder);
            graphics.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
        }
        super.paintComponent(graphics);
    }
}
