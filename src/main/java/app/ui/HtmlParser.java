/*
 * Splits an HTML string into a flat list of tag and text nodes, then walks that list like a
 * cursor. parse runs a character-by-character state machine that builds each HtmlTag with its
 * attributes and raw markup and decodes entities in text. Each finished node passes through
 * normalizeNode, which lowercases names, gives block tags a newline as text and collapses
 * whitespace across text nodes. After parse, callers step through the nodes with hasNext and next,
 * which track open tags on pending and can mark a start tag that has no later same-named node as
 * also ending. The static find methods search a node list by tag name and attribute.
 */
package app.ui;

public final class HtmlParser
{
   /**
    * Shared helper instance; parse uses it only to report an exception thrown while parsing.
    */
   private SwingHelper textUtil = SwingHelper.instance;

   private boolean ignoreBody = false, keepRawHtml = true;
   private String[] excludedTags;
   /**
    * Attributes whose names appear here are dropped instead of being added to their tag; the array
    * starts empty, so every attribute is kept.
    */
   private String[] excludedAttributes = new String[0];
   /**
    * When true, next() calls closeUnmatched on each tag it reaches.
    */
   private boolean autoClose = true;

   /**
    * xmlStyle makes normalizeNode strip slashes from the raw markup of br and hr end tags;
    * decodeEntities makes parse turn '&...;' sequences outside tags into characters.
    */
   public boolean xmlStyle = false, decodeEntities = true;

   /**
    * Node returned by the last next() call; null before the first call and after the end has been
    * passed.
    */
   private HtmlTag current;

   /**
    * True when the last non-empty text node ended in a non-space character, false after text
    * ending in a space or after a block tag. It carries across nodes, and across parse calls since
    * parse never resets it, and normalizeNode uses it to decide whether a text node keeps its
    * leading space.
    */
   private boolean afterSpace = false;

   /**
    * Index in nodes of current; parse sets it to -1 so the first next() returns node 0.
    */
   public int position;
   /**
    * Every parsed node in document order, with tags and text runs interleaved and comments left
    * out.
    */
   public ObjectStack nodes;
   /**
    * Open tags seen while walking with next(): each start-only tag is pushed, and each end-only
    * tag pops the top entry whatever its name.
    */
   public ObjectStack pending;
   /**
    * Created lazily and changed only by updateMatched; parse does not reset it.
    */
   public ObjectStack matchedNodes;

   /**
    * Replaces nodes with a fresh list built from html. sb collects the current text run, tag name,
    * attribute name or value, while sbH collects the raw characters of the current tag for
    * tag.html. The flags record which part of a tag the scanner is in; inside a tag with none of
    * them set, the scanner is between attributes. An exception is shown through textUtil and
    * leaves nodes holding what was parsed so far, without resetting the cursor fields.
    */
   public void parse(String html)
   {
      nodes = new ObjectStack();

      try
      {
         boolean inTag = false, inTagName = false, 
            inAttrName = false, afterAttrName = false, 
            inAttrValue = false, inComment = false;
         StringBuilder sb = new StringBuilder(), sbH = new StringBuilder();
         HtmlTag tag = null;
         HtmlAttribute attribute = null;
         char ch, peek1, peek2;
         boolean handled;

         int length = html.length();

         for(int i = 0; i < length; i++)
         {
            handled = false;

            ch = html.charAt(i);
            // Lookahead defaults to a space past the end of the input, so checks such as the '-->'
            // test never read beyond it.
            peek1 = ' ';
            peek2 = ' ';
            if(i + 1 < length) peek1 = html.charAt(i + 1);
            if(i + 2 < length) peek2 = html.charAt(i + 2);

           if(inTag)
           {
               // Every character inside a tag, including comment bodies, goes into the raw markup.
               if(keepRawHtml) sbH.append(ch);

               if(inTagName)
               {
                  // A space ends the tag name and moves to the between-attributes state.
                  if(ch == ' ')
                  {
                     tag.tagName = sb.toString();
                     sb.setLength(0);

                     inTagName = false;
                  }
                  else if(ch == '/' && sb.length() == 0)
                  {
                     // A '/' before any name character marks a closing tag such as '</p>', which
                     // becomes end-only.
                     tag.isStart = false;
                     tag.isEnd = true;
                  }
                  else if(ch == '/' && sb.length() != 0)
                  {
                     // A '/' right after the name, as in '<br/>', keeps isStart and also sets
                     // isEnd, giving a self-closing tag.
                     tag.isEnd = true;
                     tag.tagName = sb.toString();
                     sb.setLength(0);
                     
                     inTagName = false;
                  }
                  else if(ch == '>')
                  {
                     // '>' right after the name finishes a tag without attributes; every
                     // tag-finishing path stores the raw markup, appends the tag and then
                     // normalizes it, in that order.
                     tag.tagName = sb.toString();
                     sb.setLength(0);
                     inTagName = false;
                     inTag = false;
                     
                     if(keepRawHtml)
                     {
                        tag.html = sbH.toString();
                        sbH.setLength(0);
                     }
                     
                     nodes.add(tag);
                     normalizeNode(tag);

                  }
                  else sb.append(ch);
                  
                  handled = true;
               }

               if(!handled && inComment)
               {
                  // Only '-->' leaves a comment. The two increments skip the remaining '->', and
                  // the comment's HtmlTag is never added to nodes, so comments vanish from the
                  // output.
                  if(ch == '-' && peek1 == '-' && peek2 == '>')
                  {
                     inComment = false;
                     inTag = false;

                     i++;
                     i++;
                  }

                  handled = true;
               }

               if(!handled && inAttrName)
               {
                  // A space or '/' ends the name, but whether '=' follows is not yet known, so the
                  // attribute waits in the after-name state.
                  if(ch == ' ' || ch == '/')
                  {
                     inAttrName = false;
                     afterAttrName = true;
                     attribute.name = sb.toString();
                     sb.setLength(0);
                  }
                  else if(ch == '>')
                  {
                     inAttrName = false;
                     attribute.name = sb.toString();
                     sb.setLength(0);

                     // Excluded names are parsed normally but not stored, so later attributes are
                     // unaffected.
                     if(!SwingHelper.contains(excludedAttributes, attribute.name))
                        tag.attributes.add(attribute);

                     inTag = false;

                     if(keepRawHtml)
                     {
                        tag.html = sbH.toString();
                        sbH.setLength(0);
                     }

                     nodes.add(tag);
                     normalizeNode(tag);
                  }
                  else if(ch == '=')
                  {
                     // '=' directly after the name starts the value.
                     attribute.name = sb.toString();
                     sb.setLength(0);

                     inAttrName = false;
                     afterAttrName = false;
                     inAttrValue = true;
                  }
                  else sb.append(ch);

                  handled = true;
               }

               if(!handled && afterAttrName)
               {
                  // '>' after a bare name, as in '<input disabled>', stores the attribute with an
                  // empty value.
                  if(ch == '>')
                  {
                     sb.setLength(0);
                     afterAttrName = false;
 
                     if(!SwingHelper.contains(excludedAttributes, attribute.name))
                        tag.attributes.add(attribute);

                     inTag = false;

                     if(keepRawHtml)
                     {
                        tag.html = sbH.toString();
                        sbH.setLength(0);
                     }

                     nodes.add(tag);
                     normalizeNode(tag);
                  }
                  else if(ch == '=')
                  {
                     sb.setLength(0);

                     afterAttrName = false;
                     inAttrValue = true;
                  }
                  else if(ch == ' '){}
                  else
                  {
                     // Any other character means the previous name had no value: it is stored with
                     // an empty value and this character starts a new attribute name.
                     sb.setLength(0);
                     afterAttrName = false;

                     if(!SwingHelper.contains(excludedAttributes, attribute.name))
                        tag.attributes.add(attribute);

                     attribute = new HtmlAttribute();
                     inAttrName = true;

                     sb.append(ch);
                  }

                  handled = true;
               }

               if(!handled && inAttrValue)
               {
                  // If SwingHelper.readChars(sb, 1) gives neither quote character, the value is
                  // unquoted and ends at '>', or at a space once something has been buffered;
                  // otherwise the quoted branch below reads until the matching quote.
                  if(!SwingHelper.readChars(sb, 1).equals("\"") && 
                     !SwingHelper.readChars(sb, 1).equals("'"))
                  {
                     if(ch == ' ' && sb.length() != 0)
                     {
                        inAttrValue = false;
                        attribute.value = sb.toString();
                        sb.setLength(0);

                        if(!SwingHelper.contains(excludedAttributes, attribute.name))
                           tag.attributes.add(attribute);
                     }
                     else if(ch == '>')
                     {
                        inAttrValue = false;
                        attribute.value = sb.toString();
                        sb.setLength(0);
                        
                        if(!SwingHelper.contains(excludedAttributes, attribute.name))
                           tag.attributes.add(attribute);

                        inTag = false;

                        if(keepRawHtml)
                        {
                           tag.html = sbH.toString();
                           sbH.setLength(0);
                        }

                        nodes.add(tag);
                        normalizeNode(tag);
                     }
                     else sb.append(ch);
                  }
                  else
                  {
                     // The matching quote closes the value, and substring(1, length - 1) strips
                     // both quotes, so '"a b"' is stored as 'a b'. The other quote character
                     // inside is kept as text. No flag is left set, so the between-attributes
                     // state handles the next space, '/' or '>'.
                     if(ch == '"' && SwingHelper.readChars(sb, 1).equals("\""))
                     {
                        sb.append(ch);

                        inAttrValue = false;
                        attribute.value = sb.toString();
                        attribute.value = attribute.value.substring(1, 
                           attribute.value.length() - 1);
                        sb.setLength(0);

                        if(!SwingHelper.contains(excludedAttributes, attribute.name))
                           tag.attributes.add(attribute);
                     }
                     else if(ch == '\'' && SwingHelper.readChars(sb, 1).equals("'"))
                     {
                        sb.append(ch);

                        inAttrValue = false;
                        attribute.value = sb.toString();
                        attribute.value = attribute.value.substring(1, 
                           attribute.value.length() - 1);
                        sb.setLength(0);

                        if(!SwingHelper.contains(excludedAttributes, attribute.name))
                           tag.attributes.add(attribute);
                     }
                     else sb.append(ch);
                  }

                  handled = true;
               }

               if(!handled)
               {
                  // Between attributes, spaces are skipped, '/' marks the tag self-closing as in
                  // '<br />', '>' finishes the tag, and any other character begins a new attribute
                  // name.
                  if(ch == ' ') {}
                  else if(ch == '/') tag.isEnd = true;
                  else if(ch == '>')
                  {
                     inTag = false;

                     if(keepRawHtml)
                     {
                        tag.html = sbH.toString();
                        sbH.setLength(0);
                     }

                     nodes.add(tag);
                     normalizeNode(tag);
                  }
                  else
                  {
                     sb.setLength(0);
                     sb.append(ch);

                     attribute = new HtmlAttribute();
                     inAttrName = true;
                  }

                  handled = true;
               }
           }

           // A '<' starts a tag unless another '<' follows, in which case it stays text. Buffered
           // text is emitted first as a text node so nodes keep document order.
           if(!handled && ch == '<' && peek1 != '<')
            {
               if(sb.length() != 0)
               {
                  HtmlTag t = new HtmlTag(sb.toString());
                  sb.setLength(0);

                  nodes.add(t);
                  normalizeNode(t);
               }

               tag = new HtmlTag();

               inTag = true;
               inTagName = true;
               // All attribute and comment flags are cleared so no state carries over from the
               // previous tag.
               inAttrName = false;
               afterAttrName = false;
               inAttrValue = false;
               inComment = false;

               // '<' followed by "--" or "!--" opens a comment. Skipping the '!' and both dashes
               // keeps the dashes from counting toward the closing "-->".
               if((peek1 == '-' && peek2 == '-') || (peek1 == '!' && peek2 == '-' &&
                  i + 3 < length && html.charAt(i + 3) == '-'))
               {
                  inComment = true;
                  inTagName = false;

                  if(peek1 == '!') i++;
                  i++;
                  i++;
               }

               sb.setLength(0);
               
               if(keepRawHtml)
               {
                  sbH.setLength(0);
                  // Raw markup starts with the '<' itself, since the inTag branch only sees the
                  // characters after it.
                  sbH.append(ch);
               }

               handled = true;
            }

            // Only characters outside tags get here, because every path inside a tag sets handled.
            if(!handled && decodeEntities)
            {
               if(ch == '&')
               {
                  // Decode a numeric or named entity ending in ';' within a few characters
                  StringBuilder sbEntity = new StringBuilder(6);
                  char d;
                  // Scans ahead for ';' while collecting the entity body; a body longer than nine
                  // characters stops the scan and leaves the '&' as plain text.
                  for(int j = i + 1; j < length; j++)
                  {
                     if((d = html.charAt(j)) == ';')
                     {
                        if(sbEntity.length() != 0)
                        {
                           boolean isDigit = sbEntity.charAt(0) == '#';

                           // '#' starts a numeric reference whose digits go to
                           // SwingHelper.parseCode; a result of 0 leaves the '&' as plain text.
                           if(isDigit)
                           {
                              String code = sbEntity.substring(1);
                              int entity = SwingHelper.parseCode(code);
                              if(entity != 0)
                              {
                                 char p = (char)entity;
                                 sb.append(p);

                                 // This sets i to j, so the loop resumes after the ';'. For
                                 // "&amp;x", i=0 and j=4, and the next character read is 'x'.
                                 i += j - i;

                                 handled = true;
                              }

                              break;
                           }

                           // A named reference is looked up in a fixed table. An unknown name, or
                           // a ';' right after '&', leaves the '&' to be appended as text, and the
                           // name is then read as ordinary text.
                           String escaped = null, s = sbEntity.toString();
                           
                           if(s.equals("quot")) escaped = "\"";
                           else if(s.equals("amp")) escaped = "&";
                           else if(s.equals("lt")) escaped = "<";
                           else if(s.equals("gt")) escaped = ">";
                           else if(s.equals("nbsp")) escaped = " ";
                           else if(s.equals("tilde")) escaped = "\u02dc";
                           else if(s.equals("ndash")) escaped = "\u2013";
                           else if(s.equals("mdash")) escaped = "\u2014";
                           else if(s.equals("lsquo")) escaped = "\u2018";
                           else if(s.equals("rsquo")) escaped = "\u2019";
                           else if(s.equals("sbquo")) escaped = "\u201a";
                           else if(s.equals("ldquo")) escaped = "\u201c";
                           else if(s.equals("rdquo")) escaped = "\u201d";
                           else if(s.equals("bdquo")) escaped = "\u201e";
                           else if(s.equals("euro")) escaped = "\u20ac";
                           else if(s.equals("rsquo")) escaped = "\u2019";
                           else if(s.equals("cent")) escaped = "\u00a2";
                           else if(s.equals("pound")) escaped = "\u00a3";
                           else if(s.equals("sect")) escaped = "\u00a7";
                           else if(s.equals("uml")) escaped = "\u00a8";
                           else if(s.equals("copy")) escaped = "\u00a9";
                           else if(s.equals("reg")) escaped = "\u00ae";
                           else if(s.equals("raquo")) escaped = "\u00bb";

                           if(escaped != null)
                           {
                              sb.append(escaped);

                              i += j - i;

                              handled = true;
                           }
                        }

                        break;
                     }

                     sbEntity.append(d);
                     if(j > i + 9) break;
                  }
               }
            }

            // Characters not used by any branch above, including a '&' that is not a recognized
            // entity, join the current text run.
            if(!handled) sb.append(ch);
         }

         // Text left at the end becomes a final node. If input ended inside an unfinished tag,
         // that tag's raw markup is emitted as text and the HtmlTag being built is discarded.
         if(sb.length() > 0)
         {
            HtmlTag t;
            if(inTag) t = new HtmlTag(sbH.toString());
            else t = new HtmlTag(sb.toString());

            sb.setLength(0);

            nodes.add(t);
            normalizeNode(t);
         }

         // Resets the cursor so next() starts before node 0; parse must run before hasNext or
         // next, since pending is created here.
         pending = new ObjectStack();
         position = -1;
         current = null;
         excludedTags = null;
      }
      catch(Exception e)
      {
         textUtil.showException(e);
      }
   }

   /**
    * Runs on each node as soon as parse adds it, so afterSpace follows document order. Tags get a
    * newline as text for br, p, hr, td, h1 to h6 and li. Text nodes get text built from rawText
    * with whitespace collapsed and a few entities decoded. Block tags then reset afterSpace, and
    * text nodes trim a leading space against it.
    */
   private void normalizeNode(HtmlTag t)
   {
      if(t.tagName != null) t.tagName = t.tagName.toLowerCase();

      if(t.isStart || t.isEnd)
      {
         // Other tags, such as b or span, add no text.
         t.text = "";

         if(t.tagName.equals("br"))
         {
            t.text = "\n";
         }
         else if(t.tagName.equals("p"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("hr"))
         {
            t.text = "\n";
         }
         else if(t.tagName.equals("td"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("h1"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("h2"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("h3"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("h4"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("h5"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("h6"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
         else if(t.tagName.equals("li"))
         {
            if(t.isEnd) t.text = "\n";
            else t.text = "\n";
         }
      }

      //Remove all excess whitespace
      if(!t.isStart && !t.isEnd)
      {
         // Each control or whitespace character becomes a space, and a space right after another
         // is dropped. The first character is always kept, so '  a\n\nb' becomes ' a b'.
         int length = t.rawText.length();
         StringBuilder sb = new StringBuilder(length);
         char c, p = ' ';
         boolean append;
         for(int d = 0; d < length; d++)
         {
            c = t.rawText.charAt(d);

            if(c <= ' ') c = ' ';

            append = true;

            if(d != 0 && c == ' ' && p == ' ') append = false;
            
            // '&nbsp;' becomes the no-break space U+00A0, which later spaces do not collapse into,
            // and the other four entities become their characters; each match appends directly and
            // moves d past the entity.
            if(c == '&')
            {
               if(append && d + 6 < length)
               {
                  String sub = t.rawText.substring(d, d + 6);
                  
                  if(sub.equals("&nbsp;"))
                  {
                     sb.append("\u00A0");

                     append = false;
                     d += 5;
                  }
                  else if(sub.equals("&quot;"))
                  {
                     sb.append("\"");

                     append = false;
                     d += 5;
                  }
                     
               }

               if(append && d + 5 < length)
               {
                  String sub = t.rawText.substring(d, d + 5);
                  
                  if(sub.equals("&amp;"))
                  {
                     sb.append("&");

                     append = false;
                     d += 4;
                  }
               }

               if(append && d + 4 < length)
               {
                  String sub = t.rawText.substring(d, d + 4);
                  
                  if(sub.equals("&lt;"))
                  {
                     sb.append("<");

                     append = false;
                     d += 3;
                  }
                  else if(sub.equals("&gt;"))
                  {
                     sb.append(">");

                     append = false;
                     d += 3;
                  }
               }
            }

            if(append) sb.append(c);

            // After an entity, p is '&', so a space following the entity is kept.
            p = c;
         }

         t.text = sb.toString();
      }

      if(t.isStart || t.isEnd)
      {
         // A br gets both isStart and isEnd, so a plain '<br>' counts as self-closing in next,
         // closeUnmatched and updateMatched. With xmlStyle, slashes are removed from an
         // end-flagged br's raw markup, so '<br />' becomes '<br>'.
         if(t.tagName.equals("br"))
         {
            if(t.isEnd && xmlStyle)
            {
               t.html = SwingHelper.replaceAll(t.html, " /", "");
               t.html = SwingHelper.replaceAll(t.html, "/", "");
            }

            afterSpace = false;

            t.isStart = true;
            t.isEnd = true;

            return;
         }
         else if(t.tagName.equals("p"))
         {
            // Block tags end the current line of text, so the next text node drops its leading
            // space.
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("hr"))
         {
            // Unlike br, hr keeps its own isStart and isEnd flags.
            if(t.isEnd && xmlStyle)
            {
               t.html = SwingHelper.replaceAll(t.html, " /", "");
               t.html = SwingHelper.replaceAll(t.html, "/", "");
            }

            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("td"))
         {
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("h1"))
         {
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("h2"))
         {
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("h3"))
         {
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("h4"))
         {
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("h5"))
         {
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("h6"))
         {
            afterSpace = false;

            return;
         }
         else if(t.tagName.equals("li"))
         {
            afterSpace = false;

            return;
         }
      }

      if(!t.isStart && !t.isEnd)
      {
         //Drop a leading space when the previous text ended in one or a block tag came before
         if(t.text.length() != 0 && t.text.charAt(0) == ' ' && !afterSpace) 
            t.text = t.text.substring(1);

         // Empty text leaves afterSpace unchanged. For 'Hello ', then '<b>', then ' world', the
         // first text sets afterSpace false, b leaves it, and ' world' becomes 'world'.
         if(t.text.length() != 0)
         {
            if(t.text.charAt(t.text.length() - 1) == ' ') afterSpace = false;
            else afterSpace = true;
         }
      }
   }

   /**
    * Casts the node at index; index must lie within nodes.
    */
   public HtmlTag getNode(int index) { return (HtmlTag)nodes.get(index); }

   /**
    * Advances the cursor and returns the new current node, or null once every node has been
    * returned. Before moving, it records the node being left: a start-only tag is pushed on
    * pending and an end-only tag pops the top entry. Text nodes and self-closing tags leave
    * pending alone.
    */
   public HtmlTag next()
   {
      if(current != null && !current.isText)
      {
         if(current.isStart && !current.isEnd)
            pending.pushValue(current);
         else if(current.isStart && current.isEnd) {}
         else if(current.isStart) {}
         else if(!current.isStart && current.isEnd) 
            if(!pending.empty()) pending.pop();
      }

      if(!hasNext()) current = null;
      else 
      { 
         position++;  
         current = (HtmlTag)nodes.get(position);

         // With autoClose, a start tag with no later node of the same name is made self-closing
         // before being returned, so it is never pushed on pending.
         if(current != null && !current.isText)
         {
            String tagName = current.tagName.toLowerCase();
         
            if(autoClose) closeUnmatched(current);
         }
      }

      return current;
   }

   /**
    * Only start-only tags change, and any later node with the same name counts, start or end. In
    * '<li>a<li>b', the first li stays open because another follows, while the last li becomes
    * self-closing. It searches from position + 1, so tag is expected to be the node at position.
    */
   public void closeUnmatched(HtmlTag tag)
   {
      if(tag.isStart && !tag.isEnd)
         if(findForward(nodes, tag.tagName, null, null, position + 1) == null)
            tag.isEnd = true;
   }

   /**
    * True while a node exists after position; right after parse this means nodes is non-empty.
    */
   public boolean hasNext()
   {
      if(position + 1 > nodes.size() - 1) return false;
      else return true;
   }

   /**
    * Keeps a list of open start tags for callers that feed tags to it. A start-only tag is
    * appended, and an end-only tag removes the earliest entry with its name. Self-closing tags and
    * end tags with no entry change nothing.
    */
   public void updateMatched(HtmlTag tag)
   {
      if(matchedNodes == null) matchedNodes = new ObjectStack();

      if(tag.isStart && tag.isEnd) {}
      else if(tag.isStart) matchedNodes.add(tag);
      else if(tag.isEnd)
      {
         for(int i = 0; i < matchedNodes.size(); i++)
         {
            HtmlTag t = (HtmlTag)matchedNodes.get(i);
            if(tag.tagName.equals(t.tagName)) 
            {
               matchedNodes.remove(i);
               break;
            }
         }
      }
   }

   /**
    * Rebuilds markup for nodes from to to inclusive. Text nodes give rawText, which holds decoded
    * characters when decodeEntities is on, and tags give the raw markup captured by parse.
    */
   public String getHtml(int from, int to)
   {
      StringBuilder sb = new StringBuilder();
      for(int i = from; i <= to; i++)
      {
         HtmlTag t = getNode(i);
         if(t.isText) sb.append(t.rawText);
         else sb.append(t.html);
      }

      return sb.toString();
   }

   /**
    * Same as findBackwardMatching with no attribute condition.
    */
   public static HtmlTag findBackward(ObjectStack nodes, String tagName, 
      int from)
   { 
      return findBackwardMatching(nodes, tagName, null, null, from); 
   }

   /**
    * Scans from index from down to 0 and returns the nearest node whose name equals tagName
    * exactly; parsed names are lowercase, so tagName should be too. With attribute set, the node
    * must also pass hasAttribute, where a null value matches any value. Text nodes have an empty
    * name.
    */
   public static HtmlTag findBackwardMatching(ObjectStack nodes, 
      String tagName, String attribute, String value, int from)
   {
      int index = from;
      while(index >= 0)
      {
         HtmlTag t = (HtmlTag)nodes.get(index);

         if(t.tagName.equals(tagName))
         {
            if(attribute == null) return t;
            else if(t.hasAttribute(attribute, value)) return t;
         }

         index--;
      }

      return null;
   }

   /**
    * Mirror of findBackwardMatching, scanning from index from up to the end; returns null when
    * nothing matches or from is at or past the end.
    */
   public static HtmlTag findForward(ObjectStack nodes, String tagName, 
      String attribute, String value, int from)
   {
      int index = from, count = nodes.size();
      while(index < count)
      {
         HtmlTag t = (HtmlTag)nodes.get(index);

         if(t.tagName.equals(tagName))
         {
            if(attribute == null) return t;
            else if(t.hasAttribute(attribute, value)) return t;
         }

         index++;
      }

      return null;
   }

   public HtmlParser() { }
}
