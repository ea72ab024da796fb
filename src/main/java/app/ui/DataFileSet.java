package app.ui;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * One set of handles per entry in store.state.fileSets. All entries open the same paths, each
 * with its own RandomAccessFile.
 */
public final class DataFileSet  
{
  final DataStoreFile store;
  RandomAccessFile dataFile;     // row data
  RandomAccessFile pointerFile;  // pointers to rows in the data file
  RandomAccessFile filteredFile; // row pointers of a filtered result
  
  ObjectStack cachedRowNumbers;
  ObjectStack cachedRows;  
  int lastRow;
  ObjectStack lastRowObject;
  int lastCacheSlot;
  int cacheSize;      // starts with one
  int rowLimit;

  public DataFileSet( DataStoreFile store ) throws FileNotFoundException
  {
    this.store = store;

    dataFile = null;
    pointerFile = null;
    filteredFile = null;

    cachedRowNumbers = new ObjectStack();
    cachedRows = new ObjectStack();
    lastRow = -1;
    lastRowObject = null;
    
    lastCacheSlot = 0;
    
    cacheSize = 1;
    rowLimit = 5000;

    // Only the first entry opens the data file itself, read-only when the store was opened from a
    // file, and it registers only once the file is open.
    if ( store.state.fileSets.size() == 0 )
    {
      dataFile = new RandomAccessFile( store.state.inputFile, ( this.store.state.openedFromFile ? "r" : "rw" ) );
      store.state.fileSets.add( this );
    }
    else // later ones take their file handles from the first one
    {
      store.state.fileSets.add( this );
      // The first entry pushes its open or closed state to every other entry, this new one
      // included.
      DataFileSet other = (DataFileSet) store.state.fileSets.get( 0 );
      other.syncFileHandles();
    }
  }
  
  @Override
  public final String toString()
  {
    return "rWriterDataFile:" + this.dataFile + "-rWriterDataPointerFile:" + this.pointerFile + "-rWriterFilteredDataRowPointerFile:" + this.filteredFile;
  }
  
	/**
	 * Makes every other entry match this one. Where this handle is null, theirs are closed and
	 * nulled; where it is open, missing ones are opened on the same path. The filtered file is
	 * always opened read-write. An exception goes to showException and ends the loop, so later
	 * entries may stay out of step.
	 */
	public final void syncFileHandles()
	{
		try
		{
			for ( int i = 0; i < this.store.state.fileSets.size(); i++ )
			{
				DataFileSet otherAttMap;

				if ( ( otherAttMap = ( (DataFileSet) this.store.state.fileSets.get( i ) ) ) != this )
				{
					if ( this.dataFile == null )
					{
						if ( otherAttMap.dataFile != null )
						{
							otherAttMap.dataFile.close();
							otherAttMap.dataFile = null;
						}
					}
					else
					{
						if ( otherAttMap.dataFile == null )
						{
							otherAttMap.dataFile = new RandomAccessFile( this.store.state.inputFile, ( this.store.state.openedFromFile ? "r" : "rw" ) );
						}
					}

					if ( this.pointerFile == null )
					{
						if ( otherAttMap.pointerFile != null )
						{
							otherAttMap.pointerFile.close();
							otherAttMap.pointerFile = null;
						}
					}
					else
					{
						if ( otherAttMap.pointerFile == null )
						{
							otherAttMap.pointerFile = new RandomAccessFile( this.store.state.outputFile, ( this.store.state.openedFromFile ? "r" : "rw" ) );
						}
					}

					if ( this.filteredFile == null )
					{
						if ( otherAttMap.filteredFile != null )
						{
							otherAttMap.filteredFile.close();
							otherAttMap.filteredFile = null;
						}
					}
					else
					{
						if ( otherAttMap.filteredFile == null )
						{
							otherAttMap.filteredFile = new RandomAccessFile( this.store.state.filterFile, "rw" );
						}
					}
				}
			}
		}
		catch ( Exception ex )
		{
			SwingHelper.instance.showException( ex );
		}
	}
  

}
