/*
 * Draws each search-result tree node as a label: TreeItem2 nodes get their icons and, in word
 * columns, a font derived from the searched module, while a Boolean user object shows a loading
 * text. Colours come from the look-and-feel Tree keys and are read again in updateUI so they
 * follow a theme change. The label is not opaque, so paintComponent fills the background itself,
 * skipping the icon area and outlining selected cells.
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

import app.ui.SwingHelper;

public final class TreeNodeRenderer3 extends JLabel implements TreeCellRenderer {

	private SearchResultTree owner;

	private Color   background;

	private Color   foreground;

	private Color   selectedForeground;

	private Color   selectedBackground;

	private Color   selectionBorder;

	/**
	 * Holds the selection state of the cell configured last, which paintComponent reads to decide
	 * on the border.
	 */
	private boolean selected;




	public TreeNodeRenderer3(SearchResultTree tree) {
		super();
		owner = tree;
		setOpaque(false);
		loadColors();
	}


	private void loadColors() {
		selectedForeground = UIManager.getColor("Tree.selectionForeground");
		foreground = UIManager.getColor("Tree.textForeground");
		selectedBackground = UIManager.getColor("Tree.selectionBackground");
		background = UIManager.getColor("Tree.textBackground");
		selectionBorder = UIManager.getColor("Tree.selectionBorderColor");
	}


	@Override
	public final void updateUI() {
		super.updateUI();
		loadColors();
	}


	public final Component getTreeCellRendererComponent(final JTree tree, Object value, final boolean sel, final boolean expanded, boolean leaf, int row, boolean hasFocus) {
		try {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object value2 = node.getUserObject();
			// The text defaults to the user object's toString, so a TreeItem2 shows its label with
			// the count suffix.
			setText(value2.toString());

			// placeholder node while the data is loaded
			if (value2 instanceof Boolean) {
				setText(owner.messages.translate("Retrieving data") + "...");
			}

			setFont(tree.getFont());
			setForeground(sel ? selectedForeground : foreground);
			setBackground(sel ? selectedBackground : background);
			this.selected = sel;
			if (value2 instanceof TreeItem2) {
				TreeItem2 item = (TreeItem2) value2;
				if (expanded) {
					setIcon(item.expandedIcon != null ? item.expandedIcon : item.icon);
				} else {
					setIcon(item.icon);
				}

				// word nodes use the font of the searched module
				if (owner.query != null && owner.query.source != null && item.index >= 0 && "WORD".equals((String) owner.columns.get(item.index)) && BibleSession.mainFrame.mainView != null) {
					SwordBible module = (SwordBible) owner.query.source;
					int fontSize = tree.getFont().getSize();
					if (module.isOriginalLanguage()) fontSize += 2;

					setFont(SwingHelper.instance.deriveFontByStyleName(tree.getFont(), BibleSession.mainFrame.mainView.textPanel.attributeKeys.getFontName(module.getDirection(), module.getBibleType()), null, fontSize));
				}

			} else {

				setIcon(null);
			}

		} catch (Exception exc) {
			// Any exception, such as a value that is not a DefaultMutableTreeNode, is shown, and
			// the label configured so far is still returned.
			SwingHelper.instance.showException(exc);
		}
		return this;
	}




	@Override
	public final void paintComponent(Graphics g) {
		Color c = getBackground();
		Icon icon = getIcon();
		g.setColor(c);
		// The fill starts after the icon and its gap, so only the text area is coloured: a
		// 16-pixel icon with a 4-pixel gap starts the rectangle at x = 20.
		int offset = 0;
		if (icon != null && getText() != null) {
			offset = icon.getIconWidth() + getIconTextGap();
		}
		// Width and height are reduced by one because drawRect covers width + 1 pixels, which
		// keeps the outline inside the component.
		g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
		if (selected) {
			g.setColor(selectionBorder);
			g.drawRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
		}
		// super.paintComponent then draws the icon and text on top, and because the label is not
		// opaque it leaves the fill in place.
		super.paintComponent(g);
	}


}
