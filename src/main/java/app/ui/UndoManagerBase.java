package app.ui;

import javax.swing.UIManager;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Undo manager that keeps its list of edits and the position of the next
 * edit open to subclasses. Undo and redo step over insignificant edits up to
 * the next significant one. The list is changed only through addElement,
 * removeElementAt and removeAllElements, so a subclass may observe it.
 */
public class UndoManagerBase extends CompoundEdit
{
	protected int index = 0; // Position where the next edit is added
	private int limit = 100; // Most edits kept; 0 or less keeps all

	/** Discards all edits. */
	public synchronized void reset()
	{
		for (int i = 0; i < edits.size(); i++)
		{
			(edits.elementAt(i)).die();
		}
		edits.removeAllElements();
		index = 0;
	}

	/** Adds an edit at the current position; the edits that could be redone are discarded. */
	public synchronized boolean addEdit(UndoableEdit edit)
	{
		trimEdits(index, edits.size() - 1);
		boolean added = super.addEdit(edit);
		index = edits.size();
		trimForLimit();
		return added;
	}

	public synchronized void setLimit(int limitIn)
	{
		limit = limitIn;
		trimForLimit();
	}

	public synchronized boolean canUndo()
	{
		UndoableEdit edit = editToBeUndone();
		return edit != null && edit.canUndo();
	}

	public synchronized boolean canRedo()
	{
		UndoableEdit edit = editToBeRedone();
		return edit != null && edit.canRedo();
	}

	/** Undoes the edits back to and including the last significant one. */
	public synchronized void undo() throws CannotUndoException
	{
		UndoableEdit edit = editToBeUndone();
		if (edit == null)
		{
			throw new CannotUndoException();
		}
		UndoableEdit next;
		do
		{
			next = edits.elementAt(--index);
			next.undo();
		}
		while (next != edit);
	}

	/** Redoes the edits up to and including the next significant one. */
	public synchronized void redo() throws CannotRedoException
	{
		UndoableEdit edit = editToBeRedone();
		if (edit == null)
		{
			throw new CannotRedoException();
		}
		UndoableEdit next;
		do
		{
			next = edits.elementAt(index++);
			next.redo();
		}
		while (next != edit);
	}

	public synchronized String getUndoPresentationName()
	{
		UndoableEdit edit = editToBeUndone();
		return edit != null ? edit.getUndoPresentationName() : UIManager.getString("AbstractUndoableEdit.undoText");
	}

	public synchronized String getRedoPresentationName()
	{
		UndoableEdit edit = editToBeRedone();
		return edit != null ? edit.getRedoPresentationName() : UIManager.getString("AbstractUndoableEdit.redoText");
	}

	// The last significant edit before the position, or null
	private UndoableEdit editToBeUndone()
	{
		for (int i = index; i > 0; )
		{
			UndoableEdit edit = edits.elementAt(--i);
			if (edit.isSignificant())
			{
				return edit;
			}
		}
		return null;
	}

	// The first significant edit at or after the position, or null
	private UndoableEdit editToBeRedone()
	{
		for (int i = index; i < edits.size(); i++)
		{
			UndoableEdit edit = edits.elementAt(i);
			if (edit.isSignificant())
			{
				return edit;
			}
		}
		return null;
	}

	// Drops the oldest edits before the position first, then the newest ones
	private void trimForLimit()
	{
		int excess = edits.size() - limit;
		if (limit > 0 && excess > 0)
		{
			int head = Math.min(excess, index);
			trimEdits(0, head - 1);
			trimEdits(edits.size() - (excess - head), edits.size() - 1);
		}
	}

	// Discards the edits from..to (inclusive) and moves the position with them
	private void trimEdits(int from, int to)
	{
		if (from > to)
		{
			return;
		}
		for (int i = to; i >= from; i--)
		{
			(edits.elementAt(i)).die();
			edits.removeElementAt(i);
		}
		if (index > to)
		{
			index -= to - from + 1;
		}
		else if (index >= from)
		{
			index = from;
		}
	}
}
