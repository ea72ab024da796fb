package unnamed;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

/**
 * A verse reference: book.chapter.verse plus an optional endChapter and endVerse. Label and tag
 * take part in isEqual and toString, but compareVersions ignores them.
 */
public final class Version implements Cloneable, Comparable {

	public int book;
	public int chapter;
	public int verse;
	String label;

	private int endChapter = 0;
	public int endVerse = 0;

	String prefix = "";
	Object tag;

	public Version() {
		book = 0;
	}

	public Version(int book, int chapter, int verse, String l) {
		this(book, chapter, verse, l, null);
	}

	public Version(int book, int chapter, int verse, String l, Object tag) {
		this.book = book;
		this.chapter = chapter;
		this.verse = verse;
		label = l;
		this.tag = tag;
	}

	public Version(String pfx, int book, int chapter, int verse, int endChapter, int endVerse) {
		prefix = pfx;
		this.book = book;
		this.chapter = chapter;
		this.verse = verse;
		this.endChapter = endChapter;
		this.endVerse = endVerse;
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
	 * Orders by book, chapter, verse, endChapter, then endVerse. It returns 0 only when all five
	 * numbers match.
	 */
	public final int compareVersions(Version ver) {
		if (book > ver.book)
			return 1;
		if (book == ver.book) {
			if (chapter > ver.chapter)
				return 1;
			if (chapter == ver.chapter) {
				if (verse > ver.verse)
					return 1;
				if (verse == ver.verse) {
					if (endChapter > ver.endChapter)
						return 1;
					if (endChapter == ver.endChapter) {
						if (endVerse > ver.endVerse)
							return 1;
						if (endVerse == ver.endVerse)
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
		if (book != v.book)
			return false;
		if (chapter != v.chapter)
			return false;
		if (verse != v.verse)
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

		r = book + "." + chapter + "." + verse;
		// endChapter and endVerse are added only when either one is nonzero, so 1.2.3 with
		// endChapter 4 gives "1.2.3.4.0".
		if (endChapter != 0 || endVerse != 0)
			r += "." + endChapter + "." + endVerse;
		return r;
	}

	public final String toPaddedString() {
		String s;

		s = SwingHelper.padNumber(book, 3) + "." + SwingHelper.padNumber(chapter, 3) + "."
				+ SwingHelper.padNumber(verse, 3);
		if (endChapter != 0 || endVerse != 0)
			s += "." + SwingHelper.padNumber(endChapter, 3) + "." + SwingHelper.padNumber(endVerse, 3);
		return s;
	}

	public final String toBasicString() {
		String s;

		s = book + "." + chapter + "." + verse;
		return s;
	}

	public final void parse(String str) {
		String bn;
		String bndata;
		int p;
		ObjectStack vInfo;
		bn = null;
		p = -1;

		// "#b" form: the part after '-' carries endChapter and endVerse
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
		book = 0;
		chapter = 0;
		verse = 0;
		endChapter = 0;
		endVerse = 0;

		if (vInfo.size() - 1 >= 0)
			book = SwingHelper.parseInt((String) vInfo.get(0));
		if (vInfo.size() - 1 > 0)
			chapter = SwingHelper.parseInt((String) vInfo.get(1));
		if (vInfo.size() - 1 >= 2)
			verse = SwingHelper.parseInt((String) vInfo.get(2));
		if (vInfo.size() - 1 >= 3)
			endChapter = SwingHelper.parseInt((String) vInfo.get(3));
		if (vInfo.size() - 1 >= 4)
			endVerse = SwingHelper.parseInt((String) vInfo.get(4));

		// After '-', three parts use the last two. Two parts are endChapter and endVerse. One part
		// becomes endVerse, and endChapter copies chapter: "#b1.2.3-7" gives endChapter 2,
		// endVerse 7.
		if (bn != null)
			if ((vInfo = SwingHelper.splitTokens(bn, ".")).size() == 3) {
				endChapter = SwingHelper.parseInt((String) vInfo.get(1));
				endVerse = SwingHelper.parseInt((String) vInfo.get(2));
			} else if (vInfo.size() == 2) {
				endChapter = SwingHelper.parseInt((String) vInfo.get(0));
				endVerse = SwingHelper.parseInt((String) vInfo.get(1));
			} else if (vInfo.size() == 1) {
				endChapter = chapter;
				endVerse = SwingHelper.parseInt((String) vInfo.get(0));
			}
		// not numeric: fall back to the formatted version parser
		if (book == 0)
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
			book = ver.book;
			chapter = ver.chapter;
			verse = ver.verse;
			label = ver.label;

			// Only book, chapter, verse and label are copied. endChapter, endVerse and tag keep their
			// current values.
			return;
		}
	}

	public final String toFullString() {
		String r;
		r = BibleSession.instance.formatReference(book, chapter, verse);
		if (endChapter != 0 || endVerse != 0) {
			String s;
			// endChapter and endVerse go through the same formatter with book 0 and are joined by
			// '-'.
			s = BibleSession.instance.formatReference(0, endChapter, endVerse);
			r = r + "-" + s;
		}
		return r;
	}

	public final String toRelativeString(Version v) {
		String r;
		int shownBook;
		int shownChapter;
		shownBook = book;
		shownChapter = chapter;
		// Leading parts shared with v are zeroed. A '#' prefix marks output whose book or chapter
		// is 0.
		if ((v.book == book) && (v.chapter == chapter)) {
			shownBook = 0;
			shownChapter = 0;
		} else if (v.book == book)
			shownBook = 0;
		r = "";
		if (shownBook == 0 || shownChapter == 0)
			r += "#";
		r += BibleSession.instance.formatReference(shownBook, shownChapter, verse);
		if (endChapter != 0 || endVerse != 0) {
			String s;
			s = BibleSession.instance.formatReference(0, endChapter, endVerse);
			r = r + "-" + s;
		}
		return r;
	}

	public final String toSortableString() {
		String r;
		r = BibleSession.instance.formatReference(book, chapter, verse, true, "");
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
