package com.valmeto.mdm.jdbc.authentication;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens a database connection with the credentials of an authentication context.
 */
public interface Authenticator {

    /**
     * @param authContext
     *            the context of the authenticator's own method
     * @return a connection to the database
     * @throws SQLException if the login or the connection fails
     */
    Connection login(AuthenticationContext authContext) throws SQLException;
}
