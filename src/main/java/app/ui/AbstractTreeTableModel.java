/*
 * Base tree-table model. Subclasses supply the children and the column data, and this class
 * derives leaf status, child lookup and listener handling from them. Listeners live in one
 * EventListenerList and are told of changes through fireTreeStructureChanged. Only a column whose
 * class is TreeTableModel.class counts as editable, which is how the tree column is singled out.
 * Edits are not applied here, since valueForPathChanged and onCellValueSet do nothing.
 */
package app.ui;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public abstract class AbstractTreeTableModel implements TreeTableModel 
{
	public Object root;
	private EventListenerList listenerList = new EventListenerList();


	// The given root is stored as the model's root
	public AbstractTreeTableModel(Object r) 
	{
		root = r;
	}


	public Object getRoot() 
	{
		return root;
	}


	/**
	 * A node is a leaf exactly when the subclass reports zero children for it.
	 */
	public boolean isLeaf(Object node) 
	{
		return getChildCount(node) == 0;
	}


	public void valueForPathChanged(TreePath path, Object newValue) {}


	/**
	 * Linear search using equals over the subclass's children, calling getChildCount again on each
	 * pass; returns -1 when nothing matches, for example for a parent with no children.
	 */
	public int getIndexOfChild(Object parent, Object child) 
	{
		for(int i = 0; i < getChildCount(parent); i++) 
		{
			if(getChild(parent, i).equals(child))
			{
				return i;
			}
		}
		return -1;
	}


	public void addTreeModelListener(TreeModelListener listener) 
	{
		listenerList.add(TreeModelListener.class, listener);
	}


	public void removeTreeModelListener(TreeModelListener listener) 
	{
		listenerList.remove(TreeModelListener.class, listener);
	}


	// Child indices and children are not passed on to the event
	public final void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) 
	{
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent e = null;

		// The array holds class/listener pairs, so stepping by two from the end visits each
		// listener, last-added first; the event is built once, lazily, only if a TreeModelListener
		// is present.
		for(int i = listeners.length - 2; i >= 0; i -= 2) 
		{
			if (listeners[i] == TreeModelListener.class) 
			{
				if (e == null) 
				{
					e = new TreeModelEvent(source, path, null, null);
				}
				((TreeModelListener)listeners[i + 1]).treeStructureChanged(e);
			}
		}
	}


	public Class getColumnClass(int column) 
	{
		return Object.class;
	}


	public final boolean isColumnEditable(int column) 
	{
		return (getColumnClass(column) == TreeTableModel.class);
	}


	public final void onCellValueSet() {}
}
