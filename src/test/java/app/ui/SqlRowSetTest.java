package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Sorting (SortDialog, ResultGrid.insertRows) and filtering (filter by value, ExpressionDialog) of a grid's data set. */
public class SqlRowSetTest {
  static String rows(SqlRowSet data) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < data.getRowCount2(); i++)
      sb.append(data.getRow(i)).append(' ');
    return sb.toString().trim();
  }

  static ObjectStack columns(int... indexes) {
    ObjectStack keys = new ObjectStack();
    for (int i : indexes)
      keys.add(i);
    return keys;
  }

  @Test
  public void sort() throws Exception {
    SqlRowSet data = ExpressionParserTest.table();
    data.sortByColumnName("NAME"); // null first, then the natural order of the texts
    assertEquals("[null, 7, 4.0] [Bread, 7, null] [apple, 10, 2.25] [apple, 2, 0.5] [pear, 3, 1.5]", rows(data));
    // by N, then NAME; the selected row (apple 10, now row 2) is followed to its new place
    assertEquals(4, data.sortRows(columns(1, 0), 2, null));
    assertEquals("[apple, 2, 0.5] [pear, 3, 1.5] [null, 7, 4.0] [Bread, 7, null] [apple, 10, 2.25]", rows(data));
  }

  @Test
  public void filter() throws Exception {
    SqlRowSet data = ExpressionParserTest.table();
    assertTrue(data.checkFilter(null, "N > 5", false));
    assertEquals("[apple, 10, 2.25] [Bread, 7, null] [null, 7, 4.0]", rows(data));
    // a second filter narrows the first
    assertTrue(data.checkFilter(null, "NAME = 'apple'", false));
    assertEquals("[apple, 10, 2.25]", rows(data));
    data.backingFile.resetFilter();
    assertEquals(5, data.getRowCount2());

    // sorting a filtered set orders the rows it shows; clearing the filter shows all rows again
    assertTrue(data.checkFilter(null, "NAME <> null AND N < 10", false));
    data.sortByColumnName("N");
    assertEquals("[apple, 2, 0.5] [pear, 3, 1.5] [Bread, 7, null]", rows(data));
    data.backingFile.resetFilter();
    assertEquals("[pear, 3, 1.5] [apple, 10, 2.25] [Bread, 7, null] [null, 7, 4.0] [apple, 2, 0.5]", rows(data));

    assertFalse(data.checkFilter(null, "N >", false)); // malformed: refused, nothing filtered
    assertEquals(5, data.getRowCount2());
  }
}
