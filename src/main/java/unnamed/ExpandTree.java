package unnamed;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

/**
 * Tree whose rows hold ExpandNode panels. The panels are shown through the cell editor, so their
 * expand buttons take clicks; the buttons send "KIBONT" with the child's name in userData to the
 * listener given to each ExpandNode.
 */
public final class ExpandTree extends JTree {

    /**
     * Gives the names one step further from a name.
     */
    public interface ChildSource {
        ObjectStack getChildren(String name);
    }

    ChildSource model;
    SwingHelper helper = SwingHelper.instance;
    // Nodes built for this name are marked (see ExpandNode).
    String selectedName;
    ExpandCellRenderer cellRenderer;

    public ExpandTree(ChildSource model, String selectedName) {
        super(new DefaultTreeModel(null));
        this.model = model;
        this.selectedName = selectedName;
        setCellRenderer(cellRenderer = new ExpandCellRenderer(this));
        setCellEditor(new ExpandCellEditor(this));
        setEditable(true);
        addMouseListener(new ToolTipDelayHandler(this));
    }
}
