package fr.bridavo.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * An ObjectFactory for the EjbRef implementation that is used in Tomcat.
 *
 * The parameters of the reference that begin with "java." are put into
 * the environment used to create the InitialContext, and the "jndi-name"
 * parameter is looked up in that context.
 *
 */
public final class TomcatEJBFactory
    implements ObjectFactory
{
    private static final String JNDINAME = "jndi-name";
    private static final String HOME_IF = "home";
    private static final String JAVA_PREFIX ="java.";

    /**
     * Builds the object for an org.apache.naming.EjbRef reference by a JNDI lookup in a context
     * built from the reference's own parameters. Returns null for any other object, which under
     * the JNDI ObjectFactory rules lets other factories be tried.
     */
    public Object getObjectInstance (Object obj,
                                     Name name,
                                     Context context,
                                     Hashtable env)
        throws ClassNotFoundException, NamingException
    {
        Object ejbHome = null;

        // Loaded by name, so a missing Tomcat class shows up as ClassNotFoundException rather than
        // a link error.
        Class ejbRefClass = Class.forName("org.apache.naming.EjbRef");

        if (ejbRefClass.isAssignableFrom( obj.getClass() ) )
        {
            // the values that will be extracted for use
            String jndiName = null;
            // the temp var for capturing the reference addresses
            // one by one from the object
            RefAddr address = null;

            // temp vars used when extracting information
            // from the object
            String paramName = null, paramValue = null;
            Properties props = new Properties();

            // get all the parameters we need
            // from the passed in object - this is
            // the EJB reference in server.xml
            // the big thing here is the jndi-name
            // and java.* parameters (like java.naming.provider.url)
            Reference reference = (Reference)obj;
            Enumeration parameters = reference.getAll();
            while ( parameters.hasMoreElements() )
            {
                address = (RefAddr)parameters.nextElement();
                paramName = address.getType();
                paramValue =address.getContent().toString();

                // A java.* parameter that appears twice keeps its last value, because a later put
                // replaces the earlier one.
                if ( paramName.startsWith( JAVA_PREFIX ) )
                {
                    // only parameters starting with java. are passed
                    // into the environment of the InitialContext
                    props.put( paramName, paramValue );
                }
                else if ( paramName.equals( JNDINAME ) )
                {
                    // With several jndi-name parameters, the last one wins.
                    jndiName = paramValue;
                }
            }

            // now make sure we get a jndi lookup name
            if ( jndiName == null )
            {
                System.err.println("ERROR: "+TomcatEJBFactory.class.getName()+" - missing jndi name");
                throw new IllegalArgumentException("Missing jndi name for EJB reference in server.xml");
            }

            // get an InitialContext using our constructed
            // environment and do the jndi look up
            // using the jndi name
            InitialContext initialContext = new InitialContext(props);
            try
            {
                ejbHome = initialContext.lookup( jndiName );
            }
            finally
            {
                initialContext.close();
            }
        }
        return ejbHome;
    }
}
