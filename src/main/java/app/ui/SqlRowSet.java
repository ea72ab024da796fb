/*
 * SqlRowSet holds a JDBC query result as an in-memory table and turns its rows back into SQL text.
 * The constructor reads ResultSetMetaData into parallel per-column ObjectStacks: names, labels,
 * SQL types, classes, sizes, type names, precisions, scales, nullability, auto-increment and
 * editability. loadResults then reads each row through readRow and readValue, moves rows to a
 * backing file once a row limit is passed, and corrects column SQL types from the connection's
 * type-info table. buildSelect, buildUpdate and buildDelete join buildCondition results over the
 * editable columns. buildCondition and formatCellValue both end in formatLiteral, which quotes and
 * escapes values using type-info literal prefixes and suffixes and connection-specific formats.
 */
package app.ui;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The column stacks are index-aligned: entry i of every stack describes column i, counting from 0.
 * rows holds one ObjectStack per row with one value per column, unless rows have been moved to
 * backingFile.
 */
public class SqlRowSet extends DataStore implements Cloneable {

    /**
     * Supplies type info, identifier formatting, literal escapes, date formats and qualified table
     * names. The metadata constructor, loadResults and the build methods dereference it, so it
     * must be set before they run.
     */
    public MetadataConnection connection;

    // Set when the grid of this row set is put into a compare buffer.
    public boolean usedInComparison = false;

    /**
     * Returns the superclass clone, so every field of the clone, including each column stack, the
     * row list and backingFile, refers to the same object as the original. copy replaces the
     * shared stacks afterwards. The checked CloneNotSupportedException is rethrown as an Error.
     */
    @Override
    public Object clone() {

        try {

            return super.clone();

        } catch ( CloneNotSupportedException e ) {

            throw new Error("Cloning not allowed.");

        }

    }

    /**
     * Returns a row set with its own copies of the column stacks. With copyData false the rows are
     * left empty; with copyData true the row list is cloned, and with deepCopy also each row. The
     * connection and sourceName are always carried over.
     */
    public final SqlRowSet copy(boolean copyData, boolean deepCopy) {
        SqlRowSet copy;

        // finalize clears state only while sorted is false. Setting it here, before the clone is
        // taken, gives both this object and the copy true, so neither tears down the rows or
        // backing file that they may share.
        this.sorted = true;
        copy = (SqlRowSet)this.clone();

        copy.sorted = this.sorted;

        // columnNames and columnLabels are cloned without a null check, so both must exist. The
        // other stacks are cloned only when present; the checks read copy's fields, which still
        // equal this object's fields right after clone.
        copy.columnNames = (ObjectStack)this.columnNames.clone();
        copy.columnLabels = (ObjectStack)this.columnLabels.clone();
        if ( copy.sortedColumnNames != null )
            copy.sortedColumnNames = (ObjectStack)this.sortedColumnNames.clone();
        if ( copy.columnClasses != null )
            copy.columnClasses = (ObjectStack)this.columnClasses.clone();
        if ( copy.columnDisplaySizes != null )
            copy.columnDisplaySizes = (ObjectStack)this.columnDisplaySizes.clone();
        if ( copy.columnSqlTypes != null )
            copy.columnSqlTypes = (ObjectStack)this.columnSqlTypes.clone();
        if ( copy.columnTypeNames != null )
            copy.columnTypeNames = (ObjectStack)this.columnTypeNames.clone();
        if ( copy.columnPrecisions != null )
            copy.columnPrecisions = (ObjectStack)this.columnPrecisions.clone();
        if ( copy.columnScales != null )
            copy.columnScales = (ObjectStack)this.columnScales.clone();
        if ( copy.columnNullables != null )
            copy.columnNullables = (ObjectStack)this.columnNullables.clone();
        if ( copy.columnAutoIncrements != null )
            copy.columnAutoIncrements = (ObjectStack)this.columnAutoIncrements.clone();
        if ( copy.columnEditables != null )
            copy.columnEditables = (ObjectStack)this.columnEditables.clone();
        if ( copyData ) {
            if ( deepCopy ) {
                Object cell;
                ObjectStack newRow;
                ObjectStack copiedList;
                // Clones the row list, each row, each cell that is an ObjectStack, and one further
                // level of nested NodeLists. Deeper levels and non-list cell values such as byte
                // arrays stay shared.
                copy.rows = (ObjectStack)this.rows.clone();
                for ( int i = 0; i < copy.getRowCount2(); i++ ) {
                    // Reads the row from the cloned row list, which at this point still holds the
                    // original row objects.
                    copiedList = (ObjectStack)copy.rows.getAt(i);
                    newRow = (ObjectStack)copiedList.clone();
                    for ( int j = 0; j < newRow.size(); j++ ) {
                        cell = newRow.getAt(j);
                        if ( cell != null && cell instanceof ObjectStack ) {
                            ObjectStack cellList = (ObjectStack)cell;
                            ObjectStack clonedCell = (ObjectStack)cellList.clone();
                            for ( int j1 = 0; j1 < clonedCell.size(); j1++ ) {
                                Object subCell = clonedCell.getAt(j1);
                                if ( subCell != null && subCell instanceof ObjectStack ) {
                                    ObjectStack subCellContent = (ObjectStack)((subCell));
                                    clonedCell.setAt((ObjectStack)((subCellContent.clone())), j1);
                                }
                            }
                            newRow.setAt(clonedCell, j);
                        }
                    }
                    // Puts the cloned row in place of the shared one, so that cell replacements in
                    // the copy do not reach the original's rows.
                    copy.rows.setAt(newRow, i);
                }
            } else {
                // Only the row list is cloned in this branch. The deep branch above also clones
                // each row and its list-valued cells.
                copy.rows = (ObjectStack)this.rows.clone();
            }
            // The backing file object is shared, so rows already moved out of memory are visible
            // through both row sets.
            copy.backingFile = this.backingFile;
        } else {
            // Without data, the copy keeps every column stack but starts with an empty row list
            // and no backing file.
            copy.rows = new ObjectStack();
            copy.backingFile = null;
        }
        copy.connection = this.connection;
        copy.sourceName = this.sourceName;

        return copy;
    }

    /**
     * Releases rows, the backing file and all column stacks when the object is collected. It is
     * skipped for any object on which copy set sorted to true.
     */
    @Override
    public void finalize() throws Throwable {

        if ( !this.sorted ) {
            this.valueConverters = null;
            if ( this.rows != null )
                this.rows.clearAll();
            this.rows = null;
            if ( this.backingFile != null ) {
                // Closing the file before dropping the reference releases whatever the backing
                // file holds open.
                this.backingFile.close();
                this.backingFile = null;
            }
            this.columnNames = null;
            this.columnLabels = null;
            this.sortedColumnNames = null;
            this.columnClasses = null;
            this.columnDisplaySizes = null;
            this.columnSqlTypes = null;
            this.columnTypeNames = null;
            this.columnPrecisions = null;
            this.columnScales = null;
            this.columnNullables = null;
            this.columnAutoIncrements = null;
            this.columnEditables = null;
        }

        // Runs the superclass finalizer whether or not the fields above were cleared.
        super.finalize();

    }

    /**
     * Passes loadData true, so all rows are read into memory and rs is closed before the
     * constructor returns.
     */
    public SqlRowSet(MetadataConnection con, ResultSet rs) throws IOException, SQLException {
        this(con, rs, true);
    }

    /**
     * Walks the JDBC columns 1..n and pushes one entry per column onto each stack, so stack index
     * i holds JDBC column i+1. Every metadata call is caught on its own and replaced by a default,
     * so a driver that does not support one lookup still yields a complete column set.
     */
    public SqlRowSet(MetadataConnection con, ResultSet rs, boolean loadData) throws IOException, SQLException {
        ResultSetMetaData rsmeta;
        int columnCount;
        String name;
        String label;
        int sqlType;

        this.connection = con;
        this.sourceName = null;

        {
            // A failure of getMetaData or getColumnCount is not caught and propagates as
            // SQLException.
            rsmeta = rs.getMetaData();
            columnCount = rsmeta.getColumnCount();
            this.columnNames = new ObjectStack(columnCount);
            this.columnLabels = new ObjectStack(columnCount);
            this.sortedColumnNames = new ObjectStack(columnCount);
            this.columnSqlTypes = new ObjectStack(columnCount);
            this.columnClasses = new ObjectStack(columnCount);
            this.columnEditables = new ObjectStack(columnCount);
            this.columnDisplaySizes = new ObjectStack(columnCount);
            this.columnTypeNames = new ObjectStack(columnCount);
            this.columnPrecisions = new ObjectStack(columnCount);
            this.columnScales = new ObjectStack(columnCount);
            this.columnNullables = new ObjectStack(columnCount);
            this.columnAutoIncrements = new ObjectStack(columnCount);
            for ( int i = 1; i <= columnCount; i++ ) {
                label = null;
                try {
                    label = rsmeta.getColumnLabel(i);
                    if ( label == null )
                        label = "";
                } catch ( SQLException exc ) {
                    label = "";
                }
                label = label.trim();
                this.columnNames.push(label);
                name = null;
                try {
                    name = rsmeta.getColumnName(i);
                    if ( name == null )
                        name = "";
                } catch ( SQLException exc ) {
                    name = "";
                }
                // An empty column name falls back to the label.
                if ( name.equals("") && !("").equals(label) )
                    name = label;
                // When the connection asks for label fallback, a name without an underscore gives
                // way to a label with one. For example, name CUSTID and label CUST_ID give
                // CUST_ID; name CUST_ID is kept whatever the label.
                if ( this.connection.isLabelFallback() && name.indexOf("_") == -1 && label.indexOf("_") != -1 )
                    name = label;
                // columnLabels receives the resolved name before the "#" substitution below, so an
                // unnamed column keeps "" here. The build methods test for "" and leave such
                // columns out of conditions.
                this.columnLabels.push(name);
                // Reserves one slot per column; rebuildSortedColumnNames fills these from
                // columnLabels.
                this.sortedColumnNames.push("");
                if ( name.equals("") )
                    name = "#" + SwingHelper.padNumber(i, 3);
                this.columnNames.setAt(name, this.columnNames.size() - 1);
                sqlType = 0;
                try {
                    sqlType = rsmeta.getColumnType(i);
                } catch ( SQLException exc ) {
                    sqlType = 0;
                }
                // The normalized SQL type code: readRow uses it to choose how each value is read,
                // and buildCondition and formatCellValue pass it on as the type.
                sqlType = normalizeSqlType(sqlType);
                // A failed type lookup leaves 0, which normalizeSqlType passes through unchanged.
                this.columnSqlTypes.push(new Integer(sqlType));

                this.columnClasses.push(sqlTypeToClass(sqlType));

                int displaySize = 0;
                try {
                    displaySize = rsmeta.getColumnDisplaySize(i);
                } catch ( SQLException exc ) {
                    displaySize = 0;
                }
                // A failed display-size lookup stores 0.
                this.columnDisplaySizes.push(new Integer(displaySize));
                // Every column starts editable. The build methods use these flags to choose which
                // columns appear in WHERE clauses.
                Boolean editable = new Boolean(true);
                this.columnEditables.push(editable);

                String extraInfo = "";
                try {
                    // This call catches any Exception, not only SQLException, and stores "" on
                    // failure. loadResults later matches this type name against the type-info
                    // table.
                    extraInfo = rsmeta.getColumnTypeName(i);
                } catch ( Exception exc ) {
                    extraInfo = "";
                }

                this.columnTypeNames.push(extraInfo);

                int precision = 0;
                try {
                    // A failure or a precision of 0 or less falls back to the display size pushed
                    // above, e.g. precision 0 with display size 20 stores 20.
                    precision = rsmeta.getPrecision(i);
                } catch ( SQLException exc ) {
                    SwingHelper.logDebug("getRSInfo  e:" + exc);
                    precision = 0;
                }
                if ( precision <= 0 )
                    precision = ((Integer)this.columnDisplaySizes.getAt(this.columnDisplaySizes.size() - 1)).intValue();
                this.columnPrecisions.push(new Integer(precision));

                int scale = 0;
                try {
                    scale = rsmeta.getScale(i);
                } catch ( SQLException exc ) {
                    SwingHelper.logDebug("getRSInfo  e:" + exc);
                    scale = 0;
                }
                // Negative scales are clamped to 0.
                if ( scale < 0 )
                    scale = 0;
                this.columnScales.push(new Integer(scale));

                int nullableFlag = 0;
                try {
                    nullableFlag = rsmeta.isNullable(i);
                } catch ( SQLException exc ) {
                    // A failed nullability lookup is treated as nullable.
                    nullableFlag = ResultSetMetaData.columnNullable;
                }
                Boolean nullable = new Boolean(true);
                // The nullability code is stored as a Boolean. It is false only for columnNoNulls;
                // columnNullable, columnNullableUnknown, any other code and a failed call (treated
                // as columnNullable) all give true.
                if ( nullableFlag == ResultSetMetaData.columnNoNulls ) {
                    nullable = new Boolean(false);
                } else {
                    if ( nullableFlag == ResultSetMetaData.columnNullable ) {
                        nullable = new Boolean(true);
                    } else {
                        if ( nullableFlag == ResultSetMetaData.columnNullableUnknown ) {
                            nullable = new Boolean(true);
                        }
                    }
                }
                this.columnNullables.push(nullable);

                boolean autoIncrement = false;
                try {
                    // Like the type-name lookup, any Exception here is caught.
                    autoIncrement = rsmeta.isAutoIncrement(i);
                } catch ( Exception exc ) {
                    autoIncrement = false;
                }
                // A failed auto-increment lookup stores false.
                this.columnAutoIncrements.push(new Boolean(autoIncrement));

            }

        }

        // With loadData false the metadata is kept but rows start empty, and rs is left open,
        // because only loadResults closes it.
        if ( loadData ) {
            // A negative row limit keeps every row in memory.
            loadResults(rs, -1, 1);
        } else {
            this.rows = new ObjectStack();
        }
        updateColumnCount();

    }

    /**
     * Leaves all fields at the superclass defaults, so connection is null.
     */
    public SqlRowSet() {
        super();
    }

    public SqlRowSet(MetadataConnection con) {
        // Starts with empty name, label and precision stacks, which the superclass constructor
        // receives.
        this(con, new ObjectStack(), new ObjectStack(), new ObjectStack());
    }

    public SqlRowSet(MetadataConnection con, ObjectStack names, ObjectStack labels, ObjectStack precisions) {
        super(names, labels, precisions);
        this.connection = con;
    }

    /**
     * Maps driver-specific type codes onto standard java.sql.Types values and leaves every other
     * code unchanged. For example, 11 becomes Types.TIMESTAMP and Types.INTEGER stays
     * Types.INTEGER.
     */
    public static int normalizeSqlType(int sqlType) {
        int t = sqlType;
        if ( sqlType == -8 ) // ROWID
            t = Types.CHAR;
        if ( sqlType == -9 ) // NVARCHAR
            t = Types.VARCHAR;
        if ( sqlType == -10 )
            t = Types.LONGVARCHAR;
        if ( sqlType == -11 )
            t = Types.VARBINARY;

        // date/time codes 9, 10 and 11
        if ( sqlType == 9 )
            t = Types.DATE;
        if ( sqlType == 10 )
            t = Types.TIME;
        if ( sqlType == 11 )
            t = Types.TIMESTAMP;

        return t;
    }

    /**
     * Replaces rows with a fresh list and reads rs to its end, then closes it. With
     * memoryLimitRows 100, rows 1 to 101 are pushed to memory. After the 101st row the count 101
     * exceeds 100 and spillRowsToFile runs. Once it has set backingFile, row 102 and later are
     * appended there. A limit of 0 moves rows out after the first row.
     */
    public final void loadResults(ResultSet rs, int memoryLimitRows, int maxColumns) throws IOException, SQLException {
        ObjectStack row;
        rows = new ObjectStack(defaultWidth);
        if ( memoryLimitRows < 0 ) {
            while ( rs.next() ) {
                // readRow reads one value for each entry of columnSqlTypes, so the constructor
                // must have filled that stack first.
                row = readRow(this.connection, rs, this.columnSqlTypes, this.sourceName);
                rows.push(row);
            }

        } else {
            this.backingFile = null;
            int rowCount = 0;
            while ( rs.next() ) {
                row = readRow(this.connection, rs, this.columnSqlTypes, this.sourceName);
                if ( this.backingFile == null ) {
                    rows.push(row);
                } else {
                    this.backingFile.appendRow(row);
                }
                rowCount++;
                // once the limit is exceeded, further rows go to the backing file
                if ( rowCount > memoryLimitRows && this.backingFile == null )
                    spillRowsToFile(1);
            }
        }
        // rs is closed here even when the metadata constructor was built with loadData false.
        rs.close();
        // The type correction is skipped when this object is itself a TypeInfoTable.
        if ( !(this instanceof TypeInfoTable) ) {
            String typeName;
            int typeRow;
            int columnCount = this.columnTypeNames.size();
            int col;
            // Loads the connection's type info before getTypeInfo is read, which requires a
            // non-null connection.
            prepareConnection();
            TypeInfoTable typeInfo = this.connection.getTypeInfo();
            for ( col = 0; col < columnCount; col++ ) {
                typeName = getColumnTypeName(col);
                // When no type-info row matches both the type name and the SQL type, a row
                // matching the name alone supplies the SQL type stored for the column. This lets
                // formatLiteral find prefixes and suffixes later. Rows already read used the
                // driver's code.
                typeRow = typeInfo.findRow(typeName, getColumnSqlType(col));
                if ( typeRow == -1 ) {
                    typeRow = typeInfo.findRowByTypeName(typeName);
                    if ( typeRow != -1 ) {
                        setColumnSqlType(typeInfo.getDataType(typeRow), col);
                    }

                }
            }
        }

    }

    /**
     * Forces rows out to the backing file, then evaluates the filter there with the extra
     * identifier characters of conn, or with none when conn is null. Returns false when no
     * backing file exists.
     */
    public final boolean checkFilter(MetadataConnection conn, String filter, boolean combine) throws IOException {
        // Runs before the backingFile check, so a filter always works on rows that have been moved
        // to the file.
        spillRowsToFile(100);
        if ( this.backingFile != null ) {
            // Points the shared backing file at this row set before filtering; copies made with
            // data share the same file object.
            this.backingFile.dataStore = this;
            String identifierChars = "";
            if ( conn != null )
                identifierChars = conn.getIdentifierSafeChars();
            return this.backingFile.addFilter(identifierChars, filter, combine);
        }
        return false;

    }

    /**
     * Builds a new file path under the TMPDIR setting, or under QUERYTEMP in the working
     * directory, and creates the directory if needed. Along the way it deletes files whose names
     * start with title and are more than a day old.
     */
    public static String tempFilePath(String title) {
        String path = "";
        if ( SwingHelper.instance.app != null ) {
            PropertyStore properties = SwingHelper.instance.app.getSettings();
            path = properties.getPropertyOr("TMPDIR", "");
        }

        if ( "".equals(path) ) {
            path = SwingHelper.normalizePath(new File(".").getAbsolutePath());
            if ( !path.endsWith(SwingHelper.getPathSeparator()) )
                path += SwingHelper.getPathSeparator();
            path += "QUERYTEMP";
        }

        // Drops one trailing separator so the joins below do not double it.
        if ( path.endsWith(File.separator) )
            path = path.substring(0, path.length() - 1);

        File tempDir = new File(path);
        if ( !tempDir.exists() )
            tempDir.mkdirs();

        // remove files with this prefix older than one day
        String[] files = tempDir.list();
        File tmpFile;
        if ( files != null ) {
            for ( int i = 0; i < files.length; i++ ) {
                tmpFile = new File(path + File.separator + files[i]);
                if ( tmpFile.getName().startsWith(title) ) {
                    long modified = tmpFile.lastModified();
                    long now = System.currentTimeMillis();
                    // 24 * 3600 * 1000 is 86,400,000 ms, one day; the int product fits without
                    // overflow.
                    if ( now - modified > 24 * 3600 * 1000 ) {
                        tmpFile.delete();
                    }
                }
            }
        }

        String rv = path + File.separator + "query.bak";
        // Takes the first title + formatNumber(i) that does not exist, for i from 0 to 998. When
        // all exist, the i = 998 candidate is returned although it exists.
        for ( int i = 0; i < 999; i++ ) {
            rv = path + File.separator + title + SwingHelper.formatNumber(i);
            tmpFile = new File(rv);
            if ( !tmpFile.exists() )
                break;
        }
        return rv;
    }

    /**
     * The returned row has one entry per column, in column order, with one spare slot of capacity.
     */
    private static ObjectStack readRow(MetadataConnection con, ResultSet rs, ObjectStack sqlType, String sourceName2) throws SQLException {
        int columnCount = sqlType.size();
        ObjectStack row = new ObjectStack(columnCount + 1);
        for ( int i = 1; i <= columnCount; i++ ) {
            row.push(readValue(con, rs, ((Integer)sqlType.getAt(i - 1)).intValue(), i, sourceName2));
        }

        return row;
    }

    /**
     * Chooses the getter from the normalized SQL type. On SQLException it logs the error and
     * retries, and an exception from the retry propagates to the caller.
     */
    private static Object readValue(MetadataConnection con, ResultSet rs, int sqlType, int columnIndex, String sourceName3) throws SQLException {
        Object value = null;

        try {
            switch ( sqlType ) {
                case Types.BLOB:
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY: {
                    byte[] b = rs.getBytes(columnIndex);
                    value = b;
                    break;

                }
                case Types.CLOB:
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR: {
                    // When sourceName3 is set and binary reads are allowed, the raw bytes are
                    // decoded with the platform default charset. Otherwise the driver's string is
                    // used, and with sourceName3 set it is encoded into that charset and decoded
                    // again with the platform default.
                    if ( sourceName3 != null && !con.isBinaryDisabled() ) {
                        byte[] b = rs.getBytes(columnIndex);
                        value = bytesToString(b);
                    } else {
                        value = rs.getString(columnIndex);
                        if ( sourceName3 != null )
                            value = encodeString((String)value, sourceName3);
                    }
                    break;

                }
                case Types.DATE: {
                    // On Oracle, getDate and getTimestamp are used; other databases return
                    // whatever getObject gives.
                    if ( con.isOracle() ) {
                        value = rs.getDate(columnIndex);
                        break;
                    }
                    value = rs.getObject(columnIndex);
                    break;

                }
                case Types.TIMESTAMP: {
                    if ( con.isOracle() ) {
                        value = rs.getTimestamp(columnIndex);
                        break;
                    }
                    value = rs.getObject(columnIndex);
                    break;
                }
                // Values of type OTHER are read as strings.
                case Types.OTHER: {
                    value = rs.getString(columnIndex);
                    break;

                }
                default: {
                    value = rs.getObject(columnIndex);
                    break;
                }
            }

        } catch ( SQLException sqle ) {
            SwingHelper.printDeveloperStack(sqle);
            // BigInteger(byte[]) reads the bytes as big-endian two's complement, e.g. {0x01, 0x00}
            // gives 256. Null or empty bytes give null.
            if ( con.isThinkSql() && sqlType == Types.BIGINT ) {
                byte[] b = rs.getBytes(columnIndex);
                if ( b == null || b.length == 0 ) {
                    value = null;
                } else {
                    value = new BigInteger(b);
                }
            } else {
                value = rs.getObject(columnIndex);
            }

        }

        return value;
    }

    /**
     * Returns null when st is null or the encoding name is not supported, since b then stays null.
     */
    private static String encodeString(String st, String enc) {
        byte[] b = null;
        if ( st != null ) {
            try {
                b = st.getBytes(enc);
            } catch ( UnsupportedEncodingException uee ) {
                SwingHelper.printDeveloperStack(uee);
            }
        }
        return bytesToString(b);
    }

    /**
     * Decodes with the platform default charset; null input gives null.
     */
    private static String bytesToString(byte[] b) {
        String st = null;
        if ( b != null )
            st = new String(b);
        return st;
    }

    @Override
    public final void rebuildSortedColumnNames() {
        if ( sortedColumnNames == null ) {
            this.sortedColumnNames = new ObjectStack();
        } else {
            this.sortedColumnNames.clearAll();
        }

        for ( int i = 0; i < this.columnLabels.size(); i++ ) {
            String st = (String)this.columnLabels.getAt(i);
            if ( this.connection != null )
                st = this.connection.formatIdentifier(st);
            sortedColumnNames.push(st);
        }
    }

    /**
     * Does nothing without a connection, so callers can run it on any instance.
     */
    public final void prepareConnection() {
        if ( this.connection != null )
            this.connection.ensureTypeInfo();
    }

    /**
     * For an invalid cell every compared value is null, so each condition becomes "is null". With
     * listColumns false the column list is "*". No catalog is passed to qualifyTableName.
     */
    public final String buildSelect(String catalogName, String schemaName, String tableName, int tr, int tc, boolean listColumns) {
        String retval;

        boolean hasWhereClause = true;
        StringBuilder columns = new StringBuilder(100);
        StringBuilder condition = new StringBuilder(100);
        // Only the values become null; the column list and the conditions are still produced.
        if ( !isValidCell(tr, tc) )
            hasWhereClause = false;
        if ( tableName == null || ("").equals(tableName) )
            tableName = "<<tableName>>";
        String qualifiedName = null;
        for ( int col1 = 0; col1 < getColumnCount2(); col1++ ) {
            String colName = getSortedColumnName(col1);
            if ( columns.length() != 0 )
                columns.append(", ");
            columns.append(colName);

            // Every column is listed after SELECT. Only editable columns with a non-empty name get
            // a condition.
            Boolean isEditable = (Boolean)this.columnEditables.getAt(col1);

            if ( isEditable.booleanValue() && !(colName.equals("")) ) {

                if ( condition.length() != 0 )
                    condition.append(" and ");
                Object cellValue = null;
                if ( hasWhereClause )
                    cellValue = getCellValue(tr, col1);
                // useIsNull is true, so a null cell gives "is null" rather than "=null".
                String cond = buildCondition("=", true, col1, cellValue);
                condition.append(colName + " " + cond);
            }
        }
        if ( !listColumns ) {
            columns = new StringBuilder("*");
        }

        // The catalogName argument is not passed on; null goes in its place.
        qualifiedName = this.connection.getQualifiedName(null, schemaName, tableName);

        retval = "SELECT " + columns.toString() + " " +
                 "FROM " + qualifiedName + " " +
                 "WHERE " + condition.toString();
        return retval;

    }

    /**
     * Builds an UPDATE for row tr. With setReadOnlyColumns false, no type-info prefixes, column
     * NAME at tc, NewValue "Bob", and editable columns ID = 7 and NAME = "Al", the result is
     * UPDATE T SET NAME ='Bob' WHERE ID =7 and NAME ='Al'. An invalid cell shows an error and
     * returns null.
     */
    public final String buildUpdate(String catalogName, String schemaName, String tableName, Object NewValue, int tr, int tc, boolean setReadOnlyColumns) {
        String retval;
        boolean hasWhereClause = true;
        if ( !isValidCell(tr, tc) ) {
            SwingHelper.instance.showError(SwingHelper.instance.translate("Row") + ":" + tr + "  " + SwingHelper.instance.translate("Col") + ":" + tc);
            return null;
        }
        if ( tableName == null || ("").equals(tableName) )
            tableName = "<<tableName>>";
        String qualifiedName = null;
        String colName = getSortedColumnName(tc);
        StringBuilder setClause = new StringBuilder(100);
        StringBuilder whereClause = new StringBuilder(100);
        for ( int i = 0; i < getColumnCount2(); i++ ) {
            // With setReadOnlyColumns, SET repeats every non-editable column with its current
            // value; otherwise only column tc is set to NewValue. SET conditions pass false, so a
            // null gives "=null" rather than "is null".
            if ( setReadOnlyColumns && !((Boolean)this.columnEditables.getAt(i)).booleanValue() ) {
                String st = getSortedColumnName(i);
                if ( setClause.length() != 0 )
                    setClause.append(", ");
                Object cellData = getCellValue(tr, i);
                String s = buildCondition("=", false, i, cellData);
                setClause.append(st + " " + s);
            }
            // The WHERE clause uses the row's current values of every editable, named column,
            // independent of the SET choice.
            Boolean isEditable = (Boolean)this.columnEditables.getAt(i);
            if ( isEditable.booleanValue() ) {
                String cn = getSortedColumnName(i);
                if ( !(cn.equals("")) ) {
                    if ( whereClause.length() != 0 )
                        whereClause.append(" and ");
                    String s = buildCondition("=", true, i, getCellValue(tr, i));
                    whereClause.append(cn + " " + s);
                }
            }
        }
        if ( !setReadOnlyColumns ) {
            // Replaces anything gathered above, so only column tc is set.
            setClause = new StringBuilder(20);
            setClause.append(colName);
            setClause.append(" ");
            setClause.append(buildCondition("=", false, tc, NewValue));
        }

        // Unlike buildSelect, the catalog name is passed on here.
        qualifiedName = this.connection.getQualifiedName(catalogName, schemaName, tableName);

        retval = "UPDATE " + qualifiedName + " " +
                 "SET " + setClause.toString() + " " +
                 "WHERE " + whereClause.toString();
        return retval;

    }

    /**
     * Builds a DELETE for row tr whose WHERE clause matches every editable, named column against
     * its current value, with "is null" for nulls. An invalid row shows an error and returns null.
     */
    public final String buildDelete(String catalogName, String schemaName, String tableName, int tr) {
        String retval;
        boolean hasWhereClause = true;
        if ( !DataStore.isValidRow(this, tr) ) {
            SwingHelper.instance.showError(SwingHelper.instance.translate("Row") + ":" + tr);
            return null;
        }
        if ( tableName == null || ("").equals(tableName) )
            tableName = "<<tableName>>";
        String qualifiedName = null;
        StringBuilder whereClause = new StringBuilder(100);
        for ( int col1 = 0; col1 < getColumnCount2(); col1++ ) {
            Boolean isEditable = (Boolean)this.columnEditables.getAt(col1);
            if ( isEditable.booleanValue() ) {
                String colName = getSortedColumnName(col1);
                if ( !(colName.equals("")) ) {
                    if ( whereClause.length() != 0 )
                        whereClause.append(" and ");
                    String s = buildCondition("=", true, col1, getCellValue(tr, col1));
                    whereClause.append(colName + " " + s);
                }
            }
        }

        qualifiedName = this.connection.getQualifiedName(catalogName, schemaName, tableName);

        retval = "DELETE FROM " + qualifiedName + " " + "WHERE " + whereClause.toString();
        return retval;

    }

    /**
     * Returns the operator followed by the formatted literal, e.g. "='Al'". The column's type
     * name, SQL type and nullability pick the literal form, and the type info is null when no
     * connection exists.
     */
    public final String buildCondition(String op, boolean useIsNull, int columnIndex, Object operand) {
        prepareConnection();
        int sqlType = getColumnSqlType(columnIndex);
        String typeName = getColumnTypeName(columnIndex);
        boolean nullable = isColumnNullable(columnIndex);

        TypeInfoTable ti = this.connection == null ? null : this.connection.getTypeInfo();
        return buildComparison(this.connection, ti, typeName, sqlType, nullable, op, useIsNull, operand);
    }

    /**
     * A null operand gives "is null" or "is not null" only for "=" or "<>" with
     * useIsNull true; otherwise the operator is followed by the literal, e.g.
     * "=null".
     */
    public static String buildComparison(MetadataConnection con, TypeInfoTable ti, String typeName, int sqlType, boolean nullable, String op, boolean useIsNull, Object operand) {
        // A null operand with any other operator, or with useIsNull false, falls through to
        // formatLiteral and gives e.g. "=null".
        if ( operand == null ) {
            if ( op.equals("=") && useIsNull ) {
                return "is null";
            } else if ( op.equals("<>") && useIsNull ) {
                return "is not null";
            }
        }

        return op + formatLiteral(con, ti, typeName, sqlType, nullable, operand);
    }

    /**
     * Returns the SQL literal for one cell without an operator, using the same column facts as
     * buildCondition.
     */
    public final String formatCellValue(int row, int col) {
        prepareConnection();
        int sqlType = getColumnSqlType(col);
        String typeName = getColumnTypeName(col);
        boolean nullable = isColumnNullable(col);

        Object cellData = getCellValue(row, col);
        TypeInfoTable ti = this.connection == null ? null : this.connection.getTypeInfo();

        return formatLiteral(this.connection, ti, typeName, sqlType, nullable, cellData);
    }

    /**
     * Works in three stages: look up the literal prefix and suffix for the type, turn the operand
     * into text by its Java class or SQL type, then wrap the text. A date-time template wins over
     * the prefix and suffix. A type-info row applies whichever of the two is present. With no row,
     * only Strings are quoted, so Integer 42 gives 42.
     */
    private static String formatLiteral(MetadataConnection con, TypeInfoTable ti, String typeName, int sqlType, boolean nullable, Object operand) {
        String retval = "";
        String templateStr = null;
        String prefix = null;
        String suffix = null;
        int row = -1;
        if ( ti != null ) {
            row = ti.findRow(typeName, sqlType);
            if ( row != -1 ) {
                prefix = (String)ti.getValueAt(row, "LITERAL_PREFIX");
                suffix = (String)ti.getValueAt(row, "LITERAL_SUFFIX");
            }
        }
        if ( operand == null ) {
            // On MySQL a null DATE or TIMESTAMP in a column that is not nullable is written as a
            // zero date instead of null.
            if ( ti != null && ti.connection != null && ti.connection.isMySql() && !nullable && (sqlType == Types.DATE || sqlType == Types.TIMESTAMP) )
                return "'0000-00-00 00:00:00'";
            return "null";
        }

        retval = operand.toString();
        if ( operand instanceof java.lang.String ) {
            // With an escape of two quotes and no type-info row, O'Brien becomes 'O''Brien'. Without
            // a connection the escape is two quotes.
            retval = SwingHelper.replaceAll(retval, "'", con == null ? "''" : con.getLiteralEscape());
            // && binds tighter than ||, so MySQL or Mckoi alone double backslashes, while Sybase
            // does so only through the JDBC-ODBC bridge.
            if ( con != null && (con.isMySql() || con.isMckoi() || con.isSybase() && con.isJdbcOdbcBridge()) ) {
                retval = SwingHelper.replaceAll(retval, "\\", "\\\\");
            }
        }

        else if ( operand instanceof java.lang.Boolean ) {
            // Booleans are written as 1 or 0 whatever the column type.
            if ( ((Boolean)operand).booleanValue() ) {
                retval = "1";
            } else {
                retval = "0";
            }
        }

        else if ( operand instanceof byte[] && "0x".equals(prefix) ) {
            // The "0x" prefix itself is added again by the wrapping step below, in front of the
            // hex text.
            retval = SwingHelper.toHex((byte[])operand);
        }

        else {
            switch ( sqlType ) {
                case Types.BIT: {
                    // For BIT columns, non-Boolean values go through toBoolean before becoming 1
                    // or 0.
                    Boolean b = toBoolean(operand);
                    retval = b.booleanValue() ? "1" : "0";
                    break;
                }
                case Types.DATE: {
                    try {
                        // A value the date format rejects is logged and written with toString.
                        retval = con.getDateFormat().format(operand);
                    } catch ( IllegalArgumentException exc ) {
                        SwingHelper.logException(exc);
                        retval = operand.toString();
                    }
                    break;

                }
                case Types.TIMESTAMP: {
                    try {
                        retval = con.getDateTimeFormat().format(operand);
                    } catch ( IllegalArgumentException exc ) {
                        SwingHelper.logException(exc);
                        retval = operand.toString();
                    }
                    // The template's <VALUE> marker receives the formatted timestamp, and the
                    // template replaces any prefix or suffix.
                    templateStr = con.getDateLiteralTemplate();
                    break;

                }
                // Types.NULL returns "null" at once, skipping all wrapping.
                case Types.NULL:
                    return "null";
            }
        }
        if ( templateStr != null ) {
            retval = SwingHelper.replaceAll(templateStr, "<VALUE>", retval);
        } else if ( row != -1 ) {
            if ( prefix == null || suffix == null ) {
                if ( prefix != null )
                    retval = prefix + retval;
                if ( suffix != null )
                    retval = retval + suffix;
            } else {
                retval = prefix + retval + suffix;
            }
        } else {
            if ( operand instanceof java.lang.String )
                retval = "'" + retval + "'";
        }
        return retval;
    }

    @Override
    public final void setTableName(String tableName2, boolean useRegion) {
        this.tableName = tableName2;

    }

}
