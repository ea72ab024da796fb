package unnamed;

import java.util.Collection;
import java.util.Iterator;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

/**
 * Thread that delivers one result event to every listener; the caller must start() it for run() to
 * happen off the calling thread.
 */
public final class ListenerNotifier
	extends Thread
{
	private int startBook=-1;
	private int startChapter=-1;
	private double progress=0D;
	private Object value=null;
	private Collection listeners=null;
	private Object source=null;
	
	public ListenerNotifier(int startBook,int startChapter,double progress,Object value,Collection listeners,Object source)
	{
		this.startBook=startBook;
		this.startChapter=startChapter;
		this.progress=progress;
		this.value=value;
		this.listeners=listeners;
		this.source=source;
	}
	
	public final void run()
	{
		// A null collection means nobody is notified. Every element must be a ProgressListener or
		// the cast throws.
		if (listeners!=null)
			for (Iterator i=listeners.iterator();i.hasNext();)
			{
				ProgressListener listener=(ProgressListener)i.next();
				
				// Each listener gets its own BasicPlayerEvent built from the same values.
				listener.onResult(new BasicPlayerEvent(source,startBook,startChapter,progress,value));
			}
	}
}
