package fr.bridavo.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A singleton designed to read the application properties from a properties file.
 */
public class MISApplicationProperties
{
  /** Used VCS Version, Obtained via CVS tag keyword expansion. */
  public static final String CVS_VERSION =
    "$Name:  $".length () > 9 ?
      "$Name:  $".substring (7, "$Name:  $".length () - 2) : "";
  /** VCS revision, Obtained via CVS revision keyword expansion. */
  public static final String CVS_REVISION =
    "$Revision: 1.6 $".length () > 12 ?
      "$Revision: 1.6 $".substring (10, "$Revision: 1.6 $".length () - 2) : "";

  /** The logger for this class */
  private static final Logger LOG =
    Logger.getLogger (MISApplicationProperties.class);

  /** The singleton instance of this class */
  private static volatile MISApplicationProperties instance = null;

  /** A map of all the configurations */
  private static HashMap instancesMap = new HashMap ();

  /** 
   * The properties list
   */	
  private Properties props = null;
	
  /**
   * Constructs the object.
   *
   * @param inputStream The input stream to read the data from.
   *
   * @exception NullPointerException The properties input stream is null.
   * @exception IOException          An I/O error occurred.
   */
  private MISApplicationProperties (InputStream inputStream)
    throws IOException
  {
    // The constructor owns the stream and closes it once it has loaded.
    if (inputStream == null)
      throw new NullPointerException ("The input stream is null!");

    Properties props = new Properties ();
    try
    {
      props.load (inputStream);
    }
    finally
    {
      inputStream.close ();
    }
    this.props = props;

    // Properties.list shortens values longer than 40 characters, so this log line may not show
    // full values.
    if (LOG.isDebugEnabled ())
    {
      StringWriter sw = new StringWriter ();
      props.list (new PrintWriter (sw));
      LOG.debug ("<init>: initialized properties with the following values: " +
        sw.toString ());
    }
  }

  /**
   * Initializes the singleton instance by searching
   * for the PropertiesInputSource implementation class.
   *
   * @return true if the singleton instance was 
   * successfully initialized, false otherwise.
   */

  public static synchronized boolean initWithClass () throws IOException
  {
      // The helper class is tried only while no singleton exists; later calls return false and
      // load nothing.
      if (instance != null)
      {
          return false;
      }

      else
      {
          try
          {
              LOG.info ("trying to initialize by loading a Class named " +
                        "fr.bridavo.ApplicationPropertiesHelper ");

              // by default, use the classloader associated with the context
              final ClassLoader loader = Thread.currentThread ().
                 getContextClassLoader ();

              //Obtain the PropertiesInputSource implementation class
              final Class<PropertiesInputSource> klass
                  =  (Class<PropertiesInputSource>) Class.forName (
                      "fr.bridavo.ApplicationPropertiesHelper", true, loader
                  );
               
              // The helper needs a public no-argument constructor and must implement
              // PropertiesInputSource. Any failure becomes an IOException, and the singleton stays
              // null.
              InputStream iStream = klass.newInstance ().
                  getPropertiesInput ();

              // Set only after a successful load, so a failure leaves the singleton unset.
              instance = new MISApplicationProperties (iStream);
          } 

          catch (Exception ex)
          {
              IOException ioe = new IOException (ex);
              throw ioe;
          }
      }
      LOG.info ("Initialization OK");
      return true;
  }

  /**
   * Constructs the object.
   *
   * @param props A properties object.
   *
   * @exception NullPointerException The properties object are null.
   * @exception IOException          An I/O error occurred.
   */
  private MISApplicationProperties (Properties props)
    throws IOException
  {
    if (props == null)
      throw new NullPointerException ("The properties are null!");

    // The caller's object is kept rather than copied, so later changes to it show through.
    this.props = props;

    if (LOG.isDebugEnabled ())
    {
      StringWriter sw = new StringWriter ();
      props.list (new PrintWriter (sw));
      LOG.debug ("<init>: initialized properties with the following values: " +
        sw.toString ());
    }
  }

  /**
   * Initializes the singleton instance if it was not initialized
   * previously.
   *
   * @param propertiesFileName The properties file name.
   *
   * @return true if the singleton instance was successfully 
   * initialized, false otherwise.
   *
   * @exception NullPointerException
   *            The name of the properties file is null.
   * @exception IOException
   *            An I/O error occurred.
   */
  public static synchronized boolean init (String propertiesFileName)
    throws IOException
  {
    return init (propertiesFileName, false);
  }
	
  /**
   * Initializes the singleton instance optionally appending
   * to the properties. If appending was not requested
   * the properties are loaded if they were not loaded previously.
   *
   * @param propertiesFileName The properties file name.
   * @param appendProperties Whether to append to the properties
   * or not.
   *
   * @return true if the singleton instance was successfully 
   * initialized, false otherwise.
   *
   * @exception NullPointerException
   *            The name of the properties file is null.
   * @exception IOException
   *            An I/O error occurred.
   */
  public static synchronized boolean init (String propertiesFileName, boolean appendProperties)
    throws IOException
  {
    if (LOG.isDebugEnabled ())
    {
      LOG.debug ("init: propFileName=" + propertiesFileName +
        ", appendProperties=" + appendProperties);
    }

    // This returns before the name check, so a null name is accepted once initialized without
    // append.
    if (!appendProperties && instance != null)
      return false;  // Already initialized.

    if (propertiesFileName == null || propertiesFileName.length () == 0)
      throw new NullPointerException
        ("The name of the properties file is missing!");

    // Opened before the branch; both the constructor and appendProperties close it.
    final InputStream iStream = new FileInputStream (propertiesFileName);
    // Appending with no singleton yet creates it and reports true, the same as a first init.
    if (instance == null)
    {
      instance = new MISApplicationProperties (iStream);
			
      return true;
    }
    else
    {
      // Keys already present are overwritten by the file's values.
      instance.appendProperties (iStream);
			
      return false;  // Properties only appended.
    }
  }

  /**
   * Reinitializes the singleton instance. The old singleton 
   * will be garbage collected.
   * If the initialization fails, no re-initialization occurs 
   * and the old singleton remains active.
   *
   * @param propertiesFileName The properties file name.
   *
   * @exception NullPointerException
   *            The name of the properties file is null.
   * @exception IOException
   *            An I/O error occurred.
   */
  public static synchronized void reinit (String propertiesFileName)
    throws IOException
  {
    if (LOG.isDebugEnabled ())
      LOG.debug ("reinit: propFileName=" + propertiesFileName);

    if (propertiesFileName == null || propertiesFileName.length () == 0)
      throw new NullPointerException
        ("The name of the properties file is missing!");

    final InputStream iStream = new FileInputStream (propertiesFileName);
    // The new instance is built first, so a failed load leaves the previous singleton in place.
    instance = new MISApplicationProperties (iStream);
  }

  /**
   * Initializes the singleton instance if it was not initialized
   * previously.
   *
   * @param props The properties object to read the properties from.
   *
   * @return true if the singleton instance was successfully 
   * initialized, false otherwise.
   *
   * @exception NullPointerException
   *            The properties are null.
   * @exception IOException
   *            An I/O error occurred.
   */
  public static synchronized boolean init (Properties props)
    throws IOException
  {
    return init (props, false);
  }
	
  /**
   * Initializes the singleton instance optionally appending
   * to the properties. If appending was not requested
   * the properties are loaded if they were not loaded previously.
   *
   * @param props The properties object to read the properties from.
   * @param appendProperties Whether to append to the properties
   * or not.
   *
   * @return true if the singleton instance was successfully 
   * initialized, false otherwise.
   *
   * @exception NullPointerException
   *            The properties are null.
   * @exception IOException
   *            An I/O error occurred.
   */
  public static synchronized boolean init (Properties props, boolean appendProperties)
    throws IOException
  {
    if (LOG.isDebugEnabled ())
      LOG.debug ("init: props, appendProperties=" + appendProperties);

    // This returns before the null check, so null props are accepted here once initialized.
    if (!appendProperties && instance != null)
      return false;  // Already initialized.

    if (props == null)
      throw new NullPointerException ("Properties are null!");

    if (instance == null)
    {
      instance = new MISApplicationProperties (props);

      return true;
    }
    else
    {
      // putAll copies the given table's own entries only, not its defaults; existing keys are
      // overwritten.
      instance.appendProperties (props);

      return false;  // Properties only appended.
    }
  }

  /**
   * Reinitializes the singleton instance. The old singleton 
   * will be garbage collected.
   * If the initialization fails, no re-initialization occurs 
   * and the old singleton remains active.
   *
   * @param props The properties object to read the properties from.
   *
   * @exception NullPointerException The properties are null.
   * @exception IOException          An I/O error occurred.
   */
  public static synchronized void reinit (Properties props)
    throws IOException
  {
    if (LOG.isDebugEnabled ())
      LOG.debug ("reinit: props");

    if (props == null)
      throw new NullPointerException ("Properties are null!");

    // The old instance is replaced only after the constructor accepts props.
    instance = new MISApplicationProperties (props);
  }

  /**
   * Initializes the singleton instance if it was not initialized
   * previously.
   *
   * @param is The properties input stream to read the data from.
   *
   * @return true if the singleton instance was successfully 
   * initialized, false otherwise.
   *
   * @exception NullPointerException The input stream is null.
   * @exception IOException          An I/O error occurred.
   */
  public static synchronized boolean init (InputStream is)
    throws IOException
  {
    if (LOG.isDebugEnabled ())
      LOG.debug ("init: input stream");

    // Here null is rejected only by the constructor, and only when no singleton exists yet.
    if (instance != null)
      return false;  // Already initialized.

    instance = new MISApplicationProperties (is);

    return true;
  }

  /**
   * Initializes the singleton instance optionally appending
   * to the properties. If appending was not requested
   * the properties are loaded if they were not loaded previously.
   *
   * @param is The properties input stream to read the data from.
   * @param appendProperties Whether to append to the properties
   * or not.
   *
   * @return true if the singleton instance was successfully 
   * initialized, false otherwise.
   *
   * @exception NullPointerException The input stream is null
   * (and appending was not requested while the singleton was
   * not initialized previously).
   * @exception IOException          An I/O error occurred.
   */
  public static synchronized boolean init  (InputStream is, boolean appendProperties)
    throws IOException
  {
    if (LOG.isDebugEnabled ())
      LOG.debug ("init: input stream, appendProperties=" + appendProperties);

    // With append requested, a null stream fails in appendProperties rather than being ignored.
    if (!appendProperties && instance != null)
      return false;  // Already initialized.

    if (instance == null)
    {
      instance = new MISApplicationProperties (is);

      return true;
    }
    else
    {
      instance.appendProperties (is);

      if (LOG.isDebugEnabled ())
        LOG.debug ("init: appended properties");

      return false; // Properties only appended.
    }
  }

  /**
   * Reinitializes the singleton instance. The old singleton 
   * will be garbage collected.
   * If the initialization fails, no re-initialization occurs 
   * and the old singleton remains active.
   *
   * @param is The properties input stream to read the data from.
   *
   * @exception NullPointerException The input stream is null.
   * @exception IOException          An I/O error occurred.
   */
  public static synchronized void reinit (InputStream is)
    throws IOException
  {
    if (LOG.isDebugEnabled ())
      LOG.debug ("reinit: input stream");

    instance = new MISApplicationProperties (is);
  }

  /**
   * Gets the singleton instance.
   *
   * @return The singleton instance.
   */
  public static MISApplicationProperties getInstance ()
  {
      if (instance == null)
      {
          try
          {
                  // On failure this logs and returns null, so callers must handle a null instance.
                  MISApplicationProperties.initWithClass ();
          }catch (Exception e)
          {
              LOG.error ("Default initialization failed.", e);
          }
      }
    // This is the singleton only; instances cached per file name are never returned here.
    return instance;
  }

  /**
   * Gets the singleton instance.
   *
   * @param propertyFileName 
   * The name of the property file.
   *
   * @return The instance for this particular file.
   */
  public static MISApplicationProperties getInstance (String propertyFileName)
  {
    if (propertyFileName == null || propertyFileName.length () == 0)
      throw new NullPointerException
        ("The name of the properties file is missing!");

    // The per-file cache is independent of the singleton and is locked on the map itself.
    synchronized (instancesMap)
    {
      MISApplicationProperties inst =
        (MISApplicationProperties)instancesMap.get (propertyFileName);
      if (inst != null) return inst;

      try
      {
        // The file is read as a resource through the system class loader, not from the file
        // system.
        InputStream iStream =
          ClassLoader.getSystemResourceAsStream (propertyFileName);

        // A missing resource gives a null stream, and the constructor's NullPointerException
        // propagates. Only IOException is turned into IllegalArgumentException.
        inst = new MISApplicationProperties (iStream);
        // Only successful loads are cached, so a failed name is retried on the next call.
        instancesMap.put (propertyFileName, inst);

        return inst;
      }
      catch (IOException e)
      {
        LOG.error ("getInstance: could not access the property file=" +
          propertyFileName, e);

        throw
          new IllegalArgumentException
            ("Cannot access properties in property file " + propertyFileName);
      }
    }
  }
	
  /**
   * Gets a property.
   * @param propertyName The name of the property.
   * @return A string representing the property or null;
   */
  public String getProperty (final String propertyName)
  {
    // Properties.getProperty also searches the defaults table.
    final String val = props.getProperty (propertyName);
    if (val == null)
      LOG.warn ("Property " + propertyName + " is null!");
		
    return val;
  }


  /**
   * Gets a property. In case it is missing return the default value
   * @param propertyName The name of the property.
   * @param defaultProp the default value
   * @return A string representing the property or null;
   */
  public String getProperty (final String propertyName,final String defaultProp)
  {

    final String val = props.getProperty (propertyName,defaultProp);
    // This warns only when both the property and the default are missing.
    if (val == null)
      LOG.warn ("Property " + propertyName + " is null!");
		
    return val;
  }




  /**
   * Gets the name of the new property if this new property exists or the
   * name of the old one otherwise
   * @param newPropName The name of the new property.
   * @param oldPropName The name of old property. 
   * @return The name of the property to use.
   */
  public String checkNewProp (
      final String  newPropName,
      final String oldPropName
      )
  {
      // containsKey checks only this table's own entries, not the defaults that getProperty would
      // search.
      if (props.containsKey (newPropName))
      {
          //new property is present
          return newPropName;
      }
      else
      {
          LOG.info ("Using oldPropName="+oldPropName + 
                    " instead of newPropName=" + newPropName);
          return oldPropName;
      }
  }



  ////////////////////////////////////////////////////////////////////////////

  /**
   * Gets a property trimmed of spaces at the ends.
   *
   * @param propertyName The property name.
   *
   * @return A string representing the property or null.
   */
  public String getTrimmedProperty (final String propertyName)
  {
    String val = props.getProperty (propertyName);
    // An empty value is warned about but returned as "" rather than null. A value of spaces trims
    // to "" with no warning.
    if (val == null || val.length () == 0)
    {
      LOG.warn ("Property " + propertyName + " is null!");
    }
    else
      val = val.trim ();
		
    return val;
  }

  /**
   * Gets a property trimmed of spaces at the ends.
   *
   * @param propertyName The property name.
   * @param defaultValue The default value to be returned
   * in case the property is missing from the file.
   *
   * @return A string representing the property or null.
   */
  public String getTrimmedProperty (final String propertyName,
    final String defaultValue)
  {
    // A default that is used is trimmed as well.
    String val = props.getProperty (propertyName, defaultValue);
    if (val == null)
      LOG.warn ("Property " + propertyName + " is null!");
    else
      val = val.trim ();

    return val;
  }

  /**
   * Gets a formatted property if it's a string.
   *
   * @param propertyName The property name.
   * @param args The arguments to replace in the property value.
   *
   * @return The formatted property or null if it was missing.
   */
  public String getFormattedProperty (final String propertyName,
    final String [] args)
  {
    String val = props.getProperty (propertyName);
    if (val == null)
      LOG.warn ("Property " + propertyName + " is null!");
    else
    {
      // Without arguments, the raw untrimmed value is returned; with arguments, the formatted
      // result is trimmed.
      if (args != null && args.length > 0)
        val = MISStringUtils.format (val, args).trim ();
    }

    return val;
  }

  /**
   * Gets a formatted property if it's a string.
   *
   * @param propertyName The property name.
   * @param argument The argument to replace in the property value.
   *
   * @return The formatted property or null if it was missing.
   */
  public String getFormattedProperty (final String propertyName,
    final String argument)
  {
    // A null argument is passed on as a one-element array holding null.
    return getFormattedProperty (propertyName, new String [] { argument });
  }

  /**
   * Gets a formatted property if it's a string with named arguments.
   *
   * @param propertyName The property name.
   * @param arguments The arguments to replace in the property value
   * after they were appropriately named applying the same index
   * in this array as in the argumentTags array.
   * @param argumentTags Identifier tags for arguments.
   *
   * @return The formatted property or null if it was missing.
   */
  public String getFormattedProperty (
    final String propertyName,
    final  String [] arguments,
    final String [] argumentTags
  )
  {
    String val = props.getProperty (propertyName);
    if (val == null)
      LOG.warn ("getFormattedProperty: property " + propertyName + 
                " is null!");
    else
    {
      // If the tag count differs from the argument count, the raw untrimmed value is returned
      // without any warning.
      if (arguments != null &&
          arguments.length > 0 &&
          argumentTags != null &&
          argumentTags.length == arguments.length
      )
      val = MISStringUtils.format (val, arguments, argumentTags).trim ();
    }

    return val;
  }

  /**
   * Gets a property array splitted by a separator.
   *
   * @param propertyName The property name.
   * @param separator The separator.
   *
   * @return The property array splitted by the separator
   * or null if the property was null.
   */
  public String [] getPropertyArray (String propertyName,
    String separator)
  {
    String propertyValue = getTrimmedProperty (propertyName);

    // Null is returned for both a missing and a blank property, never an empty array.
    if (propertyValue != null && propertyValue.length () != 0)
      return MISStringUtils.getTokens (propertyValue, separator);

    return null;
  }

  /**
   * Gets a HashMap containing items of the given property.
   *
   * @param propertyName The property name.
   * @param separator The separator.
   *
   * @return A map of items from the given property.
   */
  public HashMap getPropertyItems (String propertyName,
    String separator)
  {
    String propertyValue = getTrimmedProperty (propertyName);

    if (propertyValue != null && propertyValue.length () != 0)
    {
      HashMap table = new HashMap ();
      // The separator is a set of delimiter characters. Empty tokens between adjacent separators
      // are skipped.
      StringTokenizer tokenizer = new StringTokenizer (propertyValue, separator);
      String token = null;
      while (tokenizer.hasMoreTokens ())
      {
        token = tokenizer.nextToken ();

        // Each trimmed item is stored as both key and value, so the map works as a set and
        // repeated items collapse. For example "a, b,a" with "," gives keys a and b.
        if (token != null)
          table.put (token.trim (), token.trim ());
      }

      return table;
    }

    return null;
  }
		
  /**
   * Lists the properties using the given output stream.
   *
   * @param out The output stream to use.
   */ 
  public void listProperties (PrintStream out)
  {
    if (props != null && out != null)
      props.list (out);
  }
	
  /** 
   * Returns the java.util.Properties object containing all the
   * properties of this object.
   * <br />
   * Note that modifying the Properties object will modify the properties loaded on the
   * object.
   * 
   * @return the java.util.Properties object containing all the properties of this object.
   */
  public Properties getProperties ()
  {
    return props;
  }

  /**
   * Returns a list of properties based on the given name. This is useful
   * when there are properties such as value.prop1, and value.prop2 and
   * we need to gather them together.
   *
   * @param name The complete name that is accessed, ending with ".".
   * For example: value.
   *
   * @return The list of properties or null if there were no properties
   * or the name was null.
   */
  public String [] getPropertyIterator (String name)
  {
    if (props == null || name == null)
      return null;  // No properties or name.

    // "value" and "value." select the same keys.
    if (!name.endsWith ("."))
      name += ".";

    HashSet<String> set = new HashSet<String> ();
    Enumeration propsEnum = props.propertyNames ();
    while (propsEnum.hasMoreElements ())
    {
      final String prop = (String) propsEnum.nextElement ();
      // The bare prefix is excluded. Deeper keys keep their rest, so value.a.b yields "a.b".
      if (prop.startsWith (name) && prop.length () > name.length ())
        set.add (prop.substring (name.length ()));
    }

    if (set.size () == 0)
      return null;     // No properties for the given name.

    final String [] result = (String []) set.toArray (new String [set.size ()]);
    // The sort is by string, so for value.prop1, value.prop2 and value.prop10 the order is prop1,
    // prop10, prop2.
    Arrays.sort (result);

    return result;
  }

  /**
   * Returns an array of property values based on the given name. This is useful
   * when there are properties such as value.prop1, and value.prop2 and
   * we need to gather them together into array.
   *
   * @param name The complete name that is accessed, ending with ".".
   * For example: value.
   *
   * @return The array of properties or null if there were no properties
   * or the name was null. The values are in the same order as the
   * property iterator would return.
   */
  public String [] getPropertyArrayFromIterator (String name)
  {
    // A null name returns here, before endsWith could be called on it.
    final String [] it = getPropertyIterator (name);
    if (it == null || it.length == 0)
      return null;  // No properties or ids.
    if (!name.endsWith ("."))
      name += ".";

    final String [] values = new String [it.length];
    // Values follow the sorted order of the suffixes.
    for (int i = 0; i < it.length; i++)
      values [i] = getProperty (name + it [i]);

    return values;
  }

  /////////////
  // Helpers //
  /////////////

  /**
   * Appends properties from the given input stream. If
   * previous properties with the same name exist, they are
   * overwritten.
   *
   * @param is The properties input stream to read the data from.
   *
   * @exception NullPointerException The input stream is null or the properties
   * member is null.
   * @exception IOException          An I/O error occurred.
   */
  private void appendProperties (InputStream is)
    throws IOException
  {
    if (is == null)
      throw new NullPointerException ("The input stream is null!");

    if (props == null)
      throw new NullPointerException ("The properties member is null!");

    // Loaded keys overwrite existing ones; other entries are kept.
    try
    {
      props.load (is);
    }
    finally
    {
      // This method owns the stream and closes it after loading, or after a failed load.
      is.close ();
    }
  }

  /**
   * Appends properties from the given properties object. If
   * previous properties with the same name exist, they are
   * overwritten.
   *
   * @param props The properties object to read the data from.
   *
   * @exception NullPointerException The properties object is null or the properties
   * member is null.
   * @exception IOException          An I/O error occurred.
   */
  private void appendProperties (Properties props)
    throws IOException
  {
    if (props == null)
      throw new NullPointerException ("The properties are null!");

    if (this.props == null)
      throw new NullPointerException ("The properties member is null!");

    // This copies the given table's own entries only; its defaults are not included.
    this.props.putAll (props);
  }

  /**
   * Reads a list of sub-properties. For example: prop.param1.type =value1,
   * prop.param1.time=value2, prop.param2.type = value3, prop.param2.time = value4.
   * The result is list containing two maps in this order:
   * map1[type] = value1 and map1[time] = value2, map2[type] = value3, map2[time] = value4.
   *
   * @param key The subproperty key prefix.
   *
   * @return A list of maps from keys to values.
   */
  public List <Map <String, String>> getSubPropertiesMap (String key)
  {
    if (props == null || key == null)
      return null;  // No properties or key.
    if (!key.endsWith ("."))
      key += ".";

    final HashMap <String, Map <String, String>> map =
      new HashMap <String, Map <String, String>> ();

    // propertyNames includes keys from the defaults table, and getProperty below also reads
    // defaults.
    final Enumeration <String> propsEnum = (Enumeration <String>) props.propertyNames ();
    while (propsEnum.hasMoreElements ())
    {
      final String prop = propsEnum.nextElement ();
      if (!prop.startsWith (key) || prop.length () <= key.length ())
        continue;  // Not a property of the given type.

      // Split the rest of the key into the index and the sub-key.
      final String rest = prop.substring (key.length ());
      // A sub-property key has a further dot after the index, as in prop.param1.type; a key
      // without one, as prop.param1, holds no sub-property and is skipped.
      final int i = rest.indexOf (".");
      if (i < 0)
        continue;
      final String index = rest.substring (0, i);
      final String subkey = rest.substring (i + 1);

      Map <String, String> subMap = map.get (index);
      if (subMap == null)
      {
        subMap = new HashMap <String, String> ();
        map.put (index, subMap);
      }
      subMap.put (subkey, props.getProperty (prop));
    }

    if (map.size () == 0)
      return null;     // No properties for the given name.

    // Sort the keys.
    final List <String> keys = new ArrayList <String> (map.keySet ());
    // Indices sort as strings, so param10 comes before param2 in the result.
    Collections.sort (keys);

    final ArrayList <Map <String, String>> result =
      new ArrayList <Map <String, String>> ();
    for (String mapKey : keys)
      result.add (map.get (mapKey));

    return result;
  }
}
