/*
 * Checks the reference parser, book-name lookup, chapter counts and the back/forward history
 * against one session started once for the whole class. parse renders each part that
 * parseReferences returns, either as a bracketed book, chapter and verse or as quoted plain text,
 * so each expected string shows exactly how the input was split. The history test first drives a
 * NavHistory directly, then drives the main text pane on the event thread, where pushHistory
 * decides which versions become entries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ObjectStack;

/** The rules that reading and navigation rest on: references, books and chapters, the history stacks. */
public class ReferenceTest {
  /**
   * Shared by every test and set once in start before any of them runs.
   */
  static BibleSession session;

  @BeforeClass
  public static void start() throws Exception {
    session = Harness.start().appContext;
  }

  /** The parsed parts as text: "[book chapter:verse]" (a range adds its formatted end) for references, quoted plain text. */
  static String parse(String text) {
    StringBuilder sb = new StringBuilder();
    ObjectStack parts = session.parseReferences(text, false);
    for (int i = 0; i < parts.size(); i++) {
      Object part = parts.get(i);
      if (part instanceof Version) {
        Version v = (Version) part;
        sb.append('[').append(v.book).append(' ').append(v.chapter).append(':').append(v.verse);
        // Only the text from the first dash on is appended, so a range shows its end as
        // toFullString formats it: "Jn 3:16-18" yields "-3:18" and so "[43 3:16-3:18]".
        String full = v.toFullString();
        if (full.contains("-"))
          sb.append(full.substring(full.indexOf('-')));
        sb.append(']');
      }
      else
        sb.append('"').append(part).append('"');
    }
    return sb.toString();
  }

  @Test
  public void parsesReferences() {
    assertEquals("[43 3:16-3:18]", parse("Jn 3:16-18"));
    // A bare number after a range is a verse of the same chapter (6), and a bare number after a
    // comma is likewise a verse (1:5).
    assertEquals("[1 1:2-1:4]\" \"[1 1:6]", parse("Gen 1:2-4 6"));
    assertEquals("\"see \"[1 1:2]\", \"[1 1:5]", parse("see Gen 1:2, 5"));
    // A number with its own colon after a comma starts a new chapter in the same book.
    assertEquals("[1 1:2]\", \"[1 3:4]", parse("Gen 1:2, 3:4"));
    assertEquals("[9 2:3]\" and \"[66 22:21]", parse("1 Sam 2:3 and Rev 22:21"));
    // After "and", a lone number is read as a chapter of the same book, with verse 0.
    assertEquals("[1 1:2]\" and \"[1 5:0]", parse("Gen 1:2 and 5"));
    // rejected: an unknown book, and a book without a chapter, stay plain text
    assertEquals("\"Xyz 1:1\"", parse("Xyz 1:1"));
    assertEquals("\"Gen and more\"", parse("Gen and more"));
  }

  @Test
  public void findsBookNumbers() {
    assertEquals(1, session.getBookNumber("Genesis"));
    assertEquals(9, session.getBookNumber("1Samuel"));
    assertEquals(41, session.getBookNumber("Mrk"));
    // Abbreviations and names written without spaces resolve to book numbers, and an unknown name
    // gives -1.
    assertEquals(6, session.getBookNumber("Jo"));
    assertEquals(66, session.getBookNumber("Rev"));
    assertEquals(-1, session.getBookNumber("Xyz"));
  }

  @Test
  public void countsChaptersOfTheSixtySixBooks() {
    int chapters = 0;
    for (int book = 1; book <= 66; book++)
      chapters += BibleSession.getBookChapterCount(book);
    assertEquals(1189, chapters);
    assertEquals(50, BibleSession.getBookChapterCount(1));
    assertEquals(150, BibleSession.getBookChapterCount(19));
    assertEquals(28, BibleSession.getBookChapterCount(40));
    // Book numbers outside 1 to 66 give 0 chapters rather than an error.
    assertEquals(0, BibleSession.getBookChapterCount(0));
    assertEquals(0, BibleSession.getBookChapterCount(67));
  }

  /** NavHistory: back/forward stacks, a new entry after going back drops the forward entries; the pane keeps no repeats. */
  @Test
  public void keepsNavigationHistory() throws Exception {
    NavHistory history = new NavHistory();
    history.setCurrent("a");
    history.setCurrent("b");
    history.setCurrent("c");
    assertEquals("b", history.goBack());
    assertEquals("a", history.goBack());
    assertEquals("b", history.goForward());
    history.setCurrent("d");
    assertTrue(history.isForwardStackEmpty());
    // Trace: the current entry is "b" with "a" behind it, and setting "d" pushes "b", so two back
    // entries remain and the forward "c" is gone.
    assertEquals(2, history.backStack.size());
    assertEquals("b", history.goBack());
    assertEquals("a", history.goBack());
    assertNull(history.goBack());

    HighlightTextPane pane = Harness.frame().mainView.textPanel.bibleTextPane;
    Harness.edt(() -> {
      // A fresh history, so that earlier navigation in the shared frame does not count here.
      pane.undoStack = new NavHistory();
      String label = "ANY";
      pane.pushHistory(new Version(1, 1, 1, label));
      pane.pushHistory(new Version(1, 1, 1, label));
      // The first push only sets the current verse, and the repeat of the same verse adds nothing,
      // so the back stack stays empty.
      assertTrue("the same verse twice is one entry", pane.undoStack.isBackStackEmpty());
      pane.pushHistory(new Version(1, 2, 1, label));
      pane.pushHistory(new Version(1, 2, 1, label));
      assertEquals(1, pane.undoStack.backStack.size());
      // Neither a version with book 0 nor one with a null label adds a back entry; the count stays
      // at one.
      pane.pushHistory(new Version(0, 0, 0, label));
      pane.pushHistory(new Version(1, 3, 1, null));
      assertEquals(1, pane.undoStack.backStack.size());
    });
  }
}
