/*
 * Runs a configured no-argument method once, when the servlet is initialized. The servlet reads
 * the trimmed init parameters jndi-name, class and method; blank values count as absent. With a
 * JNDI name, class names a home interface: the looked-up object is narrowed to it, its create
 * method is called, and the method runs on the object that create returns. Without one, the method
 * is called as a static method of the loaded class. Any failure is logged and rethrown as a
 * ServletException, so the container sees the servlet's initialization fail.
 */
package fr.bridavo.utils;

import java.lang.reflect.Method;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Initializes a class at servlet initialization.
 */
public class InitializationServlet extends HttpServlet
{
  /** The logger */
  private static final Logger LOG =
    Logger.getLogger (InitializationServlet.class);

  /** The JNDI name */
  private String jndiName = null;

  /** The class name */
  private String className = null;

  /** The method name */
  private String methodName = null;

  /**
   * Initializes the servlet.
   *
   * @throws ServletException If the initialization failed.
   */
  public void init ()
    throws ServletException
  {
    // Values that are missing or only whitespace come back as null, so the checks below reject a
    // parameter set to spaces.
    jndiName = getInitParam ("jndi-name");
    className = getInitParam ("class");
    methodName = getInitParam ("method");

    if (className == null)
    {
      LOG.error ("init: class parameter is empty");

      throw new ServletException ("init: class parameter is empty");
    }

    if (methodName == null)
    {
      LOG.error ("init: method parameter is empty");

      throw new ServletException ("init: method parameter is empty");
    }

    try
    {
      if (jndiName != null)
      {
        if (LOG.isDebugEnabled ())
        {
          LOG.debug ("init: initializing with jndi-name=" + jndiName +
            ", class=" + className + ", method=" + methodName);
        }

        Class homeClass =
          getClass ().getClassLoader ().loadClass (className);

        Context initialCtx = new InitialContext ();
        Object objref = initialCtx.lookup (jndiName);

        Object home =
          PortableRemoteObject.narrow (objref, homeClass);
        // create is looked up on the runtime class of the narrowed object and must be public and
        // take no arguments.
        Method method = home.getClass ().getMethod ("create",
          (Class []) null);
        Object ejb = method.invoke (home, (Object []) null);

        method = ejb.getClass ().getMethod (methodName, (Class []) null);
        method.invoke (ejb, (Object []) null);
      }
      else
      {
        if (LOG.isDebugEnabled ())
        {
          LOG.debug ("init: initializing class=" + className +
            ", method=" + methodName);
        }

        Class clazz =
          getClass ().getClassLoader ().loadClass (className);
        Method method = clazz.getMethod (methodName, (Class []) null);
        // The null receiver means this only succeeds for a static method; an instance method fails
        // and is caught below.
        method.invoke (null, (Object []) null);
      }

      if (LOG.isDebugEnabled ())
        LOG.debug ("init: initialized class successfully");
    }
    catch (Exception e)
    {
      // Also catches the wrapped exception raised when the invoked method itself throws.
      LOG.error ("init: could not call configured initialization method", e);

      throw new ServletException ("init: could not call configured " +
        "initialization method", e);
    }
  }

  ////////////////
  // Properties //
  ////////////////

  /**
   * Gets a servlet configuration init parameter.
   *
   * @param paramName The parameter name.
   *
   * @return The parameter value if it was found, null otherwise.
   */
  private String getInitParam (String paramName)
  {
    String result = getServletConfig ().getInitParameter (paramName);

    // For example " x " gives "x", while "   " trims to an empty string and yields null.
    if (result != null)
    {
      result = result.trim ();

      if (result.length () > 0)
        return result;
    }

    return null;
  }
}
