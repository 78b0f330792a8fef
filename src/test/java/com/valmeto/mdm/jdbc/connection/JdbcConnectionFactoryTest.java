/*
 * Checks that JdbcConnectionFactory connects according to the context's authentication method: by
 * user name and password against H2, or after a Kerberos login from a keytab issued by an embedded
 * KDC. It also checks how unknown method keys are handled and which failures surface as
 * SQLException.
 */
package com.valmeto.mdm.jdbc.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valmeto.mdm.jdbc.authentication.AuthenticationMethod;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.security.auth.login.LoginException;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.Test;

public class JdbcConnectionFactoryTest {

    /**
     * Returns the first column of the first row; the statement and result set are left open.
     */
    private static String selectOne(Connection conn, String sql) throws SQLException {
        ResultSet rs = conn.createStatement().executeQuery(sql);
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void usernamePasswordConnectsWithTheContextsSettings() throws Exception {
        JdbcConnectionContext context = new JdbcConnectionContext();
        // An unrecognized key is stored as usernamepassword, whereas getAuthenticationMethod
        // rejects the same key further down.
        context.setAuthenticationMethodKey("ldap");
        assertEquals("usernamepassword", context.getAuthenticationMethodKey());
        context.setJdbcURL("jdbc:h2:mem:userpass;DB_CLOSE_DELAY=-1");
        Properties properties = new Properties();
        // H2 runs the INIT setting on connect, so reading @origin shows that the properties
        // reached the driver; the caller's Properties object still holds only that one entry
        // afterwards.
        properties.put("INIT", "SET @origin = 'properties'");
        context.setConnectionProperties(properties);
        context.setUsername("sa");
        context.setPassword("secret");
        Connection conn = JdbcConnectionFactory.getConnection(context);
        assertEquals("properties", selectOne(conn, "SELECT @origin"));
        assertEquals("SA", conn.getMetaData().getUserName());
        assertEquals(1, properties.size());

        // A wrong password fails with SQL state 28000, while the still-open connection and
        // DB_CLOSE_DELAY keep the database and its user in place.
        context.setPassword("wrong");
        assertEquals("28000", assertThrows(SQLException.class, () -> JdbcConnectionFactory.getConnection(context))
            .getSQLState());
        conn.close();
        context.setJdbcURL("jdbc:none:x");
        assertThrows(SQLException.class, () -> JdbcConnectionFactory.getConnection(context));

        // The lookup trims and ignores case, and both unknown and null keys throw.
        assertEquals(AuthenticationMethod.KERBEROS, AuthenticationMethod.getAuthenticationMethod(" Kerberos "));
        assertThrows(IllegalArgumentException.class, () -> AuthenticationMethod.getAuthenticationMethod("ldap"));
        assertThrows(IllegalArgumentException.class, () -> AuthenticationMethod.getAuthenticationMethod(null));
    }

    @Test
    public void kerberosLogsInFromTheKeytabAndThenConnects() throws Exception {
        File dir = Files.createTempDirectory("kdc").toFile();
        SimpleKdcServer kdc = new SimpleKdcServer();
        kdc.setWorkDir(dir);
        kdc.setKdcHost("localhost");
        kdc.setKdcRealm("EXAMPLE.COM");
        kdc.setAllowUdp(false);
        // Binding port 0 yields a free port, which is released before the KDC, set to TCP only,
        // takes it.
        try (ServerSocket free = new ServerSocket(0)) {
            kdc.setKdcTcpPort(free.getLocalPort());
        }
        kdc.init();
        kdc.start();
        try {
            File keytab = new File(dir, "alice.keytab");
            // Only the first principal's keys go into the keytab; the second principal has just a
            // password, so logging it in from the keytab fails with a LoginException as the cause.
            kdc.createAndExportPrincipals(keytab, "alice");
            kdc.createPrincipal("bob", "bobs-password");
            JdbcConnectionContext context = new JdbcConnectionContext();
            context.setAuthenticationMethodKey("kerberos");
            context.setJdbcURL("jdbc:h2:mem:kerberos");
            context.setPrincipal("alice@EXAMPLE.COM");
            context.setConfigurationFileLocation(new File(dir, "krb5.conf").getPath());
            context.setKeyTableFileLocation(keytab.getPath());
            Connection conn = JdbcConnectionFactory.getConnection(context);
            assertEquals("1", selectOne(conn, "SELECT 1"));
            conn.close();

            context.setPrincipal("bob@EXAMPLE.COM");
            SQLException e = assertThrows(SQLException.class, () -> JdbcConnectionFactory.getConnection(context));
            assertTrue(e.getCause() instanceof LoginException);
        } finally {
            kdc.stop();
        }
    }
}
