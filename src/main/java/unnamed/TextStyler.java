/*
 * Builds the Swing attribute sets that the dictionary panel uses for Strong's, word, Hebrew,
 * Greek, transliteration, description, search and book text. Colours, fonts and sizes come from
 * the panel's DisplayPreferences (view.history) under a per-dictionary key. It also changes stored
 * font sizes for the global default and each loaded dictionary, and switches the panel's tab and
 * entry list. It picks which loaded dictionary should answer a lookup of a given type. Attribute
 * sets are written onto the view and dictionaries come from the BibleSession singleton, so
 * createStyle depends on applyStyles having run.
 */
package unnamed;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import app.ui.SwingHelper;

public final class TextStyler {

	/**
	 * Panel whose attribute fields, tabs, entry list and preferences this class reads and
	 * overwrites.
	 */
	DictionaryPanel view;
	/**
	 * Session holding the loaded dictionaries, their visibility flags in a parallel list, and the
	 * user properties.
	 */
	BibleSession dictionaries;

	public TextStyler(DictionaryPanel view) {
		this.view = view;
		SwingHelper temp = SwingHelper.instance;
		this.dictionaries = BibleSession.instance;
	}

	/**
	 * Create a set of text styles to be applied to the display of Word and Strong's definitions.
	 */
	public final void applyStyles(DatabaseInfo chosenDict, int sizeChange) {
		// A null argument falls back to the selected tab's dictionary; if that is also null, the
		// empty key selects the default, non-dictionary-specific settings.
		if (chosenDict == null) {
			chosenDict = this.currentDictionary();
		}
		String defDictKey = (chosenDict == null ? "" : chosenDict.getName());
		// Each attribute set is replaced with a new object rather than edited, so any holder of
		// the old set keeps the old styling.
		this.view.strongAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.strongAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_STRONG_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_STRONG_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.strongAttributes, fontStyle);
		}
		StyleConstants.setFontFamily(this.view.strongAttributes, this.view.history.getFontName(DisplayPreferences.DICT_STRONG_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_STRONG_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.strongAttributes, fontStyle);
		}
		// sizeChange is added to each stored size, e.g. a stored 12 with sizeChange 2 gives 14
		// points; the offset is never written back to the preferences.
		StyleConstants.setFontSize(this.view.strongAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_STRONG_KEY, defDictKey) + sizeChange);
		this.view.wordAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.wordAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_WORD_KEY, defDictKey));
		StyleConstants.setFontFamily(this.view.wordAttributes, this.view.history.getFontName(DisplayPreferences.DICT_WORD_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_WORD_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.wordAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.wordAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_WORD_KEY, defDictKey) + sizeChange);
		this.view.hebrewWordAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.hebrewWordAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_HEBREW_WORD_KEY, defDictKey));
		StyleConstants.setFontFamily(this.view.hebrewWordAttributes, this.view.history.getFontName(DisplayPreferences.DICT_HEBREW_WORD_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_HEBREW_WORD_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.hebrewWordAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.hebrewWordAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_HEBREW_WORD_KEY, defDictKey) + sizeChange);
		this.view.greekWordAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.greekWordAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_GREEK_WORD_KEY, defDictKey));
		StyleConstants.setFontFamily(this.view.greekWordAttributes, this.view.history.getFontName(DisplayPreferences.DICT_GREEK_WORD_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_GREEK_WORD_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.greekWordAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.greekWordAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_GREEK_WORD_KEY, defDictKey) + sizeChange);
		this.view.hebrewTranslitAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.hebrewTranslitAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_HEBREW_TRANSLITERATION_KEY, defDictKey));
		StyleConstants.setFontFamily(this.view.hebrewTranslitAttributes, this.view.history.getFontName(DisplayPreferences.DICT_HEBREW_TRANSLITERATION_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_HEBREW_TRANSLITERATION_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.hebrewTranslitAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.hebrewTranslitAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_HEBREW_TRANSLITERATION_KEY, defDictKey) + sizeChange);
		this.view.greekTranslitAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.greekTranslitAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_GREEK_TRANSLITERATION_KEY, defDictKey));
		StyleConstants.setFontFamily(this.view.greekTranslitAttributes, this.view.history.getFontName(DisplayPreferences.DICT_GREEK_TRANSLITERATION_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_GREEK_TRANSLITERATION_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.greekTranslitAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.greekTranslitAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_GREEK_TRANSLITERATION_KEY, defDictKey) + sizeChange);
		this.view.descriptionAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.descriptionAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey));
		StyleConstants.setFontFamily(this.view.descriptionAttributes, this.view.history.getFontName(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.descriptionAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.descriptionAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey) + sizeChange);
		// Search hits reuse the description foreground, font and size, but take their background
		// from the SEARCH_KEY setting under the empty key, so that background is the same for
		// every dictionary.
		this.view.searchAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.searchAttributes, this.view.history.getForegroundColor(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey));
		StyleConstants.setBackground(this.view.searchAttributes, this.view.history.getBackgroundColor(DisplayPreferences.SEARCH_KEY, ""));
		StyleConstants.setFontFamily(this.view.searchAttributes, this.view.history.getFontName(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey);
			BibleSession.applyFontStyle(this.view.searchAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.searchAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey) + sizeChange);
		// Book references combine three sources: colour from BIBLE_BOOK_KEY, font family and style
		// from BIBLE_KEY (both under the empty key), and size from the dictionary's description
		// setting; they are then underlined.
		this.view.bookAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(this.view.bookAttributes, this.view.history.getForegroundColor(DisplayPreferences.BIBLE_BOOK_KEY, ""));
		StyleConstants.setFontFamily(this.view.bookAttributes, this.view.history.getFontName(DisplayPreferences.BIBLE_KEY, ""));
		{
			int fontStyle = this.view.history.getFontStyle(DisplayPreferences.BIBLE_KEY, "");
			BibleSession.applyFontStyle(this.view.bookAttributes, fontStyle);
		}
		StyleConstants.setFontSize(this.view.bookAttributes, this.view.history.getFontSize(DisplayPreferences.DICT_DESCRIPTION_KEY, defDictKey) + sizeChange);
		StyleConstants.setUnderline(this.view.bookAttributes, true);
		// Paragraph-level settings only: 5-point left and right indents and 5 points of space
		// above, with no font or colour.
		this.view.defaultAttributes = new SimpleAttributeSet();
		StyleConstants.setLeftIndent(this.view.defaultAttributes, 5);
		StyleConstants.setRightIndent(this.view.defaultAttributes, 5);
		StyleConstants.setSpaceAbove(this.view.defaultAttributes, 5);
	}

	/**
	 * Increase or decrease the font size for definitions in all dictionaries.
	 */
	public final void adjustFontSize(int amount) {
		// Index -1 stands for the global default settings stored under the empty key; indexes 0
		// onward are the loaded dictionaries in session order.
		for (int i = -1; i < this.dictionaries.dictionaries.size(); i++) {
			String dictName = null;
			{
				if (i == -1) {
					dictName = "";

					// The limit is checked once, on the global Strong's size, and exits before
					// anything changes. Growing is refused above 70, and shrinking or a zero
					// amount is refused below 8. For example, a global 72 with amount 2 changes
					// nothing, while a global 12 with amount 2 raises each global size by 2.
					if (amount > 0) {
						if (this.view.history.getFontSize(DisplayPreferences.DICT_STRONG_KEY, dictName) > 70) {
							return;
							} // end of if()
						} // end of if()
					else {
						if (this.view.history.getFontSize(DisplayPreferences.DICT_STRONG_KEY, dictName) < 8) {
							return;
							} // end of if()
						} // end of else
					} // end of if()
				else {
					DatabaseInfo dict = (DatabaseInfo)dictionaries.dictionaries.get(i);
					dictName = (dict == null ? "" : dict.getName());
					}
				}
			DisplayPreferences preferences = this.view.history;

			// For a named dictionary a size changes only where it has its own setting; the empty
			// key is always changed, and each size moves by amount from its current value.
			if (preferences.hasSetting(DisplayPreferences.DICT_STRONG_KEY, dictName) || "".equals(dictName)) {
				preferences.setFontSize(DisplayPreferences.DICT_STRONG_KEY, dictName, preferences.getFontSize(DisplayPreferences.DICT_STRONG_KEY, dictName) + amount);
			}
			if (preferences.hasSetting(DisplayPreferences.DICT_WORD_KEY, dictName) || "".equals(dictName)) {
				preferences.setFontSize(DisplayPreferences.DICT_WORD_KEY, dictName, preferences.getFontSize(DisplayPreferences.DICT_WORD_KEY, dictName) + amount);
			} // end of if()
			if (preferences.hasSetting(DisplayPreferences.DICT_HEBREW_WORD_KEY, dictName) || "".equals(dictName)) {
				preferences.setFontSize(DisplayPreferences.DICT_HEBREW_WORD_KEY, dictName, preferences.getFontSize(DisplayPreferences.DICT_HEBREW_WORD_KEY, dictName) + amount);
			} // end of if()
			if (preferences.hasSetting(DisplayPreferences.DICT_GREEK_WORD_KEY, dictName) || "".equals(dictName)) {
				preferences.setFontSize(DisplayPreferences.DICT_GREEK_WORD_KEY, dictName, preferences.getFontSize(DisplayPreferences.DICT_GREEK_WORD_KEY, dictName) + amount);
			} // end of if()
			if (preferences.hasSetting(DisplayPreferences.DICT_HEBREW_TRANSLITERATION_KEY, dictName) || "".equals(dictName)) {
				preferences.setFontSize(DisplayPreferences.DICT_HEBREW_TRANSLITERATION_KEY, dictName, preferences.getFontSize(DisplayPreferences.DICT_HEBREW_TRANSLITERATION_KEY, dictName) + amount);
			} // end of if()
			if (preferences.hasSetting(DisplayPreferences.DICT_GREEK_TRANSLITERATION_KEY, dictName) || "".equals(dictName)) {
				preferences.setFontSize(DisplayPreferences.DICT_GREEK_TRANSLITERATION_KEY, dictName, preferences.getFontSize(DisplayPreferences.DICT_GREEK_TRANSLITERATION_KEY, dictName) + amount);
			}
			if (preferences.hasSetting(DisplayPreferences.DICT_DESCRIPTION_KEY, dictName) || "".equals(dictName)) {
				preferences.setFontSize(DisplayPreferences.DICT_DESCRIPTION_KEY, dictName, preferences.getFontSize(DisplayPreferences.DICT_DESCRIPTION_KEY, dictName) + amount);
			}
		} // end of for(i)
	} // end of adjustFontSize()

	/**
	 * Returns the currently-selected dictionary, or null if none.
	 */
	public final DatabaseInfo currentDictionary() {
		// Maps the selected tab's key to a loaded dictionary; the result is null when the session
		// has no dictionary for that key.
		String tabKey = this.view.getSelectedTabKey();
		DatabaseInfo selected = this.dictionaries.getDictionary(tabKey);
		return selected;
	}

	/**
	 * Set the current tab to that dictionary with key defDictKey.
	 */
	public final void selectTab(String defDictKey) {
		int tabCount = this.view.dictTabs.getTabCount();

		// Stops at the first tab whose key equals defDictKey; if no tab matches, nothing changes,
		// buttons included.
		for (int i = 0 ; i < tabCount; i++) {
			String tabKey = this.view.getTabKey(i);

			if ((tabKey != null) && tabKey.equals(defDictKey)) {
				if (this.view.dictTabs.getSelectedIndex() != i) {
					this.view.dictTabs.setSelectedIndex(i);
					} // end of if()
				DatabaseInfo tabDict = this.dictionaries.getDictionary(defDictKey);
				// Swaps the list model's source only when it differs, then re-attaches the list to
				// the scroll pane so the new contents show.
				if (this.view.entryListModel.getSource() != tabDict) {
					this.view.entryListModel.setSource((ModuleBase)tabDict);
					this.view.listScroll.setViewportView(this.view.entryList);
					} // end of if()
				// Button states depend on the selected dictionary, so they are refreshed even when
				// the tab and source were already right.
				this.view.updateNoteButton();
				this.view.updateGotoButton();
				this.view.updateHighlightButtons();
				this.view.updateUndoRedoButtons();
				return;
				} // end of if()
			} // end of for(i)
	} // end of selectTab()

	/**
	 * Chooses the dictionary to consult for dictionaryType ("STRONG", "WORD", "CMT" or another
	 * path) and the selected item. A null type returns the current tab's dictionary. Otherwise a
	 * user-property preference is tried first, then three searches that loosen step by step, and
	 * finally the current dictionary, which may be null.
	 */
	public final DatabaseInfo findDictionary(String dictionaryType, Object selectedItem, boolean onlyValidDicts) {
		DatabaseInfo info1;
		DatabaseInfo info2;
		DatabaseInfo info4;
		DatabaseInfo info3;
		String info5;

		DatabaseInfo info = this.currentDictionary();
		info2 = info;
		if (dictionaryType == null && info2 != null) {
			info3 = info2;
			return info3;
			} // end of if()
		// Strong's numbers starting with G or H use the Greek or Hebrew preference property. A
		// value of "-" means no dictionary, and a preferred dictionary that reports -1 rows for
		// the number also yields null.
		if ("STRONG".equals(dictionaryType)) {
			if (selectedItem != null && selectedItem instanceof String) {
				if (((String)selectedItem).startsWith("G")) {
					if (!SwingHelper.isBlank(info5 = this.dictionaries.userProps.getPropertyOr("DICTIONARY_SELECTION_GREEK1", ""))) {
						if ("-".equals(info5)) {
							return null;
							}
						// If the Greek preference names no loaded dictionary, or onlyValidDicts is
						// set and the dictionary is not valid, control falls through to the
						// searches below.
						if ((info2 = this.dictionaries.getDictionary(info5)) != null) {
							if (info2.countRows((String)selectedItem) == -1) {
								return null;
								}
							if (onlyValidDicts == false) {
								info1 = info2;
								return info1;
								}
							if (info2.isValid()) {
								info4 = info2;
								return info4;
								}
							}
						}
					}
				else if (((String)selectedItem).startsWith("H")) {
					if (!SwingHelper.isBlank(info5 = this.dictionaries.userProps.getPropertyOr("DICTIONARY_SELECTION_HEBREW1", ""))) {
						if ("-".equals(info5)) {
							return null;
							}
						// Unlike the Greek branch, a Hebrew preference naming no loaded dictionary
						// returns null at once instead of searching.
						if ((info2 = this.dictionaries.getDictionary(info5)) == null) {
							return null;
							}
						if (info2.countRows((String)selectedItem) == -1) {
							return null;
							}
						if (onlyValidDicts == false) {
							info1 = info2;
							return info1;
							}
						if (info2.isValid()) {
							info4 = info2;
							return info4;
							}
						}
					}
				}
			} // end of if()
		else if ("WORD".equals(dictionaryType)) {
			if (selectedItem != null && selectedItem instanceof String) {
				if (!SwingHelper.isBlank(info5 = this.dictionaries.userProps.getPropertyOr("DICTIONARY_SELECTION_WORD1", ""))) {
					if ("-".equals(info5)) {
						return null;
						}
					// A non-blank WORD preference is returned directly, with no visibility,
					// language or row check, and is null if no dictionary has that name.
					info1 = this.dictionaries.getDictionary(info5);
					return info1;
					}
				}
			} // end of if()
		else if ("CMT".equals(dictionaryType)) {
			if (selectedItem != null && selectedItem instanceof String) {
				if (!SwingHelper.isBlank(info5 = this.dictionaries.userProps.getPropertyOr("DICTIONARY_SELECTION_CMT1", ""))) {
					if ("-".equals(info5)) {
						return null;
						}
					// Same rule as WORD, using the CMT preference.
					info1 = this.dictionaries.getDictionary(info5);
					return info1;
					}
				}
			}
		boolean onlyValid = onlyValidDicts;
		Object dictSelector = selectedItem;
		String dictType = dictionaryType;

		TextStyler self = this;
		info2 = self.currentDictionary();
		// A null type reaches here only when the current dictionary was null, so this returns
		// null.
		if (dictType == null) {
			DatabaseInfo result;
			DatabaseInfo dict = info2;
			info3 = result = dict;
			return info3;
			} // end of if()
		// first choice: a displayed dictionary of the wanted type in the current language
		for (int i = -1; i < self.dictionaries.dictionaries.size() ; ++i) {
			DatabaseInfo dict;
			Boolean displayed;
			// Index -1 tries the current tab's dictionary first and treats it as displayed; other
			// indexes read the visibility flag at the same position.
			if (i == -1) {
				if ((dict = self.currentDictionary()) == null) {
					continue;
					} // end of if()
				displayed = Boolean.TRUE;
				}
			else {
				dict = (DatabaseInfo)self.dictionaries.dictionaries.get(i);
				displayed = (Boolean)self.dictionaries.dictionaryVisibility.get(i);
				}
			if (dict != null) {
				String dictPath = dict.getPath();
				// A match needs a path equal to the wanted type and a module language equal to the
				// session's getLanguage2 value.
				if (displayed.booleanValue() && dictType.equals(dictPath) && self.dictionaries.getLanguage2().equals(((ModuleBase)dict).getLanguage())) {
					// For non-Strong types, or a selector that is not a String, the first match is
					// accepted. A Strong's number also needs rows for it (countRows not -1) and,
					// when onlyValid is set, a valid dictionary.
					if (!"STRONG".equals(dictType) || dictSelector == null || !(dictSelector instanceof String)) {
						info2 = dict;
						return info2;
						} // end of if()
					if (dict.countRows((String)dictSelector) != -1) {
						if (onlyValid == false) {
							info2 = dict;
							return info2;
							} // end of if()
						if (dict.isValid()) {
							info2 = dict;
							return info2;
							} // end of if()
						} // end of if()
					} // end of if()
				} // end of if()
			} // end of for()
		// second choice: a displayed dictionary of the wanted type
		for (int i = -1; i < self.dictionaries.dictionaries.size() ; ++i) {
			DatabaseInfo dict;
			Boolean displayed;
			if (i == -1) {
				if ((dict = self.currentDictionary()) == null) {
					continue;
					} // end of if()
				displayed = Boolean.TRUE;
				}
			else {
				dict = (DatabaseInfo)self.dictionaries.dictionaries.get(i);
				displayed = (Boolean)self.dictionaries.dictionaryVisibility.get(i);
				}
			if (dict != null) {
				String dictPath = dict.getPath();
				// Same test as the first pass, without the language check.
				if (displayed.booleanValue() && dictType.equals(dictPath)) {
					if (!"STRONG".equals(dictType) || dictSelector == null || !(dictSelector instanceof String)) {
						info2 = dict;
						return info2;
						} // end of if()
					if (dict.countRows((String)dictSelector) != -1) {
						if (onlyValid == false) {
							info2 = dict;
							return info2;
							} // end of if()
						if (dict.isValid()) {
							info2 = dict;
							return info2;
							} // end of if()
						} // end of if()
					} // end of if()
				} // end of if()
			} // end of for()
		// last choice: any dictionary of the wanted type
		for (int i = -1; i < self.dictionaries.dictionaries.size() ; ++i) {
			DatabaseInfo dict;
			if (i == -1) {
				if ((dict = self.currentDictionary()) == null) {
					continue;
					} // end of if()
				}
			else {
				dict = (DatabaseInfo)self.dictionaries.dictionaries.get(i);
				}
			// The last pass also drops the visibility test, so hidden dictionaries are considered.
			if (dict != null && dictType.equals(dict.getPath())) {
				if (!"STRONG".equals(dictType) || dictSelector == null || !(dictSelector instanceof String)) {
					info2 = dict;
					return info2;
					} // end of if()
				if (dict.countRows((String)dictSelector) != -1) {
					if (onlyValid == false) {
						info2 = dict;
						return info2;
						} // end of if()
					if (dict.isValid()) {
						info2 = dict;
						return info2;
						} // end of if()
					} // end of if()
				} // end of if()
			} // end of for()
		// No pass matched, so this falls back to the current tab's dictionary, which need not be
		// of the wanted type.
		info4 = self.currentDictionary();
		return info4;
	}

	/**
	 * Create a set of attributes with the font of those used for
	 * dictionary definitions.
	 */
	public final SimpleAttributeSet createStyle(boolean bg) {
		// Copies only font family and size from descriptionAttributes, so applyStyles must have
		// set that field first.
		SimpleAttributeSet rc = new SimpleAttributeSet();
		StyleConstants.setFontFamily(rc, StyleConstants.getFontFamily(this.view.descriptionAttributes));
		StyleConstants.setFontSize(rc, StyleConstants.getFontSize(this.view.descriptionAttributes));
		// With bg, the style also gets the description foreground and a white background; without
		// it, colours are left unset.
		if (bg) {
			StyleConstants.setForeground(rc, StyleConstants.getForeground(this.view.descriptionAttributes));
			StyleConstants.setBackground(rc, Color.white);
			} // end of if()
		return rc;
	}

	public static String leadingAttributes(SimpleAttributeSet style) {
		if (style == null) {
			return "";
			}
		StringBuilder sb = new StringBuilder();
		// Renders a run holding a single "|" marker in this style; the text before the marker is
		// the opening markup.
		HtmlTextWriter.writeRun(sb, "|", style, null, false, true, true, true);
		// Splits at the first "|": output of the form A|B gives A here and B in
		// trailingAttributes.
		String s = sb.substring(0, sb.indexOf("|"));
		return s;
	}

	public static String trailingAttributes(SimpleAttributeSet style) {
		if (style == null) {
			return "";
			}
		StringBuilder sb = new StringBuilder();
		// Same rendering as leadingAttributes; here the text after the marker is kept as the
		// closing markup.
		HtmlTextWriter.writeRun(sb, "|", style, null, false, true, true, true);
		String s = sb.substring(sb.indexOf("|") + 1);
		return s;
	}

} // end of class TextStyler
