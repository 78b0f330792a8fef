package com.valmeto.mdm.jdbc.authentication;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Parameters common to all authentication methods: the JDBC URL and the connection properties.
 */
public abstract class AuthenticationContext {

    private String jdbcURL;
    /**
     * This may be null. UsernamePasswordAuthenticator copies it with putAll, which throws on null.
     */
    private Properties connectionProperties;

    public String getJdbcURL() {
        return jdbcURL;
    }

    public void setJdbcURL(String aJdbcURL) {
        this.jdbcURL = aJdbcURL;
    }

    public Properties getConnectionProperties() {
        return connectionProperties;
    }

    public void setConnectionProperties(Properties aConnectionProperties) {
        this.connectionProperties = aConnectionProperties;
    }

    /**
     * Gets the class name of the JDBC driver that accepts the URL.
     *
     * @return the driver class name
     * @throws SQLException if no registered driver accepts the URL
     */
    public String getJDBCDriverClass() throws SQLException {
        // Only a driver already registered with DriverManager is found, for example by loading its
        // class.
        return DriverManager.getDriver(jdbcURL).getClass().getName();
    }
}
