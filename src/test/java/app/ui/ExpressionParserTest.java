/*
 * Checks the expression parser against a five-row table built in memory: model fills a data set
 * with NAME, N and PRICE columns, and eval tokenizes an expression for one row and evaluates it.
 * Each eval calls table, so every expression sees a newly built copy of the rows. The tests cover
 * precedence, column references, built-in and aggregate functions, and rejection of malformed
 * input with IllegalArgumentException.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The expression language of the grid filters and the sum expression (ExpressionDialog). */
public class ExpressionParserTest {
  /** NAME, N, PRICE: (pear, 3, 1.5), (apple, 10, 2.25), (Bread, 7, null), (null, 7, 4.0), (apple, 2, 0.5). */
  static SqlRowSet table() throws Exception {
    return model().dataSet;
  }

  static DataTableModel model() throws Exception {
    DataTableModel model = new DataTableModel();
    model.loadData((MetadataConnection) null);
    SqlRowSet data = model.dataSet;
    data.addColumnWithPrecision("NAME", "NAME", String.class, 12, 10);
    data.addColumnWithPrecision("N", "N", Integer.class, 4, 10);
    data.addColumnWithPrecision("PRICE", "PRICE", Double.class, 8, 10);
    Object[][] rows = { { "pear", 3, 1.5 }, { "apple", 10, 2.25 }, { "Bread", 7, null }, { null, 7, 4.0 }, { "apple", 2, 0.5 } };
    for (Object[] r : rows) {
      int i = data.addEmptyRow();
      data.setValueAt(r[0], i, "NAME");
      data.setValueAt(r[1], i, "N");
      data.setValueAt(r[2], i, "PRICE");
    }
    return model;
  }

  /**
   * The empty constructor argument and a null-free dataSource are all the tests set up; tokenize
   * must run before evaluate, since it takes the row the column names read from.
   */
  static Object eval(String expression, int row) throws Exception {
    ExpressionParser parser = new ExpressionParser("");
    parser.dataSource = table();
    parser.tokenize(expression, row);
    return parser.evaluate();
  }

  @Test
  public void operators() throws Exception {
    assertEquals(7, eval("1 + 2 * 3", 0));
    assertEquals(9, eval("(1 + 2) * 3", 0));
    // Division of two integers yields a fractional result here, 10 / 4 giving 2.5.
    assertEquals(2.5, eval("10 / 4", 0));
    assertEquals(4, eval("7 - 2 - 1", 0));
    assertEquals(-6, eval("2 * -3", 0));
    assertEquals(-3, eval("-5 + 2", 0));
    assertEquals(2, eval("(N) - 1", 0));
    assertEquals("abcd", eval("'ab' + 'cd'", 0));
    assertEquals(true, eval("'a' <> 'b'", 0));
    assertEquals(false, eval("2 >= 3", 0));
    assertEquals(true, eval("3 <= 3 AND 'a' < 'b'", 0));
    assertEquals(false, eval("NOT (1 < 2)", 0));
    assertEquals(true, eval("1 < 2 OR 1 < 2 AND 1 > 2", 0)); // AND before OR
    assertEquals(true, eval("N > 5 AND NOT (NAME = 'x')", 1));
    // Row 1 is (apple, 10, 2.25), so 2.25 * 10 gives 22.5; row 2 has a null PRICE, and the product
    // is then null.
    assertEquals(22.5, eval("PRICE * N", 1));
    assertNull(eval("PRICE * N", 2));
  }

  @Test
  public void functions() throws Exception {
    assertEquals("pear!", eval("NAME + '!'", 0));
    assertEquals(5, eval("len( NAME )", 1));
    assertEquals("APPLE", eval("upper( NAME )", 1));
    assertEquals("ap", eval("left( NAME, 2 )", 1));
    // The start is counted from zero and the end is left out, so positions 2 and 3 of abcdef give
    // cd.
    assertEquals("cd", eval("substring( 'abcdef', 2, 4 )", 0));
    assertEquals("a+b+c", eval("replaceAll( 'a-b-c', '-', '+' )", 0));
    assertEquals(2.35, eval("round( 2.345, 2 )", 0));
    assertEquals("big", eval("if( N > 5, 'big', 'small' )", 1));
    // aggregates run their text argument over every row
    assertEquals(29, eval("sum( \"N\" )", 0));
    assertEquals(5.8, eval("avg( \"N\" )", 0));
    assertEquals(10, eval("max( \"N\" )", 0));
    assertEquals(5, eval("count()", 0));
    // Over N = 3, 10, 7, 7, 2 the sum is 29, the average 29 / 5 = 5.8, and only 10, 7 and 7 exceed
    // 5, giving 24.
    assertEquals(24, eval("sumwhere( \"N\", \"N > 5\" )", 0));
  }

  @Test
  public void rejectsMalformedExpressions() throws Exception {
    // Each entry must throw; a sum over the text column NAME is refused like the syntax errors.
    for (String bad : new String[] { "1 +", "(1 + 2", "1 2", "foo( 1 )", "len(", "sum( \"NAME\" )" })
      try {
        eval(bad, 0);
        fail("accepted: " + bad);
      }
      catch (IllegalArgumentException expected) {
      }
  }
}
