/*
 * JTree over a DefaultTreeModel that can empty a node through the model, so tree listeners hear
 * each removal.
 */
package app.ui;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ClearableTree extends JTree 
{
	public ClearableTree(DefaultTreeModel model) 
	{
		super(model);
	}


	/**
	 * A null path gives null; otherwise the last path component is returned, cast to
	 * DefaultMutableTreeNode.
	 */
	public static DefaultMutableTreeNode getLastNode(TreePath path) 
	{
		if(path == null)
		{
			return null;
		}
		return (DefaultMutableTreeNode) path.getLastPathComponent();
	}


	public final void removeAllChildren(DefaultMutableTreeNode root) 
	{
		// Editing stops first so no editor stays open on a node that is about to be removed.
		if(this.isEditing())
		{
			this.stopEditing();
		}

		// Child 0 is removed through the model, one removal event per child, until none remain.
		while(root.getChildCount() > 0)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(0);
			((DefaultTreeModel) this.getModel()).removeNodeFromParent(child); 
		}
	}
}
