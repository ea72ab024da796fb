/*
 * Shows navigation entries as a single-selection tree whose nodes hold ToolbarItem objects, drawn
 * by TreeNodeRenderer. Selecting an entry with a nonzero groupId asks the main frame to show that
 * reference. Selecting a heading (groupId 0) expands it and selects its first child, which fires
 * another selection and repeats the process. The expandEnabled flag, set by the expansion
 * listener, lets one selection after a collapse pass without reopening the heading.
 */
package unnamed;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import app.ui.ClearableTree;
import app.ui.SwingHelper;

/**
 * Tree (hierarchy) display of navigation items.
 */
public final class NavigationTree extends ClearableTree implements
		TreeExpansionListener, TreeSelectionListener, TreeWillExpandListener {
	
	/**
	 * Package-visible so TreeNodeRenderer can translate its placeholder text.
	 */
	SwingHelper translator;
	private MainFrame navigator;

	public NavigationTree(DefaultTreeModel treeModel, MainFrame mainFrame) {
		super(treeModel);
		this.translator = SwingHelper.instance;
		this.navigator = mainFrame;
		int fSize = this.translator.getGeneralFontSize();
		setFont(this.translator.deriveFontByStyleName(getFont(), "", "PLAIN", fSize));

		// Row height follows the derived font, so larger general font sizes still fit each row.
		setRowHeight(SwingHelper.getFontHeight(getFont(), this));

		TreeNodeRenderer cellRenderer = new TreeNodeRenderer(this);
		setCellRenderer(cellRenderer);
		setShowsRootHandles(true);
		// The root stays hidden while root handles stay on, so the top-level headings still get
		// expand handles.
		setRootVisible(false);
		setEditable(false);
		getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		addTreeSelectionListener(this);
		addTreeExpansionListener(this);
		addTreeWillExpandListener(this);
	}

	/**
	 * Cleared by treeCollapsed and set again by treeExpanded or by the one heading selection it
	 * suppresses.
	 */
	private boolean expandEnabled = true;
	/** triggers when a TreeNode is selected */
	public final void valueChanged(TreeSelectionEvent event) {
    DefaultMutableTreeNode node = getLastNode(event.getPath());

    // Every selectable node is expected to hold a ToolbarItem; any other user object throws
    // ClassCastException here.
    ToolbarItem it = (ToolbarItem) node.getUserObject();
    if (it.groupId != 0) {
      // selection of a navigation object
      try {
        // Navigation failures are printed to the developer stack trace rather than shown to the
        // user.
        this.navigator.showReference(it.sortOrder, it.groupId, 1, null, null);
      }
      catch (Exception ex) {
        Exception e = ex;
        SwingHelper.printDeveloperStack(ex);
      }
      return;
    }
    // selection of a heading

    // after a collapse, ignore one selection event
    if (! this.expandEnabled) {
      this.expandEnabled = true;
      return;
    }

    // open one level
    DefaultMutableTreeNode firstChild = null;
    // A heading without children does nothing on selection.
    if (node.getChildCount() != 0)
      firstChild = (DefaultMutableTreeNode) node.getChildAt(0);
    if (firstChild != null) {
      TreePath sp = new TreePath(firstChild.getPath());
      expandPath(sp);
      scrollPathToVisible(sp);
      // Selecting the first child fires valueChanged again: an item navigates, and a heading opens
      // one further level.
      setSelectionPath(sp);
    }
  }

	/**
	 * treeWillExpand and treeWillCollapse below do nothing and never veto.
	 */
	public final void treeExpanded(TreeExpansionEvent event) {  this.expandEnabled = true; }
	public final void treeCollapsed(TreeExpansionEvent event) { this.expandEnabled = false; }
	public final void treeWillExpand(TreeExpansionEvent event) {}
	public final void treeWillCollapse(TreeExpansionEvent event) {}
}
