/*
 * Tests Bible and dictionary searching against a small imported Bible and dictionary. Part of it
 * goes through SearchPanel's UI: typing, buttons, text popups, the query builder, parameters and
 * history. Part builds BibleSearch objects directly on the reader's current SwordBible and lists
 * hits as book:chapter:verse, where Genesis is book 1 and Matthew book 40. The static reader, dict
 * and bible fields are set by restart(). One test calls restart() again mid-way, which replaces
 * them for every later test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.lang.reflect.Field;

import javax.swing.JTextField;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/** Bible search and dictionary search, and the query rules of BibleSearch and SearchPattern. */
public class SearchTest {
  /**
   * Set by restart() from the newly started main window, as are dict and bible.
   */
  static MainFrame reader;
  static DictionaryPanel dict;
  static SwordBible bible;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    // The last verse holds accented letters for the accent tests, and Gen 1:2 holds "darkness" for
    // the NOT and distance tests.
    Harness.importBible("TINY", "Gen 1:1 In the beginning God created the heaven and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void; and darkness was upon the face of the deep.\n"
        + "Gen 1:3 And God said, Let there be light: and there was light.\n"
        + "Gen 1:4 And God saw the light, that it was good.\n"
        + "Mat 1:1 The book of the generation of Jesus Christ, the son of David.\n"
        + "Mat 1:2 Abraham begat Isaac; and Isaac begat Jacob; and the light shone.\n"
        + "Mat 1:3 And Judas begat Phares; and \u00c9sa\u00fc loved the lights.\n", null);
    Harness.importDictionary("TINYDICT", "1 apple: A round fruit of a tree.\n2 bread: A food made of flour and water.\n"
        + "3 lamp: It gives light, so things are visible.\n");
    restart();
  }

  static void restart() throws Exception {
    BibleDiscovery frame = Harness.restart();
    reader = frame.mainView.textPanel;
    dict = frame.mainView.dictionaryPanel;
    // Read on the EDT, like every other Swing access in these helpers.
    bible = Harness.edt(() -> reader.getCurrentBible());
  }

  /** The rows of the result list, without markup, one per line. */
  static String rows(SearchPanel panel) throws Exception {
    return Harness.edt(() -> {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < panel.resultModel.getSize(); i++)
        sb.append(String.valueOf(panel.resultModel.getElementAt(i)).replaceAll("<[^>]*>", "").trim()).append('\n');
      return sb.toString();
    });
  }

  /** Types the query into the panel's field and presses Start search. */
  static void search(SearchPanel panel, String query) throws Exception {
    Harness.edt(() -> panel.searchField.setText(query));
    // Harness.idle afterwards lets the search and its UI updates finish before the caller reads
    // the results.
    Harness.click(panel.inputPanel, "DO_SEARCHING");
    Harness.idle();
  }

  /** The rows a search of the Bible finds, as "book:chapter:verse" separated by spaces. */
  static String hits(String query, SearchOptions options) throws Exception {
    return Harness.edt(() -> {
      // The search has run by the time the constructor returns, because its table is read right
      // after.
      BibleSearch s = new BibleSearch(null, true, bible, query, options);
      StringBuilder sb = new StringBuilder();
      // Each row becomes "book:chapter:verse", space separated. A search with no hits gives "".
      for (int i = 0; i < s.table.getRowCount2(); i++)
        sb.append(sb.length() == 0 ? "" : " ").append(s.table.getIntegerValue(i, "BOOK")).append(':')
            .append(s.table.getIntegerValue(i, "CHAPTER")).append(':').append(s.table.getIntegerValue(i, "VERSE"));
      return sb.toString();
    });
  }

  /**
   * A null argument keeps SearchOptions' default for that setting.
   */
  static SearchOptions options(String wordMode, String accentMode, String scope) {
    SearchOptions o = new SearchOptions();
    if (wordMode != null)
      o.wordMode = wordMode;
    if (accentMode != null)
      o.accentMode = accentMode;
    if (scope != null)
      o.scope = scope;
    return o;
  }

  /** Right-clicks the word in the pane and chooses the popup item that starts with item. */
  static void popup(HighlightTextPane pane, String word, String item) throws Exception {
    // Adding 1 to the word's offset puts the point inside the word rather than on its boundary.
    // Clicking one pixel right of it at mid-height hits that word.
    Rectangle r = Harness.edt(() -> pane.modelToView(Harness.text(pane).indexOf(word) + 1));
    Harness.mouse(pane, r.x + 1, r.y + r.height / 2, 3);
    Harness.popupItem(item);
  }

  static Color background(HighlightTextPane pane, int offset) throws Exception {
    // Returns the background attribute of the character element at the offset, which is how a
    // hit's highlight is checked.
    return Harness.edt(() -> StyleConstants.getBackground(((StyledDocument) pane.getDocument()).getCharacterElement(offset).getAttributes()));
  }

  static JTextField field(Object owner, String name) throws Exception {
    // getDeclaredField finds only fields declared on the owner's own class and throws
    // NoSuchFieldException if the name does not match.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return (JTextField) f.get(owner);
  }

  @Test
  public void bibleSearch() throws Exception {
    SearchPanel panel = reader.searchPanel;
    search(panel, "light");
    assertEquals("Gen 1:3  And God said, Let there be light: and there was light.\nGen 1:4  And God saw the light, that it was good.\n"
        + "Mt 1:2  Abraham begat Isaac; and Isaac begat Jacob; and the light shone.\nMt 1:3  And Judas begat Phares; and \u00c9sa\u00fc loved the lights.\n",
        rows(panel));
    assertEquals("Search results (light / TINY)", Harness.edt(() -> panel.resultsBorder.getTitle()));
    assertEquals(2, (int) Harness.edt(() -> reader.tabbedPane.getSelectedIndex()));
    // the first hit is selected and its passage shown with the hits marked; next / previous walk the hits
    String text = Harness.text(reader.bibleTextPane);
    assertTrue(text.contains("Let there be light"));
    // A hit has a yellow background while other words such as God have black.
    assertEquals(Color.yellow, background(reader.bibleTextPane, text.indexOf("light") + 1));
    assertEquals(Color.black, background(reader.bibleTextPane, text.indexOf("God") + 1));
    // Two Next clicks from the first hit (Gen 1:3) reach the third (Mt 1:2), and Previous then
    // returns to index 1.
    for (int i = 0; i < 2; i++)
      Harness.click(panel.resultsPanel, "SEARCH_FIND_NEXT");
    Harness.waitFor("third hit shown", () -> Harness.text(reader.bibleTextPane).contains("Abraham begat Isaac"));
    Harness.click(panel.resultsPanel, "SEARCH_FIND_PREV");
    Harness.waitFor("second hit shown", () -> panel.resultList.getSelectedIndex() == 1 && Harness.text(reader.bibleTextPane).contains("God saw the light"));
    // "Search Bible: word" from the text popup
    popup(reader.bibleTextPane, "God", "Search Bible:  God");
    // "God" occurs in Gen 1:1, 1:3 and 1:4, which gives 3 rows.
    Harness.waitFor("God searched", () -> "God".equals(panel.searchField.getText()) && panel.resultModel.getSize() == 3);
    assertTrue(rows(panel).startsWith("Gen 1:1  In the beginning God"));
  }

  @Test
  public void queryBuilderParametersHistoryAndEmptySearch() throws Exception {
    SearchPanel panel = reader.searchPanel;
    Harness.edt(() -> reader.tabbedPane.setSelectedIndex(1));
    Harness.click(panel.inputPanel, "SEARCH_HELP");
    FindResultsDialog builder = Harness.waitForWindow(FindResultsDialog.class);
    Harness.edt(() -> {
      field(builder, "allWordsField").setText("God, light");
      field(builder, "proximityField").setText("1");
      field(builder, "anyWordField").setText("saw said");
      field(builder, "excludeField").setText("darkness");
      field(builder, "phraseField").setText("the light");
    });
    // The builder joins the all-words field with "<VERSE n>AND" from the proximity field, then
    // adds the quoted phrase, the any-words group with OR and the excluded word with NOT.
    assertEquals("God <VERSE 1>AND light \"the light\" (saw OR said) NOT darkness", Harness.edt(() -> field(builder, "resultField").getText()));
    Harness.click(builder, "Start search");
    Harness.waitFor("builder search", () -> panel.searchField.getText().startsWith("God <VERSE 1>AND") && panel.resultModel.getSize() == 2);
    assertEquals("Gen 1:3", rows(panel).substring(0, 7));
    // the parameters narrow the scope to the New Testament
    Harness.edt(() -> reader.tabbedPane.setSelectedIndex(1));
    Harness.click(panel.inputPanel, "SEARCH_PARAMETERS");
    ParametersDialog parameters = Harness.waitForWindow(ParametersDialog.class);
    // The scope limits the next search to the New Testament: "light" gives Mt 1:2 and Mt 1:3.
    Harness.edt(() -> Harness.button(parameters, "New Testament").doClick());
    Harness.click(parameters, "Ok");
    Harness.waitFor("parameters closed", () -> !parameters.isShowing());
    search(panel, "light");
    assertEquals("Mt 1:2", rows(panel).substring(0, 6));
    assertEquals(2, (int) Harness.edt(() -> panel.resultModel.getSize()));
    // Options are reset directly so later searches are not limited to the New Testament.
    panel.searchOptions = new SearchOptions();
    // an empty field searches nothing
    search(panel, "");
    assertEquals("", rows(panel));
    // An empty query lists nothing but still titles the results with an empty query.
    assertEquals("Search results ( / TINY)", Harness.edt(() -> panel.resultsBorder.getTitle()));
    // the history keeps the searches, also after a restart; choosing one only fills the field
    restart();
    SearchPanel again = reader.searchPanel;
    Harness.edt(() -> reader.tabbedPane.setSelectedIndex(1));
    Harness.click(again.inputPanel, "SEARCH_HISTORY");
    // The history item is chosen by the start of its text. It fills the field without searching,
    // so the new panel's list stays empty.
    Harness.popupItem("God <VERSE 1>");
    Harness.waitFor("history text", () -> again.searchField.getText().equals("God <VERSE 1>AND light \"the light\" (saw OR said) NOT darkness"));
    assertEquals("", rows(again));
  }

  @Test
  public void dictionarySearch() throws Exception {
    SearchPanel panel = dict.searchPanel;
    Harness.edt(() -> {
      // The dictionary tab is chosen by its key, not by position.
      for (int i = 0; i < dict.dictTabs.getTabCount(); i++)
        if ("TINYDICT".equals(dict.getTabKey(i)))
          dict.dictTabs.setSelectedIndex(i);
    });
    search(panel, "flour OR visible");
    // "flour" is in the bread entry and "visible" in the lamp entry.
    assertEquals("bread\nlamp\n", rows(panel));
    Harness.edt(() -> panel.resultList.setSelectedIndex(0));
    Harness.waitFor("entry shown", () -> Harness.text(dict.contentPane).contains("A food made of flour and water."));
    assertEquals("bread", Harness.edt(() -> dict.lookupField.getText()));
    // The phrase occurs only in bread, which also contains "water", so NOT leaves no rows.
    search(panel, "\"made of\" NOT water");
    assertEquals("", rows(panel));
    // "Search dictionary: word" from the Bible text's popup
    Harness.edt(() -> reader.showReference(1, 1, 4, null, null));
    popup(reader.bibleTextPane, "light", "Search dictionary:  light");
    Harness.waitFor("light searched", () -> "light".equals(panel.searchField.getText()) && panel.resultModel.getSize() == 1);
    assertEquals("lamp\n", rows(panel));
  }

  @Test
  public void andOrNotPhraseAndDistance() throws Exception {
    SearchOptions o = new SearchOptions();
    // Juxtaposed terms act as AND, and ÉS, VAGY and NEM act as AND, OR and NOT.
    assertEquals("1:1:3 1:1:4", hits("God light", o));
    assertEquals("1:1:3 1:1:4", hits("God AND light", o));
    assertEquals("1:1:3 1:1:4", hits("God \u00c9S light", o));
    // God is in Gen 1:1, 1:3 and 1:4, and darkness is in 1:2.
    assertEquals("1:1:1 1:1:2 1:1:3 1:1:4", hits("God OR darkness", o));
    assertEquals("1:1:2 1:1:3 1:1:4 40:1:2 40:1:3", hits("light VAGY darkness", o));
    assertEquals("40:1:2 40:1:3", hits("light NOT God", o));
    assertEquals("40:1:2 40:1:3", hits("light NEM God", o));
    // Parentheses group first: God or Isaac gives Gen 1:3, 1:4, 1:1 and Mt 1:2, and only those
    // with light remain.
    assertEquals("1:1:3 1:1:4 40:1:2", hits("(God OR Isaac) light", o));
    // A leading NOT matches every verse without God.
    assertEquals("1:1:2 40:1:1 40:1:2 40:1:3", hits("NOT God", o));
    // a phrase: the words in this order, separators between them skipped
    assertEquals("1:1:4 40:1:2 40:1:3", hits("\"the light\"", o));
    assertEquals("1:1:4 40:1:3", hits("\"the light\" NOT shone", o));
    // <VERSE n>: hits of both sides within n verses (both verses listed); + only after, - only before
    assertEquals("1:1:1 1:1:2 1:1:3", hits("God <VERSE 1>& darkness", o));
    assertEquals("1:1:1 1:1:2 1:1:3", hits("God <VERSE 1>AND darkness", o));
    assertEquals("1:1:1 1:1:2", hits("God <VERSE +1>& darkness", o));
    assertEquals("1:1:2 1:1:3", hits("God <VERSE -1>& darkness", o));
    // a tag naming a loaded Bible binds the term to that Bible
    assertEquals("1:1:3 1:1:4 40:1:2 40:1:3", hits("<TINY> light", o));
  }

  @Test
  public void wordModesAccentsAndScope() throws Exception {
    assertEquals("1:1:3 1:1:4 40:1:2 40:1:3", hits("light", new SearchOptions()));
    // WORDEXACT drops Mt 1:3, whose only form is "lights".
    assertEquals("1:1:3 1:1:4 40:1:2", hits("light", options("WORDEXACT", null, null)));
    assertEquals("", hits("ight", new SearchOptions()));
    assertEquals("1:1:3 1:1:4 40:1:2 40:1:3", hits("ight", options("WORDPORTION", null, null)));
    // The wildcard matches "lights" only, in Mt 1:3.
    assertEquals("40:1:3", hits("light*s", new SearchOptions()));
    // accents count unless the search is without them
    assertEquals("", hits("Esau", new SearchOptions()));
    assertEquals("40:1:3", hits("\u00c9sa\u00fc", new SearchOptions()));
    assertEquals("40:1:3", hits("esau", options(null, "WITHOUTACCENTS", null)));
    // Stripping removes the accents and also the apostrophe.
    assertEquals("Esaus", BibleSearch.stripAccents("\u00c9sa\u00fc's"));
    assertEquals("ANAOOU", BibleSearch.stripAccents("\u0100n\u0103\u0151\u00d6\u0171").toUpperCase());
    // the testaments split at Matthew 1
    assertEquals("1:1:3 1:1:4", hits("light", options(null, null, "OLD")));
    assertEquals("40:1:2 40:1:3", hits("light", options(null, null, "NEW")));
  }

  @Test
  public void searchPattern() throws Exception {
    SearchPattern p = new SearchPattern("LOV");
    p.pattern = app.ui.SwingHelper.compilePattern("LOV.*");
    // Literal runs of the regex are kept and the rest becomes %, with % added at both ends.
    // "LOV.*" gives "%LOV%".
    assertEquals("%LOV%", p.toLikePattern());
    assertTrue(p.matches("LOVELY"));
    // GLOVE fails because the match must start at the beginning of the text.
    assertTrue(!p.matches("GLOVE"));
    p.pattern = app.ui.SwingHelper.compilePattern("^A.B+C?$");
    assertEquals("%A%B%C%", p.toLikePattern());
    // transformText upper-cases and keeps accents unless the options ask for search without them.
    assertEquals("\u00c9SA\u00dc", SearchPattern.transformText(new SearchOptions(), "\u00c9sa\u00fc", false, false));
    assertEquals("ESAU", SearchPattern.transformText(options(null, "WITHOUTACCENTS", null), "\u00c9sa\u00fc", false, false));
  }

  @Test
  public void rejectedQueries() throws Exception {
    // The queries are an unclosed parenthesis, a tag with an extra word and a doubled operator.
    // Each must throw with the query in its message.
    for (String query : new String[] { "(God", "<TINY God> light", "God & & light" })
      try {
        hits(query, new SearchOptions());
        fail("accepted: " + query);
      }
      catch (IllegalArgumentException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("Expression: " + query));
      }
    // in the panel the error is shown and the last search stays
    SearchPanel panel = reader.searchPanel;
    search(panel, "Isaac");
    // The failed search shows an error dialog, while the Isaac results and currentSearch stay
    // unchanged.
    search(panel, "(God");
    Dialog error = Harness.waitForDialog("Expression: (God");
    Harness.click(error, "OK");
    assertEquals("Mt 1:2  Abraham begat Isaac; and Isaac begat Jacob; and the light shone.\n", rows(panel));
    assertEquals("Isaac", Harness.edt(() -> panel.currentSearch.query));
  }
}
