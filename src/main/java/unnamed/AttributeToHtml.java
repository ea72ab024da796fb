/*
 * Turns a Swing text attribute set into HTML start and end tags for one styled run. convert resets
 * its four outputs, then reads each attribute into local style flags, font face, size, colors and
 * anchor values, writing img and hr tags as it meets them. Values equal to those in the base set
 * held by attrs are then dropped. The remaining values become a, font, span, sup, b, i and u tags,
 * in that order. openHtml and closeHtml hold the joined tags, with the closing tags in reverse
 * order, while openTags and closeTags get one entry each per tag at matching positions; the three
 * include flags decide whether anchors, sizes and colors are written.
 */
package unnamed;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.UrlImageIcon;

public final class AttributeToHtml {
  //Base attributes; values equal to these are omitted.
  AttributeSet attrs = null;

  //Output
  StringBuilder openHtml;
  /**
   * Each tag pushed here has a partner at the same index in closeTags, which is an empty string
   * for img and hr tags since they have no end tag.
   */
  ObjectStack openTags;
  /**
   * Holds the end tags in the reverse of the openHtml order, so openHtml, then the text, then
   * closeHtml nests correctly.
   */
  StringBuilder closeHtml;
  ObjectStack closeTags;

  /**
   * When false, anchor data is still read from the string keys, but no a tag is written.
   */
  boolean includeAnchors = true;
  /**
   * When false, the font size is left out of the font tag's style.
   */
  boolean includeSizes = true;
  /**
   * When false, neither the foreground nor the background color is written.
   */
  boolean includeStyles = true;

  //Builds the opening and closing HTML tags for the given attributes.
  public final void convert(AttributeSet attrs) {
    // All four outputs are replaced on every call, so the results of an earlier call are lost, and
    // a null set leaves them empty rather than null.
    openHtml = new StringBuilder();
    closeHtml = new StringBuilder();
    openTags = new ObjectStack();
    closeTags = new ObjectStack();
    if (attrs == null)
      return;
    Color fontColor = null;
    Color bgColor = null;
    String fontName = null;
    int fontSize = 0;
    boolean bold = false;
    boolean italic = false;
    boolean underlined = false;
    boolean superscript = false;

    boolean font = false;
    boolean backgroundColor = false;

    Object verseName = null;
    Object bible = null;
    Object wordId = null;
    Object wordStartPos = null;
    Object dictStart = null;
    Object strong = null;
    Object morph = null;
    Object dictRef = null;
    Object footnote = null;
    Object internet = null;
    Object bibleRef = null;
    Object bibleRefExtended = null;
    Object sourceObj = null;
    Object previous = null;
    Object next = null;

    Object attrNameObj;
    String colorString;
    // Attributes arrive in the set's own enumeration order. When two keys set the same value, such
    // as StyleConstants.FontFamily and the CSS font-family, the later one wins. Image and hr tags
    // are written at once, so they come before every anchor or formatting tag.
    for (Enumeration en = attrs.getAttributeNames(); en.hasMoreElements(); ) {
      attrNameObj = en.nextElement();
      Object v = attrs.getAttribute(attrNameObj);

      // The StyleConstants, CSS and HTML keys are shared constants, so comparing by identity is
      // enough; the string keys further down use equals.
      if (attrNameObj == StyleConstants.NameAttribute)
        ; //ignored
      else if (attrNameObj == StyleConstants.FontFamily) {
        fontName = (String)v;
      } else if (attrNameObj == StyleConstants.FontSize) {
        fontSize = ( (Integer)v).intValue();
      } else if (attrNameObj == StyleConstants.Bold) {
        bold = ( (Boolean)v).booleanValue();
      } else if (attrNameObj == StyleConstants.Italic) {
        italic = ( (Boolean)v).booleanValue();
      } else if (attrNameObj == StyleConstants.Underline) {
        underlined = ( (Boolean)v).booleanValue();
      } else if (attrNameObj == StyleConstants.Superscript) {
        superscript = ( (Boolean)v).booleanValue();
      } else if (attrNameObj == StyleConstants.Foreground) {
        fontColor = (Color)v;
      } else if (attrNameObj == StyleConstants.Background) {
        bgColor = (Color)v;
      } else if (attrNameObj == StyleConstants.IconAttribute) {
        ImageIcon image = (ImageIcon)v;
        // Only a UrlImageIcon has a source to write, so any other icon adds no tag.
        if (image instanceof UrlImageIcon) {
          String url = ( (UrlImageIcon)image).url + "";
          String tag = "<img src=\"" + url + "\" " + "width=\"" + image.getIconWidth() + "\" " +
              "height=\"" + image.getIconHeight() + "\" " + "/>";
          openHtml.append(tag);
          openTags.add(tag);
          closeTags.add("");
        }
      } else if (attrNameObj == HTML.Attribute.SRC) {
        String src = v + "";
        // Width and height are read from the same set here, which is why their own keys are
        // ignored below. An empty value leaves that attribute out of the tag.
        String width = (String)attrs.getAttribute(HTML.Attribute.WIDTH);
        if (SwingHelper.isEmpty(width))
          width = "";
        else
          width = " width=\"" + width + "\"";
        String height = (String)attrs.getAttribute(HTML.Attribute.HEIGHT);
        if (SwingHelper.isEmpty(height))
          height = "";
        else
          height = " height=\"" + height + "\"";
        String tag = "<img src=\"" + src + "\"" + width + height + " />";
        openHtml.append(tag);
        openTags.add(tag);
        closeTags.add("");
      } else if (attrNameObj == HTML.Attribute.WIDTH)
        ; //ignored
      else if (attrNameObj == HTML.Attribute.HEIGHT)
        ; //ignored

      else if (attrNameObj == CSS.Attribute.FONT_FAMILY) {
        fontName = v.toString();
      } else if (attrNameObj == CSS.Attribute.FONT_SIZE) {
        fontSize = SwingHelper.parseFontSize(v.toString());
      } else if (attrNameObj == CSS.Attribute.COLOR) {
        colorString = v + "";
        fontColor = SwingHelper.parseColor(colorString);
      } else if (attrNameObj == CSS.Attribute.FONT_STYLE) {
        // colorString is reused as scratch text for every CSS value. Style and decoration use
        // substring tests, so a decoration of "underline line-through" still sets underlined.
        colorString = v + "";
        if (colorString.indexOf("italic") >= 0)
          italic = true;
      } else if (attrNameObj == CSS.Attribute.TEXT_DECORATION) {
        colorString = v + "";
        if (colorString.indexOf("underline") >= 0)
          underlined = true;
        if (colorString.indexOf("line-through") >= 0)
          ; //strikeThrough
        if (colorString.indexOf("sup") >= 0)
          superscript = true;
      } else if (attrNameObj == CSS.Attribute.FONT_WEIGHT) {
        colorString = v + "";
        // Only the exact word bold counts, so a numeric weight such as 700 leaves bold unset.
        if (colorString.equals("bold"))
          bold = true;
      } else if (attrNameObj == CSS.Attribute.BACKGROUND_COLOR) {
        colorString = v + "";
        bgColor = SwingHelper.parseColor(colorString);
      } else if (attrNameObj == HTML.Attribute.BGCOLOR) {
        // The HTML bgcolor value may already be a Color, or it may still be text that has to be
        // parsed.
        bgColor = (v instanceof Color) ? (Color)v : SwingHelper.parseColor(v + "");
      }

      else if (attrNameObj == HTML.Tag.SPAN)
        ; //ignored
      else if (attrNameObj == HTML.Tag.B)
        bold = true;
      else if (attrNameObj == HTML.Tag.I)
        italic = true;
      else if (attrNameObj == HTML.Tag.U)
        underlined = true;
      else if (attrNameObj == HTML.Tag.SUP)
        superscript = true;
      else if (attrNameObj == HTML.Tag.FONT) {
        // The font tag's value is a nested set keyed by plain strings. A size such as "12pt"
        // becomes "12" before it is parsed.
        SimpleAttributeSet styles = (SimpleAttributeSet)v;
        if (styles.isDefined("face")) {
          fontName = styles.getAttribute("face") + "";
        }
        if (styles.isDefined("font-size")) {
          String scaleStr = styles.getAttribute("font-size") + "";
          scaleStr = SwingHelper.replaceAll(scaleStr, "pt", "");
          fontSize = SwingHelper.parseFontSize(scaleStr);
        }
      } else if (attrNameObj.equals("$ename")) {
        //ignored
      } else if (attrNameObj.equals("CR"))
        ; //ignored

      else if (attrNameObj.equals("VERSENAME")) {
        verseName = v;
      } else if (attrNameObj.equals("BIBLE")) {
        bible = v;
      } else if (attrNameObj.equals("WORDID")) {
        wordId = v;
      } else if (attrNameObj.equals("WORDSTARTPOS")) {
        wordStartPos = v;
      } else if (attrNameObj.equals("DICTSTART")) {
        dictStart = v;
      } else if (attrNameObj.equals("STRONG")) {
        strong = v;
      } else if (attrNameObj.equals("MORPH")) {
        morph = v;
      } else if (attrNameObj.equals("DICTREF")) {
        dictRef = v;
      } else if (attrNameObj.equals("FOOTNOTE")) {
        footnote = v;
      } else if (attrNameObj.equals("INTERNET")) {
        internet = v;
      } else if (attrNameObj.equals("BIBLEREF")) {
        bibleRef = v;
      } else if (attrNameObj.equals("BIBLEREFEXTENDED")) {
        bibleRefExtended = v;
      } else if (attrNameObj.equals("SOURCEOBJ")) {
        sourceObj = v;
      } else if (attrNameObj.equals("PREVIOUS")) {
        previous = v;
      } else if (attrNameObj.equals("NEXT")) {
        next = v;
      }

      //Some default keys.
      else if (attrNameObj.toString().equalsIgnoreCase("b")) {
        bold = true;
      } else if (attrNameObj.toString().equalsIgnoreCase("i")) {
        italic = true;
      } else if (attrNameObj.toString().equalsIgnoreCase("u")) {
        underlined = true;
      } else if (attrNameObj.toString().equalsIgnoreCase("sup")) {
        superscript = true;
      }

      else {
        // Keys that match no branch are only logged and add nothing to the output.
        SwingHelper.logDebug(" attrName:" + attrNameObj + "  " + attrNameObj.getClass());
      }

      // Checked outside the chain above, so an hr key writes a rule whichever branch matched it.
      if (attrNameObj.toString().equalsIgnoreCase("hr")) {
        String tag = "<hr>";
        openHtml.append(tag);
        openTags.add(tag);
        closeTags.add("");
      }
    }
    //Drop values that equal the base attributes.
    if (fontColor != null) {
      // A run value is dropped only when the base set defines the same key with an equal value, so
      // a color the base set does not define is always kept.
      if (this.attrs != null && this.attrs.isDefined(StyleConstants.Foreground)) {
        Color pf = StyleConstants.getForeground(this.attrs);
        if (pf != null && SwingHelper.sameColor(fontColor, pf))
          fontColor = null;
      }
    }
    if (bgColor != null) {
      if (this.attrs != null && this.attrs.isDefined(StyleConstants.Background)) {
        Color pb = StyleConstants.getBackground(this.attrs);
        if (pb != null && SwingHelper.sameColor(bgColor, pb))
          bgColor = null;
      }
    }
    if (!SwingHelper.isEmpty(fontName)) {
      if (this.attrs != null && this.attrs.isDefined(StyleConstants.FontFamily)) {
        String pfn = StyleConstants.getFontFamily(this.attrs);
        // Font names are compared ignoring case, and a match clears fontName to an empty string so
        // no face is written.
        if (!SwingHelper.isEmpty(pfn) && fontName.equalsIgnoreCase(pfn))
          fontName = "";
      }
    }
    if (fontSize > 0) {
      if (this.attrs != null && this.attrs.isDefined(StyleConstants.FontSize)) {
        int pfs = StyleConstants.getFontSize(this.attrs);
        // For example, a base size of 12 and a run size of 12 set fontSize to 0 and no size is
        // written, while a run size of 14 is kept.
        if (pfs > 0 && fontSize == pfs)
          fontSize = 0;
      }
    }
    String fontAttrs = "";
    String colorAttr = "";
    String fontSizeAttrs = "";
    String bgAttr = "";
    // A size is written only as part of the face group, so a run with a size but no face gets no
    // size attribute. With face Serif and size 14 this builds face="Serif" style="font-size:
    // 14pt".
    if (!SwingHelper.isEmpty(fontName)) {
      fontAttrs = " face=\"" + fontName;
      if (includeSizes && fontSize > 0) {
        fontAttrs += "\" style=\"font-size: " + fontSize + "pt";
      }
      fontAttrs += "\"";
      font = true;
    }
    // The low 24 bits hold the RGB value and alpha is ignored. Pure black, 0x000000, is never
    // written, while red gives 0xff0000 and passes.
    if (includeStyles && fontColor != null && (fontColor.getRGB() & 0xffffff) != 0) {
      colorAttr = " color=\"" + SwingHelper.colorToString(fontColor) + "\"";
      font = true;
    }
    if (includeStyles && bgColor != null && (bgColor.getRGB() & 0xffffff) != 0) {
      bgAttr = " style=\"background-color: " + SwingHelper.colorToString(bgColor) + "\"";
      backgroundColor = true;
    }
    String anchorsAttr = "";
    // Each recognized key adds a NAME;value pair, joined to the others by semicolons, in the fixed
    // order below rather than enumeration order. A value of the wrong type, such as a String word
    // id, is skipped. A verse name of John 3:16 and a word id of 5 give VERSENAME;John
    // 3:16;WORDID;5.
    if (includeAnchors) {
      if (verseName != null && verseName instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "VERSENAME;" + verseName;
      }
      if (bible != null && bible instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "BIBLE;" + bible;
      }
      if (wordId != null && wordId instanceof Integer) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "WORDID;" + wordId;
      }
      if (wordStartPos != null && wordStartPos instanceof Integer) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "WORDSTARTPOS;" + wordStartPos;
      }
      if (dictStart != null && dictStart instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "DICTSTART;" + dictStart;
      }
      if (strong != null && strong instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "STRONG;" + strong;
      }
      if (dictRef != null && dictRef instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "DICTREF;" + dictRef;
      }
      if (morph != null && morph instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "MORPH;" + morph;
      }
      if (footnote != null && footnote instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "FOOTNOTE;" + footnote;
      }
      if (internet != null && internet instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "INTERNET;" + internet;
      }
      if (bibleRef != null && bibleRef instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "BIBLEREF;" + bibleRef;
      }
      if (bibleRefExtended != null && bibleRefExtended instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "BIBLEREFEXTENDED;" + bibleRefExtended;
      }
      if (sourceObj != null && sourceObj instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "SOURCEOBJ;" + sourceObj;
      }
      if (previous != null && previous instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "PREVIOUS;" + previous;
      }
      if (next != null && next instanceof String) {
        anchorsAttr += "".equals(anchorsAttr) ? "" : ";";
        anchorsAttr += "NEXT;" + next;
      }
    }
    if (anchorsAttr != null && !"".equals(anchorsAttr)) {
      String tag = "<a name=\"" + anchorsAttr + "\">";
      openHtml.append(tag);
      openTags.add(tag);
      closeTags.add("</a>");
    }
    // The opening order is fixed: anchor, font, span, sup, b, i, u.
    if (font) {
      String tag = "<font " + fontAttrs + colorAttr + fontSizeAttrs + ">";
      openHtml.append(tag);
      openTags.add(tag);
      closeTags.add("</font>");
    }
    if (backgroundColor) {
      String tag = "<span " + bgAttr + ">";
      openHtml.append(tag);
      openTags.add(tag);
      closeTags.add("</span>");
    }

    if (superscript) {
      String tag = "<sup>";
      openHtml.append(tag);
      openTags.add(tag);
      closeTags.add("</sup>");
    }
    if (bold) {
      String tag = "<b>";
      openHtml.append(tag);
      openTags.add(tag);
      closeTags.add("</b>");
    }
    if (italic) {
      String tag = "<i>";
      openHtml.append(tag);
      openTags.add(tag);
      closeTags.add("</i>");
    }
    if (underlined) {
      String tag = "<u>";
      openHtml.append(tag);
      openTags.add(tag);
      closeTags.add("</u>");
    }

    // Closing tags are appended in exactly the reverse of the opening order so that the markup
    // nests.
    if (underlined) {
      closeHtml.append("</u>");
    }
    if (italic) {
      closeHtml.append("</i>");
    }
    if (bold) {
      closeHtml.append("</b>");
    }
    if (superscript) {
      closeHtml.append("</sup>");
    }
    if (backgroundColor) {
      closeHtml.append("</span>");
    }
    if (font) {
      closeHtml.append("</font>");
    }
    if (anchorsAttr != null && !"".equals(anchorsAttr)) {
      closeHtml.append("</a>");
    }
  }
}
