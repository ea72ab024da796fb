/*
 * Drives the registration screens and the checks behind them, with one plain imported Bible (TINY)
 * and one module typed as TESTPLUG. messages collects and closes the program's option panes until
 * none appears for a while, and both refused and register read what a check or dialog reported
 * through it. Trial time is simulated by moving a record's dates back, writing it with update and
 * relaunching, so that the status screen and the reader see the stored record. The last test
 * builds RegistrationStore records directly and loads them twice from the same properties.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.SwingHelper;
import app.ui.TextInput;

/**
 * The trial and plug-in status screen, registration with a code, quick registration and the
 * trial limit of a typed module. No key is made: every code here is wrong, and is refused.
 */
public class RegistrationTest {
  /**
   * Prefix of each trial line on the status screen; the tests append the expected day count.
   */
  static final String TRIAL = "Days remaining from the trial period: ";

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", "Gen 1:1 In the beginning God created the heaven and the earth.\n", null);
    // With SW_MODULE_TYPE set, the module is listed on the status screen as TESTPLUG, while TINY,
    // imported without it, is not listed.
    Map<String, String> typed = Harness.props("BIBLE_TYPE", "TYPED");
    typed.put("SW_MODULE_TYPE", "TESTPLUG");
    Harness.importModule(ModuleBuilder.BIBLE_TYPE, 5, "typed.bbl", "Gen 1:1 Typed plugin verse one.\n", typed, null);
    // Closing here means each test starts or launches the program afresh with both modules already
    // in place.
    Harness.close();
  }

  /**
   * Returns the first JOptionPane inside any showing window, or null; callers run it on the event
   * thread.
   */
  static JOptionPane optionPane() {
    for (Window w : Window.getWindows())
      if (w.isShowing())
        for (Component c : Harness.all(w))
          if (c instanceof JOptionPane)
            return (JOptionPane) c;
    return null;
  }

  /** Waits for the program's message boxes and closes them until none comes for a while; their texts. */
  static String messages() throws Exception {
    StringBuilder texts = new StringBuilder();
    Harness.waitFor("a message", () -> optionPane() != null);
    // Polls every 100 ms and stops only after 700 ms pass with no new pane, because each pane
    // found resets last; a chain of boxes shown one after another is therefore collected in full.
    for (long last = System.currentTimeMillis(); System.currentTimeMillis() - last < 700; Thread.sleep(100)) {
      JOptionPane pane = Harness.edt(() -> optionPane());
      if (pane != null) {
        texts.append(pane.getMessage()).append('\n');
        // Hiding the pane's window lets the next message, if there is one, appear.
        Harness.edt(() -> SwingUtilities.getWindowAncestor(pane).setVisible(false));
        last = System.currentTimeMillis();
      }
    }
    return texts.toString();
  }

  /** Runs a check on the event thread as the dialogs do; it must refuse, and its messages are returned. */
  static String refused(Callable<Boolean> check) throws Exception {
    // A one-element array lets the lambda store the answer; null means the check has not returned
    // yet.
    Boolean[] result = new Boolean[1];
    // Queued with later so that the test thread stays free to close the message boxes the check
    // opens while it runs.
    Harness.later(() -> result[0] = check.call());
    String texts = messages();
    // The check returns only after its last box is closed, so its result is awaited after
    // messages.
    Harness.waitFor("the check", () -> result[0] != null);
    assertFalse(texts, result[0]);
    return texts;
  }

  /** Fills the text fields of a registration dialog in order and presses its register button. */
  static String register(Window dialog, String... fields) throws Exception {
    Harness.edt(() -> {
      // Only editable TextInputs are filled, in component order; inputs beyond the number of given
      // values keep their text.
      Object[] inputs = Harness.all(dialog).stream().filter(c -> c instanceof TextInput && ((TextInput) c).isEditable()).toArray();
      for (int i = 0; i < fields.length; i++)
        ((TextInput) inputs[i]).setText(fields[i]);
    });
    Harness.click(dialog, "Registration (and activation)");
    return messages();
  }

  static String statusText() throws Exception {
    // Runs of whitespace, including non-breaking spaces, collapse to one space so the contains
    // checks match text that wraps across lines in the pane.
    RegistrationDialog4 status = Harness.waitForWindow(RegistrationDialog4.class);
    return Harness.edt(() -> Harness.text((HighlightTextPane) Harness.all(status).stream()
        .filter(c -> c instanceof HighlightTextPane).findFirst().get()).replaceAll("[\\s\u00a0]+", " "));
  }

  static String typedText() throws Exception {
    MainFrame reader = Harness.frame().mainView.textPanel;
    Harness.edt(() -> {
      reader.selectTab("TYPED");
      reader.showReference(1, 1, 1, null, null);
    });
    // Waits until the pane no longer contains "Old Testament only", then reads the text.
    Harness.waitFor("TYPED Gen 1:1", () -> !Harness.text(reader.bibleTextPane).contains("Old Testament only"));
    return Harness.text(reader.bibleTextPane);
  }

  @Test
  public void statusScreenAndRegistrationRefuseWhatDoesNotValidate() throws Exception {
    Harness.launch();
    String status = statusText();
    assertTrue(status, status.contains("2.) TESTPLUG Unregistered Purchase >> " + TRIAL + "15"));
    // split with -1 keeps empty trailing pieces, so the piece count minus one counts occurrences;
    // exactly two lines show 15 days.
    assertEquals(status, 2, status.split(TRIAL + "15", -1).length - 1);
    assertFalse(status, status.contains("TINY"));
    Harness.passTrialScreen();
    // waitReady returns the frame, and its appContext is the live session checked at the end of
    // the test.
    BibleSession session = Harness.waitReady().appContext;

    Harness.menu("Help", "Request registration code");
    RegistrationDialog dialog = Harness.waitForWindow(RegistrationDialog.class);
    // The values fill the product number and then the code; the empty number is refused before
    // anything else is checked.
    assertTrue(register(dialog, "", "REG-12A-34B-56C").contains("You must fill in this field."));
    assertTrue(register(dialog, "ZZ123456", "REG-12A-34B-56C").contains("incorrect format"));
    assertTrue(register(dialog, "CD123456", "REG-12A-34B-56C").contains("This product number is not valid"));
    assertTrue(register(dialog, "ch-l2x-34y-56z", "REG-12A-34B-56C").contains("This product number is not valid"));
    // leaving the product number field shows what the number covers
    Component number = Harness.edt(() -> Harness.all(dialog).stream().filter(c -> c instanceof TextInput && ((TextInput) c).isEditable()).findFirst().get());
    // focusLost is called directly with an event from the number field; it is queued with later
    // because it shows a message box.
    Harness.later(() -> dialog.focusLost(new FocusEvent(number, FocusEvent.FOCUS_LOST)));
    assertTrue(messages().contains("The product number is valid to the rights of common (licence) of the following parts or modules:"));
    Harness.click(dialog, "I will register later");

    Harness.menu("Help", "Quick registration");
    RegistrationDialog2 quick = Harness.waitForWindow(RegistrationDialog2.class);
    assertTrue(register(quick, "CD123456", "Test User", "user@test.example").contains("This product number is not valid"));
    Harness.click(quick, "I will register later");

    // None of the refused attempts registered the program or the plug-in.
    assertFalse(session.registry.store.isRegistered(BibleSession.getAppName(), BibleSession.getVersion()));
    assertFalse(session.registry.store.isRegistered("TESTPLUG", "1.0"));
    Harness.close();
  }

  @Test
  public void typedModulePastItsTrialShowsTheNotice() throws Exception {
    Harness.start();
    assertTrue(typedText().contains("Typed plugin verse one."));
    // twenty days pass
    RegistrationStore store = Harness.frame().appContext.registry.store;
    HighlightEntry entry = store.getOrCreate("TESTPLUG", "1.0", false);
    // Twenty days in milliseconds (1,728,000,000) are taken from both dates; the L keeps the
    // product in long arithmetic. Against the 15 days shown earlier, this leaves 0.
    entry.startDate = entry.lastCheck = new Date(entry.lastCheck.getTime() - 20 * 86400000L);
    // update writes the changed entry back, and closing before launch makes the next start read
    // it.
    store.update("TESTPLUG", "1.0");
    Harness.close();

    Harness.launch();
    String status = statusText();
    assertTrue(status, status.contains("TESTPLUG Unregistered Purchase >> " + TRIAL + "0"));
    Harness.passTrialScreen();
    Harness.waitReady();
    String text = typedText();
    // With 0 days left, the reader shows the expiry notice in place of the verse.
    assertTrue(text, text.contains("Sorry, the trial period of this plug-in has expired."));
    assertFalse(text, text.contains("Typed plugin verse one."));
    Harness.close();
  }

  @Test
  public void productNumberAndCodeChecksRefuseBadInput() throws Exception {
    assertTrue(refused(() -> BibleSession.validateProductNumber("")).contains("You must fill in this field."));
    assertTrue(refused(() -> BibleSession.validateProductNumber("CD12")).contains("not valid"));
    assertTrue(refused(() -> BibleSession.validateProductNumber("XY123456")).contains("incorrect format"));
    assertTrue(refused(() -> BibleSession.validateProductNumber("CD123456")).contains("not valid"));
    assertTrue(refused(() -> BibleSession.validateProductNumber("CH-12X-34Y-56Z")).contains("not valid"));
    // a typed number is normalised (letters for digits) and joined without its dashes
    assertEquals("CH12X34Y56Z", IconLibrary.normalizeStrongNumber(" ch-l2x-34y-56z"));
    assertTrue(refused(() -> BibleSession.validateProductNumber("CH12X34Y56Z")).contains("not valid"));

    String seed = LicenseManager.getSeedKey();
    assertTrue(refused(() -> BibleSession.validateRegCode("CD123456", seed, "")).contains("You must fill in this field."));
    assertTrue(refused(() -> BibleSession.validateRegCode("CD123456", seed, "ABC-12A-34B-56C")).contains("must begin with 'REG'"));
    // A code shorter than 15 characters is refused by length, before it is compared.
    assertTrue(refused(() -> BibleSession.validateRegCode("CH-12X-34Y-56Z", seed, "REG-12A")).contains("15 characters"));
    assertTrue(refused(() -> BibleSession.validateRegCode("CD123456", seed, "REG-12A-34B-56C")).contains("is incorrect"));

    // a code that LicenseManager does not accept leaves a product locked
    LicenseManager licenses = new LicenseManager();
    HighlightEntry entry = licenses.store.getOrCreate("TESTPLUG", "1.0", true);
    entry.lastCheck = new Date();
    for (String code : new String[] { "REG-12A-34B-56C", "TES+abcde", "TESabcde" })
      assertEquals(LicenseManager.getInvalidCodeMessage(), licenses.validate(entry, code, "user", "CD", "user@test.example").value);
    assertFalse(licenses.store.isUnlocked("TESTPLUG", "1.0"));
    // The refused codes leave the entry's owner empty.
    assertEquals("", entry.owner);
  }

  @Test
  public void trialDaysCountDownAndNeverComeBack() throws Exception {
    // Midnight today, the same truncation that trial uses and that a load gives to lastCheck.
    Date today = SwingHelper.truncateDate(new Date());
    RegistrationStore store = new RegistrationStore();
    trial(store, "COUNTED", -3, 10, 0);
    trial(store, "CLOCKBACK", 5, 10, 0);
    trial(store, "ENDED", -3, 2, 0);
    trial(store, "OFF", 0, 10, 1);
    // A property written by hand rather than by update; after loading, GARBLED must stay locked.
    store.properties.setProperty("REGISTRATION_GARBLED_10", "GARBLED;1.0;x");

    // Loading twice from the same properties shows that the days are taken off once only, however
    // often the records are read that day.
    for (int load = 0; load < 2; load++) {
      RegistrationStore loaded = new RegistrationStore();
      // Sharing the properties object means the second load sees whatever the first load wrote
      // back.
      loaded.properties = store.properties;
      loaded.load();
      // three days off, counted once, however often the records are read that day
      assertEquals(7, loaded.getOrCreate("COUNTED", "1.0", false).daysRemaining);
      assertEquals(today, loaded.getOrCreate("COUNTED", "1.0", false).lastCheck);
      assertTrue(loaded.isUnlocked("COUNTED", "1.0"));
      // the clock set back before the last check gives no days back and keeps the check date
      assertEquals(10, loaded.getOrCreate("CLOCKBACK", "1.0", false).daysRemaining);
      assertTrue(loaded.getOrCreate("CLOCKBACK", "1.0", false).lastCheck.after(today));
      // Trace: 2 days left minus 3 elapsed stops at 0, and the product locks.
      assertEquals(0, loaded.getOrCreate("ENDED", "1.0", false).daysRemaining);
      assertFalse(loaded.isUnlocked("ENDED", "1.0"));
      // Status 1 marks the record disabled, which also locks it.
      assertTrue(loaded.isDisabled("OFF", "1.0"));
      assertFalse(loaded.isUnlocked("OFF", "1.0"));
      assertFalse(loaded.isUnlocked("GARBLED", "1.0"));
      // a typed product without a record is locked; an untyped module is free
      assertFalse(loaded.isUnlocked("NORECORD", "1.0"));
      // An empty product name stands for an untyped module, which is unlocked without a record.
      assertTrue(loaded.isUnlocked("", "1.0"));
    }
  }

  /** A trial record whose last check lies days from today (negative: in the past). */
  static void trial(RegistrationStore store, String name, int days, int remaining, int status) {
    HighlightEntry e = store.getOrCreate(name, "1.0", true);
    // Dates are counted from midnight today; with days = -3, both dates fall three days earlier,
    // and the L keeps days * 86400000 from overflowing int.
    e.startDate = e.lastCheck = new Date(SwingHelper.truncateDate(new Date()).getTime() + days * 86400000L);
    e.daysRemaining = remaining;
    e.status = status;
    store.update(name, "1.0");
  }
}
