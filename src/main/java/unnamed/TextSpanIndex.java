/*
 * Splits a piece of text into runs of consecutive characters covered by exactly the same
 * TextMarker objects. The constructor first lists, for each character, the markers whose inclusive
 * absolute range startPos..endPos overlaps it; offset is the absolute position of the text's first
 * character. It then walks the characters, extending the current run while the list matches the
 * previous character's and starting a new run otherwise. Runs end up in words, and their marker
 * lists sit at the same indexes in wordSpans.
 */
package unnamed;

public final class TextSpanIndex
{
    private char[] chars;
    private app.ui.ObjectStack[] spanLists;
    public app.ui.ObjectStack words = null;
    public app.ui.ObjectStack wordSpans = null;

    public TextSpanIndex(String text, int offset, app.ui.ObjectStack spans)
    {
        int n = text.length();
        chars = new char[n];
        spanLists = new app.ui.ObjectStack[n];
        for (int i = 0; i < n; i++)
        {
            chars[i] = text.charAt(i);
            spanLists[i] = null;
        }
        // endOffset is one past the last character, so clipping an end to it can make end equal
        // chars.length, which the break below skips.
        int endOffset = offset + text.length();
        n = spans.size();
        for (int i = 0; i < n; i++)
        {
            TextMarker tm = (TextMarker) spans.get(i);
            int tmStartOffset = tm.startPos;
            int tmEndOffset = tm.endPos;

            if (tmStartOffset < offset) tmStartOffset = offset;
            if (tmEndOffset > endOffset) tmEndOffset = endOffset;

            // Example: text "abc" at offset 10 and a marker 11..20 clip to 11..13, giving j from 1
            // to 3; index 3 breaks, so only 'b' and 'c' get the marker. A -1..-1 marker lands in
            // the else branch, because clipping raises its start to offset while its end stays -1.
            // Any other marker with an empty clipped range is dropped.
            if (tmStartOffset <= tmEndOffset)
            {
                int start = tmStartOffset - offset;
                int end = tmEndOffset - offset;

                for (int j = start; j <= end; j++)
                {
                    if (j >= chars.length)
                    {
                        break;
                    }

                    app.ui.ObjectStack list = spanLists[j];
                    if (list == null)
                    {
                        list = new app.ui.ObjectStack(3);
                        spanLists[j] = list;
                    }

                    // Markers are appended in the order of spans, so characters covered by the
                    // same markers hold them in the same order, which the comparison below relies
                    // on.
                    list.add(tm);
                }
            } else if ((tm.startPos == -1) && (tm.endPos == -1))
            {
                // if tm.endPos==-1 and tm.startPos==-1 then it affects all text
                for (int j = 0; j < chars.length; j++)
                {
                    app.ui.ObjectStack list = spanLists[j];
                    if (list == null)
                    {
                        list = new app.ui.ObjectStack(3);
                        spanLists[j] = list;
                    }

                    list.add(tm);
                }
            }
        }

        words = new app.ui.ObjectStack(3);
        wordSpans = new app.ui.ObjectStack(3);
        for (int i = 0; i < chars.length; i++)
        {
            if (i == 0)
            {
                words.add("" + chars[i]);
                app.ui.ObjectStack list = spanLists[i];
                // A character with no markers gets an empty list, so every entry of words has a
                // non-null list in wordSpans.
                if (list == null) list = new app.ui.ObjectStack(1);
                wordSpans.add(list);
            } else
            {
                boolean equals = false;

                app.ui.ObjectStack list1 = spanLists[i - 1];
                app.ui.ObjectStack list2 = spanLists[i];
                // Lists are created only when a marker is added, so equal sizes with list2
                // non-null mean list1 is non-null too, and two null lists count as equal.
                if ((list1 == null ? 0 : list1.size()) == (list2 == null ? 0 : list2.size()))
                {
                    equals = true;
                    if (list2 != null)
                    {
                        for (int j = 0; j < list2.size(); j++)
                        {
                            Object o1 = list1.get(j);
                            Object o2 = list2.get(j);
                            if (o1 != o2)
                            {
                                equals = false;
                                break;
                            }
                        }
                    }
                }

                // Example: "ab" with a marker on 'a' only gives the words "a" and "b"; with no
                // markers at all, the whole text becomes one word.
                if (equals)
                {
                    // append char to the last word (which is being formed)
                    String t = (String) words.get(words.size() - 1);
                    t += chars[i];
                    
                    words.set(words.size() - 1, t);
                } else
                {
                    // start a new word (since tags changed)
                    words.add("" + chars[i]);
                    app.ui.ObjectStack list = spanLists[i];
                    if (list == null) list = new app.ui.ObjectStack(1);
                    wordSpans.add(list);
                }
            }
        }
    }
}
