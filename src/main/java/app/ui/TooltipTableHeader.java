package app.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** Table header that shows the header text of a column as its tooltip
    when the text does not fit into the column. */
public final class TooltipTableHeader
       extends JTableHeader {

  public TooltipTableHeader() { super(); }
  public TooltipTableHeader(TableColumnModel model) { super(model); }

  /**
   * The tooltip is the header text only when the label is wider than the column. Otherwise the
   * default header tooltip applies.
   */
  public final String getToolTipText(MouseEvent e) {
    String tip = null;

    Point p = e.getPoint();
    int index = this.columnModel.getColumnIndexAtX(p.x);

    // -1 means the point is past the last column, and then no tip is built.
    if (index != -1) {
      TableColumn tableColumn = this.columnModel.getColumn(index);
      TableCellRenderer renderer = tableColumn.getHeaderRenderer();

      if (renderer == null) renderer = this.getDefaultRenderer();

      // Row -1 with no selection or focus renders the header as painted, so its width can be
      // measured.
      Component c =
        renderer.getTableCellRendererComponent(
          this.getTable(),
          tableColumn.getHeaderValue(),
          false,
          false,
          -1,
          index
        );

      if (c instanceof javax.swing.JLabel) {
        JLabel jl = (JLabel) c;
        Rectangle cellRect = this.getHeaderRect(index);

        // preferred width of the header text plus a small margin
        int nominalTextWidth = jl.getPreferredSize().width+2;

        // Example: a label of preferred width 88 needs 90, so a column 89 wide gets the tooltip.
        if (nominalTextWidth > cellRect.getWidth()) {
          // displays the column name as tooltip
          tip = jl.getText();
        }
      }
    }

    if (tip == null)
      return super.getToolTipText(e);

    return tip;
  }

  public final String toString() { return "MyTableHeader"; }
}
