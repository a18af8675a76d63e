package fr.bridavo.utils;

/**
 * Operations on boolean primitives and Boolean objects.
 * <p />
 * This class tries to handle <code>null</code> input gracefully.
 * An exception will not be thrown for a <code>null</code> input.
 * Each method documents its behaviour in more detail.
 */
public class MISBooleanUtils
{
  /** Returns the boolean value, false for <code>null</code>. */
  public static boolean booleanVal (Boolean booleanObject)
  {
    if (booleanObject == null)
      return false;
    else
      return booleanObject.booleanValue ();
  }
  
  /** 
   * Returns "TRUE" if the object is true, "FALSE" otherwise.
   */
  public static String toString (Boolean booleanObject)
  {
    return (booleanObject != null && booleanObject.booleanValue ()) ? "TRUE" : "FALSE";
  }
  
  /** 
   * Returns trueStr if the object is true, falseStr otherwise.
   */
  public static String toString (Boolean booleanObject, String trueStr, String falseStr)
  {
    return (booleanObject != null && booleanObject.booleanValue ()) ? trueStr : falseStr;
  }

  /** 
   * Returns "Y" if the object is true, "N" otherwise.
   */
  public static String toYesNo (Boolean booleanObject)
  {
    return (booleanObject != null && booleanObject.booleanValue ()) ? "Y" : "N";
  }
  
  /** 
   * Returns "Yes" if the object is true, "No" otherwise.
   */
  public static String toYesNoWord (Boolean booleanObject)
  {
    return (booleanObject != null && booleanObject.booleanValue ()) ? "Yes" : "No";
  }

  /** 
   * Returns "Yes" or "No", or null if the object is <code>null</code>.
   */
  public static String toYesNoWordOrNull (Boolean booleanObject)
  {
    // Unlike toYesNoWord, this keeps null distinct from false.
    return booleanObject == null ? null : MISBooleanUtils.toYesNoWord (booleanObject);
  }
  
  /** 
   * Returns 1 if the object is true, 0 otherwise.
   */
  public static int toInt (Boolean booleanObject)
  {
    return (booleanObject != null && booleanObject.booleanValue ()) ? 1 : 0 ;
  }
  
  /**
   * Compares two objects for order, <code>null</code> being the smallest.
   *
   * @return A negative integer, zero, or a positive integer as the first object
   *         is less than, equal to, or greater than the second object.
   */
  public static final int compare (
      Boolean o1,
      Boolean o2
      )
  {
    // Ordering is null, then FALSE, then TRUE, because Boolean.compareTo puts false before true.
    if (o1 == null)
    {
        if (o2 != null)
            return -1;

        return 0; // both are null
    }else
    {
        if (o2 == null)
            return 1;
        return o1.compareTo (o2);
    }
  }
  
  /**
   * Checks if two Booleans are equal correctly handling <code>null</code>. Two 
   * <code>null</code> references are considered to be equal.
   *
   * @return true if both objects are <code>null</code> or if they are equal.
   */
  public static final boolean equal (Boolean obj1, Boolean obj2)
  {
    if (obj1 == null && obj2 == null) return true;

    // A null first argument with a non-null second falls through to false.
    if (obj1 != null)
      return obj1.equals (obj2);

    return false;
  }
}
