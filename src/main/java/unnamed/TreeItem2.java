/*
 * Holds the data shown by one result-tree node: labels, paths, counters, icons and a column index.
 * toString gives the label followed by a count suffix, and the size chosen at construction sets
 * the level bucket. The copy constructor reuses the same path stacks as its source, taken from
 * item.path and item.altPath.
 */
package unnamed;

import javax.swing.Icon;

import app.ui.ObjectStack;

public final class TreeItem2 {

	// labels
	String    code;
	String    detail;
	String    label;
	// paths
	ObjectStack path;
	ObjectStack altPath;
	// settings
	String    level;
	int       size    = 0;
	int       rank    = 0;
	int       flags   = 0;
	// status
	boolean   hasMore = true;
	/**
	 * current and total make up the count suffix in toString; when hasMore is false, each number
	 * in the suffix is marked with +.
	 */
	int       current;
	int       total;
	// icons
	Icon      icon;
	Icon      expandedIcon;
	// column
	int		index;



	public TreeItem2() { }




	public TreeItem2(TreeItem2 item) {
		this(item.icon, item.expandedIcon, item.label, item.detail, item.code, item.path, item.altPath, item.size, item.rank, item.flags);
		this.index = item.index;
		level = item.level;
		// A copy keeps the source's level even if its size would give another bucket; only a null
		// level is worked out again.
		if (level == null) updateLevel();
	}


	public TreeItem2(String detail, String optionCode, ObjectStack path, ObjectStack altPath, int size, int rank, int flags) {
		// The label starts empty and no icons are set.
		this(null,null,"",detail, optionCode,null,null,size,rank,flags);
		this.path = path;
		this.altPath = altPath;
	}

	public TreeItem2(Icon icon, Icon expIcon, String label) {
		this(icon,expIcon,label,null,null,null,null,0,0,0);
	}

	private TreeItem2(Icon icon,Icon expIcon,String label,String detail, String itemOptionCode, ObjectStack path, ObjectStack altPath, int size, int rank, int flags) {
		this.icon = icon;
		this.expandedIcon = expIcon;
		this.label = label;
		this.detail = detail;
		code = itemOptionCode;
		this.path = path;
		this.altPath = altPath;
		this.size = size;
		this.rank = rank;
		this.flags = flags;
		updateLevel();
	}


	@Override
	public final String toString() {

		String status;
		// With current 5, total 5 and hasMore false the suffix is "    (5+)"; with current 3,
		// total 8 and hasMore true it is "    (3 / 8)".
		if (current == total) {
			status = "    (" + current + (hasMore ? "" : "+") + ")";
		} else {
			status = "    (" + current + (hasMore ? "" : "+") + " / " + total + (hasMore ? "" : "+") + ")";
		}
		return label + status;
	}


	private void updateLevel() {
		// A size of 0 gives null, 1 to 39 gives "1" and 40 or more gives "2"; negative sizes also
		// fall into "1".
		if (size == 0) level = null;
		else if (size < 40) level = "1";
		else level = "2";
	}
}
