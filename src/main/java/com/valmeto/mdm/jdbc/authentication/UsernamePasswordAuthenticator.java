package com.valmeto.mdm.jdbc.authentication;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens a connection with the database's own user name and password.
 */
public class UsernamePasswordAuthenticator implements Authenticator {

    public Connection login(AuthenticationContext authContext) throws SQLException {
        UsernamePasswordAuthenticationContext context = (UsernamePasswordAuthenticationContext) authContext;
        // A copy, so the credentials are not left in the caller's properties.
        Properties properties = new Properties();
        // Null connection properties make putAll throw.
        properties.putAll(context.getConnectionProperties());
        // The user and password entries replace same-named entries taken from the context's
        // properties.
        if (context.getUsername() != null) {
            properties.put("user", context.getUsername());
            if (context.getPassword() != null) {
                properties.put("password", context.getPassword());
            }
        }
        return DriverManager.getConnection(context.getJdbcURL(), properties);
    }
}
