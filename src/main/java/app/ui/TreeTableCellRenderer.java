/*
 * JTree that doubles as the table's cell renderer for the tree column. It is sized to the full
 * table height and, when painted for a cell, shifted up so that only the row being rendered shows
 * inside that cell. getTableCellRendererComponent records that row and sets the background from
 * the table's selection state. Row height is kept in step with the table, and selected tree cells
 * use the table's selection colours.
 */
package app.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

public final class TreeTableCellRenderer extends JTree implements TableCellRenderer 
{
	/**
	 * Row last requested by the table; paint relies on it, so getTableCellRendererComponent must
	 * set it before each paint.
	 */
	private int renderRow;
	private TreeTable table;


	public TreeTableCellRenderer(TreeTable table, TreeModel model) 
	{
		super(model);
		this.table = table;
	}


	public final void updateUI() 
	{
		super.updateUI();
		TreeCellRenderer tr = this.getCellRenderer();
		if(tr instanceof DefaultTreeCellRenderer) 
		{
			DefaultTreeCellRenderer dtr = (DefaultTreeCellRenderer) tr;
			dtr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
			dtr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
		}
	}


	public final void setRowHeight(int rowHeight) 
	{
		// Non-positive heights are ignored, so the table never receives zero or less from here.
		if(rowHeight > 0) 
		{
			super.setRowHeight(rowHeight);
			// table is not yet set while the superclass constructor runs; the inequality check
			// ends the mutual calls with TreeTable.setRowHeight.
			if(table != null && table.getRowHeight() != rowHeight)
			{
				table.setRowHeight(getRowHeight());
			}
		}
	}


	// The tree always spans the full table height
	public final void setBounds(int x, int y, int w, int h) 
	{
		super.setBounds(x, 0, w, table.getHeight());
	}


	// Shifts the whole tree so that the row being rendered lands in the cell
	public final void paint(Graphics g) 
	{
		// For example, with rowHeight 18 and renderRow 3, the graphics move up 54 pixels, so the
		// fourth row's top lands at the cell's top.
		g.translate(0, -renderRow * getRowHeight());
		super.paint(g);
	}


	public final Component getTableCellRendererComponent(JTable table,
														 Object value,
														 boolean isSelected,
														 boolean hasFocus,
														 int row,
														 int column) 
	{
		if(isSelected)
		{
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setBackground(table.getBackground());
		}

		renderRow = row;
		return this;
	}
}
