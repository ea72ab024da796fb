/*
 * Editor for the tree column that never opens an editor of its own. It passes mouse events over
 * the table on to the tree renderer, so clicks there can expand and collapse nodes.
 * getTableCellEditorComponent simply hands back that renderer tree.
 */
package app.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public final class TreeTableCellEditor extends BaseCellEditor implements TableCellEditor 
{
	private TreeTable table;

	public TreeTableCellEditor(TreeTable table) 
	{
		super();
		this.table = table;
	}


	public final Component getTableCellEditorComponent(JTable tab, Object value, boolean selected, int r, int c) 
	{
		return table.treeRenderer;
	}


	// Forwards mouse events to the tree, translated into its coordinates; never starts editing
	public final boolean isCellEditable(EventObject evt) 
	{
		if((evt instanceof MouseEvent)) 
		{
			// Scans the columns from last to first and forwards the event only once, to the first
			// tree-class column it finds.
			for(int i = table.getColumnCount() - 1; i >= 0; i--) 
			{
				if(table.getColumnClass(i) == TreeTableModel.class) 
				{
					MouseEvent newMouseEvent,
								mev = (MouseEvent) evt;
					// x is shifted left by the tree column's left edge, taken from row 0's cell
					// rectangle; y is kept because the renderer spans the full table height from
					// the top.
					newMouseEvent = new MouseEvent(table.treeRenderer, 
													mev.getID(),
													mev.getWhen(), 
													mev.getModifiers(),
													mev.getX() - table.getCellRect(0, i, true).x,
													mev.getY(), 
													mev.getClickCount(), 
													mev.isPopupTrigger());
					table.treeRenderer.dispatchEvent(newMouseEvent);
					break;
				}
			}
		}
		return false;
	}
}
