/*
 * Checks that SQLResource finds a statement file by name, trying a dialect-specific file before a
 * generic one, and fills numbered tokens from an argument array. It also checks that a missing
 * resource is reported with both tried names and that each file read is closed again.
 */
package com.quanotro.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class SQLResourceTest {

    @Test
    public void findsDialectResourceFirstAndFillsTokens() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:sqlr");
        // The dialect is taken from the connection when the resource is built, so closing the
        // connection before any getSQL call does no harm.
        SQLResource sqlr = new SQLResource(SQLResourceTest.class, conn);
        File dir = Files.createTempDirectory("sql").toFile();
        SQLResource fromDir = new SQLResource(dir, conn);
        conn.close();
        assertEquals("SELECT 1\n", sqlr.getSQL("pick"));
        assertEquals("SELECT 1\n", new SQLResource(SQLResourceTest.class).getSQL("pick"));
        // The arguments x and 7 fill the template's tokens, and the returned text ends with a line
        // break.
        assertEquals("SELECT 'x' FROM t WHERE id = 7\n", sqlr.getSQL("generic", new Object[] {"x", 7}));
        CommonDBException e = assertThrows(CommonDBException.class, () -> sqlr.getSQL("missing"));
        assertEquals("SIP-09003", e.getErrorCode());
        assertEquals("SIP-09003: SQL resource missing was not found relative to " + SQLResourceTest.class.getName()
            + ", neither as missing.H2.sql nor as missing.sql.", e.getLocalizedMessage());
        assertEquals("oracle\n", new SQLResource(SQLResourceTest.class, "ORACLE").getSQL("pick"));
        assertEquals("sqlserver\n", new SQLResource(SQLResourceTest.class, "Microsoft SQL Server").getSQL("pick"));

        // Each file read is closed again.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) {
            Files.write(new File(dir, "q" + i + ".sql").toPath(), "SELECT 1".getBytes());
            assertEquals("SELECT 1\n", fromDir.getSQL("q" + i));
        }
        assertTrue(os.getOpenFileDescriptorCount() < open + 10);
    }
}
