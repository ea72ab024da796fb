/*
 * Turns a left-button double click on the history tree into the dialog's OK action, so it opens
 * the selected item the same way the OK button does.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class DoubleClickListener extends MouseAdapter {
    private HistoryDialog dialog;

    public DoubleClickListener(HistoryDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // Button 1 is the left button, and a count of exactly 2 ignores single and triple clicks.
        if (e.getButton() == 1 && e.getClickCount() == 2) {
            ActionEvent okEvent = new ActionEvent(this.dialog.okButton, -1, "");
            this.dialog.actionPerformed(okEvent);
        }

    }
}
