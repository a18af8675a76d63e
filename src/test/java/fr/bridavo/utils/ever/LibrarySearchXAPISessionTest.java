/*
 * Runs LibrarySearchXAPISession against an XapiServer on a local URL, which @Before seeds with
 * author, notice and publication records and one valid code and password. The session is a
 * singleton configured from MISApplicationProperties: session() reloads the properties, then
 * clears the private static "instance" field by reflection so getInstance builds a new session
 * from them. @After closes the current singleton and stops the server, so every test starts with a
 * fresh server and a disconnected session.
 */
package fr.bridavo.utils.ever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fr.bridavo.stubs.XapiServer;
import fr.bridavo.utils.MISApplicationProperties;

public class LibrarySearchXAPISessionTest {

    private XapiServer server;

    /**
     * Builds a map from alternating key and value arguments, so the argument count must be even.
     */
    private static Map fields(String... pairs) {
        Map map = new HashMap();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A new session singleton reading these properties. */
    private static LibrarySearchXAPISession session(String properties) throws Exception {
        MISApplicationProperties.reinit(new ByteArrayInputStream(properties.getBytes("UTF-8")));
        Field instance = LibrarySearchXAPISession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without clearing the field, getInstance would return the session built from the previous
        // properties.
        instance.set(null, null);
        return LibrarySearchXAPISession.getInstance();
    }

    @Before
    public void startServer() throws Exception {
        server = new XapiServer("lib", "secret");
        server.addRecord("AUTEUR", "A1", fields("DISPLAY", "Curie, Marie", "COUNTRY", "FR"));
        server.addRecord("AUTEUR", "A2", fields("DISPLAY", "Bohr, Niels", "COUNTRY", "DK"));
        server.addRecord("NOTICES", "N1", fields("XML_FIELD.TITRE", "Journal of Synchrotron Radiation", "XML_FIELD.ISSN", "0909-0495"));
        // The authors field separates names with "_RS_", which the summary shows as ", ".
        server.addRecord("PUB_ESRF", "P1", fields("XML_FIELD.BIBLIO_DESC.TITLE", "X-ray imaging",
                "XML_FIELD.AUTHORS", "Curie M._RS_Bohr N.",
                "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.JRNAL_TITLE", "J. Synchrotron Rad.",
                "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.VOLUME", "12",
                "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.JRNAL_PAGES", "1-10",
                "XML_FIELD.BIBLIO_DESC.JRNAL_ARTICLE.JRNAL_YEAR", "2005",
                "DOCF_STATUS", "3"));
        String url = server.start();
        // Server URL, a limit of 50 matches, and message patterns whose {0} receives the server's
        // error text.
        session("libsch.url.xapi=" + url + "\nlibsch.max.matches=50\n"
                + "libsch.error.digests=Query failed: {0}\nlibsch.error.get.session.id=No session {0}\n");
    }

    @After
    public void stopServer() throws Exception {
        LibrarySearchXAPISession.getInstance().close();
        server.stop();
    }

    @Test
    public void queriesReturnTheRecordsWithTheirSummaries() throws Exception {
        LibrarySearchXAPISession session = LibrarySearchXAPISession.getInstance();
        session.open("lib", "secret");
        assertTrue(session.getIsConnected());
        // "S1" is the session id this server returns for the first login.
        assertEquals("S1", session.getSessionID());

        // The arguments are database, table, search text and sort; null means no sort.
        LibrarySearchXAPIResponse authors = session.query("db", "AUTEUR", "curie", null);
        assertEquals(1, authors.getRecords().length);
        assertEquals("A1", authors.getRecords()[0].getId());
        // An author record's summary is its DISPLAY field.
        assertEquals("Curie, Marie", authors.getRecords()[0].getSummaryInfo());
        // The configured limit is sent to the server as the "maxMatches" parameter.
        assertEquals("50", server.getLastParameters().get("maxMatches"));

        LibrarySearchXAPIResponse journals = session.query("db", "NOTICES", "synchrotron", "sort");
        assertEquals("Journal of Synchrotron Radiation", journals.getRecords()[0].getSummaryInfo());
        assertEquals("0909-0495", journals.getRecords()[0].getData().get("XML_FIELD.ISSN"));

        LibrarySearchXAPIResponse.Record publication = session.query("db", "PUB_ESRF", "imaging", null).getRecords()[0];
        // A publication summary joins title, authors, and journal with volume, pages and year,
        // separated by " | ".
        assertEquals("X-ray imaging | Curie M., Bohr N. | J. Synchrotron Rad., vol.12, p.1-10, 2005", publication.getSummaryInfo());
        // The DOCF_STATUS text "3" is read as Integer 3.
        assertEquals(Integer.valueOf(3), publication.getStatus());

        // A query with no match returns null records, not an empty array.
        assertEquals(null, session.query("db", "AUTEUR", "nobody", null).getRecords());
        session.close();
        assertFalse(session.getIsConnected());
    }

    @Test
    public void serverErrorsAreReported() throws Exception {
        LibrarySearchXAPISession session = LibrarySearchXAPISession.getInstance();
        try {
            session.open("lib", "wrong");
            fail();
        } catch (Exception e) {
            // The server's own message is passed through, and the session stays disconnected.
            assertEquals("Wrong code or password", e.getMessage());
        }
        assertFalse(session.getIsConnected());
        session.open("lib", "secret");
        try {
            session.query("db", "MISSING", "x", null);
            fail();
        } catch (IOException e) {
            // The server's error text fills {0} of the libsch.error.digests pattern.
            assertEquals("Query failed: Unknown table MISSING", e.getMessage());
        }
        // An id the server never issued makes the next query fail with the server's message.
        session.setSessionID("S99");
        try {
            session.query("db", "AUTEUR", "curie", null);
            fail();
        } catch (IOException e) {
            assertEquals("Query failed: Unknown session S99", e.getMessage());
        }
    }

    @Test
    public void unreadableMaxMatchesFallsBackTo300() throws Exception {
        // The URL is read from the session built in @Before, before session() replaces it.
        String url = LibrarySearchXAPISession.getInstance().getServerURL();
        LibrarySearchXAPISession session = session("libsch.url.xapi=" + url + "\nlibsch.max.matches=many\n");
        session.setServerURL(url);
        session.open("lib", "secret");
        session.query("db", "AUTEUR", "o", null);
        // "many" is not a number, so the session sends 300 instead.
        assertEquals("300", server.getLastParameters().get("maxMatches"));
    }
}
