/*
 * Plays queued audio passages from MP3 files, taking each chapter file and verse time window from
 * the system database and an audio track's verse index. Callers enqueue PassageMark items and call
 * playQueue, which checks the decoder jars once, takes the head of the queue, resolves its file
 * and offsets, then opens an Mp3Player and starts it. The player reports back through onResult,
 * and a STOPPED event with value -1 calls playQueue again, so the queue advances one item per
 * finished playback. Items that cannot be resolved are collected and reported in one dialog once
 * the queue runs empty.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.SqlRowSet;
import app.ui.SwingHelper;

import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.SwingUtilities;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

public final class AudioBiblePlayer implements ProgressListener {
  private String fileName;
  private File currentFile;
  /**
   * After a new player is created, both fields refer to the same Mp3Player; playerControl is used
   * for open, play, rate and seek calls.
   */
  private Mp3Player player;
  private Player playerControl;
  
  private PrintStream logStream = null;
  
  /**
   * Only the thread that constructs this object gets the new loader as its context class loader,
   * and the relative lib paths resolve against the working directory.
   */
  public AudioBiblePlayer() throws MalformedURLException {
    //create classloader with all the necessary jar files; then set it as context classloader to allow podServer to find the mp3 packages
    URL urls[] = new URL[3];
    urls[0] = new File("lib/tritonus_share.jar").toURL();
    urls[1] = new File("lib/jl1.0.1.jar").toURL();
    urls[2] = new File("lib/mp3spi1.9.5.jar").toURL();
    URLClassLoader loader = new URLClassLoader(urls);
    Thread.currentThread().setContextClassLoader(loader);
  }
  
  public final void stop() {
    // The reference is cleared only when stop succeeds; if stop throws, the old player is kept
    // and the error is shown.
    if (player != null) {
      try {
        player.stop();
        player = null;
      }
      catch (WrappedException ex) {
        SwingHelper.instance.showException(ex);
      }
    }
  }

  /**
   * Only state 0 counts as playing; any other state, including the state 1 that playQueue resumes
   * from, reports false.
   */
  public final boolean isPlaying() {
    if (player == null)
      return false;
    else {
      if (player.getState() == 0)
        return true;
      else
        return false;
    }
  }

  /**
   * Progress updates are ignored; only onResult drives the queue.
   */
  public final void onUpdate(int param, long value) {
  }

  /**
   * A STOPPED event with value -1 is taken as the end of a playback and starts the next queued
   * item; other stop values leave the queue alone. Errors from playQueue are shown here rather
   * than passed back to the player.
   */
  public final void onResult(BasicPlayerEvent playerEvent) {
    if (playerEvent.getCode() == BasicPlayerEvent.STOPPED) {
      if (playerEvent.getValue() == -1) {
        try {
          playQueue();
        }
        catch (Exception ex) {
          SwingHelper.instance.showException(ex);
        }
      }
    }
    else
    if (playerEvent.getCode() == BasicPlayerEvent.OPENED) {
      //ignore
    }
    else
    if (playerEvent.getCode() == BasicPlayerEvent.PLAYING) {
      refreshViews();
    }
  }
  
  //refresh all possible player icons
  private void refreshViews()
  {
    //refresh both this instance and the one in BibleDiscovery (global)
    BibleSession.mainFrame.mainView.textPanel.updateReadButton();
    BibleSession.mainFrame.mainView.textPanel.searchPanel.updateStartReadingIcon();
   // The BibleDiscovery window is optional, so its controls are refreshed only when its holder
   // exists.
   if (BibleDiscovery.mainWindowHolder != null)
   {
    BibleDiscovery.mainWindowHolder.refresh();
    BibleDiscovery.mainWindowHolder.mainFrame.updateReadButton();
    BibleDiscovery.mainWindowHolder.mainFrame.searchPanel.updateStartReadingIcon();
   }
   //update the view passed in this class
   if (view instanceof SearchPanel)
   {
     // A SearchPanel also refreshes its owner's read button; a view of any other type gets no
     // extra refresh.
     SearchPanel sp = ((SearchPanel)view);
     sp.owner.updateReadButton();
     sp.updateStartReadingIcon();
   }
   else if (view instanceof MainFrame)
   {
     MainFrame mainFrame = (MainFrame)view;
     mainFrame.updateReadButton();
     if (mainFrame.searchPanel != null)
       mainFrame.searchPanel.updateStartReadingIcon();
   }
   else if (view instanceof MainWindowHolder)
   {
     MainWindowHolder mainWindowHolder = (MainWindowHolder)view;
     mainWindowHolder.refresh();
   }
  }  

  /**
   * Used first-in, first-out: enqueue appends at the end and playQueue takes and removes index 0.
   */
  public final ObjectStack queue = new ObjectStack();
  
  /**
   * Adding an item discards any earlier skipped verses, so the dialog shown when the queue empties
   * only lists skips from after the latest enqueue.
   */
  public final void enqueue(PassageMark item)
  {
    queue.add(item);
    
    //clean the skipped results
    if (skippedVerses.size() != 0)
      skippedVerses = new ObjectStack();
  }
  
  /**
   * Set once all four jars are found, so the file checks run at most once after they succeed.
   */
  private boolean filesVerified = false; 
  /**
   * Set by the caller; decides which controls refreshViews and SelectVerseTask update.
   */
  public Object view;
  
  /**
   * Holds the Version of each unplayable item, with its tag set to the audio bible id of that
   * item.
   */
  private ObjectStack skippedVerses = new ObjectStack();
  
  public PassageMark currentItem;

  /**
   * The loop moves past skipped items and ends when one item starts or resumes, when a chapter
   * file is missing, or when the queue is empty. WrappedException from opening and playing is
   * shown, but other exceptions reach the caller.
   */
  public final void playQueue() throws WrappedException, Exception {
    while (true)
    {
      if (!filesVerified)
      {
        String path = "." + File.separator + "lib" + File.separator + "mp3spi1.9.5.jar";
        currentFile = new File(path);
        if (!currentFile.exists())
          throw new Exception(SwingHelper.instance.translate("This path doesn't exist.")+": "+path+"\n\n"+SwingHelper.instance.translate("It hasn\u2019t been installed yet.")+" "+SwingHelper.instance.translate("This file is necessary to play mp3 soundfile."));
    
        path = "." + File.separator + "lib" + File.separator + "jl1.0.1.jar";
        currentFile = new File(path);
        if (!currentFile.exists())
          throw new Exception(SwingHelper.instance.translate("This path doesn't exist.")+": "+path+"\n\n"+SwingHelper.instance.translate("It hasn\u2019t been installed yet.")+" "+SwingHelper.instance.translate("This file is necessary to play mp3 soundfile."));
        
        path = "." + File.separator + "lib" + File.separator + "basicplayer3.0.jar";
        currentFile = new File(path);
        if (!currentFile.exists())
          throw new Exception(SwingHelper.instance.translate("This path doesn't exist.")+": "+path+"\n\n"+SwingHelper.instance.translate("It hasn\u2019t been installed yet.")+" "+SwingHelper.instance.translate("This file is necessary to play mp3 soundfile."));
        
        path = "." + File.separator + "lib" + File.separator + "tritonus_share.jar";
        currentFile = new File(path);
        if (!currentFile.exists())
          throw new Exception(SwingHelper.instance.translate("This path doesn't exist.")+": "+path+"\n\n"+SwingHelper.instance.translate("It hasn\u2019t been installed yet.")+" "+SwingHelper.instance.translate("This file is necessary to play mp3 soundfile."));
        
        filesVerified = true;
      }
        
      // An empty queue ends playback: the icons are refreshed and any skipped verses are reported
      // once.
      if (queue.size() == 0) {
        refreshViews();

        //verifica daca avem versete ignorate
        if (skippedVerses.size() != 0)
        {
          String s = "";
          
          Version ref;
          Integer bookId = null;
          // Builds a "; "-separated list. With more than 10 skips the loop appends "..." after the
          // entry at i = 9, so 15 skips show 10 entries; exactly 10 are all shown.
          for (int i=0; i < skippedVerses.size() ;i++)
          {
            ref = (Version) skippedVerses.get(i);
            
            if (!"".equals(s))
              s += "; ";
              
            // The audio bible name in the dialog comes from the first skipped entry's tag only.
            if (bookId == null)
              bookId = (Integer)ref.tag;
            
            s += ref.toFullString();
            
            if (skippedVerses.size()>10 && i > 8)
            {
             s += "...";
             break;
            }
          }
          SqlRowSet drs = BibleSession.instance.sysDataDb.queryBibles(bookId);
          String bookName = "";
          // With no matching row the name stays empty.
          if (drs.getRowCount2() > 0)
            bookName = drs.getStringValue(0, "name");
          
          SwingHelper.instance.showErrorDialog("", SwingHelper.instance.translate("The following verses cannot be played:")+"\n\n"+s+"\n\n"+SwingHelper.instance.translate("Audio Bible")+": "+bookName);
        }
        return;
      }
      else
      {
        // The head is removed before it is resolved, so an item that fails is never retried.
        currentItem = (PassageMark) queue.get(0);
        Version start = currentItem.passage;
        queue.remove(0);

        //stabileste numele fisierului si ce offset sa fie folosit
        //se presupune ca timpii sunt in millisecunde
        Integer bytesToSkip = null;
        Integer millisecondsToSkip = null; 
        Integer startMilliseconds = null; 
        Integer endMilliseconds = null; 
        String filename = null;

        String sql = "SELECT filename FROM audiobible_detail WHERE audiobible_id="+currentItem.marker+" and book="+start.book+" and chapter="+start.chapter;
        new ObjectStack().pushChain(3);
        SqlRowSet drs = BibleSession.instance.sysDataDb.query(sql);
        // A found chapter file starts with a whole-file window: no skip and an end of 1800000000
        // ms.
        if (drs.getRowCount2() > 0)
        {
          filename = drs.getStringCell(0, 0);
          bytesToSkip = new Integer(0);
          millisecondsToSkip = new Integer(0);
          startMilliseconds = new Integer(0);
          endMilliseconds = new Integer(1800000000);
        }
        
        java.io.File fl;
        // A listed file that does not exist aborts the whole queue: it is cleared, the current
        // player is stopped, and no skip dialog is shown.
        if (!SwingHelper.isEmpty(filename))
        {
          fl = new java.io.File(filename);
          if (!fl.exists())
          {
            SwingHelper.instance.showErrorDialog("", SwingHelper.instance.translate("This path doesn't exist.")+"\n\n"+filename);
            queue.clearAll();
            stop();
            return;
          }
        }
        
        String audioType = null; 
        sql = "SELECT audio_type FROM audiobible WHERE id="+currentItem.marker;
        new ObjectStack().pushChain(3);
        drs = BibleSession.instance.sysDataDb.query(sql);
        if (drs.getRowCount2() > 0)
          audioType = drs.getStringCell(0, 0);

        // With an audio type set, the whole-file defaults are dropped. Offsets then come only from
        // the track index, so a missing track or verse leaves bytesToSkip null and the item is
        // skipped.
        if (!SwingHelper.isEmpty(audioType))
        {
          bytesToSkip = null; 
          millisecondsToSkip = null; 
          startMilliseconds = null; 
          endMilliseconds = null; 
          
          AudioTrack track;
          track = BibleSession.instance.getAudio(audioType);
          
          if (track != null)
          {
            Version verse = new Version(start.book, start.chapter, start.verse, null);
            //look up the verse row among all rows of the track's index
            int foundRow = -1;
            ReferenceMatcher searchState = new ReferenceMatcher();
            int lastRow = track.verseStore.getRowCount2() - 1;
            // A book number of 0 or less is not searched and leads to a skip.
            if (verse.book > 0)
              foundRow = SwingHelper.findRow(track.verseStore, track.verseStore.indexOfColumn("BOOK"), verse, false, false, searchState, 0, lastRow);
            int resultRowIndex = (foundRow != -1 && foundRow <= track.verseStore.getRowCount2() - 1) ? foundRow : -1;
            if (resultRowIndex != -1)
            {
              bytesToSkip =  track.verseStore.getIntegerValue(resultRowIndex, "BYTES_TO_SKIP");  
              millisecondsToSkip = track.verseStore.getIntegerValue(resultRowIndex, "MILLISEC_TO_SKIP"); 
              startMilliseconds = track.verseStore.getIntegerValue(resultRowIndex, "MILLISEC_START");
              //with an endVerse the exact end time is computed; otherwise MILLISEC_END is used,
              //or 200 ms before the start of the next verse, or the maximum for the last verse
              if (start.endVerse > 0)
                endMilliseconds = track.findVerseEndTime(resultRowIndex, start);
              else
              {
                // For example, if MILLISEC_END is empty and the next row starts at 45000 ms,
                // playback ends at 44800 ms.
                endMilliseconds = track.verseStore.getIntegerValue(resultRowIndex, "MILLISEC_END");
                if (endMilliseconds == null)
                {
                  Integer nextStart = null;
                  if (resultRowIndex + 1 <= track.verseStore.getRowCount2() - 1)
                    nextStart = track.verseStore.getIntegerValue(resultRowIndex + 1, "MILLISEC_START");
                  if (nextStart != null)
                    endMilliseconds = new Integer(nextStart.intValue() - 200);
                  else
                    endMilliseconds = new Integer(1800000000);
                }
              }
            }
          }
        }  
        
        
        
        // Any missing piece marks the item as skipped, and the loop goes on to the next item.
        if (filename == null || bytesToSkip == null || endMilliseconds == null)
        {
          //salveaza ca ignorat, then continue with the next queued item
          start.tag = new Integer(currentItem.marker);
          skippedVerses.add(start);
        }
        else
        {
          // The verse is selected in the view on the Swing event thread, which may run after
          // playback has begun.
          SwingUtilities.invokeLater(new SelectVerseTask(this, start));

            long bytesToSkipFinal = bytesToSkip.intValue();
            long millisecondsToSkipFinal = millisecondsToSkip.intValue();
            long startMillisecondsFinal = startMilliseconds.intValue();
            long endMillisecondsFinal = endMilliseconds.intValue();

          AudioBiblePlayer podServer = this;
          String fn = filename; 
            if (fn != null)
            {
              // If the same file is paused in state 1, the player resumes where it stopped, and
              // the new item's offsets are not applied.
              if (podServer.player != null && podServer.fileName.equals(fn) && podServer.player.getState() == 1)
              {
                //resume playing
                try
                {
                  podServer.player.resume();
                }
                catch (Exception ex)
                {
                  SwingHelper.instance.showException(ex);
                }
                return;
              }

              podServer.stop();
              // A player that is still set means stop failed and its error was already shown, so
              // nothing new is started.
              if (podServer.player != null)
                return;
              
              String mk = "filename: "+fn+"   bytesToSkip: "+bytesToSkipFinal+"   millisecondsToSkip: "+millisecondsToSkipFinal+"   startMilliseconds: "+startMillisecondsFinal;
              podServer.fileName = fn;
              podServer.currentFile = new File(fn);
              podServer.player = new Mp3Player();
              podServer.playerControl = podServer.player;
              podServer.player.addListener(podServer);
              try
              {
                podServer.playerControl.open(podServer.currentFile);

                // A skip past the end of the file is limited to the file length.
                if (bytesToSkipFinal > podServer.currentFile.length())
                {
                  bytesToSkipFinal = (int)podServer.currentFile.length();
                }
                
                // The player is moved only when the target lies beyond the bytes already read
                // while opening.
                if (bytesToSkipFinal - podServer.player.bytesRead > 0l)
                {
                  podServer.playerControl.clampValue(bytesToSkipFinal, millisecondsToSkipFinal, startMillisecondsFinal);
                  if (podServer.player.getPosition() != bytesToSkipFinal)
                    mk = "   SKIP ERROR: bytesToSkip:"+bytesToSkipFinal+"  current:"+podServer.player.getPosition();
                }
                
                // The end of the verse window is given to the player before play starts.
                podServer.player.stopMillis = endMillisecondsFinal;
                podServer.playerControl.play();
                try
                {
                  // Failures to set the rate or the seek position are ignored, so playback
                  // continues at the defaults.
                  podServer.playerControl.setRate(0.85d);
                }
                catch (Exception ex2)
                {
                }
                try
                {
                  podServer.playerControl.seek(0d);
                }
                catch (Exception ex3)
                {
                }
                
              }
              catch (WrappedException ex)
              {
                SwingHelper.instance.showException(ex);
              }
            }
          // Only one item starts per call; the next one follows from onResult when this playback
          // stops.
          return;
        }
      }
    }
  }
}
