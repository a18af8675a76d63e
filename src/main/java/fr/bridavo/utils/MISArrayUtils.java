package fr.bridavo.utils;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Operations on arrays and collections.
 * <p />
 * This class tries to handle <code>null</code> input gracefully.
 */
public class MISArrayUtils
{
  /** Returns true for a <code>null</code> or empty array. */
  public static boolean isNull (Object [] array)
  {
    return isNullOrEmpty (array);
  }

  /** Returns true for a <code>null</code> or empty collection. */
  public static boolean isNull (Collection collection)
  {
    return collection == null || collection.isEmpty ();
  }

  /** Returns true for a <code>null</code> or empty array. */
  public static boolean isNullOrEmpty (Object [] array)
  {
    return array == null || array.length == 0;
  }

  /**
   * Returns a new array of componentType holding the elements of array1
   * then those of array2.
   */
  public static Object [] mergeArrays (Object [] array1, Object [] array2, Class componentType)
  {
    int length1 = array1 == null ? 0 : array1.length;
    int length2 = array2 == null ? 0 : array2.length;
    Object [] result = (Object []) Array.newInstance (componentType, length1 + length2);
    if (length1 > 0)
      System.arraycopy (array1, 0, result, 0, length1);
    if (length2 > 0)
      System.arraycopy (array2, 0, result, length1, length2);
    return result;
  }

  /** Writes the elements of src in reverse order into dest, which has the same length. */
  public static void reverseElements (int [] src, int [] dest)
  {
    for (int i = 0; i < src.length; i++)
      dest [src.length - 1 - i] = src [i];
  }
}
