/*
 * Pairs one HTML tag with its own copy of the tag's attributes; HtmlTagStackParser pushes and pops
 * these entries, and toString prints them.
 */
package unnamed;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class TagEntry
{
    public HTML.Tag tag;
    public MutableAttributeSet attributes;   
    
    public TagEntry(HtmlTagStackParser owner, HTML.Tag tag, MutableAttributeSet attributes)
    {
        this.tag = tag;        
        // Copies the set so the entry keeps the attributes as they were at the start tag, even if
        // the passed set changes later.
        this.attributes = (MutableAttributeSet)attributes.copyAttributes();
    }

    @Override
    public final String toString()
    {
        String t = tag.toString();
        // A null attribute set prints as the tag name followed by ".".
        t += this.attributes==null
            ? "."
            : HtmlTagStackParser.attributesToString(attributes);
        return t;
    }    
}
