/*
 * Exercises the dictionary panel, the Strong's, morphology and commentary features of the reading
 * pane, and the lookup and transliteration classes beneath them. Setup imports a tagged Bible, a
 * word dictionary, a commentary and a small Strong's lexicon. It then restarts, switches numbers
 * and tags on, and shows Gen 1:1, which the first test relies on. Helpers find an offset in the
 * styled document by attribute or by text, turn it into a mouse position, and either ask the pane
 * for its tooltip or send a click. The other tests call the morphology describer, the lexicons and
 * the transliterators directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dictionary, commentary and lexicon panel, its lookups and the tooltips of the text. */
public class DictionaryPanelTest {
  /**
   * Taken from the restarted frame in setup and shared by all tests.
   */
  static BibleSession session;
  static MainFrame reader;
  static DictionaryPanel dict;

  @BeforeClass
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", "Gen 1:1 In the beginning <7225> #N-DSF# God <430> #N-NSM# created <1254> #V-AAI-3S# the heaven.\n"
        + "Gen 1:2 And the earth was without form, and void.\n"
        + "Gen 1:3 And God said, Let there be light.\n", b -> {
          // In the imported text, Strong's numbers are set off by the pair <> and morphology tags
          // by ##.
          b.wordNumberCodes = "<>";
          b.morphCodes = "##";
        });
    Harness.importDictionary("TINYDICT", "1 apple: A round fruit.\n2 bread: A food made of flour.\n3 light: What makes things visible.\n");
    Harness.importModule(ModuleBuilder.COMMENTARY_TYPE, 5, "tinycmt.cmt", "Gen 1:1 The first note on the creation.\n"
        + "Gen 1:2 The earth was empty before it was formed.\n", Harness.props("DICT_TYPE", "TINYCMT"), null);
    // a Strong's lexicon: Hebrew numbers from row 0, Greek ones from row 2, kept in source order
    Map props = Harness.props("DICT_TYPE", "TINYSTRONG");
    // Hebrew entries start at row 0 and Greek ones at row 2, so the two entries numbered 1 sit in
    // separate ranges; unsorted codes stay in source order.
    props.put("HEBREW_DICT_START_ID", 0);
    props.put("GREEK_DICT_START_ID", 2);
    props.put("DICT_CODE_IS_SORTED", false);
    Harness.importModule(ModuleBuilder.DICT_TYPE, 101, "tinystrong.dct", "1\t\u05d0\u05b8\u05d1\tfather\n"
        + "430\t\u05d0\u05b1\u05dc\u05b9\u05d4\u05b4\u05d9\u05dd\tGod, gods\n1\t\u1f04\u03bb\u03c6\u03b1\tthe first letter\n"
        + "2316\t\u03b8\u03b5\u03cc\u03c2\tGod, a deity\n", props, null);
    BibleDiscovery frame = Harness.restart();
    session = BibleSession.instance;
    reader = frame.mainView.textPanel;
    dict = frame.mainView.dictionaryPanel;
    // Both displays are switched on so the pane carries the STRONG and MORPH attributes the
    // helpers search for.
    Harness.menu("View", "Strong's numbers", "Turn on");
    Harness.menu("View", "Morphological tags", "Turn on");
    Harness.idle();
    Harness.edt(() -> reader.showReference(1, 1, 1, null, null));
  }

  /** First offset whose attribute attr holds value (trimmed), or of text when attr is null. */
  static int offset(HighlightTextPane pane, String attr, String value) throws Exception {
    return Harness.edt(() -> {
      StyledDocument doc = (StyledDocument) pane.getDocument();
      if (attr == null)
        return doc.getText(0, doc.getLength()).indexOf(value) + 1;
      for (int i = 0; i < doc.getLength(); i++) {
        Object v = doc.getCharacterElement(i).getAttributes().getAttribute(attr);
        // Trimmed so spaces around the stored value do not stop a match.
        if (v != null && value.equals(v.toString().trim()))
          return i;
      }
      throw new AssertionError("no " + attr + "=" + value + " in: " + Harness.text(pane));
    });
  }

  static MouseEvent event(HighlightTextPane pane, int offset, int id) throws Exception {
    return Harness.edt(() -> {
      Rectangle2D r = pane.modelToView2D(offset);
      // Two pixels into the character and at its vertical centre, so hit-testing maps the point
      // back to this offset.
      return new MouseEvent(pane, id, System.currentTimeMillis(), 0, (int) r.getX() + 2, (int) r.getCenterY(), 1, false);
    });
  }

  /** The tooltip Swing asks the pane for while the mouse rests on offset. */
  static String tooltip(HighlightTextPane pane, int offset) throws Exception {
    MouseEvent e = event(pane, offset, MouseEvent.MOUSE_MOVED);
    return Harness.edt(() -> pane.getToolTipText(e));
  }

  static void mouse(HighlightTextPane pane, int offset, int button) throws Exception {
    MouseEvent e = event(pane, offset, MouseEvent.MOUSE_MOVED);
    // Only the event's coordinates are used; Harness then sends a mouse action with the given
    // button, 3 for the popup and 1 for a plain click.
    Harness.mouse(pane, e.getX(), e.getY(), button);
  }

  static void waitForEntry(String text) throws Exception {
    Harness.waitFor("dictionary entry " + text, () -> Harness.text(dict.contentPane).contains(text));
  }

  @Test
  public void lookupEntriesAndTooltipsOfTheText() throws Exception {
    // typing in the lookup field, then previous/next entry
    Harness.edt(() -> dict.selectEntry("TINYDICT"));
    Harness.edt(() -> dict.lookupField.setText("bread"));
    waitForEntry("A food made of flour.");
    // From bread, next gives light, and two steps back give apple.
    Harness.click(dict.mainPanel, "MOVE_TO_NEXT");
    waitForEntry("What makes things visible.");
    Harness.click(dict.mainPanel, "MOVE_TO_PREVIOUS");
    Harness.click(dict.mainPanel, "MOVE_TO_PREVIOUS");
    waitForEntry("A round fruit.");

    // Strong's number: tooltip with the lexicon entry and its transliteration, then the popup lookup
    HighlightTextPane text = reader.bibleTextPane;
    String tip = tooltip(text, offset(text, "STRONG", "H430"));
    // The tooltip holds the lexicon definition, the transliteration closed by a parenthesis, and
    // the lexicon's name in parentheses.
    assertTrue(tip, tip.contains("God, gods") && tip.contains("\u0115l\u014dh\u00eem)") && tip.contains("(TINYSTRONG)"));
    mouse(text, offset(text, "STRONG", "H430"), 3);
    Harness.popupItem("Look up the dictionary:  H430");
    waitForEntry("God, gods");
    // The popup lookup switches the panel to the lexicon that holds the number.
    assertEquals("TINYSTRONG", Harness.edt(() -> dict.getSelectedKey()));

    // a word from the popup, in the dictionary shown
    Harness.edt(() -> dict.selectEntry("TINYDICT"));
    // Right-clicking a plain word offers it, without its full stop, for the dictionary selected.
    mouse(text, offset(text, null, "light."), 3);
    Harness.popupItem("Look up the dictionary:  light");
    waitForEntry("What makes things visible.");

    // morphology: each code stands after its own word; description and sample table of a noun and a verb
    assertTrue(Harness.text(text), Harness.text(text).contains("God430 N-NSM created1254 V-AAI-3S the"));
    tip = tooltip(text, offset(text, "MORPH", "N-NSM"));
    assertTrue(tip, tip.contains("Noun") && tip.contains("Nominative") && tip.contains("<b>\u2018\u03bf \u03b1\u03bd\u03b8\u03c1\u03c9\u03c0\u03bf\u03c2</b>"));
    tip = tooltip(text, offset(text, "MORPH", "V-AAI-3S"));
    assertTrue(tip, tip.contains("Aorist") && tip.contains("<b>\u03b5-\u03c0\u03b9\u03c3\u03c4\u03b5\u03c5-\u03c3\u03b5\u03bd</b>"));

    // commentary: a click on a verse number shows its note
    Harness.edt(() -> dict.selectEntry("TINYCMT"));
    // With the commentary selected, a left click on a verse reference shows that verse's note.
    mouse(text, offset(text, null, "Gen 1:2"), 1);
    waitForEntry("The earth was empty before it was formed.");
    tip = tooltip(text, offset(text, null, "Gen 1:1"));
    // Hovering over Gen 1:1 shows its note as markup, together with the commentary's name.
    assertTrue(tip, tip.contains(">creation.<") && tip.contains("(TINYCMT)"));
  }

  static String describe(String tag) throws Exception {
    return Harness.edt(() -> BibleSession.morphologyDescriber.describeTag(tag));
  }

  @Test
  public void morphologyTagsAreDecoded() throws Exception {
    String s = describe("N-GSF");
    assertTrue(s, s.contains("Noun") && s.contains("Genitive") && s.contains("Singular") && s.contains("Feminine")
        && s.contains("<b>\u03c4\u03b7\u03c2 \u03ba\u03b1\u03c1\u03b4\u03b9\u03b1\u03c2</b>"));
    // a two-character tense moves voice, mood, person and number one place on
    s = describe("V-2AAI-3S");
    assertTrue(s, s.contains("Second Aorist") && s.contains("Active") && s.contains("Indicative") && s.contains("Third person"));
    // a participle has case, number and gender in place of the person
    s = describe("V-PAP-NSM");
    assertTrue(s, s.contains("Participle") && s.contains("Nominative") && s.contains("Masculine") && !s.contains("person"));
    s = describe("V-PAN");
    assertTrue(s, s.contains("iNfinitive") && s.contains("<b>\u03c0\u03b9\u03c3\u03c4\u03b5\u03c5-\u03b5\u03b9\u03bd</b>"));
    // a reflexive pronoun gives its person before case, number and gender
    s = describe("F-3ASM");
    assertTrue(s, s.contains("Third person") && s.contains("Accusative") && s.contains("Singular") && s.contains("Masculine"));
    // a personal pronoun without a person is third person
    s = describe("P-GSM");
    assertTrue(s, s.contains("Third person") && s.contains("Genitive"));
    assertEquals(" ADV: ADVerb or adverb and particle combined", describe("ADV"));
    // an unknown tag is described by nothing and gets no table
    assertEquals("<br><br>", describe("XYZ"));
  }

  @Test
  public void lexiconsFindEntriesByNameNumberAndVerse() throws Exception {
    Lexicon words = (Lexicon) session.getDictionary("TINYDICT");
    // countRows returns the matching row, or -1 if nothing matches; a prefix matches regardless of
    // case, as "BRE" shows.
    assertEquals("bread", words.getNameAt(words.countRows("bread")));
    assertEquals("bread", words.getNameAt(words.countRows("BRE")));
    assertEquals(-1, words.countRows("zebra"));
    // A blank key finds nothing.
    assertEquals(-1, words.countRows(" "));

    Lexicon strong = (Lexicon) session.getDictionary("TINYSTRONG");
    assertEquals("H430", strong.getNameAt(strong.countRows("H430")));
    assertEquals("G2316", strong.getNameAt(strong.countRows("G2316")));
    // The bare prefix G finds the first Greek entry, G1, at row 2.
    assertEquals("G1", strong.getNameAt(strong.countRows("G")));
    assertEquals(-1, strong.countRows("G430"));
    // Numbers need their H or G prefix; 430 exists only as a Hebrew entry.
    assertEquals(-1, strong.countRows("430"));

    Lexicon cmt = (Lexicon) session.getDictionary("TINYCMT");
    int row = cmt.countRows("Gen 1:2");
    // Commentary rows carry their verse as book, chapter and verse numbers.
    assertEquals("1 1 2", cmt.getCommentary(row).book + " " + cmt.getCommentary(row).chapter + " " + cmt.getCommentary(row).verse);
    assertEquals(-1, cmt.countRows("Exo 1:1"));

    // the personal databases: notes by name, own commentary by verse
    Dictionary notes = (Dictionary) session.getDictionary("MyNote");
    // saveItem returns the new item's id, and the name lookup returns the same value as the row.
    int id = Harness.edt(() -> notes.saveItem(0, "Abraham", 0, true));
    assertEquals(id, notes.countRows("Abraham"));
    assertEquals(id, notes.countRows("abr"));
    assertEquals(-1, notes.countRows("Isaac"));
    Dictionary own = (Dictionary) session.getDictionary("MyCommentary");
    int note = Harness.edt(() -> own.saveItem(0, "a note", 0, true));
    // The saved note is linked to Gen 1:3, so a lookup by that reference finds it and Gen 1:1
    // finds nothing.
    Harness.edt(() -> own.saveVerse(note, 1, 1, 3));
    row = own.countRows("Gen 1:3");
    assertNotNull(own.getCommentary(row));
    assertEquals(3, own.getCommentary(row).verse);
    assertEquals(-1, own.countRows("Gen 1:1"));
  }

  @Test
  public void hebrewAndGreekAreTransliterated() throws Exception {
    HebrewTransliterator hebrew = new HebrewTransliterator();
    // prepare is called before any conversion on this instance.
    hebrew.prepare();
    assertEquals("'\u0115l\u014dh\u00eem", hebrew.normalizeWords("\u05d0\u05b1\u05dc\u05b9\u05d4\u05b4\u05d9\u05dd"));
    assertEquals("'\u0115l\u00f3h\u00edm", hebrew.toAsciiRomanization("\u05d0\u05b1\u05dc\u05b9\u05d4\u05b4\u05d9\u05dd"));
    HebrewTransliterator greek = new HebrewTransliterator();
    // A second, reset instance handles the Greek text; transliterateVariant gives another spelling
    // of the same word.
    greek.resetState();
    assertEquals("theos Khristos", greek.transliterate("\u03b8\u03b5\u03cc\u03c2 \u03a7\u03c1\u03b9\u03c3\u03c4\u03cc\u03c2"));
    assertEquals("theosz", greek.transliterateVariant("\u03b8\u03b5\u03cc\u03c2"));
    // a table whose targets hold other sources: repeated passes decompose fully
    Transliterator forms = new Transliterator();
    forms.loadPresentationForms(false);
    // One presentation-form character expands to three code points.
    assertEquals("\u05e9\u05bc\u05c1", forms.transliterate("\ufb2c"));
    Transliterator letters = new Transliterator();
    letters.loadGreekLetters(false);
    // applyMappings and applyReverseMappings undo each other on this word.
    assertEquals("\u03bb\u03bf\u03b3\u03bf\u03c3", letters.applyMappings("logos"));
    assertEquals("logos", letters.applyReverseMappings("\u03bb\u03bf\u03b3\u03bf\u03c3"));
  }
}
