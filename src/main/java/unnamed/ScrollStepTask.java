package unnamed;

/**
 * Moves the scroll bar down by one and requests a stop once the end no longer moves.
 */
final class ScrollStepTask implements Runnable
{
    private AutoScrollThread owner;

	ScrollStepTask(AutoScrollThread owner1)
    {
        owner = owner1;
    }

	public final void run()
	{
		int nowAt = owner.host.bibleScrollPane.getVerticalScrollBar().getValue();
		nowAt++;
		owner.host.bibleScrollPane.getVerticalScrollBar().setValue(nowAt);

		int maxValue = owner.host.bibleScrollPane.getVerticalScrollBar().getMaximum()
				- owner.host.bibleScrollPane.getVerticalScrollBar().getVisibleAmount();

		// At the end the scroll bar value no longer grows, so nowAt repeats on the next step and
		// the stop is requested.
		if ((owner.lastValue == nowAt) && (nowAt >= maxValue))
            owner.stopRequested = true;

		owner.lastValue = nowAt;
	}
}
