/*
 * Undo manager that keeps a parallel stack of Boolean flags, one per edit, and can mark the
 * nearest significant edit before the current position. The edit list is an ObservableVector whose
 * callbacks insert, remove, set or clear the matching flag, so flags stay aligned by index with
 * edits; new and replaced edits start unflagged. reset swaps in a fresh vector and stack and
 * registers the listener again.
 */
package app.ui;

import javax.swing.undo.UndoableEdit;

public final class UndoHistory extends UndoManagerBase implements VectorChangeListener
{
	private ObjectStack flags = new ObjectStack();


	public UndoHistory() 
	{
		edits = new ObservableVector();
		flags = new ObjectStack();
		((ObservableVector) edits).addListener(this);
	}
	

	public final synchronized void reset()
	{
		super.reset();
		edits = new ObservableVector();
		flags = new ObjectStack();
		((ObservableVector) edits).addListener(this);
	}


	// Index of the last significant edit before the current position, or -1
	private int findPreviousSignificant() 
	{
		UndoableEdit utr;
		int i;

		// Walks back from index; for example, with index 3 and only edit 0 significant, it checks
		// 2, then 1, then 0 and returns 0.
		for(i = index; i > 0; ) 
		{
			utr = edits.elementAt(--i);
			if(utr.isSignificant())
			{
				return i;
			}
		}
		return -1;
	}


	public final void markSignificant(boolean value)
	{
		flags.setAt(new Boolean(value), findPreviousSignificant());
	}


	public final boolean isPreviousSignificant() 
	{
		return (Boolean) flags.getAt(findPreviousSignificant());
	}


	public final boolean isNextSignificant() 
	{
		UndoableEdit utr;
		int size = edits.size(), i;

		for(i = index; i < size; i++) 
		{
			utr = edits.elementAt(i);
			if(utr.isSignificant())
			{
				break;
			}
		}
		// When no significant edit lies at or after index, i becomes -1, the same not-found value
		// findPreviousSignificant uses.
		if(i >= size)
		{
			i = -1;
		}
		return (Boolean) flags.getAt(i);
	}


	public final void onElementSet(int pos)
	{
		flags.setAt(new Boolean(false), pos);
	}


	public final void onElementRemoved(int pos)
	{
		flags.removeAt(pos);
	}


	public final void onElementInserted(int pos)
	{
		flags.insertAt(new Boolean(false), pos);
	}


	public final void onElementAdded()
	{
		flags.push(new Boolean(false));
	}


	public final void onAllRemoved()
	{
		flags.clearAll();
	}
}
