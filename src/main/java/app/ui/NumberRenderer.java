package app.ui;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/** Display numbers. */
public final class NumberRenderer extends GenericRenderer {
  private NumberFormat formatter;
  private ResultGrid grid;

  /** @param g reference to grid for the table reference. */
  public NumberRenderer(ResultGrid g) {
    super(g);
    this.grid = g;
    setHorizontalAlignment(SwingConstants.RIGHT); // sensible default
  }

  public final String toString() { return "MyNumberRenderer"; }
  public final void setValue(Object value) {
    // The formatter is created on first use. With up to 20 fraction digits, 0.125 shows in full
    // instead of being rounded to the default three digits.
    if(this.formatter==null) {
      this.formatter = java.text.NumberFormat.getInstance();
      this.formatter.setMaximumFractionDigits(20);
    }
    java.lang.String s;
    // Strings are shown as they are, and Booleans go through SqlRowSet.toText. Neither uses the
    // number formatter.
    if(value!=null && value instanceof String) {
      s = (String) value;
    }
    else
    if(value!=null && value instanceof java.lang.Boolean) {
      s = SqlRowSet.toBoolean(value).toString();
    }
    else {
      try {
        // A null value shows the grid's nullText. Inside the catch the value is never null,
        // because the null branch does not format.
        s =
          (value==null)
          ? this.grid.nullText
          : this.formatter.format(value);
      }
      catch(Exception x) {
        s = "***";
        SwingHelper.logException(value.toString(), x);
      }
    }
    this.setText(s);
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
    // The grid adjusts the component after the superclass has styled it.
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
