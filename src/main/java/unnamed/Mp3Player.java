package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

import app.ui.SqlRowSet;

/**
 * Plays an audio file through a SourceDataLine; MP3 decoding comes from the mp3spi, jlayer and
 * tritonus service providers on the class path. States: 0 playing, 1 paused, 2 stopped, 3 opened,
 * 4 seeking, -1 unknown. Listeners get BasicPlayerEvent codes (1 opened, 2 playing, 3 stopped with
 * value -1, 4 paused, 5 resumed, 8 end of media) and onUpdate(encoded position, milliseconds).
 * With results set (ndx rows), play() runs an AudioIndexThread over the stream instead of playing.
 */
public final class Mp3Player implements Player, Runnable {
  static int bufferSize = 4096;

  AudioInputStream audioStream;
  SourceDataLine line;
  volatile int state = -1;
  SqlRowSet results;
  public long bytesRead;
  /** Playback stops at this position (milliseconds from the start of the file); negative = no limit. */
  public long stopMillis = -1;
  /** Whether stream and line are closed as soon as playback ends by itself. */
  public boolean autoClose = true;

  private AudioInputStream encodedStream;
  private long encodedLength = -1;
  private long baseMillis;
  private long playFromMillis;
  private final Collection listeners = new ArrayList();

  public final void addListener(ProgressListener listener) {
    listeners.add(listener);
  }

  public final int getState() {
    return state;
  }

  public final void setState(int state) {
    this.state = state;
  }

  public final void open(File audioFile) throws WrappedException {
    cleanup();
    try {
      AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(audioFile);
      encodedLength = fileFormat.getByteLength();
      encodedStream = AudioSystem.getAudioInputStream(audioFile);
      AudioFormat source = encodedStream.getFormat();
      AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, source.getSampleRate(), 16,
              source.getChannels(), source.getChannels() * 2, source.getSampleRate(), false);
      audioStream = AudioSystem.getAudioInputStream(pcm, encodedStream);
    }
    catch (Exception ex) {
      cleanup();
      throw new WrappedException(ex);
    }
    bytesRead = 0;
    baseMillis = 0;
    playFromMillis = 0;
    state = 3;
    fireEvent(BasicPlayerEvent.OPENED, getPosition(), -1.0, audioFile);
  }

  /**
   * Skips the encoded stream to byte position bytes, which lies at msToSkip milliseconds; audio
   * before startMs is then decoded but not played. Returns the number of bytes skipped; a failed
   * skip shows only as getPosition() differing from bytes.
   */
  public final long clampValue(long bytes, long msToSkip, long startMs) {
    long skipped = 0;
    int previous = state;
    state = 4;
    try {
      long todo = bytes - getPosition();
      while (todo > 0) {
        long n = audioStream.skip(todo);
        if (n <= 0)
          break;
        skipped += n;
        todo = bytes - getPosition();
      }
    }
    catch (IOException ex) {
    }
    baseMillis = msToSkip;
    playFromMillis = startMs;
    state = previous;
    return skipped;
  }

  public final void play() throws WrappedException {
    if (audioStream == null)
      throw new WrappedException("No audio file is open.");
    if (results == null) {
      try {
        AudioFormat format = audioStream.getFormat();
        line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, format));
        line.open(format);
        line.start();
      }
      catch (Exception ex) {
        line = null;
        throw new WrappedException(ex);
      }
    }
    state = 0;
    if (results != null)
      new AudioIndexThread(this).start();
    else
      new Thread(this).start();
    fireEvent(BasicPlayerEvent.PLAYING, getPosition(), -1.0, null);
  }

  /** Playback loop: decodes, writes to the line and stops at the end of the file or at stopMillis. */
  public final void run() {
    AudioInputStream stream = audioStream;
    AudioFormat format = stream.getFormat();
    float bytesPerMilli = format.getFrameSize() * format.getFrameRate() / 1000f;
    byte[] data = new byte[bufferSize];
    int nRead = 0;
    boolean finished = false;
    synchronized (stream) {
      while (state != 2 && state != 4 && state != -1) {
        if (state != 0) {
          try {
            Thread.sleep(20);
          }
          catch (InterruptedException ex) {
          }
          continue;
        }
        try {
          nRead = stream.read(data, 0, data.length);
        }
        catch (IOException ex) {
          nRead = -1;
        }
        if (nRead == -1) {
          finished = true;
          break;
        }
        long millis = baseMillis + (long) (bytesRead / bytesPerMilli);
        bytesRead += nRead;
        if (stopMillis >= 0 && millis >= stopMillis) {
          finished = true;
          break;
        }
        if (millis >= playFromMillis)
          line.write(data, 0, nRead);
        for (Iterator i = listeners.iterator(); i.hasNext();)
          ((ProgressListener) i.next()).onUpdate(getPosition(), millis);
      }
      if (finished) {
        line.drain();
        if (nRead == -1)
          fireEvent(BasicPlayerEvent.EOM, getPosition(), -1.0, null);
        if (autoClose)
          cleanup();
      }
    }
    if (finished)
      endPlayback();
  }

  private void endPlayback() {
    if (markStopped())
      fireEvent(BasicPlayerEvent.STOPPED, getPosition(), -1.0, null);
  }

  /** Sets the state to stopped; true when it was playing or paused. */
  private synchronized boolean markStopped() {
    boolean active = state == 0 || state == 1;
    state = 2;
    return active;
  }

  public final void pausePlayback() throws WrappedException {
    if (state == 0) {
      state = 1;
      if (line != null)
        line.stop();
      fireEvent(BasicPlayerEvent.PAUSED, getPosition(), -1.0, null);
    }
  }

  public final void resume() throws WrappedException {
    if (state == 1) {
      if (line != null)
        line.start();
      state = 0;
      fireEvent(BasicPlayerEvent.RESUMED, getPosition(), -1.0, null);
    }
  }

  public final void stop() throws WrappedException {
    SourceDataLine l = line;
    AudioInputStream stream = audioStream;
    boolean active = markStopped();
    if (l != null)
      l.flush();
    if (stream != null) {
      // waits for the playback or indexing loop to leave the stream
      synchronized (stream) {
        cleanup();
      }
    }
    else
      cleanup();
    if (active)
      fireEvent(BasicPlayerEvent.STOPPED, getPosition(), -1.0, null);
  }

  /** Pan, -1.0 (left) to 1.0 (right). */
  public final void seek(double pan) throws WrappedException {
    setControl(FloatControl.Type.PAN, (float) pan);
  }

  /** Gain as a linear factor, 1.0 = unchanged. */
  public final void setRate(double gain) throws WrappedException {
    setControl(FloatControl.Type.MASTER_GAIN, (float) (20.0 * Math.log10(Math.max(gain, 0.0001))));
  }

  private void setControl(FloatControl.Type type, float value) throws WrappedException {
    SourceDataLine l = line;
    if (l == null || !l.isControlSupported(type))
      throw new WrappedException(type + " control not supported");
    FloatControl control = (FloatControl) l.getControl(type);
    control.setValue(Math.max(control.getMinimum(), Math.min(control.getMaximum(), value)));
  }

  /** Position in the encoded file in bytes, -1 when nothing is open. */
  public final int getPosition() {
    AudioInputStream s = encodedStream;
    if (s == null || encodedLength < 0)
      return -1;
    try {
      return (int) (encodedLength - s.available());
    }
    catch (IOException ex) {
      return -1;
    }
  }

  /** Closes line and streams. */
  final void cleanup() {
    SourceDataLine l = line;
    line = null;
    if (l != null) {
      l.stop();
      l.close();
    }
    try {
      if (audioStream != null)
        audioStream.close();
      if (encodedStream != null)
        encodedStream.close();
    }
    catch (IOException ex) {
    }
    audioStream = null;
    encodedStream = null;
  }

  final void fireEvent(int code, int position, double value, Object description) {
    new ListenerNotifier(code, position, value, description, listeners, this).start();
  }
}
