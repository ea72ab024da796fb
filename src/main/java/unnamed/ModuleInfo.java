package unnamed;

import java.util.Date;

import app.ui.ObjectStack;

/**
 * Catalogue entry of a downloadable module: filled by ModuleListHandler from a module list, or
 * made from a module key (shortName). The built-in default catalogue holds no modules.
 */
public final class ModuleInfo {
  public String shortName;
  public String title;
  public String description;
  public String language;
  public String downloadUrl;
  public String downloadSize;
  public String licenseText;
  public String lastUpdate;
  public Date fileDate;
  public boolean isBible;
  public boolean isDictionary;
  public boolean isCommentary;
  public boolean isEbook;
  public boolean isCrossReference;
  public boolean isAudio;

  public ModuleInfo(String key) {
    shortName = key;
  }

  public final boolean isInstalled() {
    return BibleSession.instance.getDocument(shortName) != null;
  }

  public static ObjectStack getBibles() {
    return new ObjectStack();
  }

  public static ObjectStack getDictionaries() {
    return new ObjectStack();
  }

  public static ObjectStack getCommentaries() {
    return new ObjectStack();
  }

  public static ObjectStack getEbooks() {
    return new ObjectStack();
  }

  public static ObjectStack getCrossReferences() {
    return new ObjectStack();
  }

  public static ObjectStack getAudioBibles() {
    return new ObjectStack();
  }
}
