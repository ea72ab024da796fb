/*
 * Wraps one study database that holds a dictionary, a commentary or a Strong's lexicon, reading
 * its type flags lazily from database properties and caching them in the fields below. These flags
 * steer the lookup and display methods. isLoaded (COMMENTARY) switches countRows, getNameAt and
 * getItem to Bible-reference keys. isDirty and isEnabled (the Hebrew and Greek start ids) make
 * isEditable true and turn on Strong's-number handling such as bare "H"/"G" keys and numeric
 * labels. The second half reads and writes the personal-database tables item, item_content,
 * commentary, item_verse, property, item_property, item_highlight and module through update,
 * select, selectInt and nextId, passing values as bound parameters.
 */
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
     * Cached DICT_CATEGORY_TYPE. While the property is missing and the database is not editable it
     * stays null, so getPath reads the property again on each call.
     */
    private String categoryType;
    /**
     * Cached ISETYMOLOGYEXIST flag for isValid; null until first read, false when the property is
     * absent.
     */
    private Boolean etymologyExists;
    /**
     * Cached DISPLAY_CODE flag for isReadOnly, following the same null-until-read rule.
     */
    private Boolean displayCode = null;
    /**
     * Cached COMMENTARY flag for isLoaded; when true, entries are keyed by Bible reference instead
     * of by item name.
     */
    private Boolean commentary = null;
    /**
     * Cached EBOOK flag for hasItems.
     */
    private Boolean ebook;

    /**
     * HEBREW_DICT_START_ID as read by isDirty. It is null until read, and -1 is stored when the
     * property is missing, so any value of 0 or more marks Hebrew Strong's entries.
     */
    private Integer hebrewStartId = null;
    /**
     * GREEK_DICT_START_ID as read by isEnabled, with the same -1 default.
     */
    private Integer greekStartId = null;

    public static void resetCaches() {
    }

    public Dictionary(String name) {
        this(name, false);
    }

    /**
     * The create flag is handed unchanged to StudyDatabase; nothing is read here, because every
     * property is fetched on first use.
     */
    public Dictionary(String name, boolean create) {
        super(name, create);
    }

    /**
     * Converts a raw property with SqlRowSet.toInteger; the callers treat a null result as a
     * missing property and replace it with -1.
     */
    private Integer getIntegerProperty(String name) {
        Object value = getProperty(name);
        Integer n = SqlRowSet.toInteger(value);
        return n;
    }

    /**
     * Converts a raw property with SqlRowSet.toBoolean; the callers fall back to false on null.
     */
    private Boolean getBooleanProperty(String name) {
        Object value = getProperty(name);
        Boolean b = SqlRowSet.toBoolean(value);
        return b;
    }

    /**
     * A failure of the underlying close is reported in a dialog through SwingHelper instead of
     * being thrown to the caller.
     */
    @Override
    public final void close() {
        try {
            super.close();
        } catch (Exception x) {
            SwingHelper.instance.showException(x);
        }
    }

    /**
     * Returns DICT_TYPE, cached after the first non-null read; setName overwrites only this cache,
     * not the stored property.
     */
    public final String getName() {
        if (dictType == null) {
            dictType = (String) getProperty("DICT_TYPE");
        }
        return dictType;
    }

    public final void setName(String name) {
        dictType = name;
    }

    /**
     * Returns DICT_CATEGORY_TYPE. When it is missing and the database has a Hebrew or Greek start
     * id, it falls back to "STRONG", which is then cached.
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
     * Picks the short name for the session language, then SHORT_NAME_EN, then getName when both
     * are missing. For example, language "de" first reads SHORT_NAME_DE.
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
     * True when IS_HTML_TEXT is missing or exactly "Y"; the comparison is case-sensitive, so "y"
     * or "N" give false.
     */
    public final boolean isVisible() {
        String v = (String) getProperty("IS_HTML_TEXT");
        if (v == null) {
            v = "Y";
        }
        return (v.equals("Y"));
    }

    /**
     * COMMENTARY flag, false when absent; once cached, it is not read again.
     */
    public final boolean isLoaded() {
        if (commentary == null) {
            commentary = getBooleanProperty("COMMENTARY");
            if (commentary == null) {
                commentary = new Boolean(false);
            }
        }
        return commentary.booleanValue();
    }

    /**
     * EBOOK property, where "Y" means true. When it is absent, the default depends on isLoaded:
     * "N" for a commentary, "Y" otherwise.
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
     * Fetches the reference rows for n through getCommentary2 and builds a Version from book,
     * chapter and verse of the first row; returns null when the row set is empty.
     */
    public final Version getCommentary(int n) {
        Version ref = null;
        SqlRowSet rs = this.getCommentary2(n);
        if (rs.getRowCount2() != 0) {
            int book = rs.getIntegerValue(0, "book");
            int chapter = rs.getIntegerValue(0, "chapter");
            int verse = rs.getIntegerValue(0, "verse");
            ref = new Version(book, chapter, verse, null);
        }
        return ref;
    }

    /**
     * DISPLAY_CODE flag, false when absent; getNameAt uses it to choose between the numeric value
     * and the text of an entry.
     */
    public final boolean isReadOnly() {
        if (displayCode == null) {
            displayCode = getBooleanProperty("DISPLAY_CODE");
            if (displayCode == null) {
                displayCode = new Boolean(false);
            }
        }
        return displayCode.booleanValue();
    }

    /**
     * True when either the Hebrew or the Greek start id is 0 or more. Because || stops early, a
     * set Hebrew id leaves greekStartId unloaded.
     */
    public final boolean isEditable() {
        if (isDirty() || isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * True when HEBREW_DICT_START_ID is 0 or more; 0 itself counts. The value is read once, and a
     * missing property is stored as -1.
     */
    public final boolean isDirty() {
        if (hebrewStartId == null) {
            hebrewStartId = getIntegerProperty("HEBREW_DICT_START_ID");
            if (hebrewStartId == null) {
                hebrewStartId = new Integer(-1);
            }
        }
        if (hebrewStartId.intValue() >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isDirty, for GREEK_DICT_START_ID.
     */
    public final boolean isEnabled() {
        if (greekStartId == null) {
            greekStartId = getIntegerProperty("GREEK_DICT_START_ID");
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
     * Reads both cached start ids without loading them, so isDirty and isEnabled must each have
     * run first. True only when there is a Hebrew start id and either there is no Greek start (-1)
     * or n lies below the Greek start. Example: Hebrew 0 and Greek 5000 give true for n 4999 and
     * false for 5000.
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
     * Builds the label of entry n; -1 gives "". A commentary gives the formatted book name plus "
     * chapter:verse", or "" when there is no reference. A Strong's database, or one with
     * DISPLAY_CODE set, shows the numeric value; any other shows the entry text.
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
                s = BibleSession.instance.getBookNameFormatted(ref.book, true,
                        true) + " " +
                        ref.chapter + ":" + ref.verse;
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
     * Like getNameAt, but returns null for -1, and for a Strong's database appends a space and the
     * entry text to the number.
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
     * For a Strong's database, drops a leading "G" or "H" in either case and parses the rest; for
     * example, "h430" parses "430". Both prefixes lead to the same parse, so G430 and H430 give
     * the same number. Any other word, and every word in other databases, gives 0.
     */
    public final int indexOf2(String word) {
        if (isEditable()) {
            if (word.toUpperCase().startsWith("G")) {
                return SwingHelper.parseInt(word.substring(1));
            }
            if (word.toUpperCase().startsWith("H")) {
                return SwingHelper.parseInt(word.substring(1));
            }
        }
        return 0;
    }

    /**
     * ISETYMOLOGYEXIST flag, false when absent; it gates getTable and getColumns.
     */
    public final boolean isValid() {
        if (etymologyExists == null) {
            etymologyExists = getBooleanProperty("ISETYMOLOGYEXIST");
            if (etymologyExists == null) {
                etymologyExists = new Boolean(false);
            }
        }
        return etymologyExists.booleanValue();
    }

    /**
     * Finds the entry for word with countRows and splits its etymology-from text at "|". An empty
     * stack comes back when word is not found or the database has no etymology.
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

    /**
     * Same as getTable, but splits the etymology-to text.
     */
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
     * Resolves a lookup text to an entry id and returns -1 for an empty text or no match.
     * Commentaries match by parsed Bible reference; other databases match by item name.
     */
    public final int countRows(String name) {
        if (SwingHelper.isEmpty(name)) {
            return -1;
        }
        if (isDirty()) {
            // A bare "H" or "G" is read as the first entry, "H1" or "G1", but only when the
            // matching Hebrew or Greek start id is set.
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
            // When parseFirst finds no book, the whole trimmed text is tried as a book name, so a
            // text holding only a book name can still match.
            if (key.book == 0) {
                key.book = BibleSession.instance.getBookNumber(
                        numberText.trim());
            }
            if (key.book > 0) {
                // A chapter of 0 makes a whole-book key, with chapter and verse both set to -1. A
                // verse of 0 alone becomes -1; for example, a parsed chapter 3 with verse 0
                // searches chapter 3 with verse -1.
                if (key.chapter == 0) {
                    key.chapter = -1;
                    key.verse = -1;
                }
                if (key.verse == 0) {
                    key.verse = -1;
                }
                row = findCommentaryItem(key.book,
                        key.chapter, key.verse, -1);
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
            // The text is passed through quote before being built into the SQL. Three more queries
            // run in turn until one returns a row: the lowercased exact name, then the name as a
            // prefix, then the lowercased prefix. For example, "Love" can find "love", and "lov"
            // can find a name starting with "lov".
            if (rs.getRowCount2() == 0) {
                sql = "SELECT id FROM item WHERE name = " +
                      quote(numberText.toLowerCase());
                rs = query(sql);
            }
            if (rs.getRowCount2() == 0) {
                sql = "SELECT id FROM item WHERE name like " + quote(numberText + "%");
                rs = query(sql);
            }
            if (rs.getRowCount2() == 0) {
                sql = "SELECT id FROM item WHERE name like " + quote(numberText.toLowerCase() + "%");
                rs = query(sql);
            }

            // Takes column 0 of the first row returned. With several prefix matches and no ORDER
            // BY, which row comes first is left to the database.
            if (rs.getRowCount2() != 0) {
                int col = 0;
                row = rs.getIntegerCell(0, col);
            }
            return row;
        }
    }

    /**
     * Builds a DictionaryEntry for id n with this database's DICT_TYPE. A commentary fills
     * wordScript with the formatted reference only and leaves code unset; other databases fill
     * code with the value and wordScript with the text.
     */
    public final DictionaryEntry getItem(int n) {
        DictionaryEntry item = new DictionaryEntry();
        ItemRecord p = (ItemRecord) getEntryAt(n);
        item.dictType = getName();
        item.id = n;
        if (isLoaded()) {
            Version ref = p.getCommentary();
            if (ref != null) {
                item.wordScript = BibleSession.instance.getBookNameFormatted(ref.book, true,
                        true) + " " +
                        ref.chapter + ":" + ref.verse;
            }
        } else {
            item.code = p.getValue();
            item.wordScript = p.getText();
        }
        return item;
    }

    // items of the personal databases (bookmark categories, notes, commentary entries, styles)

    /**
     * Inserts an item when id is 0 or less (only if create is set) and renames item id otherwise.
     * Returns the item id, or -1 when nothing was inserted.
     */
    public final int saveItem(int id, String name, int parentId, boolean create) {
        // A positive id is updated without checking that the row exists, and is returned as is.
        if (id > 0) {
            update("UPDATE item SET name = ?, parent_id = ? WHERE id = ?", new Object[] {name, parentId, id});
            return id;
        }
        if (!create) {
            return -1;
        }
        // nextId supplies the new key before the insert.
        id = nextId("item");
        update("INSERT INTO item (id, name, parent_id) VALUES (?, ?, ?)", new Object[] {id, name, parentId});
        return id;
    }

    /**
     * The delete clears any earlier content rows, so the item ends up with this single data row.
     */
    public final void saveItemContent(int itemId, String data) {
        update("DELETE FROM item_content WHERE item_id = ?", new Object[] {itemId});
        update("INSERT INTO item_content (item_id, data) VALUES (?, ?)", new Object[] {itemId, data});
    }

    /** Deletes item id; with cascade also its content, references, categories and highlights. */
    public final void deleteItem(int id, boolean cascade) {
        // Without cascade, only the item row is deleted; its content, commentary, verse,
        // category-link and highlight rows remain.
        update("DELETE FROM item WHERE id = ?", new Object[] {id});
        if (cascade) {
            update("DELETE FROM item_content WHERE item_id = ?", new Object[] {id});
            update("DELETE FROM commentary WHERE item_id = ?", new Object[] {id});
            update("DELETE FROM item_verse WHERE item_id = ?", new Object[] {id});
            update("DELETE FROM item_property WHERE item_id = ?", new Object[] {id});
            update("DELETE FROM item_highlight WHERE item_id = ?", new Object[] {id});
        }
    }

    /** Item ids (column id), ordered by id when byId is set and by name otherwise. */
    public final SqlRowSet listItems(boolean byId) {
        // Name order breaks ties by id, so items with equal names keep a stable order.
        return select("SELECT id FROM item ORDER BY " + (byId ? "id" : "name, id"), new Object[0]);
    }

    /** Id of an item named name other than excludeId, -1 when there is none. */
    public final int findItemId(String name, int excludeId) {
        // Passing the id of the item being renamed excludes it, so only a clash with another item
        // is found; the lowest matching id is returned.
        return selectInt("SELECT id FROM item WHERE name = ? AND id <> ? ORDER BY id", new Object[] {name, excludeId}, -1);
    }

    /** Sets the verse of commentary item itemId. */
    public final void saveVerse(int itemId, int book, int chapter, int verse) {
        // Deleting before inserting keeps one commentary row per item; verse_end is written equal
        // to verse, so the stored range is a single verse.
        update("DELETE FROM commentary WHERE item_id = ?", new Object[] {itemId});
        update("INSERT INTO commentary (item_id, book, chapter, verse, verse_end) VALUES (?, ?, ?, ?, ?)",
                new Object[] {itemId, book, chapter, verse, verse});
    }

    // verses of an item (bookmarks)

    /**
     * Adds a verse to item itemId; an id of 0 or less takes the next free one and a moduleId of -1
     * applies to every module. sortOrder -1 puts the verse last at the next renumberVerses, which
     * runs at once when renumber is set. Returns the id.
     */
    public final int addItemVerse(int itemId, int id, int moduleId, int book, int chapter, int verse, int verseEnd,
            int isInternal, int sortOrder, boolean renumber) {
        if (id <= 0) {
            id = nextId("item_verse");
        }
        update("INSERT INTO item_verse (id, item_id, module_id, book, chapter, verse, verse_end, is_internal, sort_order)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {id, itemId, moduleId, book, chapter, verse, verseEnd, isInternal, sortOrder});
        // With renumber set, a sortOrder of -1 becomes the last position at once.
        if (renumber) {
            renumberVerses(itemId);
        }
        return id;
    }

    /** Deletes one item_verse row; -1 (not found) deletes nothing. */
    public final void deleteItemVerse(int id) {
        update("DELETE FROM item_verse WHERE id = ?", new Object[] {id});
    }

    /** Id of the item_verse row of the verse in item itemId, -1 when there is none. */
    public final int findVerseId(int itemId, int book, int chapter, int verse) {
        return selectInt("SELECT id FROM item_verse WHERE item_id = ? AND book = ? AND chapter = ? AND verse = ? ORDER BY id",
                new Object[] {itemId, book, chapter, verse}, -1);
    }

    /** Verses (id, book, chapter, verse, verse_end) of item itemId in their order. */
    public final SqlRowSet getItemVerses(int itemId) {
        // Negative sort orders come after all others, then rows sort by sort_order and id. For
        // example, orders 2, -1 and 1 come back as 1, 2, -1.
        return select("SELECT id, book, chapter, verse, verse_end FROM item_verse WHERE item_id = ?"
                + " ORDER BY CASE WHEN sort_order < 0 THEN 1 ELSE 0 END, sort_order, id", new Object[] {itemId});
    }

    /** Numbers the verses of item itemId 1, 2, ... in their order, new ones (-1) last. */
    public final void renumberVerses(int itemId) {
        // Uses the same ordering as getItemVerses, so the new numbers follow the listed order, at
        // one UPDATE per row. For example, rows (id 5, order 2), (id 7, order -1) and (id 3, order
        // 1) become id 3 → 1, id 5 → 2 and id 7 → 3.
        SqlRowSet rs = select("SELECT id FROM item_verse WHERE item_id = ?"
                + " ORDER BY CASE WHEN sort_order < 0 THEN 1 ELSE 0 END, sort_order, id", new Object[] {itemId});
        for (int i = 0; i < rs.getRowCount2(); i++) {
            update("UPDATE item_verse SET sort_order = ? WHERE id = ?", new Object[] {i + 1, rs.getIntegerCell(i, 0)});
        }
    }

    // categories (property rows) and their links to items

    /** Categories (id, name): all of them when itemId is -1, else those of item itemId. */
    public final SqlRowSet getCategories(int itemId) {
        if (itemId == -1) {
            return select("SELECT id, name FROM property ORDER BY name, id", new Object[0]);
        }
        return select("SELECT property.id, property.name FROM property, item_property"
                + " WHERE item_property.item_id = ? AND item_property.property_id = property.id ORDER BY property.name",
                new Object[] {itemId});
    }

    /** Deletes category propertyId and the items filed under it, with what belongs to them. */
    public final void deleteCategory(int propertyId) {
        // Each linked item is deleted with cascade, which also removes its item_property rows; an
        // item filed under other categories too is deleted as well. The property row goes last.
        SqlRowSet items = select("SELECT item_id FROM item_property WHERE property_id = ?", new Object[] {propertyId});
        for (int i = 0; i < items.getRowCount2(); i++) {
            deleteItem(items.getIntegerValue(i, "item_id"), true);
        }
        update("DELETE FROM property WHERE id = ?", new Object[] {propertyId});
    }

    /**
     * Returns one row with the name and both highlight type/value pairs of a category, or no row
     * when propertyId is unknown.
     */
    public final SqlRowSet getCategoryRecord(int propertyId) {
        return select("SELECT id, name, highlight_type1, highlight_value1, highlight_type2, highlight_value2"
                + " FROM property WHERE id = ?", new Object[] {propertyId});
    }

    /** Highest category id, 0 when there is none. */
    public final int getMaxId() {
        return selectInt("SELECT max(id) FROM property", new Object[0], 0);
    }

    /** Inserts (id 0 or less) or updates a category and returns its id. */
    public final int saveCategory(int id, String name, int highlightType1, String highlightValue1, int highlightType2,
            String highlightValue2, int sortOrder) {
        // As in saveItem, the update does not check that the row exists.
        if (id > 0) {
            update("UPDATE property SET name = ?, highlight_type1 = ?, highlight_value1 = ?, highlight_type2 = ?,"
                    + " highlight_value2 = ?, sort_order = ? WHERE id = ?",
                    new Object[] {name, highlightType1, highlightValue1, highlightType2, highlightValue2, sortOrder, id});
            return id;
        }
        id = nextId("property");
        update("INSERT INTO property (id, name, highlight_type1, highlight_value1, highlight_type2, highlight_value2, sort_order)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[] {id, name, highlightType1, highlightValue1, highlightType2, highlightValue2, sortOrder});
        return id;
    }

    /** Links item itemId to category propertyId (once) and returns the link id. */
    public final int addItemProperty(int itemId, int id, int propertyId) {
        // An existing link for the same item and category is returned and the given id is ignored,
        // so repeated calls add no duplicate link.
        int existing = selectInt("SELECT id FROM item_property WHERE item_id = ? AND property_id = ?",
                new Object[] {itemId, propertyId}, -1);
        if (existing != -1) {
            return existing;
        }
        if (id <= 0) {
            id = nextId("item_property");
        }
        update("INSERT INTO item_property (id, item_id, property_id) VALUES (?, ?, ?)", new Object[] {id, itemId, propertyId});
        return id;
    }

    /** Category links (property_id) of item itemId. */
    public final SqlRowSet getItemProperties(int itemId) {
        return select("SELECT property_id FROM item_property WHERE item_id = ? ORDER BY id", new Object[] {itemId});
    }

    // highlights inside module text

    public final int addItemHighlight(int itemId, int id, int moduleId, int moduleItemId, int pos, int posEnd,
            int highlightType, String highlightValue) {
        // An id of 0 or less takes the next free highlight id; pos and posEnd are stored exactly
        // as given.
        if (id <= 0) {
            id = nextId("item_highlight");
        }
        update("INSERT INTO item_highlight (id, item_id, module_id, module_item_id, pos, pos_end, highlight_type, highlight_value)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] {id, itemId, moduleId, moduleItemId, pos, posEnd, highlightType, highlightValue});
        return id;
    }

    public final void deleteItemHighlight(int id) {
        // Removes only the highlight row; the owning item is untouched.
        update("DELETE FROM item_highlight WHERE id = ?", new Object[] {id});
    }

    /** Id of the module key, added when create is set; -1 when it is unknown. */
    public final int findModuleId(String moduleKey, boolean create) {
        int id = selectInt("SELECT id FROM module WHERE name = ?", new Object[] {moduleKey}, -1);
        if (id == -1 && create) {
            id = nextId("module");
            update("INSERT INTO module (id, name) VALUES (?, ?)", new Object[] {id, moduleKey});
        }
        return id;
    }
}
