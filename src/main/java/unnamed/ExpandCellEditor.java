/*
 * Lets clicks reach the controls inside tree rows whose node holds an ExpandNode, by making just
 * those rows editable. isCellEditable finds the row under the mouse in the stored tree and checks
 * its user object. getTreeCellEditorComponent reuses the tree's renderer, which hands back that
 * node's own panel, so the editor shows the same panel the row already draws.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public final class ExpandCellEditor extends AbstractCellEditor
implements TreeCellEditor {

    /**
     * Used for the mouse-to-row lookup and for its cellRenderer. It must be the tree this editor
     * is installed on, because isCellEditable maps the event's coordinates against this tree and
     * ignores the event source.
     */
    private ExpandTree tree;

    public ExpandCellEditor(ExpandTree tree) {
        this.tree = tree;
    }

    /**
     * Returns no value; editing only shows the node's panel.
     */
    public final Object getCellEditorValue() {
        return null;
    }

    /**
     * Returns whether the cell under the mouse holds an expandable node.
     */
    public final boolean isCellEditable(EventObject e) {
        // Events that are not mouse events, including null, leave this false, so editing can start
        // only from a click on a row.
        boolean isOK = false;
        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent)e;
            TreePath path = tree.getPathForLocation(me.getX(), me.getY());
            if (path != null) {
                Object obj = path.getLastPathComponent();
                if (obj != null) {
                    if (obj instanceof DefaultMutableTreeNode) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode)obj;
                        obj = node.getUserObject();
                        isOK = obj instanceof ExpandNode;
                    }
                }
            }
        }
        return isOK;
    }

    /**
     * Uses the tree's renderer, shown as selected, as the editor component.
     */
    public final Component getTreeCellEditorComponent(JTree tree, Object value,
    boolean selected, boolean expanded, boolean leaf, int row) {

        // Passes true for both selected and focus, so the name label takes the selection colors
        // while edited. For an ExpandNode row the result is that node's panel, so its expand
        // buttons receive the clicks.
        Component component = this.tree.cellRenderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
        return component;
    }
}
