/*
 * Runnable that tells the adapter's listeners all table data changed, queued by refreshLater.
 */
package app.ui;

final class DataChangedTask implements Runnable 
{
	private TreeTableModelAdapter tableModel;


	DataChangedTask(TreeTableModelAdapter tableModel) 
	{
		this.tableModel = tableModel;
	}


	public final void run() 
	{
		tableModel.fireTableDataChanged();
	}
}
