/*
 * Shows an UndoableTextField's context menu on the platform popup trigger. The trigger is checked
 * on both press and release because platforms fire it on different ones. Focus moves to the field
 * first, and the menu is built on first use.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupMouseHandler extends MouseAdapter
{
	private UndoableTextField editor;

	public PopupMouseHandler(UndoableTextField editor)
	{
		super();
		this.editor = editor;
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		this.showPopupIfTriggered(event);
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
      	this.showPopupIfTriggered(event);
	}

	private void showPopupIfTriggered(MouseEvent event)
	{
		if (event.isPopupTrigger())
		{
			this.editor.requestFocus();

			if (this.editor.popupMenu == null) {
				this.editor.createPopupMenu();
			}

			// The menu opens at the mouse point, relative to the component that was clicked.
			this.editor.popupMenu.show(event.getComponent(),event.getX(),event.getY());
		}
	}
}
