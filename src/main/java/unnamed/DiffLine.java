package unnamed;

import app.ui.ObjectStack;

/** 
	Represents one text entry
*/
public final class DiffLine
{
	public String text;
	// Key compared between the two sides.
	public String key;
	/**
	 * Set by alignLines; crossed means the pairing runs against earlier or later pairings.
	 */
	public boolean matched, crossed;
	// Index of the paired line on the other side, or -1.
	public int pairIndex;
	
	public DiffLine(String text, String key)
	{
		this.text = text;
		this.key = key;
		matched = false;
		crossed = false;
		pairIndex = -1;
	}
	
	@Override
	public final String toString()
	{
		// Produces "#key/pairIndex" or "#key--", then CROSS if crossed, then the match list.
		return 
			"#" + key + (matched ? "/" + pairIndex : "--") + (crossed ? "CROSS" : "") + " "
			+ (matches == null ? "" : matches.toString())
			+ "#";
	}
	
	/**
	 * Right-line candidates with an equal key. Null until alignLines fills it.
	 */
	public ObjectStack matches;
}
