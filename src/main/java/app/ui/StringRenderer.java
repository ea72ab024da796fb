/*
 * Renders string cells: the inherited path builds and decorates the component, setValue supplies
 * the text (the grid's null text for null, otherwise toString()), and the grid's
 * passThroughRenderer gets the finished component.
 */
package app.ui;

import java.awt.Component;

import javax.swing.JTable;

/** Display strings. */
public final class StringRenderer extends GenericRenderer {

  private ResultGrid grid;

  public StringRenderer(ResultGrid g) {
    super(g);
    this.grid = g;
  }

  public final String toString() { return "MyStringRenderer"; }

  /**
   * Same null handling as the other renderers: the grid's nullText stands in for a null value.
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
      super.getTableCellRendererComponent(
        table,
        value,
        isSelected,
        hasFocus,
        row,
        column
      );
    // Runs after the inherited coloring, border and combo text work, so the grid adjusts the
    // component last.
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
