package app.ui;

/** Requests garbage collection a given number of times,
 * pausing half a second between requests. */
public final class GcThread extends Thread {

   private int gcCount;

   public GcThread(int garbage_collection_count) {
      gcCount = garbage_collection_count;
   }

   public final void run() {
      setPriority(Thread.MIN_PRIORITY);
      // Runs gcCount requests; zero or a negative count means none. An interrupt ends only the
      // current pause.
      for (int i = 1; i <= gcCount; i++) {
         System.gc();
         try {
            sleep(500);
         } catch (InterruptedException e) {
         }
      }
      setPriority(Thread.MIN_PRIORITY);
   }
}
