/*
 * Tree selection model shared by the table and its tree renderer. Its inherited listSelectionModel
 * becomes the table's row selection, and each change there is mirrored into tree paths. The
 * updatingSelection flag guards both directions, so a sync already in progress does not start a
 * second, re-entrant one.
 */
package app.ui;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public final class TreeTableSelectionModel extends DefaultTreeSelectionModel 
{
	private boolean updatingSelection;
	private TreeTable table;

	public TreeTableSelectionModel(TreeTable table) 
	{
		super();
		this.table = table;

		listSelectionModel.addListSelectionListener(new SelectionSyncListener(this));
	}


    final ListSelectionModel getTableSelectionModel() 
    {
    	return listSelectionModel;
    }


	public final void resetRowSelection() 
	{
		if(!updatingSelection) 
		{
			updatingSelection = true;
			try 
			{
				super.resetRowSelection();
			}
			finally 
			{
				updatingSelection = false;
			}
		}
	}


	// Mirrors the table's row selection into tree path selection
	protected final void selectPathsForRows() 
	{
		if(!updatingSelection) 
		{
			updatingSelection = true;
			try 
			{
				int minRow = listSelectionModel.getMinSelectionIndex(),
					maxRow = listSelectionModel.getMaxSelectionIndex();

				// The tree selection is rebuilt from scratch; for example, with rows 1 and 3
				// selected, rows 1 to 3 are scanned and only the two selected rows with visible
				// paths are added.
				clearSelection();
				if(minRow != -1 && maxRow != -1) 
				{
					for(int row = minRow; row <= maxRow; row++) 
					{
						if(listSelectionModel.isSelectedIndex(row)) 
						{
							TreePath selPath;
							if((selPath = table.treeRenderer.getPathForRow(row)) != null)
							{
								addSelectionPath(selPath);
							}
						}
					}
				}
			}
			finally 
			{
				updatingSelection = false;
			}
		}
	}
}
