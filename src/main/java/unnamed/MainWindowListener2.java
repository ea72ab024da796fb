/*
 * Drives application start-up and shutdown from the main window's events. Opening runs discovery
 * initialisation, shows notices for the current Bible and dictionary entry, and then starts a
 * DiscoveryThread. Closing writes each available update back to the registry store, records the
 * last passage, Bible label, dictionary and note names in the user properties, calls shutdown,
 * asks about saving screen positions and ends the JVM. All other window events are ignored.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class MainWindowListener2 extends WindowAdapter
{
	private BibleDiscovery discovery;
	
	MainWindowListener2(BibleDiscovery discovery)
	{
		this.discovery = discovery;
	}
	
	@Override
	public final void windowOpened(WindowEvent e)
	{
		try
		{
			DiscoveryThread thread;
			
			// Initialisation runs before the panels are asked for their current Bible and entry,
			// and the thread starts only after both notices; an exception at any step skips the
			// rest, thread included.
			discovery.initialize(true);
			
			SwordBible bible = discovery.mainView.textPanel.getCurrentBible();
			discovery.appContext.showNotice(bible);
			
			DatabaseInfo dictionary = discovery.mainView.dictionaryPanel.getCurrentEntry();
			discovery.appContext.showNotice((ModuleBase)dictionary);
			
			(thread = new DiscoveryThread(discovery)).start();
		}
		catch (Exception ex)
		{
			SwingHelper.printDeveloperStack(ex);
		}
	}
	
	@Override
	public final void windowClosing(WindowEvent e)
	{
		try
		{
			// A Throwable from writing back the registrations goes to showException, so saving the
			// passage and module choices below still happens.
			try
			{
				discovery.appContext.pendingUpdates = null;
				
				ObjectStack updates = discovery.appContext.getAvailableUpdates();
				
				for (int i=0; i < updates.size(); i++)
				{
					// Each element is cast to HighlightEntry, and its product name and code are
					// passed to the store.
					HighlightEntry entry = (HighlightEntry)updates.get(i);
					
					discovery.appContext.registry.store.update(entry.productName, entry.productCode);
				}
			}
			catch (Throwable ex)
			{
				discovery.appUi.showException(ex);
			}
			
			// The last shown verse is saved as four separate string properties: book, chapter,
			// verse and Bible label.
			discovery.appContext.userProps.setProperty("LAST_BOOK", new StringBuilder().append(discovery.mainView.textPanel.bibleTextPane.lastVerse.book).toString());
			discovery.appContext.userProps.setProperty("LAST_CHAPTER", new StringBuilder().append(discovery.mainView.textPanel.bibleTextPane.lastVerse.chapter).toString());
			discovery.appContext.userProps.setProperty("LAST_VERSE", new StringBuilder().append(discovery.mainView.textPanel.bibleTextPane.lastVerse.verse).toString());
			discovery.appContext.userProps.setProperty("LAST_BIBLE_TYPE", new StringBuilder().append(discovery.mainView.textPanel.bibleTextPane.lastVerse.label).toString());

			// The dictionary name is saved only when there is a current entry, and the note name
			// only when the bookmarks window exists and has a current entry.
			DatabaseInfo dictionary = discovery.mainView.dictionaryPanel.getCurrentEntry();
			if (dictionary != null)
			discovery.appContext.userProps.setProperty("LAST_DICT_TYPE", new StringBuilder().append(dictionary.getName()).toString());
			
			DatabaseInfo note;
			if (BibleDiscovery.bookmarksWindow != null && (note = BibleDiscovery.bookmarksWindow.notePanel.getCurrentEntry()) != null)
			{
				discovery.appContext.userProps.setProperty("LAST_NOTE_TYPE", new StringBuilder().append(note.getName()).toString());
				
				BibleDiscovery.bookmarksWindow.notePanel.contentPane.lowerCaseSelection();
			}
			
			// All of the properties above are set before shutdown is called.
			discovery.appContext.shutdown();
			
			// Language files are saved only when isVisibleNow reports false.
			if (!discovery.isVisibleNow())
			discovery.appContext.saveLanguageFiles();
		}
		catch (Exception ex)
		{
			SwingHelper.printDeveloperStack(ex);
		}
		
		// The question is asked outside the outer try, so it still comes after a failure above;
		// only a return value of 0 leads to saving, and a failed save is ignored.
		if (discovery.appContext.showConfirmDialogFor("", discovery.appUi.translate("Would you like to save screen positions before exit?"), "QUESTION_SAVE_SCREEN_POSITIONS", true, true, discovery) == 0)
		try
		{
			discovery.saveScreenPositions(false);
		}
		catch (Exception ex) { }

		// The process exits whatever the answer or any earlier failure.
		System.exit(0);
	}

	@Override
	public final void windowClosed(WindowEvent e)
	{
	}
	
	@Override
	public final void windowIconified(WindowEvent e)
	{
	}

	@Override
	public final void windowDeiconified(WindowEvent e)
	{
	}

	@Override
	public final void windowActivated(WindowEvent e)
	{
	}

	@Override
	public final void windowDeactivated(WindowEvent e)
	{
	}
	
	@Override
	public final void windowStateChanged(WindowEvent e)
	{
	}
	
	@Override
	public final void windowGainedFocus(WindowEvent e)
	{
	}

	@Override
	public final void windowLostFocus(WindowEvent e)
	{
	}
}
