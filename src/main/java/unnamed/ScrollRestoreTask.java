package unnamed;

/**
 * Sets the vertical scroll position of the Bible text.
 */
final class ScrollRestoreTask implements Runnable
{
    private MainFrame owner;
	private final int scrollValue;

	ScrollRestoreTask(MainFrame owner, int scrollValue)
    {
	    this.owner = owner;
		this.scrollValue = scrollValue;
	}

	public final void run()
	{
		// The scroll bar model clamps the value to its current range.
		owner.bibleScrollPane.getVerticalScrollBar().setValue(scrollValue);
	}
}
