/*
 * Holds a start and an end index, both -1 until set.
 */
package unnamed;

public final class IndexPair
{
    int start = -1;
    int end = -1;

    IndexPair()
    {
    }

    IndexPair(int start, int end)
    {
        this.start = start;
        this.end = end;
    }
}
