/*
 * Orders result keys by the hit count of the ScoredItem each key maps to in the lookup map,
 * highest count first, and breaks ties with a WordComparator.
 */
package unnamed;

import java.util.Comparator;

import app.ui.ScopedMap;

public final class HitOrderComparator implements Comparator {

	private Comparator fallback = new WordComparator();

	private ScopedMap   lookup;





	public HitOrderComparator(SearchResultTree owner, ScopedMap map) {
		lookup = map;
	}


	public final int compare(Object p1, Object p2) {

		final ScoredItem s1, s2;
		// String keys are looked up in upper case, but the fallback comparison still gets the
		// original strings.
		if (p1 instanceof String && p2 instanceof String) {
			String string1 = (String) p1;
			String string2 = (String) p2;
			string1 = string1.toUpperCase();
			string2 = string2.toUpperCase();
			s1 = (ScoredItem) lookup.get(string1);
			s2 = (ScoredItem) lookup.get(string2);
		} else {
			s1 = (ScoredItem) lookup.get(p1);
			s2 = (ScoredItem) lookup.get(p2);
		}

		// more hits first
		if (s1.hits > s2.hits) return -1;
		if (s1.hits < s2.hits) return 1;
		return fallback.compare(p1, p2);
	}


	@Override
	public final boolean equals(Object o) {
		return this == o;
	}
}
