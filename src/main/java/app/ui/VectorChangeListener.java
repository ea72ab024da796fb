/*
 * Callbacks that ObservableVector fires after each matching change.
 */
package app.ui;

public interface VectorChangeListener {
   void onElementSet(int index);
   void onElementRemoved(int index);
   void onElementInserted(int index);
   void onElementAdded();
   void onAllRemoved();
}
