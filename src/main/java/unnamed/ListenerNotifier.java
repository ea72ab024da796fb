/*
 * Thread that hands one result to every ProgressListener in a collection: run walks the collection
 * in iteration order and calls onResult on each with a fresh BasicPlayerEvent built from the
 * stored values. The caller must start it; a null collection delivers nothing.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

public final class ListenerNotifier
	extends Thread
{
	private int code=-1;
	private int position=-1;
	private double value=0D;
	private Object description=null;
	private Collection listeners=null;
	private Object source=null;
	
	public ListenerNotifier(int code,int position,double value,Object description,Collection listeners,Object source)
	{
		this.code=code;
		this.position=position;
		this.value=value;
		this.description=description;
		this.listeners=listeners;
		this.source=source;
	}
	
	public final void run()
	{
		if (listeners!=null)
			for (Iterator i=listeners.iterator();i.hasNext();)
			{
				// An element that is not a ProgressListener throws ClassCastException here, ending
				// the thread and skipping every listener after it.
				ProgressListener listener=(ProgressListener)i.next();
				
				// Each listener gets its own BasicPlayerEvent built from the same values.
				listener.onResult(new BasicPlayerEvent(source,code,position,value,description));
			}
	}
}
