/*
 * Plays through the player's decoded audio stream on its own thread and writes each verse's skip
 * offsets into the index table of the audio database as the elapsed time passes that verse's row
 * in player.results. It reads only while player.state is 0, loops without reading for other
 * values, and stops at 2, 4, -1 or end of stream. A row cursor walks player.results in order, and
 * passing the last row sets state 2. Afterwards the audio line is released, EOM fires on end of
 * stream, player.cleanup runs and STOPPED is fired.
 */
package unnamed;

import java.io.File;

import javax.sound.sampled.AudioFormat;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

import app.ui.SwingHelper;

/** Reads the player's audio stream and writes the verse positions into the audio index database. */
public final class AudioIndexThread extends Thread {
  private Mp3Player player;



  /** Creates the indexing thread for the given player. */
  public AudioIndexThread(Mp3Player player) {
    this.player = player;
  }



  /** Main loop. */
  @Override public final void run() {
    int nRead = 0;  //result of the last read
    try {
      String auxPathName = BibleSession.getDatabasesDir() + File.separator + "AudioBiblia.audiodb";
      Dictionary db = new Dictionary(auxPathName);

      //get audio information
      AudioFormat format = player.audioStream.getFormat();
      float rate = format.getSampleRate();
      // Holds bits per sample, not bytes. A negative value, which AudioFormat reports when the
      // size is not specified, falls back to 16 bits.
      int nBytes = format.getSampleSizeInBits();
      if (nBytes < 0) {
        nBytes = 16;
      }
      int nChannels = format.getChannels();

      int nRingId = 0;
      int curEncodedMillis = 0;
      int curEncodedBytes = 0;
      // The lastEncoded pair holds the position and time from the latest change of
      // player.getPosition(), and the lastLastEncoded pair holds those from the change before it.
      // The index row is written from these lagging values.
      int lastEncodedMillis = 0;
      int lastEncodedBytes = 0;
      int lastLastEncodedMillis = 0;
      int lastLastEncodedBytes = 0;
      byte data[] = new byte[Mp3Player.bufferSize];
      // The stream's monitor is held for the whole pass and the cleanup, so other code that
      // synchronizes on audioStream waits until indexing ends.
      synchronized (player.audioStream) {
        //read until the end of the stream or until the player state is 2, 4 or -1
        while ((nRead != -1) && (player.state != 2) && (player.state != 4) && (player.state != -1)) {
          if (player.state != 0) {
            //do nothing
            continue;
          } else {
            try {
              nRead = player.audioStream.read(data, 0, data.length);
              player.bytesRead += nRead;
              if (nRead >= 0) {
                //calculate current milliseconds
                curEncodedBytes = player.getPosition();
                // Time is derived from decoded bytes as bytesRead * 1000 / sampleRate / channels /
                // bytesPerSample. For 44100 Hz, 2 channels and 16 bits, 176400 bytes gives
                // 176400000 / 44100 = 4000, then / 2 = 2000, then / 2 = 1000 ms.
                curEncodedMillis = (int)(((player.bytesRead * 1000) /* milliseconds */ / rate) / (float)nChannels / (nBytes / 8));
                if (curEncodedBytes != lastEncodedBytes) {
                  lastLastEncodedMillis = lastEncodedMillis;
                  lastLastEncodedBytes = lastEncodedBytes;
                  lastEncodedMillis = curEncodedMillis;
                  lastEncodedBytes = curEncodedBytes;
                }
                // When the elapsed time passes the current row's start, that verse is written and
                // the cursor moves on. One read advances it by one row at most.
                if (curEncodedMillis > player.results.getIntegerValue(nRingId, "millisec_start").intValue()) {
                  int nBookId = player.results.getIntegerValue(nRingId, "book").intValue();
                  int nChapterId = player.results.getIntegerValue(nRingId, "chapter").intValue();
                  int nVerseId = player.results.getIntegerValue(nRingId, "verse").intValue();
                  SwingHelper.logDebug("  book:" + nBookId + "  chapter:" + nChapterId + "  verse:" + nVerseId + "  byteId\u0151:" + curEncodedMillis + "   lastEncodedMillis:" + lastEncodedMillis + "   lastEncodedBytes:" + lastEncodedBytes + "   lastLastEncodedMillis:" + lastLastEncodedMillis + "   lastLastEncodedBytes:" + lastLastEncodedBytes + "    sumBytesRead:" + player.bytesRead + "   nEncodedBytes:" + curEncodedBytes);

                  //write to index
                  String sql = "UPDATE ndx SET bytes_to_skip=" + lastLastEncodedBytes + ", millisec_to_skip=" + (lastEncodedMillis) + " WHERE book=" + nBookId + " and chapter=" + nChapterId + " and verse=" + nVerseId;
                  db.execSql(sql);
                  nRingId += 1;
                  if (nRingId > (player.results.getRowCount2() - 1)) {
                    //stop indexing
                    player.setState(2);
                    break;
                  }
                }
              } else {
                //end of stream
              }
            }
            catch (Exception ex) {
              SwingHelper.instance.showException(ex);
              player.setState(2);
              player.fireEvent(BasicPlayerEvent.STOPPED, player.getPosition(), -1.0, null);
            }

          }
        }

        // Free audio resources.
        if (player.line != null) {
          player.line.drain();
          player.line.stop();
          player.line.close();
          player.line = null;
        }

        //Notify listeners
        if (nRead == -1) {
          player.fireEvent(BasicPlayerEvent.EOM, player.getPosition(), -1.0, null);
        }
        player.cleanup();
      }

      //stop indexing and notify listeners
      player.setState(2);
      player.fireEvent(BasicPlayerEvent.STOPPED, player.getPosition(), -1.0, null);
    }
    catch (Exception ex) {
      SwingHelper.instance.showException(ex);
    }
  }

}
