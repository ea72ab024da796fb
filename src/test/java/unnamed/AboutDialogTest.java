/*
 * Drives the Help menu of the running program and checks that the About dialog and the shareware
 * status screen open web pages. Each link is used as a user would use it: a button click in one
 * case and a mouse click on the link text in the other. Success is detected by polling the URLs
 * that the harness records as opened, not by inspecting the dialogs after the click.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** The About dialog and the web links, which go to the browser (the stand-in records them). */
public class AboutDialogTest {

  @BeforeClass
  public static void program() throws Exception {
    // Starts the shared program once for the class; the test drives its main window and menus.
    Harness.start();
  }

  @Test
  public void aboutDialogAndWebLinksOpenTheBrowser() throws Exception {
    Harness.menu("Help", "About");
    AboutDialog about = Harness.waitForWindow(AboutDialog.class);
    assertTrue(Harness.allText(about).contains("v3.0.3"));
    // the button beside Ok visits the web site
    Harness.edt(() -> {
      // Every button except Ok is clicked, and each click is handed to Harness.later instead of
      // being run inside this event-thread block.
      for (Component c : Harness.all(about))
        if (c instanceof AbstractButton && !"Ok".equals(((AbstractButton) c).getText()))
          Harness.later(((AbstractButton) c)::doClick);
    });
    Harness.waitFor("the web site in the browser", () -> {
      try {
        // A checked exception from reading the recorded URLs is rethrown unchecked, so the wait
        // fails with it instead of hiding it.
        return Harness.openedUrls().contains(BibleSession.getBaseUrl());
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });

    // the purchase link of the status screen
    Harness.menu("Help", "Shareware plug-ins");
    RegistrationDialog4 status = Harness.waitForWindow(RegistrationDialog4.class);
    HighlightTextPane pane = Harness.edt(() -> (HighlightTextPane) Harness.all(status).stream()
        .filter(c -> c instanceof HighlightTextPane).findFirst().get());
    // An offset two characters into "Purchase" gives a rectangle inside the link text, and the
    // click goes to its centre.
    Rectangle2D link = Harness.edt(() -> pane.modelToView2D(Harness.text(pane).indexOf("Purchase") + 2));
    Harness.mouse(pane, (int) link.getCenterX(), (int) link.getCenterY(), MouseEvent.BUTTON1);
    Harness.waitFor("the purchase page in the browser", () -> {
      try {
        return Harness.openedUrls().contains(RegistrationDialog4.getPurchaseUrl());
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }
}
