/*
 * Feeds single lines to ModuleLineParser on the event thread and reads its public fields back:
 * book, chapter, verse and text, active (shown as "(skipped)" when false) and flush (shown as
 * "(end)"). parser makes a fresh ModuleBuilder whose listener appends messages to the shared log.
 * error returns the message of the exception a line raises. The tests cover verse format 5 in
 * Bibles and commentaries, its ordering errors, and dictionary format 102.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

/** The line formats the importer tests use (5: "Book ch:vs text", 102: "key name: text") and the errors they report. */
public class ModuleLineParserTest {
  /**
   * Shared by all tests and cleared by each parser call, so the assertions see only the current
   * parser's messages.
   */
  static StringBuilder log = new StringBuilder();
  static ModuleBuilder owner;

  @BeforeClass
  public static void start() throws Exception {
    Harness.start(); // book names come from the running session
  }

  static ModuleLineParser parser(int moduleType, int format) {
    // A new owner each time, so keepCapitals and warningCount from one case do not carry over to
    // the next.
    owner = new ModuleBuilder();
    owner.moduleType = moduleType;
    owner.listener = message -> log.append(message).append('\n');
    log.setLength(0);
    ModuleLineParser p = new ModuleLineParser(owner, format);
    p.reset();
    return p;
  }

  static String parse(ModuleLineParser p, String line) throws Exception {
    return Harness.edt(() -> {
      p.parseLine(line);
      // For example, "Gen 1:1 In the beginning." gives "1 1:1 In the beginning.".
      return p.bookNumber + " " + p.chapter + ":" + p.verse + " " + p.verseText + (p.active ? "" : " (skipped)") + (p.flush ? " (end)" : "");
    });
  }

  static String error(ModuleLineParser p, String line) throws Exception {
    // If the line parses, fail throws an AssertionError, which the catch below does not take
    // because it is not an Exception.
    try {
      parse(p, line);
    }
    catch (Exception e) {
      return e.getMessage();
    }
    fail("no error for " + line);
    return null;
  }

  @Test
  public void verseLines() throws Exception {
    ModuleLineParser p = parser(ModuleBuilder.BIBLE_TYPE, 5);
    assertEquals("1 1:1 In the beginning.", parse(p, "Gen 1:1 In the beginning."));
    assertEquals("1 1:2 Second.", parse(p, "Gen 1:2 Second."));
    assertEquals("1 2:1 Next chapter.", parse(p, "Gen 2:1 Next chapter."));
    // Moving to a new book logs "Book: 2".
    assertEquals("2 1:1 Exodus.", parse(p, "Ex 1:1 Exodus."));
    assertTrue(log.toString(), log.toString().contains("Book: 2"));
    // Books may be skipped, Exodus straight to Matthew (40), unlike verses.
    assertEquals("40 1:1 Matthew.", parse(p, "Mat 1:1 Matthew."));
    // the end of the source writes nothing more, in Bibles and in commentaries
    assertEquals("40 1:1 Matthew. (skipped) (end)", parse(p, null));
    // A null line ends the source: the fields keep their last values, active becomes false and
    // flush becomes true, in commentaries as in Bibles.
    p = parser(ModuleBuilder.COMMENTARY_TYPE, 5);
    parse(p, "Gen 1:1 A note.");
    assertTrue(parse(p, null).endsWith("(skipped) (end)"));

    // an SQLite Bible's rows come back in format 5 through formatReference: every book must resolve
    for (int book = 1; book <= 66; book++) {
      p = parser(ModuleBuilder.BIBLE_TYPE, 5);
      // formatReference gives the session's own name for each of the 66 books, and the parser must
      // map each name back to the same number.
      String line = BibleSession.instance.formatReference(book, 3, 1) + " text";
      assertEquals(line, book + " 3:1 text", parse(p, line));
    }
  }

  @Test
  public void verseLineErrors() throws Exception {
    ModuleLineParser p = parser(ModuleBuilder.BIBLE_TYPE, 5);
    // A reference with no text after it is a format error.
    assertTrue(error(p, "Gen 1:1").startsWith("Invalid line format at the following line:Gen 1:1"));
    // The first verse of a source must be 1:1.
    assertTrue(error(p, "Gen 1:2 Not the first verse.").startsWith("Invalid book/chapter/verse number at the following line:Gen 1:2"));

    parse(p, "Gen 1:1 One.");
    // After 1:1, verse 1:3 leaves out a verse and is rejected.
    assertTrue(error(p, "Gen 1:3 A verse left out.").startsWith("Invalid book/chapter/verse number at the following line:Gen 1:3"));
    // Repeating the previous verse gives its own message.
    assertTrue(error(p, "Gen 1:1 Again.").startsWith("This verse number is same as the previous: Gen 1:1 Again."));
    // A new chapter must start at verse 1.
    assertTrue(error(p, "Gen 2:2 Chapter starts at 2.").startsWith("Invalid book/chapter/verse number"));

    parse(p, "Ex 1:1 Exodus.");
    // Going back from Exodus to Genesis is rejected.
    assertTrue(error(p, "Gen 1:2 A book back.").startsWith("Invalid book/chapter/verse number at the following line:Gen 1:2"));
    // an unknown book is logged and taken as the next one
    assertEquals("3 1:1 Unknown.", parse(p, "Xyz 1:1 Unknown."));
    // After Exodus (2), the unknown book is taken as 3 and logged.
    assertTrue(log.toString(), log.toString().contains("Unrecognized book: Xyz"));

    // with keepCapitals a repeated verse is only logged, counted and left out
    p = parser(ModuleBuilder.BIBLE_TYPE, 5);
    // With keepCapitals on, the repeat is logged, counted once in warningCount and marked skipped
    // instead of raising an error.
    owner.keepCapitals = true;
    parse(p, "Gen 1:1 One.");
    assertEquals("1 1:1 Again. (skipped)", parse(p, "Gen 1:1 Again."));
    assertEquals(1, owner.warningCount);
    assertTrue(log.toString().contains("This verse number is same as the previous:"));
  }

  @Test
  public void dictionaryLines() throws Exception {
    ModuleLineParser p = parser(ModuleBuilder.DICT_TYPE, 102);
    // Runs of spaces are collapsed: the key is H1, the name father, and the text has single
    // spaces.
    Harness.edt(() -> p.parseLine("H1  father:   A  male parent."));
    assertEquals("H1", p.entryKey);
    assertEquals("father", p.entryName);
    assertEquals("A male parent.", p.verseText);
    assertTrue(p.active);
    // Only the first colon ends the name; later colons stay in the text. A numeric key also sets
    // entryNumber, here 2.
    Harness.edt(() -> p.parseLine("2 bread: a time: 10:30"));
    assertEquals(2, p.entryNumber);
    assertEquals("bread", p.entryName);
    assertEquals("a time: 10:30", p.verseText);
    // An empty line only makes the parser inactive; a null line also sets flush.
    Harness.edt(() -> p.parseLine(""));
    assertFalse(p.active);
    Harness.edt(() -> p.parseLine(null));
    assertFalse(p.active);
    assertTrue(p.flush);

    // Each of these lines raises the format error, whose message ends with the line and a newline.
    for (String bad : new String[] { "apple A round fruit.", "a:b c: text", "3 see: /L-5" })
      assertEquals("Invalid line format at the following line:" + bad + "\n", error(p, bad));
  }
}
