/*
 * Renders one row of a SwordBible module, chosen by its index, into the inherited output, either
 * as Swing attribute runs through settings when plainText is true or as HTML pieces through append
 * and appendRun when it is false. writeVerse reads book, chapter and verse from the module's data
 * table and writes a purchase notice instead of the text when the module is locked. Otherwise it
 * writes the verse number, icons from image markups and the verse text word by word with Strong
 * numbers, morphology, footnotes, search and markup highlights, then transliterations and cross
 * references. Chapter markups and transliterators are cached in fields, so one writer serves
 * successive verses. normalizeTag, attributesFromTags and mergeAttributes turn the module's own
 * formatting tags into HTML tags and Swing attributes.
 */
package unnamed;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import app.ui.DataStoreFile;
import app.ui.HtmlAttribute;
import app.ui.HtmlParser;
import app.ui.HtmlTag;
import app.ui.ObjectStack;
import app.ui.SwingHelper;

/**
 * Each writeVerse call resets output and runs before it writes anything. The display options
 * copied in the constructor are read only once, so a writer made before an options change keeps
 * the old values until it is created again.
 */
public final class VerseWriter extends HtmlTextWriter {

    /**
     * Supplies every style used here (verse number, word, footnote, heading, title and underline
     * styles) and the flags the constructor copies.
     */
    private MainFrame options; 
    /**
     * The layout flags from here to breakAfterVerse are package-visible and read on every
     * writeVerse call, so a change takes effect from the next verse written.
     */
    boolean showVerseNumber = true;
    /**
     * When true, the reference becomes openBracket, the module's bible type and closeBracket; with
     * the defaults and type T that is "(T)", appended to the verse number text.
     */
    boolean showRefInBrackets = false;
    String openBracket = "(";
    String closeBracket = ")";
    /**
     * Passed to defaults.formatReference when the full reference is built; it has no effect when
     * numberOnly is true.
     */
    boolean showChapterInRef = true;
    /**
     * True writes the verse number before the text; false writes it after the text, behind a
     * leading space.
     */
    boolean breakAfterNumber = true;
    /**
     * Adds a line break between the number and the text, or before the trailing number when
     * breakAfterNumber is false.
     */
    boolean breakAfterHeading = false;
    /**
     * True replaces the formatted reference with the bare verse index, e.g. verse 16 with empty
     * prefix, suffix and reference gives "16 " (the trailing space comes from the separator before
     * reference).
     */
    boolean numberOnly = false;
    String numberPrefix = "";
    String numberSuffix = "";
    /**
     * When false the verse text is replaced by an empty string, but the number, transliterations
     * and cross references are still written, and no line break follows the verse.
     */
    boolean showVerseText = true;
    boolean breakAfterVerse = true; 
    /**
     * writeVerse dereferences this without a check, so it must be non-null there even though the
     * constructor accepts null.
     */
    SwordBible verseSource;
    /**
     * Not set by the constructor, so both start false; with showStrongNumbers false, Strong
     * numbers are not printed but travel as a tab-separated STRONG attribute on each word.
     */
    boolean showStrongNumbers;
    boolean showMorphology;
    /**
     * True prints each word's footnote after it; false stores it only as a FOOTNOTE attribute on
     * the word.
     */
    boolean showFootnotes;
    /**
     * transliterateOriginal adds a whole-verse line for original-language modules and
     * transliterateSecondary one for modules where isHebrew is set, while transliterateAlways puts
     * a transliteration in brackets after each word of those modules.
     */
    boolean transliterateOriginal;
    boolean transliterateSecondary;
    private boolean transliterateAlways;
    boolean showCrossReferences;
    /**
     * Passed to settings.startParagraph for plain-text line breaks; nothing in this class assigns
     * it, so it stays null unless set from outside.
     */
    SimpleAttributeSet lineBreakAttrs;
    /**
     * Script flags set once in the constructor: isOriginalLanguage follows verseSource.isHebrew(),
     * isHebrew follows verseSource.isGreek(), and isArabic follows the language code "ar".
     * Together they pick the style family and which transliterator runs.
     */
    private boolean isOriginalLanguage;
    private boolean isArabic;
    private boolean isHebrew;
    
    
    /**
     * Created lazily on the first writeVerse that needs it and kept afterwards; a later change of
     * languageCode does not prepare it again.
     */
    private HebrewTransliterator primTrans=null;
    private HebrewTransliterator secondTrans=null; 
    
    
     
     /**
      * Markers loaded for a whole chapter and reused while book and chapter stay the same;
      * allMarkups feeds verse-wide highlights and images, and verseMarkups feeds the per-word
      * range checks.
      */
     private ObjectStack allMarkups=null;
     private ObjectStack verseMarkups=null;
     /**
      * The -1 start values can never equal a real index, so the first call with useWordMarkup set
      * always loads the chapter markups.
      */
     private int lastBookIndex=-1;
     private int lastChapterIndex=-1;
     /**
      * When false no markups are loaded, but any lists loaded by earlier calls are still filtered
      * and applied.
      */
     public boolean useWordMarkup=true;
     
     /**
      * The value "HUNGARIAN" selects the variant methods of the transliterators; any other value
      * uses the standard ones.
      */
     private String languageCode="";
     private String secondLanguageCode="";
     /**
      * When true, each printed Strong number is written only if defaults.checkAccessLimit(true,
      * verseSource) returns true.
      */
     boolean filterByStrong=false;
    
    
    
    /**
     * Copied from options.cantillationsShown; false makes the unformatted original-language path
     * strip cantillation marks before writing.
     */
    private boolean showRawText=true;
    
    /**
     * Copies display options from MainFrame once and derives the script flags from the module.
     * renderer's patterns become styles only when the array is non-empty, so a null styles means
     * no search matching in writeVerse.
     */
    public VerseWriter(MainFrame options,SwordBible verseSource, BibleSearch renderer) {
        this.options = options;
        this.verseSource = verseSource;
        this.renderer = renderer;
        
        
        // is this HEBREW
        isOriginalLanguage = false;
        if (verseSource!=null) {
            if (verseSource.isHebrew()) {
                isOriginalLanguage= true;
            }
        }

        // is this GREEK
        isHebrew = false;
        if (verseSource!=null) {
            if (verseSource.isGreek()) {
                isHebrew= true;
            }
        }

        // is this ARABIC
        isArabic = false;
        if (verseSource!=null) {
            // This local shadows the languageCode field; the field is set further down from
            // options.hebrewTranslitType, not from the module language.
            String languageCode = this.verseSource.getLanguage();
            boolean isArabicLanguage;
            if (languageCode!=null &&
                "ar".equals(languageCode)) {
                
            isArabicLanguage = true;
            } else {
                isArabicLanguage = false;
            }
            if (isArabicLanguage) {
                isArabic = true;
            }
        }
        
        // styles being non-null later forces word formatting and lets writeVerse look for the
        // verse in the search result table.
        styles = null;
        if (renderer!=null) {
            if (renderer.patterns!=null &&
                renderer.patterns.length!=0) {
                styles = renderer.patterns;
            }
        }

        // These snapshots are not refreshed later; a new writer is needed to pick up changed
        // options.
        showFootnotes = options.footnotesShown;
        transliterateOriginal = options.hebrewTranslitShown;
        transliterateSecondary = options.greekTranslitShown;
        showCrossReferences = options.crossRefsShown;
        transliterateAlways = options.greekWordTranslitShown;             

        languageCode = options.hebrewTranslitType;
        secondLanguageCode = options.greekTranslitType;
        showRawText = options.cantillationsShown;
    }
    
    /**
     * Writes one verse for the row verseRow of verseSource.dataTable. plainText true sends every
     * piece to settings.addText and startParagraph; false builds HTML text with "&nbsp;" and
     * "<br>" through append and appendRun. highlight swaps the verse number style for
     * verseTextStyle. A row of -1 or past the last row leaves the freshly reset buffers empty.
     */
    public final void writeVerse(boolean plainText, int verseRow, boolean highlight) {

        this.plainText = plainText;
        // The buffers are reset before the early returns, so an invalid row gives empty output
        // instead of the previous verse's text.
        output = new StringBuilder(300);
        runs=new ObjectStack(50);

        // no verses -> return
        if (verseRow==-1) return;

        // out of bounds -> return
        if (verseRow > verseSource.dataTable.getRowCount2()-1) return;


        int bookIndex = verseSource.dataTable.getIntegerValue(verseRow,"BOOK");
        int chapterIndex = verseSource.dataTable.getIntegerValue(verseRow,"CHAPTER");
        int verseIndex = verseSource.dataTable.getIntegerValue(verseRow,"VERSE");

        // A locked module writes a notice instead of the text: a red message, the purchase line
        // with an underlined link text and the purchase text, each separated by line breaks.
        if (!defaults.registry.store.isUnlocked(verseSource.getModuleType(), verseSource.getVersion())) {


            // module is locked: show the message only on the
            // first verse and exit
            if (verseIndex!=1) return;
            // simple attribute set
            SimpleAttributeSet headingAttrs = new SimpleAttributeSet();
            // The heading style uses the book font family and style at two points above the book
            // font size.
            StyleConstants.setForeground(headingAttrs, Color.RED);
            StyleConstants.setFontFamily(headingAttrs, options.attributeKeys.getFontName(DisplayPreferences.BIBLE_BOOK_KEY,""));
            BibleSession.applyFontStyle(headingAttrs, options.attributeKeys.getFontStyle(DisplayPreferences.BIBLE_BOOK_KEY,""));
            StyleConstants.setFontSize(headingAttrs,  options.attributeKeys.getFontSize(DisplayPreferences.BIBLE_BOOK_KEY,"")+2);

             String message ="";
             // A module that is locked but not disabled gets the trial-expired message; a disabled
             // one gets the disabled message.
             if (!defaults.registry.store.isDisabled(verseSource.getModuleType(), verseSource.getVersion())) {
                 message = defaults.registry.getTrialExpiredMessage();
             } else {
                 message = defaults.registry.getDisabledMessage();
             }

             if (plainText) {
                 settings.addText(message, headingAttrs);
             }
             if (!plainText) {
                 append(message,headingAttrs, null);
             }
            String rePurchaseMsg = defaults.registry.getPurchaseLinkMessage();


            // get style
            SimpleAttributeSet redAttrs = (SimpleAttributeSet)headingAttrs.copyAttributes();
            StyleConstants.setForeground(redAttrs, Color.BLACK);
            StyleConstants.setFontSize(redAttrs, options.attributeKeys.getFontSize(DisplayPreferences.BIBLE_BOOK_KEY,"")-2);
             if (plainText) {
               settings.startParagraph(null);
             }
             if (!plainText) {
                 appendRun("<br>",null, null, false);
             }
            rePurchaseMsg+= "   ";

            if (plainText) {
                settings.addText(rePurchaseMsg, redAttrs);
            }
            if (!plainText) {
                append(rePurchaseMsg,redAttrs, null);
            }


            String moreInfoMsg = verseSource.getPurchaseUrlText();
            SimpleAttributeSet underlineAttrs = (SimpleAttributeSet)redAttrs.copyAttributes();
            StyleConstants.setUnderline(underlineAttrs, true);
            // The INTERNET attribute carries the purchase URL on the underlined text run.
            underlineAttrs.addAttribute("INTERNET",verseSource.getPurchaseUrl());

             if (plainText) {
                 settings.addText(moreInfoMsg, underlineAttrs);
             }
             if (!plainText) {
                 append(moreInfoMsg,underlineAttrs, null);
             }

             String spaces = "  ";
             if (plainText) {
                 settings.addText(spaces, redAttrs);
             }
             if (!plainText) {
                 append(spaces,redAttrs, null);
             }

             if (plainText) {
               settings.startParagraph(null);
             }
             if (!plainText) {
                 appendRun("<br>",null, null, false);
             }                                         
             String breakSellerId = verseSource.getPurchaseText();

             if (plainText) {
                 settings.addText(breakSellerId, redAttrs);
             }
             if (!plainText) {
                 append(breakSellerId,redAttrs, null);
             }

            // Ends the call here, so a locked module never shows verse text, Strong numbers or
            // cross references.
            return;
        }

        // strong number prefix for this book
        String prefix = verseSource.strongPrefix(bookIndex);

        /////////////////////////////////
        // VERSE TEXT
        //////////////////////////////////

        // get verse text
        String verseText;

        // get verse text
        verseText = verseSource.getText(verseRow);

        // handle missing verse
        if ((verseText==null) ||
            ("".equals(verseText))) {
            // A missing verse becomes a run of spaces, so it still takes room and contains no "<"
            // that would send it to the HTML parser.
            verseText = "                                 ";
        }

        // should we show verse text
        if (!showVerseText) {
            // Emptying the text still lets the number, markups and later sections run.
            verseText = "";
        }


        // Attribute sets
        SimpleAttributeSet numberAttrs;


        // highlight uses the verse text style for the number; in both cases the chosen style is
        // cloned below before attributes are added.
        numberAttrs = options.verseNumberStyle;

        
        // highlight verse
        if (highlight) {
            numberAttrs = options.verseTextStyle;
        }


        // get reference if brackets are to be shown
        String reference = "";
        if (showRefInBrackets) {
            // With the default brackets and bible type T this is "(T)"; it is appended to the
            // number text in both numbering modes.
            reference = openBracket + verseSource.getBibleType() + closeBracket;
        }

        // get verse number to display
        String verseNumberText;
        if (!showVerseNumber) {
            verseNumberText = "";
        } else {        
            // Full mode puts prefix, formatted reference and suffix together; number-only mode
            // gives prefix, verse index, suffix, a space and the reference.
            if (!numberOnly) {
                verseNumberText = numberPrefix+
                                  defaults.formatReference(bookIndex, chapterIndex, verseIndex, showChapterInRef, reference)+
                                  numberSuffix;
            } else {
                verseNumberText = numberPrefix+
                verseIndex + numberSuffix+" "+reference;
            }
        }
       
        
        // attributes of the verse number
        SimpleAttributeSet verseNumberAttrs;
        // Cloned so that the BIBLE and VERSENAME attributes do not change the shared style in
        // options. Both hold the bible type, a tab and the row, e.g. T, tab, 120.
        verseNumberAttrs = (SimpleAttributeSet)numberAttrs.clone();
        verseNumberAttrs.addAttribute("BIBLE", verseSource.getBibleType()+"\t"+verseRow);
        verseNumberAttrs.addAttribute("VERSENAME", verseSource.getBibleType()+"\t"+verseRow);

        //////////////////////////////////
        // if verse number should be displayed before text
        if (breakAfterNumber) {

            
            // The gap after the number is two spaces in plain text and a space plus &nbsp; in
            // HTML, where plain spaces would collapse into one.
            String numberText = verseNumberText;
            if (plainText) {
                numberText += "  ";
            } else {
                numberText += " &nbsp;";
            }
            
             if (plainText) {
               settings.addText(numberText, verseNumberAttrs);
             }
             if (!plainText) {
                 appendRun(numberText,verseNumberAttrs, null, false);
             }
            
            
            if (breakAfterHeading) {
                if (plainText) {
                    settings.startParagraph(lineBreakAttrs);
                }
                if (!plainText) {
                    appendRun("<br>",null, null, false);
                }
            }
        }

        
        // get selections
        if (useWordMarkup) 
        {

            // The chapter lists are reloaded only when missing or when book or chapter differ from
            // the last load, so consecutive verses of one chapter share one load.
            if (allMarkups==null ||
                verseMarkups==null ||
                lastBookIndex!=bookIndex ||
                lastChapterIndex!=chapterIndex)
            {
                lastBookIndex = bookIndex;
                lastChapterIndex = chapterIndex;

                
                // The chapter's row count is used as its last verse number for findRow, so the
                // range runs from verse 1 to verse verseCount of this chapter.
                int verseCount = verseSource.getChapterRowCount(bookIndex, chapterIndex);
                
                // first and last verse row of the chapter
                int firstVerseIndex = verseSource.findRow(bookIndex, chapterIndex, 1);
                int lastVerseIndex = verseSource.findRow(bookIndex, chapterIndex, verseCount);
                // Both loads cover the same row range and differ only in the two boolean flags;
                // the first list becomes the verse highlights and images, the second the word
                // selections.
                allMarkups = VerseAudioPlayer.loadHighlights(verseSource,
                                                                  firstVerseIndex,
                                                                  lastVerseIndex, -1, true,false);

                verseMarkups = VerseAudioPlayer.loadHighlights(verseSource,
                                                                  firstVerseIndex,
                                                                  lastVerseIndex, -1, false,true);



            }
        }



        // highlights in this verse
        ObjectStack verseSelections = new ObjectStack();
        // A marker belongs to this verse either by location, when startOffset is -1 and
        // startIndex, endIndex and tagIndex equal book, chapter and verse (e.g. 43, 3, 16), or by
        // startOffset equal to the row index.
        if (verseMarkups!=null) {
            for (int i = 0; i < verseMarkups.size(); i++) {

                TextMarker h = (TextMarker)verseMarkups.get(i);

                // IS THIS HIGHLIGHT FOR THIS VERSE
                boolean isForThisVerse = false;

                // MUST HAVE NO OFFSET
                if (h.startOffset==-1) {
                    if (h.startIndex == bookIndex &&
                        h.endIndex == chapterIndex &&
                        h.tagIndex == verseIndex) {
                        isForThisVerse = true;
                    }
                } else {
                    if (h.startOffset == verseRow) {
                        isForThisVerse = true;
                    }
                }

                // add it
                if (isForThisVerse) {
                    verseSelections.add(h);
                }
            }
        }

        /////////////////////////////////////
        // MARKUPS: Highlights and selections are done the same way
        ////////////////////////////////////
        ObjectStack highlights = new ObjectStack();
        // The same matching rule as for the selections, applied to the verse-wide markers.
        if (allMarkups!=null) {
            for (int i = 0; i < allMarkups.size(); i++) {

                TextMarker h = (TextMarker)allMarkups.get(i);

                // IS THIS HIGHLIGHT FOR THIS VERSE
                boolean isForThisVerse = false;

                // MUST HAVE NO OFFSET
                if (h.startOffset==-1) {
                    if (h.startIndex == bookIndex &&
                        h.endIndex == chapterIndex &&
                        h.tagIndex == verseIndex) {
                        isForThisVerse = true;
                    }
                } else {
                    if (h.startOffset == verseRow) {
                        isForThisVerse = true;
                    }
                }

                // add it
                if (isForThisVerse) {
                    highlights.add(h);
                }
            }
        }


        //////////////////////
        // attributes for highlights
        ////////////////////////
        SimpleAttributeSet highlightAttrs =
            VerseAudioPlayer.applyHighlights(null,highlights);



        //////////////////////////
        // IMAGES ATTACHED TO VERSE
        //////////////////////////
        for (int i = 0; i < highlights.size(); i++) {
            // Markers with flags 6 each write a one-space run carrying their icon and a SOURCEOBJ
            // value of text, tab and kind; markers whose icon is not found write nothing.
            TextMarker h = (TextMarker)highlights.get(i);

            // image markup
            if (h.flags == 6) {

                ImageIcon ii = IconChooser.getIcon(h.value);
                // must have icon
                if (ii==null) continue;

                SimpleAttributeSet wordAttrs = new SimpleAttributeSet();
                StyleConstants.setIcon(wordAttrs,ii);
                wordAttrs.addAttribute("SOURCEOBJ",h.text+"\t"+h.kind);

                if (plainText) {
                    settings.addText(" ", wordAttrs);
                }
                if (!plainText) {
                    append(" ",wordAttrs, null);
                }
            }
        }

        // word positions of the strong codes
        byte[] wordNumbers = null;

        // strong codes
        short[] strongCodes = null;

        /////////////// MORPHS
        String[] morphCodes = null;

        /////////////////////////
        /// FOOTNOTES
        String[] footnotes = null;
        
        ////////////////////////
        // STRONG NUMBERS
        /////////////////////////

        if (verseSource.optionsTable!=null) {

            
            //*********************
            // GET STRONG NUMBERS
            //*********************
            if (verseSource.hasStrongCodes()) {

                wordNumbers = (byte[]) verseSource.optionsTable.getValueAt(verseRow, "WORDNUMBERS");
                strongCodes = (short[])verseSource.optionsTable.getValueAt(verseRow, "STRONGCODES");

                if (wordNumbers!=null) {
                    // An empty array is turned into null, so later code tests only for null.
                    if (wordNumbers.length==0) {
                        wordNumbers = null;
                    }
                }

                //////////////////////////
                // HUN old testament: hide strongs unless HEBREW is unlocked
                ///////////////////////////
                if (wordNumbers !=null &&
                    "HUN".equals(verseSource.getBibleType()) &&
                    bookIndex <= 39) {                            

                    boolean showStrongs = false;
                    ObjectStack ol = defaults.getAvailableUpdates();
                    for (int j = 0; j < ol.size(); j++) {
                        HighlightEntry he =
                            (HighlightEntry) ol.get(j);

                        if ("HEBREW".equals(he.productName)) {
                            if (defaults.registry.store.isUnlocked(he.productName, he.productCode)) {
                                showStrongs = true;
                                break;
                            }
                        }
                    }
                    if (!showStrongs) {
                        for (int i = 0; i <wordNumbers.length; i++) {
                            wordNumbers[i] = 0;
                        }
                    }                                
                }
            }

            //*********************
            // GET MORPHOLOGY CODES
            //*********************
            if (verseSource.hasMorphCodes()) {
                String morphString = verseSource.optionsTable.getStringValue(verseRow, "MORPHCODES");
                if (morphString!=null) {
                    // Morphology codes are tab-separated with one entry per word, indexed by the
                    // 0-based word counter below.
                    ObjectStack morphTokens = SwingHelper.split(morphString,"\t");
                    morphCodes = new String[morphTokens.size()];
                    for (int i = 0; i < morphTokens.size(); i++) {
                        morphCodes[i]=(String)morphTokens.get(i);
                    }
                }                
            }
            
            
            //*********************
            // GET FOOTNOTES
            //*********************
            
            if (verseSource.hasFootnoteCodes())
            {
                String footnoteString = verseSource.optionsTable.getStringValue(verseRow, "FOOTNOTECODES");
                
                if (footnoteString!=null) {
                    // Footnotes follow the same layout: tab-separated, one per word, indexed by
                    // word counter.
                    ObjectStack footnoteTokens = SwingHelper.split(footnoteString,"\t");
                    footnotes = new String[footnoteTokens.size()];
                    for (int i = 0; i < footnoteTokens.size(); i++) {
                        footnotes[i]=(String)footnoteTokens.get(i);
                    }
                }                
            }
            
            
        }

        // must be instantiated for formatting
        boolean applyWordFormatting = false;
        // Word formatting, the word-by-word loop, is needed whenever there is per-word data or
        // search patterns; several later checks can switch it on or off.
        if (wordNumbers!=null || styles!=null || morphCodes!=null || footnotes!=null) {
            applyWordFormatting = true;
        }

        //////////////////////
        // TRANSLITERATORS
        //////////////////////
        if (primTrans==null &&
            transliterateOriginal &
            isOriginalLanguage) {
            
            primTrans = new HebrewTransliterator();
            if ("HUNGARIAN".equals(languageCode)) {                
                primTrans.prepareVariant();                                        
            } else {
                primTrans.prepare();
            }
        }

        // Created for the whole-verse secondary line; "HUNGARIAN" calls resetCache and other codes
        // resetState.
        if (secondTrans==null &&
            transliterateSecondary &&
            isHebrew) {
            
            secondTrans = new HebrewTransliterator();
            if ("HUNGARIAN".equals(secondLanguageCode)) {
                secondTrans.resetCache();
            } else {
                secondTrans.resetState();
            }
            
        }

        // When per-word transliteration is wanted and no secondary transliterator exists yet, one
        // is created the same way and word formatting is switched on so the per-word path runs.
        if (secondTrans==null &&
                         transliterateAlways &&
                               isHebrew) {

            applyWordFormatting = true;
            secondTrans = new HebrewTransliterator();
            if ("HUNGARIAN".equals(secondLanguageCode)) {
                secondTrans.resetCache();
            } else {
                secondTrans.resetState();
            }

        }
        
        
        /////////////////////////
        // GENERAL CHECKS
        /////////////////////////
        
        // does this verse contain html
        boolean verseContainsHtml = false;

        // must be instantiated if we have html
        if (!SwingHelper.isBlank(verseText)) {
            if (verseText.indexOf("<")!=-1) {
                applyWordFormatting = true;
                verseContainsHtml = true;
            }
        }

        // original language or arabic verses get no word formatting
        if (isOriginalLanguage || isArabic) {
            applyWordFormatting = false;
        }
        
        // recording needs word markup
        if (recording) {
            applyWordFormatting = true;
        }
        
        
        // highlights need word markup
        if (highlights.size()>0) {
            applyWordFormatting = true;
        }

        // must be instantiated if verse contains highlight 
        if (verseSelections.size()>0) {
            applyWordFormatting = true;
        }
        
        // style wrapped around the whole verse text
        SimpleAttributeSet wrapAttrs;
        // The wrapping style matches the word style family of the module: strongNumberStyle,
        // morphTagStyle or transliterationStyle.
        if (isOriginalLanguage) {
            wrapAttrs = options.strongNumberStyle;
        } else {
            if (isHebrew) {
                wrapAttrs = options.morphTagStyle;
            } else {
                wrapAttrs = options.transliterationStyle;
            }                
        } 
        StringBuilder wrappedMorphString=null;

        // indexof wrap
        int indexOfWrap=0;

        // Writes a single "|" with the wrapping style into a scratch builder to get the markup
        // that style produces. Everything before the first "|" is written now and everything after
        // it once the verse text is done, so the text sits inside that markup.
        if (!plainText) {
            wrappedMorphString = new StringBuilder();
            writeRun(wrappedMorphString, 
                          "|",
                           wrapAttrs,
                          null,
                          false,
                          true,true, true);

            // get index of wrap
            indexOfWrap = wrappedMorphString.indexOf("|");
            String beforeWrap = wrappedMorphString.substring(0,indexOfWrap);

            // before wrap without styles
            appendRun(beforeWrap ,null,null,false);
        }
        
        // buffer for transliterations
        StringBuilder transliterateBuffer = new StringBuilder();        

        // text chunk written to output
        String chunk = "";

        // formatting of verse - searching strong numbers and info to display
        if (applyWordFormatting) {

            int bookId;
            int chapterId;
            int verseId;
            boolean hasVerses=false;
            
            // hasVerses becomes true only when the search result table holds a row with this book,
            // chapter and verse; words are matched against the patterns only then. The scan is
            // linear over all result rows.
            if (styles!=null) {
                int bookCol = renderer.table.indexOfColumn("BOOK");
                int chapterCol = renderer.table.indexOfColumn("CHAPTER");
                int verseCol = renderer.table.indexOfColumn("VERSE");        
                for (int i = 0; i < renderer.table.getRowCount2(); i++) {
                    bookId = renderer.table.getIntegerCell(i, bookCol);
                    chapterId = renderer.table.getIntegerCell(i, chapterCol);
                    verseId = renderer.table.getIntegerCell(i, verseCol);
                    if (bookIndex==bookId &&
                        chapterIndex==chapterId &&
                        verseIndex==verseId) {
                        hasVerses=true;
                        break;
                    }
                }
            }            

        

            // preprocess verseText and convert all spans to tags
            HtmlParser htmlParser = new HtmlParser();

            ObjectStack nodes;
            // Text nodes are replaced by their raw strings and tags are normalized in place, so
            // the loop below tells them apart with instanceof HtmlTag.
            if (verseContainsHtml) {
                // get nodes from html parser
                htmlParser.xmlStyle=true;
                htmlParser.parse(verseText);
                nodes = htmlParser.nodes;
                
                // convert text to regular text nodes
                for (int i = 0; i < nodes.size(); i++) {
                    HtmlTag node = htmlParser.getNode(i);
                    // text node
                    if (node.isText) {
                        nodes.set(i, node.rawText);
                    } else {
                        normalizeTag(node);
                    }                    
                }
            } else {
                // create one entry of the object stack                
                nodes = new ObjectStack(1);
                // Untagged text becomes a single text node, so both cases share one loop.
                nodes.add(verseText);
            }
            // string from a node
            String nodeString;
            // Set when the scan of word positions meets a 0 entry; it enables the trailing list of
            // unbound Strong numbers.
            boolean hasUnnumberedStrongNumbers = false;

            // current word in verse
            int currentWord=-1;
            // Character offset within the verse's written text, counting one space between words;
            // it feeds WORDSTARTPOS and the selection range checks.
            int overallPos=0;
            // Attributes built from the currently open formatting tags; they are computed only in
            // plain-text mode, while HTML mode writes the tags themselves into the output.
            SimpleAttributeSet verseAttrs=null;
            
            verseText = "";
            // find and transform strong codes
            for (int i = 0; i < nodes.size(); i++) {

                // if a text node
                if (!(nodes.get(i) instanceof HtmlTag)) {
                    nodeString = (String)nodes.get(i);
                    // From here on verseText collects the text nodes processed so far. When the
                    // loop ends it holds all text of the verse without tags, and the primary and
                    // secondary transliterations after the loop read that value.
                    verseText += nodeString;
                    
                    // get words in this node
                    ObjectStack nodeWords = SwingHelper.split(nodeString, " ");
                    for (int j = 0; j < nodeWords.size(); j++) {

                        // get this word
                        String thisWord = (String)nodeWords.get(j);
                        
                        // increment count
                        currentWord++;
                        
                        // look at all styles to see if we should highlight word
                        boolean isWordHighlighted=false;
                        
                        // try to match
                        if (hasVerses) {
                        
                            // The search module's own script flags decide how each word is
                            // transformed before matching.
                            boolean searchHebrew = false;
                            boolean searchGreek = false;
                            if (renderer.source instanceof SwordBible) {
                                searchHebrew = ((SwordBible)renderer.source).isHebrew();
                                searchGreek = ((SwordBible)renderer.source).isGreek();
                            }
                            
                            // The word is uppercased and split on the module's delimiters. Each
                            // piece is transformed with SearchPattern.transformText and tested
                            // against every pattern, and the first match ends both loops.
                            String uWord = thisWord.toUpperCase();

                            // split word on the module's word separators
                            ObjectStack hyphenTokens = SwingHelper.splitTokens(uWord,verseSource.getAllDelims(),false);
                            for (int k = 0; k < hyphenTokens.size(); k++) {
                                String hyphenWord = (String)hyphenTokens.get(k);
                                
                                String wordForTest = SearchPattern.transformText(renderer.options,hyphenWord, searchHebrew, searchGreek);
                                for (int si = 0; si < styles.length; si++) {
                                    if (styles[si].matches(wordForTest)) {
                                        isWordHighlighted=true;
                                        break;
                                    }
                                }
                                
                                // if word is highlighted then we are done
                                if (isWordHighlighted) break;                                
                            }
                            
                                                                
                        }
                        
                        // Strong numbers
                        ObjectStack strongsForWord=new ObjectStack(3);
                        ObjectStack strongTagsForWord=new ObjectStack(3);
                        
                        // get strong numbers
                        int wordNumberId;

                        
                        if (wordNumbers!=null) {

                            // The scan expects positions in ascending order: zeros are skipped,
                            // and the first position past the current word stops it. E.g.
                            // {1,2,2,4} for the second word (currentWord 1) skips 1, takes both 2
                            // entries and stops at 4.
                            for (int k = 0; k < wordNumbers.length; k++) {                                
                                   
                                // unsignedByte maps the stored byte to 0..255, so word positions
                                // up to 255 can be addressed; unsignedShort gives Strong numbers
                                // 0..65535.
                                wordNumberId = DataStoreFile.unsignedByte(wordNumbers[k]);
                                                                                              
                                if (wordNumberId == 0) {
                                   hasUnnumberedStrongNumbers = true;
                                   continue;
                                }
                                if (wordNumberId > currentWord+1) {
                                   break;
                                }
                                if (wordNumberId==currentWord+1) {
                                  
                                    // create number
                                    int strongNumber = DataStoreFile.unsignedShort(strongCodes[k]);

                                    // check to see if we need to highlight
                                    boolean isStrongHighlighted=false;
                                    if (hasVerses) {
                                        for (int si = 0; si < styles.length; si++) {
                                            // word is strong highlighted
                                            if (styles[si].isStrongNumber) {
                                                // A Strong highlight needs a pattern with isStrongNumber
                                                // set whose strongNumber equals the number. It also marks
                                                // the word itself as highlighted.
                                                if (strongNumber==styles[si].strongNumber) {
                                                isStrongHighlighted=true;
                                                isWordHighlighted=true;
                                                break;
                                                }
                                            }
                                        }
                                    }
                                    // Each number gets its own cloned style, highlighted or plain,
                                    // carrying a STRONG attribute of prefix and number; it is kept
                                    // alongside the number for printing after the word.
                                    SimpleAttributeSet thisStrongAttrs;
                                    if (isStrongHighlighted) {
                                        thisStrongAttrs = (SimpleAttributeSet)options.footnoteHighlightStyle.clone();
                                    } else {
                                        thisStrongAttrs = (SimpleAttributeSet)options.footnoteStyle.clone();
                                    }
                                    thisStrongAttrs.addAttribute("STRONG", prefix+""+strongNumber);

                                    // add number and tags to list of tags for this word
                                    strongsForWord.add(new Integer(strongNumber));
                                    strongTagsForWord.add(thisStrongAttrs);                                  
                               }                                                     
                          }
                       }
                       
                       // get footnote note
                       String footnoteForWord="";
                       // Words beyond the end of the footnote or morphology arrays get an empty
                       // string, which the display checks below treat as nothing to show.
                       if (footnotes!=null) {
                           if (currentWord<footnotes.length) {
                               footnoteForWord = footnotes[currentWord];
                           }
                       }

                       // get morph
                       String morphForWord="";
                       if (morphCodes!=null) {
                           if (currentWord<morphCodes.length) {
                               morphForWord = morphCodes[currentWord];
                           }
                       }
                        

                        // create word attributes
                        SimpleAttributeSet wordAttrs;
                        // The highlighted or plain style of the module's script family, copied so
                        // that the attributes added below do not change the shared style in
                        // options.
                        if (isWordHighlighted) {
                            if (isOriginalLanguage) {
                                wordAttrs = options.strongNumberHighlightStyle;
                            } else if (isHebrew) {
                                wordAttrs = options.morphTagHighlightStyle;
                            }
                            else {
                                wordAttrs = options.transliterationHighlightStyle;
                            }
                        } else {
                           if (isOriginalLanguage) {
                               wordAttrs = options.strongNumberStyle;
                           } else if (isHebrew) {
                               wordAttrs = options.morphTagStyle;
                           }
                           else {
                               wordAttrs = options.transliterationStyle;
                           }
                        }
                        wordAttrs = (SimpleAttributeSet)wordAttrs.copyAttributes();

                        // add listed attributes
                        // for example, font tags around verse
                        if (verseAttrs!=null) {
                            // Open-tag attributes are merged first and verse highlights after;
                            // mergeAttributes keeps a background the word already has, so the
                            // word's own highlight style wins.
                            mergeAttributes(wordAttrs,verseAttrs);
                        }
                        
                        // add highlights
                        mergeAttributes(wordAttrs,highlightAttrs);

                        // add wordPos
                        wordAttrs.addAttribute("WORDID",new Integer(currentWord));
                        wordAttrs.addAttribute("BIBLE", verseSource.getBibleType()+"\t"+verseRow);

                        
                        wordAttrs.addAttribute("WORDSTARTPOS",new Integer(overallPos));
                        
                        // add strong number as tab separated
                        if (!showStrongNumbers && 
                             strongsForWord.size()!=0) {
                            String strongNumbersString="";
                            
                            for (int si = 0; si < strongsForWord.size(); si++) {
                                 if (si!=0) strongNumbersString+="\t";
                                 strongNumbersString+=prefix+""+strongsForWord.get(si);
                            }
                            wordAttrs.addAttribute("STRONG",strongNumbersString);
                        }
                        
                         // add footnotes
                        if (!showFootnotes && footnoteForWord!=null)
                        {
                            if (!"".equals(footnoteForWord)) {
                                wordAttrs.addAttribute("FOOTNOTE", footnoteForWord);
                            }
                                 
                        }


                        
                        // The range covers the leading space and the word: at offset 10 a
                        // non-first word "love" spans 10 to 15, the first word 0 to its length.
                        int wstartPos = overallPos;
                        int wendPos = wstartPos;
                        wendPos += (currentWord==0)?0:1;
                        wendPos += thisWord.length();

                        // if verse has markups
                        boolean hasMarkupForWord=false;
                        // The check stops at the first selection covering the range.
                        if (verseSelections.size() > 0) {
                            for (int k = 0;
                                 k < verseSelections.size() &&
                                 !hasMarkupForWord;
                                 k++) {

                                // get highlight
                                TextMarker ts =
                                    (TextMarker)verseSelections.get(k);
                                hasMarkupForWord = VerseAudioPlayer.isHighlightInRange(ts,verseRow,
                                                                        bookIndex,chapterIndex,verseIndex,wstartPos,wendPos);

                            }
                        }



                        // A search match writes the space separately in the base style plus verse
                        // highlights, so the match style covers only the word, and WORDSTARTPOS
                        // moves past the space.
                        if (isWordHighlighted) {
                            // add space
                            String space = (currentWord==0)?"":" ";
                            overallPos += space.length();
                            SimpleAttributeSet spaceAttrs;
                            if (isOriginalLanguage) {
                                spaceAttrs = (SimpleAttributeSet)options.strongNumberStyle.copyAttributes();
                            } else if (isHebrew) {
                                spaceAttrs = (SimpleAttributeSet)options.morphTagStyle.copyAttributes();
                            }
                            else {
                                spaceAttrs = (SimpleAttributeSet) options.transliterationStyle.copyAttributes();
                            }                                
                            spaceAttrs.addAttributes(highlightAttrs);
                            if (plainText) {
                                settings.addText(space, spaceAttrs);
                            } else {
                                append(space,spaceAttrs, wrapAttrs);
                            }
                            wordAttrs.addAttribute("WORDSTARTPOS",new Integer(overallPos));
                            chunk = thisWord;
                            overallPos += chunk.length();
                            
                            if (plainText) {
                                settings.addText(chunk, wordAttrs);                                    
                            } else {
                                append(chunk,wordAttrs, wrapAttrs);
                            }
                        } else if (hasMarkupForWord) {
                            // The space and word are cut into pieces at selection boundaries by
                            // TextSpanIndex. Each piece gets the selections over it applied to the
                            // word style, and the offset moves on after every piece.
                            chunk = (currentWord==0)?"":" ";
                            chunk += thisWord;
                            TextSpanIndex verseSpan = new TextSpanIndex(chunk,overallPos,verseSelections);

                            // apply word formatting
                            for (int k = 0; k < verseSpan.words.size(); k++) {
                               
                               // get word
                               chunk = (String)verseSpan.words.get(k);

                               // get attrs for this highlight
                               SimpleAttributeSet wordAttrs2 =
                                   VerseAudioPlayer.applyHighlights(wordAttrs,
                                                  (ObjectStack)verseSpan.wordSpans.get(k));

                               // add chunk to output
                               if (plainText) {
                                   settings.addText(chunk, wordAttrs2);
                               } 
                               if (!plainText) {
                                  append(chunk, wordAttrs2, wrapAttrs);
                               }

                               overallPos += chunk.length();
                               wordAttrs.addAttribute("WORDSTARTPOS",new Integer(overallPos));
                 
                            }
                        } else {
                            // add space
                            chunk = (currentWord==0)?"":" ";
                            chunk += thisWord;
                            overallPos += chunk.length();
                            
                            if (plainText) {
                                settings.addText(chunk, wordAttrs);
                            }
                            if (!plainText) {
                                append(chunk,wordAttrs, wrapAttrs);
                            }
                            
                        }
                        
                        
                        
                        /////////////////////////
                        // WORD TRANSLITERATION
                        /////////////////////////
                        if (transliterateAlways && isHebrew) {

                            String transliterationWord;
                            if ("HUNGARIAN".equals(secondLanguageCode)) {
                                transliterationWord = secondTrans.transliterateVariant(verseSource.cleanText(thisWord));
                
                            } else {
                                transliterationWord = secondTrans.transliterate(verseSource.cleanText(thisWord));
                
                            }

                            // put it on output line
                            chunk=" ("+transliterationWord+")";

                            if (plainText) {
                                settings.addText(chunk, options.titleStyle);
                            }
                            if (!plainText) {
                               append(chunk,options.titleStyle, wrapAttrs);
                            }                                                                  
                        }

                        /////////////////////////
                        // Strongs shown after word
                        /////////////////////////
                        if (showStrongNumbers &&
                            wordNumbers!=null) {
                            // print list of strong numbers
                            for (int k = 0; k < strongsForWord.size(); k++) {
                                int strongNumber = ((Integer)strongsForWord.get(k)).intValue();
                                SimpleAttributeSet thisStrongAttrs = (SimpleAttributeSet)strongTagsForWord.get(k);
                                
                                // input chunk
                                if (k!=0) {
                                    chunk = ", "+strongNumber;
                                } else {
                                    chunk = ""+strongNumber;
                                }

                                thisStrongAttrs.addAttribute("WORDID", new Integer(currentWord));
                                thisStrongAttrs.addAttribute("BIBLE", verseSource.getBibleType()+"\t"+verseRow);

                                
                                // check search setting
                                if ((!filterByStrong ||
                                   filterByStrong &&
                                   defaults.checkAccessLimit(true,verseSource))) {
                               
                                    // print strong
                                    if (plainText) {
                                        settings.addText(chunk, thisStrongAttrs);
                                    }
                                    if (!plainText) {
                                        append(chunk,thisStrongAttrs, wrapAttrs);
                                    }
                                }
                                
                            }} 
                        
                            
                            ///////////////////////////////////////////
                            // FOOTNOTES SHOWN AFTER WORD
                            ///////////////////////////////////////////
                            if (showFootnotes &&
                                footnotes!=null &&
                                !"".equals(footnoteForWord)) 
                            {

                            // With a cut marker, text up to and including the first character of
                            // the marker's first occurrence is dropped, e.g. "a:text" with ":"
                            // shows " text". The FOOTNOTE attribute keeps the full note.
                            String note = verseSource.getFootnoteDisplayCutTo();
                                if (note==null) {
                                    chunk = " "+footnoteForWord;
                                } else {
                                    String rawNote = footnoteForWord;
                                    int noteIndex;
                                    noteIndex = footnoteForWord.indexOf(note);
                                    if (noteIndex!=-1) {
                                        rawNote = rawNote.substring(noteIndex+1);
                                    }
                                    chunk = " "+rawNote;
                                }

                                SimpleAttributeSet footnoteAttrs2;
                                footnoteAttrs2 = (SimpleAttributeSet)options.footnoteStyle.clone();
                                footnoteAttrs2.addAttribute("FOOTNOTE",footnoteForWord);

                                if (plainText) {
                                settings.addText(chunk, footnoteAttrs2);
                                }
                                if (!plainText) {
                                append(chunk,footnoteAttrs2, wrapAttrs);
                                }
                                
                            }

                            ///////////////////////////////////////////
                            // Morphology SHOWN AFTER WORD
                            ///////////////////////////////////////////
                            if (showMorphology &&
                                morphCodes!=null &&
                               !"".equals(morphForWord)) 
                            {
                            // do morph tags
                            ObjectStack morphTags =
                                    SwingHelper.split(morphForWord, "|");

                            // print out morph tags
                            for (int k = 0; k < morphTags.size(); k++) {

                                chunk = " "+morphTags.get(k);
                                SimpleAttributeSet morphAttrs;
                                morphAttrs = (SimpleAttributeSet)options.crossRefStyle.clone();
                                morphAttrs.addAttribute("MORPH",chunk);

                                if (plainText) {
                                settings.addText(chunk, morphAttrs);
                                }
                                if (!plainText) {
                                append(chunk,morphAttrs, wrapAttrs);
                                }                            
                            }
                        }
                    }

                }
                // this is a tag
                else {

                    // updateMatched keeps the parser's stack of open tags current, which
                    // attributesFromTags reads in plain-text mode.
                    HtmlTag tag = (HtmlTag)nodes.get(i);
                    
                    // update stack of matched html nodes
                    htmlParser.updateMatched(tag);                    

                    // Formatting tags set verseAttrs from every open tag in plain-text mode; in
                    // HTML mode the normalized tag is written as-is.
                    if (!tag.html.startsWith("<WG") &&
                        !tag.html.startsWith("<WH")) {
                        
                        // compute html tags that apply to word
                        ObjectStack matchingTags;                        
                        if (plainText) {
                            matchingTags = htmlParser.matchedNodes;
                            if (matchingTags.size()==0) {
                                verseAttrs=null;
                            } else {
                                verseAttrs=attributesFromTags(matchingTags);
                            }
                        }
                            
                            
                        if (!plainText) {
                            append ( tag.html,
                                     null,null);
                        }
                        
                        
                    } else 
                    // this is a strong number
                    {                        
                       // strong number tag
                       HtmlAttribute strong =
                                         tag.getAttribute("STRONG");
                       if (strong!=null) {
                           String strongVal = strong.value;
                           strongVal = SwingHelper.replaceAll(strongVal, "<W", "");
                           strongVal = SwingHelper.replaceAll(strongVal, ">", "");

                           // get style for this attribute
                           SimpleAttributeSet catAttrs =
                           options.transliterationStyle;
                           catAttrs =
                           (SimpleAttributeSet) catAttrs.copyAttributes();

                           // add word highlight markups
 
                           mergeAttributes(catAttrs,verseAttrs);
                           catAttrs.addAttribute("STRONG", strongVal);
                           
                           if (plainText) {
                               settings.addText(strongVal, catAttrs);                                                                                              
                           }
                           if (!plainText) {
                               append(strongVal,catAttrs, wrapAttrs);
                           }                            
                                                 
                       }
                    }
                    

                }

            }
            // strong numbers not bound to a word

            if (showStrongNumbers &&
                hasUnnumberedStrongNumbers) {

                boolean firstNumber = true;

                int strongVal;
  
                for (int k = 0; k < wordNumbers.length; k++) {
                   strongVal = DataStoreFile.unsignedByte(wordNumbers[k]);
 

                   // only add if this is an unnumbered
                   if (strongVal > 0) break;

                   if (strongVal == 0) {
                      
                      
                      
                      // check search setting
                      if ((!filterByStrong ||
                         filterByStrong &&
                         defaults.checkAccessLimit(true,verseSource))) {                      
                      
                          int origStrongVal = DataStoreFile.unsignedShort(strongCodes[k]);
    
                          // The opening "*(" has four spaces in plain text or three &nbsp; in HTML
                          // before it; later numbers get ", " instead.
                          if (firstNumber) {
                             if (plainText) {
                               chunk = "    *(";
                             }
                             if (!plainText) {
                                chunk = "&nbsp; &nbsp; &nbsp;*(";
                             }
                          } else {
                             chunk = ", ";
                          }
    
                          // print beginning
                          if (plainText) {
                            settings.addText(chunk, options.footnoteStyle);
                          }
                          if (!plainText) {
                            appendRun(chunk,options.footnoteStyle, wrapAttrs, false);
                          }                          
                          

                          // create style
                          SimpleAttributeSet thisStrongHighlights = null;
                          // Without a search hit on this verse the plain footnote style is used;
                          // otherwise a matching Strong pattern selects the highlight style.
                          if (!hasVerses) {
                              thisStrongHighlights = (SimpleAttributeSet)options.footnoteStyle.clone();
                          } else {
                              // check to see if we need to highlight
                              boolean isStrongHighlighted=false;
                              for (int si = 0; si < styles.length; si++) {
                                  // word is strong highlighted
                                  if (styles[si].isStrongNumber) {
                                      if (origStrongVal==styles[si].strongNumber) {
                                      isStrongHighlighted=true;
                                      break;
                                      }
                                  }
                              }                              
                              
                              
                              if (isStrongHighlighted) {
                                  thisStrongHighlights = (SimpleAttributeSet)options.footnoteHighlightStyle.clone();                                  
                              } else {
                                  thisStrongHighlights = (SimpleAttributeSet)options.footnoteStyle.clone();
                              }                                  
                          }
                             
                             
                          thisStrongHighlights.addAttribute("STRONG", prefix+""+origStrongVal);                       
     
                          thisStrongHighlights.addAttribute("BIBLE", verseSource.getBibleType()+"\t"+verseRow);
     
                                     

                          chunk = ""+origStrongVal;
                          if (plainText) {
                             settings.addText(chunk, thisStrongHighlights);
                          }
                          if (!plainText) {
                             append(chunk,thisStrongHighlights, wrapAttrs);
                          }                               
                          firstNumber=false;
                      } 
                  }
                }

                // The closing bracket is written only when at least one number was, so nothing
                // appears if every entry was filtered.
                chunk = ")";
                if (plainText && !firstNumber) {
                    settings.addText(chunk, options.footnoteStyle);
                }
                if (!plainText && !firstNumber) {
                    append(chunk,options.footnoteStyle, wrapAttrs);
                }    

            }
        } else
        {
            
            ///////////////////////////
            // TEXT IN ORIGINAL LANGUAGE
            // REMOVE CANTILLATION MARKS UNLESS RAW TEXT IS SHOWN
            ///////////////////////////            
            chunk = verseText;
            if (isOriginalLanguage &&
                !showRawText) 
            {
                Transliterator trans = new Transliterator();
                trans.removeCantillationMarks();
                chunk = trans.transliterate(chunk);
            }
            
            // apply styles
            if (plainText) {
                if (isOriginalLanguage) {
                   settings.addText(chunk, options.strongNumberStyle);
                } else if (isHebrew) {
                    settings.addText(chunk, options.morphTagStyle);
                } else {
                    settings.addText(chunk, options.transliterationStyle);
                }                    
            } else {                
                if (isOriginalLanguage) {
                    append(chunk, options.strongNumberStyle, wrapAttrs);
                } else if (isHebrew) {
                    append(chunk, options.morphTagStyle, wrapAttrs);
                } else {
                    append(chunk, options.transliterationStyle, wrapAttrs);
                }                  
            }           
        }
        
        //////////////////////////////
        // END SPANS AROUND WORD GROUP
        //////////////////////////////
        if (!plainText) {
            // Closes the wrapping markup opened before the text: everything after the first "|" in
            // the scratch builder.
            appendRun(wrappedMorphString.substring(indexOfWrap+1),null,null,false);
        }
        
       
        
        



            // The trailing number goes after an optional break, led by three spaces in plain text
            // or two spaces and &nbsp; in HTML.
            if (!breakAfterNumber) {
                if (breakAfterHeading) {
                    if (plainText) {
                        settings.startParagraph(lineBreakAttrs);
                    }
                    if (!plainText) {
                        appendRun("<br>",null, null, false);
                    }
                }
                String suffix;
                if (plainText) {
                    suffix = "  "+verseNumberText;
                } else {
                    suffix = " &nbsp;"+verseNumberText;
                }
                
                // put space before
                if (plainText) {
                    settings.addText(" "+suffix, verseNumberAttrs);
                }
                if (!plainText) {
                    appendRun(" "+suffix,verseNumberAttrs, null, false);
                }
            }


            // break after verse text if flag set
        if (showVerseText &&
                                breakAfterVerse) {
        if (plainText) {
            settings.startParagraph(lineBreakAttrs);
        }
        if (!plainText) {
            appendRun("<br>",null, null, false);
        }                
        }

        
        //*********************
        // ADD PRIMARY TRANSLITERATION
        // if desired
        //*********************
        if (transliterateOriginal &
            isOriginalLanguage) {
            
            String transliterationWord;

            if ("HUNGARIAN".equals(languageCode)) {                
                transliterationWord = primTrans.toAsciiRomanization(verseSource.cleanText(verseText));
            } else {
                transliterationWord = primTrans.normalizeWords(verseSource.cleanText(verseText));
            }
            transliterateBuffer.append(transliterationWord);
            

            chunk = "    "+transliterateBuffer.toString();
            if (plainText) {
              settings.addText(chunk, options.headingStyle);
            }
            if (!plainText) {
               appendRun(chunk,options.headingStyle, null,false);
            }                                  

            if (plainText) {
               settings.startParagraph(lineBreakAttrs);
            }
            if (!plainText) {
              appendRun("<br>",null, null, false);
            }
                
        }
        
        //*********************
        // ADD SECONDARY TRANSLITERATION
        // if desired
        //*********************
        if (transliterateSecondary && isHebrew) {

            String primaryWord;
            String transliterationWord;

            primaryWord = verseText;

            if ("HUNGARIAN".equals(secondLanguageCode)) {
                transliterationWord = secondTrans.transliterateVariant(verseSource.cleanText(primaryWord));

            } else {
                transliterationWord = secondTrans.transliterate(verseSource.cleanText(primaryWord));

            }
            transliterateBuffer.append(transliterationWord);

            

            chunk = "    "+transliterateBuffer.toString();
            if (plainText) {
                settings.addText(chunk, options.titleStyle);
            }
            if (!plainText) {
               appendRun(chunk,options.titleStyle,null, false);
            }                                  

            if (plainText) {
                settings.startParagraph(lineBreakAttrs);
            }
            if (!plainText) {
               appendRun("<br>",null, null, false);
            }
                
        }
        
        
        ///////////////////////////
        // ADD CROSS REFERENCES
        ///////////////////////////        
        if (showCrossReferences) {
                       
            // For each reference plugin that is unlocked and visible, the index row for this verse
            // is looked up. A hit writes a ">>" marker, the reference links and a line break.
            Version version = new Version(bookIndex,chapterIndex,verseIndex,null); 
            
            // check if specified reftype is available
            // query all dictionaries for VERSE for matching refs
            for (int i = 0; i < defaults.references.size(); i++) {
                
                
                RegistrationPlugin xRef =   (RegistrationPlugin)  defaults.references.get(i);
                if (defaults.registry.store.isUnlocked(xRef.getModuleType(), xRef.getVersion())) {
                    if (defaults.isReferenceVisible(xRef.getRefType())) {

                        // When the plugin always decomposes, every reference is written as a
                        // separate link whatever the count.
                        boolean ALWAYS_DECOMPOSE=xRef.isAlwaysDecompose();
                        
                        
                        ReferenceMatcher matchVE = new ReferenceMatcher();
                        int rowVE=SwingHelper.findRow(xRef.indexStore,xRef.indexStore.indexOfColumn("BOOK"),version, false, false, matchVE,-1,-1);
    
                        if (rowVE != -1) {
                           
                           
                           // Seeded with this verse's own reference, so it is never listed, and
                           // shared by all index rows of the plugin, so a reference that several
                           // rows name appears only once.
                           HashSet refsAdded = new HashSet();                           
                           refsAdded.add(version.toDotString());
                           
                           
                           // print reference line
                           if (plainText) {
                             chunk = "    >> ";
                           }
                           if (!plainText) {
                             chunk = " &nbsp; &nbsp;&gt;&gt; ";
                           }
                           
                           if (plainText) {
                               settings.addText(chunk,options.transliterationStyle);
                           }
                           if (!plainText) {
                               appendRun(chunk,options.transliterationStyle, null, false);
                           }
                           
                           // row ids of the matching references
                           int[] rowIds =
                                    (int[]) xRef.indexStore.getValueAt(rowVE, "ROWIDS");
    
                           for (int j = 0; j < rowIds.length; j++) {
    
                               int rowId = rowIds[j];
                               String verseRefString =
                                   xRef.dataTable.getStringValue(rowId, "VERSEREFS");
    
                               // check language                                                              
                               String wordString="";
                               wordString = xRef.dataTable.getStringValue(rowId, "WORDSCRIPT");      
                               
                                // Word text is kept only when the plugin language is "en" or
                                // equals the session's second language; otherwise it is cleared,
                                // which forces the separate-link form.
                                if (!"en".equalsIgnoreCase(xRef.getLanguage()) &&
                                    !BibleSession.instance.getLanguage2().equalsIgnoreCase(xRef.getLanguage())) {
                                    wordString ="";
                                }
                               
                               
                               String token;
                               
                               // tokenize references
                               ObjectStack verseRefTokens =
                                   SwingHelper.split(verseRefString, "|");
    
                               // Rows with at most 7 references, decomposing plugins or empty word
                               // text give one link per reference, with the text relative to this
                               // verse and a BIBLEREF of dot reference, type, row, dictionary type
                               // and word text separated by "/".
                               if ((verseRefTokens.size() <= 7 || ALWAYS_DECOMPOSE) || ("".equals(wordString))) {
    
                                   for (int k = 0;
                                        k < verseRefTokens.size();
                                        k++) {
                                       token = (String)verseRefTokens.get(k);
    
                                       Version verseRef = new Version();
                                       verseRef.parse(token);
                                               
                                       
                                       // display relative string
                                       chunk = verseRef.toRelativeString(version);
    
                                       String verseRefString2 = verseRef.toDotString();
                                       
                                       if (!refsAdded.contains(verseRefString2)) {
                                           refsAdded.add(verseRefString2);
                                           SimpleAttributeSet verseRefAttrs = (SimpleAttributeSet) options.underlinedStyle.
                                                                              copyAttributes();
                                           verseRefAttrs.addAttribute("BIBLEREF",
                                               verseRef.toDotString() + "/" +
                                               xRef.getRefType() +
                                               "/" + rowId +
                                               "/" + xRef.getRefSourceDictType() +
                                               "/" + wordString);
    
                                           if (plainText) {
                                               settings.addText(chunk,verseRefAttrs);
                                           }
                                           if (!plainText) {
                                               appendRun(chunk,verseRefAttrs, null, false);
                                           }
    
                                           // print spacing
                                           if (plainText) {
                                               chunk = ";  ";
                                           }
                                           if (!plainText) {
                                               chunk = "; &nbsp;";
                                           }
    
                                           if (plainText) {
                                               settings.addText(chunk,options.transliterationStyle);
                                           }
                                           if (!plainText) {
                                               appendRun(chunk,options.transliterationStyle, null, false);
                                           }                                        
                                           
                                       }
                                   }
                               }
                           }
    
                          // The second pass writes the remaining rows, so within one plugin all
                          // separate links come before the extended ones.
                          for (int j = 0; j < rowIds.length; j++) {
    
                               int rowId = rowIds[j];
                               String verseRefString =
                                   xRef.dataTable.getStringValue(rowId, "VERSEREFS");
                               
                               
                               String wordString =
                                   xRef.dataTable.getStringValue(rowId, "WORDSCRIPT");
                               if (!"en".equalsIgnoreCase(xRef.getLanguage()) &&
                                   !BibleSession.instance.getLanguage2().equalsIgnoreCase(xRef.getLanguage())) {
                                   wordString ="";
                               }
    
                               // tokenize references
                               ObjectStack verseRefTokens =
                                   SwingHelper.split(verseRefString, "|");
    
    
                               // A row with more than 7 references and non-empty word text is
                               // shown as a single extended link whose attribute holds the whole
                               // reference string. The word text is read again here and cleared
                               // by the same language check as above.
                               if ((verseRefTokens.size() > 7 && !ALWAYS_DECOMPOSE) && !"".equals(wordString)) {
                                           
                                   SimpleAttributeSet verseRefAttrs = (SimpleAttributeSet) options.underlinedStyle.
                                                                      copyAttributes();  
                                   
                                   // The extended link shows the capitalized word text and puts
                                   // the whole "|"-separated reference string at the front of
                                   // BIBLEREFEXTENDED instead of a single reference.
                                   chunk=BibleSession.capitalizeWords(" "+wordString);
                                   
                                   verseRefAttrs.addAttribute("BIBLEREFEXTENDED",
                                                             verseRefString + "/" +
                                                             xRef.getRefType() +
                                                             "/" + rowId +
                                                             "/" + xRef.getRefSourceDictType() +
                                                             "/" + wordString);
    
                                   if (plainText) {
                                       settings.addText(chunk,verseRefAttrs);
                                   }
                                   if (!plainText) {
                                       appendRun(chunk,verseRefAttrs, null, false);
                                   }
    
                                   // print spacing
                                   if (plainText) {
                                       chunk = ";  ";
                                   }
                                   if (!plainText) {
                                       chunk = "; &nbsp;";
                                   }
    
                                   if (plainText) {
                                       settings.addText(chunk,options.transliterationStyle);
                                   }
                                   if (!plainText) {
                                       appendRun(chunk,options.transliterationStyle, null, false);
                                   }                                        
                               }
                            }
                                                                      
                        
                    // add breaks
                    if (plainText) {
                      // One break per plugin with a hit, so each plugin's references form their
                      // own line.
                      settings.startParagraph(lineBreakAttrs);
                    }
                    if (!plainText) {
                       appendRun("<br>",null, null, false);
                    }                                  

                 } // END if (rowVE != -1)
               }
             }
            }
            // Ends the call after the cross references; nothing follows in the method.
            return;   // reference for verse
                     
        }  // if cross references are to be shown

    }
    
    
    // merge attributes; a background already defined on the word is kept
    private static void mergeAttributes(SimpleAttributeSet wordAttrs, SimpleAttributeSet sourceAttrs) {
        // A null source leaves the word's attributes unchanged; every other attribute is copied
        // over, replacing the word's value, except Background when the word already defines one.
        if (sourceAttrs==null) return;
        Enumeration ek = sourceAttrs.getAttributeNames();
        while (ek.hasMoreElements()) {
            Object key = ek.nextElement();


            // skip background if its defined
            boolean addAttr = true;
            if (key.equals(StyleConstants.Background) &&
                wordAttrs.isDefined(StyleConstants.Background)) {
                    addAttr = false;
            }

            if (addAttr) {
               wordAttrs.addAttribute(key, sourceAttrs.getAttribute(key));
            }
        }
    }
    
    /**
     * Rewrites the module's formatting tags in place: an uppercase letter after F opens and the
     * lowercase form closes, e.g. <FB> and <Fb> become <b> and </b>, and <FR> becomes a red font
     * tag. Strong tags become self-closing with a STRONG attribute, e.g. "<WH430>" gives H430.
     * Other tags are left as they are.
     */
    private static void normalizeTag(HtmlTag t2) {

        if (t2.html.equals("<FB>")) {
            t2.html ="<b>";
            t2.tagName = "b"; t2.isStart = true; t2.isEnd = false;
        }
        if (t2.html.equals("<Fb>")) {
            t2.html ="</b>";
            t2.tagName = "b"; t2.isStart = false; t2.isEnd = true;
        }
        if (t2.html.equals("<FI>")) {
            t2.html = "<i>";
            t2.tagName = "i"; t2.isStart = true; t2.isEnd = false;
        }
        if (t2.html.equals("<Fi>")) {
            t2.html ="</i>";
            t2.tagName = "i"; t2.isStart = false; t2.isEnd = true;
        }
        if (t2.html.equals("<FS>")) {
            t2.html ="<sup>";
            t2.tagName = "sup"; t2.isStart = true; t2.isEnd = false;
        }
        if (t2.html.equals("<Fs>")) {
            t2.html ="</sup>";
            t2.tagName = "sup"; t2.isStart = false; t2.isEnd = true;
        }
        if (t2.html.equals("<FU>")) {
            t2.html ="<u>";
            t2.tagName = "u"; t2.isStart = true; t2.isEnd = false;
        }
        if (t2.html.equals("<Fu>")) {
            t2.html ="</u>";
            t2.tagName = "u"; t2.isStart = false; t2.isEnd = true;
        }
        if (t2.html.equals("<FV>")) {
            t2.html ="<sub>";
            t2.tagName = "sub"; t2.isStart = true; t2.isEnd = false;
        }
        if (t2.html.equals("<Fv>")) {
            t2.html ="</sub>";
            t2.tagName = "sub"; t2.isStart = false; t2.isEnd = true;
        }
        if (t2.html.equals("<FR>")) {
            t2.html ="<font color=\"red\">";
            t2.tagName = "font"; t2.isStart = true; t2.isEnd = false;
            // add attribute
            t2.addAttribute("color", "red");
        }
        if (t2.html.equals("<Fr>")) {
            t2.html ="</font>";
            t2.tagName = "font"; t2.isStart = false; t2.isEnd = true;
        }

        if (t2.html.startsWith("<WG") ||
            t2.html.startsWith("<WH")) {
            // Marking the tag as both start and end makes it open and close at once, so it does
            // not stay on the parser's stack of open tags.
            t2.isStart = true; t2.isEnd = true;
            String strong = t2.html;
            strong = SwingHelper.replaceAll(strong,"<W","");
            strong = SwingHelper.replaceAll(strong,">","");
            if (!SwingHelper.isBlank(strong)) {
                t2.addAttribute("STRONG",strong);
            }
        }
    }
    
    /**
     * Builds one attribute set from all given open tags, each adding to the set built so far. Both
     * the raw F-tags and the normalized tag names are recognized, and a font color that parseColor
     * cannot read is ignored. The result is never null, even for an empty list.
     */
    private SimpleAttributeSet attributesFromTags(ObjectStack tags) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        for (int i = 0; i < tags.size(); i++) {

            HtmlTag tag = (HtmlTag)tags.get(i);

            // clone existing attributeset
            SimpleAttributeSet thisStyle = (attrs==null)?
            null:(SimpleAttributeSet)attrs.copyAttributes();
            if (thisStyle==null) {
                thisStyle = new SimpleAttributeSet();
            }

            if ((tag.html.equals("<FB>"))) {
                StyleConstants.setBold(thisStyle, true);
            }
            if ((tag.html.equals("<FI>"))) {
                StyleConstants.setItalic(thisStyle, true);
            }
            if ((tag.html.equals("<FS>"))) {
                StyleConstants.setSuperscript(thisStyle, true);
            }
            if ((tag.html.equals("<FU>"))) {
                StyleConstants.setUnderline(thisStyle, true);
            }
            if ((tag.html.equals("<FV>"))) {
                StyleConstants.setSubscript(thisStyle, true);
            }

            if ((tag.html.equals("<FR>"))) {
                StyleConstants.setForeground(thisStyle, Color.red);
            }


            if ((tag.tagName.equals("b"))) {
                StyleConstants.setBold(thisStyle, true);
            }
            if ((tag.tagName.equals("i"))) {
                StyleConstants.setItalic(thisStyle, true);
            }
            if ((tag.tagName.equals("sup"))) {
                StyleConstants.setSuperscript(thisStyle, true);
            }
            if ((tag.tagName.equals("u"))) {
                StyleConstants.setUnderline(thisStyle, true);
            }
            if ((tag.tagName.equals("sub"))) {
                StyleConstants.setSubscript(thisStyle, true);
            }
            if ((tag.tagName.equals("font"))) {

                // find attribute
                HtmlAttribute fontAttr = tag.getAttribute("color");
                if (fontAttr != null) {
                    Color c = SwingHelper.parseColor(fontAttr.value);
                    if (c != null) {
                        StyleConstants.setForeground(thisStyle, c);
                    }
                }
            }

            // Copy attrs
            attrs = (thisStyle==null)?null:thisStyle;


        }
        return attrs;
    }
    
}
