package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

// changes the tooltip delays while the mouse is over the component
public final class ToolTipDelayHandler extends MouseAdapter {

    /**
     * Captured once, at construction. mouseExited restores these values, so delays set elsewhere
     * after construction are overwritten on exit.
     */
    private int initialDelay = ToolTipManager.sharedInstance().getInitialDelay();
    private int dismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
    private int reshowDelay = ToolTipManager.sharedInstance().getReshowDelay();

    public ToolTipDelayHandler(ExpandTree tree) {
    }

    public ToolTipDelayHandler(SearchResultTree owner) {
    }

    /**
     * An event handler called when the mouse enters the component;
     * shows tooltips quickly and keeps them up for ten minutes.
     */
    public final void mouseEntered(MouseEvent e) {
        // These settings are global for the application until exit: 20 ms to show, 10*60000 =
        // 600000 ms (ten minutes) to stay, 100 ms to reshow.
        ToolTipManager.sharedInstance().setInitialDelay(20);
        ToolTipManager.sharedInstance().setDismissDelay(10*60000);
        ToolTipManager.sharedInstance().setReshowDelay(100);
    }

    /**
     * An event handler called when the mouse exits the component;
     * restores the previous tooltip delays.
     */
    public final void mouseExited(MouseEvent e) {
        ToolTipManager.sharedInstance().setInitialDelay(initialDelay);
        ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
        ToolTipManager.sharedInstance().setReshowDelay(reshowDelay);
    }

    /**
     * An event handler called when the mouse is clicked on the component.
     */
    public final void mouseClicked(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
    }
}
