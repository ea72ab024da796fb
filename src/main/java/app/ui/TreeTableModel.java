/*
 * TreeModel with table columns: names, classes, per-node cell values, editability and a cell-set
 * hook.
 */
package app.ui;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel 
{
	int  getColumnCount();
	String getColumnName(int column);
	Class  getColumnClass(int column);
	Object getValueAt(Object node, int column);
	boolean isColumnEditable(int column);
	void onCellValueSet();
}
