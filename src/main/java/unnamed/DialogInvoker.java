/*
 * Runnable that replays a click on the dialog's new-category button by calling its actionPerformed
 * with a synthetic event.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class DialogInvoker implements Runnable {
    
    private AddVerseDialog dialog;
    
    DialogInvoker(AddVerseDialog d) {
        dialog = d;
    }
    
    public final void run() {
        ActionEvent e = new ActionEvent(dialog.newCategoryButton, 0, "");
        dialog.actionPerformed(e);
    }
}
