/*
 * Reacts to a tab switch by pointing the entry list at the newly selected database and redoing the
 * lookup for it. It then shows the database notice and refreshes the toolbar buttons. refresh can
 * also be called directly.
 */
package unnamed;

import app.ui.SwingHelper;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TabChangeListener implements ChangeListener {
    public boolean enabled;
    /**
     * When false, refresh skips the main frame's notice for the database.
     */
    public boolean updateDict;
    private DictionaryPanel owner;

    public TabChangeListener(DictionaryPanel dp) {
        owner = dp;
        enabled = true;
        updateDict = true;
    }

    public final void stateChanged(ChangeEvent e) {
        try {
            if (!enabled) {
                return;
            }
            refresh();
        } catch (Exception x) {
            // Failures are only printed to the developer stack output, not shown to the user.
            SwingHelper.printDeveloperStack(x);
        }
    }

    public final void refresh() {
        owner.contentPane.pendingSave = true;
        DatabaseInfo dict = owner.getCurrentEntry();
        owner.entryListModel.setSource((ModuleBase) dict);
        owner.listScroll.setViewportView(owner.entryList);
        // The field listener is off during performLookup, so nothing the lookup does to the field
        // is handled as typing.
        owner.lookupDocListener.enabled = false;
        owner.performLookup();
        owner.lookupDocListener.enabled = true;
        if (updateDict) {
            owner.mainFrame.showNotice((ModuleBase) dict);
        }
        owner.updateNoteButton();
        owner.updateGotoButton();
        owner.updateHighlightButtons();
        owner.updateUndoRedoButtons();
    }
}
