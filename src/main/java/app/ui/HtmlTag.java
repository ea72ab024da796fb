/*
 * Holds one node produced by HtmlParser. Text nodes keep rawText and a normalized text, and tag
 * nodes keep a name, start and end flags, markup and an attribute list whose names are matched
 * ignoring case.
 */
package app.ui;

/*
 * A parsed HTML node: a start and/or end tag with its attributes, or a run
 * of text.
*/
public final class HtmlTag
{
   /**
    * rawText is the source of a text node, text is what it shows (a newline for block tags), and
    * html is the tag's raw or rebuilt markup.
    */
   public String rawText = "", text = "", tagName = "", html = "";
   public ObjectStack attributes = new ObjectStack(0);
   public boolean isStart = false, isEnd = false, isText = false;

   /**
    * Starts as a start tag; parse adds isEnd or clears isStart when it reads a '/'.
    */
   public HtmlTag() { this.isStart = true; }
   public HtmlTag(String rawText) 
   { 
      this.rawText = rawText;
      this.isText = true;
   }

   @Override
   public String toString()
   {
      String s = "";

      if(isStart) s += "START TAG ";
      if(isEnd) s += "END TAG ";
      if(isStart || isEnd) s += "  ";
      if(isText) 
      {
         s += "TEXT:*" + rawText + "*";
         s += "  TEXTHTML:*" + text + "*";
      }

      if(!SwingHelper.isBlank(tagName)) s += "  tagName:" + tagName;

      if(attributes.size() != 0) 
            s += "  attr:" + attributes;

      return s;
   }

   /**
    * Returns the first attribute whose name matches ignoring case, or null.
    */
   public HtmlAttribute getAttribute(String attribute)
   {
      attribute = attribute.toUpperCase();
      for(int i = 0; i < attributes.size(); i++)
      {
         HtmlAttribute a = (HtmlAttribute)attributes.get(i);
         if(attribute.equals(a.name.toUpperCase())) return a;
      }

      return null;
   }

   /**
    * Only the first attribute with the name decides: a null value matches any value, otherwise the
    * values are compared with SwingHelper.compareText.
    */
   public boolean hasAttribute(String attribute, String value)
   {
      attribute = attribute.toUpperCase();
      if(value != null) value = value.toUpperCase();

      for(int i = 0; i < attributes.size(); i++)
      {
         HtmlAttribute a = (HtmlAttribute)attributes.get(i);

         if(attribute.equals(a.name.toUpperCase()))
         {
            if(value == null) return true;
            
            if(SwingHelper.compareText(a.value, value, true) == 0) return true;
            else return false;
         }
      }

      return false;
   }

   public void addAttribute(String name, String value)
   {
      HtmlAttribute a = new HtmlAttribute();
      a.name = name;
      a.value = value;
      attributes.add(a);
   }

   public int attributeCount()
   {
      return attributes.size();
   }

   /**
    * Rebuilds html from the name and attributes, quoting every value: tagName 'a' with href=x
    * gives '<a href="x" >'.
    */
   public void buildOpenTag()
   {
      String s = "<" + tagName + " ";
      HtmlAttribute a;
      for(int i = 0; i < attributes.size(); i++)
      {
         a = (HtmlAttribute)attributes.get(i);
         s += a.name + "=\"" + a.value + "\" ";
      }

      s += ">";

      html = s;
   }
}
