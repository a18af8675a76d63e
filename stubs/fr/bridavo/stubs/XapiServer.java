package fr.bridavo.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the library catalogue's XAPI server, which cannot be had here. It runs on the JDK's
 * HttpServer at 127.0.0.1 and a free port, and answers the requests LibrarySearchXAPISession sends
 * (login, publicaccess.query, publicaccess.records, logout) from the records it is given: a query
 * matches the records of the table holding the query text in one of their values.
 */
public class XapiServer {

    private static final int MAX_RECORD_IDS = 100;

    private final String code;
    private final String password;
    private final Map tables = new HashMap();
    private final List sessions = new ArrayList();
    private final Map lastParameters = new HashMap();
    private HttpServer server;
    private int nextSession = 1;

    /** A server accepting one user. */
    public XapiServer(String code, String password) {
        this.code = code;
        this.password = password;
    }

    /**
     * Gives the server a record of a table. A field named "XML_FIELD.TITRE" is sent as the
     * element TITRE inside the element XML_FIELD.
     */
    public void addRecord(String table, String id, Map fields) {
        if (!tables.containsKey(table)) {
            tables.put(table, new LinkedHashMap());
        }
        ((Map) tables.get(table)).put(id, new TreeMap(fields));
    }

    /** Starts the server and returns the base URL the client appends its parameters to. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/XAPI", exchange -> answer(exchange));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/XAPI?";
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of the last request, each with its last value. */
    public Map getLastParameters() {
        return lastParameters;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        Map parameters = new LinkedHashMap();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                String name = URLDecoder.decode(pair.substring(0, equals), "UTF-8");
                String value = URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                if (!parameters.containsKey(name)) {
                    parameters.put(name, new ArrayList());
                }
                ((List) parameters.get(name)).add(value);
                lastParameters.put(name, value);
            }
        }
        String method = first(parameters, "method");
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>");
        if ("login".equals(method)) {
            if (code.equals(first(parameters, "code")) && password.equals(first(parameters, "password"))) {
                String session = "S" + (nextSession++);
                sessions.add(session);
                xml.append("<apiSession>").append(session).append("</apiSession>");
            } else {
                error(xml, "AUTH_FAILED", "Wrong code or password");
            }
        } else if (!sessions.contains(first(parameters, "apiSession"))) {
            error(xml, "INVALID_SESSION", "Unknown session " + first(parameters, "apiSession"));
        } else if ("logout".equals(method)) {
            sessions.remove(first(parameters, "apiSession"));
            xml.append("<success/>");
        } else if ("publicaccess.query".equals(method)) {
            query(xml, parameters);
        } else if ("publicaccess.records".equals(method)) {
            records(xml, parameters);
        } else {
            error(xml, "UNKNOWN_METHOD", "Unknown method " + method);
        }
        xml.append("</response>\n");
        byte[] body = xml.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void query(StringBuffer xml, Map parameters) {
        Map table = (Map) tables.get(first(parameters, "tableName"));
        if (table == null) {
            error(xml, "UNKNOWN_TABLE", "Unknown table " + first(parameters, "tableName"));
            return;
        }
        String text = first(parameters, "query").toLowerCase();
        String maxMatches = first(parameters, "maxMatches");
        int max = Integer.parseInt(maxMatches == null ? "200" : maxMatches);
        List found = new ArrayList();
        for (Iterator it = table.entrySet().iterator(); it.hasNext();) {
            Map.Entry record = (Map.Entry) it.next();
            for (Iterator values = ((Map) record.getValue()).values().iterator(); values.hasNext();) {
                if (((String) values.next()).toLowerCase().contains(text)) {
                    found.add(record);
                    break;
                }
            }
        }
        int count = Math.min(found.size(), max);
        xml.append("<query>").append(escape(first(parameters, "query"))).append("</query>");
        xml.append("<matches>").append(found.size()).append("</matches>");
        xml.append("<digests count=\"").append(count).append("\">");
        for (int i = 0; i < count; i++) {
            Map.Entry record = (Map.Entry) found.get(i);
            xml.append("<digest recordId=\"").append(escape((String) record.getKey())).append("\"><info>")
                    .append(escape((String) ((Map) record.getValue()).values().iterator().next())).append("</info></digest>");
        }
        xml.append("</digests>");
    }

    private void records(StringBuffer xml, Map parameters) {
        List ids = parameters.containsKey("recordId") ? (List) parameters.get("recordId") : new ArrayList();
        if (ids.size() > MAX_RECORD_IDS) {
            error(xml, "TOO_MANY_IDS", "At most " + MAX_RECORD_IDS + " record ids per request");
            return;
        }
        StringBuffer records = new StringBuffer();
        int count = 0;
        for (Iterator it = ids.iterator(); it.hasNext();) {
            String id = (String) it.next();
            for (Iterator tablesIt = tables.values().iterator(); tablesIt.hasNext();) {
                Map fields = (Map) ((Map) tablesIt.next()).get(id);
                if (fields != null) {
                    records.append("<record id=\"").append(escape(id)).append("\">");
                    appendFields(records, fields);
                    records.append("</record>");
                    count++;
                }
            }
        }
        xml.append("<records count=\"").append(count).append("\">").append(records).append("</records>");
    }

    /** Writes the fields, sorted by name, nesting the dotted names. */
    private static void appendFields(StringBuffer xml, Map fields) {
        List open = new ArrayList();
        for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
            Map.Entry field = (Map.Entry) it.next();
            String[] path = ((String) field.getKey()).split("\\.");
            int common = 0;
            while (common < open.size() && common < path.length - 1 && open.get(common).equals(path[common])) {
                common++;
            }
            while (open.size() > common) {
                xml.append("</").append(open.remove(open.size() - 1)).append(">");
            }
            for (int i = common; i < path.length - 1; i++) {
                xml.append("<").append(path[i]).append(">");
                open.add(path[i]);
            }
            String name = path[path.length - 1];
            xml.append("<").append(name).append(">").append(escape((String) field.getValue())).append("</").append(name).append(">");
        }
        while (!open.isEmpty()) {
            xml.append("</").append(open.remove(open.size() - 1)).append(">");
        }
    }

    private static void error(StringBuffer xml, String code, String message) {
        xml.append("<error><code>").append(code).append("</code><message>").append(escape(message)).append("</message></error>");
    }

    private static String first(Map parameters, String name) {
        return parameters.containsKey(name) ? (String) ((List) parameters.get(name)).get(0) : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
