/*
 * Compares three small Bibles in CompareFrame and checks the verses listed, the row count and the
 * marks in the result pane's HTML, then tests DiffAligner on its own. KJV and WEB are the compared
 * pair, and ASV is shown as a third line for each differing verse. The first two tests set the
 * frame's private filter fields through reflection and press Compare, then wait until the button
 * is enabled again and the pane has text. The last test builds runs by hand and needs no frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ObjectStack;

/** CompareFrame compares two Bibles verse by verse (ComparisonWorker, DiffAligner), a third beside them. */
public class CompareTest {
  static CompareFrame frame;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("KJV", "Gen 1:1 In the beginning God created the heaven and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void.\n"
        + "Gen 1:3 And God said, Let there be light: and there was light.\n"
        + "Gen 2:1 Thus the heavens and the earth were finished.\n"
        + "Gen 2:2 And on the seventh day God ended his work.\n", null);
    // Against KJV, WEB changes heaven to heavens in 1:1, drops "And" and the colon and writes
    // "god" in 1:3, and rewords 2:2; 1:2 and 2:1 are equal.
    Harness.importBible("WEB", "Gen 1:1 In the beginning God created the heavens and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void.\n"
        + "Gen 1:3 god said, Let there be light, and there was light.\n"
        + "Gen 2:1 Thus the heavens and the earth were finished.\n"
        + "Gen 2:2 On the seventh day God finished his work.\n", null);
    Harness.importBible("ASV", "Gen 1:1 In the beginning God created the heavens and the earth.\n"
        + "Gen 1:2 And the earth was waste and void.\n"
        + "Gen 1:3 And God said, Let there be light: and there was light.\n"
        + "Gen 2:1 And the heavens and the earth were finished.\n"
        + "Gen 2:2 And on the seventh day God finished his work.\n", null);
    Harness.restart();
    Harness.menu("File", "Compare");
    frame = Harness.waitForWindow(CompareFrame.class);
    Harness.edt(() -> {
      field("book1Box", JComboBox.class).setSelectedItem("KJV");
      field("book2Box", JComboBox.class).setSelectedItem("WEB");
      field("infoBox", JComboBox.class).setSelectedItem("ASV");
    });
  }

  static <T> T field(String name, Class<T> type) throws Exception {
    // Reads a private field of the shared frame.
    java.lang.reflect.Field f = CompareFrame.class.getDeclaredField(name);
    f.setAccessible(true);
    return type.cast(f.get(frame));
  }

  /** Presses Compare and returns the result pane's text once the comparison has ended. */
  static String compare() throws Exception {
    JTextComponent pane = field("resultPane", JTextComponent.class);
    // The pane is cleared first so the wait cannot mistake the previous result for the new one.
    Harness.edt(() -> pane.setText(""));
    Harness.click(frame, "Compare");
    Harness.waitFor("the comparison to end", () -> Harness.button(frame, "Compare").isEnabled() && !Harness.text(pane).isEmpty());
    // Non-breaking spaces are turned into plain ones so the text can be compared with ordinary
    // strings.
    return Harness.text(pane).replace('\u00a0', ' ');
  }

  /** Sets the filter fields: case sensitive, starting words, words, characters, until characters. */
  static void filters(boolean caseSensitive, String startWords, String words, String chars, String until) throws Exception {
    Harness.edt(() -> {
      field("caseSensitiveBox", JCheckBox.class).setSelected(caseSensitive);
      field("ignoredStartWordsField", JTextComponent.class).setText(startWords);
      field("ignoredWordsField", JTextComponent.class).setText(words);
      field("ignoredCharsField", JTextComponent.class).setText(chars);
      field("untilCharsField", JTextComponent.class).setText(until);
    });
  }

  @Test
  public void listsTheVersesThatDiffer() throws Exception {
    filters(true, "", "", "", "");
    // Case-sensitive with no filters, 1:1, 1:3 and 2:2 differ, each listed as its KJV, WEB and ASV
    // lines.
    String text = compare();
    assertTrue(text, text.startsWith("\nKJV\nWEB\nASV\n"
        + "Gen 1:1  In the beginning God created the heaven and the earth. \n"
        + "Gen 1:1  In the beginning God created the heavens and the earth. \n"
        + "Gen 1:1  In the beginning God created the heavens and the earth. \n"
        + "Gen 1:3  And God said, Let there be light: and there was light. \n"
        + "Gen 1:3  god said, Let there be light, and there was light. \n"
        + "Gen 1:3  And God said, Let there be light: and there was light. \n"
        + "Gen 2:2  And on the seventh day God ended his work. \n"));
    assertFalse(text, text.contains("Gen 1:2") || text.contains("Gen 2:1"));
    assertEquals("  3  row(s)", field("rowCountLabel", javax.swing.JLabel.class).getText());
    // the differing words are marked: unmatched ones grey, the first difference underlined
    String html = field("resultPane", JTextComponent.class).getText();
    // heaven is grey and underlined as the first difference, while ended is grey only.
    assertTrue(html, html.matches("(?s).*<span style=\"background-color: #c0c0c0\"><u>\\s*heaven</u></span>.*"));
    assertTrue(html, html.matches("(?s).*<span style=\"background-color: #c0c0c0\">\\s*ended</span>.*"));
  }

  /** The filters, in the form CompareFrame applies them to each word's key, and a new comparison after Stop. */
  @Test
  public void filtersAndStop() throws Exception {
    // With case ignored, a leading "and" dropped and commas and colons removed, both versions of
    // 1:3 reduce to "god said let there be light and there was light", so only 1:1 and 2:2 remain.
    filters(false, "and", "", ",:", "");
    // Stop is sent as an action with the stop button as its source, and the comparison that
    // follows must still run.
    Harness.edt(() -> frame.actionPerformed(new ActionEvent(field("stopButton", Object.class), 0, "")));
    String text = compare();
    assertFalse(text, text.contains("Gen 1:3") || text.contains("heaven and"));
    assertTrue(text, text.contains("Gen 1:1") && text.contains("Gen 2:2"));
    assertEquals("  2  row(s)", field("rowCountLabel", javax.swing.JLabel.class).getText());
    // With a comma as the until character, a verse's listed text stops at its first comma: WEB 1:3
    // shows "god said," only, while KJV 2:2 has no comma and is shown whole.
    filters(true, "", "s", "", ",");
    text = compare();
    assertFalse(text, text.contains("Gen 1:1") || text.contains("god said, Let"));
    assertTrue(text, text.contains("Gen 1:3  god said,") && text.contains("Gen 2:2  And on the seventh day God ended"));
  }

  static ObjectStack runs(String... texts) {
    // Each run gets its own empty attribute set, so the marks the aligner adds can be read run by
    // run.
    ObjectStack runs = new ObjectStack();
    for (String t : texts)
      runs.add(new TextRun(t, new SimpleAttributeSet()));
    return runs;
  }

  static Color background(ObjectStack runs, int i) {
    javax.swing.text.AttributeSet a = ((TextRun) runs.get(i)).attributes;
    // Null means no background was set on the run.
    return a.isDefined(StyleConstants.Background) ? StyleConstants.getBackground(a) : null;
  }

  @Test
  public void diffAlignerAlignsAndMarks() {
    DiffAligner same = new DiffAligner();
    // Runs that differ only in spaces, including a run of one space, count as the same.
    same.setSources(runs("a ", " ", "b"), runs("a", "b "), false);
    assertTrue(same.isSame());

    // a and b keep their order, c has moved to the front on the right: crossed
    ObjectStack left = runs("a", "b", "c", "x"), right = runs("c", "a", "b", "y");
    DiffAligner da = new DiffAligner();
    da.setSources(left, right, false);
    assertFalse(da.isSame());
    // Each entry is key, index of the paired right line, crossed: c pairs with right 0, before the
    // partners of a and b, so it is crossed, and x has no partner (-1).
    String[] expected = { "a 1 false", "b 2 false", "c 0 true", "x -1 false" };
    for (int i = 0; i < expected.length; i++) {
      DiffLine line = (DiffLine) da.leftLines.get(i);
      assertEquals(expected[i], line.key + " " + line.pairIndex + " " + line.crossed);
    }
    // A match in order keeps no background, a crossed match is cyan on both sides, and an
    // unmatched run is light grey.
    assertEquals(null, background(left, 0));
    assertEquals(Color.CYAN, background(left, 2));
    assertEquals(Color.CYAN, background(right, 0));
    assertEquals(Color.LIGHT_GRAY, background(left, 3));
    assertEquals(Color.LIGHT_GRAY, background(right, 3));
    // the first pair of differing keys in order (a / c) is underlined
    assertTrue(StyleConstants.isUnderline(((TextRun) left.get(0)).attributes));
    assertTrue(StyleConstants.isUnderline(((TextRun) right.get(0)).attributes));
    assertFalse(StyleConstants.isUnderline(((TextRun) left.get(1)).attributes));

    // the longer block of consecutive matches wins over a single repeated word
    DiffAligner block = new DiffAligner();
    // The block "the earth" at left 2-3 pairs with right 0-1, so the first left "the" stays
    // unpaired even though it matches a word.
    block.setSources(runs("the", "x", "the", "earth"), runs("the", "earth"), false);
    block.alignLines();
    assertEquals(-1, ((DiffLine) block.leftLines.get(0)).pairIndex);
    assertEquals(0, ((DiffLine) block.leftLines.get(2)).pairIndex);
    assertEquals(1, ((DiffLine) block.leftLines.get(3)).pairIndex);
  }
}
