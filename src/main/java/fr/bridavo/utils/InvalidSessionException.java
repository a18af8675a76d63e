/*
 * Unchecked exception carrying an optional message.
 */
package fr.bridavo.utils;

public class InvalidSessionException extends RuntimeException
{
  public InvalidSessionException ()
  {
    super ();
  }

  public InvalidSessionException (String aErrorMsg)
  {
    super (aErrorMsg);
  }
}
