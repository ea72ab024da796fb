package unnamed;

import app.ui.SqlRowSet;

public final class AudioTrack extends ConcordanceResults {
  SqlRowSet verseStore;
  private SqlRowSet chapterStore;
  SqlRowSet fileStore;
  private String audioType;

  public AudioTrack(String filename)
  {
    super();
    displayName = filename;
    // The file may contain subfiles
    SqlRowSet dataStore = null;
    SqlRowSet itemStore = null;
    // Sub-stores are chained: the first starts at offset 0, and each
    // backingFile.state.nextStoreOffset gives where the next one starts, with -1 ending the chain. DATASTORE_TYPE decides which field keeps each
    // sub-store, and a later one of the same type replaces an earlier one.
    long currentOffset = 0;
    do {
      if(dataStore != null) currentOffset = dataStore.backingFile.state.nextStoreOffset;
      dataStore = new SqlRowSet();
      dataStore.openFile(displayName, currentOffset);
      String dataStoreType = (String)dataStore.getProperty("DATASTORE_TYPE");
      if("ITEM".equals(dataStoreType)) {
        if(itemStore != null) itemStore.backingFile.close();
        dataTable = itemStore = dataStore;
      }
      else if("AUDIO_VERSE_START".equals(dataStoreType)) {
        if(verseStore != null) verseStore.backingFile.close();
        verseStore = dataStore;
      }
      else if("AUDIO_CHAPTER_START".equals(dataStoreType)) {
        if(chapterStore != null) chapterStore.backingFile.close();
        chapterStore = dataStore;
      }
      else if("AUDIO_FILENAME".equals(dataStoreType)) {
        if(fileStore != null) fileStore.backingFile.close();
        fileStore = dataStore;
      }
      else
        dataStore.backingFile.close();
    } while(dataStore.backingFile.state.nextStoreOffset != -1);
    // Runs after the loop so that dataTable is already assigned.
    resolveColumns();
  }

  @Override
  public final void close()
  {
    super.close();
    if(verseStore != null)    verseStore.backingFile.close();
    if(chapterStore != null)  chapterStore.backingFile.close();
    if(fileStore != null)     fileStore.backingFile.close();
  }
  
  public final String getAudioType()
  {
    // Cached after the first read. A missing property leaves the value null, so it is read again
    // on the next call.
    if(audioType == null) {
      audioType = (String)getProperty("AUDIO_TYPE");
    }
    return audioType;
  }

  // find the end time of the passage from the rows after row in verseStore
  public final Integer findVerseEndTime(final int row, final Version passage)
  {
    Integer maxEnd = null;
    // Scans forward from row+1 to the first row outside the passage's book or chapter, or past
    // its last verse (endVerse, where 0 or less means the whole chapter). The end time comes from
    // the row before that one.
    for(int currentRow = row+1; currentRow < verseStore.getRowCount2(); currentRow++) {
      int nextBook = verseStore.getIntegerValue(currentRow, "BOOK").intValue();
      int nextChapter = verseStore.getIntegerValue(currentRow, "CHAPTER").intValue();
      int nextVerse = verseStore.getIntegerValue(currentRow, "VERSE").intValue();
      if(nextBook != passage.book || nextChapter != passage.chapter || 
          (passage.endVerse > 0 && nextVerse > passage.endVerse)) {
        Integer startTime = verseStore.getIntegerValue(currentRow-1, "MILLISEC_START");
        maxEnd = verseStore.getIntegerValue(currentRow-1, "MILLISEC_END");
        if(maxEnd == null) {
          // Estimate it from the start of the next row
          Integer nextStart = verseStore.getIntegerValue(currentRow, "MILLISEC_START");
          maxEnd = nextStart == null ? null : Integer.valueOf(nextStart.intValue() - 200);
          if(maxEnd != null && startTime != null && maxEnd.intValue() < startTime.intValue())
            maxEnd = null;
        }
        break;
      }
    }
    // no end found: use a very large end time
    if(maxEnd == null) maxEnd = new Integer(1800000000);
    return maxEnd;
  }
}
