/*
 * Tests a change-alerting engine end to end: lists of before/after object pairs, an XML
 * configuration and a context of per-notifier properties go to a factory, and the mails the built
 * alerter sends are read back from an in-process SMTP server. Before each test, setUp resets the
 * global application properties to a single default sender and starts a fresh capture server, and
 * tearDown stops it. The other tests call the trigger classes directly, check how rules are
 * dispatched to roles using inline XML configurations, and check that bad configurations fail to
 * load.
 */
package fr.bridavo.doalerter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.icegreen.greenmail.util.GreenMail;

import fr.bridavo.doalerter.addons.triggers.AnyModificationTrigger;
import fr.bridavo.doalerter.addons.triggers.BooleanTrigger;
import fr.bridavo.doalerter.addons.triggers.ObjectTrigger;
import fr.bridavo.doalerter.core.ComparableObject;
import fr.bridavo.doalerter.core.ComparatorResult;
import fr.bridavo.doalerter.core.DOAException;
import fr.bridavo.doalerter.core.DataObjectAlerter;
import fr.bridavo.doalerter.core.DataObjectAlerterFactory;
import fr.bridavo.doalerter.core.DataObjectContext;
import fr.bridavo.doalerter.xml.DOXmlLoader;
import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISMailUtilsTest;

public class DataObjectAlerterTest {

    /**
     * Its toString gives the label the expected mail bodies search for, such as "Book Emma"; a
     * null note and an empty note are both expected to show as empty text.
     */
    public static class Book {
        private final String title, status, note;
        public Book(String title, String status, String note) { this.title = title; this.status = status; this.note = note; }
        public String getTitle() { return title; }
        public String getStatus() { return status; }
        public String getNote() { return note; }
        public String toString() { return "Book " + title; }
    }

    /**
     * Its Boolean active property is expected to appear in the editor mail as Yes or No.
     */
    public static class Author {
        private final String name;
        private final Boolean active;
        public Author(String name, Boolean active) { this.name = name; this.active = active; }
        public String getName() { return name; }
        public Boolean getActive() { return active; }
        public String toString() { return "Author " + name; }
    }

    private GreenMail greenMail;
    /**
     * Holds the file-system path of the alerter.xml test resource; if that resource is not on the
     * classpath, getResource returns null and building the test instance throws.
     */
    private final String xml = new File(getClass().getResource("/alerter.xml").getPath()).getPath();

    @Before
    public void setUp() throws Exception {
        // The properties are global, so they are replaced with only the default sender key; this
        // keeps keys loaded by other tests out of these runs.
        MISApplicationProperties.reinit(new ByteArrayInputStream("email.smis.default=alerter@mis.example\n".getBytes()));
        // A new capture server for each test means that message counts, including the running
        // totals in mailsFor, start at zero.
        greenMail = MISMailUtilsTest.startSmtp();
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * Properties are grouped by their first argument: the test expects the "velocity" group's
     * title and recipient array on the library mail, and the "mail" group's title, recipients and
     * sender on the editor mail.
     */
    private static DataObjectContext context() {
        DataObjectContext context = new DataObjectContext();
        context.addProperty("velocity", "title", "Catalogue changes");
        context.addProperty("velocity", "librarian-to", new String[] {"librarian@mis.example"});
        context.addProperty("mail", "title", "Author changes");
        context.addProperty("mail", "editor-to", new String[] {"editor@mis.example"});
        context.addProperty("mail", "editor-from", "doa@mis.example");
        return context;
    }

    /**
     * A null old object stands for a creation (Emma), a null new object for a deletion (Ulysses),
     * and two objects for an update; Nana's note goes from null to "", and the expected body lists
     * only her status for that change.
     */
    private static List changes() {
        List objects = new ArrayList();
        objects.add(new ComparableObject(null, new Book("Emma", "NEW", null)));
        objects.add(new ComparableObject(new Book("Nana", "ON_SHELF", null), new Book("Nana", "LOST", "")));
        objects.add(new ComparableObject(new Book("Ulysses", "ON_SHELF", null), null));
        objects.add(new ComparableObject(new Author("Zola", Boolean.TRUE), new Author("Zola", Boolean.FALSE)));
        return objects;
    }

    private static String body(MimeMessage mail) throws Exception {
        // The cast assumes a single-part text body.
        return (String) mail.getContent();
    }

    @Test
    public void changesAreMailedToTheirRoles() throws Exception {
        DataObjectAlerter alerter = DataObjectAlerterFactory.getInstance().create(xml, changes(), context());
        alerter.execute();
        // Waits up to 5000 ms for two messages; their order of arrival is not fixed, which is why
        // the next lines pick each mail by its subject.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertEquals(2, mails.length);
        MimeMessage library = mails[0].getSubject().equals("Catalogue changes") ? mails[0] : mails[1];
        MimeMessage editor = library == mails[0] ? mails[1] : mails[0];

        assertEquals("librarian@mis.example", library.getRecipients(Message.RecipientType.TO)[0].toString());
        String text = body(library);
        assertTrue(text, text.contains("<h1>Catalogue changes</h1><p>For the library</p>"));
        // A creation lists every compared property with an empty old side.
        assertTrue(text, text.contains("<p>Book Emma: title [ => Emma] status [ => NEW] note [ => ]</p>"));
        assertTrue(text, text.contains("<p>Book Nana: status [ON_SHELF => LOST]</p>"));
        // A deletion mirrors this: every property has an empty new side.
        assertTrue(text, text.contains("<p>Book Ulysses: title [Ulysses => ] status [ON_SHELF => ] note [ => ]</p>"));
        assertTrue(text, text.contains("<h2>Authors</h2>"));

        assertEquals("Author changes", editor.getSubject());
        assertEquals("doa@mis.example", editor.getFrom()[0].toString());
        text = body(editor);
        // No book line reaches the editor: that mail holds only the author change.
        assertFalse(text, text.contains("Book"));
        // The author's Boolean is expected as "Yes -> No", with the arrow's > escaped in the HTML.
        assertTrue(text, text.contains("<table border='1'><thead><tr><th>Authors</th><th>Active</th></tr></thead>"
                + "<tbody><tr><td>Author Zola</td><td>Yes -&gt; No</td></tr></tbody></table>"));

        // A second create with the same path and different objects is expected to return the very
        // same rules object, so rules loaded from a path are reused.
        DataObjectAlerter cached = DataObjectAlerterFactory.getInstance().create(xml, new ArrayList(), context());
        assertSame(alerter.getRules(), cached.getRules());
    }

    @Test
    public void triggersTestTheirKindPropertyAndValue() {
        Map results = new HashMap();
        List books = new ArrayList();
        // Results are mapped by class name to a list; here one update of status from ON_SHELF to
        // LOST.
        books.add(ComparatorResult.createUpdateResult("status", Book.class.getName(), "ON_SHELF", "LOST"));
        results.put(Book.class.getName(), books);

        ObjectTrigger lost = new ObjectTrigger();
        lost.setClassName(Book.class.getName());
        lost.setProperty("status");
        lost.setValue("LOST");
        lost.setKind("update");
        // Kind "update" matches this result; on the next line "create" does not.
        assertTrue(lost.testTrigger(results));
        lost.setKind("create");
        assertFalse(lost.testTrigger(results));
        lost.setKind("*");
        lost.setValue("ON_SHELF");
        // With kind "*", any kind matches, and the value is expected to match the old side
        // (ON_SHELF) as well as the new one; MISSING matches neither.
        assertTrue(lost.testTrigger(results));
        lost.setValue("MISSING");
        assertFalse(lost.testTrigger(results));

        BooleanTrigger active = new BooleanTrigger();
        active.setClassName(Author.class.getName());
        active.setProperty("active");
        active.setValue("TRUE");
        active.setKind("*");
        // No Author entry exists in the map yet, so the trigger does not fire.
        assertFalse(active.testTrigger(results));
        List authors = new ArrayList();
        authors.add(ComparatorResult.createCreationResult("active", Author.class.getName(), Boolean.TRUE));
        results.put(Author.class.getName(), authors);
        // A creation result carrying Boolean.TRUE matches the value "TRUE".
        assertTrue(active.testTrigger(results));

        AnyModificationTrigger any = new AnyModificationTrigger();
        // With no class name set, any non-empty results fire the trigger; an absent class name or
        // an empty map does not.
        assertTrue(any.testTrigger(results));
        any.setClassName("other.Class");
        assertFalse(any.testTrigger(results));
        assertFalse(new AnyModificationTrigger().testTrigger(new HashMap()));
    }

    /**
     * A template with a single comparator on Book.status, one mail notifier, and roles '*',
     * librarian and editor, where only the last two reference the notifier; RULES is replaced in
     * each test.
     */
    private static final String ALL_ROLE_XML = "<alerter><comparators>"
            + "<comparator id='b' className='fr.bridavo.doalerter.DataObjectAlerterTest$Book'><property>status</property></comparator>"
            + "</comparators><notifiers>"
            + "<notifier id='mail' class='fr.bridavo.doalerter.addons.notifiers.MailNotifier' messageBundle='alerter'"
            + " createPatternKey='pattern.create' updatePatternKey='pattern.update' deletePatternKey='pattern.delete'/>"
            + "</notifiers><roles>"
            + "<role id='*'/><role id='librarian'><notifierRef>mail</notifierRef></role><role id='editor'><notifierRef>mail</notifierRef></role>"
            + "</roles><rules>RULES</rules></alerter>";

    private static final String ANY_BOOK = "<trigger class='fr.bridavo.doalerter.addons.triggers.AnyModificationTrigger'"
            + " className='fr.bridavo.doalerter.DataObjectAlerterTest$Book'/>";

    /**
     * Builds a configuration from the given rules, runs it on one Nana status update, and returns
     * the total number of messages this test's server has received so far, counting earlier calls;
     * it waits up to 2000 ms for three messages but returns the count even if fewer arrive.
     */
    private int mailsFor(String rules, String systemId) throws Exception {
        DataObjectContext context = new DataObjectContext();
        context.addProperty("mail", "title", "Changes");
        context.addProperty("mail", "librarian-to", new String[] {"librarian@mis.example"});
        context.addProperty("mail", "editor-to", new String[] {"editor@mis.example"});
        List objects = new ArrayList();
        objects.add(new ComparableObject(new Book("Nana", "ON_SHELF", null), new Book("Nana", "LOST", null)));
        InputSource input = new InputSource(new StringReader(ALL_ROLE_XML.replace("RULES", rules)));
        // The system id is passed to the input; the second test relies on inputs with a null id
        // each loading their own rules.
        input.setSystemId(systemId);
        DataObjectAlerterFactory.getInstance().create(input, objects, context).execute();
        greenMail.waitForIncomingEmail(2000, 3);
        return greenMail.getReceivedMessages().length;
    }

    @Test
    public void theAllRoleNotifiesEveryRoleAndStops() throws Exception {
        // The '*' rule mails librarian and editor once each, and the later librarian rule adds
        // nothing, giving 2.
        assertEquals(2, mailsFor("<rule id='all' role='*'>" + ANY_BOOK + "</rule><rule id='lib' role='librarian'>" + ANY_BOOK + "</rule>", "all-role"));
    }

    @Test
    public void aRoleIsNotifiedOnceWhenSeveralOfItsRulesFire() throws Exception {
        // Counts are cumulative: 1 from this call, then 1 + 2 from the '*' rule gives 3.
        assertEquals(1, mailsFor("<rule id='one' role='librarian'>" + ANY_BOOK + "</rule><rule id='two' role='librarian'>" + ANY_BOOK + "</rule>", null));
        // Another input without a system id loads its own rules: one more mail to each role.
        assertEquals(3, mailsFor("<rule id='all' role='*'>" + ANY_BOOK + "</rule>", null));
    }

    @Test
    public void badConfigurationsFailToLoad() throws Exception {
        try {
            // A rule naming an undeclared role is rejected with a SAXException giving the rule and
            // role ids.
            DOXmlLoader.load(new InputSource(new StringReader(ALL_ROLE_XML.replace("RULES", "<rule id='r' role='nobody'/>"))));
            fail();
        } catch (SAXException e) {
            assertEquals("Rule r: unknown role nobody", e.getMessage());
        }
        try {
            // Truncated XML is expected to surface from the factory as a DOAException whose cause
            // is the parser's SAXException.
            DataObjectAlerterFactory.getInstance().create(new InputSource(new StringReader("<alerter><rules>")), new ArrayList(), null);
            fail();
        } catch (DOAException e) {
            assertTrue(e.getCause() instanceof SAXException);
        }
    }
}
