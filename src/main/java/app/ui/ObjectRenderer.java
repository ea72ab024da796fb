package app.ui;

import java.awt.Component;

import javax.swing.JTable;

/** Display objects. */
public final class ObjectRenderer extends GenericRenderer {

  private ResultGrid grid;

  /** @param g reference to grid for the table reference. */
  public ObjectRenderer(ResultGrid g) {
    super(g);
    this.grid = g;
  }

  public final String toString() { return "MyObjectRenderer"; }

  /**
   * A null value shows the grid's nullText. Anything else shows its toString().
   */
  public final void setValue(Object value) {
    this.setText(
      (value==null)
      ? this.grid.nullText
      : value.toString()
    );
  }

  public final Component getTableCellRendererComponent(
    JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column
  )
  {
    Component c =
      super.getTableCellRendererComponent(table, value,
        isSelected, hasFocus, row, column);
    // The grid sees the component last, after GenericRenderer has applied colours and the focus
    // border.
    this.grid.passThroughRenderer(
      c,
      table,
      value,
      isSelected,
      hasFocus,
      row,
      column
    );
    return c;
  }
}
