package fr.bridavo.utils.servletFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletFiltersTest {

    private static Server server;
    private static String base;

    /** The caller's request handler: counts its instances and stops the chain on ?stop. */
    public static class CountingHandler implements ServletFilterRequestHandler {
        /**
         * Shared by every instance across all contexts and sessions, so each new handler gets a
         * higher number.
         */
        static int instances;
        final int number = ++instances;
        int requests;
        public void handleRequest(HttpServletRequest req, HttpServletResponse res, ServletContext context) throws ServletException {
            requests++;
            res.setHeader("X-Handler", number + "/" + requests);
            if (req.getParameter("stop") != null) {
                try {
                    res.getWriter().print("stopped");
                    // Flushing commits the response; the request with ?stop is expected to return
                    // only "stopped", with nothing from the echo servlet.
                    res.flushBuffer();
                } catch (IOException e) {
                    // handleRequest may throw only ServletException, so the IOException is
                    // wrapped.
                    throw new ServletException(e);
                }
            }
        }
    }

    /** A caller's filter that overrides and adds parameters through the wrapper. */
    public static class RewriteFilter implements Filter {
        public void init(FilterConfig config) {}
        public void destroy() {}
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            // The wrapper is passed down the chain, so the servlet sees "name" with the single
            // value "overridden" and the extra "added" parameter.
            GeneralHttpServletRequestWrapper wrapper = new GeneralHttpServletRequestWrapper((HttpServletRequest) req);
            wrapper.setParameter("name", "overridden");
            wrapper.setParameter("added", "yes");
            chain.doFilter(wrapper, res);
        }
    }

    public static class EchoServlet extends HttpServlet {
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // ?as=... stores the session attribute "user", which the timeout contexts use as their
            // login flag.
            if (req.getParameter("as") != null) {
                req.getSession().setAttribute("user", req.getParameter("as"));
            }
            resp.setContentType("text/plain;charset=UTF-8");
            // The added parameter is read as a framework reads it, from the map of String[].
            String[] added = (String[]) req.getParameterMap().get("added");
            // The fields, in order, are path info, name, added, the count of name values, msg,
            // browser, browser-version, browser-major-version and Chrome; the tests check these
            // positions.
            resp.getWriter().print(req.getPathInfo() + "|" + req.getParameter("name") + "|" + (added == null ? null : added[0])
                    + "|" + (req.getParameterValues("name") == null ? 0 : req.getParameterValues("name").length) + "|" + req.getSession().getAttribute("msg")
                    + "|" + req.getSession().getAttribute("browser") + "|" + req.getSession().getAttribute("browser-version")
                    + "|" + req.getSession().getAttribute("browser-major-version") + "|" + req.getSession().getAttribute("Chrome"));
        }
    }

    private static ServletContextHandler context(String path) {
        // Session support is needed because the echo and several filters read and write session
        // attributes.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(path);
        context.addServlet(new ServletHolder(new EchoServlet()), "/*");
        return context;
    }

    /**
     * params holds name/value pairs in turn, so its length must be even. Only REQUEST dispatches
     * are filtered.
     */
    private static void filter(ServletContextHandler context, Class filter, String path, String... params) {
        FilterHolder holder = new FilterHolder(filter);
        for (int i = 0; i < params.length; i += 2) {
            holder.setInitParameter(params[i], params[i + 1]);
        }
        context.addFilter(holder, path, EnumSet.of(DispatcherType.REQUEST));
    }

    @BeforeClass
    public static void startContainer() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // No port is set, so the connector takes a free one, which is read only after the server
        // starts.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);

        ServletContextHandler encoding = context("/encoding");
        filter(encoding, ContentEncodingFilter.class, "/*", "charset", "ISO-8859-1");
        ServletContextHandler browser = context("/browser");
        filter(browser, BrowserDetectFilter.class, "/*");
        ServletContextHandler session = context("/session");
        // With no scope option, the filter is expected to keep one CountingHandler per session
        // under the name "handler".
        filter(session, SessionServletFilter.class, "/*", "beanName", "handler", "beanClass", CountingHandler.class.getName());
        ServletContextHandler application = context("/application");
        // applicationScope "true" is expected to share one handler across every session of this
        // context.
        filter(application, SessionServletFilter.class, "/*", "beanName", "handler", "beanClass", CountingHandler.class.getName(),
                "applicationScope", "true");
        ServletContextHandler timeout = context("/timeout");
        // A start page without a slash is expected to resolve inside the context, giving
        // /timeout/login.jsp; msg names the session attribute for the notice.
        filter(timeout, SessionTimeoutCheckFilter.class, "/*", "loginFlag", "user", "startPageURL", "login.jsp", "startPageMsgAttr", "msg");
        ServletContextHandler root = context("/");
        filter(root, SessionTimeoutCheckFilter.class, "/*", "loginFlag", "user", "startPageURL", "/login.jsp");
        ServletContextHandler wrapper = context("/wrapper");
        filter(wrapper, RewriteFilter.class, "/*");

        org.eclipse.jetty.server.handler.ContextHandlerCollection contexts = new org.eclipse.jetty.server.handler.ContextHandlerCollection();
        // The collection routes each request by context path; the root context gets whatever the
        // others do not match.
        contexts.setHandlers(new org.eclipse.jetty.server.Handler[] {encoding, browser, session, application, timeout, root, wrapper});
        server.setHandler(contexts);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort();
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        server.stop();
    }

    /** A browser-like client: keeps its cookies, follows no redirect. */
    static class Client {
        /**
         * CookieManager keeps the session cookie between calls of one Client; a new Client
         * therefore starts a new session.
         */
        final CookieManager cookies = new CookieManager();
        HttpURLConnection last;

        String send(String path, String userAgent, byte[] form) throws Exception {
            URL url = new URL(base + path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(false);
            List<HttpCookie> jar = cookies.getCookieStore().get(url.toURI());
            if (!jar.isEmpty()) {
                // Only the first stored cookie is sent, which is enough for the session cookie
                // these tests rely on.
                con.setRequestProperty("Cookie", jar.get(0).toString());
            }
            if (userAgent != null) {
                con.setRequestProperty("User-Agent", userAgent);
            }
            if (form != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(form);
                out.close();
            }
            // getHeaderFields sends the request and reads the response headers, so it has to come
            // after the form body is written; any Set-Cookie goes into the jar here.
            cookies.put(url.toURI(), con.getHeaderFields());
            last = con;
            // getInputStream throws for status 400 and above, so the error stream is read in those
            // cases.
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                body.write(b);
            }
            return body.toString("UTF-8");
        }

        String get(String path) throws Exception {
            return send(path, null, null);
        }
    }

    @Test
    public void postBodyIsDecodedWithTheConfiguredCharset() throws Exception {
        // The byte %E9 decodes to é only under ISO-8859-1. With the filter's charset, the
        // parameter reads "été", and the servlet sends it back as UTF-8.
        String body = new Client().send("/encoding/form", null, "name=%E9t%E9".getBytes("ISO-8859-1"));
        assertTrue(body, body.startsWith("/form|été|"));
    }

    @Test
    public void browserIsDetectedOncePerSession() throws Exception {
        Client client = new Client();
        String chrome = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.109 Safari/537.36";
        // The Chrome string yields browser Chrome, version 120.0.6099, major 120 and Chrome true.
        // The same session then sends a Firefox agent and still reports Chrome, so detection
        // happens only once.
        assertTrue(client.send("/browser/page", chrome, null).endsWith("|Chrome|120.0.6099|120|true"));
        assertTrue(client.send("/browser/page", "Mozilla/5.0 Firefox/3.6.13", null).endsWith("|Chrome|120.0.6099|120|true"));
        // New sessions give Firefox with major version 3 and Opera with major version 9. An agent
        // that is not recognized gives "?" for all three fields and false.
        assertTrue(new Client().send("/browser/page", "Mozilla/5.0 (X11) Gecko/20100101 Firefox/3.6.13", null).endsWith("|Firefox|3.6.13|3|false"));
        assertTrue(new Client().send("/browser/page", "Opera/9.80 (X11; Linux x86_64)", null).endsWith("|Opera|9.80|9|false"));
        assertTrue(new Client().send("/browser/page", "curl/8.0", null).endsWith("|?|?|?|false"));
    }

    @Test
    public void requestHandlerLivesPerSessionOrApplicationAndCanStopTheChain() throws Exception {
        Client ann = new Client();
        ann.get("/session/a");
        String first = ann.last.getHeaderField("X-Handler");
        ann.get("/session/a");
        String second = ann.last.getHeaderField("X-Handler");
        // For example, "3/1" becomes "3/2": the same handler served both of Ann's requests.
        assertEquals(first.replace("/1", "/2"), second);
        Client bob = new Client();
        bob.get("/session/a");
        // Bob's new session gets a handler with a different instance number.
        assertNotEquals(first.split("/")[0], bob.last.getHeaderField("X-Handler").split("/")[0]);
        // The body is exactly "stopped", with no echo line after it.
        assertEquals("stopped", bob.get("/session/a?stop=1"));

        // This first client's call is the shared handler's first request, so carl's request must
        // end in "/2".
        new Client().get("/application/a");
        Client carl = new Client();
        carl.get("/application/a");
        assertTrue(carl.last.getHeaderField("X-Handler").endsWith("/2"));
        // Other paths in the application context still reach the servlet.
        assertTrue(carl.get("/application/b").startsWith("/b|"));
    }

    @Test
    public void withoutTheLoginFlagRequestsGoToTheStartPage() throws Exception {
        Client client = new Client();
        client.get("/timeout/page");
        // With no "user" in the session, the request is redirected with 302 to the start page.
        assertEquals(302, client.last.getResponseCode());
        assertTrue(client.last.getHeaderField("Location").endsWith("/timeout/login.jsp"));
        // The start page itself is not redirected, and shows the timeout notice stored in the
        // "msg" attribute.
        String login = client.get("/timeout/login.jsp");
        assertTrue(login, login.contains("|Your session has timed out, please login again|"));
        // Logging in sets "user", after which /timeout/page passes through with 200.
        client.get("/timeout/login.jsp?as=ann");
        assertTrue(client.get("/timeout/page").startsWith("/page|"));
        assertEquals(200, client.last.getResponseCode());
        // A start page given with its slash, in an application at the root.
        client = new Client();
        client.get("/page");
        // In the root context, "/login.jsp" is expected to resolve to base + "/login.jsp".
        assertEquals(base + "/login.jsp", client.last.getHeaderField("Location"));
    }

    @Test
    public void wrapperOverridesAndAddsParameters() throws Exception {
        // Two values for name become the single value "overridden", so the count reads 1.
        assertTrue(new Client().get("/wrapper/w?name=original&name=second").startsWith("/w|overridden|yes|1|"));
    }
}
