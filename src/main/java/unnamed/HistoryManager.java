/*
 * Keeps one kind of history, chosen by historyType, as a list of day categories stored newest
 * first, and saves it to an XML file in the config directory. Each add method takes today's
 * category, creating it at the front when the day changes. It then removes an equal entry from
 * that day, puts the new item on top, and trims the oldest day once the list passes maxEntries.
 * load rebuilds entries through HistoryXmlHandler, and save writes them back in the same order, so
 * a save followed by a reload keeps categories and items in place.
 */
package unnamed;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class HistoryManager {
    /**
     * Categories, newest first; getTodayCategory reuses index 0 while its date is today.
     */
    public ObjectStack entries;
    private String filePath;
    /**
     * Caps the number of day categories, not the number of items within a day.
     */
    private int maxEntries = 10;
    /**
     * Set when entries change and cleared after a complete load or save.
     */
    boolean modified = false;
    /**
     * 1 is verses, 2 dictionary words, 3 Bible searches and 4 dictionary searches; the type picks
     * the file and the item attributes written and read.
     */
    int historyType;

    public HistoryManager(int historyType) {
        try {
            this.historyType = historyType;
            this.entries = new ObjectStack();
            // Each type gets its own file name, so the four histories do not overwrite one
            // another.
            if (historyType == 1) {
                this.filePath = BibleSession.instance.getConfigDir() + "sysHistoryBible" + ".xml";
            } else if (historyType == 2) {
                this.filePath = BibleSession.instance.getConfigDir() + "sysHistoryDict" + ".xml";
            } else if (historyType == 3) {
                this.filePath = BibleSession.instance.getConfigDir() + "sysHistorySearchBible" + ".xml";
            } else if (historyType == 4) {
                this.filePath = BibleSession.instance.getConfigDir() + "sysHistorySearchDict" + ".xml";
            }

            if (SwingHelper.shouldSkipLoad(this.filePath)) {
                return;
            }

            this.load();
        } catch (Throwable error) {
            SwingHelper.instance.showException(error);
        }
    }

    public final void addVerse(Version verse, boolean updateDatabase) {
        // A null verse, or one whose label is null, is ignored.
        if (verse == null || verse.label == null) {
            return;
        }

        Version baseVerse = (Version) verse.clone();
        HistoryCategory todayCategory = this.getTodayCategory();
        TreeItem historyItem = new TreeItem(baseVerse);
        // With compareLabel false the label test is skipped, so a duplicate is any of today's
        // items with the same book, chapter and verse. Book 43, chapter 3, verse 16 added under
        // one label removes today's 43:3:16 under another.
        boolean compareLabel = false;
        int duplicateIndex = -1;

        for (int index = 0; index < todayCategory.items.size(); ++index) {
            TreeItem item;
            if ((item = (TreeItem) todayCategory.items.get(index)).bibleRef != null && (!compareLabel || item.bibleRef.label == baseVerse.label) && item.bibleRef.book == baseVerse.book && item.bibleRef.chapter == baseVerse.chapter && item.bibleRef.verse == baseVerse.verse) {
                duplicateIndex = index;
                break;
            }
        }

        // Removing the earlier copy and then inserting at the front moves a repeated entry to the
        // top instead of listing it twice.
        if (duplicateIndex != -1) {
            todayCategory.items.removeAt(duplicateIndex);
        }

        todayCategory.add(historyItem);
        this.modified = true;
        // One new category per add is the most this call can create, so a list that started within
        // the cap ends within it after one removal.
        this.trimEntries();
    }

    /**
     * As loop is false, entries match on dictType and id alone, and an entry with a null dictType
     * is ignored.
     */
    public final void addWord(DictionaryEntry entry, boolean heh) {
        if (entry == null || entry.dictType == null) {
            return;
        }

        DictionaryEntry baseEntry = (DictionaryEntry) entry.clone();
        HistoryCategory todayCategory = this.getTodayCategory();
        TreeItem historyItem = new TreeItem(baseEntry);
        boolean loop = false;
        int dupIndex = -1;

        for (int index = 0; index < todayCategory.items.size(); ++index) {
            TreeItem item;
            if ((item = (TreeItem) todayCategory.items.get(index)).dictionaryRef != null && (!loop || item.dictionaryRef.dictType == baseEntry.dictType) && item.dictionaryRef.dictType.equals(baseEntry.dictType) && item.dictionaryRef.id == baseEntry.id) {
                dupIndex = index;
                break;
            }
        }

        if (dupIndex != -1) {
            todayCategory.items.removeAt(dupIndex);
        }

        todayCategory.add(historyItem);
        this.modified = true;
        this.trimEntries();
    }

    /**
     * Duplicates match only on searchKeys, so the same keys with other options replace that day's
     * earlier search. If clone fails, the error is shown and the caller's own object is stored.
     */
    public final void addSearch(SearchOptions searchOptions) {
        if (searchOptions == null || searchOptions.searchKeys == null) {
            return;
        }

        try {
            searchOptions = (SearchOptions) searchOptions.clone();
        } catch (CloneNotSupportedException error) {
            SwingHelper.instance.showException(error);
        }

        HistoryCategory todayCategory = this.getTodayCategory();
        TreeItem historyItem = new TreeItem(searchOptions);
        int duplicateIndex = -1;

        for (int index = 0; index < todayCategory.items.size(); ++index) {
            TreeItem item;
            if ((item = (TreeItem) todayCategory.items.get(index)).searchOptions != null && item.searchOptions.searchKeys.equals(searchOptions.searchKeys)) {
                duplicateIndex = index;
                break;
            }
        }

        if (duplicateIndex != -1) {
            todayCategory.items.removeAt(duplicateIndex);
        }

        todayCategory.add(historyItem);
        this.modified = true;
        this.trimEntries();
    }

    private HistoryCategory getTodayCategory() {
        // Today is compared with the front category's date. If the front one is yesterday's, a
        // category named by today's formatted date goes to index 0 and yesterday's moves to index
        // 1. A front category with a null date is reused on any day.
        Date today = SwingHelper.truncateDate(new Date());
        HistoryCategory todayCategory = null;
        if (this.entries.size() != 0) {
            todayCategory = (HistoryCategory) this.entries.get(0);
        }

        if (todayCategory != null && todayCategory.date != null && today.compareTo(todayCategory.date) != 0) {
            todayCategory = null;
        }

        if (todayCategory == null) {
            SimpleDateFormat dateFormat;
            String todayLabel = (dateFormat = SwingHelper.getDateFormat()).format(today);
            todayCategory = new HistoryCategory(todayLabel, today);
            this.entries.insertAt(todayCategory, 0);
            this.modified = true;
        }

        return todayCategory;
    }

    /**
     * Drops only the last, oldest category: with 11 categories it removes index 10 and leaves 10.
     */
    private void trimEntries() {
        if (this.entries.size() > this.maxEntries) {
            this.entries.removeAt(this.entries.size() - 1);
            this.modified = true;
        }

    }

    public final void load() throws IOException, ParserConfigurationException, SAXException {
        // Starts from an empty list, so a missing or zero-length file yields no history instead of
        // keeping the old entries.
        this.entries = new ObjectStack();
        File historyFile;
        if (!(historyFile = new File(this.filePath)).exists()) {
            return;
        }
        if (historyFile.length() == 0L) {
            return;
        }
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // the history file never needs external entities
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser parser;
        XMLReader historyReader = (parser = parserFactory.newSAXParser()).getXMLReader();
        // The handler appends categories and items to this manager's entries as their elements
        // arrive.
        HistoryXmlHandler historyXmlHandler = new HistoryXmlHandler(this);
        historyReader.setContentHandler(historyXmlHandler);
        FileInputStream fileInputStream = new FileInputStream(this.filePath);
        BufferedInputStream bufferedStream = new BufferedInputStream(fileInputStream);
        historyReader.parse(new InputSource(bufferedStream));
        fileInputStream.close();
        bufferedStream.close();
        // Cleared only after a full parse; if an exception is thrown, the flag keeps its old
        // value.
        this.modified = false;

    }

    /**
     * Writes the whole list to a .tmp file first and replaces the real file only afterwards, so a
     * failure while writing leaves the previous file untouched.
     */
    public final void save() {
        try {
            File tempFile;
            (tempFile = new File(this.filePath + ".tmp")).delete();

            FileOutputStream outputStream = new FileOutputStream(this.filePath + ".tmp");
            OutputFormat outputFormat;
            (outputFormat = new OutputFormat("XML", "UTF-8", true)).setIndent(1);
            outputFormat.setIndenting(true);
            XMLSerializer xmlSerializer;
            ContentHandler xmlHandler;
            (xmlHandler = (xmlSerializer = new XMLSerializer(outputStream, outputFormat)).asContentHandler()).startDocument();
            // One attribute set is reused, and it is cleared before each category and each item so
            // that no values carry over.
            AttributesImpl attributes = new AttributesImpl();
            xmlHandler.startElement("", "", "history", attributes);
            int categoryCount = this.entries.size();
            for (int categoryIndex = 0; categoryIndex < categoryCount; ++categoryIndex) {
                HistoryCategory historyEntry = (HistoryCategory) this.entries.get(categoryIndex);
                attributes.clear();
                attributes.addAttribute("", "", "name", "CDATA", historyEntry.name);
                String historyDate;
                // A date that cannot be formatted is written as an empty attribute instead of
                // stopping the save.
                try {
                    historyDate = SwingHelper.formatDate(historyEntry.date);
                } catch (Exception error) {
                    historyDate = "";
                }

                attributes.addAttribute("", "", "date", "CDATA", historyDate);
                xmlHandler.startElement("", "", "category", attributes);
                ObjectStack itemCategory;
                int historyItems = (itemCategory = historyEntry.items).size();

                for (int itemIndex = 0; itemIndex < historyItems; ++itemIndex) {
                    TreeItem historyItem = (TreeItem) itemCategory.get(itemIndex);
                    attributes.clear();
                    // These attribute names must match the ones HistoryXmlHandler reads. Optional
                    // labels and types are left out when null, and a type outside 1 to 4 writes
                    // items with no attributes.
                    if (this.historyType == 1) {
                        if (historyItem.bibleRef.label != null) {
                            attributes.addAttribute("", "", "bible_type", "CDATA", historyItem.bibleRef.label);
                        }

                        attributes.addAttribute("", "", "book", "CDATA", historyItem.bibleRef.book + "");
                        attributes.addAttribute("", "", "chapter", "CDATA", historyItem.bibleRef.chapter + "");
                        attributes.addAttribute("", "", "verse", "CDATA", historyItem.bibleRef.verse + "");
                    } else if (this.historyType == 2) {
                        attributes.addAttribute("", "", "dict_type", "CDATA", historyItem.dictionaryRef.dictType);
                        attributes.addAttribute("", "", "index", "CDATA", historyItem.dictionaryRef.id + "");
                    } else if (this.historyType == 3) {
                        if (historyItem.searchOptions.bibleType != null) {
                            attributes.addAttribute("", "", "bible_type", "CDATA", historyItem.searchOptions.bibleType);
                        }

                        attributes.addAttribute("", "", "search_keys", "CDATA", historyItem.searchOptions.searchKeys);
                        attributes.addAttribute("", "", "search_type", "CDATA", historyItem.searchOptions.wordMode);
                        attributes.addAttribute("", "", "search_accents", "CDATA", historyItem.searchOptions.accentMode);
                        attributes.addAttribute("", "", "search_where", "CDATA", historyItem.searchOptions.location);
                        attributes.addAttribute("", "", "search_interval", "CDATA", historyItem.searchOptions.scope);
                    } else if (this.historyType == 4) {
                        if (historyItem.searchOptions.dictType != null) {
                            attributes.addAttribute("", "", "dict_type", "CDATA", historyItem.searchOptions.dictType);
                        }

                        attributes.addAttribute("", "", "search_keys", "CDATA", historyItem.searchOptions.searchKeys);
                        attributes.addAttribute("", "", "search_type", "CDATA", historyItem.searchOptions.wordMode);
                        attributes.addAttribute("", "", "search_accents", "CDATA", historyItem.searchOptions.accentMode);
                        attributes.addAttribute("", "", "search_where", "CDATA", historyItem.searchOptions.location);
                        attributes.addAttribute("", "", "search_interval", "CDATA", historyItem.searchOptions.scope);
                        if (historyItem.searchOptions.hebrewTransliterationType != null) {
                            attributes.addAttribute("", "", "dict_hebrew_transliteration_type", "CDATA", historyItem.searchOptions.hebrewTransliterationType);
                        }

                        if (historyItem.searchOptions.greekTransliterationType != null) {
                            attributes.addAttribute("", "", "dict_greek_transliteration_type", "CDATA", historyItem.searchOptions.greekTransliterationType);
                        }
                    }

                    xmlHandler.startElement("", "", "item", attributes);
                    xmlHandler.endElement("", "", "item");
                }

                xmlHandler.endElement("", "", "category");
            }

            xmlHandler.endElement("", "", "history");
            xmlHandler.endDocument();
            outputStream.flush();
            outputStream.close();
            File savedFile = new File(this.filePath + ".tmp");
            File targetFile;
            (targetFile = new File(this.filePath)).delete();
            if (!savedFile.renameTo(targetFile)) {
                throw new Exception("Error moving file: FROM " + savedFile.getAbsolutePath() + " TO " + targetFile.getAbsolutePath());
            }

            this.modified = false;
        } catch (Throwable error) {
            // Any failure, checked or not, reaches the caller unwrapped, and modified stays set.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(error).
        throw (T) thrown;
    }
}
