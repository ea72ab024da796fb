package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.ToolButton;

/**
 * Etymology analyzer. Each row of the tree is a word with the words it is formed from (the
 * dictionary's ETYMOLOGY_FROM); below a row are the words formed from it (ETYMOLOGY_TO), read when
 * the row is expanded. "KIBONT" on a word it is formed from adds that word as a further top row.
 */
public final class EtymologyWindow extends JFrame implements ActionListener, ExpandTree.ChildSource, TreeWillExpandListener {
  private DatabaseInfo dictionary;
  private ExpandTree tree;
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode();

  public EtymologyWindow(DatabaseInfo dictionary, String key) {
    this.dictionary = dictionary;
    setTitle(key + " - " + SwingHelper.instance.translate("Etymology analyzer"));
    tree = new ExpandTree(this, key);
    ((DefaultTreeModel) tree.getModel()).setRoot(root);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.addTreeWillExpandListener(this);
    addWord(root, key);
    ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(root);
    getContentPane().add("Center", new JScrollPane(tree));
    ImageIcon icon = IconLibrary.getEtymologyAnalyzerIcon();
    if (icon != null)
      setIconImage(icon.getImage());
    pack();
    SwingHelper.fitWindowToComponent(this, BibleSession.mainFrame, true, false);
  }

  public final ObjectStack getChildren(String name) {
    return dictionary.getTable(name);
  }

  /**
   * A row for the word below parent; the word of parent, one it is formed from, shows greyed. A
   * placeholder child holds the words formed from it until the row is expanded.
   */
  private DefaultMutableTreeNode addWord(DefaultMutableTreeNode parent, String name) {
    ExpandNode from = parent == root ? null : (ExpandNode) parent.getUserObject();
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ExpandNode(tree, null, null, name, from, this));
    ObjectStack words = dictionary.getColumns(name);
    if (words.size() != 0)
      node.add(new DefaultMutableTreeNode(words));
    parent.add(node);
    return node;
  }

  public final void treeWillExpand(TreeExpansionEvent event) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
    if (node.getChildCount() == 1 && ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject() instanceof ObjectStack) {
      ObjectStack words = (ObjectStack) ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject();
      node.removeAllChildren();
      for (int i = 0; i < words.size(); i++)
        addWord(node, (String) words.get(i));
      ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
    }
  }

  public final void treeWillCollapse(TreeExpansionEvent event) {
  }

  public final void actionPerformed(ActionEvent event) {
    try {
      if ("KIBONT".equals(event.getActionCommand())) {
        tree.cancelEditing();
        DefaultMutableTreeNode node = addWord(root, (String) ((ToolButton) event.getSource()).userData);
        ((DefaultTreeModel) tree.getModel()).nodesWereInserted(root, new int[] { root.getIndex(node) });
        tree.scrollPathToVisible(new TreePath(node.getPath()));
      }
    }
    catch (Exception ex) {
      SwingHelper.instance.showException(ex);
    }
  }
}
