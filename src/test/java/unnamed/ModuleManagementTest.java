/*
 * Drives the main window to check a module's information dialog, its deletion, the three
 * visibility dialogs, the default Hebrew dictionary behind Strong's tooltips, and the module popup
 * menu. The class setup imports two Bibles, two dictionaries, a Strong's lexicon and a
 * cross-reference module, then restarts so the session loads them. The static helpers either open
 * a dialog, change one setting and press Ok, or read back tabs, user properties, tooltips and
 * popup items. Both tests share one session, so whatever setting one test leaves behind is where
 * the other starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.DataTableModel;
import app.ui.ResultGrid;

/**
 * Module details, delete, the visibility dialogs, the default dictionaries and the module menus.
 * The delete runs last: until the restart it asks for, the session keeps an empty slot for the module.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModuleManagementTest {

  @BeforeClass
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void modules() throws Exception {
    Harness.start();
    // The <> word-number codes make <430> a Strong's number, which the reader later marks with the
    // STRONG attribute H430 for the tooltip checks.
    Harness.importBible("TINY", "Gen 1:1 In the beginning God <430> created the heaven.\n"
        + "Gen 1:2 And the earth was without form.\n", b -> b.wordNumberCodes = "<>");
    Harness.importBible("OTHER", "Gen 1:1 Am Anfang schuf Gott Himmel und Erde.\n", null);
    Harness.importDictionary("TINYDICT", "1 apple: A round fruit.\n");
    Harness.importDictionary("SPARE", "1 spare: Kept for deleting.\n");
    // Harness.props gives a map that already holds the type key; the lexicon's start ids and its
    // unsorted-code flag are added to it before importModule builds the lexicon.
    Map props = Harness.props("DICT_TYPE", "TINYSTRONG");
    props.put("HEBREW_DICT_START_ID", 0);
    props.put("GREEK_DICT_START_ID", 1);
    props.put("DICT_CODE_IS_SORTED", false);
    // Each line is number, tab, headword, tab, meaning. H430 later resolves to "God, gods" and G1
    // to this module.
    Harness.importModule(ModuleBuilder.DICT_TYPE, 101, "tinystrong.dct", "430\t\u05d0\u05b1\u05dc\u05b9\u05d4\u05b4\u05d9\u05dd\tGod, gods\n"
        + "1\t\u1f04\u03bb\u03c6\u03b1\tthe first letter\n", props, null);
    // a cross-reference module (the builder's type 4, format 201: name, text, verses)
    File refs = new File(Harness.WORK, "tinyref");
    Files.write(refs.toPath(), "Light\tOn the light\tGen 1:1\n".getBytes(StandardCharsets.UTF_8));
    // buildDatastore writes tinyref.ref next to its source in the work directory and returns true
    // when it succeeds. The file is then moved into the databases directory, where the restart
    // below picks it up as TINYREF.
    assertTrue(new ModuleBuilder().buildDatastore(4, refs.getPath(), 201, "UTF-8", new HashMap(Harness.props("REF_TYPE", "TINYREF"))));
    Files.move(new File(Harness.WORK, "tinyref.ref").toPath(), new File(Harness.DATABASES, "tinyref.ref").toPath());
    Harness.restart();
  }

  static MainFrame reader() {
    return Harness.frame().mainView.textPanel;
  }

  static DictionaryPanel dict() {
    return Harness.frame().mainView.dictionaryPanel;
  }

  /**
   * Keys of the dictionary tabs, each followed by a comma, so a check for "SPARE," cannot match a
   * longer key that starts the same way.
   */
  static String dictTabs() {
    String s = "";
    for (int i = 0; i < dict().dictTabs.getTabCount(); i++)
      s += dict().getTabKey(i) + ",";
    return s;
  }

  /**
   * Trimmed titles of the Bible tabs, each ending in a comma; the Compare and Parallel tabs follow
   * the Bibles.
   */
  static String bibleTabs() throws Exception {
    return Harness.edt(() -> {
      String s = "";
      for (int i = 0; i < reader().bookTabs.getTabCount(); i++)
        s += reader().bookTabs.getTitleAt(i).trim() + ",";
      return s;
    });
  }

  static String userProp(String key) {
    return BibleSession.instance.userProps.getProperty(key);
  }

  /**
   * getDeclaredField looks only at the runtime class itself, so the named field must be declared
   * there and not in a superclass.
   */
  static Object field(Object o, String name) throws Exception {
    java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Opens a visibility dialog from the Settings menu, sets the box of the module named name, Ok. */
  static void visibility(String kind, Class<? extends Window> type, String name, boolean visible) throws Exception {
    Harness.menu("Settings", "Visibility of databases (" + kind + ")");
    Window dialog = Harness.waitForWindow(type);
    // The dialog's own table model and grid are read by reflection. Every row whose DATABASE
    // column equals name gets its first column set; if no row matches, Ok is still pressed and
    // nothing changes.
    DataTableModel model = (DataTableModel) field(dialog, "tableModel");
    ResultGrid grid = (ResultGrid) field(dialog, "table");
    Harness.edt(() -> {
      for (int i = 0; i < model.dataSet.getRowCount2(); i++)
        if (name.equals(model.dataSet.getValueAt(i, "DATABASE")))
          grid.setValueAt(Boolean.valueOf(visible), i, 0);
    });
    Harness.click(dialog, "Ok");
    Harness.waitFor(type.getSimpleName() + " closed", () -> !dialog.isShowing());
  }

  /** Sets the Hebrew Strong's dictionary in the default dictionaries dialog. */
  static void defaultHebrew(String value) throws Exception {
    Harness.menu("Settings", "Default dictionaries");
    DefaultDictionaryDialog dialog = Harness.waitForWindow(DefaultDictionaryDialog.class);
    Harness.edt(() -> ((JComboBox<?>) field(dialog, "hebrewCombo")).setSelectedItem(value));
    Harness.click(dialog, "Ok");
    Harness.waitFor("default dictionaries closed", () -> !dialog.isShowing());
  }

  /**
   * Walks the document one character at a time until an element carries STRONG = H430, so the
   * shown passage must contain that word. It then asks for the tooltip of a synthetic mouse move
   * two pixels inside that character at its vertical centre; null means no lookup took place.
   */
  static String strongTooltip() throws Exception {
    HighlightTextPane pane = reader().bibleTextPane;
    return Harness.edt(() -> {
      javax.swing.text.StyledDocument doc = (javax.swing.text.StyledDocument) pane.getDocument();
      int offset = 0;
      while (!"H430".equals(doc.getCharacterElement(offset).getAttributes().getAttribute("STRONG")))
        offset++;
      Rectangle2D r = pane.modelToView2D(offset);
      return pane.getToolTipText(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, (int) r.getX() + 2, (int) r.getCenterY(), 0, false));
    });
  }

  /** The texts of the items of the showing popup menu and its submenus. */
  static String popupTexts() throws Exception {
    // An open popup leaves a non-empty selected path in the menu selection manager. The items of
    // every popup on that path, submenus included, are joined, each followed by |.
    Harness.waitFor("popup", () -> MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
    return Harness.edt(() -> {
      String s = "";
      for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath())
        if (e instanceof JPopupMenu)
          for (Component c : Harness.all((Container) e))
            if (c instanceof JMenuItem)
              s += ((JMenuItem) c).getText() + "|";
      return s;
    });
  }

  @Test
  public void moduleMenuDetailsAndDelete() throws Exception {
    // the module menu of the text popup: information on the Bible shown
    Harness.edt(() -> reader().selectTab("TINY"));
    // Book 1, chapter 1, verse 2 is Gen 1:2, the only verse holding "earth". The right click lands
    // one character into that word.
    Harness.edt(() -> reader().showReference(1, 1, 2, null, null));
    HighlightTextPane pane = reader().bibleTextPane;
    Rectangle2D r = Harness.edt(() -> pane.modelToView2D(Harness.text(pane).indexOf("earth") + 1));
    Harness.mouse(pane, (int) r.getX(), (int) r.getCenterY(), 3);
    String items = popupTexts();
    // The | on both sides pins whole item texts in their order: the module key first, then its
    // commands.
    assertTrue(items, items.contains("|TINY|Information|Font|Visibility of databases|Download|"));
    Harness.popupItem("Information");
    ModuleDetailsDialog details = Harness.waitForWindow(ModuleDetailsDialog.class);
    String info = Harness.text((JTextComponent) field(details, "infoPane"));
    // The path is compared in canonical form, so the dialog must show the resolved path of
    // tiny.bbl.
    assertTrue(info, info.contains("module name: TINY Module name: TINY test module Language: en File path: "
        + new File(Harness.DATABASES, "tiny.bbl").getCanonicalPath()) && info.contains("Information:  Public domain test text"));
    Harness.click(details, " Ok  ");
    Harness.waitFor("details closed", () -> !details.isShowing());

    // delete a dictionary from the details its tab offers; the program asks for a restart, the user says no
    Harness.edt(() -> dict().selectEntry("SPARE"));
    Rectangle tab = Harness.edt(() -> dict().dictTabs.getBoundsAt(dict().dictTabs.getSelectedIndex()));
    Harness.mouse(dict().dictTabs, tab.x + 5, tab.y + 5, 3);
    Harness.popupItem("Information about selected dictionary");
    ModuleDetailsDialog spare = Harness.waitForWindow(ModuleDetailsDialog.class);
    assertTrue(Harness.text((JTextComponent) field(spare, "infoPane")).contains("Module name: SPARE test module"));
    // Deleting goes through three prompts: OK on the first message, Yes to the confirmation, and
    // No to the restart offer, which keeps the session running with the file already gone.
    Harness.click(spare, " Delete  ");
    Harness.answer("OK");
    Harness.waitForDialog("Are you sure you want to delete this item?");
    Harness.answer("Yes");
    Harness.waitForDialog("Please restart");
    Harness.answer("No");
    Harness.waitFor("SPARE deleted", () -> !new File(Harness.DATABASES, "spare.dic").exists());
    Harness.waitFor("SPARE tab gone", () -> !dictTabs().contains("SPARE,"));
    // until then the dialogs that list the dictionaries leave its empty slot out
    visibility("Dictionaries", VisibilityDialog.class, "TINYDICT", true);
    Harness.waitFor("TINYDICT shown", () -> dictTabs().contains("TINYDICT,"));
    defaultHebrew("TINYSTRONG");
  }

  /**
   * Under NAME_ASCENDING this method sorts before moduleMenuDetailsAndDelete, so the deletion of
   * SPARE cannot affect it. Each hidden module is checked both in the open window and in the
   * stored user property.
   */
  @Test
  public void keepsVisibilityAndDefaultDictionaries() throws Exception {
    visibility("Dictionaries", VisibilityDialog.class, "TINYDICT", false);
    Harness.waitFor("TINYDICT hidden", () -> !dictTabs().contains("TINYDICT,"));
    assertEquals("NO", userProp("DICT_VISIBLE_TINYDICT"));
    visibility("Bibles", DatabaseVisibilityDialog2.class, "OTHER", false);
    // With OTHER hidden, only TINY is left beside the Compare and Parallel tabs.
    assertEquals("TINY,Compare,Parallel,", bibleTabs());
    visibility("Cross references", DatabaseVisibilityDialog.class, "TINYREF", false);
    assertEquals("NO", userProp("REF_VISIBLE_TINYREF"));

    // the default Hebrew dictionary: none gives no Strong's lookup at all, the lexicon gives its entry
    Harness.edt(() -> reader().showReference(1, 1, 1, null, null));
    defaultHebrew("-");
    // With "-" chosen, the tooltip is null even though the word still carries its Strong's
    // attribute.
    assertNull(strongTooltip());
    defaultHebrew("TINYSTRONG");
    assertTrue(strongTooltip().contains("God, gods"));
    // a preferred dictionary without the number ends the lookup; a Greek preference naming no module does not
    assertNull(Harness.edt(() -> dict().lookupEntry("STRONG", "H9999")));
    // The Greek preference is written straight into the user properties, without the dialog.
    // Because it names no module, G1 still resolves in TINYSTRONG.
    BibleSession.instance.userProps.setProperty("DICTIONARY_SELECTION_GREEK1", "NOSUCH");
    assertEquals("TINYSTRONG", Harness.edt(() -> dict().lookupEntry("STRONG", "G1").getName()));

    Harness.restart();
    // After the restart each choice is read back from the stored properties: TINYDICT still
    // hidden, OTHER still missing from the tabs, the single cross-reference module still
    // invisible, and TINYSTRONG still the Hebrew choice.
    assertFalse(Harness.edt(() -> dictTabs()), Harness.edt(() -> dictTabs()).contains("TINYDICT,"));
    assertEquals("TINY,Compare,Parallel,", bibleTabs());
    assertEquals("[false]", BibleSession.instance.referenceVisibility.toString());
    assertEquals("TINYSTRONG", userProp("DICTIONARY_SELECTION_HEBREW1"));
    // Showing TINYDICT again turns its property to YES.
    visibility("Dictionaries", VisibilityDialog.class, "TINYDICT", true);
    Harness.waitFor("TINYDICT shown", () -> dictTabs().contains("TINYDICT,"));
    assertEquals("YES", userProp("DICT_VISIBLE_TINYDICT"));
  }
}
