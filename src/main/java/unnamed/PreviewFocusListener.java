package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

// Focus listener for the preview lookup popup.
public final class PreviewFocusListener extends FocusAdapter {

	private PreviewPanel panel;

	// Create a new focus listener.
	public PreviewFocusListener(PreviewPanel previewPanel) {
		panel = previewPanel;
	}
	
	// Handle focus gained.
	public final void focusGained(FocusEvent event) {
	}

	// Hide the lookup.
	public final void focusLost(FocusEvent event) {
		// Hides the owner's popup whenever the preview editor loses focus, wherever the focus
		// goes.
		panel.owner.lookupPopup.setVisible(false);
	}

}
