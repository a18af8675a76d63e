package fr.bridavo.utils;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Some utilities to check if all data in an object or list of objects is fulfiling the requirements or not
 */

public final class MISCheckUtils {

  //STRING METHODS
  //**************************************************************************

  /**
   * Asserts that the given string is not empty
   * @param param String value
   * @param paramName Name of the string for messages
   */
  public static final void assertStringParam(String param, String paramName) {
    if( param == null || param.trim().length() == 0 )
      throw new IllegalArgumentException("Parameter " + paramName + " is null or empty");
  }

  /**
   * Asserts that the given string is not empty and at least len characters long
   * @param param String value
   * @param len Minimum length
   * @param paramName Name of the string for messages
   */
  public static final void assertStringParam(String param, int len, String paramName) {
    assertStringParam(param, paramName);
    if( param.length() < len) {
      throw new IllegalArgumentException("Parameter " + paramName + " is too short ("+param.length()+" instead of "+len+")");
    }
  }
  /**
   * Returns true if the given string is not empty
   * @param param String value
   */
  public static final boolean testString(String param) {
    return param != null && param.trim().length() > 0 ;
  }

  /**
   * Checks if a String is not longer than <code>length</code>
   * @param val String to test
   * @param length Max length
   * @return True if the length is OK
   */
  public static final boolean testStringLength(String val, int length) {
    return (val == null || val.length() <= length);
  }
  /**
   * Checks if a String is not longer than <code>length</code>, taking UTF-8 chars into account
   * @param val String to test
   * @param length Max length
   * @return True if the length is OK
   */
  public static final boolean testStringLengthUTF8(String val, int length) {
    return (val == null || MISStringUtils.getLengthUTF8(val) <= length);
  }

  /**
   * Checks if some String are not longer than <code>length</code>
   * @param vals String array to test
   * @param length Max length
   * @return True if the length is OK
   */
  public static final boolean testStringLength(String[] vals, int length) {
    if( vals == null) return true;
    for( int i=0;i<vals.length; i++ ) {
      if( !testStringLength(vals[i], length) ) return false;
    }
    return true;
  }

  /**
   * Checks if a String is among a list of values
   * @param str String to check
   * @param validValues List of accepted values
   * @param ignoreCase Ignore case or not
   * @return True if the string matches a value from the list
   */
  public static final boolean testStringValues(String str, String[] validValues, boolean ignoreCase) {
    if( validValues == null) return false;
    for (int i=0; i<validValues.length; i++) {
      if( str == null) {
        if( validValues[i] == null )
          return true;
      } else {
        if (ignoreCase && str.equalsIgnoreCase(validValues[i]) ) return true;
        if (!ignoreCase && str.equals(validValues[i]) ) return true;
      }
    }
    return false;
  }

  /**
   * Checks for illegal characters in the given String
   * @param param String to check
   * @param paramName String name
   * @param illegalChars Character set which must not be in function arguments. For example "* +". Null means no check.
   * @throws IllegalArgumentException if an illegal character is found
   */
  public static final void checkStringForIllegalCharacters(String param, String paramName,
     String illegalChars) {
    if (param == null || param.length()==0 ||
        illegalChars == null || illegalChars.length()==0 ) return;
    if( paramName == null ) paramName = "";
    for (int i=0; i<illegalChars.length(); i++) {
      CharSequence c = illegalChars.subSequence(i, i+1);
      if( param.contains(c) ) {
        throw new IllegalArgumentException("Parameter "+  paramName +  " contains illegal character '"
                                                 + c + "'" );
      }
    }
  }

  /**
   * Checks if a String is not containing SQL wildcard '%'
   * @param param String value to check
   * @param paramName Name of the string, used for error messages
   * @throws IllegalArgumentException
   */
  public static final void checkSQLParam(String param, String paramName)  {
    checkStringForIllegalCharacters(param, paramName, "%");
  }


  //OBJECT METHODS
  //**************************************************************************

  /**
   * Asserts that the given object is not null
   * @param param Object value
   * @param paramName Name of the string for messages
   */
  public static final void assertParam(Object param, String paramName) {
    if( param == null)
      throw new IllegalArgumentException("Parameter " + paramName + " is null");
  }
  /**
   * Asserts that the given objects are not both null
   * @param param1 Object 1
   * @param param1Name Name of object 1 for messages
   * @param param2 Object 2
   * @param param2Name Name of object 2 for messages
   */
  public static final void assertParam(Object param1, String param1Name, Object param2, String param2Name) {
    if( param1 == null && param2 == null)
      throw new IllegalArgumentException("Parameters " + param1Name + " and " + param2Name + " are both null");
  }

  /**
   * Asserts that the given object is not null
   * @param obj Object to check (can be a value contained in an object)
   * @param msgName Error message if null
   */
  public static final void assertVal(Object obj, String msgName) {
    if( obj == null) throw new IllegalArgumentException(msgName);
  }

  /**
   * Asserts that the given object array is not null, has the expected length and all elements are not null
   * @param param Object array value
   * @param length Expected length
   * @param paramName Name of the string for messages
   */
  public static final void assertArrayParam(Object[] param, int length, String paramName) {
    assertParam(param, paramName);
    if (length != param.length) {
      throw new IllegalArgumentException("Parameter " + paramName + " has not the expected number of elements: "
          + "expected="+length+" passed="+param.length);
    }
    for (int i=0; i<param.length; i++)
      if (param[i]==null) throw new IllegalArgumentException("Parameter's " + paramName + " element " + i + " is null");
  }
  /**
   * Asserts that the given object array is not null or empty, and all elements are not null
   * @param param Object array value
   * @param paramName Name of the string for messages
   */
  public static final void assertArrayParam(Object[] param, String paramName) {
    assertParam(param, paramName);
    // We need to test the length because new Object[4] produces an array with 4 null elements
    // so testing the lenght is not the same as testing if the array points to null
    if (param.length == 0) {
      throw new IllegalArgumentException("Parameter " + paramName + " has no elements");
    }
    for (int i=0; i<param.length; i++)
      if (param[i]==null) throw new IllegalArgumentException("Parameter's " + paramName + " element " + i + " is null");
  }

  /**
   * Asserts that the given collection is not null or empty, and contains no null element
   * @param param Object value
   * @param paramName Name of the Collection In error message
   */
  public static final void assertCollectionParam(Collection param, String paramName) {
    assertParam(param, paramName);
    if( param.size() == 0 ) throw new IllegalArgumentException("Parameter " + paramName + " has no elements");
    // test if one element is null
    for (Iterator it=param.iterator(); it.hasNext();) {
      if( it.next() == null )
        throw new IllegalArgumentException("Parameter " + paramName + " contains null element");
    }
  }

  /**
   * Returns true if the given object is not null
   * @param param Object value
   */
  public static final boolean testObject(Object param) {
    return (param != null);
  }

  /**
   * Returns true if the given array is not null, its length is between minLen and maxLen
   * and it includes at least minLen not null elements
   * @param param Object value
   * @param minLen Minimum length of the array
   * @param maxLen Maximum length of the array
   */
  public static final boolean testArray(Object[] param, int minLen, int maxLen) {
    if ((param == null) || param.length < minLen || param.length > maxLen) {
      return false;
    } else {
      int vals = 0;
      for( int i=0; i<param.length; i++) {
        if( param[i] != null ) vals ++;
      }
      if( vals >= minLen) return true;
      return false;
    }
  }
  /**
   * Returns true if the given object is not null, has the given length
   * and non of the elements is null
   * @param param Object value
   * @param length Length of the array
   */
  public static final boolean testArray(Object[] param, int length) {
    if (param == null) return false;
    if (length != param.length) return false;
    for (int i=0; i<param.length; i++) {
      if (param[i]==null) return false;
    }
    return true;
  }

  /**
   * Returns true if the given object is not null and includes elements
   * and non of the elements is null
   * @param param Object value
   */
  public static final boolean testArray(Object[] param) {
    if (param == null) return false;
    if (param.length == 0) return false;
    for (int i=0; i<param.length; i++) {
      if (param[i]==null) return false;
    }
    return true;
  }

  /**
   * Returns true if the given objects are equal
   * @param obj1 Object value, can be null
   * @param obj2 Object value, can be null
   */
  public static final boolean testEquals(Object obj1, Object obj2) {
    return obj1 == null ? obj2 == null : obj1.equals(obj2);
  }

  //NUMBER METHODS
  //**************************************************************************

  /**
   * Checks that an Integer is not null and positive
   * @param num Number value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is null, 0 or negative
   */
  public static final void checkNumValue(Integer num, String valName) {
    if( num == null || num==0 ||  num < 0)
      throw new IllegalArgumentException("Value " + valName + " is " +
        (num==null?"null":num==0?"0":"negative"));
  }
  /**
   * Checks that an Integer is not null and positive
   * @param num Number value
   */
  public static final boolean testNumValue(Integer num) {
    return( num != null && num>0 );
  }
  /**
   * Checks that a Long is not null and positive
   * @param num Number value
   * @param valName Name of the value, for error message
   */
  public static final void checkNumValue(Long num, String valName) {
    if( num == null || num==0 ||  num < 0)
      throw new IllegalArgumentException("Value " + valName + " is " +
        (num==null?"null":num==0?"0":"negative"));
  }
  /**
   * Checks that a Long is not null and positive
   * @param num Number value
   */
  public static final boolean testNumValue(Long num) {
    return( num != null && num>0 );
  }
  /**
   * Checks that an Integer is in the specified range
   * @param num Number value
   * @param min Minimum Value
   * @param max Maximum Value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is not in the specified range
   */
  public static final void checkNumRange(Integer num, int min, int max, String valName) {
    if( num == null ) {
      throw new IllegalArgumentException("Value " + valName + " is null");
    } else if( num < min) {
      throw new IllegalArgumentException("Value " + valName + " is below minimum " +
        "("+ num.toString() + "<" + min + ")");
    } else if( num > max) {
      throw new IllegalArgumentException("Value " + valName + " is above maximum " +
        "("+ num.toString() + ">" + max + ")");
    }
  }
  /**
   * Checks that an int is in the specified range
   * @param num Number value
   * @param min Minimum Value
   * @param max Maximum Value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is not in the specified range
   */
  public static final void checkNumRange(int num, int min, int max, String valName) {
    if( num < min) {
      throw new IllegalArgumentException("Value " + valName + " is below minimum " +
        "("+ num + "<" + min + ")");
    } else if( num > max) {
      throw new IllegalArgumentException("Value " + valName + " is above maximum " +
        "("+ num + ">" + max + ")");
    }
  }
  /**
   * Checks that a Long is in the specified range
   * @param num Number value
   * @param min Minimum Value
   * @param max Maximum Value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is not in the specified range
   */
  public static final void checkNumRange(Long num, long min, long max, String valName) {
    if( num == null ) {
      throw new IllegalArgumentException("Value " + valName + " is null");
    } else if( num < min) {
      throw new IllegalArgumentException("Value " + valName + " is below minimum " +
        "("+ num.toString() + "<" + min + ")");
    } else if( num > max) {
      throw new IllegalArgumentException("Value " + valName + " is above maximum " +
        "("+ num.toString() + ">" + max + ")");
    }
  }
  /**
   * Checks that an Integer is in the specified range
   * @param num Number value
   * @param min Minimum Value
   * @param max Maximum Value
   */
  public static final boolean testNumRange(Integer num, int min, int max){
    return(num != null &&
      num.intValue() >= min &&
      num.intValue() <= max );
  }
  /**
   * Checks that an int is in the specified range
   * @param num Number value
   * @param min Minimum Value
   * @param max Maximum Value
   */
  public static final boolean testNumRange(int num, int min, int max){
    return( num >= min && num <= max );
  }
  /**
   * Checks that a Long is in the specified range
   * @param num Number value
   * @param min Minimum Value
   * @param max Maximum Value
   */
  public static final boolean testNumRange(Long num, long min, long max){
    return(num != null && num >= min && num <= max );
  }

  /**
   * Checks that a number is in one of the specified values
   * @param num Number value
   * @param vals Allowed values list
   * @param valName Name of the value, for error message
   *
   * @throws IllegalArgumentException if the value is not one of the allowed values
   */
  public static final void checkNumRange(Integer num, Integer[] vals, String valName) {
    if( num == null ) {
      throw new IllegalArgumentException("Value " + valName + " is null");
    } else {
      for( int i=0; i<vals.length;i++ ) {
        if(num.equals(vals[i]) ) return;
      }
      throw new IllegalArgumentException("Value " + valName + " is not in allowed range");
    }
  }


  /**
   * Check that the start date is not after the end date
   * @param startDate Start date (lower)
   * @param endDate End date (higher)
   * @param valName Name of the date for error message
   */
  public final static void checkDateOrder(Date startDate, Date endDate, String valName ) {
    assertVal(startDate, "Start date for " + valName + " is null");
    assertVal(endDate, "End date for " + valName + " is null");
    if( startDate.after(endDate) )
      throw new IllegalArgumentException("Start date is after end date for " + valName);
  }
  /**
   * Check that the start date is not after the end date
   * @param startDate Start date (lower)
   * @param endDate End date (higher)
   */
  public final static boolean testDateOrder(Date startDate, Date endDate ) {
    return(startDate != null && endDate != null && (endDate.after(startDate) || endDate.equals(startDate)));
  }


  /**
   * Checks if a date is valid
   * @param date Date to check
   * @param minAge Min age allowed
   * @param maxAge Max age allowed
   * @param valName Name of the date for error messages
   */
  public final static void checkAge(Date date, int minAge, int maxAge, String valName) {
    assertVal(date, "Date for " + valName + " is null");
    int age = MISDateUtils.calculateYearsBetweenDates(date, new Date());
    if( age < minAge ) {
      throw new IllegalArgumentException("Date is too late for " + valName);
    } else if( age > maxAge ) {
      throw new IllegalArgumentException("Date is too early for " + valName);
    }
  }

  /**
   * Checks if a date is valid
   * @param date Date to check
   * @param minAge Min age allowed
   * @param maxAge Max age allowed
   */
  public final static boolean testAge(Date date, int minAge, int maxAge) {
    if( date == null ) return false;
    int age = MISDateUtils.calculateYearsBetweenDates(date, new Date());
    return(age >= minAge && age <= maxAge);
  }

  /**
   * Checks that an int is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is below the minimum
   */
  public static final void checkNumMin(int num, int min, String valName) {
    if( num < min) {
      throw new IllegalArgumentException("Value " + valName + " is below minimum " +
        "("+ num + "<" + min + ")");
    }
  }
  /**
   * Checks that a long is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is below the minimum
   */
  public static final void checkNumMin(long num, long min, String valName) {
    if( num < min) {
      throw new IllegalArgumentException("Value " + valName + " is below minimum " +
        "("+ num + "<" + min + ")");
    }
  }
  /**
   * Checks that an Integer is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is null or below the minimum
   */
  public static final void checkNumMin(Integer num, int min, String valName) {
    if( num == null ) {
      throw new IllegalArgumentException("Value " + valName + " is null");
    } else if( num < min) {
      throw new IllegalArgumentException("Value " + valName + " is below minimum " +
        "("+ num.toString() + "<" + min + ")");
    }
  }

  /**
   * Checks that a Long is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   * @param valName Name of the value, for error message
   * @throws IllegalArgumentException if the value is null or below the minimum
   */
  public static final void checkNumMin(Long num, long min, String valName) {
    if( num == null ) {
      throw new IllegalArgumentException("Value " + valName + " is null");
    } else if( num < min) {
      throw new IllegalArgumentException("Value " + valName + " is below minimum " +
        "("+ num.toString() + "<" + min + ")");
    }
  }

  /**
   * Checks that an int is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   */
  public static final boolean testNumMin(int num, int min){
    return( num >= min );
  }
  /**
   * Checks that a long is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   */
  public static final boolean testNumMin(long num, long min){
    return( num >= min );
  }
  /**
   * Checks that an Integer is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   */
  public static final boolean testNumMin(Integer num, int min){
    return( num != null && num >= min);
  }
  /**
   * Checks that a Long is not lower than a minimum value
   * @param num Number value
   * @param min Minimun Value
   */
  public static final boolean testNumMin(Long num, long min){
    return( num != null && num >= min);
  }
}
