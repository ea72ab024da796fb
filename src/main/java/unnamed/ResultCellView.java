/*
 * Reads one row of a ConcordanceResults module chosen by bind. Only the code value is cached, and
 * bind clears it so the same view can be rebound to another row. Text, words and etymologies are
 * read again on each call.
 */
package unnamed;

public final class ResultCellView implements ResultCell {
	private ConcordanceResults source; 
	
	private int rowIndex; 
	
	private Object value = null; 
	
	private String reference = null; 
	
	private String words = null; 

	public final void bind(ModuleBase newSource, int index) {
		// The cast fails unless newSource is a ConcordanceResults.
		source = (ConcordanceResults)newSource;
		rowIndex = index;
		value = null;
	}

	public final Object getValue() {
		// A module without a code column has no value.
		if (source.codeColumn == -1) {
			return null;
		}
		return value != null ? value : (value = source.dataTable.getCellValue(rowIndex, source.codeColumn));
	}

	public final String getText() {
		// For a loaded Lexicon, the reference is the formatted book name followed by "
		// chapter:verse", for example " 3:16" after the name; otherwise it is the WORDSCRIPT cell.
		if (source instanceof Lexicon) {
			if (((Lexicon)source).isLoaded()) {
				Integer book = ((Lexicon)source).itemVerseParentStore.getIntegerValue(rowIndex, "BOOK");
				Integer chapter = ((Lexicon)source).itemVerseParentStore.getIntegerValue(rowIndex, "CHAPTER");
				Integer verse = ((Lexicon)source).itemVerseParentStore.getIntegerValue(rowIndex, "VERSE");
				reference = new StringBuilder(String.valueOf(BibleSession.instance.getBookNameFormatted(book.intValue(), true, true))).append(" ").append(chapter).append(":").append(verse).toString();
				return reference;
			}
		}
		reference = source.dataTable.getStringCell(rowIndex, source.wordScriptColumn);
		return reference;
	}

	public final String getWords() {
		words = source.getTextRange(rowIndex, -1);
		return words;
	}

	public final String getFormattedText(int formatOptions) {
		// formatOptions is passed as the maximum length, so -1 returns the full text.
		String text = source.getTextRange(rowIndex, formatOptions);
		return text;
	}

	public final String getEtymologyFrom() {
		String etymology = source.dataTable.getStringValue(rowIndex, "ETYMOLOGY_FROM");
		return etymology;
	}

	public final String getEtymologyTo() {
		String etymology = source.dataTable.getStringValue(rowIndex, "ETYMOLOGY_TO");
		return etymology;
	}
}
