/*
 * Builds ModuleInfo records from the SAX events of a module list and adds them to parser.modules.
 * A module element starts a new record that defaults to Bible. Each element start records the
 * element name and clears the text buffer, characters fills the matching field, and closing a
 * module element stores the record. currentElement is cleared at every end tag, so whitespace
 * between elements is not assigned to any field.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import app.ui.SwingHelper;

final class ModuleListHandler extends DefaultHandler {
  private ModuleListParser parser;
  private ModuleInfo currentModule = null;
  private String currentElement = null;
  private String text = "";



  //constructor
  ModuleListHandler(ModuleListParser parser) {
    this.parser = parser;
  }



  @Override public final void startDocument() {
  }



  @Override public final void endDocument() {
  }



  @Override public final void startElement(String uri, String name, String qName, Attributes atts) {
    if (qName.equals("module")) {
      currentModule = new ModuleInfo("");
      currentModule.isBible = true;  //the default is BIBLE
      currentModule.isDictionary = false;
      currentModule.isCommentary = false;
      currentModule.isEbook = false;
    }
    // Clearing text here keeps one element's text from running into the next element's.
    currentElement = qName;
    text = "";
  }



  @Override public final void characters(char buf[], int offset, int len) {
    //the parser may hand the text of one element in several parts (e.g. around "&amp;")
    text += new String(buf, offset, len);
    String val = text;
    String valQ = val.trim();
    boolean empty = SwingHelper.isBlank(valQ);
    if ("shortname".equals(currentElement)) {
      if (!empty) {
        currentModule.shortName = valQ;
      }
    } else if ("title".equals(currentElement)) {
      if (!empty) {
        currentModule.title = valQ;
      }
    } else if ("type".equals(currentElement)) {
      // An unrecognized type leaves the flags unchanged, either at the Bible default or at an
      // earlier value.
      if ("BIBLE".equals(valQ)) {
        currentModule.isBible = true;
        currentModule.isDictionary = false;
        currentModule.isCommentary = false;
        currentModule.isEbook = false;
      } else if ("DICT".equals(valQ)) {
        currentModule.isBible = false;
        currentModule.isDictionary = true;
        currentModule.isCommentary = false;
        currentModule.isEbook = false;
      } else if ("CMT".equals(valQ)) {
        currentModule.isBible = false;
        currentModule.isDictionary = false;
        currentModule.isCommentary = true;
        currentModule.isEbook = false;
      } else if ("EBOOK".equals(valQ)) {
        currentModule.isBible = false;
        currentModule.isDictionary = false;
        currentModule.isCommentary = false;
        currentModule.isEbook = true;
      }
    } else if ("version".equals(currentElement)) {
      //skip
    } else if ("htmldescription".equals(currentElement)) {
      // Unlike the other fields, the description is set even when it is blank.
      currentModule.description = valQ;
    } else if ("language".equals(currentElement)) {
      if (!empty) {
        currentModule.language = valQ;
      }
    } else if ("downloadurl".equals(currentElement)) {
      if (!empty) {
        currentModule.downloadUrl = valQ;
      }
    } else if ("downloadsize".equals(currentElement)) {
      if (!empty) {
        currentModule.downloadSize = valQ;
      }
    } else if ("filedate".equals(currentElement)) {
      if (!empty) {
        currentModule.fileDate = SwingHelper.parseDate(valQ);
      }
    }
  }



  @Override public final void endElement(String uri, String name, String qName) {
    if (qName.equals("module") && (currentModule != null)) {
      //store the parsed module in the parser's list
      parser.modules.add(currentModule);
    }
    currentElement = null;
  }

}
