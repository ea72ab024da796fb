/*
 * Displays and edits styled text in one of two modes: Bible text (bibleMode true) or dictionary
 * and note text. The document's character elements carry custom attributes such as VERSENAME,
 * WORDSTARTPOS, BIBLE, STRONG and DICTSTART. The pane reads these to map offsets to verses and
 * word positions, colour a chosen verse, mark words sharing a STRONG value, and apply user styles
 * that are also stored through the highlight database. It can also turn edited note text back into
 * HTML and save it, copy a range to the clipboard as RTF and plain text, and record navigation
 * history in a shared stack and two static caches. loadModuleSpans must run on a loaded document
 * before setAlignment, selectVerse and the bible-mode path of applyStyle, because they read the
 * span lists it creates.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import app.ui.BatchStyledDocument;
import app.ui.EditorPane;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;

public final class HighlightTextPane extends EditorPane {

    /**
     * Supplies tooltip text, popup-menu content and attribute lookups; it is built in the
     * constructor around this pane.
     */
    PanelMouseHandler popupHandler;
    /**
     * Chooses between verse-based logic and dictionary-entry logic in findEntryStart, getRangeAt,
     * getWordBounds, applyStyle and copySelection.
     */
    public boolean bibleMode;
    /**
     * Navigation history whose current item is a clone of the last verse or dictionary entry
     * pushed; a push equal to the current item is skipped.
     */
    public NavHistory undoStack = new NavHistory();
    /**
     * When false, selectVerse returns at once, so verse colouring and status updates stop.
     */
    public boolean highlightEnabled = true;
    /**
     * When false, pushHistory and pushDictHistory record nothing.
     */
    public boolean undoEnabled = true;
    public boolean pendingSave = false;
    /**
     * Set before a reload so that VerseDisplayer redraws an unchanged position; it clears it.
     */
    public boolean forceRefresh = false;
    /**
     * Hosts the lookup popup built by showLookupPopup.
     */
    private ComponentHost searchPopupManager;
    /**
     * At most one popup is kept here; showLookupPopup detaches the old one's listeners and hides
     * it before replacing it.
     */
    PreviewPanel lookupPopup;
    private KeyShortcutListener keyHandler;
    MainFrame readerWindow;
    DictionaryPanel moduleView;
    private SwingHelper logger;
    private BibleSession appContext;
    /**
     * Verse spans of the Bible named in loadModuleSpans, in document order. leftMargin and
     * rightMargin hold the marker's offsets, fontName the Bible name, topMargin the row index, and
     * bottomMargin, lineSpacing and indent hold book, chapter and verse. It is null until
     * loadModuleSpans runs.
     */
    protected ObjectStack verseSpans;
    /**
     * Same spans as verseSpans but for every Bible name found in the document; getBibleAt reads it
     * to find the nearest marker.
     */
    private ObjectStack allSpans;
    /**
     * Leaf elements coloured by the last highlightMatchingStrongs walk, kept so setAlignment can
     * reset their background before the next walk.
     */
    private ObjectStack highlightedElements;
    /**
     * Reference of the last selected verse, written by selectVerse. saveBibleBookmark,
     * getVerseReferenceAt and copySelection fall back to it.
     */
    public Version lastVerse = new Version();
    /**
     * Index into verseSpans of the selected verse, or -1 before any selection. getVerseStartOffset
     * maps -1 to offset 0.
     */
    public int currentVerseIndex = -1;
    /**
     * Shared by all panes: the first constructor creates and loads it with argument 1, and
     * pushHistory adds verses to it.
     */
    public static HistoryManager highlightCache;
    /**
     * Its dictType selects the dictionary-specific paths, and its id must be non-negative for
     * lowerCaseSelection to save; clearContent sets the id to -1.
     */
    public DictionaryEntry lastDictEntry = new DictionaryEntry();
    /**
     * Shared by all panes: created with argument 2 and filled by pushDictHistory.
     */
    public static HistoryManager wordCache;

    /**
     * Stores the owning windows, then creates the shared caches only when they are still null, so
     * later panes reuse them. The tooltip, mouse, popup-host and key handlers are all wired to
     * this pane.
     */
    public HighlightTextPane(MainFrame readerWindow, DictionaryPanel moduleView, BatchStyledDocument document, boolean bibleMode) {
        super(document);
        this.bibleMode = bibleMode;
        this.readerWindow = readerWindow;
        this.moduleView = moduleView;
        popupHandler = new PanelMouseHandler(this);
        logger = SwingHelper.instance;
        appContext = BibleSession.instance;
        if (highlightCache == null) {
            // The field is assigned before load() runs, so if load throws the half-loaded manager
            // stays in place and later panes do not retry. Only a failing constructor leaves the
            // field null.
            try {
                (highlightCache = new HistoryManager(1)).load();
            } catch (Exception e) {
                SwingHelper.instance.showException((Throwable) e);
            }
        }
        if (wordCache == null) {
            try {
                (wordCache = new HistoryManager(2)).load();
            } catch (Exception e) {
                SwingHelper.instance.showException((Throwable) e);
            }
        }
        // Registration makes Swing's tooltip manager call getToolTipText(MouseEvent) while the
        // mouse rests on the pane.
        ToolTipManager.sharedInstance().registerComponent(this);
        addMouseListener(new TooltipMouseListener(this));
        searchPopupManager = new ComponentHost(this);
        keyHandler = new KeyShortcutListener(this);
        addKeyListener(keyHandler);
    }

    /**
     * A Version argument is shown directly. A String is a quick-bookmark name looked up in the
     * user properties, for example "3" reads key QUICK_BOOKMARK_BIBLE_3 with default "--". Any
     * other type is ignored.
     */
    public final void goToBookmark(Object o) throws BadLocationException {
        if (o instanceof Version) {
            Version verse = (Version) o;
            readerWindow.showReference(verse.book, verse.chapter, verse.verse, verse.label, null);
            return;
        }
        if (o instanceof String) {
            String value = appContext.userProps.getPropertyOr(new StringBuilder("QUICK_BOOKMARK_BIBLE_").append(o).toString(), "--");
            Version parsed;
            (parsed = new Version()).parseSimple(value);
            // The parsed reference is shown only when both book and chapter are non-zero, so an
            // unset or unparsable bookmark does nothing.
            if (parsed.book != 0 && parsed.chapter != 0) {
                readerWindow.showReference(parsed.book, parsed.chapter, parsed.verse, parsed.label, null);
            }
        }
    }

    /**
     * A null verse falls back to the Bible pane's lastVerse. The value is stored under the same
     * key format that goToBookmark reads.
     */
    public final void saveBibleBookmark(String name, Version verse) {
        if (verse == null) {
            verse = readerWindow.bibleTextPane.lastVerse;
        }
        if (verse != null) {
            appContext.userProps.setProperty(new StringBuilder("QUICK_BOOKMARK_BIBLE_").append(name).toString(), verse.toFullString());
        }
    }

    public final void setStatus(String text) {
        moduleView.lookupField.setText(text);
    }

    /**
     * Blank values are not written, so any bookmark already stored under that name stays.
     */
    public final void saveDictBookmark(String name, String value) {
        if (!SwingHelper.isBlank(value)) {
            appContext.userProps.setProperty(new StringBuilder("QUICK_BOOKMARK_DICT_").append(name).toString(), value);
        }
    }

    /**
     * Returns the default tooltip component unchanged.
     */
    @Override
    public final JToolTip createToolTip() {
        JToolTip tip;
        return tip = super.createToolTip();
    }

    /**
     * Fills only the null references from the main frame's views; references already set are kept.
     */
    public final void syncDefaults() {
        if (moduleView == null) {
            moduleView = BibleSession.mainFrame.mainView.dictionaryPanel;
        }
        if (readerWindow == null) {
            readerWindow = BibleSession.mainFrame.mainView.textPanel;
        }
    }

    /**
     * Any exception from the handler is shown in the reader window's main panel, and an empty
     * string is returned in place of tooltip text.
     */
    @Override
    public final String getToolTipText(MouseEvent event) {
        try {
            return popupHandler.getTooltipText(event);
        } catch (Exception e) {
            SwingHelper.instance.showExceptionInComponent(e, readerWindow.mainPanel);
            return "";
        }
    }

    public static ObjectStack getAttributeValues(AttributeSet set, String name) {
        return PanelMouseHandler.getAttributeValues(set, name);
    }

    /**
     * Reads the BIBLE and STRONG attributes at the offset and returns unless both name a known
     * module and a value. It then finds the verse range around the offset from verseSpans, resets
     * the previous marks and marks every leaf in that range whose STRONG value equals the one
     * found.
     */
    public final void setAlignment(int offset) {
        DefaultStyledDocument document;
        Element characterElement;
        AttributeSet attributes = (characterElement = (document = (DefaultStyledDocument) getDocument())
                .getCharacterElement(offset)).getAttributes();
        ModuleBase module = null;
        String key = "BIBLE";
        AttributeSet attrCopy = attributes;
        ObjectStack values;
        if ((values = PanelMouseHandler.getAttributeValues(attributes, key)).size() != 0) {
            module = appContext.getBibleByName((String) values.get(0));
        }
        if (module == null) {
            return;
        }
        String strongValue = null;
        String strongKey = "STRONG";
        AttributeSet attrCopy1 = attributes;
        ObjectStack strongValues;
        if ((strongValues = PanelMouseHandler.getAttributeValues(attributes, strongKey)).size() != 0) {
            strongValue = (String) strongValues.get(0);
        }
        if (strongValue == null) {
            return;
        }
        PanelMouseHandler.getWordAtWithBounds(document, offset, module.getAllDelims(), new IntHolder(), new IntHolder());
        // With no spans loaded (loadModuleSpans not yet called), nothing is reset or marked.
        if (verseSpans != null) {
            int startVerse = 0;
            int length = document.getLength();
            LayoutSettings span;
            int start;
            // Leaves startVerse at the leftMargin of the last span starting at or before the
            // offset, or 0 if none does. Example: spans at 0, 40 and 90 with offset 55 give 40.
            for (int idx = 0; idx < verseSpans.size() && (start = (span = (LayoutSettings) verseSpans.get(idx)).leftMargin) <= offset; idx++) {
                startVerse = start;
            }
            LayoutSettings span1;
            int end;
            // Leaves length at one before the first span starting after the offset, or the
            // document length if none does. Continuing the example, the span at 90 gives 89, so
            // the range is 40..89.
            for (int idx = verseSpans.size() - 1; idx >= 0 && (end = (span1 = (LayoutSettings) verseSpans.get(idx)).leftMargin) > offset; idx--) {
                length = end - 1;
            }
            if (length != -1) {
                // Reset the previously highlighted words before marking the new ones
                for (int idx = 0; idx < highlightedElements.size(); idx++) {
                    // Each earlier mark is overwritten with a fixed light-green background. The
                    // false flag merges attributes, so other styling of the run stays.
                    Element element;
                    int startOffset = (element = (Element) highlightedElements.get(idx)).getStartOffset();
                    int endOffset = element.getEndOffset();
                    SimpleAttributeSet attrs;
                    StyleConstants.setBackground(attrs = new SimpleAttributeSet(), new Color(240, 255, 240));
                    document.setCharacterAttributes(startOffset, endOffset - startOffset, attrs, false);
                }
                // A fresh list, so only elements marked in this walk are reset next time.
                highlightedElements = new ObjectStack();
                highlightMatchingStrongs(document, document.getDefaultRootElement(), startVerse, length, strongValue);
                return;
            }
            return;
        }
    }

    /**
     * Depth-first walk over the element tree. A leaf counts only when it lies wholly inside
     * start..end and its first STRONG value equals the given one. Such a leaf is recorded, and the
     * document run gets a pale-red background. Leaves have no children, so the loop below only
     * recurses through branch elements.
     */
    private void highlightMatchingStrongs(DefaultStyledDocument document, Element element, int start, int end, String strong) {
        if (element.isLeaf()) {
            AttributeSet attributes = element.getAttributes();
            int startOffset = element.getStartOffset();
            int endOffset = element.getEndOffset();
            if (startOffset >= start && endOffset <= end) {
                String key = "STRONG";
                AttributeSet attrCopy = attributes;
                ObjectStack values;
                if ((values = PanelMouseHandler.getAttributeValues(attributes, key)).size() != 0 && strong.equals(values.get(0))) {
                    highlightedElements.add(element);
                    Object attribute;
                    // A FONT attribute held as a SimpleAttributeSet is changed in place, so the
                    // nested HTML font attributes carry the same background as the character run.
                    if ((attribute = attributes.getAttribute(HTML.Tag.FONT)) instanceof SimpleAttributeSet) {
                        StyleConstants.setBackground((SimpleAttributeSet) attribute, new Color(251, 200, 200));
                    }
                    SimpleAttributeSet attrs;
                    StyleConstants.setBackground(attrs = new SimpleAttributeSet(), new Color(251, 200, 200));
                    document.setCharacterAttributes(startOffset, endOffset - startOffset, attrs, false);
                }
            }
        }
        int elementCount = element.getElementCount();
        for (int idx = 0; idx < elementCount; idx++) {
            highlightMatchingStrongs(document, element.getElement(idx), start, end, strong);
        }
    }

    /**
     * selected true selects the verse: it uses the selected colour, updates the status line,
     * lastVerse and currentVerseIndex, and selects the matching search result. selected false only
     * restores the normal colour. An index out of range, or a span starting past the document end,
     * does nothing.
     */
    public final void selectVerse(int index, boolean selected) {
        // Any exception, including the NullPointerException raised when verseSpans has not been
        // created by loadModuleSpans, is caught below and shown.
        try {
            if (!this.highlightEnabled) {
                return;
            }
            if (verseSpans.size() != 0 && index >= 0 && index <= verseSpans.size() - 1) {
                DefaultStyledDocument document = (DefaultStyledDocument) getDocument();
                LayoutSettings span;
                int start = (span = (LayoutSettings) verseSpans.get(index)).leftMargin;
                int end = span.rightMargin;
                int length;
                if ((length = document.getLength()) < start) {
                    return;
                }
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                if (!selected) {
                    // Only the foreground colour changes, taken from the display preferences for
                    // the normal or selected book key. Merging keeps the run's other attributes.
                    StyleConstants.setForeground(attrs, readerWindow.attributeKeys.getForegroundColor(DisplayPreferences.BIBLE_BOOK_KEY, ""));
                } else {
                    StyleConstants.setForeground(attrs, readerWindow.attributeKeys.getForegroundColor(DisplayPreferences.BIBLE_BOOK_SELECTED_KEY, ""));
                }
                document.setCharacterAttributes(start, end - start, attrs, false);
                if (selected) {
                    // The status text is the formatted book, chapter and verse from the span, with
                    // a leading space.
                    String reference = appContext.formatReference(span.bottomMargin, span.lineSpacing, span.indent, true, "");
                    readerWindow.statusLabel.setText(new StringBuilder(" ").append(reference).toString());
                    currentVerseIndex = index;
                    lastVerse.book = span.bottomMargin;
                    lastVerse.chapter = span.lineSpacing;
                    lastVerse.verse = span.indent;
                    // Keep the search result list in sync with the selected verse
                    if (readerWindow.searchPanel != null && readerWindow.searchPanel.resultModel != null && readerWindow.searchPanel.resultModel.verseMode && readerWindow.searchPanel.resultModel.results != null) {
                        // Runs only when the search panel shows verse results. The first row whose
                        // BOOK, CHAPTER and VERSE match the span is selected and scrolled into
                        // view.
                        int rowCount = readerWindow.searchPanel.resultModel.results.getRowCount2();
                        for (int row = 0; row < rowCount; row++) {
                            Integer book = readerWindow.searchPanel.resultModel.results.getIntegerValue(row, "BOOK");
                            Integer chapter = readerWindow.searchPanel.resultModel.results.getIntegerValue(row, "CHAPTER");
                            Integer verse = readerWindow.searchPanel.resultModel.results.getIntegerValue(row, "VERSE");
                            if (span.bottomMargin == book.intValue() && span.lineSpacing == chapter.intValue() && span.indent == verse.intValue()) {
                                // The listener's enabled flag is cleared around the programmatic
                                // selection, so the listener sees the list change while disabled.
                                readerWindow.searchPanel.selectionListener.enabled = false;
                                readerWindow.searchPanel.resultList.setSelectedIndex(row);
                                readerWindow.searchPanel.resultList.ensureIndexIsVisible(row);
                                readerWindow.searchPanel.selectionListener.enabled = true;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
            }
            return;
        } catch (Exception e) {
            logger.showException((Throwable) e);
            return;
        }
    }

    /**
     * The offset argument is not read. In Bible mode the result is the start of the first element
     * at or after the current verse's start that carries WORDSTARTPOS, or 0 if none does. In
     * dictionary mode the result is 0 when the current entry's dictionary is a Dictionary.
     * Otherwise it is the end of the element that follows the first DICTSTART element, or 0 when
     * there is none.
     */
    private int findEntryStart(int offset) {
        DefaultStyledDocument document;
        int length = (document = (DefaultStyledDocument) getDocument()).getLength();
        if (bibleMode) {
            int found = 0;
            SwordBible bible;
            int start;
            for (int pos = start = getVerseStartOffset(currentVerseIndex); pos < length; pos++) {
                Element characterElement;
                AttributeSet attributes = (characterElement = document.getCharacterElement(pos)).getAttributes();
                AttributeSet attrCopy = attributes;
                String key = "WORDSTARTPOS";
                AttributeSet attrCopy1 = attributes;
                ObjectStack values = PanelMouseHandler.getAttributeValues(attributes, key);
                int endOffset = characterElement.getEndOffset();
                if (values.size() != 0) {
                    found = characterElement.getStartOffset();
                    break;
                }
                // Jumps to the element's last character so each element is read once. The loop's
                // increment then lands on the next element. Example: at pos 10 in an element
                // ending at 15, pos becomes 14 and then 15.
                if (endOffset > pos) {
                    pos = endOffset - 1;
                }
            }
            return found;
        }
        DatabaseInfo info;
        if (lastDictEntry != null && (info = appContext.getDictionary(lastDictEntry.dictType)) instanceof Dictionary) {
            return 0;
        }
        int found = 0;
        int pos = 0;
        while (pos < length) {
            Element characterElement;
            AttributeSet attributes = (characterElement = document.getCharacterElement(pos)).getAttributes();
            AttributeSet attrCopy = attributes;
            String key = "DICTSTART";
            AttributeSet attrCopy1 = attributes;
            ObjectStack values = PanelMouseHandler.getAttributeValues(attributes, key);
            int endOffset = characterElement.getEndOffset();
            if (values.size() != 0) {
                int elemEnd = endOffset;
                if (endOffset < length) {
                    Element characterElement1;
                    int endOffset1;
                    // Example: a DICTSTART element ending at 8, followed by an element covering
                    // 8..12, gives 12. A marker element that ends at the document length leaves
                    // the result 0.
                    found = endOffset1 = (characterElement1 = document.getCharacterElement(elemEnd)).getEndOffset();
                }
                break;
            }
            if (endOffset > pos) {
                pos = endOffset - 1;
            }
            pos++;
        }
        return found;
    }

    /**
     * Bible mode returns a default IndexPair. In dictionary mode the offset is taken as relative
     * to the entry start: start becomes the document offset and end keeps the relative one.
     * Example: entry start 12 and offset 5 give start 17 and end 5.
     */
    public final IndexPair getRangeAt(int offset) {
        if (bibleMode) {
            IndexPair range;
            return range = new IndexPair();
        }
        int start = findEntryStart(-1);
        IndexPair range;
        (range = new IndexPair()).start = start + offset;
        range.end = offset;
        return range;
    }

    /**
     * Converts a document position into a marker-based position. start holds the document
     * position, moved past a verse label when pos sits on one. end holds the converted value, or
     * -1 when no marker is found. In Bible mode the walk goes back one character at a time until
     * it meets a VERSENAME element (the verse label) or a WORDSTARTPOS element (a word).
     * Dictionary mode measures from the entry start instead.
     */
    private IndexPair getWordBounds(int pos, boolean isStart) {
        DefaultStyledDocument document = (DefaultStyledDocument) getDocument();
        if (bibleMode) {
            int result = -1;
            int idx = pos;
            while (idx >= 0) {
                Element characterElement;
                AttributeSet attributes = (characterElement = document.getCharacterElement(idx)).getAttributes();
                AttributeSet attrCopy = attributes;
                String key = "VERSENAME";
                AttributeSet attrCopy1 = attributes;
                ObjectStack values;
                if ((values = PanelMouseHandler.getAttributeValues(attributes, key)).size() == 0) {
                    String key1 = "WORDSTARTPOS";
                    AttributeSet attrCopy2 = attrCopy;
                    ObjectStack values1;
                    if ((values1 = PanelMouseHandler.getAttributeValues(attrCopy, key1)).size() != 0) {
                        int wordStart = idx;
                        HighlightTextPane pane = this;
                        DefaultStyledDocument document1;
                        Element characterElement1;
                        AttributeSet attributes1 = (characterElement1 = (document1 = (DefaultStyledDocument) pane.getDocument())
                                .getCharacterElement(wordStart)).getAttributes();
                        AttributeSet attrCopy3 = attributes1;
                        String key2 = "WORDSTARTPOS";
                        AttributeSet attrCopy4 = attributes1;
                        ObjectStack values2;
                        // The stored WORDSTARTPOS value of the element under the walk, used to
                        // recognise earlier elements belonging to the same word.
                        int intValue = SqlRowSet.toInteger((values2 = PanelMouseHandler.getAttributeValues(attributes1, key2)).get(0));
                        Element element = null;
                        // Walk back to the first element of the same word
                        for (int i3 = wordStart - 1; i3 >= 0; i3--) {
                            Element characterElement2;
                            AttributeSet attributes2 = (characterElement2 = document1.getCharacterElement(i3)).getAttributes();
                            AttributeSet attrCopy5 = attributes2;
                            String key3 = "WORDSTARTPOS";
                            AttributeSet attrCopy6 = attributes2;
                            ObjectStack values3;
                            if ((values3 = PanelMouseHandler.getAttributeValues(attributes2, key3)).size() == 0 || intValue != SqlRowSet.toInteger(values3.get(0)).intValue()) {
                                break;
                            }
                            element = characterElement2;
                        }
                        Element element1 = element;
                        if (element != null) {
                            characterElement = element1;
                            AttributeSet attributes2 = element1.getAttributes();
                            AttributeSet attrCopy5 = attributes2;
                            String key3 = "WORDSTARTPOS";
                            AttributeSet attrCopy6 = attributes2;
                            values1 = PanelMouseHandler.getAttributeValues(attributes2, key3);
                        }
                        // After the walk back, characterElement is the word's first element and
                        // intValue1 is its WORDSTARTPOS value.
                        int intValue1 = SqlRowSet.toInteger(values1.get(0));
                        int startOffset = characterElement.getStartOffset();
                        int endOffset = characterElement.getEndOffset();
                        // pos lies inside the word: its value plus the distance into the word.
                        // Example: value 30, word element starting at 100 and pos 103 give 33.
                        if (idx == pos) {
                            result = intValue1 + pos - startOffset;
                            break;
                        }
                        // pos lies past the word, in text with no marker, so the result points
                        // just after the word. When isStart is false it points at the word's
                        // last character, which is how the end of a range is asked for.
                        result = intValue1 + endOffset - startOffset;
                        // Example: value 30 and a word covering 100..106 give 36 for a start and
                        // 35 for an end.
                        if (!isStart) {
                            result--;
                        }
                        break;
                    }
                    idx--;
                } else {
                    int endOffset = characterElement.getEndOffset();
                    // pos sits on the verse label itself: the result is 0 and start moves to the
                    // label's end, so the range begins just after it. Example: a label covering
                    // 40..46 turns pos 42 into start 46.
                    if (idx == pos) {
                        result = 0;
                        pos = endOffset;
                    } else {
                        // pos lies after the label with no word marker between: the distance from
                        // the label's end. Example: a label ending at 50 with pos 53 gives 3.
                        result = pos - endOffset;
                    }
                    break;
                }
            }
            IndexPair range;
            (range = new IndexPair()).start = pos;
            range.end = result;
            return range;
        }
        // Dictionary mode: end is the distance from the entry start. A position before the entry
        // start is clamped. Example: base 12 and pos 8 give end -4, which becomes start 12 and end
        // 0.
        int base = findEntryStart(-1);
        IndexPair range;
        (range = new IndexPair()).start = pos;
        range.end = pos - base;
        if (range.end < 0) {
            range.start -= range.end;
            range.end = 0;
        }
        return range;
    }

    /**
     * The style codes, as used here and in hasStyle, are 1 background colour, 2 foreground colour,
     * 3 bold, 4 italic and 5 underline. The selection is ordered, an empty one does nothing, and
     * the end is made inclusive. Bible mode applies the style per verse; dictionary mode applies
     * it once to the current entry.
     */
    public final void applyStyle(int style, String value) {
        int selectionStart = getSelectionStart();
        int selectionEnd;
        if ((selectionEnd = getSelectionEnd()) < selectionStart) {
            int tmp = selectionStart;
            selectionStart = selectionEnd;
            selectionEnd = tmp;
        }
        if (selectionEnd == selectionStart) {
            return;
        }
        selectionEnd--;
        if (bibleMode) {
            SwordBible bible;
            if ((bible = getBibleAt(selectionStart)) == null) {
                return;
            }
            ObjectStack starts = new ObjectStack();
            ObjectStack ends = new ObjectStack();
            ObjectStack verseIndexes = new ObjectStack();
            // Split the selection into per-verse ranges
            for (int i1 = 0; i1 < verseSpans.size(); i1++) {
                // Each verse runs from its marker to one before the next marker, and the last one
                // to the document's last character. The range is then clipped to the selection.
                // Example: markers at 0, 40 and 90, a document length of 120 and a selection of
                // 35..95 give 35..39, 40..89 and 90..95.
                LayoutSettings span;
                int start = (span = (LayoutSettings) verseSpans.get(i1)).leftMargin;
                int end;
                if (i1 + 1 <= verseSpans.size() - 1) {
                    LayoutSettings next;
                    end = (next = (LayoutSettings) verseSpans.get(i1 + 1)).leftMargin - 1;
                } else {
                    DefaultStyledDocument document;
                    end = (document = (DefaultStyledDocument) getDocument()).getLength() - 1;
                }
                if (start < selectionStart) {
                    start = selectionStart;
                }
                if (end > selectionEnd) {
                    end = selectionEnd;
                }
                if (start <= end) {
                    starts.add(new Integer(start));
                    ends.add(new Integer(end));
                    verseIndexes.add(new Integer(span.topMargin));
                } else if (starts.size() != 0) {
                    break;
                }
            }
            if (starts.size() == 0) {
                // With no overlapping span, the whole selection becomes one range whose row is
                // looked up from the verse reference at its start.
                starts.add(new Integer(selectionStart));
                ends.add(new Integer(selectionEnd));
                Version verse = getVerseReferenceAt(selectionStart);
                int row = bible.findRow(verse.book, verse.chapter, verse.verse);
                verseIndexes.add(new Integer(row));
            }
            for (int i1 = 0; i1 < starts.size(); i1++) {
                int intValue = (Integer) starts.get(i1);
                int intValue1 = (Integer) ends.get(i1);
                applyStyleRange(bible, ((Integer) verseIndexes.get(i1)).intValue(), style, value, intValue, intValue1);
            }
            return;
        }
        DictionaryPanel panel;
        // The row is the id of the entry shown in the dictionary panel's own content pane.
        applyStyleRange((ModuleBase) (panel = moduleView).controller.currentDictionary(), moduleView.contentPane.lastDictEntry.id, style, value, selectionStart, selectionEnd);
    }

    /**
     * Turns the document range into marker-based bounds with getWordBounds. It stops when the end
     * has no marker or the bounds are reversed, and does nothing when the start has no marker. It
     * then builds the style attributes, stores them (for non-Dictionary modules) and applies them
     * to the document range.
     */
    private void applyStyleRange(ModuleBase module, int row, int style, String value, int start, int end) {
        DefaultStyledDocument document = (DefaultStyledDocument) getDocument();
        IndexPair from = getWordBounds(start, true);
        IndexPair to;
        if ((to = getWordBounds(end, false)).end < 0) {
            return;
        }
        if (from.end > to.end) {
            return;
        }
        if (from.end != -1) {
            SimpleAttributeSet attrs = VerseAudioPlayer.createHighlightStyle(null, style, value);
            // For a Dictionary module the colour is also written as HTML attributes (span
            // background, font bgcolor, or font color), so it travels with the HTML tags as well
            // as the Swing style constants.
            if (module instanceof Dictionary) {
                if (style == 1) {
                    Color attribute;
                    if ((attribute = (Color) attrs.getAttribute(StyleConstants.Background)) != null) {
                        SimpleAttributeSet attrs1;
                        (attrs1 = new SimpleAttributeSet()).addAttribute(HTML.Attribute.BACKGROUND, SwingHelper.colorToString(attribute));
                        attrs.addAttribute(HTML.Tag.SPAN, attrs1);
                        SimpleAttributeSet attrs2;
                        (attrs2 = new SimpleAttributeSet()).addAttribute(HTML.Attribute.BGCOLOR, SwingHelper.colorToString(attribute));
                        attrs.addAttribute(HTML.Tag.FONT, attrs2);
                    }
                } else {
                    Color attribute;
                    if (style == 2 && (attribute = (Color) attrs.getAttribute(StyleConstants.Foreground)) != null) {
                        SimpleAttributeSet attrs1;
                        (attrs1 = new SimpleAttributeSet()).addAttribute(HTML.Attribute.COLOR, SwingHelper.colorToString(attribute));
                        attrs.addAttribute(HTML.Tag.FONT, attrs1);
                    }
                }
            } else {
                int fromEnd = from.end;
                int toEnd = to.end;
                int rowCopy = row;
                String valueCopy = value;
                int styleCopy = style;
                ModuleBase moduleCopy = module;
                Dictionary dict;
                // Store the highlight in the highlight database
                if ((dict = VerseAudioPlayer.getHighlightDatabase()) != null) {
                    // Inside one transaction, the stored highlights of this style for the module,
                    // row and marker range are removed, and the new one is added only when it
                    // applies. Without a database nothing is stored, but the document is still
                    // styled.
                    dict.beginTransaction();
                    VerseAudioPlayer.removeHighlights(moduleCopy, rowCopy, styleCopy, fromEnd, toEnd);
                    // Colours apply only with a non-null value. Bold, italic and underline apply
                    // only when Boolean.valueOf gives true, which needs the text "true" in any
                    // case. Otherwise the call only removes the stored highlights.
                    int apply = 1;
                    if (styleCopy == 1) {
                        if (valueCopy == null) {
                            apply = 0;
                        }
                    } else if (styleCopy == 2) {
                        if (valueCopy == null) {
                            apply = 0;
                        }
                    } else if (styleCopy == 3) {
                        Boolean flag;
                        if (!(flag = Boolean.valueOf(valueCopy))) {
                            apply = 0;
                        }
                    } else if (styleCopy == 4) {
                        Boolean flag;
                        if (!(flag = Boolean.valueOf(valueCopy))) {
                            apply = 0;
                        }
                    } else {
                        Boolean flag;
                        if (styleCopy == 5 && !(flag = Boolean.valueOf(valueCopy))) {
                            apply = 0;
                        }
                    }
                    if (apply != 0) {
                        int styleId;
                        // The highest item id is used as the style id. When there is no item, a
                        // "Highlight" item is created first and its id is used.
                        if ((styleId = dict.getChapterCount()) == 0) {
                            // With no item yet, the new Highlight item's id is used as the style
                            // id.
                            styleId = dict.saveItem(0, "Highlight", -1, true);
                        }
                        dict.addItemHighlight(styleId, 0, dict.findModuleId(moduleCopy.getModuleKey(), true), rowCopy, fromEnd, toEnd, styleCopy, valueCopy);
                    }
                    dict.commitTransaction();
                }
                // Collects the row's stored highlights into one attribute set. When the colour is
                // removed (value null), the colour those highlights still give the row is put back
                // on the text.
                SimpleAttributeSet existing = VerseAudioPlayer.applyHighlights(null, VerseAudioPlayer.loadHighlights(module, row, row, -1, true, false));
                if (value == null) {
                    if (style == 1) {
                        Color attribute;
                        if (existing != null && (attribute = (Color) existing.getAttribute(StyleConstants.Background)) != null) {
                            StyleConstants.setBackground(attrs, attribute);
                        }
                    } else {
                        Color attribute;
                        if (style == 2 && existing != null && (attribute = (Color) existing.getAttribute(StyleConstants.Foreground)) != null) {
                            StyleConstants.setForeground(attrs, attribute);
                        }
                    }
                }
                // If the stored highlights still mark the row bold, italic or underlined, that
                // flag is set on the new attributes, whatever the requested value.
                if (style == 3) {
                    Boolean attribute;
                    if (existing != null && (attribute = (Boolean) existing.getAttribute(StyleConstants.Bold)) != null && attribute) {
                        StyleConstants.setBold(attrs, new Boolean(true));
                    }
                } else if (style == 4) {
                    Boolean attribute;
                    if (existing != null && (attribute = (Boolean) existing.getAttribute(StyleConstants.Italic)) != null && attribute) {
                        StyleConstants.setItalic(attrs, new Boolean(true));
                    }
                } else {
                    Boolean attribute;
                    if (style == 5 && existing != null && (attribute = (Boolean) existing.getAttribute(StyleConstants.Underline)) != null && attribute) {
                        StyleConstants.setUnderline(attrs, new Boolean(true));
                    }
                }
            }
            // from.start and to.start are both inclusive, hence the +1. Example: 100 and 105 style
            // 6 characters. The caret then collapses to the range start.
            document.setCharacterAttributes(from.start, to.start - from.start + 1, attrs, false);
            setSelectionStart(from.start);
            setSelectionEnd(from.start);
        }
    }

    /**
     * Checks each character from selection start to selection end - 1 and returns true at the
     * first one carrying the style. Codes 1 and 2 are never checked, so they always give false. An
     * empty selection also gives false.
     */
    public final boolean hasStyle(int style) {
        int selectionStart = getSelectionStart();
        int selectionEnd = getSelectionEnd();
        selectionEnd--;
        int i1 = style;
        int i2 = selectionEnd;
        int i3 = selectionStart;
        HighlightTextPane pane = this;
        DefaultStyledDocument document = (DefaultStyledDocument) getDocument();
        for (int pos = i3; pos <= i2; pos++) {
            Element characterElement;
            AttributeSet attributes = (characterElement = document.getCharacterElement(pos)).getAttributes();
            if (i1 != 1 && i1 != 2) {
                if (i1 == 3) {
                    if (StyleConstants.isBold(attributes)) {
                        return true;
                    }
                } else if (i1 == 4) {
                    if (StyleConstants.isItalic(attributes)) {
                        return true;
                    }
                } else if (i1 == 5 && StyleConstants.isUnderline(attributes)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Converts the edited dictionary text back to HTML and saves it to the dictionary
    public final void lowerCaseSelection() {
        // Runs only in note mode. The save happens only when the document is tracked as edited,
        // the entry's dictionary is a Dictionary, the text is not blank and the entry id is
        // non-negative. Tracking is cleared in note mode even when nothing was saved.
        try {
            if (moduleView != null && moduleView.noteMode) {
                DatabaseInfo info;
                if (isDocumentTracking() && lastDictEntry != null && (info = appContext.getDictionary(lastDictEntry.dictType)) instanceof Dictionary) {
                    Dictionary dict = (Dictionary) info;
                    int id;
                    if (!SwingHelper.isBlank(getText()) && (id = lastDictEntry.id) >= 0) {
                        HighlightTextPane pane = this;
                        DefaultStyledDocument document;
                        int length = (document = (DefaultStyledDocument) getDocument()).getLength();
                        // Conversion starts at findEntryStart's position, so text before the entry
                        // start is not saved.
                        int startPos = pane.findEntryStart(-1);
                        StringBuilder builder = new StringBuilder(length);
                        AttributeSet baseAttrs = pane.moduleView.defaultAttributes;
                        Element lastParent = null;
                        int inParagraph = 0;
                        int impliedP = 0;
                        int first = 1;
                        TextStyler styler;
                        SimpleAttributeSet defaultStyle = (styler = pane.moduleView.controller).createStyle(true);
                        // The loop includes pos == length: that final pass has an empty chunk,
                        // empty attributes and no parent, so it closes every open tag and the open
                        // paragraph.
                        for (int pos = startPos; pos <= length; pos++) {
                            Object noValue = null;
                            int implied = 0;
                            int charEnd;
                            AttributeSet charAttrs;
                            String chunk;
                            Element parent;
                            if (pos == length) {
                                charEnd = -1;
                                charAttrs = new SimpleAttributeSet();
                                chunk = "";
                                parent = null;
                            } else {
                                Element charElement;
                                int startOffset = (charElement = document.getCharacterElement(pos)).getStartOffset();
                                charEnd = charElement.getEndOffset();
                                charAttrs = charElement.getAttributes();
                                chunk = document.getText(startOffset, charEnd - startOffset);
                                if (charAttrs != null) {
                                    Object attribute;
                                    // A BR element becomes one newline. Icons and images write
                                    // nothing, and a newline run marked CR is dropped.
                                    if (charAttrs.isDefined(StyleConstants.NameAttribute) && (attribute = charAttrs.getAttribute(StyleConstants.NameAttribute)) != null && attribute == HTML.Tag.BR) {
                                        chunk = "\n";
                                    }
                                    if (charAttrs.isDefined(StyleConstants.IconAttribute)) {
                                        chunk = "";
                                    }
                                    if (charAttrs.isDefined(HTML.Attribute.SRC)) {
                                        chunk = "";
                                    }
                                }
                                if ("\n".equals(chunk) && charAttrs.isDefined("CR")) {
                                    chunk = "";
                                }
                                Element parentElement = charElement.getParentElement();
                                parent = parentElement;
                                Element parentEl = parentElement;
                                Object attribute;
                                // implied is 1 when the paragraph is an HTML IMPLIED element. Such
                                // a paragraph gets no <p> tag of its own unless it carries an
                                // alignment.
                                implied = parentElement != null && parentEl instanceof AbstractDocument.AbstractElement && ((AbstractDocument.AbstractElement) parentEl).isDefined(StyleConstants.NameAttribute) && (attribute = ((AbstractDocument.AbstractElement) parentEl).getAttribute(StyleConstants.NameAttribute)) != null && attribute == HTML.Tag.IMPLIED ? 1 : 0;
                            }
                            int closedP = 0;
                            // A change of paragraph element closes the open paragraph and opens a
                            // new one, and forces every inline tag to be closed and reopened
                            // around it.
                            if (parent != lastParent && inParagraph != 0) {
                                closedP = 1;
                                inParagraph = 0;
                            }
                            int openedP = 0;
                            if (parent != lastParent && parent != null) {
                                openedP = 1;
                                inParagraph = 1;
                            }
                            // prevHtml is built from the previous run's attributes (the panel's
                            // default attributes for the first run) and curHtml from this run's.
                            // Their tag lists are compared by indexOf and equals to find which
                            // tags end and which start here.
                            AttributeToHtml prevHtml;
                            (prevHtml = new AttributeToHtml()).attrs = defaultStyle;
                            prevHtml.convert(baseAttrs);
                            AttributeToHtml curHtml;
                            (curHtml = new AttributeToHtml()).attrs = defaultStyle;
                            curHtml.convert(charAttrs);
                            // Close the tags that no longer apply
                            for (int k = prevHtml.openTags.size() - 1; k >= 0; k--) {
                                // Tags are closed from the last opened to the first, keeping the
                                // nesting balanced. Nothing is closed on the first pass because
                                // nothing has been written yet.
                                Object tag1 = prevHtml.openTags.get(k);
                                Object tag2 = null;
                                int idx;
                                if ((idx = curHtml.openTags.indexOf(tag1)) != -1) {
                                    tag2 = curHtml.openTags.get(idx);
                                }
                                int changed = 0;
                                if (!tag1.equals(tag2)) {
                                    changed = 1;
                                }
                                if (closedP != 0 || openedP != 0) {
                                    changed = 1;
                                }
                                if (changed != 0 && first == 0) {
                                    builder.append(prevHtml.closeTags.get(k));
                                }
                            }
                            if (closedP != 0) {
                                // An implied paragraph never wrote <p>, so no </p> is written for
                                // it.
                                if (impliedP == 0) {
                                    builder.append("</p>\n");
                                }
                                inParagraph = 0;
                            }
                            if (openedP != 0) {
                                Element parentEl = parent;
                                String align;
                                if (parent != null && parentEl instanceof AbstractDocument.AbstractElement) {
                                    if (((AbstractDocument.AbstractElement) parentEl).isDefined(StyleConstants.Alignment)) {
                                        Object attribute;
                                        int alignValue;
                                        // Alignment 1 gives center and 2 gives right; 0 (left) and
                                        // any other value write no attribute. String ALIGN values
                                        // are treated the same way.
                                        if ((attribute = ((AbstractDocument.AbstractElement) parentEl).getAttribute(StyleConstants.Alignment)) != null && attribute instanceof Integer && (alignValue = ((Integer) attribute).intValue()) != 0) {
                                            if (alignValue == 1) {
                                                align = " align=\"center\"";
                                            } else if (alignValue == 2) {
                                                align = " align=\"right\"";
                                            } else {
                                                align = "";
                                            }
                                        } else {
                                            align = "";
                                        }
                                    } else {
                                        Object attribute;
                                        if (((AbstractDocument.AbstractElement) parentEl).isDefined(HTML.Attribute.ALIGN) && (attribute = ((AbstractDocument.AbstractElement) parentEl).getAttribute(HTML.Attribute.ALIGN)) != null && attribute instanceof String) {
                                            String alignName = (String) attribute;
                                            if (!"left".equals(alignName)) {
                                                if ("center".equals(alignName)) {
                                                    align = " align=\"center\"";
                                                } else if ("right".equals(alignName)) {
                                                    align = " align=\"right\"";
                                                } else {
                                                    align = "";
                                                }
                                            } else {
                                                align = "";
                                            }
                                        } else {
                                            align = "";
                                        }
                                    }
                                } else {
                                    align = "";
                                }
                                String alignAttr = align;
                                // An aligned implied paragraph is written as a real <p> so that
                                // its alignment is kept.
                                if (implied != 0 && !SwingHelper.isBlank(alignAttr)) {
                                    implied = 0;
                                }
                                if (implied == 0) {
                                    builder.append(new StringBuilder("<p").append(alignAttr).append(">").toString());
                                }
                                inParagraph = 1;
                                impliedP = implied;
                            }
                            if (charAttrs != null) {
                                // Open the tags that start here
                                for (int k = 0; k < curHtml.openTags.size(); k++) {
                                    // Opens the tags that are new in this run. After a paragraph
                                    // change every tag is reopened, because all were closed above.
                                    Object tag1 = curHtml.openTags.get(k);
                                    Object tag2 = null;
                                    int idx;
                                    if ((idx = prevHtml.openTags.indexOf(tag1)) != -1) {
                                        tag2 = prevHtml.openTags.get(idx);
                                    }
                                    int changed = 1;
                                    if (tag1.equals(tag2)) {
                                        changed = 0;
                                    }
                                    if (closedP != 0 || openedP != 0) {
                                        changed = 1;
                                    }
                                    if (changed != 0) {
                                        builder.append(tag1);
                                    }
                                }
                            }
                            // Text is HTML-escaped first, then each newline becomes "<br>" plus a
                            // newline.
                            String escaped = SwingHelper.replaceAll(SwingHelper.escapeHtml(chunk), "\n", "<br>\n");
                            String copy = escaped;
                            String out = escaped;
                            // Non-breaking spaces become plain spaces first. A leading space and
                            // runs of spaces are then written with &nbsp; so that HTML does not
                            // collapse them. Example: "a   b" with three spaces becomes
                            // "a&nbsp;&nbsp; b".
                            if (escaped.indexOf("\u00a0") != -1) {
                                out = SwingHelper.replaceAll(out, "\u00a0", " ");
                            }
                            if (out.startsWith(" ")) {
                                out = new StringBuilder("&nbsp;").append(out.substring(1)).toString();
                            }
                            if (out.indexOf("  ") != -1) {
                                String spaced1;
                                String spaced2;
                                String spaced3;
                                String spaced4;
                                // Longer runs are replaced first, from five spaces down to two, so
                                // a run is never split by a shorter rule. Each replacement ends in
                                // one plain space, and the two-space rule runs twice.
                                out = SwingHelper.replaceAll(spaced4 = SwingHelper.replaceAll(spaced3 = SwingHelper.replaceAll(spaced2 = SwingHelper.replaceAll(spaced1 = SwingHelper.replaceAll(out, "     ", "&nbsp;&nbsp;&nbsp;&nbsp; "), "    ", "&nbsp;&nbsp;&nbsp; "), "   ", "&nbsp;&nbsp; "), "  ", "&nbsp; "), "  ", "&nbsp; ");
                            }
                            builder.append(out);
                            // This run's attributes and paragraph become the baseline for the next
                            // run's comparison.
                            baseAttrs = charAttrs;
                            lastParent = parent;
                            // Skips to the end of the current element; on the final pass charEnd
                            // is -1 and the loop simply ends.
                            if (charEnd > 0) {
                                pos = charEnd - 1;
                            }
                            first = 0;
                        }
                        StringBuilder replaced;
                        // Empty paragraphs get one space, so "<p></p>" becomes "<p> </p>".
                        String html = (replaced = SwingHelper.replaceAll(builder, "<p></p>", "<p> </p>")).toString();
                        dict.beginTransaction();
                        // A failed save is rolled back and shown in this pane. Tracking is cleared
                        // afterwards either way.
                        try {
                            dict.saveItemContent(id, html);
                            dict.commitTransaction();
                        } catch (Exception e) {
                            dict.rollbackTransaction();
                            logger.showExceptionInComponent(e, this);
                        }
                        setDocumentTracking(false);
                    }
                }
                setDocumentTracking(false);
            }
        } catch (Throwable t) {
            // Rethrows any Throwable, checked ones included, without wrapping.
            throw sneakyThrow(t);
        }
    }

    /**
     * Skipped when disabled, when equal to the current history item, when the verse has no label
     * or when its book is 0. History keeps a clone, so later changes to the caller's object do not
     * alter it, while the cache receives the original object.
     */
    public final void pushHistory(Version verse) {
        if (!undoEnabled) {
            return;
        }
        NavHistory history;
        Version current;
        if (undoStack.current != null && (current = (Version) (history = undoStack).current).isEqual(verse, false)) {
            return;
        }
        if (verse.label == null) {
            return;
        }
        if (verse.book == 0) {
            return;
        }
        Version copy = (Version) verse.clone();
        undoStack.setCurrent(copy);
        highlightCache.addVerse(verse, false);
    }

    /**
     * Like pushHistory, but the only skip checks are the disabled flag and equality of the entry
     * key with the current item.
     */
    public final void pushDictHistory(DictionaryEntry entry) {
        if (!undoEnabled) {
            return;
        }
        NavHistory history;
        DictionaryEntry current;
        if (undoStack.current != null && (current = (DictionaryEntry) (history = undoStack).current).sameKey(entry)) {
            return;
        }
        DictionaryEntry copy = (DictionaryEntry) entry.clone();
        undoStack.setCurrent(copy);
        wordCache.addWord(entry, false);
    }

    @Override
    public final boolean shouldShowPopup(JPopupMenu menu, MouseEvent event) {
        return popupHandler.fillPopupMenu(menu, event);
    }

    /**
     * Rebuilds all three span lists from the current document, so it must run after the text is
     * loaded and again after each reload. Offsets recorded here go stale when the document
     * changes.
     */
    public final void loadModuleSpans(String name) {
        DefaultStyledDocument document = (DefaultStyledDocument) getDocument();
        verseSpans = new ObjectStack();
        allSpans = new ObjectStack();
        highlightedElements = new ObjectStack();
        SwordBible bible = appContext.getBibleByName(name);
        collectVerseSpans(document, document.getDefaultRootElement(), bible, name);
    }

    /**
     * A VERSENAME leaf needs at least two values: the Bible name and its row index. Book, chapter
     * and verse come from that Bible's data table. Spans of other Bibles go only into allSpans;
     * spans of the named Bible also go into verseSpans.
     */
    private void collectVerseSpans(DefaultStyledDocument document, Element element, SwordBible bible, String name) {
        if (element.isLeaf()) {
            AttributeSet attributes = element.getAttributes();
            AttributeSet attrCopy = attributes;
            String key = "VERSENAME";
            AttributeSet attrCopy1 = attributes;
            ObjectStack values;
            if ((values = PanelMouseHandler.getAttributeValues(attributes, key)).size() != 0) {
                int startOffset = element.getStartOffset();
                int endOffset = element.getEndOffset();
                if (values.size() >= 2) {
                    LayoutSettings span;
                    (span = new LayoutSettings(this)).leftMargin = startOffset;
                    span.rightMargin = endOffset;
                    span.fontName = (String) values.get(0);
                    int index = SwingHelper.parseInt((String) values.get(1));
                    span.topMargin = index;
                    int book;
                    int chapter;
                    int verse;
                    if (name.equals(span.fontName)) {
                        book = bible.dataTable.getIntegerValue(index, "BOOK");
                        chapter = bible.dataTable.getIntegerValue(index, "CHAPTER");
                        verse = bible.dataTable.getIntegerValue(index, "VERSE");
                    } else {
                        SwordBible other;
                        book = (other = appContext.getBibleByName(span.fontName)).dataTable.getIntegerValue(index, "BOOK");
                        chapter = other.dataTable.getIntegerValue(index, "CHAPTER");
                        verse = other.dataTable.getIntegerValue(index, "VERSE");
                    }
                    span.bottomMargin = book;
                    span.lineSpacing = chapter;
                    span.indent = verse;
                    allSpans.add(span);
                    if (name.equals(span.fontName)) {
                        verseSpans.add(span);
                    }
                }
            }
        }
        int elementCount = element.getElementCount();
        for (int i = 0; i < elementCount; i++) {
            collectVerseSpans(document, element.getElement(i), bible, name);
        }
    }

    /**
     * Walks back from the last span to the last one starting at or before the offset, and reads
     * its reference from its Bible's table. A span whose Bible is not found is passed over for
     * earlier ones. The result is null when no span qualifies, and a copy of lastVerse when no
     * spans exist.
     */
    public final Version getVerseReferenceAt(int offset) {
        if (verseSpans != null && verseSpans.size() != 0) {
            for (int i1 = verseSpans.size() - 1; i1 >= 0; i1--) {
                LayoutSettings span;
                int start;
                if ((start = (span = (LayoutSettings) verseSpans.get(i1)).leftMargin) <= offset) {
                    String name = span.fontName;
                    int index = span.topMargin;
                    SwordBible bible;
                    if ((bible = appContext.getBibleByName(name)) != null) {
                        int book = bible.dataTable.getIntegerValue(index, "BOOK");
                        int chapter = bible.dataTable.getIntegerValue(index, "CHAPTER");
                        int verse = bible.dataTable.getIntegerValue(index, "VERSE");
                        return new Version(book, chapter, verse, name);
                    }
                }
            }
            return null;
        }
        return (Version) lastVerse.clone();
    }

    /**
     * Returns 0 for an out-of-range index, -1 included, and when there are no spans.
     */
    public final int getVerseStartOffset(int index) {
        if (verseSpans != null && verseSpans.size() != 0) {
            if (index > verseSpans.size() - 1) {
                return 0;
            }
            if (index < 0) {
                return 0;
            }
            LayoutSettings span;
            int start;
            return start = (span = (LayoutSettings) verseSpans.get(index)).leftMargin;
        }
        return 0;
    }

    /**
     * Uses the BIBLE attribute at the offset. When the offset has none, it reads the attribute at
     * the start of the nearest span in allSpans at or before the offset (0 when none qualifies). A
     * missing attribute or unknown name falls back to the reader window's current Bible.
     */
    public final SwordBible getBibleAt(int offset) {
        DefaultStyledDocument document;
        Element characterElement;
        AttributeSet attributes = (characterElement = (document = (DefaultStyledDocument) getDocument()).getCharacterElement(offset)).getAttributes();
        AttributeSet attrCopy = attributes;
        String key = "BIBLE";
        AttributeSet attrCopy1 = attributes;
        ObjectStack values;
        if ((values = PanelMouseHandler.getAttributeValues(attributes, key)).size() == 0) {
            int i1 = offset;
            HighlightTextPane pane = this;
            int i2;
            if (allSpans != null && pane.allSpans.size() != 0) {
                int i3 = pane.allSpans.size() - 1;
                while (true) {
                    if (i3 < 0) {
                        i2 = 0;
                        break;
                    }
                    LayoutSettings span;
                    int start;
                    if ((start = (span = (LayoutSettings) pane.allSpans.get(i3)).leftMargin) <= i1) {
                        i2 = start;
                        break;
                    }
                    i3--;
                }
            } else {
                i2 = i1;
            }
            int i3 = i2;
            Element characterElement1;
            AttributeSet attributes1 = (characterElement1 = document.getCharacterElement(i3)).getAttributes();
            AttributeSet attrCopy2 = attributes1;
            String key1 = "BIBLE";
            AttributeSet attrCopy3 = attributes1;
            values = PanelMouseHandler.getAttributeValues(attributes1, key1);
        }
        SwordBible bible = null;
        if (values.size() != 0) {
            bible = appContext.getBibleByName((String) values.get(0));
        }
        if (bible == null) {
            bible = readerWindow.getCurrentBible();
        }
        return bible;
    }

    /**
     * Copies the whole document with the same conversion as a selection copy.
     */
    @Override
    public final void copyAll() {
        copySelection(0, getDocument().getLength());
    }

    /**
     * Orders the range, then writes each character element's slice, clipped to the range, as an
     * HTML run. In dictionary mode an empty range widens to the whole document. The HTML is turned
     * into RTF and plain text, and both go to the clipboard only when checkCopyLimit allows it.
     */
    private void copySelection(int startPos, int endPos) {
        try {
            ModuleBase module;
            if (bibleMode) {
                module = readerWindow.getCurrentBible();
            } else {
                DictionaryPanel panel;
                module = (ModuleBase) (panel = moduleView).controller.currentDictionary();
            }
            int endCopy = endPos;
            int startCopy = startPos;
            HighlightTextPane pane = this;
            StringBuilder builder = new StringBuilder();
            DefaultStyledDocument document = (DefaultStyledDocument) pane.getDocument();
            if (endCopy < startCopy) {
                int tmp = startCopy;
                startCopy = endCopy;
                endCopy = tmp;
            }
            ModuleBase module1;
            if (pane.bibleMode) {
                module1 = pane.readerWindow.getCurrentBible();
            } else {
                DictionaryPanel panel;
                module1 = (ModuleBase) (panel = pane.moduleView).controller.currentDictionary();
                if (startCopy == endCopy) {
                    startCopy = 0;
                    endCopy = document.getLength();
                }
            }
            if (module1 != null) {
                module1.getCopyStrongMaxCount();
            }
            int endOffset;
            // endOffset is inclusive after the decrement, so the update lands on the next
            // element's start. Example: an element covering 10..20 yields endOffset 19, and the
            // next pos is 20.
            for (int pos = startCopy; pos < endCopy; pos = endOffset, pos++) {
                Element characterElement;
                int startOffset;
                // The first and last elements may extend past the range, so their slices are
                // clipped to startCopy and endCopy.
                if ((startOffset = (characterElement = document.getCharacterElement(pos)).getStartOffset()) < startCopy) {
                    startOffset = startCopy;
                }
                if ((endOffset = characterElement.getEndOffset()) > endCopy) {
                    endOffset = endCopy;
                }
                endOffset--;
                // HtmlToRtf keeps only <br> as a line break, so the document's line ends become <br>.
                HtmlTextWriter.writeRun(builder, SwingHelper.replaceAll(SwingHelper.escapeHtml(document.getText(startOffset, endOffset - startOffset + 1)), "\n", "<br>"), characterElement.getAttributes(), null, false, false, true, true);
            }
            // Nothing selected in the bible view: copy the current verse instead
            if ((builder.length() == 0 && startCopy == endCopy && pane.bibleMode && pane.lastVerse.book > 0)) {
                VerseTableRenderer renderer;
                (renderer = new VerseTableRenderer()).setContext(pane.readerWindow, null);
                SwordBible bible;
                if ((bible = pane.readerWindow.getCurrentBible()) != null) {
                    renderer.setColumns(bible.getBibleType(), null, null, null);
                    renderer.columnCount = 2;
                    renderer.firstCell.showStrongNumbers = false;
                    renderer.firstCell.showMorphology = false;
                    renderer.firstCell.showFootnotes = false;
                    builder.append(renderer.renderRow(-1, pane.lastVerse.book, pane.lastVerse.chapter, pane.lastVerse.verse, false));
                }
            }
            String html = builder.toString();
            HtmlToRtf converter;
            String rtf = (converter = new HtmlToRtf()).toRtf(html);
            String text = converter.extractText();
            // When the limit check fails, nothing is placed on the clipboard.
            if (appContext.checkCopyLimit(text, bibleMode, module)) {
                TextTransferable transferable;
                BibleSession.copyToClipboard(transferable = new TextTransferable(text, null, rtf));
                return;
            }
            return;
        } catch (Exception e) {
            SwingHelper.instance.showException((Throwable) e);
            return;
        }
    }

    @Override
    public final void copySelection() {
        // The caret's dot and mark may come in either order; copySelection orders them.
        copySelection(getCaret().getDot(), getCaret().getMark());
    }

    /**
     * The old popup's focus and mouse listeners are removed and the popup hidden before
     * replacement, so only the newest popup handles events. Focus then moves to the new popup's
     * editor.
     */
    public final void showLookupPopup(String text) {
        if (lookupPopup != null) {
            lookupPopup.editor.removeFocusListener(lookupPopup.focusHandler);
            lookupPopup.editor.removeMouseListener(lookupPopup.mouseHandler);
            lookupPopup.setVisible(false);
        }
        lookupPopup = new PreviewPanel(this);
        lookupPopup.setPreviewText(text);
        searchPopupManager.attach(lookupPopup);
        lookupPopup.setVisible(true);
        lookupPopup.editor.requestFocus();
    }

    public static TaggedMenuItem newSearchState() {
        TaggedMenuItem item;
        return item = new TaggedMenuItem();
    }

    /**
     * The title is refreshed only when the tracking state differs from the last state reported.
     * lastHasText changes only while the bookmarks window exists, so a change made without it is
     * reported once the window is there.
     */
    @Override
    public final void setDocumentTracking(boolean tracking) {
        super.setDocumentTracking(tracking);
        if (lastHasText != tracking) {
            if (BibleDiscovery.bookmarksWindow != null) {
                BibleDiscovery.bookmarksWindow.updateTitle();
                lastHasText = tracking;
            }
        }
    }

    /**
     * Last tracking state reported to the bookmarks window's title.
     */
    private boolean lastHasText = false;

    /**
     * When the tracking state changed, the title is refreshed twice: once for the change and once
     * for the edit itself.
     */
    @Override
    public final void recordEdit(UndoableEditEvent event) {
        super.recordEdit(event);
        boolean documentTracking = isDocumentTracking();
        if (lastHasText != documentTracking) {
            if (BibleDiscovery.bookmarksWindow != null) {
                BibleDiscovery.bookmarksWindow.updateTitle();
                lastHasText = documentTracking;
            }
        }
        if (BibleDiscovery.bookmarksWindow != null) {
            BibleDiscovery.bookmarksWindow.updateTitle();
        }
    }

    /**
     * Refreshes the bookmarks window title after an undo.
     */
    @Override
    public final void afterUndo() {
        if (BibleDiscovery.bookmarksWindow != null) {
            BibleDiscovery.bookmarksWindow.updateTitle();
        }
    }

    /**
     * Refreshes the bookmarks window title after a redo.
     */
    @Override
    public final void afterRedo() {
        if (BibleDiscovery.bookmarksWindow != null) {
            BibleDiscovery.bookmarksWindow.updateTitle();
        }
    }

    @Override
    public final void setText(String text) {
        super.setText(text);
    }

    /**
     * Any pending note edit is saved first, before the text is emptied. Setting the entry id to -1
     * stops a later save from writing the empty text to that entry. In note mode the pane also
     * becomes read-only with tracking and undo history cleared.
     */
    public final void clearContent() {
        lowerCaseSelection();
        String empty = "";
        HighlightTextPane pane = this;
        super.setText(empty);
        if (lastDictEntry != null) {
            lastDictEntry.id = -1;
        }
        if (moduleView != null && moduleView.noteMode) {
            setDocumentTracking(false);
            setEditable(false);
            moduleView.updateUndoRedoButtons();
            resetUndo();
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown unchanged. The
     * RuntimeException return type lets callers write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
