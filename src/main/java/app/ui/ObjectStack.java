package app.ui;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * Stack operations treat the last element as the top.
 */
public final class ObjectStack extends ArrayList {

   private ObjectStack(int initialCapacity, byte b) {
      super(initialCapacity);
   }

   public ObjectStack(int initialCapacity) {
      this(initialCapacity, (byte)0);
   }

   public ObjectStack() {     // default constructor
      this(10);
   }

   /** useful calling super.get()  */
   public final Object getAt(int index) {
      return get(index);
   }

   /** useful calling super.set()  */
   public final void setAt(Object  newElem, int index) {
      set(index, newElem);
   }

   /** useful calling super.remove  */
   public final void removeAt(int index) {
      remove(index);
   }

   /** calls super.add(index, newElem) */
   public final void insertAt(Object  newElem, int index) {
      // The element comes first and the index second, the reverse of add(int, Object).
      add(index, newElem);
   }

   public final void push(Object newElem) {
      add(newElem);
   }

   /** Like push, but returns this list so that calls can be chained. */
   public final ObjectStack pushChain(Object newElem) {
      add(newElem);
      return this;
   }

   /** returns true, if the object was present in the list */
   public final boolean remove(Object obj) {
      // Removes only the first element that equals obj.
      int index = indexOf(obj);
      if (index != -1) {
         // The int argument calls remove(int), not this method.
         remove(index);
         return true;
      }
      return false;
   }

   public final void clearAll() {
      clear();
   }

   /** References a stack. Saves the aValue to the end of the stack and
   * returns the aValue. */
   public final Object pushValue(Object aValue) {
      // Returns the argument so the push can be used inside an expression.
      add(aValue);
      return aValue;
   }

   /** References a stack. Removes and returns the aValue at the end of the stack. */
   public final synchronized Object pop() {
      // peek throws EmptyStackException on an empty stack, so pop never reaches the removal.
      Object elem = peek();
      remove(size() - 1);
      return elem;
   }

   /** References a stack. Returns the aValue at the end of the stack, but does not remove it. */
   public final synchronized Object peek() {
      int  size = size();
      if (size == 0) {
         throw new EmptyStackException();
      }
      return get(size - 1);
   }

   /** References a stack. Tests whether or not the stack is empty
   returns true if the stack is empty; otherwise, returns false. */
   public final boolean empty() {
      if (size() == 0) {
         return true;
      }
      return false;
   }

}
