/*
 * Opens four row sets stored one after another in the module's file and reads reference settings
 * from module properties on demand, so the constructor must open the tables in this order. Each
 * property getter caches its first lookup; refType is looked up again while it stays null, whereas
 * the other two fall back to an empty string or false.
 */
package unnamed;

import app.ui.SqlRowSet;

public final class RegistrationPlugin extends ConcordanceResults {
   SqlRowSet indexStore;
   private String refType;
   private String refSourceDictType;
   private Boolean alwaysDecompose;

   public RegistrationPlugin(String moduleKey) {
      this.displayName = moduleKey;
      this.wordTable = new SqlRowSet();
      this.wordTable.openFile(this.displayName, 0L);
      // each table starts where the previous one ends
      this.dataTable = new SqlRowSet();
      this.dataTable.openFile(this.displayName, this.wordTable.backingFile.state.nextStoreOffset);
      this.wordIdColumn = this.dataTable.indexOfColumn("WORDIDS");
      // WORDIDS2 is used only when WORDIDS is absent; if both are missing the column index stays
      // -1.
      if(this.wordIdColumn == -1) {
         this.wordIdColumn = this.dataTable.indexOfColumn("WORDIDS2");
      }

      this.rowIdTable = new SqlRowSet();
      this.rowIdTable.openFile(this.displayName, this.dataTable.backingFile.state.nextStoreOffset);
      this.indexStore = new SqlRowSet();
      this.indexStore.openFile(this.displayName, this.rowIdTable.backingFile.state.nextStoreOffset);
      this.resolveColumns();
   }

   @Override
   public final void close() {
      super.close();
      // The index store is opened only by this class, so its file is closed here after
      // super.close.
      if(this.indexStore != null) {
         this.indexStore.backingFile.close();
      }

   }

   public final String getRefType() {
      if(this.refType == null) {
         this.refType = (String)this.getProperty("REF_TYPE");
      }

      return this.refType;
   }

   public final String getRefSourceDictType() {
      if(this.refSourceDictType == null) {
         this.refSourceDictType = (String)this.getProperty("REF_SOURCE_DICT_TYPE");
      }

      if(this.refSourceDictType == null) {
         this.refSourceDictType = "";
      }

      return this.refSourceDictType;
   }

   public final boolean isAlwaysDecompose() {
      if(this.alwaysDecompose == null) {
         this.alwaysDecompose = (Boolean)this.getProperty("REF_ALWAYS_DECOMPOSE");
      }

      if(this.alwaysDecompose == null) {
         this.alwaysDecompose = new Boolean(false);
      }

      return this.alwaysDecompose.booleanValue();
   }

   @Override
   public final String getModuleKey() {
      // The module key is the REF_TYPE property, not the name passed to the constructor.
      return this.getRefType();
   }
}
