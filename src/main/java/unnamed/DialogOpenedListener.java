/*
 * When the registration dialog opens, toggles the shared tooltip manager off and on, then makes
 * pushgomb the default button and gives it focus.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ToolTipManager;

public final class DialogOpenedListener extends WindowAdapter {
	private RegistrationDialog4 rd;
	DialogOpenedListener(RegistrationDialog4 regd) {
		rd = regd;
	}
	@Override
	public final void windowOpened(WindowEvent e) {
		ToolTipManager.sharedInstance().setEnabled(false);
		ToolTipManager.sharedInstance().setEnabled(true);
		rd.getRootPane().setDefaultButton(rd.pushgomb);
		rd.pushgomb.requestFocus();
	}
};
