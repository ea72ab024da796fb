package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ToolTipManager;

// changes the tooltip delays while the mouse is over the component
public final class TooltipDelayHandler extends MouseAdapter {
	/**
	 * The shared delays are recorded at construction and put back on mouseExited.
	 */
	private int initialDelay = ToolTipManager.sharedInstance().getInitialDelay();
	private int dismissDelay = ToolTipManager.sharedInstance().getDismissDelay();
	private int reshowDelay  = ToolTipManager.sharedInstance().getReshowDelay();

	public TooltipDelayHandler(SearchResultTree owner) {
	}


	@Override
	public final void mouseEntered(MouseEvent evt) {
		// While over the component a tooltip shows after 20 ms, stays ten minutes (600000 ms) and
		// reshows after 100 ms. The manager is shared, so this holds for every component until the
		// mouse exits.
		ToolTipManager.sharedInstance().setInitialDelay(20);
		ToolTipManager.sharedInstance().setDismissDelay(600000);
		ToolTipManager.sharedInstance().setReshowDelay(100);
	}


	@Override
	public final void mouseExited(MouseEvent evt) {
		ToolTipManager.sharedInstance().setInitialDelay(initialDelay);
		ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
		ToolTipManager.sharedInstance().setReshowDelay(reshowDelay);
	}


	@Override
	public final void mouseClicked(MouseEvent evt) {
		if (evt.getButton() != MouseEvent.BUTTON1) return;
	}

}
