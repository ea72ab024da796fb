/*
 * Runnable that recomputes the owner panel's tab height through adjustTabHeight(false).
 */
package unnamed;

final class RefreshRunnable implements Runnable {
    private DictionaryPanel owner;

    RefreshRunnable(DictionaryPanel dp) {
        owner = dp;
    }

    public final void run() {
        owner.adjustTabHeight(false);
    }
}
