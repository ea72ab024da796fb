/*
 * Reports every pair, and any key against any row, as equal, so a stable sort keeps the input
 * order.
 */
package app.ui;

import java.util.Comparator;

public class ZeroComparator implements Comparator {

	// Treats all elements as equal

	public int compare(Object obj1, Object obj2) {
		return 0;
	}
	
	public int compareAt(Object key, SqlRowSet rows, int row) {
		return 0;
	}
	
	public boolean equals(Object obj) {
		return obj == this;
	}
}
