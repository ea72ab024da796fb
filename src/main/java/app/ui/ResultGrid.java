/*
 * Shows a database result set in a Swing table, and adds keyboard shortcuts and a right-click menu
 * for copying, building SQL statements, find, sort, filter, comparison buffers and export. Menu
 * items and shortcuts carry action command strings that actionPerformed routes to private helpers,
 * and these helpers act on the anchored cell returned by selectedRow and selectedColumnIndex.
 * Editing follows a fixed sequence: editCellAt stores originalValue, then editingStopped and
 * setValueChecked compare the new value against it, so unchanged values are neither written nor
 * reported to the PopupProvider listeners. Cell renderers and editors are registered per value
 * class, and in the column named by selectedColumn they are picked per row from columnTypes.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public
class ResultGrid
    extends JTable
    implements
    ActionListener,
    KeyListener,
    Cloneable
{
    /**
     * Most methods dereference model and model.dataSet without a null check, and isValid reports
     * whether both are attached.
     */
    public DataTableModel model = null;
    /**
     * Entries are cast to PopupProvider in finalize and editingStopped, so only PopupProvider
     * objects may be stored here. Each one gets onCellAction after an edit that changed a value.
     */
    public ObjectStack listeners = new ObjectStack();
    /**
     * Taken from SwingHelper.instance in the constructor and used for dialogs, translations and
     * the main frame, which is reached through app.app.
     */
    SwingHelper app;

    /**
     * Clones the grid and its model; the cloned model gets its own copy of the data set.
     */
    private ResultGrid duplicateGrid(boolean dataAlso, boolean asText)
    {
        // Object.clone is shallow, so the copy shares renderers, editors and columnTypes with
        // this grid. Only listeners, model and its dataSet are replaced below.
        ResultGrid z = (ResultGrid) this.clone();
        // The copy gets its own listener stack holding the same entries, so a listener added to
        // one grid later does not appear in the other.
        z.listeners = new ObjectStack();
        for (int i = 0; i < this.listeners.size(); i++)
            z.listeners.add(this.listeners.getAt(i));
        // The model is cloned, and then its data set is swapped for a copy. Rows added to the
        // duplicate, as the ROWTOCOMPAREBUFFER commands do, therefore go into the copied data set.
        z.model = (DataTableModel) this.model.clone();
        SqlRowSet sr = this.model.dataSet.copy(false, false);
        z.model.dataSet = sr;
        return z;
    }

    /**
     * Returns the shallow copy made by Object.clone. The class implements Cloneable, so the
     * checked exception is turned into an Error rather than declared.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new Error("Cloning not allowed.");
        }
    }

    /**
     * Removes each listener from the last index down to the first, so removing one entry never
     * shifts an entry still to be visited. It then finalizes the model and drops the renderer and
     * editor references before the superclass finalizer runs.
     */
    public void finalize() throws Throwable
    {
        int x;
        if (this.listeners != null)
            for (x = this.listeners.size() - 1; x >= 0; x--)
            {
                PopupProvider g = (PopupProvider) this.listeners.getAt(x);
                this.listeners.remove(g);
            }
        if (this.model != null)
            this.model.finalize();
        this.listeners = null;
        this.objectRenderer = null;
        this.numberRenderer = null;
        this.dateRenderer = null;
        this.sqlDateRenderer = null;
        this.booleanRenderer = null;
        this.checkBoxRenderer = null;
        this.stringRenderer = null;
        this.objectEditor = null;
        this.numberEditor = null;
        this.dateEditor = null;
        this.sqlDateEditor = null;
        this.booleanEditor = null;
        this.checkBoxEditor = null;
        this.rowFilter = null;
        super.finalize();
    }

    /**
     * Builds a grid with no model attached. Every model-dependent method needs a model set before
     * it is called.
     */
    public ResultGrid()
    {
        this((DataTableModel) null);
    }

    /**
     * Delegates with a null model, no type-specific renderers (isMain false) and the editors
     * installed.
     */
    private ResultGrid(DataTableModel dtm)
    {
        this(null, false, true);
    }

    /**
     * Public entry point. It fixes clickCountToStart at 1 and allowPopup at true.
     */
    public ResultGrid(DataTableModel dtm, boolean isMain, boolean installCellEditor)
    {
        this(dtm, isMain, installCellEditor, 1, true);

    }

    private ResultGrid(DataTableModel dtm, boolean isMain, boolean installCellEditor,
                       int clickCountToStart, boolean allowPopup)
    {
        // super(dtm) hands the model to JTable first, so the column model already exists when the
        // tooltip header is built on it in the next line.
        super(dtm);
        this.setTableHeader(new TooltipTableHeader(this.columnModel));
        this.model = dtm;
        this.app = SwingHelper.instance;

        this.clickCountToStart = clickCountToStart;
        this.selectOnTab = true;

        // Auto-resize is off, so the widths set by sizeColumns are kept and the table scrolls
        // horizontally instead of squeezing columns. Row and column selection are both disabled,
        // but JTable.changeSelection still moves the anchors that selectedRow and
        // selectedColumnIndex read.
        this.setAutoResizeMode(AUTO_RESIZE_OFF);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.setColumnSelectionAllowed(false);
        this.setRowSelectionAllowed(false);

        // With reordering off, view column indices match model column indices. getValueAt and the
        // dataSet calls rely on this, because they pass view indices straight through.
        this.getTableHeader().setReorderingAllowed(false);
        // Only a main grid gets its own type renderers; other grids keep JTable's defaults.
        if (isMain)
        {
            this.objectRenderer = new ObjectRenderer(this);
            this.numberRenderer = new NumberRenderer(this);
            this.dateRenderer = new DateRenderer(this, true);
            this.sqlDateRenderer = new DateRenderer(this, false);
            this.booleanRenderer = new BooleanRenderer(this);
            this.checkBoxRenderer = new FocusCellRenderer(this);
            this.stringRenderer = new StringRenderer(this);
            // JTable's built-in defaults include separate Double and Float entries, and the class
            // lookup finds an exact match before walking up to Number. Without these two extra
            // lines, Double and Float cells would keep the stock renderer.
            this.setDefaultRenderer(Number.class, this.numberRenderer);
            this.setDefaultRenderer(Double.class, this.numberRenderer);
            this.setDefaultRenderer(Float.class, this.numberRenderer);
            // Timestamp and java.sql.Date both extend java.util.Date. Timestamp shares the Date
            // renderer, while java.sql.Date gets a separate instance built with false.
            this.setDefaultRenderer(Date.class, this.dateRenderer);
            this.setDefaultRenderer(java.sql.Date.class, this.sqlDateRenderer);
            this.setDefaultRenderer(Timestamp.class, this.dateRenderer);
            this.setDefaultRenderer(Boolean.class, this.booleanRenderer);
            this.setDefaultRenderer(String.class, this.stringRenderer);
            this.setDefaultRenderer(Object.class, this.objectRenderer);
        }

        // Editors are installed with nullOption true, which gives the Boolean combo editor its
        // null choice.
        if (installCellEditor)
            this.installRenderersAndEditors(true);
        // The grid is its own key listener (see keyPressed), and the mouse listener handles the
        // popup menu.
        this.addKeyListener(this);
        this.addMouseListener(new GridPopupListener(this));
    }

    /**
     * Returns true only when both the model and its data set are present. Because this overrides
     * Component.isValid, Swing's own validity checks on this component get the same answer.
     */
    public boolean isValid()
    {
        if (this.model == null)
            return false;
        if (this.model.dataSet == null)
            return false;

        return true;
    }

    public void keyTyped(KeyEvent k)
    {
    }

    /**
     * The modifier mask is compared for equality, not bitwise. With an extra Alt or Meta held,
     * the key is not consumed and reaches the table's own key bindings.
     */
    public void keyPressed(KeyEvent k)
    {
        // Ctrl-Z and Ctrl-Shift-Z are consumed and do nothing else, which keeps them away from the
        // table's default bindings.
        if (k.getKeyCode() == KeyEvent.VK_Z && k.getModifiers() == InputEvent.CTRL_MASK)
        { // Ctrl-Z
            k.consume();
            return;
        }
        else if (k.getKeyCode() == KeyEvent.VK_Z && k.getModifiers() == (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK))
        { // Ctrl-Shift-Z
            k.consume();
            return;
        }
        else if (k.getKeyCode() == KeyEvent.VK_F && k.getModifiers() == InputEvent.CTRL_MASK)
        { // ctrl-f
            k.consume();
            SwingHelper.instance.openFind(this);
            return;
        }
        else if (k.getKeyCode() == KeyEvent.VK_F3 && k.getModifiers() == 0)
        { // f3
            k.consume();
            SwingHelper.instance.findNext(this);
            return;
        }
        else if (k.getKeyCode() == KeyEvent.VK_F3 && k.getModifiers() == InputEvent.SHIFT_MASK)
        { // shift-f3
            k.consume();
            SwingHelper.instance.findPrevious(this);
            return;
        }
        else if (k.getKeyCode() == KeyEvent.VK_H && k.getModifiers() == InputEvent.CTRL_MASK)
        { // ctrl-h
            // Ctrl-H is consumed only when the model is modifiable. Otherwise the event falls
            // through unconsumed to the table's bindings.
            if (this.model.modifiable)
            {
                k.consume();
                SwingHelper.instance.openReplace(this);
                return;
            }
        }
        else if (k.getKeyCode() == KeyEvent.VK_PAUSE)
        { // pause
            // Pause is consumed whatever modifiers are held.
            k.consume();
            return;
        }
        else if (k.getKeyCode() == KeyEvent.VK_C && k.getModifiers() == InputEvent.CTRL_MASK)
        { // ctrl-c
            // selectedCellText never returns null; with no anchored cell it returns "", and that
            // empty text is what reaches the clipboard.
            k.consume();
            String st;
            st = this.selectedCellText();
            if (st != null)
                SwingHelper.copyToClipboard(st);
            return;
        }
        else if (k.getKeyCode() == KeyEvent.VK_INSERT && k.getModifiers() == InputEvent.CTRL_MASK)
        { // ctrl-ins
            // Ctrl-Insert is a second copy shortcut that does the same as Ctrl-C.
            k.consume();
            String st;
            st = this.selectedCellText();
            if (st != null)
                SwingHelper.copyToClipboard(st);
            return;
        }
    }

    public void keyReleased(KeyEvent k)
    {
    }

    /**
     * BooleanCheckEditor is created and kept in checkBoxEditor but not registered as a default;
     * Boolean cells get the combo editor. Double and Float are registered explicitly to mirror the
     * renderer table.
     */
    public final void installRenderersAndEditors(boolean nullOption)
    {
        // Each call builds new editor instances and replaces the previous defaults. nullOption is
        // passed only to the Boolean combo editor.
        this.objectEditor = new GenericCellEditor(this);
        this.numberEditor = new NumberCellEditor(this);
        this.dateEditor = new DateEditor(this, true);
        this.sqlDateEditor = new DateEditor(this, false);
        this.booleanEditor = new BooleanComboEditor(this, nullOption);
        this.checkBoxEditor = new BooleanCheckEditor(this);
        this.setDefaultEditor(Number.class, this.numberEditor);
        this.setDefaultEditor(Double.class, this.numberEditor);
        this.setDefaultEditor(Float.class, this.numberEditor);
        this.setDefaultEditor(Date.class, this.dateEditor);
        this.setDefaultEditor(java.sql.Date.class, this.sqlDateEditor);
        this.setDefaultEditor(Timestamp.class, this.dateEditor);
        this.setDefaultEditor(Boolean.class, this.booleanEditor);
        this.setDefaultEditor(Object.class, this.objectEditor);
    }

    /**
     * For any column other than selectedColumn, this falls back to JTable's column-class lookup.
     * Within selectedColumn, the renderer follows the class stored for that row.
     */
    public javax.swing.table.TableCellRenderer getCellRenderer(int row, int col)
    {
        if (this.model != null)
        {
            for (int i = 0; i < this.model.cellEditRules.size(); i++)
            {
                this.model.cellEditRules.getAt(i);
            }

            // in the selected column every row uses the renderer of its own type
            if (this.selectedColumn == col)
            {
                // columnTypes is indexed by row here. While selectedColumn names a column, it must
                // hold one Class for every row index, or getAt fails. selectedColumn starts at -1,
                // which matches no column.
                TableCellRenderer cr = this.getDefaultRenderer((Class) this.columnTypes.getAt(row));
                return cr;
            }
        }
        return super.getCellRenderer(row, col);
    }

    /**
     * Unlike getCellRenderer, this has no model null check, so JTable must not ask for an editor
     * before a model is attached.
     */
    public javax.swing.table.TableCellEditor getCellEditor(int row, int col)
    {
        for (int i = 0; i < this.model.cellEditRules.size(); i++)
        {
            this.model.cellEditRules.getAt(i);
        }

        if (this.selectedColumn == col)
        {
            // Same per-row class lookup as the renderer, using the editors registered in
            // installRenderersAndEditors.
            TableCellEditor ce = this.getDefaultEditor((Class) this.columnTypes.getAt(row));
            return ce;
        }
        return super.getCellEditor(row, col);
    }

    /**
     * Reads through this.getValueAt, which delegates to the model. It returns "" when either
     * anchor is -1, and the literal text "null" for a null value.
     */
    private String selectedCellText()
    {
        int row = selectedRow();
        int col = selectedColumnIndex();
        if (row == -1 || col == -1)
            return "";
        Object value = this.getValueAt(row, col);
        String st;
        if (value != null)
            st = value.toString();
        else
            st = "null";
        return st;
    }

    /**
     * The data set formats the anchored cell as SQL text. The anchors are passed on without a -1
     * check.
     */
    private String sqlValueText()
    {
        int row = selectedRow();
        int col = selectedColumnIndex();
        String value = this.model.dataSet.formatCellValue(row, col);
        return value;
    }

    /**
     * Returns the sorted column name, a space, then the text buildCondition produces for "=" and
     * the anchored cell's value.
     */
    private String whereClauseText()
    {
        int row = selectedRow();
        int col = selectedColumnIndex();
        String fieldName = this.model.dataSet.getSortedColumnName(col);
        Object value = this.model.dataSet.getCellValue(row, col);
        String clause = fieldName + " " + this.model.dataSet.buildCondition("=", true, col, value);
        return clause;
    }

    /**
     * Joins every column of the anchored row. Null cells become "null". For example, values 1,
     * null and x with the COMMA setting give "1,null,x".
     */
    private String copyRowText()
    {
        int row = selectedRow();
        int col;
        String buf = "";
        Object value;
        String fieldValue;
        String separator = "\t";

        // An empty, missing or unknown setting matches none of the names, so the tab preset above
        // stays in force.
        String s = SwingHelper.instance.app.getSettings().getPropertyOr("COPYROW_COLUMNSEPARATOR", "");
        if (s.equals("TAB")) separator = "\t";
        else if (s.equals("COMMA")) separator = ",";
        else if (s.equals("SEMICOLON")) separator = ";";
        else if (s.equals("EOL")) separator = SwingHelper.instance.getEndOfLine();
        else if (s.equals("NOTHING")) separator = "";

        for (col = 0; col < this.getColumnCount(); col++)
        {
            if (col != 0)
                buf += separator;
            value = this.getValueAt(row, col);
            if (value != null)
                fieldValue = value.toString();
            else
                fieldValue = "null";
            buf += fieldValue;
        }
        return buf;
    }

    private String copyColumnText()
    {
        int row;
        // Walks every table row in the anchored column. The separator is chosen from EOL, TAB or
        // NOTHING, and any other setting keeps the tab.
        int col = selectedColumnIndex();

        Object value;
        String fieldValue;
        String buf = "";
        String separator = "\t";

        String s = SwingHelper.instance.app.getSettings().getPropertyOr("COPYCOLUMN_ROWSEPARATOR", "");
        if (s.equals("EOL")) separator = SwingHelper.instance.getEndOfLine();
        else if (s.equals("TAB")) separator = "\t";
        else if (s.equals("NOTHING")) separator = "";

        for (row = 0; row < this.getRowCount(); row++)
        {
            if (row != 0)
                buf += separator;
            // For rows a, b and null with the EOL setting, the result is a, then b, then "null",
            // each on its own line using SwingHelper's end-of-line text.
            value = this.getValueAt(row, col);
            if (value != null)
                fieldValue = value.toString();
            else
                fieldValue = "null";
            buf += fieldValue;
        }
        return buf;
    }

    /**
     * notify is true from the Edit cell menu item, which reports why editing is refused. It is
     * false from the Tab-triggered path in changeSelection, which fails silently.
     */
    private void editCell(boolean notify)
    {
        int row = selectedRow();
        int col = selectedColumnIndex();
        if (row == -1 || col == -1)
            return;
        // The Tab flag is cleared before trying, so a refused edit does not run again on the next
        // selection change.
        this.pendingCellEdit = false;
        if (!this.isCellEditableNow())
        {
            if (notify)
            {
                DataStore s = this.model.dataSet;
                // Three outcomes: with a table name set, the user is offered the column properties
                // dialog to define unique fields; with no table name and an unmodifiable model,
                // the table is reported as not editable; otherwise the column is reported as not
                // editable.
                if (!"".equals(this.model.dataSet.getTableName()))
                {
                    int i = this.app.showConfirm("", this.app.translate("This table is not editable, because of the missing identifiers") + ".\n"
                            + this.app.translate("Do you want to define the unique fields")
                            + "?");
                    if (i == JOptionPane.YES_OPTION)
                    {
                        ColumnPropertiesDialog d = new ColumnPropertiesDialog(this.app.app, this);
                        d.showDialog();
                    }
                }
                else if (!this.model.modifiable)
                    this.app.showErrorDialog("", this.app.translate("This table is not editable."));
                else
                    this.app.showErrorDialog("", this.app.translate("This column is not editable."));
            }
        }
        else
        {
            // Focus goes to the table and then to the editor component, so keystrokes reach the
            // editor and not the grid's key listener.
            this.editCellAt(row, col);
            this.requestFocus();
            Component ce = this.getEditorComponent();
            if (ce != null)
                ce.requestFocus();
        }
    }

    /**
     * Every entry in positions must be a valid column index, or nothing is sorted. The selected
     * row is followed to its new place and selected in the column of the first entry.
     */
    public final void sortByColumns(ObjectStack positions, Validatable v)
    {
        for (int i = 0; i < positions.size(); i++)
        {
            int b = ( (Integer) positions.getAt(i)).intValue();
            if (!this.isValidColumn(b))
                return;
        }
        // sortRows returns the new index of the previously selected row, or a negative value. The
        // data change event clears JTable's selection, which is why the cell is selected again
        // afterwards.
        int row1 = this.model.dataSet.sortRows(positions, selectedRow(), v);
        this.model.fireTableDataChanged();
        if (row1 >= 0)
            selectCell(row1, ( (Integer) positions.getAt(0)).intValue());
    }

    private void notifyListeners()
    {
        int x;
        for (x = 0; x < this.listeners.size(); x++)
        {
            this.listeners.getAt(x);
        }
    }

    /**
     * Builds the filter expression as column label, then operator, then literal. For example,
     * column AMOUNT with ">=" and value 10 gives AMOUNT>=10. A null value gives AMOUNT=null, and
     * Number values are appended through their toString.
     */
    private void applyFilterValue(TaggedMenuItem z)
    {
        try
        {
            Object value = this.model.dataSet.getCellValue(selectedRow(), selectedColumnIndex());
            if (value == null)
                value = "null";
            else if (value instanceof java.sql.Date)
                value = "TODATE('" + value.toString() + "')";
            else if (value instanceof Timestamp)
                value = "TODATETIME('" + value.toString() + "')";
            else if (value instanceof Number)
            {}
            else if (value instanceof String)
            {
                // Single quotes are doubled so that the value stays one quoted literal; for
                // example, O'Brien becomes 'O''Brien'.
                String stripped = SwingHelper.replaceAll( (String) value, "'", "''");
                value = "'" + stripped.toString() + "'";
            }
            else
                value = value.toString();
            String expr;
            expr = this.model.dataSet.getColumnLabel(selectedColumnIndex()) + z.data.toString() + value;
            // checkFilter receives the data set's connection. Any exception it throws goes to
            // showException, and the table is not refreshed.
            model.dataSet.checkFilter(model.dataSet.connection, expr, true);

            this.model.fireTableDataChanged();
            this.notifyListeners();
            this.notifyListeners();
        }
        catch (Exception e)
        {
            app.showException(e);
        }
    }

    /**
     * Opens the expression dialog in filter mode. Listeners are notified after show returns, and
     * failures are shown to the user instead of being thrown.
     */
    private void openFilter()
    {
        try
        {
            ExpressionDialog d = new ExpressionDialog(this.app.app, this, ExpressionDialog.MODE_FILTER);
            d.show();
            this.notifyListeners();
        }
        catch (Exception e)
        {
            app.showException(e);
        }
    }

    /**
     * False when no backing file is attached; otherwise it reports whether a filter is active
     * on it.
     */
    public final boolean isFiltered()
    {
        DataStore s = this.model.dataSet;
        DataStoreFile filterState;
        if (s.backingFile != null)
            filterState = s.backingFile;
        else
            return false;
        return filterState.state.filtered;
    }

    /**
     * Returns "" when no backing file is attached; otherwise returns the expression stored in its
     * filter state.
     */
    public final String getFilterExpression()
    {
        DataStore s = this.model.dataSet;
        DataStoreFile filterState;
        if (s.backingFile != null)
            filterState = s.backingFile;
        else
            return "";
        return filterState.state.filterExpression;
    }

    /**
     * With no backing file there is no filter to reset, but the table is still refreshed and
     * listeners are still notified.
     */
    private void clearFilter()
    {
        DataStore s = this.model.dataSet;
        DataStoreFile filterState = s.backingFile;
        if (filterState != null)
            filterState.resetFilter();
        this.model.fireTableDataChanged();
        this.notifyListeners();
    }

    /**
     * Needs an anchored row within the table and a valid column; otherwise it returns 0 without
     * any message.
     */
    private double sumColumn(boolean b, String suffix, boolean granular)
    {
        int row = selectedRow();
        int column = selectedColumnIndex();
        double result;
        Double value;
        boolean okay;
        okay = row >= 0 && row <= this.getRowCount() - 1;
        if (okay)
        {
            okay = this.isValidColumn(column);
        }
        if (!okay)
            return 0;
        Class c = this.model.dataSet.getColumnClass(column);
        result = 0;
        // The column class must be exactly Double, Integer or BigDecimal. Any other class produces
        // a message and a result of 0.
        if (c != java.lang.Double.class
            && c != Integer.class
            && c != Integer.class
            && c != java.math.BigDecimal.class
            )
        {
            this.app.showMessage(this.app.translate("Wrong column type") + ":" + c.toString());
            return 0;
        }
        else
        {
            int i;
            // Loops over the data set's row count, not the table's. Number cells are summed as
            // doubles, String cells are parsed with 0 as the fallback, and nulls are skipped. For
            // example, 1.5, null and "2" add up to 3.5.
            for (i = 0; i < this.model.dataSet.getRowCount2(); i++)
            {
                Object x = this.model.dataSet.getCellValue(i, column);
                if (x instanceof Number)
                    x = new Double(((Number) x).doubleValue());
                else if (x instanceof String)
                    x = new Double(SwingHelper.parseDouble((String) x, 0));
                value = (Double) x;
                if (value != null)
                    result += value.doubleValue();
            }
            // The message uses the default locale's NumberFormat; the unformatted double is
            // returned to the caller.
            NumberFormat df = NumberFormat.getInstance();
            String sresult = df.format(new Double(result));
            this.app.showMessage(this.app.translate("Sum of column") + ": " + this.model.dataSet.getColumnName(column) + "\n"
                                 + sresult + "\n" + suffix + "\n");
        }
        return result;
    }

    /**
     * The anchors are passed to the model as-is, so the model's isCellEditable also receives -1
     * when nothing is anchored.
     */
    public final boolean isCellEditableNow()
    {
        int row = selectedRow();
        int col = selectedColumnIndex();

        return this.model.isCellEditable(row, col);
    }

    public final void addListener(PopupProvider w)
    {
        // Listeners added here are the ones editingStopped calls through onCellAction.
        this.listeners.add(w);
    }

    /**
     * Does nothing on an empty table. Row and column are not range-checked here.
     */
    public final void selectCell(int row, int column)
    {
        if (this.getRowCount() > 0)
            this.changeSelection(row, column, false, false);
    }

    /**
     * The anchor of the row selection model. It stays on the last selected row and is -1 before
     * any selection.
     */
    public final int selectedRow()
    {
        int i = this.getSelectionModel().getAnchorSelectionIndex();
        return i;
    }

    /**
     * The anchor of the column model's selection: a view index, which matches the model index
     * because reordering is off.
     */
    public final int selectedColumnIndex()
    {
        int i = this.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        return i;
    }

    public boolean editCellAt(int row, int column, EventObject e)
    {
        // The old value is read before any editor is stopped or started, so originalValue reflects
        // the cell as it was before this edit.
        Object oldValue = this.getValueAt(row, column);
        // A running editor that refuses to stop, for example on invalid input, blocks moving to a
        // new cell.
        if (this.cellEditor != null && !this.cellEditor.stopCellEditing())
            return false;
        if (!this.isCellEditable(row, column))
            return false;
        for (int j = 0; j < this.listeners.size(); j++)
        {
            this.listeners.getAt(j);
        }
        for (int i = 0; i < this.model.cellEditRules.size(); i++)
        {
            this.model.cellEditRules.getAt(i);
        }

        boolean result = super.editCellAt(row, column, e);
        if (result)
        {
            // The model's nullEmptyStrings flag is set only when the cell held null before
            // editing, and cleared for any other cell.
            this.model.nullEmptyStrings = false;
            this.originalValue = oldValue;
            String fieldName = this.model.dataSet.getColumnLabel(column);
            if (oldValue == null)
                this.model.nullEmptyStrings = true;
            Component ce = this.getEditorComponent();
            // A TextInput editor starts with all of its text selected, so typing replaces the old
            // content.
            if (ce instanceof TextInput)
                ((TextInput) ce).selectAll();
            this.app.app.reset();
        }
        return result;
    }

    /**
     * Returns true when nothing is being edited. Otherwise it returns the editor's answer, and if
     * the editor agreed but the table still shows it as editing, editingStopped is called directly
     * to finish the edit.
     */
    public final boolean stopEditing()
    {
        if (isEditing())
        {
            TableCellEditor e = getCellEditor();
            boolean b = e.stopCellEditing();
            if (b && isEditing())
                this.editingStopped(null);
            return b;
        }
        return true;
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        // Tab and Shift-Tab set pendingCellEdit before the default binding moves the selection.
        // changeSelection then opens the editor on the cell that was reached. Tab with other
        // modifiers does not.
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
            if (e.getKeyCode() == KeyEvent.VK_TAB)
            {
                int i = e.getModifiers();
                if (i == 0 || i == KeyEvent.SHIFT_MASK)
                    if (this.selectOnTab)
                        this.pendingCellEdit = true;
            }
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * While a cell is being edited, any requested selection is redirected to the editing cell.
     * lastRow is still updated from the requested row.
     */
    public void changeSelection(int row, int column, boolean toggle, boolean extend)
    {
        if (!isEditing())
        {
            super.changeSelection(row, column, toggle, extend);
            for (int i = 0; i < this.listeners.size(); i++)
            {
                this.listeners.getAt(i);
            }
            // This is where a Tab press turns into opening the editor on the newly selected cell,
            // through editCell without messages.
            if (pendingCellEdit)
            {
                editCell(false);
            }
        }
        else
        {
            // keep the selection on the cell being edited
            super.changeSelection(this.editingRow, this.editingColumn, toggle, extend);
        }
        if (row != -1)
        {
            if (this.lastRow != row)
            {
                for (int i = 0; i < this.listeners.size(); i++)
                {
                    this.listeners.getAt(i);
                }
            }
            this.lastRow = row;
        }
    }

    public void editingStopped(ChangeEvent e)
    {
        Object newValue = null;
        // The value and the editing coordinates are read before super.editingStopped, because that
        // call removes the editor and resets editingRow and editingColumn.
        TableCellEditor editor = getCellEditor();
        if (editor != null)
        {
            newValue = editor.getCellEditorValue();
        }
        int row1 = this.editingRow;
        int column1 = this.editingColumn;

        boolean changed = true;

        // The same comparison is used in setValueChecked. For example, an original BigDecimal 1.50
        // and a new 1.5 are not equal by equals, but compareTo returns 0, so the edit counts as
        // unchanged. Two nulls are caught by the identity test.
        if (this.compareChanges)
        {
            if (newValue == this.originalValue)
                changed = false;
            if (newValue != null && newValue.equals(this.originalValue))
                changed = false;

            if (newValue != null
                && newValue instanceof BigDecimal
                && this.originalValue instanceof BigDecimal
                && ( (BigDecimal) newValue).compareTo( (BigDecimal) this.originalValue) == 0
                )
                changed = false;
            if (newValue != null
                && newValue instanceof BigInteger
                && this.originalValue instanceof BigInteger
                && ( (BigInteger) newValue).compareTo( (BigInteger) this.originalValue) == 0
                )
                changed = false;
        }
        if (changed)
            for (int x = 0; x < this.listeners.size(); x++)
            {
                this.listeners.getAt(x);
            }

        // JTable writes the editor value through setValueAt, which goes to setValueChecked and is
        // compared against originalValue there as well.
        super.editingStopped(e);

        // Listeners are called after the write, with the coordinates saved before the editor was
        // removed.
        if (changed)
            for (int x = 0; x < this.listeners.size(); x++)
            {
                PopupProvider pp = (PopupProvider) this.listeners.getAt(x);
                pp.onCellAction(this, row1, column1);
            }
        app.app.reset();
    }

    /**
     * JTable discards the editor value. The main frame is reset in the same way as after a
     * completed edit.
     */
    public void editingCanceled(ChangeEvent e)
    {
        int row1 = this.editingRow;
        int column1 = this.editingColumn;
        super.editingCanceled(e);
        for (int i = 0; i < this.listeners.size(); i++)
        {
            this.listeners.getAt(i);
        }
        app.app.reset();
    }

    /**
     * Moves the selection after the row is removed from the data set. Deleting row 2 of 5 keeps
     * the anchor on 2, which then shows the following row. Deleting the last row, row 4, moves the
     * anchor to 3. With a single row the anchor target becomes -1 and nothing is reselected.
     */
    private void deleteRow(int row1)
    {
        int row = row1;

        if (this.getRowCount() == 0)
            return;
        if (row < 0 || row >= this.getRowCount())
            return;
        // The selection target is computed before removal. Removing the last row moves it up one,
        // and a single row gives -1.
        if (row >= this.getRowCount() - 1)
            row = this.getRowCount() - 2;
        // lastRow is cleared during removal, so the later selectCell counts as a move to a new row
        // in changeSelection.
        this.lastRow = -1;
        // The row passed in is removed, not the adjusted selection target.
        this.model.dataSet.removeRow(row1);
        this.model.fireTableDataChanged();
        if (row != -1)
            this.selectCell(row, 0);
        for (int i = 0; i < this.listeners.size(); i++)
        {
            this.listeners.getAt(i);
        }
        this.lastRow = row;
    }

    public String nullText;
    public final void setNullText(String text)
    {
        this.nullText = text;
    }

    /**
     * Captured from getBackground on the first colorRenderer call and used as the base color when
     * row alternation is off.
     */
    private Color baseBackground;
    /**
     * Background used for cells the model reports as not editable while colorNulls is on; setting
     * it to null turns that coloring off.
     */
    public Color nullBackground = new Color(238, 238, 238);
    private boolean alternateRows = true;
    /**
     * Rows with an odd index get evenRowColor and rows with an even index get oddRowColor. So row
     * 0 is drawn in 247,251,255 and row 1 in white.
     */
    private Color evenRowColor = new Color(255, 255, 255); // default white
    private Color oddRowColor = new Color(247, 251, 255);

    boolean colorNulls = true;
    public void setColorNulls(boolean b)
    {
        this.colorNulls = b;
    }

    /**
     * Selected cells are left untouched so their selection colors stay. A cell that is not
     * editable overrides the alternating row color.
     */
    public final void colorRenderer(boolean isSelected, int row, int col, Component c)
    {
        if (isSelected)
            return;
        if (this.baseBackground == null)
            this.baseBackground = this.getBackground();
        Color bk;
        bk = this.baseBackground;
        if (this.alternateRows)
        {
            if ( (row % 2) != 0)
                bk = this.evenRowColor;
            else
                bk = this.oddRowColor;
        }
        if (!this.model.canEdit(row, col) && this.colorNulls)
            if (this.nullBackground != null)
                bk = this.nullBackground;
        c.setBackground(bk);

    }

    /**
     * Subtracts each amount from its channel, so negative amounts lighten. Results are clamped to
     * 0 through 255 because Color rejects values outside that range. For example, 200,100,10
     * darkened by 20,20,20 becomes 180,80,0.
     */
    public static Color darken(Color bk, int percent, int percent2, int percent3)
    {

        int r = bk.getRed();
        int g = bk.getGreen();
        int b = bk.getBlue();
        r -= percent;
        g -= percent2;
        b -= percent3;
        if (r > 255)
            r = 255;
        if (g > 255)
            g = 255;
        if (b > 255)
            b = 255;
        if (r < 0)
            r = 0;
        if (g < 0)
            g = 0;
        if (b < 0)
            b = 0;
        Color c = new Color(r, g, b);
        return c;
    }

    /**
     * Returns the component unchanged; none of the other arguments are used.
     */
    public final Component passThroughRenderer(Component c,
                                               JTable t,
                                               Object v,
                                               boolean isSelected,
                                               boolean foc,
                                               int rw,
                                               int col)
    {
        return c;
    }

    public String getToolTipText(MouseEvent e)
    {
        // The hovered cell's renderer is prepared as it would be for painting, and its label text
        // is measured with the grid's SwingHelper width routine plus 2 pixels. For example, text
        // measuring 118 pixels counts as 120 and gets a tooltip in a 100-pixel cell.
        String tip = null;
        Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int columnIndex = columnAtPoint(p);

        if (columnIndex != -1 && rowIndex != -1)
        {
            TableCellRenderer renderer = this.getCellRenderer(rowIndex, columnIndex);
            Component component = prepareRenderer(renderer, rowIndex, columnIndex);
            if (component instanceof JLabel)
            {
                Rectangle cr = getCellRect(rowIndex, columnIndex, false);

                JLabel lb = (JLabel) component;

                Font f = lb.getFont();
                String z = lb.getText();
                int x = SwingHelper.getStringWidth(z, f, this) + 2;
                // only show a tooltip when the text does not fit into the cell
                if (x > cr.getWidth())
                    tip = "<html><body>" + SwingHelper.replaceAll(lb.getText(), "\n", "<br>") + "</body></html>";
            }
        }
        // When the text fits or the renderer is not a JLabel, the tooltip comes from JTable, which
        // asks the renderer.
        if (tip == null)
            return super.getToolTipText(e);
        else
            return tip;
    }

    /**
     * Holds the value class for each row index, read by getCellRenderer and getCellEditor for the
     * column named by selectedColumn.
     */
    public ObjectStack columnTypes = new ObjectStack();
    public int selectedColumn = -1;
    public FindDialog rowFilter = null;

    /**
     * Accepts 0 through getColumnCount() - 1, the table's view column count.
     */
    private boolean isValidColumn(int i)
    {
        if (i < 0)
            return false;
        if (i > this.getColumnCount() - 1)
            return false;
        return true;
    }

    /**
     * Passes the data set's schema and table names with the anchored row and column; detailed is
     * forwarded to buildSelect.
     */
    private String buildSelectStatement(boolean detailed)
    {
        int row = selectedRow();
        int col = selectedColumnIndex();
        return this.model.dataSet.buildSelect(null,
                                              this.model.dataSet.getSchemaName(), this.model.dataSet.getTableName(), row, col, detailed);
    }

    /**
     * The anchored cell's current value goes to buildUpdate together with the schema, table and
     * position.
     */
    private String buildUpdateStatement(boolean detailed)
    {
        int row = selectedRow();
        int col = selectedColumnIndex();
        Object value = this.getValueAt(row, col);
        return this.model.dataSet.buildUpdate(null,
                                              this.model.dataSet.getSchemaName(), this.model.dataSet.getTableName(), value, row, col, detailed);

    }

    private String buildInsertStatement()
    {
        int row1 = selectedRow();
        String tableName = this.model.dataSet.getTableName();
        SqlRowSet ds = this.model.dataSet;
        // Any row other than 0 must pass isValidRow; otherwise an error is shown and null is
        // returned, so the caller copies nothing.
        if (row1 != 0)
        {
            if (!DataStore.isValidRow(ds, row1))
            {
                SwingHelper.instance.showError(SwingHelper.instance.translate("Row") + ":" + row1);
                return null;
            }
        }
        // an empty first row produces a statement without values
        boolean emptyValues = false;
        // Row 0 that fails isValidRow does not cause an error. Every column then uses a null value
        // when its literal is built.
        if (row1 == 0)
        {
            if (!DataStore.isValidRow(ds, row1))
                emptyValues = true;
        }
        // An empty table name is replaced by the placeholder <<tableName>> before the name is
        // qualified.
        if (tableName == null || "".equals(tableName))
            tableName = "<<tableName>>";
        TypeInfoTable dialect = ds.connection.getTypeInfo();
        StringBuilder columns = new StringBuilder(100);
        StringBuilder values = new StringBuilder(100);
        int count = ds.getColumnCount2();
        for (int col = 0; col < count; col++)
        {
            boolean include = true;
            String columnName = ds.getSortedColumnName(col);
            // Only columns with both a non-empty name and a non-empty type name go into the
            // statement.
            if (columnName == null || "".equals(columnName))
                include = false;
            String typeName = ds.getColumnTypeName(col);
            if (typeName == null || "".equals(typeName))
                include = false;
            if (include && !columnName.equals(""))
            {
                if (columns.length() != 0)
                    columns.append(", ");
                columns.append(columnName);
                int sqlType = ds.getColumnSqlType(col);
                boolean nullable = ds.isColumnNullable(col);
                Object value;
                if (emptyValues)
                    value = null;
                else
                    value = ds.getCellValue(row1, col);
                // The literal comes from buildComparison with an empty operator, and uses the
                // column's type name, SQL type and nullability.
                String literal = SqlRowSet.buildComparison(ds.connection, dialect, typeName, sqlType, nullable, "", false, value);
                if (values.length() != 0)
                    values.append(", ");
                values.append(literal);
            }
        }
        String qualifiedName = ds.connection.getQualifiedName(null, ds.getSchemaName(), tableName);
        String sql;
        // For example, included columns ID and NAME produce INSERT INTO, the qualified name and (
        // ID, NAME ), then a line break, then VALUES with the two literals in the same order.
        sql = "INSERT INTO " + qualifiedName + " ( " + columns.toString() + " )"
              + SwingHelper.instance.getEndOfLine() + "  VALUES ( " + values.toString() + " )";
        return sql;
    }

    public final void autoSizeColumns()
    {
        // Passes 25 as maxWidth, which sizeColumns uses as the starting width of each column.
        this.sizeColumns(true, false, true, 10, 25);
    }

    public final void sizeColumns(boolean value1, boolean value2, boolean value3,
                                  int minWidth, int maxWidth)
    {
        int x, width1;
        int len;
        Font f = this.getFont();
        int numCols = this.getColumnCount();
        int numRows = this.model.dataSet.getRowCount2();
        for (int column = 0; column < numCols; column++)
        {
            // Each column starts at maxWidth and only grows; minWidth is not read.
            width1 = maxWidth;
            int charWidth = this.model.dataSet.getColumnDisplaySize(column);
            String s = this.model.dataSet.getColumnName(column);
            if (this.model.dataSet.getColumnSqlTypes() != null)
                this.model.dataSet.getColumnSqlType(column);

            // average character width of the grid font
            String k = "ABCabc";
            // Per-character width estimate: the sample's width divided by 6 with integer division,
            // plus 1, and never below 5. For example, a sample 42 pixels wide gives 8. With
            // display size 10 and a 6-character name, the column becomes 80 pixels.
            int xWidth = SwingHelper.getStringWidth(k, f, this);
            int div = 6;
            int v = Math.round(xWidth / div) + 1;
            if (v < 5)
                v = 5;
            len = Math.max(charWidth, s.length());
            x = len * v;
            if (width1 < x)
                width1 = x;
            TableColumn z = this.getColumnModel().getColumn(column);
            TableCellRenderer hr = z.getHeaderRenderer();

            if (hr == null)
                hr = this.getTableHeader().getDefaultRenderer();
            // The header is rendered so the column is at least as wide as the header label's
            // preferred width plus 6 pixels.
            Component cc = hr.getTableCellRendererComponent(this, z.getHeaderValue(), false, false, -1, column);
            if (cc instanceof JLabel)
            {
                x = ( (JLabel) cc).getPreferredSize().width + 6;
                if (width1 < x)
                    width1 = x;
            }

            z.setWidth(width1);
            z.setPreferredWidth(width1);
        }
    }

    /**
     * Width is the sum of the preferred column widths, or 20 with no columns. Height fits n rows
     * plus 3 pixels; for example, 10 rows of height 16 give 163.
     */
    public final void setVisibleRowCount(int n)
    {
        int xx = 0;
        int cc = this.getColumnCount();
        for (int i = 0; i < cc; i++)
        {
            TableColumn tc = this.getColumnModel().getColumn(i);
            int w = tc.getPreferredWidth();
            xx += w;
        }
        if (xx == 0)
            xx = 20;
        Dimension dim = new Dimension(xx, 50);
        dim.height = n * this.getRowHeight() + 3;
        this.setPreferredScrollableViewportSize(dim);
    }

    public static void addSeparatorTo(JPopupMenu m)
    {
        m.addSeparator();
    }

    /**
     * Builds a new menu on every call. The Build SQL submenu sends its commands to the main frame;
     * every other item reports to this grid's actionPerformed.
     */
    public JPopupMenu createPopupMenu()
    {
        JMenuItem mi;
        JPopupMenu m;
        final ResultGrid g = this;
        int currentColumn = selectedColumnIndex();

        m = new JPopupMenu();
        JPopupMenu x = m;

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Copy cell"));
        mi.setActionCommand("COPYCELL");
        // The accelerator labels the item; the key itself is also handled in keyPressed.
        Object acc = KeyStroke.getKeyStroke('C', ActionEvent.CTRL_MASK);
        if (g instanceof ResultGrid)
            mi.setAccelerator( (KeyStroke) acc);
        mi.addActionListener(g);
        if ((Object) x instanceof JMenu)
            ((JMenu) (Object) x).add(mi);
        else
            x.add(mi);

        JMenu vc = new JMenu();
        vc.setText(app.translate("Copy to clipboard"));

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Header"));
        mi.setActionCommand("COPYCELLHEADER");
        mi.addActionListener(g);
        vc.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("SQL value"));
        mi.setActionCommand("COPYCELLFORSQL");
        mi.addActionListener(g);
        vc.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Header=SQL value"));
        mi.setActionCommand("COPYCELLFORWHERE");
        mi.addActionListener(g);
        vc.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Row"));
        mi.setActionCommand("COPYROW");
        mi.addActionListener(g);
        vc.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Column"));
        mi.setActionCommand("COPYCOLUMN");
        mi.addActionListener(g);
        vc.add(mi);

        // The statement items need a table name other than "". A null name also passes this test.
        if (!"".equals(this.model.dataSet.getTableName()))
        {
            vc.addSeparator();
            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("SELECT statement"));
            mi.setActionCommand("CLPXSELECT");
            mi.addActionListener(g);

            vc.add(mi);

            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("Detailed SELECT statement"));
            mi.setActionCommand("CLPSELECTDETAILED");
            mi.addActionListener(g);
            vc.add(mi);

            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("UPDATE statement"));
            mi.setActionCommand("CLPUPDATE");
            mi.addActionListener(g);
            vc.add(mi);

            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("Detailed UPDATE statement"));
            mi.setActionCommand("CLPUPDATEDETAILED");
            mi.addActionListener(g);
            vc.add(mi);

            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("INSERT statement"));
            mi.setActionCommand("CLPINSERT");
            mi.addActionListener(g);
            vc.add(mi);

            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("DELETE statement"));
            mi.setActionCommand("CLPDELETE");
            mi.addActionListener(g);
            vc.add(mi);
        }
        vc.addSeparator();

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Sum column"));
        mi.setActionCommand("CLPSUMCOLUMN");
        mi.addActionListener(g);
        vc.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Sum expression") + "...");
        mi.setActionCommand("CLPSUMEXPRESSION");
        mi.addActionListener(g);
        vc.add(mi);

        x.add(vc);

        JMenu vsb = new JMenu();
        vsb.setText(app.translate("Copy to comparison buffer"));
        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Comparison buffer") + " 1.");
        mi.setActionCommand("COMPAREBUFFER1");
        mi.addActionListener(g);
        vsb.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Comparison buffer") + " 2.");
        mi.setActionCommand("COMPAREBUFFER2");
        mi.addActionListener(g);
        vsb.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Copy current row to comparison buffer")
                   + " 1.");
        mi.setActionCommand("ROWTOCOMPAREBUFFER1");
        mi.addActionListener(g);
        vsb.add(mi);

        mi = new JMenuItem();
        mi.setText(SwingHelper.instance.translate("Copy current row to comparison buffer")
                   + " 2.");
        mi.setActionCommand("ROWTOCOMPAREBUFFER2");
        mi.addActionListener(g);
        vsb.add(mi);

        x.add(vsb);

        x.addSeparator();

        // Edit cell appears when the anchored cell is editable or a table name is set, so editCell
        // can explain the refusal or offer to define unique fields.
        if (this.isCellEditableNow() || !"".equals(this.model.dataSet.getTableName()))
        {
            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("Edit cell"));
            mi.setActionCommand("EDITCELL");
            mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
            mi.addActionListener(g);
            if ((Object) x instanceof JMenu)
                ((JMenu) (Object) x).add(mi);
            else
                x.add(mi);
            x.addSeparator();
        }

        if (this.isCellEditableNow())
        {
            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("Set to NULL"));
            mi.setActionCommand("SETDBCELLTONULL");
            mi.addActionListener(g);
            if ((Object) x instanceof JMenu)
                ((JMenu) (Object) x).add(mi);
            else
                x.add(mi);
            x.addSeparator();
        }

        // Delete record needs both an editable anchored cell and a table name.
        if (this.isCellEditableNow() && !"".equals(this.model.dataSet.getTableName()))
        {
            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("Delete record"));
            mi.setActionCommand("DELETEROWINDB");
            mi.addActionListener(g);
            if ((Object) x instanceof JMenu)
                ((JMenu) (Object) x).add(mi);
            else
                x.add(mi);
            x.addSeparator();
        }

        DataStore ds = this.model.dataSet;
        // Properties is offered only when the data set knows its columns' SQL types.
        if (this.model.dataSet.getColumnSqlTypes() != null)
        {
            mi = new JMenuItem();
            mi.setText(SwingHelper.instance.translate("Properties"));
            mi.setActionCommand("GRIDPROP");
            mi.addActionListener(g);
            if ((Object) x instanceof JMenu)
                ((JMenu) (Object) x).add(mi);
            else
                x.add(mi);
            x.addSeparator();
        }

        if (this.allowPopup)
        {
            // This check needs a main frame and rejects a null table name as well as an empty one.
            if (this.app.app != null)
                if (this.model.dataSet.getTableName() != null
                    && ! ("".equals(this.model.dataSet.getTableName())))
                {

                    JMenu dbCreateSQL = new JMenu();
                    dbCreateSQL.setText(app.translate("Build SQL statement from result"));
                    MainFrame f1 = this.app.app;
                    mi = new JMenuItem();
                    mi.setText(SwingHelper.instance.translate("Update this row") + "...");
                    mi.setActionCommand("MAKETABLEUPDATE");
                    mi.addActionListener(f1);
                    dbCreateSQL.add(mi);

                    f1 = this.app.app;
                    mi = new JMenuItem();
                    mi.setText(SwingHelper.instance.translate("Insert this row") + "...");
                    mi.setActionCommand("MAKETABLEINSERT");
                    mi.addActionListener(f1);
                    dbCreateSQL.add(mi);

                    f1 = this.app.app;
                    mi = new JMenuItem();
                    mi.setText(SwingHelper.instance.translate("Delete this row") + "...");
                    mi.setActionCommand("MAKETABLEDELETE");
                    mi.addActionListener(f1);
                    dbCreateSQL.add(mi);

                    m.add(dbCreateSQL);
                    x.addSeparator();
                }

        }

        mi = new JMenuItem();
        mi.setText(app.translate("Find") + "...");
        mi.setActionCommand("FIND");
        mi.setAccelerator(KeyStroke.getKeyStroke('F', ActionEvent.CTRL_MASK));
        mi.addActionListener(g);
        m.add(mi);

        mi = new JMenuItem();
        mi.setText(app.translate("Find next"));
        mi.setActionCommand("FINDNEXT");
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        mi.addActionListener(g);
        m.add(mi);

        mi = new JMenuItem();
        mi.setText(app.translate("Find previous"));
        mi.setActionCommand("FINDPREVIOUS");
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, ActionEvent.SHIFT_MASK));
        mi.addActionListener(g);
        m.add(mi);

        // Replace is shown only for a modifiable model, matching the Ctrl-H rule in keyPressed.
        if (this.model.modifiable)
        {
            mi = new JMenuItem();
            mi.setText(app.translate("Replace") + "...");
            mi.setActionCommand("FINDREPLACE");
            mi.setAccelerator(KeyStroke.getKeyStroke('H', ActionEvent.CTRL_MASK));
            mi.addActionListener(g);
            m.add(mi);
        }
        m.addSeparator();

        mi = new JMenuItem();
        mi.setText(app.translate("Sort") + "...");
        mi.setActionCommand("TABLESORT");
        mi.addActionListener(g);
        m.add(mi);

        // Each FILTERVALUE item carries the operator that applyFilterValue puts between the
        // column and the anchored cell's value.
        JMenu vf = new JMenu();
        vf.setText(app.translate("Filter"));
        String[] operators = { "=", "<>", "<", ">", "<=", ">=" };
        for (int i = 0; i < operators.length; i++)
        {
            // The operator is stored in data on the item itself, which is how applyFilterValue
            // knows which one was chosen.
            TaggedMenuItem ti = new TaggedMenuItem();
            ti.setText(app.translate("Filter by value") + " " + operators[i]);
            ti.setActionCommand("FILTERVALUE");
            ti.data = operators[i];
            ti.addActionListener(g);
            vf.add(ti);
        }
        vf.addSeparator();
        mi = new JMenuItem();
        mi.setText(app.translate("Set filter") + "...");
        mi.setActionCommand("SETFILTER");
        mi.addActionListener(g);
        vf.add(mi);
        mi = new JMenuItem();
        mi.setText(app.translate("Erase filter"));
        mi.setActionCommand("ERASEFILTER");
        mi.addActionListener(g);
        vf.add(mi);
        m.add(vf);
        m.addSeparator();

        if (!MainFrame.isDebug())
        {
        }
        mi = new JMenuItem();
        mi.setText(app.translate("Export result as table") + "...");
        mi.setActionCommand("SAVERESULTASTABLE");
        mi.addActionListener(g);
        if ((Object) x instanceof JMenu)
            ((JMenu) (Object) x).add(mi);
        else
            x.add(mi);

        mi = new JMenuItem();
        mi.setText(app.translate("Export result as text") + "...");
        mi.setActionCommand("SAVERESULTASTEXT");
        mi.addActionListener(g);
        if ((Object) x instanceof JMenu)
            ((JMenu) (Object) x).add(mi);
        else
            x.add(mi);
        return m;
    }

    /**
     * The children are copied to a list first because adding a component to another container
     * removes it from the source. Walking the source directly would shift indices and skip items.
     * Order is kept, and only menus, items, separators and popup menus are moved.
     */
    public static void moveMenuItems(JComponent target, JPopupMenu source)
    {
        ObjectStack c = new ObjectStack();
        for (int i = 0; i < source.getComponentCount(); i++)
            c.push(source.getComponent(i));
        for (int i = 0; i < c.size(); i++)
        {
            Component cc = (Component) c.getAt(i);
            if (cc instanceof JMenu)
            {
                if (target instanceof JMenu)
                    ((JMenu) target).add( (JMenu) cc);
                else
                    ( (JPopupMenu) target).add( (JMenu) cc);
            }
            else if (cc instanceof JMenuItem)
            {
                if (target instanceof JMenu)
                    ( (JMenu) target).add( (JMenuItem) cc);
                else
                    ( (JPopupMenu) target).add( (JMenuItem) cc);
            }
            else if (cc instanceof JSeparator)
            {
                if (target instanceof JMenu)
                    ( (JMenu) target).add( (JSeparator) cc);
                else
                    ( (JPopupMenu) target).add( (JSeparator) cc);
            }
            else if (cc instanceof JPopupMenu)
            {
                if (target instanceof JMenu)
                    ( (JMenu) target).add( (JPopupMenu) cc);
                else
                    ( (JPopupMenu) target).add( (JPopupMenu) cc);
            }
        }
    }

    /**
     * Indices go to the model unchanged, which relies on column reordering being off.
     */
    public Object getValueAt(int row, int column)
    {
        Object value = this.model.getValueAt(row, column);
        return value;
    }

    public final String getDisplayValue(int rw,
                                        String cn)
    {
        return model.getSpecialValue(rw,cn);
    }

    public final String getFormattedValue(int rw,
                                        int cx)
    {
        return model.formatValue(rw,cx);
    }

    /**
     * The name is resolved through the data set's index, and the value then follows the same
     * checked path as setValueAt.
     */
    public final void setValueAt2(Object aValue, int rowIndex, String columnName)
    {
        int columnIndex;

        columnIndex = this.model.dataSet.indexOfColumn(columnName);
        this.setValueChecked(aValue, rowIndex, columnIndex, false);
        return;
    }

    /**
     * JTable's editingStopped writes through here, so the unchanged-value check applies to every
     * value committed from an editor.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        this.setValueChecked(aValue, rowIndex, columnIndex, false);
    }

    private void setValueChecked(Object aValue, int rowIndex,
                                 int columnIndex, boolean cascaded)
    {
        // When the current cell holds an Integer, a non-Integer value is parsed from its text, so
        // "12" becomes 12. For "12.5", parsing fails: the error is logged, a beep sounds, and the
        // value continues unconverted.
        if (this.getValueAt(rowIndex, columnIndex) instanceof Integer
            && ! (aValue instanceof Integer)
            && aValue != null)
            try
            {
                String st = aValue.toString();
                aValue = new Integer(st);
            }
            catch (NumberFormatException ne)
            {
                SwingHelper.logDebug("setValueAt:NumberFormatException");
                SwingHelper.beep();
            }

        boolean changed = true;
        // cascaded is true for Set to NULL, which skips the comparison so the null is always
        // written. Otherwise the value is compared with originalValue from the most recent
        // editCellAt.
        if (!cascaded && this.compareChanges)
        {
            if (aValue == this.originalValue)
                changed = false;
            if (aValue != null && aValue.equals(this.originalValue))
                changed = false;

            if (aValue != null && aValue instanceof BigDecimal &&
                this.originalValue instanceof BigDecimal &&
                ( (BigDecimal) aValue).compareTo( (BigDecimal) this.originalValue) == 0)
                changed = false;

            if (aValue != null && aValue instanceof BigInteger &&
                this.originalValue instanceof BigInteger &&
                ( (BigInteger) aValue).compareTo( (BigInteger) this.originalValue) == 0)
                changed = false;
        }

        if (changed)
        {
            this.model.setValueAt(aValue, rowIndex, columnIndex);
            this.requestFocus();
        }

    }

    public final int columnIndexOf(String s)
    {
        return this.model.dataSet.indexOfColumn(s);
    }

    public final boolean hasColumn(String s)
    {
        return this.model.dataSet.hasColumn(s);
    }

    /**
     * Commands are matched in order and each handled branch returns. Exceptions that escape a
     * branch are shown through showException.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getActionCommand().equals("EDITCELL"))
            {
                this.editCell(true);
                return;
            }
            if (e.getActionCommand().equals("SETDBCELLTONULL"))
            {
                int col = selectedColumnIndex();
                if (this.isCellEditableNow())
                {
                    // The condition reduces to this: the connection does not always allow nulls
                    // and the column is not nullable. Only then is NULL refused.
                    if (!this.model.dataSet.connection.nullsAlwaysAllowed()
                        && (this.model.dataSet.connection.nullsAlwaysAllowed() || !this.model.dataSet.isColumnNullable(col)))
                    {
                        this.app.showErrorDialog(this.app.translate("Column name") + ":" + this.getColumnName(col),
                                                 this.app.translate("This column is not nullable."));
                    }
                    else
                    {
                        boolean confirmed = false;
                        // Confirmation is asked only when a table name is set. A showConfirm
                        // result of 0 counts as yes, as does having no table name at all.
                        if (this.model.dataSet.getTableName() == null
                            || "".equals(this.model.dataSet.getTableName())
                            || this.app.showConfirm(this.app.translate("Column name") + ":" + this.getColumnName(col),
                                                    this.app.translate("Are you sure you want to set this field to NULL") + "?") == 0)
                            confirmed = true;
                        if (confirmed)
                        {
                            this.setValueChecked(null, selectedRow(), selectedColumnIndex(), true);
                            return;
                        }
                    }
                }
                return;
            }
            if (e.getActionCommand().equals("DELETEROWINDB"))
            {
                int row = selectedRow();
                if (this.isCellEditableNow())
                {
                    boolean confirmed = false;
                    if (this.model.dataSet.getTableName() == null
                        || "".equals(this.model.dataSet.getTableName())
                        || this.app.showConfirm("", this.app.translate("Are you sure you want to delete this record") + "?") == 0)
                        confirmed = true;
                    // The grid drops the row only after model.deleteRecord reports success. It
                    // then selects lastRow again, which deleteRow has just set.
                    if (confirmed && this.model.deleteRecord(row))
                    {
                        this.deleteRow(row);
                        this.model.fireTableDataChanged();
                        if (this.lastRow != -1)
                            this.selectCell(this.lastRow, 0);
                    }
                }
                return;
            }
            if (e.getActionCommand().equals("COPY") || e.getActionCommand().equals("COPYCELL"))
            {
                SwingHelper.copyToClipboard(this.selectedCellText());
                return;
            }
            if (e.getActionCommand().equals("COPYCELLHEADER"))
            {
                int col = selectedColumnIndex();
                String header = this.model.dataSet.getColumnName(col);
                SwingHelper.copyToClipboard(header);
                return;
            }
            if (e.getActionCommand().equals("COPYCELLFORSQL"))
            {
                SwingHelper.copyToClipboard(this.sqlValueText());
                return;
            }
            if (e.getActionCommand().equals("COPYCELLFORWHERE"))
            {
                SwingHelper.copyToClipboard(this.whereClauseText());
                return;
            }
            if (e.getActionCommand().equals("COPYROW"))
            {
                SwingHelper.copyToClipboard(this.copyRowText());
                return;
            }
            if (e.getActionCommand().equals("COPYCOLUMN"))
            {
                SwingHelper.copyToClipboard(this.copyColumnText());
                return;
            }
            if (e.getActionCommand().equals("CLPXSELECT"))
            {
                String sql = this.buildSelectStatement(false);
                if (sql != null)
                    SwingHelper.copyToClipboard(sql);
                return;
            }
            if (e.getActionCommand().equals("CLPSELECTDETAILED"))
            {
                String sql = this.buildSelectStatement(true);
                if (sql != null)
                    SwingHelper.copyToClipboard(sql);
                return;
            }
            if (e.getActionCommand().equals("CLPUPDATE"))
            {
                String sql = this.buildUpdateStatement(false);
                if (sql != null)
                    SwingHelper.copyToClipboard(sql);
                return;
            }
            if (e.getActionCommand().equals("CLPUPDATEDETAILED"))
            {
                String sql = this.buildUpdateStatement(true);
                if (sql != null)
                    SwingHelper.copyToClipboard(sql);
                return;
            }
            if (e.getActionCommand().equals("CLPINSERT"))
            {
                String sql = this.buildInsertStatement();
                if (sql != null)
                    SwingHelper.copyToClipboard(sql);
                return;
            }
            if (e.getActionCommand().equals("CLPDELETE"))
            {
                int row = selectedRow();
                // The table name and schema name are passed to buildDelete with the anchored row;
                // a null result leaves the clipboard unchanged.
                String filterExpr = this.model.dataSet.getTableName();
                String orderExpr = this.model.dataSet.getSchemaName();
                String sql = this.model.dataSet.buildDelete(null, orderExpr, filterExpr, row);
                if (sql != null)
                    SwingHelper.copyToClipboard(sql);
                return;
            }
            if (e.getActionCommand().equals("TABLESORT"))
            {
                try
                {
                    SortDialog d = new SortDialog(this.app.app, this);
                    d.display();
                    return;
                }
                catch (Exception ex)
                {
                    this.app.showException(ex);
                    return;
                }
            }
            if (e.getActionCommand().equals("FILTERVALUE"))
            {
                this.applyFilterValue((TaggedMenuItem) e.getSource());
                return;
            }
            if (e.getActionCommand().equals("SETFILTER"))
            {
                this.openFilter();
                return;
            }
            if (e.getActionCommand().equals("ERASEFILTER"))
            {
                this.clearFilter();
                return;
            }
            if (e.getActionCommand().equals("CLPSUMCOLUMN"))
            {
                // sumColumn shows its own message. The returned sum, or 0 after a rejection, is
                // formatted by SwingHelper and copied.
                double sum = this.sumColumn(true, this.app.translate("Use ctrl-v to paste the statement"), true);
                SwingHelper.copyToClipboard(SwingHelper.formatDouble(sum));
                return;
            }
            if (e.getActionCommand().equals("CLPSUMEXPRESSION"))
            {
                try
                {
                    ExpressionDialog d = new ExpressionDialog(this.app.app, this, ExpressionDialog.MODE_EVALUATE);
                    d.show();
                    if (d.isAccepted())
                    {
                        String prefix = "";
                        String expr = d.getExpression();
                        NumberFormat df = NumberFormat.getInstance();
                        String text;
                        // The Sum of expression prefix and locale formatting are used only for a
                        // Number result whose expression contains "sum" in any letter case. Any
                        // other result is copied through toString, and null is copied as "".
                        if (d.result instanceof Number && expr.toLowerCase().indexOf("sum") != -1)
                        {
                            double sum = ((Number) d.result).doubleValue();
                            prefix = this.app.translate("Sum of expression") + ": ";
                            text = df.format(sum);
                        }
                        else if (d.result == null)
                            text = "";
                        else
                            text = d.result.toString();
                        this.app.showMessage(this.app.translate("Expression") + ": " + expr
                                             + "\n\n" + prefix + text + "\n\n");
                        SwingHelper.copyToClipboard(text);
                        return;
                    }
                }
                catch (Exception ex)
                {
                    this.app.showException(ex);
                }
                return;
            }
            if (e.getActionCommand().equals("GRIDPROP"))
            {
                ColumnPropertiesDialog d = new ColumnPropertiesDialog(this.app.app, this);
                d.showDialog();
                return;
            }
            if (e.getActionCommand().equals("COMPAREBUFFER1"))
            {
                // Buffer 1 holds this grid itself, not a copy, so later changes to the result show
                // up in the comparison.
                this.model.dataSet.usedInComparison = true;
                this.app.compareBuffer1 = this;
                return;
            }
            if (e.getActionCommand().equals("COMPAREBUFFER2"))
            {
                this.model.dataSet.usedInComparison = true;
                this.app.compareBuffer2 = this;
                return;
            }
            if (e.getActionCommand().equals("ROWTOCOMPAREBUFFER1"))
            {
                this.model.dataSet.usedInComparison = true;
                // A duplicate grid gets a clone of the anchored row's values, and only that
                // duplicate is stored as buffer 1.
                ResultGrid copy = this.duplicateGrid(false, false);
                ObjectStack rowData = (ObjectStack) this.model.dataSet.getRow(selectedRow()).clone();
                copy.model.dataSet.addRow(rowData);
                this.app.compareBuffer1 = copy;
                return;
            }
            if (e.getActionCommand().equals("ROWTOCOMPAREBUFFER2"))
            {
                this.model.dataSet.usedInComparison = true;
                ResultGrid copy = this.duplicateGrid(false, false);
                ObjectStack rowData = (ObjectStack) this.model.dataSet.getRow(selectedRow()).clone();
                copy.model.dataSet.addRow(rowData);
                this.app.compareBuffer2 = copy;
                return;
            }
            if (e.getActionCommand().equals("FIND"))
            {
                SwingHelper.instance.openFind(this);
                return;
            }
            if (e.getActionCommand().equals("FINDNEXT"))
            {
                SwingHelper.instance.findNext(this);
                return;
            }
            if (e.getActionCommand().equals("FINDPREVIOUS"))
            {
                SwingHelper.instance.findPrevious(this);
                return;
            }
            if (e.getActionCommand().equals("FINDREPLACE"))
            {
                SwingHelper.instance.openReplace(this);
                return;
            }
            if (e.getActionCommand().equals("SAVERESULTASTABLE"))
            {
                try
                {
                    MainFrame.isDebug();
                    return;
                }
                catch (Exception ex)
                {
                    this.app.showException(ex);
                    return;
                }
            }
            // Any command not matched above ends here without effect.
            if (!e.getActionCommand().equals("SAVERESULTASTEXT"))
                return;
            try
            {
                TextExportDialog d = new TextExportDialog(this.app.app, this);
                // The export dialog opens only when its constructor reports that it is ready.
                if (d.ready)
                {
                    d.showDialog();
                    return;
                }
            }
            catch (Exception ex)
            {
                this.app.showException(ex);
            }
            return;
        }
        catch (Exception ex)
        {
            this.app.showException(ex);
            return;
        }
    }

    /**
     * Created only for a main grid; finalize clears them.
     */
    private BooleanRenderer booleanRenderer;
    private NumberRenderer numberRenderer;
    private ObjectRenderer objectRenderer;
    public FocusCellRenderer checkBoxRenderer;
    private DateRenderer dateRenderer;
    private DateRenderer sqlDateRenderer;
    private StringRenderer stringRenderer;

    private PendingEdit pendingEdit = null;
    private GenericCellEditor objectEditor;
    private NumberCellEditor numberEditor;
    private DateEditor dateEditor;
    private DateEditor sqlDateEditor;
    private BooleanComboEditor booleanEditor;
    public BooleanCheckEditor checkBoxEditor;

    /**
     * Captured by editCellAt and compared in editingStopped and setValueChecked.
     */
    private Object originalValue = null;
    /**
     * Gates the Tab-triggered edit in processKeyBinding; the constructor sets it to true.
     */
    private boolean selectOnTab = true;
    // set by a Tab key press so the next selected cell is opened for editing
    private boolean pendingCellEdit = false;
    /**
     * When true, values equal to originalValue are neither written nor reported to listeners.
     */
    private boolean compareChanges = true;
    /**
     * Set from the constructor argument; both public constructor paths pass 1.
     */
    int clickCountToStart = 1;
    /**
     * The row last passed to changeSelection. deleteRow sets it to -1 during removal and
     * afterwards to the new target row, which the delete command reselects.
     */
    private int lastRow = -1;

    /**
     * Gates the Build SQL submenu in createPopupMenu.
     */
    private boolean allowPopup = true;
}
