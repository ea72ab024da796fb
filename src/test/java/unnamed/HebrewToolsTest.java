/*
 * Drives the running program through its Tools menu. One test types characters into the
 * transliteration window and waits for the listing of their codes. The other answers the Strong's
 * number assignment password prompt wrongly, with OK and then Cancel, and checks that no window or
 * dialog is left showing. Both tests share one program started by Harness.start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Dialog;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Hebrew transliteration test window and the password of the Strong-number join tool. */
public class HebrewToolsTest {

  @BeforeClass
  public static void program() throws Exception {
    Harness.start();
  }

  @Test
  public void transliterationWindowShowsCodesAndRuleResults() throws Exception {
    Harness.menu("Tools", "Hebrew transliteration");
    TransliterationFrame frame = Harness.waitForWindow(TransliterationFrame.class);
    // replaceSelection inserts the text as if typed. Each character is then listed as its hex
    // code, with a bracketed name where one is known; the plain x shows as 78 with no name.
    Harness.edt(() -> frame.inputArea.replaceSelection("\u05d0\u05b0x\u05e3"));
    Harness.waitFor("the output", () -> frame.outputArea.getText().equals("5d0(alef) 5b0(sheva) 78 5e3(final_pe) "));
  }

  @Test
  public void strongJoinToolStaysClosedWithoutItsPassword() throws Exception {
    for (String answer : new String[] { "OK", "Cancel" }) {
      Harness.menu("Tools", "Strong's number assignment");
      Dialog question = Harness.waitForDialog("Jelsz");
      Harness.edt(() -> Harness.all(question).stream().filter(c -> c instanceof JTextField)
          .forEach(c -> ((JTextField) c).setText("wrong password")));
      Harness.click(question, answer);
      Harness.waitFor("the question closed", () -> !question.isShowing());
      Harness.idle();
      assertNull(Harness.showing(StrongJoinWindow.class));
      assertEquals(null, Harness.showing(Dialog.class));
    }
  }
}
