/*
 * Holds one dictionary record, identified by an item id within a StudyDatabase, and loads its
 * strings lazily. reset must be called first to bind the database and id; it also clears the
 * cached name, content and title. getText and getWords each run one SQL query on first use and
 * cache the result, using "" when nothing is found. getCommentary queries again on every call.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

/**
 * Class for a dictionary record
 */
public final class ItemRecord implements ResultCell {

    private int id;
    private StudyDatabase database;
    private String title = null;
    private String name = null;
    private String data = null;

    public final int getId() { return this.id; }
    public final void setId(int id) { this.id = id; }

    /**
     * The cast throws ClassCastException unless the module is a StudyDatabase. Clearing the caches
     * keeps a reused record from returning the previous item's strings.
     */
    public final void reset(ModuleBase m, int id) {
	this.database = (StudyDatabase) m;
	this.id = id;
	this.title = null;
	this.name = null;
	this.data = null;
    }

    /**
     * Within this class title is only set to "", so this returns an empty string and caches it.
     */
    public final Object getValue() {
	if (this.title != null) return this.title;
	if (this.title == null) this.title = "";
	return this.title;
    }

    public final String getText() {
	if (this.name != null) return this.name;

	// For a loaded Dictionary, a commentary reference takes priority over the stored name.
	if (this.database instanceof Dictionary && ((Dictionary) this.database).isLoaded()) {
	    // try for a commentary reference
	    Version s = ((Dictionary) this.database).getCommentary(this.id);
	    if (s != null) {
		// Example: a Version with chapter 3 and verse 16 gives the formatted book name followed by
		// " 3:16".
		this.name = BibleSession.instance.getBookNameFormatted(s.book, true, true) + " " +
		    s.chapter + ":" + s.verse;
		return this.name;
	    }
	}
		
	String q = "SELECT name FROM item WHERE id=" + this.id;
	ObjectStack params = new ObjectStack();
	params.pushChain(3);
	SqlRowSet rowIdTable = this.database.query(q);
	// Only the first column of the first row is used; with no row or a null cell, name becomes "",
	// so later calls return the cache and do not query again.
	if (rowIdTable.getRowCount2() > 0) this.name = rowIdTable.getStringCell(0, 0);
	if (this.name == null) this.name="";
	return this.name;
    }

    public final String getWords() {
	if (this.data != null) return this.data;
	String q = "SELECT data FROM item_content WHERE item_id=" + this.id;
	ObjectStack params = new ObjectStack();
	params.pushChain(3);
	SqlRowSet rowIdTable= this.database.query(q);
	// Same caching rule as getText: a missing row or null cell caches "".
	if (rowIdTable.getRowCount2() > 0) this.data = rowIdTable.getStringCell(0, 0);
	if (this.data == null) this.data = "";
	return this.data;
    }

    public final String getFormattedText(int characterCount) {
	String data = getWords();
	// The content is shortened to characterCount characters by SwingHelper.truncate.
	data = SwingHelper.truncate(data, characterCount);
	return data;
    }

    public final String getEtymologyFrom() { return null; }
    public final String getEtymologyTo() { return null; }

    /**
     * Unlike the text getters this is not cached. It returns null when the item has no commentary
     * row and uses only the first row otherwise.
     */
    public final Version getCommentary() {
	String q = "SELECT book, chapter, verse FROM commentary WHERE item_id=" + this.id;
	ObjectStack params = new ObjectStack();
	params.pushChain(1);
	params.pushChain(1);
	params.pushChain(1);
	SqlRowSet rowIdTable = this.database.query(q);
	if (rowIdTable.getRowCount2() > 0) {
	    int book = rowIdTable.getIntegerCell(0, 0);
	    int chapter = rowIdTable.getIntegerCell(0, 1);
	    int verse = rowIdTable.getIntegerCell(0, 2);
	    Version s = new Version(book, chapter, verse, null);
	    return s;
	}
	return null;
    }
}
