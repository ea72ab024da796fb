package app.ui;

import java.awt.*;
import java.awt.datatransfer.StringSelection;
import java.io.*;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.regex.Pattern;
import javax.swing.*;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.MaskFormatter;

/** Toolkit helper: strings, numbers, dates, files, dialogs, fonts, icons, find and translation. */
public class SwingHelper {
  public static SwingHelper instance = new SwingHelper();
  /** The main window; set by it, and null until then. */
  public static MainFrame app;
  public String workingDir;
  public ResultGrid compareBuffer1, compareBuffer2;

  private FindDialog findDialog;
  private final HashMap fontCache = new HashMap();

  // keys of the settings kept in the main window's store
  private static final String FONT_SIZE_KEY = "GENERAL_FONT_SIZE";
  private static final String MAX_RECORDS_KEY = "MAX_RECORDS_IN_MEMORY";

  public SwingHelper() {}

  private static String setting(String key) {
    return app == null ? null : app.getSettings().getPropertyOr(key, null);
  }

  // ---- translation

  /** The keys are the English text; the main window does the lookup. */
  public String translate(String text) {
    return text == null || app == null ? text : app.translate(text);
  }

  // ---- icons

  /** The path as a class-path resource, then as a file under the working directory; null when absent. */
  public ImageIcon loadIcon(String path) {
    try {
      URL url = SwingHelper.class.getClassLoader().getResource(path);
      File f = new File(workingDir == null ? "." : workingDir, path);
      if (url == null && f.isFile()) url = f.toURI().toURL();
      return url == null ? null : new UrlImageIcon(url);
    } catch (IOException e) {
      logException(e);
      return null;
    }
  }

  public static ImageIcon okIcon() { return instance.loadIcon("images/ok.png"); }
  public static ImageIcon cancelIcon() { return instance.loadIcon("images/cancel.png"); }
  public static ImageIcon saveIcon() { return instance.loadIcon("images/save.png"); }
  public static ImageIcon newFolderIcon() { return instance.loadIcon("images/new_folder.png"); }
  public static ImageIcon propertiesIcon() { return instance.loadIcon("images/properties.png"); }
  public static ImageIcon findIcon() { return instance.loadIcon("images/find16.png"); }
  public static ImageIcon copyIcon() { return instance.loadIcon("images/copy.png"); }
  public static ImageIcon copyAllIcon() { return instance.loadIcon("images/copy_all.png"); }
  public static ImageIcon cutIcon() { return instance.loadIcon("images/cut.png"); }
  public static ImageIcon pasteIcon() { return instance.loadIcon("images/paste.png"); }
  public static ImageIcon dropDownIcon() { return instance.loadIcon("images/drop_down.png"); }
  public static ImageIcon findNextIcon() { return instance.loadIcon("images/find_next.png"); }
  public static ImageIcon findPrevIcon() { return instance.loadIcon("images/find_prev.png"); }
  public static ImageIcon nextIcon() { return instance.loadIcon("images/next.png"); }
  public static ImageIcon previousIcon() { return instance.loadIcon("images/previous.png"); }
  public static ImageIcon sortAscIcon() { return instance.loadIcon("images/sort_asc.png"); }
  public static ImageIcon stopIcon() { return instance.loadIcon("images/stop.png"); }

  // ---- layout / windows

  /** Sets every field back to the value of a new GridBagConstraints. */
  public static void resetConstraints(GridBagConstraints c) {
    c.gridx = c.gridy = GridBagConstraints.RELATIVE;
    c.gridwidth = c.gridheight = 1;
    c.weightx = c.weighty = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(0, 0, 0, 0);
    c.ipadx = c.ipady = 0;
  }

  public static void centerWindow(Window w) { w.setLocationRelativeTo(null); }

  /** Places w over ref: fitWidth takes ref's x and width, fitHeight its y and height; the rest is centred on ref. */
  public static void fitWindowToComponent(Window w, Component ref, boolean fitWidth, boolean fitHeight) {
    if (ref == null) {
      centerWindow(w);
      return;
    }
    Point p = ref.isShowing() ? ref.getLocationOnScreen() : ref.getLocation();
    Dimension r = ref.getSize(), d = w.getSize();
    int x = p.x + (r.width - d.width) / 2, y = p.y + (r.height - d.height) / 2;
    if (fitWidth) { x = p.x; d.width = r.width; }
    if (fitHeight) { y = p.y; d.height = r.height; }
    w.setBounds(x, y, d.width, d.height);
  }

  public static JFrame getParentFrame(Component c) {
    return (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, c);
  }

  public static void setPreferredWidth(JComponent c, int w) {
    c.setPreferredSize(new Dimension(w, c.getPreferredSize().height));
  }

  /** Unbinds k in c's own maps, so that the key goes on to the window (e.g. ESC closes the dialog). */
  public static void removeKeyBinding(JComponent c, KeyStroke k) {
    c.getInputMap(JComponent.WHEN_FOCUSED).put(k, "none");
    c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(k, "none");
  }

  public static void setTextOrientation(Component c, boolean rtl) {
    c.applyComponentOrientation(rtl ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
  }

  // ---- cursor

  public static void setWaitCursor(Component c) { setCursor(c, Cursor.WAIT_CURSOR); }
  public static void setDefaultCursor(Component c) { setCursor(c, Cursor.DEFAULT_CURSOR); }
  public static void setTextCursor(Component c) { setCursor(c, Cursor.TEXT_CURSOR); }

  private static void setCursor(Component c, int type) {
    if (c != null) c.setCursor(Cursor.getPredefinedCursor(type));
  }

  // ---- dialogs (the parent is the main window unless one is given)

  private static void message(Component parent, String title, Object message, int type) {
    JOptionPane.showMessageDialog(parent != null ? parent : app, message, title, type);
  }

  public void showMessage(String message) { showMessage("", message); }
  public void showMessage(String title, Object message) { showMessage(title, message, app); }
  public static void showMessage(String title, Object message, Component parent) {
    message(parent, title, message, JOptionPane.INFORMATION_MESSAGE);
  }

  public void showError(String message) { showErrorInComponent(message, app); }
  public void showErrorInComponent(String message, Component parent) {
    message(parent, translate("Error"), message, JOptionPane.ERROR_MESSAGE);
  }
  public void showErrorInComponent(String message, Throwable t, Component parent) {
    logException(t);
    showErrorInComponent(message + "\n" + getThrowableText(t), parent);
  }
  public void showErrorDialog(String title, String message) {
    message(app, title, message, JOptionPane.ERROR_MESSAGE);
  }
  public void showErrorDialog(String title, String message, Throwable t) {
    logException(t);
    showErrorDialog(title, message + "\n" + getThrowableText(t));
  }
  public void showErrorWithDetail(String message, Throwable t) { showErrorDialog("", message, t); }

  /** A yes/no question; returns the JOptionPane answer (YES_OPTION is 0). */
  public static int showConfirmDialog(String title, Object message, Component parent) {
    return JOptionPane.showConfirmDialog(parent != null ? parent : app, message, title,
      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
  }
  public int showConfirm(String title, Object message) { return showConfirmDialog(title, message, app); }

  /** null when cancelled. */
  public static String showInputDialog(String title, String message, String initial) {
    return (String) JOptionPane.showInputDialog(app, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initial);
  }

  /** Plain text (line breaks as "\n") in a read-only, wrapping text area. */
  public JScrollPane buildScrollableMessage(String text) {
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setCaretPosition(0);
    JScrollPane pane = new JScrollPane(area);
    pane.setPreferredSize(new Dimension(450, 300));
    return pane;
  }

  // ---- exceptions / logging

  public void showException(Throwable t) { showExceptionInComponent(t, app); }

  /** Logs t and shows it; safe from worker threads (the dialog then opens on the event thread). */
  public void showExceptionInComponent(final Throwable t, final Component parent) {
    logException(t);
    Runnable show = () -> message(parent, translate("Error"), getThrowableText(t), JOptionPane.ERROR_MESSAGE);
    if (SwingUtilities.isEventDispatchThread()) show.run();
    else SwingUtilities.invokeLater(show);
  }

  /** Short text for a message: class name and message. */
  public String getThrowableText(Throwable t) {
    if (t == null) return "";
    String m = t.getMessage();
    return t.getClass().getSimpleName() + (m == null ? "" : ": " + m);
  }

  public static void logException(Throwable t) { logException(null, t); }
  public static void logException(String message, Throwable t) {
    if (message != null) System.err.println(message);
    if (t != null) t.printStackTrace();
  }

  public static void logDebug(String s) { System.err.println(s); }

  /** The stack trace only in debug mode. */
  public static void printDeveloperStack(Throwable t) {
    if (MainFrame.isDebug() && t != null) t.printStackTrace();
  }

  // ---- find / replace: one dialog for every grid and text component

  public void openFind(Object target) { openFindDialog(target, true); }
  public void openReplace(Object target) { openFindDialog(target, false); }

  private void openFindDialog(Object target, boolean replaceHidden) {
    if (findDialog == null) findDialog = new FindDialog(app);
    findDialog.target = target;
    findDialog.replaceHidden = replaceHidden;
    findDialog.showRelativeTo((Component) target);
  }

  /** F3: searches again with the last inputs, or opens the dialog when nothing was searched yet. */
  public void findNext(Object target) { findAgain(target, true); }
  public void findPrevious(Object target) { findAgain(target, false); }

  private void findAgain(Object target, boolean forward) {
    if (findDialog == null || findDialog.findText == null) {
      openFind(target);
      return;
    }
    findDialog.target = target;
    if (forward) findDialog.find();
    else findDialog.findOpposite();
  }

  /** Rows of a result set kept in memory before the rest goes to a temporary file. */
  public int getMaxRecordsInMemory() {
    int n = parseInt(setting(MAX_RECORDS_KEY), 10000);
    return n > 0 ? n : 10000;
  }

  // ---- clipboard

  public static void copyToClipboard(String s) {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s), null);
  }

  // ---- fonts

  /** From the settings; the look and feel's label font size by default. */
  public int getGeneralFontSize() {
    Font f = UIManager.getFont("Label.font");
    return parseInt(setting(FONT_SIZE_KEY), f != null ? f.getSize() : 12);
  }

  public String getGeneralFontSizeText() { return "" + getGeneralFontSize(); }

  /** Stored for the next start; throws NumberFormatException for a size that is not a number. */
  public void setGeneralFontSize(String size) {
    int n = Integer.parseInt(size.trim());
    if (app != null) app.getSettings().setProperty(FONT_SIZE_KEY, "" + n);
  }

  public Font getCachedFont(String family, int style, int size) {
    String key = family + "/" + style + "/" + size;
    Font f = (Font) fontCache.get(key);
    if (f == null) fontCache.put(key, f = new Font(family, style, size));
    return f;
  }

  /** An empty family, a style of -1 or a size of 0 or less keep the value of f. */
  public Font deriveFont(Font f, String family, int style, int size) {
    return new Font(isEmpty(family) ? f.getFamily() : family, style < 0 ? f.getStyle() : style, size <= 0 ? f.getSize() : size);
  }

  /** As deriveFont, with the style named "PLAIN", "BOLD", "ITALIC" or "BOLD_ITALIC". */
  public Font deriveFontByStyleName(Font f, String family, String style, int size) {
    int s = -1;
    if ("PLAIN".equals(style)) s = Font.PLAIN;
    else if ("BOLD".equals(style)) s = Font.BOLD;
    else if ("ITALIC".equals(style)) s = Font.ITALIC;
    else if ("BOLD_ITALIC".equals(style)) s = Font.BOLD | Font.ITALIC;
    return deriveFont(f, family, s, size);
  }

  public static String[] getFontFamilies() {
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
  }

  public static int getFontHeight(Font f, Component c) { return c.getFontMetrics(f).getHeight(); }
  public static int getStringWidth(String s, Font f, Component c) { return c.getFontMetrics(f).stringWidth(s); }
  public String getEndOfLine() { return System.getProperty("line.separator"); }

  // ---- strings

  public static String abbreviate(String s, int n) {
    return s == null || s.length() <= n ? s : s.substring(0, n) + "...";
  }

  /** Abbreviates the visible text of HTML: tags count nothing, an entity counts one character. */
  public static String abbreviateHtml(String s, int n) {
    int seen = 0;
    for (int i = 0; s != null && i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<' && s.indexOf('>', i) > 0) {
        i = s.indexOf('>', i);
        continue;
      }
      if (seen++ == n) return s.substring(0, i) + "...";
      if (c == '&' && s.indexOf(';', i) > 0) i = s.indexOf(';', i);
    }
    return s;
  }

  /** Trims and turns each run of white space into one space. */
  public static String cleanText(String s) {
    return s == null ? null : s.trim().replaceAll("\\s+", " ");
  }

  public static int compareText(String a, String b, boolean ignoreCase) {
    return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
  }

  public static boolean contains(String[] a, String s) { return a != null && contains(Arrays.asList(a), s); }
  public static boolean contains(List l, Object v) { return l != null && l.contains(v); }

  public static boolean containsOnly(String s, String chars) {
    if (isEmpty(s)) return false;
    for (int i = 0; i < s.length(); i++) if (chars.indexOf(s.charAt(i)) < 0) return false;
    return true;
  }

  /** Occurrences of sub lying within s[from..to] (to inclusive). */
  public static int countOccurrences(String s, String sub, int from, int to) {
    int n = 0;
    for (int i = s.indexOf(sub, from); i >= 0 && i + sub.length() - 1 <= to; i = s.indexOf(sub, i + sub.length())) n++;
    return n;
  }

  /** Escapes & < > " ' for HTML (the escape of TextExportDialog); null stays null. */
  public static String escapeHtml(String s) { return s == null ? null : TextExportDialog.escapeHtml(s); }

  public static String escapeHtml(String s, int width) { return escapeHtml(wrapText(s, width)); }

  /** & < > " and characters outside printable ASCII as numeric references (&#N;); normalizeCode reverses it. */
  public static String encodeText(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c < 32 || c > 126 || "&<>\"".indexOf(c) >= 0) b.append("&#").append((int) c).append(';');
      else b.append(c);
    }
    return b.toString();
  }

  /** The inverse of encodeText; null when a reference is malformed. */
  public static String normalizeCode(String s) {
    if (s == null) return null;
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '&') {
        b.append(c);
        continue;
      }
      int end = s.indexOf(';', i);
      if (end < 0 || !s.startsWith("&#", i)) return null;
      try {
        b.append((char) Integer.parseInt(s.substring(i + 2, end)));
      } catch (NumberFormatException e) {
        return null;
      }
      i = end;
    }
    return b.toString();
  }

  public static String firstChars(String s, int n) {
    return s == null ? null : s.substring(0, Math.max(0, Math.min(n, s.length())));
  }

  public static String lastChars(String s, int n) {
    return s == null ? null : s.substring(s.length() - Math.max(0, Math.min(n, s.length())));
  }

  public static String truncate(String s, int n) { return firstChars(s, n); }

  /** Cut, or padded on the right with spaces, to exactly n characters. */
  public static String fitToLength(String s, int n) { return leftAlign(firstChars(s, n), n); }

  /** Padded on the right with spaces to at least n characters. */
  public static String leftAlign(String s, int n) {
    StringBuilder b = new StringBuilder(s);
    while (b.length() < n) b.append(' ');
    return b.toString();
  }

  public static String rightAlign(String s, int n) { return padLeft(s, n, " "); }

  /** Padded on the left with "0" (codes such as "003" compare as text). */
  public static String padLeft(String s, int n) { return padLeft(s, n, "0"); }

  public static String padLeft(String s, int n, String fill) {
    StringBuilder b = new StringBuilder(s);
    while (b.length() < n) b.insert(0, fill);
    return b.toString();
  }

  public static boolean isBlank(String s) { return s == null || s.trim().length() == 0; }
  public static boolean isEmpty(String s) { return s == null || s.length() == 0; }
  public static int measure(String s) { return s == null ? 0 : s.length(); }
  /** True when s has text (the test HtmlTextHandler makes on the first character). */
  public static boolean hasText(String s) { return measure(s) != 0; }

  /** HTML text to RTF-safe plain text: entities decoded, then \ { } escaped. */
  public static String normalizeText(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      int end = c == '&' ? s.indexOf(';', i) : -1;
      if (end > i + 1) {
        String name = s.substring(i + 1, end);
        int k = Arrays.asList("amp", "lt", "gt", "quot", "apos").indexOf(name);
        int code = k >= 0 ? "&<>\"'".charAt(k) : name.startsWith("#") ? parseCode(name.substring(1)) : 0;
        if (code != 0) {
          c = (char) code;
          i = end;
        }
      }
      if (c == '\\' || c == '{' || c == '}') b.append('\\');
      b.append(c);
    }
    return b.toString();
  }

  /** Line ends and tabs become spaces; trimmed. */
  public static String normalizeExpression(String s) {
    return s == null ? "" : s.replace('\r', ' ').replace('\n', ' ').replace('\t', ' ').trim();
  }

  /**
   * A result phrase for grouping: tidy collapses the white space and drops the punctuation that
   * ends or starts it ("light," and "light." group as "light"), lowerCase folds case in the text's
   * language.
   */
  public static String processText(String s, String lang, boolean tidy, boolean lowerCase) {
    if (s == null) return null;
    if (tidy) s = cleanText(s).replaceAll("^\\p{P}+|\\p{P}+$", "");
    return lowerCase ? s.toLowerCase(lang == null ? Locale.getDefault() : new Locale(lang)) : s;
  }

  /** The first n characters of b, which is left unchanged. */
  public static String readChars(StringBuilder b, int n) {
    return b.substring(0, Math.min(n, b.length()));
  }

  public static String repeat(String s, int n) { return s.repeat(Math.max(n, 0)); }

  /** Replaces every occurrence of the literal text from (not a regular expression). */
  public static String replaceAll(String s, String from, String to) {
    return s == null || isEmpty(from) ? s : s.replace(from, to);
  }

  public static StringBuilder replaceAll(StringBuilder b, String from, String to) {
    if (isEmpty(from)) return b;
    for (int i = b.indexOf(from); i >= 0; i = b.indexOf(from, i + to.length())) b.replace(i, i + from.length(), to);
    return b;
  }

  public static String replaceStringIgnoreCase(String s, String from, String to) {
    if (s == null || isEmpty(from)) return s;
    return Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
      .matcher(s).replaceAll(java.util.regex.Matcher.quoteReplacement(to));
  }

  /** Collapses each run of unit into one, then drops it at the start and/or end. */
  public static String replace(String s, String unit, boolean trimStart, boolean trimEnd) {
    if (s == null || isEmpty(unit)) return s;
    while (s.contains(unit + unit)) s = s.replace(unit + unit, unit);
    if (trimStart && s.startsWith(unit)) s = s.substring(unit.length());
    if (trimEnd && s.endsWith(unit)) s = s.substring(0, s.length() - unit.length());
    return s;
  }

  /** Breaks lines at spaces so that they are at most width characters where possible. */
  public static String wrapText(String s, int width) {
    StringBuilder b = new StringBuilder();
    for (String line : s.split("\n", -1)) {
      b.append('\n');
      while (line.length() > width) {
        int cut = line.lastIndexOf(' ', width);
        if (cut <= 0) cut = line.indexOf(' ', width);
        if (cut < 0) break;
        b.append(line, 0, cut).append('\n');
        line = line.substring(cut + 1);
      }
      b.append(line);
    }
    return b.substring(1);
  }

  /** A display name as a file base name: letters, digits, '-', '_' and '.', spaces as '_'. */
  public static String toSafeName(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isLetterOrDigit(c) || "-_.".indexOf(c) >= 0) b.append(c);
      else if (c == ' ') b.append('_');
    }
    return b.toString();
  }

  /** An all-capital token that is no word: no letter in it, or ending in '.'. */
  public static boolean isAbbreviation(String s) {
    if (s.endsWith(".")) return true;
    for (int i = 0; i < s.length(); i++) if (Character.isLetter(s.charAt(i))) return false;
    return true;
  }

  public static Pattern compilePattern(String s) {
    return Pattern.compile(s, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  }

  public static boolean matchesPattern(Pattern p, String s) { return s != null && p.matcher(s).matches(); }

  // ---- split; with trim set every piece is trimmed

  /** Splits on the whole delimiter string; empty pieces inside are kept, a trailing one is not. */
  public static ObjectStack split(String s, String delim) { return split(s, delim, false); }

  public static ObjectStack split(String s, String delim, boolean trim) {
    ObjectStack list = new ObjectStack();
    if (isEmpty(s) || isEmpty(delim)) {
      if (!isEmpty(s)) list.add(trim ? s.trim() : s);
      return list;
    }
    for (TokenEnumerator e = new TokenEnumerator(s, delim, 2); e.hasMoreTokens();) {
      String t = e.nextToken();
      list.add(trim ? t.trim() : t);
    }
    return list;
  }

  public static String[] splitBy(String s, String delim) { return splitBy(s, delim, false); }

  public static String[] splitBy(String s, String delim, boolean trim) {
    return (String[]) split(s, delim, trim).toArray(new String[0]);
  }

  /** Splits on any of the characters; no empty pieces. */
  public static ObjectStack splitTokens(String s, String chars) { return splitTokens(s, chars, false); }

  public static ObjectStack splitTokens(String s, String chars, boolean trim) { return tokens(s, chars, false, trim); }

  /** As splitTokens, with each delimiter character returned as a piece of its own. */
  public static ObjectStack tokenize(String s, String chars, boolean trim) { return tokens(s, chars, true, trim); }

  private static ObjectStack tokens(String s, String chars, boolean withDelims, boolean trim) {
    ObjectStack list = new ObjectStack();
    for (StringTokenizer t = new StringTokenizer(s == null ? "" : s, chars, withDelims); t.hasMoreTokens();) {
      String p = t.nextToken();
      list.add(trim ? p.trim() : p);
    }
    return list;
  }

  // ---- numbers

  /** The trimmed text as an int; 0 when null or not a number. */
  public static int parseInt(String s) { return parseInt(s, 0); }

  public static int parseInt(String s, int def) {
    try {
      return s == null ? def : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** parseInt(s, def); the flag is false at every call and changes nothing. */
  public static int toNumber(String s, int def, boolean flag) { return parseInt(s, def); }

  public static double parseDouble(String s) { return parseDouble(s, 0); }

  public static double parseDouble(String s, double def) {
    try {
      return s == null ? def : Double.parseDouble(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** The number with its fraction cut off. */
  public static double parseInteger(String s) { return (long) parseDouble(s); }

  /** A CSS font size ("12", "12pt", "12px" or a size keyword) in points; 0 when unknown. */
  public static int parseFontSize(String s) {
    if (s == null) return 0;
    s = s.trim().toLowerCase();
    int k = Arrays.asList("xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large").indexOf(s);
    if (k >= 0) return new int[] {8, 10, 12, 14, 18, 24, 36}[k];
    return (int) parseDouble(replaceAll(replaceAll(s, "pt", ""), "px", ""));
  }

  /** The body of a numeric character reference: decimal, or hex after 'x'; 0 when invalid. */
  public static int parseCode(String s) {
    try {
      return s.startsWith("x") || s.startsWith("X") ? Integer.parseInt(s.substring(1), 16) : Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static int pointsToPixels(int pt) {
    return Math.round(pt * Toolkit.getDefaultToolkit().getScreenResolution() / 72f);
  }

  public static double roundTo(double d, int places) {
    if (Double.isNaN(d) || Double.isInfinite(d)) return d;
    return new java.math.BigDecimal(Double.toString(d)).setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
  }

  public static String formatNumber(int n) { return Integer.toString(n); }
  public static String formatDouble(double d) { return Double.toString(d); }

  /** Zero-padded to width, e.g. (7, 3) gives "007". */
  public static String padNumber(long n, int width) { return padLeft(Long.toString(n), width, "0"); }

  /** No id: null or 0. */
  public static boolean isMissing(Integer id) { return id == null || id.intValue() == 0; }

  /** Null first; numbers by value; otherwise compareTo within one class, else the texts. */
  public static int compareValues(Object a, Object b) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    if (a instanceof Comparable && a.getClass().isInstance(b)) return ((Comparable) a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }

  /** Dotted version numbers, compared part by part as numbers ("3.0.3" after "3.0"). */
  public static int compareVersions(String v1, String v2) {
    String[] a = (v1 == null ? "" : v1).split("\\."), b = (v2 == null ? "" : v2).split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      int d = parseInt(i < a.length ? a[i] : "0") - parseInt(i < b.length ? b[i] : "0");
      if (d != 0) return d;
    }
    return 0;
  }

  // ---- dates (getDateFormat and maskPattern share one layout)

  public static SimpleDateFormat getDateFormat() { return getDateFormat(false); }

  public static SimpleDateFormat getDateFormat(boolean withTime) {
    return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
  }

  public static String maskPattern(boolean withTime) { return withTime ? "####-##-## ##:##:##" : "####-##-##"; }

  public static MaskFormatter createMaskFormatter(boolean withTime) {
    try {
      return new MaskFormatter(maskPattern(withTime));
    } catch (ParseException e) {
      logException(e);
      return new MaskFormatter();
    }
  }

  public static SimpleDateFormat getLongDateFormat() { return getDateFormat(true); }

  public static String formatDate(Date d) { return getDateFormat(false).format(d); }

  /** Date and time, or a date alone; null when s is neither. */
  public static Date parseDate(String s) {
    for (int i = 0; s != null && i < 2; i++) {
      try {
        return getDateFormat(i == 0).parse(s.trim());
      } catch (ParseException e) {
        // try the next layout
      }
    }
    return null;
  }

  /** The same day at 00:00:00.000. */
  public static Date truncateDate(Date d) {
    Calendar c = Calendar.getInstance();
    c.setTime(d);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTime();
  }

  /** Whole days from a to b (negative when b is earlier). */
  public static int daysBetween(Date a, Date b) {
    return (int) Math.round((truncateDate(b).getTime() - truncateDate(a).getTime()) / 86400000.0);
  }

  public static int compareDates(Date a, Date b) { return truncateDate(a).compareTo(truncateDate(b)); }

  // ---- files / system

  public static String canonicalPath(File f) {
    try {
      return f.getCanonicalPath();
    } catch (IOException e) {
      return f.getAbsolutePath();
    }
  }

  public static String fileName(String p) { return new File(p).getName(); }
  public static String parentPath(String p) { return new File(p).getParent(); }

  /** The extension without the dot; null when the file name has none. */
  public static String getExtension(String p) {
    String name = fileName(p);
    int i = name.lastIndexOf('.');
    return i < 0 ? null : name.substring(i + 1);
  }

  public static String stripExtension(String p) {
    String ext = getExtension(p);
    return ext == null ? p : p.substring(0, p.length() - ext.length() - 1);
  }

  /** A directory path without a trailing "." or separator (e.g. from new File(".").getAbsolutePath()). */
  public static String normalizePath(String p) {
    if (p == null) return null;
    if (p.equals(".") || p.endsWith(File.separator + ".")) p = p.substring(0, p.length() - 1);
    if (p.length() > 1 && p.endsWith(File.separator)) p = p.substring(0, p.length() - 1);
    return p;
  }

  public static String getSaveFilePath(String p) { return new File(p.trim()).getAbsolutePath(); }

  /** Start folder of the file choosers: the system's default documents folder. */
  public static String getDefaultDirectory2() {
    File f = FileSystemView.getFileSystemView().getDefaultDirectory();
    return f == null ? "" : f.getPath();
  }

  public static String getPathSeparator() { return File.separator; }
  public static String getUserDir() { return System.getProperty("user.dir"); }
  public static String getUserHomeDir() { return System.getProperty("user.home"); }

  public static String getWindowsDir() {
    String dir = System.getenv("windir");
    if (dir == null) dir = System.getenv("SystemRoot");
    return dir == null ? "" : dir;
  }

  public static boolean isWindows() { return System.getProperty("os.name", "").startsWith("Windows"); }
  public static String getJavaVersion() { return System.getProperty("java.version"); }

  /** The whole content of a URL or file as UTF-8 text. */
  public static String readText(String urlOrPath) throws IOException {
    try (InputStream in = urlOrPath.indexOf("://") > 0 ? new URL(urlOrPath).openStream() : new FileInputStream(urlOrPath)) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }

  public static void writeFile(String text, String path, String enc, boolean append) throws IOException {
    try (Writer w = new OutputStreamWriter(new FileOutputStream(path, append), enc == null ? "UTF-8" : enc)) {
      w.write(text);
    }
  }

  /** A path the import dialog does not react to: empty, or no existing file. */
  public static boolean isIgnoredPath(String p) { return isBlank(p) || !new File(p).isFile(); }

  /** The charset named by the file's byte order mark, else null. */
  public static String detectEncoding(String p) {
    byte[] b = new byte[3];
    int n;
    try (InputStream in = new FileInputStream(p)) {
      n = in.read(b);
    } catch (IOException e) {
      return null;
    }
    if (n >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) return "UTF-8";
    if (n >= 2 && (b[0] == (byte) 0xFE && b[1] == (byte) 0xFF || b[0] == (byte) 0xFF && b[1] == (byte) 0xFE)) return "UTF-16";
    return null;
  }

  /** Nothing to load: the file is absent or empty. */
  public static boolean shouldSkipLoad(String p) {
    File f = new File(p);
    return !f.isFile() || f.length() == 0;
  }

  /** Opens the URL in the browser; a failure is shown when report is set, else only logged. */
  public static void openUrl(String url, boolean report) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
      } else {
        new ProcessBuilder("xdg-open", url).start();
      }
    } catch (Exception e) {
      if (report) instance.showException(e);
      else logException(e);
    }
  }

  /** The computer's name, "" when unknown; it must stay the same between runs. */
  public static String getHostName2() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (IOException e) {
      String h = System.getenv("COMPUTERNAME");
      if (h == null) h = System.getenv("HOSTNAME");
      return h == null ? "" : h;
    }
  }

  // ---- collections / row search / sort

  private static int compareCell(Object a, Object b, boolean ignoreCase, Comparator c) {
    if (c != null) return c.compare(a, b);
    if (ignoreCase && a instanceof String && b instanceof String) return ((String) a).compareToIgnoreCase((String) b);
    return compareValues(a, b);
  }

  /** Binary search in a list sorted by sortNodes(l); -1 when absent. */
  public static int indexOf(List l, Object v) {
    int i = Collections.binarySearch(l, v, (a, b) -> compareValues(a, b));
    return i < 0 ? -1 : i;
  }

  public static int indexOf(List l, Object v, boolean sorted) { return sorted ? indexOf(l, v) : l.indexOf(v); }

  public static int indexOfTableName(List tables, String name) {
    for (int i = 0; i < tables.size(); i++) if (String.valueOf(tables.get(i)).equalsIgnoreCase(name)) return i;
    return -1;
  }

  /** Swaps entries i and j; the last argument is 0 at the only call and is not used. */
  public static void swap(List l, int i, int j, int unused) { Collections.swap(l, i, j); }

  public static void sortNodes(List l) { sortNodes(l, false); }

  public static void sortNodes(List l, boolean ignoreCase) { l.sort((a, b) -> compareCell(a, b, ignoreCase, null)); }

  /** Stable sort with c (natural order when null); for rows that are lists, column (not -1) picks the cell compared. */
  public static void sortList(List l, int column, boolean ascending, Comparator c) {
    l.sort((a, b) -> {
      Object x = column >= 0 && a instanceof List ? ((List) a).get(column) : a;
      Object y = column >= 0 && b instanceof List ? ((List) b).get(column) : b;
      int r = compareCell(x, y, false, c);
      return ascending ? r : -r;
    });
  }

  /**
   * Sorts the rows of a DataStore (a list of rows in memory, or its DataStoreFile) on the given
   * column indexes in priority order, Strings ignoring case when ignoreCase is set. v is polled
   * and stops the sort, leaving the rows as they were, once it is no longer valid. Returns the
   * new index of row track, or -1.
   */
  public static int sortRows(Object rows, List cols, int track, boolean ignoreCase, Comparator c, Validatable v) {
    DataStoreFile file = rows instanceof DataStoreFile ? (DataStoreFile) rows : null;
    List list = file == null ? (List) rows : null;
    int n = file != null ? file.size() : list.size();
    Object[][] keys = new Object[n][cols.size()];
    for (int i = 0; i < n; i++) {
      if (v != null && !v.isValid()) return -1;
      List row = file != null ? file.getRow(i) : (List) list.get(i);
      for (int k = 0; k < keys[i].length; k++) keys[i][k] = row.get(((Integer) cols.get(k)).intValue());
    }
    Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) order[i] = i;
    Arrays.sort(order, (x, y) -> {
      int r = 0;
      for (int k = 0; r == 0 && k < keys[x].length; k++) r = compareCell(keys[x][k], keys[y][k], ignoreCase, c);
      return r;
    });
    if (v != null && !v.isValid()) return -1;
    // Moves the rows into order by swaps (for the file only the row pointers move).
    int[] at = new int[n], pos = new int[n];
    for (int i = 0; i < n; i++) at[i] = pos[i] = i;
    int tracked = -1;
    for (int i = 0; i < n; i++) {
      int r = order[i], p = pos[r];
      if (r == track) tracked = i;
      if (p == i) continue;
      if (file != null) file.swapRows(i, p);
      else Collections.swap(list, i, p);
      at[p] = at[i];
      pos[at[p]] = p;
      at[i] = r;
      pos[r] = i;
    }
    return tracked;
  }

  /** key against one row: ZeroComparator compares with the row, another comparator or the natural order with the cell. */
  private static int compareRow(SqlRowSet t, int col, Object key, boolean prefix, Comparator c, int row) {
    if (c instanceof ZeroComparator) return ((ZeroComparator) c).compareAt(key, t, row);
    Object v = t.getCellValue(row, col);
    if (prefix && key instanceof String && v != null) v = firstChars(v.toString(), ((String) key).length());
    return c != null ? c.compare(key, v) : compareValues(key, v);
  }

  /** Binary search of a key in a column sorted by PropertyStore.sortByKey(); -1 when absent. */
  public static int findRow(SqlRowSet t, int col, String key) { return findRow(t, col, key, false, false, null, -1, -1); }

  /**
   * Binary search in rows from..to (inclusive; -1 gives the first or last row) of a row set sorted
   * on col; with prefix only the key's length of a text cell is compared. Returns the first
   * matching row, or -1. a is false at every call and is not used.
   */
  public static int findRow(SqlRowSet t, int col, Object key, boolean a, boolean prefix, Comparator c, int from, int to) {
    if (from < 0) from = 0;
    if (to < 0) to = t.getRowCount2() - 1;
    int found = -1;
    while (from <= to) {
      int mid = (from + to) >>> 1, r = compareRow(t, col, key, prefix, c, mid);
      if (r > 0) from = mid + 1;
      else {
        if (r == 0) found = mid;
        to = mid - 1;
      }
    }
    return found;
  }

  /** As findRow, scanning rows that need not be sorted. */
  public static int findIndexUnsorted(SqlRowSet t, int col, Object key, boolean a, boolean prefix, Comparator c, int from, int to) {
    if (from < 0) from = 0;
    if (to < 0) to = t.getRowCount2() - 1;
    for (int row = from; row <= to; row++) if (compareRow(t, col, key, prefix, c, row) == 0) return row;
    return -1;
  }

  public static int findRowByValue(SqlRowSet t, int col, Object value) {
    return findIndexUnsorted(t, col, value, false, false, null, -1, -1);
  }

  /** The typed text of an editable combo box, else the selected item. */
  public static Object getComboSelectedValue(JComboBox c) {
    return c.isEditable() ? c.getEditor().getItem() : c.getSelectedItem();
  }

  // ---- colors

  /** "#rrggbb"; read back by parseColor. */
  public static String colorToString(Color c) {
    return c == null ? null : String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
  }

  private static final String[] COLOR_NAMES = {"black", "white", "red", "green", "blue", "yellow", "gray", "grey",
    "silver", "maroon", "navy", "olive", "purple", "teal", "aqua", "fuchsia", "lime"};
  private static final int[] COLOR_VALUES = {0x000000, 0xffffff, 0xff0000, 0x008000, 0x0000ff, 0xffff00, 0x808080,
    0x808080, 0xc0c0c0, 0x800000, 0x000080, 0x808000, 0x800080, 0x008080, 0x00ffff, 0xff00ff, 0x00ff00};

  /** "#rrggbb", "rrggbb", "rgb(r,g,b)" or a basic color name; null when invalid. */
  public static Color parseColor(String s) {
    if (s == null) return null;
    s = s.trim().toLowerCase();
    try {
      int k = Arrays.asList(COLOR_NAMES).indexOf(s);
      if (k >= 0) return new Color(COLOR_VALUES[k]);
      if (s.startsWith("rgb(") && s.endsWith(")")) {
        String[] p = s.substring(4, s.length() - 1).split(",");
        return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
      }
      if (s.startsWith("#")) s = s.substring(1);
      return s.length() == 6 ? new Color(Integer.parseInt(s, 16)) : null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  public static boolean sameColor(Color a, Color b) {
    return a == null ? b == null : b != null && a.getRGB() == b.getRGB();
  }

  // ---- misc

  /** Called about once a minute by the elapsed timers and at the end of each worker. */
  public static void collectGarbage() { System.gc(); }

  /** Progress of a long build step, written to the log. */
  public static void setProgress(int p) { logDebug("progress: " + p); }

  /** Signals a grid cell value that is not a valid number. */
  public static void beep() { Toolkit.getDefaultToolkit().beep(); }

  // ---- bytes / licence

  /**
   * The record encoding of the module files: buf[off..] (len -1 = to the end) XOR the key table
   * from keyOff, indexed from off. It is its own inverse, so the same call writes and reads.
   */
  public static void applyKey(byte[] buf, int off, int len, byte[] key, int keyOff) {
    int end = len < 0 ? buf.length : Math.min(buf.length, off + len), n = key.length - keyOff;
    for (int i = off; n > 0 && i < end; i++) buf[i] ^= key[keyOff + (i - off) % n];
  }

  /** A deterministic, non-negative checksum. */
  public static int computeHash(String s) { return s.hashCode() & Integer.MAX_VALUE; }

  /** The bytes as hex digits (the SQL binary literal after its "0x"). */
  public static String toHex(byte[] b) {
    StringBuilder s = new StringBuilder(b.length * 2);
    for (byte x : b) s.append(String.format("%02X", x & 0xff));
    return s.toString();
  }

  // ---- hidden strings: fixed placeholders, not the program's own text

  public static String fragment1() { return "fragment1"; }
  public static String fragment2() { return "fragment2"; }
  public static String fragment3() { return "fragment3"; }
  public static String fragment4() { return "fragment4"; }
  public static String fragment5() { return "fragment5"; }
  public static String fragment6() { return "fragment6"; }
  public static String fragment7() { return "fragment7"; }
  public static String fragment8() { return "fragment8"; }
  public static String fragment9() { return "fragment9"; }
  public static String fragment10() { return "fragment10"; }
  public static String fragment11() { return "fragment11"; }
  public static String fragment12() { return "fragment12"; }
  public static String fragment13() { return "fragment13"; }
  public static String fragment14() { return "fragment14"; }
  public static String fragment15() { return "fragment15"; }
  public static String fragment16() { return "fragment16"; }
  public static String fragment17() { return "fragment17"; }
  public static String fragment18() { return "fragment18"; }
  public static String fragment19() { return "fragment19"; }
  public static String fragment20() { return "fragment20"; }
  public static String fragment21() { return "fragment21"; }
  public static String fragment22() { return "fragment22"; }
  public static String fragment23() { return "fragment23"; }
  public static String fragment24() { return "fragment24"; }
  public static String fragment25() { return "fragment25"; }
  public static String fragment26() { return "fragment26"; }
  public static String fragment27() { return "fragment27"; }
  /** Joins workingDir and "lang_": with workingDir "." it names ./lang_, the file loadLanguageProperties reads. */
  public static String fragment28() { return "/"; }
  public static String getAuthorPart1() { return "authorPart1"; }
  public static String getAuthorPart2() { return "authorPart2"; }
  public static String getAuthorPart3() { return "authorPart3"; }
  public static String getAuthorPart4() { return "authorPart4"; }
  public static String getAuthorPart5() { return "authorPart5"; }
}
