/*
 * Holds one setting's in-memory state and builds the property-store keys the binder uses for it. A
 * multi-valued entry with path P keeps its code list under PS, its last-used code under
 * PS_LAST_USED and each value under P plus its code, e.g. FINDWHAT002. Every ancestor's code and
 * current code prefix the path, so changing a parent's currentCode moves all of a child's keys.
 */
package app.ui;

import javax.swing.JComponent;

/**
 * One named setting. Multi-valued entries keep a list of coded values, and currentCode holds the
 * current value's code.
 */
public final class CodeEntry {
   public String code;
   public String currentCode;
   private String lastUsedKey;
   private String suffix;
   public boolean modified;
   public boolean multiValued;
   public boolean sorted;
   public boolean reversed;
   public int maxCount;
   public boolean disabled;
   public boolean readOnly;
   public CodeEntry parent;
   public JComponent component;
   public boolean active;
   public int codeWidth;
   private String value;
   private CodeComponentBinder owner;

   /**
    * Defaults: multi-valued, sorted, codes three characters wide, and maxCount -1, which leaves
    * history trimming off.
    */
   public CodeEntry(CodeComponentBinder owner, String code, boolean flag) {
      this.owner = owner;
      this.maxCount = -1;
      this.codeWidth = 3;
      this.code = code;
      this.multiValued = true;
      this.sorted = true;
      this.reversed = false;
      this.disabled = false;
      this.readOnly = false;
      this.active = false;
      this.currentCode = "";
      this.value = "";
      this.parent = null;
      this.modified = false;
   }

   public final String getValue() {
      return this.value;
   }

   public final String getStoredValue(boolean flag) {
      return this.value;
   }

   /**
    * Null becomes "". A null currentCode, or any single-valued entry, keeps the old currentCode.
    */
   public final void update(String currentCode, String value) {
      if (value == null) {
         value = "";
      }

      if (this.multiValued && currentCode != null) {
         this.currentCode = currentCode;
      }

      this.value = value;
   }

   public final String getCurrentValueKey() {
      return this.appendToPath(this.currentCode);
   }

   public final String appendToPath(String text) {
      return this.getPath() + text;
   }

   /**
    * Each ancestor adds its code and currentCode in front: child "X" under "FINDWHERE" with
    * currentCode "002" gives "FINDWHERE002X".
    */
   public final String getPath() {
      String path = this.code;

      for(CodeEntry node = this; node.parent != null; path = node.code + node.currentCode + path) {
         node = node.parent;
      }

      return path;
   }

   /**
    * The S_LAST_USED suffix is filled in lazily, and the key is rebuilt from getPath on every
    * call, so it follows the parent's current code.
    */
   public final String getLastUsedKey() {
      if (this.lastUsedKey == null) {
         this.lastUsedKey = "S_LAST_USED";
      }

      return this.getPath() + this.lastUsedKey;
   }

   /**
    * Path plus S, e.g. FINDWHATS, the key that holds the comma-separated code list.
    */
   public final String getValuesKey() {
      return this.appendSuffix(this.getPath());
   }

   public final String appendSuffix(String text) {
      if (this.suffix == null) {
         this.suffix = "S";
      }

      return text + this.suffix;
   }

   @Override
   public final String toString() {
      String result = "treeName:" + this.owner.treeName + "  codeStr:" + this.code + " (" + this.currentCode + ")  more:" + this.multiValued + "  valueStr:" + this.value + "   pathString():" + this.getPath();
      if (this.component != null) {
         // Reading the component may throw for unsupported types; that failure is swallowed so
         // printing still works.
         try {
            result = result + "    getComponentValue:" + CodeComponentBinder.getComponentValue(this);
         } catch (Exception e) {
         }
      }

      return result;
   }
}
