package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import app.ui.ObjectStack;

/**
 * Shared test harness: starts the program as a user would (BibleDiscovery.main, the trial screen,
 * the reading panel), builds modules with the program's importer, drives the event thread, and
 * closes or restarts the program in this JVM (System.exit from the program is refused).
 * Runs only inside the sandbox that the pom's surefire settings make (working dir and user.home
 * under the build dir).
 */
public final class Harness {
  /** The working directory (holds lib/, images/, databases/, the language files) and the user home. */
  public static final File WORK = new File(System.getProperty("user.dir"));
  public static final File HOME = new File(System.getProperty("user.home"));
  public static final File DATABASES = new File(WORK, "databases");
  /** Seconds that waitFor waits by default. */
  public static int timeout = 30;
  /** Exceptions that reached the event thread uncaught (besides the refused exit). */
  public static final List<Throwable> edtErrors = Collections.synchronizedList(new ArrayList<Throwable>());
  /** Messages of the last importModule run (ModuleBuilder's ErrorLog). */
  public static final StringBuilder importLog = new StringBuilder();

  private static volatile Integer exitStatus;

  private Harness() {}

  static {
    String lib = System.getProperty("harness.lib");
    if (lib == null)
      throw new IllegalStateException("run the tests through mvn: the pom's surefire settings make the sandbox");
    try {
      for (File f : list(WORK))
        if (!f.getName().equals("lib"))
          delete(f);
      for (File f : list(HOME))
        delete(f);
      String urls = System.getenv("RECORD_URL_FILE");
      if (urls != null)
        new File(urls).delete();
      File link = new File(WORK, "lib");
      if (!link.exists())
        Files.createSymbolicLink(link.toPath(), new File(lib).toPath());
      // the repository's images (icons, logos) beside lib/, as at the repository root
      Files.createSymbolicLink(new File(WORK, "images").toPath(), new File(lib).getAbsoluteFile().getParentFile().toPath().resolve("images"));
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // System.exit from the program's own code ends only the program run, not the test JVM
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {}
      public void checkPermission(Permission p, Object context) {}
      public void checkExit(int status) {
        for (StackTraceElement e : new Throwable().getStackTrace())
          if (e.getClassName().startsWith("unnamed.") && !e.getClassName().startsWith(Harness.class.getName())) {
            exitStatus = status;
            throw new ExitRefused();
          }
      }
    });
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
      if (!(e instanceof ExitRefused)) {
        edtErrors.add(e);
        e.printStackTrace();
      }
    });
  }

  /** Thrown out of System.exit while the program runs under the harness. */
  public static final class ExitRefused extends SecurityException {
  }

  // ---- program start, close, restart

  /** The running main window. */
  public static BibleDiscovery frame() {
    return BibleSession.mainFrame;
  }

  /** Starts the program, goes through the trial screen with Continue and waits for the reading panel. */
  public static BibleDiscovery start() throws Exception {
    launch();
    passTrialScreen();
    return waitReady();
  }

  /** BibleDiscovery.main as the start command runs it; returns at once. */
  public static void launch() {
    exitStatus = null;
    BibleDiscovery.main(new String[0]);
  }

  /** Waits for the start-up trial screen (RegistrationDialog4) and presses Continue like a user. */
  public static void passTrialScreen() throws Exception {
    Window trial = waitForWindow(RegistrationDialog4.class);
    click(trial, "Continue");
    waitFor("trial screen closed", () -> !trial.isShowing());
  }

  /** Waits until the main window shows with its reading panel and the start-up tasks are done. */
  public static BibleDiscovery waitReady() throws Exception {
    waitFor("reading panel", () -> exitStatus != null
        || frame() != null && frame().isShowing() && frame().mainView != null && frame().mainView.textPanel != null
        && frame().appContext.initialized && showing(RegistrationDialog4.class) == null);
    if (exitStatus != null)
      fail("the program ended at start (exit " + exitStatus + ")");
    idle();
    return frame();
  }

  /**
   * Closes the main window as its close button does (windowClosing saves and calls System.exit,
   * which is refused); answer is the button pressed in the "save screen positions?" question.
   * Then all windows are disposed and the statics that a new JVM would start without are cleared: BibleDiscovery's
   * windows, TextWindow's counters, the history caches of HighlightTextPane and SearchPanel (re-read at the next start).
   */
  public static void close(String answer) throws Exception {
    BibleDiscovery f = frame();
    later(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
    waitFor("the program's exit", () -> {
      if (exitStatus != null)
        return true;
      Window question = showingWithButton(answer);
      if (question != null)
        button(question, answer).doClick();
      return false;
    });
    edt(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
    for (Class<?> type : new Class<?>[] { BibleDiscovery.class, TextWindow.class, HighlightTextPane.class, SearchPanel.class })
      for (Field field : type.getDeclaredFields())
        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
          field.setAccessible(true);
          field.set(null, field.getType() == ObjectStack.class ? new ObjectStack() : field.getType() == boolean.class ? (Object) false
              : field.getType() == int.class ? (Object) 0 : null);
        }
  }

  public static void close() throws Exception {
    close("No");
  }

  /** Closes the program and starts it again in this JVM (files on disk are kept). */
  public static BibleDiscovery restart() throws Exception {
    close();
    return start();
  }

  /** The exit status of the last refused System.exit, null while the program runs. */
  public static Integer exitStatus() {
    return exitStatus;
  }

  // ---- modules through the program's importer (needs a started program: the parser uses the session)

  /**
   * Builds a module with ModuleBuilder.buildDatastore as ImportDialog runs it (UTF-8 source file
   * written from text), then moves the result into ./databases as the user does; it is loaded
   * at the next start. setup may set the builder's code characters (may be null). type 4 is the builder's
   * (private) cross-reference type: give sourceName without extension, the result is sourceName + ".ref".
   */
  public static File importModule(int type, int format, String sourceName, String text, Map<String, String> props,
      Consumer<ModuleBuilder> setup) throws Exception {
    File source = new File(new File(WORK, "sources"), sourceName);
    source.getParentFile().mkdirs();
    Files.write(source.toPath(), text.getBytes(StandardCharsets.UTF_8));
    ModuleBuilder builder = new ModuleBuilder();
    importLog.setLength(0);
    builder.listener = message -> importLog.append(message).append('\n');
    if (setup != null)
      setup.accept(builder);
    assertTrue("import of " + sourceName + " failed:\n" + importLog,
        builder.buildDatastore(type, source.getPath(), format, "UTF-8", new HashMap<Object, Object>(props)));
    String base = sourceName.replaceFirst("\\.(bbl|dct|cmt|bok)$", "");
    String ext = type == ModuleBuilder.BIBLE_TYPE ? ".bbl" : type == ModuleBuilder.DICT_TYPE ? ".dic"
        : type == ModuleBuilder.COMMENTARY_TYPE ? ".cmt" : type == 4 ? ".ref" : ".ebook";
    File built = new File(WORK, base + ext);
    assertTrue("no " + built + " after import:\n" + importLog, built.isFile());
    DATABASES.mkdirs();
    File installed = new File(DATABASES, built.getName());
    Files.move(built.toPath(), installed.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    return installed;
  }

  /** A Bible from lines in format 5 ("Gen 1:1 text"); key is its BIBLE_TYPE (name in the program). */
  public static File importBible(String key, String lines, Consumer<ModuleBuilder> setup) throws Exception {
    return importModule(ModuleBuilder.BIBLE_TYPE, 5, key.toLowerCase() + ".bbl", lines, props("BIBLE_TYPE", key), setup);
  }

  /** A dictionary from lines in format 102 ("1 word: text"); key is its DICT_TYPE. */
  public static File importDictionary(String key, String lines) throws Exception {
    return importModule(ModuleBuilder.DICT_TYPE, 102, key.toLowerCase() + ".dct", lines, props("DICT_TYPE", key), null);
  }

  /** The properties ImportDialog passes: the key under keyName, a module name, licence text, language en. */
  public static Map<String, String> props(String keyName, String key) {
    Map<String, String> props = new HashMap<String, String>();
    props.put(keyName, key);
    props.put("MODULE_NAME", key + " test module");
    props.put("LICENSE_TEXT", "Public domain test text");
    props.put("LANGUAGE", "en");
    return props;
  }

  // ---- event thread

  public interface Task {
    void run() throws Exception;
  }

  /** Runs task on the event thread and waits; its exception is thrown here. */
  public static void edt(Task task) throws Exception {
    edt(() -> {
      task.run();
      return null;
    });
  }

  /** Fails after timeout seconds (naming the showing windows) when task blocks, e.g. in a modal dialog: use later() for that. */
  public static <T> T edt(Callable<T> task) throws Exception {
    if (SwingUtilities.isEventDispatchThread())
      return task.call();
    Object[] result = new Object[2];
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    SwingUtilities.invokeLater(() -> {
      try {
        result[0] = task.call();
      }
      catch (Throwable e) {
        result[1] = e;
      }
      done.countDown();
    });
    if (!done.await(timeout, java.util.concurrent.TimeUnit.SECONDS))
      fail("event-thread task blocked (a modal dialog? use later); showing: " + describeWindows());
    if (result[1] instanceof Exception)
      throw (Exception) result[1];
    if (result[1] != null)
      throw new RuntimeException((Throwable) result[1]);
    @SuppressWarnings("unchecked")
    T t = (T) result[0];
    return t;
  }

  /** Runs task on the event thread without waiting: for actions that open a modal dialog. */
  public static void later(Task task) {
    SwingUtilities.invokeLater(() -> {
      try {
        task.run();
      }
      catch (ExitRefused e) {
        // the program's exit
      }
      catch (Exception e) {
        edtErrors.add(e);
        e.printStackTrace();
      }
    });
  }

  /** Waits until the event queue has run what is pending (and what that posted). */
  public static void idle() throws Exception {
    for (int i = 0; i < 3; i++) {
      edt(() -> {});
      Thread.sleep(50);
    }
  }

  /** Polls condition on the event thread until true; fails after timeout seconds, naming the showing windows. */
  public static void waitFor(String what, BooleanSupplier condition) throws Exception {
    long end = System.currentTimeMillis() + timeout * 1000L;
    while (!edt(() -> condition.getAsBoolean())) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for " + what + "; showing: " + edt(() -> describeWindows()));
      Thread.sleep(100);
    }
  }

  // ---- windows, buttons, menus, keys, text

  /** The showing window of this class (the last opened), or null. */
  public static <W extends Window> W showing(Class<W> type) {
    W found = null;
    for (Window w : Window.getWindows())
      if (type.isInstance(w) && w.isShowing())
        found = type.cast(w);
    return found;
  }

  public static <W extends Window> W waitForWindow(Class<W> type) throws Exception {
    waitFor(type.getSimpleName(), () -> showing(type) != null);
    return edt(() -> showing(type));
  }

  /** Waits for a showing dialog whose title or text contains part (e.g. a JOptionPane message). */
  public static Dialog waitForDialog(String part) throws Exception {
    Dialog[] found = new Dialog[1];
    waitFor("dialog with \"" + part + "\"", () -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && (String.valueOf(((Dialog) w).getTitle()).contains(part) || allText(w).contains(part)))
          found[0] = (Dialog) w;
      return found[0] != null;
    });
    return found[0];
  }

  /** Waits for a showing window with a button of this text and presses it (e.g. "OK", "Yes"). */
  public static void answer(String buttonText) throws Exception {
    waitFor("a window with button \"" + buttonText + "\"", () -> showingWithButton(buttonText) != null);
    click(edt(() -> showingWithButton(buttonText)), buttonText);
  }

  /** Presses the button of this text inside c, on the event thread without waiting (it may open a modal dialog). */
  public static void click(Container c, String buttonText) throws Exception {
    AbstractButton b = edt(() -> button(c, buttonText));
    assertTrue("no button \"" + buttonText + "\" in " + c.getClass().getName(), b != null);
    later(b::doClick);
  }

  /** The first button (also menu item or check box) in c whose text, tool tip or action command equals text. */
  public static AbstractButton button(Container c, String text) {
    for (Component child : all(c))
      if (child instanceof AbstractButton && (text.equals(((AbstractButton) child).getText())
          || text.equals(((AbstractButton) child).getToolTipText()) || text.equals(((AbstractButton) child).getActionCommand())))
        return (AbstractButton) child;
    return null;
  }

  /** Clicks a menu item of the main window's menu bar by its texts, e.g. menu("View", "Footnotes", "Turn on"). */
  public static void menu(String... path) throws Exception {
    JMenuItem item = edt(() -> {
      MenuElement element = frame().getJMenuBar();
      for (String text : path) {
        MenuElement[] children = element instanceof JMenu ? ((JMenu) element).getPopupMenu().getSubElements() : element.getSubElements();
        element = null;
        for (int i = 0; i < children.length && element == null; i++)
          if (children[i] instanceof JMenuItem && text.equals(((JMenuItem) children[i]).getText()))
            element = children[i];
        if (element == null)
          return null;
      }
      return (JMenuItem) element;
    });
    assertTrue("no menu item " + String.join(" > ", path), item != null);
    later(item::doClick);
  }

  /** Clicks the first item whose text starts with text in the showing popup menu or its submenus (e.g. after a right click). */
  public static void popupItem(String text) throws Exception {
    JMenuItem[] found = new JMenuItem[1];
    waitFor("popup item \"" + text + "\"", () -> {
      for (MenuElement path : javax.swing.MenuSelectionManager.defaultManager().getSelectedPath())
        if (path instanceof JPopupMenu)
          for (Component c : all((Container) path))
            if (found[0] == null && c instanceof JMenuItem && !(c instanceof JMenu) && String.valueOf(((JMenuItem) c).getText()).startsWith(text))
              found[0] = (JMenuItem) c;
      return found[0] != null;
    });
    later(() -> {
      javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
      found[0].doClick();
    });
  }

  /** A key press and release on c (modifiers as InputEvent.ALT_DOWN_MASK etc.). */
  public static void key(Component c, int keyCode, int modifiers) throws Exception {
    edt(() -> {
      long now = System.currentTimeMillis();
      c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
      c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
    });
  }

  /** A mouse click at x,y of c with the given button (1 left, 2 middle, 3 right = popup trigger). */
  public static void mouse(Component c, int x, int y, int button) throws Exception {
    int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : button == 2 ? InputEvent.BUTTON2_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
    later(() -> {
      long now = System.currentTimeMillis();
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1, button == 3, button));
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, button == 3, button));
      c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, button));
    });
  }

  /** The plain text of a text component's document (for HTML panes the text without tags). */
  public static String text(JTextComponent c) {
    try {
      return edt(() -> c.getDocument().getText(0, c.getDocument().getLength()));
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** The texts of all labels, buttons and text fields in c, one per line (e.g. a message dialog). */
  public static String allText(Container c) {
    StringBuilder sb = new StringBuilder();
    for (Component child : all(c)) {
      String s = child instanceof JLabel ? ((JLabel) child).getText() : child instanceof AbstractButton ? ((AbstractButton) child).getText()
          : child instanceof JTextComponent ? ((JTextComponent) child).getText() : null;
      if (s != null)
        sb.append(s).append('\n');
    }
    return sb.toString();
  }

  /** c and all components inside it, depth first. */
  public static List<Component> all(Container c) {
    List<Component> list = new ArrayList<Component>();
    list.add(c);
    for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents())
      if (child instanceof Container)
        list.addAll(all((Container) child));
      else
        list.add(child);
    return list;
  }

  /** The URLs the program handed to the browser stand-in (stubs/record-url.sh). */
  public static List<String> openedUrls() throws Exception {
    File log = new File(System.getenv("RECORD_URL_FILE"));
    return log.isFile() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
  }

  // ---- helpers

  private static Window showingWithButton(String text) {
    for (Window w : Window.getWindows())
      if (w.isShowing() && w != frame() && button(w, text) != null)
        return w;
    return null;
  }

  private static String describeWindows() {
    StringBuilder sb = new StringBuilder();
    for (Window w : Window.getWindows())
      if (w.isShowing())
        sb.append("\n  ").append(w.getClass().getName()).append(" \"")
            .append(w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "")
            .append("\" ").append(w instanceof Dialog ? allText(w).replace('\n', '|') : "");
    return sb.toString();
  }

  private static File[] list(File dir) {
    File[] files = dir.listFiles();
    return files == null ? new File[0] : files;
  }

  private static void delete(File f) throws Exception {
    if (f.isDirectory() && !Files.isSymbolicLink(f.toPath()))
      for (File child : list(f))
        delete(child);
    Files.deleteIfExists(f.toPath());
  }
}
