/*
 * Pairs a tree item with hit and count tallies that start at zero.
 */
package unnamed;

final class ScoredItem {

	TreeItem2 item;

	int             hits  = 0;
	int             count = 0;

	private ScoredItem(SearchResultTree owner, byte unused) {
	}


	ScoredItem(SearchResultTree owner) { this(owner, (byte) 0); }
}
