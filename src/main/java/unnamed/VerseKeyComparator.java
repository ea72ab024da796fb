/*
 * Orders a search key against a row set row by building a Version from the row's BOOK, CHAPTER and
 * VERSE; a string key is parsed into a Version first. The column indexes are resolved from the
 * first row set seen and reused, so every row set compared must share that layout.
 */
package unnamed;

import app.ui.SqlRowSet;
import app.ui.ZeroComparator;

public final class VerseKeyComparator extends ZeroComparator {
	private int bookColumn = -1; 
	
	private int chapterColumn = -1; 
	
	private int verseColumn = 1; 

	@Override
	public final int compareAt(Object initialValue, SqlRowSet rowSet, int index) {
		// Only bookColumn is checked, so all three indexes are set together on the first call.
		if (bookColumn == -1) {
			bookColumn = rowSet.indexOfColumn("BOOK");
			chapterColumn = rowSet.indexOfColumn("CHAPTER");
			verseColumn = rowSet.indexOfColumn("VERSE");
		}
		Version valueVersion;
		if (initialValue instanceof String) {
			valueVersion = new Version();
			valueVersion.parse((String)initialValue);
			initialValue = valueVersion;
		}
		int bookNumber = rowSet.getIntegerCell(index, bookColumn);
		int chapterNumber = rowSet.getIntegerCell(index, chapterColumn);
		int verseNumber = rowSet.getIntegerCell(index, verseColumn);
		valueVersion = new Version(bookNumber, chapterNumber, verseNumber, null);
		// The sign comes from comparing the key with the row's version.
		return ((Version)initialValue).compareVersions(valueVersion);
	}

	@Override
	public boolean equals(Object test) {
		return test == this;
	}
}
