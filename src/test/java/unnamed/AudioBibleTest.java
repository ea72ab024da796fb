/*
 * Builds a small Bible and a folder of real MP3 files, then drives the audio Bible import wizard,
 * the selection dialog, reading aloud from the reader and from search results, and the errors of
 * import and playback. The MP3s are made from sine tones written as WAV and encoded by the
 * external lame program, which must be on the path. A descriptor module gives verse start times
 * that match those tones. The tests share the static audio folder, the TINY Bible and the reader
 * panel taken after the restart in the setup.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.DataStoreFile;
import app.ui.ObjectStack;
import app.ui.SqlRowSet;

/** Audio Bible import from an MP3 folder, choosing it, reading a chapter and search results aloud, stop. */
public class AudioBibleTest {
  /**
   * Five verses in two chapters of Genesis; a search for "God" hits 1:1, 1:3 and 2:2, which is the
   * three hits the reading test waits for.
   */
  static final String TINY = "Gen 1:1 In the beginning God created the heaven and the earth.\n"
      + "Gen 1:2 And the earth was without form, and void.\n"
      + "Gen 1:3 And God said, Let there be light: and there was light.\n"
      + "Gen 2:1 Thus the heavens and the earth were finished.\n"
      + "Gen 2:2 And on the seventh day God ended his work.\n";
  static File audio;
  static MainFrame panel;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", TINY, null);
    audio = new File(Harness.WORK, "audio");
    audio.mkdirs();
    // Chapter 1 gets three one-second tones and chapter 2 two twenty-second ones, each followed by
    // 0.5 s of silence, so the second verse of chapter 1 starts at 1000 + 500 = 1500 ms and the
    // second verse of chapter 2 at 20500 ms, as in the descriptor rows below.
    mp3(new File(audio, "01_Genesis_01.mp3"), 1, 1, 1);
    mp3(new File(audio, "01_Genesis_02.mp3"), 20, 20);
    // verse times of the two files (tone lengths + 0.5 s pauses), as a descriptor module gives them
    descriptor("TINYAUDIO", new Object[][] {
        { 1, 1, 1, 0, 900, 0, 0 }, { 1, 1, 2, 1500, 2400, 8192, 1000 }, { 1, 1, 3, 3000, 3900, 16384, 2000 },
        { 1, 2, 1, 0, 20000, 0, 0 }, { 1, 2, 2, 20500, 40500, 155648, 19000 } },
        new Object[][] { { "01_Genesis_01\\.mp3", 1, 1 }, { "01_Genesis_02\\.mp3", 1, 2 } });
    // The restart comes after the Bible and the descriptor module exist; the reader panel is taken
    // from the restarted frame.
    panel = Harness.restart().mainView.textPanel;
  }

  /** An MP3 made by lame from a 22.05 kHz stereo WAV: per length (seconds) a tone, then 0.5 s of silence. */
  static File mp3(File file, double... tones) throws Exception {
    // Each tone of length L gives (L + 0.5) * 22050 frames, e.g. 33075 for one second, of which
    // the first 22050 carry the sine and the rest are zero.
    int rate = 22050;
    ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    for (int t = 0; t < tones.length; t++)
      for (int i = 0; i < (tones[t] + 0.5) * rate; i++) {
        // Tone t sounds at 440 + 110 * t Hz with amplitude 8000, well inside the signed 16-bit
        // range.
        int v = i < tones[t] * rate ? (int) (8000 * Math.sin(2 * Math.PI * (440 + 110 * t) * i / rate)) : 0;
        for (int channel = 0; channel < 2; channel++) {
          // Low byte then high byte, because ByteArrayOutputStream.write keeps only the low 8
          // bits; the pair is written once per channel, matching the little-endian stereo format
          // below.
          pcm.write(v);
          pcm.write(v >> 8);
        }
      }
    byte[] data = pcm.toByteArray();
    File wav = new File(file.getPath() + ".wav");
    // Each frame is 2 channels of 2 bytes, so the frame count is the byte count divided by 4.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(rate, 16, 2, true, false), data.length / 4),
        AudioFileFormat.Type.WAVE, wav);
    // Encodes at 64 kbit/s; the encoder's own output goes to the test's console, and a non-zero
    // exit code fails the test.
    Process lame = new ProcessBuilder("lame", "--quiet", "-b", "64", wav.getPath(), file.getPath()).inheritIO().start();
    assertEquals("lame (Debian package lame) encodes " + file, 0, lame.waitFor());
    // Only the MP3 is left in the audio folder for the import to find.
    wav.delete();
    return file;
  }

  /** A descriptor module (.audio) in ./databases: the chained tables ITEM, AUDIO_VERSE_START, AUDIO_FILENAME. */
  static void descriptor(String type, Object[][] verses, Object[][] files) throws Exception {
    // The ITEM table has one row and carries the AUDIO_TYPE property; the type given here appears
    // in the wizard as "Audio (TINYAUDIO)".
    SqlRowSet item = table("ITEM", new String[] { "CODE" }, new Object[][] { { 1 } });
    item.putProperty("AUDIO_TYPE", type);
    item.saveToFile("audio.db_item");
    // Verse rows are book, chapter, verse, start and end in milliseconds, then bytes and
    // milliseconds to skip; file rows are a file-name pattern with an escaped dot, then book and
    // chapter.
    table("AUDIO_VERSE_START", new String[] { "BOOK", "CHAPTER", "VERSE", "MILLISEC_START", "MILLISEC_END", "BYTES_TO_SKIP",
        "MILLISEC_TO_SKIP" }, verses).saveToFile("audio.db_verse");
    table("AUDIO_FILENAME", new String[] { "FILENAME", "BOOK", "CHAPTER" }, files).saveToFile("audio.db_file");
    // The three saved tables are joined in the order item, verse, file, through a temporary file,
    // into databases/<type in lower case>.audio, e.g. tinyaudio.audio.
    DataStoreFile.concatFiles("audio.db_item", "audio.db_verse", "audio.db_temp");
    DataStoreFile.concatFiles("audio.db_temp", "audio.db_file", new File(Harness.DATABASES, type.toLowerCase() + ".audio").getPath());
  }

  /**
   * Column types come from the first row: a String value makes a text column of precision 12,
   * anything else an Integer column of precision 2, so rows must have at least one row, and every
   * row must keep the first row's types.
   */
  static SqlRowSet table(String type, String[] columns, Object[][] rows) {
    SqlRowSet table = new SqlRowSet();
    for (int i = 0; i < columns.length; i++) {
      boolean text = rows[0][i] instanceof String;
      table.addColumnWithPrecision(columns[i], columns[i], text ? String.class : Integer.class, text ? 12 : 2, 12);
    }
    table.putProperty("DATASTORE_TYPE", type);
    for (Object[] row : rows) {
      ObjectStack values = new ObjectStack();
      for (Object value : row)
        values.add(value);
      table.addRow(values);
    }
    return table;
  }

  static Object field(Object owner, String name) throws Exception {
    // getDeclaredField searches only the owner's own class, not its superclasses.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /**
   * Returns the first showing component of the type, in the order Harness.all gives, or null;
   * wizard pages contain hidden fields and tables of the same types.
   */
  static <T extends Component> T showing(Container c, Class<T> type) {
    for (Component child : Harness.all(c))
      if (type.isInstance(child) && child.isShowing())
        return type.cast(child);
    return null;
  }

  static void press(Object owner, String buttonField) throws Exception {
    AbstractButton button = (AbstractButton) field(owner, buttonField);
    // The click is handed to Harness.later; callers then wait for the window or state that it
    // leads to.
    Harness.later(button::doClick);
  }

  static boolean playing() {
    // False before any audio player has been created.
    return BibleDiscovery.audioPlayer != null && BibleDiscovery.audioPlayer.isPlaying();
  }

  /** Polls more often than Harness.waitFor: the stand-in sound device plays faster than real time. */
  static void waitPlaying() throws Exception {
    // Checks every 5 ms and fails once 20 seconds have passed without playing.
    for (long end = System.currentTimeMillis() + 20000; !playing(); Thread.sleep(5))
      assertTrue("playing did not start", System.currentTimeMillis() < end);
  }

  /**
   * Renders the showing table as lines of "cell | cell | ", so that a whole row can be matched
   * with contains.
   */
  static String grid(Container dialog) throws Exception {
    JTable table = Harness.edt(() -> showing(dialog, JTable.class));
    StringBuilder sb = new StringBuilder();
    for (int row = 0; row < table.getRowCount(); row++) {
      for (int col = 0; col < table.getColumnCount(); col++)
        sb.append(table.getValueAt(row, col)).append(" | ");
      sb.append('\n');
    }
    return sb.toString();
  }

  /** Import with the descriptor, choose it, read a chapter, stop, read the search results. */
  @Test
  public void importsChoosesAndReadsAloud() throws Exception {
    // The audio button opens the selection dialog, and its New button starts the import wizard.
    press(panel, "audioButton");
    BibleSelectDialog select = Harness.waitForWindow(BibleSelectDialog.class);
    Harness.click(select, "New");
    AudioBibleImportDialog importer = Harness.waitForWindow(AudioBibleImportDialog.class);
    // The first page's showing text field takes the audio folder.
    Harness.edt(() -> showing(importer, JTextField.class).setText(audio.getPath()));
    Harness.click(importer, "NEXT001");
    Harness.click(importer, "With the help of file descriptor");
    Harness.click(importer, "NEXT002");
    Harness.edt(() -> {
      // Once the descriptor option is chosen, the page shows the module's type, and the Bible name
      // is typed into the combo box editor.
      assertEquals("Audio (TINYAUDIO)", showing(importer, JTextField.class).getText());
      showing(importer, JComboBox.class).getEditor().setItem("TINY");
    });
    Harness.click(importer, "NEXT004");
    Harness.click(importer, "NEXT099");
    Harness.waitForDialog("Import finished successfully");
    Harness.answer("OK");
    Harness.click(importer, "Close");
    Harness.waitFor("import dialog closed", () -> !importer.isShowing());
    // The new row lists the type, the Bible, the folder and Yes.
    assertTrue(grid(select), grid(select).contains("Audio (TINYAUDIO) | TINY | " + audio.getPath() + " | Yes"));
    // The row is found by its first column, so that Set to default applies to the imported audio
    // Bible.
    Harness.edt(() -> {
      JTable table = showing(select, JTable.class);
      for (int row = 0; row < table.getRowCount(); row++)
        if ("Audio (TINYAUDIO)".equals(table.getValueAt(row, 0)))
          table.setRowSelectionInterval(row, row);
    });
    Harness.click(select, "Set to default");
    Harness.waitFor("selection dialog closed", () -> !select.isShowing());

    // the chapter shown in the reader, from its verse to the chapter's end; pressed again: stop
    Harness.edt(() -> panel.showReference(1, 2, 1, null, null));
    press(panel, "readButton");
    waitPlaying();
    Version passage = BibleDiscovery.audioPlayer.currentItem.passage;
    assertEquals("Gen 2:1-2", "1:2:1-2", passage.book + ":" + passage.chapter + ":" + passage.verse + "-" + passage.endVerse);
    press(panel, "readButton");
    // Stopped means nothing playing and an empty queue; the short sleep that follows gives queued
    // work time to restart playback if it were going to.
    Harness.waitFor("stopped", () -> !playing() && BibleDiscovery.audioPlayer.queue.size() == 0);
    Thread.sleep(300);
    assertFalse("plays again after stop", playing());

    // the search results one after another, the list (and the reader) following the verse read
    SearchPanel search = panel.searchPanel;
    // The search runs through the panel's DO_SEARCHING action on the event thread.
    Harness.edt(() -> {
      search.searchField.setText("God");
      search.actionPerformed(new ActionEvent(this, 0, "DO_SEARCHING"));
    });
    Harness.waitFor("3 hits", () -> search.resultModel.getSize() == 3);
    List<Integer> followed = new ArrayList<Integer>();
    // The selection is cleared first, so selecting the first hit is a change the listener sees;
    // the listener keeps each distinct index in the order it first appears, so [0, 1, 2] means the
    // list moved through the hits in order.
    Harness.edt(() -> search.resultList.clearSelection());
    Harness.edt(() -> search.resultList.addListSelectionListener(e -> {
      if (search.resultList.getSelectedIndex() >= 0 && !followed.contains(search.resultList.getSelectedIndex()))
        followed.add(search.resultList.getSelectedIndex());
    }));
    press(search, "startReadingButton");
    Harness.waitFor("the list at the last hit, " + followed, () -> followed.size() == 3);
    assertEquals("[0, 1, 2]", followed.toString());
    Harness.waitFor("last hit read", () -> !playing() && BibleDiscovery.audioPlayer.queue.size() == 0);
    // The last hit read is Gen 2:2, and the reader follows it to the verse with "seventh day".
    assertTrue(Harness.text(panel.bibleTextPane), Harness.text(panel.bibleTextPane).contains("seventh day"));
    // No exception was recorded on the event thread during the test.
    assertTrue(Harness.edtErrors.toString(), Harness.edtErrors.isEmpty());
  }

  /** An import dialog for the audio Bible id (0: new) as its pages leave it: folder, name, Bible. */
  static AudioBibleImportDialog importer(int id, File folder, String... files) throws Exception {
    folder.mkdirs();
    for (String name : files) {
      File file = new File(folder, name);
      file.getParentFile().mkdirs();
      // The files are empty; the import only looks at their names, and subfolders such as sub/ are
      // created as needed.
      file.createNewFile();
    }
    AudioBibleImportDialog dialog = Harness.edt(() -> new AudioBibleImportDialog(id));
    // The fields that the wizard pages would fill are set directly, and the Bible is always TINY.
    dialog.directoryPath = folder.getPath();
    dialog.importName = folder.getName();
    dialog.bibleName = "TINY";
    return dialog;
  }

  /** Runs the import as the Import button does and returns its closing message. */
  static String run(AudioBibleImportDialog dialog, String answer) throws Exception {
    // If the import finds errors it asks whether to continue, so a non-null answer waits for that
    // question and answers it; the closing message is always an Information dialog.
    new ImportThread2(dialog).start();
    if (answer != null) {
      Harness.waitForDialog("Do you want to continue?");
      Harness.answer(answer);
    }
    String message = Harness.allText(Harness.waitForDialog("Information"));
    Harness.answer("OK");
    return message;
  }

  /** The stored file records of the audio Bible: "book:chapter file" in book and chapter order. */
  static String details(int id) {
    // Returns "book:chapter name, " for each record, e.g. "1:1 01_Genesis_01.mp3, ", keeping only
    // the file name from the stored path.
    SqlRowSet rows = BibleSession.instance.sysDataDb.query(
        "SELECT book, chapter, filename FROM audiobible_detail WHERE audiobible_id=" + id + " ORDER BY book, chapter");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < rows.getRowCount2(); i++)
      sb.append(rows.getIntegerCell(i, 0)).append(':').append(rows.getIntegerCell(i, 1)).append(' ')
          .append(new File(rows.getStringCell(i, 2)).getName()).append(", ");
    return sb.toString();
  }

  static String log(AudioBibleImportDialog dialog) throws Exception {
    // Newlines become '|' so a multi-line log can be matched as one string, e.g. "Missed books:|
    // Ex - Job".
    return Harness.allText(dialog).replace('\n', '|');
  }

  /** AudioFileImporter: book and chapter from the file names of the usual collections. */
  @Test
  public void fileNamesGiveBookAndChapter() throws Exception {
    File root = new File(Harness.WORK, "names");
    AudioBibleImportDialog bible = importer(0, new File(root, "bible"), "01_Genesis_01.mp3", "19_Psalms_119.mp3",
        "43_John_21.mp3", "62_1John_05.mp3", "65_Jude.mp3", "notes.txt");
    // notes.txt does not stop the import, and it gets no record.
    assertTrue(run(bible, null).contains("Import finished successfully"));
    // Leading zeros are dropped (05 gives 5), and Jude, a file with no chapter number, gets
    // chapter 1.
    assertEquals("1:1 01_Genesis_01.mp3, 19:119 19_Psalms_119.mp3, 43:21 43_John_21.mp3, 62:5 62_1John_05.mp3, "
        + "65:1 65_Jude.mp3, ", details(bible.bibleId));
    // The missed books are listed as ranges between the books found: Ex - Job lies between Genesis
    // and Psalms.
    assertTrue(log(bible), log(bible).contains("Missed books:|  Ex - Job|  Prov - Lk|  Acts - 2Pet|  2Jn - 3Jn|  Rev"));
    // a New Testament numbered 1-27
    AudioBibleImportDialog nt = importer(0, new File(root, "nt"), "01_Matthew_01.mp3", "02_Mark_16.mp3", "27_Revelation_22.mp3");
    run(nt, null);
    // A collection numbered 1 to 27 is taken as the New Testament: 01 Matthew gives book 40 and 27
    // Revelation gives book 66.
    assertEquals("40:1 01_Matthew_01.mp3, 41:16 02_Mark_16.mp3, 66:22 27_Revelation_22.mp3, ", details(nt.bibleId));
    // A (Old) / B (New Testament) + book number + "___" + chapter
    AudioBibleImportDialog ab = importer(0, new File(root, "ab"), "A01___001.mp3", "A19___150.mp3", "B27___022.MP3");
    run(ab, null);
    // A marks the Old and B the New Testament, so B27 gives 39 + 27 = 66; the upper-case .MP3
    // extension is accepted.
    assertEquals("1:1 A01___001.mp3, 19:150 A19___150.mp3, 66:22 B27___022.MP3, ", details(ab.bibleId));
    // book names only, a WAV, a subfolder; then a re-import from another folder replaces the records
    AudioBibleImportDialog names = importer(0, new File(root, "names"), "Genesis1.mp3", "Exodus 2.wav", "sub/Jude.mp3");
    run(names, null);
    // Names without numbers work, as do a WAV file and a file in a subfolder.
    assertEquals("1:1 Genesis1.mp3, 2:2 Exodus 2.wav, 65:1 Jude.mp3, ", details(names.bibleId));
    // Importing with the id of an existing audio Bible keeps that id and replaces its records with
    // the new folder's.
    AudioBibleImportDialog again = importer(names.bibleId, new File(root, "again"), "Genesis 3.mp3");
    run(again, null);
    assertEquals(names.bibleId, again.bibleId);
    assertEquals("1:3 Genesis 3.mp3, ", details(names.bibleId));
  }

  /** AudioFileImporter: doubled or unknown chapters are listed, and nothing is stored unless the user goes on. */
  @Test
  public void importErrorsAskBeforeStoring() throws Exception {
    // The first two names give the same chapter, Genesis 1; the third gives no chapter.
    String[] files = { "01_Genesis_01.mp3", "01-genesis-01.mp3", "Introduction.mp3" };
    AudioBibleImportDialog declined = importer(0, new File(Harness.WORK, "errors"), files);
    // Answering No stores nothing: the id stays 0 and no audiobible row has the folder's name.
    assertTrue(run(declined, "No").contains("An error occurred while importing data."));
    assertEquals(0, declined.bibleId);
    String log = log(declined);
    assertTrue(log, log.contains("The following book, chapter appeared twice:   book:1  chapter:1"));
    assertTrue(log, log.contains("Chapter cannot be determined:   file: Introduction.mp3"));
    assertEquals(0, BibleSession.instance.sysDataDb.query("SELECT id FROM audiobible WHERE name='errors'").getRowCount2());
    // The same folder again, with its three files still in it; after Yes one record is stored, and
    // "1:1 x, ".split(", ") gives one element because trailing empty strings are dropped.
    AudioBibleImportDialog accepted = importer(0, new File(Harness.WORK, "errors"));
    assertTrue(run(accepted, "Yes").contains("Import finished successfully"));
    assertEquals(1, details(accepted.bibleId).split(", ").length);
  }

  /** AudioBiblePlayer: verses without a file are reported with the audio Bible's name; a vanished file stops reading. */
  @Test
  public void readingReportsWhatCannotBePlayed() throws Exception {
    File folder = new File(Harness.WORK, "genesis1");
    // The folder holds only the chapter 1 file, so Genesis 2 has no audio.
    AudioBibleImportDialog dialog = importer(0, folder);
    java.nio.file.Files.copy(new File(audio, "01_Genesis_01.mp3").toPath(), new File(folder, "01_Genesis_01.mp3").toPath());
    run(dialog, null);
    // The new audio Bible becomes the one used for reading, through the LAST_AUDIOBIBLE_ID user
    // property.
    BibleSession.instance.userProps.setProperty("LAST_AUDIOBIBLE_ID", "" + dialog.bibleId);
    BibleDiscovery.audioConfirmed = true;
    Harness.edt(() -> panel.showReference(1, 2, 1, null, null));
    press(panel, "readButton");
    // The message names the verse and the audio Bible, whose name is the folder name given by the
    // importer helper.
    String message = Harness.allText(Harness.waitForDialog("The following verses cannot be played:"));
    assertTrue(message, message.contains("Gen 2:1") && message.contains("Audio Bible: genesis1"));
    Harness.answer("OK");
    // The record still points to the deleted file, so reading Genesis 1 reports that path and
    // nothing plays.
    new File(folder, "01_Genesis_01.mp3").delete();
    Harness.edt(() -> panel.showReference(1, 1, 1, null, null));
    press(panel, "readButton");
    message = Harness.allText(Harness.waitForDialog("This path doesn't exist."));
    assertTrue(message, message.contains(new File(folder, "01_Genesis_01.mp3").getPath()));
    Harness.answer("OK");
    assertFalse(playing());
  }
}
