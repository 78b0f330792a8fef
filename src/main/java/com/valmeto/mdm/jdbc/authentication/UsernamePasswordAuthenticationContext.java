/*
 * Adds a user name and password to the base context. UsernamePasswordAuthenticator copies them
 * into the connection properties as "user" and "password".
 */
package com.valmeto.mdm.jdbc.authentication;

/**
 * Parameters of the username-password authentication method.
 */
public class UsernamePasswordAuthenticationContext extends AuthenticationContext {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String aUsername) {
        this.username = aUsername;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String aPassword) {
        this.password = aPassword;
    }
}
