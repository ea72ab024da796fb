/*
 * On window closing, does nothing when wordNumbers is null or empty. Otherwise it asks for
 * confirmation, with the current verse reference as the title, and saves only on yes.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import app.ui.SwingHelper;

public final class WindowClosingListener
extends WindowAdapter {
	private StrongJoinWindow sjw;
	public WindowClosingListener(StrongJoinWindow sjw_) {
		this.sjw = sjw_;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		if ((sjw.wordNumbers == null) || (sjw.wordNumbers.size() == 0))
			return;

		// The reference comes from the verse key at wordIndex in hunText and is reused as the
		// title of both the prompt and the error message.
		Version vers = sjw.hunText.getVerseKey(sjw.wordIndex);
		String vid = sjw.app.formatReference(vers.book, vers.chapter, vers.verse);

		int rc = SwingHelper.showConfirmDialog(
			vid,
			"Kilépés előtt, ha kész a vers, akkor mented a párosítását?",
			sjw);

		// Saves the current verse before the verse map. Failures are printed and shown to the user.
		if (rc == JOptionPane.YES_OPTION) {
			try {
			sjw.saveCurrentVerse();
			sjw.saveVerseMap();
			} catch (Exception ee) {
					ee.printStackTrace();
					JOptionPane.showMessageDialog(null,
						"A mentés nem sikerült: " + ee,
						vid, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
};
