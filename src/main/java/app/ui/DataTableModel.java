package app.ui;

import java.awt.Dimension;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/** Table model backed by a SqlRowSet. Edits can be written back to
    the database after the user confirms the generated SQL. */
public final class DataTableModel
       extends AbstractTableModel
       implements Cloneable {

  /**
   * getRowCount and getColumnCount treat null as an empty table. The other accessors dereference
   * it directly.
   */
  public SqlRowSet dataSet;

  public boolean modifiable = false;
  public ObjectStack cellEditRules = new ObjectStack();
  private SwingHelper app;
  /**
   * When true, setValueAt turns "" into null before both the database update and the model write.
   */
  public boolean nullEmptyStrings = false;

  /**
   * Per model, and package-private so ToggleWarningAction can flip it.
   */
  boolean showWarning = true;

  /**
   * Shallow Object clone: the copy shares dataSet and cellEditRules with the original.
   */
  public final Object clone() {
    try {
      return super.clone();
    }
    catch(CloneNotSupportedException x) {
      throw new Error("Cloning not allowed.");
    }
  }

  public final void finalize()
    throws Throwable
  {
    if (this.dataSet!=null) this.dataSet.finalize();
    this.dataSet = null;
    this.cellEditRules = null;
    super.finalize();
  }

  public DataTableModel() {
    this.app = SwingHelper.instance;
    this.modifiable = false;
  }

  public final void addCellEditRule(CellEditRule rule) {
    cellEditRules.add(rule);
  }

  public final int getRowCount() {
    if (this.dataSet == null) return 0;
    return this.dataSet.getRowCount2();
  }
  public final int getColumnCount() {
    if (this.dataSet == null) return 0;
    return this.dataSet.getColumnCount2();
  }
  public final String getColumnName(int columnIndex) {
    return this.dataSet.getColumnName(columnIndex);
  }

  public final Class getColumnClass(int columnIndex) {
    return this.dataSet.getColumnClass(columnIndex);
  }

  /**
   * Rules are asked in the order added. One refusal wins even when modifiable is true, and with no
   * rules modifiable alone decides.
   */
  public final boolean isCellEditable(int rowIndex, int columnIndex) {
    // before calling data also check to see if we can allow the editing
    // of the cell
    CellEditRule rule;
    for(int i = 0; i < this.cellEditRules.size(); i++) {
      rule = (CellEditRule) this.cellEditRules.getAt(i);
      if (!rule.allowEdit(this, rowIndex, columnIndex))
        return false;
    }

    return this.modifiable;
  }

  /** Whether all cell edit rules allow editing of the cell, regardless
      of the modifiable flag. */
  public final boolean canEdit(int rowIndex, int columnIndex) {
    // before calling data also check to see if we can allow the editing
    // of the cell
    CellEditRule rule;
    // Same rule loop as isCellEditable, but modifiable is ignored. With no rules every cell
    // passes.
    for(int i = 0; i < this.cellEditRules.size(); i++) {
      rule = (CellEditRule) this.cellEditRules.getAt(i);
      if (!rule.allowEdit(this, rowIndex, columnIndex))
        return false;
    }

    return true;
  }

  /**
   * Replaces the row set with an empty one on the given connection, with zero columns, and turns
   * editing off.
   */
  public final void loadData(MetadataConnection c) {
    this.modifiable = false;
    this.dataSet = new SqlRowSet(
      c,
      new ObjectStack(),
      new ObjectStack(),
      new ObjectStack()
    );
    this.dataSet.setColumnCount(0);
    this.fireTableChanged(null);
  }

  public final Object getValueAt(int rowIndex, int columnIndex) {
    return this.dataSet.getCellValue(rowIndex, columnIndex);
  }
  public final String getSpecialValue(int rowIndex, String columnName) {
    return this.dataSet.getStringValue(rowIndex, columnName);
  }
  public final String formatValue(int rowIndex, int columnIndex) {
    return this.dataSet.getStringCell(rowIndex, columnIndex);
  }
  public final Integer getIntColumnValue(int rowIndex, String colName) {
    return this.dataSet.getIntegerValue(rowIndex, colName);
  }

  public final void setValueAtColumn(
    Object value,
    int rowIndex,
    String columnName
  )
  {
    this.setValueAt(
      value,
      rowIndex,
      this.dataSet.indexOfColumn(columnName)
    );
  }

  /**
   * The database write must succeed before the cell changes and listeners hear of it. A cancelled
   * or failed write leaves the model unchanged.
   */
  public final void setValueAt(Object value, int row, int col) {

    // optionally store empty strings as null
    if ("".equals(value) && this.nullEmptyStrings) value = null;

    // the change is written to the database only when the row set
    // has a table name
    if (!"".equals(this.dataSet.getTableName())) {

      // refuse the update when the database catalog has changed
      if (this.dataSet.connection != null) {

        // True when the driver cannot use catalogs in DML, or when it can use catalogs and schemas
        // but the row set has no sort order.
        boolean maybeLocked = false;

        if (!this.dataSet.connection.supportsCatalogsInDml())
          maybeLocked = true;

        if (this.dataSet.connection.supportsCatalogsInDml()
            && this.dataSet.connection.supportsSchemasInDml()
            && (this.dataSet.getSchemaName() == null
                || "".equals(this.dataSet.getSchemaName())))
           maybeLocked = true;

        // catalogName is compared with the connection's current catalog name. A mismatch shows both,
        // turns editing off for this model and skips the write.
        if (maybeLocked
            && !"".equals(this.dataSet.catalogName)) {
          String oldCatName = this.dataSet.catalogName;
          String newCatName = this.dataSet.connection.getCatalogName(true);
          // an empty catalog name is ignored
          if (!"".equals(newCatName) && !oldCatName.equals(newCatName)) {

            this.app.showError(
              this.app.translate("Database catalog has changed.")
              + "\n    "
              + this.app.translate("Old value:")
              + this.dataSet.catalogName
              + "\n    "
              + this.app.translate("New value:")
              + newCatName
            );
            this.modifiable = false;
            return;
          } // end other catalog name
        } // end may be locked
      } // end if connection not null

      // Built from the row set's tableName, sort order and filter expression. A false result
      // returns before the cell is touched.
      if (!this.executeUpdate(
        this.dataSet.buildUpdate(
          this.dataSet.catalogName,
          this.dataSet.getSchemaName(),
          this.dataSet.getTableName(),
          value,
          row,
          col,
          false
        )
      ))
        return;

    }

    this.dataSet.setCellValue(value, row, col);
    this.fireTableCellUpdated(row, col);
  }

  /** @param rowIndex the 0 based row index of the table */
  public final boolean deleteRecord(int rowIndex) {
    // Sends the buildDelete statement for the row through the same confirmation and execution
    // path.
    return this.executeUpdate(
      this.dataSet.buildDelete(
        this.dataSet.catalogName,
        this.dataSet.getSchemaName(),
        this.dataSet.getTableName(),
        rowIndex
      )
    );
  }

  /** Shows the SQL statement to the user for confirmation (unless the
      warning has been switched off) and executes it. If not exactly one
      row was updated, the number of updated rows is reported. */
  private boolean executeUpdate(String sql) {

    // The checkbox starts ticked, and each toggle flips showWarning. Unticking it and confirming
    // skips this dialog for later writes of this model.
    if (this.showWarning) {
      ToggleWarningAction notify =
        new ToggleWarningAction(
          this,
          SwingHelper.instance.translate("Show this dialog in the future")
        );

      JCheckBox cb = new JCheckBox(notify);
      cb.setSelected(true);

      EditorPane mta =
        new EditorPane(
          new SqlStyledDocument(true, this.dataSet.connection)
        );
      mta.setEditable(false);
      mta.setFont(
        SwingHelper.instance.deriveFontByStyleName(
          mta.getFont(),
          "Monospaced",
          null,
          -1
        )
      );
      mta.setText(sql);
      mta.select(0, 0);
      // Sized to the main frame width minus 200 and 60 high. A 1000-wide frame gives an 800x60
      // box.
      mta.setPreferredSize(
        new Dimension(SwingHelper.instance.app.getWidth()-200, 60)
      );
      mta.setMinimumSize(
        new Dimension(SwingHelper.instance.app.getWidth()-200, 60)
      );
      mta.setBorder(
          BorderFactory.createCompoundBorder(
              BorderFactory.createLoweredBevelBorder(),
              mta.getBorder()
            )
          );

      JScrollPane sp = new JScrollPane(mta);
      sp.setPreferredSize(
        new Dimension(SwingHelper.instance.app.getWidth()-200, 60)
      );
      sp.setMinimumSize(
        new Dimension(SwingHelper.instance.app.getWidth()-200, 60)
      );

      int okCancel =
        SwingHelper.instance.showConfirm(
          "",
          new Object[] {
            SwingHelper.instance.translate("Are you sure you want to modify this column?"),
            " ",
            cb,
            " ",
            sp,
            " "
          }
        );

      // Only result 0 counts as OK. Any other result returns without executing the SQL.
      if (okCancel != 0) return false;
    }

    Statement stmt = null;
    try {
      int updCount = 0x00;
      int rowsUpdated = 0; // last non-negative update count
      boolean isResultSet = false;
      int sqLstmtCount = 0x0000;

      SwingHelper.instance.app.refresh();
      stmt = this.dataSet.connection.connection.createStatement();

      isResultSet = stmt.execute(sql);
      updCount = stmt.getUpdateCount();

      // Some drivers run each update SQL statement separately
      // so we must count forward until there are no more.
      // The limit bounds the number of results walked through.
      int limit;

      // For these four connection kinds the walk stops after one result per SQL statement. Others
      // allow four per statement, so two statements give a limit of 2 or 8.
      if (this.dataSet.connection.isFirebird()
          || this.dataSet.connection.isThinkSql()
          || this.dataSet.connection.isLinter()
          || this.dataSet.connection.isStelsCsv()) {
        limit = MetadataConnection.countSqlStatements(sql);
      }
      else {
        limit = MetadataConnection.countSqlStatements(sql) * 4;
      }

      // The first result's count is recorded before the loop moves on.
      if (updCount >= 0)
        rowsUpdated = updCount;

      boolean finishLooping;
      // Each pass counts the current result, advances and keeps the last non-negative update
      // count. It ends when no results are left or the limit is reached.
      do {
        if (isResultSet) sqLstmtCount++;
        if (updCount >= 0) sqLstmtCount++;

        // some drivers do not support this method
        try {
          // A failing getMoreResults counts as no further result set, but the update count is
          // still read.
          isResultSet = stmt.getMoreResults();
        } catch (Exception  e) { isResultSet = false; }

        if ((updCount = stmt.getUpdateCount()) >= 0)
          rowsUpdated = updCount;

        finishLooping = false;

        // no more results
        if (!isResultSet && updCount < 0)
          finishLooping = true;

        // stop once the limit of results has been reached
        if (limit != -1 && sqLstmtCount >= limit)
          finishLooping = true;

      } while (!finishLooping);

      stmt.close();

      // exactly one updated row is the expected outcome
      if (rowsUpdated != 1) {
        // A count other than one is only reported. The method still returns true, so the caller
        // stores the value in the model.
        String msg =
          SwingHelper.instance.translate("Number of rows update")
          + ":"
          + rowsUpdated;

        if (rowsUpdated == 0) {
          msg +=
            "\n"
            + SwingHelper.instance.translate("This row may have changed between retrieve and update.");
        }
        SwingHelper.instance.showMessage(msg);
      }
    }
    catch(Exception x) {
      // Any exception shows the SQL with the error and returns false, so the caller keeps the old
      // cell value.
      if (stmt != null) {
        try { stmt.close(); } catch (Exception e) { }
      }
      SwingHelper.instance.showErrorWithDetail(sql, x);
      return false;
    }
    return true;
  }

} // end object
