package fr.bridavo.utils;

import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLT helpers.
 */
public class MISXMLUtils
{
  /**
   * Builds a Transformer from an XSL stylesheet.
   *
   * @param xslStylesheet The stylesheet stream.
   * @return The Transformer.
   * @throws TransformerConfigurationException if the stylesheet is not valid.
   */
  public static Transformer getTransformer (InputStream xslStylesheet)
    throws TransformerConfigurationException
  {
    return TransformerFactory.newInstance ().newTransformer (new StreamSource (xslStylesheet));
  }
}
