/*
 * Tree expansion listener that makes the table reload every row whenever a node expands or
 * collapses, because either one changes which nodes appear as table rows.
 */
package app.ui;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

final class ExpansionRefreshListener implements TreeExpansionListener 
{
	private TreeTableModelAdapter tableModel;


	ExpansionRefreshListener(TreeTableModelAdapter tableModel) 
	{
		this.tableModel = tableModel;
	}


	public final void treeExpanded(TreeExpansionEvent event) 
	{
		tableModel.fireTableDataChanged();
	}


	public final void treeCollapsed(TreeExpansionEvent event) 
	{
		tableModel.fireTableDataChanged();
	}
}
