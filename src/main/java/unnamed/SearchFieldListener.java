/*
 * Runs the owner's lookup whenever text is inserted into or removed from the lookup field. enabled
 * is switched off while performLookup runs, so field changes made during the lookup start no
 * second one. Other listeners also clear it to set the field text silently. Attribute changes are
 * ignored.
 */
package unnamed;

import app.ui.SwingHelper;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class SearchFieldListener implements DocumentListener {
    public boolean enabled;
    private DictionaryPanel owner;

    public SearchFieldListener(DictionaryPanel dp) {
        owner = dp;
        enabled = true;
    }

    public final void insertUpdate(DocumentEvent e) {
        if (!enabled) {
            return;
        }
        enabled = false;
        try {
            owner.performLookup();
        } catch (Exception x) {
            SwingHelper.instance.showException(x);
        }
        // Reached after a caught exception too, so the listener is not left disabled.
        enabled = true;
    }

    public final void removeUpdate(DocumentEvent e) {
        if (!enabled) {
            return;
        }
        enabled = false;
        try {
            owner.performLookup();
        } catch (Exception x) {
            SwingHelper.instance.showException(x);
        }
        enabled = true;
    }

    public final void changedUpdate(DocumentEvent e) {}
}
