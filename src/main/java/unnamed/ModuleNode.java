package unnamed;

import app.ui.SwingHelper;

/**
 * Node of the download tree: a language node (info null, label shown in the tree) or a module
 * node (tree shows the short name, label is the download status).
 */
public final class ModuleNode {
  public ModuleInfo info;
  public String label;
  private ModuleTreeModel model;
  ModuleNode parent;
  ModuleNode[] children = new ModuleNode[0];

  public ModuleNode(ModuleTreeModel model, String label) {
    this.model = model;
    this.label = label;
  }

  public ModuleNode(ModuleTreeModel model, ModuleNode parent, ModuleInfo info) {
    this.model = model;
    this.parent = parent;
    this.info = info;
    this.label = info.isInstalled() ? SwingHelper.instance.translate("Installed") : "";
  }

  public final void addChildren(ModuleNode[] nodes, boolean notify) {
    ModuleNode[] all = new ModuleNode[children.length + nodes.length];
    System.arraycopy(children, 0, all, 0, children.length);
    System.arraycopy(nodes, 0, all, children.length, nodes.length);
    for (int i = 0; i < nodes.length; i++)
      nodes[i].parent = this;
    children = all;
    if (notify)
      model.fireTreeStructureChanged(this, getPath(), null, null);
  }

  final Object[] getPath() {
    int depth = 0;
    for (ModuleNode n = this; n != null; n = n.parent)
      depth++;
    Object[] path = new Object[depth];
    for (ModuleNode n = this; n != null; n = n.parent)
      path[--depth] = n;
    return path;
  }

  public final String toString() {
    return info != null ? info.shortName : label;
  }
}
