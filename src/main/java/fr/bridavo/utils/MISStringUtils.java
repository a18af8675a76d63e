package fr.bridavo.utils;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.StringTokenizer;

/**
 * Operations on String objects.
 * <p />
 * This class tries to handle <code>null</code> input gracefully.
 * An exception will not be thrown for a <code>null</code> input.
 * Each method documents its behaviour in more detail.
 */
public class MISStringUtils
{
  /** Returns the string, or "" for <code>null</code>. The string is not trimmed. */
  public static String nvl (String str)
  {
    return str == null ? "" : str;
  }

  /** Returns the array with every <code>null</code> element replaced by "", or null for a null array. */
  public static String [] nvlArray (String [] strs)
  {
    if (strs != null)
      for (int i = 0; i < strs.length; i++)
        strs [i] = nvl (strs [i]);
    return strs;
  }

  /** Returns true for <code>null</code> or a blank string. */
  public static boolean isNull (String str)
  {
    return str == null || str.trim ().length () == 0;
  }

  /** Returns true for <code>null</code>, or a blank string when the object is a String. */
  public static boolean isNull (Object obj)
  {
    return obj instanceof String ? isNull ((String) obj) : obj == null;
  }

  /** Returns true for <code>null</code> or "". Blank strings are not empty. */
  public static boolean isEmpty (String str)
  {
    return str == null || str.length () == 0;
  }

  /** Replaces "{0}" in the pattern with the argument. */
  public static String format (String pattern, String arg)
  {
    return format (pattern, new String [] { arg });
  }

  /**
   * Replaces "{0}", "{1}"... in the pattern with the arguments of the same index;
   * a <code>null</code> argument gives "".
   */
  public static String format (String pattern, String [] args)
  {
    String [] argTags = new String [args == null ? 0 : args.length];
    for (int i = 0; i < argTags.length; i++)
      argTags [i] = String.valueOf (i);
    return format (pattern, args, argTags);
  }

  /**
   * Replaces each "{tag}" in the pattern with the argument of the same index
   * as the tag in argTags. Each placeholder of the pattern is replaced once:
   * the arguments' text is not searched for placeholders.
   */
  public static String format (String pattern, String [] args, String [] argTags)
  {
    String source = nvl (pattern);
    StringBuffer result = new StringBuffer ();
    int from = 0;
    for (int open = source.indexOf ('{'); open >= 0; open = source.indexOf ('{', open + 1))
    {
      int close = source.indexOf ('}', open);
      for (int i = 0; close > 0 && open >= from && i < argTags.length && i < args.length; i++)
        if (argTags [i].equals (source.substring (open + 1, close)))
        {
          result.append (source.substring (from, open)).append (nvl (args [i]));
          from = close + 1;
          break;
        }
    }
    return result.append (source.substring (from)).toString ();
  }

  /**
   * Splits the string on any of the delimiter characters; empty tokens are
   * dropped. Returns an empty array for <code>null</code>.
   */
  public static String [] getTokens (String str, String delimiters)
  {
    StringTokenizer tokenizer = new StringTokenizer (nvl (str), delimiters);
    String [] tokens = new String [tokenizer.countTokens ()];
    for (int i = 0; i < tokens.length; i++)
      tokens [i] = tokenizer.nextToken ();
    return tokens;
  }

  /** Strips the given characters from both ends of the string; "" for <code>null</code>. */
  public static String trim (String str, String chars)
  {
    String result = nvl (str);
    int start = 0;
    int end = result.length ();
    while (start < end && chars.indexOf (result.charAt (start)) >= 0)
      start++;
    while (end > start && chars.indexOf (result.charAt (end - 1)) >= 0)
      end--;
    return result.substring (start, end);
  }

  /** Replaces every literal occurrence of oldStr with newStr. */
  public static String replaceInString (String str, String oldStr, String newStr)
  {
    if (str == null || isEmpty (oldStr))
      return str;
    return str.replace (oldStr, nvl (newStr));
  }

  /**
   * Replaces the first occurrence of each pairs[2i] with pairs[2i+1], pair after pair.
   */
  public static String replaceFirstInStr (String str, String [] pairs)
  {
    String result = str;
    for (int i = 0; result != null && i + 1 < pairs.length; i += 2)
    {
      int x = result.indexOf (pairs [i]);
      if (x >= 0)
        result = result.substring (0, x) + nvl (pairs [i + 1]) + result.substring (x + pairs [i].length ());
    }
    return result;
  }

  /** Returns the elements of the array between brackets, separated by ", ". */
  public static String arrayToString (Object [] array)
  {
    return array == null ? "null" : "[" + arrayToString (array, ", ") + "]";
  }

  /** Joins the elements of the array with the separator; "" for <code>null</code>. */
  public static String arrayToString (Object [] array, String separator)
  {
    StringBuffer buff = new StringBuffer ();
    for (int i = 0; array != null && i < array.length; i++)
    {
      if (i > 0)
        buff.append (separator);
      buff.append (array [i]);
    }
    return buff.toString ();
  }

  /**
   * Returns TRUE for "true", "y", "yes", "o", "oui", "1" and "on", FALSE for
   * "false", "n", "no", "non", "0" and "off" (any case, trimmed), null otherwise.
   */
  public static Boolean toBooleanObj (String str)
  {
    String val = nvl (str).trim ().toLowerCase ();
    if (isIn (val, new String [] { "true", "y", "yes", "o", "oui", "1", "on" }))
      return Boolean.TRUE;
    if (isIn (val, new String [] { "false", "n", "no", "non", "0", "off" }))
      return Boolean.FALSE;
    return null;
  }

  /** Returns true for the texts toBooleanObj reads as TRUE, false otherwise. */
  public static boolean toBoolean (String str)
  {
    return MISBooleanUtils.booleanVal (toBooleanObj (str));
  }

  /** Returns the int value of the trimmed string, 0 for <code>null</code> or a non number. */
  public static int toInt (String str)
  {
    try
    {
      return Integer.parseInt (nvl (str).trim ());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  /** Returns the length of the string in UTF-8 bytes, 0 for <code>null</code>. */
  public static int getLengthUTF8 (String str)
  {
    return nvl (str).getBytes (StandardCharsets.UTF_8).length;
  }

  /**
   * Keeps only the letters, digits and spaces of the string; "" for <code>null</code>.
   *
   * @param removeAccents true to turn accented letters into their plain letter
   * instead of dropping them.
   */
  public static String convertToAlphaNumeric (String str, boolean removeAccents)
  {
    String result = nvl (str);
    if (removeAccents)
      result = Normalizer.normalize (result, Normalizer.Form.NFD);
    return result.replaceAll ("[^A-Za-z0-9 ]", "");
  }

  /** Returns true if the string equals one of the values. */
  public static boolean isIn (String str, String [] values)
  {
    for (int i = 0; values != null && i < values.length; i++)
      if (values [i] == null ? str == null : values [i].equals (str))
        return true;
    return false;
  }

  /**
   * Escapes &amp;, &lt;, &gt; and &quot;, and turns line breaks into &lt;br/&gt;.
   *
   * @param escapeHtml false to leave the HTML characters as they are.
   */
  public static String prepareStringWithCarriageReturnForHTML (String str, boolean escapeHtml)
  {
    String result = nvl (str);
    if (escapeHtml)
      result = result.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;").replace ("\"", "&quot;");
    return result.replace ("\r\n", "\n").replace ("\r", "\n").replace ("\n", "<br/>");
  }

  /** Returns true for a property name with an index, like "items[2]" or "map['key']". */
  public static boolean isIndexedPropertyName (String property)
  {
    return property != null && property.indexOf ('[') > 0 && property.endsWith ("]");
  }

  /**
   * Returns the index of an indexed property name: a Long for "items[2]",
   * a String for "map['key']" or "map[key]".
   */
  public static Object getPropertyIndex (String property)
  {
    String index = property.substring (property.indexOf ('[') + 1, property.length () - 1).trim ();
    try
    {
      return Long.valueOf (index);
    }
    catch (NumberFormatException e)
    {
      return trim (trim (index, "'"), "\"");
    }
  }

  /** Returns the property name without its index: "items" for "items[2]". */
  public static String removeIndexFromProperty (String property)
  {
    return isIndexedPropertyName (property) ? property.substring (0, property.indexOf ('[')) : property;
  }
}
