/*
 * Gathers the structure of one database table into display-ready SqlRowSet tables. loadTable
 * switches to the requested catalog, pulls the JDBC metadata (columns, index info, primary keys,
 * imported keys) and then runs dialect catalogue queries for MySQL, SQL Server, Pointbase, Qed and
 * Firebird, keeping each raw result in a private field. It then calls the build methods; each one
 * that applies to the connection's dialect creates a fresh target row set with translated headers
 * and merges the JDBC rows with the dialect rows by matching column, index or constraint names.
 * The load flags decide which raw results are fetched and which target tables are rebuilt, and
 * metadataMissing, set when no column rows come back, stops most later queries. The catalog that
 * was current before the first load is switched back to at the end.
 */
package app.ui;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Loads the structure of one table (columns, indexes, foreign keys, triggers,
 * checks and table options) through a MetadataConnection.
 */
public final class TableInfo implements Cloneable {

	/**
	 * Set by each loadTable call; every query and build step takes its dialect checks and metadata
	 * from it, so the build methods can only run after loadTable has assigned it.
	 */
	private MetadataConnection connection;

	/**
	 * Catalog that was active before the first load; it is captured only while null, so later
	 * loads keep the first value, and loadTable switches back to it at the end.
	 */
	private String currentCatalog;

	/**
	 * Catalog passed to the latest loadTable; when non-null the connection is switched to it
	 * before any metadata call, and the MySQL status query names it.
	 */
	private String catalog;

	/**
	 * Schema of the latest load; the SQL Server procedures and the Pointbase query prefix or
	 * filter by it only when it is non-empty.
	 */
	private String schema;

	/**
	 * Table name after connection.unquoteIdentifier; the metadata calls and the literal-built
	 * catalogue queries all use this form, and an empty value makes loadTable skip the per-table
	 * queries.
	 */
	private String tableName;

	//---------------# callResult from MetadataConnection.getColumns #---------------------------
	private SqlRowSet              columnsData =null;

	//---------------# callResult from MetadataConnection.getIndexInfo #---------------------------
	private SqlRowSet              indexesData  = null;

	//---------------# callResult from MetadataConnection.getPrimaryKeys #---------------------------
	private SqlRowSet primaryKeysData = null;

	//---------------# callResult from MetadataConnection.getImportedKeys #---------------------------
	private SqlRowSet foreignKeysData = null;

	//---------------# callResult from MetadataConnection.query #---------------------------
	private SqlRowSet              columnDetailsData         = null;

	//---------------# callResult from MetadataConnection.query #---------------------------
	private SqlRowSet              indexDetailsData          = null;

	//---------------# callResult from MetadataConnection.query #---------------------------
	private SqlRowSet              triggersData              = null;

	//---------------# callResult from MetadataConnection.query #---------------------------
	private SqlRowSet              checksData                = null;

	//---------------# callResult from MetadataConnection.query #---------------------------
	private SqlRowSet              tableStatusData           = null;

	/**
	 * SQL Server only: rows of sp_MStablerefs for the table, searched in buildForeignKeysTable by
	 * FK_Table and Constraint to read each foreign key's status bits.
	 */
	private SqlRowSet              constraintsData           = null;

	//---------------# callResult from MetadataConnection.query #---------------------------
	private SqlRowSet              identityData              = null;

	/**
	 * Firebird only: the full list of character sets, scanned by id in buildColumnsTable to turn
	 * RDB$CHARACTER_SET_ID into a name.
	 */
	private SqlRowSet charSetsData;

	/**
	 * Firebird only: the full list of collations, matched on both character set id and collation
	 * id to name a column's collation.
	 */
	private SqlRowSet collationsData;

	/**
	 * Built column table: one row per column, with the five common columns first, DEFAULT_VALUE
	 * sixth when the dialect adds columns, and the dialect columns after it; replaced on every
	 * load with columns enabled.
	 */
	public                SqlRowSet          columnsTable;

	/**
	 * Built index table: one row per distinct index name, with a COLUMNS cell holding an
	 * ObjectStack of per-column rows; left untouched when indexes are unavailable.
	 */
	private SqlRowSet              indexesTable;

	/**
	 * Built trigger table with name and text; only SQL Server gets rows in it.
	 */
	private SqlRowSet              triggersTable;

	/**
	 * Built check table; the SQL Server layout has name, three flags and text, the other layout
	 * name and text.
	 */
	private SqlRowSet              checksTable;

	/**
	 * Built MySQL table options, all held in row 0.
	 */
	private SqlRowSet              tableOptionsTable;

	/**
	 * Built foreign key table: one row per distinct FK_NAME with its update and delete rules and a
	 * COLUMNS cell of foreign/primary column name pairs.
	 */
	private SqlRowSet              foreignKeysTable;

	/**
	 * False when connection.isNotExcel returns false or when fetching index info failed;
	 * buildIndexesTable then returns without rebuilding indexesTable.
	 */
	private boolean                indexesAvailable   = true;

	/**
	 * All load flags start true; restrictToColumns clears every one but this, and loadTable never
	 * resets them, so the restriction holds for every later load on the same instance.
	 */
	private boolean loadColumns = true;

	/**
	 * Gates getIndexInfo, getPrimaryKeys, the dialect index queries and buildIndexesTable.
	 */
	private boolean loadIndexes = true;

	/**
	 * Gates the SQL Server trigger query and buildTriggersTable.
	 */
	private boolean loadTriggers = true;

	/**
	 * Gates the SQL Server and Firebird check queries and buildChecksTable.
	 */
	private boolean loadChecks = true;

	/**
	 * Gates SHOW TABLE STATUS and buildTableOptionsTable.
	 */
	private boolean loadTableStatus = true;

	/**
	 * Gates the imported-key fetch, the SQL Server table reference query and
	 * buildForeignKeysTable.
	 */
	private boolean loadForeignKeys = true;

	/**
	 * True when the column fetch gave null or no rows; it is recomputed only when loadColumns is
	 * set, and while true every later fetch in loadTable is skipped, so the build steps work from
	 * null or earlier results.
	 */
	private boolean metadataMissing = false;

	/**
	 * JDBC type codes grouped by family; numericTypes also holds the three codes of floatTypes.
	 */
	private static int[] stringTypes = new int[] {
		Types.CHAR,
		Types.VARCHAR,
		Types.LONGVARCHAR,
		Types.CLOB,
		Types.NCHAR,
		Types.NVARCHAR,
		Types.LONGNVARCHAR
	};

	private static int[] floatTypes = new int[] {
		Types.FLOAT,
		Types.REAL,
		Types.DOUBLE
	};

	private static int[] numericTypes = new int[] {
		Types.BIT,
		Types.TINYINT,
		Types.SMALLINT,
		Types.INTEGER,
		Types.BIGINT,
		Types.NUMERIC,
		Types.DECIMAL,
		Types.FLOAT,
		Types.REAL,
		Types.DOUBLE
	};

	/**
	 * Only DATE and TIMESTAMP; Types.TIME is not in this group.
	 */
	private static int[] dateTypes = new int[] {
		Types.DATE,
		Types.TIMESTAMP
	};

	/**
	 * Binary codes only; BLOB is not listed here, while CLOB appears among stringTypes.
	 */
	private static int[] binaryTypes = new int[] {
		Types.BINARY,
		Types.VARBINARY,
		Types.LONGVARBINARY
	};

	/**
	 * Fetches and builds everything for one table, using the instance's load flags and
	 * currentCatalog. SQLExceptions from getColumns or the dialect queries reach the caller, while
	 * the index, primary key and foreign key fetches catch and log their own failures.
	 */
	public final void loadTable(MetadataConnection _connection, String _catalog, String _schema,
								String _tableName) throws IOException, SQLException {
		connection = _connection;

		catalog = _catalog;

		schema = _schema;

		// Stored unquoted so it compares directly with names in metadata results, and is re-quoted
		// by formatIdentifier or escaped by sqlLiteral where each query needs it.
		tableName = connection.unquoteIdentifier(_tableName);

		connection.unquoteIdentifier(_schema);

		// Captured before the switch below, so it holds the catalog to return to at the end.
		if (currentCatalog == null) {
			currentCatalog = connection.getCatalogName(false);
		}

		if (catalog != null) {
			// Metadata calls and the unqualified SHOW and exec queries run against the
			// connection's current catalog, so it is switched first; the switch back at the end
			// happens only when the method gets there without throwing.
			connection.changeCatalog(catalog, true);
		}

		boolean tableExists = true;

		// Read here so a dirty type table can be normalized right after the column fetch;
		// buildColumnsTable reads it again and may add rows to it.
		TypeInfoTable typeInfo = connection.getTypeInfo();

		// For dBase-style sources over the JDBC-ODBC bridge the table list is checked first; a
		// name not in the list, or any failure while listing, marks the table absent, which leads
		// to an empty column set and metadataMissing true.
		if (connection.isDbaseOrOther() && connection.isJdbcOdbcBridge()) {
			try {
				ObjectStack tables =
					connection.getTables(catalog, schema, null, null);

				int tableIdx = SwingHelper.indexOfTableName(tables, tableName);
				if (tableIdx == -1) {
					tableExists = false;
				}
			}
			catch (Exception ex) {
				tableExists = false;
			}
		}

		if (loadColumns) {
			// An empty or null name gives an empty row set instead of a metadata call, so
			// metadataMissing becomes true and every later fetch is skipped.
			if (tableName == null || "".equals(tableName)) {
				columnsData = new SqlRowSet(connection);
			}
			else if (tableExists) {

				columnsData =
					connection.getColumns(catalog, schema, tableName, null);
			}
			else {
				columnsData = new SqlRowSet(connection);
			}
			// Normalizes the shared type table when it is marked dirty, before the columns are
			// built from it.
			if (typeInfo.dirty) {
				TypeInfoTable.normalizeTypeInfo(typeInfo);
			}

			// Example: a table absent from the bridge listing gives zero rows here, so no index,
			// key or dialect query runs for it.
			if (columnsData == null || columnsData.getRowCount2() == 0) {
				metadataMissing = true;
			}
			else {
				metadataMissing = false;
			}
		}

		// Recomputed on every load, so a failure on an earlier load does not carry over.
		indexesAvailable = connection.isNotExcel();

		if (loadIndexes && !metadataMissing && indexesAvailable) {
			try {
				// The first attempt passes the unquoted name; if the driver rejects it with an
				// SQLException, the second passes formatIdentifier's form. Indexes are marked
				// unavailable only when both fail or a non-SQL throwable occurs.
				indexesData = connection.getIndexInfo(catalog, schema, tableName, false, false);
			}
			catch (SQLException ex) {
				try {
					indexesData = connection.getIndexInfo(catalog, schema,
						connection.formatIdentifier(tableName), false, false);
				}
				catch (Exception ex2) {
					SwingHelper.logException(ex2);
					indexesAvailable = false;
				}
			}
			catch (Throwable ex) {
				SwingHelper.logException(ex);
				indexesAvailable = false;
			}
		}

		// Primary keys are fetched only for standard-dialect connections; a failure is logged and
		// primaryKeysData keeps its previous value, which is null on a first load.
		if (loadIndexes && !metadataMissing && connection.isStandardDialect()) {
			try {
				primaryKeysData = connection.getPrimaryKeys(catalog, schema, tableName);
			}
			catch (Exception ex) {
				SwingHelper.logException(ex);
			}
		}

		if (loadForeignKeys) {

			// hasQualifiedNames gates this fetch and also buildForeignKeysTable; a failing fetch
			// leaves an empty row set, so the built table gets no rows instead of stale ones.
			if (!metadataMissing && connection.hasQualifiedNames()) {
				try {
					foreignKeysData = connection.getImportedKeys(catalog, schema, tableName);
				}
				catch (Exception ex) {
					foreignKeysData = new SqlRowSet(connection);
					SwingHelper.logException(ex);
				}
			}
			if (!metadataMissing && connection.hasQualifiedNames()) {
				try {
					connection.getExportedKeys(catalog, schema, tableName);
				}
				catch (Exception ex) {
					SwingHelper.logException(ex);
				}
			}
		}

		// MySQL gathers column, key and status details with SHOW statements; each is skipped for
		// an empty name or missing metadata.
		if (connection.isMySql()) {

			if (!metadataMissing && loadColumns && !"".equals(tableName)) {
				String sql = "SHOW ";
				// FULL is added only from version 3.23 on, the same check under which
				// buildColumnsTable adds the MYSQL_COLLATION column.
				if (connection.isVersionAtLeast(3, 23)) {
					sql += "FULL ";
				}
				sql += "COLUMNS FROM " + connection.formatIdentifier(tableName);
				columnDetailsData = connection.query(sql);
			}

			if (!metadataMissing && loadIndexes && !"".equals(tableName)) {
				String sql =
					"SHOW KEYS FROM " + connection.formatIdentifier(tableName);
				indexDetailsData = connection.query(sql);
			}

			if (!metadataMissing && loadTableStatus && !"".equals(tableName)) {
				String sql = "SHOW TABLE STATUS";
				// The catalog is named only when one was given; the table name goes into LIKE as
				// an escaped literal, e.g. O'Neil becomes 'O''Neil'.
				if (catalog != null && !"".equals(catalog)) {
					sql += " FROM " + connection.formatIdentifier(catalog);
				}
				sql += " LIKE '" + sqlLiteral(tableName) + "'";
				tableStatusData = connection.query(sql);
			}
		}

		else if (connection.isSqlServer()) {
			// SQL Server details come from stored procedures that take one N'schema.table' string;
			// the schema prefix is added only when non-empty, e.g. schema sales and table orders
			// give N'sales.orders'.
			if (!metadataMissing && loadColumns && !"".equals(tableName)) {
				String sql = "exec sp_MShelpcolumns N'";
				if (schema != null && !"".equals(schema)) {
					sql += sqlLiteral(schema) + ".";
				}
				sql += sqlLiteral(tableName) + "', null, 'id', 1 ";
				columnDetailsData = connection.query(sql);
			}
			if (!metadataMissing && loadChecks && !"".equals(tableName)) {
				String sql = "exec sp_MStablechecks N'";
				if (schema != null && !"".equals(schema)) {
					sql += sqlLiteral(schema) + ".";
				}
				sql += sqlLiteral(tableName) + "' ";
				checksData = connection.query(sql);
			}

			if (!metadataMissing && loadIndexes && !"".equals(tableName)) {
				String sql = "exec sp_MShelpindex N'";
				if (schema != null && !"".equals(schema)) {
					sql += sqlLiteral(schema) + ".";
				}
				sql += sqlLiteral(tableName) + "', null, 1 ";
				indexDetailsData = connection.query(sql);
			}

			if (!metadataMissing && loadTriggers && !"".equals(tableName)) {
				// After the trigger list is read, a TRIGGER_TEXT column is appended and filled for
				// each trigger from the text pieces kept in syscomments.
				String sql = "exec sp_helptrigger N'";

				if (schema != null && !"".equals(schema)) {
					sql += sqlLiteral(schema) + ".";
				}

				sql += sqlLiteral(tableName) + "' ";
				triggersData = connection.query(sql);
				triggersData.addColumn("TRIGGER_TEXT", "TRIGGER_TEXT", String.class, "");
				for (int i = 0; i < triggersData.getRowCount2(); i++) {
					String triggerName =
						(String)triggersData.getValueAt(i, "trigger_name");

					// The trigger is resolved as [dbo].[name]: a ] in the name is doubled so it
					// stays inside the bracketed identifier, then sqlLiteral doubles any quote.
					// Ordering by number and colid makes the pieces join in sequence.
					String sql2 = "select cast(c.text as text) as text, datalength(cast(c.text as text)) as datalen " +
						"from dbo.syscomments c, dbo.sysobjects o " +
						" where o.id = c.id and c.id = object_id(N'[dbo].[" +
						sqlLiteral(triggerName == null ? null : triggerName.replace("]", "]]")) +
						"]') " + "order by c.number, c.colid";

					SqlRowSet triggerDS = connection.query(sql2);
					// Sums the reported lengths of all pieces only to size the builder; e.g.
					// pieces of 4000 and 1200 give a capacity of 5200.
					int tlen = 0;
					for (int j = 0; j < triggerDS.getRowCount2(); j++) {

						tlen += triggerDS.getIntegerCell(j, 1).intValue();
					}
					StringBuilder buf = new StringBuilder(tlen);
					for (int j = 0; j < triggerDS.getRowCount2(); j++) {
						String txtValue = triggerDS.getStringCell(j, 0);
						Number lenValue =
							(Number)triggerDS.getIntegerCell(j, 1);
						// When a piece's string length differs from its reported datalen,
						// SwingHelper.fitToLength is applied with the reported length before the
						// piece is appended.
						if (txtValue.length() != lenValue.intValue()) {
							txtValue =
									SwingHelper.fitToLength(txtValue, lenValue.intValue());
						}
						buf.append(txtValue);
					}
					String v = buf.toString();
					triggersData.setValueAt(v, i, "TRIGGER_TEXT");
				}

				// Sorted after filling, so each text stays with its trigger name.
				triggersData.sortByColumnName("trigger_name");
			}
			if (!metadataMissing && loadForeignKeys && !"".equals(tableName)) {
				String sql = "exec sp_MStablerefs N'";
				if (schema != null && !"".equals(schema)) {
					sql += sqlLiteral(schema) + ".";
				}
				sql += sqlLiteral(tableName) + "', N'actualtables', N'both', null";
				// Kept for buildForeignKeysTable, which reads each foreign key's status from these
				// rows.
				constraintsData = connection.query(sql);
			}
		}
		else if (connection.isPointbase()) {
			// Pointbase index details come from a join of its system tables, filtered by table
			// name and, when given, schema name; buildIndexesTable reads INDEXNAME and INDEXTYPE
			// from these rows.
			if (!metadataMissing && loadIndexes && !"".equals(tableName)) {
				String sql =
					"select SYSINDEXES.*, SYSINDEXKEYS.* from  " +
					"POINTBASE.SYSTABLES, POINTBASE.SYSINDEXES, " +
					"POINTBASE.SYSINDEXKEYS, POINTBASE.SYSCOLUMNS, " +
					"POINTBASE.SYSSCHEMATA " +
					"WHERE SYSTABLES.TABLEID=SYSINDEXES.TABLEID " +
					"AND SYSINDEXES.INDEXID = SYSINDEXKEYS.INDEXID " +
					"AND SYSCOLUMNS.COLUMNID = SYSINDEXKEYS.COLUMNID " +
					"AND SYSTABLES.TABLEID = SYSCOLUMNS.TABLEID " +
					"AND SYSTABLES.SCHEMAID = SYSSCHEMATA.SCHEMAID " +
					"AND SYSTABLES.TABLENAME = '" +
					sqlLiteral(connection.unquoteIdentifier(tableName)) + "'";
				if (schema != null && !"".equals(schema)) {
					sql += " AND SYSSCHEMATA.SCHEMANAME = '" +
						sqlLiteral(connection.unquoteIdentifier(schema)) + "' ";
				}
				indexDetailsData = connection.query(sql);
			}
		}
		else if (connection.isQed()) {
			if (!metadataMissing && loadColumns && !"".equals(tableName)) {
				// The WHERE 1=0 query returns no rows; only its result metadata is used, through
				// isColumnAutoIncrement in buildColumnsTable.
				String sql =
					"SELECT * FROM " +
					connection.getQualifiedName(catalog, schema, tableName) +
					" where 1=0";
				identityData = connection.query(sql);
			}
		}

		else if (connection.isFirebird()) {
			if (!metadataMissing && loadColumns) {
				if (!"".equals(tableName)) {
					// Column details ordered by RDB$FIELD_POSITION and joined to their field
					// definitions for length, scale, subtype, charset, collation and computed
					// source.
					String sql =
						"SELECT r.RDB$FIELD_NAME, r.RDB$NULL_FLAG, r.RDB$DEFAULT_SOURCE, " +
						"r.RDB$FIELD_SOURCE, f.RDB$FIELD_LENGTH, f.RDB$FIELD_SCALE, " +
						"f.RDB$FIELD_SUB_TYPE, f.RDB$SEGMENT_LENGTH, f.RDB$CHARACTER_LENGTH, " +
						"f.RDB$COLLATION_ID, f.RDB$CHARACTER_SET_ID, f.RDB$FIELD_PRECISION, " +
						"f.RDB$COMPUTED_SOURCE " +
						"FROM    RDB$RELATION_FIELDS r left join RDB$FIELDS f on " +
						"f.RDB$FIELD_NAME=R.RDB$FIELD_SOURCE " +
						"WHERE   r.RDB$RELATION_NAME='" + sqlLiteral(tableName) + "'  " +
						"ORDER BY r.RDB$FIELD_POSITION";

					columnDetailsData = connection.query(sql);

				}
				// The charset and collation lists are loaded whole, even for an empty table name,
				// and buildColumnsTable resolves ids against them for each string column.
				String sql = "SELECT RDB$CHARACTER_SET_ID, RDB$CHARACTER_SET_NAME, " +
				 "RDB$DEFAULT_COLLATE_NAME FROM RDB$CHARACTER_SETS";
				charSetsData = connection.query(sql);

				String sql2 = "SELECT RDB$COLLATION_ID, RDB$CHARACTER_SET_ID, RDB$COLLATION_NAME " +
				 "FROM RDB$COLLATIONS";
				collationsData = connection.query(sql2);

			}
			if (!metadataMissing && (loadColumns || loadIndexes)) {
				// Constraint rows joined with their index segments; buildIndexesTable uses them to
				// map index names to constraint names and types. Fetched when either columns or
				// indexes are loaded.
				String sql = "SELECT RC.RDB$CONSTRAINT_TYPE, RC.RDB$CONSTRAINT_NAME, RC.RDB$RELATION_NAME, " +
					"I.RDB$FIELD_NAME, I.RDB$FIELD_POSITION, " +
					"RC.RDB$INDEX_NAME FROM RDB$RELATION_CONSTRAINTS RC, RDB$INDEX_SEGMENTS I " +
					"WHERE (I.RDB$INDEX_NAME = RC.RDB$INDEX_NAME) AND " +
					"(RC.RDB$RELATION_NAME = '" + sqlLiteral(tableName) + "') " +
					"ORDER BY RC.RDB$CONSTRAINT_TYPE, RC.RDB$RELATION_NAME, RC.RDB$CONSTRAINT_NAME, I.RDB$FIELD_POSITION";
				indexDetailsData = connection.query(sql);
			}
			if (!metadataMissing && loadChecks && !"".equals(tableName)) {
				// Check constraint sources for the table, restricted to trigger type 1;
				// buildChecksTable strips the leading CHECK keyword from them.
				String sql = "select A.RDB$CONSTRAINT_NAME,C.RDB$TRIGGER_SOURCE from RDB$RELATION_CONSTRAINTS A, RDB$CHECK_CONSTRAINTS B, RDB$TRIGGERS C " +
					"where (A.RDB$CONSTRAINT_TYPE = 'CHECK') and (A.RDB$CONSTRAINT_NAME = B.RDB$CONSTRAINT_NAME) and " +
					"(B.RDB$TRIGGER_NAME = C.RDB$TRIGGER_NAME) and (C.RDB$TRIGGER_TYPE = 1) and " +
					"(A.RDB$RELATION_NAME = '" + sqlLiteral(tableName) + "')";
				checksData = connection.query(sql);
			}

		}
		else {
			connection.isHsql();
		}

		// The build steps run only after every fetch and read the raw fields filled above; the
		// same flags decide which built tables are replaced, so a table whose flag is off keeps
		// its earlier contents.
		if (loadColumns) {
			buildColumnsTable();
		}
		if (loadIndexes) {
			buildIndexesTable();
		}
		if (loadTriggers) {
			buildTriggersTable();
		}
		if (loadChecks) {
			buildChecksTable();
		}
		if (loadTableStatus) {
			buildTableOptionsTable();
		}
		if (loadForeignKeys) {
			buildForeignKeysTable();
		}
		// Returns to the catalog captured on the first load.
		if (currentCatalog != null) {
			connection.changeCatalog(currentCatalog, true);
		}

	}

	/**
	 * Escapes a value for use inside a single-quoted SQL literal: null comes back unchanged, for
	 * MySQL backslashes are doubled first, then each quote is doubled. Example: C:\x's becomes
	 * C:\\x''s on MySQL and C:\x''s elsewhere.
	 */
	private String sqlLiteral(String value) {
		if (value == null) {
			return value;
		}
		String v = value;
		if (connection.isMySql()) {
			v = v.replace("\\", "\\\\");
		}
		return v.replace("'", "''");
	}

	/**
	 * Limits later loadTable calls to columns only; loadTable never resets the other flags, so
	 * they stay false for every later load on this instance.
	 */
	public final void restrictToColumns() {
		loadColumns = true;

		loadIndexes = false;

		loadTriggers = false;

		loadChecks = false;

		loadTableStatus = false;

		loadForeignKeys = false;
	}

	/**
	 * Builds columnsTable from the JDBC column rows and overlays dialect detail rows matched by
	 * column name. Rows whose name finds no match in the MySQL, SQL Server or Firebird details are
	 * blanked and removed at the end, and type rows added to typeInfo are normalized last.
	 */
	private void buildColumnsTable() {

		TypeInfoTable typeInfo = connection.getTypeInfo();

		SqlRowSet spec;
		spec = new SqlRowSet(connection);
		SwingHelper h = SwingHelper.instance;
		SwingHelper h2 = h;
		// These five columns come first in this order, and the row code below pushes its values
		// positionally to match them.
		spec.addColumnWithPrecision(h2.translate("Column name"), "COLUMN_NAME",
			 String.class, new Integer(12), new Integer(12));
		spec.addColumnWithPrecision(h2.translate("Type"), "FULL_TYPE_NAME",
			 String.class, new Integer(12), new Integer(15));
		spec.addColumnWithPrecision(h2.translate("Size"), "COLUMN_SIZE",
			 Integer.class, new Integer(2), new Integer(5));
		spec.addColumnWithPrecision(h2.translate("Dec") + ".", "DECIMAL_DIGITS", Integer.class,
			 new Integer(2), new Integer(5));
		spec.addColumnWithPrecision(h2.translate("Nullable"), "NULLABLE",
			 Boolean.class, new Integer(16), new Integer(4));

		SqlRowSet columnsSpec = spec;

		// Every dialect branch that adds columns adds DEFAULT_VALUE first, making it the sixth
		// column; the row loop pushes the default sixth and pads from index 6, so this order has
		// to be kept.
		if (connection.isSqlServer()) {
			columnsSpec.addColumnWithPrecision(h.translate("Def") + ".", "DEFAULT_VALUE",
				 String.class, new Integer(12), new Integer(5));
			columnsSpec.addColumnWithPrecision(h.translate("Def name"), "MSSQL_DEFAULT_NAME",
				 String.class, new Integer(12), new Integer(7));
			columnsSpec.addColumnWithPrecision(h.translate("Id"), "IDENTITY",
				 Boolean.class, new Integer(16), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Initial") + ".",
				 "IDENTITY_SEED",
				 Integer.class, new Integer(2), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Inc") + ".", "IDENTITY_INCREMENT",
				 Integer.class, new Integer(2), new Integer(3));
			// The collation column exists only from major version 8, and the fill step reads
			// collation under the same check.
			if (connection.getMajorVersion() >= 8) {
				columnsSpec.addColumnWithPrecision(h.translate("Collation") + ".",
					 "MSSQL_COLLATION",
					 String.class, new Integer(12), new Integer(10));

			}
		}
		else if (connection.isMySql()) {

			columnsSpec.addColumnWithPrecision(h.translate("Def") + ".", "DEFAULT_VALUE",
				 String.class, new Integer(12), new Integer(5));
			if (connection.isVersionAtLeast(3, 23)) {
				columnsSpec.addColumnWithPrecision(h.translate("Collation") + ".",
					 "MYSQL_COLLATION",
					 String.class, new Integer(12), new Integer(15));
			}
			columnsSpec.addColumnWithPrecision(h.translate("Unsigned"), "MYSQL_UNSIGNED",
				 Boolean.class, new Integer(16), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Zerofill"), "MYSQL_ZEROFILL",
				 Boolean.class, new Integer(16), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Binary"), "MYSQL_BINARY",
				 Boolean.class, new Integer(16), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Autoinc") + ".", "IDENTITY",
				 Boolean.class, new Integer(16), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Values"), "MYSQL_VALUES",
				 String.class, new Integer(12), new Integer(5));

		}
		else if (connection.isPointbase()) {
			columnsSpec.addColumnWithPrecision(h.translate("Def") + ".", "DEFAULT_VALUE",
				 String.class, new Integer(12), new Integer(5));

			columnsSpec.addColumnWithPrecision(h.translate("Id"), "IDENTITY",
				 Boolean.class, new Integer(16), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Initial") + ".", "IDENTITY_SEED",
				 Integer.class, new Integer(2), new Integer(3));
			columnsSpec.addColumnWithPrecision(h.translate("Inc") + ".", "IDENTITY_INCREMENT",
				 Integer.class, new Integer(2), new Integer(3));

		}
		else if (connection.isQed()) {
			columnsSpec.addColumnWithPrecision(h.translate("Def") + ".", "DEFAULT_VALUE",
				 String.class, new Integer(12), new Integer(5));

			columnsSpec.addColumnWithPrecision(h.translate("Id"), "IDENTITY",
				 Boolean.class, new Integer(16), new Integer(3));

		}
		else if (connection.isFirebird()) {
			columnsSpec.addColumnWithPrecision(h.translate("Def") + ".", "DEFAULT_VALUE",
				 String.class, new Integer(12), new Integer(5));
			columnsSpec.addColumnWithPrecision(h.translate("Character set"), "FIREBIRD_CHARSET",
				 String.class, new Integer(12), new Integer(10));
			columnsSpec.addColumnWithPrecision(h.translate("Collation"), "FIREBIRD_COLLATION",
				 String.class, new Integer(12), new Integer(10));
			columnsSpec.addColumnWithPrecision(h.translate("Subtype"), "FIREBIRD_SUB_TYPE",
				 Integer.class, new Integer(2), new Integer(5));
			columnsSpec.addColumnWithPrecision(h.translate("Segment size"), "FIREBIRD_SEGMENT_LNGTH",
				 Integer.class, new Integer(2), new Integer(5));
			columnsSpec.addColumnWithPrecision(h.translate("Domain") + ".", "FIREBIRD_DOMAIN",
				 String.class, new Integer(12), new Integer(10));
			columnsSpec.addColumnWithPrecision(h.translate("Computed") + ".", "FIREBIRD_COMPUTED",
				 String.class, new Integer(12), new Integer(10));

		}
		else if (connection.isHsql()) {
			columnsSpec.addColumnWithPrecision(h.translate("Def") + ".", "DEFAULT_VALUE",
				 String.class, new Integer(12), new Integer(5));
			columnsSpec.addColumnWithPrecision(h.translate("Id"), "IDENTITY",
				 Boolean.class, new Integer(16), new Integer(3));
		}

		columnsTable = columnsSpec;

		// Source column positions are looked up once by name; -1 marks a missing source, either a
		// null row set or an absent column.
		int col_colNameCol = (columnsData == null) ? -1 : columnsData.indexOfColumn("COLUMN_NAME");
		int col_colTypeNameCol =
			(columnsData == null) ? -1 :
			columnsData.indexOfColumn("TYPE_NAME");
		int col_colTypeValueCol =
			(columnsData == null) ? -1 :
			columnsData.indexOfColumn("DATA_TYPE");

		int col_colSizeCol =
			(columnsData == null) ? -1 :
			columnsData.indexOfColumn("COLUMN_SIZE");

		int col_colDecimalDigitsCol =
			(columnsData == null) ? -1 :
			columnsData.indexOfColumn("DECIMAL_DIGITS");

		int col_nullableCol =
			(columnsData == null) ? -1 :
			columnsData.indexOfColumn("NULLABLE");

		int col_colDefaultCol =
			(columnsData == null) ? -1 :
			columnsData.indexOfColumn("COLUMN_DEF");

		// These names belong to the MySQL SHOW COLUMNS result; the col_* lookups further down
		// belong to the SQL Server sp_MShelpcolumns result.
		int d_colNameCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("COLUMN_NAME");

		int d_colTypeCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("COLUMN_TYPE");

		int d_colDefaultCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("COLUMN_DEFAULT");

		int d_extraCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("Extra");

		int d_colCollationCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("COLLATION_NAME");

		// Target positions in the freshly built columnsTable; a dialect without the column gives
		// -1.
		int target_defaultCol =
			(columnsTable == null) ? -1 : columnsTable.indexOfColumn("DEFAULT_VALUE");

		int target_mysqlUnsignedCol =
			(columnsTable == null) ? -1 : columnsTable.indexOfColumn("MYSQL_UNSIGNED");

		int target_mysqlCollationCol =
			(columnsTable == null) ? -1 : columnsTable.indexOfColumn("MYSQL_COLLATION");

		int target_mysqlZerofillCol =
			(columnsTable == null) ? -1 :
			columnsTable.indexOfColumn("MYSQL_ZEROFILL");

		int target_mysqlBinaryCol =
			(columnsTable == null) ? -1 :
			columnsTable.indexOfColumn("MYSQL_BINARY");

		int target_identityCol =
			(columnsTable == null) ? -1 : columnsTable.indexOfColumn("IDENTITY");

		int d_colNameCol2 =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("col_name");

		int d_colNameCol3 =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("col_dridefname");

		int d_idNotForReplCol2 =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("col_identity");

		int d_colSeedCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("col_seed");

		int d_colIncrementCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("col_increment");

		int d_collationCol =
			(columnDetailsData == null) ? -1 :
			columnDetailsData.indexOfColumn("collation");

		int target_defNameCol =
			(columnsTable == null) ? -1 :
			columnsTable.indexOfColumn("MSSQL_DEFAULT_NAME");

		int target_seedCol =
			(columnsTable == null) ? -1 :
			columnsTable.indexOfColumn("IDENTITY_SEED");

		int target_incrementCol =
			(columnsTable == null) ? -1 :
			columnsTable.indexOfColumn("IDENTITY_INCREMENT");

		int target_collationCol =
			(columnsTable == null) ? -1 :
			columnsTable.indexOfColumn("MSSQL_COLLATION");

		// Each JDBC column row becomes one target row, and i is both the source and target row
		// index; the detail steps rely on this when they write into row i, and rows are only
		// removed after the loop.
		if (columnsData != null) {

			for (int i = 0; i < columnsData.getRowCount2(); i++) {
				ObjectStack row = new ObjectStack(20);

				Object COLUMN_NAME = columnsData.getCellValue(i, col_colNameCol);

				row.push(COLUMN_NAME);

				String sCOLUMN_NAME = (String)COLUMN_NAME;

				String col_colTypeName =
					columnsData.getStringCell(i, col_colTypeNameCol);

				Integer col_colTypeValue =
					columnsData.getIntegerCell(i, col_colTypeValueCol);

				Integer col_colSize =
					columnsData.getIntegerCell(i, col_colSizeCol);

				Integer col_colDecimalDigits =
					columnsData.getIntegerCell(i, col_colDecimalDigitsCol);

				// Oracle NUMBER: SMALLINT or TINYINT codes are widened to INTEGER, and size 22
				// with no decimal digits becomes plain NUMERIC without size or scale. Example:
				// NUMBER, size 22, digits null gives type NUMERIC, size null, digits null.
				if (connection.isOracle() && "NUMBER".equals(col_colTypeName)) {

					if (col_colTypeValue != null) {
						if (col_colTypeValue.intValue() == Types.SMALLINT) {
							col_colTypeValue = new Integer(java.sql.Types.INTEGER);
						}
						else if (col_colTypeValue.intValue() == Types.TINYINT) {

							col_colTypeValue = new Integer(java.sql.Types.INTEGER);
						}
					}

					if (col_colSize != null && col_colSize.intValue() == 22 &&
						col_colDecimalDigits == null) {
						col_colSize = null;
						col_colDecimalDigits = null;
						col_colTypeValue = new Integer(java.sql.Types.NUMERIC);
					}
				}

				// typeCode stays O when the type value is null; the Firebird step resolves charset
				// and collation only when it equals S.
				String typeCode = "O";
				if (col_colTypeValue != null) {
					typeCode = SqlRowSet.sqlTypeToCode(col_colTypeValue);
				}
				// Derived after the Oracle adjustment, so it uses the corrected type value.
				String colFullTypeName = typeInfo.getFullTypeName(col_colTypeName, col_colTypeValue);
				if (connection.isOracle()) {

				}
				else {
				}

				row.push(colFullTypeName);
				row.push(col_colSize);
				row.push(col_colDecimalDigits);

				// Maps the JDBC NULLABLE code: columnNoNulls gives false, columnNullable true, and
				// any other code, such as columnNullableUnknown, false.
				Object nullable = (columnsData.getIntegerCell(i, col_nullableCol)).equals(
					new Integer(DatabaseMetaData.columnNoNulls)) ?
					new Boolean(false) :
					((columnsData.getIntegerCell(i, col_nullableCol)).equals(
					 new Integer(DatabaseMetaData.columnNullable)) ?
					 new Boolean(true) :
					 new Boolean(false));

				row.push(nullable);

				// The default is pushed only when the target has a DEFAULT_VALUE column; a missing
				// source column or a null value becomes an empty string, and Pointbase's literal
				// text NULL is blanked as well.
				if (target_defaultCol >= 0) {

					Object defaultValue;
					if (col_colDefaultCol >= 0) {
						defaultValue = columnsData.getCellValue(i, col_colDefaultCol);
					}
					else {
						defaultValue = "";
					}
					if (defaultValue == null) {
						defaultValue = "";
					}

					if (defaultValue instanceof String) {
						if (connection.isPointbase() &&
							((String)defaultValue).equalsIgnoreCase("NULL")) {
							defaultValue = "";
						}
					}
					row.push(defaultValue);
				}

				// Pads with nulls up to the column count; with six values pushed this covers every
				// remaining dialect column, which the detail steps then overwrite.
				for (int k = 6; k < columnsTable.getColumnCount2(); k++) {
					row.push(null);
				}

				// The row is added before the detail lookups, which update it in place by index i.
				columnsTable.addRow(row);

				if (connection.isMySql()) {

					int j = 0;
					// Linear search of the SHOW COLUMNS rows for the same column name; the break
					// on a match leaves j below the row count, which the check after the loop uses
					// to detect a miss.
					for (; j < columnDetailsData.getRowCount2(); j++) {
						if (!sCOLUMN_NAME.equals( (String)columnDetailsData.
												 getCellValue(j, d_colNameCol))) {
							continue;
						}

						String colTypeName =
							columnDetailsData.getStringCell(j, d_colTypeCol);
						String sColTypeName = colTypeName;
						String sColTypeNameNoPar = colTypeName;

						// The part before the first parenthesis is the bare type name; e.g.
						// varchar(20) binary gives varchar.
						if (colTypeName.indexOf("(") != -1) {

							sColTypeNameNoPar = sColTypeNameNoPar.substring(0,
								 sColTypeNameNoPar.indexOf("("));

						}
						// When the bare MySQL type differs from the JDBC type name and that name
						// has no space, the MySQL name replaces it. Example: JDBC CHAR against
						// enum('a','b') gives enum, and FULL_TYPE_NAME is recomputed for it.
						if (!col_colTypeName.equalsIgnoreCase(sColTypeNameNoPar) &&
							col_colTypeName.indexOf(" ") == -1) {

							col_colTypeName = sColTypeNameNoPar;

							int typeRowNumber =
								typeInfo.findRow(col_colTypeName, col_colTypeValue.intValue());

							if (typeRowNumber == -1) {

								// With no row matching both name and code, a row matching only the
								// name supplies the type code; otherwise a new type row is added,
								// and typeInfo is normalized at the end of this method whenever it
								// is dirty.
								int typeRowNumber2 = typeInfo.findRowByTypeName(col_colTypeName);

								if (typeRowNumber2 != -1) {
									col_colTypeValue =
											typeInfo.getDataType(typeRowNumber2);
								}
								else {
									typeInfo.addTypeRow(col_colTypeName,
										 col_colTypeValue, (Boolean)nullable, true);
								}
							}

							String fullTypeName = typeInfo.getFullTypeName(col_colTypeName, col_colTypeValue);

							columnsTable.setValueAt(fullTypeName, i,
								"FULL_TYPE_NAME");
						}

						// The lowercased full type drives the unsigned, zerofill and binary flags
						// by substring search; e.g. int(10) unsigned zerofill sets the first two,
						// and varbinary(16) also sets binary.
						String leirNagyBet_szog =
							sColTypeName.toLowerCase();

						String colDefault =
							columnDetailsData.getStringCell(j, d_colDefaultCol);

						// The default and collation from SHOW COLUMNS overwrite the JDBC default
						// pushed earlier.
						columnsTable.setCellValue(colDefault, i, target_defaultCol);

						if (target_mysqlCollationCol != -1 && d_colCollationCol != -1) {
							String collation =
								columnDetailsData.getStringCell(j, d_colCollationCol);

							columnsTable.setCellValue(collation, i, target_mysqlCollationCol);
						}

						Boolean b = new Boolean(false);
						if (leirNagyBet_szog.indexOf("unsigned") != -1) {
							b = new Boolean(true);
						}

						columnsTable.setCellValue(b, i, target_mysqlUnsignedCol);

						b = new Boolean(false);
						if (leirNagyBet_szog.indexOf("zerofill") != -1) {
							b = new Boolean(true);
						}
						columnsTable.setCellValue(b, i, target_mysqlZerofillCol);

						b = new Boolean(false);
						if (leirNagyBet_szog.indexOf("binary") != -1) {
							b = new Boolean(true);
						}
						columnsTable.setCellValue(b, i, target_mysqlBinaryCol);

						// Identity is true when the Extra text contains auto_increment in any
						// letter case.
						String extra =
							columnDetailsData.getStringCell(j, d_extraCol);

						String extraInfo = extra.toLowerCase();

						b = new Boolean(false);
						if (extraInfo.indexOf("auto_increment") != -1) {
							b = new Boolean(true);
						}

						columnsTable.setCellValue(b, i, target_identityCol);

						String sCOLUMN_TYPE_upperCase =
							col_colTypeName.toUpperCase();

						// For ENUM and SET the text between the first parentheses of the
						// lowercased type is stored as the value list; e.g. enum('A','b') is
						// stored as 'a','b'.
						if (sCOLUMN_TYPE_upperCase.startsWith("ENUM") ||
							sCOLUMN_TYPE_upperCase.startsWith("SET")) {

							int acc = leirNagyBet_szog.indexOf("(");
							int bcc = leirNagyBet_szog.indexOf(")");

							String vals = null;
							if (acc != -1 && bcc != -1) {

								vals = leirNagyBet_szog.substring(acc + 1,
									 bcc);

								columnsTable.setValueAt(vals, i, "MYSQL_VALUES");
							}

						}

						break;
					}

					// A column missing from the details gets a blank name, which the removal loop
					// at the end of this method drops.
					if (j >= columnDetailsData.getRowCount2()) {
						SwingHelper.logDebug("Hiba !  specColumnsDS   sCOLUMN_NAME:" +
								sCOLUMN_NAME);
						columnsTable.setValueAt("", i, "COLUMN_NAME");
					}

				}
				else if (connection.isSqlServer()) {

					// The sp_MShelpcolumns row with the same col_name supplies the default name,
					// identity flag, seed, increment and, from major version 8, the collation.
					int j = 0;
					for (; j < columnDetailsData.getRowCount2(); j++) {
						if (!sCOLUMN_NAME.equals( (String)columnDetailsData.
												 getCellValue(j, d_colNameCol2))) {
							continue;
						}
						Object mssqlDefaultValue =
							columnDetailsData.getCellValue(j, d_colNameCol3);

						columnsTable.setCellValue(mssqlDefaultValue, i, target_defNameCol);

						Boolean idNotForReplValue =
							columnDetailsData.getBooleanCell(j,
							 d_idNotForReplCol2);

						columnsTable.setCellValue(idNotForReplValue,
							 i, target_identityCol);

						Integer seed = columnDetailsData.
									   getIntegerCell(j, d_colSeedCol);
						columnsTable.setCellValue(seed, i, target_seedCol);

						Integer increment = columnDetailsData.
											getIntegerCell(j, d_colIncrementCol);
						columnsTable.setCellValue(increment, i, target_incrementCol);

						if (connection.getMajorVersion() >= 8) {
							String collation =
								columnDetailsData.getStringCell(j, d_collationCol);
							columnsTable.setCellValue(collation, i, target_collationCol);
						}

						break;
					}

					if (j >= columnDetailsData.getRowCount2()) {
						SwingHelper.logDebug("Hiba !  specColumnsDS   sCOLUMN_NAME:" +
								sCOLUMN_NAME);
						columnsTable.setValueAt("", i, "COLUMN_NAME");
					}

				}
				else if (connection.isPointbase()) {

					// Pointbase keeps identity in the default text; each row starts as
					// non-identity with null seed and increment.
					String defaultValue =
						columnsTable.getStringValue(i, "DEFAULT_VALUE");

					if (defaultValue == null) {
						defaultValue = "";
					}
					defaultValue = defaultValue.trim();
					columnsTable.setValueAt(new Boolean(false), i, "IDENTITY");
					columnsTable.setValueAt(null, i,
						"IDENTITY_SEED");
					columnsTable.setValueAt(null, i,
						"IDENTITY_INCREMENT");

					// A default of the form IDENTITY(seed,increment), with parenthesis, comma and
					// closing parenthesis in that order, is parsed and cleared: IDENTITY(100,5)
					// sets IDENTITY true, seed 100, increment 5 and DEFAULT_VALUE empty. Other
					// IDENTITY texts keep their default.
					if (defaultValue.toUpperCase().startsWith("IDENTITY")) {
						int accPos1 = defaultValue.indexOf("(");
						int commaPos = defaultValue.indexOf(",");
						int bccPos = defaultValue.indexOf(")");
						if (accPos1 != -1 && commaPos != -1 && bccPos != -1) {
							if (accPos1 < commaPos && commaPos < bccPos) {
								int seed2 = SwingHelper.parseInt(
									defaultValue.substring(accPos1 + 1,
									commaPos));
								int increment2 = SwingHelper.parseInt(
									defaultValue.substring(commaPos + 1,
									bccPos));
								columnsTable.setValueAt("", i, "DEFAULT_VALUE");
								columnsTable.setValueAt(new Boolean(true), i,
									"IDENTITY");
								columnsTable.setValueAt(new Integer(seed2), i, "IDENTITY_SEED");
								columnsTable.setValueAt(new Integer(increment2), i, "IDENTITY_INCREMENT");
							}
						}
					}
				}
				else if (connection.isQed()) {

					String defaultValue =
						columnsTable.getStringValue(i, "DEFAULT_VALUE");

					if (defaultValue == null) {
						defaultValue = "";
					}
					defaultValue = defaultValue.trim();
					columnsTable.setValueAt(new Boolean(false), i, "IDENTITY");

					// Relies on row i of the JDBC columns and column i of the empty Qed query
					// describing the same column.
					if (identityData != null) {
						boolean isIdentityRow = identityData.isColumnAutoIncrement(i);

						if (isIdentityRow) {
							columnsTable.setValueAt(new Boolean(true), i,
								"IDENTITY");
						}
					}
				}
				else if (connection.isFirebird()) {

					// A BLOB type name carrying extra words is shown as the plain BLOB full type
					// name.
					if (col_colTypeName.toUpperCase().startsWith("BLOB") &&
						col_colTypeName.indexOf(" ") != -1) {
						String fullBlobName =
							typeInfo.getFullTypeName("BLOB", new Integer(java.sql.Types.BLOB));
						columnsTable.setValueAt(fullBlobName, i, "FULL_TYPE_NAME");

					}

					int j = 0;
					for (; j < columnDetailsData.getRowCount2(); j++) {
						// The catalogue name is trimmed before comparing, since a blank-padded
						// RDB$FIELD_NAME would not equal the JDBC name.
						String RDB_FIELD_NAME =
							((String)columnDetailsData.getValueAt(j, "RDB$FIELD_NAME")).
							trim();
						if (!sCOLUMN_NAME.equals(RDB_FIELD_NAME)) {
							continue;
						}
						Object RDB_DEFAULT_SOURCE =
							columnDetailsData.getValueAt(j,
							"RDB$DEFAULT_SOURCE");

						// A leading DEFAULT keyword is stripped from a string default source, e.g.
						// DEFAULT 0 becomes 0; non-string values are stored unchanged.
						if (RDB_DEFAULT_SOURCE instanceof String &&
							RDB_DEFAULT_SOURCE != null) {
							RDB_DEFAULT_SOURCE =
								((String)RDB_DEFAULT_SOURCE).trim();

							if (((String)RDB_DEFAULT_SOURCE).toUpperCase().startsWith(
								"DEFAULT ")) {
								RDB_DEFAULT_SOURCE =
									((String)RDB_DEFAULT_SOURCE).
									substring("DEFAULT ".length());
							}
						}

						columnsTable.setValueAt(RDB_DEFAULT_SOURCE, i,
							"DEFAULT_VALUE");

						Object RDB_COMPUTED_SOURCE =
							columnDetailsData.getValueAt(j,
							"RDB$COMPUTED_SOURCE");

						columnsTable.setValueAt(RDB_COMPUTED_SOURCE, i,
							"FIREBIRD_COMPUTED");

						// FIREBIRD_DOMAIN is filled from RDB$FIELD_SOURCE only when
						// RDB$FIELD_SUB_TYPE is non-null; the variable is then reused for the
						// subtype and segment length values.
						Object RDB_FIELD_SOURCE =
							columnDetailsData.getIntegerValue(j,
							"RDB$FIELD_SUB_TYPE");

						if (RDB_FIELD_SOURCE != null) {
							RDB_FIELD_SOURCE = columnDetailsData.getValueAt(j,
								"RDB$FIELD_SOURCE");

							columnsTable.setValueAt(RDB_FIELD_SOURCE, i,
								"FIREBIRD_DOMAIN");
						}

						RDB_FIELD_SOURCE = columnDetailsData.getValueAt(j,
							"RDB$FIELD_SUB_TYPE");

						columnsTable.setValueAt(RDB_FIELD_SOURCE, i,
							"FIREBIRD_SUB_TYPE");

						RDB_FIELD_SOURCE = columnDetailsData.getValueAt(j,
							"RDB$SEGMENT_LENGTH");
						columnsTable.setValueAt(RDB_FIELD_SOURCE, i,
							"FIREBIRD_SEGMENT_LNGTH");

						// Charset and collation are resolved only for typeCode S; other columns
						// get empty strings in both.
						if (!typeCode.equals("S")) {

							columnsTable.setValueAt("", i,
								"FIREBIRD_CHARSET");
							columnsTable.setValueAt("", i,
								"FIREBIRD_COLLATION");

						}
						else {
							Integer charSetId = columnDetailsData.getIntegerValue(j, "RDB$CHARACTER_SET_ID");
							Integer collationId = columnDetailsData.getIntegerValue(j, "RDB$COLLATION_ID");
							// A missing collation id counts as 0; without a charset id nothing is
							// looked up and both cells keep their null padding.
							if (collationId == null) {
								collationId = new Integer(0);
							}
							if (charSetId != null) {

								int charSetRow = 0;
								// Linear scan for the charset row; with no match the cell keeps
								// its null padding.
								while (charSetRow < charSetsData.getRowCount2()) {
									Integer csetId = charSetsData.getIntegerValue(charSetRow, "RDB$CHARACTER_SET_ID");
									if (csetId.intValue() == charSetId.intValue()) {
										break;
									}
									charSetRow++;
								}
								if (charSetRow < charSetsData.getRowCount2()) {
									String charSet = charSetsData.getStringValue(charSetRow, "RDB$CHARACTER_SET_NAME");
									columnsTable.setValueAt(charSet, i,
										"FIREBIRD_CHARSET");
								}
								int collationRow = 0;
								// Collation rows match on both charset id and collation id; e.g.
								// charset 4 with a null collation id looks for the row with
								// charset 4 and collation 0.
								while (collationRow < collationsData.getRowCount2()) {
									Integer cId = collationsData.getIntegerValue(collationRow, "RDB$CHARACTER_SET_ID");
									if (cId.intValue() == charSetId.intValue()) {
										Integer cId2 = collationsData.getIntegerValue(collationRow, "RDB$COLLATION_ID");
										if (cId2.intValue() == collationId.intValue()) {
											break;
										}
									}
									collationRow++;
								}
								if (collationRow < collationsData.getRowCount2()) {
									String collation = collationsData.getStringValue(collationRow, "RDB$COLLATION_NAME");
									columnsTable.setValueAt(collation, i,
										"FIREBIRD_COLLATION");
								}
							}
						}
						break;
					}

					if (j >= columnDetailsData.getRowCount2()) {
						SwingHelper.logDebug("Hiba !  specColumnsDS   sCOLUMN_NAME:" +
								sCOLUMN_NAME);
						columnsTable.setValueAt("", i, "COLUMN_NAME");
					}

				}
				else if (connection.isHsql()) {
					// HSQL marks every column as non-identity; the trimmed default is not written
					// back.
					String defaultValue =
						columnsTable.getStringValue(i, "DEFAULT_VALUE");

					if (defaultValue == null) {
						defaultValue = "";
					}
					defaultValue = defaultValue.trim();
					columnsTable.setValueAt(new Boolean(false), i, "IDENTITY");

				}
			}
		}

		int colName = columnsTable.indexOfColumn("COLUMN_NAME");

		// Walking backwards keeps the indexes of the rows still to check stable while blank-named
		// rows are removed.
		for (int i = columnsTable.getRowCount2() - 1; i >= 0; i--) {
			if ("".equals(columnsTable.getStringCell(i, colName))) {
				columnsTable.removeRow(i);
			}
		}

		// Normalizes after any type rows added during the MySQL matching above.
		if (typeInfo.dirty) {
			TypeInfoTable.normalizeTypeInfo(typeInfo);
		}
	}

	/**
	 * Fill up created indexesTable
	 */
	private void buildIndexesTable() {
		// Leaves indexesTable as it was, null on a first load, when index info could not be read.
		if (!indexesAvailable) {
			return;
		}

		SqlRowSet idxSpec;

		idxSpec =
			new SqlRowSet(connection);
		SwingHelper h = SwingHelper.instance;
		// INDEX_NAME comes first and COLUMNS last; the row code pushes the name, pads the rest
		// with nulls and then sets the other cells by column name.
		idxSpec.addColumnWithPrecision(h.translate("Index name"), "INDEX_NAME", String.class, new Integer(12), new Integer(20));
		idxSpec.addColumnWithPrecision(h.translate("Unique"), "UNIQUE", java.lang.Boolean.class, new Integer(2), new Integer(8));

		if (connection.isSqlServer()) {
			idxSpec.addColumnWithPrecision(h.translate("Constraint"),
				 "MSSQL_CONSTRAINT", java.lang.Boolean.class, new Integer(2),
				 new Integer(8));
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY", java.lang.Boolean.class,
				 new Integer(2), new Integer(8));
			idxSpec.addColumnWithPrecision(h.translate("Ignore dup"), "MSSQL_IGNOREDUP",
				 java.lang.Boolean.class, new Integer(2), new Integer(5));
			idxSpec.addColumnWithPrecision(h.translate("Fill factor"), "MSSQL_FILLFACTOR",
				 Integer.class, new Integer(12), new Integer(5));
			idxSpec.addColumnWithPrecision(h.translate("Pad index"), "MSSQL_PADINDEX",
				 java.lang.Boolean.class, new Integer(2), new Integer(5));
			idxSpec.addColumnWithPrecision(h.translate("Clustered"), "MSSQL_CLUSTERED",
				 java.lang.Boolean.class, new Integer(2), new Integer(9));
			idxSpec.addColumnWithPrecision(h.translate("Not auto recomp stat"),
				 "MSSQL_NOTAUTORECOMPSTAT",
				 java.lang.Boolean.class, new Integer(2), new Integer(5));
		}
		else if (connection.isSybase()) {
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
		}
		else if (connection.isMySql()) {
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
			idxSpec.addColumnWithPrecision(h.translate("Fulltext"), "MYSQL_FULLTEXT",
				 java.lang.Boolean.class, new Integer(2), new Integer(5));
			idxSpec.addColumnWithPrecision(h.translate("Type"), "MYSQL_INDEX_TYPE",
				 String.class, new Integer(2), new Integer(5));
		}
		else if (connection.isMckoi()) {
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
		}
		else if (connection.isPointbase()) {
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
		}
		else if (connection.isQed()) {
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
		}
		else if (connection.isFirebird()) {
			idxSpec.addColumnWithPrecision(h.translate("Constraint"), "FIREBIRD_CONSTRAINT",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
		}
		else if (connection.isThinkSql()) {
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
		}
		else if (connection.isHsql()) {
		}
		else if (connection.isDb2()) {
			idxSpec.addColumnWithPrecision(h.translate("Primary"), "PRIMARY",
				 java.lang.Boolean.class, new Integer(2),
				 new Integer(5));
		}
		idxSpec.addColumnWithPrecision(h.translate("Columns"), "COLUMNS",
			 ObjectStack.class, new Integer(12), new Integer(5));

		indexesTable = idxSpec;

		SqlRowSet idxColSpec;

		idxColSpec = new SqlRowSet(connection);

		idxColSpec.addColumnWithPrecision(h.translate("Column name"), "COLUMN_NAME",
			 String.class, new Integer(12), new Integer(25));

		if (connection.isSqlServer()) {
		}
		else if (connection.isMySql()) {
			idxColSpec.addColumnWithPrecision(h.translate("Length"), "MYSQL_INDEX_LENGTH",
				 Integer.class, new Integer(2), new Integer(5));

		}
		else if (connection.isPointbase()) {
			idxColSpec.addColumnWithPrecision(h.translate("Asc") + "?", "ASC_OR_DESC",
				 java.lang.Boolean.class, new Integer(16), new Integer(5));

		}
		else if (connection.isQed()) {
		}
		else if (connection.isHsql()) {

		}

		ObjectStack indexNames = new ObjectStack();

		// getIndexInfo returns one row per column of each index, so rows are grouped by name:
		// indexNames records names already emitted, later rows of the same index are skipped here,
		// and their columns are gathered by the inner scan below.
		if (indexesData != null) {

			for (int i = 0; i < indexesData.getRowCount2(); i++) {
				Integer indexType = indexesData.getIntegerValue(i, "TYPE");

				// Statistic rows describe the table rather than an index and are skipped.
				if ( (indexType).equals(
					new Integer(DatabaseMetaData.tableIndexStatistic))) {
					continue;
				}

				ObjectStack row = new ObjectStack();

				String indexName;

				indexName = indexesData.getStringValue(i, "INDEX_NAME");
				if (indexName == null && connection.isDbaseOrOther() &&
					indexesData.hasColumn("INDEX_QUALIFIER")) {

					// the qualifier is a file path: keep the file name without extension
					indexName =
						indexesData.getStringValue(i, "INDEX_QUALIFIER");

					// Example: a qualifier of /data/cust.ndx yields cust; a path with no slash is
					// split at its last backslash instead.
					int p = indexName.lastIndexOf("/");
					if (p == -1) {
						p = indexName.lastIndexOf("\\");
					}
					if (p != -1) {
						indexName = indexName.substring(p + 1);
					}

					p = indexName.lastIndexOf(".");
					if (p != -1) {
						indexName = indexName.substring(0, p);
					}
				}

				boolean alreadyIndexed = indexNames.contains(indexName);
				String fbIndexName = null;

				// Stays true unless Firebird reports the index as backing a FOREIGN KEY
				// constraint; such indexes are left out of the table.
				boolean isOuterJoinIndex = true;

				if (!alreadyIndexed) {

					// For Firebird the index is looked up among the constraint segments; a match
					// replaces the name used for detail lookup and display with the trimmed
					// constraint name.
					if (connection.isFirebird()) {
						for (int j = 0; j < indexDetailsData.getRowCount2(); j++) {
							String RDB_INDEX_NAME =
								(indexDetailsData.getStringValue(j,
								"RDB$INDEX_NAME")).trim();

							if (indexName.equals(RDB_INDEX_NAME)) {
								String constraintName = indexDetailsData.
								getStringValue(j, "RDB$CONSTRAINT_NAME");
								String constraintType = indexDetailsData.
								getStringValue(j, "RDB$CONSTRAINT_TYPE");

								constraintName = constraintName.trim();
								constraintType = constraintType.trim();

								fbIndexName = constraintName;
								if (constraintType.equals("FOREIGN KEY")) {
									isOuterJoinIndex = false;
								}
								break;
							}
						}
					}

					// primary holds the first matching detail row and indexRows every matching
					// row; MySQL, SQL Server, Pointbase and Firebird read their per-index
					// attributes from the first, and MySQL reads per-column lengths from the
					// others.
					int primary = -1;
					ObjectStack indexRows = new ObjectStack(4);
					if (connection.isMySql() ||
						connection.isSqlServer() ||
						connection.isPointbase() || connection.isFirebird()) {

						String myIndexName = indexName;

						if (fbIndexName != null) {
							myIndexName = fbIndexName;
						}

						for (int j = 0; j < indexDetailsData.getRowCount2(); j++) {

							String cmpIndexName = null;

							if (connection.isMySql()) {
								cmpIndexName = indexDetailsData.getStringValue(j, "INDEX_NAME");
							}
							else if (connection.isSqlServer()) {
								cmpIndexName = indexDetailsData.getStringValue(j, "name");
							}
							else if (connection.isPointbase()) {
								cmpIndexName = indexDetailsData.getStringValue(j, "INDEXNAME");
							}
							else if (connection.isFirebird()) {
								cmpIndexName =
									(indexDetailsData.getStringValue(j,
									"RDB$CONSTRAINT_NAME")).trim();
							}

							if (myIndexName.equals(cmpIndexName)) {
								if (primary == -1) {
									primary = j;
								}
								indexRows.add(new Integer(j));
							}
						}

						if ( (indexRows.size() == 0)

							 && !connection.isFirebird()) {
							SwingHelper.logDebug("Hiba !  j >= specIndexesDS.getRowCount() :" +
									myIndexName);
						}
					}

					// A Firebird foreign-key index is dropped before its name is recorded, so each
					// of its rows repeats this lookup and is skipped again.
					if (!isOuterJoinIndex) {
						continue;
					}

					indexNames.push(indexName);

					if (connection.isFirebird()) {
						if (fbIndexName != null) {
							row.push(fbIndexName);
						}
						else {
							row.push(indexName);
						}
					}
					else {

						row.push(indexName);
					}

					// Pads every column after the name with nulls before the row is added; the
					// cells are then set by name.
					for (int j = 1; j < indexesTable.getColumnCount2(); j++) {
						row.push(null);
					}

					indexesTable.addRow(row);

					int rowNumber = indexesTable.getRowCount2() - 1;

					if (indexesTable.hasColumn("UNIQUE")) {
						// UNIQUE is the negation of the JDBC NON_UNIQUE value; the SQL Server
						// branch below resets it from its own status bits.
						Boolean b = new Boolean( !indexesData.getBooleanValue(i, "NON_UNIQUE").booleanValue());
						indexesTable.setValueAt(b, rowNumber, "UNIQUE");
					}

					if (connection.isMySql()) {
						int col = primary;

						Boolean isFullTextIndex = new Boolean(false);

						// FULLTEXT is detected from Index_type when the result has that column,
						// otherwise from Comment.
						if (indexDetailsData.hasColumn("Index_type")) {
							String indexType2 = indexDetailsData.getStringValue(col, "Index_type");
							if (indexType2 == null) {
								indexType2 = "";
							}
							if (indexType2.indexOf("FULLTEXT") != -1) {
								isFullTextIndex = new Boolean(true);
							}
						}
						else if (indexDetailsData.hasColumn("Comment")) {

							String commentColumn = indexDetailsData.getStringValue(col, "Comment");
							if (commentColumn == null) {
								commentColumn = "";
							}
							if (commentColumn.indexOf("FULLTEXT") != -1) {
								isFullTextIndex = new Boolean(true);
							}
						}
						indexesTable.setValueAt(isFullTextIndex, rowNumber,
											 "MYSQL_FULLTEXT");

						// The index type leaves FULLTEXT out, since MYSQL_FULLTEXT already shows
						// it; e.g. BTREE is kept and FULLTEXT becomes empty.
						String indexTypeInfo = "";
						if (indexDetailsData.hasColumn("Index_type")) {
							indexTypeInfo =
								(indexDetailsData.getStringValue(col,
								"Index_type"));
							if (indexTypeInfo == null) {
								indexTypeInfo = "";
							}
							if (indexTypeInfo.equalsIgnoreCase("FULLTEXT")) {
								indexTypeInfo = "";
							}
						}

						indexesTable.setValueAt(indexTypeInfo, rowNumber,
							 "MYSQL_INDEX_TYPE");

						Boolean prim = new Boolean(false);
						// Only an index named exactly PRIMARY is flagged as primary.
						if (indexName.equals("PRIMARY")) {
							prim = new Boolean(true);
						}
						indexesTable.setValueAt(prim, rowNumber, "PRIMARY");
					}
					else if (connection.isSqlServer()) {
						int col = primary;

						Object o = indexDetailsData.getValueAt(col,
							 "OrigFillFactor");
						indexesTable.setValueAt(o, rowNumber,
							 "MSSQL_FILLFACTOR");

						indexesTable.setValueAt(new Boolean(false), rowNumber,
							 "MSSQL_CONSTRAINT");
						indexesTable.setValueAt(new Boolean(false), rowNumber, "UNIQUE");
						indexesTable.setValueAt(new Boolean(false), rowNumber, "PRIMARY");

						// Flags are read from the status bit mask of the first detail row.
						// Example: status 2050 has bits 2 and 2048 set, so UNIQUE and PRIMARY
						// become true and MSSQL_CONSTRAINT stays false; with 4096 set instead of
						// 2048, MSSQL_CONSTRAINT becomes true and PRIMARY stays false.
						Integer statusI =
							indexDetailsData.getIntegerValue(col, "status");

						int status = statusI.intValue();
						boolean b = ( (status & 2) != 0);
						if (b) {
							indexesTable.setValueAt(new Boolean(true), rowNumber, "UNIQUE");
							b = ( (status & 4096) != 0);
							if (b) {
								indexesTable.setValueAt(new Boolean(true),
									 rowNumber, "MSSQL_CONSTRAINT");
							}
							else {
								b = ( (status & 2048) != 0);
								if (b) {
									indexesTable.setValueAt(new Boolean(true),
										 rowNumber, "PRIMARY");
								}
								else {
									indexesTable.setValueAt(new Boolean(false),
										 rowNumber, "MSSQL_CONSTRAINT");

								}
							}
						}

						// These flags do not depend on uniqueness: bit 1 sets ignore-dup, 256
						// pad-index, 16384 clustered and 16777216 the not-auto-recompute flag.
						b = ( (status & 1) != 0);
						indexesTable.setValueAt(new Boolean(b), rowNumber, "MSSQL_IGNOREDUP");

						b = ( (status & 256) != 0);
						indexesTable.setValueAt(new Boolean(b), rowNumber, "MSSQL_PADINDEX");

						b = ( (status & 16384) != 0);
						indexesTable.setValueAt(new Boolean(b), rowNumber, "MSSQL_CLUSTERED");

						b = ( (status & 16777216) != 0);
						indexesTable.setValueAt(new Boolean(b), rowNumber, "MSSQL_NOTAUTORECOMPSTAT");
					}
					else if (connection.isSybase()) {
						indexesTable.setValueAt(new Boolean(false), rowNumber, "PRIMARY");
						for (int j = 0; j < primaryKeysData.getRowCount2(); j++) {
							// When the primary key result has no PK_NAME column, the index name is
							// compared with the text <PRIMARY>.
							Object primary_nev = "<PRIMARY>";
							if (primaryKeysData.hasColumn("PK_NAME")) {
								primary_nev = primaryKeysData.getStringValue(j, "PK_NAME");
							}
							if (indexName.equals( (String)
												 primary_nev)) {
								indexesTable.setValueAt(new Boolean(true),
									 rowNumber,
									 "PRIMARY");
								break;
							}
						}
					}
					else if (connection.isMckoi()) {
						indexesTable.setValueAt(new Boolean(false), rowNumber,
							 "PRIMARY");
						// Mckoi, Qed, ThinkSQL and DB2 flag the index as primary when its name
						// equals a PK_NAME among the JDBC primary key rows.
						for (int j = 0; j < primaryKeysData.getRowCount2(); j++) {
							if (indexName.equals( (String)
												 primaryKeysData.getValueAt(j,
								"PK_NAME"))) {
								indexesTable.setValueAt(new Boolean(true),
									 rowNumber,
									 "PRIMARY");
								break;
							}
						}
					}
					else if (connection.isPointbase()) {
						indexesTable.setValueAt(new Boolean(false), rowNumber,
							 "PRIMARY");
						// Only INDEXTYPE 1 marks a Pointbase index as primary; any other value
						// leaves the flag false.
						Integer indexTypeI = indexDetailsData.getIntegerValue(
							 primary,
							 "INDEXTYPE");
						int indexType2 = indexTypeI.intValue();
						if (indexType2 == 1) {
							indexesTable.setValueAt(new Boolean(true),
								 rowNumber, "PRIMARY");
						}
						else if (indexType2 == 2) {

						}
						else if (indexType2 == 3) {

						}
					}
					else if (connection.isQed()) {
						indexesTable.setValueAt(new Boolean(false), rowNumber,
							 "PRIMARY");
						for (int j = 0; j < primaryKeysData.getRowCount2(); j++) {
							if (indexName.equals( (String)
												 primaryKeysData.getValueAt(j,
								"PK_NAME"))) {
								indexesTable.setValueAt(new Boolean(true),
									 rowNumber,
									 "PRIMARY");
								break;
							}
						}
					}
					else if (connection.isFirebird()) {
						indexesTable.setValueAt(new Boolean(false), rowNumber,
							 "PRIMARY");
						indexesTable.setValueAt(new Boolean(false), rowNumber,
							"FIREBIRD_CONSTRAINT");
						// Without a matching constraint segment both flags stay false; PRIMARY KEY
						// sets PRIMARY and UNIQUE sets FIREBIRD_CONSTRAINT.
						if (primary != -1) {
							String RDB_CONSTRAINT_TYPE =
								(indexDetailsData.getStringValue(primary,
								"RDB$CONSTRAINT_TYPE"));
							RDB_CONSTRAINT_TYPE = RDB_CONSTRAINT_TYPE.trim();
							if (RDB_CONSTRAINT_TYPE.equals("PRIMARY KEY")) {
								indexesTable.setValueAt(new Boolean(true),
									 rowNumber, "PRIMARY");
							}
							else if (RDB_CONSTRAINT_TYPE.equals("UNIQUE")) {
								indexesTable.setValueAt(new Boolean(true),
									 rowNumber, "FIREBIRD_CONSTRAINT");

							}
						}
					}
					else if (connection.isThinkSql()) {
						indexesTable.setValueAt(new Boolean(false), rowNumber, "PRIMARY");
						for (int j = 0; j < primaryKeysData.getRowCount2(); j++) {
							if (indexName.equals( (String)
												 primaryKeysData.getValueAt(j,
								"PK_NAME"))) {
								indexesTable.setValueAt(new Boolean(true),
									 rowNumber,
									 "PRIMARY");
								break;
							}
						}
					}
					else if (connection.isHsql()) {
					}
					else if (connection.isDb2()) {
						indexesTable.setValueAt(new Boolean(false), rowNumber, "PRIMARY");
						for (int j = 0; j < primaryKeysData.getRowCount2(); j++) {
							if (indexName.equals( (String) primaryKeysData.getValueAt(j, "PK_NAME"))) {
								indexesTable.setValueAt(new Boolean(true), rowNumber, "PRIMARY");
								break;
							}
						}
					}

					// Column rows are collected by rescanning all index rows with the same derived
					// name, keeping their JDBC order; each entry is an ObjectStack that starts
					// with the column name.
					ObjectStack columnIndexList =
						new ObjectStack();

					for (int j = 0; j < indexesData.getRowCount2(); j++) {

						Object indexName_ = indexesData.getValueAt(j, "INDEX_NAME");

						// Derives the name from the qualifier exactly as above, so rows without
						// INDEX_NAME still group with their index.
						if (indexName_ == null && connection.isDbaseOrOther() &&
							indexesData.hasColumn("INDEX_QUALIFIER")) {

							indexName_ = indexesData.getValueAt(j, "INDEX_QUALIFIER");

							int p = ( (String) indexName_).lastIndexOf("/");
							if (p == -1) {
								p = ( (String) indexName_).lastIndexOf("\\");
							}
							if (p != -1) {
								indexName_ = ( (String) indexName_).substring(p + 1);
							}

							p = ( (String) indexName_).lastIndexOf(".");
							if (p != -1) {
								indexName_ = ( (String) indexName_).substring(0, p);
							}
						}

						if (indexName_ != null && indexName_.equals(indexName)) {
							ObjectStack columnIndexRow =
								new ObjectStack();

							String columnName =
								indexesData.getStringValue(j, "COLUMN_NAME");

							columnIndexRow.push(columnName);

							// Pointbase adds an ascending flag: a missing value counts as A,
							// Boolean true as A and false as D, and anything other than A gives
							// false; e.g. D pushes false.
							if (connection.isPointbase()) {
								if (indexesData.hasColumn("ASC_OR_DESC")) {
									Object ascOrDescCol =
										indexesData.getValueAt(j,
										"ASC_OR_DESC");

									if (ascOrDescCol == null) {
										ascOrDescCol = "A";
									}
									if (ascOrDescCol instanceof Boolean) {
										boolean isAsc = ( (Boolean)
											ascOrDescCol).equals(Boolean.TRUE);

										if (isAsc) {
											ascOrDescCol = "A";
										}
										else {
											ascOrDescCol = "D";
										}
									}
									if (!"A".equalsIgnoreCase( (String)
										ascOrDescCol)) {
										columnIndexRow.push(new
											Boolean(false));

									}
									else {
										columnIndexRow.push(new
											Boolean(true));
									}

								}
								else {
									columnIndexRow.push(new Boolean(true));
								}

							}
							else if (connection.isMySql()) {
								// MySQL adds the prefix length: SUB_PART of the detail row with
								// the same column among this index's rows, or null when none
								// matches.
								int index = -1;

								for (int k = 0; k < indexRows.size(); k++) {
									int indexRow = ( (Integer)
										indexRows.get(k)).intValue();
									if (columnName.equals(indexDetailsData.
										 getStringValue(indexRow,
											"COLUMN_NAME"))) {
										index = indexRow;
										break;
									}
								}

								Integer indexLength = null;
								if (index != -1) {
									indexLength = indexDetailsData.getIntegerValue(index,
										 "SUB_PART");

								}
								columnIndexRow.push(indexLength);

							}

							columnIndexList.push(columnIndexRow);
						}
					}
					// One cell carries the whole ordered column list of the index.
					indexesTable.setValueAt(columnIndexList, rowNumber, "COLUMNS");
				}
			}
		}
	}

	/**
	 * Fill up created foreignKeysTable
	 */
	private void buildForeignKeysTable() {

		// Skipped when the connection lacks qualified names, the same test that gates fetching
		// imported keys.
		if (!connection.hasQualifiedNames()) {
			return;
		}

		SqlRowSet spec;

		spec = new SqlRowSet(connection);
		SwingHelper h = SwingHelper.instance;
		spec.addColumnWithPrecision(h.translate("Foreign key name"), "FK_NAME",
			 String.class, new Integer(12), new Integer(20));
		spec.addColumnWithPrecision(h.translate("Primary key table name"), "PKTABLE_NAME", String.class,
			 new Integer(12), new Integer(15));

		if (connection.isSqlServer()) {

			spec.addColumnWithPrecision(h.translate("Check existing data"),
				 "FK_CHECK_EXISTING", java.
				 lang.Boolean.class, new Integer(12), new Integer(10));
			spec.addColumnWithPrecision(h.translate("Replication"), "FK_REPLICATION",
				 java.lang.Boolean.class, new Integer(12), new Integer(10));
			spec.addColumnWithPrecision(h.translate("Insert and update"),
				 "FK_INSERT_UPDATE",
				 java.lang.Boolean.class, new Integer(12),
				 new Integer(10));
		}
		spec.addColumnWithPrecision(h.translate("Update rule"), "FK_UPDATE_RULE",
			 java.lang.Integer.class, new Integer(12), new Integer(10));
		spec.addColumnWithPrecision(h.translate("Delete rule"), "FK_DELETE_RULE",
			 java.lang.Integer.class, new Integer(12), new Integer(10));

		if (connection.isSqlServer()) {

		}
		else if (connection.isMySql()) {

		}
		else if (connection.isPointbase()) {

		}
		else if (connection.isQed()) {

		}
		else if (connection.isThinkSql()) {

		}
		else if (connection.isHsql()) {

		}

		spec.addColumnWithPrecision(h.translate("Columns"), "COLUMNS",
			 ObjectStack.class, new Integer(12), new Integer(5));

		foreignKeysTable = spec;

		SqlRowSet detailSpec;

		detailSpec =
			new SqlRowSet(connection);

		detailSpec.addColumnWithPrecision(h.translate("Column name"), "COLUMN_NAME",
			 String.class, new Integer(12), new Integer(25));
		detailSpec.addColumnWithPrecision(h.translate("Primary key column name"),
			 "PKCOLUMN_NAME",
			 String.class, new Integer(12), new Integer(25));

		ObjectStack foreignKeyNames =
			new ObjectStack();

		// Imported-key rows come one per column, so they are grouped by FK_NAME: the first row of
		// each name creates the table row and the inner scan gathers its column pairs.
		if (foreignKeysData != null) {
			for (int i = 0; i < foreignKeysData.getRowCount2(); i++) {
				ObjectStack row = new ObjectStack();

				Object foreignKeyName = foreignKeysData.getValueAt(i, "FK_NAME");

				boolean contains = foreignKeyNames.contains(foreignKeyName);

				if (!contains) {
					foreignKeyNames.push(foreignKeyName);

					String sForeignKeyName = (String)foreignKeyName;

					for (int j = 0; j < foreignKeysTable.getColumnCount2(); j++) {
						row.push(null);
					}

					foreignKeysTable.addRow(row);

					int rowNumber = foreignKeysTable.getRowCount2() - 1;

					foreignKeysTable.setValueAt(foreignKeyName, rowNumber, "FK_NAME");

					Object pKTableName = foreignKeysData.getValueAt(i, "PKTABLE_NAME");

					foreignKeysTable.setValueAt(pKTableName, rowNumber, "PKTABLE_NAME");

					Object updateRule = foreignKeysData.getIntegerValue(i, "UPDATE_RULE");
					// NO ACTION is shown as RESTRICT for both rules, e.g. an UPDATE_RULE of
					// importedKeyNoAction is stored as importedKeyRestrict; a null rule stays
					// null.
					if (updateRule != null) {
						if ( ( (Integer)updateRule).intValue() ==
							DatabaseMetaData.importedKeyNoAction) {
							updateRule =
								new Integer(DatabaseMetaData.importedKeyRestrict);
						}
					}

					foreignKeysTable.setValueAt(updateRule, rowNumber, "FK_UPDATE_RULE");

					Object deleteRule = foreignKeysData.getIntegerValue(i, "DELETE_RULE");
					if (deleteRule != null) {
						if ( ( (Integer)deleteRule).intValue() ==
							DatabaseMetaData.importedKeyNoAction) {
							deleteRule =
								new Integer(DatabaseMetaData.importedKeyRestrict);
						}
					}

					foreignKeysTable.setValueAt(deleteRule, rowNumber, "FK_DELETE_RULE");

					// Only SQL Server adds flags here: FK_CHECK_EXISTING is always false, and the
					// replication and insert/update flags come from the matching sp_MStablerefs
					// row.
					if (!connection.isMySql()) {
						if (connection.isSqlServer()) {
							foreignKeysTable.setValueAt(new Boolean(false), rowNumber, "FK_CHECK_EXISTING");
							int j = 0;
							for (; j < constraintsData.getRowCount2(); j++) {
								String sFkTable =
									constraintsData.getStringValue(j,
									"FK_Table");

								// The table match ignores letter case, while the constraint name
								// must match exactly.
								if (!sFkTable.equalsIgnoreCase(tableName)) {
									continue;
								}
								String sConstraintName =
									constraintsData.getStringValue(j,
									"Constraint");

								if (!sForeignKeyName.equals(sConstraintName)) {
									continue;
								}

								Integer statusI =
									constraintsData.
									getIntegerValue(j, "status");

								int status = statusI.intValue();
								// Example: status 16384 leaves bit 2097152 clear, so
								// FK_REPLICATION is true, and has bit 16384 set, so
								// FK_INSERT_UPDATE is false. Without a matching row both keep
								// their null padding.
								boolean b = ( (status & 2097152) == 0);
								foreignKeysTable.setValueAt(new Boolean(b), rowNumber, "FK_REPLICATION");

								b = ( (status & 16384) == 0);
								foreignKeysTable.setValueAt(new Boolean(b), rowNumber, "FK_INSERT_UPDATE");

								break;
							}

							if (j >= constraintsData.getRowCount2()) {
								SwingHelper.logDebug("Hiba !  specForeignKeysDS.getRowCount() :" +
										sForeignKeyName);
							}
						}
						else if (connection.isPointbase()) {

						}
						else if (connection.isQed()) {

						}
						else if (connection.isThinkSql()) {

						}
						else if (connection.isHsql()) {

						}

					}

					ObjectStack foreignKeyColumns =
						new ObjectStack();

					// Each pair is FKCOLUMN_NAME then PKCOLUMN_NAME, in JDBC row order; rows with
					// a null FK_NAME never join a list.
					for (int j = 0; j < foreignKeysData.getRowCount2(); j++) {

						Object fkFkName = foreignKeysData.getValueAt(j, "FK_NAME");
						if (fkFkName != null &&
							fkFkName.equals(sForeignKeyName)) {

							ObjectStack columnRow = new ObjectStack();
							columnRow.push(foreignKeysData.getValueAt(j, "FKCOLUMN_NAME"));
							columnRow.push(foreignKeysData.getValueAt(j, "PKCOLUMN_NAME"));

							foreignKeyColumns.push(columnRow);

						}
					}
					foreignKeysTable.setValueAt(foreignKeyColumns, rowNumber, "COLUMNS");
				}
			}
		}
	}

	/**
	 * Fill up created triggersTable
	 */
	private void buildTriggersTable() {

		// Only MS SQL dialect connections get a triggers table, and only SQL Server fills it, from
		// triggersData whose TRIGGER_TEXT was assembled in loadTable.
		if (!connection.isMsSqlDialect()) {
			return;
		}

		SqlRowSet triSpec;

		triSpec =
			new SqlRowSet(connection);
		SwingHelper h = SwingHelper.instance;
		triSpec.addColumnWithPrecision(h.translate("Trigger name"), "TRIGGER_NAME", String.class,
			 new Integer(12), new Integer(45));
		triSpec.addColumnWithPrecision(h.translate("Text"), "TRIGGER_TEXT", String.class,
			 new Integer(12), new Integer(15));

		triggersTable = triSpec;

		if (connection.isSqlServer() && triggersData != null) {

			for (int i = 0; i < triggersData.getRowCount2(); i++) {
				ObjectStack row = new ObjectStack();

				// Rows follow triggersData, which loadTable already sorted by trigger name.
				row.push(triggersData.getValueAt(i, "trigger_name"));

				String trigger_text =
					((String)triggersData.getValueAt(i, "TRIGGER_TEXT"));

				row.push(trigger_text);

				triggersTable.addRow(row);

			}
		}
	}

	/**
	 * Fill up created checksTable
	 */
	private void buildChecksTable() {

		// Only bracket-quoted connections get a checks table; rows are filled for SQL Server and
		// Firebird.
		if (!connection.isBracketQuoted()) {
			return;
		}

		SqlRowSet spec;

		spec = new SqlRowSet(connection);
		SwingHelper h = SwingHelper.instance;
		spec.addColumnWithPrecision(h.translate("Checker's name"), "CHECK_NAME", String.class,
			 new Integer(12), new Integer(15));

		// SQL Server adds three flags between name and text, and the row code pushes its values
		// positionally in this same order.
		if (connection.isSqlServer()) {
			spec.addColumnWithPrecision(h.translate("Replication"), "CHECK_REPLICATION", java.lang.Boolean.class,
				 new Integer(12), new Integer(5));
			spec.addColumnWithPrecision(h.translate("Ins upd"), "CHECK_INS_UPD", java.lang.Boolean.class,
				 new Integer(12), new Integer(5));
			spec.addColumnWithPrecision(h.translate("Check existing"), "CHECK_EXISTING", java.lang.Boolean.class,
				 new Integer(12), new Integer(5));

		}

		spec.addColumnWithPrecision(h.translate("Text"), "CHECK_TEXT", String.class, new Integer(12),
			 new Integer(15));

		checksTable = spec;

		if (checksData != null) {
			for (int i = 0; i < checksData.getRowCount2(); i++) {
				ObjectStack row = new ObjectStack();

				String sCnstrntTxt;
				if (connection.isSqlServer()) {

					// sp_MStablechecks columns are read by position: 0 name, 1 text, 2 status.
					// Replication and insert/update are true when bits 2097152 and 16384 are
					// clear, and check-existing is always false; e.g. status 0 gives true, true,
					// false.
					Object name = checksData.getStringCell(i, 0);
					row.push(name);
					Number statusI = (Number)checksData.getIntegerCell(i, 2);
					int status = statusI.intValue();

					boolean b = ( (status & 2097152) == 0);

					row.push(new Boolean(b));

					b = ( (status & 16384) == 0);
					row.push(new Boolean(b));

					b = false;

					row.push(new Boolean(b));

					sCnstrntTxt = (String)checksData.getCellValue(i, 1);

					row.push(sCnstrntTxt);
				}
				else if (connection.isFirebird()) {
					// The name is trimmed and a leading CHECK keyword is removed from the trigger
					// source, e.g. CHECK (qty > 0) becomes (qty > 0).
					Object name = checksData.getStringCell(i, 0);
					if (name != null) {
						name = ( (String)name).trim();
					}
					row.push(name);

					sCnstrntTxt = checksData.getStringCell(i, 1);

					if (sCnstrntTxt != null) {
						sCnstrntTxt = sCnstrntTxt.trim();

						if (sCnstrntTxt.toUpperCase().startsWith("CHECK")) {
							sCnstrntTxt =
								sCnstrntTxt.substring("CHECK".length());
							sCnstrntTxt = sCnstrntTxt.trim();
						}
					}

					row.push(sCnstrntTxt);

				}

				checksTable.addRow(row);

			}
		}
	}

	/**
	 * Fill up created tableOptionsTable
	 */
	private void buildTableOptionsTable() {

		// MySQL only; every value lands in row 0 of a freshly cleared table.
		if (!connection.isMySql()) {
			return;
		}

		SqlRowSet spec;

		spec = new SqlRowSet(connection);
		SwingHelper h = SwingHelper.instance;
		spec.addColumnWithPrecision(h.translate("Table type"), "MYSQL_TABLE_TYPE", String.class,
			 new Integer(12), new Integer(15));

		spec.addColumnWithPrecision(h.translate("Collation") + ".", "MYSQL_COLLATION",
			 String.class, new Integer(12), new Integer(10));
		spec.addColumnWithPrecision(h.translate("Auto increment"), "MYSQL_AUTO_INCREMENT",
			 String.class, new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Comment"), "MYSQL_COMMENT", String.class,
			 new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Row format"), "MYSQL_ROW_FORMAT", String.class,
			 new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Min.rows"), "MYSQL_MIN_ROWS", String.class,
			 new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Max.rows"), "MYSQL_MAX_ROWS", String.class,
			 new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Avg.row length"), "MYSQL_AVG_ROW_LENGTH", String.class,
			 new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Pack keys"), "MYSQL_PACK_KEYS", String.class,
			 new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Delay key write"), "MYSQL_DELAY_KEY_WRITE",
			 String.class, new Integer(12), new Integer(5));
		spec.addColumnWithPrecision(h.translate("Checksum"), "MYSQL_CHECKSUM", String.class,
			 new Integer(12), new Integer(5));

		tableOptionsTable = spec;

		tableOptionsTable.clearRows();

		// Without status rows every option keeps its default: MyISAM for the type and empty
		// strings for the rest.
		boolean hasStatus = (tableStatusData != null && tableStatusData.
							 getRowCount2() != 0);

		Object tabletype = "MyISAM";

		if (hasStatus) {
			// Whichever of Type or ENGINE the status result has supplies the table type.
			if (tableStatusData.hasColumn("Type")) {

				tabletype = tableStatusData.getValueAt(0, "Type");
			}
			else if (tableStatusData.hasColumn("ENGINE")) {

				tabletype = tableStatusData.getValueAt(0, "ENGINE");
			}
		}

		tableOptionsTable.setValueAt(tabletype, 0, "MYSQL_TABLE_TYPE");

		Object format = "";

		if (hasStatus && tableStatusData.hasColumn("ROW_FORMAT")) {
			format = tableStatusData.getValueAt(0, "ROW_FORMAT");
		}

		tableOptionsTable.setValueAt(format, 0, "MYSQL_ROW_FORMAT");

		Object avg_row_length = "";

		if (hasStatus && tableStatusData.hasColumn("AVG_ROW_LENGTH")) {
			avg_row_length = tableStatusData.getValueAt(0, "AVG_ROW_LENGTH");
		}

		tableOptionsTable.setValueAt(avg_row_length, 0, "MYSQL_AVG_ROW_LENGTH");

		Object autoIncrement = "";

		if (hasStatus && tableStatusData.hasColumn("AUTO_INCREMENT")) {
			autoIncrement = tableStatusData.getValueAt(0, "AUTO_INCREMENT");
		}

		tableOptionsTable.setValueAt(autoIncrement, 0, "MYSQL_AUTO_INCREMENT");

		Object collation = "";
		if (hasStatus && tableStatusData.hasColumn("TABLE_COLLATION")) {
			collation = tableStatusData.getValueAt(0, "TABLE_COLLATION");
		}
		tableOptionsTable.setValueAt(collation, 0, "MYSQL_COLLATION");

		Object comment_field = "";

		if (hasStatus) {
			if (tableStatusData.hasColumn("Comment")) {
				comment_field = tableStatusData.getValueAt(0, "Comment");
			}
			else if (tableStatusData.hasColumn("TABLE_COMMENT")) {

				comment_field = tableStatusData.getValueAt(0, "TABLE_COMMENT");
			}
		}

		tableOptionsTable.setValueAt(comment_field, 0, "MYSQL_COMMENT");

		String createOptions = "";

		if (hasStatus && tableStatusData.hasColumn("CREATE_OPTIONS")) {

			createOptions = tableStatusData.getStringValue(0, "CREATE_OPTIONS");
		}

		// CREATE_OPTIONS holds space-separated key=value pairs; keys are lowercased and values
		// kept as written. Example: min_rows=10 MAX_ROWS=500 pack_keys=1 sets min rows 10, max
		// rows 500 and pack keys 1.
		String[] splitted =
			SwingHelper.splitBy(createOptions, " ", true);

		for (int i = 0; i < splitted.length; i++) {
			int eqIdx = splitted[i].indexOf("=");
			if (eqIdx == -1) {
				// options without a value (e.g. "partitioned") carry no setting
				continue;
			}
			String key = splitted[i].substring(0, eqIdx);
			String value = splitted[i].substring(eqIdx + 1);
			key = key.toLowerCase();

			// These values are set after the status columns, so an avg_row_length or row_format
			// given here replaces the value taken from the status row.
			if (key.equals("min_rows")) {

				tableOptionsTable.setValueAt(value, 0, "MYSQL_MIN_ROWS");
			}
			else if (key.equals("max_rows")) {

				tableOptionsTable.setValueAt(value, 0, "MYSQL_MAX_ROWS");
			}
			else if (key.equals("avg_row_length")) {

				tableOptionsTable.setValueAt(value, 0, "MYSQL_AVG_ROW_LENGTH");
			}
			else if (key.equals("pack_keys")) {

				tableOptionsTable.setValueAt(value, 0, "MYSQL_PACK_KEYS");

			}
			else if (key.equals("checksum")) {

				tableOptionsTable.setValueAt(value, 0, "MYSQL_CHECKSUM");

			}
			else if (key.equals("delay_key_write")) {

				tableOptionsTable.setValueAt(value, 0, "MYSQL_DELAY_KEY_WRITE");

			}
			else if (key.equals("row_format")) {
				tableOptionsTable.setValueAt(value, 0, "MYSQL_ROW_FORMAT");

			}

		}
	}

}
