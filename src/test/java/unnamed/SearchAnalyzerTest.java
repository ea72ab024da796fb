/*
 * Tests the search analyzer window that opens from a Bible search's results panel. A seven-verse
 * Bible is imported once and the app restarted. Each test runs a query through the reader's search
 * panel and clicks the analyzer button. The tests read the analyzer's three trees as plain text by
 * clicking each tree's Copy button and taking the clipboard. They regroup a tree by driving its
 * Settings dialog. The helpers find buttons by tool tip, and a tree's number is the button's
 * position in the order Harness.all returns the components.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The search analyzer window, its three grouping trees, SearchOptionsDialog and the copy buttons. */
public class SearchAnalyzerTest {
  /**
   * Text panel of the restarted main window, shared by every test of the class.
   */
  static MainFrame reader;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", "Gen 1:1 In the beginning God created the heaven and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void.\n"
        + "Gen 1:3 And God said, Let there be light: and there was light.\n"
        + "Gen 1:4 And God saw the light, that it was good.\n"
        + "Mat 1:1 The book of the generation of Jesus Christ, the son of David.\n"
        + "Mat 1:2 Abraham begat Isaac; and Isaac begat Jacob; and the light shone.\n"
        + "Mat 1:3 And Judas begat Phares; and the lights.\n", null);
    // The restart comes after the import, so the window that is searched is the one started with
    // TINY already imported.
    reader = Harness.restart().mainView.textPanel;
  }

  /** Each test opens a new analyzer, with the trees' first grouping. */
  @Before
  public void newAnalyzer() throws Exception {
    // Disposing and clearing the previous analyzer means waitForWindow in the next test returns
    // the window that test opened.
    Harness.edt(() -> {
      if (BibleDiscovery.searchWindow != null)
        BibleDiscovery.searchWindow.dispose();
      BibleDiscovery.searchWindow = null;
    });
  }

  /**
   * Runs the query in the reader's search panel, then opens the analyzer on that search and waits
   * for its frame.
   */
  static SearchAnalyzerFrame analyze(String query) throws Exception {
    SearchPanel panel = reader.searchPanel;
    SearchTest.search(panel, query);
    Harness.click(panel.resultsPanel, "SEARCH_ANALYZER");
    return Harness.waitForWindow(SearchAnalyzerFrame.class);
  }

  static List<AbstractButton> buttons(SearchAnalyzerFrame frame, String toolTip) {
    List<AbstractButton> list = new ArrayList<AbstractButton>();
    // Buttons are kept in the order Harness.all yields them, and index 0, 1 or 2 in copy and group
    // relies on that order.
    for (Component c : Harness.all(frame))
      if (c instanceof AbstractButton && toolTip.equals(((AbstractButton) c).getToolTipText()))
        list.add((AbstractButton) c);
    return list;
  }

  /** The text that the copy button of tree 0, 1 or 2 puts on the clipboard. */
  static String copy(SearchAnalyzerFrame frame, int tree) throws Exception {
    Harness.edt(() -> buttons(frame, "Copy").get(tree).doClick());
    // Clipboard line ends are normalized to "\n" so the expected strings compare the same on every
    // platform.
    return Harness.edt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).replace("\r\n", "\n");
  }

  /** Regroups tree 0, 1 or 2 through its Settings button: levels, expanding level (1-4), sort order. */
  static void group(SearchAnalyzerFrame frame, int tree, int expand, String sort, String... levels) throws Exception {
    // Queued with later rather than edt, so the test thread is not held while the dialog is open
    // and can find it with waitForWindow.
    Harness.later(() -> buttons(frame, "Settings").get(tree).doClick());
    SearchOptionsDialog dialog = Harness.waitForWindow(SearchOptionsDialog.class);
    List<JComboBox> combos = new ArrayList<JComboBox>();
    for (Component c : Harness.all(dialog))
      if (c instanceof JComboBox)
        combos.add((JComboBox) c);
    // The first four combo boxes are the grouping levels, and unused ones are set to "". For
    // example, BOOK, VERSE fills combos 0 and 1 and clears 2 and 3. A STEM level brings up a
    // prompt that is answered with OK.
    for (int i = 0; i < 4; i++) {
      String level = i < levels.length ? levels[i] : "";
      int index = i;
      Harness.later(() -> combos.get(index).setSelectedItem(level));
      if ("STEM".equals(level))
        Harness.answer("OK");
      Harness.idle();
    }
    Harness.edt(() -> {
      // Combo 4 is the expanding level and combo 5 the sort order.
      combos.get(4).setSelectedItem(Integer.valueOf(expand));
      combos.get(5).setSelectedItem(sort);
    });
    Harness.click(dialog, "Ok");
    // Waiting for the dialog to close makes a following copy read the regrouped tree.
    Harness.waitFor("regrouped", () -> !dialog.isShowing());
  }

  @Test
  public void analyzerGroupsTheCurrentSearch() throws Exception {
    SearchAnalyzerFrame frame = analyze("light OR God");
    assertEquals("- Old Testament\n  - god; light\n- New Testament\n  - light; lights\n", copy(frame, 0));
    assertEquals("- Old Testament\n  - Gen\n- New Testament\n  - Mt\n", copy(frame, 1));
    assertEquals("- (Strong's number relation is absent)\n", copy(frame, 2));
    // the second tree by book and verse, two levels open, the verses with most hits first
    group(frame, 1, 2, "HIT", "BOOK", "VERSE");
    // HIT sort by hits per verse: Gen 1:3 has God, light and light (3), 1:4 has God and light (2),
    // and 1:1 has God (1). Mt 1:2 and 1:3 have one hit each.
    assertEquals("- Gen\n  - 3.; 4.; 1.\n- Mt\n  - 2.; 3.\n", copy(frame, 1));
    // a chosen group lists its verses in the analyzer's text
    Harness.edt(() -> frame.secondTree.setSelectionRow(1));
    Harness.waitFor("Gen shown", () -> Harness.text(frame.searchEngine.bibleTextPane).contains("In the beginning God"));
    assertEquals("Search: Gen     Hits: 3 row(s)", Harness.edt(() -> frame.messageLabel.getText()));
  }

  @Test
  public void wordAndStemGrouping() throws Exception {
    SearchAnalyzerFrame frame = analyze("light");
    // For "light" there are 5 hits in 4 verses: two in Gen 1:3 and one each in Gen 1:4, Mt 1:2 and
    // Mt 1:3 ("lights").
    assertEquals("All hits    (5 / 4)", Harness.edt(() -> frame.firstTree.getPathForRow(0).getLastPathComponent().toString()));
    // the punctuation after a word does not make another word
    group(frame, 0, 1, "NAME", "WORD");
    assertEquals("- light; lights\n", copy(frame, 0));
    // Exact "light", including "light:" with its colon, gives 4 hits in 3 verses. "lights" is its
    // own word.
    assertEquals("light    (4 / 3)", Harness.edt(() -> frame.firstTree.getPathForRow(1).getLastPathComponent().toString()));
    // a stem takes the forms that differ by a known ending
    group(frame, 0, 1, "NAME", "STEM", "BOOK");
    // STEM merges light and lights into one group.
    assertEquals("- light\n", copy(frame, 0));
  }

  @Test
  public void analyzeWordFromTheTextKeepsTheSearch() throws Exception {
    SearchPanel panel = reader.searchPanel;
    SearchTest.search(panel, "Isaac");
    SearchTest.popup(reader.bibleTextPane, "light", "Analyze word:  light");
    SearchAnalyzerFrame frame = Harness.waitForWindow(SearchAnalyzerFrame.class);
    // The tree covers every verse containing "light", not only the Isaac results, while the panel
    // below still shows the Isaac search.
    assertEquals("- Old Testament\n  - light\n- New Testament\n  - light; lights\n", copy(frame, 0));
    assertEquals("Mt 1:2  Abraham begat Isaac; and Isaac begat Jacob; and the light shone.\n", SearchTest.rows(panel));
    assertTrue(Harness.edt(() -> panel.resultsBorder.getTitle()).contains("(Isaac / TINY)"));
  }
}
