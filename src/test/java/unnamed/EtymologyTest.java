package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.DataStoreFile;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.ToolButton;

/** The etymology analyzer on a lexicon entry and its related entries (KIBONT). */
public class EtymologyTest {
  static MainFrame reader;

  @BeforeClass
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", "Gen 1:1 In the beginning God <430> created the heaven.\n", b -> b.wordNumberCodes = "<>");
    Map props = Harness.props("DICT_TYPE", "TINYLEX");
    props.put("HEBREW_DICT_START_ID", 0);
    props.put("GREEK_DICT_START_ID", 3);
    props.put("DICT_CODE_IS_SORTED", false);
    File lexicon = Harness.importModule(ModuleBuilder.DICT_TYPE, 101, "tinylex.dct", "410\t\u05d0\u05b5\u05dc\tGod, a god\n"
        + "430\t\u05d0\u05b1\u05dc\u05b9\u05d4\u05b4\u05d9\u05dd\tGod, gods\n433\t\u05d0\u05b1\u05dc\u05d5\u05b9\u05d4\u05b7\tGod\n"
        + "2316\t\u03b8\u03b5\u03cc\u03c2\tGod, a deity\n", props, null);
    // no import format writes the etymology columns: they are added to the importer's item store
    addEtymology(lexicon, new String[] { "", "H430|H433", "H410|H433", "", "H410", "H430", "", "" });
    reader = Harness.restart().mainView.textPanel;
    Harness.menu("View", "Strong's numbers", "Turn on");
    Harness.edt(() -> reader.showReference(1, 1, 1, null, null));
  }

  /** Re-chains the lexicon's stores (word list, items, word counts) with ETYMOLOGY_FROM/_TO (pairs per row) in the items. */
  static void addEtymology(File lexicon, String[] fromTo) throws Exception {
    long offset = 0;
    for (int i = 0; i < 3; i++) {
      SqlRowSet store = new SqlRowSet();
      store.openFile(lexicon.getPath(), offset);
      offset = store.backingFile.state.nextStoreOffset;
      SqlRowSet copy = store.copy(false, false);
      for (int row = 0; row < store.getRowCount2(); row++)
        copy.addRow((ObjectStack) store.getRow(row).clone());
      store.backingFile.close();
      if (i == 1) {
        copy.addColumnWithPrecision("ETYMOLOGY_FROM", "ETYMOLOGY_FROM", String.class, 12, 12);
        copy.addColumnWithPrecision("ETYMOLOGY_TO", "ETYMOLOGY_TO", String.class, 12, 12);
        for (int row = 0; row < copy.getRowCount2(); row++) {
          copy.setValueAt(fromTo[2 * row], row, "ETYMOLOGY_FROM");
          copy.setValueAt(fromTo[2 * row + 1], row, "ETYMOLOGY_TO");
        }
      }
      copy.saveToFile("lexicon.db_" + i);
    }
    DataStoreFile.concatFiles("lexicon.db_0", "lexicon.db_1", "lexicon.db_01");
    DataStoreFile.concatFiles("lexicon.db_01", "lexicon.db_2", lexicon.getPath());
  }

  /** The tree's rows: depth, then the row panel's labels, "^" for an expand button. */
  static String rows(JTree tree) throws Exception {
    return Harness.edt(() -> {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < tree.getRowCount(); i++) {
        sb.append(tree.getPathForRow(i).getPathCount() - 1).append(':');
        ExpandNode node = (ExpandNode) ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
        for (Component c : node.panel.getComponents())
          sb.append(c instanceof JLabel ? ((JLabel) c).getText().trim() : c instanceof ToolButton ? "^" : "").append(' ');
        sb.append("| ");
      }
      return sb.toString();
    });
  }

  /** From the text's popup on a Strong's number; expand a source word, then its derived words. */
  @Test
  public void opensOnTheEntryAndExpandsRelatedEntries() throws Exception {
    HighlightTextPane text = reader.bibleTextPane;
    DictionaryPanelTest.mouse(text, DictionaryPanelTest.offset(text, "STRONG", "H430"), 3);
    Harness.popupItem("Etymology analyzer:  H430");
    EtymologyWindow window = Harness.waitForWindow(EtymologyWindow.class);
    JTree tree = Harness.edt(() -> (JTree) Harness.all(window).stream().filter(c -> c instanceof JTree).findFirst().get());
    assertEquals("1: H430  H410 ^ + H433 ^ | ", rows(tree));
    // a click on the row makes its panel live; its first expand button adds H410 as a further top row
    Rectangle row = Harness.edt(() -> tree.getRowBounds(0));
    Harness.mouse(tree, row.x + 5, row.y + row.height / 2, 1);
    Harness.waitFor("row editing", () -> tree.isEditing());
    Harness.click(tree, "KIBONT");
    Harness.waitFor("second top row", () -> tree.getRowCount() == 2);
    Harness.edt(() -> tree.expandRow(1));
    assertEquals("1: H430  H410 ^ + H433 ^ | 1: H410 | 2: H430  H410 + H433 ^ | 2: H433 | ", rows(tree));
    assertTrue(Harness.edtErrors.toString(), Harness.edtErrors.isEmpty());
  }
}
