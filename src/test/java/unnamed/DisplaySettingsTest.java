/*
 * Checks that font and colour choices, the general font size, the interface language and the look
 * and feel reach the open views and survive a restart. Setup imports a small Bible and dictionary
 * and restarts. showTexts brings a known verse and entry on screen, style reads what the styled
 * document holds at a word, and choose fills in the font dialog, including its nested colour
 * chooser. The first test closes the application, edits the language file written at exit and
 * starts it again, so its steps must run in this order. The last test calls DisplayPreferences
 * directly to pin down its keys and fallback rules.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ComboBox;

/** Fonts and colours per module and text element, the general font size, the language, the look and feel. */
public class DisplaySettingsTest {

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", "Gen 1:1 In the beginning God created the heaven and the earth.\n"
        + "Gen 1:2 And the earth was without form, and void.\n", null);
    Harness.importDictionary("TINYDICT", "1 apple: A round fruit of a tree.\n2 bread: A food made of flour.\n");
    Harness.restart();
  }

  /** Genesis 1:1 of TINY in the reading panel and "apple" of TINYDICT in the dictionary panel. */
  static void showTexts() throws Exception {
    ReaderPanel view = Harness.frame().mainView;
    Harness.edt(() -> {
      view.textPanel.selectTab("TINY");
      view.textPanel.showReference(1, 1, 1, null, null);
      view.dictionaryPanel.selectEntry("TINYDICT");
      view.dictionaryPanel.showEntry(0, null, null);
    });
    // Both panes fill in later, so the test waits for a word from each.
    Harness.waitFor("the texts", () -> Harness.text(view.textPanel.bibleTextPane).contains("beginning")
        && Harness.text(view.dictionaryPanel.contentPane).contains("round"));
  }

  /** Family, size, bold and colour of the text at word. */
  static String style(JTextPane pane, String word) {
    StyledDocument doc = pane.getStyledDocument();
    AttributeSet a = doc.getCharacterElement(Harness.text(pane).indexOf(word)).getAttributes();
    Color c = StyleConstants.getForeground(a);
    // Produces text such as "Serif 22 bold 200,10,30", the form the assertions compare.
    return StyleConstants.getFontFamily(a) + " " + StyleConstants.getFontSize(a) + (StyleConstants.isBold(a) ? " bold " : " ")
        + c.getRed() + "," + c.getGreen() + "," + c.getBlue();
  }

  /** In the open FontChooserDialog: family, Bold, size, then Pick > colour > OK, and Ok. */
  static void choose(String family, String size, Color color) throws Exception {
    FontChooserDialog dialog = Harness.waitForWindow(FontChooserDialog.class);
    Harness.edt(() -> {
      // The dialog's lists in layout order are family, style and size; index 1 of the style list
      // is bold.
      JList<?>[] lists = Harness.all(dialog).stream().filter(c -> c instanceof JList).toArray(JList[]::new);
      lists[0].setSelectedValue(family, true);
      lists[1].setSelectedIndex(1);
      lists[2].setSelectedValue(size, true);
    });
    Harness.click(dialog, "Pick");
    // The colour chooser is a second dialog, told apart from the font dialog by identity.
    Harness.waitFor("the colour chooser", () -> Harness.showing(javax.swing.JDialog.class) != dialog);
    Harness.edt(() -> {
      for (java.awt.Component c : Harness.all(Harness.showing(javax.swing.JDialog.class)))
        if (c instanceof JColorChooser)
          ((JColorChooser) c).setColor(color);
    });
    // Closes the colour chooser with its OK, which is separate from the font dialog's Ok.
    Harness.answer("OK");
    Harness.waitFor("back in the font dialog", () -> Harness.showing(javax.swing.JDialog.class) == dialog);
    Harness.click(dialog, "Ok");
    Harness.waitFor("the font dialog closed", () -> !dialog.isShowing());
  }

  @Test
  public void fontsSizeAndLanguageApplyAtOnceAndAfterRestart() throws Exception {
    showTexts();
    ReaderPanel view = Harness.frame().mainView;
    // all Bibles: Settings > Font > Bible text
    Harness.menu("Settings", "Font", "Bible text");
    choose("Serif", "22", new Color(200, 10, 30));
    // Applied without a restart; the check polls because the pane is restyled after the dialog
    // closes.
    Harness.waitFor("Bible font", () -> style(view.textPanel.bibleTextPane, "beginning").equals("Serif 22 bold 200,10,30"));
    // the module's own font: the Bible tab's popup > TINY > Font
    Rectangle tab = Harness.edt(() -> view.textPanel.bookTabs.getBoundsAt(view.textPanel.bookTabs.getSelectedIndex()));
    // A right-click near the corner of the selected tab opens its popup.
    Harness.mouse(view.textPanel.bookTabs, tab.x + 5, tab.y + 5, 3);
    Harness.popupItem("Font");
    choose("Monospaced", "18", new Color(0, 120, 0));
    // The module's own font now takes precedence over the one set for all Bibles.
    Harness.waitFor("TINY's font", () -> style(view.textPanel.bibleTextPane, "beginning").equals("Monospaced 18 bold 0,120,0"));
    // a text element of the dictionaries
    Harness.menu("Settings", "Font", "Dictionary text");
    choose("SansSerif", "30", new Color(0, 0, 150));
    Harness.waitFor("dictionary font", () -> style(view.dictionaryPanel.contentPane, "round").equals("SansSerif 30 bold 0,0,150"));
    // Module fonts are stored under the module name joined with the element, here TINY, BIBLE and
    // _FONT_NAME.
    assertEquals("Monospaced", Harness.frame().appContext.userProps.getProperty("TINYBIBLE_FONT_NAME"));

    // for the next start: the general font size and the language
    Harness.menu("Settings", "Commonly used font size");
    FontSizeDialog sizes = Harness.waitForWindow(FontSizeDialog.class);
    // Every combo box in the dialog is set to 20.
    Harness.edt(() -> Harness.all(sizes).stream().filter(c -> c instanceof ComboBox).forEach(c -> ((ComboBox) c).setSelectedItem("20")));
    Harness.click(sizes, "Ok");
    // Both settings take effect only after a restart, so each one brings up a notice that must be
    // answered.
    Harness.waitForDialog("only after restarting");
    Harness.answer("OK");
    Harness.menu("Settings", "Language", "Deutsch (German)");
    Harness.waitForDialog("next start");
    Harness.answer("OK");
    Harness.close();
    // the German file was grown from the English keys at exit; a translator fills one text
    File german = new File(Harness.WORK, "lang_de.properties");
    // The language file is UTF-16, and an untranslated key is stored with an empty value.
    String text = new String(Files.readAllBytes(german.toPath()), StandardCharsets.UTF_16);
    assertTrue(text.contains("\nFile=\n"));
    Files.write(german.toPath(), text.replace("\nFile=\n", "\nFile=Datei\n").getBytes(StandardCharsets.UTF_16));

    Harness.start();
    JMenuBar bar = Harness.frame().getJMenuBar();
    // The filled key is shown translated, while View, still empty, shows its English text.
    assertEquals("Datei View", bar.getMenu(0).getText() + " " + bar.getMenu(1).getText());
    showTexts();
    ReaderPanel again = Harness.frame().mainView;
    assertEquals("Monospaced 18 bold 0,120,0", style(again.textPanel.bibleTextPane, "beginning"));
    assertEquals("SansSerif 30 bold 0,0,150", style(again.dictionaryPanel.contentPane, "round"));
    // The search field picks up the general size after the restart; the test expects 24 for the
    // chosen 20.
    assertEquals(24, again.textPanel.searchPanel.searchField.getFont().getSize());
  }

  @Test
  public void lookAndFeelRefreshReachesTheOpenWindows() throws Exception {
    JMenuBar bar = Harness.frame().getJMenuBar();
    Harness.click(bar, "NOTE_WINDOW");
    Harness.click(bar, "NEW_BIBLE_WINDOW");
    // Both windows must exist before the look and feel is changed.
    Harness.waitFor("the windows", () -> BibleDiscovery.bookmarksWindow != null && BibleDiscovery.bookmarksWindow.isShowing()
        && BibleDiscovery.bibleWindows.size() == 1);
    String before = UIManager.getLookAndFeel().getClass().getName();
    try {
      Harness.edt(() -> {
        UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        // Only the main frame is updated here, yet the buttons of the other two windows are
        // expected to use the Synth UI too, so the application must pass the change on.
        SwingUtilities.updateComponentTreeUI(Harness.frame());
      });
      for (java.awt.Window w : new java.awt.Window[] { BibleDiscovery.bookmarksWindow, (TextWindow) BibleDiscovery.bibleWindows.get(0) })
        assertTrue(w.getClass().getName(), Harness.edt(() -> Harness.all(w).stream().filter(c -> c instanceof javax.swing.JButton)
            .anyMatch(c -> ((javax.swing.JButton) c).getUI() instanceof javax.swing.plaf.synth.SynthButtonUI)));
    }
    finally {
      // Restores the previous look and feel on every window so later tests see the usual UI.
      Harness.edt(() -> {
        UIManager.setLookAndFeel(before);
        for (java.awt.Window w : java.awt.Window.getWindows())
          SwingUtilities.updateComponentTreeUI(w);
      });
    }
  }

  @Test
  public void displayPreferencesKeys() throws Exception {
    DisplayPreferences prefs = new DisplayPreferences();
    String type = DisplayPreferences.BIBLE_MORPH_KEY;
    // An empty module name sets the element's colour for all modules.
    prefs.setForegroundColor(type, "", Color.red);
    // a module's colour counts only once a font name is stored for the module and element
    prefs.setForegroundColor(type, "MOD", Color.green);
    assertEquals(Color.red, prefs.getForegroundColor(type, "MOD"));
    prefs.setFontName(type, "MOD", "Serif");
    assertEquals(Color.green, prefs.getForegroundColor(type, "MOD"));
    assertEquals("Serif", Harness.frame().appContext.userProps.getProperty("MODBIBLE_MORPH_FONT_NAME"));
    // the other modules keep the element's own settings; a size of 2 or less gives the default
    assertEquals(Color.red, prefs.getForegroundColor(type, "OTHER"));
    prefs.setFontSize(type, "MOD", 2);
    assertEquals(12, prefs.getFontSize(type, "MOD"));
    prefs.setFontSize(type, "MOD", 9);
    assertEquals(9, prefs.getFontSize(type, "MOD"));
    // OTHER has no size of its own and gets the default of 12.
    assertEquals(12, prefs.getFontSize(type, "OTHER"));
  }
}
