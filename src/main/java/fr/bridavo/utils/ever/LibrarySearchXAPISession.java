/*
 * Wraps a library search service reached over HTTP. A login call yields a session id, which each
 * later query and record fetch sends back as a URL parameter, and a logout call ends it. A caller
 * gets the shared instance, calls open, then query as often as needed, then close. The digest and
 * record requests throw IllegalStateException while no session is open. Each call is a GET whose
 * parameters are appended to the configured server URL; its body is read as UTF-8 text and passed
 * to LibrarySearchXAPIResponse for parsing. query fetches digests for a search, then fetches the
 * full records for the digest ids in up to three batched requests, merges them and builds a
 * one-line summary per record from its data map.
 */
package fr.bridavo.utils.ever;

import fr.bridavo.utils.MISApplicationProperties;
import fr.bridavo.utils.MISArrayUtils;
import fr.bridavo.utils.MISNumberUtils;
import fr.bridavo.utils.MISStringUtils;
import fr.bridavo.utils.MISXML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class LibrarySearchXAPISession {
    private static final Logger LOG = Logger.getLogger(LibrarySearchXAPISession.class);

    /*
     * CONSTANTS
     */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Name of the XML element in the login response whose value becomes the session id.
     */
    private static final String ELEMENT_SESSION_ID = "apiSession";

    /**
     * Each parameter prefix already carries its "=", so a URL is built by appending the value and
     * joining pairs with "&".
     */
    private static final String PARAM_SESSION_ID = "apiSession=";
    private static final String PARAM_METHOD = "method=";
    private static final String PARAM_CODE = "code=";
    private static final String PARAM_PWD = "password=";
    private static final String PARAM_SOURCE_NAME = "sourceName=";
    private static final String PARAM_TABLE_NAME = "tableName=";
    private static final String PARAM_MAX_MATCHES = "maxMatches=";
    private static final String PARAM_QUERY = "query=";
    private static final String PARAM_QUERY_MODE = "queryMode=";
    private static final String PARAM_QUERY_OPTION = "queryOption=";
    private static final String PARAM_RECORD_ID = "recordId=";

    /**
     * Values for the method parameter select which service call is made; the query mode sent is
     * always standard.
     */
    private static final String VALUE_LOGIN = "login";
    private static final String VALUE_LOGOUT = "logout";
    private static final String VALUE_QUERY = "publicaccess.query";
    private static final String VALUE_RECORDS = "publicaccess.records";
    private static final String VALUE_STANDARD = "standard";

    /**
     * Number of record ids put into each of the first two records requests; every id beyond twice
     * this count goes into the third request, so that batch has no cap.
     */
    private static final int RECORD_IDS_URL_BREAK_INDEX = 100;

    /*
     * SINGLETON PATTERN
     */
    private static LibrarySearchXAPISession instance;
    /*
     * SERVER URL
     */
    private String serverURL;

    /*
     * SESSION ID
     */
    private String sessionID;

    /**
     * @return the sessionID
     */
    public String getSessionID() {
        return MISStringUtils.nvl(this.sessionID);
    }

    /**
     * @param sessionID the sessionID to set
     */
    public void setSessionID(String sessionID) {
        this.sessionID = MISStringUtils.nvl(sessionID);
    }

    public boolean getIsConnected() {
        return this.isConnected;
    }

    /**
     * @return the serverURL
     */
    public String getServerURL() {
        return MISStringUtils.nvl(this.serverURL);
    }

    /**
     * @param serverURL the serverURL to set
     */
    public void setServerURL(String serverURL) {
        this.serverURL = MISStringUtils.nvl(serverURL);
    }

    /**
     * @param isConnected the isConnected to set
     */
    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * True only between a fully successful open and the next close. open and close return at once
     * when it already has the value they would set, and the digest and record requests refuse to
     * run while it is false.
     */
    private boolean isConnected = false;

    /**
     * Static, yet filled in by the constructor, so these hold no value until getInstance has built
     * the instance; getDigests and getRecords skip the limit when MAX_MATCHES is null.
     */
    private static String MAX_MATCHES_PROPERTY = null;
    private static Integer MAX_MATCHES = null;

    /**
     * Private constructor, use getInstance()
     */
    private LibrarySearchXAPISession() {
        super();
        try {
            // checkNewProp chooses between the long and short property names. A limit that isNull
            // rejects or that is zero or negative falls back to 200, so "0" gives 200 and "50"
            // gives 50.
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.max.matches", "libsch.max.matches");
            MAX_MATCHES_PROPERTY = MISApplicationProperties.getInstance().getTrimmedProperty(propName);
            MAX_MATCHES = new Integer((MISStringUtils.isNull(MAX_MATCHES_PROPERTY)) || (MISNumberUtils.toInteger(MAX_MATCHES_PROPERTY).intValue() <= 0) ? 200
                    : MISNumberUtils.toInteger(MAX_MATCHES_PROPERTY).intValue());
            propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.url.xapi", "libsch.url.xapi");
            this.serverURL = MISApplicationProperties.getInstance().getTrimmedProperty(propName);
        } catch (Exception e) {
            // Any exception while reading configuration leaves a limit of 300 and a fixed fallback
            // server URL instead of the configured values.
            MAX_MATCHES_PROPERTY = "300";
            MAX_MATCHES = new Integer(MAX_MATCHES_PROPERTY);
            this.serverURL = "http://library.example:9090/flora/XAPI?";
        }
    }

    /**
     * @return the instance
     */
    public static final LibrarySearchXAPISession getInstance() {
        // Builds the shared instance on first use; callers of getInstance then share its one
        // session state and the static limit.
        if (instance == null)
            instance = new LibrarySearchXAPISession();
        return instance;
    }

    /**
     * @param userId:   user login
     * @param password: user password
     * @throws Exception 
     */
    public void open(final String userId, final String password) throws Exception {
        // A second open while connected does nothing, so the credentials passed are ignored and
        // the existing session is kept.
        if (this.isConnected) {
            return;
        }

        // serverURL is used as a prefix with no separator added, so it must already end where
        // parameters can follow; user id and password are URL-encoded in UTF-8.
        URL url = new URL(this.serverURL + PARAM_METHOD + VALUE_LOGIN + "&" + PARAM_CODE + encodeParam(userId) + "&" + PARAM_PWD + encodeParam(password));

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.connect();
        // Any status other than 200 ends the login with an IOException whose configurable message
        // carries the status code.
        if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.http", "libsch.error.http");
            httpURLConnection.disconnect();
            throw new IOException(MISApplicationProperties.getInstance().getFormattedProperty(propName, Integer.toString(httpURLConnection.getResponseCode())));
        } else {
            String response = readContent(httpURLConnection);
            if (MISStringUtils.isNull(response)) {
                this.isConnected = false;
                httpURLConnection.disconnect();
                String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.empty.response", "libsch.error.empty.response");
                throw new Exception(MISApplicationProperties.getInstance().getTrimmedProperty(propName));
            }

            // The session id is read before the error check, so after a failed login this field
            // can hold a value while isConnected stays false.
            this.sessionID = MISXML.getInstance(response).getElementValue(ELEMENT_SESSION_ID);
            // A service error reported inside a 200 response is raised with the service's own
            // message.
            String responseError = LibrarySearchXAPIResponse.parseResponseForError(response);
            if (!MISStringUtils.isNull(responseError)) {
                httpURLConnection.disconnect();
                throw new Exception(responseError);
            }
            // A response with neither an error nor a session id still fails, because later
            // requests must send the id.
            if (MISStringUtils.isNull(this.sessionID)) {
                httpURLConnection.disconnect();
                String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.get.session.id", "libsch.error.get.session.id");
                throw new Exception(MISApplicationProperties.getInstance().getFormattedProperty(propName, getSessionID()));
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Session #" + getSessionID() + " opened ...");
            }

            // Set only after every check has passed; any earlier exit leaves the session marked
            // closed.
            this.isConnected = true;
            httpURLConnection.disconnect();
        }
    }

    /**
     * @throws IOException
     */
    public void close() throws IOException {
        // Closing a session that is not open sends no request.
        if (!this.isConnected) {
            return;
        }

        // Logout sends only the current session id; no credentials are needed.
        URL url = new URL(this.serverURL + PARAM_SESSION_ID + getSessionID() + "&" + PARAM_METHOD + VALUE_LOGOUT);

        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.connect();

        // A non-200 logout is only logged. Local state is still cleared below, so a later open
        // performs a real login.
        if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            LOG.warn("Failed to close session #" + getSessionID() + " ...");
        }

        httpURLConnection.disconnect();
        // An exception while opening or connecting the logout request skips these two lines and
        // leaves the session marked open.
        this.sessionID = null;
        this.isConnected = false;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            if (LOG.isDebugEnabled()) {
                if (MISStringUtils.isNull(this.sessionID)) {
                    LOG.debug("Finalizing previous unclosed session ...");
                } else {
                    LOG.debug("Finalizing session #" + getSessionID() + " ...");
                }
            }
            close();
        } catch (Throwable t) {
            LOG.error("finalize: could not close the XAPI session #" + getSessionID() + " ...", t);
        }
        super.finalize();
    }

    /**
     * Wrapper around the private getDigests and getRecords methods.
     * @param source
     * @param table
     * @param query
     * @param options
     * @return
     * @throws IOException
     * @throws InstantiationException
     */
    public LibrarySearchXAPIResponse query(String source, String table, String query, String options) throws IOException, InstantiationException {
        // Get the Digests
        LibrarySearchXAPIResponse result = getDigests(source, table, query, options);

        // A digest response flagged as an error becomes an IOException with the service message.
        // Validation failures in getDigests pass through unchanged as IllegalStateException.
        if (result.getIsError()) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.digests", "libsch.error.digests");
            throw new IOException(MISApplicationProperties.getInstance().getFormattedProperty(propName, result.getErrorMessage()));
        }

        // From here on any exception, including an IOException from the records requests, is
        // logged and rethrown as InstantiationException keeping only its message.
        try {
            // now get the associated records
            LibrarySearchXAPIResponse.Record[] records = result.getRecords();
            // No digests means there is nothing more to fetch, so the digest response itself is
            // returned.
            if (MISArrayUtils.isNullOrEmpty(records)) {
                return result;
            }

            // Collects ids in digest order, dropping null records and ids that isNull rejects;
            // duplicates are kept and sent as repeated recordId parameters.
            ArrayList recordIDs = new ArrayList();
            for (int i = 0; i < records.length; i++) {
                if ((records[i] != null) && (!MISStringUtils.isNull(records[i].getId()))) {
                    recordIDs.add(records[i].getId());
                }
            }
            // The result is replaced by the merged records response, so the digest records are not
            // part of what query returns.
            result = getRecords(recordIDs);
            records = result.getRecords();
            if (MISArrayUtils.isNullOrEmpty(records)) {
                return result;
            }

            // get the needed summary info from the data map, depending on the table
            // The query must return all data required to build a summary info.

            Map data;
            // Only records with a non-empty data map get a summary, and no summary is set here for
            // tables other than the three handled below.
            for (int i = 0; i < records.length; i++) {
                if ((records[i] != null) && (records[i].hasData())) {
                    data = records[i].getData();
                    if ((data != null) && (!data.isEmpty())) {
                        // Authors and journals each take a single data field as their summary.
                        if (table.equals(LibrarySearchXAPIResponse.Record.TABLE_AUTHORS)) {
                            records[i].setSummaryInfo(MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_COMMON_DISPLAY)));
                        } else if (table.equals(LibrarySearchXAPIResponse.Record.TABLE_JOURNALS)) {
                            records[i].setSummaryInfo(MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_JOURNAL_NAME)));
                        } else if (table.equals(LibrarySearchXAPIResponse.Record.TABLE_PUB_ESRF)) {
                            // Publications join title, authors and journal with " | ", then
                            // volume, pages and year with commas, skipping empty fields along with
                            // their separator. For title T, authors "A_RS_B", journal J, volume
                            // 12, pages 1-5 and year Y, the summary is "T | A, B | J, vol.12,
                            // p.1-5, Y".
                            StringBuffer buff = new StringBuffer();
                            String title;
                            boolean isFirst = true;
                            title = MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_PUB_TITLE)).trim();
                            if (title.length() > 0) {
                                // add title
                                buff.append(title);
                                isFirst = false;
                            }
                            title = MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_AUTHORS_IN_PUB)).trim();
                            if (title.length() > 0) {
                                // add authors
                                if (!isFirst) {
                                    buff.append(" | ");
                                }
                                buff.append(MISStringUtils.replaceInString(title, "_RS_", ", "));
                                isFirst = false;
                            }
                            title = MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_JOURNAL_NAME_IN_PUB)).trim();
                            if (title.length() > 0) {
                                // add journal
                                if (!isFirst) {
                                    buff.append(" | ");
                                }
                                buff.append(title);
                                isFirst = false;
                            }
                            title = MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_JOURNAL_VOLUME)).trim();
                            if (title.length() > 0) {
                                // add volume
                                if (!isFirst) {
                                    // The "vol." prefix is added only when the value lacks "vol"
                                    // in any letter case, so "Vol 3" gives ", Vol 3". When volume
                                    // is the first non-empty field, neither the comma nor the
                                    // prefix is written; the "p." before pages follows the same
                                    // rule.
                                    buff.append(", " + (title.toLowerCase().indexOf("vol") < 0 ? "vol." : ""));
                                }
                                buff.append(title);
                                isFirst = false;
                            }
                            title = MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_JOURNAL_PAGES)).trim();
                            if (title.length() > 0) {
                                // add article pages
                                if (!isFirst) {
                                    buff.append(", p.");
                                }
                                buff.append(title);
                                isFirst = false;
                            }
                            title = MISStringUtils.nvl((String) data.get(LibrarySearchXAPIResponse.Record.KEY_JOURNAL_YEAR)).trim();
                            if (title.length() > 0) {
                                // add year
                                if (!isFirst) {
                                    buff.append(", ");
                                }
                                buff.append(title);
                            }

                            records[i].setSummaryInfo(MISStringUtils.nvl(buff.toString()));
                        }
                    }
                }
            }

            return result;
        } catch (Exception e) {
            LOG.error("query", e);
            throw new InstantiationException(e.getMessage());
        }
    }

    /**
     * @param sourceName: source
     * @param tableName: DB table
     * @param query: search criterion
     * @param queryOptions: query options
     * @return
     * @throws IOException
     * @throws InstantiationException
     */
    private LibrarySearchXAPIResponse getDigests(String sourceName, String tableName, //
            String query, String queryOptions) throws IOException, InstantiationException {
        // Requires an open session. This check and the missing-input checks below throw the
        // unchecked IllegalStateException, which is not among the declared exceptions.
        if (!this.isConnected) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.not.connected", "libsch.error.not.connected");
            throw new IllegalStateException(MISApplicationProperties.getInstance().getTrimmedProperty(propName));
        }
        // Source, table and query are mandatory; query options are optional.
        if (MISStringUtils.isNull(sourceName)) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.missing.input", "libsch.error.missing.input");
            throw new IllegalStateException(MISApplicationProperties.getInstance().getFormattedProperty(propName, "source"));
        }
        if (MISStringUtils.isNull(tableName)) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.missing.input", "libsch.error.missing.input");
            throw new IllegalStateException(MISApplicationProperties.getInstance().getFormattedProperty(propName, "table"));
        }
        if (MISStringUtils.isNull(query)) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.missing.input", "libsch.error.missing.input");
            throw new IllegalStateException(MISApplicationProperties.getInstance().getFormattedProperty(propName, "query"));
        }

        // maxMatches is sent only when MAX_MATCHES is set, and queryOption only when options are
        // present. Free-text values are URL-encoded, while the session id and the limit are
        // inserted as they are.
        String queryURL = this.serverURL + //
                PARAM_SESSION_ID + getSessionID() + "&" + //
                PARAM_METHOD + VALUE_QUERY + "&" + //
                PARAM_SOURCE_NAME + encodeParam(sourceName) + "&" + //
                PARAM_TABLE_NAME + encodeParam(tableName) + (MAX_MATCHES == null ? "" : "&" + PARAM_MAX_MATCHES + MAX_MATCHES) + "&" + //
                PARAM_QUERY + encodeParam(query) + "&" + //
                PARAM_QUERY_MODE + VALUE_STANDARD + (MISStringUtils.isNull(queryOptions) ? "" : ("&" + PARAM_QUERY_OPTION + encodeParam(queryOptions)));

        return sendDataRequest(queryURL);
    }

    /**
     * @param recordIDs: Collection of all record IDs to be retreived
     * @return
     * @throws IOException
     * @throws InstantiationException
     */
    private LibrarySearchXAPIResponse getRecords(ArrayList recordIDs) throws IOException, InstantiationException {
        if (!this.isConnected) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.not.connected", "libsch.error.not.connected");
            throw new IllegalStateException(MISApplicationProperties.getInstance().getTrimmedProperty(propName));
        }
        if ((recordIDs == null) || (recordIDs.size() == 0)) {
            // No id to ask for: an empty result.
            return new LibrarySearchXAPIResponse();
        }

        // record IDs are split over up to three request URLs
        StringBuffer[] queries = { new StringBuffer(512), new StringBuffer(512), new StringBuffer(512) };
        String currentID;
        int loopIndex = 0;
        // Blank ids are skipped without advancing loopIndex, so the per-request count covers only
        // ids actually sent. With 250 valid ids the requests get 100, 100 and 50 ids; with 450,
        // the third gets 250.
        for (Iterator it = recordIDs.iterator(); it.hasNext();) {
            currentID = (String) it.next();
            if ((currentID == null) || (MISStringUtils.isNull(currentID))) {
                continue;
            }

            if (loopIndex < RECORD_IDS_URL_BREAK_INDEX) {
                queries[0].append("&" + PARAM_RECORD_ID + encodeParam(currentID.trim()));
            } else if ((loopIndex >= RECORD_IDS_URL_BREAK_INDEX) && (loopIndex < RECORD_IDS_URL_BREAK_INDEX * 2)) {
                queries[1].append("&" + PARAM_RECORD_ID + encodeParam(currentID.trim()));
            } else {
                queries[2].append("&" + PARAM_RECORD_ID + encodeParam(currentID.trim()));
            }
            loopIndex++;
        }

        LibrarySearchXAPIResponse[] results = new LibrarySearchXAPIResponse[3];
        String queryStr;
        // Each non-empty batch becomes its own records request, sent in batch order; a batch with
        // no ids leaves its result slot null.
        for (int i = 0; i < queries.length; i++) {
            if (queries[i] == null) {
                continue;
            }
            queryStr = MISStringUtils.nvl(queries[i].toString());
            if (queryStr.length() > 0) {
                results[i] = sendDataRequest(this.serverURL + //
                        PARAM_SESSION_ID + this.sessionID + "&" + //
                        PARAM_METHOD + VALUE_RECORDS + //
                        queryStr);
            }
        }

        LibrarySearchXAPIResponse result = new LibrarySearchXAPIResponse();
        StringBuffer errorMessage = new StringBuffer(512);
        LibrarySearchXAPIResponse.Record[] records = null;
        LibrarySearchXAPIResponse.Record[] recs;
        // Merges the responses in batch order. Error messages are joined with single spaces, with
        // no space added while nothing non-empty has been collected, and records are concatenated.
        for (int i = 0; i < results.length; i++) {
            if (results[i] == null) {
                continue;
            }

            if (!MISStringUtils.isNull(errorMessage.toString())) {
                errorMessage.append(" ");
            }
            errorMessage.append(results[i].getErrorMessage());

            recs = results[i].getRecords();
            if (MISArrayUtils.isNullOrEmpty(recs)) {
                continue;
            }
            if (MISArrayUtils.isNullOrEmpty(records)) {
                records = recs;
            } else {
                // The limit is checked before each merge after the first, so a batch can push the
                // total past it. With a limit of 200 and batches of 100, 100 and 50, the third
                // batch's records are dropped, though its error message, appended above, is kept.
                if (MAX_MATCHES != null && records.length >= MAX_MATCHES.intValue()) {
                    break;
                }
                records = (LibrarySearchXAPIResponse.Record[]) MISArrayUtils.mergeArrays(records, recs, LibrarySearchXAPIResponse.Record.class);
            }
        }
        // When every batch came back without records, the merged response carries a null records
        // array along with the joined messages.
        result.setErrorMessage(errorMessage.toString());
        result.setRecords(records);
        return result;
    }

    /**
     * @param value request parameter value
     * @return the value encoded for use in a URL query string
     * @throws IOException
     */
    private static String encodeParam(String value) throws IOException {
        // Encodes the value as form data in UTF-8, so "a b&c" becomes "a+b%26c".
        return URLEncoder.encode(MISStringUtils.nvl(value), DEFAULT_CHARSET);
    }

    /**
     * @param httpURLConnection
     * @return
     * @throws IOException
     */
    private String readContent(HttpURLConnection httpURLConnection) throws IOException {
        // Missing connection or content yields an empty string, which callers then check with
        // isNull.
        if ((httpURLConnection == null) || (httpURLConnection.getContent() == null)) {
            return "";
        }

        // The content object is read as an InputStream decoded as UTF-8, whatever charset the
        // server declares.
        BufferedReader reader = new BufferedReader(//
                new InputStreamReader((InputStream) httpURLConnection.getContent(), DEFAULT_CHARSET));
        if (reader == null) {
            return "";
        }
        StringBuffer content = new StringBuffer();
        String line = reader.readLine();
        while (line != null) {
            // Each line is trimmed and followed by a newline, so indentation is lost and a
            // non-empty body always ends with a line break.
            content.append(line.trim() + "\n");
            line = reader.readLine();
        }
        reader.close();

        return MISStringUtils.nvl(content.toString());
    }

    /**
     * @param urlStr URL to connect to
     * @return 
     * @throws IOException
     * @throws InstantiationException
     */
    private LibrarySearchXAPIResponse sendDataRequest(String urlStr) throws IOException, InstantiationException {
        // Shared by the digest and records requests: one GET per call, with status checked and
        // body read and parsed.
        URL url = new URL(urlStr);
        // search
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        if (httpURLConnection == null) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.url.connection", "libsch.error.url.connection");
            throw new IllegalStateException(MISApplicationProperties.getInstance().getFormattedProperty(propName, urlStr));
        }

        httpURLConnection.connect();
        // A non-200 status and an empty body both raise IOException with a configurable message.
        if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.http", "libsch.error.http");
            httpURLConnection.disconnect();
            throw new IOException(MISApplicationProperties.getInstance().getFormattedProperty(propName, Integer.toString(httpURLConnection.getResponseCode())));
        }

        String response = readContent(httpURLConnection);

        if (MISStringUtils.isNull(response)) {
            httpURLConnection.disconnect();
            String propName = MISApplicationProperties.getInstance().checkNewProp("fr.bridavo.utils.ever.LibrarySearchXAPISession.error.empty.response", "libsch.error.empty.response");
            throw new IOException(MISApplicationProperties.getInstance().getTrimmedProperty(propName));
        }

        // Parsing is left to LibrarySearchXAPIResponse; a service error inside the body is not
        // checked here, and query and getRecords inspect the returned response instead.
        LibrarySearchXAPIResponse result = LibrarySearchXAPIResponse.getInstance(response);

        httpURLConnection.disconnect();

        return result;
    }
}
