/*
 * Opens a TextInput's context menu on the platform popup trigger, checking both press and release
 * because platforms differ on which one reports it.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupMouseListener2 extends MouseAdapter {
	private TextInput editor;

	public PopupMouseListener2(TextInput textInput) {
		super();

		editor = textInput;
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		showPopup(event);
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		showPopup(event);
	}

	private void showPopup(MouseEvent event) {
		if (event.isPopupTrigger()) {
			editor.requestFocus();
			// This rebuilds popupMenu first, so the show call below uses a menu matching the
			// current selection and editability.
			editor.showPopupMenu();
			editor.popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
}
