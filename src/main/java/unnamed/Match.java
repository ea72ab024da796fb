/*
 * Holds a matched text with a position and a list of positions, and prints them as
 * "(text:position-positions)".
 */
package unnamed;

import app.ui.ObjectStack;

public final class Match {
	public int position; 
	
	public ObjectStack positions; 
	
	public String text = null; 

	public Match(ConcordanceResults results) {
		positions = new ObjectStack(2);
	}

	@Override
	public final String toString() {
		return new StringBuilder("(").append(text).append(":").append(position).append("-").append(positions).append(")").toString();
	}
}
