/*
 * Exercises DBConnection and the helpers PstUtils, RsUtils, CstUtils, DBUtils, ResultsCounter and
 * MISDataSource against an in-memory HSQLDB database. createTables runs once before all tests: on
 * the shared keeper connection it creates the item table, the seq_item sequence and the add_item
 * procedure, and fills 25 rows. dropTables shuts the database down and unexports the RMI registry
 * if the JNDI test created one. Tests share these rows, and the one test that adds rows with ids
 * above 1000 deletes them, so counts stay at 25.
 */
package fr.bridavo.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import fr.bridavo.utils.MISDateUtils;

public class DBConnectionTest {

    /**
     * The mem: URL keeps the database inside this JVM; sql.syntax_ora=true switches HSQLDB to its
     * Oracle compatibility mode.
     */
    private static final String URL = "jdbc:hsqldb:mem:mis;sql.syntax_ora=true";
    private static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    /**
     * Opened in createTables and used for setup, for counting sessions and for the final SHUTDOWN.
     */
    private static Connection keeper;
    /**
     * Set only by connectionsFromAJndiDataSource, so dropTables unexports it only when that test
     * has run.
     */
    private static Registry registry;

    @BeforeClass
    public static void createTables() throws Exception {
        keeper = DriverManager.getConnection(URL, "SA", "");
        Statement st = keeper.createStatement();
        st.execute("CREATE TABLE item (id BIGINT PRIMARY KEY, name VARCHAR(50), qty INT, price DOUBLE, active VARCHAR(5), born DATE, seen TIMESTAMP)");
        st.execute("CREATE SEQUENCE seq_item START WITH 1");
        // The procedure takes the next seq_item value as the id, inserts a row with the given name
        // and qty, and returns the id and the sum of qty over the whole table.
        st.execute("CREATE PROCEDURE add_item(IN p_name VARCHAR(50), IN p_qty INT, OUT p_id BIGINT, OUT p_total INT) MODIFIES SQL DATA "
                + "BEGIN ATOMIC DECLARE v_id BIGINT; SET v_id = NEXT VALUE FOR seq_item; INSERT INTO item (id, name, qty) VALUES (v_id, p_name, p_qty); SET p_id = v_id; "
                + "SET p_total = (SELECT SUM(qty) FROM item); END");
        PreparedStatement insert = keeper.prepareStatement("INSERT INTO item (id, name, qty) VALUES (?, ?, ?)");
        // Ids run from 1001 to 1025 and names from item01 to item25, zero-padded so that ORDER BY
        // name follows i; qty equals i, so the qty sum is 325.
        for (int i = 1; i <= 25; i++) {
            insert.setLong(1, 1000 + i);
            insert.setString(2, "item" + (i < 10 ? "0" : "") + i);
            insert.setInt(3, i);
            insert.executeUpdate();
        }
        st.close();
    }

    @AfterClass
    public static void dropTables() throws Exception {
        keeper.createStatement().execute("SHUTDOWN");
        if (registry != null) {
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    private static DBConnection open() {
        DBConnection db = new DBConnection(URL, "SA", "", DRIVER);
        // Failing here stops a test at once when the connection could not be made.
        assertTrue(db.isValid());
        return db;
    }

    @Test
    public void searchReadAndOneValueHelpers() throws Exception {
        DBConnection db = open();
        // qty <= 2 matches exactly item01 and item02, so the first two next() calls return true
        // and the third false.
        assertTrue(db.search("SELECT name, qty FROM item WHERE qty <= 2 ORDER BY qty"));
        ResultSet rows = db.getResultSet();
        assertTrue(rows.next());
        assertEquals("item01", rows.getString("name"));
        assertTrue(rows.next());
        assertFalse(rows.next());
        assertTrue(db.preparedSearch("SELECT name FROM item WHERE qty = 3", Types.VARCHAR, 1, 5));
        assertTrue(db.getResultSet().next());
        assertEquals("item03", db.getResultSet().getString(1));
        db.close();
        // After close the connection no longer reports itself valid.
        assertFalse(db.isValid());

        // Sessions are counted before the one-value helpers run. The test closes none of the
        // open() results below, so an equal count at the end proves each helper closes its own
        // connection.
        int sessions = sessions();
        assertEquals("item05", open().getValue("SELECT name FROM item WHERE qty = 5", 1));
        assertEquals(7, open().getIntValue("SELECT qty FROM item WHERE name = 'item07'", 1));
        assertEquals(25, open().countValue("SELECT COUNT(*) FROM item WHERE qty <= 25"));
        assertEquals(3, open().getRowCount("SELECT * FROM item WHERE qty < 4"));
        assertArrayEquals(new String[] {"item01", "item02"}, open().getColumn("SELECT name FROM item WHERE qty < 3 ORDER BY qty", "NAME"));
        // countRecords takes the table and the WHERE clause: qty 21 to 25 gives 5.
        assertEquals(5, open().countRecords("item", "WHERE qty > 20"));
        // A failed search gives no value.
        assertNull(open().getValue("SELECT x FROM nowhere", 1));
        assertEquals(-1, open().getRowCount("SELECT x FROM nowhere"));
        // Each helper closes the connections it opens, after a failed search too.
        assertEquals(sessions, sessions());
    }

    private static int sessions() throws Exception {
        ResultSet count = keeper.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS");
        count.next();
        return count.getInt(1);
    }

    @Test
    public void updatesCommitAndRollback() throws Exception {
        DBConnection db = open();
        // With auto-commit off, the update stays pending until commit or rollback.
        db.setAutoCommitMode(false);
        assertTrue(db.executeUpdate("UPDATE item SET price = 9.5 WHERE id = 1001"));
        db.rollback();
        assertTrue(db.search("SELECT price FROM item WHERE id = 1001"));
        assertTrue(db.getResultSet().next());
        // After the rollback, price is SQL NULL again, which RsUtils.getDouble returns as null.
        assertNull(RsUtils.getDouble(db.getResultSet(), "price"));
        assertTrue(db.executeUpdate("UPDATE item SET price = 9.5 WHERE id = 1001"));
        db.commit();
        db.close();
        // A fresh connection sees 9.5 only because commit ran before close.
        assertEquals(9.5, Double.parseDouble(open().getValue("SELECT price FROM item WHERE id = 1001", 1)), 0);

        DBConnection bad = open();
        assertFalse(bad.executeUpdate("UPDATE nowhere SET x = 1"));
        // The status carries the database error text, which names the table in upper case because
        // HSQLDB folds unquoted identifiers.
        assertTrue(bad.getStatus(), bad.getStatus().contains("NOWHERE"));
        assertFalse(bad.search("SELECT nothing FROM nowhere"));
        assertNotNull(bad.getStatus());
        bad.close();
        DBConnection noDriver = new DBConnection(URL, "SA", "", "org.example.NoDriver");
        assertFalse(noDriver.isValid());
        // When the driver class cannot be loaded, the connection is invalid and its status is the
        // class name.
        assertEquals("org.example.NoDriver", noDriver.getStatus());
    }

    @Test
    public void storedProcedureWithNamedParameters() throws Exception {
        DBConnection db = open();
        // Parameters 1 and 2 are set by name below and 3 and 4 are registered by index, so both
        // styles are exercised.
        CallableStatement call = db.prepareCall("{call add_item(?, ?, ?, ?)}");
        CstUtils.setString(call, "p_name", "stored");
        // A null Integer binds SQL NULL, so the new row's qty is NULL and COUNT(qty) below gives
        // 0.
        CstUtils.setInt(call, "p_qty", null);
        db.registerOutParameter(call, 3, Types.BIGINT);
        db.registerOutParameter(call, 4, Types.INTEGER);
        db.executeCallableStatement(call);
        Long id = CstUtils.getOutParamLong(call, "p_id");
        // 325 is 1 + 2 + ... + 25; SUM skips the new row's NULL qty.
        assertEquals(Integer.valueOf(325), CstUtils.getOutParamInt(call, 4));
        call.close();
        assertEquals("stored", open().getValue("SELECT name FROM item WHERE id = " + id, 1));
        assertEquals(0, open().countValue("SELECT COUNT(qty) FROM item WHERE id = " + id));
        DBConnection bad = open();
        // Passing text to the INT parameter fails; afterwards the status is set and the connection
        // is no longer valid.
        bad.executeCallableStatement(bad.prepareCall("{call add_item('x', 'not a number', ?, ?)}"));
        assertNotNull(bad.getStatus());
        assertFalse(bad.isValid());
    }

    @Test
    public void nullSafeBindingAndReading() throws Exception {
        // A plain JDBC connection is used, since PstUtils and RsUtils work on statements and
        // result sets directly.
        Connection con = DriverManager.getConnection(URL, "SA", "");
        PreparedStatement pst = con.prepareStatement("INSERT INTO item (id, name, qty, price, active, born, seen) VALUES (?, ?, ?, ?, ?, ?, ?)");
        Date born = MISDateUtils.stringToDate("14/07/2020");
        Date seen = MISDateUtils.stringToDateAndTime("10:30 15/07/2020");
        PstUtils.setLong(pst, 1, 2001L);
        PstUtils.setString(pst, 2, "full");
        PstUtils.setInt(pst, 3, 4);
        PstUtils.setDouble(pst, 4, 1.25);
        // A Boolean goes into the VARCHAR(5) active column and comes back as Boolean.TRUE from
        // RsUtils.getBoolean.
        PstUtils.setBoolean(pst, 5, Boolean.TRUE);
        PstUtils.setDate(pst, 6, born);
        PstUtils.setTimestamp(pst, 7, seen);
        pst.executeUpdate();
        PstUtils.setLong(pst, 1, 2002L);
        // The second row binds null in every column through the same helpers, and each column
        // reads back as null.
        PstUtils.setString(pst, 2, null);
        PstUtils.setInt(pst, 3, null);
        PstUtils.setDouble(pst, 4, null);
        PstUtils.setBoolean(pst, 5, null);
        PstUtils.setDate(pst, 6, null);
        PstUtils.setTimestamp(pst, 7, null);
        pst.executeUpdate();

        ResultSet rs = con.createStatement().executeQuery("SELECT * FROM item WHERE id IN (2001, 2002) ORDER BY id");
        assertTrue(rs.next());
        assertEquals("full", RsUtils.getString(rs, "name"));
        assertEquals(Integer.valueOf(4), RsUtils.getInt(rs, "qty"));
        // Index 4 is price in SELECT *, following the table's column order; index 3 is qty, 5 is
        // active and 7 is seen.
        assertEquals(Double.valueOf(1.25), RsUtils.getDouble(rs, 4));
        assertEquals(Boolean.TRUE, RsUtils.getBoolean(rs, "active"));
        assertEquals(born, RsUtils.getDate(rs, "born"));
        assertEquals(seen, RsUtils.getTimestamp(rs, "seen"));
        assertTrue(rs.next());
        assertNull(RsUtils.getString(rs, "name"));
        assertNull(RsUtils.getInt(rs, 3));
        assertNull(RsUtils.getBoolean(rs, 5));
        assertNull(RsUtils.getDate(rs, "born"));
        assertNull(RsUtils.getTimestamp(rs, 7));
        try {
            // A null column name is rejected with IllegalArgumentException instead of being read.
            RsUtils.getString(rs, null);
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
        // Removed so that the 25-row counts of the other tests still hold.
        con.createStatement().execute("DELETE FROM item WHERE id IN (2001, 2002)");
        con.close();
    }

    @Test
    public void pagesAndSequences() throws Exception {
        Connection con = DriverManager.getConnection(URL, "SA", "");
        String query = "SELECT name FROM item WHERE id > 1000 ORDER BY name";
        // HSQLDB divides integers as integers where Oracle does not, so the page size divides the count here.
        ResultSet rs = con.createStatement().executeQuery(PstUtils.createCountResultsStatement(query, 5));
        assertTrue(rs.next());
        ResultsCounter counter = RsUtils.getResultsCounter(rs);
        // 25 rows at 5 per page give 5 pages.
        assertEquals(25, counter.getResults());
        assertEquals(5, counter.getPages());
        // A partly filled last page counts.
        rs = con.createStatement().executeQuery(PstUtils.createCountResultsStatement(query, 10));
        assertTrue(rs.next());
        // At 10 per page, two full pages and one page of 5 rows make 3.
        assertEquals(3, RsUtils.getResultsCounter(rs).getPages());
        // The query's own PAGE text is kept.
        rs = con.createStatement().executeQuery(PstUtils.createFetchPageResultsStatement("SELECT name AS PAGE_NAME FROM item WHERE id > 1000 ORDER BY name", 3));
        assertTrue(rs.next());
        // The first row of page 3 is the 21st by name, item21, numbered 21 in COUNTER.
        assertEquals("item21", rs.getString("PAGE_NAME"));
        assertEquals(21, rs.getInt("COUNTER"));
        // The placeholder becomes the list of three values. Only item01 exists, so a count of 1
        // shows that the dollar sign and the quote were written as literals without breaking the
        // SQL.
        rs = con.createStatement().executeQuery(PstUtils.setInCondition("SELECT COUNT(*) FROM item WHERE name IN (#NAMES#)",
                new Object[] {"item01", "US$5", "it's"}, "#NAMES#", true));
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));

        ResultsCounter many = new ResultsCounter(250, 25);
        many.initPageNumbers(0);
        many.preparePageNumbers(20);
        // Ten page numbers, 16 to 25, are offered around page 20.
        assertArrayEquals(new int[] {16, 17, 18, 19, 20, 21, 22, 23, 24, 25}, many.getPageNumbers());
        counter.initPageNumbers(3);
        counter.preparePageNumbers(5);
        // The 25-result counter has 5 pages, so its list here runs from 3 and ends at 5.
        assertArrayEquals(new int[] {3, 4, 5}, counter.getPageNumbers());

        Long first = DBUtils.getNextSequenceValue("seq_item", con);
        // Lower and upper case name the same sequence, so the second value follows the first.
        assertEquals(Long.valueOf(first.longValue() + 1), DBUtils.getNextSequenceValue("SEQ_ITEM", con));
        try {
            // A name holding a semicolon and spaces is refused before it reaches SQL.
            DBUtils.getNextSequenceValue("seq; drop table item", con);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid sequence name!", e.getMessage());
        }
        con.close();
    }

    @Test
    public void connectionsFromAJndiDataSource() throws Exception {
        Field ds = MISDataSource.class.getDeclaredField("ds_");
        Field instance = MISDataSource.class.getDeclaredField("misds_");
        ds.setAccessible(true);
        instance.setAccessible(true);
        // Both static fields of MISDataSource are cleared, so that this test starts without
        // anything set by earlier use.
        ds.set(null, null);
        instance.set(null, null);

        // Binding port 0 picks a free port. The socket is then closed so the RMI registry can take
        // that port, and the JNDI properties point InitialContext at it.
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        registry = LocateRegistry.createRegistry(port);
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
        System.setProperty(Context.PROVIDER_URL, "rmi://127.0.0.1:" + port);
        // A data source not bound yet is looked up again by the next call.
        try {
            new DBConnection("jdbc/mis");
            fail();
        } catch (Exception e) {
            // Nothing is bound under jdbc/mis yet, so the lookup finds no data source and the
            // constructor throws with this message.
            assertEquals("DataSource object is null", e.getMessage());
        }

        JDBCDataSource source = new JDBCDataSource();
        source.setUrl(URL);
        source.setUser("SA");
        source.setPassword("");
        // Binding the HSQLDB data source lets the next lookup succeed.
        new InitialContext().rebind("jdbc/mis", source);

        DBConnection db = DBConnection.getConnection("jdbc/mis");
        assertTrue(db.isValid());
        assertEquals("item02", db.getValue("SELECT name FROM item WHERE qty = 2", 1));
        assertEquals(25, db.countValue("SELECT COUNT(*) FROM item WHERE id > 1000"));
        assertEquals(4, db.getIntValue("SELECT qty FROM item WHERE id = 1004", 1));
        assertEquals(2, db.getColumn("SELECT name FROM item WHERE qty < 3", "NAME").length);
        // DBUtils hands out a raw Connection from the same lookup, which closeConnection then
        // closes.
        Connection direct = DBUtils.getDBConnection("jdbc/mis");
        assertFalse(direct.isClosed());
        DBUtils.closeConnection(direct);
        assertTrue(direct.isClosed());
    }
}
