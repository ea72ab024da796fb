/*
 * Orders Versions, first parsing any String argument into a Version, so strings and Versions can
 * be mixed.
 */
package unnamed;

import java.util.Comparator;

public final class VersionComparator implements Comparator {

	public final int compare(Object a, Object b) {
		Version va;
		Version vb;
		if ((a instanceof String)) {
			va = new Version();
			va.parse((String) a);
			a = va;
		}

		if ((b instanceof String)) {
			vb = new Version();
			vb.parse((String) b);
			b = vb;
		}
		// A non-Version, non-String b makes compareTo return 1.
		return ((Version) a).compareTo(b);
	}

	public final boolean equals(Object obj) {
		return obj == this;
	}

}
