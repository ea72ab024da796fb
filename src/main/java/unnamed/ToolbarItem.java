/*
 * Holds one toolbar button's normal icon, label, sort order and group number; toString returns the
 * label.
 */
package unnamed;

import javax.swing.Icon;

public final class ToolbarItem
{
    Icon normalIcon;       // the normal Icon for this button
    Icon disabledIcon;

    private String label;

    int sortOrder, groupId;

    public ToolbarItem (Icon di, Icon ri, String text, int s, int gid) {
        sortOrder = 0; groupId = 0; 

        normalIcon = di; 
        disabledIcon = null;
        label = text;
        sortOrder = s;
        groupId = gid;
    }

    /** Returns this button's label. */
    @Override
    public final String toString() {
        return this.label;
    }
}
