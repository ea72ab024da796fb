/*
 * Turns verses from up to four Bible modules into HTML table markup, and builds the paging links
 * and the row set of verses to show. setContext must run first, because setColumns passes its host
 * and search context to each VerseWriter. setColumns then fixes the columns, their width and the
 * separator flag that renderRow and loadVerses read. renderRow either places all columns side by
 * side in one table row or stacks each column in its own full-width row.
 */
package unnamed;

import java.awt.Color;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import app.ui.BatchStyledDocument;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

/**
 * Renders the verses of up to four Bible modules as HTML table rows.
 */
public final class VerseTableRenderer {
	/**
	 * The Bible shown in the first column.
	 */
	public SwordBible firstColumn;

	/**
	 * The Bible shown in the second column.
	 */
	public SwordBible secondColumn;

	/**
	 * The Bible shown in the third column.
	 */
	public SwordBible thirdColumn;

	/**
	 * The Bible shown in the fourth column.
	 */
	public SwordBible fourthColumn;

	/**
	 * The writer that renders the first column.
	 */
	public VerseWriter firstCell;

	/**
	 * The writer that renders the second column.
	 */
	public VerseWriter secondCell;

	/**
	 * The writer that renders the third column.
	 */
	public VerseWriter thirdCell;

	/**
	 * The writer that renders the fourth column.
	 */
	public VerseWriter fourthCell;

	/**
	 * Width of each column in percent.
	 */
	String columnWidthPercent = "";

	/**
	 * Set to "1" when more than one column is shown.
	 */
	String separatorVisible = "0";

	/**
	 * Display mode; 2 places the columns side by side.
	 */
	int columnCount = 2;

	/**
	 * Search context passed to the verse writers.
	 */
	private BibleSearch displayContext;

	/**
	 * MainFrame object.
	 */
	MainFrame host;

	/**
	 * Sets the host frame and the search context.
	 */
	public final void setContext(MainFrame host, BibleSearch displayContext)
    {
		this.host=host;
		this.displayContext = displayContext;
		this.columnCount = host.getCompareMode();
	}

	/**
	 * Based on the supplied module names, sets the columns and cells.
	 */
	public final void setColumns(String firstModuleName, String secondModuleName, String thirdModuleName, String fourthModuleName)
    {
		// A blank first name keeps the previous first column and writer rather than clearing them,
		// while blank names for the other three columns set them to null.
		if (!SwingHelper.isBlank(firstModuleName))
        {
			firstColumn = BibleSession.instance.getBibleByName(firstModuleName);
			firstCell = new VerseWriter(host, firstColumn, displayContext);
			firstCell.showStrongNumbers = host.strongNumbersShown;
			firstCell.showMorphology = host.morphTagsShown;
		}

		columnWidthPercent = "";
		separatorVisible = "0";
		// The count starts at 1 for the first column whether or not its name was blank, and each
		// further non-blank name adds one. It therefore stays between 1 and 4, so one of the width
		// branches below always matches.
		int columnCountTemp = 1;

		if (!SwingHelper.isBlank(secondModuleName))
        {
			secondColumn = BibleSession.instance.getBibleByName(secondModuleName);
			secondCell = new VerseWriter(host, secondColumn, displayContext);
			secondCell.showStrongNumbers = host.strongNumbersShown;
			secondCell.showMorphology = host.morphTagsShown;
			secondCell.showCrossReferences = false;
			columnCountTemp++;
		}
        else
        {
			secondColumn = null;
			secondCell = null;
		}

		if (!SwingHelper.isBlank(thirdModuleName))
        {
			thirdColumn = BibleSession.instance.getBibleByName(thirdModuleName);
			thirdCell = new VerseWriter(host, thirdColumn, displayContext);
			thirdCell.showStrongNumbers = host.strongNumbersShown;
			thirdCell.showMorphology = host.morphTagsShown;
			thirdCell.showCrossReferences = false;
			columnCountTemp++;
		}
        else
        {
			thirdColumn = null;
			thirdCell = null;
		}

		if (!SwingHelper.isBlank(fourthModuleName))
        {
			fourthColumn = BibleSession.instance.getBibleByName(fourthModuleName);
			fourthCell = new VerseWriter(host, fourthColumn, displayContext);
			fourthCell.showStrongNumbers = host.strongNumbersShown;
			fourthCell.showMorphology = host.morphTagsShown;
			fourthCell.showCrossReferences = false;
			columnCountTemp++;
		}
        else
        {
			fourthColumn = null;
			fourthCell = null;
		}

		// Example: with the first, second and fourth names set and the third blank, the count is
		// 3, so each column is 33 percent wide and separatorVisible becomes 1.
		if (columnCountTemp == 1)
			columnWidthPercent = "100";
		else if (columnCountTemp == 2)
			columnWidthPercent = "50";
		else if (columnCountTemp == 3)
			columnWidthPercent = "33";
		else if (columnCountTemp == 4)
			columnWidthPercent = "25";

		if (columnCountTemp > 1)
			separatorVisible = "1";
	}

	/**
	 * Builds the HTML table markup of one verse for all columns. If the first row number is -1, the row of the
	 * first column is looked up from the book, chapter and verse.
	 */
	public final StringBuilder renderRow(int firstRowNumber, int book, int chapter, int verse, boolean highlightVerse)
    {
		StringBuilder epaage = new StringBuilder();
		int rowNum = 0;

		String alignStr = "left";
		// firstCell must already be set by setColumns; Hebrew modules are aligned to the right,
		// all others to the left.
		if (firstCell.verseSource.isHebrew()) alignStr = "right";

		// In side-by-side mode the row stays open after the first cell so the other columns join
		// it; otherwise the first column gets its own full-width row, which is closed below.
		if (columnCount == 2)
        {
			epaage.append("<tr>");
			epaage.append("<td width="+ this.columnWidthPercent +"% align=\"" + alignStr + "\" valign=\"top\">");
        }
        else
        {
			epaage.append("<tr>");
			epaage.append("<td width=100% align=\"" + alignStr + "\" valign=\"top\">");
		}

		host.showText(firstColumn);
		if (columnCount != 2)
			firstCell.showRefInBrackets = true;

		// A row number of -1 asks for a lookup; if the first column has no such verse, the cell is
		// still opened and closed but left empty. Only the first column can be highlighted; the
		// others are written with highlighting off.
		if (firstRowNumber == -1)
			rowNum = firstColumn.findRow(book, chapter, verse);
		else
			rowNum = firstRowNumber;

		if (rowNum != -1)
        {
			firstCell.writeVerse(false, rowNum, highlightVerse);
			epaage.append(firstCell.output);
		}

		if (columnCount == 2)
			epaage.append("</td>");
        else
        {
			epaage.append("</td>");
			epaage.append("</tr>");
		}

		for (int i = 2; i <= 4; i++)
        {
			SwordBible currentBible = null;
			VerseWriter currentCell = null;

			if (i == 2)
            {
				currentBible = secondColumn;
				currentCell = secondCell;
			}
            else if (i == 3)
            {
				currentBible = thirdColumn;
				currentCell = thirdCell;
			}
            else if (i == 4)
            {
				currentBible = fourthColumn;
				currentCell = fourthCell;
			}

			if (currentBible != null)
            {
				alignStr = "left";
				if (currentBible.isHebrew()) alignStr = "right";

				if (columnCount == 2)
					epaage.append("<td width=" + this.columnWidthPercent +"% align=\"" + alignStr + "\" valign=\"top\">");
                else
					currentCell.showRefInBrackets = true;

				// Other columns are always looked up by book, chapter and verse. When the verse is
				// missing, side-by-side mode still writes an empty cell so the columns stay
				// aligned, while stacked mode writes no row at all for that column.
				int theRow = currentBible.findRow(book, chapter, verse);
				if (theRow != -1)
                {
					if (columnCount != 2)
                    {
						epaage.append("<tr>");
						epaage.append("<td width=100% align=\"" + alignStr + "\" valign=\"top\">");
					}

					host.showText(currentBible);
					currentCell.writeVerse(false, theRow, false);
					epaage.append(currentCell.output);
				}

				if (columnCount == 2)
					epaage.append("</td>");
                else if (theRow != -1)
                {
					epaage.append("</td>");
					epaage.append("</tr>");
				}
			}
		}

		// Stacked mode ends with a rule row only when at least one column besides the first is
		// set, which separates this verse from the next.
		if (columnCount == 2)
			epaage.append("</tr>\n");
        else if ((secondColumn != null) || (thirdColumn != null) || (fourthColumn != null))
        {
			epaage.append("<tr>\n");
			epaage.append("<td height=\"10\">");
			epaage.append("<hr>");
			epaage.append("</td>");
			epaage.append("</tr>\n");
		}

		return epaage;
	}

	/**
	 * Closes the verse table and builds the paging links (row range, previous, page numbers, next).
	 * When paintTransToolbar is set, the same text is also added to the document.
	 */
	public final StringBuilder buildNavigation(boolean paintTransToolbar, BatchStyledDocument document, int rowCount, int rowLimit, int rowOffset)
    {
		StringBuilder epage = new StringBuilder();
		epage.append("</table>");
		epage.append("<hr>");
		epage.append("<br>");

		// When paintTransToolbar is set, the document gets the same text and style as the markup,
		// with startParagraph in place of each br and plain spaces in place of the non-breaking
		// spaces.
		if (paintTransToolbar)
			document.startParagraph(host.defaultStyle);

		// The shared transliteration style is cloned before each change, so setting colours or
		// link attributes never alters host.transliterationStyle itself.
		SimpleAttributeSet aset = (SimpleAttributeSet) host.transliterationStyle.clone();
		StyleConstants.setForeground(aset, Color.BLACK);

		// Example: 45 rows with a limit of 20 and an offset of 20 give 21-40 / 45; at offset 40,
		// Math.min caps the end at 45, giving 41-45 / 45.
		String linkTxt = (rowOffset + 1) + "-" + Math.min(rowOffset + rowLimit, rowCount) + " / " + rowCount + " "
		                 + SwingHelper.instance.translate("row(s)") + ":";
		VerseWriter.writeRun(epage, "<i>" + linkTxt + "</i>", aset, null, false, true, true, true);

		if (paintTransToolbar)
			document.addText(linkTxt, aset);
		epage.append("<br>");

		if (paintTransToolbar)
			document.startParagraph(host.defaultStyle);
		aset = (SimpleAttributeSet) host.transliterationStyle.clone();

		// Previous is gray on the first page; on any other page it is blue and carries the
		// attribute PREVIOUS set to Y.
		if (rowOffset == 0)
			StyleConstants.setForeground(aset, Color.GRAY);
        else
        {
			StyleConstants.setForeground(aset, Color.BLUE);
			aset.addAttribute("PREVIOUS", "Y");
		}

		linkTxt = "<< " + SwingHelper.instance.translate("Previous");
		VerseWriter.writeRun(epage, linkTxt, aset, null, true, true, true, true);

		if (paintTransToolbar)
			document.addText(linkTxt, aset);
		epage.append(" &nbsp;&nbsp;&nbsp; ");

		if (paintTransToolbar)
			document.addText("      ", aset);
		int maxNum = 0;
		// Each page number stands for the offset (page - 1) * rowLimit: 45 rows with a limit of 20
		// give ceil(2.25) = 3 pages, at offsets 0, 20 and 40. The page whose offset equals
		// rowOffset is gray; the others are blue and carry their offset in the NEXT attribute.
		int fullPageCount = (int) Math.ceil((double) rowCount / (double) rowLimit);

		for (int page = 1; page <= fullPageCount; page++)
        {
			maxNum = (page - 1) * rowLimit;
			aset = (SimpleAttributeSet) host.transliterationStyle.clone();

			if (maxNum != rowOffset)
            {
				StyleConstants.setForeground(aset, Color.BLUE);
				aset.addAttribute("NEXT", "" + maxNum);
            }
            else
				StyleConstants.setForeground(aset, Color.GRAY);

			linkTxt = " " + page + " ";
			VerseWriter.writeRun(epage, linkTxt, aset, null, false, true, true, true);

			if (paintTransToolbar)
				document.addText(linkTxt, aset);
		}

		epage.append(" &nbsp;&nbsp;&nbsp; ");

		if (paintTransToolbar)
			document.addText("      ", aset);
		aset = (SimpleAttributeSet) host.transliterationStyle.clone();

		// After the loop maxNum holds the last page's offset, so Next is gray only on the last
		// page. With no rows, no page numbers are written, maxNum stays 0 and Next is gray at
		// offset 0.
		if (rowOffset == maxNum)
			StyleConstants.setForeground(aset, Color.GRAY);
        else
        {
			StyleConstants.setForeground(aset, Color.BLUE);
			aset.addAttribute("NEXT", "Y");
		}

		linkTxt = SwingHelper.instance.translate("Next") + " >>";
		VerseWriter.writeRun(epage, linkTxt, aset, null, true, true, true, true);

		if (paintTransToolbar)
			document.addText(linkTxt, aset);

		epage.append("<br>");

		if (paintTransToolbar)
			document.startParagraph(host.defaultStyle);

		return epage;
	}

	/**
	 * Builds a row set with the verses of the given chapter from the first column. In chapter mode, empty rows
	 * are appended for verses that only the other columns have.
	 */
	public final SqlRowSet loadVerses(int book, int chapter, int verseNumber)
    {
		// The columns match the order in which rows below are filled: ROWID is the row index in
		// the first column's data table, and TEXT is left empty.
		SqlRowSet entities = new SqlRowSet();
		entities.addSimpleColumn("BOOK", "BOOK", Integer.class);
		entities.addSimpleColumn("CHAPTER", "CHAPTER", Integer.class);
		entities.addSimpleColumn("VERSE", "VERSE", Integer.class);
		entities.addSimpleColumn("TEXT", "TEXT", String.class);
		entities.addSimpleColumn("ROWID", "ROWID", Integer.class);
		entities.addSimpleColumn("BIBLETYPE", "BIBLETYPE", String.class);

		int maximumVerseNum1 = 0;
		int maximumVerseNum2 = 0;
		int maximumVerseNum3 = 0;
		int maximumVerseNum4 = 0;

		// Each set column's verse count for the chapter is read up front; the first column must be
		// set, since it is used below without a check.
		if (firstColumn != null)
			maximumVerseNum1 = firstColumn.getChapterRowCount(book, chapter);
		if (secondColumn != null)
			maximumVerseNum2 = secondColumn.getChapterRowCount(book, chapter);
		if (thirdColumn != null)
			maximumVerseNum3 = thirdColumn.getChapterRowCount(book, chapter);
		if (fourthColumn != null)
			maximumVerseNum4 = fourthColumn.getChapterRowCount(book, chapter);

		int myRow = firstColumn.findVerseRow(book, chapter);
		int rowCount = firstColumn.getEntryCount();
		// A verse past the end of the first column's chapter is clamped to its last verse; for
		// example, verse 40 in a 31-verse chapter becomes 31.
		if (verseNumber > maximumVerseNum1)
			verseNumber = maximumVerseNum1;

		for (int i = myRow; i < rowCount; i++)
        {
			int refBook = firstColumn.dataTable.getIntegerValue(i, "BOOK");
			int refChapter = firstColumn.dataTable.getIntegerValue(i, "CHAPTER");
			int refVerse = firstColumn.dataTable.getIntegerValue(i, "VERSE");

			// Chapter mode takes every verse of the chapter; otherwise only the requested verse is
			// taken and no padding rows are added.
			if ((book == refBook) && (chapter == refChapter) && (host.chapterMode || (verseNumber == refVerse)))
            {
				ObjectStack justEntity = new ObjectStack(6);

				justEntity.add(new Integer(refBook));
				justEntity.add(new Integer(refChapter));
				justEntity.add(new Integer(refVerse));
				justEntity.add("");
				justEntity.add(new Integer(i));
				justEntity.add(firstColumn.getBibleType());
				entities.addRow(justEntity);
			}

			// The scan starts at the row from findVerseRow and breaks at the first row past the
			// chapter, which relies on the rows being ordered by book and then by chapter.
			if ((refBook > book) || ((refBook == book) && (refChapter > chapter)))
				break;
		}

		if (!host.chapterMode)
			return entities;

		for (int i = 2; i <= 4; i++)
        {
			SwordBible theBible = null;
			int maximumVerseNum = 0;
			if (i == 2)
            {
				theBible = secondColumn;
				maximumVerseNum = maximumVerseNum2;
			}
            else if (i == 3)
            {
				theBible = thirdColumn;
				maximumVerseNum = maximumVerseNum3;
			}
            else if (i == 4)
            {
				theBible = fourthColumn;
				maximumVerseNum = maximumVerseNum4;
			}

			if (theBible != null)
            {
				// Padding rows have null ROWID and BIBLETYPE and stand for verses the first column
				// lacks. maximumVerseNum1 is raised after each column, so later columns only add
				// verses beyond the largest count so far. With counts 30, 32, 31 and 34, the
				// second column adds 31 and 32, the third adds nothing, and the fourth adds 33 and
				// 34.
				if (maximumVerseNum1 < maximumVerseNum)
                {
					for (int j = maximumVerseNum1 + 1; j <= maximumVerseNum; j++)
                    {
						ObjectStack stack = new ObjectStack(6);
						stack.add(new Integer(book));
						stack.add(new Integer(chapter));
						stack.add(new Integer(j));
						stack.add("");
						stack.add(null);
						stack.add(null);
						entities.addRow(stack);
					}

					maximumVerseNum1 = maximumVerseNum;
				}
			}
		}

		return entities;
	}
}
