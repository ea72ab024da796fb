/*
 * A final JSplitPane that defaults to a horizontal split and adds one query, isDividerMovable,
 * which reports whether the divider sits strictly between the two ends of the pane.
 */
package app.ui;

import java.awt.Insets;

import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public final class CollapsibleSplitPane 
                                                     extends JSplitPane {

    public CollapsibleSplitPane() {

        this(JSplitPane.HORIZONTAL_SPLIT);

    }

    public CollapsibleSplitPane(int newOrientation) {

        super(newOrientation);

    }

    /**
     * True only when the divider location is above 1 and below the far edge minus the divider
     * size. The far edge is the height minus the bottom inset for a vertical split, and otherwise
     * the width minus the right inset. Example: width 400, right inset 2 and divider size 8 give
     * an edge of 398, so locations 2 to 389 return true.
     */
    public final boolean isDividerMovable() {


        if (! ((this .getDividerLocation() <= 1))) {

            Insets insets = this .getInsets();
            int dividerEdge = 0;
            int dividerHeight = 0;
            int dividerWidth = 0;
            BasicSplitPaneUI ui = null;
            ui = ( javax.swing.plaf.basic.BasicSplitPaneUI )this .getUI();
            dividerHeight = (insets != null)
                            ?
                            insets.bottom
                            :
                            0;
            dividerWidth = (insets != null)
                           ?
                           insets.right
                           :
                           0;
            dividerEdge = ((ui.getOrientation() == 
                                JSplitPane.VERTICAL_SPLIT))
                          ?
                          (this .getHeight() - dividerHeight)
                          :
                          (this .getWidth() - dividerWidth);
            if (! ((this .getDividerLocation() >= 
                         ((dividerEdge - this .getDividerSize()))))) {

                return true;
            }
        } /* not all the way to the top */
        return false;

    } /* isDividerMovable */

}
