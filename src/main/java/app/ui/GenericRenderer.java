/*
 * Renders grid cells with the default Swing renderer, then lets the grid recolor them, draws a
 * border on the grid's selected cell when the grid has lost focus, and for cells whose editor is a
 * combo box shows the matching entry of the combo's options instead of the raw value. The
 * constructor builds the focus border once and clears the grid's null text.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/** This class is mostly used by the other renderers. */
public class GenericRenderer extends DefaultTableCellRenderer {
  private int row, column;
  private BorderUIResource.LineBorderUIResource focusBorder = null;
  private boolean highlightFocusCell = true;

  private ResultGrid grid;

  public GenericRenderer(ResultGrid grid) {
    super();
    // A value of -1 means no cell has been rendered yet; the combo lookup below checks for it.
    this.row = this.column = -1;
    this.grid = grid;

    Object o = UIManager.getDefaults().get(
      "Table.focusCellHighlightBorder");
    Color c = Color.gray;

    // Only a LineBorder provides a color to darken; otherwise the border stays plain gray.
    if (o instanceof LineBorder) {
      LineBorder b = (LineBorder) o;
      c = b.getLineColor();
      c = this.grid.darken(c, -100, -50, -50);
    }
    this.focusBorder = new BorderUIResource.LineBorderUIResource(c, 1);
    this.grid.setNullText("");
  }

  public String toString() { return "MyGenericRenderer"; }
  public Component getTableCellRendererComponent(
    JTable table,
    Object value,
    boolean isSelected,
    boolean hasFocus,
    int row,
    int column
  )
  {
    int tableSelectedRow = this.grid.selectedRow();
    int tableSelectedColumn = this.grid.selectedColumnIndex();

    // customize the look of the selected cell if the
    // table does not have focus
    boolean paintBorder = false;
    // Forcing hasFocus makes the default renderer style this cell as focused even though the grid
    // itself lost focus.
    if (row == tableSelectedRow
        && column == tableSelectedColumn
        && !this.grid.hasFocus()) {
      hasFocus = true;
      paintBorder = true;
    }

    Component c =
      super.getTableCellRendererComponent(
        table,
        value,
        isSelected,
        hasFocus,
        row,
        column
      );
    // Runs after the default renderer so the grid's colors override the ones it set.
    this.grid.colorRenderer(isSelected, row, column, c);

    // The custom border replaces whatever focus border the default renderer applied.
    if (paintBorder && (c instanceof JComponent)) {
      ((javax.swing.JComponent) c).setBorder(this.focusBorder);
    }

    this.row = row;
    this.column = column;

    // for combo box editors, show the display text of the value
    TableCellEditor ce;
    if (
      this.highlightFocusCell
      && this.row != -1
      && this.column != -1
      && (ce = this.grid.getCellEditor(this.row,this.column)) != null
      && ((DefaultCellEditor)ce).getComponent() instanceof ComboBox
    ) {
      ComboBox combo = (ComboBox)((DefaultCellEditor)ce).getComponent();
      ToStringList tsl = combo.getOptions();
      int i = tsl.getIndexOf(value);

      // A value not found among the options keeps the default rendered text.
      if (i!=-1) {
        Object oDispValue = tsl.items.getAt(i);
        if (c instanceof javax.swing.JLabel) {
          ((JLabel)c).setText(oDispValue.toString());
        }
      }
    }

    return c;

  }

}
