package fr.bridavo.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the stream of the application's properties. The application ships
 * the class fr.bridavo.ApplicationPropertiesHelper implementing it, which
 * MISApplicationProperties.getInstance() loads.
 */
public interface PropertiesInputSource
{
  /** Returns the properties stream; the caller closes it. */
  InputStream getPropertiesInput () throws IOException;
}
