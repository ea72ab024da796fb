/*
 * Supplies list entries from a search-result row set, building each entry's display text on first
 * request and caching it in the row's TEXT column so later requests read it back. In verse mode
 * the text is a reference followed by the verse text; otherwise it is a dictionary entry rendered
 * to single-line HTML.
 */
package unnamed;

import app.ui.SqlRowSet;
import app.ui.SwingHelper;

import javax.swing.AbstractListModel;

/**
	<code>ListModel</code> implementation over the rows
		of a search result.
*/
public final class VerseListModel extends AbstractListModel
{
	public SqlRowSet results = null;
	public boolean verseMode = true;
	
	public VerseListModel(SqlRowSet rs, boolean verseMode)
	{
	}
	
	/**
		Initialize each element.
	*/
	public final void loadElement(int index)
	{
		// In verse mode, when TEXT is empty, this formats the reference from BOOK, CHAPTER and
		// VERSE and appends the text for ROWID from the Bible named in BIBLETYPE; if that Bible is
		// unknown or the lookup throws, the bare reference is cached.
		if(verseMode)		
		{				
			String cached;
			if((cached = 
				results.getStringValue(index, "TEXT")) 
				== null)
			{
				Integer book = 
				results.getIntegerValue(index, "BOOK");
				Integer chapter = 
					results.getIntegerValue(
						index, "CHAPTER");
				Integer verse = 
					results.getIntegerValue(
						index, "VERSE");
				Integer rowid = 
					results.getIntegerValue(
						index, "ROWID");
				String BIBLETYPE = 
					results.getStringValue(
						index, "BIBLETYPE");		
				String verseRef = 
					BibleSession.instance.formatReference(
						book.intValue(), 
						chapter.intValue(), 
						verse.intValue());	
				try
				{
					SwordBible schemeDB;
					if((schemeDB = 
						BibleSession.instance.getBibleByName(
							BIBLETYPE)) 
						!= null)
					{
						verseRef += " " +
							schemeDB.getTextRange(
								rowid.intValue(), 
								-1);
					}
				}
				catch(Exception ex)
				{
					SwingHelper.printDeveloperStack(ex);
				}
				results.setValueAt(
					verseRef, index, "TEXT");
			}
		}
		else
		{
			String cached;
			if((cached = results.getStringValue(index, "TEXT")) 
				== null)
			{
				// Dictionary mode starts from the row id as text, replaced by the writer's output
				// when the dictionary is found; newlines and br tags become spaces and NOBR keeps
				// the entry on one line.
				Integer rowid = 
					results.getIntegerValue(index, "ROWID");
				String DICTTYPE = 
					results.getStringValue(index, "DICTTYPE");		
				
				String result = "" + rowid.intValue();			
				try
				{					
					String schemeName = 
						DICTTYPE;
					DatabaseInfo schemeDB;
					if((schemeDB = 
						BibleSession.instance.getDictionary(schemeName)) != null)
					{
						VerseWriter2 vw = 
							new VerseWriter2(
								BibleSession.mainFrame.mainView.dictionaryPanel, 
								schemeDB, null);
						BibleSession.mainFrame.mainView.dictionaryPanel.controller.applyStyles(schemeDB, 0);
						// Entries are written without secondary text.
						vw.showSecondaryText = false;
						vw.writeVerse(false, rowid.intValue(), 100);
						result = vw.output.toString();
					}
				}
				catch(Exception ex) 
				{ SwingHelper.printDeveloperStack(ex); }
			
				// Adjust for an HTML presentation.
				result = SwingHelper.replaceAll(
					result, "\n", " ");
				result = SwingHelper.replaceAll(
					result, "<br>", " ");
				result = 
					"<html><body><NOBR>" + result + "</NOBR></body></html>";

				results.setValueAt(
					result, index, "TEXT");
			}
		}
	}
	/**
		Generate the element at an index.
	*/
	public final Object getElementAt(int index)
	{
		// With no row set the model is empty: size 0 and empty elements.
		if(results == null)
			return "";	
			
		loadElement(index);
		
		String str = 
			results.getStringValue(index, "TEXT");
		String alias = str, duplicate = str;
		return str;
	}
	/**
		Retrieve the size of the model.
	*/
	public final int getSize()
	{
		if(results == null)
			return 0;
		else
			return results.getRowCount2();
	}
	/**
		Move the result cursor to the element
			at another index.
	*/
	public final void moveCursor(int index)
	{
		results.getRow(index);
	}
}
