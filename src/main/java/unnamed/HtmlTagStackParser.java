/*
 * Tracks which HTML elements are open while a Swing HTML parser walks a document. Each start tag
 * pushes a TagEntry holding the tag and a copy of its attributes, and each end tag pops the top
 * entry, so the stack mirrors the current nesting. Text, comments, standalone tags and errors
 * never touch the stack. containsTag and hasTagAttribute scan the whole stack and compare names
 * case-insensitively, so they tell whether a tag is open anywhere around the current position.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML parser callback that keeps a stack of the currently open tags.
 */
public class HtmlTagStackParser extends HTMLEditorKit.ParserCallback
{
    /**
     * Grows by 3 per open tag and never drops below 0.
     */
    private int depth = 0;
    
    private Stack tagStack; // Stack<TagEntry>

    public HtmlTagStackParser()
    {
        new app.ui.ObjectStack();
        tagStack = new Stack();
    }

    @Override
    public void handleText(char[] chars, int pos)
    {

    }

    @Override
    public void handleComment(char[] senderStr, int pos)
    {

    }

    @Override
    public void handleStartTag(HTML.Tag sender, MutableAttributeSet attributes, int pos)
    {
        depth += 3;

        // Each push needs a later handleEndTag, whose pop removes the top entry whatever its tag
        // name.
        tagStack.push(new TagEntry(this, sender, attributes));
    }

    @Override
    public void handleEndTag(HTML.Tag sender, int pos)
    {
        depth -= 3;
        // More end tags than start tags leave the counter at 0.
        if (depth < 0) depth = 0;

        tagStack.pop();
    }

    @Override
    public void handleSimpleTag(HTML.Tag sender, MutableAttributeSet attributes, int pos)
    {

    }

    @Override
    public void handleError(String message, int pos)
    {

    }
    
    public final boolean containsTag(String name)
    {
        // Both sides are upper-cased, so "b" matches a tag printed as "b" or "B".
        name = name.toUpperCase();
        String tn;
        TagEntry te;
        
        int n = tagStack.size();
        for (int i = 0; i < n; i++)
        {
            te = (TagEntry)tagStack.elementAt(i);
            tn = te.tag.toString().toUpperCase();
            if (name.equals(tn))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public final boolean hasTagAttribute(String tagName, String attName)
    {
        tagName = tagName.toUpperCase();
        attName = attName.toUpperCase();
        String tn;
        TagEntry te;
        
        int n = tagStack.size();
        for (int i = 0; i < n; i++)
        {
            te = (TagEntry)tagStack.elementAt(i);
            tn = te.tag.toString().toUpperCase();
            if (tagName.equals(tn))
            {
                // Names are compared by their upper-cased text, so HTML.Attribute keys and plain
                // string keys both match.
                Enumeration e = te.attributes.getAttributeNames();
                Object na;
                while (e.hasMoreElements())
                {
                    na = e.nextElement();
                    if (attName.equals(na.toString().toUpperCase()))
                    {
                        te.attributes.getAttribute(na);
                        return true;
                    }
                }                                                
            }
        }
        
        return false;
    }
    
    /**
     * Each attribute becomes four spaces and name=value, e.g. "    href=x    title=y"; an empty
     * set gives "".
     */
    public static String attributesToString(MutableAttributeSet at)
    {
        String t = "";
        Enumeration e = at.getAttributeNames();
        while (e.hasMoreElements())
        {
            Object n = e.nextElement();
            Object o = at.getAttribute(n);
            t += "    " + n + "=" + o;            
        }
        return t;
    }
}
