/*
 * Checks that TomcatEJBFactory, named as the factory of an EjbRef bound in an org.apache.naming
 * NamingContext, resolves the reference by looking up its "jndi-name" in a remote JNDI built from
 * the reference's own factory and provider URL addresses. An RMI registry started on a free local
 * port serves as that JNDI, holding an exported Greeter under "ejb/Greeter". A reference without
 * "jndi-name" makes the lookup fail with a NamingException, and a Reference that is not an EjbRef
 * yields null.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import org.apache.naming.EjbRef;
import org.apache.naming.NamingContext;
import org.junit.Test;

public class TomcatEJBFactoryTest {

    /**
     * Methods of a remote interface must declare RemoteException for the object to be exported
     * over RMI.
     */
    public interface Greeter extends Remote {
        String hello() throws java.rmi.RemoteException;
    }

    public static class GreeterImpl implements Greeter {
        public String hello() {
            return "hello";
        }
    }

    @Test
    public void anEjbReferenceResolvesThroughTheRemoteJndi() throws Exception {
        // Binding port 0 gets a free port from the system; the socket is closed so the registry
        // can take that port.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Registry registry = LocateRegistry.createRegistry(port);
        GreeterImpl greeter = new GreeterImpl();
        try {
            Hashtable remoteEnv = new Hashtable();
            remoteEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
            remoteEnv.put(Context.PROVIDER_URL, "rmi://127.0.0.1:" + port);
            // Port 0 exports on any free port, and the exported stub, not the object itself, is
            // what the registry stores.
            new InitialContext(remoteEnv).rebind("ejb/Greeter", UnicastRemoteObject.exportObject(greeter, 0));

            // As Tomcat builds an <Ejb> entry of server.xml with factory="fr.bridavo.utils.TomcatEJBFactory".
            EjbRef ref = new EjbRef("Session", Greeter.class.getName(), null, null, TomcatEJBFactory.class.getName(), null);
            // These three addresses are what the factory reads: the remote name, and the context
            // factory and URL of the remote JNDI.
            ref.add(new StringRefAddr("jndi-name", "ejb/Greeter"));
            ref.add(new StringRefAddr(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory"));
            ref.add(new StringRefAddr(Context.PROVIDER_URL, "rmi://127.0.0.1:" + port));
            NamingContext tomcat = new NamingContext(new Hashtable(), "test");
            // The "ejb" subcontext must exist before a name under it can be bound.
            tomcat.createSubcontext("ejb");
            tomcat.bind("ejb/greeter", ref);
            // Because the bound object is a Reference, lookup hands it to the named factory, and
            // the cast proves the returned object implements Greeter.
            assertEquals("hello", ((Greeter) tomcat.lookup("ejb/greeter")).hello());

            EjbRef noName = new EjbRef("Session", Greeter.class.getName(), null, null, TomcatEJBFactory.class.getName(), null);
            tomcat.bind("ejb/noName", noName);
            try {
                tomcat.lookup("ejb/noName");
                fail();
            } catch (NamingException e) {
                // The naming context wraps the factory's exception, so the message is on the root
                // cause.
                assertEquals("Missing jndi name for EJB reference in server.xml", e.getRootCause().getMessage());
            }
            assertNull(new TomcatEJBFactory().getObjectInstance(new Reference("other"), null, null, null));
        } finally {
            // Forced unexporting in finally frees the object and registry ports even when an
            // assertion fails.
            UnicastRemoteObject.unexportObject(greeter, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
