package unnamed;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

/**
 * Holds major.minor.patch plus an optional build and revision. Label and tag take part in isEqual
 * and toString, but compareVersions ignores them.
 */
public final class Version implements Cloneable, Comparable {

	public int major;
	public int minor;
	public int patch;
	String label;

	private int build = 0;
	public int revision = 0;

	String prefix = "";
	Object tag;

	public Version() {
		major = 0;
	}

	public Version(int ma, int mi, int pa, String l) {
		this(ma, mi, pa, l, null);
	}

	public Version(int ma, int mi, int pa, String l, Object tag) {
		major = ma;
		minor = mi;
		patch = pa;
		label = l;
		this.tag = tag;
	}

	public Version(String pfx, int ma, int mi, int pa, int bn, int rv) {
		prefix = pfx;
		major = ma;
		minor = mi;
		patch = pa;
		build = bn;
		revision = rv;
	}

	/**
	 * Shallow copy: the clone shares its label and tag references with this instance.
	 */
	public final Object clone() {
		try {
			final Version v;
			v = (Version) super.clone();
			return v;
		} catch (final CloneNotSupportedException ex) {
			throw new InternalError();
		}
	}

	@Override
	public final int compareTo(Object obj) {
		// A null or non-Version argument sorts below this version.
		if (obj == null)
			return 1;
		if (obj instanceof Version)
			return compareVersions((Version) obj);

		return 1;
	}

	/**
	 * Orders by major, minor, patch, build, then revision. It returns 0 only when all five numbers match.
	 */
	public final int compareVersions(Version ver) {
		if (major > ver.major)
			return 1;
		if (major == ver.major) {
			if (minor > ver.minor)
				return 1;
			if (minor == ver.minor) {
				if (patch > ver.patch)
					return 1;
				if (patch == ver.patch) {
					if (build > ver.build)
						return 1;
					if (build == ver.build) {
						if (revision > ver.revision)
							return 1;
						if (revision == ver.revision)
							return 0;
					}
				}
			}
		}

		return -1;
	}

	public final boolean matches(Version v) {
		return isEqual(v, true);
	}

	public final boolean isEqual(Version v, boolean checkTag) {
		if (major != v.major)
			return false;
		if (minor != v.minor)
			return false;
		if (patch != v.patch)
			return false;
		if (label == null ? v.label != null : !label.equals(v.label))
			return false;
		// Two null tags count as matching. Otherwise both tags must be the same reference.
		if (checkTag)
			if ((tag != null) || (v.tag != null))
				if (tag != v.tag)
					return false;
		return true;
	}

	public final String toDotString() {
		String r;

		r = major + "." + minor + "." + patch;
		// Build and revision are added only when either one is nonzero, so 1.2.3 with build 4
		// gives "1.2.3.4.0".
		if (build != 0 || revision != 0)
			r += "." + build + "." + revision;
		return r;
	}

	public final String toPaddedString() {
		String s;

		s = SwingHelper.padNumber(major, 3) + "." + SwingHelper.padNumber(minor, 3) + "."
				+ SwingHelper.padNumber(patch, 3);
		if (build != 0 || revision != 0)
			s += "." + SwingHelper.padNumber(build, 3) + "." + SwingHelper.padNumber(revision, 3);
		return s;
	}

	public final String toBasicString() {
		String s;

		s = major + "." + minor + "." + patch;
		return s;
	}

	public final void parse(String str) {
		String bn;
		String bndata;
		int p;
		ObjectStack vInfo;
		bn = null;
		p = -1;

		// "#b" form: the part after '-' carries build and revision
		if (str.startsWith("#b")) {
			str = str.substring(2);
			p = str.indexOf("-");
			if (p != -1) {
				bndata = str.substring(p + 1);
				str = str.substring(0, p);
				bn = bndata;
			}
		}

		vInfo = SwingHelper.splitTokens(str, "./");

		// Reset after splitting so that parts absent from the string read as 0.
		major = 0;
		minor = 0;
		patch = 0;
		build = 0;
		revision = 0;

		if (vInfo.size() - 1 >= 0)
			major = SwingHelper.parseInt((String) vInfo.get(0));
		if (vInfo.size() - 1 > 0)
			minor = SwingHelper.parseInt((String) vInfo.get(1));
		if (vInfo.size() - 1 >= 2)
			patch = SwingHelper.parseInt((String) vInfo.get(2));
		if (vInfo.size() - 1 >= 3)
			build = SwingHelper.parseInt((String) vInfo.get(3));
		if (vInfo.size() - 1 >= 4)
			revision = SwingHelper.parseInt((String) vInfo.get(4));

		// After '-', three parts use the last two. Two parts are build and revision. One part
		// becomes the revision, and build copies minor: "#b1.2.3-7" gives build 2, revision 7.
		if (bn != null)
			if ((vInfo = SwingHelper.splitTokens(bn, ".")).size() == 3) {
				build = SwingHelper.parseInt((String) vInfo.get(1));
				revision = SwingHelper.parseInt((String) vInfo.get(2));
			} else if (vInfo.size() == 2) {
				build = SwingHelper.parseInt((String) vInfo.get(0));
				revision = SwingHelper.parseInt((String) vInfo.get(1));
			} else if (vInfo.size() == 1) {
				build = minor;
				revision = SwingHelper.parseInt((String) vInfo.get(0));
			}
		// not numeric: fall back to the formatted version parser
		if (major == 0)
			parseFirst(str, false);
	}

	public final void parseSimple(String s) {
		parseFirst(s, false);
	}

	public final void parseFirst(String s, boolean localApp) {
		ObjectStack vl;
		int i;
		// A null input is parsed as the empty string.
		if (s == null)
			s = "";
		// Commas are turned into colons before the formatter sees the text.
		s = SwingHelper.replaceAll(s, ",", ":");
		s = s.trim();

		vl = BibleSession.instance.parseReferences(s, localApp);

		// take the first parsed version; stop if a non-leading text entry comes first
		for (i = 0; i < vl.size(); i++) {
			Version ver;
			if ((vl.get(i) instanceof String)) {
				if (i > 0)
					break;
				continue;
			}

			ver = (Version) vl.get(i);
			major = ver.major;
			minor = ver.minor;
			patch = ver.patch;
			label = ver.label;

			// Only major, minor, patch and label are copied. Build, revision and tag keep their
			// current values.
			return;
		}
	}

	public final String toFullString() {
		String r;
		r = BibleSession.instance.formatReference(major, minor, patch);
		if (build != 0 || revision != 0) {
			String s;
			// Build and revision go through the same formatter with major 0 and are joined by '-'.
			s = BibleSession.instance.formatReference(0, build, revision);
			r = r + "-" + s;
		}
		return r;
	}

	public final String toRelativeString(Version v) {
		String r;
		int ma;
		int mi;
		ma = major;
		mi = minor;
		// Leading parts shared with v are zeroed. A '#' prefix marks output whose major or minor
		// is 0.
		if ((v.major == major) && (v.minor == minor)) {
			ma = 0;
			mi = 0;
		} else if (v.major == major)
			ma = 0;
		r = "";
		if (ma == 0 || mi == 0)
			r += "#";
		r += BibleSession.instance.formatReference(ma, mi, patch);
		if (build != 0 || revision != 0) {
			String s;
			s = BibleSession.instance.formatReference(0, build, revision);
			r = r + "-" + s;
		}
		return r;
	}

	public final String toSortableString() {
		String r;
		r = BibleSession.instance.formatReference(major, minor, patch, true, "");
		return r;
	}

	/**
	 * Label and tag are appended only when non-null.
	 */
	public final String toString() {
		String s;
		s = toFullString();
		if (label != null)
			s += " " + label;
		if (tag != null)
			s += " tag:" + tag;

		return s;
	}
}
