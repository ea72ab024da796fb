/*
 * Callback that EntryDialog invokes with the saved item's id after its transaction commits.
 */
package unnamed;

public interface SaveListener {

   public abstract void onCategorySaved(int itemId);

}
