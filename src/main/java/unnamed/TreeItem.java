package unnamed;

/**
 * Wraps one of a Version, a DictionaryEntry or a SearchOptions; toString checks them in that
 * order, so only the first non-null one is shown.
 */
public final class TreeItem {
  //Holds a Version, a DictionaryEntry or a SearchOptions object.
  Version dictionaryRef;
  public DictionaryEntry bibleRef;
  private DatabaseInfo bibleCache;
  SearchOptions strongEntry;

  public TreeItem() {
  }
  public TreeItem(Version dictionaryRef) {
    this.dictionaryRef = dictionaryRef;
  }
  public TreeItem(DictionaryEntry bibleRef_) {
    this.bibleRef = bibleRef_;
  }
  public TreeItem(SearchOptions strongEntry) {
    this.strongEntry = strongEntry;
  }

  public final String title() {
    if (dictionaryRef != null)
      return dictionaryRef.toSortableString();
    return null;
  }

  public final String lookupText() {
    if (bibleRef != null) {
      // The DatabaseInfo is looked up once and cached; a null result is looked up again on the
      // next call.
      if (bibleCache == null)
        bibleCache = BibleSession.instance.getDictionary(bibleRef.dictType);
      if (bibleCache != null)
        return bibleCache.getPathAt(bibleRef.id);
    }
    // Returned when there is no entry or no dictionary for its type.
    return "(null)";
  }

  public final String toString() {
    String s = "";
    if (dictionaryRef != null)
      s += title() + " / " + dictionaryRef.label;
    else if (bibleRef != null) {
      // Any exception from the lookup leaves the string empty.
      try {s += lookupText() + " / " + bibleRef.dictType;} catch (Exception e) {}
    } else
      if (strongEntry != null)
        s += strongEntry.noteFilter;
    return s;
  }
}
