/*
 * Decodes one encoded row into field values appended to the public rows list. Each field starts
 * with a one-byte type tag, and the tag decides whether the length is fixed, read as a 4-byte
 * count, or taken from one unsigned byte. The value bytes are then turned into the matching Java
 * object. 'M' fields carry no bytes and copy a value from a decoded row kept in the owning
 * DataStoreFile's state. rows is never cleared here, so successive calls accumulate values.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Dekodira bajtove jednog reda DataStoreFile-a u listu vrednosti.
 */
public final
class StoreFileReader {
  /**
   * Procitane vrednosti polja.
   */
  public ObjectStack rows;
  /**
   * Owning file; supplies the state buffers, the decoded row list and findIndexOfPointer.
   */
  private DataStoreFile store = null;

  public
  StoreFileReader ( DataStoreFile op ) {
    this.store = op;
    this.rows  = new ObjectStack   ();
  }

  /**
   * length bounds the decoding within bytesLine, and offset identifies the row whose 'M' fields
   * are resolved through findIndexOfPointer.
   */
  public synchronized final void
  readRows ( byte[] bytesLine, int length, long offset )
  throws IOException, ClassNotFoundException {
    int i = 0;

    // Fields are counted from 1, and an 'M' field copies the value at that same position from the
    // referenced row: the third field reads origin.getAt(3).
    int rowIndex          = 1;
    byte    tip;
    int size = 0;

    SwingHelper.applyKey ( bytesLine, 0, -1, this.store.state.inputBuffer, 0 );

    // Each pass consumes a tag, an optional length and the value bytes, advancing i past all of
    // them.
    while ( i<length ) {
      // znak tipa polja odredjuje kako se cita duzina podatka
      tip   = bytesLine[i++];
      if ( tip == 'N' ) {
        size = 0;
      } else if ( tip == 'M' ) {
        size = 0;
      } else if ( tip == 'B' ) {
        size = 1;
      } else if ( tip == 'Y' ) {
        size = 1;
      } else if ( tip == 'R' ) {
        size = 2;
      } else if ( tip == 'I' ) {
        size = 4;
      } else if ( tip == 'L' ) {
        size = 8;
      } else if ( tip == 'F' ) {
        size = 4;
      } else if ( tip == 'D' ) {
        size = 8;
      } else if ( tip == 'E' ) {
        size = 8;
      } else if ( tip == 'Q' ) {
        size = 8;
      } else if ( tip == ':' ) {
        size = 8;
      } else if ( tip == 'y' ) {
        // Variable-length tags y, r, j, >, ) and s are followed by a 4-byte length read with
        // bytesToInt: a 120-byte 's' value takes one tag byte, four length bytes, then 120 data
        // bytes.
        byte[] ba = new byte[4];
        System.arraycopy ( bytesLine, i, ba, 0, ba.length ); i += 4;
        size = DataStoreFile.bytesToInt    ( ba );
      } else if ( tip == 'r' ) {
        byte[] ba = new byte[4];
        System.arraycopy ( bytesLine, i, ba, 0, ba.length ); i += 4;
        size = DataStoreFile.bytesToInt    ( ba );
      } else if ( tip == 'j' ) {
        byte[] ba = new byte[4];
        System.arraycopy ( bytesLine, i, ba, 0, ba.length ); i += 4;
        size = DataStoreFile.bytesToInt    ( ba );
      } else if ( tip == '>' || tip == ')' ) {
        byte[] ba = new byte[4];
        System.arraycopy ( bytesLine, i, ba, 0, ba.length ); i += 4;
        size = DataStoreFile.bytesToInt    ( ba );
      } else if ( tip == 's' ) {
        byte[] ba = new byte[4];
        System.arraycopy ( bytesLine, i, ba, 0, ba.length ); i += 4;
        size = DataStoreFile.bytesToInt    ( ba );
      } else {
        // ostali tipovi imaju duzinu u jednom bajtu
        size = (bytesLine[i++] & 0xff);
      }

      byte[] data ;
      // A zero size still yields an empty array, so the decoders below never receive null.
      if ( size == 0 ) data = new byte[0];
      else {
        data = new byte[size];
        System.arraycopy ( bytesLine, i, data, 0, data.length );
        i += size;
      }

      if ( tip == 'N' ) {
        this.rows.add ( null );
      } else if ( tip == 'M' ) {
        // vrednost se uzima iz reda na koji pokazuje offset
        int referenceTo = this.store.findIndexOfPointer ( offset );
        // When findIndexOfPointer finds no row, the field decodes as null.
        if ( referenceTo == -1 ) {
          this.rows.add ( null );
        } else {
          ObjectStack origin = (ObjectStack)this.store.state.rowIndexes.getAt ( referenceTo );
          this.rows.add ( origin.getAt( rowIndex ) );
        }
      } else if ( tip == 'S' || tip == '>' ) {
        String value = DataStoreFile.bytesToString ( data );
        this.rows.add ( value );
      } else if ( tip == 'U' || tip == ')' ) {
        // dva bajta po znaku
        int length2= data.length / 2;
        // U and ) strings store each char as two big-endian bytes, so 0x00 0x41 becomes 'A';
        // integer division drops an odd trailing byte.
        int ind = 0;
        char[] chars  = new char[length2];
        for ( int j=0; j<length2; ++j ) {
          char value = (char) (0xff & data[ind++]);
          value <<= 8;
          value += (char) (0xff & data[ind++] );
          chars[j] = value;
        }
        String value = new String ( chars );
        this.rows.add ( value );
      } else if ( tip == 'B' ) {
        boolean value = DataStoreFile.bytesToBoolean ( data );
        this.rows.add ( new Boolean ( value ) );
      } else if ( tip == 'Y' ) {
        byte value  = data[0];
        this.rows.add ( new Byte ( value ) );
      } else if ( tip == 'y' ) {
        this.rows.add ( data );
      } else if ( tip == 'r' ) {
        short[] value  = DataStoreFile.bytesToShorts ( data );
        this.rows.add ( value );
      } else if ( tip == 'j' ) {
        int[] value  = DataStoreFile.bytesToInts  ( data );
        this.rows.add ( value );
      } else if ( tip == 'R' ) {
        // Big-endian pair: bytes 0x01 0x02 give 258.
        short value = (short) ( ( (0xff&data[0]) << 8) + (0xff&data[1]) );
        this.rows.add ( new Short ( value ) );
      } else if ( tip == 'I' ) {
        int   value  = DataStoreFile.bytesToInt ( data );
        this.rows.add ( new Integer ( value ) );
      } else if ( tip == 'L' ) {
        long  value  = DataStoreFile.bytesToLong ( data );
        this.rows.add ( new Long ( value ) );
      } else if ( tip == 'F' ) {
        int  intval = DataStoreFile.bytesToInt ( data );
        // F and D store raw IEEE-754 bit patterns, reinterpreted rather than converted.
        float value = Float.intBitsToFloat ( intval );
        this.rows.add ( new Float ( value ) );
      } else if ( tip == 'D' ) {
        long  longval = DataStoreFile.bytesToLong ( data );
        double value = Double.longBitsToDouble ( longval );
        this.rows.add ( new Double ( value ) );
      } else if ( tip == 'T' ) {
        String  textual = DataStoreFile.bytesToString ( data );
        // T is stored as text in Timestamp.valueOf format, which throws IllegalArgumentException
        // for any other text.
        Timestamp value = Timestamp.valueOf ( textual );
        this.rows.add ( value );
      } else if ( tip == ':' ) {
        long  value  = DataStoreFile.bytesToLong ( data );
        this.rows.add ( new Time ( value ) );
      } else if ( tip == 'E' ) {
        // E and Q both hold epoch milliseconds; E becomes java.util.Date and Q becomes
        // java.sql.Date.
        long  value  = DataStoreFile.bytesToLong ( data );
        this.rows.add ( new Date ( value ) );
      } else if ( tip == 'Q' ) {
        long  value = DataStoreFile.bytesToLong ( data );
        this.rows.add ( new java.sql.Date ( value ) );
      } else if ( tip == 'i' ) {
        String     value = DataStoreFile.bytesToString ( data );
        // i and d hold decimal text, so values larger than long or double keep full precision.
        this.rows.add ( new BigInteger ( value ) );
      } else if ( tip == 'd' ) {
        String     value = DataStoreFile.bytesToString ( data );
        this.rows.add ( new BigDecimal ( value ) );
      } else if ( tip == 's' ) {
        // s holds a Java-serialized object; readObject can throw ClassNotFoundException when the
        // class is not loadable.
        ByteArrayInputStream bais = new ByteArrayInputStream ( data );
        ObjectInputStream ois = new ObjectInputStream ( bais );
        Object obj = ois.readObject ();
        ois.close ();
        this.rows.add ( obj );
      } else {
        // An unknown tag aborts the row, and fields decoded before it stay in rows.
        throw new IllegalArgumentException ( "MyDataStoreFile.readRow "
            + " (char)tip:" + (char)tip
            + "  tip:" + tip
            + "" );
      }
      rowIndex++;
    }
    return;
  }
}
