/*
 * Exercises the main reading panel on three Bibles and a dictionary imported in the class setup:
 * an English text, a German text with Strong's numbers, morphology and a footnote, and a two-verse
 * Hebrew text. The tests cover reopening the last passage after a restart, the navigation
 * controls, the display toggles and the user properties they store, book limits, the parallel and
 * compare tabs, extra text windows, and highlighting with quick bookmarks. All tests share the
 * static panel, which each restart replaces, and each one selects its own Bible and passage before
 * checking.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/** The reading panel's jobs, on Bibles built by the program's importer. */
public class ReaderTest {
  /**
   * Seven verses across Genesis 1 and 2, Exodus 1 and Matthew 1, so navigation can cross chapters
   * and books and the module ends at book 40.
   */
  static final String ENG = "Gen 1:1 In the beginning God created the heaven and the earth.\n"
      + "Gen 1:2 And the earth was without form, and void.\n"
      + "Gen 1:3 And God said, Let there be light: and there was light.\n"
      + "Gen 2:1 Thus the heavens and the earth were finished.\n"
      + "Gen 2:2 And on the seventh day God ended his work.\n"
      + "Exo 1:1 Now these are the names of the children of Israel.\n"
      + "Mat 1:1 The book of the generation of Jesus Christ.\n";
  /** Strong's numbers <..>, morphology (..), footnotes {..}. */
  static final String GER = "Gen 1:1 Am Anfang<H7225> schuf<H1254> (V-QAL) Gott<H430> Himmel und Erde.{Randnote}\n"
      + "Gen 1:2 Und die Erde war wuest und leer.\n"
      + "Gen 1:3 Und Gott sprach: Es werde Licht!\n"
      + "Gen 2:1 So wurden vollendet Himmel und Erde.\n"
      + "Gen 2:2 Und so vollendete Gott am siebenten Tage.\n"
      + "Exo 1:1 Dies sind die Namen der Soehne Israels.\n"
      + "Mat 1:1 Dies ist das Buch von der Geschichte Jesu Christi.\n";

  static MainFrame panel;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("ENG", ENG, null);
    // The three code pairs tell the importer which brackets mark Strong's numbers, morphology and
    // footnotes in GER's lines.
    Harness.importBible("GER", GER, b -> {
      b.wordNumberCodes = "<>";
      b.morphCodes = "()";
      b.footnoteCodes = "{}";
    });
    // The Hebrew module is built by importModule with its type and the language he set in the
    // properties. Its two verses cover only Gen 1:1 and 1:2.
    Map<String, String> hebrew = Harness.props("BIBLE_TYPE", "HEB");
    hebrew.put("LANGUAGE", "he");
    Harness.importModule(ModuleBuilder.BIBLE_TYPE, 5, "heb.bbl", "Gen 1:1 \u05d1\u05bc\u05b0\u05e8\u05b5\u05d0\u05e9\u05b4\u0591\u05d9\u05ea \u05d1\u05bc\u05b8\u05e8\u05b8\u05a3\u05d0 \u05d0\u05b1\u05dc\u05b9\u05d4\u05b4\u05d9\u05dd\n"
        + "Gen 1:2 \u05d5\u05b0\u05d4\u05b8\u05d0\u05b8\u0596\u05e8\u05b6\u05e5\n", hebrew, null);
    Harness.importDictionary("DICT", "1 light: That which makes things visible.\n2 work: Labour done.\n");
    // restart returns the new frame, and every test that restarts takes panel from it again.
    panel = Harness.restart().mainView.textPanel;
  }

  static String text() {
    return text(panel.bibleTextPane);
  }

  /** The pane's text; the HTML (parallel, compare) panes write a no-break space after the reference. */
  static String text(javax.swing.text.JTextComponent pane) {
    return Harness.text(pane).replace('\u00a0', ' ');
  }

  static void go(String reference) throws Exception {
    Harness.edt(() -> {
      // Setting the field and posting its action event acts like typing a reference and pressing
      // Enter.
      panel.referenceField.setText(reference);
      panel.referenceField.postActionEvent();
    });
  }

  static void press(javax.swing.AbstractButton button) throws Exception {
    // doClick(0) presses the button with no press delay.
    Harness.edt(() -> button.doClick(0));
  }

  /** Start and last passage: the passage shown at close is shown again after a restart. */
  @Test
  public void startOpensLastPassage() throws Exception {
    Harness.edt(() -> panel.selectTab("GER"));
    go("Gen 2:2");
    // The reading pane puts two spaces between the reference and the verse text.
    assertTrue(text(), text().contains("Gen 2:2  Und so vollendete Gott"));
    // After the restart the status names Gen 2:2, but the pane holds the whole chapter, so both
    // verses of Gen 2 appear.
    panel = Harness.restart().mainView.textPanel;
    assertEquals("GER", panel.getCurrentBible().getBibleType());
    assertEquals(" Gen 2:2", panel.statusLabel.getText());
    assertTrue(text(), text().contains("Gen 2:1  So wurden vollendet") && text().contains("Gen 2:2  Und so vollendete"));
  }

  /** Tree, reference field, previous/next chapter and verse, back/forward and their lists, verse chooser. */
  @Test
  public void navigate() throws Exception {
    Harness.edt(() -> panel.selectTab("ENG"));
    Harness.edt(() -> {
      JTree tree = (JTree) Harness.all(panel.mainPanel).stream().filter(c -> c instanceof NavigationTree).findFirst().get();
      Object root = tree.getModel().getRoot(), genesis = tree.getModel().getChild(root, 0);
      // The path is root, Genesis, then child 1 of Genesis, which is chapter 2. Selecting it is
      // enough to show that chapter, and the text starts with a newline before Gen 2:1.
      tree.setSelectionPath(new TreePath(new Object[] { root, genesis, tree.getModel().getChild(genesis, 1) }));
    });
    assertTrue(text(), text().startsWith("\nGen 2:1  Thus the heavens"));
    go("Gen 1:2");
    assertEquals(" Gen 1:2", panel.statusLabel.getText());
    assertTrue(text(), text().contains("Gen 1:2  And the earth was without form"));
    // Text that is not a reference leaves the status, and so the passage, unchanged. A chapter
    // beyond the book gives the missing-verse message instead.
    go("no reference here");
    assertEquals(" Gen 1:2", panel.statusLabel.getText());
    go("Gen 50:1");
    assertEquals("This version does not contain this verse.", text());
    go("Exo 1:1");
    // Previous verse from Exo 1:1 crosses the book boundary to Gen 2:2, the last verse the module
    // holds before it. Previous chapter from there goes to Gen 1:1, the first verse of the
    // chapter.
    press(panel.previousVerseButton);
    assertEquals(" Gen 2:2", panel.statusLabel.getText());
    press(panel.previousChapterButton);
    assertEquals(" Gen 1:1", panel.statusLabel.getText());
    press(panel.nextVerseButton);
    assertEquals(" Gen 1:2", panel.statusLabel.getText());
    press(panel.nextChapterButton);
    assertEquals(" Gen 2:1", panel.statusLabel.getText());
    // stepping by chapter or verse keeps the history: back goes from Exo 1:1 to Gen 1:2
    press(panel.previousReferenceButton);
    assertEquals(" Gen 1:2", panel.statusLabel.getText());
    press(panel.nextReferenceButton);
    // The status shows the book as Ex, although it was typed as Exo.
    assertEquals(" Ex 1:1", panel.statusLabel.getText());
    // The back and forward list buttons open popups whose items are reference labels, and choosing
    // an item jumps to that reference.
    Harness.later(() -> panel.previousReferencesButton.doClick(0));
    Harness.popupItem("Gen 2:1");
    Harness.waitFor("Gen 2:1 from the back list", () -> " Gen 2:1".equals(panel.statusLabel.getText()));
    Harness.later(() -> panel.nextReferencesButton.doClick(0));
    Harness.popupItem("Ex 1:1");
    Harness.waitFor("Exo 1:1 from the forward list", () -> " Ex 1:1".equals(panel.statusLabel.getText()));
    Harness.later(() -> panel.verseChooserButton.doClick(0));
    VerseChooserDialog chooser = Harness.waitForWindow(VerseChooserDialog.class);
    List<JList> lists = Harness.all(chooser).stream().filter(c -> c instanceof JList).map(c -> (JList) c).collect(Collectors.toList());
    Harness.edt(() -> {
      // Index 0 in the first list and index 1 in the third and fourth lists select Gen 2:2, as the
      // wait below confirms.
      lists.get(0).setSelectedIndex(0);
      lists.get(2).setSelectedIndex(1);
      lists.get(3).setSelectedIndex(1);
    });
    Harness.click(chooser, "Ok");
    Harness.waitFor("Gen 2:2 from the verse chooser", () -> " Gen 2:2".equals(panel.statusLabel.getText()));
    assertTrue(text(), text().contains("Gen 2:2  And on the seventh day"));
  }

  /** The settings popup toggles and the View menu's on/off commands change the text and the settings. */
  @Test
  public void displayOptions() throws Exception {
    Harness.edt(() -> panel.selectTab("GER"));
    go("Gen 1:1");
    // By default the footnote text is shown inline after the verse, while Strong's numbers and
    // morphology are hidden.
    assertTrue(text(), text().contains("Am Anfang schuf Gott Himmel und Erde. Randnote"));
    setting("Turn on/off Strong's number displaying");
    // Strong's numbers appear as digits joined to the words, without the H used in the source.
    Harness.waitFor("Strong's numbers", () -> text().contains("Anfang7225 schuf1254 Gott430"));
    assertEquals("YES", BibleSession.instance.userProps.getProperty("DISPLAY_STRONG_NUMBERS"));
    setting("Turn on/off morphological tags displaying");
    Harness.waitFor("morphology", () -> text().contains("V-QAL"));
    // A mouse event one pixel inside the V-QAL tag, at mid height, is used to ask for the tooltip
    // both before and after bubble help is turned off.
    java.awt.Rectangle tag = Harness.edt(() -> panel.bibleTextPane.modelToView(text().indexOf("V-QAL") + 1));
    java.awt.event.MouseEvent over = new java.awt.event.MouseEvent(panel.bibleTextPane, 0, 0, 0, tag.x + 1, tag.y + tag.height / 2, 0, false);
    assertTrue("bubble help", Harness.edt(() -> panel.bibleTextPane.getToolTipText(over)) != null);
    Harness.menu("View", "Bubble help", "Turn off");
    Harness.idle();
    assertEquals(null, Harness.edt(() -> panel.bibleTextPane.getToolTipText(over)));
    assertEquals("NO", BibleSession.instance.userProps.getProperty("DISPLAY_READER_BUBBLE"));
    Harness.menu("View", "Footnotes", "Turn off");
    Harness.waitFor("no footnote", () -> !text().contains("Randnote"));
    assertEquals("NO", BibleSession.instance.userProps.getProperty("DISPLAY_READER_FOOTNOTE"));
    Harness.menu("View", "Strong's numbers", "Turn off");
    Harness.waitFor("no Strong's numbers", () -> text().contains("Am Anfang schuf"));
    Harness.menu("View", "Morphological tags", "Turn off");
    Harness.menu("View", "Footnotes", "Turn on");
    // Turning morphology off and footnotes on must bring the footnote back with no tag left.
    Harness.waitFor("footnote again", () -> text().contains("Erde. Randnote") && !text().contains("V-QAL"));

    hebrew();
    // The text still holds the first cantillation mark. The regex, whose (?s) lets .* span line
    // breaks, requires the transliteration followed by at least two more words.
    assertTrue(text(), text().contains("\u0591") && text().matches("(?s).*b\u0259r\u0113'\\S* \\S+ \\S+\\s.*"));
    Harness.menu("View", "Hebrew cantillation marks", "Turn off");
    Harness.waitFor("no cantillation marks", () -> !text().contains("\u0591") && text().contains("\u05d1\u05bc\u05b0\u05e8\u05b5\u05d0\u05e9\u05b4\u05d9\u05ea"));
    setting("Turn on/off transliteration displaying");
    Harness.waitFor("no transliteration", () -> !text().contains("b\u0259r\u0113'"));
    assertEquals("NO", BibleSession.instance.userProps.getProperty("DISPLAY_BIBLE_HEBREW_TRANSLITERATION"));

    // The zoom-in button raises the verse font size by exactly one.
    int size = StyleConstants.getFontSize(panel.verseTextStyle);
    press(panel.zoomInButton);
    assertEquals(size + 1, StyleConstants.getFontSize(panel.verseTextStyle));
    int orientation = Harness.frame().mainView.splitPane.getOrientation();
    setting("Window layout");
    Harness.waitFor("other layout", () -> Harness.frame().mainView.splitPane.getOrientation() != orientation);
    // Switching the window layout changes the split pane's orientation and stores NO under
    // DISPLAY_BIBLE_PLACE_ORIGINAL.
    assertEquals("NO", BibleSession.instance.userProps.getProperty("DISPLAY_BIBLE_PLACE_ORIGINAL"));
    javax.swing.AbstractButton faster = Harness.button(panel.mainPanel, "Increase scrolling speed");
    // The scroll toggle shows the speed button while scrolling and hides it when pressed again.
    press(Harness.button(panel.mainPanel, "DISPLAY_BIBLE_SCROLL"));
    assertTrue("scrolling", faster.isVisible());
    press(Harness.button(panel.mainPanel, "DISPLAY_BIBLE_SCROLL"));
    assertFalse("scrolling stopped", faster.isVisible());
  }

  /** Selects the Hebrew Bible; its first showing in a session brings a notice on the pronunciation: OK. */
  static void hebrew() throws Exception {
    Harness.later(() -> panel.selectTab("HEB"));
    // Each poll clicks OK on any notice that is showing, and returns true only when HEB is current
    // and that poll found no notice. A poll that closes the notice therefore fails, and the next
    // one succeeds.
    Harness.waitFor("HEB", () -> {
      javax.swing.JDialog notice = Harness.showing(javax.swing.JDialog.class);
      if (notice != null && Harness.button(notice, "OK") != null)
        Harness.button(notice, "OK").doClick(0);
      return "HEB".equals(panel.getCurrentBible().getBibleType()) && notice == null;
    });
  }

  /** A module's books and chapters bound what is shown: the verse is clamped, a missing book is answered. */
  @Test
  public void bookLimitsAndChapterCounts() throws Exception {
    SwordBible eng = BibleSession.instance.getBibleByName("ENG");
    // ENG holds books 1 to 40 and only two chapters of Genesis, with three verses and two verses.
    assertEquals(1, eng.getFirstBook());
    assertEquals(40, eng.getLastBook());
    assertEquals(2, eng.getLastChapter(1));
    assertEquals(3, eng.getChapterRowCount(1, 1));
    assertEquals(2, eng.getChapterRowCount(1, 2));
    Harness.edt(() -> panel.selectTab("ENG"));
    // Gen 1 has no verse 9, so the shown verse is clamped to the chapter's last verse, Gen 1:3.
    Harness.edt(() -> panel.showReference(1, 1, 9, null, null));
    assertEquals(" Gen 1:3", panel.statusLabel.getText());
    go("Lev 1:1");
    assertEquals("This version does not contain this verse.", text());
    hebrew();
    go("Mat 1:1");
    // HEB has no New Testament book, so Matthew brings the Old-Testament-only message and not the
    // missing-verse one.
    assertEquals("This translation is an Old Testament only.", text());
    JTree tree = Harness.edt(() -> (JTree) Harness.all(panel.mainPanel).stream().filter(c -> c instanceof NavigationTree).findFirst().get());
    Object root = tree.getModel().getRoot();
    // The tree lists the full 66-book canon with its chapter counts, 50 for Genesis and 22 for the
    // last book, whatever the module holds.
    assertEquals(66, tree.getModel().getChildCount(root));
    assertEquals(50, tree.getModel().getChildCount(tree.getModel().getChild(root, 0)));
    assertEquals(22, tree.getModel().getChildCount(tree.getModel().getChild(root, 65)));
  }

  static void setting(String item) throws Exception {
    // Opens the reader's settings popup and picks the item with that text.
    Harness.later(() -> Harness.button(panel.mainPanel, "Settings (Turn off/Turn on)").doClick(0));
    Harness.popupItem(item);
  }

  /** The parallel tab shows the same verses of up to four Bibles side by side, the compare tab one under the other. */
  @Test
  public void parallelAndCompare() throws Exception {
    Harness.edt(() -> panel.selectTab("ENG"));
    go("Gen 1:2");
    Harness.edt(() -> {
      // After the Bible tabs, the last tab is Parallel and the one before it is Compare. The three
      // translation boxes get ENG, GER and HEB.
      panel.bookTabs.setSelectedIndex(panel.bookTabs.getTabCount() - 1);
      panel.primaryTranslationBox.setSelectedItem("ENG");
      panel.secondaryTranslationBox.setSelectedItem("GER");
      panel.thirdTranslationBox.setSelectedItem("HEB");
    });
    for (String row : new String[] { "\nENG\nGER\nHEB\n", "\nGen 1:2  And the earth was without form",
        "\nGen 1:2  Und die Erde war wuest", "\nGen 1:2  \u05d5\u05b0\u05d4" })
      assertTrue(row + " in " + text(), text().contains(row));
    Harness.edt(() -> panel.bookTabs.setSelectedIndex(panel.bookTabs.getTabCount() - 2));
    // Compare lists rows labelled by module. ENG and GER show their Gen 1:3, while HEB, which
    // holds nothing past Gen 1:2, shows its Gen 1:2.
    for (String row : new String[] { "\nGen 1:3 (ENG)  And God said", "\nGen 1:3 (GER)  Und Gott sprach", "\nGen 1:2 (HEB)  \u05d5\u05b0\u05d4" })
      assertTrue(row + " in " + text(), text().contains(row));
  }

  /** New Bible and dictionary windows from the File menu (one verse / one chapter there), and a middle click on a verse. */
  @Test
  public void textWindows() throws Exception {
    Harness.edt(() -> panel.selectTab("ENG"));
    go("Gen 2:1");
    Harness.menu("File", "New Bible window");
    TextWindow bible = Harness.waitForWindow(TextWindow.class);
    // A new Bible window opens at the passage the main panel shows and labels each verse with its
    // module.
    Harness.waitFor("Gen 2:1 in the Bible window", () -> text(bible.bibleView.bibleTextPane).contains("Gen 2:1 (ENG)  Thus the heavens"));
    Harness.later(() -> bible.bibleView.displayModeButton.doClick(0));
    Harness.popupItem("Display one verse in Bible panel");
    // In one-verse mode Gen 2:2 disappears and only Gen 2:1 is left; one-chapter mode brings Gen
    // 2:2 back.
    Harness.waitFor("one verse", () -> !text(bible.bibleView.bibleTextPane).contains("Gen 2:2"));
    assertTrue(text(bible.bibleView.bibleTextPane).contains("Gen 2:1 (ENG)  Thus the heavens"));
    Harness.later(() -> bible.bibleView.displayModeButton.doClick(0));
    Harness.popupItem("Display one chapter in Bible panel");
    Harness.waitFor("the chapter", () -> text(bible.bibleView.bibleTextPane).contains("Gen 2:2 (ENG)  And on the seventh day"));
    DictionaryPanel dictionaries = Harness.frame().mainView.dictionaryPanel;
    Harness.edt(() -> {
      dictionaries.selectEntry("DICT");
      dictionaries.lookupField.setText("light");
    });
    Harness.waitFor("light in the dictionary panel", () -> Harness.text(dictionaries.contentPane).contains("makes things visible"));
    Harness.menu("File", "New dictionary window");
    // The new dictionary window is told apart from the Bible window by identity, and it shows the
    // entry looked up in the dictionary panel.
    Harness.waitFor("dictionary window", () -> Harness.showing(TextWindow.class) != bible);
    TextWindow dictionary = Harness.showing(TextWindow.class);
    Harness.waitFor("light in the dictionary window", () -> Harness.text(dictionary.dictView.contentPane).contains("makes things visible"));
    int offset = text().indexOf("Gen 2:2");
    java.awt.Rectangle r = Harness.edt(() -> panel.bibleTextPane.modelToView(offset + 10));
    // A middle click ten characters into Gen 2:2 opens a third window at that verse, and its
    // lastVerse records verse 2.
    Harness.mouse(panel.bibleTextPane, r.x, r.y + r.height / 2, 2);
    Harness.waitFor("third window", () -> Harness.showing(TextWindow.class) != dictionary);
    MainFrame clicked = Harness.showing(TextWindow.class).bibleView;
    Harness.waitFor("Gen 2:2 in the new window", () -> text(clicked.bibleTextPane).contains("Gen 2:2 (ENG)  And on the seventh day"));
    assertEquals(2, clicked.bibleTextPane.lastVerse.verse);
  }

  /** Highlighting shows at once and after a restart; quick bookmarks from the popup and the keys. */
  @Test
  public void highlightsAndQuickBookmarks() throws Exception {
    Harness.edt(() -> panel.selectTab("ENG"));
    go("Gen 1:1");
    int offset = text().indexOf("Let there be light");
    for (javax.swing.AbstractButton style : new javax.swing.AbstractButton[] { panel.boldButton, panel.italicButton, panel.highlightBgColorButton }) {
      // The same nine characters, "Let there", are selected again before each of the bold, italic
      // and background buttons.
      Harness.edt(() -> panel.bibleTextPane.select(offset, offset + 9));
      press(style);
    }
    assertHighlighted(offset);
    java.awt.Rectangle r = Harness.edt(() -> panel.bibleTextPane.modelToView(offset + 1));
    Harness.mouse(panel.bibleTextPane, r.x, r.y + r.height / 2, 3);
    // Quick bookmark 1 is empty and shown as --. Choosing it stores the right-clicked verse, Gen
    // 1:3, under QUICK_BOOKMARK_BIBLE_1.
    Harness.popupItem("1: -- (Crtl-Shift-1)");
    Harness.waitFor("bookmark 1", () -> "Gen 1:3".equals(BibleSession.instance.userProps.getProperty("QUICK_BOOKMARK_BIBLE_1")));
    go("Ex 1:1");
    // Ctrl+Shift+2 stores Ex 1:1 in slot 2. Then, from Gen 2:1, Alt+1 jumps to slot 1 and Ctrl+2
    // jumps to slot 2.
    Harness.key(panel.bibleTextPane, KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    go("Gen 2:1");
    Harness.key(panel.bibleTextPane, KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK);
    assertEquals(" Gen 1:3", panel.statusLabel.getText());
    Harness.key(panel.bibleTextPane, KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK);
    assertEquals(" Ex 1:1", panel.statusLabel.getText());
    Harness.mouse(panel.bibleTextPane, r.x, r.y, 3);
    // The popup now labels slot 1 with its verse, and choosing it jumps there.
    Harness.popupItem("1: Gen 1:3");
    Harness.waitFor("bookmark 1 from the popup", () -> " Gen 1:3".equals(panel.statusLabel.getText()));

    // After the restart the formatting must still show on the same words.
    panel = Harness.restart().mainView.textPanel;
    Harness.edt(() -> panel.selectTab("ENG"));
    go("Gen 1:3");
    assertHighlighted(text().indexOf("Let there be light"));
  }

  /**
   * Each of the nine characters from offset must be bold, italic and on the highlight colour.
   * offset + 10, one past the space that follows, must not be bold, which shows the style did not
   * spread.
   */
  static void assertHighlighted(int offset) {
    StyledDocument document = (StyledDocument) panel.bibleTextPane.getDocument();
    for (int i = offset; i < offset + 9; i++) {
      AttributeSet a = document.getCharacterElement(i).getAttributes();
      assertTrue("bold, italic, background at " + i + ": " + a, StyleConstants.isBold(a) && StyleConstants.isItalic(a)
          && new java.awt.Color(0xffdcb8).equals(a.getAttribute(StyleConstants.Background)));
    }
    assertFalse(StyleConstants.isBold(document.getCharacterElement(offset + 10).getAttributes()));
  }
}
