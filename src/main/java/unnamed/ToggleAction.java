/*
 * Flips a YES/NO user property each time the action fires; a missing value counts as YES, so the
 * first toggle stores NO, and any other value becomes YES.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleAction extends AbstractAction
{
	private final String preferenceKey;

	ToggleAction(BibleSession discovery, String name, String key)
	{
		super(name);
		preferenceKey = key;
	}

	public final void actionPerformed(ActionEvent e)
	{
		String value = BibleSession.instance.userProps.getPropertyOr(preferenceKey, "YES");

		if (value.equals("YES"))
		BibleSession.instance.userProps.setProperty(preferenceKey, "NO");
		else
		BibleSession.instance.userProps.setProperty(preferenceKey, "YES");
	}
}
