package app.ui;

import java.io.File;

/**
 * Stanje fajla koji koristi DataStoreFile.
 */
public final class StoreFileHeader {
                        String    encoding;
                        String    comment;
                        String    entryName;
          public long     blockOffset= -1;
                 File     inputFile      = null;
                 File     outputFile;
                 File     backupFile;
                 long     readOffset     = 0;
                 long     writeOffset    = 0;
                 long     lastModified   = 0;
                 boolean  compressed     = false;
          public long    nextStoreOffset = -1;
  public byte[] inputBuffer;
  public byte[] outputBuffer;

                   ObjectStack rowBuffer      = new ObjectStack ( 1000 );

                   ObjectStack headerEntries= new ObjectStack ();

                   byte[] headerBytes;
                   byte[] dataBytes;
                   ObjectStack rowIndexes= new ObjectStack ();
                   boolean headerWritten = false;

                   boolean finished      = false;
                   int     flags = 0;
                   int     version = 0;
                   int     compressionLevel    = 9;
                   int     compressionMethod   = 8;
                   boolean filtered     = false;

                   String  filterExpression     = "";

                   ObjectStack fileSets =  new ObjectStack();

                   int    lineNumber  = 0;

                   long     startOffset = -1, endOffset = -1, indexOffset = -1;

  public
  StoreFileHeader ( DataStoreFile file ) {
  }
}
