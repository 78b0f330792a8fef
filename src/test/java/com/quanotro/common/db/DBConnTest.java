/*
 * Runs DBConn against an in-memory H2 database on a connection the test opens itself. The script
 * mixes a comment line, a semicolon inside quotes, a "/" terminator and a last statement with no
 * terminator. The test then calls each select helper, runs an update read by name from a resource
 * file, and checks the error codes of failing calls. It ends by checking that closing DBConn
 * leaves the caller's connection open.
 */
package com.quanotro.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

public class DBConnTest {

    @Test
    public void runsScriptAndReadsBackOnCallersConnection() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:dbconn");
        File dir = Files.createTempDirectory("sqlr").toFile();
        Files.write(new File(dir, "ins.sql").toPath(), "INSERT INTO t (name) VALUES (''{0}'')".getBytes());
        // The resource directory holds ins.sql, which executeUpdateSqlr below finds by the name
        // "ins" and fills with its argument.
        DBConn db = new DBConn(conn, new SQLResource(dir, conn));
        db.executeScript("-- table of names\n"
            + "CREATE TABLE t (name VARCHAR(20), at TIMESTAMP);\n"
            + "INSERT INTO t VALUES ('a;b', TIMESTAMP '2020-01-02 03:04:05')\n"
            + "/\n"
            + "INSERT INTO t (name) VALUES ('c')");
        // The ";" inside quotes did not split the statement, so the stored value keeps it.
        assertEquals("a;b", db.selectString("SELECT name FROM t WHERE at IS NOT NULL"));
        assertEquals("1", db.selectString("SELECT COUNT(*) FROM t WHERE name = 'c'"));
        // A SQL NULL comes back as null, not as text.
        assertNull(db.selectString("SELECT at FROM t WHERE name = 'c'"));
        assertEquals(Arrays.asList("a;b", "c"), db.selectListOfStrings("SELECT name FROM t ORDER BY name"));
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), db.selectTimestamp("SELECT at FROM t WHERE at IS NOT NULL"));
        // When no row is found, selectStringRequired fails with SIP-09099.
        assertEquals("SIP-09099", assertThrows(CommonDBException.class,
            () -> db.selectStringRequired("SELECT name FROM t WHERE 1 = 0")).getErrorCode());
        assertEquals(1, db.executeUpdateSqlr("ins", new Object[] {"d"}));
        assertEquals(1, db.executeUpdate("DELETE FROM t WHERE name = 'd'"));
        // A failing statement inside a script gives SIP-09084, while the same failure through
        // executeUpdate gives SIP-09102.
        assertEquals("SIP-09084", assertThrows(CommonDBException.class, () -> db.executeScript("SELECT 1; DROP x"))
            .getErrorCode());
        assertEquals("SIP-09102", assertThrows(CommonDBException.class, () -> db.executeUpdate("DROP x"))
            .getErrorCode());
        db.close();
        // DBConn.close leaves this connection open, so the test closes it itself.
        assertFalse(conn.isClosed());
        conn.close();
    }
}
