/*
 * Fetches a module list as text and parses it with SAX inside the constructor. ModuleListHandler
 * fills modules during parsing, so the list is complete once construction returns. Reading and
 * parsing errors propagate out of the constructor.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import app.ui.ObjectStack;
import app.ui.SwingHelper;

public final class ModuleListParser {
  /**
   * Holds one ModuleInfo per module element, in the order those elements close.
   */
  public ObjectStack modules;



  //constructor
  public ModuleListParser(String modulelist) throws IOException, ParserConfigurationException, SAXException {
    String xml = SwingHelper.readText(modulelist);

    //init the list for the parsed records
    modules = new ObjectStack();

    //init the SAX parser
    SAXParserFactory factory = SAXParserFactory.newInstance();
    //do not resolve external entities or DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    SAXParser parser = factory.newSAXParser();
    XMLReader reader = parser.getXMLReader();
    DefaultHandler handler = new ModuleListHandler(this);
    reader.setContentHandler(handler);

    //parse the module list
    ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
    BufferedInputStream bis = new BufferedInputStream(bais);
    reader.parse(new InputSource(bis));
    bais.close();
    bis.close();
  }

}
