/*
 * Checks Mp3Player against a short generated MP3. It covers the state after each call, the
 * listener events each call fires, stopping at a time limit and at the end of the file, and
 * failure when playing with nothing open, opening a non-audio file, or having no sound device. The
 * device case runs in a child JVM, so its sound settings stay out of this one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mp3Player, the player of the audio Bible and the verse-timing marker: its states and events, and its failures. */
public class Mp3PlayerTest {
  static File mp3;
  /**
   * Filled by the listener that the player calls and read by waitEvents. The synchronized wrapper
   * lets adds and reads come from different threads.
   */
  final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
  long lastMillis;

  @BeforeClass
  public static void file() throws Exception {
    // One generated MP3 serves every test and is deleted when the JVM exits.
    mp3 = AudioBibleTest.mp3(File.createTempFile("player", ".mp3"), 20);
    mp3.deleteOnExit();
  }

  Mp3Player player() {
    Mp3Player player = new Mp3Player();
    player.addListener(new ProgressListener() {
      public void onUpdate(int position, long millis) {
        lastMillis = millis;
      }

      public void onResult(BasicPlayerEvent event) {
        events.add(event.getCode());
      }
    });
    return player;
  }

  /**
   * Polls every 10 ms until count events have arrived and fails with the list so far after 20
   * seconds. The extra 100 ms gives any surplus event time to arrive, so the exact lists checked
   * below would catch it.
   */
  void waitEvents(int count) throws Exception {
    for (long end = System.currentTimeMillis() + 20000; events.size() < count; Thread.sleep(10))
      assertTrue("events " + events, System.currentTimeMillis() < end);
    Thread.sleep(100);
  }

  /** 3 opened, 0 playing, 1 paused, 0 again, 2 stopped; it stops by itself at the end limit (3) and at the file's end (8, 3). */
  @Test
  public void statesAndEvents() throws Exception {
    Mp3Player player = player();
    try {
      player.play();
      fail("played with nothing open");
    }
    catch (WrappedException e) {
      assertEquals("No audio file is open.", e.getMessage());
    }
    // A file with an .mp3 name but text content must fail to open and leave the state at -1.
    File text = File.createTempFile("player", ".mp3");
    Files.write(text.toPath(), "no sound".getBytes(StandardCharsets.US_ASCII));
    try {
      player.open(text);
      fail("opened a text file");
    }
    catch (WrappedException e) {
      assertEquals(-1, player.getState());
    }
    text.delete();

    player.open(mp3);
    assertEquals(3, player.getState());
    player.play();
    assertEquals(0, player.getState());
    player.pausePlayback();
    assertEquals(1, player.getState());
    Thread.sleep(100);
    // Two read counts taken 200 ms apart must match, which shows a paused player reads no further.
    long read = player.bytesRead;
    Thread.sleep(200);
    assertEquals("reads on while paused", read, player.bytesRead);
    player.resume();
    assertEquals(0, player.getState());
    player.stop();
    assertEquals(2, player.getState());
    assertNull(player.audioStream);
    waitEvents(5);
    // Sorting makes the check independent of the order in which the five events arrive.
    Collections.sort(events);
    assertEquals("[1, 2, 3, 4, 5]", events.toString());

    events.clear();
    player.open(mp3);
    // With a 1000 ms limit the player stops by itself, and no position it reports may reach the
    // limit.
    player.stopMillis = 1000;
    player.play();
    waitEvents(3);
    assertEquals(2, player.getState());
    assertTrue("played past the end limit: " + lastMillis, lastMillis < 1000);
    Collections.sort(events);
    assertEquals("[1, 2, 3]", events.toString());

    events.clear();
    // With -1 there is no time limit, so playback runs to the end of the file. That adds event 8
    // and closes the stream.
    player.stopMillis = -1;
    player.open(mp3);
    player.play();
    waitEvents(4);
    assertEquals(2, player.getState());
    assertNull("closed at the end", player.audioStream);
    Collections.sort(events);
    assertEquals("[1, 2, 3, 8]", events.toString());
  }

  /** No sound device: play() fails with the line error and the player stays opened, with no line. */
  @Test
  public void noLineCanBeOpened() throws Exception {
    File config = File.createTempFile("asound", ".conf");
    // This sound configuration, passed to the child through ALSA_CONFIG_PATH, points the default
    // output at a card the assertion expects to find missing, so no output line can be opened.
    Files.write(config.toPath(), "pcm.!default { type hw card 31 }\nctl.!default { type hw card 31 }\n".getBytes(StandardCharsets.US_ASCII));
    ProcessBuilder child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), NoLine.class.getName(), mp3.getPath()).redirectErrorStream(true);
    child.environment().put("ALSA_CONFIG_PATH", config.getPath());
    Process process = child.start();
    // The output is read to its end before waitFor, so a full pipe cannot stall the child. Its
    // error stream is merged into the same output.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    process.waitFor();
    config.delete();
    assertTrue(out, out.startsWith("failed: state 3, line null, No line matching interface SourceDataLine"));
  }

  /** Run by noLineCanBeOpened in a JVM whose sound device is missing. */
  public static class NoLine {
    public static void main(String[] args) throws Exception {
      Mp3Player player = new Mp3Player();
      player.open(new File(args[0]));
      try {
        player.play();
        System.out.println("played");
      }
      catch (WrappedException e) {
        // Prints the state, the line and the cause's message on one line, so the parent can match
        // them as a prefix.
        System.out.println("failed: state " + player.getState() + ", line " + player.line + ", " + e.getCause().getMessage());
      }
    }
  }
}
