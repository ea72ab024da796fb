package unnamed;

import java.util.regex.Pattern;

import app.ui.ObjectStack;
import app.ui.ScopedMap;
import app.ui.SwingHelper;

// Helper class with compilation and matching routines
public final class SearchPattern {

  // cached instances
  private static Transliterator initHelper; // also marks whether the tables below are loaded
  /**
   * Shared by every instance and by the static transformText. The first constructor call fills
   * them once.
   */
  private static Transliterator plainHelper = new Transliterator();
  private static Transliterator strongHelper = new Transliterator();
  private static Transliterator crossRefHelper = new Transliterator();
  private static Transliterator hebrewHelper = new Transliterator();

  private static HebrewTransliterator strongNormalizer = new HebrewTransliterator();
  private static HebrewTransliterator hungarianStrongNormalizer = new HebrewTransliterator();
  private static HebrewTransliterator hungarianHebrewNormalizer = new HebrewTransliterator();
  private static HebrewTransliterator hebrewNormalizer = new HebrewTransliterator();


  // fields
  public String query;
  public int strongNumber = 0;
  public Pattern pattern;
  public boolean isStrongNumber = false;
  public String strongPrefix = "";

  public ScopedMap primaryResults;
  public ScopedMap secondaryResults;
  public boolean exactMatch = false;

  public boolean applied = false;

  public ObjectStack matchedVerses;

  public ModuleBase boundModule = null;


  // constructor
  public SearchPattern(String query) {
    this.matchedVerses = new ObjectStack();
    this.boundModule = null;

    // remember query
    this.query = query;

    // one-time initialization of all translation tables
    if (SearchPattern.initHelper == null) {
      // This is set before the loads below. If one of those loads throws, later constructors skip
      // the whole block and the tables stay only partly loaded.
      SearchPattern.initHelper = new Transliterator();
      SearchPattern.initHelper.loadGreekPolytonic();
      SearchPattern.plainHelper.loadGreek();
      SearchPattern.strongHelper.loadPresentationForms(true);
      SearchPattern.hebrewHelper.loadHebrewConsonants();
      SearchPattern.crossRefHelper.loadHebrewLettersAndPoints();
      SearchPattern.strongNormalizer.prepare();
      SearchPattern.hungarianStrongNormalizer.prepareVariant();
      SearchPattern.hungarianHebrewNormalizer.resetCache();
      SearchPattern.hebrewNormalizer.resetState();
    }
  }


  // converts the regular expression into an SQL LIKE pattern
  public final String toLikePattern() {
    String likeQuery, like;
    // The constructor does not set pattern, so it must be assigned before this call. For example
    // "a.*b" becomes "a%b" and then "%a%b%".
    like = this.pattern.pattern();
    // This must run before the single "." rule, which would otherwise turn ".*" into "%*".
    like = SwingHelper.replaceAll(like, ".*", "%");
    like = SwingHelper.replaceAll(like, "?", "%");
    like = SwingHelper.replaceAll(like, ".", "%");  // after ".*" -> "%" !!
    like = SwingHelper.replaceAll(like, "+", "%");
    like = SwingHelper.replaceAll(like, "^", "");
    like = SwingHelper.replaceAll(like, "$", "");
    likeQuery = like;
    // A % is added only when missing, so the LIKE matches the text anywhere in the value, as a
    // regex search would.
    if (!likeQuery.startsWith("%")) { likeQuery = "%" + likeQuery; }
    if (!likeQuery.endsWith("%")) { likeQuery = likeQuery + "%"; }
    return likeQuery;
  }


  /**
   * Requires pattern to be assigned first, because the constructor leaves it null.
   */
  public final boolean matches(String text) {
    boolean result = SwingHelper.matchesPattern(this.pattern, text);
    return result;
  }


  // normalizes the text for matching according to the search options
  public static String transformText(SearchOptions searchOptions, String text, boolean hebrew, boolean greek) {
    // With neither flag set, only the accent and case steps at the end apply, because
    // normalized is reassigned there.
    String normalized = "";

    // In this branch both flags can apply in turn, and the Greek step works on the Hebrew
    // output. "HUNGARIAN" is compared constant first, so a null filter takes the else path.
    if (searchOptions.isWhereTransliteration()) {

      if (hebrew) {
        if ("HUNGARIAN".equals(searchOptions.hebrewTransliterationType)) {
          normalized = strongNormalizer.toAsciiRomanization(text);
        } else {
          normalized = hungarianStrongNormalizer.normalizeWords(text);
        }
        text = normalized; // continue normalization if needed
      }

      if (greek) {
        if ("HUNGARIAN".equals(searchOptions.greekTransliterationType)) {
          normalized = hungarianHebrewNormalizer.transliterateVariant(text);
        } else {
          normalized = hebrewNormalizer.transliterate(text);
        }
        text = normalized; // continue normalization if needed
      }

    } else { // !isWhereTransliteration

      // Here greek wins, and when both flags are set the hebrew branch is skipped.
      // initHelper is non-null only after a SearchPattern has been constructed, so calling this
      // earlier fails.
      if (greek) {
        normalized = initHelper.transliterate(text);
        normalized = plainHelper.keepTargetChars(normalized);
        text = normalized; // continue normalization if needed
      } else if (hebrew) {
        normalized = strongHelper.transliterate(text);
        if (searchOptions.isWithoutAccents()) {
          normalized = hebrewHelper.keepTargetChars(normalized);
        } else {
          normalized = crossRefHelper.keepTargetChars(normalized);
        }
        text = normalized; // continue normalization if needed
      }

    }

    // enable finding words without diacritics
    if (searchOptions.isWithoutAccents()) {
      text = BibleSearch.stripAccents(text);
    }

    // make character comparison case insensitive
    normalized = text.toUpperCase();

    return normalized;
  }



} // SearchPattern
