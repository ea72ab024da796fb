/*
 * Queued with invokeLater, it calls safePreferenceChanged again once on the event dispatch thread.
 */
package unnamed;

/** Relayout the view */
final class RelayoutTask implements Runnable {

    private HtmlImageView view;

    RelayoutTask(HtmlImageView view) {
        this.view = view;
    }

    public final void run() {
        view.safePreferenceChanged();
    }
}
