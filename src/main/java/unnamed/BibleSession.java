/*
 * Holds the application-wide session: the loaded Bible, dictionary, reference and audio modules,
 * the property stores for application, UI, user and language settings, and helpers for site
 * addresses, book names, reference parsing and registration checks. The constructor publishes
 * itself through static fields, so static helpers such as getAllDocuments and the URL builders
 * read the session through instance. initialize must run first: it creates directories and the
 * user databases, loads properties and fixes the language. reloadDatabases then scans the
 * databases folder and fills the name, module and visibility lists, which share one index.
 * shutdown and saveAll write modified stores back by writing a temporary file and renaming it into
 * place.
 */
package unnamed;

import javax.swing.JCheckBox;
import app.ui.ObjectStack;
import app.ui.PropertyStore;
import app.ui.ScopedMap;
import app.ui.SwingHelper;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Application state and utilities.
 */
public class BibleSession {
  /**
   * Set to false by the constructor; no method shown here sets it to true.
   */
  public boolean initialized;
  /**
   * The static fields are assigned in the two-argument constructor, so the session constructed
   * last is the one every static helper sees.
   */
  public static BibleDiscovery mainFrame;
  public static SwingHelper app;
  /**
   * Static helpers such as getAllDocuments and the URL builders read module lists and the language
   * through this field, so they need a constructed session.
   */
  public static BibleSession instance;
  public static ConjugationHtml morphologyDescriber;

  /**
   * Parallel lists: bibleNames[i] names bibles[i] and bibleVisibility[i] holds its Boolean flag.
   * reloadDatabases rebuilds all three together, and isBibleVisible and setBibleVisible rely on
   * the shared index. The same layout holds for the dictionary and reference triples.
   */
  public ObjectStack bibleNames, bibles, bibleVisibility;
  public ObjectStack dictionaryNames, dictionaries, dictionaryVisibility;
  public ObjectStack referenceNames, references, referenceVisibility;
  /**
   * Audio modules have a name list and a module list but no visibility list, and getAllDocuments
   * leaves them out.
   */
  public ObjectStack audioNames, audios;
  /**
   * Cache for getAvailableUpdates; null means it is rebuilt on the next call, which is why
   * registerProduct resets it.
   */
  public ObjectStack pendingUpdates;
  /**
   * Built once by getBookNumber from the book names of the language in effect at its first call;
   * no method shown here rebuilds it.
   */
  private HashMap bookLookup;
  /**
   * Returned by getPending; no method shown here adds to it.
   */
  private ObjectStack emptyList;

  LicenseManager registry;
  /**
   * Both caches hold the registration file's base path without extension and are filled on first
   * use; after that a change of CONFIG_DIR no longer moves getSettingsBasePath.
   */
  private String userConfigCache;
  private String configDirCache;

  /**
   * Stored under getUserHomePath, outside the configuration directory, because it is the store
   * that holds CONFIG_DIR and so decides where everything else lives.
   */
  private PropertyStore appProps;
  public PropertyStore uiProps;
  public PropertyStore userProps;
  public PropertyStore languageProps;
  /**
   * Filled by the first getLanguage2 call and not cleared in the code shown, so a later change of
   * the LANGUAGE property does not change getLanguage2 in the same session. The static URL and
   * title helpers treat null as not yet known and use their default language.
   */
  private String languageCache;

  /**
   * Assigned by initialize once MySysData.db is opened or created; it stays null when that step
   * fails.
   */
  public AudioBibleDb sysDataDb;
  /**
   * Cache of the translated short book names, indexed by bookNumber - 1; a null entry means the
   * name has not been computed yet.
   */
  private ObjectStack bookNames;

  /**
   * Sets the instance fields declared near the end of the class as well, then publishes this
   * session through the static fields. Property stores are created empty; initialize loads them.
   */
  public BibleSession(BibleDiscovery frame, SwingHelper app) {
    initialized = false;
    emptyList = new ObjectStack();
    userConfigCache = null;
    configDirCache = null;
    appProps = new PropertyStore(true);
    uiProps = new PropertyStore(true);
    userProps = new PropertyStore(true);
    languageProps = new PropertyStore(false, true);
    languageCache = null;
    pendingUpdates = null;
    copyCountsByName = new HashMap();
    lastSearchKey = "";
    hebrewWarningShown = false;
    copyCounts = new HashMap();
    mainFrame = frame;
    BibleSession.app = app;
    instance = this;
    morphologyDescriber = new ConjugationHtml();
    registry = new LicenseManager();

    // The list is filled with nulls so getBookNameFormatted can set(bookNumber - 1, ...) for any
    // book from 1 to 66 without growing it.
    bookNames = new ObjectStack(66);
    for (int i = 0; i <= 66; i++) {
      bookNames.add(null);
    }
  }

  /**
   * Uses English until getLanguage2 has filled languageCache, and the user's language after that.
   */
  public static String getBaseUrl() {
    String lang = "en";
    if (instance != null && instance.languageCache != null) {
      lang = instance.getLanguage2();
    }
    return buildBaseUrl(lang);
  }

  /**
   * Builds the site address from a fixed scheme and prefix, a host part and a path part. The host
   * part has one variant for "hu" and another for every other language. Only "de" and "es" add a
   * language folder after the slash; "en", "hu", "fr" and all other codes end with the bare slash,
   * since their branches add nothing. Every result ends with a slash, so callers append page names
   * directly.
   */
  private static String buildBaseUrl(String lang) {
    StringBuilder s1 = new StringBuilder();
    s1.append("h");
    s1.append("t");
    s1.append("t");
    s1.append("p");
    s1.append(":");
    s1.append("/");
    s1.append("/");
    s1.append("w");
    s1.append("w");
    s1.append("w");
    s1.append(".");

    StringBuilder s2 = new StringBuilder();
    if (lang.equals("hu")) {
      s2.append(SwingHelper.fragment1());
      s2.append(SwingHelper.fragment2());
      s2.append(SwingHelper.fragment3());
      s2.append(SwingHelper.fragment4());
      s2.append(SwingHelper.fragment5());
      s2.append(SwingHelper.fragment3());
      s2.append(SwingHelper.fragment4());
      s2.append(SwingHelper.fragment3());
      s2.append(SwingHelper.fragment5());
      s2.append(SwingHelper.fragment4());
      s2.append(SwingHelper.fragment6());
      s2.append(".");
      s2.append(SwingHelper.fragment7());
      s2.append(SwingHelper.fragment8());
    } else {
      s2.append(SwingHelper.fragment3());
      s2.append(SwingHelper.fragment4());
      s2.append(SwingHelper.fragment3());
      s2.append(SwingHelper.fragment5());
      s2.append(SwingHelper.fragment9());
      s2.append("-");
      s2.append(SwingHelper.fragment10());
      s2.append(SwingHelper.fragment4());
      s2.append(SwingHelper.fragment11());
      s2.append(SwingHelper.fragment12());
      s2.append(SwingHelper.fragment2());
      s2.append(SwingHelper.fragment13());
      s2.append(SwingHelper.fragment9());
      s2.append(SwingHelper.fragment14());
      s2.append(SwingHelper.fragment15());
      s2.append(".");
      s2.append(SwingHelper.fragment12());
      s2.append(SwingHelper.fragment2());
      s2.append(SwingHelper.fragment1());
    }
    s1.append(s2.toString());
    s1.append("/");
    if (lang.equals("de")) {
      s1.append(SwingHelper.fragment10());
      s1.append(SwingHelper.fragment9());
      s1.append("/");
    } else if (lang.equals("es")) {
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment11());
      s1.append("/");
    } else if (lang.equals("en")) {
    } else if (lang.equals("hu")) {
    } else if (lang.equals("fr")) {
    }
    return s1.toString();
  }

  /**
   * Maps a subject constant to a page name in the language's own naming and appends it to
   * buildBaseUrl. Unknown subjects get the general download page. The "de" and "es" branches have
   * no commentaries or e-books pages, so those subjects fall back to the general page there. Every
   * language other than "hu", "de" and "es" uses the English page names. Example: language "es"
   * with "DICTIONARIES" gives the base address plus "biblia-descarga-diccionarios.php". A null
   * subject throws from equals.
   */
  public static String getDownloadUrl(String subject) {
    final String TRANSLATIONS_1 = "TRANSLATIONS-1";
    final String TRANSLATIONS_2 = "TRANSLATIONS-2";
    final String DICTIONARIES = "DICTIONARIES";
    final String COMMENTARIES = "COMMENTARIES";
    final String EBOOKS = "EBOOKS";
    final String CROSSREFERENCES = "CROSSREFERENCES";

    String lang = "en";
    if (instance != null && instance.languageCache != null) {
      lang = instance.getLanguage2();
    }
    StringBuilder s1 = new StringBuilder();
    if (lang.equals("hu")) {
      if (subject.equals(TRANSLATIONS_1)) {
        s1.append("biblia-letoltes-1.php");
      } else if (subject.equals(TRANSLATIONS_2)) {
        s1.append("biblia-letoltes-2.php");
      } else if (subject.equals(DICTIONARIES)) {
        s1.append("biblia-letoltes-szotarak.php");
      } else if (subject.equals(COMMENTARIES)) {
        s1.append("biblia-letoltes-kommentarok.php");
      } else if (subject.equals(EBOOKS)) {
        s1.append("biblia-letoltes-ekonyvek.php");
      } else if (subject.equals(CROSSREFERENCES)) {
        s1.append("biblia-letoltes-kereszthivatkozas.php");
      } else {
        s1.append("biblia-letoltes.php");
      }
    } else if (lang.equals("de")) {
      if (subject.equals(TRANSLATIONS_1)) {
        s1.append("bibel-herunterladen-1.php");
      } else if (subject.equals(TRANSLATIONS_2)) {
        s1.append("bibel-herunterladen-2.php");
      } else if (subject.equals(DICTIONARIES)) {
        s1.append("bibel-herunterladen-worterbuch.php");
      } else if (subject.equals(CROSSREFERENCES)) {
        s1.append("bibel-herunterladen-querverweise.php");
      } else {
        s1.append("bibel-herunterladen.php");
      }
    } else if (lang.equals("es")) {
      if (subject.equals(TRANSLATIONS_1)) {
        s1.append("biblia-descarga-1.php");
      } else if (subject.equals(TRANSLATIONS_2)) {
        s1.append("biblia-descarga-2.php");
      } else if (subject.equals(DICTIONARIES)) {
        s1.append("biblia-descarga-diccionarios.php");
      } else if (subject.equals(CROSSREFERENCES)) {
        s1.append("biblia-descarga-remisiones.php");
      } else {
        s1.append("biblia-descarga.php");
      }
    } else {
      if (subject.equals(TRANSLATIONS_1)) {
        s1.append("bible-download-1.php");
      } else if (subject.equals(TRANSLATIONS_2)) {
        s1.append("bible-download-2.php");
      } else if (subject.equals(DICTIONARIES)) {
        s1.append("bible-download-dictionaries.php");
      } else if (subject.equals(COMMENTARIES)) {
        s1.append("bible-download-commentaries.php");
      } else if (subject.equals(EBOOKS)) {
        s1.append("bible-download-ebooks.php");
      } else if (subject.equals(CROSSREFERENCES)) {
        s1.append("bible-download-references.php");
      } else {
        s1.append("bible-download.php");
      }
    }
    return buildBaseUrl(lang) + s1.toString();
  }

  /**
   * Appends a support page name to buildBaseUrl; there are separate page names for "hu", "de" and
   * "es", and one shared name for every other language, each built piece by piece from SwingHelper
   * fragments.
   */
  public static String getSupportUrl() {
    String lang = "en";
    if (instance != null && instance.languageCache != null) {
      lang = instance.getLanguage2();
    }
    StringBuilder s1 = new StringBuilder();
    if (lang.equals("hu")) {
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment16());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment11());
      s1.append(SwingHelper.fragment17());
      s1.append(SwingHelper.fragment18());
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment6());
      s1.append(SwingHelper.fragment5());
      s1.append(SwingHelper.fragment6());
      s1.append(SwingHelper.fragment11());
      s1.append(".");
      s1.append(SwingHelper.fragment19());
      s1.append(SwingHelper.fragment7());
      s1.append(SwingHelper.fragment19());
    } else if (lang.equals("de")) {
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment16());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment11());
      s1.append(SwingHelper.fragment18());
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment20());
      s1.append(".");
      s1.append(SwingHelper.fragment19());
      s1.append(SwingHelper.fragment7());
      s1.append(SwingHelper.fragment19());
    } else if (lang.equals("es")) {
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment16());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment11());
      s1.append(SwingHelper.fragment18());
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment6());
      s1.append(SwingHelper.fragment12());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment2());
      s1.append(SwingHelper.fragment20());
      s1.append(".");
      s1.append(SwingHelper.fragment19());
      s1.append(SwingHelper.fragment7());
      s1.append(SwingHelper.fragment19());
    } else {
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment16());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment11());
      s1.append(SwingHelper.fragment18());
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment6());
      s1.append(SwingHelper.fragment18());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment2());
      s1.append(SwingHelper.fragment20());
      s1.append(".");
      s1.append(SwingHelper.fragment19());
      s1.append(SwingHelper.fragment7());
      s1.append(SwingHelper.fragment19());
    }
    return buildBaseUrl(lang) + s1.toString();
  }

  /**
   * Unlike the URL helpers, the default language here is the empty string, so before the language
   * is known the non-Hungarian title is returned. Only "hu" selects the other title.
   */
  public static String getAppTitle() {
    String lang = "";
    if (instance != null && instance.languageCache != null) {
      lang = instance.getLanguage2();
    }
    StringBuilder s1 = new StringBuilder();
    if (lang.equals("hu")) {
      s1.append(SwingHelper.fragment21());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment3());
      s1.append(SwingHelper.fragment5());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment6());
      s1.append("-");
      s1.append(SwingHelper.fragment22());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment5());
      s1.append(SwingHelper.fragment24());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment10());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment17());
      s1.append("\u0151");
    } else {
      s1.append(SwingHelper.fragment21());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment3());
      s1.append(SwingHelper.fragment5());
      s1.append(SwingHelper.fragment9());
      s1.append("-");
      s1.append(SwingHelper.fragment23());
      s1.append(SwingHelper.fragment4());
      s1.append(SwingHelper.fragment11());
      s1.append(SwingHelper.fragment12());
      s1.append(SwingHelper.fragment2());
      s1.append(SwingHelper.fragment13());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment14());
      s1.append(SwingHelper.fragment15());
    }
    return s1.toString();
  }

  /**
   * Serves as the application's own product name: getAvailableUpdates registers it, and
   * lookupTitle compares module names against it.
   */
  public static String getAppName() {
    StringBuilder s1 = new StringBuilder();
    s1.append(SwingHelper.fragment26());
    s1.append(SwingHelper.fragment27());
    s1.append(SwingHelper.fragment25());
    return s1.toString();
  }

  /**
   * Returns "3.0"; the module loaders in reloadDatabases compare minimum versions against the
   * literal "3.0.3" instead.
   */
  public static String getVersion() {
    StringBuilder s1 = new StringBuilder();
    s1.append("3");
    s1.append(".");
    s1.append("0");
    return s1.toString();
  }

  /**
   * For the application's own name returns getAppTitle. Otherwise scans the documents matching
   * name and version: the first one seeds the result and any later one whose language equals the
   * UI language replaces it, so the last match in the UI language wins. Example: matches [English
   * module, Hungarian module] with UI "hu" yield the Hungarian display name. Returns null when
   * nothing matches. Needs instance to be set.
   */
  public final String lookupTitle(String name, String version) {
    String lang = instance.getLanguage2();
    if (getAppName().equals(name)) {
      return getAppTitle();
    } else {
      String s1 = null;
      ObjectStack list = findDocuments(name, version);
      for (int i = 0; i < list.size(); i++) {
        ModuleBase obj = (ModuleBase)list.get(i);
        if (s1 == null) {
          s1 = obj.getModuleDisplayName();
        }
        if (lang.equals(obj.getLanguage())) {
          s1 = obj.getModuleDisplayName();
        }
      }
      return s1;
    }
  }

  /**
   * Same selection as lookupTitle, but returns getModuleText and has no special case for the
   * application's own name.
   */
  public final String lookupAbbreviation(String name, String version) {
    String lang = instance.getLanguage2();
    String s1 = null;
    ObjectStack list = findDocuments(name, version);
    for (int i = 0; i < list.size(); i++) {
      ModuleBase obj = (ModuleBase)list.get(i);
      if (s1 == null) {
        s1 = obj.getModuleText();
      }
      if (lang.equals(obj.getLanguage())) {
        s1 = obj.getModuleText();
      }
    }
    return s1;
  }

  /**
   * Base path, without extension, of the registration file in the per-user configuration
   * directory; saveAll and the Windows merge in initialize append ".properties".
   */
  private String getUserConfigDir() {
    if (userConfigCache == null) {
      StringBuilder s1 = new StringBuilder();
      s1.append(SwingHelper.fragment11());
      s1.append(SwingHelper.fragment15());
      s1.append(SwingHelper.fragment11());
      s1.append(SwingHelper.fragment27());
      s1.append(SwingHelper.fragment9());
      s1.append(SwingHelper.fragment16());
      userConfigCache = buildUserConfigDir() + s1.toString();
    }
    return userConfigCache;
  }

  /**
   * Same file name as getUserConfigDir but under getConfigDir; which of the two is written is
   * chosen in saveAll by the REGONLYFORME property.
   */
  private String getSettingsBasePath() {
    if (configDirCache == null) {
      StringBuilder s2 = new StringBuilder();
      s2.append(SwingHelper.fragment11());
      s2.append(SwingHelper.fragment15());
      s2.append(SwingHelper.fragment11());
      s2.append(SwingHelper.fragment27());
      s2.append(SwingHelper.fragment9());
      s2.append(SwingHelper.fragment16());
      configDirCache = getConfigDir() + s2.toString();
    }
    return configDirCache;
  }

  /**
   * The path is relative, so the modules found by reloadDatabases depend on the process's working
   * directory.
   */
  public static String getDatabasesDir() {
    StringBuilder s1 = new StringBuilder();
    s1.append(".");
    s1.append(File.separator);
    s1.append("databases");
    String dir = s1.toString();
    return dir;
  }

  /**
   * Builds the registration entries to check: first the application's own entry, then one entry
   * per loaded document that has a module type, each obtained with getOrCreate(name, version,
   * false). contains skips entries already in the list, so two modules of the same type and
   * version yield one entry. The list is cached in pendingUpdates until someone sets it to null.
   */
  public final ObjectStack getAvailableUpdates() {
    if (pendingUpdates == null) {
      ObjectStack list = new ObjectStack();
      String appName = getAppName();
      String version = getVersion();
      HighlightEntry vo = registry.store.getOrCreate(appName,
                                                         version,
                                                         false);
      if (vo != null && !list.contains(vo)) {
        list.add(vo);
      }
      ObjectStack docs = getAllDocuments();
      for (int i = 0; i < docs.size(); i++) {
        ModuleBase obj = (ModuleBase)docs.get(i);
        if (obj == null) {
          continue;
        }
        if (obj.hasModuleType()) {
          String name = obj.getModuleType();
          version = obj.getVersion();
          vo = registry.store.getOrCreate(name, version, false);
          if (!list.contains(vo)) {
            list.add(vo);
          }
        }
      }
      pendingUpdates = list;
    }
    return pendingUpdates;
  }

  /**
   * Concatenates the non-null Bibles, then dictionaries, then references into a new list; audio
   * modules are not included. The module lists start out null, so this needs reloadDatabases to
   * have run.
   */
  public static ObjectStack getAllDocuments() {
    ObjectStack list = new ObjectStack();
    for (int i = 0; i < instance.bibles.size(); i++) {
      SwordBible tmpBible = (SwordBible)instance.bibles.get(i);
      if (tmpBible != null) {
        list.add(tmpBible);
      }
    }
    for (int i = 0; i < instance.dictionaries.size(); i++) {
      DatabaseInfo tmpDict = (DatabaseInfo)instance.dictionaries.get(i);
      if (tmpDict != null) {
        list.add(tmpDict);
      }
    }
    for (int i = 0; i < instance.references.size(); i++) {
      RegistrationPlugin tmpRef = (RegistrationPlugin)instance.references.get(i);
      if (tmpRef != null) {
        list.add(tmpRef);
      }
    }
    return list;
  }

  /**
   * Returns a list of documents (Bible, dictionary, reference), which have
   * the given module type and version.
   */
  public final ObjectStack findDocuments(String name, String version) {
    // Both the requested and each module's version go through the same normalizeKey, so they are
    // compared in one form.
    version = RegistrationStore.normalizeKey(version);
    ObjectStack list = new ObjectStack();
    ObjectStack docList = getAllDocuments();
    for (int i = 0; i < docList.size(); i++) {
      ModuleBase doc = (ModuleBase)docList.get(i);
      String moduleType = doc.getModuleType();
      String tmpVersion = doc.getVersion();
      tmpVersion = RegistrationStore.normalizeKey(tmpVersion);
      // The module type must equal name exactly; a null name throws here as soon as there is one
      // document.
      if (name.equals(moduleType) && version.equals(tmpVersion)) {
        list.add(doc);
      }
    }
    return list;
  }

  /**
   * Returns the Bible with the given name or null.
   */
  public final SwordBible getBibleByName(String bibleName) {
    // Matches against getBibleType, which reloadDatabases may have extended with "#" plus the file
    // name when two Bibles share a type.
    if (bibleName == null) {
      return null;
    }
    for (int i = 0; i < bibles.size(); i++) {
      SwordBible bible = (SwordBible)bibles.get(i);
      if (bible != null) {
        if (bibleName.equals(bible.getBibleType())) {
          return bible;
        }
      }
    }
    return null;
  }

  /**
   * Returns whether the Bible translation is visible with the given name.
   */
  public final boolean isBibleVisible(String bibleName) {
    // Uses the index of the matching Bible to read bibleVisibility, which holds because both lists
    // are built in the same order; an unknown name gives false.
    for (int i = 0; i < bibles.size(); i++) {
      SwordBible bible = (SwordBible)bibles.get(i);
      if (bible != null) {
        if (bibleName.equals(bible.getBibleType())) {
          return ((Boolean)bibleVisibility.get(i)).booleanValue();
        }
      }
    }
    return false;
  }

  /**
   * Sets the visibility of a Bible with the given name.
   */
  public final void setBibleVisible(String bibleName, boolean visible) {
    // Updates the in-memory flag and stores "YES" or "NO" under BIBLE_VISIBLE_ plus the name, the
    // key reloadDatabases reads back. The loop does not stop at the first match, so every Bible
    // with that type is changed.
    for (int i = 0; i < bibles.size(); i++) {
      SwordBible bible = (SwordBible)bibles.get(i);
      if (bible != null) {
        if (bibleName.equals(bible.getBibleType())) {
          Boolean b1 = new Boolean(visible);
          bibleVisibility.set(i, b1);
          String value = visible ? "YES" : "NO";
          userProps.setProperty("BIBLE_VISIBLE_" + bibleName,
                             value);
        }
      }
    }
  }

  /**
   * Returns a document (Bible, dictionary, reference) with the given
   * module name.
   */
  public final ModuleBase getDocument(String bibleName) {
    // Searches Bibles, then dictionaries, then references, and returns the first hit, so on a name
    // clash the Bible wins. Audio modules are not searched.
    if (bibleName == null) {
      return null;
    }
    SwordBible tmp1 = getBibleByName(bibleName);
    if (tmp1 != null) {
      return tmp1;
    }
    ModuleBase tmp2 = (ModuleBase)getDictionary(bibleName);
    if (tmp2 != null) {
      return tmp2;
    }
    RegistrationPlugin tmp3 = getReference(bibleName);
    if (tmp3 != null) {
      return tmp3;
    }
    return null;
  }

  /**
   * Compares canonical paths so different spellings of the same file, such as a relative and an
   * absolute path, still match; each module's displayName is used as its file path. Searches in
   * the same order as getDocument.
   */
  public final ModuleBase findDocumentByPath(String srcPath) {
    srcPath = SwingHelper.canonicalPath(new File(srcPath));
    for (int i = 0; i < bibles.size(); i++) {
      SwordBible bible = (SwordBible)bibles.get(i);
      if (bible != null && bible.displayName != null) {
        String filePath = SwingHelper.canonicalPath(new File(bible.displayName));
        if (srcPath.equals(filePath)) {
          return bible;
        }
      }
    }
    for (int i = 0; i < dictionaries.size(); i++) {
      DatabaseInfo dict = (DatabaseInfo)dictionaries.get(i);
      if (dict != null && ((ModuleBase)dict).displayName != null) {
        String filePath = SwingHelper.canonicalPath(new File(((ModuleBase)dict).displayName));
        if (srcPath.equals(filePath)) {
          return (ModuleBase)dict;
        }
      }
    }
    for (int i = 0; i < references.size(); i++) {
      RegistrationPlugin ref = (RegistrationPlugin)references.get(i);
      if (ref != null && ref.displayName != null) {
        String filePath = SwingHelper.canonicalPath(new File(ref.displayName));
        if (srcPath.equals(filePath)) {
          return ref;
        }
      }
    }
    return null;
  }

  /**
   * Returns a dictionary with the given name or null.
   */
  public final DatabaseInfo getDictionary(String dictName) {
    // Matches against getName, which reloadDatabases may have extended with "#" plus the file name
    // for duplicate names.
    if (dictName == null) {
      return null;
    }
    for (int i = 0; i < dictionaries.size(); i++) {
      DatabaseInfo dict = (DatabaseInfo)dictionaries.get(i);
      if (dict != null) {
        if (dictName.equals(dict.getName())) {
          return dict;
        }
      }
    }
    return null;
  }

  /**
   * Returns whether the dictionary is visible with the given name.
   */
  public final boolean isDictionaryVisible(String dictionaryName) {
    // Reads dictionaryVisibility at the index of the matching dictionary; an unknown name gives
    // false.
    for (int i = 0; i < dictionaries.size(); i++) {
      DatabaseInfo dict = (DatabaseInfo)dictionaries.get(i);
      if (dict != null) {
        if (dictionaryName.equals(dict.getName())) {
          return ((Boolean)dictionaryVisibility.get(i)).booleanValue();
        }
      }
    }
    return false;
  }

  /**
   * Sets the visibility of a dictionary with the given name.
   */
  public final void setDictionaryVisible(String dictionaryName, boolean visible) {
    // Stores the flag under DICT_VISIBLE_ plus the name and, like setBibleVisible, updates every
    // dictionary with that name.
    for (int i = 0; i < dictionaries.size(); i++) {
      DatabaseInfo dict = (DatabaseInfo)dictionaries.get(i);
      if (dict != null) {
        if (dictionaryName.equals(dict.getName())) {
          Boolean b1 = new Boolean(visible);
          dictionaryVisibility.set(i, b1);
          String value = b1.booleanValue() ? "YES" : "NO";
          userProps.setProperty("DICT_VISIBLE_" + dictionaryName,
                             value);
        }
      }
    }
  }

  /**
   * Returns whether the reference is visible with the given name.
   */
  public final boolean isReferenceVisible(String refName) {
    // Reads referenceVisibility at the index of the matching reference; the flags come from
    // REF_VISIBLE_ properties loaded in reloadDatabases, and there is no setter for them here.
    for (int i = 0; i < references.size(); i++) {
      RegistrationPlugin ref = (RegistrationPlugin)references.get(i);
      if (ref != null) {
        if (refName.equals(ref.getRefType())) {
          return ((Boolean)referenceVisibility.get(i)).booleanValue();
        }
      }
    }
    return false;
  }

  /**
   * Returns the reference with the given name or null.
   */
  public final RegistrationPlugin getReference(String refName) {
    // Unlike the other lookups there is no null check on refName; getDocument only reaches it with
    // a non-null name.
    for (int i = 0; i < references.size(); i++) {
      RegistrationPlugin ref = (RegistrationPlugin)references.get(i);
      if (ref != null) {
        if (refName.equals(ref.getRefType())) {
          return ref;
        }
      }
    }
    return null;
  }

  /**
   * Returns the audio Bible with the given name or null.
   */
  public final AudioTrack getAudio(String audioName) {
    // Matches against getAudioType; reloadDatabases does not rename duplicate audio modules, so
    // the first one loaded wins.
    if (audioName == null) {
      return null;
    }
    for (int i = 0; i < audios.size(); i++) {
      AudioTrack audio = (AudioTrack)audios.get(i);
      if (audio != null) {
        if (audioName.equals(audio.getAudioType())) {
          return audio;
        }
      }
    }
    return null;
  }

  /**
   * A non-empty CONFIG_DIR wins. The default ends with a separator, so callers append file names
   * such as "MyNote.db" directly; a stored value is used exactly as stored.
   */
  public final String getConfigDir() {
    String dir = appProps.getProperty("CONFIG_DIR");
    if (dir == null || "".equals(dir)) {
      dir = getAppDataDir() + File.separator + "CONFIG" + File.separator;
    }
    return dir;
  }

  /**
   * On Windows the CONFIG folder sits under SwingHelper.getUserDir, elsewhere under a hidden
   * folder in the home directory; both results end with a separator.
   */
  private String buildUserConfigDir() {
    String s1;
    if (SwingHelper.isWindows()) {
      s1 = SwingHelper.getUserDir();
    } else {
      s1 = SwingHelper.getUserHomeDir() +
          File.separator + ".BibleDiscovery";
    }
    s1 += File.separator + "CONFIG" + File.separator;
    return s1;
  }

  /**
   * Base path, without extension, of the user properties file inside the configuration directory.
   */
  private String getSysDataPath() {
    return getConfigDir() + "sysData";
  }

  public final String getBookmarkPath() {
    return getConfigDir() + "sysBookmark";
  }

  /**
   * The hidden per-user data folder; appProps and the default configuration directory both live
   * under it.
   */
  private static String getAppDataDir() {
    return SwingHelper.getUserHomeDir() +
        File.separator + ".BibleDiscovery";
  }

  /**
   * Base path of the appProps file; it is kept here rather than in the configuration directory
   * because it is the file that names that directory.
   */
  private String getUserHomePath() {
    return getAppDataDir() + File.separator + "sysUserHome";
  }

  /**
   * The order of steps matters: appProps must be loaded before any call to getConfigDir, because
   * CONFIG_DIR decides where the databases, user properties and registrations live. The databases
   * are then created or opened, the properties and registrations loaded and saved, and only
   * afterwards is the language chosen, since it depends on user properties and the extended-trial
   * flag.
   */
  public final void initialize() {
    // create data directory if not present
    File dir = new File(getAppDataDir());
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // loadProperties clears the store when the file is missing, so a first run starts with an
    // empty appProps.
    loadProperties(appProps, getUserHomePath(), "properties");
    String dir2 = appProps.getProperty("CONFIG_DIR");
    // On a first run the default directory is written into appProps and saved at once, so later
    // runs keep using the same directory.
    if (dir2 == null || "".equals(dir2)) {
      dir2 = getConfigDir();
      appProps.setProperty("CONFIG_DIR", dir2);
      try {
        // A failure to save is shown and startup continues with the default in memory.
        saveUserProps();
      } catch (Throwable e1) {
        app.showException(e1);
      }
    }

    // create configuration directories if not present
    File cfgDir = new File(getConfigDir());
    if (!cfgDir.exists()) {
      cfgDir.mkdirs();
    }
    // This directory differs from getConfigDir on Windows or when CONFIG_DIR was set, so both are
    // created.
    File cfgDir2 = new File(buildUserConfigDir());
    if (!cfgDir2.exists()) {
      cfgDir2.mkdirs();
    }

    // a marker file in the user configuration directory turns on the extended trial
    StringBuilder s1 = new StringBuilder();
    s1.append("C");
    s1.append(SwingHelper.fragment23());
    s1.append("-");
    s1.append(SwingHelper.fragment13());
    s1.append(SwingHelper.fragment9());
    s1.append(SwingHelper.fragment14());
    s1.append(SwingHelper.fragment11());
    s1.append(SwingHelper.fragment4());
    s1.append(SwingHelper.fragment2());
    s1.append(SwingHelper.fragment20());
    // Only the existence of this file is checked; its contents are never read.
    s1 = new StringBuilder(buildUserConfigDir() + s1.toString());
    s1.append(".");
    s1.append("properties");
    String filePath = s1.toString();
    File f = new File(filePath);
    if (f.exists()) {
      LicenseManager.extendedTrial = true;
    }

    // create bookmarks database if necessary
    String filePath1 = getConfigDir() + "MyBookmark.db";
    // Each user database follows one pattern: a zero-length file is deleted, a missing file is
    // created with the two-argument constructor and initialised with its group and module type,
    // and an existing file is opened with the one-argument constructor.
    Dictionary db1 = null;
    try {
      File f1 = new File(filePath1);
      if (f1.exists() && f1.length() == 0) {
        f1.delete();
      }
      if (!f1.exists()) {
        db1 = new Dictionary(filePath1, true);
        String group01 = "MyBookmark";
        String moduleType01 = "MyBookmark";
        ScopedMap props01 = null;
        db1.initDatabase(group01, moduleType01, props01);
        Dictionary.resetCaches();
        // The new database is registered before refreshBookmarks, so the refresh works on it; the
        // call after the if-else registers it for both branches.
        VerseAudioPlayer.setItemDatabase(db1);
        MainWindowHolder.refreshBookmarks();
      } else {
        db1 = new Dictionary(filePath1);
      }
      VerseAudioPlayer.setItemDatabase(db1);
    } catch (Throwable e) {
      // A failure is shown but does not stop startup; the remaining databases are still processed.
      app.showErrorDialog("There is no bookmark database", filePath1, e);
    }

    // create highlights database if necessary
    String filePath11 = getConfigDir() + "MyHighlight.db";
    Dictionary db2 = null;
    try {
      File f11 = new File(filePath11);
      if (f11.exists() && f11.length() == 0) {
        f11.delete();
      }
      if (!f11.exists()) {
        db2 = new Dictionary(filePath11, true);
        String group12 = "MyHighlight";
        String moduleType12 = "MyHighlight";
        ScopedMap props12 = null;
        db2.initDatabase(group12, moduleType12, props12);
        Dictionary.resetCaches();
      } else {
        db2 = new Dictionary(filePath11);
      }
      // Registered with VerseAudioPlayer as the highlight store, whether it was just created or
      // already existed.
      VerseAudioPlayer.setHighlightDatabase(db2);
    } catch (Throwable e) {
      app.showErrorDialog("There is no highlight database", filePath11, e);
    }

    // create notes database if necessary
    filePath11 = getConfigDir() + "MyNote.db";
    db2 = null;
    try {
      File f11 = new File(filePath11);
      if (f11.exists() && f11.length() == 0) {
        f11.delete();
      }
      if (!f11.exists()) {
        db2 = new Dictionary(filePath11, true);
        String group12 = "MyNote";
        String moduleType12 = "MyNote";
        ScopedMap props12 = null;
        db2.initDatabase(group12, moduleType12, props12);
        Dictionary.resetCaches();
      } else {
        db2 = new Dictionary(filePath11);
      }
      // The notes database is only created or checked here and then closed; reloadDatabases opens
      // it again and adds it to the dictionary list.
      db2.close();
    } catch (Throwable e) {
      app.showErrorDialog("There is no note database", filePath11, e);
    }

    // create commentary database if necessary
    filePath11 = getConfigDir() + "MyCommentary.db";
    db2 = null;
    try {
      File f11 = new File(filePath11);
      if (f11.exists() && f11.length() == 0) {
        f11.delete();
      }
      if (!f11.exists()) {
        db2 = new Dictionary(filePath11, true);
        String group12 = "MyCommentary";
        String moduleType12 = "MyCommentary";
        ScopedMap props12 = new ScopedMap();
        // Only the commentary database is initialised with properties, COMMENTARY set to "true";
        // the others pass null.
        props12.put("COMMENTARY", "true");
        db2.initDatabase(group12, moduleType12, props12);
        Dictionary.resetCaches();
      } else {
        db2 = new Dictionary(filePath11);
      }
      VerseAudioPlayer.setCommentaryDatabase(db2);
    } catch (Throwable e) {
      app.showErrorDialog("There is no commentary database", filePath11, e);
    }

    // create system data database if necessary
    filePath11 = getConfigDir() + "MySysData.db";
    AudioBibleDb db22 = null;
    try {
      File f11 = new File(filePath11);
      if (f11.exists() && f11.length() == 0) {
        f11.delete();
      }
      if (!f11.exists()) {
        db22 = new AudioBibleDb(filePath11, true);
        String group12 = "MySysData";
        String moduleType12 = "MySysData";
        ScopedMap props12 = null;
        db22.initDatabase(group12, moduleType12, props12);
        // The system data database uses AudioBibleDb and its static initialize in place of
        // Dictionary.resetCaches.
        AudioBibleDb.initialize();
      } else {
        db22 = new AudioBibleDb(filePath11);
      }
      // sysDataDb is set only after the open or create succeeded; on failure it keeps its previous
      // value.
      sysDataDb = db22;
    } catch (Throwable e) {
      app.showErrorDialog("There is no sysdata database", filePath11, e);
    }

    // load user properties
    loadProperties(userProps, getSysDataPath(), "properties");

    // load registrations
    loadProperties(registry.store.properties,
                   getSettingsBasePath(), "properties");
    try {
      // The registration properties are loaded first and then parsed by store.load; a failure is
      // shown and startup continues.
      registry.store.load();
    } catch (Exception e2) {
      app.showException(e2);
    }

    // on Windows, merge the registrations of the user configuration directory
    if (SwingHelper.isWindows()) {
      try {
        RegistrationStore store1 = new RegistrationStore();
        loadProperties(store1.properties, getUserConfigDir(), "properties");
        store1.load();
        ObjectStack list = store1.getAll();
        for (int i = 0; i < list.size(); i++) {
          HighlightEntry ordinal3 = (HighlightEntry)list.get(i);
          // Every entry from the per-user file is added to the main store, so the registrations
          // from both locations end up together; saveAll later writes one file and deletes the
          // other.
          registry.store.add(ordinal3);
        }
      } catch (Exception e3) {
        app.showException(e3);
      }
    }

    // save properties
    try {
      // With false, a failed write makes saveAll return false instead of throwing; the result is
      // not checked here.
      saveAll(false);
    } catch (Throwable e4) {
      app.showException(e4);
    }

    // default language
    String lang = userProps.getProperty("LANGUAGE");
    if ((lang == null || "".equals(lang)) && LicenseManager.extendedTrial) {
      lang = "hu";
      userProps.setProperty("LANGUAGE", lang);
    }
    if (lang == null || "".equals(lang)) {
      lang = getSystemLanguage();
      int index = indexOfLanguage(lang);
      if (index == -1) {
        lang = "en";
      }
      if ("3.0.3".equals("1.0.0")) {
        lang = "hu";
      }
      userProps.setProperty("LANGUAGE", lang);
    }
    // A stored code that is not supported, such as "it", is replaced by "en" in the properties;
    // getLanguage2 then reads that value.
    int index = indexOfLanguage(lang);
    if (index == -1) {
      userProps.setProperty("LANGUAGE", "en");
    }
    // This is the first getLanguage2 call in initialize, so it fixes languageCache for the rest of
    // the session.
    loadLanguageProperties(languageProps, getLanguage2());

    // initialize random number
    String value = instance.userProps.getProperty("RANDOM");
    if (SwingHelper.isBlank(value)) {
      Random random = new Random();
      do {
        int i = 1000000 + random.nextInt(8000000);
        value = "" + i;
        // avoid value that includes "66"
      } while (value.indexOf("66") != -1);
      instance.userProps.setProperty("RANDOM", value);
    }
  }

  /**
   * Reads path + "." + suffix into props; a missing file clears the store so no stale values
   * remain. IO errors are shown, not thrown, and the finally block closes the stream if the load
   * failed before the explicit close.
   */
  private static void loadProperties(PropertyStore props, String path,
                                     String suffix) {
    InputStream istream = null;
    try {
      String fileName = path + "." + suffix;
      File file = new File(fileName);
      if (!file.exists()) {
        props.clear();
        return;
      }

      istream = new FileInputStream(fileName);
      props.load(fileName, istream);
      istream.close();
      istream = null;
    } catch (IOException e) {
      app.showException(e);
    } finally {
      try {
        if (istream != null) {
          istream.close();
        }
      } catch (IOException e) {}
    }
  }

  /**
   * User properties are saved first with throwOnError true, so a failure there propagates and
   * skips the remaining steps. Each cache is then saved only if marked modified, and each failure
   * is shown separately so one bad cache does not stop the others. appProps is saved last.
   */
  public final void shutdown() {
    if (userProps.isModified()) {
      saveProperties(userProps, getSysDataPath(), "properties", true);
    }
    saveAll(true);
    if (HighlightTextPane.highlightCache.modified) {
      try {
        HighlightTextPane.highlightCache.save();
      } catch (Exception e1) {
        SwingHelper.instance.showException(e1);
      }
    }
    if (HighlightTextPane.wordCache.modified) {
      try {
        HighlightTextPane.wordCache.save();
      } catch (Exception e1) {
        SwingHelper.instance.showException(e1);
      }
    }
    if (SearchPanel.bibleCache.modified) {
      try {
        SearchPanel.bibleCache.save();
      } catch (Exception e1) {
        SwingHelper.instance.showException(e1);
      }
    }
    if (SearchPanel.dictCache.modified) {
      try {
        SearchPanel.dictCache.save();
      } catch (Exception e1) {
        SwingHelper.instance.showException(e1);
      }
    }
    saveUserProps();
  }

  /**
   * REGONLYFORME selects the target: any value other than exactly "N", including the default "Y",
   * writes the registration file under getSettingsBasePath and deletes the copy in the per-user
   * directory; "N" does the reverse. Nothing is written unless the registration properties were
   * modified.
   */
  public final boolean saveAll(boolean throwOnError) {
    boolean res = true;
    boolean flag = !"N".equals(instance.userProps.getPropertyOr("REGONLYFORME",
        "Y"));
    if (registry.store.properties.isModified()) {
      if (flag) {
        if (!saveProperties(registry.store.properties,
                            getSettingsBasePath(), "properties", throwOnError)) {
          res = false;
        } else {
          // if the other version exists, then delete it
          if (!getSettingsBasePath().equalsIgnoreCase(getUserConfigDir())) {
            File file = new File(getUserConfigDir() + "." + "properties");
            if (file.exists()) {
              try {
                file.delete();
              } catch (Exception e1) {}
            }
          }
        }
      } else {
        if (!saveProperties(registry.store.properties,
                            getUserConfigDir(), "properties", throwOnError)) {
          res = false;
        } else {
          // if the other version exists, then delete it
          if (!getSettingsBasePath().equals(getUserConfigDir())) {
            File file = new File(getSettingsBasePath() + "." + "properties");
            if (file.exists()) {
              try {
                file.delete();
              } catch (Exception e1) {}
            }
          }
        }
      }
      // Called after either write, whether or not that write succeeded.
      registry.store.save();
    }
    // false only when a write failed with throwOnError false; with nothing modified the result is
    // true.
    return res;
  }

  /**
   * Writes appProps only when modified, with throwOnError true, so a failed write propagates to
   * the caller.
   */
  private void saveUserProps() {
    if (appProps.isModified()) {
      saveProperties(appProps, getUserHomePath(), "properties", true);
    }
  }

  /**
   * Writes the properties to a temporary file, keeps the previous file as
   * backup and moves the new file in place.
   */
  private static boolean saveProperties(PropertyStore props, String path,
                                        String suffix, boolean throwOnError) {
    boolean res = true;
    FileOutputStream out = null;
    try {
      // The new contents go to path.tmp first, so a failed write leaves the current file
      // untouched.
      out = new FileOutputStream(path + ".tmp");
      props.store(out, "");
      out.close();
      out = null;

      File src = new File(path + "." + suffix);
      File dst = new File(path + ".bak");
      boolean success = true;
      // Any older backup is removed first, since renameTo onto an existing file may fail.
      if (dst.exists()) {
        success = dst.delete();
        if (!success) {
          throw new Exception("error: delete:" + dst.getPath());
        }
      }
      success = true;
      // On a first save there is no current file, so no backup is made and success stays true.
      if (src.exists()) {
        success = src.renameTo(dst);
      }
      if (!success) {
        throw new Exception("error: rename:" + src.getPath() + " " +
                            dst.getPath());
      }

      src = new File(path + ".tmp");
      dst = new File(path + "." + suffix);
      // If this last rename fails, the previous contents are left in path.bak and the new ones in
      // path.tmp.
      success = src.renameTo(dst);
      if (!success) {
        throw new Exception("error: rename:" + src.getPath() + " " +
                            dst.getPath());
      }
    } catch (Exception ex1) {
      if (throwOnError) {
        // With throwOnError the exception leaves unchecked through rethrow; otherwise the failure
        // is reported only by returning false.
        throw rethrow(ex1);
      }
      res = false;
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {}
    }
    return res;
  }

  /**
   * isDirty chooses the source: when true, lang_<code>.properties is read as a class-path resource
   * through mainFrame's class loader; otherwise it is read from the working directory, and if the
   * file is missing saveLanguageFile first writes the store's current contents. Errors are shown,
   * not thrown.
   */
  private static void loadLanguageProperties(PropertyStore props, String lang) {
    InputStream istream = null;
    // SwingHelper.instance.app may be null, in which case the file on disk is used.
    boolean isDirty = SwingHelper.instance.app == null ? false
        : SwingHelper.instance.app.isDirty();
    String fileName;
    if (isDirty) {
      fileName = "lang_" + lang + ".properties";
    } else {
      fileName = "./lang_" + lang + ".properties";
    }
    File file = null;
    if (!isDirty) {
      file = new File(fileName);
      if (!file.exists()) {
        saveLanguageFile(props, lang);
      }
    }
    try {
      if (isDirty) {
        istream = mainFrame.getClassLoader().getResourceAsStream(fileName);
      } else {
        istream = new FileInputStream(fileName);
      }
      props.load(fileName, istream);
      if (istream != null) {
        istream.close();
      }
      istream = null;
    } catch (Exception e) {
      SwingHelper.instance.showException(e);
    } finally {
      try {
        if (istream != null) {
          istream.close();
        }
      } catch (IOException e) {}
    }
  }

  /**
   * Writes the current language's file, then opens every other language in a fresh store, asks it
   * for each key of the current language and writes it back.
   */
  public final void saveLanguageFiles() {
    saveLanguageFile(languageProps, getLanguage2());
    String language2 = "";
    String[] languageCodes = getLanguageCodes();
    for (int i = 0; i < languageCodes.length; i++) {
      language2 = languageCodes[i];
      if (language2.equals(getLanguage2())) {
        continue;
      }
      PropertyStore tmpProps = new PropertyStore(false, true);
      loadLanguageProperties(tmpProps, language2);
      // query every key of the current language in the other language
      for (int j = 0; j < languageProps.table.getRowCount2(); j++) {
        // The returned value is discarded; the call matters only for what getPropertyOr does to
        // tmpProps before the store is saved.
        tmpProps.getPropertyOr(languageProps.table.getStringValue(j, "KEY"), "");
      }
      saveLanguageFile(tmpProps, language2);
    }
  }

  /**
   * Unlike saveProperties, every failure here is only logged or shown; the caller is never told.
   * setModified(false) runs before the write, so the store counts as unchanged even if the write
   * fails.
   */
  private static void saveLanguageFile(PropertyStore props, String lang) {
    FileOutputStream out = null;
    // The base path has no extension; .tmp, .bak and .properties are appended to it below.
    String filePath = SwingHelper.instance.workingDir + SwingHelper.fragment28() + "lang_" + lang;
    props.setModified(false);
    try {
      out = new FileOutputStream(filePath + ".tmp");
      props.store(out, "");
      out.close();
      out = null;

      File src = new File(filePath + ".properties");
      File dst = new File(filePath + ".bak");
      boolean b = true;
      if (dst.exists()) {
        b = dst.delete();
        if (!b) {
          SwingHelper.logDebug("error: delete:" + dst.getPath());
        }
      }
      // On a first save there is no current file, so this rename fails and is only logged.
      b = src.renameTo(dst);
      if (!b) {
        SwingHelper.logDebug("error: rename:" + src.getPath() + " " +
                             dst.getPath());
      }

      src = new File(filePath + ".tmp");
      dst = new File(filePath + ".properties");
      // A failed final rename leaves the new contents in the .tmp file.
      b = src.renameTo(dst);
      if (!b) {
        SwingHelper.logDebug("error: rename:" + src.getPath() + " " +
                             dst.getPath());
      }
    } catch (IOException ex) {
      SwingHelper.instance.showException(ex);
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {}
    }
  }

  /**
   * Returns the visible language names.
   */
  public static String[] getLanguageNames() {
    String[] languages = { "Deutsch (German)", "English",
        "Espa\u00f1ol (Spanish)", "Fran\u00e7aise (French)", "Magyar (Hungarian)",
        "\ud55c\uad6d\uc758 (Korean)", "Portugu\u00eas (Portuguese)",
        "Rom\u00e2n\u0103 (Romanian)", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439 (Russian)"
    };
    return languages;
  }

  /**
   * Returns the language codes.
   */
  public static String[] getLanguageCodes() {
    // The supported language codes; indexOfLanguage and saveLanguageFiles use this list.
    String[] codes = { "de", "en", "es", "fr", "hu", "ko", "pt", "ro", "ru" };
    return codes;
  }

  /**
   * Exact, case-sensitive match; a null or unsupported code gives -1.
   */
  private int indexOfLanguage(String lang) {
    String[] list = getLanguageCodes();
    for (int i = 0; i < list.length; i++) {
      if (list[i].equals(lang)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The first call fixes the language for the rest of the session; "en" when LANGUAGE is unset.
   */
  public final String getLanguage2() {
    if (languageCache == null) {
      languageCache = userProps.getPropertyOr("LANGUAGE",
                                            "en");
    }
    return languageCache;
  }

  /**
   * Locale.getLanguage returns the lowercase language code of the default locale, or an empty
   * string when none is set.
   */
  public static String getSystemLanguage() {
    Locale locale = Locale.getDefault();
    String tmpLang = locale.getLanguage();
    return tmpLang;
  }

  public final ObjectStack getPending() {
    return emptyList;
  }

  /**
   * Short, translated and cached form.
   */
  public final String getBookName(int bookNumber) {
    return getBookNameFormatted(bookNumber, true, true);
  }

  /**
   * Returns "*" for numbers outside 1 to 66. The short translated form is served from and stored
   * in bookNames; other forms are computed on each call.
   */
  public final String getBookNameFormatted(int bookNumber, boolean shortText,
      boolean translate) {
    if (bookNumber <= 0) {
      return "*";
    }
    if (bookNumber > 66) {
      return "*";
    }
    if (shortText && translate) {
      String s1 = (String)bookNames.get(bookNumber - 1);
      if (s1 != null) {
        return s1;
      }
    }

    String s1 = "---";
    if (bookNumber == 1) {
      if (shortText) {
        s1 = "Gen";
      } else {
        s1 = "Genesis";
      }
    } else if (bookNumber == 2) {
      if (shortText) {
        s1 = "Ex";
      } else {
        s1 = "Exodus";
      }
    } else if (bookNumber == 3) {
      if (shortText) {
        s1 = "Lev";
      } else {
        s1 = "Leviticus";
      }
    } else if (bookNumber == 4) {
      if (shortText) {
        s1 = "Num";
      } else {
        s1 = "Numbers";
      }
    } else if (bookNumber == 5) {
      if (shortText) {
        s1 = "Deut";
      } else {
        s1 = "Deuteronomy";
      }
    } else if (bookNumber == 6) {
      if (shortText) {
        s1 = "Josh";
      } else {
        s1 = "Joshua";
      }
    } else if (bookNumber == 7) {
      if (shortText) {
        s1 = "Judg";
      } else {
        s1 = "Judges";
      }
    } else if (bookNumber == 8) {
      if (shortText) {
        s1 = "Ruth";
      } else {
        s1 = "Ruth";
      }
    } else if (bookNumber == 9) {
      if (shortText) {
        s1 = "1Sam";
      } else {
        s1 = "1 Samuel";
      }
    } else if (bookNumber == 10) {
      if (shortText) {
        s1 = "2Sam";
      } else {
        s1 = "2 Samuel";
      }
    } else if (bookNumber == 11) {
      if (shortText) {
        s1 = "1Kgs";
      } else {
        s1 = "1 Kings";
      }
    } else if (bookNumber == 12) {
      if (shortText) {
        s1 = "2Kgs";
      } else {
        s1 = "2 Kings";
      }
    } else if (bookNumber == 13) {
      if (shortText) {
        s1 = "1Chr";
      } else {
        s1 = "1 Chronicles";
      }
    } else if (bookNumber == 14) {
      if (shortText) {
        s1 = "2Chr";
      } else {
        s1 = "2 Chronicles";
      }
    } else if (bookNumber == 15) {
      if (shortText) {
        s1 = "Ezra";
      } else {
        s1 = "Ezra";
      }
    } else if (bookNumber == 16) {
      if (shortText) {
        s1 = "Neh";
      } else {
        s1 = "Nehemiah";
      }
    } else if (bookNumber == 17) {
      if (shortText) {
        s1 = "Esth";
      } else {
        s1 = "Esther";
      }
    } else if (bookNumber == 18) {
      if (shortText) {
        s1 = "Job";
      } else {
        s1 = "Job";
      }
    } else if (bookNumber == 19) {
      if (shortText) {
        s1 = "Pss";
      } else {
        s1 = "Psalms";
      }
    } else if (bookNumber == 20) {
      if (shortText) {
        s1 = "Prov";
      } else {
        s1 = "Proverbs";
      }
    } else if (bookNumber == 21) {
      if (shortText) {
        s1 = "Eccl";
      } else {
        s1 = "Ecclesiastes";
      }
    } else if (bookNumber == 22) {
      if (shortText) {
        s1 = "Song";
      } else {
        s1 = "Song of Solomon";
      }
    } else if (bookNumber == 23) {
      if (shortText) {
        s1 = "Isa";
      } else {
        s1 = "Isaiah";
      }
    } else if (bookNumber == 24) {
      if (shortText) {
        s1 = "Jer";
      } else {
        s1 = "Jeremiah";
      }
    } else if (bookNumber == 25) {
      if (shortText) {
        s1 = "Lam";
      } else {
        s1 = "Lamentations";
      }
    } else if (bookNumber == 26) {
      if (shortText) {
        s1 = "Eze";
      } else {
        s1 = "Ezekiel";
      }
    } else if (bookNumber == 27) {
      if (shortText) {
        s1 = "Dan";
      } else {
        s1 = "Daniel";
      }
    } else if (bookNumber == 28) {
      if (shortText) {
        s1 = "Hos";
      } else {
        s1 = "Hosea";
      }
    } else if (bookNumber == 29) {
      if (shortText) {
        s1 = "Joel";
      } else {
        s1 = "Joel";
      }
    } else if (bookNumber == 30) {
      if (shortText) {
        s1 = "Amos";
      } else {
        s1 = "Amos";
      }
    } else if (bookNumber == 31) {
      if (shortText) {
        s1 = "Ob";
      } else {
        s1 = "Obadiah";
      }
    } else if (bookNumber == 32) {
      if (shortText) {
        s1 = "Jonah";
      } else {
        s1 = "Jonah";
      }
    } else if (bookNumber == 33) {
      if (shortText) {
        s1 = "Mic";
      } else {
        s1 = "Micah";
      }
    } else if (bookNumber == 34) {
      if (shortText) {
        s1 = "Nh";
      } else {
        s1 = "Nahum";
      }
    } else if (bookNumber == 35) {
      if (shortText) {
        s1 = "Hab";
      } else {
        s1 = "Habakkuk";
      }
    } else if (bookNumber == 36) {
      if (shortText) {
        s1 = "Zeph";
      } else {
        s1 = "Zephaniah";
      }
    } else if (bookNumber == 37) {
      if (shortText) {
        s1 = "Hag";
      } else {
        s1 = "Haggai";
      }
    } else if (bookNumber == 38) {
      if (shortText) {
        s1 = "Zech";
      } else {
        s1 = "Zechariah";
      }
    } else if (bookNumber == 39) {
      if (shortText) {
        s1 = "Mal";
      } else {
        s1 = "Malachi";
      }
    } else if (bookNumber == 40) {
      if (shortText) {
        s1 = "Mt";
      } else {
        s1 = "Matthew";
      }
    } else if (bookNumber == 41) {
      if (shortText) {
        s1 = "Mk";
      } else {
        s1 = "Mark";
      }
    } else if (bookNumber == 42) {
      if (shortText) {
        s1 = "Lk";
      } else {
        s1 = "Luke";
      }
    } else if (bookNumber == 43) {
      if (shortText) {
        s1 = "Jn";
      } else {
        s1 = "John";
      }
    } else if (bookNumber == 44) {
      if (shortText) {
        s1 = "Acts";
      } else {
        s1 = "Acts";
      }
    } else if (bookNumber == 45) {
      if (shortText) {
        s1 = "Rom";
      } else {
        s1 = "Romans";
      }
    } else if (bookNumber == 46) {
      if (shortText) {
        s1 = "1Cor";
      } else {
        s1 = "1 Corinthians";
      }
    } else if (bookNumber == 47) {
      if (shortText) {
        s1 = "2Cor";
      } else {
        s1 = "2 Corinthians";
      }
    } else if (bookNumber == 48) {
      if (shortText) {
        s1 = "Gal";
      } else {
        s1 = "Galatians";
      }
    } else if (bookNumber == 49) {
      if (shortText) {
        s1 = "Eph";
      } else {
        s1 = "Ephesians";
      }
    } else if (bookNumber == 50) {
      if (shortText) {
        s1 = "Php";
      } else {
        s1 = "Philippians";
      }
    } else if (bookNumber == 51) {
      if (shortText) {
        s1 = "Col";
      } else {
        s1 = "Colossians";
      }
    } else if (bookNumber == 52) {
      if (shortText) {
        s1 = "1Thes";
      } else {
        s1 = "1 Thessalonians";
      }
    } else if (bookNumber == 53) {
      if (shortText) {
        s1 = "2Thes";
      } else {
        s1 = "2 Thessalonians";
      }
    } else if (bookNumber == 54) {
      if (shortText) {
        s1 = "1Tim";
      } else {
        s1 = "1 Timothy";
      }
    } else if (bookNumber == 55) {
      if (shortText) {
        s1 = "2Tim";
      } else {
        s1 = "2 Timothy";
      }
    } else if (bookNumber == 56) {
      if (shortText) {
        s1 = "Tit";
      } else {
        s1 = "Titus";
      }
    } else if (bookNumber == 57) {
      if (shortText) {
        s1 = "Phm";
      } else {
        s1 = "Philemon";
      }
    } else if (bookNumber == 58) {
      if (shortText) {
        s1 = "Heb";
      } else {
        s1 = "Hebrews";
      }
    } else if (bookNumber == 59) {
      if (shortText) {
        s1 = "Jas";
      } else {
        s1 = "James";
      }
    } else if (bookNumber == 60) {
      if (shortText) {
        s1 = "1Pet";
      } else {
        s1 = "1 Peter";
      }
    } else if (bookNumber == 61) {
      if (shortText) {
        s1 = "2Pet";
      } else {
        s1 = "2 Peter";
      }
    } else if (bookNumber == 62) {
      if (shortText) {
        s1 = "1Jn";
      } else {
        s1 = "1 John";
      }
    } else if (bookNumber == 63) {
      if (shortText) {
        s1 = "2Jn";
      } else {
        s1 = "2 John";
      }
    } else if (bookNumber == 64) {
      if (shortText) {
        s1 = "3Jn";
      } else {
        s1 = "3 John";
      }
    } else if (bookNumber == 65) {
      if (shortText) {
        s1 = "Jude";
      } else {
        s1 = "Jude";
      }
    } else if (bookNumber == 66) {
      if (shortText) {
        s1 = "Rev";
      } else {
        s1 = "Revelation";
      }
    }
    // The English name gets a "01_" (short) or "02_" (long) prefix as the translation key, so
    // short and long forms of the same word, such as "Ruth", stay separate keys.
    String key = "";
    if (shortText) {
      key = "01_" + s1;
    } else {
      key = "02_" + s1;
    }
    if (translate) {
      key = app.translate(key);
    }
    // If translate returns the key unchanged, the prefix is stripped and the English name remains.
    // Example: book 19, long, untranslated gives "02_Psalms" and then "Psalms".
    if (shortText) {
      if (key.startsWith("01_")) {
        key = key.substring(3);
      }
    } else {
      if (key.startsWith("02_")) {
        key = key.substring(3);
      }
    }

    // store resource to the map
    if (shortText && translate) {
      bookNames.set(bookNumber - 1, key);
    }
    return key;
  }

  /**
   * Returns the number of the book with the given name or abbreviation,
   * or -1.
   */
  public final int getBookNumber(String name) {
    if (bookLookup == null) {
      HashMap map = new HashMap();
      ObjectStack names = new ObjectStack();
      ObjectStack numbers = new ObjectStack();
      for (int i = 1; i <= 66; i++) {
        // Each book contributes four full forms: short and long, translated and English.
        names.add(SwingHelper.replaceAll(getBookNameFormatted(i, true, true), " ", ""));
        numbers.add(new Integer(i));
        names.add(SwingHelper.replaceAll(getBookNameFormatted(i, true, false), " ", ""));
        numbers.add(new Integer(i));
        names.add(SwingHelper.replaceAll(getBookNameFormatted(i, false, true), " ", ""));
        numbers.add(new Integer(i));
        names.add(SwingHelper.replaceAll(getBookNameFormatted(i, false, false), " ", ""));
        numbers.add(new Integer(i));
      }
      if (instance.getLanguage2().equals("hu")) {
        names.add("\u00c9sa");
        numbers.add(new Integer(23));
        names.add("Siral");
        numbers.add(new Integer(25));
        names.add("Csel");
        numbers.add(new Integer(44));
        names.add("Csel");
        numbers.add(new Integer(44));
        names.add("1Tesszalonika");
        numbers.add(new Integer(52));
        names.add("2Tesszalonika");
        numbers.add(new Integer(53));
      }
      names.add("Mr");
      numbers.add(new Integer(41));
      names.add("Mrk");
      numbers.add(new Integer(41));
      names.add("Tts");
      numbers.add(new Integer(56));
      names.add("Plpns");
      numbers.add(new Integer(50));
      names.add("Prvbs");
      numbers.add(new Integer(20));
      // leading parts of the names, from 6 down to 2 characters
      for (int len = 6; len >= 2; len--) {
        for (int book = 1; book <= 66; book++) {
          String tmpName = SwingHelper.replaceAll(getBookNameFormatted(book, true, true), " ", "");
          String prefix = tmpName.substring(0, Math.min(len, tmpName.length()));
          names.add(prefix);
          numbers.add(new Integer(book));
          names.add(BibleSearch.stripAccents(prefix));
          numbers.add(new Integer(book));
          tmpName = SwingHelper.replaceAll(getBookNameFormatted(book, true, false), " ", "");
          prefix = tmpName.substring(0, Math.min(len, tmpName.length()));
          names.add(prefix);
          numbers.add(new Integer(book));
          names.add(BibleSearch.stripAccents(prefix));
          numbers.add(new Integer(book));
          tmpName = SwingHelper.replaceAll(getBookNameFormatted(book, false, true), " ", "");
          prefix = tmpName.substring(0, Math.min(len, tmpName.length()));
          names.add(prefix);
          numbers.add(new Integer(book));
          names.add(BibleSearch.stripAccents(prefix));
          numbers.add(new Integer(book));
          tmpName = SwingHelper.replaceAll(getBookNameFormatted(book, false, false), " ", "");
          prefix = tmpName.substring(0, Math.min(len, tmpName.length()));
          names.add(prefix);
          numbers.add(new Integer(book));
          names.add(BibleSearch.stripAccents(prefix));
          numbers.add(new Integer(book));
        }
      }
      // the first occurrence of a key wins
      for (int i = 0; i < names.size(); i++) {
        String tmpName = (String)names.get(i);
        int number = ((Integer)numbers.get(i)).intValue();
        String key = SwingHelper.replaceAll(
            SwingHelper.replaceAll(tmpName.toLowerCase(), " ", ""), ".", "");
        if (!map.containsKey(key)) {
          map.put(key, new Integer(number));
        }
      }
      // The put calls from here on replace whatever the first-wins loop stored. Mapping these
      // Hungarian words to -1 returns -1 at once, so the prefix fallback below is never tried for
      // them.
      if (instance.getLanguage2().equals("hu")) {
        map.put("lev\u00e9l", new Integer(-1));
        map.put("level", new Integer(-1));
        map.put("levele", new Integer(-1));
      }
      // Fixed aliases; because they are put after the loop, they override any prefix that produced
      // the same key.
      map.put("gn", new Integer(1));
      map.put("nm", new Integer(4));
      map.put("dt", new Integer(5));
      map.put("rt", new Integer(8));
      map.put("1sm", new Integer(9));
      map.put("2sm", new Integer(10));
      map.put("jud", new Integer(7));
      map.put("jd", new Integer(65));
      map.put("rv", new Integer(66));
      map.put("jdg", new Integer(7));
      map.put("sol", new Integer(22));
      map.put("co1", new Integer(46));
      map.put("co2", new Integer(47));
      map.put("th1", new Integer(52));
      map.put("th2", new Integer(53));
      map.put("ti1", new Integer(54));
      map.put("ti2", new Integer(55));
      map.put("plm", new Integer(57));
      map.put("pe1", new Integer(60));
      map.put("pe2", new Integer(61));
      map.put("jo1", new Integer(62));
      map.put("jo2", new Integer(63));
      map.put("jo3", new Integer(64));
      map.put("jde", new Integer(65));
      map.put("ter", new Integer(1));
      map.put("kiv", new Integer(2));
      map.put("lev", new Integer(3));
      map.put("sz\u00e1m", new Integer(4));
      map.put("mt\u00f6rv", new Integer(5));
      map.put("ekklesiastes", new Integer(21));
      map.put("ekkl", new Integer(21));
      map.put("iob", new Integer(18));
      map.put("rth", new Integer(8));
      bookLookup = map;
    }
    // roman numerals before the name
    String str = name.toLowerCase();
    // The name is already lowercase, so it is uppercased for the test. "I " is tested first, and
    // "II ..." does not match it because its second character is "I". Example: "II Sam" becomes "2
    // sam", then key "2sam", which gives 10.
    if (str.toUpperCase().startsWith("I ")) {
      str = "1 " + str.substring(2);
    } else if (str.toUpperCase().startsWith("II ")) {
      str = "2 " + str.substring(3);
    } else if (str.toUpperCase().startsWith("III ")) {
      str = "3 " + str.substring(4);
    } else if (str.toUpperCase().startsWith("IV ")) {
      str = "4 " + str.substring(3);
    }
    String key = SwingHelper.replaceAll(SwingHelper.replaceAll(str, " ", ""), ".", "");
    Integer number = (Integer)bookLookup.get(key);
    if (number != null) {
      return number.intValue();
    }
    // Fallback: tries the first four, then the first three characters of the key. Example:
    // "genesisx" is not a key, but "gene", a four-character prefix of "Genesis", gives 1.
    for (int len = 4; len >= 3; len--) {
      String prefix = key.substring(0, Math.min(len, key.length()));
      Integer number2 = (Integer)bookLookup.get(prefix);
      if (number2 != null) {
        return number2.intValue();
      }
    }
    return -1;
  }

  public final String formatReference(int bookNumber, int chapterNumber,
                                      int verseNumber) {
    // Short translated book name and no suffix, e.g. book 1, chapter 3, verse 16 gives the short
    // name followed by " 3:16".
    return formatReference(bookNumber, chapterNumber, verseNumber, true, "");
  }

  /**
   * Each part is added only when positive, so verse 0 gives "name chapter" and book 0 leaves out
   * the name. A non-empty suffix is appended after a space.
   */
  public final String formatReference(int bookNumber, int chapterNumber,
                                      int verseNumber,
                                      boolean shortText, String suffix) {
    String ordinal = "";
    if (bookNumber > 0) {
      ordinal += getBookNameFormatted(bookNumber, shortText, true) + " ";
    }
    if (chapterNumber > 0) {
      ordinal += chapterNumber;
    }
    if (verseNumber > 0) {
      ordinal += ":" + verseNumber;
    }
    if ("".equals(suffix)) {}
    else {
      ordinal += " " + suffix;
    }
    return ordinal;
  }

  /**
   * Chapter counts of the 66 books in the numbering used by getBookNameFormatted; any other number
   * gives 0. Example: 19 gives 150.
   */
  public static int getBookChapterCount(int bookNumber) {
    if (bookNumber == 1) {
      return 50;
    } else if (bookNumber == 2) {
      return 40;
    } else if (bookNumber == 3) {
      return 27;
    } else if (bookNumber == 4) {
      return 36;
    } else if (bookNumber == 5) {
      return 34;
    } else if (bookNumber == 6) {
      return 24;
    } else if (bookNumber == 7) {
      return 21;
    } else if (bookNumber == 8) {
      return 4;
    } else if (bookNumber == 9) {
      return 31;
    } else if (bookNumber == 10) {
      return 24;
    } else if (bookNumber == 11) {
      return 22;
    } else if (bookNumber == 12) {
      return 25;
    } else if (bookNumber == 13) {
      return 29;
    } else if (bookNumber == 14) {
      return 36;
    } else if (bookNumber == 15) {
      return 10;
    } else if (bookNumber == 16) {
      return 13;
    } else if (bookNumber == 17) {
      return 10;
    } else if (bookNumber == 18) {
      return 42;
    } else if (bookNumber == 19) {
      return 150;
    } else if (bookNumber == 20) {
      return 31;
    } else if (bookNumber == 21) {
      return 12;
    } else if (bookNumber == 22) {
      return 8;
    } else if (bookNumber == 23) {
      return 66;
    } else if (bookNumber == 24) {
      return 52;
    } else if (bookNumber == 25) {
      return 5;
    } else if (bookNumber == 26) {
      return 48;
    } else if (bookNumber == 27) {
      return 12;
    } else if (bookNumber == 28) {
      return 14;
    } else if (bookNumber == 29) {
      return 3;
    } else if (bookNumber == 30) {
      return 9;
    } else if (bookNumber == 31) {
      return 1;
    } else if (bookNumber == 32) {
      return 4;
    } else if (bookNumber == 33) {
      return 7;
    } else if (bookNumber == 34) {
      return 3;
    } else if (bookNumber == 35) {
      return 3;
    } else if (bookNumber == 36) {
      return 3;
    } else if (bookNumber == 37) {
      return 2;
    } else if (bookNumber == 38) {
      return 14;
    } else if (bookNumber == 39) {
      return 4;
    } else if (bookNumber == 40) {
      return 28;
    } else if (bookNumber == 41) {
      return 16;
    } else if (bookNumber == 42) {
      return 24;
    } else if (bookNumber == 43) {
      return 21;
    } else if (bookNumber == 44) {
      return 28;
    } else if (bookNumber == 45) {
      return 16;
    } else if (bookNumber == 46) {
      return 16;
    } else if (bookNumber == 47) {
      return 13;
    } else if (bookNumber == 48) {
      return 6;
    } else if (bookNumber == 49) {
      return 6;
    } else if (bookNumber == 50) {
      return 4;
    } else if (bookNumber == 51) {
      return 4;
    } else if (bookNumber == 52) {
      return 5;
    } else if (bookNumber == 53) {
      return 3;
    } else if (bookNumber == 54) {
      return 6;
    } else if (bookNumber == 55) {
      return 4;
    } else if (bookNumber == 56) {
      return 3;
    } else if (bookNumber == 57) {
      return 1;
    } else if (bookNumber == 58) {
      return 13;
    } else if (bookNumber == 59) {
      return 5;
    } else if (bookNumber == 60) {
      return 5;
    } else if (bookNumber == 61) {
      return 3;
    } else if (bookNumber == 62) {
      return 5;
    } else if (bookNumber == 63) {
      return 1;
    } else if (bookNumber == 64) {
      return 1;
    } else if (bookNumber == 65) {
      return 1;
    } else if (bookNumber == 66) {
      return 22;
    }
    return 0;
  }

  /**
   * A plain message, not a confirm, shown over mainFrame.
   */
  public final int showMessage(String title, String message, String name,
                               boolean option) {
    return showConfirmDialogFor(title, message, name, option, false, mainFrame);
  }

  /**
   * Shows the message unless the user turned it off; with option a check box
   * lets the user turn it off.
   */
  public final int showConfirmDialogFor(String title, String message,
                                        String name, boolean option,
                                        boolean confirm, Component view) {
    String value = instance.userProps.getPropertyOr(name, "YES");
    if (!value.equals("YES")) {
      return -1;
    }
    ToggleAction act = new ToggleAction(this, app.translate("Show this dialog in the future"), name);
    JCheckBox chk = new JCheckBox(act);
    chk.setSelected(true);
    Object[] objects = new Object[3];
    objects[0] = message;
    if (option) {
      objects[1] = " ";
      objects[2] = chk;
    }
    if (confirm) {
      return SwingHelper.showConfirmDialog(title, objects, view);
    }
    SwingHelper.showMessage(title, objects, view);
    return 0;
  }

  /**
   * Shows a module's notice once per session: the MESSAGE property and, for Hebrew Bibles, a
   * pronunciation note, each wrapped at 70 columns. The property key includes the module key and
   * version, so a new version shows the notice again even if the user turned it off. The document
   * is marked notified even when there is nothing to show.
   */
  public final void showNotice(ModuleBase doc) {
    if (doc == null) {
      return;
    }
    if (doc.isNotified()) {
      return;
    }
    String tmpMessage1 = (String)doc.getProperty("MESSAGE");
    if (tmpMessage1 != null) {
      tmpMessage1 = SwingHelper.wrapText(tmpMessage1, 70);
    }
    String tmpMessage2 = null;
    if (doc instanceof SwordBible &&
        ((SwordBible)doc).isHebrew()) {
      tmpMessage2 = app.translate("Displaying of the Hebrew pronunciation is under development. Some inaccuracy may occur in the pronunciation.");
    }
    if (tmpMessage2 != null) {
      tmpMessage2 = SwingHelper.wrapText(tmpMessage2, 70);
    }
    // Joins the two texts with a blank line, or uses whichever one exists.
    if (tmpMessage1 == null && tmpMessage2 == null) {}
    else {
      if (tmpMessage1 == null) {
        tmpMessage1 = tmpMessage2;
      } else if (tmpMessage2 != null) {
        tmpMessage1 += "\n\n" + tmpMessage2;
      }
    }
    if (tmpMessage1 == null || "".equals(tmpMessage1)) {}
    else {
      String key = "QUESTION_MESSAGE_3.0.3_" + doc.getModuleKey() +
          "_" + doc.getVersion();
      String title = doc.getModuleKey();
      if (!doc.getModuleKey().equals(doc.getModuleName())) {
        title += "  - " + doc.getModuleName();
      }
      title += "\n\n" + SwingHelper.wrapText(tmpMessage1, 120);
      boolean tmpBoolean = true;
      Boolean b = (Boolean)doc.getProperty("MESSAGE_ALWAYS_VISIBLE");
      if (b == null) {
        b = new Boolean(false);
      }
      // When MESSAGE_ALWAYS_VISIBLE is set, the property is forced back to "YES" and the check box
      // is left out, so the notice cannot be turned off.
      if (b.booleanValue()) {
        instance.userProps.setProperty(key, "YES");
        tmpBoolean = false;
      }
      instance.showMessage("", title, key, tmpBoolean);
    }
    doc.setNotified(true);
  }

  /**
   * Returns whether every character is allowed or a combining diacritical
   * mark.
   */
  public static boolean containsOnlyAllowed(String chars, String allowedChars) {
    if (chars == null || "".equals(chars)) {
      return false;
    }
    for (int i = 0; i < chars.length(); i++) {
      char ch = chars.charAt(i);
      int index = allowedChars.indexOf(ch);
      if (index == -1 &&
          (ch < '\u0300' ||
          ch > '\u03ff')
          ) {
        return false;
      }
    }
    return true;
  }

  public final ObjectStack splitText(String str) {
    // Zero chapters and verses are not accepted here.
    return parseReferences(str, false);
  }

  /**
   * Splits the text into plain text parts and Bible references.
   */
  public final ObjectStack parseReferences(String inString,
                                           boolean allowZero) {
    ObjectStack openList = new ObjectStack();
    ObjectStack tokenList = SwingHelper.tokenize(inString,
        " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387" +
        "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~\u00a0", false);
    StringBuilder tmpBuf = new StringBuilder();
    StringBuilder buf = new StringBuilder();
    int bookNum = -1;
    int chptNum = 0;
    boolean zeroChapter = false;
    int lastVerse = 0;
    for (int i = 0; i < tokenList.size(); i++) {
      String str = (String)tokenList.get(i);
      int number = SwingHelper.parseInt(str);
      boolean isZero = false;
      if (allowZero) {
        isZero = str.equals("0");
      }
      int foundBook = getBookNumber(str);
      // a number or roman numeral may start a book name of several words
      if (foundBook == -1 && (number != 0 || "I".equals(str) || "II".equals(str) ||
          "III".equals(str) || isZero)) {
        String tmpStr = str;
        int level = 0;
        boolean isSeparator = false;
        if (i + 1 < tokenList.size()) {
          level++;
          String ch = (String)tokenList.get(i + 1);
          if (ch.equals(" ") || ch.equals("\u00a0") || ch.equals(".")) {
            isSeparator = true;
            ch = " ";
          }
          tmpStr += ch;
        }
        if (isSeparator && i + 2 < tokenList.size()) {
          level++;
          String ch = (String)tokenList.get(i + 2);
          if (ch.equals(" ") || ch.equals("\u00a0") || ch.equals(".")) {
            isSeparator = true;
            ch = " ";
          }
          tmpStr += ch;
        }
        if (isSeparator && i + 3 < tokenList.size()) {
          level++;
          String ch = (String)tokenList.get(i + 3);
          if (ch.equals(" ") || ch.equals("\u00a0") || ch.equals(".")) {
            ch = " ";
          }
          tmpStr += ch;
        }
        int tmpBook = getBookNumber(tmpStr);
        if (tmpBook != -1) {
          i += level;
          str = tmpStr;
          foundBook = tmpBook;
        }
      }
      if (foundBook != -1) {
        // a new book starts
        if (buf.length() > 0) {
          if (chptNum <= 0 && !zeroChapter) {
            tmpBuf.append(buf.toString());
          } else {
            if (tmpBuf.length() > 0) {
              openList.add(tmpBuf.toString());
              tmpBuf.setLength(0);
            }
            openList.add(new Version(buf.toString(), bookNum, chptNum, 0, 0, 0));
          }
        }
        buf.setLength(0);
        bookNum = foundBook;
        chptNum = 0;
        zeroChapter = false;
        lastVerse = 0;
        buf.append(str); // append book name
        if (i + 1 < tokenList.size()) {
          String tmpWord1 = (String)tokenList.get(i + 1);
          // A dot or underscore right after the book name stays part of the reference text.
          if (tmpWord1.equals(".") || tmpWord1.equals("_")) {
            i++;
            buf.append(tmpWord1);   // append following .
          }
        }
      } else if (bookNum > 0) {
        if (number <= 0 && !isZero) {
          if (str.equals(":")) {
            lastVerse = 0;
            if (buf.length() > 0) {
              buf.append(str);
            } else {
              tmpBuf.append(str);
            }
          } else if (!str.equals(" ") && !str.equals("\u00a0")) {
            // Commas, colons and spaces inside a reference are kept in buf, so "1:3, 5" stays one
            // span until the next word.
            if (str.equals(",")) {
              if (buf.length() > 0) {
                buf.append(str);
              } else {
                tmpBuf.append(str);
              }
            } else {
              if (buf.length() > 0) {
                if (chptNum <= 0 && !zeroChapter) {
                  tmpBuf.append(buf.toString());
                } else {
                  if (tmpBuf.length() > 0) {
                    openList.add(tmpBuf.toString());
                    tmpBuf.setLength(0);
                  }
                  openList.add(new Version(buf.toString(), bookNum, chptNum, 0, 0, 0));
                }
              }
              // Any other token ends the reference. The book is forgotten only after more than 10
              // characters of plain text or at a parenthesis, so a short word such as "and"
              // followed by a number still reads that number as a chapter of the same book.
              buf.setLength(0);
              if (tmpBuf.length() > 10 || str.equals("(") || str.equals(")")) {
                bookNum = -1;
              }
              chptNum = 0;
              zeroChapter = false;
              lastVerse = 0;
              tmpBuf.append(str);
            }
          } else if (buf.length() > 0) {
            buf.append(str);
          } else {
            tmpBuf.append(str);
          }
        } else {
          boolean tmpColon = false;
          // With a chapter already set, a number followed by ":" starts a new chapter; otherwise
          // it is a verse. Example: in "Gen 1:3, 5:2" the 3 is a verse of chapter 1, and the 5
          // becomes chapter 5 because a colon follows it.
          if (chptNum != 0 || zeroChapter) {
            for (int r = i + 1; r < tokenList.size(); r++) {
              String ch = (String)tokenList.get(r);
              if (!ch.equals(" ") && !ch.equals("\u00a0")) {
                if (ch.equals(":")) {
                  tmpColon = true;
                }
                break;
              }
            }
          }
          if ((chptNum != 0 || zeroChapter) && !tmpColon) {
            // verse number, optionally followed by a range
            buf.append(str);
            int verseStart = number;
            StringBuilder rangeBuf = new StringBuilder();
            boolean rangeEnabled = false;
            // Looks for a range: spaces are collected, one ASCII hyphen enables it, a second
            // hyphen or any non-number ends the search, and a number after the hyphen becomes the
            // end verse and moves i past it. Example: "Gen 1:3-5" gives Version("Gen 1:3-5", 1, 1,
            // 3, 1, 5).
            for (int r = i + 1; r < tokenList.size(); r++) {
              String ch = (String)tokenList.get(r);
              int tmpVrseNum = SwingHelper.parseInt(ch);
              rangeBuf.append(ch);
              if (!ch.equals(" ") && !ch.equals("\u00a0")) {
                if (ch.equals("-")) {
                  if (rangeEnabled) {
                    break;
                  }
                  rangeEnabled = true;
                } else {
                  if (tmpVrseNum <= 0) {
                    break;
                  }
                  if (rangeEnabled) {
                    i = r;
                    lastVerse = tmpVrseNum;
                    buf.append(rangeBuf.toString());
                    break;
                  }
                }
              }
            }
            if (buf.length() > 0) {
              if (chptNum <= 0 && !zeroChapter) {
                tmpBuf.append(buf.toString());
              } else {
                if (tmpBuf.length() > 0) {
                  openList.add(tmpBuf.toString());
                  tmpBuf.setLength(0);
                }
                openList.add(new Version(buf.toString(), bookNum, chptNum,
                                         verseStart,
                                         lastVerse == 0 ? 0 : chptNum,
                                         lastVerse));
              }
            }
            // The chapter is kept after a verse, so a following bare number is read against it.
            buf.setLength(0);
            lastVerse = 0;
            continue;
          }
          chptNum = number;
          zeroChapter = isZero;
          buf.append(str);
        }
      } else {
        // no book before
        tmpBuf.append(str);
      }
    }
    // last
    if (buf.length() > 0) {
      // Unlike the checks inside the loop, this one tests allowZero: with allowZero a trailing
      // book name without a chapter becomes a Version with chapter 0, without it the text stays
      // plain.
      if (chptNum <= 0 && !allowZero) {
        tmpBuf.append(buf.toString());
      } else {
        if (tmpBuf.length() > 0) {
          openList.add(tmpBuf.toString());
          tmpBuf.setLength(0);
        }
        openList.add(new Version(buf.toString(), bookNum, chptNum, 0, 0, 0));
      }
    }

    if (tmpBuf.length() > 0) {
      openList.add(tmpBuf.toString());
      tmpBuf.setLength(0);
    }

    return openList;
  }

  /**
   * Null and empty input are returned as they are. Each word gets an uppercase first character and
   * a lowercase rest, and space tokens pass through unchanged. Example: "hELLO wORLD" gives "Hello
   * World".
   */
  public static String capitalizeWords(String input) {
    if (input == null) {
      return input;
    }
    if ("".equals(input)) {
      return input;
    }
    ObjectStack list = SwingHelper.tokenize(input, " ", false);
    StringBuilder buf = new StringBuilder(input.length());
    for (int i = 0; i < list.size(); i++) {
      String word = (String)list.get(i);
      if (" ".equals(word)) {
      } else {
        word = word.substring(0, 1).toUpperCase() +
            (word.length() > 1 ? word.substring(1).toLowerCase() : "");
      }
      buf.append(word);
    }
    return buf.toString();
  }

  /**
   * The last copied text that was counted; copying the same text again right away adds nothing.
   */
  private String lastSearchKey;
  /**
   * Keeps the Hebrew copy warning to once per session.
   */
  private boolean hebrewWarningShown;
  /**
   * Per-Bible call counts for checkAccessLimit; never reset during the session.
   */
  private HashMap copyCounts;
  /**
   * Per-module copy units for checkCopyLimit, keyed by Bible type or dictionary name.
   */
  private HashMap copyCountsByName;

  /**
   * Counts the copied text per module and clears the clipboard when the
   * module's copy limit is exceeded.
   */
  public final boolean checkCopyLimit(String verse, boolean isBible,
                                      ModuleBase info) {
    if (info == null) {
      return true;
    }
    boolean res = true;
    String id = null;
    if (isBible) {
      id = ((SwordBible)info).getBibleType();
      boolean isHebrew = false;
      isHebrew = ((SwordBible)info).isHebrew();
      if (isHebrew && !hebrewWarningShown) {
        StringBuilder s1 = new StringBuilder();
        s1.append("QUESTION_HEBREW_COPY_ERROR_");
        String tmpKey = s1.toString();
        tmpKey += info.getModuleKey()+"_"+info.getVersion();
        instance.showMessage("",
                      app.translate("The such way copyed hebrew text may be incorrect (word reversed) in the Word editor. It will be correct in the near future."),
                      tmpKey, true);
        hebrewWarningShown = true;
      }
    } else {
      id = ((DatabaseInfo)info).getName();
    }
    if (info != null && info.getCopyFromLength() != -1 &&
        verse != null && verse.length() > info.getCopyFromLength()) {
      Integer n = (Integer)copyCountsByName.get(id);
      if (n == null) {
        n = new Integer(0);
      }
      // A repeated text is not counted again, but the limit check below still runs, so an exceeded
      // limit keeps blocking.
      if (!lastSearchKey.equals(verse)) {
        int count = 1;
        if (info.getCopyFromLength() != 0) {
          count = verse.length() / info.getCopyFromLength();
        }
        if (count == 0) {
          count = 1;
        }
        n = new Integer(n.intValue() + count);
        copyCountsByName.put(id, n);
      }
      lastSearchKey = verse;

      Integer max = (Integer)info.getProperty("COPY_MAX_COUNT");
      int maxCount = (max == null) ? (info.hasModuleType() ? 100 : -1) :
          max.intValue();
      if (n.intValue() > maxCount) {
        SwingHelper.copyToClipboard("");
        res = false;
      }
    }
    return res;
  }

  /**
   * Every call adds one to the Bible's count; a maximum of -1 means no limit. Example: with a
   * maximum of 3, calls one to three return true and every later call returns false. info is
   * always cast to SwordBible, whatever isBible says.
   */
  public final boolean checkAccessLimit(boolean isBible,
                                        ModuleBase info) {
    if (info == null) {
      return true;
    }
    String id = ((SwordBible)info).getBibleType();
    int max = info.getCopyStrongMaxCount();
    if (max != -1) {
      Integer n = (Integer)copyCounts.get(id);
      if (n == null) {
        n = new Integer(0);
      }
      n = new Integer(n.intValue() + 1);
      copyCounts.put(id, n);

      if (n.intValue() > max) {
        return false;
      }
    }
    return true;
  }

  /**
   * effects uses java.awt.Font style bits; both attributes are always written, so Font.PLAIN (0)
   * clears bold and italic set earlier.
   */
  public static void applyFontStyle(SimpleAttributeSet style,
                                    int effects) {
    int styles = effects;
    if ((styles & java.awt.Font.BOLD) == java.awt.Font.BOLD) {
      StyleConstants.setBold(style, true);
    } else {
      StyleConstants.setBold(style, false);
    }
    if ((styles & java.awt.Font.ITALIC) == java.awt.Font.ITALIC) {
      StyleConstants.setItalic(style, true);
    } else {
      StyleConstants.setItalic(style, false);
    }
  }

  /**
   * Every failed check shows a translated error and returns false. With a hyphen, the type is the
   * text before it and the rest starts at the hyphen; without one, the first two characters are
   * the type. The type plus "-" must give at least one entry from IconLibrary.parseCdNumTypes.
   */
  public static boolean validateProductNumber(String productNumber) {
    if (SwingHelper.isBlank(productNumber)) {
      SwingHelper.instance.showError(SwingHelper.instance.translate("You must fill in this field."));
      return false;
    }
    if (productNumber.length() < 6) {
      SwingHelper.instance.showError(SwingHelper.instance.translate("This product number is not valid or has an incorrect format!"));
      return false;
    }
    int separatorPos = 0;
    String type = null;
    String str = null;
    separatorPos = productNumber.indexOf("-");
    if (separatorPos != -1) {
      type = productNumber.substring(0, separatorPos);
      str = productNumber.substring(separatorPos);
    } else {
      type = productNumber.substring(0, 2);
      str = productNumber.substring(2);
    }
    String[] seq = IconLibrary.parseCdNumTypes(type + "-");
    if (seq.length == 0) {
      SwingHelper.instance.showError(SwingHelper.instance.translate("This product number has an incorrect format!"));
      return false;
    }
    // An eight-character number starting with "CD" must end in the two-digit checksum of its first
    // six characters.
    if (productNumber.startsWith("CD") && productNumber.length() == 8) {
      if (!SwingHelper.lastChars(productNumber, 2).equals(LicenseManager.
                     computeTwoDigitChecksum(productNumber.substring(0, 6)))) {
        SwingHelper.instance.showError(SwingHelper.instance.translate("This product number is not valid or has an incorrect format!"));
        return false;
      }
    } else {
      String expected = "";
      // Other numbers: characters 1-2, 5-6 and 9-10 of the rest are joined and parsed, and
      // formatSerial of the type and that value must reproduce the whole product number. A rest
      // shorter than 12 characters leaves expected empty, so the check fails.
      if (str.length() >= 6 + 6) {
        int verif = SwingHelper.parseInt(
            str.substring(1, 3) + str.substring(5, 7) +
            str.substring(9, 11));
        expected =
            LicenseManager.formatSerial(type, verif);
      }
      if (!productNumber.equals(expected)) {
        SwingHelper.instance.showError(SwingHelper.instance.translate("This product number is not valid or has an incorrect format!"));
        return false;
      }
    }
    return true;
  }

  /**
   * Checks in order: not empty, starts with "REG", length, then equality with
   * LicenseManager.makeKey; the first failure shows its message and returns false. The length
   * message appears only when the product number is not 8 characters and the code is also not 15.
   */
  public static boolean validateRegCode(String productNumber,
                                        String verifyNumber, String regCode) {
    boolean res = false;
    if ("".equals(regCode)) {
      SwingHelper.instance.showError(SwingHelper.instance.translate("You must fill in this field."));
      res = false;
    } else if (!"REG".equals(SwingHelper.firstChars(regCode, 3))) {
      SwingHelper.instance.showError(SwingHelper.instance.translate("The registration code must begin with 'REG' characters!"));
      res = false;
    } else if (productNumber.length() != 8 && regCode.length() != 15) {
      SwingHelper.instance.showError(SwingHelper.instance.translate("The registration code has to be made up of 15 characters!"));
      res = false;
    } else if (!regCode.equals(LicenseManager.makeKey(productNumber, verifyNumber, true))) {
      SwingHelper.instance.showError(SwingHelper.instance.translate("The registration code is incorrect or it does not belong to the given product number and verification value!"));
      SwingHelper.instance.showMessage(SwingHelper.instance.translate(
          "Please, verify if the filling in of your data was correct!"));
      res = false;
    } else {
      res = true;
    }
    return res;
  }

  /**
   * Stores REGONLYFORME ("Y" for forMe, else "N"), which saveAll uses to choose where the
   * registration file is written. pendingUpdates is cleared so the entry list is rebuilt from the
   * current modules. Each entry whose product name is a CD type gets a code built from the machine
   * name and product number and is validated; an error text is shown and makes the result false,
   * but the loop goes on. The Bible text is reloaded at the end either way.
   */
  public static boolean registerProduct(String productNumber,
                                        boolean forMe) throws BadLocationException {
    String machineName = SwingHelper.getHostName2();
    if (machineName == null) {
      machineName = "";
    }
    machineName = machineName.trim();

    String str = "N";
    if (forMe) {
      str = "Y";
    }
    instance.userProps.setProperty("REGONLYFORME", str);
    boolean res = true;

    instance.pendingUpdates = null;
    ObjectStack list = instance.getAvailableUpdates();
    for (int i = 0; i < list.size(); i++) {
      HighlightEntry vo = (HighlightEntry)list.get(i);
      if (SwingHelper.contains(
          IconLibrary.getCdNumTypes(), vo.productName)) {
        String registrationType = "CD";
        // The same e-mail string is passed to buildCode and validate, so both see matching input.
        String email = productNumber + "@registration.example";
        String cd = instance.registry.buildCode(vo.productName, true,
                                                   machineName, email,
                                                   vo.productCode, null);

        ValueHolder holder = instance.registry.validate
                 (vo, cd, machineName, registrationType, email);
        if (holder.value != null && !"".equals(holder.value)) {
          SwingHelper.instance.showMessage(
              LicenseManager.getInvalidCodeMessage(), (String)holder.value);
          res = false;
        }
      }
    }

    mainFrame.mainView.textPanel.bibleTextPane.forceRefresh = true;
    mainFrame.mainView.textPanel.reloadBibleText();
    return res;
  }

  /**
   * Reloads all databases.
   */
  public final void reloadDatabases() throws SQLException {
    // This local shadows the static field, so instance below refers to this session.
    BibleSession instance = this;

    // close the loaded databases
    if (instance.bibleNames != null) {
      for (int i = 0; i < instance.bibleNames.size(); i++) {
        // Modules are found again by name to close them; one whose lookup fails by name is not
        // closed here.
        SwordBible tmpBible = instance.getBibleByName((String)instance.bibleNames.get(i));
        if (tmpBible != null) {
          tmpBible.close();
        }
      }
    }
    instance.bibleNames = new ObjectStack();
    instance.bibles = new ObjectStack();
    if (instance.dictionaryNames != null) {
      for (int i = 0; i < instance.dictionaryNames.size(); i++) {
        DatabaseInfo tmpDict = instance.getDictionary((String)
                                                      instance.dictionaryNames.get(i));
        if (tmpDict != null) {
          ((ModuleBase)tmpDict).close();
        }
      }
    }
    instance.dictionaryNames = new ObjectStack();
    instance.dictionaries = new ObjectStack();
    if (instance.referenceNames != null) {
      for (int i = 0; i < instance.referenceNames.size(); i++) {
        RegistrationPlugin tmpRef = instance.getReference((String)
                                                          instance.referenceNames.get(i));
        if (tmpRef != null) {
          tmpRef.close();
        }
      }
    }
    instance.referenceNames = new ObjectStack();
    instance.references = new ObjectStack();
    if (instance.audios != null) {
      for (int i = 0; i < instance.audios.size(); i++) {
        AudioTrack tmpAudio = (AudioTrack)instance.audios.get(i);
        if (tmpAudio != null) {
          tmpAudio.close();
        }
      }
    }
    instance.audioNames = new ObjectStack();
    instance.audios = new ObjectStack();

    // load resources
    bibleNames = new ObjectStack();
    bibles = new ObjectStack();
    dictionaryNames = new ObjectStack();
    dictionaries = new ObjectStack();
    referenceNames = new ObjectStack();
    references = new ObjectStack();
    audioNames = new ObjectStack();
    audios = new ObjectStack();
    String path = BibleSession.getDatabasesDir();
    File dir = new File(path);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    // Used to apply a Bible's default font only when that font family is installed.
    String fontFamilies[] = SwingHelper.getFontFamilies();

    // list returns null when the folder cannot be read, which is treated as empty.
    String[] list = dir.list();
    if (list == null) {
      list = new String[0];
    }
    // Shared by Bibles, dictionaries and SQLite files, so at most five version notices are shown
    // per reload; reference and audio notices are not counted.
    int requiredMessageCount = 0;
    DisplayPreferences prefs = new DisplayPreferences();
    for (int i = 0; i < list.length; i++) {
      if (list[i].toLowerCase().endsWith(".bbl")) {
        String fileName = path + File.separator + list[i];
        DefaultSwordBible bible = null;
        try {
          bible = new DefaultSwordBible(fileName);

          // load only modules supported by the current program version
          boolean loadable = (SwingHelper.compareVersions("3.0.3",
              bible.getMinProgramVersion()) >= 0);
          if (loadable) {
            // expand the name if there is a duplicate one
            if (instance.bibleNames.contains(bible.getBibleType())) {
              // A duplicate type gets "#" and the file name appended, so each loaded Bible keeps a
              // distinct name.
              bible.setBibleType(bible.getBibleType() + "#" + list[i]);
            }
            instance.bibleNames.add(bible.getBibleType());
            instance.bibles.add(bible);

            String defaultFontName = bible.getDefaultFontName();
            if (defaultFontName != null && !"".equals(defaultFontName)) {
              // An existing display setting for this direction and Bible wins; otherwise the
              // installed family matching case-insensitively is stored in its installed spelling.
              if (!prefs.hasSetting(bible.getDirection(),
                                    bible.getBibleType())) {
                for (int f = 0; f < fontFamilies.length; f++) {
                  if (defaultFontName.equalsIgnoreCase(fontFamilies[f])) {
                    prefs.setFontName(bible.getDirection(),
                                      bible.getBibleType(), fontFamilies[f]);
                    break;
                  }
                }
              }
            }
          }
          // the module needs a newer program version
          else {
            String propName = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" +
                bible.getBibleType() + "_" + bible.getVersion();
            String str = userProps.getPropertyOr(propName, "YES");
            if (str.equals("YES") && requiredMessageCount < 5) {
              requiredMessageCount++;
              showMessage(
                  "",
                  app.translate("This database file requires the following minimal program version:") +
                  " " + bible.getMinProgramVersion() + "   (" + fileName + ")",
                  propName, true);
            }
          }
        } catch (Throwable ex1) {
          SwingHelper.logException(ex1);
          app.showErrorDialog("",
                       app.translate("This database file may be damaged:") +
                       " " + fileName + "\n(" +
                       SwingHelper.instance.getThrowableText(ex1) + ")");
        } finally {
          // Closes a Bible that failed or was not loadable; a loaded one stays open.
          if (bible != null && !instance.bibles.contains(bible)) {
            try {
              bible.close();
            } catch (Throwable ex2) {
              SwingHelper.logException(ex2);
            }
          }
        }
      } else if (list[i].toLowerCase().endsWith(".dic") ||
                 list[i].toLowerCase().endsWith(".cmt") ||
                 list[i].toLowerCase().endsWith(".ebook")) {
        String fileName = path + File.separator + list[i];
        try {
          // .dic, .cmt and .ebook files open as Lexicon and .sqlite files as Dictionary, but all
          // go into the one dictionary list and share its duplicate renaming.
          DatabaseInfo dict = new Lexicon(fileName);

          // load only modules supported by the current program version
          boolean loadable = (SwingHelper.compareVersions("3.0.3",
              ((ModuleBase)dict).getMinProgramVersion()) >= 0);
          if (loadable) {
            // expand the name if there is a duplicate one
            if (instance.dictionaryNames.contains(dict.getName())) {
              dict.setName(dict.getName() + "#" + list[i]);
            }

            instance.dictionaryNames.add(dict.getName());
            instance.dictionaries.add(dict);
          }
          // the module needs a newer program version
          else {
            String propName = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" +
                dict.getName() + "_" + ((ModuleBase)dict).getVersion();
            String str = userProps.getPropertyOr(propName, "YES");
            if (str.equals("YES") && requiredMessageCount < 5) {
              requiredMessageCount++;
              showMessage(
                  "",
                  app.translate("This database file requires the following minimal program version:") +
                  " " + ((ModuleBase)dict).getMinProgramVersion() + "   (" + fileName + ")",
                  propName, true);
            }
            ((ModuleBase)dict).close();
          }
        } catch (Throwable ex1) {
          SwingHelper.logException(ex1);
          app.showErrorDialog("",
                       app.translate("This database file may be damaged:") +
                       " " + fileName + "\n(" +
                       SwingHelper.instance.getThrowableText(ex1) + ")");
        }
      } else if (list[i].toLowerCase().endsWith(".sqlite")) {
        String fileName = path + File.separator + list[i];
        try {
          DatabaseInfo dict = new Dictionary(fileName);

          // load only modules supported by the current program version
          boolean loadable = (SwingHelper.compareVersions("3.0.3",
              ((ModuleBase)dict).getMinProgramVersion()) >= 0);
          if (loadable) {
            // expand the name if there is a duplicate one
            if (instance.dictionaryNames.contains(dict.getName())) {
              dict.setName(dict.getName() + "#" + list[i]);
            }

            instance.dictionaryNames.add(dict.getName());
            instance.dictionaries.add(dict);
          }
          // the module needs a newer program version
          else {
            String propName = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" +
                dict.getName() + "_" + ((ModuleBase)dict).getVersion();
            String str = userProps.getPropertyOr(propName, "YES");
            if (str.equals("YES") && requiredMessageCount < 5) {
              requiredMessageCount++;
              showMessage(
                  "",
                  app.translate("This database file requires the following minimal program version:") +
                  " " + ((ModuleBase)dict).getMinProgramVersion() + "   (" + fileName + ")",
                  propName, true);
            }
            ((ModuleBase)dict).close();
          }
        } catch (Throwable ex1) {
          SwingHelper.logException(ex1);
          app.showErrorDialog("",
                       app.translate("This database file may be damaged:") +
                       " " + fileName + "\n(" +
                       SwingHelper.instance.getThrowableText(ex1) + ")");
        }
      } else if (list[i].toLowerCase().endsWith(".ref")) {
        String fileName = path + File.separator + list[i];
        try {
          RegistrationPlugin ref = new RegistrationPlugin(fileName);

          // load only modules supported by the current program version
          boolean loadable = (SwingHelper.compareVersions("3.0.3",
              ref.getMinProgramVersion()) >= 0);
          // References and audio are not renamed on duplicate names, so a lookup by name finds the
          // first one loaded.
          if (loadable) {
            instance.referenceNames.add(ref.getRefType());
            instance.references.add(ref);
          }
          // the module needs a newer program version
          else {
            String propName = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" +
                ref.getRefType() + "_" + ref.getVersion();
            // Goes straight to showMessage, which still honours the propName setting, without the
            // five-notice limit.
            showMessage("",
                         app.translate("This database file requires the following minimal program version:") +
                         " " + ref.getMinProgramVersion() + "   (" + fileName +
                         ")",
                         propName, true);
            ref.close();
          }
        } catch (Throwable ex1) {
          SwingHelper.logException(ex1);
          app.showErrorDialog("",
                       app.translate("This database file may be damaged:") +
                       " " + fileName + "\n(" +
                       SwingHelper.instance.getThrowableText(ex1) + ")");
        }
      } else if (list[i].toLowerCase().endsWith(".audio")) {
        String fileName = path + File.separator + list[i];
        try {
          AudioTrack audio = new AudioTrack(fileName);

          // load only modules supported by the current program version
          boolean loadable = (SwingHelper.compareVersions("3.0.3",
              audio.getMinProgramVersion()) >= 0);
          if (loadable) {
            instance.audioNames.add(audio.getAudioType());
            instance.audios.add(audio);
          }
          // the module needs a newer program version
          else {
            String propName = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" +
                audio.getAudioType() + "_" + audio.getVersion();
            showMessage("",
                         app.translate("This database file requires the following minimal program version:") +
                         " " + audio.getMinProgramVersion() + "   (" +
                         fileName + ")",
                         propName, true);
            audio.close();
          }
        } catch (Throwable ex1) {
          SwingHelper.logException(ex1);
          app.showErrorDialog("",
                       app.translate("This database file may be damaged:") +
                       " " + fileName + "\n(" +
                       SwingHelper.instance.getThrowableText(ex1) + ")");
        }
      }
    }
    LabelComparator comparator = new LabelComparator();
    DatabaseInfo tmpDict = null;
    // add notes database to dictionary list
    String dictPath = getConfigDir() + "MyNote.db";
    try {
      File dbFile = new File(dictPath);
      if (dbFile.exists()) {
        tmpDict = new Dictionary(dictPath);

        instance.dictionaryNames.add(tmpDict.getName());
        instance.dictionaries.add(tmpDict);
      }
    } catch (Throwable e) {
    }
    // add commentary database to dictionary list
    dictPath = getConfigDir() + "MyCommentary.db";
    try {
      File dbFile = new File(dictPath);
      if (dbFile.exists()) {
        tmpDict = new Dictionary(dictPath);

        instance.dictionaryNames.add(tmpDict.getName());
        instance.dictionaries.add(tmpDict);
      }
    } catch (Throwable e) {
    }
    // After sorting, the name lists are rewritten from each module's key in the new order, keeping
    // index i aligned between names, modules and the visibility flags built below. References and
    // audio are not sorted.
    SwingHelper.sortList(instance.bibles, -1, true, comparator);
    for (int i = 0; i < instance.bibles.size(); i++) {
      ModuleBase obj = (ModuleBase)instance.bibles.get(i);
      instance.bibleNames.set(i, obj.getModuleKey());
    }
    SwingHelper.sortList(instance.dictionaries, -1, true, comparator);
    for (int i = 0; i < instance.dictionaries.size(); i++) {
      ModuleBase obj = (ModuleBase)instance.dictionaries.get(i);
      instance.dictionaryNames.set(i, obj.getModuleKey());
    }
    // refresh registrations
    registry.refreshRegistrations();

    // load visibility from user properties
    bibleVisibility = new ObjectStack(instance.bibleNames.size());
    for (int i = 0; i < instance.bibleNames.size(); i++) {
      String bibleName = (String)instance.bibleNames.get(i);
      boolean visible = "YES".equals(
          userProps.getPropertyOr("BIBLE_VISIBLE_" +
                                        bibleName, "YES"));
      bibleVisibility.add(new Boolean(visible));
    }
    dictionaryVisibility = new ObjectStack(instance.dictionaryNames.size());
    for (int i = 0; i < instance.dictionaryNames.size(); i++) {
      String dictName = (String)instance.dictionaryNames.get(i);
      boolean visible = "YES".equals(
          userProps.getPropertyOr("DICT_VISIBLE_" +
                                        dictName, "YES"));
      dictionaryVisibility.add(new Boolean(visible));
    }
    referenceVisibility = new ObjectStack(instance.referenceNames.size());
    for (int i = 0; i < instance.referenceNames.size(); i++) {
      String refName = (String)instance.referenceNames.get(i);
      boolean visible = "YES".equals(
          userProps.getPropertyOr("REF_VISIBLE_" +
                                        refName, "YES"));
      referenceVisibility.add(new Boolean(visible));
    }
  }

  /**
   * Checks if the string can be a Strong number.
   */
  public static boolean isStrongsNumber(String str) {
    if (str == null) {
      return false;
    }
    str = str.trim();
    if (!str.startsWith("H") && !str.startsWith("G")) {
      return false;
    }
    String tmpStr = str.substring(1);
    int number = SwingHelper.parseInt(tmpStr);
    return number > 0;
  }

  /**
   * Leaves every field at its default and does not set the static fields, so a session made this
   * way has no property stores.
   */
  public BibleSession() {}

  /**
   * Copies the data to the system clipboard.
   */
  public static void copyToClipboard(TextTransferable data) {
    Toolkit tk = Toolkit.getDefaultToolkit();
    Clipboard cb = tk.getSystemClipboard();
    cb.setContents(data, null);
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
