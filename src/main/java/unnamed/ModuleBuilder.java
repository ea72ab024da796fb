/*
 * Turns a source module into the program's own packed data file for a Bible, dictionary,
 * commentary, reference or e-book module; the source is an SQLite database in one of four layouts,
 * an HTML file, or a line-based text file read through ModuleLineParser. buildDatastore drives the
 * whole run: it picks column layouts by module type and calls loadModuleEntries to get a list of
 * ImportEntry objects plus any embedded images. It then gives every distinct word and delimiter a
 * numeric id, encodes each entry as an id array with capital positions, and builds count and
 * reference indexes. Each table is saved to a temporary file, and DataStoreFile.concatFiles joins
 * the files into one output whose extension follows the type. The option flags and code strings
 * are read during buildDatastore, the cancelled flag is polled between its phases, and
 * isMarkedWord, getStrongCodePlus and getStrongUnicode are separate lookups over SQL statements
 * held in fields.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import javax.imageio.ImageIO;

import app.ui.DataStoreFile;
import app.ui.HtmlAttribute;
import app.ui.HtmlParser;
import app.ui.HtmlTag;
import app.ui.MetadataConnection;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

/**
 *  A modulok adatbázisainak felépítéséért felelős class.
 */



public final class ModuleBuilder implements ErrorLog
{

  /**
   * Only the emptiness of wordNumberCodes, morphCodes and footnoteCodes is tested in
   * buildDatastore. A Bible build gets the Strong section when at least one of them is non-empty,
   * and each non-empty one adds its own column (a column pair for wordNumberCodes) and its own
   * value to every row of that section.
   */
  public String wordNumberCodes = "";
  public String morphCodes = "";
  public String footnoteCodes = "";
  public String crossRefCodes = "";
  public String titleCodes = "";

  /**
   * Name of the column that receives each entry's word-id array (short[] or int[]); every module
   * type's schema uses it, so a rename changes all of them at once.
   */
  private String wordIdsColumn = "WORDIDS";

  /**
   * Set from the typ argument at the start of buildDatastore and compared with the *_TYPE
   * constants to choose columns, row contents and output files.
   */
  int moduleType;

  public int defaultStep = 1;
  public int bookLimit = 66;
  /**
   * Volatile so that a flag set from another thread is seen here. loadModuleEntries stops reading
   * lines once it is set, and buildDatastore then returns true before any output file is saved.
   */
  public volatile boolean cancelled = false;
  /**
   * Reset to zero at the start of buildDatastore and reported through the listener at its end when
   * it is non-zero.
   */
  public int warningCount;

  /**
   * Receives progress and problem messages; every use is guarded by a null check, so null simply
   * silences them.
   */
  public ErrorLog listener = null;

  public String moduleTypeName = "";
  public String language = "";

  public boolean keepCapitals = false;

  // Import options read by ModuleLineParser; the formats that need them also need the word and
  // Strong SQL tables, so they stay false unless the caller sets them.
  public boolean strongNumbers = false;
  public boolean processNotes = false;
  public boolean checkWords = false;
  public boolean useAlternateStrongs = false;
  public boolean validateReferences = false;
  public boolean validateAllReferences = false;

  static boolean isStrongNumbers(ModuleBuilder b) { return b.strongNumbers; }
  static boolean isProcessNotes(ModuleBuilder b) { return b.processNotes; }
  static boolean isCheckWords(ModuleBuilder b) { return b.checkWords; }
  static boolean isUseAlternateStrongs(ModuleBuilder b) { return b.useAlternateStrongs; }
  static boolean isValidateReferences(ModuleBuilder b) { return b.validateReferences; }
  static boolean isValidateAllReferences(ModuleBuilder b) { return b.validateAllReferences; }

  private boolean stripFormatting = false;

  private static HashMap cacheMap = new HashMap();
  /**
   * Static, so it is shared by every builder in the process. isMarkedWord looks here before
   * querying the database, and a cached value is judged by the same ‘ test as a value found by
   * query.
   */
  private static HashMap markedWordCache = new HashMap();

  private boolean skipEmpty = false;
  private boolean skipNotes = false;

  BufferedWriter logWriter;
  private boolean hasError = false;
  private boolean verbose = false;

  private boolean initialized = false;
  /**
   * Row index that validateReference asks for the row of a book, chapter and verse; it must be set
   * before that method is called with a non-zero verse.
   */
  private SwordBible verseIndex;
  private boolean stopOnError = false;

  private boolean inBook = false;
  private boolean inChapter = false;
  private boolean inVerse = false;
  private String currentBook = null;

  /**
   * Module kinds passed as typ to buildDatastore. Each one selects a column layout, the fields
   * taken from each ImportEntry and the extension of the output file (.bbl, .dic, .cmt, .ref,
   * .ebook).
   */
  public static int BIBLE_TYPE = 1;
  public static int DICT_TYPE = 2;
  public static int COMMENTARY_TYPE = 3;
  public static int REF_TYPE = 4;
  public static int EBOOK_TYPE = 5;

  Transliterator referenceTable = new Transliterator();
  /**
   * isMarkedWord uses wordStatement, and the Strong lookups use strongStatement. Both must be open
   * before those methods are called, because they are used without a null check.
   */
  private Statement wordStatement;
  private Statement strongStatement;
  /**
   * Connection opened by loadModuleEntries for the SQLite formats -1 to -4 and kept in this field
   * afterwards.
   */
  private MetadataConnection database;


/** Constructor. */
  public ModuleBuilder()
  {
    HashMap map = new HashMap();
  }


  /**
   * Decides whether a word at a given position is written with the ‘ character in BIBLE_STM_TET.
   * It tries three ever wider windows and stops at the first one where the normalised word has
   * exactly one spelling; the answer is whether that spelling holds ‘. When no window matches, it
   * prints the word and returns false.
   */
  public final boolean isMarkedWord(String word, int book, int chapter, int verse, int wordNumber) throws SQLException
  {
    // The word is lower-cased and stripped of ’ ‘ } ] . ; and , before matching. For example
    // "Lord’s," becomes "lords".
    String compareWord0 = word.toLowerCase();
    String compareWord1 = SwingHelper.replaceAll(compareWord0, "’", "");
    String compareWord2 = SwingHelper.replaceAll(compareWord1, "‘", "");
    String compareWord3 = SwingHelper.replaceAll(compareWord2, "}", "");
    String compareWord4 = SwingHelper.replaceAll(compareWord3, "]", "");
    String compareWord5 = SwingHelper.replaceAll(compareWord4, ".", "");
    String compareWord6 = SwingHelper.replaceAll(compareWord5, ";", "");
    String compareWord = SwingHelper.replaceAll(compareWord6, ",", "");
    String word2;

    // A hit in the static cache answers at once, with no query.
    if (markedWordCache.containsKey(compareWord))
    {
      word2 = (String)markedWordCache.get(compareWord);
      if (word2.indexOf("‘") != -1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }


    // test 1: pontosan a szóra
    HashMap stmHibaHashMap = new HashMap();
    HashMap stmOkHashMap = new HashMap();

    // First window: only the exact book, chapter, verse and word number. The group by returns each
    // lower-cased form once.
    String SQL1 =  "select lower(WORDSCRIPT) from BIBLE_STM_TET where WORDSCRIPT<>'' and bookid=" + book 
                     + " and chapter=" + chapter + " and verse=" + verse + " and word=" + wordNumber
                     + " group by lower(WORDSCRIPT) order by 1";
    wordStatement.execute(SQL1);
    ResultSet _rs = wordStatement.getResultSet();


    // Each row is keyed by its text with ’ and ‘ removed and mapped to the row's own text, so the
    // ‘ survives in the value. If two rows give the same key, for example "‘abc" and "abc" both
    // giving "abc", the key moves to stmHibaHashMap and is ignored for the rest of this window,
    // because the two spellings disagree.
    while (_rs.next())
    {
      String word0 = _rs.getString(1);
      word2 = word0.toLowerCase();

      compareWord0 = word2;
      compareWord1 = SwingHelper.replaceAll(compareWord0, "’", "");
      String word1 = SwingHelper.replaceAll(compareWord1, "‘", "");

      if (!stmHibaHashMap.containsKey(word1))
      {
        if (stmOkHashMap.containsKey(word1))
        {
          stmHibaHashMap.put(word1, word1);
          stmOkHashMap.remove(word1);
        }
        else
        {
          stmOkHashMap.put(word1, word0);
        }
      }
    }

    // A key seen only once decides the answer: "‘abc" gives true and "abc" gives false. An
    // ambiguous or absent key falls through to the next window.
    if (stmOkHashMap.containsKey(compareWord))
    {
      word2 = (String)stmOkHashMap.get(compareWord);
      if (word2.indexOf("‘") != -1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    // test 2: +/-1 szóra
    stmHibaHashMap = new HashMap();
    stmOkHashMap = new HashMap();

    // Second window: word numbers wordNumber-1 to wordNumber+1 in the same verse, so word 4
    // searches words 3 to 5. The maps are fresh, so ambiguity found in the first window does not
    // carry over.
    String SQL2 = "select lower(WORDSCRIPT) from BIBLE_STM_TET where WORDSCRIPT<>'' and bookid=" + book 
                     + " and chapter=" + chapter + " and verse=" + verse + " and word>=" + (wordNumber-1)
                     + " and word<=" + (wordNumber+1)
                     + " group by lower(WORDSCRIPT) order by 1";
    wordStatement.execute(SQL2);
    _rs = wordStatement.getResultSet();

    while (_rs.next())
    {
      String word0 = _rs.getString(1);
      word2 = word0.toLowerCase();

      compareWord0 = word2;
      compareWord1 = SwingHelper.replaceAll(compareWord0, "’", "");
      String word1 = SwingHelper.replaceAll(compareWord1, "‘", "");

      if (!stmHibaHashMap.containsKey(word1))
      {
        if (stmOkHashMap.containsKey(word1))
        {
          stmHibaHashMap.put(word1, word1);
          stmOkHashMap.remove(word1);
        }
        else
        {
          stmOkHashMap.put(word1, word0);
        }
      }
    }

    if (stmOkHashMap.containsKey(compareWord))
    {
      word2 = (String)stmOkHashMap.get(compareWord);
      if (word2.indexOf("‘") != -1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }




    // test 3: +/-4 versre
    stmHibaHashMap = new HashMap();
    stmOkHashMap = new HashMap();


    // Third window: every word of verses verse-4 to verse+4 of the same chapter, with no
    // word-number condition; verse 2 searches verses -2 to 6.
    String SQL3 = "select lower(WORDSCRIPT) from BIBLE_STM_TET where WORDSCRIPT<>'' and bookid=" + book 
                     + " and chapter=" + chapter + " and verse>=" + (verse-4) + " and verse<=" + (verse+4)
                     + " group by lower(WORDSCRIPT) order by 1";
    wordStatement.execute(SQL3);
    _rs = wordStatement.getResultSet();

    while (_rs.next())
    {
      String word0 = _rs.getString(1);
      word2 = word0.toLowerCase();

      compareWord0 = word2;
      compareWord1 = SwingHelper.replaceAll(compareWord0, "’", "");
      String word1 = SwingHelper.replaceAll(compareWord1, "‘", "");

      if (stmHibaHashMap.containsKey(word1) == false)
      {
        if (stmOkHashMap.containsKey(word1))
        {
          stmHibaHashMap.put(word1, word1);
          stmOkHashMap.remove(word1);
        }
        else
        {
          stmOkHashMap.put(word1, word0);
        }
      }
    }

    if (stmOkHashMap.containsKey(compareWord))
    {
      word2 = (String)stmOkHashMap.get(compareWord);
      if (word2.indexOf("‘") != -1)
      {
        return true;
      }
      else
      {
        return false;
      }
    }




    // Reached only when no window gives a single spelling. The message shows the word through
    // HebrewTransliterator together with the ambiguous keys of the last window, and the word
    // counts as not marked. Nothing is added to markedWordCache here.
    PrintStream out = System.out;
    StringBuilder strbld = new StringBuilder();
    HebrewTransliterator transliterator = new HebrewTransliterator();
    transliterator.prepareVariant();
    out.println(strbld.append("Nem találta meg: ").append(transliterator.transliterateVariant(compareWord)).append("   book:").append(book).append("  chapter:").append(chapter).append("  verse:").append(verse).append("   word:").append(wordNumber).append("   stmHibaHashMap2:").append(stmHibaHashMap).toString());


    return false;
  }


  /**
   * Returns the STRONGCODEPLUS value stored for word 0 of the given verse in BIBLE_HUN2_TET, or an
   * empty string when no row matches.
   */
  public final String getStrongCodePlus(int book, int chapter, int verse) throws SQLException
  {
    String STRONG = "select STRONGCODEPLUS from BIBLE_HUN2_TET where bookid=" + book 
                     + " and chapter=" + chapter + " and verse=" + verse + " and word=0";
    strongStatement.execute(STRONG);
    ResultSet _rs = strongStatement.getResultSet();

    String strongcodeplus = "";
    // If several rows match, the last one read is the one returned.
    while (_rs.next())
    {
      strongcodeplus = _rs.getString(1);
    }
    return strongcodeplus;
  }


  /**
   * Looks up the Unicode spelling for a Strong code whose first character picks the language: "H"
   * reads STRONG_HEB and any other letter reads STRONG_GR. No matching row yields "". Greek
   * results are scanned character by character, and each character outside the accepted set is
   * reported to the listener, but the text is returned unchanged either way.
   */
  public final String getStrongUnicode(String strongCodePlus) throws SQLException
  {
    // For example "H430" splits into "H" and "430", and the parsed number goes into the query. An
    // empty argument makes substring(0, 1) throw StringIndexOutOfBoundsException.
    String first = strongCodePlus.substring(0, 1);
    String strongCode = strongCodePlus.substring(1);
    int code = SwingHelper.parseInt(strongCode);

    String STR1 = "";
    if ("H".equals(first))
    {
      STR1 = "select HEBREW_BST_UNICODE from STRONG_HEB where STRONGCODE=" + code;
    }
    else
    {
      STR1 = "select GREEK_BST_UNICODE from STRONG_GR where STRONGCODE=" + code;
    }
    strongStatement.execute(STR1);
    ResultSet _rs = strongStatement.getResultSet();

    String str_uni = "";
    while (_rs.next())
    {
      str_uni = _rs.getString(1);
    }


    // Hebrew text is returned without the character check.
    if ("H".equals(first))
    {
      return str_uni;
    }


    // test görög karakterekre ahol nem görög karakter:
    for (int karJ = 0; karJ < str_uni.length(); karJ++)
    {
      char kar = str_uni.charAt(karJ);

      // Accepted characters are those whose code falls in 768..1023 or 7936..8191, plus space,
      // comma, both parentheses and hyphen; every other character is reported.
      if ((kar>=768) && (kar<=1023))
      {
        // jó karakter
      }
      else if ((kar>=7936) && (kar<=8191))
      {
        // jó karakter
      }
      else if (kar == ' '  || kar == ',' || kar == '(' || kar == ')' || kar == '-')
      {
        // jó karakter
      }
      else
      {
        // One message is logged per bad character, so a word with three such characters gives
        // three messages.
        if (listener != null)
        {
          listener.logMessage("Invalid character in the following Greek word:" + strongCodePlus + "  Char:" + (int)kar);
        }
      }
    }

    return str_uni;
  }


  /**
   * Hivatkozás validálása az aktuális modulban.
   */
  public final boolean validateReference(Version p_ref, String p_debugData)
  {
    // verse 0 means no verse is given, and such a reference is accepted without a lookup.
    if (p_ref.verse != 0)
    {
      // findRow returns -1 when the verse is absent from verseIndex; the reference and p_debugData
      // are then written to the debug log and the check fails.
      int linenumber = verseIndex.findRow(p_ref.book, p_ref.chapter, p_ref.verse);

      if (linenumber == -1)
      {
        SwingHelper.logDebug(new StringBuilder().append("Azonosító:").append(p_debugData).append("   Hibás hivatkozás:").append(p_ref).toString());
        return false;
      }
    }

    return true;
  }


  /**
   * Betölti a forrás faljban tárolt bejegyzéseket egy tárolóba.
   *
   * @param moduleLocation A modul helye.
   * @param format A modul formátumát jelölő azonosító &ndash; -1..-4: SQLite forrás, 301: HTML, egyéb: soronként feldolgozott forrás.
   * @param ec A modul karakter kódolása.
   * @return A forrás faljban tárolt bejegyzéseket tartalmazó tároló objektum.
   */
  private ObjectStack loadModuleEntries(String moduleLocation, int format, String ec, HashMap props, SqlRowSet fileStore, SqlRowSet fileContentStore) throws IOException
  {
    SwingHelper.fileName(moduleLocation);
    // Parent folder of the source, used in the HTML format to turn a relative img src into a path
    // on disk.
    String moduleParent = SwingHelper.parentPath(moduleLocation);

    if (listener != null)
    {
      listener.logMessage(SwingHelper.instance.translate("Collecting unique words"));
    }

    ObjectStack obj1;

    // Formats -1 to -4 read an SQLite file: images come first, from a table named data, then
    // entries from a table that depends on the format.
    if ((format == -1) || (format == -2) || (format == -3) || (format == -4))
    {
      // Bible rows are fed to a ModuleLineParser created with format 5, so entries from this
      // source get their fields the same way as those read from text files.
      ModuleLineParser parser = new ModuleLineParser(this, 5);
      parser.reset();
      parser.properties = props;
      obj1 = new ObjectStack(10000);
      String path2 = moduleLocation;

      database = new MetadataConnection();
      // The JDBC driver is loaded from a jar path relative to the working folder, and the
      // connection is opened only when the driver loads.
      if (database.loadDriver("org.sqlite.JDBC", new File("./lib/sqlite-jdbc-3.7.2.jar").getAbsolutePath()))
      {
        database.connect(new StringBuilder().append("jdbc:sqlite:").append(path2).toString(), "", "");
      }
      
      SqlRowSet table = null;
      // A failing query, for example when the file has no data table, leaves table null, and the
      // image step is then skipped without an error.
      try
      {
        table = database.query("SELECT rowid, id, content FROM data ORDER BY rowid");
      }
      catch(Exception e)
      {
      }

      if (table != null)
      {
        // Sources read here need at least version "3.0". A blank MIN_PROGRAM_VERSION, or one that
        // sorts below "3.0" by String.compareTo such as "2.5", is replaced by "3.0"; "3.1" is
        // kept.
        String min_program_version = (String)props.get("MIN_PROGRAM_VERSION");
        int result = 0;
        if (SwingHelper.isBlank(min_program_version))
        {
          result = 1;
        }
        else if ("3.0".compareTo(min_program_version) > 0)
        {
          result = 1;
        }
        if (result != 0)
        {
          props.put("MIN_PROGRAM_VERSION", "3.0");
        }
          
        // Each image row becomes one fileStore row and one fileContentStore row, added in the same
        // order, so row n of one belongs to row n of the other. The name column takes the source
        // id unchanged.
        for (int i = 0; i < table.getRowCount2(); i++)
        {
          String fileName = table.getStringValue(i, "id");
          byte[] imageBytes2 = (byte[])table.getValueAt(i, "content");

          // The stored type is detected from the converted bytes, not from the original ones.
          byte[] content = StudyDatabase.convertToJpeg(imageBytes2);

          String type = StudyDatabase.detectImageFormat(content);

          ObjectStack stack4 = new ObjectStack();
          stack4.add(fileName); // name
          stack4.add(null); // modify_date
          stack4.add(type);
          fileStore.addRow(stack4);

          // és a hozzá tartozó tartalom rögzítése a contentbe:
          ObjectStack stack5 = new ObjectStack();
          stack5.add(content);
          fileContentStore.addRow(stack5);
        }
      }


      if (format == -1)
      {
        // Format -1: verses are read in book, chapter, verse order, and each is turned back into a
        // text line of reference, space and scripture before parsing.
        SqlRowSet bible = database.query("SELECT Book, Chapter, Verse, Scripture FROM Bible ORDER BY Book, Chapter, Verse");

        for (int i = 0; i < bible.getRowCount2(); i++)
        {
          Integer bk = bible.getIntegerValue(i, "Book");
          Integer ch = bible.getIntegerValue(i, "Chapter");
          Integer vs = bible.getIntegerValue(i, "Verse");
          String scripture = bible.getStringValue(i, "Scripture");

          String vers = BibleSession.instance.formatReference(bk.intValue(), ch.intValue(), vs.intValue());

          // parseLine fills the parser's public fields, which are read into a new ImportEntry
          // right after, before the next line is parsed.
          parser.parseLine(new StringBuilder().append(vers).append(" ").append(scripture).toString());

          // Field mapping used for every parsed source: book and chapter as named, verse to rank,
          // entryKey to title, entryNumber to count, entryName to sortKey, lemmaText to language,
          // lemmaParts to tagList, words to bookList, strongIndexes to chapterList, strongNumbers
          // to fileList, capitalIndexes to titleList, capitalWords to pathList, footnoteIndexes to
          // sectionList and footnoteTexts to verseList. buildDatastore reads them back under these
          // entry names.
          ImportEntry entr = new ImportEntry(this);
          entr.book = parser.bookNumber;
          entr.chapter = parser.chapter;
          entr.rank = parser.verse;
          entr.title = parser.entryKey;
          entr.count = parser.entryNumber;
          entr.sortKey = parser.entryName;
          entr.noteList = parser.pendingNotes;
          entr.linkList = parser.pendingRefs;
          entr.language = parser.lemmaText;
          entr.tagList = parser.lemmaParts;
          entr.suffix = parser.verseText;
          // When the parser reports carried, the entry text is pendingReferenceText instead of
          // verseText.
          if (parser.carried)
          {
            entr.suffix = parser.pendingReferenceText;
          }
             
          entr.bookList = parser.words;
          entr.chapterList = parser.strongIndexes;
          entr.fileList = parser.strongNumbers;
          entr.titleList = parser.capitalIndexes;
          entr.pathList = parser.capitalWords;
          entr.sectionList = parser.footnoteIndexes;
          entr.verseList = parser.footnoteTexts;

          obj1.add(entr);
        }
      }
      else if (format == -2)
      {
        // Format -2: each dictionary row gives a headword in sortKey and its body in suffix; the
        // query leaves out the row whose word is '(The) Word'.
        SqlRowSet dictionary = database.query("SELECT word, data FROM dictionary WHERE word<>'(The) Word' ORDER BY rowid");

        for (int i = 0; i < dictionary.getRowCount2(); i++)
        {
          String word = dictionary.getStringValue(i, "word");
          String data = dictionary.getStringValue(i, "data");

          ImportEntry entr = new ImportEntry(this);
          entr.sortKey = word;
          entr.suffix = data;
   
          obj1.add(entr);
        }
      }
      else if (format == -3)
      {
        // Format -3: commentary rows in book, chapter and fromverse order. The starting verse
        // becomes rank, and data becomes the text.
        SqlRowSet table2 = database.query("SELECT book, chapter, fromverse, toverse, data FROM commentary ORDER BY book, chapter, fromverse, toverse");

        for (int i = 0; i < table2.getRowCount2(); i++)
        {
          Integer book = table2.getIntegerValue(i, "Book");
          Integer chapter = table2.getIntegerValue(i, "Chapter");
          Integer fromverse = table2.getIntegerValue(i, "fromverse");
          String data = table2.getStringValue(i, "data");

          ImportEntry entr = new ImportEntry(this);
          entr.book = book;
          entr.chapter = chapter;
          entr.rank = fromverse;
          entr.suffix = data;

          obj1.add(entr);
        }
      }
      else if (format == -4)
      {
        // Format -4: journal rows in relativeorder, then rowid order. The title becomes sortKey
        // and the content becomes the text.
        SqlRowSet table2 = database.query("SELECT title, content FROM journal ORDER BY relativeorder, rowid");

        for (int i = 0; i < table2.getRowCount2(); i++)
        {
          String title = table2.getStringValue(i, "title");
          String content = table2.getStringValue(i, "content");

          ImportEntry entr = new ImportEntry(this);
          entr.sortKey = title;
          entr.suffix = content;

          obj1.add(entr);
        }
      }
    }
    else
    {
      // Format 301 is HTML, split into entries at the heading tags chosen by the CHAPTER_* keys of
      // props.
      if (format == 301)
      {
        obj1 = new ObjectStack(10000);
        FileInputStream stream3 = new FileInputStream(moduleLocation);

        BufferedReader reader;
        // An empty encoding name uses the platform's default charset. Any other name is passed to
        // InputStreamReader and must be a charset that it knows.
        if ("".equals(ec))
        {
          reader = new BufferedReader(new InputStreamReader(stream3));
        }
        else
        {
          reader = new BufferedReader(new InputStreamReader(stream3, ec));
        }

        StringBuilder stb = new StringBuilder(100000);
        String prev_title = "";

        String line = "";
        try
        {
          // Lines are joined with no separator, because readLine drops line ends; the whole
          // document is parsed in one piece afterwards.
          while ((line = reader.readLine()) != null)
          {
            stb.append(line);
          }
        }
        finally
        {
          reader.close();
        }

        String str6 = stb.toString();


        // HTML: h1, h2, h3, h4 fejezetcímek
        HtmlParser htmlParser = new HtmlParser();
        String html = str6;
        // After parse, the parser yields one HtmlTag per tag or text run through hasNext and next.
        htmlParser.parse(html);
        prev_title = "";

        StringBuilder sbh = new StringBuilder();
        boolean accept = false;
        int styleNum = 0;
          
        int lastStyle = -1;

        // Each tag or text run goes through three steps: is it a heading that starts a new entry,
        // does it supply the title, and then its HTML is appended to the current body. Example
        // with CHAPTER_H1 set and input <p>Intro</p><h1>A</h1>x: "Intro" becomes the title of a
        // first entry whose body is <p>Intro</p>. The h1 closes that entry, and "A" titles a
        // second entry whose body starts with the h1 tag and ends with x.
        while (htmlParser.hasNext())
        {
          accept = false;
          HtmlTag hhtml = htmlParser.next();
          if (hhtml.isText == false)
          {
            if (hhtml.isStart)
            {
              // Each heading kind counts only when its key (CHAPTER_H1 to CHAPTER_H4,
              // CHAPTER_FONT_SIZE) is present in props, whatever its value. styleNum records the
              // depth, from 0 for h1 up to 4 for a font tag with a size attribute.
              if (hhtml.tagName.equals("h1"))
              {
                if (props.containsKey("CHAPTER_H1"))
                {
                  accept = true;
                  styleNum = 0;
                }
              }
                else if (hhtml.tagName.equals("h2"))
                  {
                    if (props.containsKey("CHAPTER_H2"))
                    {
                      accept = true;
                      styleNum = 1;
                    }
                  }
                  else if (hhtml.tagName.equals("h3"))
                    {
                      if (props.containsKey("CHAPTER_H3"))
                      {
                        accept = true;
                        styleNum = 2;
                      }
                    }
                    else if (hhtml.tagName.equals("h4"))
                      {
                        if (props.containsKey("CHAPTER_H4"))
                        {
                          accept = true;
                          styleNum = 3;
                        }
                      }
                      else if (hhtml.tagName.equals("font") && hhtml.hasAttribute("size", null))
                        {
                          if (props.containsKey("CHAPTER_FONT_SIZE"))
                          {
                            accept = true;
                            styleNum = 4;
                          }
                        }
                        else if (hhtml.tagName.equals("img"))
                          {
                            // An img start tag with a non-blank src is copied into the image
                            // stores, and its src is replaced with the stored name. A src that
                            // does not exist on disk is left as it is.
                            HtmlAttribute hatt = hhtml.getAttribute("src");
                            String htmlAttr = null;
                            if (hatt != null)
                            {
                              htmlAttr = hatt.value;
                            }
                            if (!SwingHelper.isBlank(htmlAttr))
                            {
                              String imageFileName = htmlAttr;
                              // A src that does not start with "http" or "file" is taken as
                              // relative to the source folder, joined with the platform separator:
                              // pics/a.png next to /m/book.htm becomes /m/pics/a.png.
                              if (!imageFileName.startsWith("http") && !imageFileName.startsWith("file"))
                              {
                                imageFileName = new StringBuilder().append(moduleParent).append(File.separator).append(imageFileName).toString();
                              }
                              File imageFile = new File(imageFileName);
                              if (imageFile.exists())
                              {
                                ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
                                BufferedImage image = ImageIO.read(imageFile);

                                // The image is decoded and written again as JPEG before
                                // conversion, so every format ImageIO reads takes the same path.
                                ImageIO.write(image, "jpg", stream2);
                                stream2.flush();

                                byte[] imageBytes = stream2.toByteArray();

                                // The name is the number of rows already in fileStore plus .jpg,
                                // so the first image is 0.jpg and the third is 2.jpg; names never
                                // repeat within this file store.
                                int rowCount = fileStore.getRowCount2();
                                String newImageName = new StringBuilder().append(rowCount).append(".jpg").toString();

                                byte[] content = StudyDatabase.convertToJpeg(imageBytes);

                                String type = StudyDatabase.detectImageFormat(content);

                                ObjectStack stack4 = new ObjectStack();
                                stack4.add(newImageName); // name
                                stack4.add(null); // modify_date
                                stack4.add(type);
                                fileStore.addRow(stack4);

                                // és a hozzá tartozó tartalom rögzítése a contentbe:
                                ObjectStack stack5 = new ObjectStack();
                                stack5.add(content);
                                fileContentStore.addRow(stack5);


                                // The tag's src is set to the stored name, so the entry's HTML
                                // points at the image inside the module.
                                String attributeValue = newImageName;
                                String attributeName = "src";
                                HtmlAttribute htmlAttribute = hhtml.getAttribute(attributeName);
                                if (htmlAttribute != null)
                                {
                                  htmlAttribute.value = attributeValue;
                                }
                                else
                                {
                                  htmlAttribute = new HtmlAttribute();
                                  htmlAttribute.name = attributeName;
                                  htmlAttribute.value = attributeValue;
                                }

                                // Called after the src change and before the tag's html is
                                // appended to the body further down.
                                hhtml.buildOpenTag();
                              }
                            }
                          }

              }
            }
            else if (SwingHelper.isBlank(prev_title))
              {
                // While no title is set, the first non-blank text run becomes the title, trimmed.
                String str = hhtml.rawText.trim();
                // Only before the first entry is stored, a one-character text is not taken as a
                // title, so a lone symbol at the top of the file does not name an entry.
                if (obj1.size() == 0)
                {
                  if (str.length() == 1)
                  {
                    str = "";
                  }
                }

                if (str.length() != 0)
                {
                  prev_title = str;
                }
              }

          // A heading start closes the running section. The section is stored as an entry if it
          // has both a body and a title; then title and body are cleared, so the heading tag
          // itself opens the next body.
          if (accept)
          {
            // Before the first heading, lastStyle is -1. Taking the first heading's depth gives
            // any text before that heading the same level.
            if (lastStyle == -1)
            {
              lastStyle = styleNum;
            }

            // lastStyle is the depth of the heading that opened the section being closed; styleNum
            // is the depth of the heading that opens the next one.
            if ((sbh.length() > 0) && !SwingHelper.isBlank(prev_title))
            {
              ImportEntry entr = new ImportEntry(this);
              entr.sortKey = prev_title;
              entr.suffix = sbh.toString();
              entr.flags = lastStyle;

              obj1.add(entr);
            }
            lastStyle = styleNum;
            prev_title = "";
            sbh.setLength(0);
          }

          // A text run adds its raw text, and a tag adds its html.
          if (hhtml.isText)
          {
            sbh.append(hhtml.rawText);
          }
          else
          {
            sbh.append(hhtml.html);
          }
        }

        // The last section is stored after the loop under the same body-and-title rule; its depth
        // is that of the last accepted heading.
        if (sbh.length() > 0 && !SwingHelper.isBlank(prev_title))
        {
          ImportEntry entr = new ImportEntry(this);
          entr.sortKey = prev_title;
          entr.suffix = sbh.toString();
          entr.flags = styleNum;

          obj1.add(entr);
        }


        // Kikeriti hogy a flags min. erteke az 0 legyen:
        int minFlags = 10;
        // Depths are shifted so the smallest becomes 0: if only h2 and h3 headings are used, flags
        // 1 and 2 become 0 and 1. The start value 10 is above any depth set here, and with no
        // entries nothing changes.
        for (int i = 0; i < obj1.size(); i++)
        {
          ImportEntry entry = (ImportEntry)obj1.get(i);
          if (minFlags > entry.flags)
          {
            minFlags = entry.flags;
          }
        }
        if (minFlags != 0)
        {
          for (int i = 0; i < obj1.size(); i++)
          {
            ImportEntry entry = (ImportEntry)obj1.get(i);
            entry.flags = entry.flags - minFlags;
          }
        }
      }
      else
      {
        // Every other format number is read line by line through a ModuleLineParser that is given
        // that format.
        ModuleLineParser modlinepars = new ModuleLineParser(this, format);
        modlinepars.reset();
        modlinepars.properties = props;

        obj1 = new ObjectStack(10000);
        FileInputStream stream3 = new FileInputStream(moduleLocation);
        BufferedReader reader;
        if ("".equals(ec))
        {
          reader = new BufferedReader(new InputStreamReader(stream3));
        }
        else
        {
          reader = new BufferedReader(new InputStreamReader(stream3, ec));
        }

        // The loop ends only when the parser reports flush or cancelled is set. At end of file
        // readLine yields null, which is handed to the parser as it is.
        while (cancelled == false)
        {
          // The parser decides where entries end: each call may complete one entry (active),
          // report the end (flush), or both.
          String lineText;
          lineText = reader.readLine();
          modlinepars.parseLine(lineText);

          if (modlinepars.active || modlinepars.flush)
          {
            if (modlinepars.active)
            {
              // Same field mapping as for format -1.
              ImportEntry entry = new ImportEntry(this);
              entry.book = modlinepars.bookNumber;
              entry.chapter = modlinepars.chapter;
              entry.rank = modlinepars.verse;
              entry.title = modlinepars.entryKey;

              entry.count = modlinepars.entryNumber;
              entry.sortKey = modlinepars.entryName;
              entry.noteList = modlinepars.pendingNotes;
              entry.linkList = modlinepars.pendingRefs;
              entry.language = modlinepars.lemmaText;
              entry.tagList = modlinepars.lemmaParts;
              entry.suffix = modlinepars.verseText;

              if (modlinepars.carried)
              {
                entry.suffix = modlinepars.pendingReferenceText;
              }
              entry.bookList = modlinepars.words;
              entry.chapterList = modlinepars.strongIndexes;
              entry.fileList = modlinepars.strongNumbers;
              entry.titleList = modlinepars.capitalIndexes;
              entry.pathList = modlinepars.capitalWords;
              entry.sectionList = modlinepars.footnoteIndexes;
              entry.verseList = modlinepars.footnoteTexts;

              obj1.add(entry);
            }
            // flush may come together with a last active entry, which is added first.
            if (modlinepars.flush)
            {
              // The reader is closed and the list returned as soon as flush is seen.
              reader.close();
              return obj1;
            }
          }
        }
        // Reached only when cancelled ended the loop; the entries read so far are returned.
        try
        {
          reader.close();
        }
        catch(Exception e)
        {
          SwingHelper.instance.showException(e);
        }
      }
    }
    return obj1;
  }


  /**
   * A modul adatbázisfájljainak felépítése.
   * @param typ A termék típusa.
   * @param moduleLocation A modul helye.
   * @param format A modul formátumát jelölő azonosító &ndash; -1..-4: SQLite forrás, 301: HTML, egyéb: soronként feldolgozott forrás.
   * @param encoding A modul karakter kódolása.
   */
  public final boolean buildDatastore(int typ, String moduleLocation, int format, String encoding, HashMap props)
  {
    // Builds the output module for moduleLocation. It returns true when the build finishes or is
    // cancelled, and false when the licence text or module name is missing or any Throwable is
    // caught.
    warningCount = 0;

    // Commentary and e-book modules take their type name from the DICT_TYPE key and mark
    // themselves in props by setting COMMENTARY or EBOOK to Y; e-books also set
    // DICT_CODE_IS_SORTED to false.
    moduleType = typ;
    if (moduleType == BIBLE_TYPE)
    {
      moduleTypeName = (String)props.get("BIBLE_TYPE");
    }
    else if (moduleType == DICT_TYPE)
    {
      moduleTypeName = (String)props.get("DICT_TYPE");
    }
    else if (moduleType == COMMENTARY_TYPE)
    {
      moduleTypeName = (String)props.get("DICT_TYPE");
      props.put("COMMENTARY", "Y");
    }
    else if (moduleType == REF_TYPE)
    {
      moduleTypeName = (String)props.get("REF_TYPE");
    }
    else if (moduleType == EBOOK_TYPE)
    {
      moduleTypeName = (String)props.get("DICT_TYPE");
      props.put("EBOOK", "Y");
      props.put("DICT_CODE_IS_SORTED", new Boolean(false));
    }

    language = (String)props.get("LANGUAGE");

    // These two delimiter sets are kept in props, which is attached to newdb before saving. The
    // same literals appear below for tokenizing and sorting, so a change has to be made in every
    // place.
    props.put("NON_SEARCHABLE_DELIMS", " ,.;/\\+%=|$#&@*\r\n\t");
    props.put("SEARCHABLE_DELIMS", "-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387");

    if (listener != null)
    {
      listener.logMessage(moduleLocation);
    }

    // Base name for every temporary and output file, taken from the source name with the type's
    // own extension removed. "kjv.bbl" becomes "kjv", while a Bible source named "kjv.txt" stays
    // "kjv.txt" and gives "kjv.txt.bbl". Reference modules keep their name whole.
    String filenameAlap = SwingHelper.fileName(moduleLocation);

    if (moduleType == BIBLE_TYPE)
    {
      if (filenameAlap.endsWith(".bbl"))
      {
        filenameAlap = SwingHelper.truncate(filenameAlap, filenameAlap.length() - 4);
      }
    }
    else if (moduleType == DICT_TYPE)
    {
      if (filenameAlap.endsWith(".dct"))
      {
        filenameAlap = SwingHelper.truncate(filenameAlap, filenameAlap.length() - 4);
      }
    }
    else if (moduleType == COMMENTARY_TYPE)
    {
      if (filenameAlap.endsWith(".cmt"))
      {
        filenameAlap = SwingHelper.truncate(filenameAlap, filenameAlap.length() - 4);
      }
    }
    else if (moduleType == REF_TYPE)
    {
    }
    else if (moduleType == EBOOK_TYPE)
    {
      if (filenameAlap.endsWith(".bok"))
      {
        filenameAlap = SwingHelper.truncate(filenameAlap, filenameAlap.length() - 4);
      }
    }

    // The build runs at priority 4, and the path that reaches the end of the method sets it back
    // to NORM_PRIORITY.
    Thread thread = Thread.currentThread();
    thread.setPriority(4);
    try
    {
      props.put("STRU_VERSION", "1.1");

      // newdb holds one row per entry for every type. The other row sets exist for every type,
      // though some stay empty for a given type.
      SqlRowSet newdb = new SqlRowSet();
      SqlRowSet bibleChapterIndex = new SqlRowSet();
      SqlRowSet commentaryNewdb = new SqlRowSet();
      SqlRowSet fileStore = new SqlRowSet();
      SqlRowSet fileContentStore = new SqlRowSet();
      HashMap refHashMap = new HashMap();

      // Dictionary codes are numeric unless DICT_CODE_DATA_TYPE is "C"; e-books are forced to
      // character codes further down.
      boolean dicCodeIsNumeric = true;

      if (moduleType == BIBLE_TYPE)
      {
        // ROWID, BOOK, CHAPTER, verse, WORDS
        newdb.addColumnWithPrecision("ROWID", "ROWID", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        // Bible rows are ROWID, BOOK, CHAPTER, VERSE, CAPITALS and the word ids, which is the
        // order in which the entry loop adds the values.
        newdb.addColumnWithPrecision("BOOK", "BOOK", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        newdb.addColumnWithPrecision("CHAPTER", "CHAPTER", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        newdb.addColumnWithPrecision("VERSE", "VERSE", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        newdb.addColumnWithPrecision("CAPITALS", "CAPITALS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.addColumnWithPrecision(wordIdsColumn, wordIdsColumn, java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.putProperty("DATASTORE_TYPE", "ITEM");

        // One row per chapter, giving the newdb row where that chapter starts.
        bibleChapterIndex.addColumnWithPrecision("BOOK", "BOOK", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        bibleChapterIndex.addColumnWithPrecision("CHAPTER", "CHAPTER", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        bibleChapterIndex.addColumnWithPrecision("STARTROWID", "STARTROWID", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        bibleChapterIndex.putProperty("DATASTORE_TYPE", "BIBLE_CHAPTER_INDEX");
      }
      else if (moduleType == DICT_TYPE)
      {
          newdb.addColumnWithPrecision("CODE", "CODE", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
          newdb.addColumnWithPrecision("WORDSCRIPT", "WORDSCRIPT", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          newdb.addColumnWithPrecision("CAPITALS", "CAPITALS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          newdb.addColumnWithPrecision(wordIdsColumn, wordIdsColumn, java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          newdb.putProperty("DATASTORE_TYPE", "ITEM");

          String dicCodeDataType = (String)props.get("DICT_CODE_DATA_TYPE");
          if ("C".equals(dicCodeDataType))
          {
            dicCodeIsNumeric = false;
          }

          // Dictionary, commentary and e-book modules store images in a name/date/type table and a
          // parallel content table.
          fileStore.addColumnWithPrecision("NAME", "NAME", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileStore.addColumnWithPrecision("MODIFY_DATE", "MODIFY_DATE", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileStore.addColumnWithPrecision("TYPE", "TYPE", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileStore.putProperty("DATASTORE_TYPE", "FILE");

          fileContentStore.addColumnWithPrecision("CONTENT", "CONTENT", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileContentStore.putProperty("DATASTORE_TYPE", "FILECONTENT");
      }
      else if (moduleType == COMMENTARY_TYPE)
      {
        newdb.addColumnWithPrecision("CAPITALS", "CAPITALS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.addColumnWithPrecision(wordIdsColumn, wordIdsColumn, java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.putProperty("DATASTORE_TYPE", "ITEM");

        // Commentary text goes into newdb, and its book, chapter, verse and word number go into a
        // separate row set with one row per newdb row.
        commentaryNewdb.addColumnWithPrecision("BOOK", "BOOK", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        commentaryNewdb.addColumnWithPrecision("CHAPTER", "CHAPTER", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        commentaryNewdb.addColumnWithPrecision("VERSE", "VERSE", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        commentaryNewdb.addColumnWithPrecision("WORD_NUM", "WORD_NUM", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        commentaryNewdb.putProperty("DATASTORE_TYPE", "ITEM_VERSE_PARENT");


        fileStore.addColumnWithPrecision("NAME", "NAME", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        fileStore.addColumnWithPrecision("MODIFY_DATE", "MODIFY_DATE", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        fileStore.addColumnWithPrecision("TYPE", "TYPE", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        fileStore.putProperty("DATASTORE_TYPE", "FILE");

        fileContentStore.addColumnWithPrecision("CONTENT", "CONTENT", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        fileContentStore.putProperty("DATASTORE_TYPE", "FILECONTENT");
      }
      else if (moduleType == REF_TYPE)
      {
        // Reference rows put the headword before the ids and the verse reference text in
        // VERSEREFS.
        newdb.addColumnWithPrecision("WORDSCRIPT", "WORDSCRIPT", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.addColumnWithPrecision("CAPITALS", "CAPITALS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.addColumnWithPrecision(wordIdsColumn, wordIdsColumn, java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.addColumnWithPrecision("VERSEREFS", "VERSEREFS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));

        newdb.putProperty("DATASTORE_TYPE", "ITEM"); 
      }
      else if (moduleType == EBOOK_TYPE)
      {
        // E-book rows start with LEVEL, the heading depth found by the HTML reader.
        newdb.addColumnWithPrecision("LEVEL", "LEVEL", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
        newdb.addColumnWithPrecision("WORDSCRIPT", "WORDSCRIPT", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.addColumnWithPrecision("CAPITALS", "CAPITALS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.addColumnWithPrecision(wordIdsColumn, wordIdsColumn, java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
        newdb.putProperty("DATASTORE_TYPE", "ITEM");

        props.put("DICT_CODE_DATA_TYPE", "C");
        dicCodeIsNumeric = false;


          fileStore.addColumnWithPrecision("NAME", "NAME", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileStore.addColumnWithPrecision("MODIFY_DATE", "MODIFY_DATE", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileStore.addColumnWithPrecision("TYPE", "TYPE", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileStore.putProperty("DATASTORE_TYPE", "FILE");

          fileContentStore.addColumnWithPrecision("CONTENT", "CONTENT", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          fileContentStore.putProperty("DATASTORE_TYPE", "FILECONTENT");
      }

      // spillRowsToFile(100) is called on each row set before any row is added to it.
      bibleChapterIndex.spillRowsToFile(100);
      commentaryNewdb.spillRowsToFile(100);
      fileStore.spillRowsToFile(100);
      fileContentStore.spillRowsToFile(100);
      newdb.spillRowsToFile(100);


      // Image rows found while reading go straight into fileStore and fileContentStore.
      ObjectStack entries = loadModuleEntries(moduleLocation, format, encoding, props, fileStore, fileContentStore);


      // The line ends \r\n and \n\r both become \n, so "a\r\nb" turns into "a\nb" before
      // tokenizing.
      for (int i = 0; i < entries.size(); i++)
      {
        ImportEntry entry = (ImportEntry)entries.get(i);
        entry.suffix = SwingHelper.replaceAll(entry.suffix, "\r\n", "\n");
        entry.suffix = SwingHelper.replaceAll(entry.suffix, "\n\r", "\n");
      }

      // Dictionary entries are sorted with ImportEntryComparator unless DICT_CODE_IS_SORTED holds
      // false; a missing value counts as true.
      if (moduleType == DICT_TYPE)
      {
        Boolean result = (Boolean)props.get("DICT_CODE_IS_SORTED");
        boolean result2 = (result == null) ? true : result.booleanValue();
        if (result2)
        {
          SwingHelper.sortList(entries, -1, true, new ImportEntryComparator(" ,.;/\\+%=|$#&@*\r\n\t", "-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387", " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387"));
        }
      }

      // First pass: collect one spelling per word. The key is the token with its first character
      // lower-cased, so "Word" and "word" share the key "word", while "WORD" gets its own key
      // "wORD".
      HashMap mapa = new HashMap(65000);

      for (int i = 0; i < entries.size(); i++)
      {
        ImportEntry entry = (ImportEntry)entries.get(i);
        
        String word = entry.suffix;
        ObjectStack tokens = SwingHelper.splitTokens(word, " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387");

        for (int j = 0; j < tokens.size(); j++)
        {
          String token = (String)tokens.get(j);
          String tokenUppercase1 = token.substring(0, 1).toLowerCase();
          String tokenRest = token.substring(1);
          String tokenUppercase = tokenUppercase1 + tokenRest;
          char card1 = token.charAt(0);


          if (!mapa.containsKey(tokenUppercase))
          {
            mapa.put(tokenUppercase, token);
          }
          else
          {
            String word3 = (String)mapa.get(tokenUppercase);
            char card2 = word3.charAt(0);
            // A lower-case start wins over an upper-case one: with "Word" stored, a later "word"
            // replaces it, and in the reverse order "word" is kept. CAPITALS later records which
            // positions start with a capital.
            if (Character.isLowerCase(card1) && Character.isUpperCase(card2))
            {
              mapa.put(tokenUppercase, token);
            }
          }
        }
      }
      // minden elválasztó karakter is bekerül a szavak közé
      for (int i = 0; i < " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".length(); i++)
      {
        // Every delimiter character is added as its own word, so each one gets an id whether or
        // not the text uses it.
        mapa.put(new StringBuilder().append(" ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".charAt(i)).toString(), new StringBuilder().append(" ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".charAt(i)).toString());
      }

      // A cancel at this point returns true without writing any file.
      if (cancelled == true)
      {
        return true;
      }


      int mapaSize = mapa.size();

      Collection col1 = mapa.values();
      Object[] objTomb1 = col1.toArray();
      // Spellings are sorted with WordComparator, and ids follow this order: the first word gets
      // 1, the second 2 and so on. Id 0 is never given to a word; in the id stream it marks a
      // missing space.
      Arrays.sort(objTomb1, new WordComparator(" ,.;/\\+%=|$#&@*\r\n\t", "-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387", " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387"));
      SwingHelper.setProgress(5);

      HashMap wordHashMap = new HashMap(20000);
      HashMap numbersHashMap = new HashMap(20000);
      HashMap refHashMap2 = new HashMap(20000);

      int last = 0;
      // wordHashMap maps a key to its id, numbersHashMap counts uses, and refHashMap2 lists the
      // entry indexes where the word occurs. For example, the sorted list ["a", "b"] gives a=1 and
      // b=2.
      for (int i = 0; i < objTomb1.length; i++)
      {
        String word = ((String)objTomb1[i]);
        String firstChar = word.substring(0, 1).toLowerCase();
        String texRest = word.substring(1);
        String ujWord = firstChar + texRest;


        last++;
        wordHashMap.put(ujWord, new Integer(last));
        numbersHashMap.put(ujWord, new Integer(0));
        refHashMap2.put(ujWord, new ObjectStack());
      }


      if (listener != null)
      {
        listener.logMessage(new StringBuilder().append(SwingHelper.instance.translate("Count of unique words:")).append(" ").append(mapaSize).toString());
      }

      SqlRowSet wordScriptStore = new SqlRowSet();
      wordScriptStore.addColumnWithPrecision("WORDSCRIPT", "WORDSCRIPT", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
      wordScriptStore.putProperty("DATASTORE_TYPE", "WORD");

      wordScriptStore.spillRowsToFile(100);
      // Row -1 writes an empty string first, so each word's row index equals its id: with ["a",
      // "b"] the rows are "", "a", "b".
      for (int i = -1; i < objTomb1.length; i++)
      {
        String word;
        if (i == -1)
        {
          word = "";
        }
        else
        {
          word = (String)objTomb1[i];
        }
        ObjectStack stack1 = new ObjectStack();
        stack1.add(word);
        wordScriptStore.addRow(stack1);
      }

      if (listener != null)
      {
        listener.logMessage(SwingHelper.instance.translate("Creating Bible database"));
      }

      // Id of the space character, used when a space has to be written out; 1 if the space has no
      // id.
      Integer spaceId = (Integer)wordHashMap.get(" ");
      if (spaceId == null) spaceId = new Integer(1);
      int currentBook = -1;
      int currentChapter = -1;

      // Second pass: each entry becomes a list of ids. A single space between two tokens is
      // implied and not stored, and id 0 marks two tokens with no space between them.
      for (int i = 0; i < entries.size(); i++)
      {
        if (cancelled == true)
        {
          return true;
        }

        ImportEntry entry = (ImportEntry)entries.get(i);

        String word = entry.suffix;
        // The loop below treats a one-character token found in the delimiter set as a delimiter,
        // and every other token as a word.
        ObjectStack tokens = SwingHelper.tokenize(word, " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387", false);
        ObjectStack stackID = new ObjectStack();
        ObjectStack stackCapital = new ObjectStack();


        for (int j = 0; j < tokens.size(); j++)
        {
          String token = (String)tokens.get(j);
          String tokenUppercase1 = token.substring(0, 1).toLowerCase();
          String tokenRest = token.substring(1);
          String tokenUppercase = tokenUppercase1 + tokenRest;
          char card1 = token.charAt(0);
          Integer token_id = (Integer)wordHashMap.get(tokenUppercase);
          if (token_id == null)
          {
            System.out.println("token kimaradt:" + token);
          }
          boolean ok = false;
          // Delimiter branch. For "In the,": In, then the space (not stored), then the, then the
          // comma's id with no 0 before it, because the comma is not a word.
          if ((token.length() == 1) && (" ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".indexOf(token) != -1))
          {
            // elválasztó karakter
            if (token.equals(" "))
            {
              // A space is stored only when it follows another space: "a  b" stores a, the space
              // id once (for the second space), then b.
              if (j-1 >= 0)
              {
                String previousToken = (String)tokens.get(j-1);
                if (previousToken.equals(" "))
                {
                  stackID.add(new StringBuilder().append(spaceId).toString());
                  ok = true;
                }
              }
            }
            else
            {
              // Any other delimiter is written with the space id before it when a space precedes
              // it. "a (b" stores a, the space id, the bracket, 0, b.
              if (j-1 >= 0)
              {
                String previousToken = (String)tokens.get(j-1);
                if (previousToken.equals(" "))
                {
                  stackID.add(new StringBuilder().append(spaceId).toString());
                }
              }
              stackID.add(new StringBuilder().append(token_id).toString());
              ok = true;
              // Only delimiters of the searchable set are counted and indexed like words; space,
              // comma, full stop and the rest of the first set are not.
              if ("-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".indexOf(token) != -1)
              {
                Integer stmRef = (Integer)numbersHashMap.get(tokenUppercase);
                numbersHashMap.put(tokenUppercase, new Integer(stmRef.intValue() + 1));
                ObjectStack references = (ObjectStack)refHashMap2.get(tokenUppercase);
                Integer entryId = new Integer(i);
                if (references.contains(entryId) == false)
                {
                  references.add(entryId);
                }
              }
            }
          }
          else
          {

            // Word branch: a word right after a non-space token gets a 0 first, so "a-b" stores a,
            // the hyphen, 0, b. A word at the very start gets no 0.
            if (j-1 >= 0)
            {
              String previousToken = (String)tokens.get(j-1);
              if (previousToken.equals(" ") == false)
              {
                stackID.add("0");
              }
            }

            stackID.add(new StringBuilder().append(token_id).toString());
            ok = true;
            // Every occurrence raises the count, but each entry index is listed only once: a word
            // used three times in entry 7 adds 3 to its count and adds 7 to its list once.
            Integer stmRef = (Integer)numbersHashMap.get(tokenUppercase);
            numbersHashMap.put(tokenUppercase, new Integer(stmRef.intValue() + 1));
            ObjectStack references = (ObjectStack)refHashMap2.get(tokenUppercase);
            Integer entryId = new Integer(i);
            if (references.contains(entryId) == false)
            {
              references.add(entryId);
            }
          }

          // A capital is recorded as the position of its id in stackID, so space ids and 0 markers
          // count as positions: in "a-B" the stream is a, -, 0, B, and B is at position 3.
          if (ok)
          {
            if (Character.isUpperCase(card1))
            {
              stackCapital.add(new Integer(stackID.size() - 1));
            }
          }
        }
          
        short[] capitals = new short[stackCapital.size()];
        for (int j = 0; j < capitals.length; j++)
        {
          capitals[j] = ((Integer)stackCapital.get(j)).shortValue();
        }

        // Ids are stored as short[] unless some id is over 65500; then the whole entry uses int[].
        boolean canBytes = true;
        for (int k = 0; k < stackID.size(); k++)
        {
          String stmStr = (String)stackID.get(k);
          int stm = SwingHelper.parseInt(stmStr);
          if (stm > 65500)
          {
            canBytes = false;
            break;
          }
        }

        Object con;

        if (canBytes)
        {
          // Ids above 32767 keep their low 16 bits in the short; 40000 is stored as -25536.
          short[] consave = new short[stackID.size()];
          for (int j = 0; j < consave.length; j++)
          {
            String word3 = (String)stackID.get(j);
            consave[j] = (short)SwingHelper.parseInt(word3);
          }
          con = consave;
        }
        else
        {
          int[] consave = new int[stackID.size()];
          for (int j = 0; j < consave.length; j++)
          {
            String word3 = (String)stackID.get(j);
            consave[j] = SwingHelper.parseInt(word3);
          }
          con = consave;
        }
        // Bible row: entry index, book, chapter, verse, capitals and ids, with each number
        // narrowed to a short.
        if (moduleType == BIBLE_TYPE)
        {
          ObjectStack stack1 = new ObjectStack();
          Short row = new Short((short)i);
          Short book = new Short((short)entry.book);
          Short chapter = new Short((short)entry.chapter);
          Short verse = new Short((short)entry.rank);

          stack1.add(row);

          stack1.add(book);
          stack1.add(chapter);
          stack1.add(verse);

          stack1.add(capitals);
          stack1.add(con);
          newdb.addRow(stack1);

          // At a book change, the book name is logged only if that book's first entry has a
          // non-zero verse.
          if (currentBook != entry.book)
          {
            if (entry.rank != 0)
            {
              if (listener != null)
              {
                listener.logMessage(new StringBuilder().append(SwingHelper.instance.translate("Book")).append(": ").append(entry.book).append("  ").append(BibleSession.instance.getBookName(entry.book)).toString());
              }
            }
          }

          // A chapter index row is added at each book or chapter change. If entries 0-30 are
          // chapter 1 of book 1 and entry 31 starts chapter 2, the rows (1,1,0) and (1,2,31) are
          // written.
          if (book.intValue() != currentBook || chapter.intValue() != currentChapter)
          {
            ObjectStack stack2 = new ObjectStack();
            stack2.add(book);
            stack2.add(chapter);
            stack2.add(row);
            bibleChapterIndex.addRow(stack2);


            currentBook = book.intValue();
            currentChapter = chapter.intValue();

            if (i == 0)
            {
              currentBook = book.intValue();
            }
          }
        }
        else if (moduleType == DICT_TYPE)
        {
          ObjectStack stack1 = new ObjectStack();

          // Numeric dictionary codes are stored as a Short below 32767 and as an Integer from
          // 32767 up; character codes store the title instead.
          if (dicCodeIsNumeric)
          {
            int count = entry.count;
            Short shCount = new Short((short)count);
            Integer inCount = new Integer(count);
            if (count >= 32767)
            {
              stack1.add(inCount);
            }
            else
            {
              stack1.add(shCount);
            }
          }
          else
          {
            stack1.add(entry.title);
          }
             
          // sortKey is the headword written to WORDSCRIPT.
          stack1.add(entry.sortKey);

          stack1.add(capitals);
          stack1.add(con);
          newdb.addRow(stack1);

          // Only every hundredth entry (0, 100, 200 ...) is logged.
          if ((i % 100) == 0)
          {
            if (listener != null)
            {
              listener.logMessage(new StringBuilder().append(entry.title == null ? "" : entry.title).append("   (").append(entry.sortKey).append(")").toString());
            }
          }
        }
        else if (moduleType == COMMENTARY_TYPE)
        {
          // Commentary: newdb gets capitals and ids, and commentaryNewdb gets a row at the same
          // index with book, chapter, starting verse and word number 0.
          ObjectStack stack1 = new ObjectStack();
          stack1.add(capitals);
          stack1.add(con);
          newdb.addRow(stack1);

          Short book = new Short((short)entry.book);
          Short chapter = new Short((short)entry.chapter);
          Short verse = new Short((short)entry.rank);
          Short wordNum = new Short((short)0);

          ObjectStack stack2 = new ObjectStack();
          stack2.add(book);
          stack2.add(chapter);
          stack2.add(verse);
          stack2.add(wordNum);
          commentaryNewdb.addRow(stack2);

          if ((i % 100) == 0)
          {
            if (listener != null)
            {
              listener.logMessage(new StringBuilder().append(entry.book).append(" ").append(entry.chapter).append(":").append(entry.rank).toString());
            }
          }
        }
        else if (moduleType == REF_TYPE)
        {
          // Reference row: headword, capitals, ids and the entry's language field in VERSEREFS.
          ObjectStack stack1 = new ObjectStack();
          stack1.add(entry.sortKey);
          stack1.add(capitals);
          stack1.add(con);
          stack1.add(entry.language);

          newdb.addRow(stack1);

          // Each reference in tagList is parsed and rewritten with toBasicString, so differently
          // written forms of one verse end up under one key.
          for (int k = 0; k < entry.tagList.size(); k++)
          {
            String bible_ref = (String)entry.tagList.get(k);
            Version ref = new Version();
            ref.parse(bible_ref);
            bible_ref = ref.toBasicString();


            // This is the newdb row just added. Each key keeps a list of distinct rows, so a verse
            // cited by rows 0 and 4 gets [0, 4].
            Integer rowId2 = new Integer(newdb.getRowCount2() - 1);
            ObjectStack rowIds = (ObjectStack)refHashMap.get(bible_ref);
            if (rowIds == null)
            {
              rowIds = new ObjectStack();
            }
            if (!rowIds.contains(rowId2))
            {
              rowIds.add(rowId2);
            }
              refHashMap.put(bible_ref, rowIds);
          }
        }
        else if (moduleType == EBOOK_TYPE)
        {
          // E-book row: heading level from flags, title, capitals and ids; every title is logged.
          ObjectStack stack1 = new ObjectStack();
          String key = entry.sortKey;
          stack1.add(new Integer(entry.flags)); // --> level
          stack1.add(key);
          stack1.add(capitals);
          stack1.add(con);
          newdb.addRow(stack1);
          if (listener != null)
          {
            listener.logMessage(entry.sortKey);
          }
        }
      }

      // Reference index, filled only by reference modules: keys are sorted with VersionComparator,
      // with one row per verse holding the int[] of its newdb rows. It is saved only for REF_TYPE.
      Set objHalmaz = refHashMap.keySet();
      Object[] objTomb = objHalmaz.toArray();
      Arrays.sort(objTomb, new VersionComparator());

      SqlRowSet refNewdb = new SqlRowSet();
      refNewdb.addColumnWithPrecision("BOOK", "BOOK", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
      refNewdb.addColumnWithPrecision("CHAPTER", "CHAPTER", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
      refNewdb.addColumnWithPrecision("VERSE", "VERSE", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
      refNewdb.addColumnWithPrecision("ROWIDS", "ROWIDS", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
      refNewdb.putProperty("DATASTORE_TYPE", "REF_INDEX"); 

      refNewdb.spillRowsToFile(100);
      for (int i = 0; i < objTomb.length; i++)
      {
        if (cancelled == true)
        {
          return true;
        }

        String key = (String)objTomb[i];
        Version ref = new Version();
        ref.parse(key);

        ObjectStack rowIds = (ObjectStack)refHashMap.get(key);
        if (rowIds == null)
        {
          rowIds = new ObjectStack(0);
        }
        int[] rowsConvert = new int[rowIds.size()];
        for (int j = 0; j < rowsConvert.length; j++)
        {
          rowsConvert[j] = ((Integer)rowIds.get(j)).intValue();
        }

        ObjectStack stack1 = new ObjectStack();
        // Book, chapter and verse come from the reference.
        stack1.add(new Short((short)ref.book));
        stack1.add(new Short((short)ref.chapter));
        stack1.add(new Short((short)ref.verse));
        stack1.add(rowsConvert);
        refNewdb.addRow(stack1);
      }

      SqlRowSet numbersNewdb = new SqlRowSet();
      numbersNewdb.addColumnWithPrecision("COUNT", "COUNT", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
      numbersNewdb.addColumnWithPrecision("ROWIDS", "ROWIDS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
      numbersNewdb.putProperty("DATASTORE_TYPE", "WORD_COUNT_INDEX"); 

      numbersNewdb.spillRowsToFile(100);
      // Word count index in id order. Row -1 is for the empty word, with count 0 and no rows, so
      // row n belongs to word id n, as in wordScriptStore.
      for (int i = -1; i < objTomb1.length; i++)
      {
        if (cancelled == true)
        {
          return true;
        }

        String key = null;

        String ujWord;
        if (i == -1)
        {
          ujWord = "";
        }
        else
        {
          String word = (String)objTomb1[i];
          String firstChar = word.substring(0, 1).toLowerCase();
          String texRest = word.substring(1);
          ujWord = firstChar + texRest;
        }

        Integer wordCount = (Integer)numbersHashMap.get(ujWord);
        if (wordCount == null)
        {
          wordCount = new Integer(0);
        }

        ObjectStack rowIds = (ObjectStack)refHashMap2.get(ujWord);
        if (rowIds == null)
        {
          rowIds = new ObjectStack(0);
        }
        // Entry indexes are stored in a short[].
        short[] rowsConvert = new short[rowIds.size()];
        for (int j = 0; j < rowsConvert.length; j++)
        {
          rowsConvert[j] = ((Integer)rowIds.get(j)).shortValue();
        }

        ObjectStack stack1 = new ObjectStack();
        stack1.add(wordCount);
        stack1.add(rowsConvert);
        numbersNewdb.addRow(stack1);
      }

      // The licence text and module name come from props or from ModuleInfo for the type name; a
      // build missing either returns false before any file is saved.
      ModuleInfo info = new ModuleInfo(moduleTypeName);

      String str = (String)props.get("LICENSE_TEXT");
      if ((str == null) || ("".equals(str)))
      {
        str = info.licenseText;
      }
      if ((str == null) || ("".equals(str)))
      {
        SwingHelper.logDebug("Nincs licensz szöveg!");
        return false;
      }
      props.put("LICENSE_TEXT", str);  // Mert a .db fájlban is jelen legyen a licenszszöveg

      String moduleName = (String)props.get("MODULE_NAME");
      if (moduleName == null || "".equals(moduleName))
      {
        moduleName = info.title;
        props.put("MODULE_NAME", moduleName);  // Mert a .db fájlban is jelen legyen a modulNev
      }
      if ((moduleName == null) || ("".equals(moduleName)))
      {
        SwingHelper.logDebug("Nincs modul név!");
        return false;
      }


      // props gets newdb's DATASTORE_TYPE and is attached to newdb, so everything put in props
      // during the build is stored with the main table.
      props.put("DATASTORE_TYPE", newdb.getProperty("DATASTORE_TYPE"));

      newdb.userProperties = props;
      // Each table is saved to its own file, named base plus a .db_ suffix; these files are joined
      // and removed below.
      newdb.saveToFile(new StringBuilder().append(filenameAlap).append(".db_newdb").toString());
      wordScriptStore.saveToFile(new StringBuilder().append(filenameAlap).append(".db_wordScript").toString());
      numbersNewdb.saveToFile(new StringBuilder().append(filenameAlap).append(".db_wordCountIndex").toString());
      if (moduleType == BIBLE_TYPE)
      {
        bibleChapterIndex.saveToFile(new StringBuilder().append(filenameAlap).append(".db_bibleChapterIndex").toString()); 
        
      }
      else if (moduleType == DICT_TYPE)
      {
          if (fileStore.getRowCount2() != 0)
          {
            fileStore.saveToFile(new StringBuilder().append(filenameAlap).append(".db_file").toString());
            fileContentStore.saveToFile(new StringBuilder().append(filenameAlap).append(".db_fileContent").toString());
          }
      }
      else if (moduleType == COMMENTARY_TYPE)
      {
        commentaryNewdb.saveToFile(new StringBuilder().append(filenameAlap).append(".db_commentary").toString());

        if (fileStore.getRowCount2() != 0)
        {
          fileStore.saveToFile(new StringBuilder().append(filenameAlap).append(".db_file").toString());
          fileContentStore.saveToFile(new StringBuilder().append(filenameAlap).append(".db_fileContent").toString());
        }
      }
      else if (moduleType == REF_TYPE)
      {
        refNewdb.saveToFile(new StringBuilder().append(filenameAlap).append(".db_refIndex").toString());
      }
      else if (moduleType == EBOOK_TYPE)
      {
        fileStore.saveToFile(new StringBuilder().append(filenameAlap).append(".db_file").toString());
        fileContentStore.saveToFile(new StringBuilder().append(filenameAlap).append(".db_fileContent").toString());
      }

      // Strong section, built for Bibles only when one of the code strings is set; otherwise
      // strongNewdb stays null.
      SqlRowSet strongNewdb = null;
      if (moduleType == BIBLE_TYPE)
      {
        String imp_strongStmChapNum = "";

        if ("".equals(wordNumberCodes) && "".equals(morphCodes) && "".equals(footnoteCodes))
        {
          imp_strongStmChapNum = "";
        }
        else
        {
          imp_strongStmChapNum = moduleLocation;
        }

        if (!"".equals(imp_strongStmChapNum))
        {
          strongNewdb = new SqlRowSet();
          // Columns are added under the same three tests as the values in each row further down,
          // so columns and values stay aligned.
          if (!wordNumberCodes.equals(""))
          {
            strongNewdb.addColumnWithPrecision("WORDNUMBERS", "WORDNUMBERS", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
            strongNewdb.addColumnWithPrecision("STRONGCODES", "STRONGCODES", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
          }
          if (!morphCodes.equals(""))
          {
            strongNewdb.addColumnWithPrecision("MORPHCODES", "MORPHCODES", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          }
          if (!footnoteCodes.equals(""))
          {
            strongNewdb.addColumnWithPrecision("FOOTNOTECODES", "FOOTNOTECODES", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          }
          strongNewdb.putProperty("DATASTORE_TYPE", "STRONG"); 

          strongNewdb.spillRowsToFile(100);
          // strongHashMap3 counts uses per Strong number, and strongHashMap2 lists entry indexes,
          // in the same way as for words.
          HashMap strongHashMap2 = new HashMap(8000);
          HashMap strongHashMap3 = new HashMap(8000);

          int currentBook2 = -1;
          int currentChapter2 = -1;

          if (listener != null)
          {
            listener.logMessage(SwingHelper.instance.translate("Creating Strong's number database"));
          }
          for (int i = 0; i < entries.size(); i++)
          {
            ImportEntry entry = (ImportEntry)entries.get(i);

            ObjectStack wordNumbers = new ObjectStack();
            ObjectStack strongNumbers = new ObjectStack();
            String morfAttr = "";
            int morfValues = 0;
            String fnText = "";
            int fnValues = 0;

            // Word positions in chapterList are raised by one in place, so position 0 is stored as
            // 1.
            for (int j = 0; j < entry.chapterList.size(); j++)
            {
              entry.chapterList.set(j, new Integer(((Integer)entry.chapterList.get(j)).intValue() + 1));
            }
              
            wordNumbers = entry.chapterList;
            strongNumbers = entry.fileList;

            // Each Strong number raises its count, and each entry index is listed once.
            for (int j = 0; j < entry.fileList.size(); j++)
            {
              int strongNumber = ((Integer)entry.fileList.get(j)).intValue();

              Integer strongInt1 = new Integer(strongNumber);
              if (strongHashMap2.containsKey(strongInt1) == false)
              {
                strongHashMap3.put(strongInt1, new Integer(0));
                strongHashMap2.put(strongInt1, new ObjectStack());
              }

              Integer stmRef = (Integer)strongHashMap3.get(strongInt1);
              strongHashMap3.put(strongInt1, new Integer(stmRef.intValue() + 1));
              ObjectStack references = (ObjectStack)strongHashMap2.get(strongInt1);
              Integer entryId = new Integer(i);
              if (references.contains(entryId) == false)
              {
                references.add(entryId);
              }
            }

            // Morphology text: for each word position j, all capitalWords whose capitalIndexes
            // equal j are joined with |, and the positions are joined with tabs. With three words
            // and indexes [1, 1] holding "X" and "Y", the result is "\tX|Y\t".
            for (int j = 0; j < entry.bookList.size(); j++)
            {
              String morfAttr2 = "";
              for (int k = 0; k < entry.titleList.size(); k++)
              {
                int morfAttr4 = ((Integer)entry.titleList.get(k)).intValue();
                if (j == morfAttr4)
                {
                  if ("".equals(morfAttr2) == false)
                  {
                    morfAttr2 = new StringBuilder().append(morfAttr2).append("|").toString();
                  }
                  String tempmorfAttr2 = (String)entry.pathList.get(k);
                  morfAttr2 = new StringBuilder().append(morfAttr2).append(tempmorfAttr2).toString(); 
                  morfValues = morfValues + 1;
                }
              }
              if (j != 0)
              {
                morfAttr = new StringBuilder().append(morfAttr).append("\t").toString();
              }
              morfAttr = new StringBuilder().append(morfAttr).append(morfAttr2).toString();
            }

             // Footnote text is built the same way, but only the first footnote for a position is
             // kept.
             for (int j = 0; j < entry.bookList.size(); j++)
            {
              String footnoteText2 = "";
              for (int k = 0; k < entry.sectionList.size(); k++)
              {
                int morfAttr4 = ((Integer)entry.sectionList.get(k)).intValue();
                if (j == morfAttr4)
                {
                  footnoteText2 = (String)entry.verseList.get(k);
                  fnValues = fnValues + 1;
                  break;
                }
              }
               if (j != 0)
               {
                fnText = new StringBuilder().append(fnText).append("\t").toString();
               }
               fnText = new StringBuilder().append(fnText).append(footnoteText2).toString();
            }

                
            // Word positions are stored as bytes and Strong numbers as shorts.
            byte[] wn = new byte[wordNumbers.size()];
            for (int j = 0; j < wn.length; j++)
            {
              wn[j] = ((Integer)wordNumbers.get(j)).byteValue();
            }

            short[] sn = new short[strongNumbers.size()];
            for (int j = 0; j < sn.length; j++)
            {
              sn[j] = ((Integer)strongNumbers.get(j)).shortValue();
            }

            // A verse with no morphology or no footnote stores null instead of a string of tabs.
            if (morfValues == 0)
            {
              morfAttr = null;
            }
            if (fnValues == 0)
            {
              fnText = null;
            }


            // Values are added in the order in which the columns were declared.
            ObjectStack stack1 = new ObjectStack();
              
            if (!wordNumberCodes.equals(""))
            {
              stack1.add(wn);
              stack1.add(sn);
            }
            if (!morphCodes.equals(""))
            {
                 stack1.add(morfAttr);
            }
            if (!footnoteCodes.equals(""))
            {
              stack1.add(fnText);
            }

            strongNewdb.addRow(stack1);

            // A book change is logged as in the first pass.
            if (currentBook2 != entry.book)
            {
              if (entry.rank != 0)
              {
                if (listener != null)
                {
                  listener.logMessage(new StringBuilder().append(SwingHelper.instance.translate("Book")).append(": ").append(entry.book).append("  ").append(BibleSession.instance.getBookName(entry.book)).toString());
                }
              }
            }
            currentBook2 = entry.book;
            currentChapter2 = entry.chapter;

            currentChapter2 = entry.rank;
          }
          strongNewdb.saveToFile(new StringBuilder().append(filenameAlap).append(".db_strong").toString());

          // Strong count index: sorted Strong numbers, each with its count and entry list, led by
          // a row for key 0.
          Set objHalmaz2 = strongHashMap3.keySet();
          Object[] objTomb2 = objHalmaz2.toArray();
          Arrays.sort(objTomb2);

          SqlRowSet strongNumbersNewdb = new SqlRowSet();
          strongNumbersNewdb.addColumnWithPrecision("STRONGCODE", "STRONGCODE", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
          strongNumbersNewdb.addColumnWithPrecision("COUNT", "COUNT", java.lang.Integer.class, new java.lang.Integer(2), new java.lang.Integer(12));
          strongNumbersNewdb.addColumnWithPrecision("ROWIDS", "ROWIDS", java.lang.String.class, new java.lang.Integer(12), new java.lang.Integer(12));
          strongNumbersNewdb.putProperty("DATASTORE_TYPE", "STRONG_COUNT"); 

          strongNumbersNewdb.spillRowsToFile(100);
          for (int i = -1; i < objTomb2.length; i++)
          {
            Integer key = null;
            if (i == -1)
            {
              key = new Integer(0);
            }
            else
            {
              key = (Integer)objTomb2[i];
            }

            Integer strongCount = (Integer)strongHashMap3.get(key);
            if (strongCount == null)
            {
              strongCount = new java.lang.Integer(0);
            }

            ObjectStack rowIds = (ObjectStack)strongHashMap2.get(key);
            if (rowIds == null)
            {
              rowIds = new ObjectStack(0);
            }
            short[] rowsConvert = new short[rowIds.size()];
            for (int j = 0; j < rowsConvert.length; j++)
            {
              rowsConvert[j] = ((Integer)rowIds.get(j)).shortValue();
            }

            ObjectStack stack1 = new ObjectStack();
            stack1.add(key);
            stack1.add(strongCount);
            stack1.add(rowsConvert);
            strongNumbersNewdb.addRow(stack1);
          }
          strongNumbersNewdb.saveToFile(new StringBuilder().append(filenameAlap).append(".db_strongCount").toString());
        }
      }


      // saját formátum: a részfájlok összefűzése

      DataStoreFile.concatFiles(new StringBuilder().append(filenameAlap).append(".db_wordScript").toString(), new StringBuilder().append(filenameAlap).append(".db_newdb").toString(), "xdb_temp");
      // The output is built by appending files two at a time through xdb_temp files: word
      // spellings, then newdb, then word counts, then the parts for each type. For a Bible, the
      // chapter index follows, then the Strong table and counts when present, all into base.bbl.
      if (moduleType == BIBLE_TYPE)
      {
        DataStoreFile.concatFiles("xdb_temp", new StringBuilder().append(filenameAlap).append(".db_wordCountIndex").toString(), "xdb_temp2");
        // The Strong parts are joined only when strongNewdb exists and has rows.
        if ((strongNewdb != null) &&  (strongNewdb.getRowCount2() != 0))
        {
          DataStoreFile.concatFiles("xdb_temp2", new StringBuilder().append(filenameAlap).append(".db_bibleChapterIndex").toString(), "xdb_temp3"); 
          DataStoreFile.concatFiles("xdb_temp3", new StringBuilder().append(filenameAlap).append(".db_strong").toString(), "xdb_temp4");
          DataStoreFile.concatFiles("xdb_temp4", new StringBuilder().append(filenameAlap).append(".db_strongCount").toString(), new StringBuilder().append(filenameAlap).append(".bbl").toString());
        }
        else
        {
          DataStoreFile.concatFiles("xdb_temp2", new StringBuilder().append(filenameAlap).append(".db_bibleChapterIndex").toString(), new StringBuilder().append(filenameAlap).append(".bbl").toString());
        }
      }
      else if (moduleType == DICT_TYPE)
      {
        // Dictionary: .dic gets word spellings, newdb and word counts. When images exist, the file
        // and content tables are appended through xdb_temp4 and written back to .dic.
        DataStoreFile.concatFiles("xdb_temp", new StringBuilder().append(filenameAlap).append(".db_wordCountIndex").toString(), new StringBuilder().append(filenameAlap).append(".dic").toString());
        if (fileStore.getRowCount2() != 0)
        {
          DataStoreFile.concatFiles(new StringBuilder().append(filenameAlap).append(".dic").toString(), new StringBuilder().append(filenameAlap).append(".db_file").toString(), "xdb_temp4"); 
          DataStoreFile.concatFiles("xdb_temp4",  new StringBuilder().append(filenameAlap).append(".db_fileContent").toString(), new StringBuilder().append(filenameAlap).append(".dic").toString());
        }
      }
      else if (moduleType == COMMENTARY_TYPE)
      {
        // Commentary: the verse table follows the word counts, and images are appended as for
        // dictionaries.
        DataStoreFile.concatFiles("xdb_temp", new StringBuilder().append(filenameAlap).append(".db_wordCountIndex").toString(), "xdb_temp3");
        DataStoreFile.concatFiles("xdb_temp3", new StringBuilder().append(filenameAlap).append(".db_commentary").toString(), new StringBuilder().append(filenameAlap).append(".cmt").toString());

        if (fileStore.getRowCount2() != 0)
        {
          DataStoreFile.concatFiles(new StringBuilder().append(filenameAlap).append(".cmt").toString(), new StringBuilder().append(filenameAlap).append(".db_file").toString(), "xdb_temp4"); 
          DataStoreFile.concatFiles("xdb_temp4", new StringBuilder().append(filenameAlap).append(".db_fileContent").toString(), new StringBuilder().append(filenameAlap).append(".cmt").toString());
        }

      }
      else if (moduleType == REF_TYPE)
      {
        // Reference: the reference index follows the word counts, into .ref.
        DataStoreFile.concatFiles("xdb_temp", new StringBuilder().append(filenameAlap).append(".db_wordCountIndex").toString(), "xdb_temp2"); 
        DataStoreFile.concatFiles("xdb_temp2", new StringBuilder().append(filenameAlap).append(".db_refIndex").toString(), new StringBuilder().append(filenameAlap).append(".ref").toString());
      }
      else if (moduleType == EBOOK_TYPE)
      {
        // E-book: the file and content tables are appended even when no images were found, because
        // they are always saved for this type.
        DataStoreFile.concatFiles("xdb_temp", new StringBuilder().append(filenameAlap).append(".db_wordCountIndex").toString(), "xdb_temp3");
        DataStoreFile.concatFiles("xdb_temp3", new StringBuilder().append(filenameAlap).append(".db_file").toString(), "xdb_temp4"); 
        DataStoreFile.concatFiles("xdb_temp4", new StringBuilder().append(filenameAlap).append(".db_fileContent").toString(), new StringBuilder().append(filenameAlap).append(".ebook").toString());
      }

      try
      {
        // finalize is called directly on the row sets; any Throwable here is shown and the build
        // goes on.
        wordScriptStore.finalize();
        newdb.finalize();
        bibleChapterIndex.finalize();
        refNewdb.finalize();
        numbersNewdb.finalize();
        if (strongNewdb != null)
        {
          strongNewdb.finalize();
        }
      }
      catch (Throwable e2)
      {
        SwingHelper.instance.showException(e2);
      }

      // Every temporary and part file is deleted. File.delete returns false for a file that was
      // never made, so one list serves every type.
      File f;
      f = new File("xdb_temp");
      f.delete();
      f = new File("xdb_temp2");
      f.delete();
      f = new File("xdb_temp3");
      f.delete();
      f = new File("xdb_temp4");
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_wordScript").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_newdb").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_wordCountIndex").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_bibleChapterIndex").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_strong").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_strongCount").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_refIndex").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_commentary").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_file").toString());
      f.delete();
      f = new File(new StringBuilder().append(filenameAlap).append(".db_fileContent").toString());
      f.delete();
    }
    catch (Throwable e3)
    {
      // Any failure in the build is shown to the user and reported as false.
      SwingHelper.instance.showException(e3);
      return false;
    }

    thread.setPriority(Thread.NORM_PRIORITY);

    if (warningCount != 0)
    {
      if (listener != null)
      {
        listener.logMessage(new StringBuilder().append("*** Warning count:").append(warningCount).toString());
      }
    }


    return true;
  }


  /**
   * ErrorLog implementation: prints the message to standard output with a "str:" prefix.
   */
  public final void logMessage(String description)
  {
    PrintStream out = System.out;
    StringBuilder strbld = new StringBuilder();
    out.println(strbld.append("str:").append(description).toString());
  }
}
