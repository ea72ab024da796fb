/*
 * Holds one reference, chosen by the constructor used: a Bible version, a dictionary entry or
 * search options. It turns that reference into display text. toString checks them in that order
 * and returns an empty string when none is set.
 */
package unnamed;

public final class TreeItem {
  //Holds a Version, a DictionaryEntry or a SearchOptions object.
  Version bibleRef;
  public DictionaryEntry dictionaryRef;
  private DatabaseInfo bibleCache;
  SearchOptions searchOptions;

  public TreeItem() {
  }
  public TreeItem(Version bibleRef) {
    this.bibleRef = bibleRef;
  }
  public TreeItem(DictionaryEntry dictionaryRef_) {
    this.dictionaryRef = dictionaryRef_;
  }
  public TreeItem(SearchOptions searchOptions) {
    this.searchOptions = searchOptions;
  }

  public final String title() {
    if (bibleRef != null)
      return bibleRef.toSortableString();
    return null;
  }

  /**
   * The dictionary is fetched from the session only on the first call and then cached. Without a
   * dictionary entry, or when no dictionary is found, this returns (null).
   */
  public final String lookupText() {
    if (dictionaryRef != null) {
      if (bibleCache == null)
        bibleCache = BibleSession.instance.getDictionary(dictionaryRef.dictType);
      if (bibleCache != null)
        return bibleCache.getPathAt(dictionaryRef.id);
    }
    return "(null)";
  }

  public final String toString() {
    String s = "";
    if (bibleRef != null)
      s += title() + " / " + bibleRef.label;
    else if (dictionaryRef != null) {
      // Any failure in the lookup is swallowed, and the text stays empty.
      try {s += lookupText() + " / " + dictionaryRef.dictType;} catch (Exception e) {}
    } else
      if (searchOptions != null)
        s += searchOptions.searchKeys;
    return s;
  }
}
