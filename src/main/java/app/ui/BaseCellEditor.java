/*
 * Do-nothing CellEditor base: every event may start editing, selection is never requested,
 * stopping always succeeds and the value is null, so subclasses override only what they need.
 */
package app.ui;

import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.event.CellEditorListener;
import javax.swing.event.EventListenerList;

public class BaseCellEditor implements CellEditor 
{
	private EventListenerList listeners;


	public BaseCellEditor() 
	{
		listeners = new EventListenerList();
	}


	public Object getCellEditorValue() 
	{
		return null;
	}


	public boolean isCellEditable(EventObject evt) 
	{
		return true;
	}


	public boolean shouldSelectCell(EventObject evt) 
	{
		return false;
	}


	/**
	 * Always reports success, so a table never keeps this editor open after asking it to stop.
	 */
	public boolean stopCellEditing() 
	{
		return true;
	}


	public void cancelCellEditing() {}


	public void addCellEditorListener(CellEditorListener listener) 
	{
		listeners.add(CellEditorListener.class, listener);
	}


	public void removeCellEditorListener(CellEditorListener listener) 
	{
		listeners.remove(CellEditorListener.class, listener);
	}
}
