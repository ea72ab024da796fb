/*
 * Turns a module's named properties into typed settings with fallbacks, and declares the text and
 * entry access that each subclass must supply. Subclasses implement getProperty, and most final
 * getters here call it with a fixed key and use a default when it returns null. The delimiter,
 * font, separator, struct-version and module-name getters keep their first answer in a field, so
 * later property changes are not seen; only clearStructVersion resets one of these fields.
 * getAllDelims joins the two delimiter sets, and stripDelims and cleanText use the result to
 * remove punctuation from text.
 */
package unnamed;

import app.ui.ScopedMap;
import app.ui.SwingHelper;
import java.sql.SQLException;

public abstract class ModuleBase {
    /**
     * Each of these fields starts null and is filled on the first call to its getter. After that
     * call it holds a non-null string, even when the property is missing.
     */
    private String nonSearchableDelims;
    private String searchableDelims;
    private String allDelims;
    private String defaultFontName;
    private String bibleRefChapterSeparator;
    private String structVersion;
    private String moduleName;
    /**
     * These flags are only set and read through their accessors, and no other method here consults
     * them.
     */
    private boolean notified = false;
    private boolean registered = false;
    public String displayName;

    public abstract void close() throws SQLException;

    public abstract Object getProperty(String key);

    /**
     * Delegates to getTextRange with maxLength -1. The subclass decides what -1 means.
     */
    public final String getText(int row) {
        return this.getTextRange(row, -1);
    }

    public abstract String getTextRange(int row, int maxLength);

    public final String getStructVersion() {
        // A missing STRU_VERSION is cached as "1.0". Code that changes the module's properties
        // must call clearStructVersion to force a reread.
        if (this.structVersion == null) {
            this.structVersion = (String)this.getProperty("STRU_VERSION");
            if (this.structVersion == null) {
                this.structVersion = "1.0";
            }
        }
        return this.structVersion;
    }

    public final void clearStructVersion() {
        this.structVersion = null;
    }

    public final String getModuleName() {
        if (this.moduleName == null) {
            // Tries MODULE_NAME plus the session language suffix first, e.g. MODULE_NAME_HU when
            // getLanguage2 returns "hu". It then tries plain MODULE_NAME, then the title of a
            // ModuleInfo built from getModuleKey, and finally "". The language in effect at the
            // first call is frozen into the cached name.
            String languageSuffix = "_" + BibleSession.instance.getLanguage2().toUpperCase();
            this.moduleName = (String)this.getProperty("MODULE_NAME" + languageSuffix);
            if (this.moduleName == null) {
                this.moduleName = (String)this.getProperty("MODULE_NAME");
            }
            if (this.moduleName == null) {
                this.moduleName = (new ModuleInfo(this.getModuleKey())).title;
            }
            if (this.moduleName == null) {
                this.moduleName = "";
            }
        }
        return this.moduleName;
    }

    public final String getModuleType() {
        String stringValue2;
        // A missing SW_MODULE_TYPE is inferred as STRONG only when DICT_TYPE is Strong_HU. A
        // stored SHAREWARE value is also reported as STRONG, and a missing type yields "" rather
        // than null.
        if ((stringValue2 = (String)this.getProperty("SW_MODULE_TYPE")) == null && "Strong_HU".equals((String)this.getProperty("DICT_TYPE"))) {
            stringValue2 = "STRONG";
        }
        if (stringValue2 == null) {
            stringValue2 = "";
        }
        if ("SHAREWARE".equals(stringValue2)) {
            stringValue2 = "STRONG";
        }
        return stringValue2;
    }

    public final String getModuleDisplayName() {
        String string;
        String stringValue;
        // Without SW_MODULE_NAME, a built-in title is chosen from DICT_TYPE. Only Strong_HU,
        // Strong_HU_HEB, Strong_EN and Strong are recognised.
        if ((string = (String)this.getProperty("SW_MODULE_NAME")) == null) {
            stringValue = (String)this.getProperty("DICT_TYPE");
            if ("Strong_HU".equals(stringValue)) {
                string = "Újszövetségi Ógörög-Magyar Szótár";
            } else if ("Strong_HU_HEB".equals(stringValue)) {
                string = "Ószövetségi Óhéber-Magyar Szótár";
            } else if ("Strong_EN".equals(stringValue) || "Strong".equals(stringValue)) {
                string = "Greek-Hungarian Strong dictionary plug-in";
            }
            // This check runs after the DICT_TYPE check, so a RefNave or RefKG reference type
            // overrides any dictionary title. The Hungarian text is used when the session language
            // is "hu" in any case.
            if ("RefNave".equals(stringValue = (String)this.getProperty("REF_TYPE")) || "RefKG".equals(stringValue)) {
                string = BibleSession.instance.getLanguage2().equalsIgnoreCase("hu") ? "Kereszthivatkozás Rendszer" : "Cross Reference System";
            }
        }
        // When neither the property nor a known type supplied a name, the module type is used
        // instead.
        if (string == null) {
            string = this.getModuleType();
        }
        if (string == null) {
            string = "";
        }
        return string;
    }

    public final String getModuleText() {
        String stringValue;
        String string;
        // Follows the same scheme as getModuleDisplayName, but only Strong_HU, Strong_EN and
        // Strong have built-in texts. Every other module without SW_MODULE_TEXT gets "".
        if ((string = (String)this.getProperty("SW_MODULE_TEXT")) == null) {
            stringValue = (String)this.getProperty("DICT_TYPE");
            if ("Strong_HU".equals(stringValue)) {
                string = "E modul megvásárlásával lehet támogatni a jövőbeni fejlesztéseket.";
            } else if ("Strong_EN".equals(stringValue) || "Strong".equals(stringValue)) {
                string = "You may support the future development with buying this module.";
            }
        }
        if (string == null) {
            string = "";
        }
        return string;
    }

    /**
     * True exactly when getModuleType is non-empty, that is, when SW_MODULE_TYPE is set or
     * DICT_TYPE is Strong_HU.
     */
    public final boolean hasModuleType() {
        String moduleType;
        boolean result = false;
        if ((moduleType = this.getModuleType()) != null && !"".equals(moduleType)) {
            result = true;
        }
        return result;
    }

    public final int getModuleDays() {
        Integer integerValue;
        // A missing SW_MODULE_DAYS means 15. A value stored as any type other than Integer makes
        // the cast throw ClassCastException.
        if ((integerValue = (Integer)this.getProperty("SW_MODULE_DAYS")) == null) {
            return 15;
        }
        return integerValue;
    }

    public final String getPurchaseUrlText() {
        String stringValue;
        if ((stringValue = (String)this.getProperty("SW_PURCHASE_URL_TEXT")) == null) {
            stringValue = BibleSession.getBaseUrl();
        }
        return stringValue;
    }

    public final String getPurchaseUrl() {
        String stringValue;
        String result = "";
        if ((stringValue = (String)this.getProperty("SW_PURCHASE_URL")) == null) {
            stringValue = RegistrationDialog4.getPurchaseUrl();
        }
        // Replaces #COMPUTER# with the host name, then #COMPUTER_CRC_CODE# with the license seed
        // key. The source is the module's own URL or, when that is absent, the registration
        // dialog's default.
        result = SwingHelper.replaceAll(SwingHelper.replaceAll(stringValue, "#COMPUTER#", SwingHelper.getHostName2()), "#COMPUTER_CRC_CODE#", LicenseManager.getSeedKey());
        return result;
    }

    public final String getPurchaseText() {
        String stringValue;
        String result = "";
        if ((stringValue = (String)this.getProperty("SW_PURCHASE_TEXT")) == null) {
            stringValue = "";
        }
        // Applies the same placeholder substitution as getPurchaseUrl to SW_PURCHASE_TEXT, or to
        // "" when that property is absent.
        result = SwingHelper.replaceAll(SwingHelper.replaceAll(stringValue, "#COMPUTER#", SwingHelper.getHostName2()), "#COMPUTER_CRC_CODE#", LicenseManager.getSeedKey());
        return result;
    }

    /**
     * The version strings are returned as stored, without parsing, and "1.0" is used when they are
     * absent.
     */
    public final String getVersion() {
        String stringValue;
        if ((stringValue = (String)this.getProperty("VERSION")) == null) {
            stringValue = "1.0";
        }
        return stringValue;
    }

    public final String getMinProgramVersion() {
        String stringValue;
        if ((stringValue = (String)this.getProperty("MIN_PROGRAM_VERSION")) == null) {
            stringValue = "1.0";
        }
        return stringValue;
    }

    public final int getCopyFromLength() {
        Integer integerValue;
        if ((integerValue = (Integer)this.getProperty("COPY_FROM_LENGTH")) == null) {
            // Without COPY_FROM_LENGTH, a module that has a module type gets 30 and any other
            // module gets -1.
            return this.hasModuleType() ? 30 : -1;
        }
        return integerValue;
    }

    public final int getCopyStrongMaxCount() {
        Integer integerValue;
        if ((integerValue = (Integer)this.getProperty("COPY_STRONG_MAX_COUNT")) == null) {
            // -1 is returned when COPY_STRONG_MAX_COUNT is absent.
            return -1;
        }
        return integerValue;
    }

    public final String getLanguage() {
        String stringValue;
        if ((stringValue = (String)this.getProperty("LANGUAGE")) == null) {
            stringValue = "en";
            // Only Dictionary modules fall back to the system language. Every other module without
            // LANGUAGE is treated as "en".
            if (this instanceof Dictionary) {
                stringValue = BibleSession.getSystemLanguage();
            }
        }
        return stringValue;
    }

    public final String getLicenseText() {
        String stringValue;
        // LICENSE_TEXT takes precedence, and LICENCE_TEXT is read only when it is absent. The
        // result is null if neither property is set.
        if ((stringValue = (String)this.getProperty("LICENSE_TEXT")) != null) {
            return stringValue;
        }
        return (String)this.getProperty("LICENCE_TEXT");
    }

    public final String getNonSearchableDelims() {
        if (this.nonSearchableDelims == null) {
            // A NON_SEARCHABLE_DELIMS property replaces the default set entirely rather than
            // adding to it.
            this.nonSearchableDelims = (String)this.getProperty("NON_SEARCHABLE_DELIMS");
            if (this.nonSearchableDelims == null) {
                this.nonSearchableDelims = " ,.;/\\+%=|$#&@*\r\n\t";
            }
        }
        return this.nonSearchableDelims;
    }

    public final String getSearchableDelims() {
        if (this.searchableDelims == null) {
            // A SEARCHABLE_DELIMS property likewise replaces this default entirely.
            this.searchableDelims = (String)this.getProperty("SEARCHABLE_DELIMS");
            if (this.searchableDelims == null) {
                this.searchableDelims = "-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387";
            }
        }
        return this.searchableDelims;
    }

    public final String getAllDelims() {
        if (this.allDelims == null) {
            // Each getter runs in its own try block, so an exception from one is logged and the
            // other is still attempted before the fields are joined.
            try {
                this.getNonSearchableDelims();
            } catch (Exception e) {
                SwingHelper.printDeveloperStack(e);
            }
            try {
                this.getSearchableDelims();
            } catch (Exception e) {
                SwingHelper.printDeveloperStack(e);
            }
            // Reads the fields directly, relying on the two calls above to have filled them. The
            // non-searchable characters come first.
            this.allDelims = this.nonSearchableDelims + this.searchableDelims;
        }
        return this.allDelims;
    }

    /**
     * Drops every character found in getAllDelims and keeps the rest in order. text must not be
     * null, and empty input gives "".
     */
    public final String stripDelims(String text) {
        final int length = text.length();
        final StringBuilder buffer = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            final char ch = text.charAt(i);
            // getAllDelims is cached after its first call, so calling it once per character costs
            // only a field read. For example, "a,b." becomes "ab".
            if (this.getAllDelims().indexOf(ch) == -1) {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * Drops what stripDelims drops but the spaces, so the words of a verse stay apart.
     */
    public final String cleanText(String text) {
        // Limit -1 keeps trailing empty pieces, so every space survives. For example, "a, b "
        // splits into "a,", "b" and "", and is rejoined as "a b ".
        String[] words = text.split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            words[i] = this.stripDelims(words[i]);
        }
        return String.join(" ", words);
    }

    public static String collapseSpaces(String text) {
        return SwingHelper.replace(text, " ", true, true);
    }

    public final String getDefaultFontName() {
        if (this.defaultFontName == null) {
            this.defaultFontName = (String)this.getProperty("DEFAULT_FONT_NAME");
            if (this.defaultFontName == null) {
                this.defaultFontName = "";
            }
        }
        return this.defaultFontName;
    }

    /**
     * A missing property yields "" rather than null, and that answer is cached like any other.
     */
    public final String getBibleRefChapterSeparator() {
        if (this.bibleRefChapterSeparator == null) {
            this.bibleRefChapterSeparator = (String)this.getProperty("BIBLE_REF_CHAPTER_SEPARATOR");
            if (this.bibleRefChapterSeparator == null) {
                this.bibleRefChapterSeparator = "";
            }
        }
        return this.bibleRefChapterSeparator;
    }

    public final boolean isNotified() {
        return this.notified;
    }

    public final void setNotified(boolean notified) {
        this.notified = notified;
    }

    public final boolean isRegistered() {
        return this.registered;
    }

    public final void setRegistered(boolean par1) {
        this.registered = true;
    }

    public String getModuleKey() {
        // Chooses the key by concrete subclass: Bible type, database name, reference type or audio
        // type. Any other subclass gets null, which getModuleName then passes to ModuleInfo.
        if (this instanceof SwordBible) {
            return ((SwordBible)this).getBibleType();
        }
        if (this instanceof DatabaseInfo) {
            return ((DatabaseInfo)this).getName();
        }
        if (this instanceof RegistrationPlugin) {
            return ((RegistrationPlugin)this).getRefType();
        }
        if (this instanceof AudioTrack) {
            return ((AudioTrack)this).getAudioType();
        }
        return null;
    }

    public abstract int getEntryCount();

    public abstract int getChapterCount();

    public abstract ResultCell getEntryAt(int row);

    public abstract void renderRange(ScopedMap scopeMap, int fromIndex, int toIndex);

    public abstract int getEntryIndex(int index);

    public abstract int getLength(int index);

    public abstract void applyFilters(SearchOptions options, SearchPattern[] patterns);
}
