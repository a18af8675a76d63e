package fr.bridavo.utils;

import javax.servlet.GenericServlet;

/**
 * Servlet helpers.
 */
public class MISServletUtils
{
  /**
   * Returns the MIME type of a file name from its extension, as the servlet
   * container maps it, or null if it is unknown.
   */
  public static String getMimeType (GenericServlet servlet, String fileName)
  {
    return servlet.getServletContext ().getMimeType (fileName);
  }
}
