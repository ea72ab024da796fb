/*
 * Serves a concordance module from three row sets: a word table of distinct words, a data table
 * whose rows hold word-id arrays, capital positions and reference columns, and a row-id table
 * listing the data rows that contain each word. resolveColumns must run after the tables are
 * assigned, because every lookup below uses the column indexes it fills, which otherwise stay -1.
 * formatTextWith rebuilds a row's text from its word ids, inserting spaces and applying capitals.
 * applyFilters runs search patterns against the word list or the row text, records the matching
 * data rows in each pattern's primaryResults, and marks each pattern applied so later passes skip
 * it.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.ScopedMap;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import java.util.HashMap;

public class ConcordanceResults extends ModuleBase {
	public SqlRowSet wordTable; 
	
	public SqlRowSet dataTable; 
	
	public SqlRowSet rowIdTable; 
	
	protected int wordIdColumn = -1; 
	
	private int wordIndexColumn = -1; 
	
	private int rowIdColumn = -1; 
	
	protected int wordScriptColumn = -1; 
	
	private int capitalsColumn = -1; 
	
	protected int codeColumn = -1; 
	
	protected int bookColumn = -1; 
	
	protected int chapterColumn = -1; 
	
	protected int verseColumn = -1; 
	
	protected int strongCodeColumn = -1; 
	
	protected int dictionaryColumn = -1; 
	
	protected int glossColumn = -1; 
	
	private HashMap wordCache; 
	
	private boolean cacheStale = true; 
	
	private WordComparator comparator; 

	/**
	 * Each index is refreshed only when its table is non-null, so a missing table leaves its index
	 * at -1. The word table and the data table are both read through a "WORDSCRIPT" column.
	 */
	public final void resolveColumns() {
		if (wordTable != null) {
			wordIndexColumn = wordTable.indexOfColumn("WORDSCRIPT");
		}
		if (rowIdTable != null) {
			rowIdColumn = rowIdTable.indexOfColumn("ROWIDS");
		}
		if (dataTable != null) {
			wordScriptColumn = dataTable.indexOfColumn("WORDSCRIPT");
			capitalsColumn = dataTable.indexOfColumn("CAPITALS");
			codeColumn = dataTable.indexOfColumn("CODE");
			bookColumn = dataTable.indexOfColumn("BOOK");
			chapterColumn = dataTable.indexOfColumn("CHAPTER");
			verseColumn = dataTable.indexOfColumn("VERSE");
		}
	}

	/**
	 * Applies a fixed chain of literal replacements in order; WordComparator and the
	 * accent-insensitive fallback in applyFilters compare words in this form.
	 */
	public static String normalizeText(String text) {
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		text = SwingHelper.replaceAll(text, "", "");
		return text;
	}

	@Override
	public void close() {
		if (wordTable != null) {
			wordTable.backingFile.clearRowCache();
		}
		if (dataTable != null) {
			dataTable.backingFile.clearRowCache();
		}
		if (rowIdTable != null) {
			rowIdTable.backingFile.clearRowCache();
		}
	}

	@Override
	public final Object getProperty(String name) {
		// Delegates to the data table, so dataTable must be set before this is called.
		return dataTable.getProperty(name);
	}

	@Override
	public final String getTextRange(int startIndex, int maxLength) {
		// A null word index means no per-word positions are reported.
		return formatTextWith(startIndex, maxLength, null);
	}

	/**
	 * Word ids arrive either as short[] (read unsigned, so a stored -1 becomes 65535) or as int[].
	 * Id 0 is an empty word and suppresses the space on both sides of it. A maxLength of -1
	 * disables truncation. When wordIndex is non-null, it receives every word and space together
	 * with the builder.
	 */
	public final String formatTextWith(int startIndex, int maxLength, WordIndex wordIndex) {
		String allDelims = getAllDelims();
		short[] shortIds = null;
		int[] intIds = null;
		boolean wordIdShort = false;
		int wordIdCount = 0;
		if (startIndex == -1) {
			return "";
		}
		Object rawWordIds;
		if ((rawWordIds = dataTable.getCellValue(startIndex, wordIdColumn)) instanceof short[]) {
			wordIdShort = true;
			shortIds = (short[])rawWordIds;
			wordIdCount = shortIds.length;
		} else {
			intIds = (int[])rawWordIds;
			wordIdCount = intIds.length;
		}
		short[] capShorts = (short[])dataTable.getCellValue(startIndex, capitalsColumn);
		// Structure version "1.0" also suppresses the space that would follow an opening bracket
		// or a hyphen.
		boolean oldDriverMode = "1.0".equals(getStructVersion());
		// Starts with room for about four characters per word.
		StringBuilder resultBuilder = new StringBuilder(wordIdCount << 2);
		int prevId = -1;
		String prevWord = "";
		int capIndex = 0;
		// cacheStale starts true and this class never clears it, so a fresh map is built on each
		// call; the cache only spares repeated lookups of an id within one row.
		if (cacheStale || wordCache == null) {
			wordCache = new HashMap(wordIdCount / 5);
		}
		for (int i = 0; i < wordIdCount; i++) {
			int wordId;
			if (wordIdShort) {
				short shortId;
				wordId = (shortId = shortIds[i]) & 0xffff;
			} else {
				wordId = intIds[i];
			}
			String word = null;
			if ((word = (String)wordCache.get(wordId)) == null) {
				// Id 0 is never looked up in the word table and maps to an empty word.
				if (wordId == 0) {
					word = "";
				} else {
					word = wordTable.getStringCell(wordId, wordIndexColumn);
				}
				wordCache.put(wordId, word);
			}
			// A delimiter is a single character found in getAllDelims(), and it gets no space
			// before it, so "word" followed by "," gives "word," rather than "word ,".
			boolean isDelim = word.length() == 1 && allDelims.indexOf(word) != -1;
			boolean addSpace = false;
			if (i != 0) {
				if (wordId != 0 && prevId != 0) {
					addSpace = true;
					if (isDelim) {
						addSpace = false;
					} else if (oldDriverMode) {
						if ("(".equals(prevWord) || "[".equals(prevWord) || "{".equals(prevWord) || "-".equals(prevWord)) {
							addSpace = false;
						}
					}
				}
			}
			if (addSpace) {
				resultBuilder.append(" ");
				if (wordIndex != null) {
					// The inserted space is reported with word id -1.
					wordIndex.addWord(i, -1, " ", resultBuilder);
				}
			}
			// capital positions are sorted, so the scan resumes where it stopped
			boolean useCap = false;
			int capPos;
			// Capital positions are unsigned shorts compared with the word position i; a hit
			// uppercases the word's first character.
			for (int capIdx = capIndex; capIdx < capShorts.length; capIdx++) {
				capIndex = capIdx;
				short capShort;
				if ((capPos = (capShort = capShorts[capIdx]) & 0xffff) == i) {
					useCap = true;
					break;
				} else if (capPos > i) {
					break;
				}
			}
			if (useCap) {
				// An empty word, such as the one for id 0, has no first letter to capitalise.
				if (word.length() != 0) {
					word = new StringBuilder(String.valueOf(word.substring(0, 1).toUpperCase())).append(word.substring(1)).toString();
				}
			}
			resultBuilder.append(word);
			if (wordIndex != null) {
				wordIndex.addWord(i, wordId, word, resultBuilder);
			}
			prevId = wordId;
			prevWord = word;
			// For example, with maxLength 10 and 12 characters built, the first 10 characters are
			// kept and ".." is appended.
			if (maxLength != -1 && resultBuilder.length() > maxLength) {
				String truncated = new StringBuilder(String.valueOf(resultBuilder.substring(0, maxLength))).append("..").toString();
				truncated = SwingHelper.replaceAll(truncated, "&&", "; ");
				return truncated;
			}
		}
		if (wordIndex != null) {
			// A final call with position -1 marks the end of the text.
			wordIndex.addWord(-1, -1, " ", resultBuilder);
		}
		String finalText = resultBuilder.toString();
		finalText = SwingHelper.replaceAll(finalText, "&&", "; ");
		// These two replacements run only on the full text, not on truncated output.
		finalText = SwingHelper.replaceAll(finalText, "", "");
		finalText = SwingHelper.replaceAll(finalText, "", "");
		return finalText;
	}

	@Override
	public String toString() {
		// If building the label throws, the exception is printed and "*" is returned.
		String displayText = "*";
		try {
			displayText = new StringBuilder(String.valueOf(getModuleKey())).append(": ").append(dataTable.description).toString();
		} catch (Exception caughtEx) {
			Exception ex = caughtEx;
			SwingHelper.printDeveloperStack(caughtEx);
		}
		return displayText;
	}

	@Override
	public final int getEntryCount() {
		return dataTable.getRowCount2();
	}

	@Override
	public final int getChapterCount() {
		// One less than the row count, which applyFilters uses as the highest row index it
		// searches.
		return dataTable.getRowCount2() - 1;
	}

	@Override
	public final ResultCell getEntryAt(int index) {
		ResultCellView cell = null;
		cell = new ResultCellView();
		cell.bind(this, index);
		return (ResultCell)cell;
	}

	public final WordComparator getComparator() {
		// Built on the first call from the three delimiter sets and reused afterwards.
		if (comparator == null) {
			comparator = new WordComparator(getNonSearchableDelims(), getSearchableDelims(), getAllDelims());
		}
		return comparator;
	}

	/**
	 * SwingHelper.findRow locates the start row with the word comparator, and rows are then walked
	 * forward. The scan stops at the first non-matching row and also right after the first match
	 * is added, so the result holds at most one entry. matchFirst compares a case-insensitive
	 * prefix as long as searchWord; otherwise the whole word must match, ignoring case.
	 */
	public final ObjectStack findMatches(String searchWord, boolean matchFirst, int limit) {
		WordComparator wordComparator = getComparator();
		int searchKey = wordIndexColumn;
		String searchExpression = searchWord;
		int startRow = SwingHelper.findRow(wordTable, searchKey, searchExpression, false, matchFirst, wordComparator, -1, -1);
		int rowCount = wordTable.getRowCount2();
		ObjectStack matchList = new ObjectStack();
		for (int rowIdx = startRow; rowIdx < rowCount; rowIdx++) {
			NumberedName rowNames = getWordEntry(rowIdx);
			// An index past the table yields a null name, which ends the scan.
			if ((rowNames.name != null) == false) {
				break;
			}
			boolean isMatch = false;
			if (matchFirst) {
				String searchKey_ = SwingHelper.firstChars(rowNames.name, searchWord.length());
				if (searchKey_.equalsIgnoreCase(searchWord)) {
					isMatch = true;
				}
			} else if (rowNames.name.equalsIgnoreCase(searchWord)) {
				isMatch = true;
			}
			if (isMatch) {
				matchList.add(rowNames);
				if (matchList.size() > 0) {
					break;
				}
			} else {
				break;
			}
		}
		return matchList;
	}

	/**
	 * Outside 0 to rowCount-1, the entry keeps its defaults and a null name. Otherwise number is
	 * the index, name is the word, and subNumber is 3.
	 */
	public final NumberedName getWordEntry(int index) {
		boolean indexIsValid = false;
		NumberedName wordEntry = new NumberedName();
		indexIsValid = true;
		int testIdx = index;
		if (testIdx < 0) {
			indexIsValid = false;
		} else {
			if (testIdx >= this.wordTable.getRowCount2()) {
				indexIsValid = false;
			}
		}
		if (indexIsValid) {
			wordEntry.number = index;
			wordEntry.name = wordTable.getStringCell(index, wordIndexColumn);
			wordEntry.subNumber = 3;
		}
		return wordEntry;
	}

	/**
	 * Lists the data rows that contain word row index. They are stored as unsigned 16-bit values,
	 * so only rows 0 to 65535 can be expressed.
	 */
	private ObjectStack getRowIds(int index) {
		int i = 0;
		short[] wordIds = (short[])rowIdTable.getCellValue(index, rowIdColumn);
		ObjectStack idList = new ObjectStack(wordIds.length);
		for (i = 0; i < wordIds.length; i++) {
			short rawId;
			int wordId = (rawId = wordIds[i]) & 0xffff;
			idList.add(new Integer(wordId));
		}
		return idList;
	}

	/**
	 * Decodes ids the same way formatTextWith does, returning them boxed in order.
	 */
	public final ObjectStack getWordIds(int index) {
		boolean wordIdIsShort = false;
		int wordIdCount = 0;
		int i = 0;
		Object rawWordIds = dataTable.getCellValue(index, wordIdColumn);
		short[] shortIds = null;
		int[] intIds = null;
		if (rawWordIds instanceof short[]) {
			wordIdIsShort = true;
			shortIds = (short[])rawWordIds;
			wordIdCount = shortIds.length;
		} else {
			intIds = (int[])rawWordIds;
			wordIdCount = intIds.length;
		}
		ObjectStack idList = new ObjectStack(wordIdCount);
		for (i = 0; i < wordIdCount; i++) {
			int wordId;
			if (wordIdIsShort) {
				short rawId;
				wordId = (rawId = shortIds[i]) & 0xffff;
			} else {
				wordId = intIds[i];
			}
			idList.add(new Integer(wordId));
		}
		return idList;
	}

	@Override
	public final void renderRange(ScopedMap scopeMap, int fromIndex, int toIndex) {
		for (int index = fromIndex; index <= toIndex; index++) {
			scopeMap.put(new Integer(index), null);
		}
	}

	@Override
	public final int getEntryIndex(int index) {
		return index;
	}

	@Override
	public final int getLength(int index) {
		return index;
	}

	@Override
	public final void applyFilters(SearchOptions options, SearchPattern[] patterns) {
		int patternCount = patterns.length;
		SwordBible bibleThis = null;
		if (this instanceof SwordBible) {
			bibleThis = (SwordBible)this;
			// For a Bible module, the location is forced to "WHERETEXT".
			options.location = "WHERETEXT";
		}
		int minResult = 0;
		// By default the range is every row from 0 to rowCount-1.
		int maxResult = this.getChapterCount();
		boolean filterHebrew = false;
		boolean filterGreek = false;
		if (this instanceof SwordBible) {
			filterHebrew = ((SwordBible)this).isHebrew();
			filterGreek = ((SwordBible)this).isGreek();
		}
		// the row of book 40, chapter 1 splits the "OLD" and "NEW" scopes
		int booksOffset = -1;
		if (bibleThis != null) {
			// For example, if findVerseRow(40, 1) returns 23145, "OLD" covers rows 0 to 23144 and
			// "NEW" covers 23145 to the end. A result of -1 leaves the full range.
			booksOffset = ((SwordBible)this).findVerseRow(40, 1);
			if (!"ENTIRE".equals(options.scope)) {
				if ("OLD".equals(options.scope)) {
					if (booksOffset != -1) {
						maxResult = booksOffset - 1;
					}
				} else if ("NEW".equals(options.scope)) {
					if (booksOffset != -1) {
						minResult = booksOffset;
					}
				}
			}
		}
		if (bibleThis != null) {
			for (int filterIdx = 0; filterIdx < patternCount; filterIdx++) {
				// The aux row holding this Strong code supplies, in its ROWIDS cell, the data rows
				// to record.
				if (patterns[filterIdx].boundModule == this && patterns[filterIdx].isStrongNumber && !patterns[filterIdx].applied) {
					patterns[filterIdx].applied = true;
					Integer number = new Integer(patterns[filterIdx].strongNumber);
					int row;
					// The found row must also lie within the aux table's bounds.
					if ((row = SwingHelper.findRowByValue(((SwordBible)this).auxTable, ((SwordBible)this).auxTable.indexOfColumn("STRONGCODE"), number)) >= 0
							&& row <= ((SwordBible)this).auxTable.getRowCount2() - 1) {
						short[] wordIds = (short[])((SwordBible)this).auxTable.getValueAt(row, "ROWIDS");
						for (int idIdx = 0; idIdx < wordIds.length; idIdx++) {
							short rawId;
							Integer rowIdx;
							if ((rowIdx = new Integer((rawId = wordIds[idIdx]) & 0xffff)).intValue() >= minResult
									&& rowIdx.intValue() <= maxResult) {
								boolean inRange = true;
								if (patterns[filterIdx].strongPrefix.equals("")) {
									if (booksOffset != -1 && rowIdx.intValue() >= booksOffset) {
										inRange = false;
									}
								} else if (patterns[filterIdx].strongPrefix.equals("")) {
									if (((SwordBible)this).isOldTestamentHebrewStrong()) {
										if (booksOffset != -1 && rowIdx.intValue() <= booksOffset - 1) {
											inRange = false;
										}
									} else if (booksOffset != -1 && rowIdx.intValue() >= booksOffset) {
										inRange = false;
									}
								}
								// The containsKey check leaves an existing entry untouched.
								if (inRange && !patterns[filterIdx].primaryResults.containsKey(rowIdx)) {
									patterns[filterIdx].primaryResults.put(rowIdx, null);
								}
							}
						}
					}
				}
			}
		}
		if (options.isWhereText() && !options.isWordPortion()) {
			int filterIdx = 0;
			filterIdx = 0;
			while (filterIdx < patternCount) {
				// Skips patterns bound elsewhere, Hebrew or Greek modules, exact-match patterns
				// and patterns already applied; the final pass handles what is skipped here.
				if (patterns[filterIdx].boundModule != this || filterHebrew || filterGreek || patterns[filterIdx].exactMatch || patterns[filterIdx].applied) {
					filterIdx++;
					continue;
				}
				patterns[filterIdx].applied = true;
				String patternText = patterns[filterIdx].query;
				int startResultIdx = 0;
				// Unless accents are ignored, the scan starts at the first word that begins with
				// the query; otherwise it starts at row 0.
				if (!options.isWithoutAccents()) {
					ObjectStack nameList;
					if ((nameList = this.findMatches(patternText, true, 1)).size() != 0) {
						NumberedName name;
						startResultIdx = (name = (NumberedName)nameList.get(0)).number;
					}
				}
				if (startResultIdx >= 0) {
					// Raises the cache for the sequential scan and resets it to 0 when the scan
					// ends.
					wordTable.backingFile.setCacheCapacity(4000);
					int rowCount2 = this.wordTable.getRowCount2();
					int i = 0;
					int j = 0;
					for (i = startResultIdx; i < rowCount2; i++) {
						boolean isMatch = false;
						String nameText = null;
						nameText = SearchPattern.transformText(options, this.getWordEntry(i).name, filterHebrew, filterGreek);
						isMatch = false;
						if (patterns[filterIdx].matches(nameText)) {
							// secondaryResults keeps the word-table row that matched, and
							// primaryResults keeps the data rows that use that word.
							patterns[filterIdx].secondaryResults.put(new Integer(i), null);
							ObjectStack rowIds = this.getRowIds(i);
							for (j = 0; j < rowIds.size(); j++) {
								Integer rowIdx = (Integer)rowIds.get(j);
								boolean inRange = false;
								if (rowIdx.intValue() >= minResult && rowIdx.intValue() <= maxResult) {
									inRange = true;
								}
								if (inRange) {
									if (!patterns[filterIdx].primaryResults.containsKey(rowIdx)) {
										patterns[filterIdx].primaryResults.put(rowIdx, null);
									}
								}
							}
							isMatch = true;
						}
						if (!options.isWithoutAccents()) {
							// the word list is sorted, so the scan stops after the last similar word
							if (isMatch == false) {
								// When the direct match fails, the normalized forms are compared
								// according to the word mode; a word that fails both ends the
								// scan. With accents ignored, the scan runs to the last word.
								String pattern2 = normalizeText(patterns[filterIdx].query);
								String text2 = normalizeText(nameText);
								if (options.isWordExact()) {
									isMatch = text2.equals(pattern2);
								} else if (options.isWordStart()) {
									isMatch = text2.startsWith(pattern2);
								} else if (options.isWordPortion()) {
									isMatch = text2.indexOf(pattern2) != -1;
								}
							}
							if (isMatch) {
								continue;
							}
							break;
						}
					}
					wordTable.backingFile.setCacheCapacity(0);
				}
				filterIdx++;
			}
		}
		// For non-text locations, every data row in range is read and tested against each
		// remaining pattern.
		if (!options.isWhereText()) {
			boolean hasFilter = false;
			for (int i = 0; i < patternCount; ++i) {
				if (patterns[i].boundModule == this && !patterns[i].applied) {
					hasFilter = true;
					break;
				}
			}
			if (hasFilter) {
				for (int i = minResult; i <= maxResult; ++i) {
					ResultCell cell = this.getEntryAt(i);
					String cellText;
					// A code search matches the string form of the row's value; any other location
					// matches the row text.
					if (options.isWhereCode()) {
						cellText = cell.getValue().toString();
					} else {
						cellText = cell.getText();
					}
					// For transliteration on a DatabaseInfo module, isRowVisible chooses the
					// Hebrew or the Greek transform for each row.
					if (options.isWhereTransliteration() && this instanceof DatabaseInfo) {
						if (((DatabaseInfo)this).isRowVisible(i)) {
							filterHebrew = true;
							filterGreek = false;
						} else {
							filterHebrew = false;
							filterGreek = true;
						}
					}
					cellText = SearchPattern.transformText(options, cellText, filterHebrew, filterGreek);
					for (int j2 = 0; j2 < patternCount; ++j2) {
						Integer key;
						if (patterns[j2].boundModule == this && !patterns[j2].applied && patterns[j2].matches(cellText)
								&& (key = new Integer(i)).intValue() >= minResult && key.intValue() <= maxResult
								&& !patterns[j2].primaryResults.containsKey(key)) {
							patterns[j2].primaryResults.put(key, null);
						}
					}
				}
			}
			// Every remaining bound pattern is marked applied, even one that matched nothing.
			for (int i = 0; i < patternCount; ++i) {
				if (patterns[i].boundModule == this && !patterns[i].applied) {
					patterns[i].applied = true;
				}
			}
		}
		// Catches any pattern still unapplied, such as exact-match or Hebrew/Greek ones, by
		// testing every word in the word table.
		boolean filterPending = false;
		for (int i = 0; i < patternCount; ++i) {
			if (patterns[i].boundModule == this && !patterns[i].applied) {
				filterPending = true;
				break;
			}
		}
		if (filterPending) {
			wordTable.backingFile.setCacheCapacity(4000);
			int rowCount2 = this.wordTable.getRowCount2();
			for (int i = 0; i < rowCount2; i++) {
				String nameText = SearchPattern.transformText(options, this.getWordEntry(i).name, filterHebrew, filterGreek);
				for (int filterIdx = 0; filterIdx < patternCount; filterIdx++) {
					if (patterns[filterIdx].boundModule == this && !patterns[filterIdx].applied && patterns[filterIdx].matches(nameText)) {
						patterns[filterIdx].secondaryResults.put(new Integer(i), null);
						ObjectStack rowIds = this.getRowIds(i);
						for (int j2 = 0; j2 < rowIds.size(); j2++) {
							Integer rowIdx = (Integer)rowIds.get(j2);
							if (rowIdx.intValue() >= minResult && rowIdx.intValue() <= maxResult
									&& !patterns[filterIdx].primaryResults.containsKey(rowIdx)) {
								patterns[filterIdx].primaryResults.put(rowIdx, null);
							}
						}
					}
				}
			}
			wordTable.backingFile.setCacheCapacity(0);
			for (int i2 = 0; i2 < patternCount; ++i2) {
				if (patterns[i2].boundModule == this && !patterns[i2].applied) {
					patterns[i2].applied = true;
				}
			}
			return;
		}
	}
}
