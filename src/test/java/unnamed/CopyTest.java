/*
 * Checks copying from the reading pane through the system clipboard, using a small Bible and a
 * trial module whose copies are counted. The class setup imports both modules and restarts once,
 * and every test then drives the shared reading panel on the event thread through Harness. Each
 * copy first puts a marker string on the clipboard, so a copy that writes nothing cannot pass on
 * old contents, and the result is then read back as plain text or RTF. The copy-verses dialog is
 * opened without waiting, prepared by a callback, and closed by its Copy button before the
 * clipboard is read. The last test converts an HTML fragment to RTF and plain text directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;

import org.junit.BeforeClass;
import org.junit.Test;


/** Copying a selection (plain text + RTF), the copy-verses dialog, the copy limit of typed modules. */
public class CopyTest {
  /**
   * Four verses, the last in chapter 2, so a range can cross a chapter break; the same string is
   * also passed as raw text to the copy-limit check.
   */
  static final String KJV = "Gen 1:1 In the beginning God created the heaven and the earth.\n"
      + "Gen 1:2 And the earth was without form, and void.\n"
      + "Gen 1:3 And God said, Let there be light: and there was light.\n"
      + "Gen 2:1 Thus the heavens and the earth were finished.\n";
  /**
   * Both flavours are requested as String, so the RTF is compared as markup text.
   */
  static final DataFlavor PLAIN = flavor("text/plain;class=java.lang.String");
  static final DataFlavor RTF = flavor("text/rtf;class=java.lang.String");
  /**
   * Copied lines end with the platform separator, so expected strings are built with it.
   */
  static final String EOL = System.lineSeparator();

  /**
   * The reading panel of the restarted frame, set once in setup and used by every test.
   */
  static MainFrame panel;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("KJV", KJV, null);
    // a module with a product type: a shareware plug-in in its trial, so its copies are counted
    StringBuilder typ = new StringBuilder();
    for (int v = 1; v <= 3; v++)
      typ.append("Gen 1:").append(v).append(" Verse ").append(v).append(new String(new char[95]).replace("\0", " long word")).append(".\n");
    Map<String, String> props = Harness.props("BIBLE_TYPE", "TYP");
    // The product type puts the module under the copy limit; KJV, imported without one, has no
    // limit.
    props.put("SW_MODULE_TYPE", "TESTPLUGIN");
    Harness.importModule(ModuleBuilder.BIBLE_TYPE, 5, "typ.bbl", typ.toString(), props, null);
    // Restarting makes the imported modules appear in the main frame, so the panel must be taken
    // from the new frame.
    panel = Harness.restart().mainView.textPanel;
  }

  static DataFlavor flavor(String mime) {
    try {
      return new DataFlavor(mime);
    }
    catch (ClassNotFoundException e) {
      // Rethrown unchecked so the helper can be used in static field initialisers.
      throw new RuntimeException(e);
    }
  }

  /** The clipboard's text in this flavor, null when it offers none. */
  static String clipboard(DataFlavor flavor) throws Exception {
    return Harness.edt(() -> {
      java.awt.datatransfer.Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      // Null for an empty clipboard or a missing flavour; this is how a copy without formatting
      // shows it wrote no RTF.
      return t != null && t.isDataFlavorSupported(flavor) ? (String) t.getTransferData(flavor) : null;
    });
  }

  static void clearClipboard() throws Exception {
    Harness.edt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("cleared"), null));
  }

  static void show(String bible, int book, int chapter, int verse) throws Exception {
    Harness.edt(() -> {
      panel.selectTab(bible);
      panel.showReference(book, chapter, verse, null, null);
    });
  }

  /** Selects the pane's text from the first from to the next to (null: the end) and presses the Copy button. */
  static void copy(String from, String to) throws Exception {
    // The marker lets a refused or failed copy be told apart from what an earlier test left on the
    // clipboard.
    clearClipboard();
    Harness.edt(() -> {
      String text = Harness.text(panel.bibleTextPane);
      int start = text.indexOf(from);
      // The end is searched from start + 1 so that a to equal to from finds the next occurrence;
      // the selection stops just before to, and null selects to the end of the text.
      panel.bibleTextPane.select(start, to == null ? text.length() : text.indexOf(to, start + 1));
      panel.copyButton.doClick();
    });
  }

  /** Opens the copy-verses dialog with button, lets set prepare it, copies and returns the plain text. */
  static String copyVerses(javax.swing.AbstractButton button, Harness.Task set) throws Exception {
    clearClipboard();
    // Queued rather than waited on, because the click opens the dialog and the test must go on to
    // find it.
    Harness.later(button::doClick);
    CopyVersesDialog dialog = Harness.waitForWindow(CopyVersesDialog.class);
    // The preparing callback runs on the event thread once the dialog is showing.
    Harness.edt(set);
    Harness.click(dialog, "Copy to clipboard");
    // Waiting for the dialog to close makes sure the copy has finished before the clipboard is
    // read.
    Harness.waitFor("the dialog to close", () -> !dialog.isShowing());
    return clipboard(PLAIN);
  }

  /** The dialog's combo boxes in layout order: start book, chapter, verse, end book, chapter, verse. */
  static void range(int startChapter, int startVerse, int endChapter, int endVerse) {
    CopyVersesDialog dialog = Harness.showing(CopyVersesDialog.class);
    List<java.awt.Component> all = Harness.all(dialog);
    // Only combo boxes remain, so indexes 0 and 3 are the book boxes, which the tests leave
    // unchanged.
    all.removeIf(c -> !(c instanceof JComboBox));
    ((JComboBox<?>) all.get(1)).setSelectedItem(startChapter);
    ((JComboBox<?>) all.get(2)).setSelectedItem(startVerse);
    ((JComboBox<?>) all.get(4)).setSelectedItem(endChapter);
    ((JComboBox<?>) all.get(5)).setSelectedItem(endVerse);
  }

  static void press(String text) {
    Harness.button(Harness.showing(CopyVersesDialog.class), text).doClick();
  }

  @Test
  public void copiesSelectionVersesAndSearchResults() throws Exception {
    show("KJV", 1, 1, 1);
    // Starts mid-verse and stops before Gen 1:3, so the first line has no reference and the second
    // is a whole verse with its reference and a double space.
    copy("beginning", "Gen 1:3");
    assertEquals("beginning God created the heaven and the earth." + EOL
        + "Gen 1:2  And the earth was without form, and void." + EOL, clipboard(PLAIN));
    String rtf = clipboard(RTF);
    // The RTF must be a whole document: its header first and the closing brace last.
    assertTrue(rtf, rtf.startsWith("{\\rtf1\\ansi") && rtf.endsWith("}"));
    assertTrue(rtf, rtf.contains("beginning God created the heaven and the earth.}\\par ") && rtf.contains("Gen 1:2  }"));

    // Gen 1:2 to 2:1 crosses a chapter, and the copied text marks that with an empty line before
    // Gen 2:1.
    String verses = copyVerses(panel.copyVersesButton, () -> range(1, 2, 2, 1));
    assertEquals("Gen 1:2  And the earth was without form, and void." + EOL
        + "Gen 1:3  And God said, Let there be light: and there was light." + EOL + EOL
        + "Gen 2:1  Thus the heavens and the earth were finished." + EOL, verses);
    // References are written in the first colour of the RTF colour table.
    assertTrue(clipboard(RTF).contains("\\cf1 Gen 2:1  }"));

    SearchPanel search = panel.searchPanel;
    Harness.edt(() -> {
      search.searchField.setText("light");
      // The search is started through its action command instead of a key press.
      search.actionPerformed(new java.awt.event.ActionEvent(panel, 0, "DO_SEARCHING"));
    });
    javax.swing.AbstractButton copyResults = Harness.button(search.resultsPanel, "SEARCH_COPYVERSES");
    // The test waits until the results' copy button is enabled; with no range set, the dialog
    // copies the one verse that contains "light".
    Harness.waitFor("search results", () -> copyResults.isEnabled());
    assertEquals("Gen 1:3  And God said, Let there be light: and there was light." + EOL, copyVerses(copyResults, () -> {}));
  }

  /** The presets of the dialog: heading + short numbers in brackets, run-on verses, number after the text, no RTF without formatting. */
  @Test
  public void copyVersesFormats() throws Exception {
    show("KJV", 1, 1, 2);
    assertEquals("Gen 1" + EOL + EOL + "(2)   And the earth was without form, and void." + EOL
        + "(3)   And God said, Let there be light: and there was light." + EOL + EOL + "Gen 2" + EOL + EOL
        + "(1)   Thus the heavens and the earth were finished." + EOL,
        copyVerses(panel.copyVersesButton, () -> {
          // Preset 4 gives a heading for each chapter and short verse numbers in brackets.
          press("4");
          range(1, 2, 2, 1);
        }));
    assertEquals("Gen 1:2  And the earth was without form, and void.   3   And God said, Let there be light: and there was light."
        + EOL + EOL + "Gen 2:1  Thus the heavens and the earth were finished.",
        copyVerses(panel.copyVersesButton, () -> {
          // Preset 5 runs the verses on, with each verse number between them, and leaves no line
          // break after the last verse.
          press("5");
          range(1, 2, 2, 1);
        }));
    assertEquals("And the earth was without form, and void.   (Gen 1:2)" + EOL,
        copyVerses(panel.copyVersesButton, () -> {
          // Preset 7 puts the reference after the text; with no range chosen only the shown verse
          // 1:2 is copied, and clicking the check box switches formatting off, so no RTF flavour
          // is offered.
          press("7");
          press("Include character formatting");
        }));
    assertNull(clipboard(RTF));
  }

  @Test
  public void copyLimitOfTypedModule() throws Exception {
    show("TYP", 1, 1, 1); // each verse is about 32 units of 30 characters; 100 units are allowed
    copy("Gen 1:1", "Gen 1:2");
    // The first copy, about 32 units, is allowed.
    assertTrue(clipboard(PLAIN).startsWith("Gen 1:1  Verse 1 long word"));
    copy("Gen 1:1", "Gen 1:2"); // the same text again is not counted
    copy("Gen 1:2", "Gen 1:3");
    // Verses 1, 2 and 3 together come to about 96 units, still under 100.
    copy("Gen 1:3", null);
    assertTrue(clipboard(PLAIN).startsWith("Gen 1:3  Verse 3 long word"));
    copy("Gen 1:1", "Gen 1:3"); // over 100: refused, the clipboard is emptied
    // Read with getData because the clipboard now holds an empty string instead of the marker,
    // which shows the refused copy overwrote it.
    assertEquals("", Harness.edt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
    copy("Verse 3", " word"); // 30 characters or less are not counted
    // A 12-character selection is under the 30-character threshold, so it is copied even after the
    // refusal.
    assertEquals("Verse 3 long", clipboard(PLAIN));

    SwordBible typ = BibleSession.instance.getBibleByName("TYP"), kjv = BibleSession.instance.getBibleByName("KJV");
    // The KJV string of about 230 characters adds some 7 units to TYP's count, which is already
    // near 100, so the test expects a refusal.
    assertFalse(BibleSession.instance.checkCopyLimit(KJV, true, typ));
    // 500 copies of ten digits make 5000 characters, far past 100 units of 30.
    String longText = new String(new char[500]).replace("\0", "0123456789");
    assertTrue(BibleSession.instance.checkCopyLimit(longText, true, kjv)); // no product type: no limit
    // A text one character longer is still allowed, so no count builds up for a module without a
    // product type.
    assertTrue(BibleSession.instance.checkCopyLimit(longText + ".", true, kjv));
  }

  @Test
  public void htmlToRtf() throws Exception {
    HtmlToRtf converter = new HtmlToRtf();
    // One fragment covers font, colour, point size, bold, italic, underline, superscript, line
    // breaks, an entity, a link, a paragraph, a raw newline, non-ASCII characters, a non-breaking
    // space and the RTF special characters.
    String rtf = converter.toRtf("<html><body><font face=\"Arial\" color=\"#ff0000\" style=\"font-size: 12pt\">a<b>b</b><i>i</i>"
        + "<u>u</u><sup>2</sup></font><br><font face=\"Times\" color=\"#0000ff\">x</font><font face=\"Arial\">y &amp; z</font>"
        + "<a href=\"r\">link</a><p>p</p>line\nend<br>\u05d0&nbsp;\u00e9{}\\</body></html>");
    assertEquals("{\\rtf1\\ansi\\ansicpg1250\\deff0\\deflang1033{\\fonttbl{\\f1\\fnil\\fcharset238 Arial;}{\\f2\\fnil\\fcharset238 Times;}}\n"
        + "{\\colortbl ;\\red255\\green0\\blue0;\\red0\\green0\\blue255;}\n"
        + "\\viewkind4\\uc1\\pard{\\f1 \\fs24 \\cf1 a\\b b\\b0 \\i i\\i0 \\ul u\\ul0 \\super 2\\nosupersub }\\par "
        + "{\\f2 \\cf2 x}{\\f1 y & z}linkpline\nend\\par \\rtlch \\u1488 ? \\u233 ?\\{\\}\\\\}", rtf);
    // The plain text turns each <br> into a line separator, drops the raw newline and the
    // paragraph break, and turns the non-breaking space into a space.
    assertEquals("abiu2" + EOL + "xy & zlinkplineend" + EOL + "\u05d0 \u00e9{}\\", converter.extractText());
  }
}
