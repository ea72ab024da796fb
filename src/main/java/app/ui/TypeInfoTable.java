/*
 * Keeps a table of the SQL types a database connection supports, one row per type, with name, JDBC
 * type code, precision, literal quoting and creation parameters. populateDefaults merges built-in
 * rows for some products, and normalizeTypeInfo repairs every row through fixRow, rewrites
 * CREATE_PARAMS by type group and sorts by TYPE_NAME. adjustColumns aligns a column-metadata row
 * set with this table and adds types it lacks. Any such change sets the shared dirty flag, and
 * getFullTypeName and buildIndex renormalize before reading. The cached display names are rebuilt
 * only after addTypeRow clears them.
 */
package app.ui;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A SqlRowSet whose rows describe the types of one connection; the static helpers fill and repair
 * it, and the instance methods look rows up by type name and JDBC type code.
 */
public final class TypeInfoTable extends SqlRowSet {
   /**
    * Every constructed instance ends with true here; the field reads false only while the
    * SqlRowSet constructor is still running.
    */
   boolean isTypeInfoTable = false; // Set by the constructors
   /**
    * Display name of each row, pushed in row order so that getAt(row) gives that row's name; null
    * means it must be rebuilt by buildIndex.
    */
   private ObjectStack names;
   /**
    * Maps each display name built by buildIndex to its row index as an Integer.
    */
   private ScopedMap nameIndex;
   /**
    * Maps the exact-case key TYPE_NAME + '|' + DATA_TYPE, such as "VARCHAR|12", to a row index;
    * findRow tries it before scanning rows.
    */
   private ScopedMap nameTypeIndex;

   /**
    * Set by addTypeRow and adjustColumns when rows change; getFullTypeName and buildIndex then
    * call normalizeTypeInfo, which clears it again.
    */
   boolean dirty = false;

   @Override
   public final void finalize() throws Throwable {
      super.finalize();
   }

   /**
    * IOException and SQLException come from the SqlRowSet constructor reading the given result
    * set; its third argument is always passed as true here.
    */
   public TypeInfoTable(MetadataConnection connection, ResultSet resultSet, boolean oresult) throws IOException, SQLException {
      super(connection, resultSet, true);
      isTypeInfoTable = true;
   }

   /**
    * Builds the table through the connection-only SqlRowSet constructor, without a result set to
    * read rows from.
    */
   public TypeInfoTable(MetadataConnection connection) {
      super(connection);
      isTypeInfoTable = true;
   }

   /**
    * Builds a scratch row set of built-in types for the isMySql, isFirebird or isStelsCsv branch,
    * then adds each one whose TYPE_NAME, compared ignoring case, is not already in typeInfo.
    * Existing rows are never changed. Every added row goes through addTypeRow, so fixRow runs on
    * it and typeInfo.dirty becomes true. For any other product the scratch set stays empty and
    * typeInfo is left untouched.
    */
   public static void populateDefaults(TypeInfoTable typeInfo) {
      // Scratch table used only inside this method; it shares the connection of the target table.
      SqlRowSet rowSet = new SqlRowSet(typeInfo.connection);
      int iRow;
      boolean lowerCaseNames = false;

      // use lower case names when the existing type names are lower case
      String sTypeName;
      // Only row 0 decides the case: "varchar" equals its lower-case form, so built-ins are added
      // as "tinyblob" and so on. The && ensures the assignment runs only when rows exist, and then
      // row 0 must hold a non-null TYPE_NAME, because equals is called on it.
      if (typeInfo.getRowCount2() > 0
              && (sTypeName = typeInfo.getStringValue(0, "TYPE_NAME")).equals(sTypeName.toLowerCase())) {
         lowerCaseNames = true;
      }

      if (typeInfo.connection.isMySql()) {
         // All three branches declare the same seven columns in the same order; the merge below
         // sets TYPE_NAME and DATA_TYPE through addTypeRow and copies the rest from column index 2
         // on.
         rowSet.addSimpleColumn("TYPE_NAME", "TYPE_NAME", String.class);
         rowSet.addSimpleColumn("DATA_TYPE", "DATA_TYPE", Integer.class);
         rowSet.addSimpleColumn("PRECISION", "PRECISION", Integer.class);
         rowSet.addSimpleColumn("LITERAL_PREFIX", "LITERAL_PREFIX", String.class);
         rowSet.addSimpleColumn("LITERAL_SUFFIX", "LITERAL_SUFFIX", String.class);
         rowSet.addSimpleColumn("CREATE_PARAMS", "CREATE_PARAMS", String.class);
         rowSet.addSimpleColumn("NULLABLE", "NULLABLE", Boolean.class);

         int row;

         // addEmptyRow's return value is the index of the new row, which every following
         // setValueAt in the block targets.
         row = rowSet.addEmptyRow();
         rowSet.setValueAt("TINYBLOB", row, "TYPE_NAME");
         // DATA_TYPE holds java.sql.Types codes, the same codes fixRow and buildIndex switch on.
         rowSet.setValueAt(new Integer(Types.LONGVARBINARY), row, "DATA_TYPE");
         rowSet.setValueAt(new Integer(255), row, "PRECISION");
         rowSet.setValueAt("'", row, "LITERAL_PREFIX");
         rowSet.setValueAt("'", row, "LITERAL_SUFFIX");
         rowSet.setValueAt("", row, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), row, "NULLABLE");

         row = rowSet.addEmptyRow();
         rowSet.setValueAt("TINYTEXT", row, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.LONGVARCHAR), row, "DATA_TYPE");
         rowSet.setValueAt(new Integer(255), row, "PRECISION");
         rowSet.setValueAt("'", row, "LITERAL_PREFIX");
         rowSet.setValueAt("'", row, "LITERAL_SUFFIX");
         // Text types carry "max length" as their creation parameter, while the blob rows keep an
         // empty one.
         rowSet.setValueAt("max length", row, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), row, "NULLABLE");

         row = rowSet.addEmptyRow();
         rowSet.setValueAt("LONGTEXT", row, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.LONGVARCHAR), row, "DATA_TYPE");
         // Integer.MAX_VALUE (2147483647), the largest value an int precision cell can hold.
         rowSet.setValueAt(new Integer(Integer.MAX_VALUE), row, "PRECISION");
         rowSet.setValueAt("'", row, "LITERAL_PREFIX");
         rowSet.setValueAt("'", row, "LITERAL_SUFFIX");
         rowSet.setValueAt("max length", row, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), row, "NULLABLE");

         row = rowSet.addEmptyRow();
         rowSet.setValueAt("ENUM", row, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.VARCHAR), row, "DATA_TYPE");
         rowSet.setValueAt(new Integer(65535), row, "PRECISION");
         rowSet.setValueAt("'", row, "LITERAL_PREFIX");
         rowSet.setValueAt("'", row, "LITERAL_SUFFIX");
         rowSet.setValueAt("", row, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), row, "NULLABLE");

         row = rowSet.addEmptyRow();
         rowSet.setValueAt("SET", row, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.VARCHAR), row, "DATA_TYPE");
         rowSet.setValueAt(new Integer(64), row, "PRECISION");
         rowSet.setValueAt("'", row, "LITERAL_PREFIX");
         rowSet.setValueAt("'", row, "LITERAL_SUFFIX");
         rowSet.setValueAt("", row, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), row, "NULLABLE");

         row = rowSet.addEmptyRow();
         rowSet.setValueAt("YEAR", row, "TYPE_NAME");
         // Stored with a SMALLINT code, precision 4 and empty literal prefix and suffix, so its
         // literals are written without quotes.
         rowSet.setValueAt(new Integer(Types.SMALLINT), row, "DATA_TYPE");
         rowSet.setValueAt(new Integer(4), row, "PRECISION");
         rowSet.setValueAt("", row, "LITERAL_PREFIX");
         rowSet.setValueAt("", row, "LITERAL_SUFFIX");
         rowSet.setValueAt("", row, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), row, "NULLABLE");
      } else
         // %%%%%%%%%%%%%%%%%%%%%
         // %%%% FIREBIRD %%%%%%%
         // %%%%%%%%%%%%%%%%%%%%%
         if (typeInfo.connection.isFirebird()) {
         rowSet.addSimpleColumn("TYPE_NAME", "TYPE_NAME", String.class);
         rowSet.addSimpleColumn("DATA_TYPE", "DATA_TYPE", Integer.class);
         rowSet.addSimpleColumn("PRECISION", "PRECISION", Integer.class);
         rowSet.addSimpleColumn("LITERAL_PREFIX", "LITERAL_PREFIX", String.class);
         rowSet.addSimpleColumn("LITERAL_SUFFIX", "LITERAL_SUFFIX", String.class);
         rowSet.addSimpleColumn("CREATE_PARAMS", "CREATE_PARAMS", String.class);
         rowSet.addSimpleColumn("NULLABLE", "NULLABLE", Boolean.class);

         // BLOB
         iRow = rowSet.addEmptyRow();
         rowSet.setValueAt("BLOB", iRow, "TYPE_NAME");
         rowSet.setValueAt(new Integer(java.sql.Types.BLOB), iRow, "DATA_TYPE");
         rowSet.setValueAt(new Integer(0), iRow, "PRECISION");
         // "\'" is the same one-character string as "'"; Java allows the escape but does not need
         // it inside double quotes.
         rowSet.setValueAt("\'", iRow, "LITERAL_PREFIX");
         rowSet.setValueAt("\'", iRow, "LITERAL_SUFFIX");
         rowSet.setValueAt("", iRow, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), iRow, "NULLABLE");

         // CHAR
         iRow = rowSet.addEmptyRow();
         rowSet.setValueAt("CHAR", iRow, "TYPE_NAME");
         rowSet.setValueAt(new Integer(java.sql.Types.CHAR), iRow, "DATA_TYPE");
         rowSet.setValueAt(new Integer(32664), iRow, "PRECISION");
         rowSet.setValueAt("'", iRow, "LITERAL_PREFIX");
         rowSet.setValueAt("'", iRow, "LITERAL_SUFFIX");
         rowSet.setValueAt("length", iRow, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), iRow, "NULLABLE");

         // VARCHAR
         iRow = rowSet.addEmptyRow();
         rowSet.setValueAt("VARCHAR", iRow, "TYPE_NAME");
         rowSet.setValueAt(new Integer(java.sql.Types.VARCHAR), iRow, "DATA_TYPE");
         rowSet.setValueAt(new Integer(32664), iRow, "PRECISION");
         rowSet.setValueAt("'", iRow, "LITERAL_PREFIX");
         rowSet.setValueAt("'", iRow, "LITERAL_SUFFIX");
         rowSet.setValueAt("length", iRow, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), iRow, "NULLABLE");

         // TIMESTAMP
         iRow = rowSet.addEmptyRow();
         rowSet.setValueAt("TIMESTAMP", iRow, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.TIMESTAMP), iRow, "DATA_TYPE");
         rowSet.setValueAt(new Integer(19), iRow, "PRECISION");
         // JDBC escape syntax: a literal x is written as {ts 'x'}, matching the form fixRow gives
         // TIMESTAMP rows with an empty prefix.
         rowSet.setValueAt("{ts '", iRow, "LITERAL_PREFIX");
         rowSet.setValueAt("'}", iRow, "LITERAL_SUFFIX");
         rowSet.setValueAt("", iRow, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), iRow, "NULLABLE");

         // DATE
         iRow = rowSet.addEmptyRow();
         rowSet.setValueAt("DATE", iRow, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.DATE), iRow, "DATA_TYPE");
         // DATE gets the same precision, 19, as TIMESTAMP here, and the {d '...'} escape form.
         rowSet.setValueAt(new Integer(19), iRow, "PRECISION");
         rowSet.setValueAt("{d '", iRow, "LITERAL_PREFIX");
         rowSet.setValueAt("'}", iRow, "LITERAL_SUFFIX");
         rowSet.setValueAt("", iRow, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), iRow, "NULLABLE");

         // TIME
         iRow = rowSet.addEmptyRow();
         rowSet.setValueAt("TIME", iRow, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.TIME), iRow, "DATA_TYPE");
         // TIME uses plain quotes rather than an escape prefix, and fixRow leaves non-empty
         // prefixes alone.
         rowSet.setValueAt(new Integer(8), iRow, "PRECISION");
         rowSet.setValueAt("'", iRow, "LITERAL_PREFIX");
         rowSet.setValueAt("'", iRow, "LITERAL_SUFFIX");
         rowSet.setValueAt("", iRow, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), iRow, "NULLABLE");
      } else
         // %%%%%%%%%%%%%%%%%%%%%
         // %%%% StelsCSV %%%%%%%
         // %%%%%%%%%%%%%%%%%%%%%
         if (typeInfo.connection.isStelsCsv()) {
         rowSet.addSimpleColumn("TYPE_NAME", "TYPE_NAME", String.class);
         rowSet.addSimpleColumn("DATA_TYPE", "DATA_TYPE", Integer.class);
         rowSet.addSimpleColumn("PRECISION", "PRECISION", Integer.class);
         rowSet.addSimpleColumn("LITERAL_PREFIX", "LITERAL_PREFIX", String.class);
         rowSet.addSimpleColumn("LITERAL_SUFFIX", "LITERAL_SUFFIX", String.class);
         rowSet.addSimpleColumn("CREATE_PARAMS", "CREATE_PARAMS", String.class);
         rowSet.addSimpleColumn("NULLABLE", "NULLABLE", Boolean.class);

         // The isStelsCsv branch adds only this one VARCHAR row, with precision 99.
         iRow = rowSet.addEmptyRow();
         rowSet.setValueAt("VARCHAR", iRow, "TYPE_NAME");
         rowSet.setValueAt(new Integer(Types.VARCHAR), iRow, "DATA_TYPE");
         rowSet.setValueAt(new Integer(99), iRow, "PRECISION");
         rowSet.setValueAt("'", iRow, "LITERAL_PREFIX");
         rowSet.setValueAt("'", iRow, "LITERAL_SUFFIX");
         rowSet.setValueAt("", iRow, "CREATE_PARAMS");
         rowSet.setValueAt(new Boolean(true), iRow, "NULLABLE");
      }

      // if there is a rowSet to merge
      if (rowSet.getRowCount2() != 0) {
         // Built-in NULLABLE values are Booleans; when row 0 of the target already holds another
         // type, such as an Integer from the driver, merged values are turned into 1 or 0. An
         // empty table, a missing column or a null in row 0 keeps Booleans.
         boolean bUseBoolean = true;
         if (typeInfo.getRowCount2() > 0) {
            if (typeInfo.hasColumn("NULLABLE")) {
               // test to see what the base NULLABLE will hold (boolean or integer - we need to know)
               Object oTestValue = typeInfo.getValueAt(0, "NULLABLE");

               if (oTestValue != null && !(oTestValue instanceof Boolean)) {
                  bUseBoolean = false;
               }
            }
         }

         String sRowSetName;
         // iTypeName0 indexes the target table; iTypeName1 and iDataType1 index the scratch set.
         int iTypeName0 = typeInfo.indexOfColumn("TYPE_NAME");
         int iTypeName1 = rowSet.indexOfColumn("TYPE_NAME");
         int iDataType1 = rowSet.indexOfColumn("DATA_TYPE");
         int iTableRow;
         for (int iRowSetRow = 0; iRowSetRow < rowSet.getRowCount2(); iRowSetRow++) {
            sRowSetName = rowSet.getStringCell(iRowSetRow, iTypeName1);

            // Lower-casing happens before the duplicate check, but that check ignores case anyway,
            // so it only changes the name stored in the new row.
            if (lowerCaseNames) {
               sRowSetName = sRowSetName.toLowerCase();
            }

            Integer iDataType = rowSet.getIntegerCell(iRowSetRow, iDataType1);

            // When nothing matches, the loop ends with iTableRow equal to the row count, which the
            // test below reads as "not present".
            for (iTableRow = 0; iTableRow < typeInfo.getRowCount2(); iTableRow++) {
               if (sRowSetName.equalsIgnoreCase(typeInfo.getStringCell(iTableRow, iTypeName0))) {
                  break;
               }
            }

            if (iTableRow < typeInfo.getRowCount2()) {
               // don't add this row -- we already have a row with sTYPE_NAME
               continue;
            }

            // addTypeRow writes TYPE_NAME, DATA_TYPE, NULLABLE true and AUTO_INCREMENT false, then
            // runs fixRow; false means no debug log for built-ins. The NULLABLE written here is
            // replaced in the copy loop, since NULLABLE is one of the copied columns.
            iTableRow = typeInfo.addTypeRow(sRowSetName, iDataType, new Boolean(true), false);

            // Starts at index 2 because TYPE_NAME and DATA_TYPE are already set. The copy runs
            // after addTypeRow, so these scratch values replace anything fixRow filled in, for
            // example the empty CREATE_PARAMS of ENUM.
            for (int iCol = 2; iCol < rowSet.getColumnCount2(); iCol++) {
               String sColumnName = rowSet.getColumnLabel(iCol);
               Object oValue = rowSet.getCellValue(iRowSetRow, iCol);
               // Example: with bUseBoolean false, Boolean true becomes Integer 1 and false becomes
               // Integer 0, matching the target's existing cells.
               if (sColumnName.equals("NULLABLE")) {
                  if (!bUseBoolean
                          && oValue != null
                          && oValue instanceof Boolean) {
                     boolean bValue = ((Boolean) oValue).booleanValue();
                     if (bValue) {
                        oValue = new Integer(1);
                     } else {
                        oValue = new Integer(0);
                     }
                  }
               }
               typeInfo.setValueAt(oValue, iTableRow, sColumnName);
            }

         } // for rows in rowSet

      } // if typeNames to merge
   }

   /**
    * Adjust the TypeInfoTable as a default, normalized structure.
    *
    * @param typeInfoTable the table to normalize
    */
   public static void normalizeTypeInfo(TypeInfoTable typeInfoTable) {
      // dirty is cleared first, so later lookups do not renormalize until something sets it again.
      // Then, in order, the method renames the type-code column, fills AUTO_INCREMENT, repairs
      // each row with fixRow, rewrites CREATE_PARAMS per type group and sorts by TYPE_NAME.
      typeInfoTable.dirty = false;

      // Rename TYPE_NAME(1) to DATA_TYPE
      int iColumnNum;
      // Only when no DATA_TYPE column exists and one labeled "TYPE_NAME(1)" does. Label and name
      // are both changed so that the lookups by "DATA_TYPE" in fixRow, which runs next, find it.
      if (!typeInfoTable.hasColumn("DATA_TYPE") && (iColumnNum = typeInfoTable.indexOfColumn("TYPE_NAME(1)")) != -1) {
         typeInfoTable.setColumnLabel("DATA_TYPE", iColumnNum);
         typeInfoTable.setColumnName("DATA_TYPE", iColumnNum);
      }

      // change all NULL bAutoIncrement's to false
      if (typeInfoTable.hasColumn("AUTO_INCREMENT")) {
         // Only null cells change, to false; rows already true or false keep their value.
         int iAutoIncrement = typeInfoTable.indexOfColumn("AUTO_INCREMENT");
         for (int row = 0; row < typeInfoTable.getRowCount2(); row++) {
            Boolean autoIncrement = typeInfoTable.getBooleanCell(row, iAutoIncrement);
            if (autoIncrement == null) {
               typeInfoTable.setCellValue(new Boolean(false), row, iAutoIncrement);
            }
         }
      }

      int iRow;
      // fixRow must run on every row before the grouping loop, since it guarantees a non-null
      // DATA_TYPE (Types.OTHER at worst) and repairs precision and literals.
      for (iRow = 0; iRow < typeInfoTable.getRowCount2(); iRow++) {
         fixRow(typeInfoTable, iRow);
      }

      // process the types into groups.
      ObjectStack saTextTypes = new ObjectStack();
      // The lists hold upper-case names and are matched against the upper-cased TYPE_NAME. One
      // name can sit in several lists, such as DECIMAL in the decimal, integer and zerofill lists
      // of the isMySql branch, and each matching list applies its own change.
      ObjectStack saCharTypes;
      ObjectStack saDecimalTypes;
      ObjectStack saIntegerTypes;
      ObjectStack saZerofillTypes;
      ObjectStack saOtherTypes;

      saCharTypes = new ObjectStack();
      saDecimalTypes = new ObjectStack();
      saIntegerTypes = new ObjectStack();
      saZerofillTypes = new ObjectStack();
      saOtherTypes = new ObjectStack();

      // Fill out the info for each known product.
      if (typeInfoTable.connection.isMySql()) {
         saTextTypes.push("LONGTEXT");
         saTextTypes.push("MEDIUMTEXT");
         saTextTypes.push("TEXT");
         saTextTypes.push("TINYTEXT");

         saCharTypes.push("CHAR");
         saCharTypes.push("VARCHAR");

         saDecimalTypes.push("DECIMAL");
         saDecimalTypes.push("DOUBLE");
         saDecimalTypes.push("FLOAT");
         saDecimalTypes.push("NUMERIC");
         saDecimalTypes.push("REAL");

         saIntegerTypes.push("BIGINT");
         saIntegerTypes.push("BINARY");
         saIntegerTypes.push("DECIMAL");
         saIntegerTypes.push("INT");
         saIntegerTypes.push("INTEGER");
         saIntegerTypes.push("MEDIUMINT");
         saIntegerTypes.push("SMALLINT");
         saIntegerTypes.push("TIMESTAMP");
         saIntegerTypes.push("TINYINT");
         saIntegerTypes.push("VARBINARY");

         saZerofillTypes.push("BIGINT");
         saZerofillTypes.push("DECIMAL");
         saZerofillTypes.push("DOUBLE");
         saZerofillTypes.push("FLOAT");
         saZerofillTypes.push("INT");
         saZerofillTypes.push("INTEGER");
         saZerofillTypes.push("MEDIUMINT");
         saZerofillTypes.push("NUMERIC");
         saZerofillTypes.push("REAL");
         saZerofillTypes.push("SMALLINT");
         saZerofillTypes.push("TINYINT");

         saOtherTypes.push("BIT");
         saOtherTypes.push("BLOB");
         saOtherTypes.push("BOOL");
         saOtherTypes.push("DATE");
         saOtherTypes.push("DATETIME");
         saOtherTypes.push("ENUM");
         saOtherTypes.push("LONGBLOB");
         saOtherTypes.push("MEDIUMBLOB");
         saOtherTypes.push("SET");
         saOtherTypes.push("TIME");
         saOtherTypes.push("TINYBLOB");
         saOtherTypes.push("YEAR");
      } else if (typeInfoTable.connection.isQed()) {
         saCharTypes.push("CHAR");
         saCharTypes.push("CLOB");
         saCharTypes.push("VARCHAR");
         saCharTypes.push("BIT");
         saCharTypes.push("BIT VARYING");
         saCharTypes.push("BLOB");

         saDecimalTypes.push("DECIMAL");

         saIntegerTypes.push("FLOAT");

         saOtherTypes.push("BIGINT");
         saOtherTypes.push("BOOLEAN");
         saOtherTypes.push("DATE");
         saOtherTypes.push("DOUBLE PRECISION");
         saOtherTypes.push("INT");
         saOtherTypes.push("INTERVAL");
         saOtherTypes.push("REAL");
         saOtherTypes.push("SMALLINT");
         saOtherTypes.push("TIME");
         saOtherTypes.push("TIMESTAMP");
         saOtherTypes.push("TINYINT");
      } else if (typeInfoTable.connection.isFirebird()) {
         saCharTypes.push("CHAR");
         saCharTypes.push("VARCHAR");

         saDecimalTypes.push("DECIMAL");
         saDecimalTypes.push("NUMERIC");

         saOtherTypes.push("BLOB");
         saOtherTypes.push("DATE");
         saOtherTypes.push("TIMESTAMP");
         saOtherTypes.push("DOUBLE PRECISION");
         saOtherTypes.push("FLOAT");
         saOtherTypes.push("INTEGER");
         saOtherTypes.push("SMALLINT");
         saOtherTypes.push("TIME");
      } else if (typeInfoTable.connection.isPostgres()) {
         // no groups for Postgres
      } else if (typeInfoTable.connection.isStelsCsv()) {
         saOtherTypes.push("STRING");
         saOtherTypes.push("VARCHAR");
      }

      // Products with no groups, such as Postgres or an unrecognized product, return here after
      // fixRow. They skip the CREATE_PARAMS rewrite and sortByColumnName.
      if ((saTextTypes.size() == 0)
              && (saCharTypes.size() == 0)
              && (saDecimalTypes.size() == 0)
              && (saIntegerTypes.size() == 0)
              && (saZerofillTypes.size() == 0)
              && (saOtherTypes.size() == 0)
              ) {
         return;
      }

      // Column indexes are looked up once and reused for every row of the loop.
      int iTypeNameCol = typeInfoTable.indexOfColumn("TYPE_NAME");
      int iDataTypeCol = typeInfoTable.indexOfColumn("DATA_TYPE");
      int iParamsCol = typeInfoTable.indexOfColumn("CREATE_PARAMS");
      int iMinCol = typeInfoTable.indexOfColumn("MINIMUM_SCALE");
      int iMaxCol = typeInfoTable.indexOfColumn("MAXIMUM_SCALE");
      for (iRow = 0; iRow < typeInfoTable.getRowCount2(); iRow++) {
         String sTypeName = typeInfoTable.getStringCell(iRow, iTypeNameCol);
         // Upper-casing is only for matching against the lists; the TYPE_NAME cell itself is not
         // rewritten.
         sTypeName = sTypeName.toUpperCase();

         Integer iType = typeInfoTable.getIntegerCell(iRow, iDataTypeCol);

         String sParams;
         sParams = typeInfoTable.getStringCell(iRow, iParamsCol);
         // A null parameter string becomes "", so appended words start with a space. Example for
         // FLOAT in the isMySql branch with empty params and both scales 0: " precision", then "
         // precision scale" with MAXIMUM_SCALE set to 99, then " precision scale [ZEROFILL]".
         if (sParams == null) {
            sParams = "";
         }

         // Missing scales count as 0 for the comparison at the has-scale test.
         Integer iMinScale = typeInfoTable.getIntegerCell(iRow, iMinCol);
         Integer iMaxScale = typeInfoTable.getIntegerCell(iRow, iMaxCol);

         if (iMinScale == null) {
            iMinScale = new Integer(0);
         }

         if (iMaxScale == null) {
            iMaxScale = new Integer(0);
         }

         // True when the existing parameters already name a length or precision, so the groups
         // below do not append another.
         boolean bTakesLengthParams = takesLengthParams(sParams, iType);

         Integer iMinimumScale = iMinScale;
         Integer iMaximumScale = iMaxScale;

         // Looks for "scale" or ",d" in the lower-cased parameters, so "M,D" qualifies as "m,d".
         boolean bHasScale = ((sParams == null ? "" : sParams).toLowerCase().indexOf("scale") != -1) || ((sParams == null ? "" : sParams).toLowerCase().indexOf(",d") != -1);

         if (iMinimumScale == null) {
            iMinimumScale = new Integer(0);
         }
         if (iMaximumScale == null) {
            iMaximumScale = new Integer(0);
         }

         // A scale counts only if the two bounds differ: "M,D" with minimum and maximum scale both
         // 0 ends with bHasScale false.
         bHasScale = bHasScale && iMinimumScale.intValue() != iMaximumScale.intValue();

         // The text and char groups append only when takesLengthParams found no length word in the
         // parameters.
         if (SwingHelper.contains(saTextTypes, sTypeName) && !bTakesLengthParams) {
            sParams = sParams += " max length";
         }

         if (SwingHelper.contains(saCharTypes, sTypeName) && !bTakesLengthParams) {
            sParams = sParams += " length";
         }

         // Decimal types get " precision" unless a length or precision word is present, and "
         // scale" unless bHasScale holds.
         if (SwingHelper.contains(saDecimalTypes, sTypeName)) {
            if (!bTakesLengthParams) {
               sParams = sParams += " precision";
            }

            if (!bHasScale) {
               sParams = sParams += " scale";

               // A scale range of one value, such as 0 to 0, is widened by writing 99 into the
               // MAXIMUM_SCALE cell; the local variable keeps its old value.
               if (iMinimumScale.intValue() == iMaximumScale.intValue()) {
                  typeInfoTable.setValueAt(new Integer(99), iRow, "MAXIMUM_SCALE");
               }

            }
         }

         // Integer-group types gain " precision" under the same test as the char group.
         if (SwingHelper.contains(saIntegerTypes, sTypeName) && !bTakesLengthParams) {
            sParams = sParams += " precision";
         }

         // The case-insensitive ZEROFILL check keeps a second normalization from appending "
         // [ZEROFILL]" again.
         if (SwingHelper.contains(saZerofillTypes, sTypeName)
                 && sParams.toUpperCase().indexOf("ZEROFILL") == -1) {
            sParams = sParams += " [ZEROFILL]";
         }

         // Types in the other group end with empty parameters whatever they held, such as "length"
         // on BLOB becoming "".
         if (SwingHelper.contains(saOtherTypes, sTypeName)
                 && !sParams.equals("")) {
            sParams = "";
         }

         // Each row's parameter cell is written once, after all group rules have run on the local
         // string.
         typeInfoTable.setCellValue(sParams, iRow, iParamsCol);
      }

      // Sorting reorders the rows, so row indexes taken before this call can point to a different
      // type afterward.
      typeInfoTable.sortByColumnName("TYPE_NAME");
   }

   /**
    * Normalizes DATA_TYPE, PRECISION, CREATE_PARAMS and literal prefix/suffix of one row.
    */
   private static void fixRow(TypeInfoTable typeInfoTable, int iRow) {
      String sTYPE_NAME;
      // A null TYPE_NAME is read as "" for the name matching below; the cell stays null.
      if ((sTYPE_NAME = typeInfoTable.getStringValue(iRow, "TYPE_NAME")) == null) {
         sTYPE_NAME = "";
      }

      Integer iDATA_TYPE = typeInfoTable.getIntegerValue(iRow, "DATA_TYPE");
      // Runs only when DATA_TYPE is empty. In the isThinkSql branch the name is upper-cased and
      // trimmed just for matching, so " character varying" maps to Types.VARCHAR. An unmatched
      // name leaves the code null, which is written and then replaced just below.
      if (iDATA_TYPE == null) {
         if (typeInfoTable.connection.isThinkSql()) {
            // map SQL standard type names to type numbers
            sTYPE_NAME = sTYPE_NAME.toUpperCase();
            sTYPE_NAME = sTYPE_NAME.trim();

            if (sTYPE_NAME.equals("CHARACTER")) {
               iDATA_TYPE = new Integer(Types.CHAR);

            } else if (sTYPE_NAME.equals("NUMERIC")) {
               iDATA_TYPE = new Integer(Types.NUMERIC);

            } else if (sTYPE_NAME.equals("DECIMAL")) {
               iDATA_TYPE = new Integer(Types.DECIMAL);

            } else if (sTYPE_NAME.equals("BIGINT")) {
               iDATA_TYPE = new Integer(Types.BIGINT);

            } else if (sTYPE_NAME.equals("INTEGER")) {
               iDATA_TYPE = new Integer(Types.INTEGER);

            } else if (sTYPE_NAME.equals("SMALLINT")) {
               iDATA_TYPE = new Integer(Types.SMALLINT);

            } else if (sTYPE_NAME.equals("FLOAT")) {
               iDATA_TYPE = new Integer(Types.FLOAT);

            } else if (sTYPE_NAME.equals("REAL")) {
               iDATA_TYPE = new Integer(Types.REAL);

            } else if (sTYPE_NAME.equals("DOUBLE PRECISION")) {
               iDATA_TYPE = new Integer(Types.DOUBLE);

            } else if (sTYPE_NAME.equals("CHARACTER VARYING")) {
               iDATA_TYPE = new Integer(Types.VARCHAR);

            } else if (sTYPE_NAME.equals("DATE")) {
               iDATA_TYPE = new Integer(Types.DATE);

            } else if (sTYPE_NAME.equals("TIME")) {
               iDATA_TYPE = new Integer(Types.TIME);

            } else if (sTYPE_NAME.equals("TIME WITH TIME ZONE")) {
               // Both time-zone variants map to the plain TIME and TIMESTAMP codes.
               iDATA_TYPE = new Integer(Types.TIME);

            } else if (sTYPE_NAME.equals("TIMESTAMP")) {
               iDATA_TYPE = new Integer(Types.TIMESTAMP);

            } else if (sTYPE_NAME.equals("TIMESTAMP WITH TIME ZONE")) {
               iDATA_TYPE = new Integer(Types.TIMESTAMP);

            } else if (sTYPE_NAME.equals("BINARY LARGE OBJECT")) {
               iDATA_TYPE = new Integer(Types.LONGVARBINARY);

            } else if (sTYPE_NAME.equals("CHARACTER LARGE OBJECT")) {
               iDATA_TYPE = new Integer(Types.LONGVARCHAR);
            }

            typeInfoTable.setValueAt(iDATA_TYPE, iRow, "DATA_TYPE");
         }

         // Any row still without a code gets Types.OTHER, so after fixRow the DATA_TYPE cell is
         // never null.
         if (iDATA_TYPE == null) {
            iDATA_TYPE = new Integer(Types.OTHER); // Unknown
            typeInfoTable.setValueAt(iDATA_TYPE, iRow, "DATA_TYPE");
         }
      }

      int intType = iDATA_TYPE.intValue();
      // When normalizeSqlType returns a different code the cell is rewritten, but the local
      // iDATA_TYPE keeps the original code, which the CHAR, DATE and TIMESTAMP tests below use.
      int normalType = normalizeSqlType(intType);
      if (intType != normalType) {
         typeInfoTable.setValueAt(new Integer(normalType), iRow, "DATA_TYPE");
      }

      // fix Integer PRECISION -1 to 99
      Integer iPrecision;
      // A null precision is treated as 0 and left unwritten; only exactly -1 becomes 99.
      if ((iPrecision = typeInfoTable.getIntegerValue(iRow, "PRECISION")) == null) {
         iPrecision = new Integer(0);
      }
      if (iPrecision.intValue() == -1) {
         typeInfoTable.setValueAt(new Integer(99), iRow, "PRECISION");
      }

      if (iDATA_TYPE.intValue() == java.sql.Types.CHAR
              || iDATA_TYPE.intValue() == java.sql.Types.VARCHAR
              || iDATA_TYPE.intValue() == java.sql.Types.LONGVARCHAR) {
         // set an empty CREATE_PARAMS to "max length" unless SQL Server
         String sCREATE_PARAMS;
         // The casts require these cells to hold a String or null. Empty or null literal quotes
         // become "'", so character literals are always quoted afterwards.
         sCREATE_PARAMS = (String) typeInfoTable.getValueAt(iRow, "CREATE_PARAMS");
         // Under isSqlServer an empty parameter string stays empty instead of becoming "max
         // length".
         if (!typeInfoTable.connection.isSqlServer()) {
            if ((sCREATE_PARAMS == null)
                    || "".equals(sCREATE_PARAMS)) {
               typeInfoTable.setValueAt("max length", iRow, "CREATE_PARAMS");
            }
         }

         String sLITERAL_PREFIX;
         sLITERAL_PREFIX = (String) typeInfoTable.getValueAt(iRow, "LITERAL_PREFIX");
         if ((sLITERAL_PREFIX == null)
                 || "".equals(sLITERAL_PREFIX)) {
            typeInfoTable.setValueAt("'", iRow, "LITERAL_PREFIX");
         }

         String sLITERAL_SUFFIX;
         sLITERAL_SUFFIX = (String) typeInfoTable.getValueAt(iRow, "LITERAL_SUFFIX");
         if ((sLITERAL_SUFFIX == null)
                 || "".equals(sLITERAL_SUFFIX)) {
            typeInfoTable.setValueAt("'", iRow, "LITERAL_SUFFIX");
         }
      }

      // A null, empty or bare "{" prefix becomes "{d '" and the matching suffix "'}", so a literal
      // x is written as {d 'x'}; any other existing value is kept.
      if (iDATA_TYPE.intValue() == Types.DATE) {
         String sLITERAL_PREFIX;
         sLITERAL_PREFIX = (String) typeInfoTable.getValueAt(iRow, "LITERAL_PREFIX");
         if ((sLITERAL_PREFIX == null)
                 || "".equals(sLITERAL_PREFIX)
                 || "{".equals(sLITERAL_PREFIX)) {
            typeInfoTable.setValueAt("{d '", iRow, "LITERAL_PREFIX");
         }

         String sLITERAL_SUFFIX;
         sLITERAL_SUFFIX = (String) typeInfoTable.getValueAt(iRow, "LITERAL_SUFFIX");
         if ((sLITERAL_SUFFIX == null)
                 || "".equals(sLITERAL_SUFFIX)
                 || "}".equals(sLITERAL_SUFFIX)) {
            typeInfoTable.setValueAt("'}", iRow, "LITERAL_SUFFIX");
         }
      }

      // Same repair as DATE, with the prefix "{ts '".
      if (iDATA_TYPE.intValue() == Types.TIMESTAMP) {
         String sLITERAL_PREFIX;
         sLITERAL_PREFIX = (String) typeInfoTable.getValueAt(iRow, "LITERAL_PREFIX");
         if ((sLITERAL_PREFIX == null)
                 || "".equals(sLITERAL_PREFIX)
                 || "{".equals(sLITERAL_PREFIX)) {
            typeInfoTable.setValueAt("{ts '", iRow, "LITERAL_PREFIX");
         }

         String sLITERAL_SUFFIX;
         sLITERAL_SUFFIX = (String) typeInfoTable.getValueAt(iRow, "LITERAL_SUFFIX");
         if ((sLITERAL_SUFFIX == null)
                 || "".equals(sLITERAL_SUFFIX)
                 || "}".equals(sLITERAL_SUFFIX)) {
            typeInfoTable.setValueAt("'}", iRow, "LITERAL_SUFFIX");
         }
      }
   }

   /**
    * Normalizes DATA_TYPE and TYPE_NAME values of a row set against the type info,
    * adding types missing from the type info.
    *
    * @param metadataConnection
    * @param sqlRowSet
    */
   public static void adjustColumns(MetadataConnection metadataConnection,
           SqlRowSet sqlRowSet) {
      // Works on the connection's own type table. For each row of sqlRowSet it normalizes the type
      // code, trims names in the isSqlite branch, then matches the row against the type table: it
      // takes the table's code on a name-only match and adds a new type when there is none. Every
      // DATA_TYPE cell must be non-null, since intValue is called on it.
      TypeInfoTable typeInfo = metadataConnection.getTypeInfo();

      int iDataType = sqlRowSet.indexOfColumn("DATA_TYPE");
      int typeNameColumn = sqlRowSet.indexOfColumn("TYPE_NAME");
      // COLUMN_SIZE may be absent, giving -1, which the isSqlite branch checks before reading it.
      int iColumnSize = sqlRowSet.indexOfColumn("COLUMN_SIZE");

      // test here for a TypeInfo that's missing a typeName

      for (int iRow = 0; iRow < sqlRowSet.getRowCount2(); iRow++) {
         Integer iType = sqlRowSet.getIntegerCell(iRow, iDataType);

         int iVal = iType.intValue();
         int iNewVal = normalizeSqlType(iVal);

         if (iVal != iNewVal) {
            sqlRowSet.setCellValue(new Integer(iNewVal), iRow, iDataType);

            // Rewriting a code in the row set also sets typeInfo.dirty, so normalizeTypeInfo runs
            // once after the loop.
            typeInfo.dirty = true;
         }

         if (metadataConnection.isSqlite()) {
            // strip a "(...)" suffix from TYPE_NAME
            String typeName;
            int i;
            typeName = sqlRowSet.getStringCell(iRow, typeNameColumn);
            // Cuts at the first "(", so "DECIMAL(10,2)" becomes "DECIMAL"; a name without "(" is
            // left as is.
            if ((i = typeName.indexOf("(")) != -1) {
               typeName = typeName.substring(0, i);
               sqlRowSet.setCellValue(typeName, iRow, typeNameColumn);
               typeInfo.dirty = true;
            }

            // clear a COLUMN_SIZE of 2000000000
            Integer columnSize;
            // Only a size of exactly 2000000000 is cleared to null; other sizes are kept.
            if ((iColumnSize != -1)
                    && ((columnSize = sqlRowSet.getIntegerCell(iRow, iColumnSize)) != null)
                    && (columnSize.intValue() == 2000000000)) {
               sqlRowSet.setCellValue(null, iRow, iColumnSize);
            }
         }

         // Read again so that a name trimmed above is the one matched. iType still holds the code
         // read before normalization, and that is the code used for the lookup.
         String typeName = sqlRowSet.getStringCell(iRow, typeNameColumn);
         int iType2 = iType.intValue();
         // could be -1 if it's missing from typeInfo
         int iTypeInfoRow = typeInfo.findRow(typeName, iType2);
         if (iTypeInfoRow == -1) {

            // The fallback ignores the code and matches the name ignoring case; the first such row
            // wins.
            iTypeInfoRow = typeInfo.findRowByTypeName(typeName);
            if (iTypeInfoRow != -1) {
               // value exists in typeInfo, but with another dataType: take the typeInfo's
               sqlRowSet.setValueAt(typeInfo.getDataType(iTypeInfoRow), iRow, "DATA_TYPE");

               typeInfo.dirty = true;

            } else {
               // add it to typeInfo
               String iDataTypeName = typeName;
               Integer iDataTypeValue = iType;
               Boolean bNullable = sqlRowSet.getBooleanValue(iRow, "NULLABLE");

               typeInfo.addTypeRow(iDataTypeName, iDataTypeValue, bNullable, true);
               typeInfo.dirty = true;
            }
         }
      }// for every row in the SqlRowSet

      // If the typeInfo was changed, normalize it!
      if (typeInfo.dirty) {
         normalizeTypeInfo(typeInfo);
      }
   }

   // adjustColumns adds missing TYPE_NAMEs here
   public final int addTypeRow(String sTYPE_NAME, Integer iDATA_TYPE, Boolean bNULLABLE, boolean bLogIt) {
      // The returned index is where the row was added; normalizeTypeInfo later sorts by TYPE_NAME
      // and may move it.
      int iRow = addEmptyRow();
      setValueAt(sTYPE_NAME, iRow, "TYPE_NAME");
      setValueAt(iDATA_TYPE, iRow, "DATA_TYPE");
      setValueAt(bNULLABLE, iRow, "NULLABLE");

      setValueAt(new Boolean(false), iRow, "AUTO_INCREMENT");

      // Clearing names makes the next buildIndex rebuild the display names and both maps so they
      // include this row.
      names = null; //  force a rebuild

      // fix new row data (call fixRow to adjust prefix, suffix, precision, etc)
      fixRow(this, iRow);

      // Only adjustColumns passes true; merges from populateDefaults are not logged.
      if (bLogIt) {
         SwingHelper.logDebug("addMissingTYPE_NAME");
         SwingHelper.logDebug("  TYPE_NAME:" + sTYPE_NAME);
         SwingHelper.logDebug("  iDATA_TYPE:" + iDATA_TYPE);
      }
      TypeInfoTable typeInfoTable = this;
      // dirty makes the next getFullTypeName or buildIndex rerun normalizeTypeInfo, which rewrites
      // CREATE_PARAMS and sorts.
      typeInfoTable.dirty = true;

      return iRow;
   }

   /**
    * Return the sFullTypeName for this row in typeInfo.
    */
   public final String getFullTypeName(String sTYPE_NAME, Integer iDATA_TYPE) {
      // Renormalizes first so row indexes and parameters reflect any added types. iDATA_TYPE must
      // be non-null, since intValue is called on it.
      if (dirty) {
         normalizeTypeInfo(this);
      }

      // Get the corresponding sFullTypeName for this column.
      int iTypeInfoRow = findRow(sTYPE_NAME, iDATA_TYPE.intValue());
      if (iTypeInfoRow == -1) {
         SwingHelper.logDebug("MyDataStoreTypeInfo  getFullTypeName typeInfoRow:" + iTypeInfoRow);
         SwingHelper.logDebug("                     getFullTypeName sTYPE_NAME:" + sTYPE_NAME);
         SwingHelper.logDebug("                     getFullTypeName iDATA_TYPE:" + iDATA_TYPE);

         // This fallback compares names with case-sensitive equals, unlike findRowByTypeName, and
         // ignores the code.
         iTypeInfoRow = findRowByName(sTYPE_NAME);
      }

      if (iTypeInfoRow == -1) {
         return null;
      }

      TypeInfoTable self = this;
      String sFullTypeName;
      // buildIndex is required here because names may have been cleared by addTypeRow. The result
      // is the type name with the JDBC name added when they differ, such as "YEAR (smallint)".
      self.buildIndex();
      sFullTypeName = (String) self.names.getAt(iTypeInfoRow);

      return sFullTypeName;
   }

   /**
    * Return the iDataType for this row in typeInfo.
    */
   public final Integer getDataType(int iRow2) {
      Integer iDataType;
      // Reads the cell by column label; adjustColumns copies this value into row-set rows whose
      // code disagrees with the table.
      iDataType = getIntegerValue(iRow2, "DATA_TYPE");

      return iDataType;
   }

   /**
    * Builds the display names and the name and name|type lookups, if not built yet.
    */
   private void buildIndex() {
      // Built once and reused until addTypeRow sets names back to null.
      if (names != null) {
         return;
      }

      // Normalizing before building makes the stored row positions match the sorted order.
      if (dirty) {
         normalizeTypeInfo(this);
      }

      names = new ObjectStack();
      nameIndex = new ScopedMap();
      nameTypeIndex = new ScopedMap();

      int sTypeNameCol = indexOfColumn("TYPE_NAME");
      for (int i = 0; i < this.getRowCount2(); i++) {
         String sTypeName = (String) getCellValue(i, sTypeNameCol);
         String name = sTypeName;
         // Each DATA_TYPE cell must be non-null, since the switch calls intValue on it.
         Integer iDataType = getIntegerCell(i, indexOfColumn("DATA_TYPE"));

         // display name: type name plus the JDBC type name when they differ
         String nameType;
         // Codes without a case here, such as Types.BOOLEAN, get "---", so such a type always
         // shows a suffix like "bool (---)".
         switch (iDataType.intValue()) {
            case java.sql.Types.ARRAY:
               nameType = "ARRAY";
               break;
            case java.sql.Types.BIGINT:
               nameType = "BIGINT";
               break;
            case java.sql.Types.BINARY:
               nameType = "BINARY";
               break;
            case java.sql.Types.BIT:
               nameType = "BIT";
               break;
            case java.sql.Types.BLOB:
               nameType = "BLOB";
               break;
            case java.sql.Types.CHAR:
               nameType = "CHAR";
               break;
            case java.sql.Types.CLOB:
               nameType = "CLOB";
               break;
            case java.sql.Types.DATE:
               nameType = "DATE";
               break;
            case java.sql.Types.DECIMAL:
               nameType = "DECIMAL";
               break;
            case java.sql.Types.DISTINCT:
               nameType = "DISTINCT";
               break;
            case java.sql.Types.DOUBLE:
               nameType = "DOUBLE";
               break;
            case java.sql.Types.FLOAT:
               nameType = "FLOAT";
               break;
            case java.sql.Types.INTEGER:
               nameType = "INTEGER";
               break;
            case java.sql.Types.JAVA_OBJECT:
               nameType = "JAVA_OBJECT";
               break;
            case java.sql.Types.LONGVARBINARY:
               nameType = "LONGVARBINARY";
               break;
            case java.sql.Types.LONGVARCHAR:
               nameType = "LONGVARCHAR";
               break;
            case java.sql.Types.NULL:
               nameType = "NULL";
               break;
            case java.sql.Types.NUMERIC:
               nameType = "NUMERIC";
               break;
            case java.sql.Types.OTHER:
               nameType = "OTHER";
               break;
            case java.sql.Types.REAL:
               nameType = "REAL";
               break;
            case java.sql.Types.REF:
               nameType = "REF";
               break;
            case java.sql.Types.SMALLINT:
               nameType = "SMALLINT";
               break;
            case java.sql.Types.STRUCT:
               nameType = "STRUCT";
               break;
            case java.sql.Types.TIME:
               nameType = "TIME";
               break;
            case java.sql.Types.TIMESTAMP:
               nameType = "TIMESTAMP";
               break;
            case java.sql.Types.TINYINT:
               nameType = "TINYINT";
               break;
            case java.sql.Types.VARBINARY:
               nameType = "VARBINARY";
               break;
            case java.sql.Types.VARCHAR:
               nameType = "VARCHAR";
               break;
            default:
               nameType = "---";
               break;
         }

         // The JDBC name is lower-cased and compared ignoring case: "varchar" with code VARCHAR
         // stays "varchar", while "int4" with code INTEGER becomes "int4 (integer)".
         nameType = nameType.toLowerCase();
         if (!sTypeName.equalsIgnoreCase(nameType)) {
            name = sTypeName + " (" + nameType + ")";
         }
         // put name at position [int]
         names.push(name);
         nameIndex.put(name, new Integer(i));

         // let typeName+dataType be the internal lookup
         nameType = sTypeName + '|' + iDataType;
         nameTypeIndex.put(nameType, new Integer(i));
      }
   }

   /**
    * Return the first row whose TYPE_NAME equals the given name, or -1.
    */
   private int findRowByName(String sTYPE_NAME2) {
      // Case-sensitive, and each scanned row needs a non-null TYPE_NAME because equals is called
      // on the cell. It returns the first match.
      int typeNameCol = indexOfColumn("TYPE_NAME");
      for (int i = 0; i < this.getRowCount2(); i++) {
         String sTypeName = getStringCell(i, typeNameCol);
         if (sTypeName.equals(sTYPE_NAME2)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Return the row for this type name and data type in typeInfo, or -1.
    */
   public final int findRow(String sTypeName, int iDataType) {
      // The fast path needs the exact case of the name: findRow("varchar", 12) misses the key
      // "VARCHAR|12" and falls through to the scan, which finds that row.
      buildIndex();
      Integer iRowObj = (Integer) nameTypeIndex.get(sTypeName + '|' + iDataType);
      if (iRowObj != null) {
         return iRowObj.intValue();
      }

      int iTypeNameCol = -1;
      int iRow;

      iTypeNameCol = indexOfColumn("TYPE_NAME");
      int iDataTypeCol = indexOfColumn("DATA_TYPE");

      int iRow2 = -1;
      // A null name is matched as "", and so is a null cell below; every scanned row needs a
      // non-null DATA_TYPE.
      if (sTypeName == null) {
         sTypeName = "";
      }
      String sColumnValue;
      for (iRow = 0; iRow < getRowCount2(); iRow++) {
         int iLocalType = getIntegerCell(iRow, iDataTypeCol).intValue();

         // The code is compared first, and the name, ignoring case, only on rows whose code
         // matches; the first row with both wins, otherwise -1.
         if (iLocalType == iDataType) {
            sColumnValue = (String) getCellValue(iRow, iTypeNameCol);
            if (sColumnValue == null) {
               sColumnValue = "";
            }
            if (sColumnValue.equalsIgnoreCase(sTypeName)) {
               iRow2 = iRow;
               break;
            }
         }
      }
      int iRow1 = iRow2;
      return iRow1;
   }

   /**
    * Return the first row whose TYPE_NAME matches ignoring case, or -1.
    */
   public final int findRowByTypeName(String sTypeName) {
      // Ignores the code entirely: with rows "int" and "INT" under different codes, the earlier
      // row is returned. Null names on either side are compared as "".
      int iRow1 = -1;
      int iTypeNameCol = indexOfColumn("TYPE_NAME");
      int iRow2 = -1;
      if (sTypeName == null) {
         sTypeName = "";
      }
      String sColumnValue;
      for (int iRow = 0; iRow < getRowCount2(); iRow++) {
         sColumnValue = (String) getCellValue(iRow, iTypeNameCol);
         if (sColumnValue == null) {
            sColumnValue = "";
         }
         if (sColumnValue.equalsIgnoreCase(sTypeName)) {
            iRow2 = iRow;
            break;
         }
      }
      iRow1 = iRow2;
      return iRow1;
   }

   /**
    * Tells whether a parameter string already names a length or precision: ("max length", VARCHAR)
    * gives true, ("max length", LONGVARCHAR) gives false, ("precision,scale", any) gives true and
    * ("M,D", any) gives false. iType is read only when "max length" appears, so it must be
    * non-null then.
    */
   public static boolean takesLengthParams(String sParams, Integer iType) {
      if (sParams == null) {
         sParams = "";
      }

      String sLcParams = sParams.toLowerCase();
      boolean bTakesLengthParams = false;

      // "max length" is tested first because it also contains "length"; without this order the
      // LONGVARCHAR case could never give false.
      if (sLcParams.indexOf("max length") != -1) {
         bTakesLengthParams = (iType.intValue() != Types.LONGVARCHAR);

      } else if ((sLcParams.indexOf("length") != -1) || (sLcParams.indexOf("precision") != -1)) {
         bTakesLengthParams = true;
      }
      return bTakesLengthParams;
   }

}
