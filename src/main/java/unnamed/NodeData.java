/*
 * Pairs a display label with an optional TreeItem; toString returns the label the tree shows.
 */
package unnamed;

public final class NodeData {
  private String label;
  TreeItem item;
  public NodeData(String label) {
    this.label = label;
  }
  public NodeData(String label, TreeItem item) {
    this.label = label;
    this.item = item;
  }
  public final String toString() {return label;}
}
