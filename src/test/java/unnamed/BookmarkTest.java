/*
 * Drives bookmark categories through the main frame: creating one from the add-verse dialog with a
 * highlight type and an icon, adding a verse and a set of search results to it, then checking
 * after a restart what was stored and what the verse list manager shows. A second test renames a
 * category and deletes it together with its verses. Both tests use the KJV Bible imported once in
 * the setup, and the second one handles categories that may already exist.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ComboBox;
import app.ui.SqlRowSet;

/** Bookmark categories (AddVerseDialog, CategoryEditDialog, IconChooser) and the verse list manager. */
public class BookmarkTest {

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("KJV", "Gen 1:1 In the beginning God created the heaven and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void.\n"
        + "Gen 1:3 And God said, Let there be light: and there was light.\n"
        + "Gen 1:4 And God saw the light, that it was good.\n", null);
    // The restart comes after the import.
    Harness.restart();
  }

  /** A tool button by its tooltip (they show only an icon). */
  static AbstractButton tip(Container c, String tip) throws Exception {
    // Returns the first button whose tooltip equals the text, in Harness.all order, and throws an
    // AssertionError if none has it.
    return Harness.edt(() -> {
      for (Component b : Harness.all(c))
        if (b instanceof AbstractButton && tip.equals(((AbstractButton) b).getToolTipText()))
          return (AbstractButton) b;
      throw new AssertionError("no button with tooltip " + tip);
    });
  }

  static void type(Container dialog, String text) throws Exception {
    // Every text field of the dialog gets the same text, so it suits dialogs with one text field.
    Harness.edt(() -> {
      for (Component c : Harness.all(dialog))
        if (c instanceof JTextField)
          ((JTextField) c).setText(text);
    });
  }

  static AddVerseDialog addVerse(MainFrame panel, int verse) throws Exception {
    // The verse is shown first so the add dialog opens for Gen 1:verse.
    Harness.edt(() -> panel.showReference(1, 1, verse, null, null));
    Harness.later(Harness.button(panel.mainPanel, "ADD_TO_BOOKMARK")::doClick);
    return Harness.waitForWindow(AddVerseDialog.class);
  }

  @Test
  public void versesAndSearchResultsGoIntoACategoryListedByTheManagerAfterARestart() throws Exception {
    MainFrame panel = Harness.frame().mainView.textPanel;
    AddVerseDialog add = addVerse(panel, 2);
    // no category yet: the new category dialog opens by itself
    CategoryEditDialog category = Harness.waitForWindow(CategoryEditDialog.class);
    // An empty name only brings a message; the dialog stays open.
    Harness.click(category, "New category");
    Harness.waitForDialog("You must fill in this field.");
    Harness.answer("OK");
    assertTrue("an empty name keeps the dialog open", Harness.edt(() -> category.isShowing()));
    type(category, "Favourites");
    // Index 3 of the first combo box, stored later as highlight_type2 3.
    Harness.edt(() -> ((JComboBox) Harness.all(category).stream().filter(c -> c instanceof ComboBox).findFirst().get()).setSelectedIndex(3));
    Harness.later(tip(category, "Icon")::doClick);
    IconChooser icons = Harness.waitForWindow(IconChooser.class);
    // the chooser offers the repository's images, here the bookmark placeholder
    AbstractButton icon = tip(icons, "bookmark");
    assertTrue(Harness.edt(() -> icon.getIcon() != null));
    Harness.later(icon::doClick);
    Harness.waitFor("icon chosen", () -> !icons.isShowing());
    Harness.click(category, "New category");
    Harness.waitFor("category saved", () -> !category.isShowing());
    // The add dialog now has the new category selected.
    assertEquals("Favourites", Harness.edt(() -> ((ComboBox) Harness.all(add).stream().filter(c -> c instanceof ComboBox).findFirst().get()).getSelectedText()));
    Harness.click(add, "Add verse");
    Harness.waitFor("verse added", () -> !add.isShowing());

    SearchPanel search = panel.searchPanel;
    Harness.edt(() -> search.searchField.setText("light"));
    Harness.click(search.inputPanel, "DO_SEARCHING");
    // "light" is in Gen 1:3 and 1:4, hence two hits, and the results dialog reports 2 row(s).
    Harness.waitFor("two hits", () -> search.resultModel.getSize() == 2);
    Harness.later(Harness.button(search.resultsPanel, "BOOKMARK_RESULTS")::doClick);
    AddVerseDialog results = Harness.waitForWindow(AddVerseDialog.class);
    assertTrue(Harness.allText(results).contains("2 row(s)"));
    Harness.click(results, "Add verse");
    Harness.waitFor("results added", () -> !results.isShowing());

    // After the restart, the checks below read what was stored.
    Harness.restart();
    Dictionary bookmarks = VerseAudioPlayer.getItemDatabase();
    // The category id is found from the item named Favourites, and its record holds the name and
    // the highlight values.
    SqlRowSet style = bookmarks.getCategoryRecord(bookmarks.getCategories(bookmarks.findItemId("Favourites", -1)).getIntegerValue(0, "id"));
    assertEquals("Favourites bookmark 3 true", style.getStringValue(0, "name") + " " + style.getStringValue(0, "highlight_value1") + " "
        + style.getIntegerValue(0, "highlight_type2") + " " + style.getStringValue(0, "highlight_value2"));
    panel = Harness.frame().mainView.textPanel;
    Harness.later(Harness.button(panel.mainPanel, "BOOKMARK_LIST_MANAGER")::doClick);
    MainWindowHolder manager = Harness.waitForWindow(MainWindowHolder.class);
    // Gen 1:2 from the first add, then 1:3 and 1:4 from the results, in verse order.
    assertEquals("[Gen 1:2, Gen 1:3, Gen 1:4]", Harness.edt(() -> manager.model.toString()));
    Harness.edt(() -> manager.list.setSelectedIndex(0));
    Harness.waitFor("the chosen verse in the manager's reader", () -> Harness.text(manager.mainFrame.bibleTextPane).contains("without form"));
  }

  @Test
  public void aCategoryIsRenamedAndDeletedWithItsVerses() throws Exception {
    MainFrame panel = Harness.frame().mainView.textPanel;
    // With no category yet, the new category dialog opens by itself, as in the first test;
    // otherwise it is opened with the New category button.
    boolean none = VerseAudioPlayer.getItemDatabase().listItems(false).getRowCount2() == 0;
    AddVerseDialog add = addVerse(panel, 1);
    if (!none)
      Harness.later(tip(add, "New category")::doClick);
    CategoryEditDialog first = Harness.waitForWindow(CategoryEditDialog.class);
    type(first, "Psalms");
    Harness.click(first, "New category");
    Harness.waitFor("category saved", () -> !first.isShowing());
    ComboBox box = Harness.edt(() -> (ComboBox) Harness.all(add).stream().filter(c -> c instanceof ComboBox).findFirst().get());
    // The combo box items are category ids, and this one is used for the verse queries below.
    int id = Harness.edt(() -> (Integer) box.getSelectedItem());

    Harness.later(tip(add, "Modify category")::doClick);
    CategoryEditDialog modify = Harness.waitForWindow(CategoryEditDialog.class);
    assertEquals("Psalms", Harness.edt(() -> ((JTextField) Harness.all(modify).stream().filter(c -> c instanceof JTextField).findFirst().get()).getText()));
    type(modify, "Songs");
    Harness.click(modify, "Modify category");
    Harness.waitFor("category renamed", () -> !modify.isShowing());
    assertEquals("Songs", Harness.edt(() -> box.getSelectedText()));
    Harness.click(add, "Add verse");
    Harness.waitFor("verse added", () -> !add.isShowing());
    Dictionary bookmarks = VerseAudioPlayer.getItemDatabase();
    // Gen 1:1 is stored under the renamed category.
    assertEquals(1, bookmarks.getItemVerses(id).getRowCount2());

    AddVerseDialog again = addVerse(panel, 1);
    Harness.edt(() -> ((ComboBox) Harness.all(again).stream().filter(c -> c instanceof ComboBox).findFirst().get()).setSelectedItem(id));
    // Delete asks for confirmation with the category's name: No keeps the verse, Yes removes the
    // category and its verses, and the id drops out of the combo box.
    Harness.later(tip(again, "Delete category")::doClick);
    Harness.waitForDialog("Songs");
    Harness.answer("No");
    assertEquals(1, bookmarks.getItemVerses(id).getRowCount2());
    Harness.later(tip(again, "Delete category")::doClick);
    Harness.waitForDialog("Songs");
    Harness.answer("Yes");
    Harness.waitFor("category gone", () -> bookmarks.findItemId("Songs", -1) == -1);
    assertEquals(0, bookmarks.getItemVerses(id).getRowCount2());
    ComboBox left = Harness.edt(() -> (ComboBox) Harness.all(again).stream().filter(c -> c instanceof ComboBox).findFirst().get());
    assertTrue(Harness.edt(() -> ((DefaultComboBoxModel) left.getModel()).getIndexOf(id) == -1 && !"Songs".equals(left.getSelectedText())));
    Harness.click(again, "Cancel");
  }
}
