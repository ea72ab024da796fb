/*
 * Recomputes the owner panel's tab height with adjustTabHeight(false) each time the listened
 * component is resized.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class ResizeListener extends ComponentAdapter {
    private DictionaryPanel owner;

    public ResizeListener(DictionaryPanel dp) {
        owner = dp;
    }

    @Override
    public final void componentResized(ComponentEvent e) {
        owner.adjustTabHeight(false);
    }
}
