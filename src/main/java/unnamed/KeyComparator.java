/*
 * Orders ModuleInfo objects by shortName using String.compareTo. A pair in which either argument
 * is null or not a ModuleInfo compares as equal (0), and the comparator equals only itself.
 */
package unnamed;

import java.util.Comparator;

public final class KeyComparator implements Comparator {

	public final int compare(Object data1, Object data2) {
		if (data1 == null || !(data1 instanceof ModuleInfo)) 
			return 0;
		if (data2 == null || !(data2 instanceof ModuleInfo))
			return 0;
		ModuleInfo mod1 = (ModuleInfo)data1;
		String mod1Key = "";
		try {
			mod1Key = mod1.shortName;
		} catch (Exception x) {
			x.printStackTrace();
		}
		ModuleInfo mod2 = (ModuleInfo)data2;
		String mod2Key = null;
		try {
			mod2Key = mod2.shortName;
		} catch (Exception x) {
			x.printStackTrace();
		}
		return mod1Key.compareTo(mod2Key);
	}

	@Override
	public final boolean equals(Object data) {
		return this == data;
	}

}
