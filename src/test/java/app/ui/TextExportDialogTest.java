package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Export result as text: separators, quoting, header, fixed length, HTML, file. */
public class TextExportDialogTest {
  static final String EOL = System.lineSeparator();
  static ResultGrid grid;

  @BeforeClass
  public static void grid() throws Exception {
    SwingUtilities.invokeAndWait(() -> SwingHelper.app = new MainFrame());
    DataTableModel model = ExpressionParserTest.model();
    model.dataSet.setValueAt("say \"hi\" & <go>", 2, "NAME");
    SwingUtilities.invokeAndWait(() -> grid = new ResultGrid(model, true, false));
  }

  static Object field(Object o, String name) throws Exception {
    java.lang.reflect.Field f = TextExportDialog.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** A new export dialog with the named radio buttons / check boxes pressed and rows 1-3; returns what it saved. */
  static String export(String columnOther, String rowOther, String file, String... buttons) throws Exception {
    TextExportDialog[] dialog = new TextExportDialog[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        dialog[0] = new TextExportDialog(null, grid);
        for (String b : buttons)
          ((AbstractButton) field(dialog[0], b)).doClick();
        ((JTextComponent) field(dialog[0], "columnSeparatorField")).setText(columnOther);
        ((JTextComponent) field(dialog[0], "rowSeparatorField")).setText(rowOther);
        ((JTextComponent) field(dialog[0], "fileNameField")).setText(file);
        ((JTextComponent) field(dialog[0], "lastRowField")).setText("3");
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // saved off the event thread, as ExportWorker does; a message (separator found in the values) would block it
    boolean[] saved = new boolean[1];
    Thread worker = new Thread(() -> saved[0] = dialog[0].save());
    worker.start();
    worker.join(10000);
    for (Window w : Window.getWindows())
      if (w instanceof JDialog && w.isShowing())
        fail("message: " + ((JDialog) w).getContentPane().getComponent(0));
    assertTrue(saved[0]);
    if (dialog[0].writer != null)
      dialog[0].writer.close();
    return file.isEmpty() ? (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)
        : new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void separatorsAndQuoting() throws Exception {
    // values: tab between columns, end of line after each row
    assertEquals("pear\t3\t1.5" + EOL + "apple\t10\t2.25" + EOL + "say \"hi\" & <go>\t7\t" + EOL, export("", "", ""));
    // CSV: texts in quotes, their own quotes doubled, numbers and nulls as they are; header; semicolon
    assertEquals("NAME;N;PRICE" + EOL + "\"pear\";3;1.5" + EOL + "\"apple\";10;2.25" + EOL + "\"say \"\"hi\"\" & <go>\";7;" + EOL,
        export("", "", "", "csvButton", "semicolonButton", "headerCheck"));
    // other separators, and none: no message about separators in the values
    assertEquals("pear | 3 | 1.5//apple | 10 | 2.25//say \"hi\" & <go> | 7 | //", export(" | ", "//", "", "otherColumnButton", "otherRowButton"));
    assertEquals("pear31.5\tapple102.25\tsay \"hi\" & <go>7\t", export("", "", "", "nothingColumnButton", "tabRowButton"));
    // fixed length: texts padded on the right, numbers on the left
    assertEquals("pear           , 3, 1.5" + EOL + "apple          ,10,2.25" + EOL + "say \"hi\" & <go>, 7,    " + EOL,
        export("", "", "", "fixedLengthButton", "commaButton"));
  }

  @Test
  public void htmlAndFile() throws Exception {
    assertEquals("<HTML>\n<TABLE align=center border=1 cellPadding=2 cellSpacing=1>\n<TR><TH>NAME</TH><TH>N</TH><TH>PRICE</TH></TR>\n"
        + "<TR><TD>pear</TD><TD>3</TD><TD>1.5</TD></TR>" + EOL + "<TR><TD>apple</TD><TD>10</TD><TD>2.25</TD></TR>" + EOL
        + "<TR><TD>say&nbsp;&quot;hi&quot;&nbsp;&amp;&nbsp;&lt;go&gt;</TD><TD>7</TD><TD></TD></TR>" + EOL + "</TABLE>\n</HTML>\n",
        export("", "", "", "htmlButton"));
    File file = new File("export-test.txt");
    Files.deleteIfExists(file.toPath());
    assertEquals("pear,3,1.5" + EOL + "apple,10,2.25" + EOL + "say \"hi\" & <go>,7," + EOL,
        export("", "", file.getAbsolutePath(), "fileButton", "commaButton"));
  }
}
