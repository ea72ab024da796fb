/*
 * Gathers text highlights for a selection from up to three optional databases, turns highlight
 * records into Swing text attributes, and trims or splits stored highlights when a range is
 * cleared. It also plays a queue of passages as audio clips. The static databases are shared by
 * every instance and come from the setters; a null database just skips its part of the work.
 * Playback runs as a chain: playCurrent takes the head of queue, looks up its timing in an audio
 * index database, picks an mp3 file by book and chapter, and opens it. When the player reports
 * STOPPED with value -1, onResult calls playCurrent again for the next passage.
 */
package unnamed;

import java.awt.Color;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

/**
 * Registered as the listener of each Mp3Player created in openFile, so it receives onUpdate,
 * onResult and onStatus for the clip that is playing.
 */
public class VerseAudioPlayer implements ProgressListener {
	/**
	 * Verse-level items joined to their properties; queried by loadHighlights only while it is
	 * non-null.
	 */
	private static Dictionary itemDatabase = null;
	/**
	 * Position-level highlights in the item_highlight table; used by loadHighlights when
	 * onlyHighlights is set, and by removeHighlights.
	 */
	private static Dictionary highlightDatabase = null;
	private static Dictionary commentaryDatabase = null;

	/**
	 * Name of the file last opened; openFile compares it with a new request to decide whether to
	 * resume instead of reopening.
	 */
	private String fileName;
	private File audioFile;
	/**
	 * After openFile, mp3Player and playerEngine refer to the same object; close clears only
	 * mp3Player, and isOpen and isStopped test only mp3Player.
	 */
	private Mp3Player mp3Player;
	private Player playerEngine;
	/**
	 * Item index last reported by onUpdate; a different index triggers a new entry in
	 * positionIndexes and positionTimes.
	 */
	public int currentItemIndex;
	public long elapsedMillis;
	/**
	 * Parallel stacks: entry k of positionIndexes is the item index reached at the time in entry k
	 * of positionTimes. Both are recreated for each newly opened file.
	 */
	ObjectStack positionIndexes;
	ObjectStack positionTimes;
	/**
	 * Audio index database, opened lazily by the first playCurrent call and kept after that.
	 */
	Dictionary audioDatabase;
	boolean playbackFailed;
	/** Passages (PassageMark) still to play. */
	ObjectStack queue = new ObjectStack();
	/** The frame whose status label shows the playing time, if any. */
	Mp3ExportFrame frame;

	/**
	 * Returns TextMarkers for items selectionStart..selectionEnd. Verse markers are built with -1
	 * in their three position arguments and keep book, chapter and verse in startIndex, endIndex
	 * and tagIndex, the fields isHighlightInRange compares. Each verse or commentary row can yield
	 * up to two markers, one per highlight slot. A slot counts only if its type is positive and
	 * its value is not blank. Position highlights carry module item id, pos and pos_end instead.
	 */
	public static ObjectStack loadHighlights(ModuleBase module, int selectionStart, int selectionEnd, int verseEnd, boolean onlyVerses, boolean onlyHighlights) {
		ObjectStack result = new ObjectStack();
		Version startVerse;
		Version endVerse;
		String strSql;
		
		// A non-positive end means a single item, e.g. (12, 0) becomes 12..12.
		if (selectionEnd <= 0) {
			selectionEnd = selectionStart;
		}
		
		// Verse and commentary lookups need verse keys, so they run only for SwordBible modules
		// and a real selection start.
		if( (onlyVerses) && (module instanceof unnamed.SwordBible) ) {
			if ( (itemDatabase!=null) && (selectionStart!=-1) ) {
				Dictionary db = itemDatabase;
				// Book and chapter come from the start verse alone; only the verse numbers of
				// start and end bound the range.
				startVerse = ((unnamed.SwordBible)module).getVerseKey(selectionStart);
				endVerse = ((unnamed.SwordBible)module).getVerseKey(selectionEnd);
				int moduleId = db.findModuleId(module.getModuleKey(), false);

				strSql = "SELECT item_verse.item_id, item_verse.book, item_verse.chapter, item_verse.verse, item_verse.verse_end,";
					strSql += " property.highlight_type1, property.highlight_value1, property.highlight_type2, property.highlight_value2 ";
				strSql += " FROM item_verse, item_property, property ";
				ObjectStack parameters = new ObjectStack().pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(3).pushChain(1).pushChain(3);
				strSql += " WHERE item_verse.book = "+startVerse.book;
				strSql += " and item_verse.chapter = "+startVerse.chapter;
				strSql += " and item_verse.verse >= "+startVerse.verse;
				strSql += " and item_verse.verse <= "+endVerse.verse;
				// Rows stored with module_id -1 are returned for every module.
				strSql += " and (item_verse.module_id = -1 or item_verse.module_id = "+moduleId+")";
				strSql += " and item_verse.is_internal = 0";
				strSql += " and item_verse.item_id = item_property.item_id and item_property.property_id = property.id ";
				
				SqlRowSet rowSet = db.query(strSql);
				for(int i=0;i<rowSet.getRowCount2();i++) {
					Integer highlightType;
					String highlightValue;
					if ( ((highlightType=rowSet.getIntegerValue(i, "highlight_type1"))!=null) && (highlightType>0) && (!SwingHelper.isBlank((highlightValue=rowSet.getStringValue(i, "highlight_value1")))) ) {
						int itemId = rowSet.getIntegerValue(i, "item_id");
						TextMarker item = new TextMarker(db.getModuleKey(), itemId, -1, -1, -1, highlightType, highlightValue);
						item.startIndex = rowSet.getIntegerValue(i, "book");
						item.endIndex = rowSet.getIntegerValue(i, "chapter");
						item.tagIndex = rowSet.getIntegerValue(i, "verse");
						result.add(item);						
					}
					if ( ((highlightType=rowSet.getIntegerValue(i, "highlight_type2"))!=null) && (highlightType>0) && (!SwingHelper.isBlank((highlightValue=rowSet.getStringValue(i, "highlight_value2")))) ) {
						int itemId = rowSet.getIntegerValue(i, "item_id");
						TextMarker item = new TextMarker(db.getModuleKey(), itemId, -1, -1, -1, highlightType, highlightValue);
						item.startIndex = rowSet.getIntegerValue(i, "book");
						item.endIndex = rowSet.getIntegerValue(i, "chapter");
						item.tagIndex = rowSet.getIntegerValue(i, "verse");
						result.add(item);						
					}
				}
			}
			
			// Same query shape as the item lookup, but commentary rows have no module or
			// is_internal filter.
			if ( (commentaryDatabase!=null) && (selectionStart!=-1) ) {
				Dictionary db = commentaryDatabase;
				startVerse = ((unnamed.SwordBible)module).getVerseKey(selectionStart);
				endVerse = ((unnamed.SwordBible)module).getVerseKey(selectionEnd);

				strSql = "SELECT commentary.item_id, commentary.book, commentary.chapter, commentary.verse, commentary.verse_end,";
					strSql += " property.highlight_type1, property.highlight_value1, property.highlight_type2, property.highlight_value2 ";
				strSql += " FROM commentary, item_property, property ";
				ObjectStack parameters = new ObjectStack().pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(3).pushChain(1).pushChain(3);
				strSql += " WHERE commentary.book = "+startVerse.book;
				strSql += " and commentary.chapter = "+startVerse.chapter;
				strSql += " and commentary.verse >= "+startVerse.verse;
				strSql += " and commentary.verse <= "+endVerse.verse;
				strSql += " and commentary.item_id = item_property.item_id and item_property.property_id = property.id ";
				
				SqlRowSet rowSet = db.query(strSql);
				for(int i=0;i<rowSet.getRowCount2();i++) {
					Integer highlightType;
					String highlightValue;
					if ( ((highlightType=rowSet.getIntegerValue(i, "highlight_type1"))!=null) && (highlightType>0) && (!SwingHelper.isBlank((highlightValue=rowSet.getStringValue(i, "highlight_value1")))) ) {
						int itemId = rowSet.getIntegerValue(i, "item_id");
						TextMarker item = new TextMarker(db.getModuleKey(), itemId, -1, -1, -1, highlightType, highlightValue);
						item.startIndex = rowSet.getIntegerValue(i, "book");
						item.endIndex = rowSet.getIntegerValue(i, "chapter");
						item.tagIndex = rowSet.getIntegerValue(i, "verse");
						result.add(item);						
					}
					if ( ((highlightType=rowSet.getIntegerValue(i, "highlight_type2"))!=null) && (highlightType>0) && (!SwingHelper.isBlank((highlightValue=rowSet.getStringValue(i, "highlight_value2")))) ) {
						int itemId = rowSet.getIntegerValue(i, "item_id");
						TextMarker item = new TextMarker(db.getModuleKey(), itemId, -1, -1, -1, highlightType, highlightValue);
						item.startIndex = rowSet.getIntegerValue(i, "book");
						item.endIndex = rowSet.getIntegerValue(i, "chapter");
						item.tagIndex = rowSet.getIntegerValue(i, "verse");
						result.add(item);						
					}
				}
			}
		}

		// Position highlights are matched by module id and module item id, independent of
		// onlyVerses.
		if( (onlyHighlights) && (highlightDatabase!=null) ) {
			Dictionary db = highlightDatabase;
			int moduleId = db.findModuleId(module.getModuleKey(), false);

			strSql = "SELECT item_id, module_item_id, pos, pos_end, highlight_type, highlight_value ";
			strSql += " FROM item_highlight ";
			ObjectStack parameters = new ObjectStack().pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(3);
			strSql += " WHERE module_id = "+moduleId;
			// One item uses a single-value comparison; otherwise the item range is inclusive on
			// both ends.
			if (selectionStart == selectionEnd) {
				strSql += " and module_item_id == "+selectionStart;
			} else {
				strSql += " and module_item_id >= "+selectionStart;
				strSql += " and module_item_id <= "+selectionEnd;
			}
			SqlRowSet rowSet = db.query(strSql);
			for(int i=0;i<rowSet.getRowCount2();i++) {
				int itemId = rowSet.getIntegerValue(i, "item_id");
				TextMarker item = new TextMarker(db.getModuleKey(), itemId, rowSet.getIntegerValue(i, "module_item_id"), rowSet.getIntegerValue(i, "pos"), rowSet.getIntegerValue(i, "pos_end"), rowSet.getIntegerValue(i, "highlight_type"), rowSet.getStringValue(i, "highlight_value"));
				result.add(item);
			}
		}
		
		return result;
	}
	
	public static void setItemDatabase(Dictionary db) {
		itemDatabase = db;
	}
	
	public static Dictionary getItemDatabase() {
		return itemDatabase;
	}
	
	public static void setHighlightDatabase(Dictionary db) {
		highlightDatabase = db;
	}
	
	public static Dictionary getHighlightDatabase() {
		return highlightDatabase;
	}

	public static void setCommentaryDatabase(Dictionary db) {
		commentaryDatabase = db;
	}

	
	
	/**
	 * Decides whether marker hi applies to a verse and overlaps the selection startPos..endPos.
	 * Verse-level markers (startOffset -1) must match book, chapter and verse; others must have
	 * startOffset equal to pos. Overlap is found by clamping the highlight to the selection.
	 * Example: highlight 10..20 with selection 15..30 clamps to 15..20 and is in range; with
	 * selection 21..30 it clamps to 21..20 and is not.
	 */
	public static boolean isHighlightInRange(TextMarker hi, int pos, int book, int chapter, int verse, int startPos, int endPos) {
		boolean flagExtractVerse = false;
		boolean result = false;
		
		if (hi.startOffset == -1 ) {
			if ( (hi.startIndex == book) && (hi.endIndex == chapter) && (hi.tagIndex == verse) ) {
				flagExtractVerse = true;
			}
		} else {
			if (hi.startOffset == pos) {
				flagExtractVerse = true;
			}
		}

		if (flagExtractVerse) {
			TextMarker highlight = hi;
			int selectionStart = startPos;
			int selectionEnd = endPos;

			// A startPos of -1 marks a highlight covering the whole verse, so it matches any
			// selection inside that verse.
			if ( (highlight.startPos == -1) && (highlight.startPos == -1) ) {
				result = true;	
			} else {
				int highlightStart = highlight.startPos;
				int highlightEnd = highlight.endPos;
				if (highlightStart < selectionStart) {
					highlightStart = selectionStart;
				}
				if (highlightEnd > selectionEnd) {
					highlightEnd = selectionEnd;
				}

				if (highlightStart<=highlightEnd) {
					result = true;
				}
			}
		}
		
		return result;
	}

	/**
	 * Wraps one type/value pair in a temporary marker so the same switch in applyHighlights builds
	 * the style.
	 */
	public static SimpleAttributeSet createHighlightStyle(SimpleAttributeSet sas, int highlightType, String highlightValue) {
		TextMarker item = new TextMarker(null, -1, -1, -1, -1, highlightType, highlightValue);
		ObjectStack tmp = new ObjectStack(1);
		tmp.add(item);

		return applyHighlights(sas, tmp);
	}

	/**
	 * Works on a copy of sas, so the caller's set is left as it was; a null sas starts from an
	 * empty set. Markers are applied in list order, so a later marker of the same type overrides
	 * an earlier one.
	 */
	public static SimpleAttributeSet applyHighlights(SimpleAttributeSet sas, ObjectStack highlights) {
		SimpleAttributeSet result = null;
		if (sas!=null) {
			result = (SimpleAttributeSet)sas.copyAttributes();
		}
		if (result==null) {
			result = new SimpleAttributeSet();
		}
		
		TextMarker item;
		for(int i=0;i<highlights.size();i++) {
			item = (TextMarker)highlights.get(i);
			// 1: background, 2: foreground, 3: bold, 4: italic, 5: underline
			if (item.flags == 1) {
				Color c;
				// A value that does not parse as a color falls back to a white background.
				if ((c=SwingHelper.parseColor(item.value))==null) {c = Color.WHITE;}

				StyleConstants.setBackground(result, c);
			} else if (item.flags == 2) {
				Color c;
				// A value that does not parse as a color falls back to black text.
				if ((c=SwingHelper.parseColor(item.value))==null) {c = Color.BLACK;}
				
				StyleConstants.setForeground(result, c);
			} else if (item.flags == 3) {
				// Boolean.valueOf gives true only for "true" in any letter case; any other value,
				// null included, turns the style off.
				StyleConstants.setBold(result, Boolean.valueOf(item.value));
			} else if (item.flags == 4) {
				StyleConstants.setItalic(result, Boolean.valueOf(item.value));
			} else if (item.flags == 5) {
				StyleConstants.setUnderline(result, Boolean.valueOf(item.value));
			}
		}
		
		return result;
	}
	
	/**
	 * Clears highlightType from startPos..endPos of one module item. Each stored highlight that
	 * overlaps that range is deleted if fully covered, trimmed if it sticks out on one side, or
	 * split if it spans the range on both sides. Example with stored 10..20: clearing 5..25
	 * deletes it, 15..25 leaves 10..14, 5..14 leaves 15..20, and 13..16 leaves 10..12 plus a new
	 * 17..20.
	 */
	public static void removeHighlights(ModuleBase module, int moduleItemId, int highlightType, int startPos, int endPos) {
		if (highlightDatabase!=null) {
			Dictionary db = highlightDatabase;
			int moduleId = db.findModuleId(module.getModuleKey(), false);

			String strSql = "SELECT id, item_id, pos, pos_end, highlight_value ";
			strSql += " FROM item_highlight ";
			ObjectStack parameters = new ObjectStack().pushChain(1).pushChain(1).pushChain(1).pushChain(1).pushChain(3);

			strSql += " WHERE module_id = "+moduleId;
			strSql += " and module_item_id = "+moduleItemId;
			strSql += " and highlight_type = "+highlightType;
			SqlRowSet rowSet = db.query(strSql);
			for(int i=0;i<rowSet.getRowCount2();i++) {
				int id = rowSet.getIntegerValue(i, "id");
				int itemId = rowSet.getIntegerValue(i, "item_id");
				String highlightValue = rowSet.getStringValue(i, "highlight_value");
				int tmpPos = rowSet.getIntegerValue(i, "pos");
				int tmpPosEnd = rowSet.getIntegerValue(i, "pos_end");
				// The clamped values only test for overlap; the stored positions are read again
				// before deciding what to change.
				if (tmpPos < startPos) {
					tmpPos = startPos;
				}
				if (tmpPosEnd > endPos) {
					tmpPosEnd = endPos;
				}

				if (tmpPos<=tmpPosEnd) {
					tmpPos = rowSet.getIntegerValue(i, "pos");
					tmpPosEnd = rowSet.getIntegerValue(i, "pos_end");
					if ( (tmpPos >= startPos) && (tmpPosEnd <= endPos) ) {
						db.deleteItemHighlight(id);
					} else if ( ((tmpPos >= startPos) && (tmpPosEnd > endPos)) || ((tmpPos < startPos) && (tmpPosEnd <= endPos)) ) {
						// Starts inside the cleared range, so the piece after it is kept;
						// otherwise the piece before it is kept.
						if ( (tmpPos >= startPos) && (tmpPosEnd > endPos) ) {
							tmpPos = endPos + 1;
						} else {
							tmpPosEnd = startPos - 1;
						}
						db.execSql("UPDATE item_highlight set pos="+tmpPos+", pos_end="+tmpPosEnd+" WHERE id="+id);
					} else {
						// the removed range lies inside the highlight: keep the part before it and add the part after it
						db.execSql("UPDATE item_highlight set pos="+tmpPos+", pos_end="+(startPos - 1)+" WHERE id="+id);
						// The new row keeps the original item id, type and value, and runs from
						// just after the cleared range to the original end.
						db.addItemHighlight(itemId, 0, moduleId, moduleItemId, endPos + 1, rowSet.getIntegerValue(i, "pos_end"), highlightType, highlightValue);
					}
				}
			}
		}
	}
	
	/**
	 * Stores the color as a string in the user properties, under a fixed key per color role.
	 */
	public static void saveBackgroundColor(Color fontColor) {
		String value = SwingHelper.colorToString(fontColor);
		BibleSession.instance.userProps.setProperty("HIGHLIGTH_LAST_BACKGROUD_COLOR", value);
	}

	public static void saveForegroundColor(Color fontColor) {
		String value = SwingHelper.colorToString(fontColor);
		BibleSession.instance.userProps.setProperty("HIGHLIGTH_LAST_FOREGROUD_COLOR", value);
	}
	
	/**
	 * Always requests a fresh open rather than a plain reopen.
	 */
	public void open(String filename, long bytesToSkip, long millisecondsToSkip, long startMilliseconds, long endMilliseconds) {
		openFile(filename, bytesToSkip, millisecondsToSkip, startMilliseconds, endMilliseconds, false);
	}
	
	/**
	 * A request for the open file while the player is in state 1 resumes it. Otherwise the old
	 * player is closed and a new Mp3Player is created, registered with this listener, positioned
	 * and played. The clip stops at endMilliseconds. Only WrappedException is caught and shown;
	 * other exceptions propagate to the caller.
	 */
	public void openFile(String filename, long bytesToSkip, long millisecondsToSkip, long startMilliseconds, long endMilliseconds, boolean justReopen) {
		boolean sameFile = false;
		if (filename == null) {
			return;			
		}

		if ((mp3Player!=null) && this.fileName.equals(filename)) {
			if (mp3Player.getState() == 1) {
				sameFile = true;
			}
		}

		if (sameFile) {
			try {
				mp3Player.resume();
			} catch(Exception e) {
				SwingHelper.instance.showException(e);
			}
			return;
		}
		// Stops any previous player before its reference is replaced, so two clips never play
		// through this object at once.
		close();

		onStatus("filename: "+filename+"   bytesToSkip: "+bytesToSkip+"   millisecondsToSkip: "+millisecondsToSkip+"   startMilliseconds: "+startMilliseconds);
		
		fileName = filename;
		audioFile = new File(fileName);

		mp3Player = new Mp3Player();
		mp3Player.autoClose = false;
		playerEngine = mp3Player;
		mp3Player.addListener(this);

		try {
			playerEngine.open(audioFile);
			
			positionIndexes = new ObjectStack();
			positionTimes = new ObjectStack();
			
			// The skip is capped at the file length and applied only when it lies beyond the bytes
			// the player has already read.
			if (bytesToSkip>audioFile.length()) {bytesToSkip = (int)audioFile.length();}
			if (bytesToSkip - mp3Player.bytesRead > 0) {
				playerEngine.clampValue(bytesToSkip, millisecondsToSkip, startMilliseconds);
				
				if ( mp3Player.getPosition() != bytesToSkip ) {
					// The mismatch is only sent to onStatus, which ignores it, so playback goes on
					// from wherever the player ended up.
					onStatus("   SKIP ERROR: bytesToSkip:"+bytesToSkip+"  current:"+mp3Player.getPosition());
				}
			}
			// Set before play so the clip ends at the passage end instead of the end of the file.
			mp3Player.stopMillis = endMilliseconds;
			playerEngine.play();
			
			playerEngine.setRate(0.85);
			playerEngine.seek(0.0);
		} catch (WrappedException e) {
			SwingHelper.instance.showException(e);
		}
	}

	public void pause() {
		if (mp3Player != null) {
			try {
				mp3Player.pausePlayback();
			} catch (WrappedException e) {
				SwingHelper.instance.showException(e);
			}
		}
	}

	/**
	 * If stop throws, the exception is shown and mp3Player is kept, so isOpen still reports true.
	 */
	public void close() {
		if (mp3Player != null) {
			try {
				mp3Player.stop();
				mp3Player = null;
			} catch (WrappedException e) {
				SwingHelper.instance.showException(e);
			}
		}
	}

	/**
	 * Reports false when there is no player at all; true only for player state 0.
	 */
	public boolean isStopped() {
		boolean result = false;
		if (mp3Player==null) {
			result = false;
		} else {
			if (mp3Player.getState() == 0) {
				result = true;
			} else {
				result = false;
			}
		}
		
		return result;
	}

	/**
	 * True while a player reference exists, even after the clip has finished, since autoClose is
	 * off.
	 */
	public boolean isOpen() {
		boolean result = false;
		if (mp3Player!=null) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Updates the read buttons and reading icons on the main frame and, when it exists, on the
	 * second window too. Called when a clip starts playing and when the queue runs out.
	 */
	public void refreshDisplay() {
		BibleSession.mainFrame.mainView.textPanel.updateReadButton();
		BibleSession.mainFrame.mainView.textPanel.searchPanel.updateStartReadingIcon();
		if (BibleDiscovery.mainWindowHolder!=null) {
			BibleDiscovery.mainWindowHolder.refresh();
			BibleDiscovery.mainWindowHolder.mainFrame.updateReadButton();
			BibleDiscovery.mainWindowHolder.mainFrame.searchPanel.updateStartReadingIcon();
		}
	}
	

	/**
	 * Formats the elapsed time as hh:mm:ss.mmm, e.g. 3723456 ms gives seconds 3723, h 1, m 2, s 3,
	 * ms 456, so "01:02:03.456" once padNumber pads to the given widths. It also stores the latest
	 * time and shows it on the frame, when one is set.
	 */
	public void onUpdate(int index, long elapsedMillis) {
		int seconds		= (int)(elapsedMillis)/1000;
		int h			= seconds/60/60;
		int m			= (seconds-h*60*60)/60;
		int s			= (seconds-h*60*60-m*60);
		String strTime	= SwingHelper.padNumber(h,2)+":"+SwingHelper.padNumber(m,2)+":"+SwingHelper.padNumber(s,2);
		int ms = (int)(elapsedMillis)-seconds*1000;
		strTime			+= "."+SwingHelper.padNumber(ms, 3);

		// Only changes are recorded, so each entry marks when playback first reached a new item
		// index.
		if(index!=currentItemIndex) {
			positionIndexes.add(Integer.valueOf(index));
			positionTimes.add(Long.valueOf(elapsedMillis));
			currentItemIndex = index;
		}
		this.elapsedMillis = elapsedMillis;
		if (frame != null) {
			frame.statusLabel.setText(strTime);
		}
	}

	/**
	 * STOPPED with value -1 moves on to the next queued passage, and PLAYING refreshes the read
	 * buttons; OPENED and other codes are ignored.
	 */
	public void onResult(BasicPlayerEvent event) {
		if (event.getCode() == BasicPlayerEvent.STOPPED) {
			if (event.getValue() == -1) {
				try {
					playCurrent();
				} catch(Exception e) {
					SwingHelper.instance.showException(e);
				}
			}
		} else if (event.getCode() == BasicPlayerEvent.OPENED) {
		} else if (event.getCode() == BasicPlayerEvent.PLAYING) {
			this.refreshDisplay();
		}
	}

	/**
	 * Status messages, including the skip diagnostics from openFile, are discarded.
	 */
	public void onStatus(String status) {
	}

	
	/**
	 * The first call opens the audio index from the databases directory and checks that the
	 * playback library jars exist under ./lib, throwing with a message naming the missing file. It
	 * then takes one passage off queue, finds its timing and file, and plays it. A passage that
	 * lacks any needed value sets playbackFailed, and the next one is tried by recursion, one
	 * level per removed entry. An empty queue refreshes the display and reports failures once. Any
	 * Throwable leaves the method unchecked through sneakyThrow.
	 */
	public void playCurrent() {
		String mp3dir;
		
		try {
			if (audioDatabase == null) {
				final String audioFilename  = BibleSession.getDatabasesDir()+File.separator+"AudioBiblia.audiodb";
				// audioFile serves only as a scratch handle for these existence checks; openFile
				// assigns it again for the clip.
				audioFile = new File(audioFilename);
				if (!audioFile.exists()) {
					throw new Exception("Nem találom a következő fájlt: "+audioFilename);
				}
				audioDatabase = new Dictionary(audioFilename);

				final String mp3spiFilename  = "."+File.separator+"lib"+File.separator+"mp3spi1.9.5.jar";
				audioFile = new File(mp3spiFilename);
				if (!audioFile.exists()) {
					throw new Exception("Nem találom a következő fájlt: "+mp3spiFilename+"\n\nNem került telepítésre! Ez a fájl szükséges az mp3 lejátszáshoz!");
				}

				final String jlFilename  = "."+File.separator+"lib"+File.separator+"jl1.0.1.jar";
				audioFile = new File(jlFilename);
				if (!audioFile.exists()) {
					throw new Exception("Nem találom a következő fájlt: "+jlFilename+"\n\nNem került telepítésre! Ez a fájl szükséges az mp3 lejátszáshoz!");
				}

				final String basicFilename  = "."+File.separator+"lib"+File.separator+"basicplayer3.0.jar";
				audioFile = new File(basicFilename);
				if (!audioFile.exists()) {
					throw new Exception("Nem találom a következő fájlt: "+basicFilename+"\n\nNem került telepítésre! Ez a fájl szükséges az mp3 lejátszáshoz!");
				}

				final String tritonusFilename  = "."+File.separator+"lib"+File.separator+"tritonus_share.jar";
				audioFile = new File(tritonusFilename);
				if (!audioFile.exists()) {
					throw new Exception("Nem találom a következő fájlt: "+tritonusFilename+"\n\nNem került telepítésre! Ez a fájl szükséges az mp3 lejátszáshoz!");
				}
			}

			ObjectStack list = queue;
			if (list.size()==0) {
				this.refreshDisplay();
				if (playbackFailed) {
					SwingHelper.instance.showError("Nem lejátszható verseket (is) találtam!");
				}
				return;
			}

			// The head is removed before the lookup, so a passage that cannot be played is not
			// tried again.
			PassageMark current = (PassageMark)list.get(0);
			Version ref = current.passage;
			list.remove(0);

			Integer bytesToSkip=null, millisecondsToSkip=null, startMilliseconds=null, endMilliseconds=null;

			String resultFile = null;

			// The column order here fixes the cell indexes read below: 0 start, 1 end, 2 bytes to
			// skip, 3 ms to skip.
			String msSql = "SELECT millisec_start, millisec_end, bytes_to_skip, millisec_to_skip FROM ndx WHERE book="+ref.book+" and chapter="+ref.chapter+" and verse="+ref.verse;
			SqlRowSet rowSet = audioDatabase.query(msSql);
			if (rowSet.getRowCount2()>0) {
				startMilliseconds=rowSet.getIntegerCell(0, 0);
				endMilliseconds=rowSet.getIntegerCell(0, 1);
				bytesToSkip=rowSet.getIntegerCell(0, 2);
				millisecondsToSkip=rowSet.getIntegerCell(0, 3);
				// With no stored end, a range ends at its last verse's end; a single verse ends
				// where the next verse starts, e.g. verse 5 ends at the start of verse 6.
				if (endMilliseconds==null) {
					if (ref.endVerse > 0) {
						msSql = "SELECT millisec_end FROM ndx WHERE book="+ref.book+" and chapter="+ref.chapter+" and verse="+ref.endVerse;
						rowSet = audioDatabase.query(msSql);
						if (rowSet.getRowCount2()>0) {
							endMilliseconds=rowSet.getIntegerCell(0, 0);
						}
					} else {
						msSql = "SELECT millisec_start FROM ndx WHERE book="+ref.book+" and chapter="+ref.chapter+" and verse="+(ref.verse+1);
						rowSet = audioDatabase.query(msSql);
						if (rowSet.getRowCount2()>0) {
							endMilliseconds=rowSet.getIntegerCell(0, 0);
						}
					}
				}

			/* Máté */
				final int book = ref.book;
				final int chapter = ref.chapter;
				int intBook = book;
				String resultFile2 = null;
				String result = resultFile2;
				// File names are resolved inside the directory saved under the MP3_DIR user
				// property.
				mp3dir = BibleSession.instance.userProps.getProperty("MP3_DIR");
				
				// Some book numbers are split into files by chapter ranges and others share one
				// file; e.g. book 40, chapter 15 maps to the 12-20 file. Book numbers or chapters
				// outside the listed cases leave result null, so the passage counts as failed.
				if ( (intBook==40) && (chapter>0) && (chapter<=11) ) {
					result = mp3dir+File.separator+"40_Mate_evangeliuma_01_11e.mp3";
				} else if ( (intBook==40) && (chapter>=12) && (chapter<=20) ) {
					result = mp3dir+File.separator+"40_Mate_evangeliuma_12_20v.mp3";
				} else if ( (intBook==40) && (chapter>=21) && (chapter<=28) ) {
					result = mp3dir+File.separator+"40_Mate_evangeliuma_21_28g.mp3";
				
			/* Márk */
				} else if ( (intBook==41) && (chapter>0) && (chapter<=9) ) {
					result = mp3dir+File.separator+"41_Mark_evangeliuma_01_09m.mp3";
				} else if ( (intBook==41) && (chapter>=10) && (chapter<=16) ) {
					result = mp3dir+File.separator+"41_Mark_evangeliuma_10_16a.mp3";
					
				/* Lukács */
				} else if ( (intBook==42) && (chapter>0) && (chapter<=9) ) {
					result = mp3dir+File.separator+"42_Lukacs_evangeliuma_01_09l.mp3";
				} else if ( (intBook==42) && (chapter>=10) && (chapter<=17) ) {
					result = mp3dir+File.separator+"42_Lukacs_evangeliuma_10_17k.mp3";
				} else if ( (intBook==42) && (chapter>=18) && (chapter<=24) ) {
					result = mp3dir+File.separator+"42_Lukacs_evangeliuma_18_24c.mp3";

				/* János */
				} else if ( (intBook==43) && (chapter>0) && (chapter<=9) ) {
					result = mp3dir+File.separator+"43_Janos_evangeliuma_01_09j.mp3";
				} else if ( (intBook==43) && (chapter>=10) && (chapter<=21) ) {
					result = mp3dir+File.separator+"43_Janos_evangeliuma_10_21s.mp3";
					
				/* Apostolok cselekedetei */
				} else if ( (intBook==44) && (chapter>0) && (chapter<=9) ) {
					result = mp3dir+File.separator+"44_Apostolok_cselekedetei_01_09a.mp3";
				} else if ( (intBook==44) && (chapter>=10) && (chapter<=18) ) {
					result = mp3dir+File.separator+"44_Apostolok_cselekedetei_10_18p.mp3";
					} else if ( (intBook==44) && (chapter>=19) && (chapter<=28) ) {
					result = mp3dir+File.separator+"44_Apostolok_cselekedetei_19_28l.mp3";

				/* Római levél */
				} else if (intBook==45) { //  ROM Római levél
					result = mp3dir+File.separator+"45_Roma_level.mp3";
					
				/* Korinthusi levél */
				} else if (intBook==46) { //  1CO Első levél a korinthusiakhoz
					result = mp3dir+File.separator+"46_I_Korinthus_level.mp3";
				} else if (intBook==47) { //  2CO Második levél a korinthusiakhoz
					result = mp3dir+File.separator+"47_II_Korinthus_level.mp3";

				} else if ( (intBook>=48) && (intBook<=50) ) {
					result = mp3dir+File.separator+"48_Galaczia_Efezus_Filippi.mp3";
				} else if ( (intBook>=51) && (intBook<=53) ) {
					result = mp3dir+File.separator+"51_Kolosse_I_II_Thessalonika.mp3";
		/* Timóteus,Títus,Filemon */
				} else if ( (intBook>=54) && (intBook<=57) ) {
					result = mp3dir+File.separator+"54_I_II_Timotheus_Titus_Filemon.mp3";
				} else if (intBook==58) { //  HEB A zsidóhoz írt levél 
					result = mp3dir+File.separator+"58_Zsido_level.mp3";

				} else if ( (intBook==59) || (intBook==62) || (intBook==63) || (intBook==64) ) { // JAM Jakab levele, 1JN-3JN János levelei
					result = mp3dir+File.separator+"59_Jakab_I_II_III_Janos.mp3";
				} else if ( (intBook==65) || (intBook==60) || (intBook==61) ) { //  JUD Júdás levele, 1PE-2PE Péter levelei
					result = mp3dir+File.separator+"65_Judas_I_II_Peter.mp3";

				/* Jelenések */
				} else if ( (intBook==66) && (chapter>0) && (chapter<=11) ) {
					result = mp3dir+File.separator+"66_Jelenesek_konyve_01_11.mp3";
				} else if ( (intBook==66) && (chapter>=12) && (chapter<=22) ) {
					result = mp3dir+File.separator+"66_Jelenesek_konyve_12_22.mp3";
				}
				resultFile = result;
			}
			
			// Playback needs a file, a byte offset, a skip time, a start time and an end time.
			// Without any of them the passage is marked failed and the next one is tried recursively.
			if ( (resultFile!=null) && (bytesToSkip!=null) && (millisecondsToSkip!=null) && (startMilliseconds!=null) && (endMilliseconds!=null) ) {
				// The BackgroundTask for this passage is queued on the Swing event thread before
				// the clip is opened.
				SwingUtilities.invokeLater(new BackgroundTask(this, current, ref));
				open(resultFile, bytesToSkip, millisecondsToSkip, startMilliseconds, endMilliseconds);
				
			} else {
				this.playbackFailed = true;
				playCurrent();
			}
		} catch (Throwable ex) { throw sneakyThrow(ex); }
	}

	
	/**
	 * The cast to T is erased, so any Throwable, checked or not, is rethrown without being
	 * declared. The RuntimeException return type lets callers write "throw sneakyThrow(ex)" so the
	 * compiler accepts the path.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}

}
