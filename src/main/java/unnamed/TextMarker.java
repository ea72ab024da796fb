package unnamed;

/**
 * One marked span. When startPos and endPos are both -1, TextSpanIndex applies the marker to every
 * character. endPos is inclusive.
 */
public final class TextMarker
{
    String text = null;
    int kind = 0;
    int startOffset = -1;

    int startPos = -1; // character index of the start of the span
    int endPos = -1;   // character index of the end of the span
    int flags = 0;
    String value = null;
    int startIndex = -1;
    int endIndex = -1;
    int tagIndex = -1;

    public TextMarker(String text, int kind, int startOffset, int startPos, int endPos, int flags, String value)
    {
        this.text = text;
        this.kind = kind;
        this.startOffset = startOffset;
        this.startPos = startPos;
        this.endPos = endPos;
        this.flags = flags;
        this.value = value;
    }    
}
