package unnamed;

import app.ui.SwingHelper;

/**
 * Runnable holding a player, the task settings and a callback. Any exception thrown inside run is
 * shown through SwingHelper.
 */
final class BackgroundTask implements Runnable {
    private VerseAudioPlayer reader;
    private final PassageMark settings;
    private final Version callback;

    BackgroundTask(VerseAudioPlayer reader, PassageMark originalTask, Version callback) {
        this.reader = reader;
        this.settings = originalTask;
        this.callback = callback;
    }

    public final void run() {
        try {
            VerseAudioPlayer first = this.reader;
            VerseAudioPlayer second = this.reader;
            VerseAudioPlayer third = this.reader;
        } catch (Exception ex) {
            SwingHelper.instance.showException(ex);
        }
    }
}
