/*
 * Encodes one row of values into a length-prefixed record for the data file in two calls that must
 * run in order. prepareRow turns each value into a one-byte type code and a payload byte array. It
 * counts payload bytes and length-header bytes separately, then allocates buffer. writeRecord then
 * writes a 4-byte total size, followed by each value's type code, an optional 1- or 4-byte length,
 * and the payload. Finally it passes the bytes after the size field to SwingHelper.applyKey
 * together with the store's input buffer.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class RowWriter
{
  /**
   * Holds the Byte type code chosen for values entry i at the same index i.
   */
  private ObjectStack typeCodes;  // type code of each value
  /**
   * Holds the payload for the same index as typeCodes; null values and values that cannot be
   * serialized get an empty array.
   */
  private ObjectStack payloads;   // encoded bytes of each value

  public int totalSize;      // record size without the leading length field
  public byte[] buffer;       // buffer to write with
  
  private int position;   // to track record of current write position in buffer
                  
  /**
   * Set by writeRecord to the record pointer it was given, followed by Boolean false.
   */
  public ObjectStack trailer;   
  private int byteCount;   // # payload bytes
  private int headerBytes;  // # bytes that are for length's of variable length values (String, byte[], non standard serializable objects)
  private DataStoreFile store;
  
  public RowWriter( DataStoreFile store, ObjectStack values )
  {
    this.store = store;
    this.position = 0;
    this.values = values;
  }
  
  /**
   * The row's values in column order; both prepareRow and writeRecord iterate over it, so it must
   * not change between the two calls.
   */
  private ObjectStack values;
  
  /**
   * Chooses the encoding by exact class, not instanceof, so subclasses of the listed types fall to
   * the Serializable branch or the last branch. For example, Integer 5 plus a 3-char Latin-1
   * string gives totalSize = 2 type bytes + 1 header byte + (4 + 3) payload bytes = 10, and a
   * 14-byte buffer.
   */
  public final void prepareRow() throws IOException
  {
    typeCodes = new ObjectStack( values.size() );
    payloads = new ObjectStack( values.size() << 1 );
    ObjectStack serialObjs = null;
    
    byteCount = 0;
    headerBytes = 0;
    
    for ( int i = 0; i < values.size(); i++ )
    {
      Object obj = values.getAt(i);
      Class type = null;
      
      if ( obj != null )
      {
        type = obj.getClass();
      }
      
      // A null value stores only its type code, 78, with an empty payload and no length field.
      if ( obj == null )  // no storage
      {
        byte[] payload = new byte[0];
        typeCodes.add( new Byte( (byte) 78 ) );
        payloads.add( payload );
      }
      else if ( type == String.class )
      {
        // strings that need more than one byte per char are stored as utf16, others as latin1
        byte[] payload;
        String value = (String) obj;
        
        // The payload's byte length, not the string's char count, picks between the code with a
        // one-byte header and the code with a four-byte header. For example, a 300-byte UTF-16
        // payload takes code 41 and adds 4 to headerBytes.
        if ( store.hasWideChars( value ) )
        {
          payload = DataStoreFile.stringToUtf16( value );

          // 255 is the largest length that one unsigned header byte can hold.
          if ( payload.length <= 255 )
          {
            typeCodes.add( new Byte( (byte) 85 ) );
            headerBytes++;
          }
          else
          {
            typeCodes.add( new Byte( (byte) 41 ) );
            headerBytes += 4;
          }

          payloads.add( payload );
          byteCount += payload.length;  // byte array length
        }
        else
        {
          payload = DataStoreFile.stringToLatin1( value );

          if ( payload.length <= 255 )
          {
            typeCodes.add( new Byte( (byte) 83 ) );
            headerBytes++;
          }
          else
          {
            typeCodes.add( new Byte( (byte) 62 ) );
            headerBytes += 4;
          }

          payloads.add( payload );
          byteCount += payload.length;  // byte array length
        }
      }
      else if ( type == Boolean.class )
      {
        byte[] payload = DataStoreFile.booleanToBytes( ( (Boolean) obj ).booleanValue() );
        typeCodes.add( new Byte( (byte) 66 ) );
        payloads.add( payload );
        byteCount++;
      }
      else if ( type == Byte.class )
      {
        byte[] payload = DataStoreFile.byteToBytes( ( (Byte) obj ).byteValue() );
        typeCodes.add( new Byte( (byte) 89 ) );
        payloads.add( payload );
        byteCount++;
      }
      else if ( type == byte[].class )
      {
        byte[] payload = (byte[]) obj;
        typeCodes.add( new Byte( (byte) 121 ) );
        payloads.add( payload );
        byteCount += payload.length;
        headerBytes += 4;
      }
      else if ( type == short[].class )
      {
        byte[] payload = DataStoreFile.shortsToBytes( (short[]) obj );
        typeCodes.add( new Byte( (byte) 114 ) );
        payloads.add( payload );
        byteCount += payload.length;
        headerBytes += 4;
      }
      else if ( type == int[].class )
      {
        byte[] payload = DataStoreFile.intsToBytes( (int[]) obj );
        typeCodes.add( new Byte( (byte) 106 ) );
        payloads.add( payload );
        byteCount += payload.length;
        headerBytes += 4;
      }
      else if ( type == Short.class )
      {
        // Stored high byte first; for example, 0x1234 becomes 0x12, 0x34.
        short value = ( (Short) obj ).shortValue();
        byte[] payload = new byte[2];
        payload[0] = (byte) ( value >>> 8 );
        payload[1] = (byte) ( value );
        typeCodes.add( new Byte( (byte) 82 ) );

        payloads.add( payload );
        byteCount += 2;
      }
      else if ( type == Integer.class )
      {
        byte[] payload = DataStoreFile.intToBytes( ( (Integer) obj ).intValue() );
        typeCodes.add( new Byte( (byte) 73 ) );

        payloads.add( payload );
        byteCount += 4;
      }
      else if ( type == Long.class )
      {
        byte[] payload = DataStoreFile.longToBytes( ( (Long) obj ).longValue() );
        typeCodes.add( new Byte( (byte) 76 ) );
        payloads.add( payload );
        byteCount += 8;
      }
      else if ( type == Float.class )
      {
        float value = ( (Float) obj ).floatValue();
        // Float and Double are stored as their IEEE 754 bit patterns through the int and long
        // encoders, taking 4 and 8 bytes.
        byte[] payload = DataStoreFile.intToBytes( Float.floatToIntBits( value ) ); // 32 bit = 4 byte
        typeCodes.add( new Byte( (byte) 70 ) );

        payloads.add( payload );
        byteCount += 4;
      }
      else if ( type == Double.class )
      {
        double value = ( (Double) obj ).doubleValue(); // 64 bit = 8 byte
        byte[] payload = DataStoreFile.longToBytes( Double.doubleToLongBits( value ) );
        typeCodes.add( new Byte( (byte) 68 ) );

        payloads.add( payload );
        byteCount += 8;
      }
      else if ( type == java.util.Date.class )
      {
        // Both date classes store milliseconds since the epoch in 8 bytes; the separate codes 69
        // and 81 keep the two classes apart in the record.
        long value = ( (java.util.Date) obj ).getTime();
        byte[] payload = DataStoreFile.longToBytes( value );
        typeCodes.add( new Byte( (byte) 69 ) );

        payloads.add( payload );
        byteCount += 8;
      }
      else if ( type == java.sql.Date.class )
      {
        long value = ( (java.sql.Date) obj ).getTime();
        byte[] payload = DataStoreFile.longToBytes( value );
        typeCodes.add( new Byte( (byte) 81 ) );
        
        payloads.add( payload );
        byteCount += 8;
      }
      else if ( type == java.sql.Timestamp.class )
      {
        // this precise to the nanosecond but then needs to have length identifier
        
        String str = obj.toString();  // yyyy-mm-dd hh:mm:ss.fffffffff
        // Stored as text because getTime keeps only milliseconds, while toString keeps the
        // nanoseconds; it is counted with a one-byte length header.
        byte[] payload = DataStoreFile.stringToLatin1( str );

        typeCodes.add( new Byte( (byte) 84 ) );
        payloads.add( payload );
        byteCount += payload.length;
        headerBytes += 1;
      }
      else if ( type == java.sql.Time.class )
      {
        long value = ( (java.sql.Time) obj ).getTime();
        byte[] payload = DataStoreFile.longToBytes( value );
        typeCodes.add( new Byte( (byte) 58 ) );

        payloads.add( payload );
        byteCount += payload.length;
      }
      else if ( type == java.math.BigInteger.class )
      {
        // BigInteger and BigDecimal are stored as their decimal text in Latin-1, with a one-byte
        // length header.
        String value = obj.toString();
        byte[] payload = DataStoreFile.stringToLatin1( value );
        typeCodes.add( new Byte( (byte) 105 ) );
        
        payloads.add( payload );
        byteCount += payload.length;
        headerBytes += 1;
      }
      else if ( type == java.math.BigDecimal.class )
      {
        String value = obj.toString();
        byte[] payload = DataStoreFile.stringToLatin1( value );
        typeCodes.add( new Byte( (byte) 100 ) );
          
        payloads.add( payload );
        byteCount += payload.length;
        headerBytes += 1;
      }
      else if ( obj instanceof java.io.Serializable )
      {
        // Any other Serializable class falls back to Java serialization, so the payload includes
        // the stream header. It is stored with a 4-byte length, and an IOException from
        // writeObject propagates to the caller.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] payload;
        ObjectOutputStream oos;
        
        oos = new ObjectOutputStream( bos );
        oos.writeObject( obj );
        payload = bos.toByteArray();
        typeCodes.add( new Byte( (byte) 115 ) );

        payloads.add( payload );
        byteCount += payload.length;
        headerBytes += 4;
      }
      else
      {
        // this class does not implement java.io.Serializable interface
        store.counter++;
        // store.counter is shared across rows, so debug output stops once it reaches 50.
        if ( store.counter < 50 )
        {
          SwingHelper.logDebug( "MyDataStoreFile.writeRow  classname:" + type.toString() + "   object:" + obj.toString() );
        }
        // Code 77 carries no payload bytes, so the object's contents are not stored in this
        // record.
        byte[] payload = new byte[0];
        typeCodes.add( new Byte( (byte) 77 ) );
        payloads.add( payload );
        
        if ( serialObjs == null ) { serialObjs = new ObjectStack(2); serialObjs.push( new Long(0l) ); }
        serialObjs.push( obj );
      }
    }

    totalSize = typeCodes.size() + headerBytes + byteCount;
    // Four extra bytes hold totalSize itself at the start of buffer.
    buffer = new byte[ totalSize + 4 ];
    position = 0;
    return;
  }

  /**
   * Must follow prepareRow, which allocates buffer and resets position to 0; the record pointer is
   * kept only in trailer and is not written into buffer.
   */
  public final void writeRecord( long newRecordPointer )
  {
    trailer = new ObjectStack(2);
    trailer.push( new Long( newRecordPointer ) );
    trailer.push( new Boolean( false ) );
    
    byte[] intbytes = DataStoreFile.intToBytes( totalSize );
    System.arraycopy( intbytes, 0, buffer, position, intbytes.length );
    position += intbytes.length; // should be 4
    
    for ( int i = 0; i < values.size(); i++ )
    {
      byte typeCode = ((Byte) typeCodes.getAt(i)).byteValue();
      byte[] value;
      int valueSize;

      buffer[position] = typeCode;
      position++;
      
      value = (byte[]) payloads.getAt(i);
      valueSize = value.length;
      
      // fixed size types
      if ( typeCode == 78 || typeCode == 66
          || typeCode == 89
          || typeCode == 82
          || typeCode == 73
          || typeCode == 76
          || typeCode == 70
          || typeCode == 68
          || typeCode == 69
          || typeCode == 81
          || typeCode == 77
          || typeCode == 58 ) {
        // no size field needed in array
      }
      else if ( typeCode == 62
              || typeCode == 41
              || typeCode == 121
              || typeCode == 114
              || typeCode == 106
              || typeCode == 115 )
      {
        // these have a 4 byte length header
        intbytes = DataStoreFile.intToBytes( valueSize );
        // Uses the same 4-byte encoder as the record's size field.
        System.arraycopy( intbytes, 0, buffer, position, intbytes.length );
        position += intbytes.length; // should be 4
      }
      else
      {
        // header 1 byte containing max. unsigned value 255
        buffer[position] = (byte) valueSize;
        // Codes 85, 83, 84, 105 and 100 reach this branch and get a single length byte, read as
        // unsigned.
        position++;
      }
      
      // An empty payload, for null or code 77, copies nothing and leaves only the type byte.
      System.arraycopy( value, 0, buffer, position, value.length );
      position += value.length;
    }

    // Applied from offset 4, so the size field stays as written and only the typed values are
    // handed over together with the store's input buffer.
    SwingHelper.applyKey( buffer, 4, -1, this.store.state.inputBuffer, 0 );
  }

}
