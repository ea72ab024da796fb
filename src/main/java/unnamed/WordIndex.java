/*
 * Collects the tokens of one result row together with their Strong codes. The constructor creates
 * empty stacks and, when the owner is a SwordBible with Strong codes, loads that row's word
 * numbers and codes. It then hands itself to the owner's formatTextWith for the row, and tokens
 * are recorded through addWord. positions, words and entries are parallel stacks: addWord appends
 * to all three, and each filter removes the same index from each. Callers can then lowercase the
 * words or drop delimiters, duplicates or frequent words.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.ScopedSet;

public class WordIndex {
    /**
     * At index i, positions holds the Integer wordId, words holds the token text and entries holds
     * its Match.
     */
    public ObjectStack positions;
    public ObjectStack words;
    public ObjectStack entries;
    /**
     * Parallel arrays in which wordNumbers[i] is the word ordinal that strongCodes[i] belongs to.
     * The scan in addWord stops at the first larger ordinal, so the ordinals must be in ascending
     * order.
     */
    public byte[] wordNumbers;
    public short[] strongCodes;
    /**
     * The index into entries of the last non-delimiter token since the previous space, or -1 if
     * there is none.
     */
    private int lastWordIndex;
    /**
     * The ordinal of the current space-separated word, which addWord increments on each " " token.
     */
    private int wordOrdinal;
    final ConcordanceResults owner;

    /**
     * A wordId of -1 records nothing. Even then, a " " token still advances the word ordinal.
     */
    public void addWord(int tokenIndex, int wordId, String word, StringBuilder text) {
        if (wordId != -1) {
            this.positions.add(new Integer(wordId));
            this.words.add(word);
            final Match match = new Match(this.owner);
            this.entries.add(match);
            match.position = this.wordOrdinal;
            match.text = word;
            // A single character found in the owner's delimiters never becomes the word that
            // receives Strong codes.
            final boolean isDelimiter = word.length() == 1 && this.owner.getAllDelims().indexOf(word) != -1;
            if (!isDelimiter) {
                // tokenIndex must equal the new Match's index in entries, because the Match is
                // later looked up by that index.
                this.lastWordIndex = tokenIndex;
            }
        }
        if (" ".equals(word)) {
            if (this.lastWordIndex != -1) {
                if (this.wordNumbers != null) {
                    // attach the Strong codes belonging to the current word ordinal
                    final Match match2 = (Match) this.entries.get(this.lastWordIndex);
                    // For example, with wordNumbers {1,2,2,4} at ordinal 2, the codes at indices 1
                    // and 2 are added and the loop stops at the value 4.
                    for (int i = 0; i < this.strongCodes.length; ++i) {
                        final byte wn = this.wordNumbers[i];
                        // The masks read the values as unsigned, so a stored byte of -56 means
                        // ordinal 200 and a short of -1 means code 65535.
                        final int intValue = wn & 0xFF;
                        if (intValue > this.wordOrdinal) {
                            break;
                        }
                        if (intValue == this.wordOrdinal) {
                            final int strongCode = this.strongCodes[i] & 0xFFFF;
                            match2.positions.add(new Integer(strongCode));
                        }
                    }
                }
                // The reset means a run of spaces attaches codes only once, while each space still
                // advances the ordinal.
                this.lastWordIndex = -1;
            }
            ++this.wordOrdinal;
        }
    }

    public WordIndex(ConcordanceResults results, int row) {
        this.owner = results;
        this.positions = null;
        this.words = null;
        this.entries = null;
        this.wordNumbers = null;
        this.strongCodes = null;
        this.lastWordIndex = -1;
        // Ordinals start at 1, so a wordNumbers value of 0 never matches.
        this.wordOrdinal = 1;
        if (results.dataTable.hasColumn("BOOK")) {
            results.dataTable.getIntegerCell(row, results.bookColumn).intValue();
            results.dataTable.getIntegerCell(row, results.chapterColumn).intValue();
            results.dataTable.getIntegerCell(row, results.verseColumn).intValue();
        }
        this.positions = new ObjectStack();
        this.words = new ObjectStack();
        this.entries = new ObjectStack();
        // Strong data is loaded only for SwordBible owners whose hasStrongCodes returns true.
        // Otherwise wordNumbers stays null and addWord skips code attachment.
        if (results instanceof SwordBible) {
            final SwordBible swordBible = (SwordBible) results;
            if (swordBible.hasStrongCodes()) {
                this.wordNumbers = (byte[]) swordBible.optionsTable.getValueAt(row, "WORDNUMBERS");
                this.strongCodes = (short[]) swordBible.optionsTable.getValueAt(row, "STRONGCODES");
            }
        }
        // This call must come last, after the stacks and Strong arrays are set, because this
        // object is handed over for the row.
        results.formatTextWith(row, -1, this);
    }

    public void lowercaseWords() {
        for (int i = 0; i < this.words.size(); ++i) {
            String s = (String) this.words.get(i);
            s = s.toLowerCase();
            this.words.set(i, s);
        }
    }

    /**
     * Keeps the first occurrence of each exact, case-sensitive text. The inner loop runs
     * backwards, so removals do not shift indices it still has to visit. Call lowercaseWords first
     * to merge words that differ only in case.
     */
    public void removeDuplicates() {
        for (int i = 0; i < this.words.size(); ++i) {
            final String s = (String) this.words.get(i);
            for (int j = this.words.size() - 1; j > i; --j) {
                final String s2 = (String) this.words.get(j);
                if (s.equals(s2)) {
                    this.words.remove(j);
                    this.positions.remove(j);
                    if (this.entries != null) {
                        this.entries.remove(j);
                    }
                }
            }
        }
    }

    public void removeDelimiters() {
        // Walks backwards, so removing index i leaves the lower indices still to visit unchanged.
        // The character list equals ModuleBase's two default sets joined, not the owner's
        // getAllDelims, and empty tokens are removed as well.
        for (int i = this.words.size() - 1; i >= 0; --i) {
            String s = (String) this.words.get(i);
            if (s.length() == 1 && " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".indexOf(s) != -1) {
                this.words.remove(i);
                this.positions.remove(i);
                if (this.entries != null) {
                    this.entries.remove(i);
                }
            }
            if (s.length() == 0) {
                this.words.remove(i);
                this.positions.remove(i);
                if (this.entries != null) {
                    this.entries.remove(i);
                }
            }
        }
    }

    public void filterStopWords(ScopedSet set, int n) {
        for (int i = this.words.size() - 1; i >= 0; --i) {
            final String s = (String) this.words.get(i);
            final int intValue = (Integer) this.positions.get(i);
            Integer value;
            // Without a set, a word is dropped when the COUNT in the owner's rowIdTable at its
            // position id exceeds 1000. With a set, a lowercase hit counts as 1001 and is dropped,
            // while a miss counts as 0 and is kept.
            if (set == null) {
                value = this.owner.rowIdTable.getIntegerValue(intValue, "COUNT");
            } else {
                value = new Integer(0);
                if (set.contains(s.toLowerCase())) {
                    value = new Integer(1001);
                }
            }
            if (value > 1000) {
                this.words.remove(i);
                this.positions.remove(i);
                if (this.entries != null) {
                    this.entries.remove(i);
                }
            }
        }
    }
}
