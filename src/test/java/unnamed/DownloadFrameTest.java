/*
 * Checks that the download window can install modules from a list URL that the user adds. The
 * class setup builds a small Bible and dictionary, and the test publishes both into a directory
 * served by a stub HTTP server. It then deletes the installed Bible, adds each list URL and
 * double-clicks the Bible row to download it. Finally it checks the queue, the tree and the file
 * bytes, and that the restart loads the module. The static server is started by serve and
 * destroyed after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ResultGrid;
import app.ui.TreeTable;

/** The download window lists the modules of a user-added list URL (stub server), downloads and marks them. */
public class DownloadFrameTest {
  /**
   * Set by serve and destroyed by stopServer after each test.
   */
  static Process server;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", PublishDialogTest.BIBLE, null);
    Harness.importDictionary("TINYDICT", PublishDialogTest.DICT);
    // The restart makes the program start with both new modules loaded.
    Harness.restart();
  }

  @After
  public void stopServer() {
    if (server != null)
      server.destroy();
  }

  /** Serves dir with stubs/serve.sh; returns its base URL. */
  static String serve(File dir) throws Exception {
    int port;
    // Opens a socket on port 0 only to learn a free port, and closes it so the script can bind
    // that port.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    // The stubs directory is the parent of the file named by jdk.net.hosts.file.
    File stubs = new File(System.getProperty("jdk.net.hosts.file")).getParentFile();
    server = new ProcessBuilder("sh", new File(stubs, "serve.sh").getPath(), dir.getPath(), "" + port, "120").start();
    // Blocks until the script's first output line, so the server is listening before its URL is
    // used.
    assertTrue(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine().startsWith("Serving HTTP"));
    return "http://127.0.0.1:" + port + "/";
  }

  /** The rows of the module tree on the shown tab: name|status|title (on the event thread). */
  static String tree(DownloadFrame frame) {
    // Only the showing TreeTable counts, so the table on a hidden tab is left out.
    String rows = "";
    for (Component c : Harness.all(frame))
      if (c instanceof TreeTable && c.isShowing())
        for (int r = 0; r < ((TreeTable) c).getRowCount(); r++)
          rows += ((TreeTable) c).getValueAt(r, 0) + "|" + ((TreeTable) c).getValueAt(r, 1) + "|" + ((TreeTable) c).getValueAt(r, 2) + "\n";
    return rows;
  }

  static void addUrl(DownloadFrame frame, String url) throws Exception {
    Harness.click(frame, "New");
    Dialog input = Harness.waitForDialog("URL:");
    Harness.edt(() -> {
      for (Component c : Harness.all(input))
        if (c instanceof JTextField)
          ((JTextField) c).setText(url);
    });
    Harness.click(input, "OK");
    // The dialog hides once OK has been handled.
    Harness.waitFor("the list of " + url, () -> !input.isShowing());
  }

  @Test
  public void downloadsFromUserAddedListAndMarksInstalled() throws Exception {
    File site = new File(Harness.WORK, "site");
    site.mkdirs();
    String base = serve(site);
    PublishDialogTest.publish("TINY", true, base);
    PublishDialogTest.publish("TINYDICT", false, base);
    // Publishing writes into WORK; the files are moved so the stub server serves them.
    for (String name : new String[] { "Bible-Tiny.zip", "Bible-Tiny.xml", "Dic-Tinydict.zip", "Dic-Tinydict.xml" })
      Files.move(new File(Harness.WORK, name).toPath(), new File(site, name).toPath());
    File bible = new File(Harness.DATABASES, "tiny.bbl");
    // The installed bytes are kept so the downloaded copy can be compared against them.
    byte[] published = Files.readAllBytes(bible.toPath());
    Harness.close();
    assertTrue(bible.delete());
    Harness.start();

    Harness.menu("File", "Download", "Dictionaries");
    Harness.waitForDialog("administrator");
    Harness.answer("OK");
    DownloadFrame frame = Harness.waitForWindow(DownloadFrame.class);
    addUrl(frame, base + "Dic-Tinydict.xml");
    // Row 0 is the language group; the dictionary is still in databases, so it shows Installed.
    Harness.waitFor("the installed dictionary", () -> tree(frame).equals("en - English||\nTINYDICT|Installed|TINYDICT test module\n"));

    addUrl(frame, base + "Bible-Tiny.xml");
    Harness.edt(() -> frame.tabs.setSelectedIndex(0));
    // TINY has an empty status because its file was deleted before the start.
    assertEquals("en - English||\nTINY||TINY test module\n", Harness.edt(() -> tree(frame)));
    TreeTable table = Harness.edt(() -> {
      for (Component c : Harness.all(frame))
        if (c instanceof TreeTable && c.isShowing())
          return (TreeTable) c;
      return null;
    });
    // Row 1 is TINY, under the language row.
    Rectangle row = Harness.edt(() -> table.getCellRect(1, 0, true));
    // Run without waiting, because the double click (click count 2) opens a modal question.
    Harness.later(() -> {
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, row.x + 30, row.y + 3, 2, false, 1));
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, row.x + 30, row.y + 3, 2, false, 1));
    });
    String question = Harness.allText(Harness.waitForDialog("Download:"));
    assertTrue(question, question.contains("(Size: 0.0 MB)\n\nTINY\n\nLicense information::\nPublic domain test text"));
    Harness.answer("Yes");
    ResultGrid queue = frame.moduleTable;
    // The queue's first row reads "Ok" once the download has ended.
    Harness.waitFor("the download", () -> "Ok".equals(queue.getValueAt(0, 0)));
    assertEquals("TINY|Installed", queue.getValueAt(0, 1) + "|" + queue.getValueAt(0, 2));
    assertEquals("en - English||\nTINY|Installed|TINY test module\n", Harness.edt(() -> tree(frame)));
    // The downloaded file must match the published one byte for byte.
    assertArrayEquals(published, Files.readAllBytes(bible.toPath()));

    // closing the window asks for the restart that loads the module
    Harness.later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    Harness.waitForDialog("Please restart");
    Harness.answer("Yes");
    Harness.answer("No"); // save screen positions?
    Harness.waitFor("the program's exit", () -> Harness.exitStatus() != null);
    Harness.close(); // its own close request ends in a second (refused) exit: let it pass before the start
    Harness.idle();
    Harness.start();
    // BibleSession only lists TINY if the restart loaded the downloaded file.
    assertTrue(BibleSession.instance.bibleNames.contains("TINY"));
  }
}
