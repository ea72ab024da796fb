package unnamed;

/** 
	An available pending match for a line. 
*/
public final class PendingMatch
{
	/**
	 * A right-line index with the same key. available turns false once a block takes it.
	 */
	int index;
	boolean available;
	
	public PendingMatch(int index)
	{
		this.index = index;
		available = true;
	}
	
	@Override
	public final String toString()
	{
		return "" + index;
	}
}
