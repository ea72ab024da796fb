/*
 * Builds a Bible and a dictionary with the importer and reads them back through the file layer and
 * through the module classes. The Bible test first walks the chain of stores in the file, opening
 * each at the offset the previous one recorded. It then checks the entries, the row lookup by
 * reference, and long or non-Latin-1 properties. The dictionary test checks that entries given out
 * of order come back sorted by name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.SqlRowSet;

/** A module the importer built, read back: DataStoreFile tables written by RowWriter, read by StoreFileReader. */
public class DataStoreFileTest {
  /**
   * Mixed scripts, typographic quotes, digits and brackets, so any change to text encoding or
   * tokenising shows up in the read-back.
   */
  static final String[] VERSES = { "In the beginning God created the heaven and the earth.",
      "Kezdetben teremtette Isten az eget és a földet, ő szólt: „Legyen világosság!”",
      "Ἐν ἀρχῇ ἦν ὁ λόγος, 3 (three) words; [and] more...",
      "Next chapter, 12345 and 007." };

  @BeforeClass
  public static void start() throws Exception {
    Harness.start();
  }

  @Test
  public void builtBibleReadsBack() throws Exception {
    String text = "Gen 1:1 " + VERSES[0] + "\nGen 1:2 " + VERSES[1] + "\nGen 1:3 " + VERSES[2] + "\nGen 2:1 " + VERSES[3] + "\n";
    Map<String, String> props = Harness.props("BIBLE_TYPE", "ROUND");
    StringBuilder licence = new StringBuilder();
    for (int i = 0; i < 40; i++)
      licence.append("Licence line ").append(i).append(". ");
    // 40 pieces of 16 or 17 characters make about 670 characters, well past the 255-byte mark.
    props.put("LICENSE_TEXT", licence.toString()); // over 255 Latin-1 bytes
    props.put("MODULE_NAME", "Próba Biblia ő " + licence); // over 255 UTF-16 bytes
    File file = Harness.importModule(ModuleBuilder.BIBLE_TYPE, 5, "round.bbl", text, props, null);

    // the tables follow each other; the last one ends the file
    List<String> types = new ArrayList<String>();
    SqlRowSet table = null;
    do {
      // The first store starts at offset 0 and each later one at the offset its predecessor holds;
      // -1 marks the last.
      long offset = table == null ? 0 : table.backingFile.state.nextStoreOffset;
      table = new SqlRowSet();
      table.openFile(file.getPath(), offset);
      types.add((String) table.getProperty("DATASTORE_TYPE"));
    } while (table.backingFile.state.nextStoreOffset != -1);
    assertEquals("[WORD, ITEM, WORD_COUNT_INDEX, BIBLE_CHAPTER_INDEX]", types.toString());

    SwordBible bible = new DefaultSwordBible(file.getPath());
    assertEquals(4, bible.getEntryCount());
    for (int i = 0; i < VERSES.length; i++)
      assertEquals(VERSES[i], bible.getTextRange(i, 10000));
    // Rows count from 0 in text order, so Gen 2:1, the fourth verse, is row 3.
    assertEquals(3, bible.findRow(1, 2, 1));
    assertEquals(licence.toString(), bible.getProperty("LICENSE_TEXT"));
    assertEquals("Próba Biblia ő " + licence, bible.getProperty("MODULE_NAME"));
    assertEquals("ROUND", bible.getBibleType());
    bible.close();
  }

  @Test
  public void builtDictionaryReadsBack() throws Exception {
    // Given in the order bread, apple, cherry; the leading number does not become part of the
    // name.
    File file = Harness.importDictionary("ROUNDDICT", "2 bread: A food made of flour, water and yeast.\n"
        + "1 apple: A round fruit; „alma” in Hungarian.\n3 cherry: Cseresznye, ő.\n");
    Lexicon dictionary = new Lexicon(file.getPath());
    String entries = "";
    for (int i = 0; i < dictionary.getEntryCount(); i++)
      entries += dictionary.getNameAt(i) + "=" + dictionary.getTextRange(i, 10000) + "\n";
    assertEquals("apple=A round fruit; „alma” in Hungarian.\nbread=A food made of flour, water and yeast.\ncherry=Cseresznye, ő.\n", entries);
    dictionary.close();
  }
}
