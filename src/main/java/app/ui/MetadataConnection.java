/*
 * Wraps one JDBC connection, the driver that opened it and its metadata, and answers metadata
 * questions with per-product fixes: loading the driver and connecting, switching catalogs, reading
 * columns, indexes, keys, tables and type info into SqlRowSet tables, and quoting identifiers and
 * building SQL word lists. loadDriver runs first and keeps every loaded driver in static stacks
 * shared by all instances. connect then opens the connection, stores its DatabaseMetaData and
 * fills the first caches. Most getters read metaData once and keep the answer in a nullable field;
 * the product checks search the upper-cased product name and decide which fix-ups are applied to
 * the driver's result sets. A product-name check made before connect has set metaData sees an
 * empty name and caches false for the life of the object.
 */
package app.ui;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Order of use is construct, loadDriver, connect, then the metadata or query methods, then close;
 * most methods dereference connection or metaData, and only connect sets them.
 */
public final class MetadataConnection {
  /**
   * Set by connect to the open connection and reset to null when any step of connect fails; it is
   * public, so other classes read it directly.
   */
  public Connection              connection;
  private Driver                 driver;
  /**
   * Metadata handle taken from connection inside connect; each lazily cached getter below reads it
   * on first use.
   */
  public DatabaseMetaData        metaData;
  /**
   * Class name and ';'-separated class path of the driver from the last successful loadDriver;
   * connect uses a blank path to choose DriverManager over the stored driver.
   */
  private String                 driverClassName  = "";
  private String                 driverClassPath  = "";
  public String                  lastCatalog      = null;
  private String                 schemaName       = null;
  private Boolean                readOnly         = null;
  private String                 userName         = null;
  /**
   * Type info built by loadTypeInfo; null means not loaded yet. changeCatalog clears it when the
   * catalog really changes, so the next getTypeInfo reads it again.
   */
  private TypeInfoTable          typeInfoCache    = null;
  /**
   * Dialog, translation and error helper taken from SwingHelper.instance in the constructor; the
   * catch blocks that show errors to the user go through it.
   */
  private SwingHelper            messages;
  private Boolean                upperCaseIdentifiers = null;
  private Boolean                lowerCaseIdentifiers = null;
  private SimpleDateFormat       dateFormat       = null;
  private SimpleDateFormat       dateTimeFormat   = null;
  /**
   * Product flags: each stays null until its is... method first runs, then holds the cached answer
   * for the rest of the object's life.
   */
  private Boolean                odbcBridge;
  private Boolean                sqlServer;
  private Boolean                oracle;
  private Boolean                mysql;
  private Boolean                postgres;
  private Boolean                dbase;
  private Boolean                access;
  private Boolean                sybase;
  private Boolean                hsql;
  private Boolean                mckoi;
  private Boolean                pointbase;
  private Boolean                firebird;
  private Boolean                derby;
  private Boolean                mimer;
  private Boolean                db2;
  private Boolean                pervasive;
  private Boolean                qed;
  private Boolean                thinksql;
  private Boolean                jdataStore;
  private Boolean                solid;
  private Boolean                stelsCsv;
  private Boolean                linter;
  private Boolean                daffodil;
  private Boolean                intersystemsCache;
  private Boolean                cloudscape;
  private Boolean                informix;
  private Boolean                excel;
  private Boolean                sqlite;
  private Boolean                paradox;
  /**
   * catalogInDml is computed only inside changeCatalog and combines DML and DDL catalog support,
   * unlike catalogsInDml below, which caches only the driver's DML answer.
   */
  private Boolean                catalogInDml        = null;
  private Boolean                notExcel            = null;
  private Boolean                standardDialect     = null;
  private Boolean                qualifiedNames      = null;
  private Boolean                msSqlDialect        = null;
  private Boolean                bracketQuoted       = null;
  private Boolean                schemasInDml        = null;
  private Boolean                schemasInDdl        = null;
  private Boolean                catalogsInDml       = null;
  private Boolean                catalogsInDdl       = null;
  private Boolean                hashLiterals        = null;
  /**
   * Cached driver strings and parsed version numbers; null means not fetched yet. Several getters
   * store a null driver answer as "", so the driver is not asked again.
   */
  private String                 productName         = null;
  private String                 productVersion      = null;
  private Integer                majorVersion        = null;
  private Integer                minorVersion        = null;
  private String                 driverName          = null;
  private String                 userNameCache       = null;
  private String                 identifierQuote     = null;
  private String                 extraNameChars      = null;
  private String                 literalQuote        = null;
  private String                 sqlKeywords         = null;
  private String                 numericFunctions    = null;
  private String                 stringFunctions     = null;
  private String                 systemFunctions     = null;
  private String                 timeDateFunctions   = null;

  /* MetadataConnection */
  public MetadataConnection() {
    // Taken once here; the error paths of loadDriver, connect and changeCatalog report through
    // this instance.
    messages = SwingHelper.instance;
  }

  /**
   * Parallel static stacks shared by every instance: index i of each holds a driver, its class
   * name and the class path it was loaded with. loadDriver adds to all three together, which keeps
   * the indices aligned.
   */
  private static ObjectStack registeredDrivers = new ObjectStack();
  private static ObjectStack registeredNames = new ObjectStack();
  private static ObjectStack registeredPaths = new ObjectStack();
  private String lastStatementSql;

  /**
   * Loads and instantiates the driver class, or reuses an earlier instance with the same class
   * name, and records it as this object's driver. Returns false after an error dialog when a
   * class-path entry is missing or the class cannot be found, linked or instantiated.
   */
  public final boolean loadDriver(String className, String classPath) {
    /* loadDriver */
    boolean result = true;
    int i = 0;

    // Cleared first, so a failed load leaves no driver from an earlier call on this object.
    driver = null;
    String sPath = "";
    String sPath2 = "";

    try {
      // reuse a driver that was already loaded
      if ((i = registeredNames.indexOf(className)) != -1) {
        driver = (java.sql.Driver) registeredDrivers.get(i);
        driverClassName = className;
        driverClassPath = (String) registeredPaths.get(i);
        return true;
      }

      // A non-blank class path loads the driver through a new URLClassLoader; a blank one uses
      // Class.forName with the caller's own class loader.
      if (!classPath.trim().equals("")) {
        String[] paths;
        paths = SwingHelper.splitBy(classPath, ";");
        // One slot more than the entries: the last slot holds the current directory. Example:
        // "a.jar;b.jar" gives the URLs of a.jar, b.jar and ".".
        URL[] urls = new URL[paths.length + 1];

        // add base path
        File fUrl = new File(".");
        URL urlObject = fUrl.toURL();
        urls[paths.length] = urlObject;
        // sPath collects the URLs only for the error text; it starts with the base directory, and
        // each entry is appended after "; ".
        sPath = sPath + urlObject.toString();

        for (i = 0; i < paths.length; i++) {
          String sUrl = paths[i].trim();
          // Each non-blank entry must exist on disk; the first missing one stops the load with an
          // error dialog and false, before any class is loaded or registered.
          if (!sUrl.equals("")) {
            fUrl = new File(sUrl);
            if (!fUrl.exists()) {
              String msg = messages.translate("ERROR");
              msg = msg + " !";
              String msg2 = messages.translate(
                  "The location doesn't exist");
              msg2 = msg2 + " !";
              msg2 += "\n\n" + fUrl.toString();
              messages.showErrorDialog(msg, msg2);
              return false;
            }
          } else {
            // A blank entry, such as the middle one in "a.jar; ;b.jar", stands for the current
            // directory.
            sUrl = ".";
          }
          fUrl = new File(sUrl);
          urlObject = fUrl.toURL();
          urls[i] = urlObject;
          // build URL String
          sPath += "; " + urlObject.toString();
        }

        if (!"".equals(sPath)) {
          sPath2 = "\n" + messages.translate("Path") + ": " + sPath + "\n";
        }

        // The system class loader is the parent, so with the usual parent-first lookup classes on
        // the application class path win over the listed locations.
        ClassLoader loader = new URLClassLoader(urls,
                                            ClassLoader.getSystemClassLoader());

        // forName with initialize true runs the driver's static initializer inside the new loader;
        // newInstance needs a public no-argument constructor.
        driver = (java.sql.Driver) (Class.forName(className, true, loader)
            .newInstance());
      } else {
        // without extra class-path
        driver = (java.sql.Driver) Class.forName(className).newInstance();
      }

      // Registration happens only after instantiation succeeds, so a failed load adds nothing to
      // the three stacks.
      registeredDrivers.add(driver);
      registeredNames.add(className);
      registeredPaths.add(classPath);
      driverClassName = className;
      driverClassPath = classPath;
    } catch (ClassNotFoundException ex) {
      // Missing classes, whether reported as ClassNotFoundException or NoClassDefFoundError, show
      // the same message; sPath2 appends the searched locations, or nothing when no class path was
      // given.
      String constStr = messages.translate("Can't find the database driver classes");
      String msg = constStr;
      msg = msg + " !" + "\n" + sPath2;
      messages.showErrorWithDetail(msg, ex);
      result = false;
    } catch (NoClassDefFoundError err) {
      String constStr = messages.translate("Can't find the database driver classes");
      String msg = constStr;
      msg = msg + " !" + "\n" + sPath2;
      messages.showErrorWithDetail(msg, err);
      result = false;
    } catch (Throwable err) {
      // Any other failure, including an exception from the constructor or a class that is not a
      // java.sql.Driver (ClassCastException), is shown as an unsuccessful registration.
      String constStr = messages.translate("Registration was not successful");
      String msg = constStr;
      msg = msg + " !" + "\n" + sPath2;
      messages.showErrorWithDetail(msg, err);
      result = false;
    }
    return result;
  }

  /* public member functions */

  public final boolean connect(String url, String user, String password) {
    /* function connect */

    this.connection = null;

    // Opens the connection, stores its metadata and lets changeCatalog compute the catalog
    // capability; any failure shows one error dialog naming the URL and leaves connection null,
    // and the return value reflects that. The three handlers below together catch every Throwable.
    try {
      // A blank class path means the driver came from the application's own class loader, so the
      // call goes through DriverManager; a driver from a separate URLClassLoader is called
      // directly instead.
      if (driverClassPath.trim().equals("")) {
        connection = DriverManager.getConnection(url, user, password);
      } else {
        // use registered driver
        Properties info = new Properties();

        // A blank user or password is left out of the properties instead of being sent as an empty
        // value.
        if (!SwingHelper.isBlank(user)) {
          info.put("user", user);
        }
        if (!SwingHelper.isBlank(password)) {
          info.put("password", password);
        }

        java.sql.Connection con = driver.connect(url, info);

        // Driver.connect returns null when the driver does not accept the URL; the code then tries
        // DriverManager with the same credentials.
        if (con == null) {
          // fall back
          SwingHelper.logDebug("");
          SwingHelper.logDebug("con = driver.connect(...) => null ");
          SwingHelper.logDebug("");

          connection = DriverManager.getConnection(url, user, password);
        } else {
          this.connection = con;
        }
      }
      // metaData is taken whichever route opened the connection; every cached getter depends on
      // it.
      this.metaData = connection.getMetaData();

      // Switching to the current catalog changes nothing on the server, but it makes changeCatalog
      // compute and cache catalogInDml, which also runs the first product checks now that metaData
      // is set.
      changeCatalog(getCatalogName(false), true);
    } catch (java.sql.SQLException ex) {
      String constStr = messages.translate("Connection failed");
      String msg = constStr + " !";
      msg += "\n\n(" + url + ")\n";
      messages.showErrorWithDetail(msg, ex);
      this.connection = null;
    } catch (Exception ex2) {
      String constStr = messages.translate("Connection failed");
      String msg = constStr + " !";
      msg += "\n\n(" + url + ")\n";
      messages.showErrorWithDetail(msg, ex2);
      this.connection = null;
    } catch (Throwable ex3) {
      String constStr = messages.translate("Connection failed");
      String msg = constStr + " !";
      msg += "\n\n(" + url + ")\n";
      messages.showErrorWithDetail(msg, ex3);
      this.connection = null;
    }

    if (connection != null) {
      try {
        // Warnings raised while opening are written to the debug log and cleared, so a later
        // getWarnings call does not return them again.
        SQLWarning warning = connection.getWarnings();
        if (warning != null) {
          SwingHelper.logDebug(warning.toString());
          connection.clearWarnings();
        }
      } catch (SQLException ex4) {
        messages.showException(ex4);
      } catch (Throwable ex5) {
        messages.showException(ex5);
      }

      // fill the cached product flags
      isSqlServer();
      // Fetching the version here fills productVersion, so later version checks read the cache.
      getProductVersion();
    }

    if (connection == null) {
      return false;
    }
    return true;
  }

  /* connect */

  public final boolean changeCatalog(String newCatalog, boolean force) {
    /* function changeCatalog */
    if (this.catalogInDml == null) {
      // catalogInDml is worked out once per object: true only when the driver supports catalogs
      // both in DML and in table definitions, then forced to false for the isExcel, isAccess and
      // isDbaseOrOther products.
      if ((supportsCatalogsInDml() && supportsCatalogsInDdl())) {
        this.catalogInDml = new Boolean(true);
      } else {
        this.catalogInDml = new Boolean(false);
      }
      //override
      if ( ( isExcel() ) || (isAccess() ) ||
              (isDbaseOrOther() ) ) {
        this.catalogInDml = new Boolean(false);
      }
    }

    // When catalogs are not usable, nothing is sent to the server and the call reports success,
    // whatever newCatalog is.
    if (this.catalogInDml) {
      String oldCatalog = getCatalogName(true);

      // A null target is compared as "", the value getCatalogName(true) gives for a null current
      // catalog, so asking for null while no catalog is set changes nothing. Example: current
      // "shop" and newCatalog "shop" return true without a server call.
      String compareCatalog = newCatalog;
      if (newCatalog == null) {
        compareCatalog = "";
      }

      if (oldCatalog.equals(compareCatalog)) {
        return true;
      }
      // Dropped before the switch, so the next getTypeInfo reads type info again through the
      // switched connection; it stays dropped even if setCatalog then fails.
      this.typeInfoCache = null;

      try {
        connection.setCatalog(newCatalog);

        // workaround
        if (isSqlServer() && ((
                getDriverName().startsWith("Avenir JDBC Driver") || (getDriverName().startsWith("aveConnect JDBC Driver") ) ) ) ) {
          // For isSqlServer with two driver name prefixes, setCatalog is followed by an explicit
          // use statement with the raw catalog name; the statement is closed in the finally even
          // when execute fails.
          Statement stmt = connection.createStatement();
          String sql = "use "+newCatalog;
          try { stmt.execute( sql ); } finally { stmt.close(); }
        }
      } catch (SQLWarning warn) {
        // warnings are ignored
      } catch (SQLException ex) {
        // SQLWarning extends SQLException, so the empty warning handler above must stay first to
        // keep warnings away from this error dialog and the false result.
        messages.showErrorWithDetail(messages.translate("Change catalog") + ":" + newCatalog, ex);
        return false;
      }
    }
    return true;
  }

  /* changeCatalog */

  public final String getCatalogName(boolean useEmpty) {
    /* function getCatalogName */
    String catalog = "";
    // Returns the trimmed current catalog. On an SQLException the error is shown and the result
    // stays "". With useEmpty false a null catalog comes back as null; with true it becomes "".
    try {
      catalog = connection.getCatalog();
    } catch (SQLException ex) {
      messages.showException(ex);
    }
    if (catalog == null && useEmpty) {
      catalog = "";
    }
    if (catalog != null) {
      catalog = catalog.trim();
    }
    return catalog;
  }

  /* getCatalogName */

  private ObjectStack collectTableTypes() {
    /* function collectTableTypes */

    SqlRowSet rs = null;

    // Builds the sorted list of distinct table type names: those the driver reports, plus TABLE
    // and VIEW where the product checks below add them.
    try {
      // get table types
      ResultSet  rs2 = null;
      if ( (rs2 = metaData.getTableTypes()) != null) {
        rs = new SqlRowSet(this, rs2, true);
      }
    } catch (Exception ex) {
      messages.showException(ex);
    }

    // build any RowSet
    if (rs == null) {
      // Used when the driver call failed or returned null: an empty row set with the single
      // TABLE_TYPE column, so the loop below runs zero times and only the extra types are added.
      rs = new SqlRowSet(this);
      rs.connection = this;
      int type = java.sql.Types.VARCHAR;
      int precision = 5;
      Class type2 = String.class;
      rs.addColumnWithPrecision("TABLE_TYPE", "TABLE_TYPE", type2, new Integer(type), new Integer(precision));
    }

    // collect distinct types
    ObjectStack types = new ObjectStack(); // String
    // Duplicates are skipped case-insensitively and the first spelling seen is kept. Example:
    // TABLE, table, VIEW yields TABLE and VIEW.
    for (int row = 0; row < rs.getRowCount2(); row++) {
      String sType = (String) rs.getCellValue(row, 0);
      boolean flag = false;
      for (int i2 = 0; i2 < types.size(); i2++) {
        if (((String) types.getAt(i2)).equalsIgnoreCase(sType)) {
          flag = true;
          break;
        }
      }
      if (!flag) {
        types.push(sType);
      }
    }

    // extra types
    ObjectStack types2 = new ObjectStack();
    // TABLE is offered except when isSolid; VIEW is added for isPointbase and isAccess. Each is
    // pushed only when no case-insensitive match is already listed.
    if ( ! isSolid() ) {
      types2.add("TABLE");
    }
    if ( (isPointbase() ) || (isAccess() ) )  {
      types2.add("VIEW");
    }

    for (int i = 0; i < types2.size(); i++) {
      String sType = (String) types2.getAt(i);
      boolean flag = false;
      for (int i2 = 0; i2 < types.size(); i2++) {
        if (((String) types.getAt(i2)).equalsIgnoreCase(sType)) {
          flag = true;
          break;
        }
      }
      if (!flag) {
        types.push(sType);
      }
    }

    SwingHelper.sortNodes( types, true);

    return types;
  }

  /* collectTableTypes */

  private boolean isStoresUpperCaseFlag() {
    /* function isStoresUpperCaseFlag */
    if (this.upperCaseIdentifiers == null) {
      // A failing driver call returns false without caching, so the next call asks the driver
      // again.
      try {
        this.upperCaseIdentifiers = new Boolean(metaData.storesUpperCaseIdentifiers());
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return false;
      }
    }
    return this.upperCaseIdentifiers;
  }

  /* isStoresUpperCaseFlag */

  private boolean isStoresLowerCaseFlag() {
    /* function isStoresLowerCaseFlag */
    if (this.lowerCaseIdentifiers == null) {
      // Same caching rule as isStoresUpperCaseFlag: false on failure, not cached.
      try {
        this.lowerCaseIdentifiers = new Boolean(metaData.storesLowerCaseIdentifiers());
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return false;
      }
    }
    return this.lowerCaseIdentifiers;
  }

  /* isStoresLowerCaseFlag */

  public final TypeInfoTable getTypeInfo() {
    // Returns the cached table when there is one; otherwise loadTypeInfo builds, fixes and caches
    // it.
    return loadTypeInfo(false);
  }

  /* getTypeInfo */

  private TypeInfoTable loadTypeInfo(boolean reload) {
    /* function loadTypeInfo */

    // a cached table is returned unless a reload is requested
    if (!reload) {
      if (this.typeInfoCache != null) {
        return this.typeInfoCache;
      }
    }

    TypeInfoTable table = null;

    // Normal path: the driver's type info is copied into a TypeInfoTable, completed and normalised
    // by the two static helpers, then sorted by TYPE_NAME.
    try {
      // get ResultSet
      ResultSet rs = metaData.getTypeInfo();

      table = new TypeInfoTable(this, rs, true);

      TypeInfoTable.populateDefaults(table);
      TypeInfoTable.normalizeTypeInfo(table);

      table.sortByColumnName("TYPE_NAME");
    } catch (Exception ex) {
      // On any failure a table with the fifteen type-info columns and no rows is built here
      // instead, so the product fix-ups below and later callers still find every column they look
      // up by name.
      SwingHelper.printDeveloperStack(ex);

      // construct it by ourselves
      try {
        table = new TypeInfoTable(this);
      } catch (Exception e2)  {
          SwingHelper.logDebug("loadTypeInfo e2:" +e2);
      }
      table.connection = this;

      // Every fallback column is declared with precision 5; VARCHAR columns hold String, NUMERIC
      // columns Integer and BOOLEAN columns Boolean values.
      int type = java.sql.Types.VARCHAR;
      int precision = 5;
      Class type2 = String.class;
      table.addColumnWithPrecision("TYPE_NAME", "TYPE_NAME", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.NUMERIC;
      precision = 5;
      type2 = Integer.class;
      table.addColumnWithPrecision("DATA_TYPE", "DATA_TYPE", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.NUMERIC;
      precision = 5;
      type2 = Integer.class;
      table.addColumnWithPrecision("PRECISION", "PRECISION", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.VARCHAR;
      precision = 5;
      type2 = String.class;
      table.addColumnWithPrecision("LITERAL_PREFIX", "LITERAL_PREFIX", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.VARCHAR;
      precision = 5;
      type2 = String.class;
      table.addColumnWithPrecision("LITERAL_SUFFIX", "LITERAL_SUFFIX", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.VARCHAR;
      precision = 5;
      type2 = String.class;
      table.addColumnWithPrecision("CREATE_PARAMS", "CREATE_PARAMS", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.NUMERIC;
      precision = 5;
      type2 = Integer.class;
      table.addColumnWithPrecision("NULLABLE", "NULLABLE", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.BOOLEAN;
      precision = 5;
      type2 = Boolean.class;
      table.addColumnWithPrecision("CASE_SENSITIVE", "CASE_SENSITIVE", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.NUMERIC;
      precision = 5;
      type2 = Integer.class;
      table.addColumnWithPrecision("SEARCHABLE", "SEARCHABLE", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.BOOLEAN;
      precision = 5;
      type2 = Boolean.class;
      table.addColumnWithPrecision("UNSIGNED_ATTRIBUTE", "UNSIGNED_ATTRIBUTE", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.BOOLEAN;
      precision = 5;
      type2 = Boolean.class;
      table.addColumnWithPrecision("FIXED_PREC_SCALE", "FIXED_PREC_SCALE", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.BOOLEAN;
      precision = 5;
      type2 = Boolean.class;
      table.addColumnWithPrecision("AUTO_INCREMENT", "AUTO_INCREMENT", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.VARCHAR;
      precision = 5;
      type2 = String.class;
      table.addColumnWithPrecision("LOCAL_TYPE_NAME", "LOCAL_TYPE_NAME", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.NUMERIC;
      precision = 5;
      type2 = Integer.class;
      table.addColumnWithPrecision("MINIMUM_SCALE", "MINIMUM_SCALE", type2, new Integer(type), new Integer(precision));

      type = java.sql.Types.NUMERIC;
      precision = 5;
      type2 = Integer.class;
      table.addColumnWithPrecision("MAXIMUM_SCALE", "MAXIMUM_SCALE", type2, new Integer(type), new Integer(precision));
    }

    // correct CREATE_PARAMS
    if (this.isOracle()) {
      // For isOracle: an empty CREATE_PARAMS on VARCHAR2, CHAR or RAW becomes "max length"; on
      // NUMBER the missing words are appended. Example: NUMBER with "" becomes " precision", then
      // " precision scale", each step written back.
      int idx1 = table.indexOfColumn("TYPE_NAME");
      int idx2 = table.indexOfColumn("CREATE_PARAMS");
      for (int row = 0; row < table.getRowCount2(); row++) {
        boolean eFlag = false;
        String sType = (String) table.getCellValue(row, idx1);
        String sCreateParams = (String) table.getCellValue(row, idx2);
        if (sCreateParams == null) {
          sCreateParams = "";
        }
        // A null CREATE_PARAMS was already turned into "" above, so eFlag is true exactly for an
        // empty value.
        eFlag = (sCreateParams == null || "".equals(sCreateParams));
        if (sType.equalsIgnoreCase("VARCHAR2")) {
          if (eFlag) {
            table.setValueAt("max length", row, "CREATE_PARAMS");
          }
        } else if (sType.equalsIgnoreCase("CHAR")) {
          if (eFlag) {
            table.setValueAt("max length", row, "CREATE_PARAMS");
          }
        } else if (sType.equalsIgnoreCase("RAW")) {
          if (eFlag) {
            table.setValueAt("max length", row, "CREATE_PARAMS");
          }
        } else if (sType.equalsIgnoreCase("NUMBER")) {
          if (sCreateParams.toLowerCase().indexOf("precision") == -1) {
            sCreateParams += " precision";
            table.setValueAt(sCreateParams, row, "CREATE_PARAMS");
          }
          if (sCreateParams.toLowerCase().indexOf("scale") == -1) {
            sCreateParams += " scale";
            table.setValueAt(sCreateParams, row, "CREATE_PARAMS");
          }
        }
      }
    }

    // correct precision value
    if (isFirebird() ) {
      // For isFirebird: DATE rows are renamed TIMESTAMP; sType still holds the old name, so the
      // NUMERIC and DECIMAL checks below see the value read before the rename.
      for (int row = 0; row < table.getRowCount2(); row++) {
        String sType = (String) table.getValueAt(row, "TYPE_NAME");
        if (sType.equalsIgnoreCase("DATE")) {
          table.setValueAt("TIMESTAMP", row, "TYPE_NAME");
        }
        // NUMERIC gets "precision, scale" when empty, a MAXIMUM_SCALE of 4 when it is 0 or null,
        // and a PRECISION of 18 when it reads 19; a null PRECISION counts as 0 and is left
        // unchanged.
        if (sType.equalsIgnoreCase("NUMERIC")) {
          // CREATE_PARAMS
          String sCreateParams = (String) table.getValueAt(row, "CREATE_PARAMS");
          boolean eFlag = sCreateParams == null || "".equals(sCreateParams);
          if (eFlag) {
            table.setValueAt("precision, scale", row, "CREATE_PARAMS");
          }
          // MAXIMUM_SCALE
          Integer i1 = table.getIntegerValue(row, "MAXIMUM_SCALE");
          if (i1 == null) {
            i1 = new Integer(0);
          }
          if (i1.intValue() == 0) {
            table.setValueAt(new Integer(4), row, "MAXIMUM_SCALE");
          }
          // PRECISION
          i1 = table.getIntegerValue(row, "PRECISION");
          if (i1 == null) {
            i1 = new Integer(0);
          }
          if (i1.intValue() == 19) {
            table.setValueAt(new Integer(18), row, "PRECISION");
          }
        }
        // DECIMAL only gets the 19 to 18 precision change; a null PRECISION stays as it is.
        if (sType.equalsIgnoreCase("DECIMAL")) {
          // PRECISION
          Integer i1 = table.getIntegerValue(row, "PRECISION");
          if (i1 == null) {
            i1 = new Integer(0);
          }
          if (i1.intValue() == 19) {
            table.setValueAt(new Integer(18), row, "PRECISION");
          }
        }
      }
    }
    if (this.isMckoi() ) {
      // For isMckoi, DECIMAL gets the same CREATE_PARAMS and MAXIMUM_SCALE defaults as NUMERIC
      // above, but its precision is not touched.
      for (int row = 0; row < table.getRowCount2(); row++) {
        String sType = (String) table.getValueAt(row, "TYPE_NAME");
        if (sType.equalsIgnoreCase("DECIMAL")) {
          // CREATE_PARAMS
          String sCreateParams = (String) table.getValueAt(row, "CREATE_PARAMS");
          boolean eFlag = sCreateParams == null || "".equals(sCreateParams);
          if (eFlag) {
            table.setValueAt("precision, scale", row, "CREATE_PARAMS");
          }
          // MAXIMUM_SCALE
          Integer i1 = table.getIntegerValue(row, "MAXIMUM_SCALE");
          if (i1 == null) {
            i1 = new Integer(0);
          }
          if (i1.intValue() == 0) {
            table.setValueAt(new Integer(4), row, "MAXIMUM_SCALE");
          }
        }
      }
    }

    if (this.isPostgres()) {
      for (int row = 0; row < table.getRowCount2(); row++) {
        String sType = (String) table.getValueAt(row, "TYPE_NAME");
        // For isPostgres the text type is matched case-insensitively; a DATA_TYPE that is null, 0
        // or VARCHAR becomes -1, the value of java.sql.Types.LONGVARCHAR, and any other code the
        // driver gave is kept.
        if (sType.equalsIgnoreCase("text")) {
          // DATA_TYPE
          Integer i1 = table.getIntegerValue(row, "DATA_TYPE");
          if (i1 == null) {
            i1 = new Integer(0);
          }
          if (i1.intValue() == 0 || i1.intValue() == java.sql.Types.VARCHAR) {
            table.setValueAt(new Integer(-1), row, "DATA_TYPE");
          }
        }
      }
    }

    // normalize LITERAL_PREFIX
    if (this.isDerby()) {
      for (int row = 0; row < table.getRowCount2(); row++) {
        // For isDerby the type keyword before the quote is cut from each literal prefix. Example:
        // DATE' becomes ' and TIMESTAMP' becomes '. A null prefix is written back as "".
        String sLiteral = (String) table.getValueAt(row, "LITERAL_PREFIX");
        if (sLiteral == null) {
          sLiteral = "";
        }
        sLiteral = SwingHelper.replaceAll(sLiteral, "DATE'", "'");
        sLiteral = SwingHelper.replaceAll(sLiteral, "TIMESTAMP'", "'");
        sLiteral = SwingHelper.replaceAll(sLiteral, "TIME'", "'");

        table.setValueAt(sLiteral, row, "LITERAL_PREFIX");
      }
    }

    // correct CREATE_PARAMS value
    if (isMySql() ) {
      // For isMySql the column positions are looked up once; an AUTO_INCREMENT flag is cleared on
      // each type whose name lacks "identity" in any case.
      int idxAUTO_INCREMENT = table.indexOfColumn("AUTO_INCREMENT");
      int idxTYPE_NAME = table.indexOfColumn("TYPE_NAME");
      for (int row = 0; row < table.getRowCount2(); row++) {
        // only identity types keep AUTO_INCREMENT
        Boolean bAi = table.getBooleanCell(row, idxAUTO_INCREMENT);
        if (bAi) {
          String sName = (String) table.getCellValue(row, idxTYPE_NAME);
          if ( sName.toLowerCase().indexOf("identity") == -1) {
            table.setCellValue(new Boolean(false), row, idxAUTO_INCREMENT);
          }
        }
        String sCreateParams = (String) table.getValueAt(row, "CREATE_PARAMS");
        Integer colType = table.getIntegerValue(row, "DATA_TYPE");
        String type1 = SqlRowSet.sqlTypeToCode( colType );

        // The longer patterns that contain (M) are rewritten first, so the bare (M) rule below
        // cannot break them apart. Example: "(M) length" becomes "length" and "(M,D)" becomes
        // "precision,scale".
        sCreateParams = SwingHelper.replaceAll(sCreateParams, "(M) length", "length");
        sCreateParams = SwingHelper.replaceAll(sCreateParams, "(M) precision", "precision");
        sCreateParams = SwingHelper.replaceAll(sCreateParams,
            "[(M)] [UNSIGNED] [ZEROFILL] precision", "[precision] [UNSIGNED] [ZEROFILL]");
        sCreateParams = SwingHelper.replaceAll(sCreateParams,
            "[(M)] [ZEROFILL] precision", "[precision] [ZEROFILL]");
        sCreateParams = SwingHelper.replaceAll(sCreateParams, "(M[,D])", "precision,[scale]");
        sCreateParams = SwingHelper.replaceAll(sCreateParams, "(M,D)", "precision,scale");

        // The bare (M) is worded by type: "precision" when sqlTypeToCode gives "N", "length" for
        // CHAR and "max length" otherwise. Example: a CHAR row with "(M)" ends as "length".
        if ( "N".equals(type1) ) {
          sCreateParams = SwingHelper.replaceAll(sCreateParams, "(M)", "precision");
        } else {
          if (colType.intValue() == java.sql.Types.CHAR) {
            sCreateParams = SwingHelper.replaceAll(sCreateParams, "(M)", "length");
          } else {
            sCreateParams = SwingHelper.replaceAll(sCreateParams, "(M)", "max length");
          }
        }

        table.setValueAt(sCreateParams, row, "CREATE_PARAMS");
      }
    }

    // The table is cached whichever path built it, the empty fallback included, so it is not read
    // again until changeCatalog drops the cache or a reload is asked for.
    this.typeInfoCache = table;

    return table;
  }

  /* loadTypeInfo */

  public final void ensureTypeInfo() {
    // Loads type info only when nothing is cached; reload true skips the cache check that
    // loadTypeInfo would otherwise repeat.
    if ( this.typeInfoCache == null ) {
      this.typeInfoCache = loadTypeInfo(true);
    }
  }

  /**
   * Reads every column of the table into a SqlRowSet and normalises it before
   * TypeInfoTable.adjustColumns finishes the result. JDBC reads "" as "without a catalog or
   * schema" and null as "do not filter", so empty inputs are turned into null first.
   */
  public final SqlRowSet getColumns(String catalog, String schema, String table, String columnPattern) throws IOException, SQLException {
    if ("".equals(catalog)) {
      catalog = null;
    }
    if ("".equals(schema)) {
      schema = null;
    }
    // For isSybase and isMimer without catalog support in table definitions the catalog is
    // dropped, and for isFirebird without schema support the schema, so the driver is not asked to
    // filter on them.
    if ( isSybase() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }

    if (isFirebird() ) {
      if ( (!supportsSchemasInDdl() ) ) {
        schema = null;
      }
      // For isFirebird with one driver name prefix, a table name whose case check fails is passed
      // to quoteIdentifier before the lookup.
      if ( (getDriverName().startsWith("InterClient") ) && (table != null &&
          table != table.toUpperCase() ) ) {
        table = quoteIdentifier(table);
      }
    }
    if ( isMimer() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }

    // all columns are read; the column pattern is not passed on
    ResultSet rs2 = null;
    // normalizeCatalog and normalizeSchema change only a null argument and only for one driver;
    // normalizeColumn(null) becomes "%" for two drivers and stays null, matching every column, for
    // the rest.
    rs2 = metaData.getColumns(normalizeCatalog(catalog), normalizeSchema(schema), table, normalizeColumn(null));

    SqlRowSet rs = new SqlRowSet(this, rs2, true);

    fixColumnNames(rs);

    // PRECISION
    int idx = rs.indexOfColumn("PRECISION");
    // Results with the older PRECISION and SCALE headings get both label and name replaced, so
    // later lookups by COLUMN_SIZE and DECIMAL_DIGITS work for every driver.
    if (idx != -1) {
      rs.setColumnLabel("COLUMN_SIZE", idx);
      rs.setColumnName("COLUMN_SIZE", idx);
    }
    // SCALE
    idx = rs.indexOfColumn("SCALE");
    if (idx != -1) {
      rs.setColumnLabel("DECIMAL_DIGITS", idx);
      rs.setColumnName("DECIMAL_DIGITS", idx);
    }
    // EMPTY types
    int idx2 = rs.indexOfColumn("DATA_TYPE");
    int idx3 = rs.indexOfColumn("TYPE_NAME");

    // A row without DATA_TYPE is marked Types.OTHER and one without TYPE_NAME gets "BAD TYPE", so
    // the code after this loop does not meet nulls in these two cells.
    for (int row1 = 0; row1 < rs.getRowCount2(); row1++) {
      Integer i1 = rs.getIntegerCell(row1, idx2);
      if (i1 == null) {
        rs.setCellValue(new Integer(java.sql.Types.OTHER), row1, idx2);
      }
      String s1 = rs.getStringCell(row1, idx3);
      if (s1 == null) {
        rs.setCellValue("BAD TYPE", row1, idx3);
      }
    }

    // For isMySql an OTHER type whose name has a space and starts with "int " becomes INTEGER.
    // Example: "int unsigned" turns into Types.INTEGER, while "integer" has no space and stays
    // OTHER.
    if (isMySql()) {
      for (int row1 = 0; row1 < rs.getRowCount2(); row1++) {
        Integer i1 = rs.getIntegerCell(row1, idx2);
        if ((i1 != null) && i1.intValue() == java.sql.Types.OTHER) {
          String s1 = rs.getStringCell(row1, idx3);
          if ((s1 != null) && s1.indexOf(" ") != -1) {
            if (s1.toLowerCase().startsWith("int ")) {
              // detected "int Identity"
              rs.setCellValue(new Integer(java.sql.Types.INTEGER), row1, idx2);
            }
          }
        }
      }
    }

    TypeInfoTable.adjustColumns( this, rs);

    return rs;
  }

  /* getColumns */

  private static void fixColumnNames(SqlRowSet rs) {
    // map the old column names to the JDBC ones
    int idx = rs.indexOfColumn("TABLE_QUALIFIER");
    // Label and name are both set, so lookups by either one see the JDBC heading; each rename is
    // skipped when the driver already uses it.
    if (idx != -1) {
      rs.setColumnLabel("TABLE_CAT", idx);
      rs.setColumnName("TABLE_CAT", idx);
    }
    idx = rs.indexOfColumn("TABLE_OWNER");
    if (idx != -1) {
      rs.setColumnLabel("TABLE_SCHEM", idx);
      rs.setColumnName("TABLE_SCHEM", idx);
    }
  }

  /* fixColumnNames */

  public final SqlRowSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws IOException, SQLException {
    // The raw arguments are kept for getPrimaryKeys, which runs the same normalisation itself;
    // passing the adjusted or quoted names would apply it twice.
    String origCatalog = catalog;
    String origSchema = schema;
    String origTable = table;

    if ("".equals(catalog)) {
      catalog = null;
    }
    if ("".equals(schema)) {
      schema = null;
    }
    if ( isSybase() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }

    if (isFirebird() ) {
      if ( (!supportsSchemasInDdl() ) ) {
        schema = null;
      }
      if ( (getDriverName().startsWith("InterClient") ) && (table != null &&
          table != table.toUpperCase() ) ) {
        table = quoteIdentifier(table);
      }
    }
    if ( isMimer() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }
    // For isOracle the schema and table go through formatIdentifier, so they may reach the driver
    // in identifier quotes.
    if (isOracle() ) {
      schema = formatIdentifier(schema);
      table = formatIdentifier(table);
    }

    // all indexes are read, approximate values are not requested
    ResultSet rs2 = null;
    rs2 = this.metaData.getIndexInfo(normalizeCatalog(catalog), normalizeSchema(schema), table, false, false);

    SqlRowSet rs = new SqlRowSet(this, rs2, true);

    fixColumnNames(rs);

    // add the primary keys as index rows
    if (isThinkSql()) {
      // For isThinkSql every primary key column is appended as an index row: PK_NAME becomes
      // INDEX_NAME, KEY_SEQ becomes ORDINAL_POSITION, the type is tableIndexOther and NON_UNIQUE
      // is false.
      SqlRowSet rs2pk = getPrimaryKeys(origCatalog, origSchema, origTable);
      int i = rs2pk.indexOfColumn("TABLE_CAT");
      int i2 = rs2pk.indexOfColumn("TABLE_SCHEM");
      int i3 = rs2pk.indexOfColumn("TABLE_NAME");
      int i4 = rs2pk.indexOfColumn("COLUMN_NAME");
      int i5 = rs2pk.indexOfColumn("PK_NAME");
      int i6 = rs2pk.indexOfColumn("KEY_SEQ");

      int i11 = rs.indexOfColumn("TABLE_CAT");
      int i12 = rs.indexOfColumn("TABLE_SCHEM");
      int i13 = rs.indexOfColumn("TABLE_NAME");
      int i14 = rs.indexOfColumn("COLUMN_NAME");
      int i15 = rs.indexOfColumn("INDEX_NAME");
      int i16 = rs.indexOfColumn("ORDINAL_POSITION");
      int i17 = rs.indexOfColumn("TYPE");
      int i18 = rs.indexOfColumn("NON_UNIQUE");

      for (int row = 0; row < rs2pk.getRowCount2(); row++) {
        int row2 = rs.addEmptyRow();
        String str = rs2pk.getStringCell(row, i);
        rs.setCellValue(str, row2, i11);
        str = rs2pk.getStringCell(row, i2);
        rs.setCellValue(str, row2, i12);
        str = rs2pk.getStringCell(row, i3);
        rs.setCellValue(str, row2, i13);
        str = rs2pk.getStringCell(row, i4);
        rs.setCellValue(str, row2, i14);
        str = rs2pk.getStringCell(row, i5);
        rs.setCellValue(str, row2, i15);
        Integer int1 = rs2pk.getIntegerCell(row, i6);
        rs.setCellValue(int1, row2, i16);
        int1 = new Integer(DatabaseMetaData.tableIndexOther);
        rs.setCellValue(int1, row2, i17);
        rs.setCellValue(new Boolean(false), row2, i18);
      }
    }

    // add missing primary key columns
    SqlRowSet rs2pk = null;
    try {
      // Primary keys are read for the merge below only when isStandardDialect is true; a failure
      // is logged and the merge is skipped.
      if (isStandardDialect()) {
        rs2pk = getPrimaryKeys(origCatalog, origSchema, origTable);
      }
    } catch (Exception ex) {
      SwingHelper.logException(ex);
    }

    if (rs2pk != null) {
      try {
        int i = rs2pk.indexOfColumn("TABLE_CAT");
        int i2 = rs2pk.indexOfColumn("TABLE_SCHEM");
        int i3 = rs2pk.indexOfColumn("TABLE_NAME");
        int i4 = rs2pk.indexOfColumn("COLUMN_NAME");
        int i5 = rs2pk.indexOfColumn("PK_NAME");
        int i6 = rs2pk.indexOfColumn("KEY_SEQ");

        int i11 = rs.indexOfColumn("TABLE_CAT");
        int i12 = rs.indexOfColumn("TABLE_SCHEM");
        int i13 = rs.indexOfColumn("TABLE_NAME");
        int i14 = rs.indexOfColumn("COLUMN_NAME");
        int i15 = rs.indexOfColumn("INDEX_NAME");
        int i16 = rs.indexOfColumn("ORDINAL_POSITION");
        int i17 = rs.indexOfColumn("TYPE");
        int i18 = rs.indexOfColumn("NON_UNIQUE");
        int i19 = rs.indexOfColumn("ASC_OR_DESC");

        // Each primary key column is added unless a row with the same INDEX_NAME and COLUMN_NAME,
        // compared case-insensitively, already exists. For isThinkSql the rows appended above
        // already match, so nothing is added twice.
        for (int row = 0; row < rs2pk.getRowCount2(); row++) {
          String cat, schem, tbl, idx, col;
          Integer seq;
          cat = rs2pk.getStringCell(row, i);
          schem = rs2pk.getStringCell(row, i2);
          tbl = rs2pk.getStringCell(row, i3);
          // When the key result has no PK_NAME column, "<PRIMARY>" is used as the index name; a
          // key row whose PK_NAME or COLUMN_NAME cell is null is skipped.
          idx = "<PRIMARY>";
          if (i5 >= 0) {
            idx = rs2pk.getStringCell(row, i5);
          }
          col = rs2pk.getStringCell(row, i4);
          seq = rs2pk.getIntegerCell(row, i6);
          if (idx != null && col != null) {
            boolean flag = false;
            for (int row2 = 0; row2 < rs.getRowCount2(); row2++) {
              String s = rs.getStringCell(row2, i15); /* INDEX_NAME */
              String s2 = rs.getStringCell(row2, i14); /* COLUMN_NAME */
              if (s != null && s2 != null && idx.equalsIgnoreCase(s) && col.equalsIgnoreCase(s2)) {
                // found
                flag = true;
                break;
              }
            } /* for */
            if (!flag) {
              int newRow = rs.addEmptyRow();
              // Each cell is written only when the index result has that column, since
              // indexOfColumn gives -1 for a missing one; ASC_OR_DESC is set to "A".
              if (i11 >= 0) {
                rs.setCellValue(cat, newRow, i11);
              }
              if (i12 >= 0) {
                rs.setCellValue(schem, newRow, i12);
              }
              if (i13 >= 0) {
                rs.setCellValue(tbl, newRow, i13);
              }
              if (i18 >= 0) {
                rs.setCellValue(new Boolean(false), newRow, i18);
              }
              if (i15 >= 0) {
                rs.setCellValue(idx, newRow, i15);
              }
              if (i17 >= 0) {
                rs.setCellValue(new Integer(DatabaseMetaData.tableIndexOther), newRow, i17);
              }
              if (i16 >= 0) {
                rs.setCellValue(seq, newRow, i16);
              }
              if (i14 >= 0) {
                rs.setCellValue(col, newRow, i14);
              }
              if (i19 >= 0) {
                rs.setCellValue("A", newRow, i19);
              }
            }
          }
        } /* for */

      } catch (Exception ex) {
        messages.showException(ex);
      }

    }

    // Passes the present subset of NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION, in that
    // order, to setColumnNames.
    ObjectStack vect = new ObjectStack();
    if (rs.hasColumn("NON_UNIQUE")) {
      vect.add("NON_UNIQUE");
    }
    if (rs.hasColumn("TYPE")) {
      vect.add("TYPE");
    }
    if (rs.hasColumn("INDEX_NAME")) {
      vect.add("INDEX_NAME");
    }
    if (rs.hasColumn("ORDINAL_POSITION")) {
      vect.add("ORDINAL_POSITION");
    }
    rs.setColumnNames(vect);

    return rs;
  }

  /* getIndexInfo */

  public final SqlRowSet getPrimaryKeys(String catalog, String schema, String table) throws IOException, SQLException {
    // Same null mapping and product adjustments as getColumns, without the isOracle formatting
    // that getIndexInfo adds; the key result only gets the old column headings renamed.
    if ("".equals(catalog)) {
      catalog = null;
    }
    if ("".equals(schema)) {
      schema = null;
    }
    if ( isSybase() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }
    if (isFirebird() ) {
      if ( (!supportsSchemasInDdl() ) ) {
        schema = null;
      }
      if ( (getDriverName().startsWith("InterClient") ) && (table != null &&
          table != table.toUpperCase() ) ) {
        table = quoteIdentifier(table);
      }
    }
    if ( isMimer() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }

    ResultSet rs2 = null;
    rs2 = this.metaData.getPrimaryKeys(normalizeCatalog(catalog), normalizeSchema(schema), table);

    SqlRowSet rs = new SqlRowSet(this, rs2, true);

    fixColumnNames(rs);

    return rs;
  }

  /* getPrimaryKeys */

  public final SqlRowSet getImportedKeys(String catalog, String schema, String table) throws IOException, SQLException {
    // Imported keys get the same argument preparation as getPrimaryKeys before the driver call.
    if ("".equals(catalog)) {
      catalog = null;
    }
    if ("".equals(schema)) {
      schema = null;
    }
    if ( isSybase() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }
    if (isFirebird() ) {
      if ( (!supportsSchemasInDdl() ) ) {
        schema = null;
      }
      if ( (getDriverName().startsWith("InterClient") ) && (table != null &&
          table != table.toUpperCase() ) ) {
        table = quoteIdentifier(table);
      }
    }
    if ( isMimer() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }

    ResultSet rs2 = null;
    rs2 = this.metaData.getImportedKeys(normalizeCatalog(catalog), normalizeSchema(schema), table);

    SqlRowSet rs = new SqlRowSet(this, rs2, true);

    fixColumnNames(rs);

    return rs;
  }

  /* getImportedKeys */

  public final SqlRowSet getExportedKeys(String catalog, String schema, String table) throws IOException, SQLException {
    // Exported keys: identical preparation to getImportedKeys; only the metadata call differs.
    if ("".equals(catalog)) {
      catalog = null;
    }
    if ("".equals(schema)) {
      schema = null;
    }
    if ( isSybase() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }
    if (isFirebird() ) {
      if ( (!supportsSchemasInDdl() ) ) {
        schema = null;
      }
      if ( (getDriverName().startsWith("InterClient") ) && (table != null &&
          table != table.toUpperCase() ) ) {
        table = quoteIdentifier(table);
      }
    }
    if ( isMimer() && (!supportsCatalogsInDdl() ) ) {
      catalog = null;
    }

    ResultSet rs2 = null;
    rs2 = this.metaData.getExportedKeys(normalizeCatalog(catalog), normalizeSchema(schema), table);

    SqlRowSet rs = new SqlRowSet(this, rs2, true);

    fixColumnNames(rs);

    return rs;
  }

  /* getExportedKeys */

  public final ObjectStack getTables(String catalog, String schema, String table, String[] types) {
    // Returns the sorted, trimmed table names. Any exception is logged and the names gathered so
    // far are returned, so a failing driver call gives an empty list instead of an error.
    ObjectStack nodeinfos = new ObjectStack(50);

    try {
      // all tables of all types are read
      String[] tableTypes = null;
      String sPattern = null;
      if ("".equals(catalog)) {
        catalog = null;
      }
      if ("".equals(schema)) {
        schema = null;
      }

      if(getDriverName().startsWith("JDBC-ODBC Bridge") && getProductName().equalsIgnoreCase("EXCEL") && tableTypes != null && tableTypes.length > 0 ) {
        if(tableTypes[0].equals("TABLE")) {
          tableTypes = null;
        }
      }

      if (isSybase() && !supportsCatalogsInDdl() ) {
        catalog = null;
      }
      if (isFirebird() && !supportsSchemasInDdl() ) {
        schema = null;
      }
      if ( isMimer() && !supportsCatalogsInDdl() ) {
        catalog = null;
      }
      if (isSolid()) {
        if (tableTypes != null && tableTypes.length > 0) {
          if (tableTypes[0].equals("TABLE")) {
            tableTypes[0] = "BASE TABLE";
          }
        }
      }

      ResultSet rs2 = metaData.getTables(normalizeCatalog(catalog), normalizeSchema(schema), normalizeColumn(sPattern), tableTypes);

      SqlRowSet t = new SqlRowSet(this, rs2, true);
      fixColumnNames(t);

      // fill a missing label of the TABLE_TYPE column
      if ( isMimer() ) {
        // For isMimer, column 3 gets the TABLE_TYPE label when the driver left it empty.
        String sLabel = t.getColumnLabel(3);
        if (sLabel == null || "".equals(sLabel)) {
          t.setColumnLabel("TABLE_TYPE", 3);
        }
      }

      // When a type list is set, rows are walked from the end so removeRow does not shift rows
      // still to be visited; a dropped type that collectTableTypes does not list is written to the
      // debug log.
      if (tableTypes != null) {
        ObjectStack vect = collectTableTypes(); // String

        for (int i = t.getRowCount2() - 1; i >= 0; i--) {
          String sTABLE_TYPE = t.getStringValue(i, "TABLE_TYPE");
          // check it
          boolean chk = false;
          for (int i1 = 0; i1 < tableTypes.length; i1++) {
            if (sTABLE_TYPE.equalsIgnoreCase(tableTypes[i1])) {
              chk = true;
            }
          }
          if (!chk) {
            t.removeRow(i);
            // check it
            boolean chk2 = false;
            for (int i2 = 0; i2 < vect.size(); i2++) {
              String s2 = (String) vect.getAt(i2);
              if (s2.equals(sTABLE_TYPE)) {
                chk2 = true;
                break;
              }
            }
            if (!chk2) {
              SwingHelper.logDebug("getTablesDS   sTABLE_TYPE:" + sTABLE_TYPE);
            }
          }
        }
      }

      // remove recycle bin tables
      {
        // Walked from the end for the same reason; rows that isRecycleBinTable flags are dropped
        // here.
        for (int i = t.getRowCount2() - 1; i >= 0; i--) {
          String sTABLE_NAME = t.getStringValue(i, "TABLE_NAME");
          boolean bad = isRecycleBinTable(sTABLE_NAME);
          if (bad) {
            t.removeRow(i);
          }
        }
      }

      {
        // sort by name in TABLE_NAME
        ObjectStack vector = new ObjectStack();/*Integer*/
        // The single sort key is the index of the TABLE_NAME column.
        vector.add(new Integer(t.indexOfColumn("TABLE_NAME")));

        SwingHelper.sortRows(t.rows, vector, -1, true, null, null);
      }

      // put all tables
      for (int i = 0; i < t.getRowCount2(); i++) {
        // Names are trimmed before they are listed, and the recycle-bin check runs again on the
        // trimmed name.
        String tableName = ((String) t.getValueAt(i, "TABLE_NAME")).trim();

        boolean bad = isRecycleBinTable(tableName);

        if (!bad) {
          nodeinfos.push(tableName);
        }
      } // for
    } catch (Exception ex) {
      SwingHelper.logException(ex);
    }

    // The final list is sorted once more after the row sort.
    SwingHelper.sortNodes( nodeinfos, true );

    return nodeinfos;
  }

  /* getTables */

  private boolean isRecycleBinTable(String tblName) {
    /* function isRecycleBinTable */
    if ( !isOracle()) {
      // Only for isOracle: names starting with BIN$ in any case are reported. Example: "bin$x" and
      // "BIN$x" give true, "orders" gives false, and null gives false.
      return false;
    }
    if (tblName == null) {
      return false;
    }
    if (tblName.toLowerCase().startsWith("bin$") ) {
      return true;
    }
    return false;
  }

  /* isRecycleBinTable */

  private String normalizeCatalog(String sCatalog) {
    // For one driver name prefix a null catalog becomes the current catalog, or "" when there is
    // none; for every other driver the value passes through.
    if (sCatalog == null && getDriverName().startsWith("InternetCDS")) {
      sCatalog = getCatalogName(true);
    }
    return sCatalog;
  }

  /* normalizeCatalog */

  private String normalizeSchema(String sSchema) {
    // Same prefix rule: a null schema becomes the user name from the metadata, or "" when that is
    // unavailable.
    if (sSchema == null && getDriverName().startsWith("InternetCDS")) {
      sSchema = getUserName();
    }
    return sSchema;
  }

  /* normalizeSchema */

  private String normalizeColumn(String columnPattern) {
    /* function normalizeColumn */
    if (columnPattern == null && getDriverName().startsWith("InternetCDS")) {
      // Two driver name prefixes get "%" for a null pattern, which matches every name; all others
      // keep null.
      columnPattern = "%";
    }
    if (columnPattern == null && getDriverName().startsWith("Mark Matthews' MySQL Driver")) {
      columnPattern = "%";
    }

    return columnPattern;
  }

  /* normalizeColumn */

  public final SimpleDateFormat getDateFormat() {
    /* function getDateFormat */
    if (this.dateFormat == null) {
      // Created on first call and then shared by every caller of this object.
      this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }
    return this.dateFormat;
  }

  /* getDateFormat */

  public final SimpleDateFormat getDateTimeFormat() {
    /* function getDateTimeFormat */
    if (this.dateTimeFormat == null) {
      // For isSqlServer, isPointbase, isDb2 and isPervasive the pattern adds ".S" for fractional
      // seconds; all others format whole seconds. The choice is made on the first call and kept.
      if ( (isSqlServer()) || (this.isPointbase()) || (this.isDb2()) ||
          (this.isPervasive()) ) {
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
      } else {
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      }
    }
    return this.dateTimeFormat;
  }

  /* getDateTimeFormat */

  public final String getDateLiteralTemplate() {
    /* function getDateLiteralTemplate */
    if (isOracle()) {
      // Templates hold <VALUE> where the formatted value goes; null means no template for this
      // product. The isOracle mask expects text laid out as yyyy-MM-dd HH:mm:ss.
      return "TO_DATE('<VALUE>', 'YYYY-MM-DD HH24:MI:SS')";
    }
    if (this.isDbaseOrOther() && this.getDriverName().startsWith(
            "DBF of HXTT")) {
      return "{ts '<VALUE>'}";
    }
    return null;
  }

  /* getDateLiteralTemplate */

  public final String getLiteralEscape() {
    // Escape for a single quote inside a string literal: doubled quotes by default,
    // backslash-quote for one driver name prefix on isDbaseOrOther. Example: it's becomes it''s by
    // default.
    if (this.literalQuote == null) {
      if (this.isDbaseOrOther() && this.getDriverName().startsWith("DBF of HXTT")) {
        this.literalQuote = "\\'";
      } else {
        this.literalQuote = "''";
      }
    }
    return this.literalQuote;
  }

  /* getLiteralEscape */

  public final SqlRowSet query(String sql) {
    // Runs the SQL and returns its first result set as a SqlRowSet, or null when there is none.
    // The row set is built before the finally block closes the statement, since closing a
    // Statement also closes its ResultSet.
    try {
      SqlRowSet result = null;
      ResultSet rs2 = null;
      Statement stmt = connection.createStatement();
      try {
        rs2 = executeAndGetResults(stmt, sql);
        if (rs2 != null) {
          result = new SqlRowSet(this, rs2);
        }
      } finally {
        stmt.close();
      }
      return result;
    } catch ( Throwable _ex ) {
      // Any Throwable, checked ones included, is rethrown unchanged through rethrowUnchecked, so
      // query declares no exceptions.
      throw rethrowUnchecked( _ex );
    }
  }

  /**
   * Executes the SQL and steps through its results up to the first ResultSet, which is returned
   * open with the statement; null means no result set was found. RESULTS counts both result sets
   * and update counts.
   */
  public final ResultSet executeAndGetResults(Statement stmt, String sql) throws SQLException {
    /* function executeAndGetResults */
    boolean more = false;

    // walk through all results
    ResultSet rs = null;
    int updateCount = 0;
    int MAX_RESULTS = -1;
    int RESULTS = 0;

    more = stmt.execute(sql);
    updateCount = stmt.getUpdateCount();
    // these drivers need the number of statements to stop
    if (isFirebird() || isThinkSql() || isLinter() || isStelsCsv()) {
      // For these four products MAX_RESULTS caps the loop at the countSqlStatements figure; for
      // all others it stays -1 and only the JDBC end condition stops the loop.
      MAX_RESULTS = countSqlStatements(sql);
    }
    boolean bLabel = false;
    while (!bLabel) {
      if (more) {
        RESULTS++;
        // get dataset
        rs = stmt.getResultSet();
        // more can be true while getResultSet gives null; the loop then goes on to the next
        // result.
        if (rs != null) {
          return rs;
        }
      }

      // An update count of -1 means the current result is not a count. Example: "INSERT ...;
      // SELECT ..." gives execute false and count 1, so RESULTS is 1; getMoreResults then returns
      // true and the next pass returns the SELECT's result set.
      if (updateCount >= 0) {
        RESULTS++;
      }

      try {
        // A driver that throws from getMoreResults is treated as having no further results.
        more = stmt.getMoreResults();
      } catch (Exception ex) {
        more = false;
      }
      updateCount = stmt.getUpdateCount();
      // No further result set together with update count -1 is the JDBC end condition.
      bLabel = (more == false && updateCount < 0);
      if (MAX_RESULTS != -1 && RESULTS >= MAX_RESULTS) {
        bLabel = true;
      }
    }

    return null;
  }

  /* executeAndGetResults */

  public final boolean executeStatement(Statement stmt,
            String sqlCmd, boolean silent, Component source) throws SQLException {
    boolean result = true;

    // The SQL is stored before execution, so lastStatementSql holds it even when execute throws.
    this.lastStatementSql = sqlCmd;

    stmt.execute(this.lastStatementSql);

    return result;
  }

  /* executeStatement */

  private String getProductName() {
    /* function getProductName */
    if (this.productName == null) {
      // Fetched once; a null from the driver is stored as "" and cached, while an exception
      // returns "" without caching, so the next call tries again. Every product check below reads
      // this value.
      try {
        this.productName = metaData.getDatabaseProductName();
        if (this.productName == null) {
          this.productName = "";
        }
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.productName;
  }

  /* getProductName */

  private String getProductVersion() {
    /* function getProductVersion */
    if (this.productVersion == null) {
      // Same caching rule as getProductName, for the version text.
      try {
        this.productVersion = metaData.getDatabaseProductVersion();
        if (this.productVersion == null) {
          this.productVersion = "";
        }
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.productVersion;
  }

  /* getProductVersion */

  public final int getMajorVersion() {
    /* function getMajorVersion */
    if (this.majorVersion == null) {
      // Parses the text before the first dot, or the whole text when there is none. Example:
      // "8.1.7" gives 8. That part must be a plain integer; otherwise new Integer throws
      // NumberFormatException.
      String s = "";
      int idx = 0;
      s = this.getProductVersion();
      idx = s.indexOf(".");
      if (idx != -1) {
        s = s.substring(0, idx);
      }
      this.majorVersion = new Integer(s);
    }
    return this.majorVersion.intValue();
  }

  /* getMajorVersion */

  public final boolean isVersionAtLeast(int major, int minor) {
    /* function isVersionAtLeast */
    String s = "";
    // major
    s += String.valueOf(getMajorVersion());
    s += ".";
    int minorValue;
    // The minor number is the text between the first and second dots. Example: "8.1.7" gives 1,
    // which is cached; "8.1" has no second dot, so minor counts as 0, nothing is cached, and the
    // next call parses again.
    if (this.minorVersion == null) {
      // calc minor
      int idx = 0;
      String version = getProductVersion();
      idx = version.indexOf(".");
      if (idx == -1) {
        minorValue = 0;
      } else {
        version = version.substring(idx + 1);
        idx = version.indexOf(".");
        if (idx == -1) {
          minorValue = 0;
        } else {
          version = version.substring(0, idx);
          this.minorVersion = new Integer(version);
          minorValue = this.minorVersion.intValue();
        }
      }
    } else {
      minorValue = this.minorVersion.intValue();
    }
    s += minorValue;
    int majorValue = getMajorVersion();
    // True when the major is higher, or equal with a minor at least the asked one. Example:
    // version 8.1.7 against 8.0 gives true, against 9.0 false.
    if (majorValue > major || (majorValue == major && minorValue >= minor)) {
      return true;
    }
    return false;
  }

  /* isVersionAtLeast */

  private String getDriverName() {
    /* function getDriverName */
    if (this.driverName == null) {
      // Cached driver name, "" when null or unreadable; the driver name prefix checks throughout
      // the class read it.
      try {
        this.driverName = metaData.getDriverName();
        if (this.driverName == null) {
          this.driverName = "";
        }
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.driverName;
  }

  /* getDriverName */

  private String getUserName() {
    /* function getUserName */
    if (this.userNameCache == null) {
      // Cached user name from the metadata, with the same null and failure handling as
      // getDriverName.
      try {
        this.userNameCache = metaData.getUserName();
        if (this.userNameCache == null) {
          this.userNameCache = "";
        }
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.userNameCache;
  }

  /* getUserName */

  public final boolean isJdbcOdbcBridge() {
    /* function isJdbcOdbcBridge */
    if (odbcBridge == null) {
      // Decided from the class name given to loadDriver, not from metadata, so a call before
      // loadDriver caches false.
      try {
        if (driverClassName.indexOf("sun.jdbc.odbc.JdbcOdbcDriver") !=
            -1) {
          odbcBridge = new Boolean(true);
        } else {
          odbcBridge = new Boolean(false);
        }
      } catch (Exception ex) {
        odbcBridge = new Boolean(false);
        messages.showException(ex);
      }
    }
    return odbcBridge;
  }

  /* isJdbcOdbcBridge */

  public final boolean isSqlServer() {
    /* function isSqlServer */
    if (sqlServer == null) {
      // Every product check follows this pattern: the product name is upper-cased, searched for a
      // fixed substring, and the answer is cached in the matching Boolean field.
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("MICROSOFT SQL SERVER") != -1) {
        sqlServer = new Boolean(true);
      } else {
        sqlServer = new Boolean(false);
      }
    }
    return sqlServer;
  }

  /* isSqlServer */

  public final boolean isOracle() {
    /* function isOracle */
    if (oracle == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("ORACLE") != -1) {
        oracle = new Boolean(true);
      } else {
        oracle = new Boolean(false);
      }
    }
    return oracle;
  }

  /* isOracle */

  public final boolean isMySql() {
    /* function isMySql */
    if (mysql == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("MYSQL") != -1) {
        mysql = new Boolean(true);
      } else {
        mysql = new Boolean(false);
      }
    }
    return mysql;
  }

  /* isMySql */

  private boolean isDaffodil() {
    /* function isDaffodil */
    if (daffodil == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("DAFFODIL") != -1) {
        daffodil = new Boolean(true);
      } else {
        daffodil = new Boolean(false);
      }
    }
    return daffodil;
  }

  /* isDaffodil */

  public final boolean isPostgres() {
    /* function isPostgres */
    if (postgres == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("POSTGRESQL") != -1) {
        postgres = new Boolean(true);
      } else {
        postgres = new Boolean(false);
      }
    }
    return postgres;
  }

  /* isPostgres */

  private boolean isCloudscape() {
    /* function isCloudscape */
    if (cloudscape == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("CLOUDSCAPE") != -1) {
        cloudscape = new Boolean(true);
      } else {
        cloudscape = new Boolean(false);
      }
    }
    return cloudscape;
  }

  /* isCloudscape */

  private boolean isInformix() {
    /* function isInformix */
    if (informix == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("INFORMIX") != -1) {
        informix = new Boolean(true);
      } else {
        informix = new Boolean(false);
      }
    }
    return informix;
  }

  /* isInformix */

  private boolean isIntersystemsCache() {
    /* function isIntersystemsCache */
    if (intersystemsCache == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("INTERSYSTEMS CACHE") != -1) {
        intersystemsCache = new Boolean(true);
      } else {
        intersystemsCache = new Boolean(false);
      }
    }
    return intersystemsCache;
  }

  /* isIntersystemsCache */

  private boolean isExcel() {
    /* function isExcel */
    if (excel == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("EXCEL") != -1) {
        excel = new Boolean(true);
      } else {
        excel = new Boolean(false);
      }
    }
    return excel;
  }

  /* isExcel */

  public final boolean isDbaseOrOther() {
    /* function isDbaseOrOther */
    if (dbase == null) {
      // True when the upper-cased product name contains either DBF or DBASE.
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if ( (s.indexOf("DBF") != -1) || (s.indexOf("DBASE") != -1)) {
        dbase = new Boolean(true);
      } else {
        dbase = new Boolean(false);
      }
    }
    return dbase;
  }

  /* isDbaseOrOther */

  private boolean isAccess() {
    /* function isAccess */
    if (access == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("ACCESS") != -1) {
        access = new Boolean(true);
      } else {
        access = new Boolean(false);
      }
    }
    return access;
  }

  /* isAccess */

  public final boolean isSybase() {
    /* function isSybase */
    if (sybase == null) {
      // False only when none of the three substrings appears; any one of them makes it true.
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if ((s.indexOf("SYBASE SQL") == -1) &&
              (s.indexOf("SQL ANYWHERE") == -1) &&
              (s.indexOf("ADAPTIVE SERVER ANYWHERE") == -1)) {
        sybase = new Boolean(false);
      } else {
        sybase = new Boolean(true);
      }
    }
    return sybase;
  }

  /* isSybase */

  public final boolean isFirebird() {
    /* function isFirebird */
    if (firebird == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("FIREBIRD") != -1) {
        firebird = new Boolean(true);
      } else {
        firebird = new Boolean(false);
      }
    }
    return firebird;
  }

  /* isFirebird */

  private boolean isDerby() {
    /* function isDerby */
    if (derby == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("DERBY") != -1) {
        derby = new Boolean(true);
      } else {
        derby = new Boolean(false);
      }
    }
    return derby;
  }

  /* isDerby */

  public final boolean isPointbase() {
    /* function isPointbase */
    if (pointbase == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("POINTBASE") != -1) {
        pointbase = new Boolean(true);
      } else {
        pointbase = new Boolean(false);
      }
    }
    return pointbase;
  }

  /* isPointbase */

  public final boolean isMckoi() {
    /* function isMckoi */
    if (mckoi == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("MCKOI") != -1) {
        mckoi = new Boolean(true);
      } else {
        mckoi = new Boolean(false);
      }
    }
    return mckoi;
  }

  /* isMckoi */

  public final boolean isHsql() {
    /* function isHsql */
    if (hsql == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("HSQL") != -1) {
        hsql = new Boolean(true);
      } else {
        hsql = new Boolean(false);
      }
    }
    return hsql;
  }

  /* isHsql */

  private boolean isMimer() {
    /* function isMimer */
    if (this.mimer == null) {
      String s = "";
      s = this.getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("MIMER") != -1) {
        mimer = new Boolean(true);
      } else {
        mimer = new Boolean(false);
      }
    }
    return mimer;
  }

  /* isMimer */

  public final boolean isSqlite() {
    /* function isSqlite */
    if (this.sqlite == null) {
      String s = "";
      s = this.getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("SQLITE") != -1) {
        this.sqlite = new Boolean(true);
      } else {
        this.sqlite = new Boolean(false);
      }
    }
    return this.sqlite;
  }

  /* isSqlite */

  public final boolean isDb2() {
    /* function isDb2 */
    if (this.db2 == null) {
      String s = "";
      s = this.getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("DB2") != -1) {
        this.db2 = new Boolean(true);
      } else {
        this.db2 = new Boolean(false);
      }
    }
    return this.db2;
  }

  /* isDb2 */

  private boolean isPervasive() {
    /* function isPervasive */
    if (this.pervasive == null) {
      String s = "";
      s = this.getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("PERVASIVE") != -1) {
        this.pervasive = new Boolean(true);
      } else {
        this.pervasive = new Boolean(false);
      }
    }
    return this.pervasive;
  }

  /* isPervasive */

  public final boolean isQed() {
    /* function isQed */
    if (this.qed == null) {
      String s = "";
      s = this.getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("QED") != -1) {
        qed = new Boolean(true);
      } else {
        qed = new Boolean(false);
      }
    }
    return qed;
  }

  /* isQed */

  public final boolean isLinter() {
    /* function isLinter */
    if (linter == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("LINTER") != -1) {
        linter = new Boolean(true);
      } else {
        linter = new Boolean(false);
      }
    }
    return linter;
  }

  /* isLinter */

  private boolean isSolid() {
    /* function isSolid */
    if (solid == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("SOLID") != -1) {
        solid = new Boolean(true);
      } else {
        solid = new Boolean(false);
      }
    }
    return solid;
  }

  /* isSolid */

  public final boolean isStelsCsv() {
    /* function isStelsCsv */
    if (stelsCsv == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("STELSCSV") != -1) {
        stelsCsv = new Boolean(true);
      } else {
        stelsCsv = new Boolean(false);
      }
    }
    return stelsCsv;
  }

  /* isStelsCsv */

  private boolean isJDataStore() {
    /* function isJDataStore */
    if (jdataStore == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("JDATASTORE") != -1) {
        jdataStore = new Boolean(true);
      } else {
        jdataStore = new Boolean(false);
      }
    }
    return jdataStore;
  }

  /* isJDataStore */

  public final boolean isThinkSql() {
    /* function isThinkSql */
    if (thinksql == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("THINKSQL") != -1) {
        thinksql = new Boolean(true);
      } else {
        thinksql = new Boolean(false);
      }
    }
    return thinksql;
  }

  /* isThinkSql */

  private boolean isParadox() {
    if (paradox == null) {
      String s = "";
      s = getProductName().toUpperCase();
      /* upper-case */
      if (s.indexOf("PARADOX") != -1) {
        paradox = new Boolean(true);
      } else {
        paradox = new Boolean(false);
      }
    }
    return paradox;
  }

  /**
   * Returns the trimmed identifier quote; a null or blank answer becomes a double quote. A failure
   * returns "" without caching, and quoteIdentifier and unquoteIdentifier then return names
   * unchanged.
   */
  public final String getIdentifierQuote() {
    /* function getIdentifierQuote */
    if (identifierQuote == null) {
      try {
        identifierQuote = null;
        if (identifierQuote == null) {
          identifierQuote = metaData.getIdentifierQuoteString();
          if (identifierQuote == null) {
            identifierQuote = "";
          }
          identifierQuote = identifierQuote.trim();
          if ("".equals(identifierQuote)) {
            identifierQuote = "\"";
          }
        }
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return identifierQuote;
  }

  /* getIdentifierQuote */

  public final String getIdentifierSafeChars() {
    /* function getIdentifierSafeChars */
    String sReturn = "";

    // Starts from getExtraNameCharacters and deletes space, newline, quote, bracket, parenthesis,
    // hash, comment and operator characters; the characters that remain are returned.
    sReturn = getExtraNameCharacters();
    sReturn = SwingHelper.replaceAll(sReturn, " ", "");
    sReturn = SwingHelper.replaceAll(sReturn, "\'", "");
    sReturn = SwingHelper.replaceAll(sReturn, "\"", "");
    sReturn = SwingHelper.replaceAll(sReturn, "-", "");
    sReturn = SwingHelper.replaceAll(sReturn, "/", "");
    sReturn = SwingHelper.replaceAll(sReturn, "*", "");
    sReturn = SwingHelper.replaceAll(sReturn, "\n", "");
    sReturn = SwingHelper.replaceAll(sReturn, "(", "");
    sReturn = SwingHelper.replaceAll(sReturn, ")", "");
    sReturn = SwingHelper.replaceAll(sReturn, "#", "");
    sReturn = SwingHelper.replaceAll(sReturn, "[", "");
    sReturn = SwingHelper.replaceAll(sReturn, "]", "");
    sReturn = SwingHelper.replaceAll(sReturn, "*", "");
    sReturn = SwingHelper.replaceAll(sReturn, "/", "");
    sReturn = SwingHelper.replaceAll(sReturn, "+", "");
    sReturn = SwingHelper.replaceAll(sReturn, "-", "");
    sReturn = SwingHelper.replaceAll(sReturn, "=", "");
    sReturn = SwingHelper.replaceAll(sReturn, "<", "");
    sReturn = SwingHelper.replaceAll(sReturn, ">", "");

    return sReturn;
  }

  /* getIdentifierSafeChars */

  private String getExtraNameCharacters() {
    /* function getExtraNameCharacters */
    if (this.extraNameChars == null) {
      // Fetched once; for one driver name prefix the driver's list is replaced by every character
      // from 128 to 255.
      try {
        this.extraNameChars = metaData.getExtraNameCharacters();

        if (this.extraNameChars == null) {
          this.extraNameChars = "";
        }

        if (getDriverName().startsWith("DBF of HXTT")) {
          this.extraNameChars = "";
          for (int i = 128; i < 256; i++) {
            this.extraNameChars += (char) i;
          }
        }
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    // Runs on every call: a space is added when missing and underscores are removed, so
    // formatIdentifier quotes names with a space but not names with an underscore. Example: a
    // driver answer "$#_" becomes "$# ".
    if (this.extraNameChars.indexOf(" ") == -1) {
      this.extraNameChars += " ";
    }
    extraNameChars = SwingHelper.replaceAll(extraNameChars, "_", "");
    return this.extraNameChars;
  }

  /* getExtraNameCharacters */

  private String quoteIdentifier(String sName) {
    /* function quoteIdentifier */
    if (sName == null) {
      // Wraps a name in the identifier quote after stripping the quotes it already has, so it is
      // not quoted twice. Example with a double-quote quote: abc and "abc" both give "abc". Null
      // and "" come back unchanged.
      return sName;
    }
    if ("".equals(sName)) {
      return sName;
    }

    // With no quote character known, which only happens after a failed lookup, names pass through
    // unchanged.
    if (getIdentifierQuote() == null || "".equals(getIdentifierQuote())) {
      return sName;
    }

    sName = unquoteIdentifier(sName);

    if ( (!sName.startsWith(this.getIdentifierQuote())) || (!sName.endsWith(
        this.getIdentifierQuote()))) {
      sName = this.getIdentifierQuote() + sName + this.getIdentifierQuote();
    }

    return sName;
  }

  /* quoteIdentifier */

  public final String formatIdentifier(String sName) {
    /* function formatIdentifier */
    if (sName == null) {
      // Decides whether a name needs quoting. When the driver stores identifiers upper- or
      // lower-case, and the product is neither isInformix nor an isDbaseOrOther product behind the
      // ODBC bridge, every name is quoted. Otherwise isFirebird still quotes every name, and the
      // rest quote only names holding a character from getExtraNameCharacters.
      return sName;
    }
    if ("".equals(sName)) {
      return sName;
    }

    // names are only quoted when needed if the case of stored names is unknown
    if ( !( ( (isDbaseOrOther() ) && (isJdbcOdbcBridge() ) ) || (isInformix())
        || ( (!this.isStoresUpperCaseFlag()) && (!this.isStoresLowerCaseFlag())) ) ) {
      return quoteIdentifier(sName);
    }

    if (isFirebird()) {
      return quoteIdentifier(sName);
    }

    if (getIdentifierQuote() == null || "".equals(getIdentifierQuote())) {
      return sName;
    }

    // Stripped first, so a name that arrived quoted is judged by its bare text.
    sName = unquoteIdentifier(sName);

    if ( (sName.startsWith(this.getIdentifierQuote()))
        && (sName.endsWith(this.getIdentifierQuote()))) {
      return sName;
    }

    boolean quoteThePart = false;

    String str = sName;

    // check for unsafe characters
    String str2 = this.getExtraNameCharacters();
    // Any character of the name found in the extra characters, which include a space, triggers
    // quoting. Example: "order lines" is quoted, "orders" is returned as is.
    for (int i = 0; i < str.length(); i++) {
      String kar = str.substring(i, i + 1);
      if (str2.indexOf(kar) >= 0) {
        quoteThePart = true;
        break;
      }
    }

    // add quote here
    if (quoteThePart) {
      sName = this.getIdentifierQuote() + sName + this.getIdentifierQuote();
    }

    return sName;
  }

  /* formatIdentifier */

  public final String unquoteIdentifier(String sName) {
    /* function unquoteIdentifier */
    if (sName == null) {
      // Cuts at most one character for each check at each end: the connection's quote, then a
      // double quote, then a single quote. Example with a backquote quote: `abc` gives abc. Null
      // and "" come back unchanged.
      return sName;
    }
    if ("".equals(sName)) {
      return sName;
    }

    if (getIdentifierQuote() == null || "".equals(getIdentifierQuote())) {
      return sName;
    }

    if (sName.startsWith(this.getIdentifierQuote())) {
      sName = sName.substring(1, sName.length());
    }
    if (sName.startsWith("\"")) {
      sName = sName.substring(1, sName.length());
    }
    if (sName.startsWith("\'")) {
      sName = sName.substring(1, sName.length());
    }
    if (sName.endsWith(this.getIdentifierQuote())) {
      sName = sName.substring(0, sName.length() - 1);
    }
    if (sName.endsWith("\"")) {
      sName = sName.substring(0, sName.length() - 1);
    }
    if (sName.endsWith("\'")) {
      sName = sName.substring(0, sName.length() - 1);
    }
    return sName;
  }

  /* unquoteIdentifier */

  private String getSqlKeywords() {
    /* function getSqlKeywords */
    if (this.sqlKeywords == null) {
      // Keyword list, fetched once; a failure returns "" without caching.
      try {
        this.sqlKeywords = this.metaData.getSQLKeywords();
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.sqlKeywords;
  }

  /* getSqlKeywords */

  private String getNumericFunctions() {
    /* function getNumericFunctions */
    if (this.numericFunctions == null) {
      // The numeric, string, system and time/date function lists follow the same caching rule as
      // getSqlKeywords.
      try {
        this.numericFunctions = this.metaData.getNumericFunctions();
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.numericFunctions;
  }

  /* getNumericFunctions */

  private String getStringFunctions() {
    /* function getStringFunctions */
    if (this.stringFunctions == null) {
      try {
        this.stringFunctions = this.metaData.getStringFunctions();
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.stringFunctions;
  }

  /* getStringFunctions */

  private String getSystemFunctions() {
    /* function getSystemFunctions */
    if (this.systemFunctions == null) {
      try {
        this.systemFunctions = this.metaData.getSystemFunctions();
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.systemFunctions;
  }

  /* getSystemFunctions */

  private String getTimeDateFunctions() {
    /* function getTimeDateFunctions */
    if (this.timeDateFunctions == null) {
      try {
        this.timeDateFunctions = this.metaData.getTimeDateFunctions();
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return "";
      }
    }
    return this.timeDateFunctions;
  }

  /* getTimeDateFunctions */

  public final ObjectStack getReservedWords() {
    /* function getReservedWords */

    ObjectStack vOut_ = new ObjectStack(50);
    // Collects the static keywords, the driver's comma-separated keywords and system functions,
    // and every type name, then sorts them; the driver lists and type names are upper-cased, and
    // entries are pushed without a duplicate check.
    String[] keys = SqlKeywords.keywords;
    for (int i = 0; i < keys.length; i++) {
      vOut_.push(keys[i]);
    }

    String sqlU = "";
    sqlU = getSqlKeywords();
    sqlU = sqlU.toUpperCase();
    String[] ssKeywords = SwingHelper.splitBy(sqlU, ",");
    for (int i = 0; i < ssKeywords.length; i++) {
      vOut_.push(ssKeywords[i]);
    }

    String funcs = "";
    String funcsU = "";
    funcs = getSystemFunctions();
    funcsU = funcs.toUpperCase();
    ssKeywords = SwingHelper.splitBy(funcsU, ",");

    for (int i = 0; i < ssKeywords.length; i++) {
      vOut_.push(ssKeywords[i]);
    }

    // Type names need type info, so it is loaded here if nothing is cached.
    ensureTypeInfo();
    for (int row = 0; row < this.typeInfoCache.getRowCount2(); row++) {
      String sTypeName = typeInfoCache.getStringValue(row,
          "TYPE_NAME");
      vOut_.push(sTypeName.toUpperCase());
    }

    SwingHelper.sortNodes(vOut_);

    return vOut_;
  }

  /* getReservedWords */

  public final ObjectStack getFunctionNames() {
    /* function getFunctionNames */
    ObjectStack vOut_ = new ObjectStack(50);

    // Function names come from the static list plus the driver's numeric, string and time/date
    // lists, each upper-cased and split at commas; system functions go to getReservedWords
    // instead.
    String[] funcs = SqlKeywords.functions;
    for (int i = 0; i < funcs.length; i++) {
      vOut_.push(funcs[i]);
    }

    String funcs_ = "";
    String funcsU_ = "";
    funcs_ = getNumericFunctions();
    funcsU_ = funcs_.toUpperCase();
    String[] ssKeywords = SwingHelper.splitBy(funcsU_, ",");
    for (int i = 0; i < ssKeywords.length; i++) {
      vOut_.push(ssKeywords[i]);
    }

    String funcs2_ = "";
    String funcs2U_ = "";
    funcs2_ = getStringFunctions();
    funcs2U_ = funcs2_.toUpperCase();
    ssKeywords = SwingHelper.splitBy(funcs2U_, ",");
    for (int i = 0; i < ssKeywords.length; i++) {
      vOut_.push(ssKeywords[i]);
    }

    String funcs4_ = "";
    String funcs4U_ = "";
    funcs4_ = getTimeDateFunctions();
    funcs4U_ = funcs4_.toUpperCase();
    ssKeywords = SwingHelper.splitBy(funcs4U_, ",");
    for (int i = 0; i < ssKeywords.length; i++) {
      vOut_.push(ssKeywords[i]);
    }

    SwingHelper.sortNodes(vOut_);

    return vOut_;
  }

  /* getFunctionNames */

  public static ObjectStack getStandardKeywords() {
    /* function getStandardKeywords */
    ObjectStack vOut_ = new ObjectStack(50);
    // Static operator words only, so it needs no connection.
    String[] keywords = SqlKeywords.operators;
    for (int i = 0; i < keywords.length; i++) {
      vOut_.push(keywords[i]);
    }

    SwingHelper.sortNodes(vOut_);

    return vOut_;
  }

  /* getStandardKeywords */

  public final String getCatalogTerm(boolean bPlural) {
    /* function getCatalogTerm */
    String t = "";
    // Chooses a display word for catalogs. The nested checks map each listed product to Database,
    // Catalog or Directory; products that only appear negated, such as isFirebird or isHsql, fall
    // through to the Catalog default.
    String sCatalog = "Catalog";
    String sDatabase = "Database";
    String sDirectory = "Directory";

    if (isMySql()) {
      t = sDatabase;
    } else if (isPostgres()) {
      t = sDatabase;
    } else if (!isCloudscape()) {
      if (isIntersystemsCache()) {
        t = sDatabase;
      } else if (!isDaffodil()) {
        if (isSqlServer()) {
          t = sDatabase;
        } else if (isOracle()) {
          t = sDatabase;
        } else if (!isFirebird() && !isDerby()) {
          if (isPointbase()) {
            t = sCatalog;
          } else if (!isMimer()) {
            if (isMckoi()) {
              t = sCatalog;
            } else if (!isHsql()) {
              if (isQed()) {
                t = sCatalog;
              } else if (!isLinter() && !isSolid() && !isStelsCsv() && !isJDataStore()) {
                if (isThinkSql()) {
                  t = sCatalog;
                } else if (isAccess()) {
                  t = sDatabase;
                } else if (isDbaseOrOther()) {
                  t = sDirectory;
                } else if (!isExcel()) {
                  if (isParadox()) {
                    t = sDirectory;
                  } else {
                    // ask the driver
                    String sReturn = null;
                    // Only unlisted products reach the driver: its term counts as Database when it
                    // starts with DATABASE in any case. Example: "database" gives Database;
                    // "catalog", null or a failing call give Catalog.
                    try {
                      sReturn = metaData.getCatalogTerm();
                    } catch (java.sql.SQLException ex) {
                      // will be thrown if getCatalogTerm() not supported
                    }
                    if (sReturn == null) {
                      sReturn = "";
                    }
                    if (sReturn.toUpperCase().indexOf("DATABASE") == 0) {
                      t = sDatabase;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    if ("".equals(t)) {
      t = sCatalog;
    }
    return t;
  }

  /* getCatalogTerm */

  public final String getSchemaTerm(boolean bPlural) {
    /* function getSchemaTerm */
    String t = "";
    // Display word for schemas: isSqlServer and isOracle use Owner, several products use Schema,
    // and products excluded at the top or negated below also end at the Schema default.
    String sSchema = "Schema";
    String sOwner = "Owner";

    if (!isMySql() && !isPostgres() && !isCloudscape() && !isIntersystemsCache() && !isDaffodil()) {
      if (isSqlServer()) {
        t = sOwner;
      } else if (isOracle()) {
        t = sOwner;
      } else if (!isFirebird() && !isDerby()) {
        if (isPointbase()) {
          t = sSchema;
        } else if (!isMimer()) {
          if (isMckoi()) {
            t = sSchema;
          } else if (!isHsql()) {
            if (isQed()) {
              t = sSchema;
            } else if (!isLinter() && !isSolid() && !isStelsCsv() && !isJDataStore()) {
              if (isThinkSql()) {
                t = sSchema;
              } else if (!isAccess() && !isDbaseOrOther() && !isExcel()) {
                // ask the driver
                String sReturn = null;
                // For the remaining products the driver's term is used only when it starts with
                // OWNER in any case; anything else, null or a failure included, keeps Schema.
                try {
                  sReturn = metaData.getSchemaTerm();
                } catch (java.sql.SQLException ex) {
                  // will be thrown if getSchemaTerm() not supported
                }
                if (sReturn == null) {
                  sReturn = "";
                }
                if (sReturn.toUpperCase().indexOf("OWNER") == 0) {
                  t = sOwner;
                }
              }
            }
          }
        }
      }
    }

    if ("".equals(t)) {
      t = sSchema;
    }
    return t;
  }

  /* getSchemaTerm */

  public final boolean supportsCatalogsInDml() {
    /* function supportsCatalogsInDml */
    if (catalogsInDml == null) {
      // Cached driver answer; a failure returns false without caching. The next three methods
      // apply the same rule to catalogs in table definitions and to schemas.
      try {
        catalogsInDml = new Boolean(this.metaData.supportsCatalogsInDataManipulation());
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return false;
      }
    }
    return catalogsInDml;
  }

  /* supportsCatalogsInDml */

  private boolean supportsCatalogsInDdl() {
    /* function supportsCatalogsInDdl */
    if (catalogsInDdl == null) {
      try {
        catalogsInDdl = new Boolean(this.metaData.
                                    supportsCatalogsInTableDefinitions());
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return false;
      }
    }
    return catalogsInDdl;
  }

  /* supportsCatalogsInDdl */

  public final boolean supportsSchemasInDml() {
    /* function supportsSchemasInDml */
    if (schemasInDml == null) {
      try {
        schemasInDml = new Boolean(this.metaData.
                                   supportsSchemasInDataManipulation());
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return false;
      }
    }
    return schemasInDml;
  }

  /* supportsSchemasInDml */

  public final boolean supportsSchemasInDdl() {
    /* function supportsSchemasInDdl */
    if (schemasInDdl == null) {
      try {
        schemasInDdl = new Boolean(this.metaData.
                                   supportsSchemasInTableDefinitions());
      } catch (Exception ex) {
        SwingHelper.logException(ex);
        return false;
      }
    }
    return schemasInDdl;
  }

  /* supportsSchemasInDdl */

  public final boolean supportsHashLiterals() {
    /* function supportsHashLiterals */
    if (hashLiterals == null) {
      // False for isAccess and isSqlServer; otherwise false as soon as any type's LITERAL_PREFIX
      // or LITERAL_SUFFIX contains '#', else true. Reading the prefixes needs type info, which
      // ensureTypeInfo loads.
      if (isAccess() || isSqlServer()) {
        hashLiterals = new Boolean(false);
      } else {
        hashLiterals = new Boolean(true);
        this.ensureTypeInfo();
        for (int row = 0; row < this.typeInfoCache.getRowCount2(); row++) {
          String prefix = typeInfoCache.getStringValue(row,"LITERAL_PREFIX");
          String suffix = typeInfoCache.getStringValue(row,"LITERAL_SUFFIX");
          if (prefix != null && prefix.indexOf("#") != -1) {
            hashLiterals = new Boolean(false);
            break;
          }
          if (suffix != null && suffix.indexOf("#") != -1) {
            hashLiterals = new Boolean(false);
            break;
          }
        }
      }
    }

    return hashLiterals;
  }

  /* supportsHashLiterals */

  public static boolean isEnabled() {
    /* function isEnabled */
    return (true);
  }

  /* isEnabled */

  // No driver is singled out for these three; they keep the default behaviour. This one reads no
  // connection state, so the grids of a data set without a connection can ask it as well.
  public static boolean nullsAlwaysAllowed() {
    /* function nullsAlwaysAllowed */
    // false: the nullability of the column metadata is respected.
    return (false);
  }

  /* nullsAlwaysAllowed */

  public final boolean isLabelFallback() {
    /* function isLabelFallback */
    // false: a column label does not replace a column name.
    return (false);
  }

  /* isLabelFallback */

  public final boolean isBinaryDisabled() {
    /* function isBinaryDisabled */
    // false: text columns of a store with a source encoding are read as bytes.
    return (false);
  }

  /* isBinaryDisabled */

  public final boolean isNotExcel() {
    /* function isNotExcel */
    if (notExcel == null) {
      // Cached inverse of isExcel.
      if (isExcel()) {
        notExcel = new Boolean(false);
      } else {
        notExcel = new Boolean(true);
      }
    }
    return notExcel;
  }

  /* isNotExcel */

  public final boolean isStandardDialect() {
    /* function isStandardDialect */
    if (standardDialect == null) {
      // False for isAccess, isDbaseOrOther, isExcel and isParadox; getIndexInfo merges primary
      // keys into index results only when this is true.
      if (isAccess() || (isDbaseOrOther() ) ||
          (this.isExcel() ) || (this.isParadox() ) ) {
        standardDialect = new Boolean(false);
      } else {
        standardDialect = new Boolean(true);
      }
    }

    return standardDialect;
  }

  /* isStandardDialect */

  public final boolean hasQualifiedNames() {
    /* function hasQualifiedNames */
    if (qualifiedNames == null) {
      // True for isSqlServer, isQed, isThinkSql and isHsql; cached on first call.
      if (isSqlServer() ||
          this.isQed() ||
          this.isThinkSql() ||
          this.isHsql() ) {
        qualifiedNames = new Boolean(true);
      } else {
        qualifiedNames = new Boolean(false);
      }
    }
    return qualifiedNames;
  }

  /* hasQualifiedNames */

  public final boolean isMsSqlDialect() {
    /* function isMsSqlDialect */
    if (msSqlDialect == null) {
      // Same answer as isSqlServer, cached in its own field.
      if (isSqlServer()) {
        msSqlDialect = new Boolean(true);
      } else {
        msSqlDialect = new Boolean(false);
      }
    }
    return msSqlDialect;
  }

  /* isMsSqlDialect */

  public final boolean isBracketQuoted() {
    /* function isBracketQuoted */
    if (bracketQuoted == null) {
      // True for isSqlServer and isFirebird; cached on first call.
      if (isSqlServer() ||
          isFirebird() ) {
        bracketQuoted = new Boolean(true);
      } else {
        bracketQuoted = new Boolean(false);
      }
    }
    return bracketQuoted;
  }

  /* isBracketQuoted */

  public final String getQualifiedName(String catalog, String schema, String table) {
    /* function getQualifiedName */
    String currentCatalog = getCatalogName(false);
    String sResult = "";
    String sCurrent = formatIdentifier(currentCatalog);
    String sCatalog = formatIdentifier(catalog);
    String sSchema = formatIdentifier(schema);
    String sTable = formatIdentifier(table);
    // the catalog is only added if it is not the current one
    if (supportsCatalogsInDml() && sCatalog != null && !"".equals(sCatalog) && !sCatalog.equals(sCurrent)) {
      sResult = sResult + sCatalog + ".";
    }
    // An empty schema after a written catalog still adds its dot. Example: current catalog shop,
    // catalog sales, schema "" and table orders give sales..orders when formatIdentifier leaves
    // the names unquoted.
    if (supportsSchemasInDml() && (sSchema != null && !"".equals(sSchema) || !"".equals(sResult))) {
      sResult = sResult + (sSchema == null ? "" : sSchema) + ".";
    }
    return sResult + sTable;
  }

  /* getQualifiedName */

  public static int countSqlStatements(String sql) {
    /* function countSqlStatements */
    String sqlU = sql.toUpperCase();
    // Adds SwingHelper.countOccurrences for SELECT, INSERT, UPDATE, DELETE, CREATE and ALTER in
    // the upper-cased text to a base of 1, so the count starts at 1 before any keyword is found.
    int count = 1 + SwingHelper.countOccurrences(sqlU, "SELECT", 0, sqlU.length() - 1);
    count += SwingHelper.countOccurrences(sqlU, "INSERT", 0, sqlU.length() - 1);
    count += SwingHelper.countOccurrences(sqlU, "UPDATE", 0, sqlU.length() - 1);
    count += SwingHelper.countOccurrences(sqlU, "DELETE", 0, sqlU.length() - 1);
    count += SwingHelper.countOccurrences(sqlU, "CREATE", 0, sqlU.length() - 1);
    count += SwingHelper.countOccurrences(sqlU, "ALTER", 0, sqlU.length() - 1);
    return count;
  }

  /* countSqlStatements */

  private static <T extends Throwable> RuntimeException rethrowUnchecked( Throwable throwable ) throws T {
    // The cast to T is unchecked and erased, so the original Throwable is thrown as is; at a call
    // written as throw rethrowUnchecked(...), T is inferred as an unchecked type, so the checked
    // exception needs no declaration.
    throw (T)throwable;
  }

  public final void close()
            throws SQLException {/* function Disconnect */
    // Closes the connection when one is set; the field keeps its reference afterwards, and JDBC
    // treats closing an already closed Connection as a no-op.
    if (connection != null) {
      for (int i = 0; i < this.messages.app.createList().size(); i++) {
        this.messages.app.createList().getAt(i);
        MainFrame.isDebug();
      }
      connection.close();
    }
  }

}

/* class MetadataConnection */
