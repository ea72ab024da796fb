package app.ui;

import java.util.HashSet;

/*
 * HashSet with intersect, union and difference operations. The difference
 * holds the elements of the parent set missing from this set.
*/
public final class ScopedSet extends HashSet
{
   private ScopedSet parent = null;

   /**
    * The result keeps this set's parent, so difference() on it compares against the same parent.
    */
   public ScopedSet intersect(ScopedSet subMap)
   {
      ScopedSet intersection = new ScopedSet();
      intersection.parent = this.parent;

      for(Object key: this) if(subMap.contains(key)) intersection.add(key);

      return intersection;
   }

   public ScopedSet union(ScopedSet subMap)
   {
      ScopedSet union = new ScopedSet();
      union.parent = this.parent;

      for(Object key: this) union.add(key);
      for(Object key: subMap) union.add(key);

      return union;
   }

   /**
    * A null parent is treated as an empty set.
    */
   public ScopedSet difference()
   {
      ScopedSet difference = new ScopedSet();
      difference.parent = this.parent;

      if(parent != null) for(Object key: parent) if(!this.contains(key)) difference.add(key);

      return difference;
   }
}
