/*
 * Orders words so that single characters from the mark and vowel sets stand apart from ordinary
 * words. A lone vowel character sorts before any ordinary word and a lone mark character after it;
 * two such characters are ordered by their positions in sortOrder. Other strings are compared
 * after normalizeText and lower-casing, and non-string pairs go to SwingHelper.compareValues.
 */
package unnamed;

import app.ui.SwingHelper;
import java.util.Comparator;

public class WordComparator implements Comparator {
	private String vowelChars = ""; 
	
	private String markChars = ""; 
	
	private String sortOrder = ""; 

	public WordComparator() {
	}

	public WordComparator(String vowelChars, String markChars, String sortOrder) {
		this.vowelChars = vowelChars;
		this.markChars = markChars;
		this.sortOrder = sortOrder;
	}

	public int compare(Object initialValue, Object testValue) {
		String initialValueString = "";
		boolean initialIsMark = false;
		boolean initialIsVowel = false;
		if (initialValue instanceof String) {
			if (testValue instanceof String) {
				initialValueString = (String)initialValue;
				String testString = (String)testValue;
				initialIsVowel = false;
				initialIsMark = false;
				boolean testIsVowel = false;
				boolean testIsMark = false;
				// The vowel check runs second, so a character found in both sets is classed as a
				// vowel and not a mark.
				if (initialValueString.length() == 1 && markChars.indexOf(initialValueString) != -1) {
					initialIsVowel = true;
					initialIsMark = true;
				}
				if (initialValueString.length() == 1 && vowelChars.indexOf(initialValueString) != -1) {
					initialIsVowel = true;
					initialIsMark = false;
				}
				if (testString.length() == 1 && markChars.indexOf(testString) != -1) {
					testIsVowel = true;
					testIsMark = true;
				}
				if (testString.length() == 1 && vowelChars.indexOf(testString) != -1) {
					testIsVowel = true;
					testIsMark = false;
				}
				// For example, a lone vowel character against "abc" returns -1, and a lone mark
				// character returns 1.
				if (initialIsVowel && !testIsVowel) {
					if (initialIsMark) {
						return 1;
					}
					return 0 - 1;
				}
				if (!initialIsVowel && testIsVowel) {
					if (testIsMark) {
						return 0 - 1;
					}
					return 1;
				}
				if (initialIsVowel && testIsVowel) {
					// Characters missing from sortOrder get -1, so they sort before listed
					// characters and equal to each other.
					int orderIndex = sortOrder.indexOf(initialValueString);
					int index;
					if ((index = sortOrder.indexOf(testString)) == orderIndex) {
						return 0;
					}
					if (orderIndex < index) {
						return 0 - 1;
					}
					return 1;
				}
				initialValueString = ConcordanceResults.normalizeText(initialValueString).toLowerCase();
				testString = ConcordanceResults.normalizeText(testString).toLowerCase();
				return initialValueString.compareTo(testString);
			}
		}
		return SwingHelper.compareValues(initialValue, testValue);
	}

	@Override
	public boolean equals(Object test) {
		return test == this;
	}
}
