package fr.bridavo.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.tidy.Tidy;

/**
 * HTML misc utils
 *
 */
public class MISHtmlUtils {
  /**
   * Doctype for HTML 4.01 Transitional
   */
  public static final String DOCTYPE_4 = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"    \"http://www.w3.org/TR/html4/loose.dtd\">";
  /**
   * Doctype for HTML 4 constant
   */
  public static final int INT_FOR_DOCTYPE_4 = 4;
  /**
   * Doctype for HTML 3.2 Final
   */
  public static final String DOCTYPE_3 = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">";

  /**
   * Doctype for HTML 3 constant
   */
  public static final int INT_FOR_DOCTYPE_3 = 3;
  /**
   * Doctype for HTML 2.0
   */
  public static final String DOCTYPE_2 = "<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">";

  /**
   * Doctype for HTML 2 constant
   */
  public static final int INT_FOR_DOCTYPE_2 = 2;
  /**
   * Start boundaries of HTML page
   */
  public static final String START = "<html><head><title>test</title></head><body>";
  /**
   * End boundaries of HTML page
   */
  public static final String END = "</body></html>";

  /**
   * Returns an HTML Bullet list from a list of String elements
   *
   * @param items List of elements to show in each bullet
   * @return Formatted HTML
   */
  public static final String bulletList(ArrayList items) {
    StringBuffer html = new StringBuffer(128);
    if (items.isEmpty()) {
      return "&nbsp;";
    }

    Object[] listOfErrors = items.toArray();
    html.append("<ul>");
    for (int i = 0; i < listOfErrors.length; i++) {
      String currVal = (String) listOfErrors[i];
      if (!MISStringUtils.isNull(currVal)) {
        html.append("<li>" + currVal + "</li>");
      }
    }
    html.append("</ul>");
    return html.toString();
  }

  /**
   * Returns an HTML dropdown list
   *
   * @param name             Form name
   * @param javascriptMethod Javascripit method to be fired when selecting a value (optional)
   * @param listElements     List of elements to show in the select
   * @param selectedValue    Value to show as selected
   * @return Formatted HTML
   */
  public static final String dropDownList(String name, String javascriptMethod, String[] listElements,
      String selectedValue) {
    String objectName = MISStringUtils.isNull(name) ? "selectObjectName" : name;
    String emptyList = "<SELECT name=\"" + objectName + "\"><OPTION></OPTION></SELECT>";

    if (listElements == null || listElements.length == 0) {
      return (emptyList);
    }

    StringBuffer html = new StringBuffer(512);
    try {
      html.append("<SELECT name=\"" + objectName + "\"");
      if (!MISStringUtils.isNull(javascriptMethod)) {
        html.append(" onChange=\"" + javascriptMethod + "\"");
      }
      html.append(">");

      for (int i = 0; i < listElements.length; i++) {
        html.append("<OPTION");
        if (listElements[i].equals(MISStringUtils.nvl(selectedValue))) {
          html.append(" SELECTED");
        }
        html.append(">" + listElements[i] + "</OPTION>\n");
      }
      html.append("</SELECT>");
    } catch (Exception e) {
      return(emptyList);
    }
    return (html.toString());
  }

  /**
   * Gets the <a href="http://tidy.sourceforge.net/">tidy</a> DOM of the given input.
   * @param input the HTML document.
   * @param asXHTML return result as XHTML ?
   * @param showWarnings return only error messages or also warnings ?
   * @param charSet the charSet ("iso-8859-1" "US-ASCII" "utf-8" etc.)
   * @return the result dom or <code>null</code>.
   */
  public static final Document getDom(InputStream input, boolean asXHTML, boolean showWarnings,
         String charSet) {
    Document xmlDoc = null;
    Tidy tidy = null;
    tidy = new Tidy();
    if(null == charSet) charSet = "UTF8";
    tidy.setInputEncoding(charSet);
    tidy.setOutputEncoding(charSet);
    tidy.setXHTML(asXHTML);
    tidy.setShowWarnings(showWarnings);
    tidy.setQuiet(!showWarnings);
    tidy.setOnlyErrors(!showWarnings);
    xmlDoc = tidy.parseDOM(input, null);
    return(xmlDoc);
  }

  /**
     * Checks if the html is a valid fragment or not
     * @param strToValidate the string to validate
     * @param htmlLevel 2|3|4 HTML level
     * @param isFragment if true, the Html fragment is encapsulated with html and body RootElements
     * @param withWarnings if is set to true, the parser will consider that an html with warnings is invalid
     * @return true if the string contained valid html
     */
    public static final boolean isValidHTML(String strToValidate, int htmlLevel,
            boolean isFragment, boolean withWarnings) {
        String docType = null;
        switch(htmlLevel) {
            case INT_FOR_DOCTYPE_2: docType = DOCTYPE_2; break;
            case INT_FOR_DOCTYPE_3: docType = DOCTYPE_3; break;
            case INT_FOR_DOCTYPE_4: docType = DOCTYPE_4; break;
            default: docType = DOCTYPE_4;
        }
        boolean isValid = true;
        String str = docType;
        if(isFragment) str += START;
        str += strToValidate;
        if(isFragment) str += END;
        StringBuffer buffer = new StringBuffer(str);
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(buffer.
                    toString().getBytes("UTF-8"));
            Document xmlDoc = null;
            Tidy tidy = null;
            tidy = new Tidy();
            xmlDoc = tidy.parseDOM(bis, null);
            int nbErrors = tidy.getParseErrors();
            int nbWarnings = tidy.getParseWarnings();
            if (nbErrors > 0) {
                isValid = false;
            }
            if(withWarnings && nbWarnings > 0) {
                isValid = false;
            }
        } catch (UnsupportedEncodingException e) {
            isValid = false;
        }
        return(isValid);
    }

}
