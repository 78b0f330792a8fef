/*
 * Logs in through JAAS with Krb5LoginModule, configured in code from the keytab and principal of
 * the context. It then opens the JDBC connection inside Subject.doAs, so the driver runs as the
 * subject that logged in. A failed login becomes an SQLException that names the principal. A
 * driver SQLException is unwrapped from PrivilegedActionException, so callers only ever see
 * SQLException.
 */
package com.valmeto.mdm.jdbc.authentication;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Logs the principal in from its keytab against the KDC of the krb5.conf file, then opens the connection as that
 * principal, so that a driver's GSSAPI login uses its credentials.
 */
public class KerberosAuthenticator implements Authenticator {

    public Connection login(AuthenticationContext authContext) throws SQLException {
        // Any other context type fails here with a ClassCastException.
        final KerberosAuthenticationContext context = (KerberosAuthenticationContext) authContext;
        // This sets a JVM-wide system property, so it changes every Kerberos use in the process;
        // refreshKrb5Config below makes the module read the file again on each login.
        System.setProperty("java.security.krb5.conf", context.getConfigurationFileLocation());

        Map<String, String> options = new HashMap<String, String>();
        options.put("useKeyTab", "true");
        options.put("keyTab", context.getKeyTableFileLocation());
        options.put("principal", context.getPrincipal());
        options.put("storeKey", "true");
        // With doNotPrompt and a null callback handler, the login must succeed from the keytab
        // alone or fail.
        options.put("doNotPrompt", "true");
        options.put("refreshKrb5Config", "true");
        final AppConfigurationEntry entry = new AppConfigurationEntry(
            "com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
        // Made in code, so that no JAAS file is needed.
        Configuration configuration = new Configuration() {
            // The application name is ignored, so the name "JdbcKerberos" passed below needs no
            // matching entry anywhere else.
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {entry};
            }
        };

        Subject subject;
        try {
            // Passing the configuration object directly avoids the JVM-wide JAAS configuration.
            LoginContext loginContext = new LoginContext("JdbcKerberos", null, null, configuration);
            loginContext.login();
            subject = loginContext.getSubject();
        } catch (LoginException e) {
            throw new SQLException("Kerberos login failed for " + context.getPrincipal(), e);
        }

        try {
            return Subject.doAs(subject, new PrivilegedExceptionAction<Connection>() {
                public Connection run() throws SQLException {
                    return DriverManager.getConnection(context.getJdbcURL(), context.getConnectionProperties());
                }
            });
        } catch (PrivilegedActionException e) {
            // The cast holds because run declares SQLException as its only checked exception.
            throw (SQLException) e.getException();
        }
    }
}
