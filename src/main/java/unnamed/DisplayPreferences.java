/*
 * Stores and looks up display settings per type (foreground and background colour, font name,
 * style and size) in the shared user properties of the BibleSession singleton. Each property key
 * joins the label name, the type key and a suffix, so an empty label gives the type-wide key.
 * Getters read either the label's key or the type-wide key, then fall back to a hard-coded default
 * chosen by type. Default font names come from candidate lists checked against the installed font
 * families, and each result is cached in a static field for the rest of the run.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class DisplayPreferences
{
	/**
	 * Type keys passed as the type or name argument; each text forms the middle of every property
	 * key, so changing a value leaves settings stored under the old text unreachable.
	 */
	public static String BIBLE_KEY = "BIBLE";
	public static String HEBREW_BIBLE_KEY = "HEBREW_BIBLE";
	public static String GREEK_BIBLE_KEY = "GREEK_BIBLE";
	public static String BIBLE_BOOK_KEY = "BIBLE_BOOK";
	public static String BIBLE_BOOK_SELECTED_KEY = "BIBLE_BOOK_SELECTED";
	public static String SEARCH_KEY = "SEARCH";
	public static String BIBLE_STRONG_KEY = "BIBLE_STRONG";
	public static String BIBLE_MORPH_KEY = "BIBLE_MORPH";
	public static String FOOTNOTE = "BIBLE_FOOTNOTE";
	public static String CROSS_REFERENCE = "BIBLE_CROSS_REFERENCE";
	public static String HEADING = "BIBLE_HEADING";
	public static String TITLE = "BIBLE_TITLE";
	public static String BIBLE_HEBREW_TRANSLITERATION_KEY = "BIBLE_HEBREW_TRANSLITERATION";
	public static String BIBLE_GREEK_TRANSLITERATION_KEY = "BIBLE_GREEK_TRANSLITERATION";
	public static String DICT_STRONG_KEY = "DICT_STRONG";
	public static String DICT_WORD_KEY = "DICT_WORD";
	public static String DICT_HEBREW_WORD_KEY = "DICT_HEBREW_WORD";
	public static String DICT_GREEK_WORD_KEY = "DICT_GREEK_WORD";
	public static String DICT_HEBREW_TRANSLITERATION_KEY = "DICT_HEBREW_TRANSLITERATION";
	public static String DICT_GREEK_TRANSLITERATION_KEY = "DICT_GREEK_TRANSLITERATION";
	public static String DICT_DESCRIPTION_KEY = "DICT_DESCRIPTION";

	/**
	 * The session singleton, whose userProps every instance reads and writes, so two instances see
	 * the same settings.
	 */
	private BibleSession preferences;
	
	public DisplayPreferences()
	{
		SwingHelper si = SwingHelper.instance;
		preferences = BibleSession.instance;
	}

	// A label-specific setting exists when a font name is stored for it
	public final boolean hasSetting(String type, String labelName)
	{
		// For example label "ABC" and type BIBLE_STRONG give "ABCBIBLE_STRONG", looked up as
		// "ABCBIBLE_STRONG_FONT_NAME".
		String key = labelName + type;
		String font = storedFontName(key, null);

		// Every getter calls this, so a label's stored colours, style and size are read only while
		// that label also has a font name; without one, the type-wide keys apply.
		if (font == null)
		return false;

		return true;
	}

	/**
	 * Writes the three channels as decimal strings under suffixed keys: label "ABC", type SEARCH
	 * and colour (10, 20, 30) store ABCSEARCH_FOREGROUND_RED=10, ABCSEARCH_FOREGROUND_GREEN=20 and
	 * ABCSEARCH_FOREGROUND_BLUE=30. An empty label writes the type-wide setting.
	 */
	public final void setForegroundColor(String type, String labelName, Color color)
	{
		String stringKey = labelName + type;

		preferences.userProps.setProperty(stringKey + "_FOREGROUND_RED", new StringBuilder().append(color.getRed()).toString());
		preferences.userProps.setProperty(stringKey + "_FOREGROUND_GREEN", new StringBuilder().append(color.getGreen()).toString());
		preferences.userProps.setProperty(stringKey + "_FOREGROUND_BLUE", new StringBuilder().append(color.getBlue()).toString());
	}

	public final Color getForegroundColor(String name, String labelName)
	{
		Color defaultColor;

		// Types not listed here default to black.
		if (name.equals(BIBLE_BOOK_KEY))
		defaultColor = Color.green.darker().darker();
		else if (name.equals(BIBLE_BOOK_SELECTED_KEY))
		defaultColor = Color.red.darker().darker();
		else if (name.equals(BIBLE_STRONG_KEY))
		defaultColor = Color.blue;
		else if (name.equals(BIBLE_MORPH_KEY))
		defaultColor = Color.cyan.darker().darker().darker();
		else if (name.equals(DICT_WORD_KEY))
		defaultColor = Color.blue;
		else if (name.equals(DICT_HEBREW_WORD_KEY))
		defaultColor = Color.blue;
		else if (name.equals(DICT_GREEK_WORD_KEY))
		defaultColor = Color.blue;
		else
		defaultColor = Color.black;

		// Rebinds labelName to the full key prefix, label plus type or type alone; when the label
		// has a font name but no colour of its own, the result is the type default, not the
		// type-wide colour.
		labelName = (hasSetting(name, labelName) ? labelName : "") + name;

		String red = preferences.userProps.getProperty(labelName + "_FOREGROUND_RED");
		String green = preferences.userProps.getProperty(labelName + "_FOREGROUND_GREEN");
		String blue = preferences.userProps.getProperty(labelName + "_FOREGROUND_BLUE");

		// Only the red entry decides whether a stored colour exists; the setter always writes all
		// three channels together.
		if (red != null)
		return new Color(SwingHelper.parseInt(red), SwingHelper.parseInt(green), SwingHelper.parseInt(blue));

		return defaultColor;
	}

	/**
	 * Removes only the entries under this exact prefix; an empty label removes the type-wide
	 * colour.
	 */
	public final void removeForegroundColor(String type, String labelName)
	{
		String c = labelName + type;

		preferences.userProps.remove(c + "_FOREGROUND_RED");
		preferences.userProps.remove(c + "_FOREGROUND_GREEN");
		preferences.userProps.remove(c + "_FOREGROUND_BLUE");
	}

	public final void setBackgroundColor(String type, String labelName, Color color)
	{
		String stringKey = labelName + type;

		// Same key scheme as the foreground setter, with _BACKGROUND suffixes.
		preferences.userProps.setProperty(stringKey + "_BACKGROUND_RED", new StringBuilder().append(color.getRed()).toString());
		preferences.userProps.setProperty(stringKey + "_BACKGROUND_GREEN", new StringBuilder().append(color.getGreen()).toString());
		preferences.userProps.setProperty(stringKey + "_BACKGROUND_BLUE", new StringBuilder().append(color.getBlue()).toString());
	}

	public final Color getBackgroundColor(String name, String labelName)
	{
		Color defaultColor;

		// Search-type text defaults to a yellow background, every other type to white.
		if (name.equals(SEARCH_KEY))
		defaultColor = Color.yellow;
		else
		defaultColor = Color.white;

		labelName = (hasSetting(name, labelName) ? labelName : "") + name;

		String red = preferences.userProps.getProperty(labelName + "_BACKGROUND_RED");
		String green = preferences.userProps.getProperty(labelName + "_BACKGROUND_GREEN");
		String blue = preferences.userProps.getProperty(labelName + "_BACKGROUND_BLUE");

		if (red != null)
		return new Color(SwingHelper.parseInt(red), SwingHelper.parseInt(green), SwingHelper.parseInt(blue));

		return defaultColor;
	}

	public final void setFontName(String type, String labelName, String name)
	{
		String stringKey = labelName + type;
		// Storing a name for a label makes hasSetting true for it, so from then on the other
		// getters read that label's colour, style and size keys instead of the type-wide ones.
		preferences.userProps.setProperty(stringKey + "_FONT_NAME", name);
	}

	public final String getFontName(String type, String labelName)
	{
		String name;

		// The key is fixed before the default is worked out; the default chosen by type below is
		// returned only when no name is stored under that key.
		String key = (hasSetting(type, labelName) ? labelName : "") + type;

		if (type.equals(BIBLE_KEY))
		{
			// For the BIBLE type the raw label is looked up as a Bible name, and the default
			// follows that Bible's script or language code; an unknown label gets the general
			// default.
			SwordBible bible = preferences.getBibleByName(labelName);

			if (bible != null)
			{
				String lang = bible.getLanguage();

				// The Hebrew and Greek flags are checked before the language code.
				if (bible.isHebrew())
				name = hebrewFontName();
				else if (bible.isGreek())
				name = greekFontName();
				else if ("zh".equals(lang))
				{
					// Chinese and Korean fonts are resolved on first use and cached in statics;
					// the two lists share candidates but try them in opposite order.
					if (chineseFont == null)
					{
						ObjectStack names = new ObjectStack();
						names.add("Code2000");
						names.add("NanumGothic");
						chineseFont = firstInstalledFont(names);

						// Dialog is a Java logical font present in every runtime, so the cache
						// never stays null after this.
						if (chineseFont == null)
						chineseFont = "Dialog";
					}

					name = chineseFont;
				}
				else if ("ko".equals(lang))
				{
					if (koreanFont == null)
					{
						ObjectStack names = new ObjectStack();
						names.add("NanumGothic");
						names.add("Code2000");
						koreanFont = firstInstalledFont(names);

						if (koreanFont == null)
						koreanFont = "Dialog";
					}

					name = koreanFont;
				}
				else if ("chr".equals(lang))
				name = unicodeFontName();
				else if ("chr".equals(lang))
				name = unicodeFontName();
				else if ("syr".equals(lang))
				name = unicodeFontName();
				else
				name = defaultFontName();
			}
			else
			name = defaultFontName();
		}
		else if (type.equals(HEBREW_BIBLE_KEY))
		{
			name = hebrewFontName();
		}
		else if (type.equals(GREEK_BIBLE_KEY))
		{
			name = greekFontName();
		}
		else if (type.equals(BIBLE_HEBREW_TRANSLITERATION_KEY) || type.equals(BIBLE_GREEK_TRANSLITERATION_KEY))
		{
			name = transliterationFontName();
		}
		else if (type.equals(DICT_HEBREW_TRANSLITERATION_KEY) || type.equals(DICT_GREEK_TRANSLITERATION_KEY))
		{
			name = transliterationFontName();
		}
		else if (type.equals(DICT_WORD_KEY))
		{
			name = defaultFontName();
		}
		else if (type.equals(DICT_HEBREW_WORD_KEY))
		{
			name = hebrewFontName();
		}
		else if (type.equals(DICT_GREEK_WORD_KEY))
		{
			name = greekFontName();
		}
		else
		name = defaultFontName();

		// Returns the name saved under the key, or the default just computed.
		return storedFontName(key, name);
	}

	public final void removeFontName(String type, String labelName)
	{
		String stringKey = labelName + type;
		// Removing a label's font name makes hasSetting false, so any colour, style or size still
		// stored for that label stops being read, though those entries remain.
		preferences.userProps.remove(stringKey + "_FONT_NAME");
	}

	public final void setFontStyle(String type, String labelName, int fontStyle)
	{
		String stringKey = labelName + type;
		preferences.userProps.setProperty(stringKey + "_FONT_STYLE", new StringBuilder().append(fontStyle).toString());
	}

	public final int getFontStyle(String name, String labelName)
	{
		int defaultStyle;

		// Values are java.awt.Font style constants: transliterations default to italic,
		// DICT_STRONG_KEY to bold, everything else to plain.
		if (name.equals(BIBLE_HEBREW_TRANSLITERATION_KEY))
		defaultStyle = Font.ITALIC;
		else if (name.equals(BIBLE_GREEK_TRANSLITERATION_KEY))
		defaultStyle = Font.ITALIC;
		else if (name.equals(DICT_STRONG_KEY))
		defaultStyle = Font.BOLD;
		else
		defaultStyle = Font.PLAIN;

		labelName = (hasSetting(name, labelName) ? labelName : "") + name;

		String fontStyle;

		if ((fontStyle = preferences.userProps.getProperty(labelName + "_FONT_STYLE")) != null)
		{
			// A stored style is returned as parsed, with no check against the Font constants.
			return SwingHelper.parseInt(fontStyle);
		}

		return defaultStyle;
	}

	public final void removeFontStyle(String type, String labelName)
	{
		String k = labelName + type;

		preferences.userProps.remove(k + "_FONT_STYLE");
	}

	public final void setFontSize(String type, String labelName, int size)
	{
		String stringKey = labelName + type;
		preferences.userProps.setProperty(stringKey + "_FONT_SIZE", new StringBuilder().append(size).toString());
	}

	public final int getFontSize(String name, String labelName)
	{
		int defaultSize;

		// Default point sizes per type; unlisted types get 16.
		if (name.equals(HEBREW_BIBLE_KEY))
		defaultSize = 26;
		else if (name.equals(GREEK_BIBLE_KEY))
		defaultSize = 16;
		else if (name.equals(BIBLE_STRONG_KEY))
		defaultSize = 12;
		else if (name.equals(BIBLE_MORPH_KEY))
		defaultSize = 12;
		else if (name.equals(BIBLE_HEBREW_TRANSLITERATION_KEY))
		defaultSize = 14;
		else if (name.equals(BIBLE_GREEK_TRANSLITERATION_KEY))
		defaultSize = 14;
		else if (name.equals(DICT_WORD_KEY))
		defaultSize = 16;
		else if (name.equals(DICT_HEBREW_WORD_KEY))
		defaultSize = 20;
		else if (name.equals(DICT_GREEK_WORD_KEY))
		defaultSize = 18;
		else if (name.equals(DICT_HEBREW_TRANSLITERATION_KEY))
		defaultSize = 12;
		else if (name.equals(DICT_GREEK_TRANSLITERATION_KEY))
		defaultSize = 12;
		else if (name.equals(DICT_DESCRIPTION_KEY))
		defaultSize = 14;
		else
		defaultSize = 16;

		labelName = (hasSetting(name, labelName) ? labelName : "") + name;

		String sizeString;

		if ((sizeString = preferences.userProps.getProperty(labelName + "_FONT_SIZE")) != null)
		{
			int size;

			// A stored size of 2 or less is ignored, so a stored "2" for an unlisted type yields
			// 16.
			if ((size = SwingHelper.parseInt(sizeString)) > 2)
			return size;
		}

		return defaultSize;
	}

	public final void removeFontSize(String type, String labelName)
	{
		String k = labelName + type;

		preferences.userProps.remove(k + "_FONT_SIZE");
	}

	private String storedFontName(String key, String defaultName)
	{
		String name;

		// A null defaultName lets hasSetting tell a missing name apart from a stored one.
		if ((name = preferences.userProps.getProperty(key + "_FONT_NAME")) != null)
		return name;

		return defaultName;
	}

	// Returns the first of the given font names that is installed, or null
	private static String firstInstalledFont(ObjectStack names)
	{
		// Candidates are tried in list order, so an earlier entry wins when several are installed;
		// each match is an exact, case-sensitive comparison with a family name.
		for (int i = 0; i < names.size(); i++)
		{
			String name = (String)names.get(i);

			// The installed family list is fetched on the first candidate examined and then shared
			// by all later lookups; an empty candidate list never fetches it.
			if (installedFontNames == null)
			installedFontNames = SwingHelper.getFontFamilies();

			boolean found = false;

			for (int j=0; j < installedFontNames.length; j++)
			{
				if (name.equals(installedFontNames[j]))
				{
					found = true;

					break;
				}
			}

			if (found)
			return name;
		}

		return null;
	}

	/**
	 * Each cached default stays null until its getter first runs, then holds a name for the rest
	 * of the run, so fonts installed later are not noticed.
	 */
	private static String defaultFont = null;

	public static String defaultFontName()
	{
		if (defaultFont == null)
		{
			ObjectStack names = new ObjectStack();

			// On Windows one candidate is tried before the one used on every platform.
			if (SwingHelper.isWindows())
			names.add("Georgia");
			
			names.add("Arial");
			defaultFont = firstInstalledFont(names);

			if (defaultFont == null)
			defaultFont = "Dialog";
		}

		return defaultFont;
	}

	private static String transliterationFont = null;

	private static String transliterationFontName()
	{
		if (transliterationFont == null)
		{
			ObjectStack names = new ObjectStack();
			names.add("Code2000");
			names.add("Tahoma");
			names.add("Microsoft Sans Serif");
			names.add("TITUS Cyberbit Basic");
			names.add("Gentium");
			transliterationFont = firstInstalledFont(names);
			
			if (transliterationFont == null)
			transliterationFont = "Dialog";
		}

		return transliterationFont;
	}

	private static String hebrewFont = null;

	private static String hebrewFontName()
	{
		if (hebrewFont == null)
		{
			ObjectStack names = new ObjectStack();
			names.add("Ezra SIL");
			names.add("Cardo");
			names.add("Vusillus Old Face");
			names.add("Code2000");
			names.add("Lucida Sans");
			names.add("Lucida Sans Unicode");
			hebrewFont = firstInstalledFont(names);
			
			if (hebrewFont == null)
			hebrewFont = "Dialog";
		}

		return hebrewFont;
	}

	private static String greekFont = null;

	private static String greekFontName()
	{
		if (greekFont == null)
		{
			ObjectStack names = new ObjectStack();

			// This is a string comparison: two candidates go at the front only when the reported
			// version sorts at or after "1.5".
			if (SwingHelper.getJavaVersion().compareTo("1.5") >= 0)
			{
				names.add("Galatia SIL");
				names.add("Palatino Linotype");
			}
			
			names.add("Code2000");
			names.add("MgOpen Canonica");
			names.add("Vusillus Old Face");
			names.add("Athena Unicode");
			names.add("Cardo");
			names.add("DejaVu Sans");
			names.add("DejaVu Sans Condensed");
			names.add("DejaVu Sans Light");
			names.add("DejaVu Sans Mono");
			names.add("DejaVu Serif");
			names.add("DejaVu Serif Condensed");
			names.add("Gentium");
			names.add("GentiumAlt");
			names.add("New Athena Unicode");
			names.add("Segoe UI");
			names.add("TITUS Cyberbit Basic");
			
			// On Windows one extra candidate goes in before the last two.
			if (SwingHelper.isWindows())
			names.add("Georgia Greek");
			
			names.add("Microsoft Sans Serif");
			names.add("Tahoma");
			greekFont = firstInstalledFont(names);
			
			if (greekFont == null)
			greekFont = "Dialog";
		}

		return greekFont;
	}

	private static String koreanFont = null;
	private static String chineseFont = null;
	private static String unicodeFont = null;

	/**
	 * Single-candidate lookup used for Bibles with the language codes chr and syr.
	 */
	private static String unicodeFontName()
	{
		if (unicodeFont == null)
		{
			ObjectStack names = new ObjectStack();
			names.add("Code2000");
			unicodeFont = firstInstalledFont(names);
			
			if (unicodeFont == null)
			unicodeFont = "Dialog";
		}

		return unicodeFont;
	}

	/**
	 * Installed font family names, filled on first use by firstInstalledFont.
	 */
	private static String[] installedFontNames = null;
}
