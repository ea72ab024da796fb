/*
 * Groups the mutable state of one DataStoreFile: file handles, byte buffers, read and write
 * offsets, and the row, pointer and filter lists. Only blockOffset, nextStoreOffset, inputBuffer
 * and outputBuffer are public; the remaining fields can be reached only by classes in app.ui. The
 * constructor takes the owning DataStoreFile but stores nothing, so every field starts at its
 * initializer.
 */
package app.ui;

import java.io.File;

/**
 * Stanje fajla koji koristi DataStoreFile.
 */
public final class StoreFileHeader {
                        String    filterFileName;
                        String    pointerFileName;
                        String    entryName;
          public long     blockOffset= -1;
                 File     inputFile      = null;
                 File     outputFile;
                 File     filterFile;
                 long     readOffset     = 0;
                 long     writeOffset    = 0;
                 long     lastModified   = 0;
                 boolean  openedFromFile     = false;
          public long    nextStoreOffset = -1;
  public byte[] inputBuffer;
  public byte[] outputBuffer;

                   ObjectStack rowBuffer      = new ObjectStack ( 1000 );

                   ObjectStack filteredRows= new ObjectStack ();

                   byte[] headerBytes;
                   byte[] dataBytes;
                   /**
                    * Decoded rows that StoreFileReader uses for 'M' fields, looked up at the index
                    * that findIndexOfPointer returns.
                    */
                   ObjectStack rowIndexes= new ObjectStack ();
                   boolean pointersInFile = false;

                   boolean filterInFile      = false;
                   int     pointerRowCount = 0;
                   int     filterRowCount = 0;
                   int     pointerRecordSize    = 9;
                   int     filterRecordSize   = 8;
                   boolean filtered     = false;

                   String  filterExpression     = "";

                   ObjectStack fileSets =  new ObjectStack();

                   int    readBufferSize  = 0;

                   long     startOffset = -1, endOffset = -1, indexOffset = -1;

  public
  StoreFileHeader ( DataStoreFile file ) {
  }
}
