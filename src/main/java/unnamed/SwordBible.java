/*
 * Opens a Bible module as a chain of tables read from one named file, where each table starts at
 * the store offset reported by the previous table's backing file. Verse lookups go through the
 * book table, whose rows give the first data row of each book and chapter, and are then checked
 * against the book, chapter and verse columns of the data table. Module properties and option
 * columns are read on first use and cached in fields. The language code picks the display key.
 */
package unnamed;

import app.ui.SqlRowSet;
import app.ui.SwingHelper;

public class SwordBible extends ConcordanceResults {

//type tables

	SqlRowSet bookTable;
	
	SqlRowSet optionsTable, auxTable;

//constructor

	public SwordBible(String nameIn) {

		displayName = nameIn;

		wordTable = new SqlRowSet();
		
		wordTable.openFile(displayName, 0);

		dataTable = new SqlRowSet();
		
		// The data table starts where the word table's store ended; the same chaining order is
		// used for each later table, so the open order must not change.
		dataTable.openFile(displayName, wordTable.backingFile.state.nextStoreOffset);
		
		wordIdColumn = dataTable.indexOfColumn("WORDIDS");
		
		// Falls back to the alternate word-id column name when the first is absent.
		if (wordIdColumn == -1) wordIdColumn = dataTable.indexOfColumn("WORDIDS2");

		rowIdTable = new SqlRowSet();
		
		rowIdTable.openFile(displayName, dataTable.backingFile.state.nextStoreOffset);
		
		bookTable = new SqlRowSet();
		
		bookTable.openFile(displayName, rowIdTable.backingFile.state.nextStoreOffset);
		
		// An offset of -1 means no further store follows, so the options and aux tables stay null
		// and the code-flag methods report false.
		if (bookTable.backingFile.state.nextStoreOffset != -1) {

			optionsTable = new SqlRowSet();
			
			optionsTable.openFile(displayName, bookTable.backingFile.state.nextStoreOffset);
			
			auxTable = new SqlRowSet();
			
			auxTable.openFile(displayName, optionsTable.backingFile.state.nextStoreOffset);
		}
		
		resolveColumns();
	}
	
	@Override
	public final void close () {

		super.close();
		
		// Null checks are needed because the options and aux tables exist only when the book table
		// had a following store.
		if (bookTable != null) bookTable.backingFile.close();
		if (optionsTable != null) optionsTable.backingFile.close();
		if (auxTable != null) auxTable.backingFile.close();
	}
	
	private String bibleType;
	
	public final String getBibleType() {
		
		// A null property is not cached, so the lookup repeats on each call until a value or a
		// setter supplies one.
		if (bibleType == null) bibleType = (String) getProperty("BIBLE_TYPE");

		return bibleType;
	}
	
	public final void setBibleType(String bibleType) {
		
		this.bibleType = bibleType;
	}

	private boolean fontNoticeShown;

	public final boolean isFontNoticeShown() {

		return fontNoticeShown;
	}

	public final void setFontNoticeShown(boolean shown) {

		fontNoticeShown = shown;
	}

	private String footnoteCategory;
	
	public final String getFootnoteCategory() {
		
		if (footnoteCategory == null) footnoteCategory = (String) getProperty("FOOTNOTE_DICT_CATEGORY_TYPE");
		
		// With no category property, a Bible type of SZPA falls back to the category SZPA.
		if (footnoteCategory == null && "SZPA".equals(getBibleType())) footnoteCategory = "SZPA";

		return footnoteCategory;
	}
	
	private String footnoteDisplayCutTo;
	
	public final String getFootnoteDisplayCutTo() {
		
		if (footnoteDisplayCutTo == null) footnoteDisplayCutTo = (String) getProperty("FOOTNOTE_DICT_DISPLAY_CUT_TO");

		return footnoteDisplayCutTo;
	}
	
	private Boolean hasStrongCodes;
	
	public final boolean hasStrongCodes() {
		
		if (hasStrongCodes == null) {
			
			// The answer is cached after the first call, so later column changes are not seen.
			if (optionsTable == null || optionsTable.hasColumn("STRONGCODES") == false) {
				hasStrongCodes = new Boolean(false);
			} else {
				hasStrongCodes = new Boolean(true);
			}
		}
		
		return hasStrongCodes.booleanValue();
	}
	
	private Boolean oldTestamentHebrewStrong;
	
	public final boolean isOldTestamentHebrewStrong() {
		
		if (oldTestamentHebrewStrong == null) {

			oldTestamentHebrewStrong = (Boolean)getProperty("OLD_TESTAMENT_HEBREW_STRONG");
			
			// A missing property defaults to true, so Old Testament codes get the H prefix.
			if (oldTestamentHebrewStrong == null) oldTestamentHebrewStrong = new Boolean(true);
		}
		
		return oldTestamentHebrewStrong.booleanValue();
	}
	
	public final String strongPrefix(int book) {
		
		// Books numbered below 40 use the Old Testament setting: book 1 gives H by default, book
		// 40 always gives G.
		if (book < 40) {

			return isOldTestamentHebrewStrong() ? "H" : "G";
		}
		else {

			return "G";
		}
	}
	
	private Boolean hasMorphCodes;
	
	public final boolean hasMorphCodes() {
		
		if (hasMorphCodes == null) {
			
			if (optionsTable == null || optionsTable.hasColumn("MORPHCODES") == false) {
				hasMorphCodes = new Boolean(false);
			} else {
				hasMorphCodes = new Boolean(true);
			}
		}
		
		return hasMorphCodes.booleanValue();
	}
	
	private Boolean hasFootnoteCodes;
	
	public final boolean hasFootnoteCodes() {
		
		if (hasFootnoteCodes == null) {
			
			if (optionsTable == null || optionsTable.hasColumn("FOOTNOTECODES") == false) {
				hasFootnoteCodes = new Boolean(false);
			} else {
				hasFootnoteCodes = new Boolean(true);
			}
		}
		
		return hasFootnoteCodes.booleanValue();
	}
	
	public final Version getVerseKey(int row) {
		
		// A row of -1 or past the end yields a 0/0/0 key instead of reading cells.
		if (row != -1 && row < dataTable.getRowCount2()) {
			
			int book = dataTable.getIntegerCell(row, bookColumn);

			int chapter = dataTable.getIntegerCell(row, chapterColumn);

			int verse = dataTable.getIntegerCell(row, verseColumn);
			
			return new Version(book, chapter, verse, null);
		}
		else {

			return new Version(0, 0, 0, null);
		}
	}

	public final int translateRow(int row, SwordBible other) {
		
		Version key = getVerseKey(row);
		
		// Returns the other Bible's row for the same reference, or -1 when it has none.
		return other.findRow(key.book, key.chapter, key.verse);
	}
	
	public final int findVerseRow(int book, int chapter) {
		
		return findRow(book, chapter, 1);
	}
	
	public final int findRow(int book, int chapter, int verse) {

		Version ref = new Version(book, chapter, 1, null);

		ReferenceMatcher matcher = new ReferenceMatcher();
		
//step #1 : use book/chapter row
		
		int bookRow;
		
		// The book table is searched with verse 1, so it finds the row for the chapter as a whole.
		if ((bookRow = SwingHelper.findRow(bookTable, bookTable.indexOfColumn("BOOK"), ref, false, false, matcher, -1, -1)) != -1) {
			
			int startRow = bookTable.getIntegerValue(bookRow, "STARTROWID").intValue();

			// Guesses that verses are contiguous from the chapter start: start 1000, verse 5 gives
			// row 1004.
			int rowIndex = startRow + (verse - 1);
			
			if (rowIndex != -1) {

				int rowBook, rowChapter, rowVerse; rowBook = rowChapter = rowVerse = -1;
				
				int rowCount = dataTable.getRowCount2();
				
				if (rowIndex < rowCount) {
					
					rowBook = dataTable.getIntegerCell(rowIndex, bookColumn);
					
					rowChapter = dataTable.getIntegerCell(rowIndex, chapterColumn);
					
					rowVerse = dataTable.getIntegerCell(rowIndex, verseColumn);
				}
				
				// Rows beyond the table leave the values at -1, which always fails this check.
				if (book != rowBook || chapter != rowChapter || verse != rowVerse) {

					rowIndex = -1;
					
//step #2 : look in salient area					

					for (int r = startRow; r < Math.min(startRow + 200, rowCount); r++) {
						
						int bookAt = dataTable.getIntegerCell(r, bookColumn);

						int chapterAt = dataTable.getIntegerCell(r, chapterColumn);

						int verseAt = dataTable.getIntegerCell(r, verseColumn);
						
						if (book == bookAt && chapter == chapterAt && verse == verseAt) {
							
							return r;
						}
					}
				}
			}
			
			return rowIndex;
		}
		else {

			return -1;
		}
	}
	
	public final int getFirstBook() {
		
		if (bookTable.getRowCount2() == 0) return 1;
		
		return bookTable.getIntegerValue(0, "BOOK").intValue();
	}

	public final int getLastBook() {
		
		if (bookTable.getRowCount2() == 0) return 1;
		
		return bookTable.getIntegerValue(bookTable.getRowCount2() - 1, "BOOK").intValue();
	}

	public final int getLastChapter(final int book) {
		
		// Returns -1 when the book has no chapter 1 row.
		if (findRow(book, 1, 1) == -1) return -1;
		 
		if (book == getLastBook()) {
			
			return bookTable.getIntegerValue(bookTable.getRowCount2() - 1, "CHAPTER").intValue();
		}
		else {
			int nextRow = findRow(book + 1, 1, 1);
			
			// The next book is missing, so this scans the book table in order and keeps the last
			// chapter seen for the book, stopping at the first later book.
			if (nextRow == -1) {
				
				int rowCount = bookTable.getRowCount2();
				
				int lastChapter = -1;
				
				for (int r = 0; r < rowCount; r++) {
					
					int bookAt = bookTable.getIntegerValue(r, "BOOK").intValue();
					
					int chapterAt = bookTable.getIntegerValue(r, "CHAPTER").intValue();
					
					if (book == bookAt) lastChapter = chapterAt;
					
					if (bookAt > book) break;
				}
				
				return lastChapter;
			}
			else
				return dataTable.getIntegerCell(nextRow - 1, chapterColumn);
		}
	}
	
	public final int getChapterRowCount(int book, int chapter) {
		
		Version ref = new Version(book, chapter, 1, null);

		ReferenceMatcher matcher = new ReferenceMatcher();
		
		int row;
		
		if ((row = SwingHelper.findRow(bookTable, bookTable.indexOfColumn("BOOK"), ref, false, false, matcher, -1, -1)) != -1) {
			
			int startRow = bookTable.getIntegerValue(row, "STARTROWID").intValue();

			int endRow;

			// The chapter's end is the next book-table row's start, or one past the last data
			// ROWID: start 500, next start 531 gives 31 rows.
			if (row + 1 <= bookTable.getRowCount2() - 1) {
				
				endRow = bookTable.getIntegerValue(row + 1, "STARTROWID").intValue();
			}
			else {
				
				endRow = dataTable.getIntegerValue(dataTable.getRowCount2() - 1, "ROWID").intValue() + 1;
			}
			
			return endRow - startRow;
		}
		else
			return -1;
	}

	public final boolean isOriginalLanguage() {
		
		return isHebrew() || isGreek();
	}

	public final boolean isGreek() {
		
		String language = getLanguage();
		
		if (language != null && ("gr".equals(language) || "grc".equals(language))) return true;
		
		return false;
	}

	public final boolean isHebrew() {
	
		String language = getLanguage();
		
		if (language != null && ("he".equals(language) || "heb".equals(language))) return true;
		
		return false;
	}

	public final String getDirection() {
		
		// Hebrew is checked first, so a code cannot match both keys.
		if (isHebrew()) return DisplayPreferences.HEBREW_BIBLE_KEY;

		if (isGreek()) return DisplayPreferences.GREEK_BIBLE_KEY;
		
		return DisplayPreferences.BIBLE_KEY;
	}

	@Override
	public final String getModuleKey() {

		return getBibleType();
	}
}
