/*
 * Generic reply for the login, token, session and password calls, holding a result code, an access
 * token, a country, an email and an error message. Gson binds each JSON key to the field of the
 * same name, and getErrmsg returns the errorMsg field.
 */
package com.mycompany.wowtv.model;

public class Retval {
    private final String retval;
    private final String accessToken;
    private final String country;
    private final String email;
    private final String errorMsg;

    public Retval(String retval, String accessToken, String country, String email, String errorMsg) {
        this.retval = retval;
        this.accessToken = accessToken;
        this.country = country;
        this.email = email;
        this.errorMsg = errorMsg;

    }

    public String getRetval() {
        return this.retval;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getCountry() {
        return this.country;
    }

    public String getEmail() {
        return this.email;
    }

    public String getErrmsg() {
        return this.errorMsg;
    }

}
