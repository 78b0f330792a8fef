package com.valmeto.mdm.jdbc.connection;

import com.valmeto.mdm.jdbc.authentication.AuthenticationContext;
import com.valmeto.mdm.jdbc.authentication.AuthenticationMethod;
import com.valmeto.mdm.jdbc.authentication.Authenticator;
import com.valmeto.mdm.jdbc.authentication.AuthenticatorFactory;
import com.valmeto.mdm.jdbc.authentication.KerberosAuthenticationContext;
import com.valmeto.mdm.jdbc.authentication.UsernamePasswordAuthenticationContext;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Creates a database connection provided by chosen JDBC provider.
 
 */
public final class JdbcConnectionFactory {

    // prevent instantiation
    private JdbcConnectionFactory() {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a database connection following the parameters defined by the Connection context
     * object.  The authentication method is defined by the context data.
     *
     * @param connContext
     *            context information about estable connection
     * @return a connection to the database
     * @throws SQLException error while establishing connection
     
     */
    public static Connection getConnection(JdbcConnectionContext connContext)
            throws SQLException {

        // 1. Check what authentication method has been specified by the client
        //    and raise exception if this is unsupported.
        String authMethodKey = connContext.getAuthenticationMethodKey();
        // Throws IllegalArgumentException for an unsupported key, before any driver is loaded or
        // connection tried.
        AuthenticationMethod authMethod = AuthenticationMethod.getAuthenticationMethod(authMethodKey);

        // 2. Create authentication context that is appropriate for the authentication method.
        AuthenticationContext authContext = createAuthenticationContext(authMethod, connContext);

        // 3. Create authenticator that is appropriate for the authentication method
        Authenticator authenticator = AuthenticatorFactory.getAuthenticator(authMethod);

        // 4. Load up the JDBC driver as part of establishing a connection.
        loadJdbcDriver(authContext.getJDBCDriverClass());

        // 5. Return the connection.  Connection errors (if any) will be thrown as exceptions.
        return authenticator.login(authContext);
    }

    /**
     * Creates and returns an authentication context for the specified
     * authentication method and database connection properties.
     *
     * @param authMethod identifies the authentication method in use
     * @param connContext  database connection context containing the parameters to create
     *                     an authentication context object corresponding to the authMethod
     *                     parameter and whose data correspond to the db connection properties.
     * @return the newly created authentication context object.
     
     */
    private static AuthenticationContext createAuthenticationContext(
            AuthenticationMethod authMethod, JdbcConnectionContext connContext) {

        // Only fields of the chosen method are copied; credentials for the other method are
        // ignored.
        switch (authMethod) {
        case USERNAME_PASSWORD:
            return createAuthenticationContextUsingUsernamePassword(connContext);
        case KERBEROS:
            return createAuthenticationContextUsingKerberos(connContext);
        default:
            throw new IllegalArgumentException("Authentication method invalid: " + authMethod);
        }
    }

    /**
     * Creates a username-password authentication context using the data from the connection context object.
     *
     * @param connContext  database connection context containing the parameters to create
     *                     authentication context object.
     * @return the newly created authentication context object.
     */
    private static UsernamePasswordAuthenticationContext createAuthenticationContextUsingUsernamePassword(
            JdbcConnectionContext connContext) {
        UsernamePasswordAuthenticationContext authContext =
            new UsernamePasswordAuthenticationContext();

        authContext.setJdbcURL(connContext.getJdbcURL());
        // Passes on the context's own Properties object, which is never null.
        authContext.setConnectionProperties(connContext.getConnectionProperties());
        authContext.setUsername(connContext.getUsername());
        authContext.setPassword(connContext.getPassword());

        return authContext;
    }

    /**
     * Creates a Kerberos authentication context using the data from the connection context object.
     *
     * @param connContext  database connection context containing the parameters to create
     *                     authentication context object.
     * @return the newly created authentication context object.
     */
    private static AuthenticationContext createAuthenticationContextUsingKerberos(
            JdbcConnectionContext connContext) {
        KerberosAuthenticationContext authContext =
            new KerberosAuthenticationContext();

        authContext.setJdbcURL(connContext.getJdbcURL());
        authContext.setConnectionProperties(connContext.getConnectionProperties());
        authContext.setPrincipal(connContext.getPrincipal());
        authContext.setConfigurationFileLocation(connContext.getConfigurationFileLocation());
        authContext.setKeyTableFileLocation(connContext.getKeyTableFileLocation());

        return authContext;
    }

    /**
     * Loads the application-specified driver class using reflection.  The class
     * is expected to handle the facts of instantiating itself and registering
     * with the DriverManager.
     *
     * @param driverClassName the class name of the driver class to load
     * @throws RuntimeException unable to load the class.
     
     */
    private static void loadJdbcDriver(String driverClassName) {

    	try {
            Class.forName(driverClassName);
        } catch (ClassNotFoundException t) {
            // ClassNotFoundException is wrapped unchecked, so it escapes getConnection outside its
            // SQLException contract.
            throw new RuntimeException(t);
        }
    }
}
