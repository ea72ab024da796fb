/*
 * Scans a directory, optionally recursively, for .mp3 and .wav files, works out a book and chapter
 * number for each, and stores the pairs as detail rows of one audio Bible record. importFiles
 * first calls collectFiles to fill the shared audioFiles list, then counts naming traits across
 * all files to pick a parsing scheme. Each file is then mapped through the descriptor's filename
 * patterns or through one of two name-parsing schemes. Duplicates and unparsable names are logged
 * to the settings dialog and missing books are reported as ranges. Any error asks the user before
 * the database is written in one transaction, and the settings' aborted flag is polled throughout.
 */
package unnamed;

import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class AudioFileImporter
{
	// ---------------------------------------------------------------------------------------------------------

	private AudioBibleImportDialog settings;
	private SwingHelper utils;
	private BibleSession app;

	/**
	 * Set by importFiles before collectFiles runs, because the recursive walk reads this field
	 * instead of taking a parameter.
	 */
	private boolean recursive;

	/**
	 * Rebuilt on every importFiles call, so files from an earlier run never carry over.
	 */
	private ObjectStack audioFiles;


	// ---------------------------------------------------------------------------------------------------------

	public AudioFileImporter(AudioBibleImportDialog settings)
	{
		this.settings = settings;

		utils = SwingHelper.instance;

		app = BibleSession.instance;
	}


	public final boolean importFiles(boolean useDescriptor, boolean recursive)
	{
		this.recursive = recursive;

		boolean result = true;

		File directory = new File (settings.directoryPath);

		audioFiles = new ObjectStack(1000);

		collectFiles(directory);


		// determine, if the name of the audio files begins with book numbers
		int countErrors     = 0;
		// countBooks counts names with a nonzero leading number, countChapters names starting with
		// uppercase A or B, and countUnderscore names containing three underscores. A scheme is
		// chosen only when its count exceeds 90% of all files.
		int countBooks      = 0;
		int countChapters   = 0;
		int countUnderscore = 0;
		int min = 0;
		int max = 0;
		for (int i = 0; i < audioFiles.size(); i++)
		{
			File file = (File)audioFiles.get(i);
			String fileName = file.getName();
			String filename = fileName.toLowerCase();
			String actualName = filename;
			actualName = SwingHelper.replaceAll(actualName, ".mp3", "");
			actualName = SwingHelper.replaceAll(actualName, ".wav", "");

			int number = parseLeadingNumber(actualName);

			if (number != 0)
			{
				countBooks++;

				// Zero means unset for min and max, which works because only nonzero numbers reach
				// this point.
				if (min == 0 || number < min)
					min = number;

				if (max == 0 || number > max)
					max = number;
			}

			// Tests the original-case name, so a lowercase a or b prefix is not counted.
			if (fileName.startsWith("A") || fileName.startsWith("B"))
				countChapters++;

			if (actualName.indexOf("___") != -1)
				countUnderscore++;
		}

		// Clamping matters for the later min == 1 && max == 27 test, which shifts numbering so 1
		// becomes book 40.
		if (min > 66) min = 66;
		if (max > 66) max = 66;


		ObjectStack bookList = new ObjectStack();
		ObjectStack chapterList = new ObjectStack();
		ObjectStack fileList = new ObjectStack();
		ObjectStack pathList = new ObjectStack();

		AudioTrack track = null;
		if (useDescriptor)
			track = app.getAudio(settings.selectedDescriptor);

		for (int i = 0; i < audioFiles.size(); i++)
		{
			if (settings.aborted) return false;

			// get file properties (name, path)
			File file = (File)audioFiles.get(i);
			String filepath = file.getPath();
			String fileName = file.getName();
			String filename = fileName.toLowerCase();
			String version = filename;
			version = SwingHelper.replaceAll(version, ".mp3", "");
			version = SwingHelper.replaceAll(version, ".wav", "");
			// Applied before any scheme so that both spellings parse alike.
			version = SwingHelper.replaceAll(version, "mtt", "mt");


			int book = 0;
			int chapter = 0;

			if (useDescriptor)
			{
				// determine book and chapter number using the descriptors
				for (int k = 0; k < track.fileStore.getRowCount2(); k++)
				{
					String filenamePattern = track.fileStore.getStringValue(k, "FILENAME");

					// Every row whose FILENAME regex matches the original-case name adds its pair
					// unless the key is already present. chapter keeps the last matching row's
					// value, so 0 here means no row matched.
					Pattern p = Pattern.compile(filenamePattern);

					boolean ok = SwingHelper.matchesPattern(p, fileName);

					if (ok)
					{
						int descBook = track.fileStore.getIntegerValue(k, "BOOK");
						chapter = track.fileStore.getIntegerValue(k, "CHAPTER");

						String key = descBook + "/" + chapter;

						if (!fileList.contains(key))
						{
							bookList.add(descBook);
							chapterList.add(chapter);
							fileList.add(key);
							pathList.add(filepath);
						}
					}
				}

				if (chapter == 0)
				{
					settings.logMessage("ERROR!  " +
							utils.translate("Chapter cannot be determined:") + "   " + "file: " + fileName);

					countErrors++;
				}

				// Skips the name parsing and the duplicate check below; descriptor duplicates are
				// silently dropped by the key test instead.
				continue;
			}



			if (countChapters == countUnderscore && countChapters > audioFiles.size()*0.9)
			{
				// Example "B01___Mt01.mp3" becomes version "b01___mt01": characters 1 to 3 give 1,
				// plus 39 for B gives 40, and the first digit run from index 4 on gives chapter 1.
				if (version.length() > 4 && (fileName.startsWith("A") || fileName.startsWith("B")))
				{
					String b21 = version.substring(1, 3);

					boolean nt = fileName.startsWith("B");

					book = SwingHelper.parseInt(b21);
					if (nt) book = book + 39;

					String chapter_str = "";
					for (int pos = 4; pos < version.length(); pos++)
					{
						char chapterChar = version.charAt(pos);

						if (chapterChar >= '0' && chapterChar <= '9')
						{
							chapter_str = chapter_str + chapterChar;
						}
						else if (!"".equals(chapter_str))
							break;
					}

					chapter = SwingHelper.parseInt(chapter_str);
				}
			}
			else
			{
				// Strips trailing digits into the chapter. For example "43_john_03" gives chapter
				// 3 and leaves "43 john " once underscores and dashes become spaces.
				String chapter_str = "";

				for (int pos = version.length()-1; pos >= 0; pos--)
				{
					char chapterChar = version.charAt(pos);

					if (chapterChar >= '0' && chapterChar <= '9')
					{
							chapter_str = chapterChar + chapter_str;

							version = version.substring(0, pos);
					}
					else
						break;

				}


				chapter = SwingHelper.parseInt(chapter_str);


				version = SwingHelper.replaceAll(version, "_", " ");
				version = SwingHelper.replaceAll(version, "-", " ");



				// leading digits, the rest after them, the leading digits without the last one
				// and the last leading digit followed by the rest
				String tt = "";
				String bs = version;
				String prefix = "";
				String cs = version;

				// Continuing the example, tt is "43", bs " john ", prefix "4" and cs "3 john ", so
				// both a two-digit and a one-digit leading book number are tried.
				if (countBooks > audioFiles.size()*0.9)
				{
					for (int pos = 0; pos < version.length(); pos++)
					{
						char c = version.charAt(pos);

						if (c >= '0' && c <= '9')
						{
							tt = tt + c;
							bs = version.substring(pos+1);
						}
						else
							break;
					}

					if (tt.length() > 1)
					{
						prefix = tt.substring(0, tt.length()-1);
						cs = tt.substring(tt.length()-1) + bs;
					}
				}


				int OTbook = 0;
				int NTbook = 0;
				if (countBooks > audioFiles.size()*0.9)
				{
					OTbook = SwingHelper.parseInt(prefix);
					if (OTbook <= 0 || OTbook > 66) OTbook = 0;

					NTbook = SwingHelper.parseInt(tt);
					if (NTbook <= 0 || NTbook > 66) NTbook = 0;

					// When leading numbers run exactly 1 to 27, they are taken as counted from
					// book 40.
					if (NTbook != 0 && countBooks > audioFiles.size()*0.9 && min == 1 && max == 27)
						NTbook = NTbook + 39;

					if (OTbook != 0 && countBooks > audioFiles.size()*0.9 && min == 1 && max == 27)
						OTbook = OTbook + 39;
				}


				Version v1 = new Version();
				v1.parseFirst(bs, true);

				Version v2 = new Version();
				v2.parseFirst(cs, true);


				book = 0;

				// A leading number is trusted first only when Version parsing of bs or cs yields
				// the same book. Otherwise the parsed book from bs, then cs, is used, and the raw
				// NTbook value comes last.
				if (NTbook != 0 && NTbook == v1.book)
					book = NTbook;
				else if (NTbook != 0 && NTbook == v2.book)
					book = NTbook;
				else if (OTbook != 0 && OTbook == v1.book)
					book = OTbook;
				else if (OTbook != 0 && OTbook == v2.book)
					book = OTbook;

				if (book == 0)
					book = v1.book;

				if (book == 0)
					book = v2.book;

				if (book == 0)
					book = NTbook;



				if (chapter == 0)
				{
					// Only these book numbers default a missing chapter to 1.
					if (book == 31 || book == 57 || book == 63 || book == 64 || book == 65)
						chapter = 1;
				}

			}



			if (book != 0 && chapter != 0)
			{
				// Linear scan, so the first file for a pair is kept; later ones are logged with
				// the kept file's bare name, cut after the last backslash or slash.
				boolean inserted = false;
				for (int k = 0; k < bookList.size(); k++)
				{
					int oldBook = (Integer)bookList.get(k);
					int oldChapter = (Integer)chapterList.get(k);
					String oldFile = (String)pathList.get(k);

					if (book == oldBook && chapter == oldChapter)
					{
						inserted = true;

						int p = oldFile.lastIndexOf("\\");

						if (p == -1) p = oldFile.lastIndexOf("/");

						if (p != -1)
							oldFile = oldFile.substring(p + 1);

						settings.logMessage("ERROR!  " +
							utils.translate("The following book, chapter appeared twice:") + "   " + "book:" + book +
								"  " + "chapter:" + chapter + "   " + "file: " + fileName + "    last file: " + oldFile);

						countErrors++;

						break;
					}
				}

				if (!inserted)
				{
					bookList.add(book);
					chapterList.add(chapter);
					fileList.add(book + "/" + chapter);
					pathList.add(filepath);
				}
			}


			// A missing chapter is reported in preference to a missing book, so each file adds at
			// most one error here.
			if (chapter == 0)
			{
				settings.logMessage("ERROR!  " +
						utils.translate("Chapter cannot be determined:") + "   " + "file: " + fileName);

				countErrors++;
			}
			else if (book == 0)
			{
				settings.logMessage("ERROR!  " +
						utils.translate("Book cannot be determined:") + "   " + "file: " + fileName);

				countErrors++;
			}
		}

		if (settings.aborted)
			return false;



		// Builds ranges of absent books. For example, with books 5, 6, 7 and 10 absent, book 8
		// flushes "5 - 7" and book 11 flushes "10" alone.
		int firstMissingBook = 0;
		int lastMissingBook = 0;
		String missing = "";

		for (int book = 1; book <= 66; book++)
		{
			boolean mayBeLast = false;

			if (!bookList.contains(book))
			{
				if (firstMissingBook == 0)
					firstMissingBook = book;
				else
				{
					if (lastMissingBook == 0)
						lastMissingBook = book;
					else if (book == lastMissingBook+1)
						lastMissingBook = book;
					else
						mayBeLast = true;
				}
			}
			else
				mayBeLast = true;

			if (mayBeLast && firstMissingBook != 0)
			{
				if (!SwingHelper.isBlank(missing))
					missing = missing + "\n";

				if (lastMissingBook == 0)
					lastMissingBook = firstMissingBook;


				if (firstMissingBook == lastMissingBook)
					missing = missing + "  " + app.getBookNameFormatted(firstMissingBook, true, true);
				else
					missing = missing+ "  " + app.getBookNameFormatted(firstMissingBook, true, true)
							    + " - " + app.getBookNameFormatted(lastMissingBook, true, true);


				firstMissingBook = 0;
				lastMissingBook = 0;
			}
		}

		// Flushes a range still open after book 66.
		if (firstMissingBook != 0)
		{
			if (!SwingHelper.isBlank(missing))
				missing = missing + "\n";

			if (lastMissingBook == 0)
				lastMissingBook = firstMissingBook;

			if (firstMissingBook == lastMissingBook)
				missing = missing + "  " + app.getBookNameFormatted(firstMissingBook, true, true);
			else
				missing = missing+ "  " + app.getBookNameFormatted(firstMissingBook, true, true)
							    + " - " + app.getBookNameFormatted(lastMissingBook, true, true);
		}

		if (!SwingHelper.isBlank(missing))
			settings.logMessage("\nWARNING!  Missed books:\n" + missing);

		if (settings.aborted) return false;


		if (countErrors != 0)
		{
			String continueQuestion =
					utils.translate("An error occurred while importing data.") + "\n\n" +
					"Do you want to continue?";

			int answer = utils.showConfirm("", continueQuestion);

			// Anything but YES stops before the database is touched.
			if (answer != JOptionPane.YES_OPTION)
				return false;
		}


		try
		{
			// Without a descriptor, the saved record carries a null descriptor.
			if (!useDescriptor)
				settings.selectedDescriptor = null;


			boolean hasVerseTable = false;
			if (track != null && track.verseStore != null)
			{
				hasVerseTable =true;
			}

			AudioBibleDb sysDataDb = app.sysDataDb;

			// saveBible, deleteDetails and every addDetail form one unit, so a failure leaves no
			// partial detail set.
			sysDataDb.beginTransaction();

			// create the new item record
			settings.bibleId = sysDataDb.saveBible(settings.bibleId, settings.importName, settings.bibleName, settings.directoryPath, settings.selectedDescriptor, hasVerseTable ? 1 : 0);
			// Clears earlier detail rows, so re-importing under the same id replaces rather than
			// appends.
			sysDataDb.deleteDetails(settings.bibleId);

			// create a file record for each book and chapter found
			for (int i = 0; i < bookList.size(); i++)
			{
				int book = (Integer)bookList.get(i);
				int chapter = (Integer)chapterList.get(i);
				String path = (String)pathList.get(i);

				int fmItem = 0;

				sysDataDb.addDetail(settings.bibleId, fmItem, book, chapter, path);
			}

			sysDataDb.commitTransaction();
		}
		catch (Exception ex)
		{
			app.sysDataDb.rollbackTransaction();

			utils.showException(ex);

			result = false;
		}

		return result;
	}


	/**
	 * Returns SwingHelper.parseInt of the leading digit run, for example 12 for "12abc"; null
	 * gives 0 directly.
	 */
	private static int parseLeadingNumber(String s)
	{
		if (s == null) return 0;

		String numberStr = "";

		for (int pos = 0; pos < s.length(); pos++)
		{
			char c = s.charAt(pos);

			if (c >= '0' && c <= '9')
				numberStr = numberStr + c;
			else
				break;
		}

		int number = SwingHelper.parseInt(numberStr);

		return number;
	}

	// ---------------------------------------------------------------------------------------------------------

	private void collectFiles(File directory)
	{
		if (settings.aborted) return;

		File[] files = directory.listFiles();

		// listFiles yields null for a non-directory or an I/O error, so such paths are skipped.
		if (files == null) return;

		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];

			if (file.isDirectory())
			{
				if (recursive)
					collectFiles(file);
			}
			else
			{
				String filename = file.getName();

				// The extension check is case-insensitive.
				if (   filename.toLowerCase().endsWith(".mp3")
					|| filename.toLowerCase().endsWith(".wav"))
				{
					audioFiles.add(file);
				}
			}
		}
	}
}
