package unnamed;

import javax.swing.JScrollBar;

/**
 * Sets the vertical scroll position of the Bible text.
 */
final class ScrollValueTask implements Runnable
{
    private int scrollValue;
    private MainFrame host;

	ScrollValueTask(MainFrame host, int scrollValue)
    {
		this.host = host;
        this.scrollValue = scrollValue;
    }

	public final void run()
	{
		// The scroll bar model clamps the value to its current range.
		JScrollBar sb;

        (sb = host.bibleScrollPane.getVerticalScrollBar()).setValue(scrollValue);
    }
}
