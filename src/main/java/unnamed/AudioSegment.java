package unnamed;

/**
 * One mark of Mp3ExportFrame: the encoded byte position and its time in milliseconds from which
 * playback can restart, and the time at which the mark was set.
 */
public final class AudioSegment {
    int startIndex;
    long startMillis;
    long endMillis;

    public AudioSegment() {
    }

    public AudioSegment(int startIndex, long startMillis, long endMillis) {
        this.startIndex = startIndex;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public final String toString() {
        return startIndex + ":" + startMillis + ":" + endMillis;
    }
}
