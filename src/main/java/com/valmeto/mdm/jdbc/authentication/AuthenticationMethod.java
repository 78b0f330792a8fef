package com.valmeto.mdm.jdbc.authentication;

import com.valmeto.mdm.jdbc.constants.SupportedAuthenticationKeys;

/**
 * Lists the different kinds of authentication methods that can be used to
 * connect to the database.
 */
public enum AuthenticationMethod {

    /**
     * Standard username and password authentication
     * (typically, DB server's internal credentials).
     */
    USERNAME_PASSWORD(
        SupportedAuthenticationKeys.INSTANCE.getUsernamePasswordKey()
    ),

    /** Authentication using Kerberos protocol (e.g. integration with OS credentials) */
    KERBEROS(
        SupportedAuthenticationKeys.INSTANCE.getKerberosKey()
    );

    /** Specifies what we should expect the key to look like (e.g so that a match is made). */
    private String expectedKey;


    /**
     * Creates a new authentication method instance.
     *
     * @param theExpectedKey
     *            specifies the key that this authentication method will be identified by.
     */
    private AuthenticationMethod(String theExpectedKey) {
        // Keys are already lower case, so isMatching can compare them with equals after
        // lower-casing the input.
        this.expectedKey = theExpectedKey;
    }

    /**
     * Checks that the input key matches this authentication method instance's
     * expected key.
     *
     * <p>If the input key is <em>null</em>, then <em>false</em> is returned.</p>
     *
     * <p>White spaces at the beginning or end of the input key are ignored and
     * the comparison is case-insensitive.</p>
     *
     * @param actualKey
     *            specifies the supplied authentication method key provided by client code;
     *            can be <em>null</em> (if <em>null</em>, then <em>false</em> is returned)
     * @return <em>true</em> if the expected key matches the supplied key, else <em>false</em>
     
     */
    private boolean isMatching(String actualKey) {
        // Null input gives false here, so getAuthenticationMethod reaches its exception instead of
        // a NullPointerException.
        if (actualKey == null) {
            return false;
        }

        // Disregard any extra white spaces at the beginning or end of the key.
        // Also, lower case the key for case-insensitive comparison.
        String normalizedActualKey = actualKey.trim().toLowerCase();

        // Matching works only because every expected key is stored in lower case; a mixed-case key
        // added to SupportedAuthenticationKeys would never match.
        return expectedKey.equals(normalizedActualKey);
    }

    /**
     * Gets an authentication method (enum) based on the supplied key.
     *
     * <p>The supplied authentication method key is expected to be one of the supported
     * keys that can be found in {@link SupportedAuthenticationKeys}. If
     * an unsupported key is supplied, then an <em>IllegalArgumentException</em> exception
     * will be thrown. Extra white spaces before or after the key string will be ignored.
     * Also, keys that match case-insensitively are acceptable.</p>
     *
     * @param theAuthMethodKey
     *            specifies the authentication method key provided by client code
     * @return the matching authentication method enum instance if a match is found
     * @throws IllegalArgumentException if the supplied key is unsupported
     
     */
    public static AuthenticationMethod getAuthenticationMethod(
            String theAuthMethodKey) {
        // Each enum value is tested in turn; a new constant needs its own branch here, or its key
        // is rejected as invalid.
        if (USERNAME_PASSWORD.isMatching(theAuthMethodKey)) {
            // If the key matches username-password key, then
            // return username-password enum
            return USERNAME_PASSWORD;
        } else if (KERBEROS.isMatching(theAuthMethodKey)) {
            // If the key matches kerberos key, then
            // return kerberos enum
            return KERBEROS;
        } else {
            // Unknown, blank and null keys all end here, and the message includes the raw key as
            // supplied.
            throw new IllegalArgumentException(
                "Authentication method key invalid: " + theAuthMethodKey);
        }
    }
}
