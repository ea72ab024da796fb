/*
 * Window listener for a download frame. On opening it refreshes the frame title. On closing it
 * does nothing unless the frame's flag is set and processQueue returns false; it then asks the
 * user whether to exit, and a yes is passed on to the main frame's own closing handler.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import app.ui.SwingHelper;

public final class MainWindowListener extends WindowAdapter {

	private DownloadFrame owner;
	
	public MainWindowListener(DownloadFrame source) {
		super();
		owner = source;
	}

	@Override
	public final void windowClosing(WindowEvent window) {
		try {
			if (!owner.flag)
				return;
			if (owner.processQueue()) 
				return;
			String prompt = owner.messages.translate("You installed or removed some modules.") + " ";
			prompt += owner.messages.translate("Please restart Bible-Discovery for the changes to take effect.") + "\n";
			prompt +=  owner.messages.translate("Do you want to close Bible-Discovery now?");
			if(SwingHelper.showConfirmDialog(owner.messages.translate("Exit"), prompt, owner) != JOptionPane.YES_OPTION) {
				return;
			} else {
				BibleSession.mainFrame.windowListener.windowClosing(null);
			}
		} catch (Exception _ex) {
			// Errors are shown against the download frame instead of leaving the event handler.
			owner.messages.showExceptionInComponent(_ex, owner);
		}
	}

	@Override
	public final void windowOpened(WindowEvent event) {
		owner.updateTitle();
	}
}
