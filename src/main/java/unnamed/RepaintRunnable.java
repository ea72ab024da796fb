/*
 * Updates the owner's tab scroll icon and marks the main frame and its parent invalid. It then
 * queues a component event for the main frame so the layout is handled after the current event.
 */
package unnamed;

import java.awt.Toolkit;
import java.awt.event.ComponentEvent;

final class RepaintRunnable implements Runnable {
    private DictionaryPanel owner;

    RepaintRunnable(DictionaryPanel dp) {
        owner = dp;
    }

    public final void run() {
        owner.updateTabScrollIcon();

        BibleSession.mainFrame.invalidate();
        if (BibleSession.mainFrame.getParent() != null) {
            BibleSession.mainFrame.getParent().invalidate();
        }
        // Posting to the system queue, rather than dispatching, makes listeners see the event only
        // after this run has finished.
        ComponentEvent ce = new ComponentEvent(BibleSession.mainFrame, 101);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(ce);
    }
}
