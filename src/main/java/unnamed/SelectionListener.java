/*
 * When the selection in the owner's entry list settles, shows the chosen entry and copies its key
 * into the lookup field without starting a field lookup. It then starts the lookup thread.
 */
package unnamed;

import app.ui.SwingHelper;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SelectionListener implements ListSelectionListener {
    public boolean enabled;
    private DictionaryPanel owner;

    public SelectionListener(DictionaryPanel dp) {
        owner = dp;
        enabled = true;
    }

    public final void valueChanged(ListSelectionEvent e) {
        // Events fired while the selection is still adjusting are ignored, and so is every event
        // while enabled is off.
        if (!e.getValueIsAdjusting() && enabled) {
            try {
                int selectedRow = owner.entryList.getSelectedIndex();
                if (selectedRow == -1) {
                    return;
                }
                DatabaseInfo dict = owner.getCurrentEntry();
                owner.entryList.ensureIndexIsVisible(selectedRow);
                // The list position is mapped to the database's entry index before display, so the
                // list row and the entry id can differ.
                int rowId = ((ModuleBase) dict).getEntryIndex(selectedRow);
                owner.showEntryAt(rowId);

                String name = owner.getEntryKeyAt(rowId);
                if (SwingHelper.isEmpty(name) == false) {
                    // The key is copied only while the field listener is enabled, so during a
                    // lookup started from the field the typed text is kept. Disabling the listener
                    // around setText stops the copy from triggering performLookup again.
                    if (owner.lookupDocListener.enabled) {
                        owner.lookupDocListener.enabled = false;
                        owner.lookupField.setText(name);
                        owner.lookupDocListener.enabled = true;
                    }
                }
                owner.startLookupThread();
            } catch (Exception x) {
                SwingHelper.instance.showException(x);
            }
        }
    }
}
