package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

public final class TooltipMouseListener extends MouseAdapter {

	/**
	 * Captured once, when the listener is built, so leaving the pane restores these values rather
	 * than the ones in force on entry.
	 */
	private int initialDelay = ToolTipManager.sharedInstance().getInitialDelay();
	private int dismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
	private int reshowDelay = ToolTipManager.sharedInstance().getReshowDelay();
	
	private HighlightTextPane pane;

	public TooltipMouseListener(HighlightTextPane textPane) {
		pane = textPane;
	}

	// Changes the tooltip delays while the mouse is over the pane.
	public final void mouseEntered(MouseEvent event) {
		ToolTipManager.sharedInstance().setInitialDelay(350);
		// Delays are in milliseconds, so 600000 keeps a tooltip up for ten minutes while over the
		// pane.
		ToolTipManager.sharedInstance().setDismissDelay(600000);
		ToolTipManager.sharedInstance().setReshowDelay(350);
	}

	// Restores the original tooltip delays.
	public final void mouseExited(MouseEvent event) {
		ToolTipManager.sharedInstance().setInitialDelay(initialDelay);
		ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
		ToolTipManager.sharedInstance().setReshowDelay(reshowDelay);
	}

	public final void mouseClicked(MouseEvent event) {
		// In Bible mode notify the reader window first
		if (pane.bibleMode) {
			if (pane.readerWindow != null) {
				// The reader window stops its auto scroll before the popup handler sees the click.
				pane.readerWindow.stopScroll();
			}
		}
		pane.popupHandler.handleClick(event);
	}
	
}
