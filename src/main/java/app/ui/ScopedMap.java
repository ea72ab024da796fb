/*
 * Builds new maps from key-based set operations. Each result copies this map's parent link, and no
 * operation changes its inputs.
 */
package app.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * HashMap with intersect, union and difference operations. The difference
 * holds the entries of the parent map whose keys are missing from this map.
*/
public final class ScopedMap extends HashMap
{
   /**
    * The map that difference compares against; it must be non-null before difference is called.
    */
   public ScopedMap parent = null;

   /**
    * Keeps this map's entries whose keys also occur in subMap, with this map's values.
    */
   public ScopedMap intersect(ScopedMap subMap)
   {
      ScopedMap intersection = new ScopedMap();
      intersection.parent = this.parent;

      Iterator i = this.entrySet().iterator();
      Object key;
      while(i.hasNext())
      {
         Map.Entry entry = (Map.Entry)i.next();
         key = entry.getKey();

         if(subMap.containsKey(key)) intersection.put(key, entry.getValue());
      }

      return intersection;
   }

   /**
    * subMap is copied second, so on a shared key its value wins: {a=1} union {a=2} gives {a=2}.
    */
   public ScopedMap union(ScopedMap subMap)
   {
      ScopedMap union = new ScopedMap();
      union.parent = this.parent;

      Iterator i = this.entrySet().iterator();
      Map.Entry entry;
      while(i.hasNext())
      {
         entry = (Map.Entry)i.next();
         union.put(entry.getKey(), entry.getValue());
      }

      Iterator j = subMap.entrySet().iterator();
      while(j.hasNext())
      {
         entry = (Map.Entry)j.next();
         union.put(entry.getKey(), entry.getValue());
      }

      return union;
   }

   public ScopedMap difference()
   {
      ScopedMap difference = new ScopedMap();
      difference.parent = this.parent;

      Iterator i = this.parent.entrySet().iterator();
      Object key; 
      while(i.hasNext())
      {
         Map.Entry entry = (Map.Entry)i.next();
         key = entry.getKey();
         if(!this.containsKey(key)) difference.put(key, entry.getValue());
      }

      return difference;
   }
}
