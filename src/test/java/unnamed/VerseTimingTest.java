package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.SqlRowSet;

/** The verse-timing marker (Mp3ExportFrame, VerseAudioPlayer) and the audio index builder (AudioIndexThread). */
public class VerseTimingTest {
  static File mp3;

  @BeforeClass
  public static void modules() throws Exception {
    Harness.start();
    Harness.importBible("TINY", AudioBibleTest.TINY, null);
    Harness.restart();
    mp3 = AudioBibleTest.mp3(new File(Harness.WORK, "timing.mp3"), 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
    // the audio index database (table ndx) that VerseAudioPlayer and AudioIndexThread open
    Class.forName("org.sqlite.JDBC");
    try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(Harness.DATABASES, "AudioBiblia.audiodb"));
        Statement sql = db.createStatement()) {
      sql.execute("CREATE TABLE ndx (book INTEGER, chapter INTEGER, verse INTEGER, millisec_start INTEGER, millisec_end INTEGER,"
          + " bytes_to_skip INTEGER, millisec_to_skip INTEGER)");
      for (int verse = 1; verse <= 4; verse++)
        sql.execute("INSERT INTO ndx (book, chapter, verse, millisec_start) VALUES (1, 1, " + verse + ", " + (5500 * verse - 5400) + ")");
      sql.execute("INSERT INTO ndx (book, chapter, verse, millisec_start) VALUES (1, 1, 5, 999999)");
    }
  }

  /** Presses the mark button once the player has passed the given number of positions (it plays faster than real time). */
  static void mark(Mp3ExportFrame frame, VerseAudioPlayer player, int positions) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; !Harness.edt(() -> player.isStopped() && player.positionIndexes.size() >= positions);
        Thread.sleep(5))
      assertTrue("no position " + positions + " while playing", System.currentTimeMillis() < end);
    Harness.edt(() -> ((javax.swing.AbstractButton) AudioBibleTest.field(frame, "addButton")).doClick());
  }

  /** Tools menu, an MP3, play, two marks copied, the last mark removed: playing again from the first. */
  @Test
  public void marksVerseSegmentsAndCopiesThem() throws Exception {
    Harness.menu("Tools", "Verse timing marker");
    Mp3ExportFrame frame = Harness.waitForWindow(Mp3ExportFrame.class);
    VerseAudioPlayer player = (VerseAudioPlayer) AudioBibleTest.field(frame, "audioPlayer");
    // long tones: the stand-in device plays far faster than real time, and the marks must fall apart
    File longer = AudioBibleTest.mp3(new File(Harness.WORK, "marker.mp3"), 20, 20, 20, 20, 20, 20, 20, 20, 20, 20);
    Harness.edt(() -> ((JTextField) AudioBibleTest.field(frame, "pathField")).setText(longer.getPath()));
    AudioBibleTest.press(frame, "playButton");
    mark(frame, player, 3);
    mark(frame, player, 6);
    JLabel selection = (JLabel) AudioBibleTest.field(frame, "selectionLabel");
    String marks = Harness.edt(selection::getText);
    assertTrue(marks, marks.matches("(\\d+:\\d+:\\d+, ){2}"));
    assertEquals(marks, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    assertEquals("2", Harness.edt(((JLabel) AudioBibleTest.field(frame, "countLabel"))::getText));
    String[] first = marks.split(", ")[0].split(":");
    String[] second = marks.split(", ")[1].split(":");
    assertTrue(marks, Long.parseLong(first[1]) <= Long.parseLong(first[2]) && Long.parseLong(first[2]) < Long.parseLong(second[1]));
    MainFrame reader = (MainFrame) AudioBibleTest.field(frame, "player");
    assertEquals("the verse after the marks", 2, (int) Harness.edt(() -> reader.bibleTextPane.lastVerse.verse));

    AudioBibleTest.press(frame, "removeButton");
    Harness.waitFor("one mark left", () -> selection.getText().equals(first[0] + ":" + first[1] + ":" + first[2] + ", "));
    for (long end = System.currentTimeMillis() + 20000; Harness.edt(() -> player.positionTimes.size() == 0); Thread.sleep(5))
      assertTrue("not playing again", System.currentTimeMillis() < end);
    long restart = Harness.edt(() -> (Long) player.positionTimes.get(0));
    assertTrue("played again from " + restart + ", not from the mark " + first[1],
        restart >= Long.parseLong(first[1]) && restart < Long.parseLong(first[1]) + 3000);
    Harness.waitFor("end of the file", () -> !player.isStopped());
    Thread.sleep(300);
    assertNull("a dialog showed", Harness.showing(JDialog.class));
    assertTrue(Harness.edtErrors.toString(), Harness.edtErrors.isEmpty());
  }

  /** AudioIndexThread: the verse positions (byte and time to skip to) of the rows read from ndx, usable by the player. */
  @Test
  public void indexWritesVersePositions() throws Exception {
    Dictionary db = new Dictionary(new File(Harness.DATABASES, "AudioBiblia.audiodb").getPath());
    Mp3Player indexer = new Mp3Player();
    indexer.open(mp3);
    indexer.results = db.query("SELECT book, chapter, verse, millisec_start FROM ndx WHERE book=1 and chapter=1 ORDER BY millisec_start");
    indexer.play();
    for (long end = System.currentTimeMillis() + 30000; indexer.getState() != 2; Thread.sleep(10))
      assertTrue("indexing did not end", System.currentTimeMillis() < end);
    Thread.sleep(300);
    SqlRowSet rows = db.query("SELECT verse, millisec_start, bytes_to_skip, millisec_to_skip FROM ndx ORDER BY verse");
    int previous = -1;
    for (int row = 0; row < 4; row++) {
      int bytes = rows.getIntegerCell(row, 2);
      int millis = rows.getIntegerCell(row, 3);
      assertTrue("verse " + (row + 1) + " after the one before: " + bytes, bytes > previous);
      previous = bytes;
      // 64 kbit/s: 8 bytes a millisecond; the time is the one the player reaches at that byte
      assertTrue("verse " + (row + 1) + ": " + bytes + " bytes at " + millis + " ms", Math.abs(bytes / 8 - millis) < 500
          && Math.abs(millis - rows.getIntegerCell(row, 1)) < 1100);
      if (bytes > 0) { // as the players skip: only past the bytes already read
        Mp3Player player = new Mp3Player();
        player.open(mp3);
        player.clampValue(bytes, millis, rows.getIntegerCell(row, 1));
        assertEquals("skip to verse " + (row + 1), bytes, player.getPosition());
        player.stop();
      }
    }
    assertNull("a verse past the end of the file", rows.getIntegerCell(4, 2));
    db.close();
  }
}
