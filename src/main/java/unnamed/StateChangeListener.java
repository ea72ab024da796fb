package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.ui.SwingHelper;

/**
 * Reloads the Bible text and refreshes the toolbar when the observed state changes, unless enabled
 * is false.
 */
public final class StateChangeListener implements ChangeListener
{
	/**
	 * The host MainFrame object.
	 */
	private MainFrame host;

	/**
	 * Whether state changes are handled.
	 */
	public boolean enabled;

	/**
	 * Creates the listener for the given frame.
	 */
	public StateChangeListener(MainFrame host)
    {
		this.host = host;
		this.enabled = true;
	}

	/**
	 * Reloads the Bible text and updates the toolbar buttons when the selection changes.
	 */
	public final void stateChanged(ChangeEvent e)
    {
		// Any exception is shown through SwingHelper.instance.showException rather than propagating
		// out of the listener.
		try
        {
			if (!enabled)
				return;

			host.bibleTextPane.forceRefresh = true;
			host.reloadBibleText();

			// The buttons are updated after the reload, from the Bible that is now current.
			SwordBible bible = host.getCurrentBible();
			host.application.showNotice(bible);
			host.updateTranslationPanel();
			host.updateDisplayModeButton();
			host.updateStrongButton();
			host.updateMorphButton();
			host.updateReaderBubbleButton();
			host.updateFootnoteButton();
			host.updateTransliterationButton();
			host.updateCrossRefButton();
			host.updateScrollButton();
			host.updateTabScrollButton();
		}
        catch (Exception ex)
        {
			SwingHelper.instance.showException(ex);
		}
	}
}
