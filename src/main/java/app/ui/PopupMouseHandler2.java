package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// ========== Popup mouse handler ===========================================

public final class PopupMouseHandler2 extends MouseAdapter {

private EditorTextArea textArea;

// Creates a new popup mouse handler object
public PopupMouseHandler2(EditorTextArea owner) {
	// Call superclass constructor
	super();
	// Menu actions act on this area, which takes focus before the menu is shown.
	textArea = owner;
}

// Receives mouse pressed events
public final void mousePressed(MouseEvent e) {
	// If popup trigger has been generated
	showPopupIfTriggered(e);
}

// Receives mouse released events
public final void mouseReleased(MouseEvent e) {
	// If popup trigger has been generated
	showPopupIfTriggered(e);
}

// If popup trigger has been generated
private void showPopupIfTriggered(MouseEvent e) {
	// Checked on both press and release because platforms raise the popup trigger on either one.
	if (e.isPopupTrigger()) {
		// Set text area as owner
		textArea.requestFocus();

		// If popup menu is null
		if (textArea.popupMenu == null)
			// Build popup menu
			textArea.buildPopupMenu();

		// Show popup menu
		textArea.popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}
}

// ========== End of Popup mouse handler ====================================

}
