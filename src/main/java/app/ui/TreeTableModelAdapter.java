/*
 * Presents a TreeTableModel as a table model whose rows are the tree's currently visible rows.
 * Columns pass straight through, and each row is mapped to a node through the JTree's path for
 * that row. Expansion changes refresh the table at once, while tree model changes are deferred
 * with invokeLater until the current event handling is done.
 */
package app.ui;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public final class TreeTableModelAdapter extends AbstractTableModel 
{
	private JTree tree;
	private TreeTableModel model;


	public TreeTableModelAdapter(TreeTableModel model, JTree tree) 
	{
		this.tree = tree;
		this.model = model;
		tree.addTreeExpansionListener(new ExpansionRefreshListener(this));
		model.addTreeModelListener(new ModelRefreshListener(this));
	}


	public final int getColumnCount() 
	{
		return model.getColumnCount();
	}


	public final String getColumnName(int column) 
	{
		return model.getColumnName(column);
	}


	public final Class getColumnClass(int column) 
	{
		return model.getColumnClass(column);
	}


	public final int getRowCount() 
	{
		return tree.getRowCount();
	}


	/**
	 * row must be a visible row index from 0 to getRowCount() - 1; for any other value
	 * getPathForRow gives null and this call throws.
	 */
	public final Object getNodeForRow(int row) 
	{
		TreePath treePath;
		return (treePath = tree.getPathForRow(row)).getLastPathComponent();
	}


	public final Object getValueAt(int row, int column) 
	{
		return model.getValueAt(getNodeForRow(row) , column);
	}


	public final boolean isCellEditable(int row, int column) 
	{
		getNodeForRow(row);
		return model.isColumnEditable(column);
	}


	public final void setValueAt(Object value, int row, int column) 
	{
		getNodeForRow(row);
		model.onCellValueSet();
	}


	public final void refreshLater() 
	{
		SwingUtilities.invokeLater(new DataChangedTask(this));
	}
}
