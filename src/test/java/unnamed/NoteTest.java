/*
 * Uses the note window to create a note with a new category and a verse commentary, then restarts
 * and finds both again with their text and category. It then deletes the note after refusing the
 * first attempt, and deletes the commentary's category, which removes its entry too. labels reads
 * the entry list and write saves typed text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ComboBox;

/** The note window (MyNote, MyCommentary), its entries and their categories (EntryDialog). */
public class NoteTest {

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("KJV", "Gen 1:1 In the beginning God created the heaven and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void.\n"
        + "Gen 1:3 And God said, Let there be light: and there was light.\n", null);
    Harness.restart();
  }

  /**
   * Each list item becomes text with its HTML tags removed and is trimmed; the labels are joined,
   * each followed by ;, so one item labelled <b>Gen 1:3</b> gives "Gen 1:3;".
   */
  static String labels(JList list) throws Exception {
    return Harness.edt(() -> {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < list.getModel().getSize(); i++)
        sb.append(String.valueOf(list.getModel().getElementAt(i)).replaceAll("<[^>]*>", "").trim()).append(';');
      return sb.toString();
    });
  }

  /** Writes text at the end of the shown entry and saves it with the Save button. */
  static void write(DictionaryPanel notes, String text) throws Exception {
    Harness.edt(() -> {
      // The caret is moved to the end first, so replaceSelection adds after the existing text
      // instead of replacing a selection.
      notes.contentPane.setCaretPosition(notes.contentPane.getDocument().getLength());
      notes.contentPane.replaceSelection(text);
    });
    Harness.later(BookmarkTest.tip(notes.mainPanel, "Save")::doClick);
    Harness.idle();
  }

  @Test
  public void aNoteAndAVerseCommentaryAreWrittenCategorisedAndFoundAfterARestart() throws Exception {
    Harness.menu("File", "Note window");
    DictionaryPanel notes = Harness.waitForWindow(NoteWindow.class).notePanel;
    Harness.edt(() -> notes.selectEntry("MyNote"));
    Harness.later(BookmarkTest.tip(notes.mainPanel, "New")::doClick);
    EntryDialog entry = Harness.waitForWindow(EntryDialog.class);
    Harness.later(BookmarkTest.tip(entry, "New category")::doClick);
    CategoryEditDialog category = Harness.waitForWindow(CategoryEditDialog.class);
    BookmarkTest.type(category, "Study");
    Harness.click(category, "New category");
    Harness.waitFor("category saved", () -> !category.isShowing());
    ComboBox categories = Harness.edt(() -> (ComboBox) Harness.all(entry).stream().filter(c -> c instanceof ComboBox).findFirst().get());
    // Two items with Study selected shows the new category was added beside an existing one and
    // chosen for the entry.
    assertEquals("2 Study", Harness.edt(() -> categories.getItemCount() + " " + categories.getSelectedText()));
    BookmarkTest.type(entry, "Creation note");
    Harness.click(entry, "New");
    Harness.waitFor("note saved", () -> !entry.isShowing());
    // The < and & in this text must survive saving and reloading unchanged, as the check after the
    // restart requires.
    write(notes, "Light was made on the first day, 1 < 2 & 3.");

    MainFrame panel = Harness.frame().mainView.textPanel;
    Harness.edt(() -> panel.showReference(1, 1, 3, null, null));
    // Book 1, chapter 1, verse 3 is shown, and the right click lands two pixels into "Let there",
    // inside Gen 1:3, so the popup offers a commentary for that verse.
    Rectangle at = Harness.edt(() -> panel.bibleTextPane.modelToView(Harness.text(panel.bibleTextPane).indexOf("Let there")));
    Harness.mouse(panel.bibleTextPane, at.x + 2, at.y + at.height / 2, 3);
    Harness.popupItem("Commentary / Add verse  (Gen 1:3)");
    EntryDialog verse = Harness.waitForWindow(EntryDialog.class);
    assertTrue(Harness.allText(verse).contains("Gen 1:3"));
    Harness.click(verse, "New");
    Harness.waitFor("commentary saved", () -> !verse.isShowing());
    // The new commentary entry is now the one shown in the note panel, so this text is saved into
    // it.
    write(notes, "The first light.");

    Harness.restart();
    Harness.menu("File", "Note window");
    DictionaryPanel again = Harness.waitForWindow(NoteWindow.class).notePanel;
    Harness.edt(() -> again.selectEntry("MyCommentary"));
    assertEquals("Gen 1:3;", labels(again.entryList));
    Harness.edt(() -> again.entryList.setSelectedIndex(0));
    Harness.waitFor("the commentary", () -> Harness.text(again.contentPane).contains("The first light."));
    Harness.edt(() -> again.selectEntry("MyNote"));
    assertEquals("Creation note;", labels(again.entryList));
    Harness.edt(() -> again.entryList.setSelectedIndex(0));
    Harness.waitFor("the note", () -> Harness.text(again.contentPane).contains("Light was made on the first day, 1 < 2 & 3."));
    // getCurrentEntry gives the module behind the panel; its store links the note, through the
    // note's id, to the Study category.
    Dictionary store = (Dictionary) again.getCurrentEntry();
    int id = store.findItemId("Creation note", -1);
    assertEquals("Study", store.getCategories(id).getStringValue(0, "name"));

    // The first Delete is refused and the entry stays. The second Delete needs the entry selected
    // again and then removes it.
    Harness.later(BookmarkTest.tip(again.mainPanel, "Delete")::doClick);
    Harness.waitForDialog("Creation note");
    Harness.answer("No");
    Harness.idle();
    assertEquals("Creation note;", labels(again.entryList));
    Harness.edt(() -> again.entryList.setSelectedIndex(0));
    Harness.later(BookmarkTest.tip(again.mainPanel, "Delete")::doClick);
    Harness.waitForDialog("Creation note");
    Harness.answer("Yes");
    Harness.waitFor("note deleted", () -> store.getEntryCount() == 0);

    // the entry dialog's Delete category: No keeps the category, Yes removes it with its entries
    Harness.edt(() -> again.selectEntry("MyCommentary"));
    Dictionary commentary = (Dictionary) again.getCurrentEntry();
    Harness.later(BookmarkTest.tip(again.mainPanel, "New")::doClick);
    EntryDialog dialog = Harness.waitForWindow(EntryDialog.class);
    ComboBox box = Harness.edt(() -> (ComboBox) Harness.all(dialog).stream().filter(c -> c instanceof ComboBox).findFirst().get());
    // The combo's selected item is a category id. It must equal the property_id of the
    // commentary's single entry, so deleting the category affects that entry.
    int deleted = Harness.edt(() -> (Integer) box.getSelectedItem());
    assertEquals(deleted, (int) commentary.getItemProperties(commentary.listItems(true).getIntegerValue(0, "id")).getIntegerValue(0, "property_id"));
    // No comes first and keeps the category and its entry, one of each. Yes then removes both,
    // leaving zero, and the id drops out of the combo model.
    for (String answer : new String[] { "No", "Yes" }) {
      Harness.later(BookmarkTest.tip(dialog, "Delete category")::doClick);
      Harness.waitForDialog("Are you sure you want to delete this item and all of the related ones?");
      Harness.answer(answer);
      Harness.idle();
      assertEquals(answer, answer.equals("No") ? 1 : 0, commentary.getCategoryRecord(deleted).getRowCount2());
      assertEquals(answer, answer.equals("No") ? 1 : 0, commentary.getEntryCount());
    }
    assertEquals(-1, (int) Harness.edt(() -> ((javax.swing.DefaultComboBoxModel) box.getModel()).getIndexOf(deleted)));
    Harness.click(dialog, "Cancel");
  }
}
