/*
 * Writes a five-module list to the work directory, parses it with ModuleListParser and compares
 * each ModuleInfo, flattened by describe, with an expected line. The modules cover a full entry,
 * entity text outside CDATA, an empty description, missing elements and an unknown type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

/** ModuleListParser/ModuleListHandler on a module list in the layout PublishDialog writes. */
public class ModuleListHandlerTest {
  /**
   * The first description sits in CDATA with a leading newline and trailing blanks. The expected
   * text has these trimmed and its &amp; kept, while the title's &amp; outside CDATA comes back as
   * &. The empty htmldescription of NOTES reads back as null.
   */
  static final String LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<source name=\"Test\">\n"
      + "<module>\n <shortname>TINY</shortname>\n <title>Tiny Bible</title>\n <type>BIBLE</type>\n <version>1.0</version>\n"
      + " <htmldescription><![CDATA[\nFirst line<br>\nSecond &amp; line\n   ]]>\n </htmldescription>\n <language>en</language>\n"
      + " <downloadurl>http://127.0.0.1:1/Bible-Tiny.zip</downloadurl>\n <downloadsize>0.1 MB</downloadsize>\n"
      + " <filesize>0.2 MB</filesize>\n <filedate>2024-03-05 17:45:09</filedate>\n</module>\n"
      + "<module><shortname>WORDS</shortname><title>Words &amp; names</title><type>DICT</type>"
      + "<htmldescription>Plain</htmldescription><language>hu</language><downloadurl>Dic-Words.zip</downloadurl></module>\n"
      + "<module><shortname>NOTES</shortname><type>CMT</type><htmldescription/><language>de</language></module>\n"
      + "<module><shortname>BOOK</shortname><type>EBOOK</type></module>\n"
      + "<module><shortname>OTHER</shortname><type>AUDIO</type></module>\n</source>\n";

  /**
   * Joins the checked fields with | and names the type by the first flag that is set, in the order
   * Bible, dictionary, commentary, ebook, else ?. A null file date stays null instead of being
   * formatted.
   */
  static String describe(ModuleInfo m) {
    String type = m.isBible ? "BIBLE" : m.isDictionary ? "DICT" : m.isCommentary ? "CMT" : m.isEbook ? "EBOOK" : "?";
    return m.shortName + "|" + m.title + "|" + type + "|" + m.description + "|" + m.language + "|" + m.downloadUrl + "|"
        + m.downloadSize + "|" + (m.fileDate == null ? null : SwingHelper.getLongDateFormat().format(m.fileDate));
  }

  @Test
  public void readsEveryModuleOfTheList() throws Exception {
    File list = new File(Harness.WORK, "modules.xml");
    Files.write(list.toPath(), LIST.getBytes(StandardCharsets.UTF_8));
    // The parser reads the file by its path and keeps the modules in its modules stack, in the
    // order of the file.
    ObjectStack modules = new ModuleListParser(list.getPath()).modules;
    assertEquals(5, modules.size());
    // The file date goes through SwingHelper's long date format and comes back as the same text
    // that was written.
    assertEquals("TINY|Tiny Bible|BIBLE|First line<br>\nSecond &amp; line|en|http://127.0.0.1:1/Bible-Tiny.zip|0.1 MB|2024-03-05 17:45:09",
        describe((ModuleInfo) modules.get(0)));
    assertEquals("WORDS|Words & names|DICT|Plain|hu|Dic-Words.zip|null|null", describe((ModuleInfo) modules.get(1)));
    assertEquals("NOTES|null|CMT|null|de|null|null|null", describe((ModuleInfo) modules.get(2)));
    assertEquals("BOOK|null|EBOOK|null|null|null|null|null", describe((ModuleInfo) modules.get(3)));
    // a type it does not know leaves the default, BIBLE
    assertEquals("OTHER|null|BIBLE|null|null|null|null|null", describe((ModuleInfo) modules.get(4)));
  }
}
