/*
 * List selection listener that makes the tree selection follow each change in the table's row
 * selection by calling selectPathsForRows on the shared selection model.
 */
package app.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionSyncListener implements ListSelectionListener 
{
	private TreeTableSelectionModel selectionModel;


	SelectionSyncListener(TreeTableSelectionModel selectionModel) 
	{
		this.selectionModel = selectionModel;
	}


	public final void valueChanged(ListSelectionEvent event) 
	{
		selectionModel.selectPathsForRows();
	}
}
