/*
 * Runs a Struts web application from the struts-app resource in embedded Jetty with JSP support,
 * next to a GreenMail SMTP server and an Apache FTP server, all on 127.0.0.1. Everything is
 * started once before the tests and stopped after them. The nested actions, forms and servlet are
 * public static so the framework can create them by reflection. They drive FileUploadHandler,
 * SubmitValidatorForm, MessageFactory and ActionUtils, and print short results that the tests
 * compare. Startup sets the shared fields storage, ftpHome and ftpHost, which UploadAction reads
 * during requests; read records the last connection in last.
 */
package fr.bridavo.utils.struts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.PropertyMessageResourcesFactory;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISMailUtilsTest;

/**
 * A Struts 1.2.9 application (the caller's actions, forms and pages) in Jetty, with GreenMail and an FTP server.
 */
public class StrutsAppTest {

    @org.junit.ClassRule
    public static org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();

    static File storage;
    static File ftpHome;
    static String ftpHost;
    private static Server server;
    private static String base;
    private static GreenMail greenMail;
    private static FtpServer ftpServer;

    public static class UploadForm extends ActionForm {
        private FormFile file;
        /**
         * dir starts as "/", so an FTP upload without a dir field lands at the top of the FTP
         * user's home.
         */
        private String mode, prefix, name, max, types, dir = "/";
        public FormFile getFile() { return file; }
        public void setFile(FormFile file) { this.file = file; }
        public String getMode() { return mode; }
        public void setMode(String mode) { this.mode = mode; }
        public String getPrefix() { return prefix; }
        public void setPrefix(String prefix) { this.prefix = prefix; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getMax() { return max; }
        public void setMax(String max) { this.max = max; }
        public String getTypes() { return types; }
        public void setTypes(String types) { this.types = types; }
        public String getDir() { return dir; }
        public void setDir(String dir) { this.dir = dir; }
    }

    public static class UploadAction extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws Exception {
            UploadForm upload = (UploadForm) form;
            // A new handler per request, bound to the action servlet, carries that request's file
            // and settings.
            FileUploadHandler handler = new FileUploadHandler(getServlet());
            handler.setFormFile(upload.getFile());
            // The expected files land directly inside storage, for example up-report.pdf.
            handler.setStorageDirectory(storage.getPath() + File.separator);
            handler.setFileNamePrefix(upload.getPrefix());
            // Without a name field, the uploaded file's own base name is kept and prefixed, so
            // "C:\docs\report.pdf" is expected to become "up-report.pdf".
            if (upload.getName() != null) {
                handler.setFileName(upload.getName());
            }
            if (upload.getMax() != null) {
                // max arrives as text and is parsed as a Long; a value that is not a number would
                // throw here, outside the try.
                handler.setMaxFileSize(Long.valueOf(upload.getMax()));
            }
            handler.setAcceptedMIMETypes(upload.getTypes());
            String result;
            try {
                boolean done;
                if ("mail".equals(upload.getMode())) {
                    done = handler.uploadAndEmail("upload@mis.example", new String[] {"ann@mis.example"}, "Upload", "See the file");
                } else if ("ftp".equals(upload.getMode())) {
                    // The prefix "mis" selects a wrong password, which is how a refused FTP login
                    // is produced.
                    done = handler.uploadAndFTP(ftpHost, "ann", "mis".equals(upload.getPrefix()) ? "wrong" : "secret", upload.getDir());
                } else {
                    done = handler.upload();
                }
                // The result reads done|name on disk|MIME type, and any exception becomes "error|"
                // plus its message.
                result = done + "|" + handler.getFileNameOnDisk() + "|" + handler.getFileMIMEType();
            } catch (Exception e) {
                result = "error|" + e.getMessage();
            }
            resp.getWriter().print(result);
            // Returning null leaves the response as written, with no forward.
            return null;
        }
    }

    public static class BoomAction extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) {
            // The application is expected to log this and forward to its error page, which prints
            // "error:boom in action".
            throw new IllegalStateException("boom in action");
        }
    }

    public static class OkAction extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print("ok");
            return null;
        }
    }

    /** The caller's form: the framework rule, one manual rule and one ignored property. */
    public static class ManualForm extends SubmitValidatorForm {
        private String title, code;
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
        public ActionErrors validateManually(ActionMapping mapping, HttpServletRequest req) {
            ActionErrors errors = new ActionErrors();
            if ("x".equals(code)) {
                // The key error.code is looked up in the message resources; with no argument it
                // renders as "Code {0} refused".
                errors.add(MessageFactory.createErrorMsgKey("code", "error.code"));
            }
            if ("y".equals(code)) {
                // This error is on the "ignored" property, which ignoreProperties drops, so code=y
                // still passes.
                errors.add(MessageFactory.createErrorMsg("ignored", "never shown"));
            }
            return errors;
        }
        public String[] ignoreProperties(HttpServletRequest req) {
            return new String[] {"ignored"};
        }
    }

    public static class MessageAction extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) {
            // With true, the second argument is a resource key, filled in to give "Code 42
            // refused". With false, it is literal text, filled in to give "Literal 7 text".
            // saveErrors makes all three messages available to the errors tag on errors.jsp.
            ActionMessages messages = MessageFactory.createErrorMsg("a", "error.code", new String[] {"42"}, true);
            messages.add(MessageFactory.createErrorMsg("b", "Literal {0} text", new String[] {"7"}, false));
            messages.add(MessageFactory.createErrorMsg("c", "Plain text"));
            saveErrors(req, messages);
            return new ActionForward("/errors.jsp");
        }
    }

    public static class ForwardAction extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) {
            // Names and values are parallel arrays. The expected redirect ends in
            // ?q=a+b%26c&lang=fr: the space becomes + and the & becomes %26.
            return ActionUtils.findForwardWithParams(mapping, "next", new String[] {"q", "lang"}, new String[] {"a b&c", "fr"});
        }
    }

    public static class EchoServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print("echo|" + req.getParameter("q") + "|" + req.getParameter("lang"));
        }
    }

    /** Starts Jasper as the container would, so that the pages use the Struts tag libraries. */
    public static class JspStarter extends AbstractLifeCycle {
        private final WebAppContext context;
        JspStarter(WebAppContext context) {
            this.context = context;
            // The scanner is set as a context attribute before the context starts, so it is in
            // place for Jasper's initialization.
            context.setAttribute("org.apache.tomcat.JarScanner", new StandardJarScanner());
        }
        protected void doStart() throws Exception {
            ClassLoader old = Thread.currentThread().getContextClassLoader();
            // Jasper's initializer runs under the web application's class loader, so it finds the
            // application's classes and tag libraries. The finally block restores the previous
            // loader even if startup fails.
            Thread.currentThread().setContextClassLoader(context.getClassLoader());
            try {
                new JettyJasperInitializer().onStartup(null, context.getServletContext());
            } finally {
                Thread.currentThread().setContextClassLoader(old);
            }
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        storage = tmp.newFolder("uploads");
        ftpHome = tmp.newFolder("ftp");
        new File(ftpHome, "incoming").mkdir();
        // Loads the default sender property from memory before the mail server and web application
        // start.
        MISApplicationProperties.reinit(new java.io.ByteArrayInputStream("email.smis.default=upload@mis.example\n".getBytes()));
        greenMail = MISMailUtilsTest.startSmtp();

        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a port; the real one is read from the listener after start
        // to build ftpHost.
        listener.setPort(0);
        ftp.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(ftpHome.getPath());
        // Write permission lets the uploads be stored under ftpHome.
        user.setAuthorities(java.util.Collections.singletonList(new WritePermission()));
        ftp.getUserManager().save(user);
        ftpServer = ftp.createServer();
        ftpServer.start();
        ftpHost = "127.0.0.1:" + ftp.getListener("default").getPort();

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext webapp = new WebAppContext(StrutsAppTest.class.getResource("/struts-app").toExternalForm(), "/app");
        // Parent loader priority makes the web application use the test classpath first, including
        // the nested classes here.
        webapp.setParentLoaderPriority(true);
        // Only container jars matching struts-*.jar are scanned, which is where the pages' tag
        // libraries are found.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
        // Adding the starter as a managed bean starts it together with the web application.
        webapp.addBean(new JspStarter(webapp), true);
        server.setHandler(webapp);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/app";
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.stop();
        ftpServer.stop();
        greenMail.stop();
    }

    private static HttpURLConnection last;

    private static String read(HttpURLConnection con) throws IOException {
        // The connection is kept in last so that tests can inspect its status and headers
        // afterwards.
        last = con;
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            body.write(b);
        }
        return body.toString("UTF-8").trim();
    }

    private static String get(String path) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
        con.setInstanceFollowRedirects(false);
        return read(con);
    }

    private static String upload(String fileName, byte[] content, String... fields) throws IOException {
        // The boundary is based on nanoTime so that it does not occur in the part contents; parts
        // are separated by CRLF, as the multipart format requires.
        String boundary = "----mis" + System.nanoTime();
        HttpURLConnection con = (HttpURLConnection) new URL(base + "/upload.do").openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = con.getOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // The file part comes after all plain fields and is always named "file", matching
        // UploadForm's file property.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        out.write(content);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return read(con);
    }

    @Test
    public void uploadedFilesAreStoredMailedAndSentByFtp() throws Exception {
        // The Windows-style path is cut to report.pdf and prefixed with "up-", and the stored
        // bytes must match what was sent.
        assertEquals("true|up-report.pdf|application/pdf", upload("C:\\docs\\report.pdf", "%PDF-1.4 data".getBytes(), "prefix", "up-"));
        assertArrayEquals("%PDF-1.4 data".getBytes(), Files.readAllBytes(new File(storage, "up-report.pdf").toPath()));

        assertEquals("true|up-stored.txt|text/plain", upload("notes.txt", "mail me".getBytes(), "mode", "mail", "prefix", "up-", "name", "stored.txt"));
        assertTrue(new File(storage, "up-stored.txt").exists());
        // Exactly one mail is awaited, for up to 5000 ms; body part 1 is the attachment, named
        // after the stored file.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertEquals("Upload", mail.getSubject());
        assertEquals("up-stored.txt", ((Multipart) mail.getContent()).getBodyPart(1).getFileName());

        assertEquals("true|ftp-sent.txt|text/plain", upload("local.txt", "over ftp".getBytes(), "mode", "ftp", "prefix", "ftp-", "name", "sent.txt"));
        // With the default dir "/", sent.txt arrives prefixed at the top of the FTP home.
        assertEquals("over ftp", new String(Files.readAllBytes(new File(ftpHome, "ftp-sent.txt").toPath())));
        // The file gets the path directory + name, from a relative folder as from an absolute one.
        upload("local.txt", "relative".getBytes(), "mode", "ftp", "prefix", "rel-", "dir", "incoming/");
        assertEquals("relative", new String(Files.readAllBytes(new File(ftpHome, "incoming/rel-local.txt").toPath())));
        upload("local.txt", "absolute".getBytes(), "mode", "ftp", "prefix", "abs-", "dir", "/incoming/");
        assertEquals("absolute", new String(Files.readAllBytes(new File(ftpHome, "incoming/abs-local.txt").toPath())));
    }

    @Test
    public void tooLargeWrongTypeAndRefusedFtpLogin() throws Exception {
        // The 10-byte file is over the limit of 5, and the message is expected to show the limit
        // as 5.0.
        assertEquals("error|Size of file \"big.txt\" (10 Bytes) exceeds the maximum allowed size of 5.0 Bytes!",
                upload("big.txt", "0123456789".getBytes(), "max", "5"));
        // types is a comma-separated list; text/plain is not in it, so the file is refused.
        assertEquals("error|Format \"text/plain\" of file \"notes.txt\" is not accepted!",
                upload("notes.txt", "text".getBytes(), "types", "application/pdf,image/png"));
        // A type that is only part of an accepted one is refused.
        assertEquals("error|Format \"application/xml\" of file \"data.xml\" is not accepted!",
                upload("data.xml", "<a/>".getBytes(), "types", "application/xml-dtd"));
        // A refused upload leaves nothing in storage.
        assertFalse(new File(storage, "notes.txt").exists());
        // The file is stored; the refused FTP login leaves the FTP server without it.
        assertTrue(upload("refused.txt", "x".getBytes(), "mode", "ftp", "prefix", "mis").startsWith("true|misrefused.txt"));
        assertFalse(new File(ftpHome, "misrefused.txt").exists());
    }

    @Test
    public void anActionExceptionIsLoggedAndForwardedToTheErrorPage() throws Exception {
        // The body is trimmed by read before this comparison.
        assertEquals("error:boom in action", get("/boom.do"));
    }

    @Test
    public void formsAreValidatedOnlyWhenSubmitted() throws Exception {
        // No action parameter means no validation, so an empty title still gives "ok".
        assertEquals("ok", get("/manual.do?title="));
        // "Save and close" triggers validation. The framework's required-title rule and the manual
        // code rule both fail, and the page ends with "|flag=true".
        String errors = get("/manual.do?action=Save+and+close&code=x");
        assertTrue(errors, errors.contains("Title is required."));
        assertTrue(errors, errors.contains("Code {0} refused"));
        assertTrue(errors, errors.endsWith("|flag=true"));
        assertEquals("ok", get("/manual.do?action=Save&title=T&code=y"));
        // Cancel skips validation of the dyna form, and Save without a title fails.
        assertEquals("ok", get("/dyna.do?action=Cancel"));
        assertTrue(get("/dyna.do?action=Save").contains("Title is required."));
        assertEquals("ok", get("/dyna.do?action=Save&title=T"));
    }

    @Test
    public void oneMissingSubmitKeyTurnsValidationOff() throws Exception {
        // The proxy request returns the StrutsMessagesPartial resources for any getAttribute call
        // and "Save" for any getParameter call; every other method returns null.
        final Object resources = new PropertyMessageResourcesFactory().createResources("StrutsMessagesPartial");
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, (proxy, method, args) ->
                        method.getName().equals("getAttribute") ? resources : method.getName().equals("getParameter") ? "Save" : null);
        assertFalse(SubmitValidatorForm.hasToBeValidated(req));
    }

    @Test
    public void keyAndLiteralMessagesReachTheErrorsTag() throws Exception {
        String page = get("/messages.do");
        assertTrue(page, page.contains("Code 42 refused"));
        assertTrue(page, page.contains("Literal 7 text"));
        assertTrue(page, page.contains("Plain text"));
    }

    @Test
    public void forwardParametersArriveUrlEncoded() throws Exception {
        get("/forward.do");
        // The forward is expected as a 302 redirect, which is not followed automatically here.
        assertEquals(302, last.getResponseCode());
        String location = last.getHeaderField("Location");
        assertTrue(location, location.contains("/app/echo"));
        assertTrue(location, location.endsWith("?q=a+b%26c&lang=fr"));
        HttpURLConnection con = (HttpURLConnection) new URL(location).openConnection();
        // Following the Location by hand shows the servlet receives the decoded values "a b&c" and
        // "fr".
        assertEquals("echo|a b&c|fr", read(con));
    }

    @Test
    public void aFailingTileIsLogged() throws Exception {
        StringWriter log = new StringWriter();
        // The layout prints the logger's short name and the message, so the log is expected to
        // contain "MistTilesImpl Tile error".
        WriterAppender appender = new WriterAppender(new PatternLayout("%c{1} %m%n"), log);
        Logger.getLogger(MistTilesImpl.class).addAppender(appender);
        try {
            String page = get("/tile.do");
            // The layout still renders around the failing tile.
            assertTrue(page, page.startsWith("layout:"));
        } finally {
            // The appender is removed in finally so it does not capture output from later tests.
            Logger.getLogger(MistTilesImpl.class).removeAppender(appender);
        }
        assertTrue(log.toString(), log.toString().contains("MistTilesImpl Tile error"));
    }
}
