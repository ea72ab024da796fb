/*
 * Callbacks for progress, as a value plus a processed-item count, and for a result event.
 */
package unnamed;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

public interface ProgressListener 
{
	public void onUpdate(int value, long processedItemCount);
	public void onResult(BasicPlayerEvent pE);
}
