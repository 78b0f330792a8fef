package com.quanotro.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

public class SQLResourceTest {

    @Test
    public void findsDialectResourceFirstAndFillsTokens() throws Exception {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:sqlr");
        SQLResource sqlr = new SQLResource(SQLResourceTest.class, conn);
        conn.close();
        assertEquals("SELECT 1\n", sqlr.getSQL("pick"));
        assertEquals("SELECT 1\n", new SQLResource(SQLResourceTest.class).getSQL("pick"));
        assertEquals("SELECT 'x' FROM t WHERE id = 7\n", sqlr.getSQL("generic", new Object[] {"x", 7}));
        CommonDBException e = assertThrows(CommonDBException.class, () -> sqlr.getSQL("missing"));
        assertEquals("SIP-09003", e.getErrorCode());
        assertEquals("SIP-09003: SQL resource missing was not found relative to " + SQLResourceTest.class.getName()
            + ", neither as missing.H2.sql nor as missing.sql.", e.getLocalizedMessage());
        assertEquals("oracle\n", new SQLResource(SQLResourceTest.class, "ORACLE").getSQL("pick"));
        assertEquals("sqlserver\n", new SQLResource(SQLResourceTest.class, "Microsoft SQL Server").getSQL("pick"));
    }
}
