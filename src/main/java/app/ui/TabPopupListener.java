package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class TabPopupListener extends MouseAdapter {

	/** the tab pane */
	private FilteredTabPane tabPane = null;
		
	public TabPopupListener(FilteredTabPane tabPane) {
		
		super();
		
		this.tabPane = tabPane;
    }//constructor
    
	/**
	 *  Shows the popup menu if the press is a popup trigger.
	 *	@param me MouseEvent describing mouse operation
	 */
	public final void mousePressed(MouseEvent me) {
		// Checked on both press and release, because platforms differ in which event is the popup
		// trigger.
		showPopupIfTriggered(me);
	}//mousePressed
	
	/**
	 *  Shows the popup menu if the release is a popup trigger.
	 *	@param me MouseEvent describing mouse operation
	 */
	public final void mouseReleased(MouseEvent me) {
		showPopupIfTriggered(me);
	}//mouseReleased
	
	/**
	 * Show popup menu if should
	 * @param me mouse event
	 */
	private void showPopupIfTriggered(MouseEvent me) {
		
		if (me.isPopupTrigger()) {
			
			tabPane.requestFocus();

			//discard the previous popup menu
			tabPane.popupMenu = null;
						
			tabPane.prepareTabPopup();
			
			// prepareTabPopup must assign popupMenu for anything to appear.
			if (tabPane.popupMenu != null) {
			   tabPane.popupMenu.show(me.getComponent(), me.getX(), me.getY());
			}//if
			
		}//if
	}//showPopupIfTriggered
	
}//class
