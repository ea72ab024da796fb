/*
 * Turns the lines of a text module source into records, one line per parseLine call, for the
 * owning ModuleBuilder to write. lineType picks the input layout. Bible-style layouts fill
 * bookNumber, chapter, verse and verseText through resolveBook, checkReference and splitWords, in
 * that order; dictionary layouts fill entryKey, entryNumber, entryName and verseText. active tells
 * the caller whether the call completed a record, and layouts that gather several lines write the
 * previous record when the next one starts. A null line ends the input and releases the pending
 * record; reset must run first, since several fields start unset.
 */
package unnamed;

import app.ui.HtmlAttribute;
import app.ui.HtmlParser;
import app.ui.HtmlTag;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import java.io.IOException;
import java.util.HashMap;

/**
 * Holds state shared across calls: the last accepted reference in the last fields, the record
 * being gathered in the current, pending and saved fields, and the output of the current call. One
 * instance parses one stream at a time.
 */
final class ModuleLineParser {
  /**
   * Input layout selector. parseLine handles 1 to 11, 13, 101 to 108, 110 and 201, and the
   * end-of-input step also names 12. Any other value parses nothing, so active stays true and the
   * fields of the previous line remain.
   */
  private int lineType;
  /**
   * Set true at the start of every call. A layout clears it, checkReference clears it on a
   * repeated verse, or the module-type filter clears it. It tells whether this call completed a
   * record.
   */
  boolean active;
  /**
   * True after a null line (end of input), or when layout 104 passes its numbering limit. The
   * filters at the end of parseLine then decide whether the pending record is released.
   */
  boolean flush;
  /**
   * Counts calls since the last active one: it is set to 1 after an active call and grows
   * otherwise. Layouts 104 to 107 and 110 therefore read runLength == 1 as the first line of a new
   * entry. Layouts 104 to 107 set it to 0 on their first key, so the line after that key also sees
   * 1.
   */
  private int runLength;
  /**
   * Number of calls that ended with active set; cleared by reset.
   */
  int activeCount;
  /**
   * Number of parseLine calls, the closing null included; cleared by reset.
   */
  private int lineCount;
  /**
   * Raw current line, kept for the messages of resolveBook and checkReference.
   */
  private String currentLine;
  /**
   * Book number of the current record; 0 means not resolved, which checkReference rejects.
   */
  int bookNumber;
  /**
   * Book, chapter and verse of the last reference accepted by checkReference, which resolveBook
   * compares against. Layout 110 stores its header reference here instead.
   */
  private int lastBookNumber;
  private int lastChapter;
  private int lastVerse;
  /**
   * Layout 11 stores here the reference of the verse it is releasing, all 0 when there is none.
   * Layout 13 keeps the chapter and verse of the verse still being gathered in savedChapter and
   * savedVerse.
   */
  private int savedBook;
  private int savedChapter;
  private int savedVerse;
  /**
   * Book token as read from the line, before resolveBook turns it into bookNumber.
   */
  private String bookCode;
  /**
   * Book token of the last accepted reference. When the next line repeats it, resolveBook reuses
   * lastBookNumber without a lookup.
   */
  private String lastBookCode;
  /**
   * Layout 13 only: the book token from the latest header line, applied to the verse that is still
   * being gathered.
   */
  private String prevBookCode;
  /**
   * Chapter and verse of the current record. Verse 0 keeps Bible and commentary records from being
   * written.
   */
  int chapter;
  int verse;
  /**
   * Words of verseText as left by splitWords; the index entries in the stacks below point into
   * this list.
   */
  ObjectStack words;
  /**
   * Parallel lists: entry k of strongNumbers belongs to the word at strongIndexes entry k. An
   * index of -1 means before the first word, or not tied to a word at all.
   */
  ObjectStack strongIndexes;
  ObjectStack strongNumbers;
  /**
   * Parallel lists of upper-case codes and the index of the word each one follows.
   */
  ObjectStack capitalIndexes;
  ObjectStack capitalWords;
  /**
   * Parallel lists of footnote texts and the index of the word each one belongs to.
   */
  ObjectStack footnoteIndexes;
  ObjectStack footnoteTexts;
  /**
   * Dictionary key text of the current record. entryNumber is its value from SwingHelper.parseInt,
   * and entryName is the display name.
   */
  String entryKey;
  /**
   * Key of the entry being gathered in layouts 103, 108 and 110, held until that entry is written.
   * In layout 110 it is the header text after the "$$$" mark.
   */
  private String currentKey;
  int entryNumber;
  /**
   * Number of the entry being gathered in layouts 103, 104, 105, 107 and 108. 0 means no entry has
   * started, so the first key line writes nothing.
   */
  private int currentStrong;
  /**
   * Letter put before entry numbers in layouts 101 and 107. It is null until the first entry, then
   * "H" until the numbering restarts at 1, when it becomes "G".
   */
  String strongPrefix;
  String entryName;
  /**
   * Heading of the entry being gathered. Layout 103 clears it on each key line; layout 106 keeps
   * the current upper-case topic here, and an empty value there means no topic has started.
   */
  private String pendingHeading;
  ObjectStack pendingRefs;
  ObjectStack pendingNotes;
  /**
   * Layout 201: the third column, and its pieces split at "|".
   */
  String lemmaText;
  ObjectStack lemmaParts;
  /**
   * Text of the current record. splitWords rewrites it, and the gathering layouts append lines to
   * it across calls.
   */
  String verseText;
  /**
   * Layout 108: the glosses gathered for currentStrong, joined with "&&".
   */
  private String pendingGloss;
  /**
   * verseText as it stood at the end of the previous call.
   */
  private String lastVerseText;
  /**
   * In layout 11, the text of the verse just released. In layout 13, the text of the verse still
   * being gathered, joined across lines.
   */
  String pendingReferenceText;
  /**
   * Set by layout 11 when the record describes the previous verse. In that case the finished text
   * is in pendingReferenceText, while verseText already holds the new verse's first word.
   */
  boolean carried;
  /**
   * Options map read for "IS_HTML_TEXT" by layouts 106 and 110. This class never assigns it, so it
   * must be set before those layouts run.
   */
  HashMap properties;
  /**
   * Builder that supplies the settings, lookups, the logging listener and the shared warning
   * counter.
   */
  private ModuleBuilder owner;
  
  /**
   * Sets only the counters and last-reference state. Book and entry fields, pendingHeading,
   * prevBookCode and the pending stacks stay unset until reset.
   */
  public ModuleLineParser(ModuleBuilder client, int lineType) {
    this.owner = client;    
    this.active = true;
    this.flush = false;
    this.runLength = 0;
    this.activeCount = 0;
    this.lineCount = 0;
    
    this.lastBookNumber = 0;
    this.lastChapter = 0;
    this.lastVerse = 0;  
    this.savedBook = 0;
    this.savedChapter = 0;
    this.savedVerse = 0;
    
    this.lastBookCode = "";
    this.verseText = "";
    this.pendingGloss = "";
    this.lastVerseText = "";
    this.pendingReferenceText = "";
    this.carried = false;
    
    this.lineType = lineType;
  }

  /**
   * Prepares for a new file by clearing the reference, entry and gathered-text fields, so that
   * nothing from the previous file reaches the first records. It also disables the owner's
   * reference table.
   */
  public final void reset() {
    // initialize members of the parsed line
    this.bookNumber = 0;
    this.chapter = 0;
    this.verse = 0;
    
    this.lastBookNumber = 0;
    this.lastChapter = 0;
    this.lastVerse = 0;    
    
    this.savedBook = 0;
    this.savedChapter = 0;
    this.savedVerse = 0;
    
    this.bookCode = "";
    this.lastBookCode = "";
    this.prevBookCode = "";
    
    this.entryKey = "";
    this.entryNumber = 0;
    // A null prefix lets layouts 101 and 107 start their numbering with "H" again.
    this.strongPrefix = null;
    this.entryName = "";
    this.currentKey = "";
    this.currentStrong = 0;
    // Cleared so that layout 106 ignores lines until its first topic, and layout 103 starts each
    // entry with an empty heading.
    this.pendingHeading = "";
    this.pendingRefs = new ObjectStack();
    this.pendingNotes = new ObjectStack();
    this.verseText = "";
    this.pendingGloss = "";
    this.lastVerseText = "";
    this.pendingReferenceText = "";    
        
    this.flush = false;
    this.runLength = 0;
    this.activeCount = 0;
    this.lineCount = 0;
    
    // Nothing in this class enables the reference table again.
    owner.referenceTable.setEnabled(false);
  }

  /**
   * Parses one line, or ends the input when line is null, then applies the module-type filter,
   * optional transliteration and the runLength bookkeeping. Any failure, checked or not, leaves
   * through rethrow unchanged. A thrown exception skips the bookkeeping at the end, so runLength
   * and lastVerseText keep their old values.
   */
  public final void parseLine(String line) {    
    try {
    // These are the defaults for layouts that make one record per line; the gathering layouts
    // clear active themselves.
    this.active = true;
    this.flush = false;
    this.currentLine = line;
    this.carried = false;
    this.lineCount++;
    // lines that could not be read are marked with the string "Error reading"
    if (line != null && line.startsWith("Error reading")) owner.listener.logMessage(line);

    // At end of input no layout branch runs. The fields keep the previous line's values, and the
    // filters below release whatever record is still pending.
    if (line == null) {
      // force item for end of file
      this.flush = true;
    } else if (this.lineType == 1) {
      // parse input line (bookName chapter verse text)
      ObjectStack parts = SwingHelper.split(line, "\t");
      // If split returns three columns, an empty text column is added; any other count but four
      // fails below.
      if (parts.size() != 4) {
        // if last column is empty, we can ignore it
        parts.add("");
      }
      
      if (parts.size() != 4) {
        // The message shows the book, chapter and verse of the previous line, since they are not
        // yet updated at this point.
        throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));
      }
      
      // Order matters here. resolveBook needs bookCode and reports a new book only for a nonzero
      // verse, checkReference needs the resolved bookNumber, and splitWords uses the reference for
      // title references.
      this.bookCode = (String) parts.get(0);
      this.chapter = SwingHelper.parseInt((String) parts.get(1));
      this.verse = SwingHelper.parseInt((String) parts.get(2));
      this.verseText = (String) parts.get(3);
      
      // get the book number of the line
      resolveBook();
      
      checkReference();
      
      splitWords();
    } else if (this.lineType == 2) {
      // parse input line (bookNumber bookName chapter verse text)
      ObjectStack parts = SwingHelper.split(line, "\t");
      // Layout 2 has five columns, with the book token in column 1 and chapter, verse and text
      // after it.
      if (parts.size() != 5) {
        // if last column is empty, we can ignore it
        parts.add("");
      }
      
      if (parts.size() != 5) {
        throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));
      }
  
      this.bookCode = (String) parts.get(1);
      this.chapter = SwingHelper.parseInt((String) parts.get(2));
      this.verse = SwingHelper.parseInt((String) parts.get(3));
      this.verseText = (String) parts.get(4);
      
      // get the book number of the line
      resolveBook();
      
      checkReference();
      
      splitWords();
    } else if (this.lineType == 3) {
      ObjectStack parts = SwingHelper.split(line, "\t");
      // Layout 3 has eight columns; only book, chapter and verse in columns 0 to 2 and the text in
      // column 7 are read.
      if (parts.size() != 8) {
        // if last column is empty, we can ignore it
        parts.add("");
      }
      
      if (parts.size() != 8) {
        throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));
      }
      
      this.bookCode = (String) parts.get(0);
      this.chapter = SwingHelper.parseInt((String) parts.get(1));
      this.verse = SwingHelper.parseInt((String) parts.get(2));
      this.verseText = (String) parts.get(7);
      
      resolveBook();
      
      checkReference();
      
      splitWords();
    } else if (this.lineType == 4) {
      ObjectStack parts = SwingHelper.split(line, "\t");
      // Layout 4 has eight columns, with book, chapter and verse in columns 3 to 5 and the text in
      // column 7.
      if (parts.size() != 8) {
        // if the last column is empty, we can ignore it
        parts.add("");
      }      
      if (parts.size() != 8) {
        throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));
      }
  
      this.bookCode = (String) parts.get(3);
      this.chapter = SwingHelper.parseInt((String) parts.get(4));
      this.verse = SwingHelper.parseInt((String) parts.get(5));
      this.verseText = (String) parts.get(7);      
      resolveBook();      
      checkReference();      
      splitWords();
    } else if (this.lineType == 5) {
      // parse input line (book chapter:verse text)
      int spaceIndex1 = line.indexOf(" ");
      // The first space ends the book token, the colon after it ends the chapter, and the second
      // space ends the verse. For example, "Gen 1:1 In" gives book "Gen", chapter 1, verse 1 and
      // text "In".
      int spaceIndex2 = line.indexOf(" ", spaceIndex1 + 1);
      int colonIndex = line.indexOf(":", spaceIndex1);      
      if (spaceIndex1 == -1 || spaceIndex2 == -1 || colonIndex == -1) {
        throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));        
      }
      this.bookCode = line.substring(0, spaceIndex1);
      this.chapter = SwingHelper.parseInt(line.substring(spaceIndex1, colonIndex).trim());
      this.verse = SwingHelper.parseInt(line.substring(colonIndex + 1, spaceIndex2).trim());
      this.verseText = line.substring(spaceIndex2).trim();      
      resolveBook();      
      checkReference();      
      splitWords();
    } else if (this.lineType == 6) {
      // Layout 6. A two-word line whose second word, with dots removed, parses to a nonzero number
      // is a header, so "Mat 2." sets chapter 2. Every other nonempty line is "verse text".
      ObjectStack parts = SwingHelper.split(line, " ");
      String s = "";
      if (parts.size() == 2) {
        s = (String) parts.get(1);
        s = SwingHelper.replaceAll(s, ".", "");
      }
      if (parts.size() == 0) {
        // ignore empty lines
        this.active = false;
        this.verse = 0;
      } else if (parts.size() == 2 && SwingHelper.parseInt(s) != 0) {
        // header line with the book name and the chapter, e.g. "Mat 2"
        this.bookCode = (String) parts.get(0);
        // Verse 0 keeps the header from being written and from being reported as a new book by
        // resolveBook.
        this.active = false;
        this.verse = 0;
        this.lastVerse = 0;
        this.verseText = "";
        this.resolveBook();
        // With no earlier book, resolveBook leaves an unknown token at 0, which is rejected here.
        if (this.bookNumber == 0) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\nbook:" +
               this.bookNumber + "  " +
               BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
               this.chapter + "  verse:" +
               this.verse));        
        }
        // The chapter is set after resolveBook. The verse lines that follow inherit this book and
        // chapter and never call resolveBook themselves.
        this.chapter = SwingHelper.parseInt(s);
      } else {
        // verse line (verse text)
        this.verse = SwingHelper.parseInt((String) parts.get(0));
        this.checkReference();
        // The text is everything after the first space; splitWords then removes the configured
        // codes from it.
        this.verseText = line.substring(line.indexOf(" ") + 1).trim();
        splitWords();
        // After splitWords, any digit or code-mark character left in the text counts as one
        // warning for the line. Messages stop after 50 warnings, but the count keeps rising.
        String s2 = "0123456789" +
                    owner.wordNumberCodes + 
                    owner.morphCodes + 
                    owner.footnoteCodes + 
                    owner.crossRefCodes + 
                    owner.titleCodes;
        for (int i = 0; i < s2.length(); i++) {
          if (this.verseText.indexOf(s2.charAt(i)) != -1) {
            if (owner.warningCount < 50 && owner.listener != null) owner.listener.logMessage(("Invalid character in the following line:" + line));
            owner.warningCount++;
            break;
          }
        }
      }
    } else if (this.lineType == 7 || this.lineType == 8) {
      // Layouts 7 and 8: "$$$" headers carry the reference and the following lines carry the text.
      // Layout 7 also removes markup through stripNotes, while layout 8 keeps it.
      if (line.startsWith("$$$")) {
        // header line ("$$$book chapter:verse")
        this.active = false;
        this.verse = 0;      
        // A header without a colon leaves verse 0, so text lines are ignored until the next full
        // header.
        if (line.indexOf(":") != -1) {
          // The last space separates the book token from chapter:verse, so book tokens may contain
          // spaces. For example, "$$$1 Sam 3:4" gives book "1 Sam", chapter 3 and verse 4.
          int spaceIndex = line.lastIndexOf(" ");
          int colonIndex = line.indexOf(":", spaceIndex + 1);
          if (spaceIndex == -1 ||  colonIndex == -1) {
            throw new Exception(
                ("Invalid line format at the following line:" +
                 line + "\nbook:" +
                 this.bookNumber + "  " +
                 BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
                 this.chapter + "  verse:" +
                 this.verse));        
          }
          this.bookCode = line.substring(3, spaceIndex);
          this.chapter = SwingHelper.parseInt(line.substring(spaceIndex + 1, colonIndex).trim());
          this.verse = SwingHelper.parseInt(line.substring(colonIndex + 1).trim());
          // Called with the header's nonzero verse, so a new book is reported; checkReference
          // waits for the text line.
          this.resolveBook();
        }
      } else {
        // verse holds the number from the last header, so a text line is used only after a header
        // that had a colon.
        if (this.verse != 0) {
          this.verseText = line.trim();
          this.verseText = SwingHelper.replaceAll(this.verseText, "\\par", "");
          this.verseText = SwingHelper.replaceAll(this.verseText, "\\f10", "");
          this.verseText = SwingHelper.replaceAll(this.verseText, "\u02fb", "[");
          this.verseText = SwingHelper.replaceAll(this.verseText, "\u02fc", "]");
          if (this.lineType == 7) stripNotes();          
          if (this.verseText.indexOf("Error reading ulBuffNum") != -1) {
            throw new Exception(
                ("Invalid character in the following line:" +
                 line + "\nbook:" +
                 this.bookNumber + "  " +
                 BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
                 this.chapter + "  verse:" +
                 this.verse));
          }          
          checkReference();
          splitWords();          
        }
      }
    } else if (this.lineType == 9) {
      // Layout 9: "@book chapter:" headers, followed by "verse. text" lines and blank separators.
      if (line.startsWith("@")) {
        // header line ("@book chapter:")
        this.active = false;
        this.verse = 0;
        int spaceIndex = line.lastIndexOf(" ");
        int colonIndex = line.indexOf(":", spaceIndex + 1);
        if (spaceIndex == -1 || colonIndex == -1) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\nbook:" +
               this.bookNumber + "  " +
               BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
               this.chapter + "  verse:" +
               this.verse));
        }
        this.bookCode = line.substring(1, spaceIndex);
        this.chapter = SwingHelper.parseInt(line.substring(spaceIndex + 1, colonIndex).trim());
        // verse is set to 1 only for resolveBook, which reports a new book only for a nonzero
        // verse. It is then set back to 0 so the header is not written.
        this.verse = 1;
        this.resolveBook();
        this.verse = 0;
      } else if ("".equals(line)) {
        this.active = false;
      } else {
        // verse line ("verse. text")
        int dotIndex = line.indexOf(".");
        // The first dot must be at index 10 or earlier. For example, "12. In" gives verse 12 and
        // text "In".
        if (dotIndex == -1 || dotIndex > 10) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\nbook:" +
               this.bookNumber + "  " +
               BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
               this.chapter + "  verse:" +
               this.verse));
        }
        this.verse = SwingHelper.parseInt(line.substring(0, dotIndex).trim());
        if (this.verse == 0) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\nbook:" +
               this.bookNumber + "  " +
               BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
               this.chapter + "  verse:" +
               this.verse));
        }
        this.verseText = line.substring(dotIndex + 1).trim();
        checkReference();
        splitWords();
        // These replacements run after splitWords, so the code scan and the word split see the raw
        // & and $ characters.
        this.verseText = SwingHelper.replaceAll(this.verseText, "&", "[");
        this.verseText = SwingHelper.replaceAll(this.verseText, "$", "]");
      }
    } else if (this.lineType == 10) {
      // Layout 10 is laid out like layout 1, but with "|" between the four columns.
      ObjectStack parts = SwingHelper.split(line, "|");
      if (parts.size() != 4) {
        parts.add("");
      }      
      if (parts.size() != 4) {
        throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));
      }  
      this.bookCode = (String) parts.get(0);
      this.chapter = SwingHelper.parseInt((String) parts.get(1));
      this.verse = SwingHelper.parseInt((String) parts.get(2));
      this.verseText = (String) parts.get(3);
    
      resolveBook();
    
      checkReference();      
      splitWords();      
    } else if (this.lineType == 11) {
      // one word per line ("book chapter:verse.word ...")
      String verseCode;
      String subVerseCode;
      this.active = false;
      // Layout 11 has one word per line, as "book chapter:verse.n word a b ..." with at least
      // eight fields, or only the reference in a two-field line. Words gather in verseText, and a
      // verse is released when the reference changes.
      ObjectStack parts = SwingHelper.split(line, " ");
      if (parts.size() < 8 && parts.size() != 2) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\nbook:" +
               this.bookNumber + "  " +
               BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
               this.chapter + "  verse:" +
               this.verse));      
      }     
      verseCode = (String) parts.get(1); 
      int colonIndex = verseCode.indexOf(":");
      int dotIndex = verseCode.indexOf(".", colonIndex + 1);
      if (colonIndex == -1 || dotIndex == -1) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\nbook:" +
               this.bookNumber + "  " +
               BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
               this.chapter + "  verse:" +
               this.verse));
      }
      this.bookCode = (String) parts.get(0);
      this.chapter = SwingHelper.parseInt(verseCode.substring(0, colonIndex).trim());
      this.verse = SwingHelper.parseInt(verseCode.substring(colonIndex + 1, dotIndex).trim());
      subVerseCode = verseCode.substring(dotIndex + 1).trim();
      SwingHelper.parseInt(subVerseCode);
      this.resolveBook();
      // Trace: words for Gen 1:1 are gathered. The first Gen 1:2 line runs splitWords on the Gen
      // 1:1 text, stores it in pendingReferenceText, sets carried and active, and leaves the
      // reference fields pointing at 1:1. Its own word then starts the new text.
      if (this.lastBookNumber != bookNumber || lastChapter != chapter || 
          lastVerse != verse) {
        // a new verse starts: write the collected words of the previous one
        this.savedBook = 0;
        this.savedChapter = 0;
        this.savedVerse = 0;
        // lastVerse is 0 before the first verse, so the first reference releases nothing and the
        // saved fields stay 0.
        if (this.lastVerse != 0) {
          this.splitWords();
          this.pendingReferenceText = this.verseText;
          this.savedBook = lastBookNumber;
          this.savedChapter = lastChapter;
          this.savedVerse = lastVerse;
          this.carried = true;
          this.verseText = "";
          this.active = true;                  
        }
        // Checks the new reference and records it as the last one before the fields are turned
        // back to the released verse.
        this.checkReference();
        // These are 0 when nothing was released, and active is then still false.
        this.bookNumber = this.savedBook;
        this.chapter = this.savedChapter;
        this.verse = this.savedVerse;
      }
      
      // A two-field line only marks a reference. Otherwise the word is appended as "word <part4>
      // #part3# " for splitWords to take apart.
      if (parts.size() != 2) {
        verseText += parts.get(2) + " <" + parts.get(4) + "> #" + parts.get(3) + "# ";
      }
    } else if (this.lineType == 13) {
      // Layout 13 is free text. A header or verse line first releases the verse gathered so far
      // from prevBookCode, savedChapter, savedVerse and pendingReferenceText.
      line = line.trim();
      this.active = false;
      String firstChar = SwingHelper.firstChars(line, 1);
      ObjectStack parts = SwingHelper.split(line, " ");
      if (parts.size() != 0) {
        // For example, "Mat 2." is a header, "3 And" starts verse 3, and any line not starting
        // with a digit or dot continues the current verse.
        if (parts.size() == 2 && SwingHelper.containsOnly((String) parts.get(parts.size() - 1), "0123456789.")) {
          // header line (book chapter): write the pending verse first
          this.bookCode = this.prevBookCode;
          this.chapter = this.savedChapter;
          this.verse = this.savedVerse;
          this.verseText = this.pendingReferenceText;
          // Empty pending text means nothing has been gathered yet, at the start of the file or
          // right after a header, so nothing is written.
          if (!"".equals(this.verseText)) {
            this.resolveBook();
            if (this.bookNumber == 0) {
              throw new Exception(
                  ("Invalid line format at the following line:" +
                   line + "\nbook:" +
                   this.bookNumber + "  " +
                   BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
                   this.chapter + "  verse:" +
                   this.verse));
            }
            this.checkReference();
            this.splitWords();
            this.active = true;
          }
          this.prevBookCode = (String) parts.get(0);
          // Dots are removed before parsing, so "2." gives chapter 2. savedVerse stays until the
          // next verse line replaces it.
          this.savedChapter = SwingHelper.parseInt(SwingHelper.replaceAll(((String) parts.get(1)).trim(), ".", ""));
          this.pendingReferenceText = "";        
        } else if (SwingHelper.containsOnly(firstChar, "0123456789.")) {
          // verse line: write the pending verse first
          this.bookCode = this.prevBookCode;
          this.chapter = this.savedChapter;
          this.verse = this.savedVerse;
          this.verseText = this.pendingReferenceText;
          if (!"".equals(this.verseText)) {
            this.resolveBook();
            if (this.bookNumber == 0) {
              throw new Exception(
                  ("Invalid line format at the following line:" +
                   line + "\nbook:" +
                   this.bookNumber + "  " +
                   BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
                   this.chapter + "  verse:" +
                   this.verse));
            }
            this.checkReference();
            this.splitWords();
            this.active = true;
          }
          int spaceIndex = line.indexOf(" ");
          // With no space, the text is the line after its first character, and the verse number is
          // parsed from an empty string.
          if (spaceIndex == -1) spaceIndex = 0;
          this.savedVerse = SwingHelper.parseInt(line.substring(0, spaceIndex));
          this.pendingReferenceText = line.substring(spaceIndex + 1);      
        } else {
          // multi line text
          if (this.pendingReferenceText.length() != 0) {
            this.pendingReferenceText += " ";
          }
          this.pendingReferenceText += line;
        }
      }
    } else if (this.lineType == 101) {
      // line 0 is the number of the key
      ObjectStack parts = SwingHelper.split(line, "\t");
      // Layout 101: key, name and text separated by tabs. One missing trailing text column is
      // tolerated.
      if (parts.size() != 3) {
        // if last column is empty, we can ignore it
        parts.add("");
      }
      
      if (parts.size() != 3) {
        throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\n"));
      }
  
      this.entryKey = ((String) parts.get(0)).trim();
      this.entryNumber = SwingHelper.parseInt(this.entryKey);        
      this.entryName = ((String) parts.get(1)).trim();
      this.verseText = ((String) parts.get(2)).trim();      

      // the numbering restarting at 1 switches from Hebrew to Greek
      String s = this.strongPrefix == null ? "H" : this.strongPrefix;
      if (this.entryNumber == 1 && "H".equals(this.strongPrefix)) {
        s = "G";
      }
      this.strongPrefix = s;
      // With Strong's numbers enabled, the name is replaced by the owner's lookup; for example,
      // "H" and 430 look up "H430".
      if (ModuleBuilder.isStrongNumbers(owner)) {
        this.entryName = owner.getStrongUnicode(this.strongPrefix + this.entryNumber);
      }
    } else if (this.lineType == 102) {
      // Layout 102: "key name: text" lines. An empty line clears the entry fields, and the
      // dictionary filter then drops the record because entryName is empty.
      if ("".equals(line)) {
        this.entryKey = "";
        this.entryNumber = 0;
        this.entryName = "";
        this.verseText = "";
      } else {
        // consume all double spaces
        while (true) {
          // Repeats until no double space remains, so a run of any length becomes one space and
          // indexOf(" ") finds the real boundaries.
          int oldLineLen = line.length();
          line = SwingHelper.replaceAll(line, "  ", " ");
          int newLineLen = line.length();
          if (newLineLen == oldLineLen) break;
        }
        // key name: text
        int spaceIndex = line.indexOf(" ");
        // The colon is searched for after the first space. For example, "7 Name: text" gives key
        // "7", name "Name" and text "text".
        int colonIndex = line.indexOf(":", spaceIndex + 1);
        if (spaceIndex == -1 || colonIndex == -1) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\n"));
        }
        this.entryKey = line.substring(0, spaceIndex).trim();
        // A colon inside the key is rejected; for example, "a:b c: d" fails because the key would
        // be "a:b".
        if (this.entryKey.indexOf(":") != -1) {
          throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\n"));
        }
        if (this.entryKey.indexOf("\n") != -1) throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\n"));
        if (this.entryKey.indexOf("\r") != -1) throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\n"));
        this.entryNumber = SwingHelper.parseInt(this.entryKey);        
        this.entryName = line.substring(spaceIndex + 1, colonIndex).trim().trim();
        this.verseText = line.substring(colonIndex + 1).trim().trim();
        if (this.verseText.indexOf("/L-") != -1) throw new Exception(
            ("Invalid line format at the following line:" +
             line + "\n"));
      }
    } else if (this.lineType == 103) {
      // Layout 103: a "$$T<key>" line starts an entry, a "\name\" line names it, and other lines
      // add text. The entry is written when the next "$$T" line arrives.
      if (line.startsWith("$$T")) {
        if (this.currentStrong == 0) {
          // ignore, which will ignore the header
          this.active = false;
          this.verseText = "";
        } else {
          // process, which will write the previous key
          this.active = true;
        }
        // The key's parsed number decides whether the next key line writes this entry; a key that
        // parses to 0 is not written this way.
        this.currentKey = line.substring(3);
        this.currentStrong = SwingHelper.parseInt(this.currentKey);
        this.pendingHeading = "";
      } else {
        if (line.startsWith("\\")) {
          // Entry fields are copied here, not on the key line, because the next key line replaces
          // currentKey in the same call that writes the record. This line also starts the entry's
          // text afresh.
          this.entryKey = this.currentKey;
          this.entryNumber = this.currentStrong;
          this.entryName = this.pendingHeading;
          this.verseText = "";
          line = line.trim();
          // The name line must end with a backslash; for example, "\Name\" gives entryName "Name".
          if (!line.endsWith("\\")) {
            throw new Exception(
                ("Invalid line format at the following line:" +
                 line + "\n"));
          }
          this.entryName = line.substring(1, line.length() - 1);
          this.verseText = "";
          this.active = false;
        } else {
          // Each text line normally starts on a new line of verseText; for the two named module
          // types below, a line may instead be joined to the previous one with a space.
          String htmlLineBreak = "\n";
          if (owner.moduleTypeName.equals("Nave")) {
            String line2 = line.trim();
            String firstChar2 = "";
            if (!"".equals(line2)) firstChar2 = "" + line2.charAt(0);
            // String.indexOf("") returns 0, so a blank line never counts as a continuation. When
            // verseText has no line break yet, or its last line is blank, lastLineStart stays
            // empty and any plain line is joined.
            if ("-#.".indexOf(firstChar2) == -1) {
              // lines not starting with -#. may continue the previous line
              String lastLineStart = "";
              int pos = verseText.lastIndexOf("\n");
              if (pos != -1) {
                String previous = verseText.substring(pos + 1);
                previous = previous.trim();
                if (!"".equals(previous)) lastLineStart = "" + previous.charAt(0);
              }
              if ("-#.".indexOf(lastLineStart) != -1) {
                htmlLineBreak = " ";
                line = line.trim();
              }
            }
          } else if (owner.moduleTypeName.equals("Easton")) {
            // For this type every nonempty line is joined with a space. A blank line after text
            // adds "\n" here and another "\n" below, so "a", a blank line, then "b" yields "a\n\n
            // b".
            if (!"".equals(line)) {
              htmlLineBreak = " ";
              line = line.trim();
            } else {
              // an empty line after text keeps a line break
              if (!"".equals(lastVerseText)) verseText += "\n";
            }
          }          
          if (!"".equals(verseText)) verseText += htmlLineBreak;
          verseText += line;
          // on linebreak, we don't write anything
          this.active = false;
        }
      }
    } else if (this.lineType == 104) {
      // Layout 104: a line that parses to a nonzero number after <br> removal starts an entry, and
      // the next line is "number word ..." naming it. Further lines are text, written when the
      // next number arrives or at end of input.
      this.active = false;
      line = SwingHelper.replaceAll(line, "<br>", "");
      line = SwingHelper.replaceAll(line, "<br/>", "");
      line = SwingHelper.replaceAll(line, "<br />", "");
      int strongNumber = SwingHelper.parseInt(line);
      if (strongNumber != 0) {
        // For the two named module types, a number past these limits writes the gathered entry and
        // sets flush.
        if (owner.moduleTypeName.equals("Thayer") && strongNumber > 5624) {
          this.active = true;
          this.flush = true;
        } else if (owner.moduleTypeName.equals("BDB") && strongNumber > 8674) {
          this.active = true;
          this.flush = true;
        } else if (this.currentStrong != 0) {
          // a new number ends the previous entry
          this.active = true;
        } else {
          // the first number does not end an entry
          this.runLength = 0;
        }                  
        if (this.active) {
          this.verseText = SwingHelper.cleanText(this.verseText);
        }
        // Only the first missing number is logged; for example, 7 after 4 logs 5. The first entry
        // logs nothing only when its number is 1.
        if (this.currentStrong + 1 != strongNumber && owner.listener != null) {
          owner.listener.logMessage(("Absent Strong number:" + (this.currentStrong + 1)));
        }
        this.currentStrong = strongNumber;
      } else {
        if (this.currentStrong != 0) {
          if (this.runLength == 1) {
            // first line of an entry (number word ...)
            int pos1 = line.indexOf(" ");
            // Three spaces are required, so the header needs at least four fields. Its key must
            // equal the preceding number line, and the second field becomes entryName.
            int pos2 = line.indexOf(" ", pos1 + 1);
            int pos3 = line.indexOf(" ", pos2 + 1);
            if (pos1 == -1 || pos2 == -1 || pos3 == -1) {
              throw new Exception(
                ("Invalid line format at the following line:" +
                 line + "   (" + this.entryNumber + ")\n"));
            }
            this.entryKey = line.substring(0, pos1).trim();
            this.entryNumber = SwingHelper.parseInt(this.entryKey);
            if (this.entryNumber != this.currentStrong) {
              throw new Exception(
                ("Invalid line format at the following line:" +
                 line + "   (" + this.entryNumber + ")\n"));                
            }
            this.entryName = line.substring(pos1 + 1, pos2).trim();
            // With Strong's numbers enabled, the name comes from the owner's lookup, with "H" for
            // one named type and "G" for all others.
            if (ModuleBuilder.isStrongNumbers(owner)) {
              String prefix = "G";
              if (owner.moduleTypeName.equals("BDB")) {
                prefix = "H";
              }      
              this.entryName = owner.getStrongUnicode(prefix + this.entryNumber);
            }            
            this.verseText = "";
            this.currentStrong = entryNumber;
          } else {
            // The line is rebuilt from its text tokens and the three recognised sync types. Any
            // other sync type throws, and other tags are dropped.
            if (line.indexOf("<") != -1) {
              // <sync type="TDNT" value="..." />, <sync type="TWOT" value="..." />, <sync type="Strongs" value="..." />
              StringBuilder sb = new StringBuilder(line.length());
              HtmlParser parser = new HtmlParser();
              parser.parse(line);
              while (parser.hasNext()) {
                HtmlTag token = parser.next();
                if (!token.isText) {
                  if (token.tagName.equalsIgnoreCase("sync") && token.attributeCount() > 0) {
                    HtmlAttribute attr = token.getAttribute("type");
                    if (attr.value.equalsIgnoreCase("TDNT")) {
                      HtmlAttribute attr2 = token.getAttribute("value");
                      sb.append("TDNT: " + attr2.value.trim());
                    } else if (attr.value.equalsIgnoreCase("TWOT")) {
                      HtmlAttribute attr2 = token.getAttribute("value");
                      sb.append("TWOT: " + attr2.value.trim());
                    } else if (attr.value.equalsIgnoreCase("Strongs")) {
                      HtmlAttribute attr2 = token.getAttribute("value");
                      // Removes one zero after the letter; for example, "H0430" becomes "H430".
                      attr2.value = SwingHelper.replaceAll(attr2.value, "H0", "H");
                      attr2.value = SwingHelper.replaceAll(attr2.value, "G0", "G");
                      sb.append("" + attr2.value.trim());
                    } else {
                      throw new Exception(
                        ("Invalid line format at the following line:" +
                         line + "   (" + this.entryNumber + ")\n"));
                    }
                  }
                } else {
                  sb.append(token.rawText);
                }
              }
              line = sb.toString();
            }
            // The rebuilt line is checked for leftover markup; each check only logs, and the line
            // is still kept.
            if (line.indexOf("sync ") != -1 && owner.listener != null) {
              owner.listener.logMessage(("Invalid character in the following line:" +
                                  line + "   (" + this.entryNumber + ")\n"));
            }
            if (line.indexOf("<") != -1 && owner.listener != null) {
              owner.listener.logMessage(("Invalid character in the following line:" +
                                  line + "   (" + this.entryNumber + ")\n"));                  
            }
            if (line.indexOf("/>") != -1 && owner.listener != null) {
              owner.listener.logMessage(("Invalid character in the following line:" +
                                  line + "   (" + this.entryNumber + ")\n"));                        
            }
            
            String htmlLineBreak = "\n";
            if (!"".equals(verseText)) verseText += htmlLineBreak;
            verseText += line.trim();
          }
        }
      }
    } else if (this.lineType == 105) {
      // Layout 105: a line that starts with "0" and parses nonzero, such as "0430", starts an
      // entry. Every other line is text of the current entry, the first one included.
      this.active = false;
      line = SwingHelper.replaceAll(line, "<br>", "");
      line = SwingHelper.replaceAll(line, "<br/>", "");
      line = SwingHelper.replaceAll(line, "<br />", "");
      int strongNumber = SwingHelper.parseInt(line);
      String prefix = "G";
      String negPrefix = "H";
      // The named type swaps the letters: entry names take prefix, and numbers inside the text
      // take negPrefix.
      if (owner.moduleTypeName.equals("HebrewGreek")) {
        prefix = "H";
        negPrefix = "G";
      }
      
      if (line.startsWith("0") && strongNumber != 0) {
        if (this.currentStrong != 0) {
          // a new number ends the previous entry
          this.active = true;
        } else {
          // the first number does not end an entry
          this.runLength = 0;
        }                  
        if (this.active) {
          this.verseText = SwingHelper.cleanText(this.verseText);
        }        
        this.currentStrong = strongNumber;
      } else {
        if (this.currentStrong != 0) {
          // The first text line after a number fills the entry fields from currentStrong, and is
          // then appended like the others.
          if (this.runLength == 1) {
            this.entryNumber = this.currentStrong;
            this.entryKey = entryNumber + "";
            this.entryName = entryNumber + "";
            if (ModuleBuilder.isStrongNumbers(owner)) {
              this.entryName = owner.getStrongUnicode(prefix + this.entryNumber);
            }            
            this.verseText = "";
          }
          for (int m = 0; m < line.length(); m++) {
            char c = line.charAt(m);
            // only the first digit in the line gets the prefix, and then leading zeros are
            // removed. The patterns run longest first, e.g. "see 0430" becomes "see H0430" and
            // then "see H430". The zero patterns apply to the whole line, and "&amp;" is unescaped
            // only on lines that contain a digit.
            if (c >= '0' && c <= '9') {
              // Strong's number in text: add the prefix and drop leading zeros
              line = line.substring(0, m) + negPrefix + line.substring(m);
              line = SwingHelper.replaceAll(line, "H0000", "H");
              line = SwingHelper.replaceAll(line, "H000", "H");
              line = SwingHelper.replaceAll(line, "H00", "H");
              line = SwingHelper.replaceAll(line, "H0", "H");
              line = SwingHelper.replaceAll(line, "G0000", "G");
              line = SwingHelper.replaceAll(line, "G000", "G");
              line = SwingHelper.replaceAll(line, "G00", "G");
              line = SwingHelper.replaceAll(line, "G0", "G");
              line = SwingHelper.replaceAll(line, "&amp;", "&");
              break;
            }
          }
          String htmlLineBreak = "\n";
          if (!"".equals(verseText)) verseText += htmlLineBreak;
          verseText += line.trim();
        }
      }
    } else if (this.lineType == 106) {
      // Layout 106: topic keys are followed by topic text lines. The text is filtered through
      // HtmlParser and appended without separators.
      this.active = false;
      // Any nonempty line that does not start with a space and is unchanged by toUpperCase is a
      // key, including a line of only digits or signs.
      if (line.length() > 0 && !line.startsWith(" ") && line.equals(line.toUpperCase())) {
        // line is a topic key
        if (!this.pendingHeading.equals("")) {
          // process, which will write the previous topic
          this.active = true;
        } else {
          // ignore the first line
          this.runLength = 0;
        }        
        if (this.active) this.verseText = SwingHelper.cleanText(this.verseText);
        if (line.startsWith("$$$")) {
          line = line.substring(3);
        }
        this.pendingHeading = line;
      } else if (!this.pendingHeading.equals("")) {
        if (this.runLength == 1) {
          this.entryKey = "";
          this.entryNumber = 0;
          this.entryName = this.pendingHeading;
          this.verseText = "";
        }
        // Any value other than "Y" selects plain output: br becomes a newline and the other
        // allowed tags are dropped. An unlisted tag throws in either mode.
        String htmlCodes = (String) this.properties.get("IS_HTML_TEXT");
        if (htmlCodes == null) htmlCodes = "Y";
        StringBuilder sb = new StringBuilder(line.length());
        HtmlParser parser = new HtmlParser();
        parser.parse(line);
        while (parser.hasNext()) {
          HtmlTag token = parser.next();
          if (!token.isText) {
            if (token.tagName.equalsIgnoreCase("br")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              } else {
                sb.append("\n");
              }
            } else if (token.tagName.equalsIgnoreCase("scripRef") || token.tagName.equalsIgnoreCase("term")) {
              // dropped
            } else if (token.tagName.equalsIgnoreCase("i")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("ol")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("li")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("u")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("b")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("font")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("hi")) {
              if (htmlCodes.equals("Y")) {
                if (token.isStart) {
                  sb.append("<i>");
                } else {
                  sb.append("</i>");
                }
              }
            } else if (token.tagName.equalsIgnoreCase("lb")) {
              if (htmlCodes.equals("Y")) {
                sb.append("<br>");
              }
            } else if (token.tagName.equalsIgnoreCase("p")) {
              if (htmlCodes.equals("Y")) {
                sb.append("<br>");
              }
            } else {
              throw new Exception(
                  ("Invalid line format at the following line:" +
                   line + "   (" + token.tagName + ")\n"));
            }
          } else {
            // text token
            sb.append(token.rawText);
          }
        }
        line = sb.toString();
        // With no separator added, line breaks come only from br, lb or p tags.
        verseText += line;
      }
    } else if (this.lineType == 107) {
      // Layout 107 works like layout 104, except that the line after a number is "number<TAB>name"
      // and there is no upper numbering limit.
      this.active = false;
      int strongNumber = SwingHelper.parseInt(line);
      if (strongNumber != 0) {
        if (this.currentStrong != 0) {
          // a new number ends the previous entry
          this.active = true;
        } else {
          // the first number does not end an entry
          this.runLength = 0;
        }                  
        if (this.active) {
          this.verseText = SwingHelper.cleanText(this.verseText);
        }        
        if (this.currentStrong + 1 != strongNumber && owner.listener != null) {
          owner.listener.logMessage(("Absent Strong number:" + (this.currentStrong + 1)));
        }
        this.currentStrong = strongNumber;
      } else if (this.currentStrong != 0) {
        if (this.runLength == 1) {
          // first line of an entry (number<TAB>word)
          line = SwingHelper.replaceAll(line, " ", "\t");
          int tabIndex = line.indexOf("\t");
          if (tabIndex == -1) {
            throw new Exception(
              ("Invalid line format at the following line:" +
               line + "   (" + this.entryNumber + ")\n"));
          }
          this.entryKey = line.substring(0, tabIndex).trim();
          this.entryNumber = SwingHelper.parseInt(this.entryKey);
          if (this.entryNumber != this.currentStrong) {
            throw new Exception(
              ("Invalid line format at the following line:" +
               line + "   (" + this.entryNumber + ")\n"));
          }
          this.entryName = line.substring(tabIndex + 1).trim();
          String originalName = this.entryName;
          // Prefix choice: "H" for two named types, and "G" for two others and for any unlisted
          // type. One type uses the restart rule of layout 101. An empty lookup falls back to the
          // name from the line, and an empty name falls back to the key.
          if (ModuleBuilder.isStrongNumbers(owner)) {
            String prefix = "G";
            if (owner.moduleTypeName.equals("BDB")) {
              prefix = "H";
            } else if (owner.moduleTypeName.equals("Strong_HU")) {
              prefix = "G";
            } else if (owner.moduleTypeName.equals("Strong_HU_HEB")) {
              prefix = "H";
            } else if (owner.moduleTypeName.equals("Strong")) {
              prefix = this.strongPrefix == null ? "H" : this.strongPrefix;
              if (this.entryNumber == 1 && "H".equals(this.strongPrefix)) {
                prefix = "G";
              }
            }
            this.entryName = owner.getStrongUnicode(prefix + this.entryNumber);
            if (SwingHelper.isEmpty(this.entryName)) {
              this.entryName = originalName.trim();
            }
            this.strongPrefix = prefix;
          }
          if (SwingHelper.isEmpty(this.entryName)) {
            this.entryName = this.entryKey;
          }
          this.verseText = "";
          this.currentStrong = this.entryNumber;
        } else {
          if (!"".equals(verseText)) verseText += "\n";
          verseText += line.trim();
        }
      }
    } else if (this.lineType == 108) {
      // Layout 108: "number<TAB>gloss" lines. Consecutive lines with the same number gather their
      // glosses, and a new number writes the previous entry, named "?" plus its number.
      this.active = false;
      ObjectStack parts = SwingHelper.split(line, "\t");
      if (parts.size() != 2) {
        throw new Exception(
          ("Invalid line format at the following line:" +
           line + "\n"));        
      }
      String strongKey = ((String) parts.get(0)).trim();
      int strongNumber = SwingHelper.parseInt(strongKey);
      
      // Trace: "5\ta", "5\tb", "6\tc" writes entry 5 on the third line, with text "a&&b" passed
      // through cleanText. Entry 6 is written at end of input.
      if (strongNumber != this.currentStrong) {
        if (this.currentStrong != 0) {
          // a new number ends the previous entry
          this.entryKey = this.currentKey;
          this.entryNumber = this.currentStrong;
          this.entryName = "?" + this.currentStrong;
          this.verseText = this.pendingGloss;
          this.verseText = SwingHelper.cleanText(this.verseText);
          this.active = true;
        }
        this.currentKey = strongKey;
        this.currentStrong = strongNumber;
        this.pendingGloss = ((String) parts.get(1)).trim();
      } else {
        if (!"".equals(this.pendingGloss)) {
          pendingGloss += "&&";
        }
        pendingGloss += ((String) parts.get(1)).trim();
      }
    } else if (this.lineType == 110) {
      // Layout 110: each "$$$book chapter:verse" header starts an entry whose HTML lines are
      // filtered like layout 106, with more tags allowed. The entry is written when the next
      // header arrives.
      if (!line.startsWith("$$$")) {
        // runLength is 1 only on the first text line after a header. So the reference that header
        // stored is copied into the record fields here, before the next header replaces it.
        if (this.runLength == 1) {
          this.bookNumber = this.lastBookNumber;
          this.chapter = this.lastChapter;
          this.verse = this.lastVerse;
          this.entryKey = this.currentKey;
          this.verseText = "";
        }
        String htmlCodes = (String) this.properties.get("IS_HTML_TEXT");
        if (htmlCodes == null) htmlCodes = "Y";
        StringBuilder sb = new StringBuilder(line.length());
        HtmlParser parser = new HtmlParser();
        parser.parse(line);
        while (parser.hasNext()) {
          HtmlTag token = parser.next();
          if (!token.isText) {
            if (token.tagName.equalsIgnoreCase("br")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              } else {
                sb.append("\n");
              }
            } else if (token.tagName.equalsIgnoreCase("scripRef") || token.tagName.equalsIgnoreCase("term")) {
              // dropped
            } else if (token.tagName.equalsIgnoreCase("i")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equals("FI") && token.attributeCount() == 0) {
              if (htmlCodes.equals("Y")) {
                sb.append("<i>");
              }
            } else if (token.tagName.equals("Fi") && token.attributeCount() == 0) {
              if (htmlCodes.equals("Y")) {
                sb.append("</i>");
              }
            } else if (token.tagName.equals("FU") && token.attributeCount() == 0) {
              if (htmlCodes.equals("Y")) {
                sb.append("<u>");
              }
            } else if (token.tagName.equals("Fu") && token.attributeCount() == 0) {
              if (htmlCodes.equals("Y")) {
                sb.append("</u>");
              }
            } else if (token.tagName.equals("FB") && token.attributeCount() == 0) {
              if (htmlCodes.equals("Y")) {
                sb.append("<b>");
              }
            } else if (token.tagName.equals("Fb") && token.attributeCount() == 0) {
              if (htmlCodes.equals("Y")) {
                sb.append("</b>");
              }
            } else if (token.tagName.equalsIgnoreCase("ol")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("ul")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("li")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("u")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("b")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("font")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("sync")) {
              // dropped
            } else if (token.tagName.equalsIgnoreCase("table")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("th")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("tr")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("td")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("blockquote")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("pb")) {
              // dropped
            } else if (token.tagName.equalsIgnoreCase("center")) {
              if (htmlCodes.equals("Y")) {
                if (token.isStart) {
                  sb.append("<div align=\"center\">");
                } else {
                  sb.append("</div>");
                }
              }
            } else if (token.tagName.equalsIgnoreCase("p")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              } else if (token.isEnd) {
                sb.append("\n");
              }
            } else if (token.tagName.equalsIgnoreCase("h1") || token.tagName.equalsIgnoreCase("h2")
                    || token.tagName.equalsIgnoreCase("h3") || token.tagName.equalsIgnoreCase("h4")
                    || token.tagName.equalsIgnoreCase("h5") || token.tagName.equalsIgnoreCase("h6")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              } else if (token.isEnd) {
                sb.append("\n");
              }
            } else if (token.tagName.equalsIgnoreCase("hr")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              } else {
                if (token.isStart) {
                  sb.append("-------------\n");
                }
              }
            } else if (token.tagName.equalsIgnoreCase("dl")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("dd")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("a")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("foreign")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("lang")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("dt.")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("name")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("citation")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("scripture")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("und")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("div")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("img")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("title")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("reference")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("note")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.startsWith("!")) {
              if (htmlCodes.equals("Y")) {
                sb.append(token.html);
              }
            } else if (token.tagName.equalsIgnoreCase("see") || token.tagName.equalsIgnoreCase("")) {
              // show these as escaped text
              String line2 = token.html;
              line2 = SwingHelper.replaceAll(line2, "<", "&lt;");
              line2 = SwingHelper.replaceAll(line2, ">", "&gt;");
              sb.append(line2);                     
            } else {
              throw new Exception(
                  ("Invalid line format at the following line:" +
                   line + "   (" + token.tagName + ")\n"));
            }
          } else {
            // text token
            sb.append(token.rawText);
          }
        }
        // Each filtered line is trimmed and joined to the earlier text with "\n"; a text line
        // never writes a record itself.
        line = sb.toString().trim();
        String htmlLineBreak = "\n";
        if (!"".equals(verseText)) verseText += htmlLineBreak;
        verseText += line;
        this.active = false;
      } else {
        // header line ("$$$book chapter:verse")
        if (SwingHelper.isEmpty(this.currentKey)) {
          this.active = false;
          this.verseText = "";
        } else {
          this.active = true;
        }
        // currentKey takes the header before trimming, so any trailing spaces stay in the key.
        this.currentKey = line.substring(3);
        line = line.trim();
        String reference = line.substring(3);
        // Split at the last space and the last colon; for example, "$$$1 Sam 3:4" gives book "1
        // Sam", chapter 3 and verse 4. A header without a space or a colon fails with an index
        // exception.
        int spaceIndex = reference.lastIndexOf(" ");
        String bookName = reference.substring(0, spaceIndex);
        String chapterVerse = reference.substring(spaceIndex + 1);
        int colonIndex = chapterVerse.lastIndexOf(":");
        String chapterText = chapterVerse.substring(0, colonIndex);
        String verseNumberText = chapterVerse.substring(colonIndex + 1);
        this.lastBookNumber = BibleSession.instance.getBookNumber(bookName);
        this.lastChapter = SwingHelper.parseInt(chapterText);
        this.lastVerse = SwingHelper.parseInt(verseNumberText);
        // A lookup result of -1 always fails; 0 fails only when this header also writes an entry.
        if (this.lastBookNumber == -1) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\n"));
        }
        if (this.lastBookNumber == 0 && this.active) {
          throw new Exception(
              ("Invalid line format at the following line:" +
               line + "\n"));
        }
      }
    } else if (this.lineType == 201) {
      // Layout 201: three tab columns, name, text and lemma. The record is written as soon as the
      // line is read.
      ObjectStack parts = SwingHelper.split(line, "\t", false);
      if (parts.size() != 3) {
        throw new Exception(
          ("Invalid line format at the following line:" +
           line + "\n"));        
      }
      this.entryName = ((String) parts.get(0)).trim();
      this.verseText = ((String) parts.get(1)).trim();
      this.lemmaText = ((String) parts.get(2)).trim();
      this.lemmaParts = SwingHelper.split(this.lemmaText, "|");
    }
    
    // in Bible and commentary modules a line is written only when its book lies between
    // owner.defaultStep and owner.bookLimit and its verse is nonzero.
    if (owner.moduleType == ModuleBuilder.BIBLE_TYPE || owner.moduleType == ModuleBuilder.COMMENTARY_TYPE) {
      // filter out-of-range lines
      if (this.active) {
        if (this.bookNumber < owner.defaultStep || 
            this.bookNumber > owner.bookLimit) {
          this.active = false;
        }         
        if (this.verse == 0) {
          this.active = false;
        }
        // Only reached while active, which a null line sets at the start of the call. Layouts 11
        // and 12 split and write the verse still in verseText, and layout 13 writes the verse held
        // in pendingReferenceText. Every other Bible layout writes nothing at end of input.
        if (this.flush) {
          // at the end of file, write the pending verse
          if (this.lineType == 11) {
            this.splitWords();
            this.active = true;
          } else if (this.lineType == 12) {
            this.splitWords();
            this.active = true;
          } else if (this.lineType == 13) {
            this.bookCode = this.prevBookCode;
            this.chapter = this.savedChapter;
            this.verse = this.savedVerse;
            this.verseText = this.pendingReferenceText;          
            if (!"".equals(this.verseText)) {
              this.resolveBook();
              if (this.bookNumber == 0) {
                throw new Exception(
                    ("Invalid line format at the following line:" +
                     line + "\nbook:" +
                     this.bookNumber + "  " +
                     BibleSession.instance.getBookName(this.bookNumber) + "  chapter:" +
                     this.chapter + "  verse:" +
                     this.verse));
              }
              this.checkReference();
              this.splitWords();
              this.active = true;
            } else {
              this.active = false;
            }
          } else {
            this.active = false;
          }
        }        
      }      
    } else if (owner.moduleType == ModuleBuilder.DICT_TYPE || owner.moduleType == ModuleBuilder.EBOOK_TYPE) {
      // A dictionary or book record with an empty entryName is not written.
      if (this.active) {
        if ("".equals(this.entryName)) {
          this.active = false;
        }
        if (this.flush) {
          // At end of input, layout 103 writes its last entry only if it has a number and text.
          // Layouts 104 to 107 keep active, so the entry being gathered is written. Layout 108
          // writes its pending entry when one exists, and every other layout writes nothing.
          if (this.lineType == 103) {
            if (this.entryNumber != 0 && !"".equals(this.verseText)) {
              this.active = true;
            } else {
              this.active = false;
            }
          } else if (this.lineType != 104 && this.lineType != 105 &&
                     this.lineType != 106 && this.lineType != 107) {
            if (this.lineType == 108) {
              // write the pending entry
              if (this.currentStrong != 0) {
                this.entryKey = this.currentKey;
                this.entryNumber = this.currentStrong;
                this.entryName = "?" + this.currentStrong;
                this.verseText = this.pendingGloss;             
                this.verseText = SwingHelper.cleanText(this.verseText);                
                this.active = true;
              }
            } else {
              this.active = false;               
            }
          }
        }
      }      
    }
    
    // When owner.language is "he", the text goes through the owner's referenceTable
    // transliteration, after all filtering and whether or not the line is written.
    if (owner.language == "he") {
      this.verseText = owner.referenceTable.transliterate(this.verseText);
    }
    // Kept for the next call, where the blank-line rule of layout 103 reads it.
    lastVerseText = verseText;
    // This makes runLength == 1 mean "first line after a written record" on the next call.
    if (this.active) {
      this.runLength = 1;
    } else {
      this.runLength++;
    }
    if (this.active) {
      this.activeCount++;
    }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Maps bookCode to bookNumber by trying, in order: the last accepted book when the code repeats,
   * the code as a number, the code with every "O" and "N" removed, a few fixed codes, the
   * session's name lookup, and a guess from the previous book. lastBookNumber changes only in
   * checkReference, so header-only calls compare against the last verse.
   */
  private void resolveBook() {
    try {
    // An empty lastBookCode, as at the start of a file, always forces a fresh lookup.
    if (!"".equals(lastBookCode) && this.bookCode.equals(lastBookCode)) {
      // same book as the previous line
      this.bookNumber = lastBookNumber;
    } else {
      this.bookNumber = SwingHelper.parseInt(this.bookCode);
    }

    if (this.bookNumber == 0) {
      // For example, "O5" becomes "5" and parses as 5.
      this.bookNumber = SwingHelper.parseInt(SwingHelper.replaceAll(SwingHelper.replaceAll(this.bookCode, "O", ""), "N", ""));
    }

    if (this.bookNumber == 0) {
      if (this.bookCode.equals("Gen")) {
        this.bookNumber = 1;
      } else if (this.bookCode.equals("Mat")) {
        this.bookNumber = 40;
      } else if (this.bookCode.equalsIgnoreCase("Jud") && lastBookNumber == 6) {
        // Judges is after the book of Joshua
        this.bookNumber = 7;
      } else if (this.bookCode.equalsIgnoreCase("Jud") && lastBookNumber == 64) {
        // the book after Jude
        this.bookNumber = 65;
      }
    }

    // Only a positive result is taken; 0 or a negative value leaves the book unresolved.
    if (this.bookNumber == 0) {
      int k = BibleSession.instance.getBookNumber(this.bookCode);
      if (k > 0) {
        this.bookNumber = k;
      }
    }
    
    // An unresolved code is logged and then numbered from the last accepted book: the same number
    // when the code repeats the last code, otherwise the next number.
    if (this.bookNumber == 0) {
      if (owner.listener != null) owner.listener.logMessage(("Unrecognized book: " + this.bookCode));
      
      // book number not resolved: continue from the previous book
      if (lastBookNumber == 0) {
        lastBookNumber = 1;
      } else {
        if (bookCode.equals(lastBookCode)) {
          this.bookNumber = this.lastBookNumber;
        } else {
          this.bookNumber = this.lastBookNumber + 1;
        }
      }
    }

    // Headers that set verse to 0 first are not reported; layout 9 sets verse to 1 just for this
    // message.
    if (lastBookNumber != bookNumber && verse != 0) {
      // report the start of a new book
      if (owner.listener != null) {
        owner.listener.logMessage(SwingHelper.instance.translate("Book") + ": " + 
                      bookNumber + "  " +
                      BibleSession.instance.getBookNameFormatted(bookNumber, true, true));
      }
    }

    // Books may repeat or skip ahead but never go back; for example, a line for book 3 after book
    // 5 throws.
    if (lastBookNumber != bookNumber && bookNumber < lastBookNumber) {
      throw new Exception(
          ("Invalid book/chapter/verse number at the following line:" +
           currentLine + "\nbook:" +
           this.bookNumber + "  " +
           BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + "  chapter:" +
           this.chapter + "  verse:" +
           this.verse));      
    }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Requires nonzero book, chapter and verse. Within the same book and chapter each verse must be
   * the last plus 1, and any other book or chapter must start at verse 1. The reference is then
   * stored as the last one, a tolerated duplicate included.
   */
  private void checkReference() {
    try {
    // check the order of the verse
    if (this.bookNumber == 0 ||
        this.chapter == 0 ||
        this.verse == 0) {
      throw new Exception(
          ("Invalid book/chapter/verse number at the following line:" +
           currentLine + "\nbook:" +
           this.bookNumber + "  " +
           BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + "  chapter:" +
           this.chapter + "  verse:" +
           this.verse));
    }
    // Trace after Gen 1:5: Gen 1:6 passes, Gen 1:5 is a duplicate, Gen 1:7 throws and Gen 2:1
    // passes. Chapter order itself is not checked, so Gen 3:1 would also pass.
    if (lastBookNumber == bookNumber && lastChapter == chapter) {
      if (this.verse == lastVerse) {
        active = false;
        String s20 = SwingHelper.instance.translate("This verse number is same as the previous:");
        String s21 = s20 + " " +
        currentLine + "\nbook:" +
        this.bookNumber + "  " +
        BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + "  chapter:" +
        this.chapter + "  verse:" +
        this.verse;
        // A duplicate is never written (active is false). It either fails the run or, when
        // owner.keepCapitals is set, is logged and counted as a warning.
        if (!owner.keepCapitals) {
          throw new Exception(s21);
        } else {
          if (owner.listener != null) owner.listener.logMessage(s21);
          owner.warningCount++;
        }
      } else if (this.verse == lastVerse + 1) {
        // verse number must be increasing +1
      } else {
        throw new Exception(
            ("Invalid book/chapter/verse number at the following line:" +
             currentLine + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));        
      }
    } else {
      // check the first verse line of a chapter
      if (this.verse != 1) {
        throw new Exception(
            ("Invalid book/chapter/verse number at the following line:" +
             currentLine + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));
      }
    }
    // remember delta reference
    lastBookCode = bookCode;
    lastBookNumber = this.bookNumber;
    lastChapter = this.chapter;
    lastVerse = this.verse;    
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * Scans the space-separated words of verseText. It counts a warning for a word whose text after
   * its first inner "?" holds a character other than a digit or listed sign, and another for the
   * first word holding a backslash, where it stops. Messages go out only while warningCount is
   * under 50.
   */
  private void checkSuspiciousChars() {
    if (verseText == null) return;
    ObjectStack parts = SwingHelper.split(verseText, " ");
    for (int m = 0 ; m < parts.size() ; m++) {
      String word = (String) parts.get(m);
      
      // check the characters after a question mark inside a word
      int qindex = word.indexOf("?");
      // A "?" as the last character is ordinary punctuation; for example, "ab?c" warns because of
      // "c", and "ab?12" does not.
      if (qindex != -1 && qindex != word.length() - 1) {
        word = word.substring(qindex + 1);
        for (int n = 0 ; n < word.length() ; n++) {
          char c = word.charAt(n); 
          if (c >= '0' && c <= '9') {
            // digits are allowed
          } else if (" ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".indexOf(c) != -1) {
            // ignore common signs
          } else {
            if (owner.warningCount < 50 && owner.listener != null) {
              owner.listener.logMessage(
              ("Suspicious character in the following line:" +
               currentLine + "\nbook:" +
               this.bookNumber + "  " +
               BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + "  chapter:" +
               this.chapter + "  verse:" +
               this.verse));
            }
            owner.warningCount++;
            break;
          }
        }
      }
      // a backslash is not expected in the text
      int backIndex = word.indexOf("\\");
      // The backslash test runs on what remains of the word after any "?" cut above.
      if (backIndex != -1) {
        if (owner.warningCount < 50 && owner.listener != null) {
          owner.listener.logMessage(
            ("Suspicious character in the following line:" +
             currentLine + "\nbook:" +
             this.bookNumber + "  " +
             BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + "  chapter:" +
             this.chapter + "  verse:" +
             this.verse));
        }
        owner.warningCount++;
        return;
      }
    }
  }

  /**
   * splits verseText into words and moves the configured inline codes into parallel lists:
   * strongIndexes/strongNumbers, capitalIndexes/capitalWords and footnoteIndexes/footnoteTexts.
   * Each index names the word in words that the entry belongs to. verseText is rebuilt from the
   * words joined by single spaces. Title references may be written to owner.logWriter along the way.
   */
  private void splitWords() throws IOException {
    verseText = verseText.trim();
    verseText = SwingHelper.replaceAll(verseText, "  ", " ");    
    verseText = SwingHelper.replaceAll(verseText, "  ", " ");    
        
    // The stacks are recreated on each call, so they describe only the current text; an empty text
    // returns with them empty.
    words = new ObjectStack(); 
    strongIndexes = new ObjectStack(); 
    strongNumbers = new ObjectStack(); 
    capitalIndexes = new ObjectStack(); 
    capitalWords = new ObjectStack(); 
    footnoteIndexes = new ObjectStack(); 
    footnoteTexts = new ObjectStack(); 
    if (verseText == null || "".equals(verseText)) {
      return;
    } else if (owner.wordNumberCodes.equals("") && 
               owner.morphCodes.equals("") && 
               owner.footnoteCodes.equals("") &&
               owner.crossRefCodes.equals("") && 
               owner.titleCodes.equals("")) {
      checkSuspiciousChars();
      return;
    }
    // An unconfigured mark defaults to '~'. A one-character code uses its character as the opening
    // mark and '~' as the closing one.
    char wordNumberOpen = '~';
    char wordNumberClose = '~';
    if (owner.wordNumberCodes.length() > 0) {
      wordNumberOpen = owner.wordNumberCodes.charAt(0);
    }
    if (owner.wordNumberCodes.length() >= 2) {
      wordNumberClose = owner.wordNumberCodes.charAt(1);
    }
    
    char morphOpen = '~';
    char morphClose = '~';
    if (owner.morphCodes.length() > 0) {
      morphOpen = owner.morphCodes.charAt(0);
    }
    if (owner.morphCodes.length() >= 2) {
      morphClose = owner.morphCodes.charAt(1);
    }

    char footnoteOpen = '~';
    char footnoteClose = '~';
    if (owner.footnoteCodes.length() > 0) {
      footnoteOpen = owner.footnoteCodes.charAt(0);
    }
    if (owner.footnoteCodes.length() >= 2) {
      footnoteClose = owner.footnoteCodes.charAt(1);
    }

    char crossRefOpen = '~';
    char crossRefClose = '~';
    if (owner.crossRefCodes.length() > 0) {
      crossRefOpen = owner.crossRefCodes.charAt(0);
    }
    if (owner.crossRefCodes.length() >= 2) {
      crossRefClose = owner.crossRefCodes.charAt(1);
    }

    char titleOpen = '~';
    char titleClose = '~';
    if (owner.titleCodes.length() > 0) {
      titleOpen = owner.titleCodes.charAt(0);
    }
    if (owner.titleCodes.length() >= 2) {
      titleClose = owner.titleCodes.charAt(1);
    }
    
    // Before the word scan, the inline formatting codes become HTML tags, the reference pair
    // becomes braces, and the two paragraph codes become a pilcrow.
    verseText = SwingHelper.replaceAll(verseText, "<FB>", "<b>");
    verseText = SwingHelper.replaceAll(verseText, "<Fb>", "</b>");
    verseText = SwingHelper.replaceAll(verseText, "<FI>", "<i>");
    verseText = SwingHelper.replaceAll(verseText, "<Fi>", "</i>");
    verseText = SwingHelper.replaceAll(verseText, "<FS>", "<sup>");
    verseText = SwingHelper.replaceAll(verseText, "<Fs>", "</sup>");
    verseText = SwingHelper.replaceAll(verseText, "<FU>", "<u>");
    verseText = SwingHelper.replaceAll(verseText, "<Fu>", "</u>");
    verseText = SwingHelper.replaceAll(verseText, "<FV>", "<sub>");
    verseText = SwingHelper.replaceAll(verseText, "<Fv>", "</sub>");
    verseText = SwingHelper.replaceAll(verseText, "<RF>", "{");
    verseText = SwingHelper.replaceAll(verseText, "<Rf>", "}");
    verseText = SwingHelper.replaceAll(verseText, "<CM>", "\u00b6");
    verseText = SwingHelper.replaceAll(verseText, "<CL>", "\u00b6");
        
    // parse the line as words; an extra space at the end closes the last word
    boolean handled;
    StringBuilder sb = new StringBuilder();
    int len = verseText.length();
    // m runs to len inclusive; the extra position acts as a space, so the last word is closed
    // inside the loop.
    for (int m = 0 ; m < len + 1 ; m++) {
      char c = ' ';
      if (m < len) c = verseText.charAt(m);
      
      handled = false;
      // A space does not end the word while a title mark is open in the buffer, so a title
      // reference can span several words.
      if (c == ' ' && (m == len || sb.indexOf(String.valueOf(titleOpen)) == -1)) {
        // put the word
        if (sb.length() != 0) {
          // A word-number code of two spaces means Strong's numbers stand as their own words and
          // attach to the word before them. For example, "beginning H7225" records 7225 at the
          // index of "beginning"; a number before any word gets index -1.
          if (wordNumberOpen == ' ' && wordNumberClose == ' ') {
            // Strong's numbers as separate words
            String word = sb.toString();
            
            if (word.toUpperCase().startsWith("G")) {
              word = word.substring(1);
            } else if (word.toUpperCase().startsWith("WG")) {
              word = word.substring(2);
            } else if (word.toUpperCase().startsWith("H")) {
              word = word.substring(1);
            } else if (word.toUpperCase().startsWith("WH")) {
              word = word.substring(2);
            }                              
            
            int number = SwingHelper.toNumber(word, 0, false);
            // A result of 0 counts only when the word is literally "0" or "00"; otherwise the word
            // stays as text.
            if (number != 0) {
              strongIndexes.add(new Integer(words.size() - 1));
              strongNumbers.add(new Integer(number));
              sb = new StringBuilder();
              handled = true;              
            } else {
              // allow the Strong number zero
              if (word.equals("0") || word.equals("00")) {
                strongIndexes.add(new Integer(words.size() - 1));
                strongNumbers.add(new Integer(number));
                sb = new StringBuilder();
                handled = true;              
              }
            }
          }
          // upper-case words as separate words
          if (!handled && morphOpen == ' ' && morphClose == ' ') {
            String word = sb.toString();           
            boolean wordIsUpperCased = word.toUpperCase().equals(word);
            if (!SwingHelper.isAbbreviation(word) && wordIsUpperCased) {
              capitalIndexes.add(new Integer(words.size() - 1));
              capitalWords.add(word);
              sb = new StringBuilder();
              handled = true;
            }
          }
          if (!handled) {
            words.add(sb.toString());            
          } 
        }
        sb = new StringBuilder();            
        handled = true;
      }
      // The buffer must start with the opening mark, so the code must be separated from its word
      // by a space. With marks ( and ), "said (V-AAI)" records V-AAI at the index of "said".
      if (!handled && c == morphClose && sb.length() != 0) {
        // upper-case code between the morph marks
        String word = sb.substring(1, sb.length());
        boolean wordIsUpperCased = word.toUpperCase().equals(word);
        if (sb.toString().startsWith(String.valueOf(morphOpen)) && !SwingHelper.isAbbreviation(word) && wordIsUpperCased) {
          capitalIndexes.add(new Integer(words.size() - 1));
          capitalWords.add(word);
          sb = new StringBuilder();
          handled = true;
        }
      }
      // footnote between the footnote marks
      if (!handled && c == footnoteClose && sb.length() != 0) {
        // The opening mark may follow a word in the same buffer. With marks ( and ), "light(n1)"
        // stores footnote "n1" at the index "light" is about to take and keeps "light". A mark at
        // the buffer start ties the note to the previous word.
        int index = sb.indexOf(String.valueOf(footnoteOpen));
        if (index != -1) {
          String footnote = sb.substring(index + 1, sb.length());
          int index2 = words.size() - 1;
          if (index != 0) {
            index2 = words.size();
          }
          footnoteIndexes.add(new Integer(index2));
          footnoteTexts.add(footnote);
          sb.setLength(index);
          handled = true;              
        }
      } 
      
      // Strong's number between the word number marks
      if (!handled && c == wordNumberClose && sb.length() >= 2) {
        int index = sb.indexOf(String.valueOf(wordNumberOpen));
        if (index != -1) {
          String word = sb.substring(index + 1, sb.length());
          if (word.toUpperCase().startsWith("G")) {
            word = word.substring(1);
          } else if (word.toUpperCase().startsWith("WG")) {
            word = word.substring(2);
          } else if (word.toUpperCase().startsWith("H")) {
            word = word.substring(1);
          } else if (word.toUpperCase().startsWith("WH")) {
            word = word.substring(2);
          }            
          int number = SwingHelper.toNumber(word, 0, false);
          if (number != 0) {
            int index2 = words.size() - 1;
            if (index != 0) {
              index2 = words.size();
            }
            strongIndexes.add(new Integer(index2));
            strongNumbers.add(new Integer(number));
            sb.setLength(index);
            handled = true;              
          } else {
            // allow the Strong number zero
            if (word.equals("0") || word.equals("00")) {
              int index2 = words.size() - 1;
              if (index != 0) {
                index2 = words.size();
              }
              strongIndexes.add(new Integer(index2));
              strongNumbers.add(new Integer(number));
              sb.setLength(index);
              handled = true;              
            }
          }
        }
      }      
      
      // numbered code between the cross reference marks is dropped
      if (!handled && c == crossRefClose && sb.length() >= 2) {
        String word = sb.substring(1, sb.length());
        if (word.toUpperCase().startsWith("G")) {
          word = word.substring(1);
        } else if (word.toUpperCase().startsWith("H")) {
          word = word.substring(1);
        }
        int number = SwingHelper.toNumber(word, 0, false);
        if (sb.toString().startsWith(String.valueOf(crossRefOpen)) && number != 0) {
          sb = new StringBuilder();
          handled = true;
        }
      }
      // references between the title marks
      if (!handled && c == titleClose && sb.length() >= 2) {
        int index = sb.indexOf(String.valueOf(titleOpen));
        if (index != -1) {
          // With note processing on, "#:" becomes the formatted book name plus " chapter:", and
          // "#" the name plus ":". The result is split into references, and each accepted one is
          // joined by "|" as a dot string. When any remain, a line "..context..\t\tthisVerse|refs"
          // goes to owner.logWriter.
          if (ModuleBuilder.isProcessNotes(owner)) {
            Version version = new Version(bookNumber, chapter, verse, null);
            String text2 = sb.toString();
            String refs = SwingHelper.replaceAll(text2, "#:", BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + " " + chapter + ":");
            refs = SwingHelper.replaceAll(refs, "#", BibleSession.instance.getBookNameFormatted(bookNumber, true, true) + ":");
            ObjectStack verses = BibleSession.instance.splitText(refs);
            text2 = "";
            for (int m2 = 0 ; m2 < verses.size() ; m2++) {
              // splitText returns plain strings mixed with Version objects; only the Version
              // entries are references.
              if (!(verses.get(m2) instanceof String)) {
                Version version2 = (Version) verses.get(m2);
                boolean validateResult = true;
                if ((ModuleBuilder.isValidateReferences(owner) || ModuleBuilder.isValidateAllReferences(owner)) &&
                    !owner.validateReference(version2, version + "  " + refs + "]")) {
                  validateResult = false;
                }
                if (validateResult) {
                  if (!"".equals(text2)) text2 += "|";
                  text2 += version2.toDotString();
                }
              }
            }
            
            // extract the following text, without brackets, as context
            String lineTemp = "";
            boolean isBox = false;
            boolean isParentesis = false;
            boolean isArrow = false;
            // The context is the text after the mark, with (), [] and <> groups skipped. Once more
            // than 10 characters are collected, it stops at the next , ; ? ! or . character.
            for (int m2 = m + 1 ; m2 < len ; m2++) {
              char c2 = verseText.charAt(m2);
              if (lineTemp.length() > 10) {
                if (c2 == ',' || c2 == ';' || c2 == '?' || c2 == '!' || c2 == '.') {
                  break;
                }
              }
              if (isBox) {
                if (c2 == ']') isBox = false;
              } else if (isParentesis) {
                if (c2 == ')') isParentesis = false;
              } else if (isArrow) {
                if (c2 == '>') isArrow = false;
              } else if (c2 == '(') {
                isParentesis = true;
              } else if (c2 == '[') {
                isBox = true;
              } else if (c2 == '<') {
                isArrow = true;
              } else {
                lineTemp += c2;
              }
            }
            lineTemp = SwingHelper.replaceAll(lineTemp, "  ", " ");
            lineTemp = SwingHelper.replaceAll(lineTemp, "  ", " ");
            lineTemp = SwingHelper.replaceAll(lineTemp, "  ", " ");
            lineTemp = lineTemp.trim();
            if (lineTemp.length() > 0) lineTemp = ".." + lineTemp + "..";
            
            if (!"".equals(text2)) {
              String text3 = lineTemp + "\t\t" + version.toBasicString() + "|" + text2 + "\r\n";
              owner.logWriter.write(text3,0,text3.length());
            }
          }
          // Whether or not notes are processed, the title text is cut from the buffer, keeping
          // what came before the mark.
          sb.setLength(index);
          handled = true;
        }
      }

      // punctuation is attached to the previous word
      if (!handled && sb.length() == 0 && ",?;.:!)}>]".indexOf(c) != -1 && words.size() > 0) {
        words.set(words.size() - 1, words.get(words.size() - 1) + sb.toString() + c);
        sb = new StringBuilder();
        handled = true;
      }
      if (!handled) sb.append(c);
    }
    // put the last word
    if (sb.length() != 0) {
      words.add(sb.toString());      
    }
    
    // merge the words
    StringBuilder sb2 = new StringBuilder(verseText.length());
    int i;
    for (i = 0 ; i < words.size() ; i++) {
      String word = (String) words.get(i);
      // isMarkedWord receives a 1-based word position. A marked word gets a leading left single
      // quotation mark in both words and the rebuilt text, except variant markers that contain
      // VAR1 or VAR2; errors are printed and skipped.
      if (ModuleBuilder.isCheckWords(owner)) {
        try {
          if (word.toUpperCase().indexOf("VAR1") == -1 && word.toUpperCase().indexOf("VAR2") == -1 &&
              owner.isMarkedWord(word, bookNumber, chapter, verse, i + 1)) {
            word = "\u2018" + word;
            words.set(i, word);
          }
        } catch (Exception ex) {
          SwingHelper.printDeveloperStack(ex);
        }
      }
      sb2.append(word);
      if (i != words.size() - 1) {
        sb2.append(" ");
      }
    }
    
    // Bibles that do not have built in Strong's numbers can use an external Strong's index
    if (ModuleBuilder.isUseAlternateStrongs(owner) && bookNumber <= 39 && 
        (strongIndexes.size() == 0 || (strongIndexes.size() < 4 && words.size() > 4))) {
      try {
      // When the owner enables it, books up to 39 with no numbers, or with fewer than 4 numbers
      // for more than 4 words, take the owner's tab-separated list instead. For example,
      // "7225\t1254" gives 7225 and 1254, both at index -1.
      String strongCodes = owner.getStrongCodePlus(bookNumber, chapter, verse);
      if (strongCodes != null && !"".equals(strongCodes)) {
        ObjectStack s3Parts = SwingHelper.split(strongCodes, "\t");
        strongIndexes = new ObjectStack();
        strongNumbers = new ObjectStack();
        for (int m = 0 ; m < s3Parts.size(); m++) {
          strongIndexes.add(new Integer(-1));
          strongNumbers.add(new Integer(SwingHelper.parseInt((String) s3Parts.get(m))));
        }
      }
      } catch (Exception ex) {
        SwingHelper.printDeveloperStack(ex);
      }
    }
    
    // The suspicious-character scan runs on the rebuilt text, after the codes and titles are gone.
    verseText = sb2.toString();
    checkSuspiciousChars();
  }
  
  /**
   * Used by layout 7 to rewrite verseText from markup into plain text with inline codes. Text is
   * kept unless an open tag hides it; added or italic words get square brackets and section heads
   * get braces. Closing w tags emit lemma numbers as <...> and morph codes as #...# or <...>, and
   * variant segments become " {VAR...: ...}".
   */
  private void stripNotes() {
    HtmlParser parser = new HtmlParser();
    parser.parse(verseText);
    StringBuilder sb = new StringBuilder(verseText.length());
    while (parser.hasNext()) {
      
      HtmlTag token = parser.next();
      if (token.isText) {
        boolean acceptText = true;

        HtmlTag node;

        // parser.pending holds the tags still open at this token, searched from the innermost one
        // outward.
        node = HtmlParser.findBackward(parser.pending, "note", parser.pending.size() - 1);
        if (node != null) {
          acceptText = false;
        }

        node = HtmlParser.findBackward(parser.pending, "title", parser.pending.size() - 1);
        if (node != null && !node.hasAttribute("subtype", "x-preverse")) {
          acceptText = false;
        }
        
        node = HtmlParser.findBackward(parser.pending, "div", parser.pending.size() - 1);
        if (node != null && node.hasAttribute("type", "colophon")) {
          acceptText = false;
        }
        
        node = HtmlParser.findBackward(parser.pending, "reference", parser.pending.size() - 1);
        if (node != null && !node.hasAttribute("osisRef", null)) {
          acceptText = false;
        }        
        
        node = HtmlParser.findBackward(parser.pending, "th", parser.pending.size() - 1);
        if (node != null) {
          acceptText = false;
        }          
        
        // For one named module type, bold text is dropped only while nothing has been output yet.
        if (owner.moduleTypeName.equals("Aleppo")) {
          node = HtmlParser.findBackward(parser.pending, "b", parser.pending.size() - 1);
          if (node != null && sb.length() == 0) {
            acceptText = false;
          }
        }
        node = HtmlParser.findBackward(parser.pending, "Written", parser.pending.size() - 1);
        if (node != null) {
          acceptText = false;
        }            
        
        if (acceptText) {
          String beginS = "";
          String endS = "";
          HtmlTag node2;
          
          // added words are put in brackets
          node2 = HtmlParser.findBackwardMatching(parser.pending, "transchange", "type", "added", parser.pending.size() - 1);
          if (node2 != null) {
            beginS = "[";
            endS = "]";
          }

          node2 = HtmlParser.findBackward(parser.pending, "transchange", parser.pending.size() - 1);
          if (node2 != null && node2.attributes.size() == 0) {
            beginS = "[";
            endS = "]";
          }
          
          node2 = HtmlParser.findBackwardMatching(parser.pending, "seg", "type", "transChange", parser.pending.size() - 1);
          if (node2 != null) {
            beginS = "[";
            endS = "]";
          }    

          node2 = HtmlParser.findBackwardMatching(parser.pending, "seg", "type", "x-transChange", parser.pending.size() - 1);
          if (node2 != null) {
            beginS = "[";
            endS = "]";
          }            
          
          node2 = HtmlParser.findBackwardMatching(parser.pending, "transchange", "changetype", "added", parser.pending.size() - 1);
          if (node2 != null) {
            beginS = "[";
            endS = "]";
          }
          
          node2 = HtmlParser.findBackwardMatching(parser.pending, "hi", "type", "italic", parser.pending.size() - 1);
          if (node2 != null) {
            beginS = "[";
            endS = "]";
          }
          
          // section headings are put in braces
          node2 = HtmlParser.findBackwardMatching(parser.pending, "div", "class", "sechead", parser.pending.size() - 1);
          if (node2 != null) {
            beginS = "{";
            endS = "} ";
          }
          
          // A space is added after . , ? or ! when the next text starts without one, so "end.Next"
          // becomes "end. Next".
          if (!token.rawText.startsWith(" ")) {
            char c = ' ';
            if (sb.length() > 0) c = sb.charAt(sb.length() - 1);          
            if (c == '.' || c == ',' || c == '?' || c == '!') { 
              sb.append(" ");
            }
          }
          
          // Empty or single-space text gets no brackets.
          if ("[".equals(beginS) && "]".equals(endS) && (("".equals(token.rawText)) || (" ".equals(token.rawText)))) {
            beginS = "";
            endS = "";
          }          
          
          sb.append(beginS + token.rawText + endS);
        }
      } else {
        
        parser.closeUnmatched(token);
        if (token.tagName.equalsIgnoreCase("w")) {
          if (token.isEnd) {
            HtmlTag prefixNode = HtmlParser.findBackward(parser.pending, "w", parser.pending.size() - 1);
            if (prefixNode != null) {
              HtmlAttribute attr = prefixNode.getAttribute("lemma");
              if (attr != null) {
                // Lemma values are upper-cased and split. When there are exactly two and the first
                // is a zero number (H00 or G0 after prefix removal), that one is moved to the end.
                ObjectStack parts2 = SwingHelper.split(attr.value.toUpperCase(), "| ");
                if (parts2.size() == 2) {
                  String str = (String) parts2.get(0);
                  // a zero number is moved to the end of the list
                  str = SwingHelper.replaceAll(str, "X-STRONGS:", "");
                  str = SwingHelper.replaceAll(str, "STRONGS:", "");
                  str = SwingHelper.replaceAll(str, "STRONG:", "");                
                  if ("H00".equals(str) || "G0".equals(str)) {
                    String str2 = (String) parts2.get(0);
                    parts2.remove(0);
                    parts2.add(str2);
                  }
                }          
                
                for (int m = 0 ; m < parts2.size() ; m++) {
                  String str = (String) parts2.get(m);
                  str = str.trim();
                  // "X-STRONGS:" is removed before "STRONGS:", so no "X-" is left behind.
                  str = SwingHelper.replaceAll(str, "X-STRONGS:", "");
                  str = SwingHelper.replaceAll(str, "STRONGS:", "");
                  str = SwingHelper.replaceAll(str, "STRONG:", "");
                  if (!"".equals(str)) {
                    if (BibleSession.isStrongsNumber(str)) {
                      sb.append("<" + str + ">");
                    }

                    // find the following node with the same src
                    HtmlAttribute attrSrc = prefixNode.getAttribute("src");
                    if (attrSrc != null) {
                      // A later w tag with the same src adds " <0>" after each number of this
                      // word.
                      HtmlTag note = HtmlParser.findForward(parser.nodes, "w", "src", attrSrc.value, parser.position + 1);
                      if (note != null) {
                        sb.append(" <0>");
                      }
                    }
                  }
                }                
              }
              
              attr = prefixNode.getAttribute("morph");
              if (attr != null) {
                ObjectStack parts2 = SwingHelper.split(attr.value.toUpperCase(), "| ");
                for (int m = 0 ; m < parts2.size() ; m++) {
                  String str = (String) parts2.get(m);
                  str = str.trim();
                  // The first two morph schemes become " #code# ", and the Strong's morph scheme
                  // becomes " <code> " with every "TH" removed.
                  if (str.startsWith("ROBINSON:")) {
                    str = SwingHelper.replaceAll(str, "ROBINSON:", "");
                    if (!"".equals(str)) {
                      sb.append(" #" + str + "# ");
                    }
                  } else if (str.startsWith("PACKARD:")) {
                    str = SwingHelper.replaceAll(str, "PACKARD:", "");
                    if (!"".equals(str)) {
                      sb.append(" #" + str + "# ");
                    }
                  } else if (str.startsWith("STRONGMORPH:") || str.startsWith("STRONGSMORPH:")) {
                    str = SwingHelper.replaceAll(str, "STRONGMORPH:", "");
                    str = SwingHelper.replaceAll(str, "STRONGSMORPH:", "");                  
                    str = SwingHelper.replaceAll(str, "TH", "");
                    if (!"".equals(str)) {
                      sb.append(" <" + str + "> ");
                    }
                  }
                }
              }
            }
          }          
        } else if (token.tagName.equalsIgnoreCase("transchange") && token.hasAttribute("type", "added")) {
        } else if (token.tagName.equalsIgnoreCase("transchange") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("milestone") && token.hasAttribute("type", "x-p") ||
                   token.tagName.equalsIgnoreCase("milestone") && token.hasAttribute("type", "x-extra-p") ||
                   token.tagName.equalsIgnoreCase("milestone") && token.hasAttribute("type", "x-strongsMarkup")) {
        } else if (token.tagName.equalsIgnoreCase("divineName") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("seg") && token.hasAttribute("type", "transChange") ||
                   token.tagName.equalsIgnoreCase("seg") && token.hasAttribute("type", "x-transChange")) {
        } else if (token.tagName.equalsIgnoreCase("seg") && token.attributes.size() == 0) {
          if (token.isEnd) {
            // close a variant
            HtmlTag prefixNode = HtmlParser.findBackwardMatching(parser.pending, "seg", "type", "x-variant", parser.pending.size() - 1);
            if (prefixNode != null) {
              sb.append("}");
            }
          }          
        } else if (token.tagName.equalsIgnoreCase("seg") && token.hasAttribute("type", "x-variant")) {
          if (token.isStart) {
            HtmlAttribute attr = token.getAttribute("subType");
            // Opens a variant as " {VAR<subType>: ". splitWords leaves words containing VAR1 or
            // VAR2 unmarked.
            sb.append(" {VAR" + (attr == null ? "" : attr.value) + ": ");
          }
        } else if (token.tagName.equalsIgnoreCase("title") && token.hasAttribute("subtype", "x-preverse") ||
                   token.tagName.equalsIgnoreCase("title") && token.hasAttribute("type", "section") ||
                   token.tagName.equalsIgnoreCase("title") && token.hasAttribute("type", "psalm")) {
        } else if (token.tagName.equalsIgnoreCase("title") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("inscription") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("foreign") && token.attributes.size() == 1) {
        } else if (token.tagName.equalsIgnoreCase("resp") && token.hasAttribute("type", "strongsMarkup")
                || token.tagName.equalsIgnoreCase("transchange") && token.hasAttribute("changetype", "added")) {
        } else if (token.tagName.equalsIgnoreCase("p") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("q") || token.tagName.equalsIgnoreCase("seg") && token.hasAttribute("type", "morph") ||
                   token.tagName.equalsIgnoreCase("scripRef") ||
                   token.tagName.equalsIgnoreCase("i")) {
        } else if (token.tagName.equalsIgnoreCase("sync") && token.hasAttribute("type", "Strongs")) {
          HtmlAttribute attr = token.getAttribute("value");
          sb.append(" <" + attr.value + ">");
        } else if (token.tagName.equalsIgnoreCase("sync") && token.hasAttribute("type", "morph")) {
          HtmlAttribute attr = token.getAttribute("value");
          sb.append(" #" + attr.value + "#");
        } else if (token.tagName.equalsIgnoreCase("div") && token.hasAttribute("type", "book") ||
                   token.tagName.equalsIgnoreCase("div") && token.hasAttribute("type", "chapter") ||
                   token.tagName.equalsIgnoreCase("div") && token.hasAttribute("type", "colophon")) {
        } else if (token.tagName.equalsIgnoreCase("div") && token.hasAttribute("type", "variant")) {
          HtmlAttribute attr = token.getAttribute("class");
          sb.append(" {VAR" + (attr == null ? "" : attr.value) + ": ");
        } else if (token.tagName.equalsIgnoreCase("div") && token.attributes.size() == 0) {
          if (token.isEnd) {
            // close a variant
            HtmlTag prefixNode = HtmlParser.findBackward(parser.pending, "div", parser.pending.size() - 1);
            if (prefixNode != null && prefixNode.hasAttribute("type", "variant")) {
              sb.append("} ");
            }
          }          
        } else if (token.tagName.equalsIgnoreCase("div") && token.hasAttribute("eID", null) ||
                   token.tagName.equalsIgnoreCase("div") && token.hasAttribute("sid", null) ||
                   token.tagName.equalsIgnoreCase("div") && token.hasAttribute("class", "sechead")) {
        } else if (BibleSession.containsOnlyAllowed(token.tagName, "")) {
          sb.append(token.tagName);
        } else if (token.tagName.equalsIgnoreCase("CT") && token.attributes.size() == 0) {
          // Each of these two tags emits a lone "<".
          sb.append("<");
        } else if (token.tagName.equalsIgnoreCase("CG") && token.attributes.size() == 0) {
          sb.append("<");
        } else if (token.tagName.equalsIgnoreCase("b") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("big") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("small") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("sup") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("br") && token.attributes.size() == 0) {
        } else if (token.tagName.equals("RF") && token.attributes.size() == 0) {
          sb.append("(");
        } else if (token.tagName.equals("Rf") && token.attributes.size() == 0) {
          sb.append(")");
        } else if (token.tagName.equalsIgnoreCase("FI") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("CM") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("FO") && token.attributes.size() == 0) {
        } else if (token.tagName.startsWith("WH")) {
          // Hebrew Strong's number tag
          String sub = SwingHelper.replaceAll(token.tagName, "WH", "");
          // For example, the tag "WH430" becomes "<430>".
          sb.append("<" + sub + ">"); 
        } else if (token.tagName.equalsIgnoreCase("h2") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("reference") && token.hasAttribute("osisRef", null)) {
        } else if (token.tagName.equalsIgnoreCase("EM") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("RB") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("PP") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("CL") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("TH") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("WTP") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("JL") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("JR") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("Tb") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("Ts") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("BN") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("FR") && token.attributes.size() == 0) {
        } else if (token.tagName.startsWith("WG")) {
          // Greek Strong's number tag
          String sub = SwingHelper.replaceAll(token.tagName, "WG", "");
          // For example, the tag "WG26" becomes "<26>".
          sb.append("<" + sub + ">"); 
        } else if (token.tagName.startsWith("WT")) {
        } else if (token.tagName.equalsIgnoreCase("hi") && token.hasAttribute("type", "italic")) {
        } else if (token.tagName.equalsIgnoreCase("hi") && token.hasAttribute("type", "bold")) {
        } else if (token.tagName.equalsIgnoreCase("lb") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("chapter") && token.hasAttribute("eID", null) ||
                   token.tagName.equalsIgnoreCase("chapter") && token.hasAttribute("sid", null) ||
                   token.tagName.equalsIgnoreCase("lb") && token.hasAttribute("type", null)) {
        } else if (token.tagName.equalsIgnoreCase("lg") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("l") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("l") && token.hasAttribute("type", null)) {
        } else if (token.tagName.equalsIgnoreCase("Written") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("milestone") && token.hasAttribute("type", null) ||
                   token.tagName.equalsIgnoreCase("note") && token.hasAttribute("type", "x-StudyNote") ||
                   token.tagName.equalsIgnoreCase("note") && token.hasAttribute("type", "study") ||
                   token.tagName.equalsIgnoreCase("note") && token.hasAttribute("type", "strongsMarkup") ||                   
                   token.tagName.equalsIgnoreCase("note") && token.hasAttribute("type", "x-strongsMarkup") ||                   
                   token.tagName.equalsIgnoreCase("note") && token.hasAttribute("type", "textual")) {
        } else if (token.tagName.equalsIgnoreCase("note") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("note") && token.hasAttribute("type", "translation") ||
                   token.tagName.equalsIgnoreCase("note")) {
        } else if (token.tagName.equalsIgnoreCase("rdg") && token.attributes.size() == 0) {
        } else if (token.tagName.equalsIgnoreCase("verse") && token.hasAttribute("osisID", null)) {
        } else if (token.isStart) {
          // Unknown opening tags are logged while warningCount is under 150, and always counted;
          // unknown closing tags pass silently. The tag itself is never copied to the output.
          if (owner.warningCount < 150 && owner.listener != null) {
            owner.listener.logMessage(
                "Unknown tag: " + token.tagName + "  " + 
                token.attributes +
                "\n " + verseText + "  (Book:" + 
                bookNumber + " Chapter:" +
                chapter + " Verse:" + 
                verse + ")");
          }      
          owner.warningCount++;
        }
      }      
    }
    verseText = sb.toString();
  }  

  // throws a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Generic type erasure removes T, so the cast never fails and the original Throwable is thrown
    // unchanged. T is inferred as RuntimeException at each call, which lets checked exceptions
    // escape without a throws clause. The method never returns, and writing throw rethrow(t) tells
    // the compiler that the call site ends there.
    throw (T) thrown;
  }
}
