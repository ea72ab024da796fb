/*
 * Tree table: a JTable whose tree column is drawn by a JTree acting as cell renderer, with rows
 * taken from the tree's visible rows through TreeTableModelAdapter. The renderer must exist before
 * the adapter, which listens to that tree. The selection model is built after the table model and
 * shared, so table and tree select the same rows. Row heights are kept equal on both sides.
 */
package app.ui;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.LookAndFeel;

public final class TreeTable extends JTable 
{
	public TreeTableCellRenderer treeRenderer;
	private TreeTableCellEditor cellEditor;
	private TreeTableSelectionModel selectionModel;


	public TreeTable(TreeTableModel model) 
	{
		super();
		treeRenderer = new TreeTableCellRenderer(this, model);
		cellEditor = new TreeTableCellEditor(this);

		super.setModel(new TreeTableModelAdapter(model, treeRenderer));
		selectionModel = new TreeTableSelectionModel(this);
		treeRenderer.setSelectionModel(selectionModel);
		this.setSelectionModel(selectionModel.getTableSelectionModel());

		this.setDefaultRenderer(TreeTableModel.class, treeRenderer);
		this.setDefaultEditor(TreeTableModel.class, cellEditor);

		this.setShowGrid(false);
		this.setIntercellSpacing(new Dimension(0, 0));

		// If the look and feel leaves the tree's row height at zero or below, 18 pixels is set
		// here, and setRowHeight passes it on to the renderer.
		if(treeRenderer.getRowHeight() <= 0)
		{
			this.setRowHeight(18);
		}
	}


	public final void updateUI() 
	{
		super.updateUI();

		// treeRenderer is still null when JTable's own constructor calls updateUI.
		if(treeRenderer != null)
		{
			treeRenderer.updateUI();
		}
		LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font");
	}


	// The tree column never reports itself as being edited
	public final int getEditingRow() 
	{
		return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;  
	}


	public final void setRowHeight(int rowHeight) 
	{
		super.setRowHeight(rowHeight);
		// The null check covers calls from JTable's constructor; the inequality check ends the
		// back-and-forth with the renderer's setRowHeight once both heights match.
		if(treeRenderer != null && treeRenderer.getRowHeight() != rowHeight)
		{
			treeRenderer.setRowHeight(getRowHeight());
		}
	}
	
	
	public final JTree getTree() 
	{
		return treeRenderer;
	}
}
