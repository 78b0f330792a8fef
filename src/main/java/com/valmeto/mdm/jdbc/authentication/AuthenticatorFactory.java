package com.valmeto.mdm.jdbc.authentication;

/**
 * Creates an authenticator corresponding to the authentication method enum
 * that was specified by the caller.
 
 */
public final class AuthenticatorFactory {

    // prevent instantiation
    private AuthenticatorFactory() {
        // Throwing also blocks instantiation through reflection, not only through normal code.
        throw new UnsupportedOperationException();
    }

    /**
     * Creates an authenticator corresponding to the supplied authentication method
     * enum instance. The caller has the responsibility of supplying the correct
     * authentication context instance to the authenticator that gets returned from
     * this method.
     *
     * <p>Supported authentication methods are defined in {@link AuthenticationMethod}.</p>
     *
     * @param authMethod
     *            identifies the authentication method
     * @return an authenticator that matches the specified authentication method
     * @throws IllegalArgumentException in case the authentication method is unsupported
     
     */
    public static Authenticator getAuthenticator(AuthenticationMethod authMethod) {
        // A null authMethod throws NullPointerException from the switch rather than the
        // IllegalArgumentException below.
        switch (authMethod) {
        case USERNAME_PASSWORD:
            return new UsernamePasswordAuthenticator();
        case KERBEROS:
            return new KerberosAuthenticator();
        default:
            // Reached only by an enum constant with no case here; each call returns a new
            // authenticator.
            throw new IllegalArgumentException(
                "Authentication method invalid: " + authMethod);
        }
    }
}
