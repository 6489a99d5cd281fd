/*
 * Stand-in for the Facebook SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Facebook".
 */
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
