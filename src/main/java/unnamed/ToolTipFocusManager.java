/*
 * Watches every key event passing through focus handling and resets Swing's shared tooltip
 * manager, by turning it off and on again, when Escape or Shift, Ctrl or Alt goes from up to down.
 * The event then gets the default handling.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;
import javax.swing.ToolTipManager;

public final class ToolTipFocusManager extends DefaultFocusManager
{
	/**
	 * State from the previous event, compared with the new one to spot a fresh press.
	 */
	private int lastKeyCode;
	public int lastModifiers;

	public ToolTipFocusManager(BibleDiscovery discovery)
	{
		super();
	}

	@Override
	public final void processKeyEvent(Component focusedComponent, final KeyEvent keyEvent)
	{
		int keyCode = lastKeyCode;
		int modifiers = lastModifiers;

		// Any event other than a press or release, such as KEY_TYPED, keeps the remembered state.
		if (keyEvent.getID() == KeyEvent.KEY_PRESSED)
		{
			keyCode = keyEvent.getKeyCode();
			modifiers = keyEvent.getModifiers();
		}
		else if (keyEvent.getID() == KeyEvent.KEY_RELEASED)
		{
			// A release clears the key code, so the next Escape press counts as new again; held
			// Escape repeats presses, but only the first of them triggers a reset.
			keyCode = 0;
			modifiers = keyEvent.getModifiers();
		}

		// Reset tooltips when Escape or a modifier key is newly pressed
		if ((keyCode == KeyEvent.VK_ESCAPE && lastKeyCode != KeyEvent.VK_ESCAPE) ||
				((modifiers & KeyEvent.SHIFT_MASK) != 0 && (lastModifiers & KeyEvent.SHIFT_MASK) == 0) ||
				((modifiers & KeyEvent.CTRL_MASK) != 0 && (lastModifiers & KeyEvent.CTRL_MASK) == 0) ||
				((modifiers & KeyEvent.ALT_MASK) != 0 && (lastModifiers & KeyEvent.ALT_MASK) == 0))
		{
			ToolTipManager.sharedInstance().setEnabled(false);
			ToolTipManager.sharedInstance().setEnabled(true);
		}

		lastKeyCode = keyCode;
		lastModifiers = modifiers;

		super.processKeyEvent(focusedComponent, keyEvent);
	}
}
