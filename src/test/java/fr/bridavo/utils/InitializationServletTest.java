/*
 * Tests a startup servlet by running it inside an embedded Jetty server, with init order 1 so that
 * it is initialized when the server starts rather than on a request. Each test passes "class" and
 * "method" init parameters, and optionally a "jndi-name", then checks a static counter that the
 * target method increments. The JNDI test starts an RMI registry and binds an exported home object
 * in it; the servlet is expected to look the home up, create a bean and call startUp on it.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.naming.Context;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

public class InitializationServletTest {

    /**
     * Static because the servlet runs the targets without this test instance; the counters are
     * never reset, so each assertion of 1 relies on only that test incrementing its counter.
     */
    static int started;
    static int beanStarted;

    /** The application's static initialization method. */
    public static void start() {
        started++;
    }

    /** An EJB-style home and bean, served through RMI. */
    public interface InitHome extends Remote {
        InitBean create() throws RemoteException;
    }

    public interface InitBean extends Remote {
        void startUp() throws RemoteException;
    }

    public static class InitBeanImpl implements InitBean {
        public void startUp() {
            beanStarted++;
        }
    }

    public static class InitHomeImpl implements InitHome {
        public InitBean create() throws RemoteException {
            // The bean is exported on an anonymous port (0) and its stub is returned.
            return (InitBean) UnicastRemoteObject.exportObject(new InitBeanImpl(), 0);
        }
    }

    /** Starts a container whose load-on-startup InitializationServlet has these init-params. */
    private static void startWith(String... params) throws Exception {
        Server server = new Server();
        server.addConnector(new org.eclipse.jetty.server.ServerConnector(server));
        ((org.eclipse.jetty.server.ServerConnector) server.getConnectors()[0]).setHost("127.0.0.1");
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder holder = new ServletHolder(InitializationServlet.class);
        // A non-negative init order loads the servlet during start instead of on the first
        // request.
        holder.setInitOrder(1);
        for (int i = 0; i < params.length; i += 2) {
            holder.setInitParameter(params[i], params[i + 1]);
        }
        context.addServlet(holder, "/init");
        server.setHandler(context);
        try {
            server.start();
        } finally {
            server.stop();
        }
    }

    @Test
    public void theStaticMethodRunsAtStart() throws Exception {
        startWith("class", getClass().getName(), "method", "start");
        assertEquals(1, started);
    }

    @Test
    public void aMissingParameterOrUnknownClassFailsTheStart() throws Exception {
        // The three cases: no method parameter, an unknown class, and an unknown method on a real
        // class.
        String[][] bad = {{"class", getClass().getName()}, {"class", "org.example.Unknown", "method", "start"},
                {"class", getClass().getName(), "method", "unknown"}};
        for (int i = 0; i < bad.length; i++) {
            try {
                startWith(bad[i]);
                fail();
            } catch (Exception e) {
                // expected: the servlet could not be initialized
            }
        }
    }

    @Test
    public void withAJndiNameTheHomeCreatesTheBeanThatStarts() throws Exception {
        // Finds a free port by binding to port 0 and releasing it before the registry takes it.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Registry registry = LocateRegistry.createRegistry(port);
        InitHomeImpl home = new InitHomeImpl();
        try {
            // These JNDI settings are JVM-wide system properties, so any InitialContext created
            // later, including the servlet's, reaches this registry; they stay set after the test.
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
            System.setProperty(Context.PROVIDER_URL, "rmi://127.0.0.1:" + port);
            new javax.naming.InitialContext().rebind("ejb/Init", UnicastRemoteObject.exportObject(home, 0));
            // The class given is the home interface, and the method belongs to the bean it
            // creates.
            startWith("jndi-name", "ejb/Init", "class", InitHome.class.getName(), "method", "startUp");
            assertEquals(1, beanStarted);
        } finally {
            // Forced unexports release the home and registry even while calls are still pending.
            UnicastRemoteObject.unexportObject(home, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
