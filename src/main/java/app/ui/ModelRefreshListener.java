/*
 * Tree model listener that answers every kind of node change, whether changed, inserted, removed
 * or restructured, by asking the adapter to refresh the whole table later through refreshLater
 * rather than updating single rows.
 */
package app.ui;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class ModelRefreshListener implements TreeModelListener 
{
	private TreeTableModelAdapter tableModel;


	ModelRefreshListener(TreeTableModelAdapter tableModel) 
	{
		this.tableModel = tableModel;
	}


	public final void treeNodesChanged(TreeModelEvent event) 
	{
		tableModel.refreshLater();
	}


	public final void treeNodesInserted(TreeModelEvent event) 
	{
		tableModel.refreshLater();
	}


	public final void treeNodesRemoved(TreeModelEvent event) 
	{
		tableModel.refreshLater();
	}


	public final void treeStructureChanged(TreeModelEvent event) 
	{
		tableModel.refreshLater();
	}
}
