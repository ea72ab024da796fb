/*
 * Collects column and index definitions for one table and turns them into SQL text. addColumn and
 * addIndex append entries in call order. buildStatements returns an ObjectStack whose first
 * element is the CREATE TABLE statement, followed by one CREATE statement per index in the order
 * the indexes were added. Names, types and options are concatenated exactly as given.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

/**
 * Utility for building the SQL statements that create a table.
 */
public final class TableSqlBuilder {

    /**
     * Each element is an ObjectStack of [column name, type, extra options].
     */
    private ObjectStack columns;
    /**
     * Each element is an ObjectStack of [index type, index name, ObjectStack of columns].
     */
    private ObjectStack indexes;
    String tableName;

    /** constructor */
    public TableSqlBuilder(String tableName) {
	this.columns = new ObjectStack();
	this.indexes = new ObjectStack();
        this.tableName = tableName;
    }

    /** add a column */
    public final void addColumn(String colName, String type) { addColumn(colName, type, ""); }
    /**
     * A blank extra adds nothing after the type in the generated column line.
     */
    public final void addColumn(String colName, String type, String extra) {
	ObjectStack row = new ObjectStack();
	row.add(colName);
	row.add(type);
	row.add(extra);
	this.columns.add(row);
    }

    /**
     * add an index
     * @param idxName index name
     */
    public final void addIndex(String type, String idxName, ObjectStack cols) {
	ObjectStack idx = new ObjectStack();
	// The type follows CREATE directly, so it must include the keyword, e.g. "INDEX" or "UNIQUE
	// INDEX".
	idx.add(type);
	idx.add(idxName);
	idx.add(cols);
	this.indexes.add(idx);
    }

    /** build the 'create table' and 'create index' SQL statements */
    public final ObjectStack buildStatements() {
	ObjectStack results = new ObjectStack();
		
	// create table
	StringBuilder createTable = new StringBuilder();
	// Example: table t with id INTEGER "PRIMARY KEY" and name TEXT gives "CREATE TABLE t (\n
	// id INTEGER PRIMARY KEY,\n        name TEXT)\n".
	createTable.append("CREATE TABLE " + this.tableName + " (\n");
	for (int i=0;i<this.columns.size();i++) {
	    if (i != 0) createTable.append(",\n");
	    ObjectStack columnIn = (ObjectStack) this.columns.get(i);
	    String colName = (String) columnIn.get(0);
	    String type = (String) columnIn.get(1);
	    String options = (String) columnIn.get(2);
	    createTable.append("        " + colName + " " + type);
	    if (!SwingHelper.isBlank(options))
		createTable.append(" " + options);
	}
	createTable.append(")\n");
	results.add(createTable.toString());
		
	// create indexes
	for (int i=0;i<this.indexes.size();i++) {
	    StringBuilder createIndex = new StringBuilder();
	    ObjectStack idxIn = (ObjectStack) this.indexes.get(i);
	    String typ = (String) idxIn.get(0);
	    String name = (String) idxIn.get(1);
	    ObjectStack idxCols = (ObjectStack) idxIn.get(2);
	    // Example: type INDEX, name t_name, columns [a, b] on table t gives "CREATE INDEX t_name
	    // ON t( a,  b)", since each column is prefixed by a space after the ", " separator.
	    createIndex.append("CREATE " + typ + " " + name + " ON " + this.tableName);
	    createIndex.append("(");
	    for (int k=0;k<idxCols.size();k++) {
		if (k != 0)
		    createIndex.append(", ");
		Object col = idxCols.get(k);
		createIndex.append(" " + col);
	    }
	    createIndex.append(")");
	    results.add(createIndex.toString());
	}
	return results;
    }
}
