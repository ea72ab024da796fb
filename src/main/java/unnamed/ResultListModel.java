/*
 * Supplies list entries from a ModuleBase in one of two modes. In WORD_MODE each entry is a
 * concordance word with its COUNT, and leading rows whose COUNT is zero are skipped through
 * offset. In ITEM_MODE each entry is rendered by VerseWriter2 into single-line HTML, indented by
 * its Lexicon level. getSize and getElementAt share offset, and errors in either are shown through
 * SwingHelper instead of being thrown.
 */
package unnamed;

import javax.swing.AbstractListModel;

import app.ui.SwingHelper;

/**
 * Class for the data model of a ResultList
 */
public final class ResultListModel extends AbstractListModel {

    private ModuleBase source;
    /**
     * Compared by equals with WORD_MODE or ITEM_MODE; any other value gives "**ERROR**" entries
     * and a size of 0.
     */
    private String mode;
    /** offset of first nonempty word */
    private int offset = 0;
    private static String WORD_MODE = "WORD_WORD";
    public static String ITEM_MODE = "ITEM_CODE";

    public ResultListModel(ModuleBase source, String mode) {
	this.source = source;
	this.mode = mode;
	computeOffset();
    }

    /**
     * Example: COUNT values 0, 0, 5 give offset 2, so list index 0 maps to row 2. If the condition
     * fails or every COUNT is zero, offset keeps its current value.
     */
    private void computeOffset() {
	if (this.source == null) return;
		
	// mode is set only in the constructor, so in ITEM_MODE offset stays 0.
	if (this.mode.equals(WORD_MODE) && this.source instanceof ConcordanceResults) {
	    int nrows = ((ConcordanceResults) this.source).rowIdTable.getRowCount2();
	    // find first nonempty row
	    for (int i = 0; i < nrows; i++) {
		int ct = ((ConcordanceResults) this.source).rowIdTable.getIntegerValue(i, "COUNT").intValue();
		if (ct == 0) continue;
		this.offset = i;
		return;
	    }
	}
    }

    public final ModuleBase getSource() { return this.source; }
    /**
     * Recomputes the offset for the new source; no list-change event is fired here.
     */
    public final void setSource(ModuleBase source) {
	this.source = source;
	computeOffset();
    }

    public final Object getElementAt(int index) {
	String label = "";
	try {
	    if (this.source == null) return "";
	    DatabaseInfo db = null;
	    if (this.source instanceof DatabaseInfo) db = (DatabaseInfo) this.source;
	    if (this.mode.equals(WORD_MODE)) {
		// WORD_MODE casts the source to ConcordanceResults; a failure is shown, and the label
		// built so far is returned.
		NumberedName num = ((ConcordanceResults) this.source).getWordEntry(this.offset + index);
		label += num.name;
		if (this.source instanceof ConcordanceResults) {
		    label += "  (" + ((ConcordanceResults) this.source).rowIdTable.getValueAt(this.offset + index, "COUNT") + ")";
		}
	    }
	    else if (this.mode.equals(ITEM_MODE)) {
		// The list index plus offset picks the entry, and getEntryIndex turns it into the record
		// id passed to writeVerse.
		int recordID = this.source.getEntryIndex(this.offset + index);
		VerseWriter2 vw = new VerseWriter2(BibleSession.mainFrame.mainView.dictionaryPanel, db, null);
		// The styles for db are applied to the dictionary panel controller before the verse is
		// written.
		BibleSession.mainFrame.mainView.dictionaryPanel.controller.applyStyles(db, 0);
		vw.showSecondaryText = false;
		vw.writeVerse(false, recordID, 100);
		// determine item level, for indent
		int level = 0;
		if (this.source instanceof Lexicon && ((Lexicon) this.source).hasItems()) {
		    // LEVEL is read only when the source is a Lexicon with items; otherwise level stays 0
		    // and there is no indent.
		    level = ((Lexicon) this.source).dataTable.getIntegerValue(index, "LEVEL");
		}
		String bullet = "";
		// Three &nbsp; per level, e.g. level 2 gives 6 spaces of indent.
		bullet = SwingHelper.repeat("&nbsp;", 3*level);
		label = vw.output.toString();
		// Newlines and <br> become spaces, and NOBR keeps the rendered entry on one line in the
		// list.
		label = (SwingHelper.replaceAll(label, "\n", " "));
		label = (SwingHelper.replaceAll(label, "<br>", " "));
		label = bullet + label;

		label = ("<html><body><NOBR>" + label + "</NOBR></body></html>");
		
	    }
	    else label = "**ERROR**";

	} catch (Exception e) { SwingHelper.instance.showException(e); }
		
	return label;
    }

    /**
     * Example: 10 word rows with offset 2 give 8 entries. A null source or an exception gives 0.
     */
    public final int getSize() {
	if (this.source == null) return 0;
	try {
	    if (this.mode.equals(WORD_MODE)) {
		return ((ConcordanceResults)this.source).wordTable.getRowCount2() - this.offset;
	    }
	    else if (this.mode.equals(ITEM_MODE)) {
		int nrows = this.source.getEntryCount();
		return nrows - this.offset;
	    }
	} catch (Exception e) { SwingHelper.instance.showException(e); }
	return 0;
    }
}
