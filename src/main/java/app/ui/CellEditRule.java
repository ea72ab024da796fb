package app.ui;

/**
 * DataTableModel asks every rule in isCellEditable and canEdit. One false answer blocks editing of
 * the cell.
 */
public interface CellEditRule {
  /** @param model the model with extra data to decide whether or not
     edit is allowed
     @param row the row index of the cell being acted upon
     @param col the column index of the cell being acted upon
     @return true if the cell is okay to edit (that is, follow the rule) */
  boolean allowEdit(DataTableModel model, int row, int col);
}
