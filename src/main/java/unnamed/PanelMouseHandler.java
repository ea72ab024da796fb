/*
 * Turns mouse activity over a HighlightTextPane into HTML tooltips, context menu items and click
 * actions. Each public entry point calls panel.syncDefaults and builds a SelectionInfo for the
 * pointer position. The tag lists in that SelectionInfo decide what happens: Strong numbers,
 * morphology codes, dictionary, footnote and Scripture references, web links and verse names.
 * panel.bibleMode splits every path into a Bible-reading branch and a dictionary branch.
 * getTooltipText gathers HTML for every tag found, fillPopupMenu adds TaggedMenuItems whose action
 * commands go to the main frame, the reader window or the dictionary panel, and handleClick
 * navigates or fills the dictionary lookup field. The static helpers read tag values from text
 * attributes and find the word at a document offset when no tag applies.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;

/**
 * Its methods only read the three fields set by the constructor, so every call works out its
 * result afresh from the event position.
 */
public final class PanelMouseHandler
{
    /**
     * The pane whose document, mode flag, reader window, dictionary view, verse spans and popup
     * every method reads.
     */
    HighlightTextPane panel;
    /**
     * Shared SwingHelper instance used for label translation, font derivation and exception
     * logging in the menu code.
     */
    private SwingHelper util;
    /**
     * Shared BibleSession instance, used to resolve reference modules and Bibles by name, to
     * format verse references and to read the quick bookmark properties.
     */
    BibleSession bookIndex;

    /**
     * Takes both singletons at construction time, so SwingHelper.instance and
     * BibleSession.instance need to be set before a handler is built.
     */
    public PanelMouseHandler(HighlightTextPane panel)
    {
        this.panel = panel;
        this.util = SwingHelper.instance;
        this.bookIndex = BibleSession.instance;
    }

    /**
     * Builds the bubble HTML for the pointer position, or returns null when the bubble is off or
     * nothing was found. Sections are appended in a fixed order: Strong entries, morphology
     * descriptions, dictionary references, footnotes, Scripture references and extended reference
     * lists. In dictionary mode a G or H number under the pointer follows when there are no tags.
     * A verse-name commentary, when found, replaces everything built before it.
     */
    public final String getTooltipText(MouseEvent e)
    {
        String text = "";
        try
        {
            boolean okToShow = true;
            // Runs before the popup and bubble flags are read, so those flags are checked after
            // the pane has synced its settings.
            panel.syncDefaults();
            // An open lookup popup suppresses the bubble, although a set modifier bit below can
            // still flip it back on.
            if (panel.lookupPopup != null && panel.lookupPopup.isVisible())
                okToShow = false;
            // Each mode has its own switch: the reader window's readerBubbleShown in Bible mode,
            // the dictionary view's bubbleHelpOn otherwise.
            if (panel.bibleMode)
            {
                if (!panel.readerWindow.readerBubbleShown)
                    okToShow = false;
            }
            else
            {
                if (!panel.moduleView.bubbleHelpOn)
                    okToShow = false;
            }
            // any of these display flags inverts whether the bubble is shown
            int flags = BibleSession.mainFrame.focusManager.lastModifiers;
            // Worked case: with bubbles switched off and bit 2 set, okToShow goes from true to
            // false and back to true, so the bubble appears. With bubbles on, the same bit hides
            // it.
            if (((flags & 1) != 0) || ((flags & 2) != 0) || ((flags & 8) != 0))
                okToShow = !okToShow;
            if (!okToShow)
                return null;
            Point pixelPoint = new Point(e.getX(), e.getY());
            // The false flag here matches handleClick, while fillPopupMenu builds its
            // SelectionInfo with true.
            SelectionInfo selectionInfo = new SelectionInfo(this, pixelPoint, false);
            // Passed to every VerseWriter2 call below: 70 by default, 90 when the main frame is
            // wider than 800 pixels.
            int pixelSize = 70;
            if (BibleSession.mainFrame.getWidth() > 800)
                pixelSize = 90;
            DictionaryPanel moduleView = panel.moduleView;
            DatabaseInfo entry = null;
            if (selectionInfo.strongTags.size() != 0)
            {
                // Each Strong tag is looked up in the STRONG category. A tag with no matching
                // dictionary adds nothing. A dictionary that lacks the row adds a question mark
                // followed by the dictionary title in parentheses.
                for (int i = 0; i < selectionInfo.strongTags.size(); i++)
                {
                    entry = moduleView.lookupEntry("STRONG", (String) selectionInfo.strongTags.get(i));
                    if (entry != null)
                    {
                        // The result is used as the row index of the tag inside the entry; -1
                        // means the tag is not in that dictionary.
                        int entryIndex = entry.countRows((String) selectionInfo.strongTags.get(i));
                        if (entryIndex == -1)
                            text = new StringBuilder().append(text).append("?<br><br>(").append(entry.getTitle()).append(")").toString();
                        else
                        {
                            // The double break is added only between sections, so the first found
                            // entry starts the bubble without a leading gap.
                            if (!"".equals(text))
                                text = new StringBuilder().append(text).append("<br><br>").toString();
                            // The entry's styles are applied to the controller before the writer
                            // and the style are created. The leading and trailing attribute markup
                            // of that style then wraps both the verse HTML and the title line.
                            moduleView.controller.applyStyles(entry, -1);
                            VerseWriter2 verseWriter = new VerseWriter2(moduleView, entry, null);
                            SimpleAttributeSet style = moduleView.controller.createStyle(false);
                            verseWriter.writeVerseWithStyle(false, entryIndex, pixelSize, style);
                            text = new StringBuilder().append(text).append(TextStyler.leadingAttributes(style)).toString();
                            text = new StringBuilder().append(text).append(verseWriter.output).toString();
                            text = new StringBuilder().append(text).append("<br><br>(").append(entry.getTitle()).append(")").toString();
                            text = new StringBuilder().append(text).append(TextStyler.trailingAttributes(style)).toString();
                        }
                    }
                }
            }
            if (selectionInfo.morphTags.size() != 0)
                for (int i = 0; i < selectionInfo.morphTags.size(); i++)
                {
                    // One morph tag may hold several codes separated by |. Each code is described
                    // on its own, and a horizontal rule separates it from any earlier text, so a
                    // tag A|B yields two descriptions with a rule between them.
                    ObjectStack morphNumbers = SwingHelper.split((String) selectionInfo.morphTags.get(i), "|");
                    for (int j = 0; j < morphNumbers.size(); j++)
                    {
                        if (!"".equals(text))
                            text = new StringBuilder().append(text).append("<br><hr><br>").toString();
                        text = new StringBuilder().append(text).append(BibleSession.morphologyDescriber.describeTag((String) morphNumbers.get(j))).toString();
                    }
                }
            if (selectionInfo.dictRefTags.size() != 0)
            {
                for (int i = 0; i < selectionInfo.dictRefTags.size(); i++)
                {
                    // Dictionary references use the WORD category and are rendered exactly like
                    // Strong entries, including the question mark for a missing row.
                    entry = moduleView.lookupEntry("WORD", (String) selectionInfo.dictRefTags.get(i));
                    if (entry != null)
                    {
                        int entryIndex = entry.countRows((String) selectionInfo.dictRefTags.get(i));
                        if (entryIndex == -1)
                            text = new StringBuilder().append(text).append("?<br><br>(").append(entry.getTitle()).append(")").toString();
                        else
                        {
                            if (!"".equals(text))
                                text = new StringBuilder().append(text).append("<br><br>").toString();
                            moduleView.controller.applyStyles(entry, -1);
                            VerseWriter2 verseWriter = new VerseWriter2(moduleView, entry, null);
                            SimpleAttributeSet style = moduleView.controller.createStyle(false);
                            verseWriter.writeVerseWithStyle(false, entryIndex, pixelSize, style);
                            text = new StringBuilder().append(text).append(TextStyler.leadingAttributes(style)).toString();
                            text = new StringBuilder().append(text).append(verseWriter.output).toString();
                            text = new StringBuilder().append(text).append("<br><br>(").append(entry.getTitle()).append(")").toString();
                            text = new StringBuilder().append(text).append(TextStyler.trailingAttributes(style)).toString();
                        }
                    }
                }
            }
            // Footnotes need both the Bible module under the pointer (lookup) and a dictionary
            // view, and the category comes from the module. The separator is added before the
            // lookup here, so a footnote with no entry still leaves a break. The text is written
            // without a wrapping style.
            if ((selectionInfo.footnoteTags.size() != 0) && (selectionInfo.lookup != null) && (moduleView != null))
            {
                for (int i = 0; i < selectionInfo.footnoteTags.size(); i++)
                {
                    if (!"".equals(text))
                        text = new StringBuilder().append(text).append("<br><br>").toString();
                    entry = moduleView.lookupEntry(selectionInfo.lookup.getFootnoteCategory(), (String) selectionInfo.footnoteTags.get(i));
                    if (entry != null)
                    {
                        int entryIndex = entry.countRows((String) selectionInfo.footnoteTags.get(i));
                        if (entryIndex != -1)
                        {
                            moduleView.controller.applyStyles(entry, -1);
                            VerseWriter2 verseWriter = new VerseWriter2(moduleView, entry, null);
                            verseWriter.writeVerse(false, entryIndex, pixelSize);
                            text = new StringBuilder().append(text).append(verseWriter.output).append("<br><br>(").append(entry.getTitle()).append(")").toString();
                        }
                    }
                }
            }
            // Each Scripture reference tag can name a reference module with a row number, shown as
            // a bold heading built from pathSpec.extra and the module's text. Its domain part is
            // then parsed as the verse range to quote.
            if ((selectionInfo.bibleRefTags.size() != 0) && (selectionInfo.lookup != null))
                for (int i = 0; i < selectionInfo.bibleRefTags.size(); i++)
                {
                    if (!"".equals(text))
                        text = new StringBuilder().append(text).append("<br><br>").toString();
                    Version verse2 = new Version();
                    PathSpec pathSpec = new PathSpec((String) selectionInfo.bibleRefTags.get(i));
                    // No heading is written when the name is empty or the number is -1, and also
                    // when getReference finds no module by that name.
                    if (!"".equals(pathSpec.name) && pathSpec.number != -1)
                    {
                        ModuleBase refModule = this.bookIndex.getReference(pathSpec.name);
                        if (refModule != null)
                        {
                            int refNumber = pathSpec.number;
                            ConcordanceResults textModule = (ConcordanceResults) refModule;
                            String refText = refModule.getTextRange(refNumber, -1);
                            text = new StringBuilder().append(text).append("<b>").append(pathSpec.extra).append("</b> - ").append(refText).append("<br>").toString();
                        }
                    }
                    verse2.parse(pathSpec.domain);
                    // Strong numbers, morphology and cross references are switched off on this
                    // writer, so the bubble gets plain verse text.
                    VerseWriter refWriter = new VerseWriter(this.panel.readerWindow, selectionInfo.lookup, null);
                    refWriter.showStrongNumbers = false;
                    refWriter.showMorphology = false;
                    refWriter.showCrossReferences = false;
                    panel.readerWindow.showText(selectionInfo.lookup, -3);
                    // A reference without a verse (verse 0) starts at verse 1.
                    int entryIndex1 = selectionInfo.lookup.findRow(verse2.book, verse2.chapter, verse2.verse == 0 ? 1 : verse2.verse);
                    // Worked example: for a chapter reference with no verse in a chapter of 36
                    // rows, entryIndex1 is verse 1's row r and entryIndex2 becomes r + 35.
                    int entryIndex2;
                    // This picks the last row of the range. An explicit end verse (endVerse) wins.
                    // A reference with no verse (verse 0) ends after the chapter row count,
                    // counted from verse 1 as set above. Otherwise the range is the single verse.
                    if (verse2.endVerse != 0)
                        entryIndex2 = selectionInfo.lookup.findRow(verse2.book, verse2.chapter, verse2.endVerse);
                    else if (verse2.verse == 0)
                        entryIndex2 = entryIndex1 + selectionInfo.lookup.getChapterRowCount(verse2.book, verse2.chapter) - 1;
                    else
                        entryIndex2 = entryIndex1;
                    // The module's row count only bounds the loop so it cannot run past the last
                    // row; the loop normally ends at entryIndex2.
                    int entryIndex3 = selectionInfo.lookup.getEntryCount();
                    // A verse that cannot be found adds " ? ". Otherwise rows are written from
                    // entryIndex1 until entryIndex2 has been written or twelve rows are out. After
                    // row entryIndex1 + 11, the j > entryIndex1 + 10 test appends two ellipsis
                    // lines. For a range whose rows run verse 5 to verse 30, this writes verses 5
                    // through 16 and then the ellipsis.
                    if (entryIndex1 == -1)
                        text = new StringBuilder().append(text).append(" ? ").toString();
                    else
                        for (int j = entryIndex1; j < entryIndex3; j++)
                        {
                            refWriter.writeVerse(false, j, false);
                            String verseText = refWriter.output.toString();
                            verseText = SwingHelper.truncate(verseText, 80);
                            text = new StringBuilder().append(text).append(verseText).toString();
                            if (j >= entryIndex2)
                                break;
                            if (j > entryIndex1 + 10)
                            {
                                text = new StringBuilder().append(text).append(" ...<br> ...<br>").toString();
                                break;
                            }
                        }
                }
            // Extended references list many verses in one tag. The reader window shows lookup once
            // before the loop, and each tag gets its own optional module heading, as for plain
            // references.
            if ((selectionInfo.bibleRefExtTags.size() != 0) && (selectionInfo.lookup != null))
            {
                this.panel.readerWindow.showText(selectionInfo.lookup);
                for (int i = 0; i < selectionInfo.bibleRefExtTags.size(); i++)
                {
                    if (!"".equals(text))
                        text = new StringBuilder().append(text).append("<br><br>").toString();
                    PathSpec pathSpec = new PathSpec((String) selectionInfo.bibleRefExtTags.get(i));
                    if (!"".equals(pathSpec.name) && pathSpec.number != -1)
                    {
                        ModuleBase refModule = this.bookIndex.getReference(pathSpec.name);
                        if (refModule != null)
                        {
                            int refNumber = pathSpec.number;
                            ConcordanceResults textModule = (ConcordanceResults) refModule;
                            String refText = refModule.getTextRange(refNumber, -1);
                            text = new StringBuilder().append(text).append("<b>").append(pathSpec.extra).append("</b> - ").append(refText).append("<br>").toString();
                        }
                    }
                    // The domain holds verse references separated by |. Each one is written as an
                    // underlined HTML run of its full name followed by "; ". After the 52nd
                    // reference (j reaches 51) an ellipsis is added and the rest are dropped. The
                    // joined list is then passed to SwingHelper.truncate with 80.
                    ObjectStack splitStack = SwingHelper.split(pathSpec.domain, "|");
                    String replText = "";
                    for (int j = 0; j < splitStack.size(); j++)
                    {
                        Version verse2 = new Version();
                        verse2.parse((String) splitStack.get(j));
                        StringBuilder temp = new StringBuilder();
                        HtmlTextWriter.writeRun(temp, verse2.toFullString(), (AttributeSet) this.panel.readerWindow.underlinedStyle, null, false, true, true, true);
                        replText = new StringBuilder().append(replText).append(temp.toString()).toString();
                        replText = new StringBuilder().append(replText).append("; ").toString();
                        if (j > 50)
                        {
                            replText = new StringBuilder().append(replText).append(" ...<br> ...").toString();
                            break;
                        }
                    }
                    replText = SwingHelper.truncate(replText, 80);
                    text = new StringBuilder().append(text).append(replText).toString();
                }
            }
            // Verse-name tags look up the commentary (CMT) for selectionInfo.target. This assigns
            // text instead of appending to it, so a found commentary replaces every section built
            // above.
            if ((selectionInfo.verseNameTags.size() != 0) && (selectionInfo.lookup != null) && (moduleView != null))
            {
                Version verse = selectionInfo.target;
                entry = moduleView.lookupEntry("CMT", verse.toFullString());
                if (entry != null)
                {
                    int entryIndex = entry.countRows(verse.toFullString());
                    if (entryIndex != -1)
                    {
                        moduleView.controller.applyStyles(entry, -1);
                        VerseWriter2 verseWriter = new VerseWriter2(moduleView, entry, null);
                        verseWriter.writeVerse(false, entryIndex, pixelSize);
                        text = new StringBuilder().append(verseWriter.output).append("<br><br>(").append(entry.getTitle()).append(")").toString();
                    }
                }
            }
            // Only in dictionary mode and only when no tag at all is present. The word under the
            // pointer is cut with the current entry's delimiters and treated as a Strong number
            // when it is G or H followed by a non-zero number. For g25 the number 25 is parsed and
            // the word becomes G25 before the STRONG lookup.
            if ((!(selectionInfo.hasAnyTag())) && (!(this.panel.bibleMode)))
            {
                entry = moduleView.getCurrentEntry();
                if (entry != null)
                {
                    String delims = ((ModuleBase) entry).getAllDelims();
                    String word = getWordAt(this.panel.getDocument(), selectionInfo.selectionStart, delims);
                    boolean okToLookup = false;
                    String parsedSN;
                    if (word.toUpperCase().startsWith("G"))
                    {
                        // A parsed value of 0 leaves okToLookup false, so a lone G or H, or G
                        // followed by 0, is never looked up.
                        int sn = SwingHelper.parseInt(word.substring(1));
                        if (sn != 0)
                        {
                            parsedSN = new StringBuilder().append("G").append(sn).toString();
                            word = parsedSN;
                            okToLookup = true;
                        }
                    }
                    else if (word.toUpperCase().startsWith("H"))
                    {
                        int sn = SwingHelper.parseInt(word.substring(1));
                        if (sn != 0)
                        {
                            parsedSN = new StringBuilder().append("H").append(sn).toString();
                            word = parsedSN;
                            okToLookup = true;
                        }
                    }
                    // Because && short-circuits, entry is reassigned only when okToLookup is true;
                    // otherwise it keeps the current entry fetched above.
                    if ((okToLookup) && ((entry = moduleView.lookupEntry("STRONG", word)) != null))
                    {
                        int entryIndex = entry.countRows(word);
                        if (entryIndex != -1)
                        {
                            if (!"".equals(text))
                                text = new StringBuilder().append(text).append("<br><br>").toString();
                            moduleView.controller.applyStyles(entry, -1);
                            VerseWriter2 verseWriter = new VerseWriter2(moduleView, entry, null);
                            verseWriter.writeVerse(false, entryIndex, pixelSize);
                            text = new StringBuilder().append(text).append(verseWriter.output).append("<br><br>(").append(entry.getTitle()).append(")").toString();
                        }
                    }
                }
            }
            // Reached only when the bubble is allowed. The cursor switches to the text cursor over
            // a web link and back to the default cursor elsewhere.
            if (selectionInfo.internetTags.size() != 0)
                SwingHelper.setTextCursor(this.panel);
            else
                SwingHelper.setDefaultCursor(this.panel);
            // Non-empty text is wrapped as an HTML document, which Swing renders as HTML because
            // it starts with <html>. Empty text becomes null, so the caller gets no bubble text.
            if ((text != null) && (!("".equals(text))))
                text = new StringBuilder().append("<html><body> ").append(text).append(" </body></html>").toString();
            else
                text = null;
        }
        catch (Exception ex)
        {
            // On any exception the text built so far is returned as is, without the HTML wrapper,
            // or an empty string if nothing was built yet.
            SwingHelper.instance.logException(ex);
        }
        return text;
    }

    /**
     * Collects the values of the attribute called name and never returns null; with nothing found
     * the stack is empty. A String value wins and a Number value is returned as the only element.
     * In either case the anchor attributes are not read. Any other case, including a missing
     * attribute, falls through to the HTML anchor attribute set.
     */
    public static ObjectStack getAttributeValues(AttributeSet attrs, String name)
    {
        ObjectStack stack = new ObjectStack(3);
        // A null attribute set yields the empty stack.
        if (attrs == null)
            return stack;
        Object nickObj = attrs.getAttribute(name);
        if (nickObj != null)
        {
            // A string value is trimmed, split on tabs and each piece trimmed, so " G25<tab>G26 "
            // gives G25 and G26.
            if ((nickObj instanceof String))
            {
                String nickText = (String) nickObj;
                nickText = nickText.trim();
                ObjectStack nicks = SwingHelper.split(nickText, "\t");
                for (int i = 0; i < nicks.size(); i++)
                    stack.add(((String) nicks.get(i)).trim());
                return stack;
            }
            if ((nickObj instanceof Number))
            {
                stack.add(nickObj);
                return stack;
            }
        }
        // Reached when the named attribute is missing or is neither a String nor a Number.
        Object lnkObj = attrs.getAttribute(HTML.Tag.A);
        if ((lnkObj != null) && ((lnkObj instanceof AttributeSet)))
        {
            Object nickObj2 = ((AttributeSet) lnkObj).getAttribute(HTML.Attribute.NAME);
            if (nickObj2 == null)
            {
                // Without a NAME, only the href serves, and only for three names. An href starting
                // with #d feeds DICTREF and one starting with #s feeds STRONG, with the
                // two-character prefix cut off, so #sG25 gives G25. BIBLEREF keeps any other href
                // whole. Every other name gets nothing from the anchor.
                if ("BIBLEREF".equals(name))
                {
                    Object refObj = ((AttributeSet) lnkObj).getAttribute(HTML.Attribute.HREF);
                    if ((refObj != null) && ((refObj instanceof String)))
                    {
                        String refText = (String) refObj;
                        if ((!(refText.startsWith("#d"))) && (!(refText.startsWith("#s"))))
                            stack.add(refText.trim());
                    }
                }
                else if ("DICTREF".equals(name))
                {
                    Object refObj = ((AttributeSet) lnkObj).getAttribute(HTML.Attribute.HREF);
                    if ((refObj != null) && ((refObj instanceof String)))
                    {
                        String refText = (String) refObj;
                        if (refText.startsWith("#d"))
                            stack.add(refText.substring(2).trim());
                    }
                }
                else if ("STRONG".equals(name))
                {
                    Object refObj = ((AttributeSet) lnkObj).getAttribute(HTML.Attribute.HREF);
                    if ((refObj != null) && ((refObj instanceof String)))
                    {
                        String refText = (String) refObj;
                        if (refText.startsWith("#s"))
                            stack.add(refText.substring(2).trim());
                    }
                }
            }
            else if ((nickObj2 != null) && ((nickObj2 instanceof String)))
            {
                String linkText = (String) nickObj2;
                ObjectStack linkStack = SwingHelper.split(linkText, ";");
                // NAME is read as alternating keys and values, stepping by two, and a trailing key
                // with no value is ignored. Every pair whose key equals name adds its
                // tab-separated values. With NAME STRONG;G25<tab>G26;MORPH;X and name STRONG, the
                // result is G25 and G26.
                for (int i = 0; i < linkStack.size(); i += 2)
                {
                    String key = (String) linkStack.get(i);
                    if ((linkStack.size() - 1 >= i + 1) && (name.equals(key)))
                    {
                        ObjectStack nicks = SwingHelper.split((String) linkStack.get(i + 1), "\t");
                        for (int j = 0; j < nicks.size(); j++)
                            stack.add(((String) nicks.get(j)).trim());
                    }
                }
            }
        }
        return stack;
    }

    /**
     * Fills menu with the context actions for the pointer position and always returns false. Items
     * carry their payload in data and tag and reach the main frame, the reader window or the
     * dictionary panel through their action command. Bible mode offers search, analysis,
     * dictionary, navigation, quick bookmark, bookmark and copy entries. Dictionary mode offers a
     * shorter set built around the clicked word or the target verse. An exception is logged and
     * leaves the items already added in the menu.
     */
    public final boolean fillPopupMenu(JPopupMenu menu, MouseEvent e)
    {
        this.panel.syncDefaults();
        MainFrame main = this.panel.readerWindow;
        DictionaryPanel dictionary = this.panel.moduleView;
        try
        {
            Point pixelPoint = new Point(e.getX(), e.getY());
            // Built with true here, unlike the tooltip and click paths.
            SelectionInfo selectionInfo = new SelectionInfo(this, pixelPoint, true);
            ModuleBase module;
            // module is read only at the end of dictionary mode, where it is cast to DatabaseInfo
            // for the module menu.
            if (this.panel.bibleMode)
                module = main.getCurrentBible();
            else
                module = (ModuleBase) dictionary.getCurrentEntry();
            String clickedWord = selectionInfo.selectedText;
            // An object replacement character (U+FFFC), which stands for embedded content in a
            // text document, counts as no word at all.
            if ("\uFFFC".equals(clickedWord))
                clickedWord = "";
            // The selection's font family is kept only for a Hebrew Bible in Bible mode. Otherwise
            // every item font below is derived with a null family.
            if ((!(this.panel.bibleMode)) || (selectionInfo.lookup == null) || (!(selectionInfo.lookup.isHebrew())))
                selectionInfo.fontFamily = null;
            // cat is the dictionary category for the clicked-word lookup: WORD by default and the
            // module's footnote category over a footnote. Over a morphology tag it is null. The
            // Bible-mode lookup item turns null back into WORD, while the dictionary-mode lookup
            // item passes null on.
            String cat = "WORD";
            if (selectionInfo.hasFootnote())
            {
                clickedWord = (String) selectionInfo.footnoteTags.get(0);
                if (selectionInfo.lookup != null)
                    cat = selectionInfo.lookup.getFootnoteCategory();
            }
            // A morphology tag overrides a footnote when both are present, because it is checked
            // second and replaces both clickedWord and cat.
            if (selectionInfo.hasMorphTag())
            {
                clickedWord = (String) selectionInfo.morphTags.get(0);
                cat = null;
            }
            // Removing the clicked word keeps it from being listed twice, since the clicked word
            // gets its own item at index -1 in the loops below.
            ObjectStack strongs = (ObjectStack) selectionInfo.strongTags.clone();
            strongs.remove(clickedWord);
            // Items that act on the clicked word are still added when it is empty, only disabled.
            boolean wordExists = (!("".equals(clickedWord)));
            String prefix = "";
            if (this.panel.bibleMode)
            {
                // The first Bible-mode item opens a new Bible window at the target verse, with the
                // formatted reference in its label and the verse in tag.
                TaggedMenuItem mi = HighlightTextPane.newSearchState();
                mi.setText(new StringBuilder().append(this.util.translate("New Bible window")).append("  (").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).append(")").toString());
                mi.setIcon(IconLibrary.getBibleSearchIcon());
                mi.setActionCommand("SHOW_ADVANCED_SEARCH_IN_BIBLE");
                mi.addActionListener(BibleSession.mainFrame);
                mi.tag = selectionInfo.target;
                mi.setFont(this.util.deriveFont(mi.getFont(), selectionInfo.fontFamily, -1, -1));
                menu.add(mi);
                menu.add(new JPopupMenu.Separator());
                // Word-level search, analysis and etymology items appear only for a non-blank word
                // that is not on a verse name, morphology tag or Scripture reference.
                if ((!(SwingHelper.isBlank(clickedWord))) && (!(selectionInfo.hasVerseName())) && (!(selectionInfo.hasMorphTag())) && (!(selectionInfo.hasBibleRef())) && (!(selectionInfo.hasBibleRefExtended())))
                {
                    if ((!(selectionInfo.hasFootnote())) && (!(selectionInfo.hasMorphTag())))
                        if (strongs.size() != 0)
                        {
                            // Index -1 stands for the clicked word, which also gets the find icon,
                            // and indices from 0 up are the other Strong numbers. With clicked
                            // word love and strongs [G25], two Search Bible items appear, love and
                            // then G25, each carrying the reader window in tag.
                            for (int i = -1; i < strongs.size(); i++)
                            {
                                TaggedMenuItem semi = HighlightTextPane.newSearchState();
                                if (i == -1)
                                {
                                    semi.data = clickedWord;
                                    semi.setText(new StringBuilder().append(this.util.translate("Search Bible")).append(":  ").append(clickedWord).toString());
                                    semi.setIcon(SwingHelper.findIcon());
                                }
                                else
                                {
                                    semi.data = strongs.get(i);
                                    semi.setText(new StringBuilder().append(this.util.translate("Search Bible")).append(":  ").append(strongs.get(i)).toString());
                                }
                                semi.tag = main;
                                semi.setActionCommand("SEARCH_IN_BIBLE");
                                semi.addActionListener(BibleSession.mainFrame);
                                semi.setEnabled(wordExists);
                                semi.setFont(this.util.deriveFont(semi.getFont(), selectionInfo.fontFamily, -1, -1));
                                menu.add(semi);
                            }
                        }
                        else
                        {
                            TaggedMenuItem sbi = HighlightTextPane.newSearchState();
                            sbi.data = clickedWord;
                            sbi.tag = main;
                            sbi.setText(new StringBuilder().append(prefix).append(this.util.translate("Search Bible")).append(":  ").append(clickedWord).toString());
                            sbi.setIcon(SwingHelper.findIcon());
                            sbi.setActionCommand("SEARCH_IN_BIBLE");
                            sbi.addActionListener(BibleSession.mainFrame);
                            sbi.setEnabled(wordExists);
                            sbi.setFont(this.util.deriveFont(sbi.getFont(), selectionInfo.fontFamily, -1, -1));
                            menu.add(sbi);
                        }
                    menu.add(new JPopupMenu.Separator());
                    if (strongs.size() != 0)
                    {
                        // Analysis items follow the same -1-based pattern. They are disabled over
                        // a footnote, while search items over a footnote are left out entirely.
                        for (int i = -1; i < strongs.size(); i++)
                        {
                            TaggedMenuItem analyzerItem = HighlightTextPane.newSearchState();
                            if (i == -1)
                            {
                                analyzerItem.data = clickedWord;
                                analyzerItem.setText(new StringBuilder().append(this.util.translate("Analyze word")).append(":  ").append(clickedWord).toString());
                                analyzerItem.setIcon(IconLibrary.getSearchAnalyzerIcon());
                            }
                            else
                            {
                                analyzerItem.data = strongs.get(i);
                                analyzerItem.setText(new StringBuilder().append(this.util.translate("Analyze word")).append(":  ").append(strongs.get(i)).toString());
                            }
                            analyzerItem.setActionCommand("ANALYZE_WORD");
                            analyzerItem.addActionListener(BibleSession.mainFrame);
                            analyzerItem.setFont(this.util.deriveFont(analyzerItem.getFont(), selectionInfo.fontFamily, -1, -1));
                            menu.add(analyzerItem);
                            if ((selectionInfo.hasFootnote()) || (selectionInfo.hasMorphTag()))
                                analyzerItem.setEnabled(false);
                        }
                    }
                    else
                    {
                        TaggedMenuItem item = HighlightTextPane.newSearchState();
                        item.data = clickedWord;
                        item.setText(new StringBuilder().append(this.util.translate("Analyze word")).append(":  ").append(clickedWord).toString());
                        item.setIcon(IconLibrary.getSearchAnalyzerIcon());
                        item.setActionCommand("ANALYZE_WORD");
                        item.addActionListener(BibleSession.mainFrame);
                        item.setEnabled(wordExists);
                        item.setFont(this.util.deriveFont(item.getFont(), selectionInfo.fontFamily, -1, -1));
                        menu.add(item);
                        if ((selectionInfo.hasFootnote()) || (selectionInfo.hasMorphTag()))
                            item.setEnabled(false);
                    }
                    // Etymology items list only the remaining Strong numbers, never the clicked
                    // word, and only the first one gets the icon.
                    if (selectionInfo.hasStrongOrWord())
                        for (int i = 0; i < strongs.size(); i++)
                        {
                            TaggedMenuItem analyzerItem = HighlightTextPane.newSearchState();
                            if (i == 0)
                                analyzerItem.setIcon(IconLibrary.getEtymologyAnalyzerIcon());
                            analyzerItem.data = strongs.get(i);
                            analyzerItem.setText(new StringBuilder().append(prefix).append(this.util.translate("Etymology analyzer")).append(":  ").append(strongs.get(i)).toString());
                            analyzerItem.setActionCommand("ETYMOLOGY_ANALYZER");
                            analyzerItem.addActionListener(BibleSession.mainFrame);
                            analyzerItem.setFont(this.util.deriveFont(analyzerItem.getFont(), selectionInfo.fontFamily, -1, -1));
                            menu.add(analyzerItem);
                            if ((selectionInfo.hasFootnote()) || (selectionInfo.hasMorphTag()))
                                analyzerItem.setEnabled(false);
                        }
                    menu.add(new JPopupMenu.Separator());
                }
                // The dictionary lookup loop starts at -1 (clicked word in cat, or WORD) unless
                // the pointer is on a verse name. It then covers each Strong number in STRONG and
                // ends at strongs.size() with the target verse in CMT. With two Strong numbers and
                // no verse name that makes four items; on a verse name it makes three.
                int i = -1;
                if (selectionInfo.hasVerseName())
                    i = 0;
                for (; i < strongs.size() + 1; i++)
                {
                    TaggedMenuItem verseItem = HighlightTextPane.newSearchState();
                    if (i == -1)
                    {
                        verseItem.data = clickedWord;
                        verseItem.tag = ((cat == null) ? "WORD" : cat);
                        verseItem.setText(new StringBuilder().append(this.util.translate("Look up the dictionary")).append(":  ").append(clickedWord).toString());
                        verseItem.setIcon(IconLibrary.getLookupIcon());
                    }
                    else if (i == strongs.size())
                    {
                        verseItem.data = this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse);
                        verseItem.tag = "CMT";
                        verseItem.setText(new StringBuilder().append(this.util.translate("Look up the dictionary")).append(":  ").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).toString());
                    }
                    else
                    {
                        verseItem.data = strongs.get(i);
                        verseItem.tag = "STRONG";
                        verseItem.setText(new StringBuilder().append(this.util.translate("Look up the dictionary")).append(":  ").append(strongs.get(i)).toString());
                    }
                    verseItem.setActionCommand("LOOKUP_AT_DICT");
                    verseItem.addActionListener(dictionary);
                    verseItem.setFont(this.util.deriveFont(verseItem.getFont(), selectionInfo.fontFamily, -1, -1));
                    menu.add(verseItem);
                }
                // Dictionary search items use the same conditions and -1-based pattern as the
                // Bible search items, but they carry the dictionary panel in tag.
                if ((!(SwingHelper.isBlank(clickedWord))) && (!(selectionInfo.hasVerseName())) && (!(selectionInfo.hasMorphTag())) && (!(selectionInfo.hasBibleRef())) && (!(selectionInfo.hasBibleRefExtended())))
                {
                    menu.add(new JPopupMenu.Separator());
                    if ((!(selectionInfo.hasFootnote())) && (!(selectionInfo.hasMorphTag())))
                        if (strongs.size() != 0)
                        {
                            for (i = -1; i < strongs.size(); i++)
                            {
                                TaggedMenuItem item3 = HighlightTextPane.newSearchState();
                                if (i == -1)
                                {
                                    item3.data = clickedWord;
                                    item3.setText(new StringBuilder().append(this.util.translate("Search dictionary")).append(":  ").append(clickedWord).toString());
                                    item3.setIcon(SwingHelper.findIcon());
                                }
                                else
                                {
                                    item3.data = strongs.get(i);
                                    item3.setText(new StringBuilder().append(this.util.translate("Search dictionary")).append(":  ").append(strongs.get(i)).toString());
                                }
                                item3.tag = dictionary;
                                item3.setActionCommand("SEARCH_IN_DICT");
                                item3.addActionListener(BibleSession.mainFrame);
                                item3.setEnabled(wordExists);
                                item3.setFont(this.util.deriveFont(item3.getFont(), selectionInfo.fontFamily, -1, -1));
                                menu.add(item3);
                                if ((selectionInfo.hasFootnote()) || (selectionInfo.hasMorphTag()))
                                    item3.setEnabled(false);
                            }
                        }
                        else
                        {
                            TaggedMenuItem searchItem = HighlightTextPane.newSearchState();
                            searchItem.data = clickedWord;
                            searchItem.tag = dictionary;
                            searchItem.setText(new StringBuilder().append(prefix).append(this.util.translate("Search dictionary")).append(":  ").append(clickedWord).toString());
                            searchItem.setIcon(SwingHelper.findIcon());
                            searchItem.setActionCommand("SEARCH_IN_DICT");
                            searchItem.addActionListener(BibleSession.mainFrame);
                            searchItem.setEnabled(wordExists);
                            searchItem.setFont(this.util.deriveFont(searchItem.getFont(), selectionInfo.fontFamily, -1, -1));
                            menu.add(searchItem);
                            if ((selectionInfo.hasFootnote()) || (selectionInfo.hasMorphTag()))
                                searchItem.setEnabled(false);
                        }
                }
                // Offered only over a verse name shown in a pane other than the main Bible text
                // pane. The handler is that main text panel.
                if ((selectionInfo.hasVerseName()) && (this.panel != BibleSession.mainFrame.mainView.textPanel.bibleTextPane))
                {
                    TaggedMenuItem item = HighlightTextPane.newSearchState();
                    item.data = selectionInfo.target;
                    item.setText(new StringBuilder().append(this.util.translate("Go to verse in the main panel")).append("  (").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).append(")").toString());
                    item.setActionCommand("GO_TO_VERSE");
                    item.addActionListener(BibleSession.mainFrame.mainView.textPanel);
                    menu.add(item);
                }
                // Quick bookmark menus are left out over extended reference lists.
                if (!selectionInfo.hasBibleRefExtended())
                {
                    menu.add(new JPopupMenu.Separator());
                    JMenu searchMenu = new JMenu();
                    searchMenu.setText(this.util.translate("Quick bookmark"));
                    for (i = 1; i <= 9; i++)
                    {
                        TaggedMenuItem vmi = HighlightTextPane.newSearchState();
                        vmi.setActionCommand("VIEW_QUICK_BOOKMARK_BIBLE");
                        // Slots 1 to 9 are read from QUICK_BOOKMARK_BIBLE_n, with -- as the
                        // default. A value that parses to a non-zero book and chapter is shown in
                        // full form, otherwise the raw stored value is shown. The parsed Version
                        // travels in data either way.
                        String name = this.bookIndex.userProps.getPropertyOr(new StringBuilder().append("QUICK_BOOKMARK_BIBLE_").append(i).toString(), "--");
                        Version v = new Version();
                        v.parseSimple(name);
                        if ((v.book != 0) && (v.chapter != 0))
                            name = v.toFullString();
                        vmi.setText(new StringBuilder().append(i).append(": ").append(name).append(" (Ctrl-").append(i).append(")").toString());
                        vmi.data = v;
                        vmi.addActionListener(main);
                        searchMenu.add(vmi);
                    }
                    menu.add(searchMenu);
                    JMenu setMenu = new JMenu();
                    // The submenu label shows the target verse that the set items would store.
                    setMenu.setText(new StringBuilder().append(this.util.translate("Set quick bookmark")).append(" (").append(selectionInfo.target.toFullString()).append(")").toString());
                    for (i = 1; i <= 9; i++)
                    {
                        TaggedMenuItem smi = HighlightTextPane.newSearchState();
                        smi.data = selectionInfo.target;
                        smi.setActionCommand("SET_QUICK_BOOKMARK_BIBLE");
                        String curValue = this.bookIndex.userProps.getPropertyOr(new StringBuilder().append("QUICK_BOOKMARK_BIBLE_").append(i).toString(), "--");
                        smi.setText(new StringBuilder().append(i).append(": ").append(curValue).append(" (Crtl-Shift-").append(i).append(")").toString());
                        // The handler receives the slot number as text in data, 1 to 9, and the
                        // target verse in tag.
                        smi.data = new StringBuilder().append(i).toString();
                        smi.tag = selectionInfo.target;
                        smi.addActionListener(main);
                        setMenu.add(smi);
                    }
                    JPopupMenu.Separator ps = new JPopupMenu.Separator();
                    setMenu.add(ps);
                    TaggedMenuItem mii = HighlightTextPane.newSearchState();
                    mii.setText(this.util.translate("Reset all to default"));
                    mii.setActionCommand("RESET_ALL_QUICK_BOOKMARK_BIBLE");
                    mii.addActionListener(main);
                    setMenu.add(mii);
                    menu.add(setMenu);
                }
                // Bookmark and commentary items always appear in Bible mode, each carrying the
                // target verse in data.
                menu.add(new JPopupMenu.Separator());
                TaggedMenuItem bmi = HighlightTextPane.newSearchState();
                bmi.data = selectionInfo.target;
                bmi.setActionCommand("ADD_TO_BOOKMARK");
                bmi.setText(new StringBuilder().append(this.util.translate("Bookmark")).append(" / ").append(this.util.translate("Add verse")).append("  (").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).append(")").toString());
                bmi.addActionListener(main);
                menu.add(bmi);
                TaggedMenuItem nmi = HighlightTextPane.newSearchState();
                nmi.data = selectionInfo.target;
                nmi.setActionCommand("ADD_TO_NOTE");
                nmi.setText(new StringBuilder().append(this.util.translate("Commentary")).append(" / ").append(this.util.translate("Add verse")).append("  (").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).append(")").toString());
                nmi.addActionListener(main);
                menu.add(nmi);
                // Result-list items exist only while the reader window has a search panel. The
                // single-verse item carries the verse in tag. The extended-reference item carries
                // the whole tag list and is labelled with countRefParts rows.
                if (main.searchPanel != null)
                {
                    TaggedMenuItem fmi = HighlightTextPane.newSearchState();
                    fmi.tag = selectionInfo.target;
                    fmi.setActionCommand(MainFrame.addVerseCommand);
                    fmi.setText(new StringBuilder().append(this.util.translate("Add to result list")).append("  (").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).append(")").toString());
                    fmi.addActionListener(main);
                    menu.add(fmi);
                    if ((selectionInfo.bibleRefExtTags != null) && (selectionInfo.bibleRefExtTags.size() != 0))
                    {
                        TaggedMenuItem fmi4 = HighlightTextPane.newSearchState();
                        fmi4.tag = selectionInfo.bibleRefExtTags;
                        fmi4.setText(new StringBuilder().append(this.util.translate("Add to result list")).append("  (").append(selectionInfo.countRefParts()).append(" ").append(this.util.translate("row(s)")).append(")").toString());
                        fmi4.setActionCommand(MainFrame.addRefsCommand);
                        fmi4.addActionListener(main);
                        menu.add(fmi4);
                    }
                    // The separator is added only when a search panel exists. The copy items are
                    // added in every case.
                    this.panel.addMenuSeparator();
                }
                this.panel.addCopyMenuItem();
                this.panel.addCopyAllMenuItem();
                // The module menu is added only when the reader window is the main view's text
                // panel, and it is built for the module under the pointer.
                if (main == BibleSession.mainFrame.mainView.textPanel)
                {
                    this.panel.addMenuSeparator();
                    JMenu moduleMenu = BibleSession.mainFrame.createBibleModuleMenu(selectionInfo.lookup);
                    menu.add(moduleMenu);
                }
                // Bible mode returns here; the shared return at the end serves the dictionary
                // branch and the exception path.
                return false;
            }
            else
            {
                // In dictionary mode, Bible search is offered unless the pointer is on a footnote,
                // a morphology tag or a Scripture reference.
                if ((!(selectionInfo.hasFootnote())) && (!(selectionInfo.hasMorphTag())))
                {
                    if (!(selectionInfo.hasBibleRef()))
                    {
                        TaggedMenuItem item = HighlightTextPane.newSearchState();
                        item.data = clickedWord;
                        item.setText(new StringBuilder().append(prefix).append(this.util.translate("Search Bible")).append(":  ").append(clickedWord).toString());
                        item.setIcon(SwingHelper.findIcon());
                        item.setActionCommand("SEARCH_IN_BIBLE");
                        item.addActionListener(BibleSession.mainFrame);
                        item.setEnabled(wordExists);
                        menu.add(item);
                    }
                }
                // Analyze word always appears in dictionary mode; it is disabled for an empty word
                // or over a footnote or morphology tag.
                TaggedMenuItem sai = HighlightTextPane.newSearchState();
                sai.data = clickedWord;
                sai.setText(new StringBuilder().append(prefix).append(this.util.translate("Analyze word")).append(":  ").append(clickedWord).toString());
                sai.setIcon(IconLibrary.getSearchAnalyzerIcon());
                sai.setActionCommand("ANALYZE_WORD");
                sai.addActionListener(BibleSession.mainFrame);
                sai.setEnabled(wordExists);
                menu.add(sai);
                if ((selectionInfo.hasFootnote()) || (selectionInfo.hasMorphTag()))
                    sai.setEnabled(false);
                // Etymology is offered only when hasStrongOrWord holds, and it uses the clicked
                // word rather than a Strong list.
                if (selectionInfo.hasStrongOrWord())
                {
                    TaggedMenuItem item2 = HighlightTextPane.newSearchState();
                    item2.data = clickedWord;
                    item2.setText(new StringBuilder().append(prefix).append(this.util.translate("Etymology analyzer")).append(":  ").append(clickedWord).toString());
                    item2.setIcon(IconLibrary.getEtymologyAnalyzerIcon());
                    item2.setActionCommand("ETYMOLOGY_ANALYZER");
                    item2.addActionListener(BibleSession.mainFrame);
                    item2.setEnabled(wordExists);
                    menu.add(item2);
                    if ((selectionInfo.hasFootnote()) || (selectionInfo.hasMorphTag()))
                        item2.setEnabled(false);
                }
                menu.add(new JPopupMenu.Separator());
                // With no usable target verse (null, or book or chapter 0) the clicked word is
                // looked up in category cat. With a usable one, the next block adds a Scripture
                // lookup and a CMT dictionary lookup for that verse instead. The two tests are
                // exact opposites, so exactly one of the two groups appears.
                if ((selectionInfo.target == null) || (selectionInfo.target.book == 0) || (selectionInfo.target.chapter == 0))
                {
                    TaggedMenuItem item2 = HighlightTextPane.newSearchState();
                    item2.data = clickedWord;
                    item2.tag = cat;
                    item2.setText(new StringBuilder().append(prefix).append(this.util.translate("Look up the dictionary")).append(":  ").append(clickedWord).toString());
                    item2.setIcon(IconLibrary.getLookupIcon());
                    item2.setActionCommand("LOOKUP_AT_DICT");
                    item2.addActionListener(dictionary);
                    menu.add(item2);
                }
                if ((selectionInfo.target != null) && (selectionInfo.target.book != 0) && (selectionInfo.target.chapter != 0))
                {
                    TaggedMenuItem vci = HighlightTextPane.newSearchState();
                    vci.data = this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse);
                    vci.tag = selectionInfo.target;
                    vci.setText(new StringBuilder().append(this.util.translate("Lookup Scripture reference")).append(":  ").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).toString());
                    vci.setIcon(IconLibrary.getVerseChooserIcon());
                    vci.setActionCommand("LOOKUP_BIBLE");
                    vci.addActionListener(dictionary);
                    menu.add(vci);
                    TaggedMenuItem vcmi = HighlightTextPane.newSearchState();
                    vcmi.data = this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse);
                    vcmi.tag = "CMT";
                    vcmi.setText(new StringBuilder().append(prefix).append(this.util.translate("Look up the dictionary")).append(":  ").append(this.bookIndex.formatReference(selectionInfo.target.book, selectionInfo.target.chapter, selectionInfo.target.verse)).toString());
                    vcmi.setIcon(IconLibrary.getLookupIcon());
                    vcmi.setActionCommand("LOOKUP_AT_DICT");
                    vcmi.addActionListener(dictionary);
                    menu.add(vcmi);
                }
                // Dictionary search shares Bible search's exclusions: footnotes, morphology tags
                // and Scripture references.
                if ((!(selectionInfo.hasFootnote())) && (!(selectionInfo.hasMorphTag())) && (!(selectionInfo.hasBibleRef())))
                {
                    TaggedMenuItem sbi = HighlightTextPane.newSearchState();
                    sbi.data = clickedWord;
                    sbi.tag = dictionary;
                    sbi.setText(new StringBuilder().append(prefix).append(this.util.translate("Search dictionary")).append(":  ").append(clickedWord).toString());
                    sbi.setIcon(SwingHelper.findIcon());
                    sbi.setActionCommand("SEARCH_IN_DICT");
                    sbi.addActionListener(BibleSession.mainFrame);
                    sbi.setEnabled(wordExists);
                    menu.add(sbi);
                }
                menu.add(new JPopupMenu.Separator());
                JMenu searchMenu = new JMenu();
                searchMenu.setText(this.util.translate("Quick bookmark"));
                // Dictionary quick bookmarks use QUICK_BOOKMARK_DICT_n keys, and the stored text
                // itself, including the -- default, is the data sent to the dictionary panel.
                for (int i = 1; i <= 9; i++)
                {
                    TaggedMenuItem item3 = HighlightTextPane.newSearchState();
                    item3.setActionCommand("VIEW_QUICK_BOOKMARK_DICT");
                    String name = this.bookIndex.userProps.getPropertyOr(new StringBuilder().append("QUICK_BOOKMARK_DICT_").append(i).toString(), "--");
                    item3.data = name;
                    item3.setText(new StringBuilder().append(i).append(": ").append(name).toString());
                    item3.addActionListener(dictionary);
                    searchMenu.add(item3);
                }
                menu.add(searchMenu);
                JMenu setMenu = new JMenu();
                // The lookup field's current text is what the set items store; it travels in tag,
                // with the slot number as text in data.
                String current = dictionary.lookupField.getText();
                setMenu.setText(new StringBuilder().append(this.util.translate("Set quick bookmark")).append(" (").append(current).append(")").toString());
                for (int i = 1; i <= 9; i++)
                {
                    TaggedMenuItem item3 = HighlightTextPane.newSearchState();
                    item3.setActionCommand("SET_QUICK_BOOKMARK_DICT");
                    String name = this.bookIndex.userProps.getPropertyOr(new StringBuilder().append("QUICK_BOOKMARK_DICT_").append(i).toString(), "--");
                    item3.setText(new StringBuilder().append(i).append(": ").append(name).append(" (").append(this.util.translate("Replace")).append(")").toString());
                    item3.data = new StringBuilder().append(i).toString();
                    item3.tag = current;
                    item3.addActionListener(dictionary);
                    setMenu.add(item3);
                }
                JPopupMenu.Separator s2 = new JPopupMenu.Separator();
                setMenu.add(s2);
                TaggedMenuItem mii = HighlightTextPane.newSearchState();
                mii.setText(this.util.translate("Reset all to default"));
                mii.setActionCommand("RESET_ALL_QUICK_BOOKMARK_DICT");
                mii.addActionListener(dictionary);
                setMenu.add(mii);
                menu.add(setMenu);
                // The copy items come after a separator from the pane in dictionary mode as well.
                this.panel.addMenuSeparator();
                this.panel.addCopyMenuItem();
                this.panel.addCopyAllMenuItem();
                // The module menu appears only for the main view's dictionary panel. The cast
                // needs module to be a DatabaseInfo; a failed cast would throw and be logged by
                // the catch below.
                if (dictionary == BibleSession.mainFrame.mainView.dictionaryPanel)
                {
                    this.panel.addMenuSeparator();
                    JMenu moduleMenu = BibleSession.mainFrame.createDictionaryModuleMenu((DatabaseInfo) module);
                    menu.add(moduleMenu);
                }
            }
        }
        catch (Exception ex)
        {
            this.util.logException(ex);
        }
        return false;
    }

    /**
     * Returns only the word text and discards the bounds found by getWordAtWithBounds.
     */
    private static String getWordAt(Document doc, int pos, String delims)
    {
        IntHolder startIndex = new IntHolder();
        IntHolder endIndex = new IntHolder();

        return getWordAtWithBounds(doc, pos, delims, startIndex, endIndex);
    }

    // Digits only belong to the word when it starts on a digit; such a number may be preceded by G or H.
    public static String getWordAtWithBounds(Document doc, int pos, String delims, IntHolder startIndex, IntHolder endIndex)
    {
        // Scans left and then right from pos one character at a time, stopping at any delimiter,
        // newline, carriage return or tab. startIndex and endIndex receive the inclusive bounds.
        // Both start at -1 and keep that value if the document throws before they are set. For
        // "see G123" with pos on 1 and space as a delimiter, the result is G123 with bounds on G
        // and 3.
        int docLen = doc.getLength();
        int left = pos;
        int right = pos;
        char lastChar = ' ';
        startIndex.setValue(-1);
        endIndex.setValue(-1);
        try
        {
            boolean isNumber = false;
            // isNumber is fixed by the character at pos alone; when pos is outside the document it
            // stays false.
            if ((pos >= 0) && (pos < docLen))
            {
                String current = doc.getText(pos, 1);
                if (current.length() > 0)
                {
                    char cur = current.charAt(0);
                    if ((cur >= '0') && (cur <= '9'))
                        isNumber = true;
                }
            }
            while (left >= 0)
            {
                String leftChar = doc.getText(left, 1);
                char lc = leftChar.charAt(0);
                boolean errorExit = false;
                if ((lc >= '0') && (lc <= '9'))
                {
                    if (!(isNumber))
                        errorExit = true;
                }
                else
                {
                    if (delims.indexOf(lc) != -1)
                        break;
                    if ((lc == '\n') || (lc == '\r') || (lc == '\t'))
                        break;
                    // In a number word, G or H joins only when the character just scanned to its
                    // right (lastChar) is a digit. So the H in H7225 is kept, but the A in AH7225
                    // ends the word, and any other letter stops the scan.
                    if ((isNumber) && (!(((lc == 'G') || (lc == 'H')) && ((lastChar >= '0') && (lastChar <= '9')))))
                        errorExit = true;
                }
                if (!(errorExit))
                {
                    left--;
                    lastChar = lc;
                }
                else
                    break;
            }
            // After a stop, left sits on the rejected character or at -1, so one step right gives
            // the first word character; when nothing moved, left is still pos. If the character at
            // pos is itself a delimiter, both scans stop at once, both bounds stay at pos, and
            // that one character is returned.
            if (left != pos)
                left++;
            startIndex.setValue(left);
            while (right < docLen)
            {
                String rightChar = doc.getText(right, 1);
                char rc = rightChar.charAt(0);
                boolean errorExit = false;
                if ((rc >= '0') && (rc <= '9'))
                {
                    // A digit ends a word that did not start on a digit, so with pos on the G of
                    // G123 the right scan stops at 1 and G alone is returned.
                    if (!(isNumber))
                        errorExit = true;
                }
                else
                {
                    if (delims.indexOf(rc) != -1)
                        break;
                    if ((rc == '\n') || (rc == '\r') || (rc == '\t'))
                        break;
                    // On the right side no letter may follow the digits of a number word, so G25a
                    // with pos on 2 gives G25.
                    if (isNumber)
                        errorExit = true;
                }
                if (!(errorExit))
                    right++;
                else
                    break;
            }
            if (right != pos)
                right--;
            endIndex.setValue(right);
            if (left <= right)
                return doc.getText(left, right - left + 1);
        }
        catch (BadLocationException ble)
        {
            // Any BadLocationException from the document yields an empty word.
            return "";
        }
        return "";
    }

    /**
     * Reacts to a click at the pointer position. A middle click in Bible mode schedules a
     * DiscoveryTask and consumes the event, and buttons other than the left one are ignored. A
     * left click in Bible mode selects the clicked verse and then acts on every tag kind present.
     * In dictionary mode a left click follows dictionary and Scripture references, web links or a
     * G/H word. Exceptions from the body are logged, while those from single navigation steps are
     * dropped where they occur.
     */
    public final void handleClick(MouseEvent e)
    {
        try
        {
            Point pixelPoint = new Point(e.getX(), e.getY());
            this.panel.syncDefaults();
            SelectionInfo selectionInfo = new SelectionInfo(this, pixelPoint, false);
            if ((SwingUtilities.isMiddleMouseButton(e)) && (this.panel.bibleMode))
            {
                // Starts from the verse at the click. The first Scripture reference replaces it
                // only when it has a non-zero book, chapter and verse.
                Version v = this.panel.getVerseReferenceAt(selectionInfo.selectionStart);
                if (selectionInfo.bibleRefTags.size() != 0)
                {
                    Version target2 = new Version();
                    target2.parse((String) selectionInfo.bibleRefTags.get(0));
                    if ((target2.book != 0) && (target2.chapter != 0) && (target2.verse != 0))
                        v = target2;
                }
                // The task runs later on the event dispatch thread, after this handler has
                // returned, and the event is marked consumed.
                SwingUtilities.invokeLater(new DiscoveryTask(this, v));
                e.consume();
                return;
            }
            // Right clicks and other buttons stop here; in dictionary mode a middle click stops
            // here too.
            if (e.getButton() != MouseEvent.BUTTON1)
                return;
            if (this.panel.bibleMode)
            {
                // In Bible mode a web link wins: the first one is opened and nothing else happens.
                if (selectionInfo.internetTags.size() != 0)
                {
                    SwingHelper.openUrl((String) selectionInfo.internetTags.get(0), true);
                    return;
                }
                if (this.panel.verseSpans != null)
                {
                    // Spans are searched from the last, so the match is the last span whose
                    // leftMargin is at or before the click offset. The current verse is deselected
                    // before the new one is selected. Bit 2 of lastModifiers also calls
                    // setAlignment with the click offset.
                    for (int i = this.panel.verseSpans.size() - 1; i >= 0; i--)
                    {
                        LayoutSettings span = (LayoutSettings) this.panel.verseSpans.get(i);
                        if (span.leftMargin <= selectionInfo.selectionStart)
                        {
                            this.panel.selectVerse(this.panel.currentVerseIndex, false);
                            this.panel.selectVerse(i, true);
                            int flags = BibleSession.mainFrame.focusManager.lastModifiers;
                            if ((flags & 2) != 0)
                                this.panel.setAlignment(selectionInfo.selectionStart);
                            break;
                        }
                    }
                }
                // Only one dictionary tag is used, in the order Strong, footnote, dictionary
                // reference. The footnote category comes from the Bible at the click offset, and
                // no Bible there means no entry.
                DatabaseInfo libEntry = null;
                String tag = null;
                if (selectionInfo.strongTags.size() != 0)
                {
                    tag = (String) selectionInfo.strongTags.get(0);
                    libEntry = this.panel.moduleView.lookupEntry("STRONG", tag);
                }
                else if (selectionInfo.footnoteTags.size() != 0)
                {
                    SwordBible fnBible = this.panel.getBibleAt(selectionInfo.selectionStart);
                    tag = (String) selectionInfo.footnoteTags.get(0);
                    libEntry = fnBible == null ? null : this.panel.moduleView.lookupEntry(fnBible.getFootnoteCategory(), tag);
                }
                else if (selectionInfo.dictRefTags.size() != 0)
                {
                    tag = (String) selectionInfo.dictRefTags.get(0);
                    libEntry = this.panel.moduleView.lookupEntry("WORD", tag);
                }
                // With mouse lookup on, the tag text goes into the lookup field even when no
                // dictionary holds it; the entry is selected only when one was found.
                if (((selectionInfo.strongTags.size() != 0) || (selectionInfo.footnoteTags.size() != 0) || (selectionInfo.dictRefTags.size() != 0)) && (this.panel.moduleView.mouseLookupOn))
                {
                    if (libEntry != null)
                        this.panel.moduleView.selectEntry(libEntry.getName());
                    this.panel.moduleView.showDictionaryTab();
                    this.panel.moduleView.lookupField.setText(tag);
                }
                if (selectionInfo.bibleRefTags.size() != 0)
                {
                    Version target2 = new Version();
                    target2.parse((String) selectionInfo.bibleRefTags.get(0));
                    try
                    {
                        // The reader pane first goes back to its last verse bookmark and then
                        // moves to the reference, with verse 0 read as verse 1. Failures in either
                        // step are dropped.
                        this.panel.readerWindow.bibleTextPane.goToBookmark(this.panel.readerWindow.bibleTextPane.lastVerse);
                        this.panel.readerWindow.showReference(target2.book, target2.chapter, target2.verse == 0 ? 1 : target2.verse, null, null);
                    }
                    catch (Exception ex)
                    {
                    }
                }
                // Builds the same reference list as the tooltip, with three differences. Each
                // verse run carries a BIBLEREF attribute with the verse's dot form, there is no
                // 52-item cap, and the list is truncated with 70 or 90 depending on the frame
                // width. The result goes to the lookup popup instead of being returned.
                if (selectionInfo.bibleRefExtTags.size() != 0)
                {
                    String text = "";
                    this.panel.readerWindow.refreshText();
                    for (int i = 0; i < selectionInfo.bibleRefExtTags.size(); i++)
                    {
                        if (!"".equals(text))
                            text = new StringBuilder().append(text).append("<br><br>").toString();
                        PathSpec pathSpec = new PathSpec((String) selectionInfo.bibleRefExtTags.get(i));
                        if (!"".equals(pathSpec.name) && pathSpec.number != -1)
                        {
                            ModuleBase refModule = this.bookIndex.getReference(pathSpec.name);
                            if (refModule != null)
                            {
                                int refNumber = pathSpec.number;
                                ConcordanceResults textModule = (ConcordanceResults) refModule;
                                String refText = refModule.getTextRange(refNumber, -1);
                                text = new StringBuilder().append(text).append("<b>").append(pathSpec.extra).append("</b> - ").append(refText).append("<br>").toString();
                            }
                        }
                        ObjectStack splitStack = SwingHelper.split(pathSpec.domain, "|");
                        String replText = "";
                        for (int j = 0; j < splitStack.size(); j++)
                        {
                            Version verse2 = new Version();
                            verse2.parse((String) splitStack.get(j));
                            // Works on copyAttributes of the shared underlined style, so adding
                            // BIBLEREF here leaves underlinedStyle itself unchanged.
                            SimpleAttributeSet ss = (SimpleAttributeSet) this.panel.readerWindow.underlinedStyle.copyAttributes();
                            ss.addAttribute("BIBLEREF", verse2.toDotString());
                            StringBuilder temp = new StringBuilder();
                            HtmlTextWriter.writeRun(temp, verse2.toFullString(), (AttributeSet) ss, null, false, true, true, true);
                            replText = new StringBuilder().append(replText).append(temp.toString()).toString();
                            replText = new StringBuilder().append(replText).append("; ").toString();
                        }
                        int pixelSize = 70;
                        if (BibleSession.mainFrame.getWidth() > 800)
                            pixelSize = 90;
                        replText = SwingHelper.truncate(replText, pixelSize);
                        text = new StringBuilder().append(text).append(replText).toString();
                    }
                    text = new StringBuilder().append("<html><body><br> ").append(text).append(" <br><br></body></html>").toString();
                    this.panel.showLookupPopup(text);
                }
                // Previous and next tags page through the reader's range. For next, the value Y
                // reloads the next range. Any other value is parsed as a number and passed as the
                // range argument to showReference, together with the last verse's search and the
                // reader's results and selection start.
                if (selectionInfo.previousTags.size() != 0)
                    try
                    {
                        this.panel.readerWindow.reloadPreviousRange();
                    }
                    catch (Exception ex)
                    {
                    }
                if (selectionInfo.nextTags.size() != 0)
                    try
                    {
                        String verseCount = (String) selectionInfo.nextTags.get(0);
                        if ("Y".equals(verseCount))
                            this.panel.readerWindow.reloadNextRange();
                        else
                        {
                            int range = SwingHelper.parseInt(verseCount);
                            this.panel.readerWindow.showReference(0, 0, 0, null, (BibleSearch) this.panel.readerWindow.bibleTextPane.lastVerse.tag, this.panel.readerWindow.searchResults, this.panel.readerWindow.selectionStart, range);
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                // A verse name needs at least two values: the Bible's name and a verse number in
                // that Bible. With mouse lookup on, the CMT entry for that verse is selected and
                // the handler returns whether or not one was found, so the plain-word lookup below
                // is skipped.
                if (selectionInfo.verseNameTags.size() >= 2)
                    try
                    {
                        if (this.panel.moduleView.mouseLookupOn)
                        {
                            String bibleAlias = (String) selectionInfo.verseNameTags.get(0);
                            SwordBible module = this.bookIndex.getBibleByName(bibleAlias);
                            if (module != null)
                            {
                                Version v = module.getVerseKey(SwingHelper.parseInt((String) selectionInfo.verseNameTags.get(1)));
                                DatabaseInfo cmtEntry = this.panel.moduleView.lookupEntry("CMT", v.toString());
                                if (cmtEntry != null)
                                {
                                    this.panel.moduleView.selectEntry(cmtEntry.getName());
                                    this.panel.moduleView.showDictionaryTab();
                                    this.panel.moduleView.lookupField.setText(v.toString());
                                }
                            }
                            return;
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                // For untagged text, a Bible with Strong codes allows the plain-word lookup only
                // while Strong numbers are shown; a Bible without them, or no Bible at all, always
                // allows it. The word is cut with a fixed set of whitespace and punctuation
                // delimiters and looked up in WORD.
                if (!(selectionInfo.hasAnyTag()))
                {
                    boolean value = true;
                    if ((selectionInfo.lookup != null) && (selectionInfo.lookup.hasStrongCodes()))
                    {
                        value = false;
                        if ((this.panel.readerWindow != null) && (this.panel.readerWindow.strongNumbersShown))
                            value = true;
                    }
                    if ((value) && (this.panel.moduleView.mouseLookupOn))
                    {
                        String wordMapping = " ,.;/\\+%=|$#&@*\r\n\t-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387";
                        String word = getWordAt(this.panel.getDocument(), selectionInfo.selectionStart, wordMapping);
                        if (!(SwingHelper.isBlank(word)))
                        {
                            DatabaseInfo dictEntry = this.panel.moduleView.lookupEntry("WORD", word);
                            if (dictEntry != null)
                            {
                                this.panel.moduleView.selectEntry(dictEntry.getName());
                                this.panel.moduleView.showDictionaryTab();
                                this.panel.moduleView.lookupField.setText(word);
                            }
                        }
                    }
                }
                return;
            }
            // Dictionary mode: a dictionary reference fills the lookup field, and processing goes
            // on, so a web link or Scripture reference on the same text can still act.
            if (selectionInfo.dictRefTags.size() != 0)
            {
                String dictRefText = (String) selectionInfo.dictRefTags.get(0);
                this.panel.moduleView.showDictionaryTab();
                this.panel.moduleView.lookupField.setText(dictRefText);
            }
            // The first web link is opened and ends the click.
            if (selectionInfo.internetTags.size() != 0)
            {
                SwingHelper.openUrl((String) selectionInfo.internetTags.get(0), true);
                return;
            }
            // A Scripture reference moves the reader window to its verse, with verse 0 meaning
            // verse 1; errors there are dropped.
            if (selectionInfo.bibleRefTags.size() != 0)
            {
                Version target2 = new Version();
                target2.parse((String) selectionInfo.bibleRefTags.get(0));
                try
                {
                    this.panel.readerWindow.showReference(target2.book, target2.chapter, target2.verse == 0 ? 1 : target2.verse, null, null);
                }
                catch (Exception ex)
                {
                }
            }
            // Same G/H handling as the tooltip. With no tags, a word such as h7225 under the
            // pointer becomes H7225 and is put into the lookup field when mouse lookup is on. The
            // word is cut with the current entry's delimiters.
            if (!(selectionInfo.hasAnyTag()))
            {
                DatabaseInfo entry = this.panel.moduleView.getCurrentEntry();
                if (entry != null)
                {
                    String delims = ((ModuleBase) entry).getAllDelims();
                    String word = getWordAt(this.panel.getDocument(), selectionInfo.selectionStart, delims);
                    if (!(SwingHelper.isBlank(word)))
                    {
                        boolean okToLookup = false;
                        String parsedSN;
                        if (word.toUpperCase().startsWith("G"))
                        {
                            int sn = SwingHelper.parseInt(word.substring(1));
                            if (sn != 0)
                            {
                                parsedSN = new StringBuilder().append("G").append(sn).toString();
                                word = parsedSN;
                                okToLookup = true;
                            }
                        }
                        else if (word.toUpperCase().startsWith("H"))
                        {
                            int sn = SwingHelper.parseInt(word.substring(1));
                            if (sn != 0)
                            {
                                parsedSN = new StringBuilder().append("H").append(sn).toString();
                                word = parsedSN;
                                okToLookup = true;
                            }
                        }
                        if ((okToLookup) && (this.panel.moduleView.mouseLookupOn))
                        {
                            this.panel.moduleView.showDictionaryTab();
                            this.panel.moduleView.lookupField.setText(word);
                            return;
                        }
                    }
                }
            }
            return;
        }
        catch (Exception ex)
        {
            SwingHelper.instance.logException(ex);
        }
    }
}
