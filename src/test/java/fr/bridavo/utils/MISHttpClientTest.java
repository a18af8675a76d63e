package fr.bridavo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Password;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MISHttpClientTest {

    /**
     * Started once for the class and shared by both tests. The port is kept as text because the
     * MISHttpClient constructor takes it as a string.
     */
    private static Server server;
    private static String port;

    public static class PageServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // getPathInfo is the part after the servlet mapping, so /app/secure/moved gives
            // /moved. The redirect target adds the context path back.
            if ("/moved".equals(req.getPathInfo())) {
                resp.sendRedirect(req.getContextPath() + "/secure/page?q=3");
                return;
            }
            resp.setContentType("text/plain");
            // The remote user is null when no one is logged in, so the login page answers with a
            // body starting "/login.html".
            resp.getWriter().print(req.getServletPath() + " " + req.getMethod() + " " + req.getRemoteUser() + " " + req.getParameter("q"));
        }
    }

    /** The client's sockets, trusting the test server's own certificate. */
    static class TrustingSocketFactory implements SecureProtocolSocketFactory {
        /**
         * Each createSocket overload passes its host, port and local address to the matching
         * SSLSocketFactory method.
         */
        final SSLSocketFactory factory;
        TrustingSocketFactory(SSLSocketFactory factory) { this.factory = factory; }
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException { return factory.createSocket(socket, host, port, autoClose); }
        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return factory.createSocket(host, port, local, localPort); }
        public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) throws IOException { return factory.createSocket(host, port, local, localPort); }
        public Socket createSocket(String host, int port) throws IOException { return factory.createSocket(host, port); }
    }

    @BeforeClass
    public static void startWebApp() throws Exception {
        server = new Server();
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        // The keystore is located on the classpath and passed to Jetty in URL form.
        ssl.setKeyStorePath(MISHttpClientTest.class.getResource("/localhost.p12").toExternalForm());
        ssl.setKeyStorePassword("changeit");
        ssl.setKeyStoreType("PKCS12");
        // The same keystore is loaded as the client's trust store, so the client accepts the
        // server's certificate.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(MISHttpClientTest.class.getResourceAsStream("/localhost.p12"), "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // registerProtocol replaces the https protocol for every commons-httpclient client in this
        // JVM, with 443 as its default port. The cast selects the ProtocolSocketFactory
        // constructor among the overloads.
        Protocol.registerProtocol("https", new Protocol("https", (ProtocolSocketFactory) new TrustingSocketFactory(tls.getSocketFactory()), 443));
        ServerConnector connector = new ServerConnector(server, ssl);
        // No port is set, so Jetty picks a free one, read back after start.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // Sessions let form login keep the user between the login exchange and later requests;
        // SECURITY installs the constraint handler fetched below.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
        context.setContextPath("/app");
        context.addServlet(new ServletHolder(new PageServlet()), "/secure/*");
        // The same echoing servlet answers the login and error pages, so their bodies start with
        // their own path.
        context.addServlet(new ServletHolder(new PageServlet()), "/login.html");
        context.addServlet(new ServletHolder(new PageServlet()), "/error.html");

        UserStore users = new UserStore();
        users.addUser("ann", new Password("secret"), new String[] {"user"});
        HashLoginService realm = new HashLoginService("realm");
        realm.setUserStore(users);
        // Form authentication is required for the role user, which ann holds.
        Constraint constraint = new Constraint(Constraint.__FORM_AUTH, "user");
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec("/secure/*");
        mapping.setConstraint(constraint);
        ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
        security.setLoginService(realm);
        // With false as the third argument, Jetty redirects to the login and error pages rather
        // than forwarding to them.
        security.setAuthenticator(new FormAuthenticator("/login.html", "/error.html", false));
        security.addConstraintMapping(mapping);
        server.setHandler(context);
        server.start();
        // The actual port is known only once the server has started.
        port = Integer.toString(connector.getLocalPort());
    }

    @AfterClass
    public static void stopWebApp() throws Exception {
        server.stop();
    }

    private static String base() {
        return "https://127.0.0.1:" + port;
    }

    @Test
    public void protectedPagesComeBackAfterLogin() throws Exception {
        // The client gets the credentials, host, port and the form login action under the /app
        // context.
        MISHttpClient client = new MISHttpClient("ann", "secret", "127.0.0.1", port, "/app/j_security_check");
        PostMethod post = new PostMethod(base() + "/app/secure/cart");
        post.addParameter("q", "2");
        // The first request is a POST to a protected page, and the echo shows user ann and q=2
        // after login.
        assertEquals(200, client.executeMethod(post));
        assertEquals("/secure POST ann 2", post.getResponseBodyAsString());
        GetMethod get = new GetMethod(base() + "/app/secure/page?q=1");
        assertEquals(200, client.executeMethod(get));
        assertEquals("/secure GET ann 1", get.getResponseBodyAsString());
        GetMethod moved = new GetMethod(base() + "/app/secure/moved");
        moved.setFollowRedirects(false);
        // Redirects are switched off on the method itself, yet the final response comes from the
        // redirect target: q=3 is set only in that target's query.
        HttpMethod followed = client.executeMethodFollowsRedirect(moved);
        assertEquals("/secure GET ann 3", followed.getResponseBodyAsString());
    }

    @Test
    public void aWrongPasswordDoesNotReachThePage() throws Exception {
        MISHttpClient client = new MISHttpClient("ann", "wrong", "127.0.0.1", port, "/app/j_security_check");
        GetMethod get = new GetMethod(base() + "/app/secure/page?q=1");
        client.executeMethod(get);
        String body = get.getResponseBodyAsString();
        assertFalse(body.contains("ann"));
        // The echo of the login page starts with its servlet path, and the user name never
        // appears.
        assertTrue(body, body.startsWith("/login.html"));
    }
}
