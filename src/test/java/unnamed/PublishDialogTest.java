/*
 * Publishes a Bible and a dictionary from their module details dialogs, then checks the zip each
 * publish writes to the work directory and reads each written XML descriptor back with
 * ModuleListParser. The descriptor fields must match the module and the values typed into the
 * publish dialog.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.FilteredTabPane;
import app.ui.SwingHelper;
import app.ui.TextInput;

/** Publish from module details writes the module's zip and an XML descriptor that is a module list. */
public class PublishDialogTest {
  static final String BIBLE = "Gen 1:1 In the beginning God created the heaven and the earth.\n"
      + "Gen 1:2 And the earth was without form, and void.\n";
  static final String DICT = "1 apple: A round fruit.\n2 bread: A food made of flour.\n";

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", BIBLE, null);
    Harness.importDictionary("TINYDICT", DICT);
    Harness.restart();
  }

  /** The module's tab popup > Information > Publish > publisher and URL > Save, for a Bible or a dictionary. */
  static void publish(String key, boolean bible, String url) throws Exception {
    // Selects the tab whose trimmed title equals key, then right-clicks five pixels inside it. If
    // no title matches, the tab that is already selected is used.
    ReaderPanel view = Harness.frame().mainView;
    FilteredTabPane tabs = bible ? view.textPanel.bookTabs : view.dictionaryPanel.dictTabs;
    Rectangle tab = Harness.edt(() -> {
      for (int i = 0; i < tabs.getTabCount(); i++)
        if (tabs.getTitleAt(i).trim().equals(key))
          tabs.setSelectedIndex(i);
      return tabs.getBoundsAt(tabs.getSelectedIndex());
    });
    Harness.mouse(tabs, tab.x + 5, tab.y + 5, 3);
    Harness.popupItem(bible ? "Information about selected Bible" : "Information about selected dictionary");
    ModuleDetailsDialog details = Harness.waitForWindow(ModuleDetailsDialog.class);
    Harness.edt(() -> {
      // The Publish button is found by its trimmed label. Its click is queued through
      // Harness.later, and the dialog is awaited separately.
      for (Component c : Harness.all(details))
        if (c instanceof AbstractButton && "Publish".equals(((AbstractButton) c).getText().trim()))
          Harness.later(((AbstractButton) c)::doClick);
    });
    PublishDialog dialog = Harness.waitForWindow(PublishDialog.class);
    Harness.edt(() -> {
      List<TextInput> fields = new ArrayList<TextInput>();
      for (Component c : Harness.all(dialog))
        if (c instanceof TextInput)
          fields.add((TextInput) c);
      // The dialog's text inputs are taken in component order: the first is the publisher and the
      // second the base URL.
      fields.get(0).setText("Test publisher");
      fields.get(1).setText(url);
    });
    Harness.click(dialog, "Save");
    Harness.waitFor("the publish dialog closed", () -> !dialog.isShowing());
    // The details dialog is hidden so the next publish starts again from the main window.
    Harness.edt(() -> details.setVisible(false));
  }

  static void checkZip(String zip, File module) throws Exception {
    // Each zip must hold exactly one entry, named like the module file and holding the same bytes.
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(new File(Harness.WORK, zip).toPath()))) {
      ZipEntry entry = in.getNextEntry();
      assertEquals(module.getName(), entry.getName());
      assertArrayEquals(Files.readAllBytes(module.toPath()), in.readAllBytes());
      assertEquals(null, in.getNextEntry());
    }
  }

  @Test
  public void writesZipAndDescriptorThatIsAModuleList() throws Exception {
    // The Bible's base URL has no trailing slash and the dictionary's has one; in both descriptors
    // exactly one slash comes before the zip name.
    publish("TINY", true, "http://127.0.0.1:8765/modules");
    publish("TINYDICT", false, "http://127.0.0.1:8765/modules/");
    File bible = new File(Harness.DATABASES, "tiny.bbl");
    // Zip names come from the module kind and the key with only its first letter in upper case:
    // TINY gives Bible-Tiny.zip and TINYDICT gives Dic-Tinydict.zip.
    checkZip("Bible-Tiny.zip", bible);
    checkZip("Dic-Tinydict.zip", new File(Harness.DATABASES, "tinydict.dic"));

    ModuleInfo m = (ModuleInfo) new ModuleListParser(new File(Harness.WORK, "Bible-Tiny.xml").getPath()).modules.get(0);
    // A module this small is written as 0.0 MB, and the title and description are taken from the
    // module itself.
    assertEquals("TINY|TINY test module|true|Public domain test text|en|http://127.0.0.1:8765/modules/Bible-Tiny.zip|0.0 MB",
        m.shortName + "|" + m.title + "|" + m.isBible + "|" + m.description + "|" + m.language + "|" + m.downloadUrl + "|" + m.downloadSize);
    // The descriptor's file date is the module file's last-modified time, compared through the
    // long date format.
    assertEquals(SwingHelper.getLongDateFormat().format(bible.lastModified()), SwingHelper.getLongDateFormat().format(m.fileDate));
    m = (ModuleInfo) new ModuleListParser(new File(Harness.WORK, "Dic-Tinydict.xml").getPath()).modules.get(0);
    assertEquals("TINYDICT|true|http://127.0.0.1:8765/modules/Dic-Tinydict.zip", m.shortName + "|" + m.isDictionary + "|" + m.downloadUrl);
  }
}
