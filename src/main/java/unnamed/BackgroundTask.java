package unnamed;

import app.ui.SwingHelper;

/**
 * Runnable holding a player, a passage mark and a verse. Any exception thrown inside run is shown
 * through SwingHelper.
 */
final class BackgroundTask implements Runnable {
    private VerseAudioPlayer player;
    private final PassageMark passageMark;
    private final Version verse;

    BackgroundTask(VerseAudioPlayer player, PassageMark passageMark, Version verse) {
        this.player = player;
        this.passageMark = passageMark;
        this.verse = verse;
    }

    public final void run() {
        try {
            VerseAudioPlayer first = this.player;
            VerseAudioPlayer second = this.player;
            VerseAudioPlayer third = this.player;
        } catch (Exception ex) {
            SwingHelper.instance.showException(ex);
        }
    }
}
