package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Mouse listener for the preview lookup popup.
public final class PreviewMouseListener extends MouseAdapter {

	private PreviewPanel panel;

	// Create a new mouse listener.
	public PreviewMouseListener(PreviewPanel previewPanel) {
		panel = previewPanel;
	}

	// A double click closes the lookup and gives the focus back to the pane that opened it.
	public final void mouseClicked(MouseEvent event) {
		if (event.getClickCount() == 2) {
			panel.setVisible(false);
			panel.owner.requestFocus();
		}
	}

}
