/*
 * Sends mail through MISMailUtils to a GreenMail SMTP server on a free local port and inspects
 * what arrives. Before each test the application properties are reset with a default sender and a
 * developer address, and startSmtp starts a new server and points the mail.smtp system properties
 * at it. Each test stops its server afterwards. Tests cover plain and HTML mail with To, Cc, Bcc
 * and Reply-To, attachments from a file, a stream and a list, the test-mode redirect to developers
 * with a logged blind copy, address checks and failures.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MISMailUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GreenMail greenMail;

    /** Starts GreenMail on 127.0.0.1 and a free port, and points the library at it. */
    public static GreenMail startSmtp() throws Exception {
        // Binding port 0 yields a free port, and the socket is closed so GreenMail can bind that
        // port.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // mail.smtp.host and mail.smtp.port are JavaMail's session property names, set here
        // JVM-wide.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", Integer.toString(port));
        return greenMail;
    }

    @Before
    public void setUp() throws Exception {
        // With the sender argument null, mails come from email.smis.default. email.developper is
        // where test mode sends mail.
        MISApplicationProperties.reinit(new ByteArrayInputStream(
                "email.smis.default=app@mis.example\nemail.developper=dev@mis.example\n".getBytes()));
        greenMail = startSmtp();
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private static byte[] bytes(Part part) throws Exception {
        InputStream in = part.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b = in.read(); b >= 0; b = in.read()) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /**
     * Messages can arrive in any order, so they are found by subject. Returns null if none
     * matches.
     */
    private static MimeMessage bySubject(MimeMessage[] mails, String subject) throws MessagingException {
        for (int i = 0; i < mails.length; i++) {
            if (subject.equals(mails[i].getSubject())) {
                return mails[i];
            }
        }
        return null;
    }

    @Test
    public void plainAndHtmlMailsArrive() throws Exception {
        // The null entry in To is skipped, leaving ann and bob. Five deliveries are expected: ann,
        // bob, carl (Cc) and dan (Bcc) for this mail, plus ann for the HTML mail.
        MISMailUtils.sendMail(null, "MIS", new String[] {"ann@mis.example", null, "bob@mis.example"}, "help@mis.example",
                new String[] {"carl@mis.example"}, new String[] {"dan@mis.example"}, "Report", "Body text", false);
        MISMailUtils.sendHtmlMail("app@mis.example", null, new String[] {"ann@mis.example"}, null, "Page", "<html><body><b>Hi</b></body></html>", false);
        assertTrue(greenMail.waitForIncomingEmail(5000, 5));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        MimeMessage plain = bySubject(mails, "Report");
        assertEquals("Report", plain.getSubject());
        // No sender is given, so the address comes from email.smis.default, with "MIS" as the
        // display name.
        assertEquals("MIS <app@mis.example>", plain.getFrom()[0].toString());
        assertEquals(2, plain.getRecipients(Message.RecipientType.TO).length);
        assertEquals("carl@mis.example", plain.getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("help@mis.example", plain.getReplyTo()[0].toString());
        assertEquals("Body text", ((String) plain.getContent()).trim());
        // dan, the Bcc recipient, receives a copy without appearing in the headers, which makes
        // five messages.
        assertEquals(5, mails.length);
        MimeMessage html = bySubject(mails, "Page");
        assertTrue(html.getContentType(), html.getContentType().startsWith("text/html"));
        assertTrue(((String) html.getContent()).contains("<b>Hi</b>"));
    }

    @Test
    public void attachmentsArrive() throws Exception {
        File dir = tmp.newFolder("data");
        File file = new File(dir, "a");
        MISFileUtils.createFile(file.getPath(), "file bytes".getBytes());
        // getDirectory returns the file's parent folder followed by a separator.
        MISMailUtils.AttachedFile attached = new MISMailUtils.AttachedFile(file, "text/plain", "a.txt");
        assertEquals(dir.getPath() + File.separator, attached.getDirectory());

        String[] to = {"ann@mis.example"};
        // The attachment is named report.txt even though the file on disk is called a.
        MISMailUtils.sendMail(null, null, to, null, null, null, "One file", "see file", "report.txt", file, "text/plain", false);
        // The count of entries in the temp directory before the stream mail is compared with the
        // count after.
        String[] temps = new File(System.getProperty("java.io.tmpdir")).list();
        MISMailUtils.sendMail(null, null, to, null, null, null, "One stream", "see stream", "data.bin",
                new ByteArrayInputStream(new byte[] {1, 2, 3}), "application/octet-stream", false);
        // The stream's temporary file is gone once the mail is sent.
        assertEquals(temps.length, new File(System.getProperty("java.io.tmpdir")).list().length);
        List files = new ArrayList();
        files.add(attached);
        // With a null type and name, the attachment takes the file's own name, "a", as checked
        // below.
        files.add(new MISMailUtils.AttachedFile(file, null, null));
        File inTemp = File.createTempFile("att", ".dat");
        MISFileUtils.createFile(inTemp.getPath(), "temp bytes".getBytes());
        // Only the file's name is given. Its bytes are read back below, so the name is resolved in
        // java.io.tmpdir, where createTempFile put it.
        files.add(new MISMailUtils.AttachedFile(inTemp.getName(), null, null, null));
        // The boolean true sends the body as HTML, giving four parts: the body and three
        // attachments.
        MISMailUtils.sendMail(null, null, to, null, null, null, "List", "<p>see list</p>", files, true, false);
        assertTrue(greenMail.waitForIncomingEmail(5000, 3));
        MimeMessage[] mails = greenMail.getReceivedMessages();

        Multipart one = (Multipart) bySubject(mails, "One file").getContent();
        assertEquals(2, one.getCount());
        assertEquals("see file", ((String) one.getBodyPart(0).getContent()).trim());
        assertEquals("report.txt", one.getBodyPart(1).getFileName());
        assertArrayEquals("file bytes".getBytes(), bytes(one.getBodyPart(1)));

        Multipart stream = (Multipart) bySubject(mails, "One stream").getContent();
        assertEquals("data.bin", stream.getBodyPart(1).getFileName());
        assertArrayEquals(new byte[] {1, 2, 3}, bytes(stream.getBodyPart(1)));

        Multipart list = (Multipart) bySubject(mails, "List").getContent();
        assertEquals(4, list.getCount());
        assertTrue(list.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("a.txt", list.getBodyPart(1).getFileName());
        assertEquals("a", list.getBodyPart(2).getFileName());
        assertArrayEquals("temp bytes".getBytes(), bytes(list.getBodyPart(3)));
    }

    @Test
    public void testModeRedirectsToDevelopersAndLogGetsABlindCopy() throws Exception {
        MISApplicationProperties.init(new ByteArrayInputStream(("app.test=true\n"
                + "fr.bridavo.utils.MISMailUtils.enableLog=true\n"
                + "fr.bridavo.utils.MISMailUtils.log.value=log@mis.example\n").getBytes()), true);
        MISMailUtils.sendMail(null, null, new String[] {"ann@mis.example"}, null, new String[] {"carl@mis.example"}, null, "Test", "Hello", false);
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(2, mails.length);
        // In test mode the developer address replaces the To address and the Cc is dropped. The
        // original recipients are listed in the body before the text.
        assertEquals("dev@mis.example", mails[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals(null, mails[0].getRecipients(Message.RecipientType.CC));
        String body = (String) mails[0].getContent();
        assertTrue(body.contains("TO: ann@mis.example"));
        assertTrue(body.contains("CC: carl@mis.example"));
        assertTrue(body.endsWith("Hello"));
    }

    @Test
    public void badAddressesAndNoServer() throws Exception {
        // isValidEmail rejects the .example and localhost domains and null. isEmailAddress checks
        // only the form: a dot just before @ or a space fails.
        assertTrue(MISMailUtils.isValidEmail("ann.lee@mis.com"));
        assertFalse(MISMailUtils.isValidEmail("ann.lee@mis.example"));
        assertFalse(MISMailUtils.isValidEmail("ann@localhost"));
        assertFalse(MISMailUtils.isValidEmail(null));
        assertTrue(MISMailUtils.isEmailAddress("a.b@host"));
        assertFalse(MISMailUtils.isEmailAddress("ann.@mis.example"));
        assertFalse(MISMailUtils.isEmailAddress("ann lee@mis.example"));

        // No To recipient: nothing is sent.
        MISMailUtils.sendMail(null, null, new String[] {""}, null, new String[] {"carl@mis.example"}, null, "None", "x", false);
        // An empty-string To leaves no recipient, so nothing is sent even though a Cc is given.
        assertFalse(greenMail.waitForIncomingEmail(500, 1));
        try {
            // An address that does not parse raises a MessagingException.
            MISMailUtils.sendMail(null, null, new String[] {"ann@@mis"}, null, "Bad", "x", false);
            org.junit.Assert.fail();
        } catch (MessagingException e) {
            // expected: the address does not parse
        }
        // Stopping the server within the test makes the next send fail; tearDown then calls stop a
        // second time.
        greenMail.stop();
        try {
            MISMailUtils.sendMail(null, null, new String[] {"ann@mis.example"}, null, "Down", "x", false);
            org.junit.Assert.fail();
        } catch (MessagingException e) {
            // expected: the server is down
        }
    }
}
