/*
 * Checks the histories the program keeps: verses shown in the Bible panel, words looked up in a
 * dictionary, and search texts. The first test creates entries through the UI and reopens them
 * from the history dialogs and the search history popup. It then starts the program again with the
 * static caches cleared, so the histories are read back from their files. The second test writes a
 * verse history file directly and checks how HistoryManager merges new verses into today and
 * limits the number of days. rows and choose read and drive the tree inside HistoryDialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.SwingHelper;

/** The verse, word and search histories (HistoryDialog, HistoryManager and its files). */
public class HistoryTest {

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("KJV", "Gen 1:1 In the beginning God created the heaven and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void.\n"
        + "Gen 1:3 And God said, Let there be light: and there was light.\n", null);
    Harness.importDictionary("TINYDICT", "1 apple: A round fruit of a tree of the rose family.\n"
        + "2 bread: A food made of flour, water and yeast.\n");
    Harness.restart();
  }

  /** The texts of the history tree's rows (day, then its items), without HTML, one per line. */
  static String rows(JTree tree) throws Exception {
    // Every row is expanded first, because a collapsed day node hides its items from getRowCount.
    // The loop re-reads getRowCount on each pass, since each expansion adds rows below it.
    return Harness.edt(() -> {
      for (int i = 0; i < tree.getRowCount(); i++)
        tree.expandRow(i);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < tree.getRowCount(); i++)
        sb.append(tree.getPathForRow(i).getLastPathComponent().toString().replaceAll("<[^>]*>", "")).append('\n');
      return sb.toString();
    });
  }

  /** Opens the history dialog of the button, chooses the row holding text and presses Ok. */
  static String choose(java.awt.Container panel, String command, String text) throws Exception {
    // The click is queued with later instead of being run and awaited, so the test thread stays
    // free to wait for the dialog the click opens.
    Harness.later(Harness.button(panel, command)::doClick);
    HistoryDialog dialog = Harness.waitForWindow(HistoryDialog.class);
    JTree tree = Harness.edt(() -> (JTree) Harness.all(dialog).stream().filter(c -> c instanceof JTree).findFirst().get());
    String rows = rows(tree);
    // The row number is looked up in the same expanded list that the returned string was built
    // from, so the index matches the tree's rows.
    Harness.edt(() -> tree.setSelectionRow(java.util.Arrays.asList(rows.split("\n")).indexOf(text)));
    Harness.click(dialog, "Ok");
    Harness.waitFor("history dialog closed", () -> !dialog.isShowing());
    return rows;
  }

  @Test
  public void versesWordsAndSearchesAreListedByDayAndOpened() throws Exception {
    MainFrame panel = Harness.frame().mainView.textPanel;
    DictionaryPanel dictionary = Harness.frame().mainView.dictionaryPanel;
    Harness.edt(() -> dictionary.selectEntry("TINYDICT"));
    // Each lookup waits until the content starts with the word, so both words are in the history
    // before it is read.
    for (String word : new String[] { "apple", "bread" }) {
      Harness.edt(() -> dictionary.lookupField.setText(word));
      Harness.waitFor(word, () -> Harness.text(dictionary.contentPane).startsWith(word));
    }
    Harness.edt(() -> panel.searchPanel.searchField.setText("light"));
    Harness.click(panel.searchPanel.inputPanel, "DO_SEARCHING");
    Harness.idle();
    // Verses 1, 3 and 2 are shown in that order. The dialog lists the newest first, so today's day
    // is expected to read 1:2, 1:3, 1:1.
    for (int verse : new int[] { 1, 3, 2 })
      Harness.edt(() -> panel.showReference(1, 1, verse, null, null));
    Harness.edt(() -> dictionary.searchPanel.searchField.setText("fruit"));
    Harness.click(dictionary.searchPanel.inputPanel, "DO_SEARCHING");
    Harness.idle();

    // The day node's label is a date in the program's own date format, so the expected label is
    // built with the same format.
    String today = SwingHelper.getDateFormat().format(new Date());
    // The rows come back as they were before the choice, so they show the order produced by the
    // showReference calls above.
    String verses = choose(panel.mainPanel, "BIBLE_HISTORY", "Gen 1:1 / KJV");
    assertTrue(verses, verses.contains(today + "\nGen 1:2 / KJV\nGen 1:3 / KJV\nGen 1:1 / KJV\n"));
    // Choosing a row and pressing Ok makes the Bible panel show that verse.
    Harness.waitFor("Gen 1:1 shown", () -> panel.bibleTextPane.lastVerse.verse == 1);
    String words = choose(dictionary.mainPanel, "DICT_HISTORY", "apple / TINYDICT");
    // The words were looked up as apple and then bread, so bread is listed first.
    assertTrue(words, words.contains(today + "\nbread / TINYDICT\napple / TINYDICT\n"));
    Harness.waitFor("apple shown", () -> Harness.text(dictionary.contentPane).contains("round fruit"));
    // The search tab is brought forward and its field emptied, so the later assertion can only
    // pass if the popup puts "light" back.
    Harness.edt(() -> {
      JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, panel.searchPanel.inputPanel);
      tabs.setSelectedComponent(panel.searchPanel.inputPanel);
      panel.searchPanel.searchField.setText("");
    });
    Harness.click(panel.searchPanel.inputPanel, "SEARCH_HISTORY");
    Harness.popupItem("light");
    Harness.waitFor("search text back", () -> "light".equals(panel.searchPanel.searchField.getText()));

    Harness.close();
    // as in a new run of the program: the histories are read back from their files
    HighlightTextPane.highlightCache = HighlightTextPane.wordCache = SearchPanel.bibleCache = SearchPanel.dictCache = null;
    Harness.start();
    // Gen 1:1 was shown again by the first choice, so it now comes before Gen 1:2 and Gen 1:3 in
    // the reloaded day.
    verses = choose(Harness.frame().mainView.textPanel.mainPanel, "BIBLE_HISTORY", "Gen 1:2 / KJV");
    assertTrue(verses, verses.contains(today + "\nGen 1:1 / KJV\nGen 1:2 / KJV\nGen 1:3 / KJV\n"));
    // The first item of the first day in each search cache is the latest search: "light" in the
    // Bible panel and "fruit" in the dictionary. Both are checked in one string.
    assertEquals("light fruit", ((TreeItem) ((HistoryCategory) SearchPanel.bibleCache.entries.get(0)).items.get(0)).searchOptions.searchKeys
        + " " + ((TreeItem) ((HistoryCategory) SearchPanel.dictCache.entries.get(0)).items.get(0)).searchOptions.searchKeys);
  }

  @Test
  public void aDayKeepsEachVerseOnceNewestFirstAndTenDaysAreKept() throws Exception {
    // ten earlier days, each with Gen 1:1 (newest day first, as the file is written)
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<history>\n");
    // Each earlier day lies that many whole days (86400000 ms each) before now, so day1 is
    // yesterday and day10 is ten days back.
    for (int day = 1; day <= 10; day++) {
      String date = SwingHelper.formatDate(new Date(System.currentTimeMillis() - day * 86400000L));
      xml.append("<category name=\"day").append(day).append("\" date=\"").append(date).append("\">"
          + "<item bible_type=\"KJV\" book=\"1\" chapter=\"1\" verse=\"1\"/><item bible_type=\"KJV\" book=\"1\" chapter=\"1\" verse=\"2\"/></category>\n");
    }
    // HistoryManager(1) reads this file, as the next assertion shows by finding Gen 1:1 at the
    // top.
    File file = new File(BibleSession.instance.getConfigDir() + "sysHistoryBible.xml");
    Files.write(file.toPath(), xml.append("</history>\n").toString().getBytes(StandardCharsets.UTF_8));

    HistoryManager history = Harness.edt(() -> new HistoryManager(1));
    // The newest day written to the file has Gen 1:1 as its first item.
    assertEquals("Gen 1:1", ((TreeItem) ((HistoryCategory) history.entries.get(0)).items.get(0)).title());
    // Verses 1, 3 and 1 go into today. The repeated Gen 1:1 is kept only once, at the front, so
    // today reads "Gen 1:1 Gen 1:3".
    for (int verse : new int[] { 1, 3, 1 })
      history.addVerse(new Version(1, 1, verse, "KJV"), false);
    history.save();
    HistoryManager reloaded = Harness.edt(() -> new HistoryManager(1));
    StringBuilder days = new StringBuilder();
    for (Object category : reloaded.entries) {
      days.append(((HistoryCategory) category).name).append(':');
      for (Object item : ((HistoryCategory) category).items)
        days.append(' ').append(((TreeItem) item).title());
      days.append('\n');
    }
    String today = SwingHelper.getDateFormat().format(new Date());
    assertTrue(days.toString(), days.toString().startsWith(today + ": Gen 1:1 Gen 1:3\nday1: Gen 1:1 Gen 1:2\n"));
    // Today plus the ten written days would make eleven. Only ten are kept, so day10, the oldest,
    // is dropped and the list ends with day9.
    assertEquals(days.toString(), 10, reloaded.entries.size());
    assertTrue(days.toString(), days.toString().endsWith("day9: Gen 1:1 Gen 1:2\n"));
  }
}
