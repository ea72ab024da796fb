/*
 * Builds modules through the File > Import dialog and checks them. startImport fills the dialog by
 * component order and presses Next and Import. nextMessage and log read the results, and
 * closeDialog waits for the run to end. install moves a built file from the work directory into
 * the databases directory, so that a restart loads it. The tests cover one module of each kind
 * plus an SQLite Bible, code characters and properties passed through the dialog, and error
 * reports, logging and Stop. All tests share the static dialog and one started program.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.ComboBox;
import app.ui.EditorTextArea;
import app.ui.TextInput;

/** Modules built through File > Import (ImportDialog, ImportThread, PathFieldListener), bad lines and Stop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the module list check of the first test sees only its own modules
public class ImportDialogTest {
  /**
   * Two consecutive verses of one chapter in format 5.
   */
  static final String BIBLE = "Gen 1:1 In the beginning God created the heaven and the earth.\n"
      + "Gen 1:2 And the earth was without form, and void.\n";

  /**
   * Set by each startImport and read by log, closeDialog and the tests, so it always refers to the
   * latest import dialog.
   */
  static ImportDialog dialog;

  @BeforeClass
  public static void start() throws Exception {
    Harness.start();
  }

  static File source(String name, String text) throws Exception {
    // Sources go in a subdirectory so they never clash with the built module of the same name in
    // WORK; for example, source tiny.bbl builds tiny.bbl.
    File f = new File(new File(Harness.WORK, "sources"), name);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  /**
   * File > Import: the type radio, the path, UTF-8, the format (null: left as it is), the key and names, the further
   * properties and the code fields from the first (Strong's number codes) on; Next, Import.
   */
  static void startImport(String type, File source, Integer format, String key, String properties, String... codes) throws Exception {
    Harness.menu("File", "Import");
    dialog = Harness.waitForWindow(ImportDialog.class);
    Harness.edt(() -> {
      List<TextInput> fields = new ArrayList<TextInput>();
      List<ComboBox> boxes = new ArrayList<ComboBox>();
      for (Component c : Harness.all(dialog)) {
        if (c instanceof TextInput)
          fields.add((TextInput) c);
        if (c instanceof ComboBox)
          boxes.add((ComboBox) c);
      }
      Harness.button(dialog, type).doClick();
      // Fields are addressed by order: 0 is the path, 1 the key, 2 the name, 3 the language, 4 the
      // licence text, and code fields start at 5.
      fields.get(0).setText(source.getPath());
      boxes.get(0).setSelectedItem("UTF-8");
      // A null format leaves the box as the dialog set it, which the SQLite case relies on.
      if (format != null)
        boxes.get(1).setSelectedItem(format);
      fields.get(1).setText(key);
      fields.get(2).setText(key + " test module");
      fields.get(3).setText("en");
      fields.get(4).setText("Public domain test text");
      for (int i = 0; i < codes.length; i++)
        fields.get(5 + i).setText(codes[i]);
      // The exact class is compared, so subclasses of JTextArea in the dialog do not receive the
      // properties.
      Harness.all(dialog).stream().filter(c -> c.getClass() == JTextArea.class).forEach(c -> ((JTextArea) c).setText(properties));
    });
    Harness.click(dialog, "NEXT");
    Harness.click(dialog, "IMPORT");
  }

  static void startImport(String type, File source, Integer format, String key) throws Exception {
    // No properties and no code fields.
    startImport(type, source, format, key, "");
  }

  /** The builder's messages shown in the dialog. */
  static String log() {
    // Returns null if the dialog has no EditorTextArea. Callers call contains on the result, so
    // they would fail on null.
    for (Component c : Harness.all(dialog))
      if (c instanceof EditorTextArea)
        return Harness.text((EditorTextArea) c);
    return null;
  }

  /** Waits for the next message box, returns its title and text and presses OK. */
  static String nextMessage() throws Exception {
    // A one-element array lets the lambda record the box it found.
    Dialog[] box = new Dialog[1];
    Harness.waitFor("a message box", () -> {
      // The box is any showing dialog that holds a JOptionPane; if several match, the last one
      // found is used.
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && Harness.all(w).stream().anyMatch(c -> c instanceof JOptionPane))
          box[0] = (Dialog) w;
      return box[0] != null;
    });
    String text = Harness.edt(() -> box[0].getTitle() + ": " + Harness.allText(box[0]));
    Harness.click(box[0], "OK");
    Harness.waitFor("message box closed", () -> !box[0].isShowing());
    return text;
  }

  static void closeDialog() throws Exception {
    // Cancel is enabled again once the import ends, so the click below cannot land while the build
    // is still running.
    Harness.waitFor("import ended", () -> dialog.cancelButton.isEnabled());
    Harness.click(dialog, "CANCEL");
    Harness.waitFor("import dialog closed", () -> !dialog.isShowing());
  }

  static void install(String name) throws Exception {
    // The file is moved, not copied, so it is no longer in WORK; the failure checks below rely on
    // this when they test that a file is absent.
    Files.move(new File(Harness.WORK, name).toPath(), new File(Harness.DATABASES, name).toPath());
  }

  @Test
  public void buildsEachKindOfModuleThatTheProgramThenLoads() throws Exception {
    // Each row gives the type radio, source name, source text, format, key and built file name.
    // Some built names differ from their sources, for example tinydict.dct builds tinydict.dic.
    String[][] imports = {
        { "Bible", "tiny.bbl", BIBLE, "5", "TINY", "tiny.bbl" },
        { "Dictionary", "tinydict.dct", "1 apple: A round fruit.\n2 bread: A food made of flour.\n", "102", "TINYDICT", "tinydict.dic" },
        { "Commentary", "tinycmt.cmt", "Gen 1:1 On the first verse.\nGen 1:2 On the second verse.\n", "5", "TINYCMT", "tinycmt.cmt" },
        { "E-book", "tinybook.bok", "1 Preface: Why this book was written.\n2 Chapter one: The first chapter.\n", "102", "TINYBOOK", "tinybook.ebook" } };
    for (String[] i : imports) {
      startImport(i[0], source(i[1], i[2]), Integer.valueOf(i[3]), i[4]);
      String message = nextMessage();
      assertTrue(message, message.contains("Import finished successfully"));
      // The greedy pattern removes everything up to the last dot, so "tinydict.dic" gives "dic"
      // and the message must mention copying the ".dic" file.
      assertTrue(message, message.contains("copying the \"." + i[5].replaceFirst(".*\\.", "") + "\" file"));
      closeDialog();
      install(i[5]);
    }

    // an SQLite source: PathFieldListener picks the type from ".bbl.mybible" and turns the format off
    File sqlite = new File(new File(Harness.WORK, "sources"), "tinysql.bbl.mybible");
    // Loads the SQLite JDBC driver before a connection is opened.
    Class.forName("org.sqlite.JDBC");
    try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + sqlite.getPath()); Statement s = c.createStatement()) {
      s.executeUpdate("CREATE TABLE Bible (Book INT, Chapter INT, Verse INT, Scripture TEXT)");
      s.executeUpdate("INSERT INTO Bible VALUES (1, 1, 2, 'The second verse from SQL.')");
      // The rows are inserted in reverse verse order; the final check shows both verses whatever
      // order they were stored in.
      s.executeUpdate("INSERT INTO Bible VALUES (1, 1, 1, 'The first verse from SQL.')");
    }
    // The Dictionary radio is clicked, but the path is set after it, so the listener's choice from
    // the ".bbl.mybible" name wins and the next line expects the Bible radio.
    startImport("Dictionary", sqlite, null, "TINYSQL");
    assertTrue(Harness.edt(() -> dialog.bibleRadio.isSelected()));
    assertTrue(nextMessage().contains("Import finished successfully"));
    closeDialog();
    // The built file's name is the source name with ".bbl" added.
    install("tinysql.bbl.mybible.bbl");

    BibleDiscovery frame = Harness.restart();
    assertEquals("[TINY, TINYSQL]", BibleSession.instance.bibleNames.toString());
    String dictionaries = BibleSession.instance.dictionaryNames.toString();
    for (String key : new String[] { "TINYDICT", "TINYCMT", "TINYBOOK" })
      assertTrue(dictionaries, dictionaries.contains(key));
    // The two verse notes of the commentary give two entries.
    assertEquals(2, ((Lexicon) BibleSession.instance.getDocument("TINYCMT")).getEntryCount());
    MainFrame panel = frame.mainView.textPanel;
    Harness.edt(() -> panel.selectTab("TINYSQL"));
    Harness.edt(() -> panel.showReference(1, 1, 1, null, null));
    // Both verses must be shown for the wait to end, which proves both rows were imported.
    Harness.waitFor("the SQLite Bible's verses", () -> Harness.text(panel.bibleTextPane).contains("The first verse from SQL.")
        && Harness.text(panel.bibleTextPane).contains("The second verse from SQL."));
  }

  @Test
  public void codeCharactersAndPropertiesGivenInTheDialogReachTheModule() throws Exception {
    // The first code field gets "[]" for Strong's numbers and the next gets "{}" for morphological
    // tags, matching the [7225] and {N-DSF} markers in the source.
    startImport("Bible", source("coded.bbl", "Gen 1:1 In the beginning [7225] {N-DSF} God [430] {N-NSM} created.\n"), 5, "CODED", "", "[]", "{}");
    assertTrue(nextMessage().contains("Import finished successfully"));
    closeDialog();
    install("coded.bbl");
    // With CHAPTER_H1=Y each h1 heading starts an entry, so the two headings give the two entries
    // checked later.
    startImport("E-book", source("chapters.bok", "<html><body><h1>First</h1><p>One.</p><h1>Second</h1><p>Two.</p></body></html>\n"), 301,
        "CHAPTERS", "CHAPTER_H1=Y");
    assertTrue(nextMessage().contains("Import finished successfully"));
    closeDialog();
    install("chapters.ebook");
    // a Strong's lexicon keeps its source order only with DICT_CODE_IS_SORTED the Boolean false
    startImport("Dictionary", source("strong.dct", "430\telohim\tGod, gods\n1\talpha\tthe first letter\n"), 101, "STRONG",
        "HEBREW_DICT_START_ID=0\nGREEK_DICT_START_ID=1\nDICT_CODE_IS_SORTED=false");
    assertTrue(nextMessage().contains("Import finished successfully"));
    closeDialog();
    install("strong.dic");

    MainFrame panel = Harness.restart().mainView.textPanel;
    assertEquals(2, ((Lexicon) BibleSession.instance.getDocument("CHAPTERS")).getEntryCount());
    Lexicon strong = (Lexicon) BibleSession.instance.getDictionary("STRONG");
    // The source keys 430 and 1 must come back as H430 and G1 under the start IDs given in the
    // properties.
    assertEquals("H430", strong.getNameAt(strong.countRows("H430")));
    assertEquals("G1", strong.getNameAt(strong.countRows("G1")));
    Harness.menu("View", "Strong's numbers", "Turn on");
    Harness.menu("View", "Morphological tags", "Turn on");
    Harness.edt(() -> panel.selectTab("CODED"));
    Harness.edt(() -> panel.showReference(1, 1, 1, null, null));
    // With both views on, a Strong's number follows its word directly ("beginning7225") and the
    // morphological tag N-NSM is shown.
    Harness.waitFor("Strong's numbers and morphology", () -> Harness.text(panel.bibleTextPane).contains("beginning7225")
        && Harness.text(panel.bibleTextPane).contains("N-NSM"));
  }

  @Test
  public void reportsBadLinesAndStops() throws Exception {
    // a verse left out: the builder's exception (shown later, from the event thread) and the failure; nothing is written
    startImport("Bible", source("gap.bbl", "Gen 1:1 One.\nGen 1:3 Three.\n"), 5, "GAP");
    // Two boxes appear, the exception and the failure; they are joined so the assertions do not
    // depend on their order.
    String messages = nextMessage() + "\n" + nextMessage();
    assertTrue(messages, messages.contains("Invalid book/chapter/verse number at the following line:Gen 1:3 Three."));
    assertTrue(messages, messages.contains("An error occurred while importing data."));
    closeDialog();
    // The failed build leaves no module in WORK; the source itself is kept in the sources
    // subdirectory.
    assertFalse(new File(Harness.WORK, "gap.bbl").exists());

    // a book it cannot resolve: logged and taken as the next book
    startImport("Bible", source("unknown.bbl", "Gen 1:1 One.\nXyz 1:1 Unknown.\n"), 5, "UNKNOWN");
    // The unknown book does not stop the import; it finishes successfully.
    assertTrue(nextMessage().contains("Import finished successfully"));
    String log = log();
    // Xyz follows Gen, so it is taken as book 2.
    assertTrue(log, log.contains("Unrecognized book: Xyz\nBook: 2"));
    closeDialog();

    // Stop while the source is read
    StringBuilder big = new StringBuilder();
    // 200000 verses make the build long enough for Stop to be pressed while it runs.
    for (int v = 1; v <= 200000; v++)
      big.append("Gen 1:").append(v).append(" Verse number ").append(v).append(".\n");
    startImport("Bible", source("big.bbl", big.toString()), 5, "BIG");
    // Stop is pressed only after the log reports this stage, so the build is under way.
    Harness.waitFor("the build", () -> log().contains("Collecting unique words"));
    Harness.click(dialog, "Stop");
    assertTrue(nextMessage().contains("Process was aborted by user."));
    closeDialog();
    // The stopped build leaves no module behind.
    assertFalse(new File(Harness.WORK, "big.bbl").exists());
  }
}
