/*
 * Holds a user's id and access token; the id can be set but has no getter here.
 */
package com.mycompany.wowtv.model;

public class User {
    private String id;
    private String accessToken;

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
