/*
 * Writes one entry of a module as styled text, either straight into settings in plain-text mode or
 * as runs through append and appendRun. An optional header comes first, with the entry key, number
 * and transliteration. If the module is locked, a licence warning and a purchase link end the
 * output; otherwise the entry's secondary text is split into tokens and written with search
 * highlighting, wrapping at lineLength characters and clickable Bible references. The constructor
 * copies the transliteration flags and types once, while style attributes are read from options on
 * every call.
 */
package unnamed;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import app.ui.HtmlAttribute;
import app.ui.HtmlParser;
import app.ui.HtmlTag;
import app.ui.ObjectStack;
import app.ui.SwingHelper;

/**
 * Renders one entry of verseSource as styled text, either into settings when plainText is set or
 * as runs through append and appendRun otherwise.
 */
public final class VerseWriter2 extends HtmlTextWriter {

	private DictionaryPanel options;
	/**
	 * When false, the entry's secondary text is neither fetched nor written.
	 */
	boolean showSecondaryText = true;
	/**
	 * When false, the whole header (key, number and transliteration) is skipped.
	 */
	boolean showDictionary = true;
	private DatabaseInfo verseSource;
	private boolean showHebrewRefs;
	private boolean showGreekRefs;
	/**
	 * Copied from wordInNewLineOn: after the number, a line break is written instead of three
	 * spaces.
	 */
	private boolean lineBreakAfterNumber;
	/**
	 * Scheme for the Hebrew branch of transliteration; "HUNGARIAN" selects the prepare and
	 * romanization methods, any other value the variant ones.
	 */
	private String strongLanguage = ""; 
	/**
	 * Scheme for the Greek branch; "HUNGARIAN" selects resetCache and transliterateVariant, any
	 * other value resetState and transliterate.
	 */
	private String wordLanguage = "";
	/**
	 * Key text for the header: the entry value as a string, or the row name for editable sources.
	 */
	private String currentText;

	public VerseWriter2(DictionaryPanel options, DatabaseInfo verseSource, BibleSearch renderer) {
		this.options = options;
		this.verseSource = verseSource;
		this.renderer = renderer;
		styles = null;
		// Search patterns are kept only when the renderer has a non-empty array; otherwise styles
		// stays null and no word gets highlighted.
		if(renderer != null && renderer.patterns != null && renderer.patterns.length != 0)
			styles = renderer.patterns;
		showHebrewRefs = options.hebrewTranslitOn; 
		showGreekRefs = this.options.greekTranslitOn; 
		lineBreakAfterNumber = options.wordInNewLineOn;		
		strongLanguage = options.hebrewTranslitType;
		wordLanguage = options.greekTranslitType;
	}

	public final void writeVerse(boolean plainText, int rowIndex, int lineLength) {
		writeVerseWithStyle(plainText, rowIndex, lineLength, null);
	}
	
	/**
	 * Every call starts a new output buffer and run stack, so the output of an earlier call is
	 * dropped. reservedStyle is passed on to the runs of the secondary text, but not to the header
	 * or the warning.
	 */
	public final void writeVerseWithStyle(boolean plainText, int rowIndex, int lineLength, SimpleAttributeSet reservedStyle) {
		this.plainText = plainText;

		output = new StringBuilder();
		runs = new ObjectStack();

		String text;
		ResultCell item = ((ModuleBase)verseSource).getEntryAt(rowIndex); 
		Object verseNumber = item.getValue();
		text = item.getText();
		String secondaryText = null;
		if (showSecondaryText)
			secondaryText = item.getWords();			
		// isVisible decides whether the secondary text is parsed as markup or split into lines.
		boolean htmlMode = verseSource.isVisible();
		String word;
		SimpleAttributeSet messageStyle;
		// number of characters written on the current line
		int wordCount = 0;
		HebrewTransliterator translit = new HebrewTransliterator();
		// The header is written only when Strong numbers are not hidden and showDictionary is
		// true.
		if (!options.hideStrongNumbers && showDictionary) {
			SimpleAttributeSet style = options.wordAttributes;
			currentText = String.valueOf(verseNumber);
			// Editable sources use the row name, with the Hebrew or Greek word style chosen by
			// isRowVisible, in place of the entry value and the plain word style.
			if (verseSource.isEditable()) {
				if (verseSource.isRowVisible(rowIndex)) {
					style = options.hebrewWordAttributes;
				} else {
					style = options.greekWordAttributes;
				}
				currentText = verseSource.getNameAt(rowIndex);
			}
			// Read-only sources start with currentText in the Strong-number style, then either a
			// line break or three spaces, depending on lineBreakAfterNumber.
			if (verseSource.isReadOnly()) {
				String pad = "   ";
				currentText.length();
				// copyAttributes returns a separate set, so later changes cannot alter the shared
				// style held in options.
				SimpleAttributeSet numberStyle = (SimpleAttributeSet)options.strongAttributes.copyAttributes();
				if (plainText)
					settings.addText(currentText, numberStyle);
				else {
					append(currentText, numberStyle, null);
				}
				if (lineBreakAfterNumber) {
					if (plainText)
						settings.startParagraph((AttributeSet)null);
					else
						appendRun("<br>", null, null, false);
				} else {
					pad.length();
					if (plainText)
						settings.addText(pad, numberStyle);
					else {
						append(pad, numberStyle, null);
					}
				}
			}

			text.length();
			if (plainText) {
				settings.addText(text, style);
			} else {
				append(text, style, null);
			}
			// Transliteration follows the same Hebrew/Greek split by isRowVisible; the
			// transliterator is set up for the chosen scheme before it converts the text.
			if (verseSource.isEditable()) {
				if (verseSource.isRowVisible(rowIndex)) {
					if ("HUNGARIAN".equals(strongLanguage))
						translit.prepare();
					else
						translit.prepareVariant();
					String renderText;
					if ("HUNGARIAN".equals(strongLanguage))
						renderText = translit.toAsciiRomanization(text);
					else
						renderText = translit.normalizeWords(text);
					String transText = "  (" + renderText + ")";
					// The result is written in parentheses after two spaces, and only when Hebrew
					// transliteration is switched on.
					if (showHebrewRefs && !"".equals(transText)) {
						style = (SimpleAttributeSet)options.hebrewTranslitAttributes.copyAttributes();
						transText.length();
						if (plainText)
							settings.addText(transText, style);
						else
							append(transText, style, null);
					}
				} else {
					String greekText;
					if ("HUNGARIAN".equals(wordLanguage))
						translit.resetCache();
					else
						translit.resetState();
					if ("HUNGARIAN".equals(wordLanguage))
						greekText = translit.transliterateVariant(text);
					else
						greekText = translit.transliterate(text);
					String transText = "  (" + greekText + ")";
					if (showGreekRefs && !"".equals(transText)) {
						style = (SimpleAttributeSet)options.greekTranslitAttributes.copyAttributes();
						transText.length();
						if (plainText)
							settings.addText(transText, style);
						else
							append(transText, style, null);
					}
				}
			}
			// trailing space style
			SimpleAttributeSet style1 = new SimpleAttributeSet();				
			// The single trailing space carries a DICTSTART marker attribute, and the header
			// always ends with a line break that resets the wrap counter.
			style1.addAttribute("DICTSTART", "Y");
			String verseSpace = " ";
			if (plainText)
				settings.addText(verseSpace, style1);
			else
				append(verseSpace, style1, null);

			wordCount = 0;
			if (plainText)
				settings.startParagraph((AttributeSet)null);
			else
				appendRun("<br>", null, null, false);
		}		
		// A locked module gets a licence message in place of its text. The message is red and two
		// points larger than the description font, so a size of 12 gives 14. A line break, the
		// purchase text and an underlined link follow, and the method returns without writing the
		// secondary text.
		if(!defaults.registry.store.isUnlocked(((ModuleBase)verseSource).getModuleType(), ((ModuleBase)verseSource).getVersion())) {
			messageStyle = new SimpleAttributeSet();
			StyleConstants.setForeground(messageStyle, Color.RED);
			StyleConstants.setFontFamily(messageStyle, options.history.getFontName(DisplayPreferences.DICT_DESCRIPTION_KEY, ""));
			BibleSession.applyFontStyle(messageStyle, options.history.getFontStyle(DisplayPreferences.DICT_DESCRIPTION_KEY, ""));
			StyleConstants.setFontSize(messageStyle, 2 + options.history.getFontSize(DisplayPreferences.DICT_DESCRIPTION_KEY, ""));
			String warningText;
			if(defaults.registry.store.isDisabled(((ModuleBase)verseSource).getModuleType(), ((ModuleBase)verseSource).getVersion())) {	
				warningText = LicenseManager.getDisabledMessage();	
			} else {
				warningText = LicenseManager.getTrialExpiredMessage();	
			}
			if (plainText)
				settings.addText(warningText, messageStyle);
			else
				append(warningText, null, messageStyle);
			SimpleAttributeSet messageStyle2 = (SimpleAttributeSet)messageStyle.copyAttributes();
			StyleConstants.setForeground(messageStyle2, Color.BLACK);
			// The follow-up text is black and two points smaller than the Bible book font, so a
			// size of 12 gives 10.
			StyleConstants.setFontSize(messageStyle2, options.history.getFontSize(DisplayPreferences.BIBLE_BOOK_KEY, "") - 2);
			if (plainText)
				settings.startParagraph((AttributeSet)null);
			else
				appendRun("<br>", null, null, false);
			warningText = LicenseManager.getPurchaseLinkMessage() + "   ";
			if (plainText)
				settings.addText(warningText, messageStyle2);
			else
				append(warningText, messageStyle2, null);
			String purchaseLinkName = ((ModuleBase)verseSource).getPurchaseUrlText(); 
			SimpleAttributeSet style5 = (SimpleAttributeSet)messageStyle2.copyAttributes();
			StyleConstants.setUnderline(style5, true);
			// The INTERNET attribute holds the purchase URL, which turns the underlined name into
			// a link.
			style5.addAttribute("INTERNET", ((ModuleBase)verseSource).getPurchaseUrl());
			if (plainText)
				settings.addText(purchaseLinkName, style5);
			else
				append(purchaseLinkName, style5, null);
			String trailingSpace = "  ";
			if (plainText)
				settings.addText(trailingSpace, messageStyle2);
			else
				append(trailingSpace, messageStyle2, null);
			return;
		}		
		if (showSecondaryText) {
			SimpleAttributeSet style12 = null;
			style12 = (SimpleAttributeSet)options.bookAttributes.copyAttributes();
			String chapterSep = ((ModuleBase)verseSource).getBibleRefChapterSeparator();
			ObjectStack tokens = null;
			
			// In markup mode, tags stay as HtmlTag tokens and text nodes are replaced by their raw
			// strings. Entities are decoded only for plain-text output.
			if (htmlMode) {
				HtmlParser parser = new HtmlParser();
				parser.xmlStyle = true;
				if (!plainText)
					parser.decodeEntities = false;
				parser.parse(secondaryText);
				
				tokens = parser.nodes;
				// text nodes are replaced by their raw text
				for (int i2 = 0; i2 < tokens.size(); i2++) {
					HtmlTag node2 = parser.getNode(i2);
					if (node2.isText)
						tokens.set(i2, node2.rawText);
				}
			} else {
				// For sources that are not markup, splitLines produces the token list.
				tokens = splitLines(secondaryText);
			}
			// Holds the most recent tag, so a text token that follows an a, reference or scripRef
			// start tag can become a Bible reference.
			HtmlTag node = null;
			
			for (int i = 0; i < tokens.size(); i++) {
				Object obj = tokens.get(i);
				if (obj instanceof HtmlTag) {
					node = (HtmlTag)obj;
					// A br start tag resets the wrap counter, and every tag is written through as
					// its html.
					if (node.isStart && node.tagName.equals("br")) {
						wordCount = 0;
					}
					if (plainText)
						settings.addText(node.html, options.descriptionAttributes);
					else
						appendRun(node.html, options.descriptionAttributes, reservedStyle, !htmlMode);
				} else {
					String token = (String)obj;
					// "&&" and line separators start a new line only outside markup mode; in
					// markup mode they write nothing.
					if (token.equals("&&")) {
						if (!htmlMode) {
							wordCount = 0;							
							if (plainText)
								settings.startParagraph((AttributeSet)null);
							else
								appendRun("<br>", null, null, false);
						}
					} else if (token.equals("\r\n") || token.equals("\n") || token.equals("\r")) {
						if (!htmlMode) {
							wordCount = 0;							
							if (plainText)
								settings.startParagraph((AttributeSet)null);
							else
								appendRun("<br>", null, null, false);
						}
						
					} else {
						ObjectStack tokens2; 
						// With a chapter separator, defaults.splitText splits the token, and any
						// part that is not a String is handled as a Version below. Without one, a
						// reference can come only from the attribute of the enclosing tag.
						if ((chapterSep != null) && (chapterSep.length() != 0)) {
							tokens2 = defaults.splitText(token);
						} else {
							Version verseReference = null;
							if (node != null && node.isStart) {
								if (node.tagName.equals("a")) {
									HtmlAttribute attr = node.getAttribute("href");
									if (attr != null) {
										// Links whose href starts with "#d" or "#s" are not
										// treated as verse references.
										if (!attr.value.startsWith("#d") && !attr.value.startsWith("#s")) { 
											verseReference = new Version();
											verseReference.parse(attr.value);
											// The token becomes the visible label of the
											// reference. A parse that gives book 0 drops the
											// reference, and the token is written as plain text.
											verseReference.prefix = token;
											if (verseReference.book == 0) // invalid verse
												verseReference = null;
										}
									}
								} else if (node.tagName.equals("reference")) {
									HtmlAttribute attr = node.getAttribute("osisRef");
									if (attr != null) {
										verseReference = new Version();
										verseReference.parse(attr.value);
										verseReference.prefix = token;
										if (verseReference.book == 0) // invalid verse
											verseReference = null;
									}
								} else if (node.tagName.equals("scripRef")) {
									HtmlAttribute attr = node.getAttribute("passage");
									if (attr != null) {
										verseReference = new Version();
										verseReference.parse(attr.value);
										verseReference.prefix = token;
										if (verseReference.book == 0) // invalid verse
											verseReference = null;
									}								
								}
							}
							tokens2 = new ObjectStack(1);
							if (verseReference == null)
								tokens2.add(token);
							else
								tokens2.add(verseReference);
						}
						for (int j = 0; j < tokens2.size(); j++) {
							if (tokens2.get(j) instanceof String) {
								String text2 = (String)tokens2.get(j);
								// Words are written one by one only when highlighting (renderer is
								// set) or wrapping (lineLength is not 0) is needed; otherwise the
								// whole part is written at once.
								if (renderer != null || lineLength != 0) {
									ObjectStack wordList = SwingHelper.tokenize(text2, " ", false);
									for (int k = 0; k < wordList.size(); k++) {
										SimpleAttributeSet style = options.descriptionAttributes;
										word = (String)wordList.get(k);
										boolean expressionFound = false;
										// try to match reference patterns
										if (renderer != null) {
											boolean hebrew = false;																				
											boolean greek = false;
											if (renderer.source instanceof SwordBible) {
												hebrew = ((SwordBible)renderer.source).isHebrew();
												greek = ((SwordBible)renderer.source).isGreek();
											}
											// Each word is upper-cased, split on the module's
											// delimiters and transformed by SearchPattern. The
											// first piece that matches any pattern highlights the
											// whole word with searchAttributes.
											String text3 = word.toUpperCase();
											ObjectStack wordList2 =  SwingHelper.tokenize(text3, ((ModuleBase)verseSource).getAllDelims(), false);
											searchMatch: for (int l = 0; l < wordList2.size(); l++) {
												String word2 = (String)wordList2.get(l);
												word2 = SearchPattern.transformText(renderer.options, word2, hebrew, greek);
												if (styles != null) {
													for (int m = 0; m < styles.length; m++) {
														expressionFound = styles[m].matches(word2);
														if (expressionFound)
															break searchMatch;
													}
												}
											}
										}									
										if (expressionFound)
											style = options.searchAttributes;								
										// Only the characters of written words are counted. Once
										// the count reaches lineLength, a break follows the word:
										// with lineLength 10 and words of 6 and 5 characters, the
										// count reaches 11 after the second word, so the break
										// comes there.
										wordCount += word.length();
										if (plainText)
											settings.addText(word, style);
										else
											appendRun(word, style, reservedStyle, !htmlMode);
										if ((wordCount >= lineLength) && (lineLength > 0)) {
											wordCount = 0;	
											if (plainText)
												settings.startParagraph((AttributeSet)null);
											else
												appendRun("<br>", null, null, false);									
										}
									}
								} else {
									wordCount += text2.length();
									if (plainText) 
										settings.addText(text2, options.descriptionAttributes);
									else
										appendRun(text2, options.descriptionAttributes, reservedStyle, !htmlMode);
								}
							} else {
								Version verseReference = (Version)tokens2.get(j);
								// A reference uses a copy of the book style with a BIBLEREF
								// attribute that holds the dotted form, and it shows the stored
								// prefix text.
								SimpleAttributeSet refStyle = (SimpleAttributeSet)style12.copyAttributes();
								refStyle.addAttribute("BIBLEREF", verseReference.toDotString());			
								String prefix;
								prefix = verseReference.prefix;
								if (plainText)
									settings.addText(prefix, refStyle);
								else {
									append(prefix, refStyle, reservedStyle);
								}
							}		
						}
					}
				}				
			}
		}
	}
	
}
