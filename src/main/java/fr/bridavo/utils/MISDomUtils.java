package fr.bridavo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM misc utils
 */
public class MISDomUtils {

  private static final Logger LOG = Logger.getLogger(MISDomUtils.class);

  /**
   * Builds a HashTable which allows fast access to nodes knowing their id attribute.
   * The original DOM Object is changed, it includes now the information wich attributes refer to Id's.
   * @param dom Document
   * @param idAttribute the name of the Attribute for the internal id
   */
  public static void buildIdsHashTable(Document dom, String idAttribute) {
    // get all nodes of the document
    NodeList nodes = dom.getElementsByTagName("*");
    for (int i = 0; i < nodes.getLength(); i++) {
      // analyse each node
      boolean foundId = false;
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        // analyse each attribute
        NamedNodeMap attributes = node.getAttributes();
        for (int j = 0; (j < attributes.getLength()) && !foundId; j++) {
          // if attribute name equals the id attribute define the hashtable attribute id
          if (attributes.item(j).getNodeName().equals(idAttribute)) foundId = true;
        }
      }
      if (foundId) {
        Element elm = (Element) node;
        elm.setIdAttribute(idAttribute, true);
      }
    }
  }

  /**
   * Processes an xml Document with a stylesheet
   * @param docSource The DOM Document which has to be processed
   * @param xslStylesheet InputStream for the Stylesheet
   * @param buildIdsTable If true, build Hashtable
   * @return A new DOM Document
   */
  public static Document Transform(Document docSource, InputStream xslStylesheet, boolean buildIdsTable)
    throws Exception {
    Document result = Transform(docSource, xslStylesheet);
    if (buildIdsTable) buildIdsHashTable(result, "id");
    return result;
  }

  /**
   * Processes an xml Document with a stylesheet
   * @param docSource The DOM Document which has to be processed
   * @param xslStylesheet InputStream for the Stylesheet
   * @return A new DOM Document
   */
  public static Document Transform(Document docSource, InputStream xslStylesheet) throws Exception {
    TransformerFactory tFactory = TransformerFactory.newInstance(); // JAXP API
    Transformer transformer = null;
    if (xslStylesheet != null) {
      transformer = MISXMLUtils.getTransformer(xslStylesheet);
    } else {
      transformer = tFactory.newTransformer();
    }
    DOMSource source = new DOMSource(docSource);
    DOMResult result = new DOMResult();
    transformer.transform(source, result);  // Apply stylesheet
    return (Document) result.getNode();
  }


  /**
   * Write a DOM Object into a file
   * @param docDOM DOM object to save as file
   * @param outputFile Result file. If null, a temporary file is created
   * @return the file written: outputFile, or the temporary file
   */
  public static File writeDOM(Document docDOM, File outputFile) throws Exception {
    TransformerFactory tFactory = TransformerFactory.newInstance();
    OutputStream out = null;
    try {
      Transformer transformer = tFactory.newTransformer();
      // indent without having two many spaces
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      DOMSource source = new DOMSource(docDOM);
      if (outputFile == null) outputFile = MISFileUtils.newTempFile(null, null);
      out = new FileOutputStream(outputFile);
      StreamResult result = new StreamResult(out);
      transformer.transform(source, result);
    } finally {
      if (out != null)
        try {
          out.close();
        } catch (IOException e) {
          LOG.error("Error closing File: ");
          LOG.error(e);
        }
    }
    return outputFile;
  }

  /**
   * Returns all nodes where an Attribute contains a given value
   * @param dom Document to scan
   * @param tagFilter Tag-name of the nodes to consider
   * @param attribute Name of attribute to find
   * @param subString String the attribute has to contain
   * @return Collection containing all identified nodes
   */
  public static Collection getNodesByAttributePartialValue(Document dom, String tagFilter,
    String attribute, String subString) {
    NodeList nodes = null;
    if (MISStringUtils.isEmpty(tagFilter)) {
      nodes = dom.getElementsByTagName("*");
    } else {
      nodes = dom.getElementsByTagName(tagFilter);
    }
    Collection resultNodes = new ArrayList();
    for (int i = 0; i < nodes.getLength(); i++) {
      NamedNodeMap attributes = nodes.item(i).getAttributes();
      for (int j = 0; j < attributes.getLength(); j++) {
        if (attributes.item(j).getNodeName().equals(attribute) &&
          attributes.item(j).getNodeValue().contains(subString) ) {
          // attribute value is as expected
          resultNodes.add(nodes.item(i));
        }
      }
    }
    return resultNodes;
  }

  /**
   * Returns the value of a given Node's attribute
   * @param node Node to scan
   * @param attribute Name of the attribute
   * @return if found the value, else null;
   */
  public static String getAttributeValue(Node node, String attribute) {
    String result = null;
    boolean found = false;

    NamedNodeMap attributes = node.getAttributes();
    for (int j = 0; j < attributes.getLength() && !found; j++) {
      if (attributes.item(j).getNodeName().equals(attribute)) {
        found = true;
        result = attributes.item(j).getNodeValue();
      }
    }
    return result;
  }


  /**
   * Returns all Nodes where a macthing-attribute exists
   * @param dom Document to scan
   * @param attribute Name of the matching Attributes
   * @param attributeValue Value of the matching Attribute
   * @return Collection containing all identified nodes
   */
  public static Collection getNodesByAttributeValue(Document dom, String attribute, String attributeValue) {
    NodeList nodes = dom.getElementsByTagName("*");
    Collection resultNodes = new ArrayList();
    for (int i = 0; i < nodes.getLength(); i++) {
      NamedNodeMap attributes = nodes.item(i).getAttributes();
      for (int j = 0; j < attributes.getLength(); j++) {
        if (attributes.item(j).getNodeName().equals(attribute) &&
          attributes.item(j).getNodeValue().equals(attributeValue) ) {
          // attribute value is as expected
          resultNodes.add(nodes.item(i));
        }
      }
    }
    return resultNodes;
  }

  /**
   * Recursive search of a text node which equals a specified String
   * @param nodes List of nodes to scan
   * @param value searched Value
   * @return node which contains the given value, or null if value was not found
   */
  public static Node finbyTextValue(NodeList nodes, String value) {
    boolean found = false;
    Node result = null;
    if (nodes != null && nodes.getLength() > 0) {
      for (int i = 0; i < nodes.getLength() && !found; i++) {
        if (nodes.item(i).getNodeType() == Node.TEXT_NODE) {
          if (nodes.item(i).getNodeValue().equals(value)) {
            found = true;
            result = nodes.item(i);
          }
        } else if (nodes.item(i).getChildNodes().getLength() > 0) {
          result = finbyTextValue(nodes.item(i).getChildNodes(), value);
          found = result != null;
        }
      }
    }
    return result;
  }
}
