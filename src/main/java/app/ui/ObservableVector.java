/*
 * A Vector that tells each registered VectorChangeListener about changes made through its five
 * overridden mutators. Each override applies the change through the superclass first, then
 * notifies listeners in registration order. It does this while still holding the vector's lock, so
 * listeners see the updated contents.
 */
package app.ui;

import java.util.Vector;

public final class ObservableVector extends Vector {

   /**
    * A listener added twice is notified twice, because addListener does not check for duplicates.
    */
   private ObjectStack listeners = new ObjectStack();

   public ObservableVector() {
   }

   public final void addListener(VectorChangeListener listener) {
      listeners.add(listener);
   }

   public final synchronized void setElementAt(Object elem, int index) {
      super.setElementAt(elem, index);
      for (int i = 0; i < listeners.size(); i++) {
         ((VectorChangeListener)listeners.getAt(i)).onElementSet(index);
      }
   }

   public final synchronized void removeElementAt(int index) {
      super.removeElementAt(index);
      for (int i = 0; i < listeners.size(); i++) {
         ((VectorChangeListener)listeners.getAt(i)).onElementRemoved(index);
      }
   }

   public final synchronized void insertElementAt(Object elem, int index) {
      super.insertElementAt(elem, index);
      for (int i = 0; i < listeners.size(); i++) {
         ((VectorChangeListener)listeners.getAt(i)).onElementInserted(index);
      }
   }

   public final synchronized void addElement(Object elem) {
      super.addElement(elem);
      for (int i = 0; i < listeners.size(); i++) {
         ((VectorChangeListener)listeners.getAt(i)).onElementAdded();
      }
   }

   public final synchronized void removeAllElements() {
      // onAllRemoved fires even when the vector was already empty.
      super.removeAllElements();
      for (int i = 0; i < listeners.size(); i++) {
         ((VectorChangeListener)listeners.getAt(i)).onAllRemoved();
      }
   }
}
