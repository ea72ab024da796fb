/*
 * Declares a sound player: open an audio file, then play, seek in seconds and set the playback
 * rate, each of which can fail with WrappedException. A clamp helper for long values is also
 * declared.
 */
package unnamed;

import java.io.File;

/**
 * Interface for a sound player module.
 */
public interface Player {

  public void open(File audioFile) throws WrappedException;

  public long clampValue(long val, long min, long max);

  public void play() throws WrappedException;

  public void seek(double seconds) throws WrappedException;

  public void setRate(double rate) throws WrappedException;
}
