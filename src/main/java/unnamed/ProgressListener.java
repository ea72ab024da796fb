package unnamed;

/**
 * Receives progress updates and final results from running work.
 */
public interface ProgressListener 
{
	public void onUpdate(int value, long processedItemCount);
	public void onResult(PlayerEvent pE);
}
