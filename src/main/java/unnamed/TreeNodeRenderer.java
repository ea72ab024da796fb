/*
 * Renders NavigationTree nodes as labels. The text comes from the node's user object, and a
 * Boolean placeholder shows a translated "Retrieving data..." message. ToolbarItem nodes get
 * icons, and headings get fixed colours. paintComponent fills the background and draws a selection
 * border only to the right of the icon, using the selected flag stored during rendering. updateUI
 * reloads the UIManager colours and pushes the look and feel to the application's open windows,
 * with a flag against re-entry.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Class to give special coloring to a tree.
 */
public final class TreeNodeRenderer extends JLabel implements TreeCellRenderer {

    private Color selectedForeground;
    private Color foreground;
    private Color selectedBackground;
    /**
     * These four colours are read from UIManager and read again after each look-and-feel change in
     * updateUI.
     */
    private Color background;

    private Color selectedBorderColor;
    private boolean selected;

    public TreeNodeRenderer(NavigationTree tree) {
	this.tree = tree;
	initColors();
    }

    private void initColors() {
	this.selectedForeground = UIManager.getColor("Tree.selectionForeground");
	this.foreground = UIManager.getColor("Tree.textForeground");
	this.selectedBackground = UIManager.getColor("Tree.selectionBackground");
	this.background = UIManager.getColor("Tree.textBackground");
	this.selectedBorderColor = UIManager.getColor("Tree.selectionBorderColor");
	// Non-opaque, so JLabel does not fill the whole cell; paintComponent fills only the text area.
	setOpaque(false);
    }
    
    /**
     * The renderer sits in the tree's component hierarchy while painting, so updating the windows
     * can call this method again; the flag makes such nested calls return at once.
     */
    private boolean updatingUI = false;
    private NavigationTree tree;

    @Override
    public final void updateUI() {
	if (this.updatingUI) return;
	this.updatingUI = true;
	super.updateUI();
	// Runs after super.updateUI so the colours come from the newly installed look and feel.
	initColors();
	
	try {
	    // update the look and feel of the open windows
	    if (BibleDiscovery.mainWindowHolder != null)
		SwingUtilities.updateComponentTreeUI(BibleDiscovery.mainWindowHolder);
	    if (BibleDiscovery.bookmarksWindow != null)
		SwingUtilities.updateComponentTreeUI(BibleDiscovery.bookmarksWindow);
	    if (BibleDiscovery.searchWindow != null)
		SwingUtilities.updateComponentTreeUI(BibleDiscovery.searchWindow);
	    if (BibleDiscovery.passageWindow != null)
		SwingUtilities.updateComponentTreeUI(BibleDiscovery.passageWindow);
	    if (BibleDiscovery.historyWindow != null)
		SwingUtilities.updateComponentTreeUI(BibleDiscovery.historyWindow);
	    for (int i = 0; i < BibleDiscovery.bibleWindows.size(); i++) {
		SwingUtilities.updateComponentTreeUI((TextWindow) BibleDiscovery.bibleWindows.get(i));
	    }
	    for (int i = 0; i < BibleDiscovery.dictionaryWindows.size(); i++) {
		SwingUtilities.updateComponentTreeUI((TextWindow) BibleDiscovery.dictionaryWindows.get(i));
	    }
	    if (BibleDiscovery.expressionDialog != null)
		SwingUtilities.updateComponentTreeUI(BibleDiscovery.expressionDialog);
	    if (BibleDiscovery.etymologyWindow != null)
		SwingUtilities.updateComponentTreeUI(BibleDiscovery.etymologyWindow);
	    
	}
	catch (Exception e) {}
	
	this.updatingUI = false;
    }
    
    public final Component getTreeCellRendererComponent(
	JTree tree, Object value,
	boolean selected, boolean expanded,
	boolean leaf, int row, boolean hasFocus) {
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
	Object o = node.getUserObject();
	setText(o.toString());
	// A Boolean user object replaces its toString text with the translated placeholder.
	if (o instanceof Boolean) setText(this.tree.translator.translate("Retrieving data") + "...");
	setFont(tree.getFont());
	// Default colours for every node; unselected headings are recoloured below.
	setForeground(selected ? this.selectedForeground : this.foreground);
	setBackground(selected ? this.selectedBackground : this.background);
	// Stored so paintComponent knows whether to draw the selection border.
	this.selected = selected;
	
	if (o instanceof ToolbarItem) {
	    ToolbarItem it = (ToolbarItem) o;
	    if (expanded) {
		// An expanded node shows its disabled icon when one exists, otherwise the normal icon.
		setIcon(it.disabledIcon!=null ? it.disabledIcon : it.normalIcon);
	    }
	    else {
		setIcon(it.normalIcon);
	    }
	    
	    if (it.groupId != 0) {}
	    else {
		// Only headings (groupId 0) are recoloured when unselected: sortOrder up to 39 uses
		// (0,108,108), and higher values, e.g. 40, use (0,47,94).
		if (it.sortOrder <= 39) {
		    setForeground(selected ? this.selectedForeground : new Color(0,108,108));
		}
		else {
		    setForeground(selected ? this.selectedForeground : new Color(0,47,94));
		}
	    }
	}
	else {
	    // Nodes without a ToolbarItem get no icon, so a reused label does not keep the previous
	    // icon.
	    setIcon(null);
	}
	return this;
    }
    
    
    /**
     * paint tree-node label with optional border.
     * @param g2 graphics context
     */
    @Override
    public final void paintComponent(Graphics g2) {
	Color bColor = getBackground();
	Icon icon = getIcon();
	
	g2.setColor(bColor);
	int offset = 0;
	if (icon != null && getText() != null)
	    offset = (icon.getIconWidth() + getIconTextGap());
	// The minus-1 sizes keep drawRect below inside the component bounds.
	g2.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
	
	if (this.selected) {
	    g2.setColor(this.selectedBorderColor);
	    g2.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
	}
	
	// Called last so the label's icon and text are drawn over the filled background.
	super.paintComponent(g2);
    }
}
