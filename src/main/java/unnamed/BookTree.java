/*
 * Shows a tree with a hidden root and single selection that expands a node on one click, uses a
 * font one point smaller than the general size, and draws its rows with TreeNodeRenderer2. It
 * registers itself as its own selection, expansion and will-expand listener.
 */
package unnamed;

import app.ui.ClearableTree;
import app.ui.SwingHelper;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public final class BookTree
    extends ClearableTree
    implements
    TreeExpansionListener,
    TreeSelectionListener,
    TreeWillExpandListener {

    public BookTree(DefaultTreeModel model, HistoryManager historyManager) {
        super(model);

        // Row height is taken from the derived font. With a general size of 12, the tree uses
        // 11-point plain text and rows just tall enough for it.
        final int generalFontSize = bibleUtil.getGeneralFontSize();
        setFont(bibleUtil.deriveFontByStyleName(getFont(), "", "PLAIN", generalFontSize - 1));
        setRowHeight(SwingHelper.getFontHeight(getFont(), this));
        // The renderer is given this tree so that it can reach bibleUtil for translated text.
        setCellRenderer(new TreeNodeRenderer2(this));
        setShowsRootHandles(true);
        setRootVisible(false);
        setEditable(false);
        TreeSelectionModel selectionModel = this.getSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // A toggle click count of 1 expands or collapses a node on a single click instead of the
        // usual double click.
        this.setToggleClickCount(1);
        this.addTreeSelectionListener(this);
        this.addTreeExpansionListener(this);
        this.addTreeWillExpandListener(this);
    }

    /**
     * Field initializers run after the superclass constructor and before the rest of this
     * constructor, so bibleUtil is already set when the font is derived above.
     */
    SwingHelper bibleUtil = SwingHelper.instance;

    public final void valueChanged(TreeSelectionEvent evt) { //ignore this.
        JTree tree = (JTree)evt.getSource();
        TreePath path = evt.getPath();
        boolean add = tree.isCollapsed(path);
        DefaultMutableTreeNode selectedNode = getLastNode(evt.getPath());
        Object entry = selectedNode.getUserObject();
    }
    public final void treeExpanded(TreeExpansionEvent e) { //ignore this.
    }
    public final void treeCollapsed(TreeExpansionEvent e) { //ignore this.
    }
    public final void treeWillExpand(TreeExpansionEvent e) { //ignore this.
    }
    public final void treeWillCollapse(TreeExpansionEvent e) { //ignore this.
    }
}
