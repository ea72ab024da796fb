package unnamed;

import app.ui.SqlRowSet;

public final class RegistrationPlugin extends ConcordanceResults {
   SqlRowSet indexStore;
   private String refType;
   private String refSourceDictType;
   private Boolean alwaysDecompose;

   public RegistrationPlugin(String moduleKey) {
      this.moduleKey = moduleKey;
      this.wordTable = new SqlRowSet();
      this.wordTable.open(this.moduleKey, 0L);
      // each table starts where the previous one ends
      this.dataTable = new SqlRowSet();
      this.dataTable.open(this.moduleKey, this.wordTable.owner.info.size);
      this.wordIdColumn = this.dataTable.indexOf("WORDIDS");
      if(this.wordIdColumn == -1) {
         this.wordIdColumn = this.dataTable.indexOf("WORDIDS2");
      }

      this.rowIdTable = new SqlRowSet();
      this.rowIdTable.open(this.moduleKey, this.dataTable.owner.info.size);
      this.indexStore = new SqlRowSet();
      this.indexStore.open(this.moduleKey, this.rowIdTable.owner.info.size);
      this.resolveColumns();
   }

   @Override
   public final void close() {
      super.close();
      if(this.indexStore != null) {
         this.indexStore.owner.close();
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
      return this.getRefType();
   }
}
