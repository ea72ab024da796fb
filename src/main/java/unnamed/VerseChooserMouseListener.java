package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Opens the verse chooser when the mouse is pressed.
 */
final class VerseChooserMouseListener implements MouseListener
{
	private MainFrame owner;

	/**
	 * Creates the listener for the given frame.
	 */
	VerseChooserMouseListener(MainFrame owner)
    {
		this.owner = owner;
	}

	public final void mouseReleased(MouseEvent e)
    {
	}

	/**
	 * Only a press opens the chooser. It reaches the frame as a VERSE_CHOOSER action through
	 * actionPerformed.
	 */
	public final void mousePressed(MouseEvent e)
    {
		ActionEvent ben = new ActionEvent(this, 0, "VERSE_CHOOSER");
		owner.actionPerformed(ben);
	}
	public final void mouseExited(MouseEvent e)
    {
	}

	public final void mouseEntered(MouseEvent e)
    {
	}

	public final void mouseClicked(MouseEvent e)
    {
	}
}
