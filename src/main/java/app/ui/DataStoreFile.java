package app.ui;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A data set that is stored as a file. Row pointers are kept
 * in memory until a limit is exceeded, after which they are
 * moved to a pointer file. Recently read rows are held in a
 * small cache, and rows can be filtered by an expression.
 */
public final class DataStoreFile
{

	/**
	 * Metadata associated with this data set.
	 */
	public DataStore 	dataStore = null;

	/**
	 * Files and cache.
	 */
	public StoreFileHeader	state;
	private DataFileSet	files;

	int			counter = 0;

	/**
	 * Constructor.
	 */
	public DataStoreFile ()
	{
		// files stays null until open assigns it.
		state = new StoreFileHeader (this);
		initTables ();
	}

	/**
	 * Create a new data store file. 
	 * 
	 * @param entryName is the name of the new file.
	 */
	public DataStoreFile (final String entryName)
		throws IOException
	{
		// Setup the file set.
		state = new StoreFileHeader (this);
		state.entryName = entryName;
		// The pointer file name is the entry name plus "pointer", and filter files start from the
		// entry name plus "filtered".
		state.pointerFileName = state.entryName + "pointer";
		state.filterFileName = state.entryName + "filtered";
		state.inputFile = new File (state.entryName);
		// The scratch data file is removed when the JVM exits, even if close is never called.
		state.inputFile.deleteOnExit ();
		files = new DataFileSet (this);

		// Clear the existing contents of this file.
		files.dataFile.setLength (0);

		// Init the tables.
		initTables ();
	}

	/**
	 * Key tables used to scramble the stored records. The values are placeholders.
	 */
	private void initTables ()
	{
		state.inputBuffer = new byte [15];
		state.inputBuffer [0] = 0;
		state.inputBuffer [1] = 0;
		state.inputBuffer [2] = 0;
		state.inputBuffer [3] = 0;
		state.inputBuffer [4] = 0;
		state.inputBuffer [5] = 0;
		state.inputBuffer [6] = 0;
		state.inputBuffer [7] = 0;
		state.inputBuffer [8] = 0;
		state.inputBuffer [9] = 0;
		state.inputBuffer [10] = 0;
		state.inputBuffer [11] = 0;
		state.inputBuffer [12] = 0;
		state.inputBuffer [13] = 0;
		state.inputBuffer [14] = 0;

		// outputBuffer is the table handed to applyKey for pointer records, both when writing and
		// when reading.
		state.outputBuffer = new byte [8];
		state.outputBuffer [0] = 0;
		state.outputBuffer [1] = 0;
		state.outputBuffer [2] = 0;
		state.outputBuffer [3] = 0;
		state.outputBuffer [4] = 0;
		state.outputBuffer [5] = 0;
		state.outputBuffer [6] = 0;
		state.outputBuffer [7] = 0;
	}

	/**
	 * Sets the size of the read buffer. 0 disables buffering.
	 *
	 * @param	bytes			number of bytes to buffer.
	 */
	public final void setBufferSize (int bytes)
	{
		if (bytes < 0)
			bytes = 0;

		// A nonzero readBufferSize switches reads and seeks to the buffered windows. Negative sizes
		// were clamped to 0 above.
		state.readBufferSize = bytes;
		if (bytes == 0)
		{
			state.headerBytes = null;
			state.dataBytes = null;
		}
	}

	/**
	 * Close the data store file. Delete all unneeded
	 * file objects.
	 *
	 */
	public final void close ()
	{
		// Clean up.
		try
		{
			// A store loaded by open keeps its pointer file untouched and its files on disk.
			if (!state.openedFromFile)
				resetStore (files.pointerFile, true);
		}
		catch (Exception x)
		{
			// Errors here are only printed, so the file sets below are still closed.
			SwingHelper.printDeveloperStack (x);
		}
		// Each registered file set has its three handles closed and nulled.
		for (int i = state.fileSets.size () - 1; i >= 0; i--)
		{
			DataFileSet as = (DataFileSet)state.fileSets.get (i);
			try
			{
				as.store.state.fileSets.remove (as);
				if (as.dataFile != null)
				{
					as.dataFile.close ();
					as.dataFile = null;
				}
				if (as.pointerFile != null)
				{
					as.pointerFile.close ();
					as.pointerFile = null;
				}
				if (as.filteredFile != null)
				{
					as.filteredFile.close ();
					as.filteredFile = null;
				}
			}
			catch (Exception x)
			{
				SwingHelper.instance.showException (x);
			}
		}

		// Delete the input/output files.
		if (state.inputFile != null && !state.openedFromFile)
			state.inputFile.delete ();
		if (state.outputFile != null && !state.openedFromFile)
			state.outputFile.delete ();
		if (state.filterFile != null)
			state.filterFile.delete ();
	}

	/**
	 * Insert a row into this data store.
	 *
	 * @param newrow is the row to insert.
	 */
	private void insertRow (RandomAccessFile rawDataFile, RandomAccessFile randomDataFile, ObjectStack newrow, final int realtimeRow)
		throws IOException
	{
		// Seek the file.
		if (realtimeRow >= 0)
			seekToRow (rawDataFile, randomDataFile, realtimeRow);
		else
			seekToEnd (rawDataFile);

		insertRowChecked (rawDataFile, randomDataFile, newrow, realtimeRow, true);
	}

	/**
	 * With overwrite and an existing row, the new record replaces the old one in place unless it
	 * is longer. A longer record goes to the end of the data file and the old bytes stay unused.
	 * With a stored length of 40, a 52-byte record is appended and a 30-byte record overwrites.
	 */
	private void insertRowChecked (RandomAccessFile rawDataFile, RandomAccessFile randomDataFile, ObjectStack newrow, final int realtimeRow, final boolean overwrite)
        throws IOException
    {
		// Write the row to memory.
		RowWriter output = new RowWriter (this, newrow);
		// The record is built in memory first so its total size is known before choosing where it
		// goes.
		output.prepareRow ();

		// Decide whether to append or overwrite.
		if (overwrite && realtimeRow != -1)
		{
			// Load the original length.
			final int originalLength = readInt (rawDataFile, true);
			// readInt with true peeks at the old length without moving the position, so an
			// in-place write still starts at the record. The pointer stored with the record is the
			// position taken after this choice.
			if (output.totalSize > originalLength)
				seekToEnd (rawDataFile);
		}

		// Place the pointer to this.
		final long recordPosition = getFilePosition (rawDataFile);
		output.writeRecord (recordPosition);

		// Determine whether to overwrite the pointer or append it.
		if (realtimeRow != -1 && realtimeRow <= rowCount ()-1)
			storeRowAt (randomDataFile, output.trailer, realtimeRow);
		else
			appendPointer (randomDataFile, output.trailer);

		// Write the output buffer to disk at the chosen position, since a read window only
		// moves the logical offset.
		rawDataFile.seek (recordPosition);
		rawDataFile.write (output.buffer, 0, output.buffer.length);
		if (state.readBufferSize != 0)
			state.startOffset = -1;
	}

	/**
	 * Append a row pointer, in memory or in the pointer file.
	 */
	private void appendPointer (final RandomAccessFile randomDataFile, final ObjectStack row)
	{
		// While pointersInFile is false, pointers live in rowBuffer. Afterwards each one is
		// appended to the pointer file.
		if (!state.pointersInFile)
		{
			state.rowBuffer.push (row);

			// Move the pointers to a file once memory holds too many.
			if (rowCount () > files.rowLimit)
			{
				try
				{
					// Once rowCount passes rowLimit, every pointer moves to the file. A failure is
					// only logged and pointersInFile stays false, so the next append tries again.
					switchToFileMode ();
				}
				catch (IOException x)
				{
					SwingHelper.logException (x);
				}
			}
		}
		else
		{
			try
			{
				writePointerRecord (randomDataFile, row, -1);
				// In file mode pointerRowCount is the row count, and it is bumped only after the write
				// succeeds.
				state.pointerRowCount++;
			}
			catch (IOException x)
			{
				SwingHelper.logException (x);
				throw sneakyThrow (x);
			}
		}
	}

	/**
	 * Convert a Latin-1 string to a byte array.
	 *
	 * @param s is the string to convert.
	 * @return the byte array.
	 */
	public final static byte [] stringToLatin1 (String s)
	{
		// Prepare to be as fast as possible.
		byte [] out = new byte [s.length ()];
		int o = 0;
		char [] b = new char [out.length];
		s.getChars (0, out.length, b, 0);

		// Assume Latin-1 encoding.
		int l = b.length;
		for (int i = 0; i < l; i++)
			out [o++] = (byte)b [i];

		return out;
	}

	/**
	 * Convert a UTF-16 string to a byte array.
	 *
	 * @param s is the string to convert.
	 * @return the byte array.
	 */
	public final static byte [] stringToUtf16 (String s)
	{
		// Prepare to be as fast as possible.
		byte [] out = new byte [s.length () * 2];
		int o = 0;
		char [] b = new char [s.length ()];
		s.getChars (0, b.length, b, 0);

		// Compute the low/high values for UTF-16.
		final int l = b.length;
		int v;
		for (int i = 0; i < l; i++)
		{
			v = b [i];
			// The high byte comes first, so "AB" gives 00 41 00 42.
			out [o++] = (byte)(v >>> 8);
			out [o++] = (byte)v;
		}

		return out;
	}

	/**
	 * Convert a boolean to a byte array.
	 *
	 * @param b is the boolean to convert.
	 * @return the byte array of the boolean. Will be an array of 1 byte.
	 */
	public final static byte [] booleanToBytes (final boolean b)
	{
		int i = 0;
		if (b)
			i = 1;
		// true is stored as 1 and false as 0. bytesToBoolean reads any nonzero byte as true.
		return byteToBytes ((byte)i);
	}

	/**
	 * Convert a byte to a byte array.
	 *
	 * @param s is the byte to convert.
	 * @return the byte array of the byte. Will be an array of 1 byte.
	 */
	public final static byte [] byteToBytes (final byte s)
	{
		byte [] out = new byte [1];
		out [0] = s;
		return out;
	}

	/**
	 * High speed short array to byte array conversion.
	 *
	 * @param s is the shorts to convert.
	 * @return the byte array. Two bytes for each short.
	 */
	public final static byte [] shortsToBytes (final short [] s)
	{
		byte out [] = new byte [s.length << 1];
		int o = 0;
		int v;
		int i = 0;
		for (; i < s.length; i++)
		{
			v = s [i];
			// The high byte comes first, so 0x1234 gives 12 34.
			out [o++] = (byte)(v >>> 8);
			out [o++] = (byte)v;
		}
		return out;
	}

	/**
	 * High speed integer array to byte array conversion.
	 *
	 * @param s is the integers to convert.
	 * @return the byte array. Four bytes for each integer.
	 */
	public final static byte [] intsToBytes (final int [] s)
	{
		byte out [] = new byte [s.length << 2];
		int o = 0;
		int v;
		int i = 0;
		for (; i < s.length; i++)
		{
			v = s [i];
			// The high byte comes first, so 0x01020304 gives 01 02 03 04.
			out [o++] = (byte)(v >>> 24);
			out [o++] = (byte)(v >>> 16);
			out [o++] = (byte)(v >>> 8);
			out [o++] = (byte)v;
		}
		return out;
	}

	/**
	 * High speed integer to byte array conversion.
	 *
	 * @param v is the integer to convert.
	 * @return the byte array of the integer. Will be an array of 4 bytes.
	 */
	public final static byte [] intToBytes (final int v)
	{
		byte out [] = new byte [4];
		out [0] = (byte)(v >>> 24);
		out [1] = (byte)(v >>> 16);
		out [2] = (byte)(v >>> 8);
		out [3] = (byte)v;
		return out;
	}

	/**
	 * High speed long integer to byte array conversion.
	 *
	 * @param v is the integer to convert.
	 * @return the byte array of the integer. Will be an array of 8 bytes.
	 */
	public final static byte [] longToBytes (final long v)
	{
		byte out [] = new byte [8];
		// The most significant byte comes first, matching bytesToLong.
		out [0] = (byte)((v >>> 56) & 0xFF);
		out [1] = (byte)((v >>> 48) & 0xFF);
		out [2] = (byte)((v >>> 40) & 0xFF);
		out [3] = (byte)((v >>> 32) & 0xFF);
		out [4] = (byte)((v >>> 24) & 0xFF);
		out [5] = (byte)((v >>> 16) & 0xFF);
		out [6] = (byte)((v >>> 8) & 0xFF);
		out [7] = (byte)(v & 0xFF);
		return out;
	}

	/**
	 * Convert a byte array to a string. The bytes will be treated 
	 * as Latin-1 characters.
	 *
	 * @param b is the byte array to convert.
	 * @return the string.
	 */
	public final static String bytesToString (final byte [] b)
	{
		char [] out = new char [b.length];
		for (int i = 0; i < b.length; i++)
			out [i] = (char)(b [i] & 255);
		return new String (out);
	}

	/**
	 * Convert a byte array to a boolean.
	 *
	 * @param b is the byte array.
	 * @return the boolean.
	 */
	public final static boolean bytesToBoolean (final byte [] b)
	{
		byte i = b [0];
		// Only the first byte is read, and an empty array throws.
		if (i == 0)
			return false;
		return true;
	}

	/**
	 * Convert a byte array to a short array.
	 *
	 * @param b is the byte array.
	 * @return the short array.
	 */
	public final static short [] bytesToShorts (final byte [] b)
	{
		short out [] = new short [b.length / 2];
		int o = 0;
		short v;
		int i = 0;
		for (; i < b.length; i += 2)
		{
			// The length must be even. Bytes FF FE give (short)0xFFFE, which is -2.
			v = (short)((unsignedByte (b [i]) << 8) + unsignedByte (b [i+1]));
			out [o++] = v;
		}
		return out;
	}

	/**
	 * Convert a byte array to an integer.
	 *
	 * @param b is the byte array.
	 * @return the integer.
	 */
	public final static int bytesToInt (final byte [] b)
	{
		// Only the first four bytes are used. FF FF FF FE gives -2, since the top byte lands in
		// the sign bit.
		return (unsignedByte (b [0]) << 24) + (unsignedByte (b [1]) << 16) + (unsignedByte (b [2]) << 8) + unsignedByte (b [3]);
	}

	/**
	 * Convert a byte array to an integer array.
	 *
	 * @param b is the byte array.
	 * @return the integer array.
	 */
	public final static int [] bytesToInts (final byte [] b)
	{
		int out [] = new int [b.length / 4];
		int o = 0;
		int v;
		int i = 0;
		for (; i < b.length; i += 4)
		{
			v = (unsignedByte (b [i]) << 24) + (unsignedByte (b [i+1]) << 16) + (unsignedByte (b [i+2]) << 8) + unsignedByte (b [i+3]);
			out [o++] = v;
		}
		return out;
	}

	/**
	 * Convert a byte array to a long.
	 *
	 * @param b is the byte array.
	 * @return the long.
	 */
	public final static long bytesToLong (final byte [] b)
	{
		// Each byte is widened to long before shifting. An int shift by 56 would only shift by 24.
		return ((long)(unsignedByte (b [0])) << 56)
			+ ((long)(unsignedByte (b [1])) << 48)
			+ ((long)(unsignedByte (b [2])) << 40)
			+ ((long)(unsignedByte (b [3])) << 32)
			+ ((long)(unsignedByte (b [4])) << 24)
			+ ((long)(unsignedByte (b [5])) << 16)
			+ ((long)(unsignedByte (b [6])) << 8)
			+ unsignedByte (b [7]);
	}

	/**
	 * Translate a signed byte to an int.
	 *
	 * @param b is the byte to convert.
	 * @return 0 - 255.
	 */
	public final static int unsignedByte (final byte b)
	{
		// (byte)-1 gives 255.
		return (b & 255);
	}

	/**
	 * Translate a signed short to an int.
	 *
	 * @param b is the short to convert.
	 * @return 0 - 65535.
	 */
	public final static int unsignedShort (final short b)
	{
		// (short)-1 gives 65535.
		return (b & 65535);
	}

	/**
	 * Get the appropriate file position.
	 */
	private long getFilePosition (final RandomAccessFile file)
		throws IOException
	{
		// With a window active, the logical offset is the position, since seekTo no longer moves
		// the file pointer.
		if (state.readBufferSize != 0)
			return state.blockOffset;
		else
			return file.getFilePointer ();
	}

	/**
	 * Ensure that the buffer is large enough for the requested read.
	 */
	private void fillBuffer (final RandomAccessFile file, final int len)
		throws IOException
	{
		// Determine if this data fits into the window.
		if (state.readBufferSize != 0)
		{
			// The window is reloaded when none is loaded yet, or when the range from blockOffset
			// to blockOffset+len is not fully inside the loaded one.
			if (state.headerBytes == null ||
				state.startOffset == -1 ||
				state.blockOffset < state.startOffset ||
				state.blockOffset+len > state.startOffset + state.headerBytes.length)
			{
				// Determine if we should reallocate.
				if (state.headerBytes == null ||
					state.headerBytes.length < len + 100)
				{
					// The window is readBufferSize bytes but never smaller than len plus 100. With
					// readBufferSize 4096, a 5000-byte read gets 5100.
					int n = state.readBufferSize;
					if (n < len + 100)
						n = len + 100;
					state.headerBytes = new byte [n];
				}

				// Now, read the bytes wholesale.
				file.seek (state.blockOffset);
				file.read (state.headerBytes, 0, state.headerBytes.length);
				// startOffset is the file offset of headerBytes[0], and readers copy from
				// blockOffset minus startOffset.
				state.startOffset = state.blockOffset;
			}
		}
	}

	/**
	 * Ensure that the pointer buffer covers the requested read.
	 */
	private void fillIndexBuffer (final RandomAccessFile file, final int len)
		throws IOException
	{
		// Determine if this data fits into the window.
		if (state.readBufferSize != 0)
		{
			// This is the same window logic as fillBuffer, for the pointer file: dataBytes starts
			// at file offset endOffset and indexOffset is the logical position.
			if (state.dataBytes == null ||
				state.endOffset == -1 ||
				state.indexOffset < state.endOffset ||
				state.indexOffset+len > state.endOffset + state.dataBytes.length)
			{
				// Determine if we should reallocate.
				if (state.dataBytes == null ||
					state.dataBytes.length < len + 100)
				{
					int n = state.readBufferSize;
					if (n < len + 100)
						n = len + 100;
					state.dataBytes = new byte [n];
				}

				// Now, read the bytes wholesale.
				file.seek (state.indexOffset);
				file.read (state.dataBytes, 0, state.dataBytes.length);
				state.endOffset = state.indexOffset;
			}
		}
	}

	/**
	 * Read an integer from a file.
	 *
	 * @param file is the file to read.
	 * @param	seek if we should maintain our current position after reading.
	 * @return the integer at the current position in the file.
	 */
	private int readInt (final RandomAccessFile file, final boolean seek)
		throws IOException
	{
		// Maintain the current seek position.
		long bookmark = 0;
		// With seek, the read is a peek and the position is restored after the four bytes.
		if (seek)
			bookmark = getFilePosition (file);

		// Read the integer.
		byte [] i = new byte [4];
		if (state.readBufferSize != 0)
		{
			fillBuffer (file, i.length);
			System.arraycopy 
			(
				state.headerBytes,
				(int)(state.blockOffset - state.startOffset),
				i,
				0,
				i.length
			);
			// Buffered reads advance only the logical offset.
			state.blockOffset+=i.length;
		}
		else
		{
			int p;
			if ((p = file.read (i, 0, i.length)) < 0)
				throw new EOFException ();
		}
		int k = bytesToInt (i);

		// Restore the position.
		if (seek)
			seekTo( file, bookmark - state.readOffset);

		return k;
	}

	/**
	 * Read a row from the database.
	 */
	private synchronized ObjectStack readRow (final RandomAccessFile rawDataFile, final RandomAccessFile randomDataFile, final int row)
		throws IOException, ClassNotFoundException
    {
		// Seek to the correct record.
		seekToRow (rawDataFile, randomDataFile, row);
		// recordBookmark is the start of the record and is passed to the reader with its bytes.
		long recordBookmark = getFilePosition (rawDataFile);

		// Get the length of this record.
		final int len = readInt (rawDataFile, false);
		// A negative length, or one larger than the whole file, cannot be a record and is treated
		// as end of data.
		if (len < 0 || len > rawDataFile.length ())
			throw new EOFException ();

		// Read the record we are interested in.
		byte [] buffer = new byte [len];
		if (state.readBufferSize != 0)
		{
			fillBuffer (rawDataFile, buffer.length);
			System.arraycopy
			(
				state.headerBytes,
				(int)(state.blockOffset - state.startOffset),
				buffer,
				0,
				buffer.length
			);
			state.blockOffset += buffer.length;
		}
		else
			rawDataFile.read (buffer, 0, buffer.length);

		// Parse this record.
		StoreFileReader input = new StoreFileReader (this);
		input.readRows (buffer, len, recordBookmark);

		return input.rows;
	}

	/**
	 * Get the record bookmark for a particular row.
	 *
	 * @param rowIndex is the row index.
	 * @return the record bookmark.
	 */
	private long getPointer (final RandomAccessFile randomDataFile, final int rowIndex)
	{
		// Valid rows are 0 to rowCount()-1.
		if (rowIndex < 0 || rowIndex >= rowCount ())
			throw new IllegalArgumentException ("MyDataStoreFile.getPointer(" + rowIndex + ")   vPointer.size():" + rowCount ());

		ObjectStack row = loadRow (randomDataFile, rowIndex);
		// Slot 0 of a pointer row is the Long data offset, and slot 1 is the Boolean modified
		// flag.
		Long bookmark = (Long)row.getAt (0);

		return bookmark.longValue ();
	}

	private void seekToRow (final RandomAccessFile rawDataFile, final RandomAccessFile randomDataFile, final int ontoWhat)
		throws IOException
	{
		// Find the position of the specified row and move there.
		long recordBookmark = getPointer (randomDataFile, ontoWhat);

		seekTo (rawDataFile, recordBookmark);
	}

	/**
	 * Seek to a particular position in the file.
	 *
	 * @param fileToSeek is the file to seek.
	 * @param offsetToSeek is the offset to seek.
	 */
	private void seekTo (final RandomAccessFile fileToSeek, final long offsetToSeek)
		throws IOException
	{
		// With a read buffer, only the logical position moves.
		if (state.readBufferSize != 0)
		{
			// Offsets are relative to readOffset, which open sets to the start of row data. With a
			// read window active, only blockOffset moves and the real file pointer stays where it
			// was.
			state.blockOffset = state.readOffset + offsetToSeek;
			return;
		}

		// Seek the data set.
		fileToSeek.seek (state.readOffset + offsetToSeek);
	}

	/**
	 * Seek to the end of a file.
	 */
	private void seekToEnd (final RandomAccessFile fileToSeek)
		throws IOException
	{
		seekTo (fileToSeek, fileToSeek.length ());
	}

	/**
	 * Seek to a pointer position in the database.
	 */
	private void seekToIndex (final RandomAccessFile file, final int row)
		throws IOException
    {
		// Pointer records are fixed size, so row 3 with 9-byte records starts 27 bytes past
		// writeOffset.
		seekToOffset (file, (long)(row * state.pointerRecordSize));
    }

	/**
	 * Seek to a pointer position in the database.
	 */
	private void seekToOffset (final RandomAccessFile file, final long offsetToSeek)
		throws IOException
    {
		// With a read buffer, only the logical position moves.
		if (state.readBufferSize != 0)
		{
			// Pointer offsets are relative to writeOffset, the start of the pointer region. With a
			// window active, only indexOffset moves.
			state.indexOffset = state.writeOffset + offsetToSeek;
			return;
		}

		// Seek the data set.
		file.seek (state.writeOffset + offsetToSeek);
    }

	/**
	 * Write a row pointer record at a position, or append it
	 * when the position is negative.
	 */
	private void writePointerRecord (final RandomAccessFile randomDataFile, final ObjectStack row, final int rowPosition)
		throws IOException
	{
		// Store the position and capacity.
		if (rowPosition >= 0)
			seekToIndex (randomDataFile, rowPosition);
		else
			seekToOffset (randomDataFile, randomDataFile.length ());

		// A pointer record is pointerRecordSize bytes long. Bytes 0 to 7 hold the data offset high
		// byte first, byte 8 holds the modified flag, and the rest stay zero. pointerRecordSize
		// must therefore be at least 9.
		long p = ((Long)row.getAt (0)).longValue ();
		boolean didChange = ((Boolean)row.getAt (1)).booleanValue ();

		// Write these values to memory.
		byte [] b = new byte [state.pointerRecordSize];
		final byte pointerRecord [] = longToBytes (p);
		System.arraycopy (pointerRecord, 0, b, 0, pointerRecord.length);
		int k = 0 + pointerRecord.length;
		final byte modified [] = booleanToBytes (didChange);
		System.arraycopy (modified, 0, b, k, modified.length);

		// Write the buffer to the file.
		SwingHelper.applyKey (b, 0, -1, state.outputBuffer, 0);
		// The record was passed through applyKey with outputBuffer. readPointerRecord makes the
		// same call before decoding, and the two must stay matched.
		randomDataFile.write (b, 0, b.length);
	}

	/**
	 * Read a row pointer record from the pointer file.
	 *
	 * @param w is the position in the database.
	 * @return the row slice.
	 */
	private ObjectStack readPointerRecord (final RandomAccessFile rawDataFile, final int w)
		throws IOException
	{
		// Seek to the correct place.
		seekToIndex (rawDataFile, w);

		// Read the values from the record.
		ObjectStack row = new ObjectStack (2);
		byte pointerRecord [] = new byte [state.pointerRecordSize];

		// Fill the read buffer.
		if (state.readBufferSize != 0)
		{
			final int pl = pointerRecord.length;
			fillIndexBuffer (rawDataFile, pl);
			System.arraycopy
			(
				state.dataBytes,
				(int)(state.indexOffset - state.endOffset),
				pointerRecord,
				0,
				pointerRecord.length
			);
			state.indexOffset+=pointerRecord.length;
		}
		else
			rawDataFile.read (pointerRecord, 0, pointerRecord.length);

		// Get the modification state of this row.
		SwingHelper.applyKey (pointerRecord, 0,  -1, state.outputBuffer, 0);
		// This decodes the layout written by writePointerRecord: eight offset bytes, then the flag byte.
		byte [] i = new byte [8];
		System.arraycopy (pointerRecord, 0, i, 0, i.length);
		long p = bytesToLong (i);
		row.add (new Long (p));
		byte [] b = new byte [1];
		System.arraycopy (pointerRecord, 8, b, 0, b.length);
		final boolean didChange = bytesToBoolean (b);
		row.add (new Boolean (didChange));

		return row;
	}

	/**
	 * Starts writing to a file.
	 */
	private void switchToFileMode ()
		throws IOException
	{
		if (!state.pointersInFile)
		{
			// Load the records from memory into the file.
			state.pointerRowCount = rowCount ();

			// Create the file mappings.
			state.outputFile = new File (state.pointerFileName);
			state.outputFile.deleteOnExit ();
			files.pointerFile = new RandomAccessFile (state.outputFile, "rw");
			files.pointerFile.setLength (0);
			files.syncFileHandles ();

			// Read the information from the memory mappings.
			ObjectStack row;
			int k = rowCount ();
			for (int i = 0; i < k; i++)
			{
				// Prepare to move the row.
				row = loadRow (files.pointerFile, i);

				// Rewrite the pointer from memory into the file.
				writePointerRecord (files.pointerFile, row, -1);
			}
			// The flag flips only after this call. While pointersInFile is still false, loadRow
			// above reads pointers from memory and resetStore clears the memory buffer. Setting
			// the flag earlier would read from the new, empty pointer file and then truncate it.
			resetStore (files.pointerFile, false);

			// We're switched.
			state.pointersInFile = true;
		}
	}

	/**
	 * Write the pointer record for this row.
	 *
	 * @param rowPosition is the row number.
	 * @param row is the row to write.
	 */
	private void storeRowAt (final RandomAccessFile randomDataFile, final ObjectStack row, final int rowPosition)
	{
		// Reset any pending data.
		dropFromFilterIndex (randomDataFile, rowPosition);
		dropCachedRow (rowPosition);

		// Filter index and cache entries for the old pointer are dropped above, before the record
		// is replaced. After the write, getPointer would return the new pointer instead.
		if (!state.pointersInFile)
		{
			// Set the row at this position.
			state.rowBuffer.setAt (row, rowPosition);
		}
		else
		{
			try
			{
				// In file mode, the pointer record is rewritten.
				writePointerRecord (randomDataFile, row, rowPosition);
			}
			catch (IOException x)
			{
				SwingHelper.logException (x);
				throw sneakyThrow (x);
			}
		}
	}

	/**
	 * Read a pointer record. Requires that the pointer file has been
	 * synchronized for this to work. Returns a row of objects containing
	 * the row bookmark and numerical encoding for other values.
	 *
	 * @param rowCounter is the row to read.
	 */
	private ObjectStack loadRow (final RandomAccessFile randomDataFile, int rowCounter)
	{
		if (!state.pointersInFile)
		{
			// Get the row at the requested position.
			return (ObjectStack)state.rowBuffer.getAt (rowCounter);
		}

		// In file mode, we must read the data.
		try
		{
			return readPointerRecord (randomDataFile, rowCounter);
		}
		catch (IOException x)
		{
			SwingHelper.logException (x);
			// A failed read is logged and passed on to the caller.
			throw sneakyThrow (x);
		}
	}

	/**
	 * Clear the contents of the file and the cache.
	 */
	private void resetStore (final RandomAccessFile randomDataFile, boolean clearFilterIndex)
	{
		// Free any cached rows.
		clearRowCache ();
		// switchToFileMode passes false, because the moved pointers keep their values and the
		// filter index stays valid.
		if (clearFilterIndex)
			state.rowIndexes.clearAll ();

		if (!state.pointersInFile)
		{
			// Reset the file mappings.
			state.rowBuffer.clearAll ();
		}
		else
		{
			try
			{
				randomDataFile.setLength (0);
				state.pointerRowCount = 0;
			}
			catch (IOException x)
			{
				SwingHelper.logException (x);
			}
		}
	}

	/**
	 * Get the number of rows in the file.
	 *
	 * @return the number of rows.
	 */
	private int rowCount ()
	{
		if (!state.pointersInFile)
		{
			if (state.rowBuffer == null)
				return 0;
			else
				return state.rowBuffer.size ();
		}

		// In file mode the count is kept in pointerRowCount, not derived from the file length.
		return state.pointerRowCount;
	}

	/**
	 * Reset this filter. All settings from the previous
	 * filter will be nullified.
	 */
	public final void resetFilter ()
	{
		if (state.filtered)
		{
			// Clean up the resources used.
			try
			{
				if (files.filteredFile != null)
				{
					files.filteredFile.close ();
					files.filteredFile = null;
				}
				files.syncFileHandles ();
				if (state.filterFile != null)
					state.filterFile.delete ();
			}
			catch (IOException x)
			{
				SwingHelper.instance.showException (x);
			}
			state.filterFile = null;
			// Each new filter file gets a fresh name, so "xfiltered" becomes "xfiltered0" and then
			// "xfiltered00".
			state.filterFileName += "0";
			state.filteredRows = new ObjectStack ();
			state.filterInFile = false;
			state.filterRowCount = 0;
		}

		// I'm not a filter anymore.
		state.filtered = false;
		state.filterExpression = "";
	}

	/**
	 * Add a filter to this data store.
	 *
	 * @return true if the filter succeeded.
	 */
	public final boolean addFilter (final String extraIdentifierChars, final String expression, final boolean combine)
	{
		// There may be existing file streams, ready
		// to accept new rows.
		RandomAccessFile oldFilteredFileStream = files.filteredFile;
		File oldFilterFile = state.filterFile;
		String oldFilterFileName = state.filterFileName;
		ObjectStack oldFilteredRows = state.filteredRows;
		boolean oldFilterInFile = state.filterInFile;
		int oldFilterRowCount = state.filterRowCount;
		RandomAccessFile newFilteredFileStream = null;
		File newFilterFile = null;
		String newFilterFileName = state.filterFileName +"0";
		ObjectStack newFilteredRows = new ObjectStack ();
		boolean newFilterInFile = false;
		int newFilterRowCount = 0;

		// Construct the parser.
		ExpressionParser dp = new ExpressionParser (extraIdentifierChars);
		dp.dataSource = dataStore;

		try
		{
			// Iterate through the data.
			for (int i = 0, object; i < dataStore.getRowCount2 (); i++)
			{
				int r = i;

				// Parse the expression.
				dp.tokenize (expression, r);

				// Evaluate the expression.
				Object v = dp.evaluate ();
				if (!(v instanceof Boolean))
				{
					SwingHelper.instance.showError
					(
						SwingHelper.instance.translate ("This is not a boolean expression") + ":\n" +
						"   " + expression + "\n" +
						SwingHelper.instance.translate ("Result:") + v + "\n" +
						SwingHelper.instance.translate ("Type:") + v.getClass ()
					);
					// Returning here leaves the previous filter and its expression in place, since
					// every earlier swap was undone before this row.
					if (!state.filtered)
						resetFilteredStore (files.filteredFile);
					return false;
				}

				// Get the true state of this boolean.
				boolean withProperties = ((Boolean)v).booleanValue ();
				if (withProperties)
				{
					// Add this row to the filtered rows.
					ObjectStack row = new ObjectStack (1);
					object = r;

					// Make sure this is the correct object entry. The row will be
					// the original index of the record. If a previous filter
					// has already been set, then we must convert from a filtered
					// index to a real index.
					if (state.filtered)
					{
						// When a filter is already active, r is a position in that filter, so it
						// is mapped to a real row. If the current filter keeps real rows 2, 5 and
						// 9, filtered row 1 becomes real row 5.
						ObjectStack p = loadFilteredRow (files.filteredFile, object);
						Long l = (Long)p.getAt (0);
						object = l.intValue ();
					}
					row.push (new Long ((long)object));

					// Write the data to the correct file.
					if (state.filtered)
					{
						// Switch to the other set or create it.
						oldFilteredFileStream = files.filteredFile;
						oldFilterFile = state.filterFile;
						oldFilterFileName = state.filterFileName;
						oldFilteredRows = state.filteredRows;
						oldFilterInFile = state.filterInFile;
						oldFilterRowCount = state.filterRowCount;
						files.filteredFile = newFilteredFileStream;
						state.filterFile = newFilterFile;
						state.filterFileName = newFilterFileName;
						state.filteredRows = newFilteredRows;
						state.filterInFile = newFilterInFile;
						state.filterRowCount = newFilterRowCount;
					}

					addFilteredRow (files.filteredFile, row);

					// Switch back.
					if (state.filtered)
					{
						newFilteredFileStream = files.filteredFile;
						newFilterFile = state.filterFile;
						newFilterFileName = state.filterFileName;
						newFilteredRows = state.filteredRows;
						newFilterInFile = state.filterInFile;
						newFilterRowCount = state.filterRowCount;
						files.filteredFile = oldFilteredFileStream;
						state.filterFile = oldFilterFile;
						state.filterFileName = oldFilterFileName;
						state.filteredRows = oldFilteredRows;
						state.filterInFile = oldFilterInFile;
						state.filterRowCount = oldFilterRowCount;
					}
				}
			}
		}
		catch (Exception x)
		{
			SwingHelper.instance.showException (x);
			if (!state.filtered)
				resetFilteredStore (files.filteredFile);
			return false;
		}

		// Now, we need to cleanup the file we were creating.
		if (state.filtered)
		{
			try
			{
				// The old filter file is closed and deleted only after the loop, and then the new
				// set takes its place.
				if (files.filteredFile != null)
				{
					files.filteredFile.close ();
					files.filteredFile = null;
				}
				if (state.filterFile != null)
					state.filterFile.delete ();
				files.syncFileHandles ();
			}
			catch (IOException x)
			{
				SwingHelper.instance.showException (x);
			}
			files.filteredFile = newFilteredFileStream;
			state.filterFile = newFilterFile;
			state.filterFileName = newFilterFileName;
			state.filteredRows = newFilteredRows;
			state.filterInFile = newFilterInFile;
			state.filterRowCount = newFilterRowCount;
			files.syncFileHandles ();
		}
		// From here on, the indexes passed to getRow, setRow, swapRows and deleteRow are positions
		// in the filter.
		state.filtered = true;
		if (combine)
		{
			// With combine, expressions chain: a current "a" and a new "b" give "(a) AND b".
			if (state.filterExpression == null || "".equals (state.filterExpression))
				state.filterExpression = expression;
			else
				state.filterExpression = "("+ state.filterExpression + ") AND " + expression;
		}
		else
			state.filterExpression = expression;

		return true;
	}

	/**
	 * Seek to a particular position in the filtered file.
	 */
	private void seekToFilteredRow (final RandomAccessFile file, final int row)
		throws IOException
	{
		// Find the position of the specified row and then seek there.
		seekToFilteredOffset (file, (long)(row * state.filterRecordSize));
	}

	/**
	 * Seek to a particular position in the filtered file.
	 */
	private void seekToFilteredOffset (RandomAccessFile file, long p)
		throws IOException
	{
		// Move to the position specified.
		file.seek (p);
	}

	/**
	 * Rewrite a record to disk.
	 */
	private void writeFilteredRecord (final RandomAccessFile file, final ObjectStack row, final int rowPosition)
		throws IOException
    {
		// Move to the correct position.
		if (rowPosition >= 0)
			seekToFilteredRow (file, rowPosition);
		else
			seekToFilteredOffset (file, file.length ());

		// Write the row index.
		long p = ((Long)row.getAt (0)).longValue ();
		// A filtered record is filterRecordSize bytes: the real row number in the first eight
		// bytes, high byte first, then zero padding. filterRecordSize must be at least 8.
		byte b [] = new byte [state.filterRecordSize];
		byte i [] = longToBytes (p);
		System.arraycopy (i, 0, b, 0, i.length);
		file.write (b, 0, b.length);
    }

	/**
	 * Write a row to file or memory, depending on the filter state.
	 */
	private void addFilteredRow (RandomAccessFile file, final ObjectStack row)
	{
		// Filtered entries stay in filteredRows until their count passes rowLimit. Then they all
		// move to a file named by filterFileName.
		if (state.filterInFile)
		{
			// If filterInFile is set, we're in file mode.
			try
			{
				writeFilteredRecord (file, row, -1);
				state.filterRowCount++;
			}
			catch (IOException x)
			{
				SwingHelper.logException (x);
				throw sneakyThrow (x);
			}
		}
		else
		{
			// Memory mode.
			state.filteredRows.push (row);

			// Do we need to save in file mode?
			if (filteredRowCount () > files.rowLimit)
			{
				try
				{
					if (!state.filterInFile)
					{
						// Count the total number of rows.
						int k = filteredRowCount ();
						// In file mode, filterRowCount is the row count, so it must equal the in-memory
						// size before the entries move.
						state.filterRowCount = k;

						// Create a filter file.
						state.filterFile = new File (state.filterFileName);
						state.filterFile.deleteOnExit ();
						files.filteredFile = new RandomAccessFile (state.filterFile, "rw");
						files.filteredFile.setLength (0);
						files.syncFileHandles ();

						// Dump the memory buffer.
						ObjectStack row2;
						int c = filteredRowCount ();
						for (int i = 0; i < c; i++)
						{
							row2 = loadFilteredRow ( files.filteredFile, i);
							writeFilteredRecord ( files.filteredFile, row2, -1);
						}
						// This follows the same order as the pointer switch. filterInFile is still
						// false here, so loadFilteredRow read the memory entries and this call
						// clears memory, not the file just written.
						resetFilteredStore ( files.filteredFile);

						// Remember that we're now in file mode.
						state.filterInFile = true;
					}
				}
				catch (IOException x)
				{
					SwingHelper.logException (x);
				}
			}
		}
	}

	/**
	 * Write the filtered record for this row.
	 *
	 * @param w is the row number.
	 * @param row is the row to write.
	 */
	private void storeFilteredRow (final RandomAccessFile file, final ObjectStack row, final int w)
	{
		// Reset any pending data.
		dropFromFilterIndex (file, w);
		dropCachedRow (w);

		if (!state.filterInFile)
		{
			// Set the row at this position.
			state.filteredRows.setAt (row, w);
		}
		else
		{
			try
			{
				// In file mode, the record is rewritten.
				writeFilteredRecord (file, row, w);
			}
			catch (IOException x)
			{
				SwingHelper.logException (x);
			}
		}
	}

	/**
	 * Read a filtered record. Requires that the pointer file has been
	 * synchronized for this to work. Returns a row of objects containing
	 * the row bookmark and numerical encoding for other values.
	 *
	 * @param w is the row to read.
	 */
	private ObjectStack loadFilteredRow (final RandomAccessFile file, int w)
	{
		try
		{
			if (!state.filterInFile)
			{
				// Get the row at the requested position.
				return (ObjectStack)state.filteredRows.getAt (w);
			}

			// In file mode, we must read the data. First, move to the correct
			// position.
			seekToFilteredRow (file, w);

			ObjectStack row = new ObjectStack (1);
			long recordBookmark = file.getFilePointer ();
			byte i [] = new byte [state.filterRecordSize];
			file.read (i, 0, i.length);
			byte p [] = new byte [8];
			System.arraycopy (i, 0, p, 0, p.length);
			long k = bytesToLong (p);
			row.add (new Long (k));
			return row;
		}
		catch (IOException x)
		{
			SwingHelper.logException (x);
			throw sneakyThrow (x);
		}
	}

	/**
	 * Clear the contents of the file and the cache.
	 */
	private void resetFilteredStore (final RandomAccessFile file)
	{
		// Free any cached rows.
		clearRowCache ();

		if (!state.filterInFile)
		{
			// Reset the file mappings.
			state.filteredRows.clearAll ();
		}
		else
		{
			try
			{
				file.setLength (0);
				state.filterRowCount = 0;
			}
			catch (IOException x)
			{
				SwingHelper.logException (x);
			}
		}
	}

	/**
	 * Get the number of rows in the filter.
	 *
	 * @return the number of rows.
	 */
	private int filteredRowCount ()
	{
		if (!state.filterInFile)
		{
			if (state.filteredRows == null)
				return 0;
			else
				return state.filteredRows.size ();
		}

		return state.filterRowCount;
	}

	/**
	 * Remove the row's record bookmark from the row index list.
	 */
	private void dropFromFilterIndex (final RandomAccessFile fileToIterate, int w)
	{
		if (state.rowIndexes.size () <= 0)
			return;

		// Get the record bookmark for this row.
		long p = getPointer (fileToIterate, w);

		// Remove this item from the list.
		int i = findIndexOfPointer (p);
		if (i != -1)
			state.rowIndexes.removeAt (i);
	}

	final int findIndexOfPointer (final long p)
	{
		int j = -1;
		int c = state.rowIndexes.size ();
		for (int k = 0; k < c; k++)
		{
			ObjectStack row = (ObjectStack)state.rowIndexes.getAt (k);
			long l = ((Long)row.getAt (0)).longValue ();
			if (l == p)
			{
				j = k;
				break;
			}
		}

		return j;
	}

	/**
	 * Clear the cache.
	 */
	public final void clearRowCache ()
	{
		// A cache size of 1 means caching is off, so the slot lists are left alone. The last-row
		// slot is always cleared.
		if (files.cacheSize != 1)
		{
			files.cachedRowNumbers.clearAll ();
			files.cachedRows.clearAll ();
		}
		files.lastRow = -1;
		files.lastRowObject = null;
	}

	/**
	 * Drop a row from the cache.
	 */
	private void dropCachedRow (final int row)
	{
		// Drop the last sampled values, if need be.
		files.lastRow = -1;
		files.lastRowObject = null;

		// Drop any previously used value.
		int pos = -1;
		if (files.cacheSize != 1 && (pos = findCachedSlot (row)) != -1)
		{
			// cachedRowNumbers holds row numbers and cachedRows holds the records at the same slots.
			// Both are removed together so they stay aligned.
			files.cachedRowNumbers.removeAt (pos);
			files.cachedRows.removeAt (pos);
			files.lastCacheSlot--;
			if (files.lastCacheSlot < 0)
				files.lastCacheSlot = 0;
		}
	}

	/**
	 * Find a row in the cache.
	 */
	private int findCachedSlot (final int row)
	{
		int slotNumber = -1;
		if (files.cacheSize == 1)
			return slotNumber;

		int k = files.cachedRowNumbers.size ();
		for (int w = 0; w < k; w++)
		{
			int p = ((Integer)files.cachedRowNumbers.getAt (w)).intValue ();
			if (p == row)
			{
				slotNumber = w;
				break;
			}
		}

		return slotNumber;
	}

	/**
	 * Set the size of the cache.
	 *
	 * @param cacheSize is the new cache capacity.
	 */
	public final void setCacheCapacity (int cacheSize)
	{
		files.cacheSize = cacheSize;
		// Values of 0 or less become 1, which turns caching off, so a single-slot cache cannot be
		// configured.
		if (files.cacheSize <= 0)
			files.cacheSize = 1;
	}

	/**
	 * Swap two rows.
	 *
	 * @param i is the first row.
	 * @param h is the second row.
	 */
	public final void swapRows (final int i, final int h)
	{
		// File operations.
		ObjectStack a, b;
		if (!state.filtered)
		{
			// Both rows are read before either is written. In filtered mode only the filter
			// entries swap, so the stored row order stays the same.
			a = loadRow (files.pointerFile, i);
			b = loadRow (files.pointerFile, h);
			storeRowAt (files.pointerFile, a, h);
			storeRowAt (files.pointerFile, b, i);
		}
		else
		{
			// In filtered mode, swap the filter entries.
			a = loadFilteredRow (files.filteredFile, i);
			b = loadFilteredRow (files.filteredFile, h);
			storeFilteredRow (files.filteredFile, a, h);
			storeFilteredRow (files.filteredFile, b, i);
		}
	}

	/**
	 * Get a row, from the cache if possible.
	 *
	 * @param rowIndex is the row index.
	 * @return the row, or null if it could not be read.
	 */
	public synchronized final ObjectStack getRow (int rowIndex)
	{
		ObjectStack record = null;

		try
		{
			// If this is a filtered set, then we must change the row.
			if (state.filtered)
			{
				// Map the filtered index to the real row.
				ObjectStack p = loadFilteredRow (files.filteredFile, rowIndex);
				// In filtered mode, the index is first mapped to a real row.
				rowIndex = ((Long)p.getAt (0)).intValue ();
			}

			// r keeps the real row, because rowIndex is reused below to hold the cache slot.
			final int r = rowIndex;

			// Check the last row read, then the cache.
			if (  files.lastRow == rowIndex)
				record = files.lastRowObject;
			else
			{
				if (files.cacheSize != 1 &&
					(rowIndex = findCachedSlot (rowIndex)) != -1)
				{
					files.lastRow = r;
					 files.lastRowObject = (ObjectStack)files.cachedRows.getAt (rowIndex);
					record = files.lastRowObject;
				}
				else
					record = null;
			}

			// Have to read the record from disk.
			if (record == null)
			{
				record = readRow (files.dataFile, files.pointerFile, r);
				 files.lastRow = r;
				 files.lastRowObject = record;

				// Determine if we can cache values.
				if ( files.cacheSize != 1)
				{
					// Rows with very long strings turn the cache off.
					boolean uc = false;
					if ( files.cacheSize != 1)
					{
						int k = record.size ();
						for (int i = 0; i < k; i++)
						{
							Object b = record.getAt (i);
							if (b instanceof String &&
								((String)b).length () > 2000)
							{
								// A string longer than 2000 characters sets the cache size to 1.
								// Caching stays off until setCacheCapacity is called again.
								uc = true;
								break;
							}
						}
					}

					if (uc)
					{
						clearRowCache ();
						 files.cacheSize = 1;
					}

					// Cache the value
					else if ( files.cachedRowNumbers.size () <  files.cacheSize)
					{
						files.cachedRowNumbers.push (new Integer (r));
						 files.cachedRows.push (record);
					}
					else
					{
						 // A full cache replaces slots in turn. With size 3 and lastCacheSlot at 2,
						 // the next record goes to slot 0.
						 files.lastCacheSlot++;
						if ( files.lastCacheSlot >=  files.cacheSize)
							 files.lastCacheSlot = 0;
						files.cachedRowNumbers.setAt
						(
							new Integer (r), 
							 files.lastCacheSlot
						);
						files.cachedRows.setAt
						(
							record, 
							 files.lastCacheSlot
						);
					}
				}
			}
		}
		// Oh, no. Something awful has happened.
		catch (Exception x)
		{
			// Errors are shown, and the method returns whatever record it had, which may be null.
			SwingHelper.instance.showException (x);
		}

		return record;
	}

	/**
	 * Fill a single row in the file.
	 *
	 * @param s is the row to write.
	 * @param position is the row number.
	 */
	public final boolean setRow (final ObjectStack s, final int position)
	{
		try
		{
			// Only IOException is caught here. A position outside the rows makes getPointer throw
			// IllegalArgumentException.
			int whichRow = position;

			// Check the row.
			if (state.filtered)
			{
				// Map the filtered index to the real row.
				ObjectStack p;
				p = loadFilteredRow (files.filteredFile, position);
				Long l = (Long)p.getAt (0);
				whichRow = l.intValue ();
			}

			// Insert the row into the data store.
			insertRow (files.dataFile, files.pointerFile, s, whichRow);

			return true;
		}
		catch (IOException x)
		{
			SwingHelper.instance.showException (x);
		}

		return false;
	}

	/**
	 * Write a row to the database. Does *not* update any filter
	 * settings.
	 */
	public final void appendRow (ObjectStack row)
		throws IOException
	{
		// The data file is moved to its end, so the record is appended. The pointer is always
		// appended because the row is -1.
		seekToEnd (files.dataFile);
		insertRowChecked 
		(
			files.dataFile, 
			files.pointerFile, 
			row, 
			-1, 
			false
		);
	}

	/**
	 * Safely appends a row.
	 */
	public final boolean appendRowSafely (ObjectStack row, int goodRows)
    {
		try
		{
			boolean wasCompressing = state.filtered;

			insertRow (files.dataFile, files.pointerFile, row, -1);

			// Append this row to the filter index.
			if (state.filtered)
			{
				ObjectStack r = new ObjectStack (1);
				r.push (new Long ((long)(rowCount () - 1)));
				addFilteredRow (files.filteredFile, r);
			}

			return true;
		}
		catch (IOException x)
		{
			SwingHelper.instance.showException (x);
			return false;
		}
    }

	/**
	 * Delete a row from the file.
	 *
	 * @param c is the row to delete.
	 */
	public final void deleteRow (final int c)
	{
		// In filtered mode, only the filter entry is removed and the row stays in the data.
		if (state.filtered)
		{
			// Remove the row from the filter.
			final RandomAccessFile file = files.filteredFile;
			final int w = c;
			dropFromFilterIndex (file, w);
			clearRowCache ();
			if (!state.filterInFile)
			{
				state.filteredRows.removeAt (w);
				return;
			}
			ObjectStack row;
			int k = w, c2 = state.filterRowCount;
			// Every later record shifts down one. With 5 entries, deleting 1 moves 2, 3 and 4 to
			// 1, 2 and 3, and the count drops to 4. The last slot is not truncated; the count
			// alone ends the list.
			for (int i = k+1; i < c2; i++)
			{
				row = loadFilteredRow (file, i);
				storeFilteredRow (file, row, i-1);
			}
			state.filterRowCount--;
		}
		else
		{
			// Remove the row from the pointer file.
			ObjectStack row;
			RandomAccessFile file = files.pointerFile;
			final int w = c;
			dropFromFilterIndex (file, w);
			clearRowCache ();
			if (state.pointersInFile)
			{
				// Pointer records shift the same way, and pointerRowCount then drops by one.
				int k = w;
				int c2 = rowCount ();
				for (int i = k+1; i < c2; i++)
				{
					row = loadRow ( file, i);
					storeRowAt ( file, row, i-1);
				}
				state.pointerRowCount--;
			}
			else
				state.rowBuffer.removeAt (w);
		}
	}

	/**
	 * Remove all rows from this data set, or from the filter.
	 *
	 * @return true on success.
	 */
	public final boolean truncate ()
	{
		// With a filter active, only the filter is emptied and the data file is left as is.
		if (!state.filtered)
		{
			try
			{
				files.dataFile.setLength (0);
			}
			catch (IOException x)
			{
				SwingHelper.instance.showException (x);
				return false;
			}
			resetStore (files.pointerFile, true);
		}
		else
		{
			try
			{
				if (state.filterInFile)
					files.filteredFile.setLength (0);
			}
			catch (IOException x)
			{
				SwingHelper.instance.showException (x);
				return false;
			}
			resetFilteredStore (files.filteredFile);
		}

		return true;
	}

	/**
	 * Size of this data set.
	 */
	public synchronized final int size ()
	{
		// With a filter active, the size is the number of filtered rows.
		if (!state.filtered)
			return rowCount ();
		else
			return filteredRowCount ();
	}

	/**
	 * Save this data set to a file. Switches to file mode first.
	 */
	public final void save (final String toFile)
		throws IOException
	{
		File file = new File (toFile);
		RandomAccessFile directOutput = new RandomAccessFile (file, "rw");
		try
		{
		directOutput.setLength (0);
		// The pointers must be in the pointer file for readPointerRecord in the last loop.
		switchToFileMode ();

		// Write the file identifier.
		directOutput.write ('S');
		directOutput.write ('U');
		// The layout is 'S', 'U', version byte 1, then header records, row records, and pointer
		// records. open checks these three bytes.
		byte b [] = new byte [1];
		b [0] = 1;
		directOutput.write (b, 0, b.length);

		// Write the header.
		ObjectStack header = new ObjectStack ();
		header.add (this.dataStore.getColumnNames ());
		header.add (this.dataStore.getColumnLabels ());
		header.add (this.dataStore.getSortedColumnNames ());
		header.add (this.dataStore.getColumnClasses ());
		header.add (this.dataStore.getColumnDisplaySizes ());
		header.add (this.dataStore.getColumnSqlTypes ());
		header.add (this.dataStore.getColumnTypeNames ());
		header.add (this.dataStore.getColumnPrecisions ());
		header.add (this.dataStore.getColumnScales ());
		header.add (this.dataStore.getColumnNullables ());
		header.add (this.dataStore.getColumnAutoIncrements ());
		header.add (this.dataStore.getColumnEditables ());

		// Rows are saved back to back in row order, so each saved pointer is the sum of the
		// record sizes before it.
		long [] savedOffsets = new long [rowCount ()];
		long dataLength = 0;
		for (int i = 0; i < savedOffsets.length; i++)
		{
			savedOffsets [i] = dataLength;
			seekToRow (files.dataFile, files.pointerFile, i);
			dataLength += 4 + readInt (files.dataFile, false);
		}

		ObjectStack miscDetail = new ObjectStack ();
		// The detail record is the 13th header record. open reads its fields by position, so the
		// order here must match open.
		miscDetail.add (new Integer (this.dataStore.getColumnCount2 ()));
		miscDetail.add (this.dataStore.catalogName);
		miscDetail.add (this.dataStore.getSchemaName ());
		miscDetail.add (this.dataStore.getTableName ());
		miscDetail.add (this.dataStore.description);
		miscDetail.add (this.dataStore.sourceName);
		miscDetail.add (new Integer (state.pointerRowCount));
		miscDetail.add (new Integer (state.pointerRecordSize));
		miscDetail.add (new Long (dataLength));
		// These two lengths let open find where the row data ends and the pointer region begins.
		miscDetail.add (new Long (files.pointerFile.length ()));

		header.add (miscDetail);

		miscDetail = new ObjectStack ();
		// The 14th record holds the property count, and open reads exactly that many more records.
		miscDetail.add (new Integer (this.dataStore.userProperties.size ()));
		header.add (miscDetail);
		ObjectStack info;
		for (Map.Entry p : (Set<Map.Entry>)this.dataStore.userProperties.entrySet ())
		{
			info = new ObjectStack ();
			info.add (p.getKey ());
			info.add (p.getValue ());
			header.add (info);
		}

		// Write the header data.
		for (int i = 0; i < header.size (); i++)
		{
			// Write the row to disk.
			RowWriter writer = new RowWriter (this, (ObjectStack)header.get (i));
			writer.prepareRow ();
			writer.writeRecord (0);
			directOutput.write (writer.buffer, 0, writer.buffer.length);
		}

		// Prepare to save the data.
		int max = rowCount ();
		long offset;
		for (int i = 0; i < max; i++)
		{
			// Seek the row.
			seekToRow (files.dataFile, files.pointerFile, i);

			// This is where the pointer begins.
			offset = files.dataFile.getFilePointer ();

			// Read the record size.
			int r = readInt (files.dataFile, true);
			// readInt with true left the position at the length field, so the four length bytes
			// are read again and copied with the data.
			if (r < 0 || r > files.dataFile.length ())
				throw new EOFException ();
			byte [] len = new byte [4];
			int l = 0;
			if ((l = files.dataFile.read (len, 0, 4)) < 0)
				throw new EOFException ();
			// Read the data.
			byte [] data = new byte [r];
			files.dataFile.read (data, 0, data.length);

			// Write the length and the data.
			directOutput.write (len, 0, len.length);
			directOutput.write (data, 0, data.length);
		}

		// Write the headers.
		ObjectStack row;
		for (int i = 0; i < max; i++)
		{
			// Read the pointer from the pointer file.
			row = readPointerRecord (files.pointerFile, i);
			row.setAt (new Long (savedOffsets [i]), 0);

			// Write the pointer into the output file.
			writePointerRecord (directOutput, row, -1);
		}

		}
		finally
		{
			directOutput.close ();
		}
	}

	/**
	 * Concatenate two files.
	 */
	public final static void concatFiles (final String first, final String second, final String destination)
	{
		int l;
		// The files are copied in 8192-byte chunks.
		byte b [] = new byte [8192];
		FileInputStream inputFile = null;
		FileOutputStream output = null;

		try
		{
			// Open the output file.
			output = new FileOutputStream (destination);

			// First file.
			inputFile = new FileInputStream (first);
			while ((l = inputFile.read (b, 0, b.length)) > 0)
				output.write (b, 0, l);
			// A failed close of the first file is ignored.
			try  { inputFile.close (); } catch (IOException x) { inputFile = null; }

			// Second file.
			inputFile = new FileInputStream (second);
			while ((l = inputFile.read (b, 0, b.length)) > 0)
				output.write (b, 0, l);
		}
		catch (Exception x)
		{
			// Errors are only shown, so a partly written destination may remain.
			SwingHelper.instance.showException (x);
		}
		finally
		{
			if (inputFile != null) try { inputFile.close (); } catch (IOException x) {}
			if (output != null) try { output.close (); } catch (IOException x) {}
		}
	}

	/**
	 * Open and initialize this data store with the values 
	 * from the file.
	 *
	 * @param fileName is the file to open.
	 * @param startOffset is the place to start.
	 * @return true if the load was good.
	 */
	public final boolean open (String fileName, final long startOffset)
	{
		try
		{
			// Setup the file set.
			state.entryName = fileName;
			// The pointer region lives in the same file as the rows, so the pointer file is the
			// data file itself and writeOffset locates the region.
			state.pointerFileName = fileName;
			state.filterFileName = fileName + "filtered";
			state.inputFile = new File (state.entryName);
			// openedFromFile makes close leave these files in place and skip truncating the pointer
			// file.
			state.openedFromFile = true;
			files = new DataFileSet (this);

			// Open the data store.
			File file = new File (fileName);
			RandomAccessFile input = new RandomAccessFile (file, "r");
			try
			{

			// Seek to the specified position.
			input.seek (startOffset);

			// Read the file identifier.
			int len = 0;
			byte b [] = new byte [3];
			if ((len = input.read (b, 0, b.length)) < 0)
				throw new EOFException ();
			if (b [0] != 'S')
				throw new Exception ("Unsupported file format. b[0]:" + b [0]);
			if (b [1] != 'U')
				throw new Exception ("Unsupported file format. b[1]:" + b [1]);
			if (b [2] != 1)
				throw new Exception ("Unsupported file format. b[2]:" + b [2]);

			// max starts high so the loop cannot stop before record 14 supplies the property
			// count.
			int hl = 0, max = 999, k;

			// Read the header records.
			ObjectStack output = new ObjectStack ();
			for (int i = 1; ; i++)
			{
				// Each record starts with its length.
				k = readInt (input, false);
				if (k < 0 || k > input.length ())
					throw new EOFException ();
				// hl counts each record plus its 4-byte length prefix, so records of 120 and 30
				// bytes give 158.
				hl += k + 4;

				// Read the data.
				byte [] data = new byte [k];
				input.read (data, 0, data.length);
				StoreFileReader input2 = new StoreFileReader (this);
				input2.readRows (data, k, 0);

				// Build the header.
				output.add (input2.rows);

				// The fourteenth record holds the number of user properties that follow.
				if (i == 14)
					max = ((Integer)input2.rows.get (0)).intValue ();
				// Records are 12 column lists, the detail record, the property count, then one per
				// property. With 2 properties the loop stops after record 16. This count must
				// match what save writes.
				if (i >= max + 14)
					break;
			}

			// Break out the values and setup the file.
			int v = 0;
			this.dataStore.setColumnNames ((ObjectStack)output.get (v++));
			this.dataStore.setColumnLabels ((ObjectStack)output.get (v++));
			this.dataStore.setSortedColumnNames ((ObjectStack)output.get (v++));
			this.dataStore.setColumnClasses ((ObjectStack)output.get (v++));
			this.dataStore.setColumnDisplaySizes ((ObjectStack)output.get (v++));
			this.dataStore.setColumnSqlTypes ((ObjectStack)output.get (v++));
			this.dataStore.setColumnTypeNames ((ObjectStack)output.get (v++));
			this.dataStore.setColumnPrecisions ((ObjectStack)output.get (v++));
			this.dataStore.setColumnScales ((ObjectStack)output.get (v++));
			this.dataStore.setColumnNullables ((ObjectStack)output.get (v++));
			this.dataStore.setColumnAutoIncrements ((ObjectStack)output.get (v++));
			this.dataStore.setColumnEditables ((ObjectStack)output.get (v++));
			ObjectStack miscDetail = (ObjectStack)output.get (v++);
			this.dataStore.setColumnCount (((Integer)miscDetail.get (0)).intValue ());
			this.dataStore.catalogName =  (String)miscDetail.get (1);
			this.dataStore.setSchemaName ((String)miscDetail.get (2));
			this.dataStore.setTableName ((String)miscDetail.get (3), false);
			this.dataStore.description = (String)miscDetail.get (4);
			this.dataStore.sourceName = (String)miscDetail.get (5);
			state.pointerRowCount = ((Integer)miscDetail.get (6)).intValue ();
			state.pointerRecordSize = ((Integer)miscDetail.get (7)).intValue ();
			long dataFileLength = ((Long)miscDetail.get (8)).longValue ();
			long pointerFileLength = ((Long)miscDetail.get (9)).longValue ();

			// Fetch the user parameters.
			this.dataStore.userProperties = new HashMap ();
			ObjectStack h;
			k = ((Integer)(h = (ObjectStack)output.get (v++)).get (0)).intValue ();
			for (int i = 0; i < k; i++)
			{
				h = (ObjectStack)output.get (v++);
				this.dataStore.userProperties.put (h.get (0), h.get (1));
			}

			// Calculate the data offset.
			state.readOffset = startOffset + b.length + hl;
			state.writeOffset = startOffset + b.length + hl + dataFileLength;
			state.lastModified = 0;
			state.nextStoreOffset = state.writeOffset + pointerFileLength;
			// nextStoreOffset is -1 when the pointer region runs to the end of the input.
			if (state.nextStoreOffset >= input.length ())
				state.nextStoreOffset = -1;

			state.outputFile = new File (state.pointerFileName);
			// The file is opened read-only, and pointersInFile then routes every pointer lookup to
			// it.
			files.pointerFile = new RandomAccessFile (state.outputFile, "r");
			state.pointersInFile = true;

			}
			finally
			{
				input.close ();
			}
		}
		catch (Throwable x)
		{
			// Checked exceptions pass through unchanged although open declares none, so this
			// method never returns false.
			throw sneakyThrow (x);
		}
		return true;
	}

	/**
	 * Determine whether a string has characters outside Latin-1.
	 */
	boolean hasWideChars (final String s)
	{
		int length = s.length ();
		boolean wide = false;
		for (int i = 0; i < length; i++)
		{
			if ((s.charAt (i) >> 8) > 0)
			{
				wide = true;
				break;
			}
		}
		return wide;
	}

	/**
	 * Rethrow any throwable without declaring it.
	 */
	@SuppressWarnings ("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown)
		throws T
	{
		// The cast is unchecked and erased, so the original throwable is rethrown as is. The
		// RuntimeException return type only lets callers write "throw sneakyThrow (x)".
		throw (T) thrown;
	}
}
