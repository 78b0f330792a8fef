/*
 * Adds three Kerberos inputs to the URL and connection properties of the base context.
 * KerberosAuthenticator reads all three: the configuration file goes into a system property, and
 * the keytab and principal go into the login module options.
 */
package com.valmeto.mdm.jdbc.authentication;

/**
 * Parameters of the Kerberos authentication method.
 */
public class KerberosAuthenticationContext extends AuthenticationContext {

    /**
     * Passed to the login module as "principal", and named in the SQLException when the login
     * fails.
     */
    private String principal;
    /** The krb5.conf file. */
    private String configurationFileLocation;
    /** The keytab file holding the principal's key. */
    private String keyTableFileLocation;

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String aPrincipal) {
        this.principal = aPrincipal;
    }

    public String getConfigurationFileLocation() {
        return configurationFileLocation;
    }

    public void setConfigurationFileLocation(String aConfigurationFileLocation) {
        this.configurationFileLocation = aConfigurationFileLocation;
    }

    public String getKeyTableFileLocation() {
        return keyTableFileLocation;
    }

    public void setKeyTableFileLocation(String aKeyTableFileLocation) {
        this.keyTableFileLocation = aKeyTableFileLocation;
    }
}
