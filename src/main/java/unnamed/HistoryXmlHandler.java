/*
 * Rebuilds a HistoryManager's entries from its XML file as SAX events arrive. Each category
 * element starts a HistoryCategory appended to the manager, and each item element becomes a
 * TreeItem appended to the latest category. The attributes an item reads depend on the manager's
 * historyType and match what save writes. Only start tags matter here; end tags and text are
 * ignored.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.ui.SwingHelper;

final class HistoryXmlHandler extends DefaultHandler {
    /**
     * The category that the following item elements join; it is replaced at each category start
     * tag.
     */
    private HistoryCategory currentCategory;
    private TreeItem currentItem;
    private HistoryManager history;

    HistoryXmlHandler(HistoryManager history) {
        super();
        this.history = history;
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attrs) {
        // Attributes.getValue returns null for an absent attribute, so optional fields such as
        // bible_type stay null. A missing or non-numeric book, chapter, verse or index makes
        // parseInt throw, which ends the parse.
        if (qName.equals("item")) {
            this.currentItem = new TreeItem();
            // A type outside 1 to 4 yields an item with no reference, which is still appended.
            if (this.history.historyType == 1) {
                Version verse = new Version();
                verse.label = attrs.getValue("bible_type");
                verse.book = Integer.parseInt(attrs.getValue("book"));
                verse.chapter = Integer.parseInt(attrs.getValue("chapter"));
                verse.verse = Integer.parseInt(attrs.getValue("verse"));
                this.currentItem.bibleRef = verse;
            } else if (this.history.historyType == 2) {
                DictionaryEntry entry = new DictionaryEntry();
                entry.dictType = attrs.getValue("dict_type");
                entry.id = Integer.parseInt(attrs.getValue("index"));
                this.currentItem.dictionaryRef = entry;
            } else if (this.history.historyType == 3) {
                SearchOptions options = new SearchOptions();
                options.bibleType = attrs.getValue("bible_type");
                options.searchKeys = attrs.getValue("search_keys");
                options.wordMode = attrs.getValue("search_type");
                options.accentMode = attrs.getValue("search_accents");
                options.location = attrs.getValue("search_where");
                options.scope = attrs.getValue("search_interval");
                this.currentItem.searchOptions = options;
            } else if (this.history.historyType == 4) {
                SearchOptions options = new SearchOptions();
                options.dictType = attrs.getValue("dict_type");
                options.searchKeys = attrs.getValue("search_keys");
                options.wordMode = attrs.getValue("search_type");
                options.accentMode = attrs.getValue("search_accents");
                options.location = attrs.getValue("search_where");
                options.scope = attrs.getValue("search_interval");
                options.hebrewTransliterationType = attrs.getValue("dict_hebrew_transliteration_type");
                options.greekTransliterationType = attrs.getValue("dict_greek_transliteration_type");
                this.currentItem.searchOptions = options;
            }

            // Appended: the file lists the newest first, as the category holds them.
            this.currentCategory.items.add(this.currentItem);
        } else if (qName.equals("category")) {
            // Categories are appended in file order, and save writes them newest first.
            this.currentCategory = new HistoryCategory();
            String value = attrs.getValue("name");
            this.currentCategory.name = value;
            value = attrs.getValue("date");
            this.currentCategory.date = SwingHelper.parseDate(value);
            this.history.entries.add(this.currentCategory);
        } else if (qName.equals("history")) {
            // nothing to do for the root element
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
    }

    @Override
    public final void endElement(String uri, String name, String qName) {
    }
}
