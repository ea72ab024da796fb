package unnamed;

import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

/**
 * Dictionary, commentary or Strong's lexicon database. Entries are looked up
 * either by item name or, for commentaries, by Bible reference.
 */
public final class Dictionary extends StudyDatabase implements DatabaseInfo {

    // values read lazily from the database properties
    private String dictType;
    /**
     * Each cached property below stays null until its getter first reads it; a property that is
     * still missing is read again on every call.
     */
    private String categoryType;
    private Boolean etymologyExists;
    private Boolean displayCode = null;
    private Boolean commentary = null;
    private Boolean ebook;

    /**
     * Filled only by isDirty() and isEnabled(). Callers that read these fields directly must have
     * called both methods first.
     */
    private Integer hebrewStartId = null;
    private Integer greekStartId = null;

    /**
     * Has no body: the cached properties live in each instance, so there is nothing shared to
     * reset here.
     */
    public static void resetCaches() {
    }

    public Dictionary(String name) {
        this(name, false);
    }

    public Dictionary(String name, boolean forceStrictSearch) {
        super(name, forceStrictSearch);
    }

    private Integer importFile(String name) {
        Object value = getProperty(name);
        Integer n = SqlRowSet.toInteger(value);
        return n;
    }

    /**
     * A null result means the property could not be read as a boolean; every caller treats that as
     * false.
     */
    private Boolean tableExists(String name) {
        Object value = getProperty(name);
        Boolean b = SqlRowSet.toBoolean(value);
        return b;
    }

    /**
     * Errors while closing are shown to the user instead of being thrown to the caller.
     */
    @Override
    public final void close() {
        try {
            super.close();
        } catch (Exception x) {
            SwingHelper.instance.showException(x);
        }
    }

    public final String getName() {
        if (dictType == null) {
            dictType = (String) getProperty("DICT_TYPE");
        }
        return dictType;
    }

    /**
     * Replaces the cached DICT_TYPE, so getName() returns this value without reading the property
     * until it is null again.
     */
    public final void setName(String name) {
        dictType = name;
    }

    /**
     * Databases with a Hebrew or Greek start id but no DICT_CATEGORY_TYPE are treated as category
     * "STRONG".
     */
    public final String getPath() {
        if (categoryType == null) {
            categoryType = (String) getProperty("DICT_CATEGORY_TYPE");
        }
        if (categoryType == null && isEditable()) {
            categoryType = "STRONG";
        }
        return categoryType;
    }

    /**
     * Falls back from the session language's SHORT_NAME_ to SHORT_NAME_EN, then to the DICT_TYPE
     * name.
     */
    public final String getTitle() {
        String title = (String) getProperty("SHORT_NAME_" + BibleSession.instance.getLanguage2().toUpperCase());
        if (title == null) {
            title = (String) getProperty("SHORT_NAME_EN");
        }
        if (title == null) {
            title = getName();
        }
        return title;
    }

    /**
     * A missing IS_HTML_TEXT counts as "Y"; any other value except exactly "Y" gives false.
     */
    public final boolean isVisible() {
        String v = (String) getProperty("IS_HTML_TEXT");
        if (v == null) {
            v = "Y";
        }
        return (v.equals("Y"));
    }

    public final boolean isLoaded() {
        if (commentary == null) {
            commentary = tableExists("COMMENTARY");
            if (commentary == null) {
                commentary = new Boolean(false);
            }
        }
        return commentary.booleanValue();
    }

    /**
     * Without an EBOOK property, commentaries default to "N" and everything else to "Y".
     */
    public final boolean hasItems() {
        if (ebook == null) {
            String s = (String) getProperty("EBOOK");
            if (s == null) {
                if (isLoaded()) {
                    s = "N";
                } else {
                    s = "Y";
                }
            }
            ebook = new Boolean(s.equals("Y"));
        }
        return ebook.booleanValue();
    }

    /**
     * Returns the reference from the first row only, or null when there are no rows.
     */
    public final Version getCommentary(int n) {
        Version ref = null;
        SqlRowSet rs = this.getCommentary2(n);
        if (rs.getRowCount() != 0) {
            int book = rs.getInt(0, "book");
            int chapter = rs.getInt(0, "chapter");
            int verse = rs.getInt(0, "verse");
            ref = new Version(book, chapter, verse, null);
        }
        return ref;
    }

    public final boolean isReadOnly() {
        if (displayCode == null) {
            displayCode = tableExists("DISPLAY_CODE");
            if (displayCode == null) {
                displayCode = new Boolean(false);
            }
        }
        return displayCode.booleanValue();
    }

    /**
     * Because of short-circuit evaluation, isEnabled() is not called when isDirty() is true, so
     * greekStartId may still be null afterwards.
     */
    public final boolean isEditable() {
        if (isDirty() || isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * A missing HEBREW_DICT_START_ID is stored as -1, so the property is read at most once.
     */
    public final boolean isDirty() {
        if (hebrewStartId == null) {
            hebrewStartId = importFile("HEBREW_DICT_START_ID");
            if (hebrewStartId == null) {
                hebrewStartId = new Integer(-1);
            }
        }
        if (hebrewStartId.intValue() >= 0) {
            return true;
        }
        return false;
    }

    public final boolean isEnabled() {
        if (greekStartId == null) {
            greekStartId = importFile("GREEK_DICT_START_ID");
            if (greekStartId == null) {
                greekStartId = new Integer(-1);
            }
        }
        if (greekStartId.intValue() >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Needs hebrewStartId and greekStartId to be loaded first. Example: with Hebrew start 0 and
     * Greek start 500, rows 0 to 499 give true and 500 gives false.
     */
    public final boolean isRowVisible(int n) {
        if (hebrewStartId.intValue() >= 0) {
            if (greekStartId.intValue() == -1 ||
                greekStartId.intValue() != -1 && n < greekStartId.intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" for -1 and for commentary entries without a reference. Commentaries show "Book
     * chapter:verse", Strong's databases show the number, and other databases show the text unless
     * DISPLAY_CODE is set.
     */
    public final String getNameAt(int n) {
        String s = "";
        if (n == -1) {
            return "";
        }
        ItemRecord p = (ItemRecord) getEntryAt(n);
        if (isLoaded()) {
            Version ref = p.getCommentary();
            if (ref != null) {
                s = BibleSession.instance.getBookNameFormatted(ref.major, true,
                        true) + " " +
                        ref.minor + ":" + ref.patch;
            }
        } else if (isEditable()) {
            s = "" + p.getValue();
        } else if (!isReadOnly()) {
            s = p.getText();
        } else {
            s = "" + p.getValue();
        }
        return s;
    }

    /**
     * Returns null for -1, unlike getNameAt. For Strong's databases the entry text is appended
     * after the number.
     */
    public final String getPathAt(int n) {
        String s = null;
        if (n != -1) {
            s = getNameAt(n);
            if (isEditable()) {
                ResultCell p = getEntryAt(n);
                String text = p.getText();
                s = s + " " + text;
            }
        }
        return s;
    }

    /**
     * The prefix is matched case-insensitively and then removed, so "G25" and "H25" both give 25.
     * Any other input gives 0.
     */
    public final int indexOf2(String word) {
        if (isEditable()) {
            if (word.toUpperCase().startsWith("G")) {
                return SwingHelper.toInt(word.substring(1));
            }
            if (word.toUpperCase().startsWith("H")) {
                return SwingHelper.toInt(word.substring(1));
            }
        }
        return 0;
    }

    public final boolean isValid() {
        if (etymologyExists == null) {
            etymologyExists = tableExists("ISETYMOLOGYEXIST");
            if (etymologyExists == null) {
                etymologyExists = new Boolean(false);
            }
        }
        return etymologyExists.booleanValue();
    }

    /**
     * Returns an empty stack when the word is not found or the database has no etymology data.
     */
    public final ObjectStack getTable(String word) {
        int row = countRows(word);
        if (row == -1) {
            return new ObjectStack();
        }
        if (isValid()) {
            ResultCell p = getEntryAt(row);
            String text = p.getEtymologyFrom();
            return SwingHelper.split(text, "|", true);
        }
        return new ObjectStack();
    }

    public final ObjectStack getColumns(String word) {
        int row = countRows(word);
        if (row == -1) {
            return new ObjectStack();
        }
        if (isValid()) {
            ResultCell p = getEntryAt(row);
            String text = p.getEtymologyTo();
            return SwingHelper.split(text, "|", true);
        }
        return new ObjectStack();
    }

    /**
     * Returns the row id of the match, or -1 for empty input or no match.
     */
    public final int countRows(String name) {
        if (SwingHelper.isEmpty(name)) {
            return -1;
        }
        // A bare "H" or "G" maps to the first entry of that section, but only when the section
        // exists.
        if (isDirty()) {
            if ("H".equals(name)) {
                name = "H1";
            }
        }
        if (isEnabled()) {
            if ("G".equals(name)) {
                name = "G1";
            }
        }
        String numberText = name;
        int row = -1;
        if (isLoaded()) {
            Version key = new Version();
            key.parseFirst(numberText, true);
            // When no book could be parsed, the whole text is tried as a book name.
            if (key.major == 0) {
                key.major = BibleSession.instance.getBookNumber(
                        numberText.trim());
            }
            if (key.major > 0) {
                // A zero chapter or verse becomes -1, which widens the search to the whole book or
                // the whole chapter.
                if (key.minor == 0) {
                    key.minor = -1;
                    key.patch = -1;
                }
                if (key.patch == 0) {
                    key.patch = -1;
                }
                row = findCommentaryItem(key.major,
                        key.minor, key.patch, -1);
            }
            if (row != -1) {
                return row;
            } else {
                return -1;
            }
        } else {
            // look the name up in the item table, exact match first, then by prefix
            String sql = "SELECT id FROM item WHERE name = " +
                         quote(numberText);
            ObjectStack stack = new ObjectStack();
            stack.pushChain(1);
            SqlRowSet rs = query(sql);
            // The lookup tries four forms in turn: exact name, lower-case exact name, prefix, and
            // lower-case prefix. The first form that returns rows wins.
            if (rs.getRowCount() == 0) {
                sql = "SELECT id FROM item WHERE name = " +
                      quote(numberText.toLowerCase());
                rs = query(sql);
            }
            if (rs.getRowCount() == 0) {
                sql = "SELECT id FROM item WHERE name like " + quote(numberText + "%");
                rs = query(sql);
            }
            if (rs.getRowCount() == 0) {
                sql = "SELECT id FROM item WHERE name like " + quote(numberText.toLowerCase() + "%");
                rs = query(sql);
            }

            if (rs.getRowCount() != 0) {
                int col = 0;
                row = rs.getIntAt(0, col);
            }
            return row;
        }
    }

    /**
     * For commentaries, code stays unset and wordScript holds the reference. Otherwise code and
     * wordScript come from the entry's value and text.
     */
    public final DictionaryEntry getItem(int n) {
        DictionaryEntry item = new DictionaryEntry();
        ItemRecord p = (ItemRecord) getEntryAt(n);
        item.dictType = getName();
        item.id = n;
        if (isLoaded()) {
            Version ref = p.getCommentary();
            if (ref != null) {
                item.wordScript = BibleSession.instance.getBookNameFormatted(ref.major, true,
                        true) + " " +
                        ref.minor + ":" + ref.patch;
            }
        } else {
            item.code = p.getValue();
            item.wordScript = p.getText();
        }
        return item;
    }
}
