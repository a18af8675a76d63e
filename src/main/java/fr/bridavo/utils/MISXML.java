package fr.bridavo.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An XML text and read access to its elements.
 */
public class MISXML
{
  private static final Logger LOG = Logger.getLogger (MISXML.class);

  /** The parsed document, null when the text is not well-formed XML. */
  private Document document;

  /**
   * Wraps an XML text. Text that is not well-formed XML is logged and then
   * holds no element.
   */
  public MISXML (StringBuffer xml)
  {
    try
    {
      document = DocumentBuilderFactory.newInstance ().newDocumentBuilder ().
        parse (new InputSource (new StringReader (xml.toString ())));
    }
    catch (Exception e)
    {
      LOG.warn ("MISXML: not well-formed XML: " + e.getMessage ());
    }
  }

  /** Returns a MISXML wrapping the XML text. */
  public static MISXML getInstance (String xml)
  {
    return new MISXML (new StringBuffer (MISStringUtils.nvl (xml)));
  }

  /**
   * Returns the text of the first element with that name, or null when there is none.
   */
  public String getElementValue (String elementName)
  {
    if (document == null)
      return null;
    NodeList nodes = document.getElementsByTagName (elementName);
    return nodes.getLength () == 0 ? null : nodes.item (0).getTextContent ();
  }
}
