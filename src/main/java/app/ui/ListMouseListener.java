package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click in the operation list of an ExpressionDialog pastes the
 * selected operation, as the dialog's Paste button does.
 */
public final class ListMouseListener extends MouseAdapter {

	/** the dialog */
	private ExpressionDialog dialog = null;

	public ListMouseListener(ExpressionDialog dialog) {

		super();

		this.dialog = dialog;
	}//constructor

	/**
	 *  Pastes the selected operation on a double click.
	 *	@param me MouseEvent describing mouse operation
	 */
	public final void mouseClicked(MouseEvent me) {
		if (me.getClickCount() == 2) {
			dialog.pasteButton.doClick();
		}
	}//mouseClicked
}//class
