package unnamed;

/**
 * Places the split pane divider so that the right pane is at most 250 pixels wide.
 */
final class DividerAdjuster implements Runnable
{
	private MainFrame owner;

	/**
	 * Creates the task for the given frame.
	 */
	DividerAdjuster(MainFrame owner)
    {
		this.owner = owner;
	}

	public final void run()
    {
		int rightSize; // width of the feature windows, at most 250

		int mainFrameSize = owner.splitPane.getWidth();
		// Example: a 1000-pixel split pane with 300-pixel tabs puts the divider at 750; with
		// 200-pixel tabs, at 800.
		if ((rightSize = owner.tabbedPane.getWidth()) > 250) rightSize = 250;
		int newDivider = mainFrameSize - rightSize;

		owner.splitPane.setDividerLocation(newDivider);
	}
}
