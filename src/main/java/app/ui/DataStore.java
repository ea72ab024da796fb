/*
 * Holds a table as parallel per-column metadata stacks plus rows, where each row is an ObjectStack
 * of cell values indexed by column position. Rows stay in the in-memory rows stack until
 * spillRowsToFile or openFile attaches a DataStoreFile. After that, every row read, append,
 * delete, sort and cell write goes to backingFile instead, so each row method branches on whether
 * backingFile is null. Name lookups go through indexOfColumn, which searches columnLabels exactly
 * first and then ignoring case. Cell reads pass through getCellValue, where valueConverters may
 * supply a replacement, and the typed getters convert that result with toInteger or toBoolean.
 */
package app.ui;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;

/**
 * Klasa <b>DataStore</b> predstavlja tabelu podataka ciji su redovi u memoriji
 * ili u pratecem DataStoreFile.
 */
public
class DataStore
{
  // Nazivi kolona
  protected ObjectStack columnNames      = null;

  // Oznake kolona, po kojima se trazi indeks kolone
  protected ObjectStack columnLabels     = null;
  /**
   * Per-column names returned by getSortedColumnName. addColumn pushes "" placeholders, and
   * reading an empty entry rebuilds the whole list from columnLabels.
   */
  protected ObjectStack sortedColumnNames= null;

  // Tipovi vrednosti kolona
  protected ObjectStack columnClasses    = null;
  /**
   * Metadata stacks parallel to columnNames: entry i describes column i. They stay null until
   * addColumn or addColumnWithPrecision creates them or a setter supplies a stack, so the
   * per-column getters for them throw NullPointerException before that.
   */
  protected ObjectStack columnDisplaySizes       = null;
  protected ObjectStack columnSqlTypes   = null;
  protected ObjectStack columnTypeNames      = null;
  protected ObjectStack columnPrecisions= null;
  protected ObjectStack columnScales = null;
  protected ObjectStack columnNullables = null;
  protected ObjectStack columnAutoIncrements            = null;
  // da li je kolona izmenljiva
  protected ObjectStack columnEditables = null;

  public String catalogName = "";

  protected String schemaName = null;
  
  protected String tableName = "";
  
  public  String description        = null;
  /**
   * Cached value returned by getColumnCount2. updateColumnCount resyncs it with columnNames after
   * columns change, while setColumnCount overwrites it with any number.
   */
  private int columnCount           = 0;
  public boolean modified = false;
  
  public boolean filtered = false;
  
  public boolean loaded = false;
  /**
   * Vrednosti svih redova dok tabela nije prebacena u fajl.
   */
  public ObjectStack rows  = null;
  /**
   * When non-null, rows live in this file and the in-memory rows stack is no longer consulted by
   * the row methods.
   */
  public DataStoreFile backingFile = null;
  public String sourceName       = null;
  public boolean sorted          = false;
  /**
   * Free-form key/value map behind putProperty and getProperty.
   */
  public HashMap userProperties  = new HashMap();
  /**
   * Konvertori koji pri citanju polja mogu vratiti zamensku vrednost.
   */
  public ObjectStack valueConverters = null;
  protected int defaultWidth = 20;
  
  public
  DataStore () {
    // Empty stacks are passed so columnNames and columnLabels are never null for indexOfColumn and
    // updateColumnCount.
    this ( new ObjectStack (), new ObjectStack (), new ObjectStack() );
  }

  /**
   * The three stacks are kept by reference and are expected to be the same length; rows starts
   * empty in memory.
   */
  public
  DataStore ( ObjectStack cols, ObjectStack labels, ObjectStack classes ) {
    this.initColumns ( cols, labels, classes );
    this.rows = new ObjectStack ();

    // Must run after initColumns, because it reads columnNames.size().
    this.updateColumnCount ();
  }

  /**
   * Postavlja vrednosti osnovnih osobina kolona zadate tabele.
   */
  private void
  initColumns ( ObjectStack columnNames, ObjectStack columnLabels, ObjectStack classes ) {
    this.columnNames  = columnNames;
    this.columnLabels = columnLabels;
    this.columnClasses= classes;

    int columnCount   = this.columnNames.size();

    // The count comes from columnNames, so columnEditables has one entry per name even if labels
    // or classes differ in length; every initial column is editable.
    this.columnEditables  = new ObjectStack ();

    for ( int i=0; i<columnCount; ++i ) {
      this.columnEditables .push ( new Boolean ( true  ) );
    }
  }

  /**
   * Prebacuje sve redove iz memorije u privremeni fajl.
   */
  public final void
  spillRowsToFile ( int cacheSize ) throws IOException {
    // Only the first call spills; once a backing file exists the method does nothing and cacheSize
    // is ignored.
    if ( this.backingFile == null ) {
      DataStoreFile file  = new DataStoreFile ( SqlRowSet.tempFilePath ( "temp" ) );

      file.setCacheCapacity ( cacheSize );
      int rowCount = this.rows.size ();
      for ( int i=0; i<rowCount; ++i ) {
        ObjectStack row = (ObjectStack)this.rows.getAt ( i );
        file.appendRow ( row );
      }

      // The file is attached before memory is cleared, so getRowCount2 and getRow report the same
      // rows from the file afterwards.
      this.backingFile = file;
      this.rows.clearAll ();
    }
  }

  public final void setColumnCount ( int count ) {
    this.columnCount = count;
  }
  /**
   * Call after any change to columnNames so getColumnCount2 and isValidCell see the new width.
   */
  public final void updateColumnCount () {
    this.columnCount = this.columnNames.size ();
  }

  /**
   * In file mode the returned row is read from the file, so edits to it persist only when written
   * back with setRow, as setCellValue and addColumn do.
   */
  public final ObjectStack
  getRow ( int row ) {
    ObjectStack result = null;
    if ( this.backingFile == null ) {
      result = (ObjectStack) this.rows.getAt ( row );
    }
    else {
      result = this.backingFile.getRow ( row );
    }
    return result;
  }

  public final void
  sortByColumnName ( String name ) {
    // An unknown name gives -1, which is passed on to sortByColumn unchanged.
    int index = this.indexOfColumn ( name );
    this.sortByColumn ( index );
  }

  public final void
  sortByColumn ( int col ) {
    // Sort keys are a list of Integer column indexes; a single-column sort is a one-element list
    // in the same form that sortByColumnNames builds.
    ObjectStack values = new ObjectStack ();
    values.push ( new Integer ( col ) );
    this.sortRows ( values, -1, null );
  }

  public final void
  sortByColumnNames ( ObjectStack values ) {
    ObjectStack indexes = new ObjectStack ( values.size () );
    for ( int i=0; i<values.size (); ++i ) {
      String colName  = (String)values.get ( i );
      int    colIndex = this.indexOfColumn ( colName );
      indexes.push ( new Integer ( colIndex ) );
    }
    this.sortRows ( indexes, -1, null );
  }

  public final int
  sortRows ( ObjectStack data, int offset, Validatable validator ) {
    // Delegates to SwingHelper.sortRows on whichever holder has the rows, passing offset and
    // validator through and returning its int result.
    int    result  = -1;
    if ( this.backingFile == null ) {
      result = SwingHelper.sortRows ( this.rows, data, offset, false, null, validator );
    }
    else {
      result = SwingHelper.sortRows ( this.backingFile, data, offset, false, null, validator );
    }
    return result;
  }

  public final void
  addColumn ( String name, String label, Class clazz, Object defValue ) {
    // Lazily creates the metadata stacks except names, labels, classes and editables, which this
    // method assumes already exist, as the constructors make them.
    if ( this.sortedColumnNames == null ) this.sortedColumnNames= new ObjectStack (); if ( this.columnSqlTypes == null ) this.columnSqlTypes = new ObjectStack (); if ( this.columnDisplaySizes == null ) this.columnDisplaySizes = new ObjectStack (); if ( this.columnTypeNames == null ) this.columnTypeNames = new ObjectStack (); if ( this.columnPrecisions == null ) this.columnPrecisions = new ObjectStack (); if ( this.columnScales == null ) this.columnScales = new ObjectStack (); if ( this.columnNullables == null ) this.columnNullables = new ObjectStack (); if ( this.columnAutoIncrements == null ) this.columnAutoIncrements = new ObjectStack ();
    this.columnNames. push ( name  );
    this.columnLabels.push ( label );
    // The "" entry marks the sorted name as stale so getSortedColumnName rebuilds it from the
    // labels on first read.
    this.sortedColumnNames.push ( "" );

    this.columnClasses.push ( clazz );

    // Columns added here are editable, unlike those from addColumnWithPrecision, which are not.
    this.columnEditables .push ( new Boolean (  true ) );

    // Placeholder metadata: SQL type 0, display size 0, empty type name, precision and scale 0,
    // not nullable, not auto-increment.
    this.columnSqlTypes.push ( new Integer ( 0 ) );
    this.columnDisplaySizes.push ( new Integer ( 0 ) );
    this.columnTypeNames.push ( "" );
    this.columnPrecisions.push ( new Integer ( 0 ) );
    this.columnScales.push ( new Integer ( 0 ) );
    this.columnNullables.push ( new Boolean ( false ) );
    this.columnAutoIncrements.push ( new Boolean ( false ) );

    // nakon ovoga dodajem novo polje u postojece redove ovog DataStorea
    int rowCount = this.getRowCount2 ();
    // Each existing row gets defValue appended at the new last position. In file mode the changed
    // row is written back at the same index, because getRow returned a copy read from the file.
    for ( int i=0; i<rowCount; ++i ) {
      ObjectStack row = this.getRow ( i );
      row.push ( defValue );
      if ( this.backingFile != null ) this.backingFile.setRow ( row, i );
    }

    this.updateColumnCount ();
  }

  public final void
  addSimpleColumn ( String name, String label, Class clazz ) {
    // Uses 0 for both the SQL type and the display size.
    this.addColumnWithPrecision ( name, label, clazz, new Integer ( 0 ), new Integer ( 0 ) );
  }

  public final void
  addColumnWithPrecision ( String name, String label, Class clazz, Integer sqlType, Integer displaySize ) {
    // Unlike addColumn, creates every stack, including names, labels, classes and editables, so
    // this can be the first column call on a store whose stacks were never set.
    if ( this.columnNames == null ) this.columnNames = new ObjectStack (); if ( this.columnLabels == null ) this.columnLabels= new ObjectStack (); if ( this.sortedColumnNames == null ) this.sortedColumnNames= new ObjectStack (); if ( this.columnClasses == null ) this.columnClasses = new ObjectStack (); if ( this.columnSqlTypes == null ) this.columnSqlTypes = new ObjectStack (); if ( this.columnDisplaySizes == null ) this.columnDisplaySizes = new ObjectStack (); if ( this.columnEditables == null ) this.columnEditables = new ObjectStack (); if ( this.columnTypeNames == null ) this.columnTypeNames = new ObjectStack (); if ( this.columnPrecisions == null ) this.columnPrecisions = new ObjectStack (); if ( this.columnScales == null ) this.columnScales = new ObjectStack (); if ( this.columnNullables == null ) this.columnNullables = new ObjectStack (); if ( this.columnAutoIncrements == null ) this.columnAutoIncrements = new ObjectStack ();

    this.columnNames. push ( name  );
    this.columnLabels.push ( label );
    this.sortedColumnNames.push ( "" );
    this.columnClasses.push ( clazz );
    this.columnSqlTypes.push ( sqlType );
    this.columnDisplaySizes.push ( displaySize );
    this.columnTypeNames.push ( "" );
    this.columnPrecisions.push ( new Integer ( 0 ) );
    this.columnScales.push ( new Integer ( 0 ) );
    this.columnNullables.push ( new Boolean ( false ) );
    this.columnAutoIncrements.push ( new Boolean ( false ) );
    // Columns added this way start not editable.
    this.columnEditables.push ( new Boolean ( false ) );

    // uvezi novo polje u postojece redove ovog DataStore objekta
    int rowCount = this.rows.size ();
    // Pads each row in the rows stack with a null cell so its length matches the new column count.
    for ( int i=0; i<rowCount; ++i ) {
      ObjectStack row = (ObjectStack)this.rows.getAt ( i );
      row.push ( null );
    }

    this.updateColumnCount ();
  }

  /**
   * Dodaje novi prazan red u ovaj DataStore za tekuci raspored kolona tabele.
   */
  public final int
  addEmptyRow () {
    DataStore container = this;
    // Row width comes from columnLabels and each default from columnClasses: "" for String, 0 for
    // Integer, false for Boolean, a new empty ObjectStack for ObjectStack, and "" for any other
    // class.
    int     columnsTotal= container.columnLabels.size ();
    ObjectStack     current= new ObjectStack ( columnsTotal );

    for ( int ncol=0; ncol<columnsTotal; ++ncol ) {
      Class clazz  = (Class)container.columnClasses.getAt ( ncol );
      Object value = null;
      if ( clazz == String .class ) value = ""; 
      else
      if ( clazz == Integer.class ) value = new Integer ( 0 );
      else
      if ( clazz == Boolean.class ) value = new Boolean ( false );
      else
      if ( clazz == ObjectStack.class ) value = new ObjectStack ();
      else
        value = "";
      current.push ( value );
    }
    
    // Goes through addRow, so the empty row lands in memory or in the backing file in the same way
    // as any other row.
    int rowIndex = this.addRow ( current );
    return rowIndex;
  }  
  
  public final int
  addRow ( ObjectStack row ) {
    if ( this.backingFile == null ) {
      this.rows.push ( row );
    }  
    else {
      // In file mode the row is appended through appendRowSafely with -1 as its second argument.
      this.backingFile.appendRowSafely ( row, -1 );
    }
    
    // vraca indeks dodatog reda
    return this.getRowCount2 ( ) - 1;
  }

  public final void
  removeRow ( int rowIndex ) {
    // Row indexes are positions, so the delete goes to memory or to the file, whichever currently
    // holds the rows.
    if ( this.backingFile == null  ) {
      this.rows.removeAt ( rowIndex );
    }
    else {
      this.backingFile.deleteRow ( rowIndex );
    }
  }

  /**
   * Brise sve redove podataka.
   */
  public final void
  clearRows () {
    // In memory the rows stack is emptied in place; a null rows stack is skipped.
    if ( this.backingFile == null ) {
      if ( this.rows != null ) {
        this.rows.clearAll ();
      }
    }
    else {
      // The backing file is truncated but stays attached, so later rows still go to the file.
      this.backingFile.truncate ();
    }
  }

  public final int getColumnCount2         ()                         {
    // Returns 0 when columnNames is null, otherwise the cached columnCount rather than the current
    // size of columnNames.
    return this.columnNames == null ? 0 : this.columnCount;
  }
  public final String
  getColumnName        ( int     column )                        { return (String  )this.columnNames.getAt        ( column ); }

  public final ObjectStack
  getColumnNames       ()                        { return this.columnNames;                         }                                                  
  public final void setColumnName        ( String  value   , int column)        {        this.columnNames.setAt        ( value  , column ); }                                                   
  public final void setColumnNames       ( ObjectStack value )                       {        this.columnNames = value; }                                                   
  public final String
  getColumnLabel       ( int     column )                        { return (String  )this.columnLabels.getAt       ( column ); }
  public final ObjectStack
  getColumnLabels      ()                        { return this.columnLabels;                        }
  public final void setColumnLabel       ( String  value   , int column)        {        this.columnLabels.setAt       ( value  , column ); }
  public final void setColumnLabels      ( ObjectStack value )                       {        this.columnLabels=       value ;     }
  public final int
  getColumnSqlType   ( int     column )                        { return ((Integer)this.columnSqlTypes.getAt     ( column )).intValue ();   }
  public final ObjectStack
  getColumnSqlTypes  ()                        { return this.columnSqlTypes;                    }
  public final void setColumnSqlType   ( Integer value   , int column)        {        this.columnSqlTypes.setAt   ( value  , column ); }                                                   
  public final void setColumnSqlTypes  ( ObjectStack value )                       {        this.columnSqlTypes=   value ; }                                                   

  public final String
  getColumnTypeName      ( int     column )                        { return (String  )this.columnTypeNames.getAt      ( column ); }                                                   
  public final ObjectStack
  getColumnTypeNames     ()  { return this.columnTypeNames; }
  public final void setColumnTypeNames     ( ObjectStack value  )                       {        this.columnTypeNames=     value ; }                                                   
  public final int
  getColumnPrecision ( int     column )                        { return ((Integer)this.columnPrecisions.getAt  ( column )).intValue ( ); } 
  public final ObjectStack
  getColumnPrecisions()                        { return this.columnPrecisions; }
  public final void setColumnPrecisions ( ObjectStack value ) { this.columnPrecisions=   value ; }                                                   
  public final int
  getColumnScale ( int     column )                        { return ((Integer)this.columnScales.getAt   ( column )).intValue ( ); } 
  public final ObjectStack
  getColumnScales()                        { return this.columnScales;                  } 
  public final void setColumnScales(ObjectStack value ) {        this.columnScales=  value ;    } 

  public final boolean
  isColumnNullable   ( int     column )                        { return ((Boolean )this.columnNullables.getAt( column )).booleanValue ( ); }
  public final ObjectStack
  getColumnNullables ()                        { return this.columnNullables;                }
  public final void setColumnNullables( ObjectStack value) { this.columnNullables= value; }

  public final boolean isColumnAutoIncrement          ( int     column )                        { return ((Boolean )this.columnAutoIncrements.getAt( column )).booleanValue ( ); }
  public final ObjectStack getColumnAutoIncrements   ()                        { return this.columnAutoIncrements; } 
  public final void setColumnAutoIncrements       ( ObjectStack value )          { this.columnAutoIncrements= value ; }

  public final int     getColumnDisplaySize          ( int     column )                        { return ((Integer)this.columnDisplaySizes.getAt( column )).intValue ( ); }
  public final ObjectStack getColumnDisplaySizes         ()                        { return this.columnDisplaySizes; }  
  public final void setColumnDisplaySizes            ( ObjectStack value )          { this.columnDisplaySizes= value; }

  public final Boolean
  isColumnEditable     ( int     column )                   { return  ((Boolean   )this.columnEditables.getAt( column )); }
  public final ObjectStack
  getColumnEditables   ()                        { return this.columnEditables;                     } 
  public final void setColumnEditable    ( Boolean value , int column) {            this.columnEditables.setAt( value , column ); }
  public final void setColumnEditables   ( ObjectStack value)   {            this.columnEditables = value ; } 
  
  public final Class getColumnClass      ( int     column )                        { return ( Class   )this.columnClasses.getAt     ( column ); }
  public final ObjectStack
  getColumnClasses     ()                        { return this.columnClasses; }
  public final void setColumnClasses     ( ObjectStack value )                       {        this.columnClasses = value ; }

  /**
   * Vraca sortirani naziv kolone; ako je prazan, lista se ponovo gradi iz oznaka kolona.
   */
  public final String
  getSortedColumnName ( int column ) {
    // A null list is built from the labels before indexing.
    if ( this.sortedColumnNames == null ) {
      this.rebuildSortedColumnNames ();
    }

    String result = (String)this.sortedColumnNames.getAt ( column );
    // An empty entry, such as the one addColumn pushes, rebuilds the whole list, so the result
    // becomes that column's label.
    if ( "".equals ( result ) ) {
      this.rebuildSortedColumnNames ();
      result = (String)this.sortedColumnNames.getAt ( column );
    }
    return result;
  }

  public final ObjectStack
  getSortedColumnNames ( ) {
    if ( this.sortedColumnNames == null ) {
      this.rebuildSortedColumnNames ();
    }

    // The list is rebuilt from columnLabels whenever it has entries, so the returned stack mirrors
    // the labels in order.
    if ( this.sortedColumnNames.size() > 0 ) {
      this.getSortedColumnName ( 0 );
      this.rebuildSortedColumnNames ();
    }

    return this.sortedColumnNames;
  }

  public final void
  setSortedColumnNames ( ObjectStack value ) {
    this.sortedColumnNames = value;
  }

  public final String getSchemaName        ( ) {
    return this.schemaName;
  }

  public final void
  setSchemaName       ( String value ) {
    this.schemaName = value;
  }

  public final String
  getTableName ( ) {
    return this.tableName;
  }

  public void
  setTableName       ( String value, boolean apply ) {
    this.tableName  = value;
  }

  
  public void
  rebuildSortedColumnNames () {
    // Refilled in place when it exists, so a reference obtained earlier from getSortedColumnNames
    // sees the new contents.
    if ( this.sortedColumnNames == null ) {
      this.sortedColumnNames = new ObjectStack ();
    }
    else {
      this.sortedColumnNames.clearAll ();
    }

    int columnCount = this.columnLabels.size ();
    for ( int i=0; i<columnCount; ++i ) {
      String columnLabel = (String)this.columnLabels.getAt ( i );
      this.sortedColumnNames.push ( columnLabel );
    }
  }

  public final boolean
  hasColumn ( String name ) {
    // True exactly when indexOfColumn finds the name by either pass.
    int index = this.indexOfColumn ( name );
    if ( index >= 0 )   return true;
    else                return false;
  }

  public final int
  indexOfColumn ( String name ) {
    // 1. ima li vec taj naziv...
    boolean found = false;
    // Labels must be non-null, since equals is called on each. An exact match wins over a
    // case-insensitive one: with labels "Name" and "NAME", searching "NAME" returns 1 in this
    // pass, while "name" falls through to the second pass and returns 0.
    int columnCount = this.columnLabels.size();
    int     result  = 0;
    for ( int ncol=0; ncol<columnCount; ++ncol ) {
      String label  = (String)this.columnLabels.getAt ( ncol );
      if ( label.equals ( name ) ) {
        found = true;
        result= ncol;
        break;
      }
    }

    // 2. isto, bez obzira na velika i mala slova
    if ( found == false ) {
      for ( int ncol=0; ncol<columnCount; ++ncol ) {
        String label  = (String)this.columnLabels.getAt ( ncol );
        if ( label.equalsIgnoreCase ( name ) ) {
          found = true;
          result= ncol;
          break;
        }
      }
    }

    // result starts at 0, so the not-found case has to be mapped to -1 explicitly.
    if ( found == false ) result = -1;
    return result;
  }

  /**
   * Prevodi tip polja SQL (@see java.sql.Types) u odgovarajuci java tip.
   */
  public static Class
  sqlTypeToClass ( int sqlType ) {
   // Types not listed keep Object. DECIMAL, NUMERIC, REAL and FLOAT all map to Double; TINYINT and
   // SMALLINT map to Integer; DATE maps to java.sql.Date.
   Class result = Object.class;
   
    switch ( sqlType ) {

      case Types.BIGINT       : result = Long   .class; break;
      case Types.BINARY       : result = Object .class; break;// Object
      case Types.BIT          : result = Boolean.class; break;
      case Types.BLOB         : result = Object .class; break;// Object
      case Types.CHAR         : result = String .class; break;
      case Types.CLOB         : result = Object .class; break;// Object
      case Types.DATE         : result = Date   .class; break;
      case Types.INTEGER      : result = Integer.class; break;
      case Types.REAL         : result = Double .class; break;
      case Types.TINYINT      : result = Integer.class; break;
      case Types.VARBINARY    : result = Object .class; break;// Object
      case Types.VARCHAR      : result = String .class; break;
      case Types.SMALLINT     : result = Integer.class; break;
      case Types.TIMESTAMP    : result = Timestamp.class; break;
      case Types.LONGVARBINARY: result = Object.class; break;
      case Types.LONGVARCHAR  : result = String.class; break;
      case Types.DOUBLE       : result = Double.class; break;
      case Types.FLOAT        : result = Double.class; break;
      case Types.NULL         : result = Object.class; break;
      case Types.DECIMAL      : result = Double.class; break;
      case Types.STRUCT       : result = Object.class; break;
      case Types.NUMERIC      : result = Double.class; break;
      case Types.DISTINCT     : result = Object.class; break;
      case Types.REF          : result = Object.class; break;
      case Types.ARRAY        : result = Object.class; break;
      case Types.JAVA_OBJECT  : result = Object.class;  break;
      case Types.OTHER        : result = Object.class; break;
    }
    return result;
  }

  public static String
  sqlTypeToCode ( int sqlType ) {
    // Derives a one-letter code from sqlTypeToClass: "S" for String, "N" for Integer, Long or
    // Double, "D" for Date or Timestamp, and "O" otherwise; Types.BIT maps to Boolean and
    // therefore to "O".
    String result  = "O";
    Class  jdbcType= sqlTypeToClass ( sqlType );

    if ( jdbcType == String.class ) {
      result = "S";
    }
    else
    if ( jdbcType == Integer.class
      || jdbcType == Long   .class
      || jdbcType == Double .class
    ) {
      result = "N";
    }
    else
    if ( jdbcType == Date     .class
      || jdbcType == Timestamp. class
    )   result = "D";
    return result;
  }







  public static Integer
  toInteger ( Object in ) {
    Integer result = null;

    // Numbers are truncated by intValue, so a Double of 3.9 gives 3.
    if ( in instanceof Number ) {
      result = new Integer ( ((Number)in).intValue ( ) );
    }
    else

    if ( in instanceof String ) {
           // Only the exact lowercase "true" and "false" map to 1 and 0; any other string goes to
           // SwingHelper.parseInt with 0 as its second argument.
           if ( "true" .equals ( (String)in ) ) result = new Integer ( 1 );
      else if ( "false".equals ( (String)in ) ) result = new Integer ( 0 );
      else                                      result = new Integer ( SwingHelper.parseInt ( (String)in, 0 ) );
    }
    else

    if ( in instanceof Boolean ) {
      boolean b = ((Boolean)in).booleanValue ( );
      if ( b ) result = new Integer ( 1 );
      else     result = new Integer ( 0 );
    }
    else {
      // Any other type, including null, is cast to Integer, so null returns null and a non-Integer
      // throws ClassCastException.
      result = (Integer)in;
    }

    return result;
  }







  public static Boolean
  toBoolean ( Object in ) {
    Boolean result = null;

    if ( in == null ) {
      return null;
    }
    else

    if ( in instanceof Short ) {
      // Short, Integer and BigDecimal are tested through intValue, so a BigDecimal of 0.5
      // truncates to 0 and gives false. Other Numbers use doubleValue, where 0.5 gives true.
      int value = ((Short)in).intValue () == 0 ? 0 : 1;
      result = new Boolean ( value != 0 );
    }
    else
    if ( in instanceof Integer ) {
      int value = ((Integer)in).intValue () == 0 ? 0 : 1;
      result = new Boolean ( value != 0 );
    }
    else

    if ( in instanceof BigDecimal ) {
      int value = ((BigDecimal)in).intValue () == 0 ? 0 : 1;
      result = new Boolean ( value != 0 );
    }
    else
    if ( in instanceof Number ) {
      result = new Boolean ( ((Number)in).doubleValue () != 0 );
    }
    else

    if ( in instanceof String ) {
      // The string is trimmed and lowercased, so " TRUE " and "T" both give true; "0" and "1" are
      // also accepted.
      String value = ((String)in).trim ().toLowerCase ();
           if ( value.equals         ( "true"  ) ) result = new Boolean ( true  );
      else if ( value.equalsIgnoreCase( "T"       ) ) result = new Boolean ( true  );
      else if ( value.equals         ( "false" ) ) result = new Boolean ( false );
      else if ( value.equalsIgnoreCase( "F"       ) ) result = new Boolean ( false );
      else if ( value.equalsIgnoreCase( "0"       ) ) result = new Boolean ( false );
      else if ( value.equalsIgnoreCase( "1"       ) ) result = new Boolean ( true  );
      else {
        // Any other text is reported on standard output and treated as false.
        System.out.println ("convertToBoolean:" + value + ":  class:" + in.getClass()  );
        result = new Boolean ( false );
      }
    }
    else {
      // Non-string, non-number values are cast to Boolean, so other types throw
      // ClassCastException.
      result = (Boolean)in;
    }
    return result;
  }


public final int
  getRowCount2 () {
    int result = 0;
    // Counts the in-memory rows, or returns 0 if rows is null, until a backing file is attached;
    // after that it returns the file's size.
    if ( this.backingFile == null ) {
      result =  this.rows == null ? 0 : this.rows.size ();
    }
    else {
      result = this.backingFile.size ( );
    }
    return result;
  }

  public final Object
  getValueAt ( int row, String colName ) {
    int col  = this.indexOfColumn ( colName );

    // An unknown name is rejected here, and the message shows the -1 index next to the name.
    if ( col < 0 ) {
      throw new IllegalArgumentException (
          "MyDataStore.getValueAt("  + row + "," + col + ")"
        + "  (" + colName + ")"
      );
    }
    return this.getCellValue ( row, col );
  }

  public final Object
  getCellValue ( int rowNumber, int columnNumber ) {
         // The row is checked against the current row count; the column is checked against that
         // row's own length, not against getColumnCount2.
         if (rowNumber    <0 || rowNumber    >=this.getRowCount2()) throw new IllegalArgumentException ( "MyDataStore.getValueAt("  + rowNumber + "," + columnNumber + ")   getRowCount():" + this.getRowCount2 () );
    ObjectStack row = this.getRow ( rowNumber );
    if ( columnNumber <0 || columnNumber >= row.size() ) throw new IllegalArgumentException ( "MyDataStore.getValueAt("  + rowNumber + "," + columnNumber + ")   v.size():" + row.size () );

    Object   result  = null;

    // Converters are tried in list order, and the first non-null result wins; the stored cell is
    // returned only when every converter returns null, so a converter cannot substitute null.
    if ( this.valueConverters != null ) {
      for ( int i=0; i<this.valueConverters.size (); ++i ) {
        ValueGetter converter = (ValueGetter)this.valueConverters.getAt ( i );
        result = converter.getValue ( row, columnNumber );
        if ( result != null ) {
          return result;
        }
      }
    }
    // Nijedan konvertor nije vratio vrednost, vraca se osnovna vrednost polja
    result = row.getAt ( columnNumber );
    return result;
  }

  public final String
  getStringValue ( int rowNumber, String colName ) {
    return this.getStringCell ( rowNumber, this.indexOfColumn ( colName ) );
  }

  public final String
  getStringCell  ( int rowNumber, int columnNumber ) {
    Object value = this.getCellValue ( rowNumber, columnNumber );
    // Non-string values are converted with toString; null stays null.
    if ( value != null && value instanceof String == false ) {
      value = value.toString ();
    }

    String result = (String)value;
    return result;
  }

  public final Integer
  getIntegerValue ( int rowNumber, String colName ) {
    // An unknown name becomes -1, which getCellValue rejects with IllegalArgumentException.
    return this.getIntegerCell  ( rowNumber, this.indexOfColumn ( colName ) );
  }

  public final Integer
  getIntegerCell  ( int rowNumber, int columnNumber ) {
    Object value = this.getCellValue ( rowNumber, columnNumber );
    Integer result = DataStore.toInteger ( value );
    return result;
  }

  public final Boolean
  getBooleanValue ( int rowNumber, String colName ) {
    return this.getBooleanCell  ( rowNumber, this.indexOfColumn ( colName ) );
  }

  public final Boolean
  getBooleanCell  ( int rowNumber, int columnNumber ) {
    Object value = this.getCellValue ( rowNumber, columnNumber );
    Boolean result = DataStore.toBoolean ( value );
    return result;
  }

  public final void
  setValueAt ( Object value, int row, String colName ) {
    int index = this.indexOfColumn ( colName );
    if ( index < 0 ) {
      // The translated error is shown through SwingHelper before the exception, so the user sees
      // it even if the caller catches the exception.
      SwingHelper.instance.showError ( SwingHelper.instance.translate ( "This field does not exist" ) + ": " + colName );
      throw new IllegalArgumentException (
          "MyDataStore.getValueAt("  + row + "," + colName + ")"
        + "   getRowCount():" + this.getRowCount2 ( )
      );
    }
    this.setCellValue ( value, row, index );
  }

  /**
   * U slucaju da je dt u file modu, ova metoda ce sacuvati
   * promenjene podatke u fajlu.
   */
  public final void
  setCellValue ( Object value, int row, int col ) {
    // In memory the row is changed in place; in file mode the row returned by getRow must be
    // written back for the change to persist.
    ObjectStack data = this.getRow ( row );
    data.setAt ( value, col );

    if ( this.backingFile != null  ) {
      this.backingFile.setRow ( data, row );
    }
  }

  public final boolean
  isValidCell ( int row, int col ) {
    if ( this.isValidRow ( this, row ) == false ) {
      return false;
    }

    // The column bound uses the cached getColumnCount2, and the row bound uses the current row
    // count through isValidRow.
    if ( col <0 || col > this.getColumnCount2() -1 ) {
      return false;
    }
    return true;
  }

  public static boolean
  isValidRow ( DataStore table, int row ) {
    boolean result = false;
    if ( row <0 ) return result;
    if ( row > table.getRowCount2() -1 ) return result;
    return true;
  }

  public final void
  saveToFile ( String filePath ) throws IOException {
    // Spills with a cache capacity of 1 if the rows are still in memory, so the store stays in
    // file mode after saving.
    this.spillRowsToFile ( 1 );
    if ( this.backingFile != null ) {
      // The file gets a reference back to this store before save is called.
      this.backingFile.dataStore = this;
      this.backingFile.save ( filePath );
    }
  }

  public final void
  openFile ( String filePath, long startOffset ) {
    // Replaces any existing backing file; the in-memory rows are left as they are but are no
    // longer read while the file is attached.
    DataStoreFile file = new DataStoreFile ( );
    file.dataStore = this;
    file.open  ( filePath, startOffset );
    this.backingFile = file;
  }
  public final void
  putProperty ( String key, Object value ) {
    this.userProperties.put ( key, value );
    return;
  }
  public final Object
  getProperty ( String key ) {
    return this.userProperties.get ( key );
  }
}
