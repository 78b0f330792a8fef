package com.valmeto.mdm.jdbc.connection;

import com.valmeto.mdm.jdbc.constants.SupportedAuthenticationKeys;

import java.util.Properties;

/**
 * Provides common parameters from all authentication methods to establish DB connection.
 * This object containing parameters only used by one authentication method should
 * be ignored, in particular, using these null can cause connection issues.
 */
public final class JdbcConnectionContext {

    /**
     * Specifies which authentication method to use when connecting to the server.
     * Default to username-password authentication method key
     */
    private String authenticationMethodKey = SupportedAuthenticationKeys
            .INSTANCE.getUsernamePasswordKey();

    /**
     * Specifies the JDBC URL.
     */
    private String jdbcURL;
    /**
     * Created lazily by the getter, so read it through getConnectionProperties rather than
     * directly.
     */
    private Properties connectionProperties;

    /**
     * Parameters required for connecting to the JDBC provider server, using username-password authentication method
     */
    private String username;
    private String password;

    /**
     * Parameters required for connecting to the JDBC provider server, using Kerberos authentication method
     */
    private String principal;
    private String configurationFileLocation;
    private String keyTableFileLocation;

    /**
     * Constructor
     */
    public JdbcConnectionContext() {}

    /**
     * Gets the authentication method key.
     *
     * @return
     *            the key identifying an authentication method can be username-password or kerberos
     */
    public String getAuthenticationMethodKey() {
        return authenticationMethodKey;
    }

    /**
     * Sets the authentication method key.
     *
     * @param aAuthenticationMethodKey
     *            identifies an authentication method can be username-password or kerberos
     */
    public void setAuthenticationMethodKey(String aAuthenticationMethodKey) {
        // Matching is exact and case-sensitive, unlike AuthenticationMethod, so " Kerberos " is
        // rejected here even though getAuthenticationMethod would accept it.
        if (SupportedAuthenticationKeys.INSTANCE.getUsernamePasswordKey().equals(aAuthenticationMethodKey) ||
            SupportedAuthenticationKeys.INSTANCE.getKerberosKey().equals(aAuthenticationMethodKey)) {
            this.authenticationMethodKey = aAuthenticationMethodKey;
        }else {
            // Invalid keys are only reported, not thrown; the previous key, by default
            // usernamepassword, stays in effect.
            System.err.println("Wrong authentication type:"+aAuthenticationMethodKey);
        }
    }

    /**
     * Gets the JDBC URL.
     *
     * @return
     *            the JDBC URL
     */
    public String getJdbcURL() {
        return jdbcURL;
    }

    /**
     * Sets the jdbc URL.
     *
     * @param aJdbcURL
     *            the JDBC URL
     */
    public void setJdbcURL(String aJdbcURL) {
        this.jdbcURL = aJdbcURL;
    }

    /**
     * Gets connection properties.
     *
     * @return
     *            the connection properties.  Can be empty or contain name-value pairs.
     */
    public Properties getConnectionProperties() {
        // Never returns null; the returned object is the stored one, so changes made by the caller
        // are kept.
        if(connectionProperties == null){
            connectionProperties = new Properties();
        }
        return connectionProperties;
    }

    /**
     * Sets the connection properties.
     *
     * @param aConnectionProperties
     *            the connection properties.  This can be an empty map or contain name-value pairs.
     */
    public void setConnectionProperties(Properties aConnectionProperties) {
        // Null becomes an empty set, and any other value is copied, so later changes to the
        // caller's object have no effect here.
        if (aConnectionProperties == null) {
            this.connectionProperties = new Properties();
        } else {
            this.connectionProperties = (Properties)aConnectionProperties.clone();
        }
    }

    /**
     * Gets the JDBC username.
     *
     * @return
     *            the JDBC username
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the JDBC username.
     *
     * @param aUsername
     *            the JDBC username
     */
    public void setUsername(String aUsername) {
        this.username = aUsername;
    }

    /**
     * Gets the JDBC password.
     *
     * @return
     *            the JDBC password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the JDBC password.
     *
     * @param aPassword
     *            the JDBC password
     */
    public void setPassword(String aPassword) {
        this.password = aPassword;
    }

    /**
     * Gets the principal name in Kerberos.
     *
     * @return
     *            the principal
     */
    public String getPrincipal() {
        return principal;
    }

    /**
     * Sets the principal in Kerberos
     *
     * @param aPrincipal
     *            the principal
     */
    public void setPrincipal(String aPrincipal) {
        this.principal = aPrincipal;
    }

    /**
     * Gets the configuration file location.
     *
     * @return
     *            the configuration file location
     */
    public String getConfigurationFileLocation() {
        return configurationFileLocation;
    }

    /**
     * Sets the location path to configuration file.
     *
     * @param aConfigurationFileLocation
     *            the configuration file location
     */
    public void setConfigurationFileLocation(String aConfigurationFileLocation) {
        this.configurationFileLocation = aConfigurationFileLocation;
    }

    /**
     * Gets the Key table file location.
     *
     * @return
     *            the Key table file location
     */
    public String getKeyTableFileLocation() {
        return keyTableFileLocation;
    }

    /**
     * Sets the location path to Key table file.
     *
     * @param aKeyTableFileLocation
     *            the Key table file location
     */
    public void setKeyTableFileLocation(String aKeyTableFileLocation) {
        this.keyTableFileLocation = aKeyTableFileLocation;
    }
}
