package com.valmeto.mdm.jdbc.constants;

/**
 * Lists the supported authentication keys for specifying which authentication
 * method type to connect to the database.
 */
public enum SupportedAuthenticationKeys {

    /**
     * Single-constant enum used as a singleton holder for the key strings.
     */
    INSTANCE;

    /** Key corresponding to username and password authentication method */
    private static final String USERNAME_PASSWORD = "usernamepassword";

    /** Key corresponding to Kerberos protocol method */
    private static final String KERBEROS = "kerberos";

    /** Prevents instantiation */
    private SupportedAuthenticationKeys() {
    }

    /**
     * Gets the the authentication method key used to establish a username-password connection.
     *
     * @return the key value specifying username-password authentication
     */
    public String getUsernamePasswordKey() {
        // Keys must stay lower case, since AuthenticationMethod lower-cases input before it
        // compares.
        return USERNAME_PASSWORD;
    }

    /**
     * Gets the authentication method key used to established a Kerberos connection.
     *
     * @return the key value specifying Kerberos authentication
     */
    public String getKerberosKey() {
        return KERBEROS;
    }
}
