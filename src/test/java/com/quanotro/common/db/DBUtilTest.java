/*
 * Exercises DBUtil against in-memory H2 databases: connections built from a ConnectionInfo or from
 * the shipped master settings, with their credential rules and error codes, then helpers used on a
 * connection the test opens itself. Those helpers cover parameter binding, update counts,
 * result-set logging and closing, IN-list quoting, isolation names and case-insensitive copying of
 * a map into a bean.
 */
package com.quanotro.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class DBUtilTest {

    /**
     * Every case uses the H2 driver and database type and varies only the URL, adding credentials
     * or properties afterwards.
     */
    private static ConnectionInfo info(String url) {
        ConnectionInfo info = new ConnectionInfo();
        info.setDriverClassName("org.h2.Driver");
        info.setUrl(url);
        info.setDatabaseType("H2");
        return info;
    }

    @Test
    public void createsLoggedConnectionFromConnectionInfo() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps this in-memory database alive after its connection closes; the
        // properties string holds one key=value pair per line.
        ConnectionInfo withProperties = info("jdbc:h2:mem:info;DB_CLOSE_DELAY=-1");
        withProperties.setConnectionProperties("user=sa\npassword=secret");
        Connection logged = DBUtil.createConnection(withProperties);
        // The returned connection is a dynamic proxy with auto-commit off, and creating it writes
        // the server's product version back into the info.
        assertTrue(Proxy.isProxyClass(logged.getClass()));
        assertEquals(false, logged.getAutoCommit());
        assertEquals(logged.getMetaData().getDatabaseProductVersion(), withProperties.getdbversion());
        // The driver's SQLException passes the logging wrapper as itself.
        assertThrows(SQLException.class, () -> logged.prepareStatement("SELECT * FROM none"));
        logged.close();

        // Without DB_CLOSE_DELAY, H2 drops this in-memory database once its last connection
        // closes, so each connection below starts fresh; H2 reports the user name upper-cased as
        // SA.
        ConnectionInfo withUser = info("jdbc:h2:mem:info");
        withUser.setUsername("sa");
        withUser.setPassword("secret");
        Connection conn = DBUtil.createConnection(withUser);
        assertEquals("SA", conn.getMetaData().getUserName());
        conn.close();
        // User and password override those of the properties string.
        withUser.setConnectionProperties("user=other\npassword=wrong");
        conn = DBUtil.createConnection(withUser);
        assertEquals("SA", conn.getMetaData().getUserName());
        conn.close();

        // An unknown URL scheme fails in the driver lookup, and the wrapping exception keeps SQL
        // state 08001 in its message; an unloadable driver class gets the same error code.
        CommonDBException e = assertThrows(CommonDBException.class,
            () -> DBUtil.createConnection(info("jdbc:none:x")));
        assertEquals("SIP-09087", e.getErrorCode());
        assertTrue(e.getMessage().contains("sqlState=08001"));
        ConnectionInfo badDriver = info("jdbc:h2:mem:x");
        badDriver.setDriverClassName("no.such.Driver");
        assertEquals("SIP-09087", assertThrows(CommonDBException.class, () -> DBUtil.createConnection(badDriver))
            .getErrorCode());
    }

    @Test
    public void masterDatabaseComesFromShippedSettings() throws Exception {
        DBUtil.setUsername("sa");
        Connection conn = DBUtil.createConnection();
        assertEquals(false, conn.getAutoCommit());
        conn.close();
        assertEquals("H2", DBUtil.getDatabaseProductName());
        DBUtil.executeUpdate("CREATE TABLE master_t (id INT)");
        // selectEmpty returns quietly when the query yields no row; a returned row raises one code
        // with the selected value at the end of the message, and a failing query raises another
        // code.
        DBUtil.selectEmpty("SELECT id FROM master_t");
        CommonDBException e = assertThrows(CommonDBException.class, () -> DBUtil.selectEmpty("SELECT 7"));
        assertEquals("SIP-09104", e.getErrorCode());
        assertTrue(e.getMessage().endsWith("selected: 7"));
        assertEquals("SIP-09105", assertThrows(CommonDBException.class, () -> DBUtil.selectEmpty("SELECT x FROM none"))
            .getErrorCode());
    }

    @Test
    public void statementHelpersWorkOnCallersConnection() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:helpers");
        assertEquals(0, DBUtil.executeUpdate(conn, "CREATE TABLE t (a VARCHAR(10), b INT)"));
        PreparedStatement insert = conn.prepareStatement("INSERT INTO t VALUES (?, ?)");
        // A null types array leaves binding to the values themselves; with a types array each
        // value is bound under its listed SQL type, including a null and the string 3 for the INT
        // column.
        DBUtil.setParams(insert, new Object[] {"x", 1}, null);
        insert.executeUpdate();
        DBUtil.setParams(insert, new Object[] {"y", null}, new int[] {Types.VARCHAR, Types.INTEGER});
        insert.executeUpdate();
        DBUtil.setParams(insert, new Object[] {"z", "3"}, new int[] {Types.VARCHAR, Types.INTEGER});
        insert.executeUpdate();
        DBUtil.logParamMetaData(insert);
        // The UPDATE touches all three inserted rows, so the count is 3; invalid SQL comes back
        // wrapped in a CommonDBException.
        assertEquals(3, DBUtil.executeUpdate(conn, "UPDATE t SET a = a"));
        assertEquals("SIP-09089", assertThrows(CommonDBException.class, () -> DBUtil.executeUpdate(conn, "DROP x"))
            .getErrorCode());

        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT a FROM t WHERE b IS NULL OR b = 3 ORDER BY a");
        // With DBUtil's logger at DEBUG, logResultSet reads the result set through to the end,
        // leaving it after the last row.
        Logger.getLogger(DBUtil.class).setLevel(Level.DEBUG);
        DBUtil.logResultSet(rs);
        assertTrue(rs.isAfterLast());
        DBUtil.closeQuietly(conn, stmt, rs);
        assertTrue(rs.isClosed() && stmt.isClosed() && conn.isClosed());

        // Each value is put in single quotes with embedded quotes doubled and the pieces joined by
        // a comma and a space, so a and it's become 'a', 'it''s'.
        assertEquals("'a', 'it''s'", DBUtil.toSqlInClause(Arrays.asList("a", "it's")));
        assertEquals("TRANSACTION_READ_COMMITTED",
            DBUtil.printTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED));
        // A number that is no JDBC isolation constant prints as unrecognized= followed by the
        // number.
        assertEquals("unrecognized=99", DBUtil.printTransactionIsolation(99));

        // Keys match bean properties regardless of case, so URL fills url and databasename fills
        // databaseName; a key with no matching property is skipped.
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("URL", "jdbc:h2:mem:x");
        row.put("databasename", "db");
        row.put("unknown", "skipped");
        ConnectionInfo bean = DBUtil.copyPropertiesIgnoreCase(row, new ConnectionInfo());
        assertEquals("jdbc:h2:mem:x", bean.getUrl());
        assertEquals("db", bean.getDatabaseName());
        // A value that cannot be converted to the property's type makes the copy throw.
        row.put("dataDirectDriver", "not a boolean");
        assertNotNull(assertThrows(RuntimeException.class, () -> DBUtil.copyPropertiesIgnoreCase(row, bean)));
    }
}
