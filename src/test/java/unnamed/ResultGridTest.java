/*
 * Exercises ResultGrid in two windows the program opens: keyboard copy and find in the Visibility
 * of databases grid, then the right-click popup in the HTML import clauses grid, whose one row
 * holds "xxxx" and "'#'+_TEXT_VALUE_+'#'". Each popup action is checked by what it puts on the
 * system clipboard, by the grid's row count, or by the dialog it opens. expression and
 * typeAfterSlash work in the ExpressionDialog that the filter and sum items open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import app.ui.ColumnPropertiesDialog;
import app.ui.EditorPane;
import app.ui.ExpressionDialog;
import app.ui.FindDialog;
import app.ui.ResultGrid;
import app.ui.SortDialog;
import app.ui.TextExportDialog;

/** The grid functions in the grids the program shows (keyboard in the visibility dialog, popup in the HTML import clauses). */
public class ResultGridTest {
  /**
   * Returns the first ResultGrid in the container's component tree, or null.
   */
  static ResultGrid grid(Container c) {
    for (java.awt.Component child : Harness.all(c))
      if (child instanceof ResultGrid)
        return (ResultGrid) child;
    return null;
  }

  static String clipboard() throws Exception {
    // Read on the event thread; the cast expects the clipboard to hold text.
    return Harness.edt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
  }

  /** Right-clicks the cell and presses the popup item that starts with item. */
  static void popup(ResultGrid grid, int row, int column, String item) throws Exception {
    Rectangle cell = Harness.edt(() -> grid.getCellRect(row, column, true));
    // Button 3 is a right click, placed 2 px inside the cell's corner so that it lands in the
    // cell.
    Harness.mouse(grid, cell.x + 2, cell.y + 2, 3);
    Harness.popupItem(item);
    // Waits for the chosen action to finish before the caller reads its result.
    Harness.idle();
  }

  /** Types text into the showing ExpressionDialog's editor and presses button. */
  static void expression(String text, String button) throws Exception {
    ExpressionDialog dialog = Harness.waitForWindow(ExpressionDialog.class);
    Harness.edt(() -> {
      for (java.awt.Component c : Harness.all(dialog))
        if (c instanceof EditorPane)
          ((EditorPane) c).setText(text);
    });
    // A null button leaves the dialog open, which the comment-colour check needs.
    if (button != null)
      Harness.click(dialog, button);
  }

  /** Types "c" after "a/ " in the filter editor's comment; "comment" when it takes the colour of "a". */
  static String typeAfterSlash() throws Exception {
    for (java.awt.Component c : Harness.all(Harness.showing(ExpressionDialog.class)))
      if (c instanceof EditorPane) {
        StyledDocument document = (StyledDocument) ((EditorPane) c).getDocument();
        document.insertString(6, "c", null);
        Object a = StyleConstants.getForeground(document.getCharacterElement(3).getAttributes());
        return a.equals(StyleConstants.getForeground(document.getCharacterElement(6).getAttributes())) ? "comment" : "not comment";
      }
    return null;
  }

  @Test
  public void gridFunctions() throws Exception {
    Harness.start();
    Harness.menu("Settings", "Visibility of databases (Dictionaries)");
    VisibilityDialog visibility = Harness.waitForWindow(VisibilityDialog.class);
    ResultGrid modules = grid(visibility);
    // Selects row 0, column 1, whose content Ctrl+C then copies.
    Harness.edt(() -> modules.selectCell(0, 1));
    Harness.key(modules, KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    assertEquals("MyCommentary", clipboard());
    // keyPressed is called directly with Ctrl+F and queued with later, since it opens the find
    // dialog.
    Harness.later(() -> modules.keyPressed(new KeyEvent(modules, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_F, 'f')));
    FindDialog find = Harness.waitForWindow(FindDialog.class);
    Harness.edt(() -> {
      for (java.awt.Component c : Harness.all(find))
        if (c instanceof JComboBox && ((JComboBox<?>) c).isEditable()) {
          ((JComboBox<?>) c).getEditor().setItem("note");
          break;
        }
    });
    Harness.click(find, "Find");
    // Finding "note" selects row 1 and closes the find dialog.
    Harness.waitFor("the match", () -> modules.selectedRow() == 1 && !find.isShowing());
    Harness.click(visibility, "Cancel");

    Harness.menu("File", "Preparing of html file importing");
    ResultGrid clauses = grid(Harness.waitForWindow(HtmlImportDialog.class));
    popup(clauses, 0, 0, "Copy cell");
    assertEquals("xxxx", clipboard());
    popup(clauses, 0, 1, "Row");
    // Row copies every cell of the row, separated by tabs.
    assertEquals("xxxx\t'#'+_TEXT_VALUE_+'#'", clipboard());
    popup(clauses, 0, 0, "SQL value");
    assertEquals("'xxxx'", clipboard());
    popup(clauses, 0, 1, "SQL value");
    // SQL value doubles each single quote and wraps the whole value in quotes, so
    // '#'+_TEXT_VALUE_+'#' becomes '''#''+_TEXT_VALUE_+''#'''.
    assertEquals("'''#''+_TEXT_VALUE_+''#'''", clipboard());
    popup(clauses, 0, 0, "Header=SQL value");
    // The column header CLAUSE is put before the quoted value.
    assertEquals("CLAUSE ='xxxx'", clipboard());
    popup(clauses, 0, 0, "Filter by value <>");
    // Filtering for values different from the row's own value hides the only row; Erase filter and
    // the = filter bring it back.
    assertEquals(0, (int) Harness.edt(() -> clauses.getRowCount()));
    popup(clauses, 0, 0, "Erase filter");
    assertEquals(1, (int) Harness.edt(() -> clauses.getRowCount()));
    popup(clauses, 0, 0, "Filter by value =");
    assertEquals(1, (int) Harness.edt(() -> clauses.getRowCount()));
    popup(clauses, 0, 0, "Set filter");
    // a slash inside a comment does not end it: text typed right after it is still comment
    expression("/* a/ b */", null);
    assertEquals("comment", Harness.edt(() -> typeAfterSlash()));
    expression("CLAUSE = 'zzz'", "Filter");
    // A filter that matches no row empties the grid.
    Harness.waitFor("no rows", () -> clauses.getRowCount() == 0);
    popup(clauses, 0, 0, "Erase filter");
    popup(clauses, 0, 0, "Sort");
    Harness.click(Harness.waitForWindow(SortDialog.class), "Sort");
    Harness.waitFor("the sort", () -> Harness.showing(SortDialog.class) == null);
    popup(clauses, 0, 0, "Sum expression");
    // len("xxxx") summed over the one row gives 4, which is shown and also copied to the
    // clipboard.
    expression("sum( \"len( CLAUSE )\" )", "Evaluate");
    Harness.waitForDialog("Sum of expression: 4");
    Harness.answer("OK");
    assertEquals("4", clipboard());
    popup(clauses, 0, 0, "Properties");
    ColumnPropertiesDialog properties = Harness.waitForWindow(ColumnPropertiesDialog.class);
    Harness.click(properties, "OK");
    Harness.waitFor("the properties dialog closed", () -> !properties.isShowing());
    popup(clauses, 0, 0, "Set to NULL");
    // Setting a value to NULL is refused for this column, with a message box.
    Harness.waitForDialog("This column is not nullable.");
    Harness.answer("OK");
    popup(clauses, 0, 1, "Export result as text");
    TextExportDialog export = Harness.waitForWindow(TextExportDialog.class);
    Harness.click(export, "Save");
    Harness.waitFor("the export", () -> !export.isShowing());
    // The text export also goes to the clipboard, with the row tab-separated and ending in the
    // platform line separator.
    assertEquals("xxxx\t'#'+_TEXT_VALUE_+'#'" + System.lineSeparator(), clipboard());
  }
}
