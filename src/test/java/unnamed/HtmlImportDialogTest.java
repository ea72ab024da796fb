/*
 * Runs the File menu's HTML-to-text conversion dialog. convert writes a fixed HTML page in one
 * encoding, fills the dialog's path field and encoding boxes, presses Convert and reads page.txt
 * back in the expected encoding. One test checks two encoding pairs. The other checks that a .txt
 * input, whose output name would be itself, is refused and left unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.ui.ComboBox;
import app.ui.TextInput;

/** File > Preparing of html file importing converts an HTML file to text in the chosen encodings. */
public class HtmlImportDialogTest {
  /**
   * The non-ASCII letters make a wrong encoding on either side visible in the text read back. The
   * tags and the &amp; entity show how markup is turned into text.
   */
  static final String HTML = "<html><head></head><body><p>Első sor: árvíztűrő tükörfúrógép.</p>"
      + "<p>Second <i>line</i><br>here &amp; there.</p></body></html>";

  /** Converts page.html (written in input) to page.txt in output (null: the dialog's default); returns the text read back. */
  static String convert(String input, String output, String read) throws Exception {
    File html = new File(Harness.WORK, "page.html");
    Files.write(html.toPath(), HTML.getBytes(input));
    File txt = new File(Harness.WORK, "page.txt");
    // The old output is deleted so the wait for a non-empty file can only end on this conversion's
    // output.
    txt.delete();
    Harness.menu("File", "Preparing of html file importing");
    HtmlImportDialog dialog = Harness.waitForWindow(HtmlImportDialog.class);
    Harness.edt(() -> {
      List<ComboBox> boxes = new ArrayList<ComboBox>();
      for (Component c : Harness.all(dialog)) {
        if (c instanceof TextInput)
          ((TextInput) c).setText(html.getPath());
        if (c instanceof ComboBox)
          boxes.add((ComboBox) c);
      }
      // The boxes are taken by their order in the component tree: the first is the input encoding,
      // the second the output encoding.
      boxes.get(0).setSelectedItem(input);
      if (output != null)
        boxes.get(1).setSelectedItem(output);
    });
    Harness.click(dialog, "Convert");
    // Waiting for Convert to be enabled again, not just for bytes in the file, makes sure the
    // conversion has finished.
    Harness.waitFor("the conversion", () -> txt.length() > 0 && Harness.button(dialog, "Convert").isEnabled());
    Harness.click(dialog, "Cancel");
    Harness.waitFor("the dialog closed", () -> !dialog.isShowing());
    return new String(Files.readAllBytes(txt.toPath()), Charset.forName(read));
  }

  @Test
  public void convertsInTheChosenEncodings() throws Exception {
    Harness.start();
    // Both encoding pairs must give this same text: the markup becomes spaces and &amp; becomes &.
    String text = "Első sor: árvíztűrő tükörfúrógép. Second  line  here & there. ";
    assertEquals(text, convert("ISO-8859-2", "UTF-8", "UTF-8"));
    // UTF-16 output unless another is chosen
    assertEquals(text, convert("UTF-8", null, "UTF-16"));
  }

  /** A .txt input would be its own output: it is refused and kept. */
  @Test
  public void keepsAnInputThatWouldBeItsOwnOutput() throws Exception {
    Harness.start();
    File txt = new File(Harness.WORK, "page.txt");
    Files.write(txt.toPath(), HTML.getBytes("UTF-8"));
    Harness.menu("File", "Preparing of html file importing");
    HtmlImportDialog dialog = Harness.waitForWindow(HtmlImportDialog.class);
    Harness.edt(() -> {
      for (Component c : Harness.all(dialog))
        if (c instanceof TextInput)
          ((TextInput) c).setText(txt.getPath());
    });
    Harness.click(dialog, "Convert");
    Harness.waitForDialog("The output file is the same as the input file.");
    Harness.answer("OK");
    Harness.click(dialog, "Cancel");
    assertEquals(HTML, new String(Files.readAllBytes(txt.toPath()), "UTF-8"));
  }
}
