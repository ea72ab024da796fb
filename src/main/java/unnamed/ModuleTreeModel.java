/*
 * Serves ModuleNode trees to a tree table: the structure comes from each node's children array,
 * and the five columns come from the node's ModuleInfo, with column names translated on each call.
 */
package unnamed;

import app.ui.AbstractTreeTableModel;
import app.ui.SwingHelper;
import app.ui.TreeTableModel;

/**
 * Tree table model of the download window: language nodes holding module nodes. Columns: the
 * tree, status, title, language, download size.
 */
public final class ModuleTreeModel extends AbstractTreeTableModel {
  private static final String[] COLUMNS = { "Name", "Status", "Title", "Language", "Size" };

  public ModuleTreeModel(byte kind) {
    super(null);
    // The root is an unlabelled language-style node with no children until addChildren fills it.
    root = new ModuleNode(this, "");
  }

  public final Object getChild(Object parent, int index) {
    return ((ModuleNode) parent).children[index];
  }

  public final int getChildCount(Object parent) {
    return ((ModuleNode) parent).children.length;
  }

  public final int getColumnCount() {
    return COLUMNS.length;
  }

  public final String getColumnName(int column) {
    return SwingHelper.instance.translate(COLUMNS[column]);
  }

  public final Class getColumnClass(int column) {
    // Reporting TreeTableModel for column 0 marks it as the tree column.
    return column == 0 ? TreeTableModel.class : String.class;
  }

  public final Object getValueAt(Object node, int column) {
    ModuleNode n = (ModuleNode) node;
    if (column == 0)
      return n;
    // Language nodes have no info, so columns 1 to 4 are blank for them.
    if (n.info == null)
      return "";
    switch (column) {
      case 1: return n.label;
      case 2: return n.info.title;
      case 3: return n.info.language;
      default: return n.info.downloadSize;
    }
  }
}
