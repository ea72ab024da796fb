/*
 * Tests Dictionary used as a personal SQLite study database. Each test creates a new MyNote.db in
 * a temporary folder and initializes it with the name MyNote, the path NOTE and COMMENTARY=false.
 * The tests cover entries with content, renames, deletes and transactions, categories and their
 * links to entries, and ordered verse lists with commentary lookup by verse. One test reopens the
 * file with the one-argument constructor to check that the changes were written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.ui.ScopedMap;
import app.ui.SqlRowSet;

/** The personal databases (MyBookmark.db, MyNote.db, MyCommentary.db): entries, categories and verses in SQLite. */
public class StudyDatabaseTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String path;
  private Dictionary db;

  @Before
  public void create() throws Exception {
    path = new File(folder.getRoot(), "MyNote.db").getPath();
    // A new file for each test, so ids and counts start from an empty database.
    db = new Dictionary(path, true);
    ScopedMap props = new ScopedMap();
    props.put("COMMENTARY", "false");
    db.initDatabase("MyNote", "NOTE", props);
  }

  /** The names of the entries in list order (list row -> item id -> name). */
  private String list() {
    StringBuilder sb = new StringBuilder();
    // getEntryIndex maps a list row to an item id, and getEntryAt maps the id to its record.
    for (int row = 0; row < db.getEntryCount(); row++)
      sb.append(db.getEntryAt(db.getEntryIndex(row)).getText()).append(' ');
    return sb.toString().trim();
  }

  @Test
  public void entriesAreCreatedChangedDeletedAndReadBack() throws Exception {
    // Id 0 with true creates an entry and returns its id. With false nothing is created and -1
    // comes back, so the list stays "apple pear".
    int pear = db.saveItem(0, "pear", -1, true);
    int apple = db.saveItem(0, "apple", -1, true);
    assertEquals(-1, db.saveItem(0, "fig", -1, false));
    db.saveItemContent(apple, "first");
    // Saving content again replaces it, so one item_content row holding "second" is read back.
    db.saveItemContent(apple, "second");
    assertEquals("apple pear", list());
    assertEquals(1, db.getLength(pear));
    // Saving under an existing id renames that entry.
    db.saveItem(apple, "quince", -1, true);
    assertEquals("pear quince", list());
    assertEquals(0, db.getLength(pear));
    // The second argument is an id to exclude: quince belongs to apple, so excluding apple finds
    // -1.
    assertEquals(-1, db.findItemId("quince", apple));
    assertEquals(apple, db.findItemId("quince", pear));
    assertEquals(apple, db.countRows("QUI"));

    // The rollback discards "lost" and the commit keeps the delete of pear, so only quince is read
    // back.
    db.beginTransaction();
    db.saveItem(0, "lost", -1, true);
    db.rollbackTransaction();
    db.beginTransaction();
    db.deleteItem(pear, true);
    db.commitTransaction();

    // read back through a second connection to the file, as the next start opens it
    db = new Dictionary(path);
    assertEquals("MyNote NOTE false", db.getName() + " " + db.getPath() + " " + db.getProperty("COMMENTARY"));
    assertEquals("quince", list());
    assertEquals("second", ((ItemRecord) db.getEntryAt(apple)).getWords());
    assertEquals(1, db.query("SELECT count(*) FROM item_content").getIntegerCell(0, 0).intValue());
  }

  @Test
  public void categoriesAreSavedLinkedOnceAndGoWithTheirEntry() throws Exception {
    assertEquals(0, db.getMaxId());
    // Id 0 creates a category. Saving with study's id at 476 overwrites its name and highlight
    // values instead of adding a third category.
    int study = db.saveCategory(0, "Study", 6, "star", 1, "#ff0000", -1);
    int prayer = db.saveCategory(0, "Prayer", 0, "", 3, "true", -1);
    db.saveCategory(study, "Bible study", 6, "moon", 2, "#0000ff", -1);
    SqlRowSet all = db.getCategories(-1);
    assertEquals("Bible study Prayer", all.getStringValue(0, "name") + " " + all.getStringValue(1, "name"));
    SqlRowSet record = db.getCategoryRecord(study);
    assertEquals("6 moon 2 #0000ff", record.getIntegerValue(0, "highlight_type1") + " " + record.getStringValue(0, "highlight_value1")
        + " " + record.getIntegerValue(0, "highlight_type2") + " " + record.getStringValue(0, "highlight_value2"));

    int note = db.saveItem(0, "Creation", -1, true);
    int link = db.addItemProperty(note, 0, prayer);
    // Linking the same category again returns the existing link id.
    assertEquals(link, db.addItemProperty(note, 0, prayer));
    db.addItemProperty(note, 0, study);
    SqlRowSet linked = db.getCategories(note);
    assertEquals(2, linked.getRowCount2());
    assertEquals(prayer, db.getItemProperties(note).getIntegerValue(0, "property_id").intValue());
    // With false the links stay, and with true they are deleted with the entry.
    db.deleteItem(note, false);
    assertEquals(2, db.getItemProperties(note).getRowCount2());
    db.deleteItem(note, true);
    assertEquals(0, db.getItemProperties(note).getRowCount2());
    assertEquals(2, db.getMaxId());
  }

  @Test
  public void versesKeepTheirOrderAndCommentariesAreFoundByVerse() throws Exception {
    int list = db.saveItem(0, "Favourites", -1, true);
    db.addItemVerse(list, 0, -1, 1, 1, 3, 3, 0, -1, false);
    // Verses keep insertion order, not verse number. 3 is appended, 1 is placed at position 1 and
    // 2 is appended, which gives "132".
    db.addItemVerse(list, 0, -1, 1, 1, 1, 1, 0, 1, false);
    db.addItemVerse(list, 0, -1, 1, 1, 2, 2, 0, -1, true);
    StringBuilder order = new StringBuilder();
    SqlRowSet verses = db.getItemVerses(list);
    for (int i = 0; i < verses.getRowCount2(); i++)
      order.append(verses.getIntegerValue(i, "verse"));
    assertEquals("132", order.toString());
    int second = db.findVerseId(list, 1, 1, 3);
    db.deleteItemVerse(second);
    // The verse 1:1:9 is not in the list, so its id is -1 and the delete changes nothing, leaving
    // 2 rows.
    db.deleteItemVerse(db.findVerseId(list, 1, 1, 9));
    assertEquals(2, db.getItemVerses(list).getRowCount2());
    assertEquals(-1, db.findVerseId(list, 1, 1, 3));

    // Commentary entries are named by an eight-digit reference, and saveVerse attaches a verse to
    // them.
    int gen = db.saveItem(0, "01001003", -1, true);
    db.saveVerse(gen, 1, 1, 3);
    int john = db.saveItem(0, "43003016", -1, true);
    db.saveVerse(john, 43, 3, 16);
    // This call replaces 3:16 with 3:17, so a search for 43:3:16 finds -1 and the entry's verse is
    // 17.
    db.saveVerse(john, 43, 3, 17);
    assertEquals(gen, db.findCommentaryItem(1, 1, 3, -1));
    // The last argument excludes an id, so excluding gen leaves no match. At 521, -1 for chapter
    // and verse matches by book alone.
    assertEquals(-1, db.findCommentaryItem(1, 1, 3, gen));
    assertEquals(john, db.findCommentaryItem(43, -1, -1, -1));
    assertEquals(-1, db.findCommentaryItem(43, 3, 16, -1));
    assertEquals(17, db.getCommentary(john).verse);
  }
}
