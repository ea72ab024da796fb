/*
 * Renders a chapter around a verse, or a page of search-result rows, into the main frame's text
 * pane. It writes either directly into a batched styled document or, when a compare mode is
 * active, as an HTML table with one column per selected translation. displayVerse resolves the
 * translation and position, and returns early on an unchanged position or a missing book. It then
 * picks or builds the destination document and walks the result rows through a VerseTableRenderer,
 * which writes styled verses itself or returns HTML fragments gathered in a buffer. Finally it
 * installs a newly built document and updates history, status, scroll and buttons.
 */
package unnamed;

import app.ui.BatchStyledDocument;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;

/**
    Renders one complete verse, 
    chapter, or range into the workspace.
*/
public final class VerseDisplayer 
{
	/**
	 * Frame whose text pane, tabs, translation boxes and status label are read and updated on each
	 * display; the two singletons are cached from their static instances at construction.
	 */
	MainFrame pane;
	SwingHelper utils;
	BibleSession manager;
	
	public VerseDisplayer(MainFrame pane)
	{
		this.pane = pane;
		utils = SwingHelper.instance;
		manager = BibleSession.instance;
	}	
	
	/**
	 * Shows a verse either by navigation, where rows is null and the chapter rows are loaded
	 * around book, chapter and verse, or from given rows, which turns navigation off. rowCount is
	 * the first row index written and startRow, when above zero, the number of rows per page; for
	 * example rowCount 20 and startRow 10 write rows 20 to 29 and then a navigation block.
	 */
	public final void displayVerse(
		int book, int chapter, int verse,
		String bibleName, BibleSearch searchInfo,
		SqlRowSet rows, int startRow, int rowCount) throws BadLocationException
	{		
		SqlRowSet searchResults = rows;
		boolean displayMode = true;
		boolean navigationEnabled = true;
		if(searchResults != null)
			navigationEnabled = false;
			
		pane.navigationEnabled = navigationEnabled;
		pane.selectionStart = startRow;
		// A negative start row is clamped to 0 before being stored as the pane's selection end and
		// used as the loop start.
		if(rowCount < 0)
			rowCount = 0;
		pane.selectionEnd = rowCount;
		
		if(navigationEnabled)
		{
			// Without a book there is nothing to navigate to; a verse of 0 or less means the first
			// verse.
			if(book <= 0)
				return;
			if(verse <= 0)
				verse = 1;
		}
		
		// HTML generation if comparing.
		if(pane.getCompareMode() > 0)
		{
			// Any compare mode above zero switches to HTML output, where the columns come from the
			// four translation boxes instead of bibleName.
			displayMode = false;
		}
		
		// A name not among the session's known Bibles is dropped, so in display mode the current
		// Bible's type is used in its place.
		if(bibleName != null && !manager.bibleNames.contains(bibleName))
			bibleName = null;
		SwordBible oldBible = pane.getCurrentBible();
		if(displayMode)
		{
			if(bibleName == null)
				if(oldBible != null)
					bibleName = oldBible.getBibleType();
		}
		
		// Prepare the renderer.
		VerseTableRenderer renderer;
		renderer = new VerseTableRenderer();
		renderer.setContext(pane, searchInfo);
		
		// Prepare the page content.
		renderer.setColumns(
			displayMode ? bibleName : (String)pane.primaryTranslationBox.getSelectedItem(), 
			displayMode ? null : (String)pane.secondaryTranslationBox.getSelectedItem(), 
			displayMode ? null : (String)pane.thirdTranslationBox.getSelectedItem(), 
			displayMode ? null : (String)pane.fourthTranslationBox.getSelectedItem());
		// With no usable first column the pane is emptied and the document's i18n property set to
		// false before returning.
		if(renderer.firstColumn == null)
		{
			pane.bibleTextPane.clearContent();
			pane.bibleTextPane.getDocument().putProperty("i18n", Boolean.FALSE);
			return;
		}
		
		if(displayMode)
			if(bibleName != null && oldBible != null)
				if(!renderer.firstColumn.getBibleType().equals(oldBible.getBibleType()))
				{
					// The tab listener is disabled only around this selectTab call and re-enabled
					// right after it.
					pane.tabChangeListener.enabled = false;
					pane.selectTab(bibleName);
					pane.tabChangeListener.enabled = true;
				}
		bibleName = renderer.firstColumn.getBibleType();
					
		// Check if the rendered material has changed.
		if(navigationEnabled)
		{
			// The verse is capped at the chapter's row count, so an over-long verse number shows
			// the last verse; the request is skipped when the pane already shows the same position
			// unless forceRefresh was set.
			int lastVerseOfChapter = renderer.firstColumn.getChapterRowCount(book, chapter);
			if(verse > lastVerseOfChapter)
				verse = lastVerseOfChapter;
			Version position = new Version(book, chapter, verse, bibleName, searchInfo);
			if(pane.bibleTextPane.lastVerse.matches(position))
				if(pane.bibleTextPane.forceRefresh == false)
					return;
		}
		// Clearing forceRefresh makes the next identical request return early again.
		pane.bibleTextPane.forceRefresh = false;
		SwingHelper.setTextOrientation(pane.bibleTextPane, renderer.firstColumn.isHebrew());
		
		// Show the tab of the first column.
		if(displayMode)
			pane.selectTab(bibleName);
		
		// Remember the displayed position.
		if(navigationEnabled)
		{	
			// The position is stored only in navigation mode; the search tag is stored in both
			// modes.
			pane.bibleTextPane.lastVerse.book = book;
			pane.bibleTextPane.lastVerse.chapter = chapter;
			pane.bibleTextPane.lastVerse.verse = verse;			
			pane.bibleTextPane.lastVerse.label = bibleName;
		}
		pane.bibleTextPane.lastVerse.tag = searchInfo;
		
		// Check if the module contains any part of the current chapter.
		int chapterRow;
		if(navigationEnabled)
			chapterRow = renderer.firstColumn.findVerseRow(book, chapter);
		else
			chapterRow = -1;
		// When the chapter is not in this module, the message depends on the module's book range,
		// with book 40 as the first one counted as New Testament; for example a module whose first
		// book is 40 gets the New Testament only text.
		if(chapterRow == -1 && navigationEnabled)
		{
			int firstExistingBook = renderer.firstColumn.getFirstBook();
			int lastExistingBook = renderer.firstColumn.getLastBook();
			if(firstExistingBook >= 40)
			{
				pane.bibleTextPane.clearContent();
				pane.bibleTextPane.setText(utils.translate("This translation is a New Testament only."));
				return;
			}
			else
			if(lastExistingBook < 40)
			{
				pane.bibleTextPane.clearContent();
				pane.bibleTextPane.setText(utils.translate("This translation is an Old Testament only."));
				return;
			}
			else
			{
				pane.bibleTextPane.clearContent();
				pane.bibleTextPane.setText(utils.translate("This version does not contain this verse."));
				return;
			}
		}

		pane.showText(renderer.firstColumn);
		SimpleAttributeSet attrs = pane.defaultStyle;
		
		// Build a document to write into.
		BatchStyledDocument wysiwygDest = null;
		HTMLDocument htmlDest = null;
		boolean sourceRequiresConstruct = false;
		// An existing document of the needed type is reused; otherwise a new one is built, and
		// sourceRequiresConstruct makes the end of the method install it together with a matching
		// editor kit.
		if(displayMode)
		{
			if(pane.bibleTextPane.getDocument() instanceof BatchStyledDocument)
				wysiwygDest = (BatchStyledDocument)pane.bibleTextPane.getDocument();
			else
			{
				wysiwygDest = new BatchStyledDocument();
				sourceRequiresConstruct = true;
			}
		}
		else
		{
			if(pane.bibleTextPane.getDocument() instanceof HTMLDocument)
				htmlDest = (HTMLDocument)pane.bibleTextPane.getDocument();
			else
			{
				htmlDest = new HTMLDocument();
				sourceRequiresConstruct = true;
			}
		}
		if(displayMode)
		{
			try
			{
				// The reused styled document is emptied first; the batch then collects insertions
				// until flushBatch near the end, and the first paragraph gets a space above of -5.
				wysiwygDest.remove(0, wysiwygDest.getLength());
			}
			catch(BadLocationException ex) { ex.printStackTrace(); }
			wysiwygDest.beginBatch(2000);
			{				
				SimpleAttributeSet mas = (SimpleAttributeSet)attrs.copyAttributes();
				StyleConstants.setSpaceAbove(mas, -5.0f);
				wysiwygDest.insertString(0, "", null);
				wysiwygDest.startParagraph(mas);
			}
		}

		// Set rendering properties.
		if(displayMode)
		{
			BatchStyledDocument writableDest = wysiwygDest;								
			VerseTableRenderer rtr = renderer;
			// Each existing cell writes into the same destination document.
			if(rtr.firstCell != null)
				rtr.firstCell.settings = writableDest;
			if(rtr.secondCell != null)
				rtr.secondCell.settings = writableDest;
			if(rtr.thirdCell != null)
				rtr.thirdCell.settings = writableDest;
			if(rtr.fourthCell != null)
				rtr.fourthCell.settings = writableDest;
		}
		renderer.firstCell.lineBreakAttrs = attrs;
			
		// Set up the loop that writes verses to the workspace.
		StringBuilder htmlBuffer = new StringBuilder();

		// Load the verses into memory.
		if(searchResults == null && navigationEnabled)
			searchResults = renderer.loadVerses(book, chapter, verse);
		pane.searchResults = searchResults;
		
		// Prepare HTML header for tables.
		if(displayMode == false)
		{
			VerseTableRenderer rtr = renderer;
			StringBuilder html = new StringBuilder();
			{
				html.append("<body>");
				// With exactly two columns a header row of translation names is added, in bold at
				// the host's verse-number font size plus 2 when that style exists, else the
				// dictionary panel's default font size plus 2; other column counts get the table
				// with no header row.
				if(rtr.columnCount == 2)
				{
					html.append("<table border=\"" + rtr.separatorVisible + "\" cellpadding=\"3\">");
					int HEADING_SIZE_INCREASE2 = 2;
					int size = StyleConstants.getFontSize(
						BibleSession.mainFrame.mainView.dictionaryPanel.defaultAttributes)
							+ HEADING_SIZE_INCREASE2;
					if(rtr.host != null)
						if(rtr.host.verseNumberStyle != null)
							size = StyleConstants.getFontSize(
								rtr.host.verseNumberStyle)
							+ HEADING_SIZE_INCREASE2;
					String labelStart = "<b><font style=\"font-size: "
						+ size + "pt" + "\">";
					String labelEnd = "</font></b>";
					html.append("<tr>");
					if(rtr.firstColumn != null)
					{
						html.append("<td width=" + rtr.columnWidthPercent + "% align=\"center\" valign=\"top\">");
						html.append(labelStart + rtr.firstColumn.getBibleType() + labelEnd);
						html.append("</td>");
					}
					if(rtr.secondColumn != null)
					{
						html.append("<td width=" + rtr.columnWidthPercent + "% align=\"center\" valign=\"top\">");
						html.append(labelStart + rtr.secondColumn.getBibleType() + labelEnd);
						html.append("</td>");
					}
					if(rtr.thirdColumn != null)
					{
						html.append("<td width=" + rtr.columnWidthPercent + "% align=\"center\" valign=\"top\">");
						html.append(labelStart + rtr.thirdColumn.getBibleType() + labelEnd);
						html.append("</td>");
					}
					if(rtr.fourthColumn != null)
					{
						html.append("<td width=" + rtr.columnWidthPercent + "% align=\"center\" valign=\"top\">");
						html.append(labelStart + rtr.fourthColumn.getBibleType() + labelEnd);
						html.append("</td>");
					}
					html.append("</tr>\n");
				}
				else
				{
					html.append("<table border=\"" + rtr.separatorVisible + "\" cellpadding=\"3\">");								
				}
			}
			htmlBuffer.append(html.toString());
		}

		pane.bibleTextPane.currentVerseIndex = 0;
		
		// Stays true while the table has not been closed by the navigation.
		boolean open = true; 
		
		// Column indexes in the result rows.
		int BOOK_index = searchResults.indexOfColumn("BOOK");
		int CHAPTER_index = searchResults.indexOfColumn("CHAPTER");
		int VERSE_index = searchResults.indexOfColumn("VERSE");
		int ROWID_index = searchResults.indexOfColumn("ROWID");
		int BIBLETYPE_index = searchResults.indexOfColumn("BIBLETYPE");
		// Walks rows from rowCount to the end unless paging stops it; the column indexes are
		// looked up once before the loop.
		for(int x=rowCount; x<searchResults.getRowCount2(); x++)
		{
			int BOOK = searchResults.getIntegerCell(x, BOOK_index);
			int CHAPTER = searchResults.getIntegerCell(x, CHAPTER_index);
			int VERSE = searchResults.getIntegerCell(x, VERSE_index);
		
			Integer iROWID = null;
			// A row id is used only when the rows carry one and, if they name a Bible, only when
			// it is the first column's Bible; otherwise ROWID stays -1.
			if(ROWID_index != -1)
			{
				iROWID = searchResults.getIntegerCell(x, ROWID_index);
				if(BIBLETYPE_index != -1)
				{
					String rowBibleName = searchResults.getStringCell(x, BIBLETYPE_index);
					
					// Check if the Bible is different.
					if(!renderer.firstColumn.getBibleType().equals(rowBibleName))
						iROWID = null;
				}
			}
			int ROWID = -1;
			if(iROWID != null)
				ROWID = iROWID;
			
			boolean highlight = false;
			// The requested verse is highlighted and its row index kept for selection and
			// scrolling.
			if(BOOK == book && CHAPTER == chapter && VERSE == verse)
			{
				highlight = true;
				pane.bibleTextPane.currentVerseIndex = x;
			}
		
			// Perform the render, as wysiwyg or html as appropriate.
			if(displayMode)
			{
				// Display mode looks the row up by reference when no row id came with it, and
				// skips the verse if the module has no such row; HTML mode passes -1 on to
				// renderRow.
				if(ROWID == -1)
					ROWID = renderer.firstColumn.findRow(BOOK, CHAPTER, VERSE);
				if(ROWID != -1)
					renderer.firstCell.writeVerse(displayMode, ROWID, highlight);
			}
			else
			{
				String html = renderer.renderRow(ROWID, BOOK, CHAPTER, VERSE, highlight).toString();
				htmlBuffer.append(html);
			}
		
			// Check if the loop should break.
			if(startRow > 0)
				if(x - rowCount >= startRow - 1 || x == (searchResults.getRowCount2() - 1))
				{
					// Paging stops after startRow rows or at the last row, and the navigation
					// block is written into the document or appended to the HTML buffer.
					open = false;
					if(displayMode)
						renderer.buildNavigation(
							displayMode, wysiwygDest, searchResults.getRowCount2(), startRow, rowCount);
					else
						htmlBuffer.append(
							renderer.buildNavigation(
								displayMode, wysiwygDest, searchResults.getRowCount2(), startRow, rowCount));
					break;
				}
		}
		
		if(displayMode == false)
		{
			String html2 = "";
			// The closing table tag is added only when paging did not stop the loop; the body tag
			// is closed in either case.
			if(open == true)
				html2 += "</table>";
				html2 += "</body>";
			htmlBuffer.append(html2);
		}

		if(displayMode)
		{
			{
				// Flushing ends the batch begun before the loop; a space is then inserted before
				// the final character of a non-empty document.
				wysiwygDest.addLineBreak();
				wysiwygDest.flushBatch();
				if(wysiwygDest.getLength() > 0)
					wysiwygDest.insertString(wysiwygDest.getLength() - 1, " ", null);
			}
			// Only a newly built document needs its editor kit and document installed; in HTML
			// mode the text is set after that, so it goes into the installed document.
			if(sourceRequiresConstruct)
			{
				StyledEditorKit rtfEditor = new StyledEditorKit();
				pane.bibleTextPane.setEditorKit(rtfEditor);
				pane.bibleTextPane.setDocument(wysiwygDest);
			}
		}			
		else
		{
			if(sourceRequiresConstruct)
			{
				ImageEditorKit htmlEditor = new ImageEditorKit(pane.bibleTextPane);
				pane.bibleTextPane.setEditorKit(htmlEditor);
				pane.bibleTextPane.setDocument(htmlDest);
			}
			String html = htmlBuffer.toString();
			pane.bibleTextPane.setText(html);
		}
		
		pane.bibleTextPane.loadModuleSpans(bibleName);
		pane.bibleTextPane.pushHistory(pane.bibleTextPane.lastVerse);
		pane.updateDisplayModeButton();
		
		// Search-result display selects the highlighted row; navigation instead shows the
		// formatted reference of the stored position in the status label.
		if(navigationEnabled == false)
			pane.bibleTextPane.selectVerse(
				pane.bibleTextPane.currentVerseIndex, true);
		else
		{
			String address = manager.formatReference(
				pane.bibleTextPane.lastVerse.book,
				pane.bibleTextPane.lastVerse.chapter,
				pane.bibleTextPane.lastVerse.verse,
				true, "");
			pane.statusLabel.setText(" " + address);
		}
		
		// Configure scroll.
		if(pane.bibleTextPane.currentVerseIndex != -1)
			pane.scrollToVerse(pane.bibleTextPane.currentVerseIndex);
			
		if(pane != null && pane.searchPanel != null)
			pane.searchPanel.updateButtons();
	
		pane.updateReferenceButtons();		
	}
}
