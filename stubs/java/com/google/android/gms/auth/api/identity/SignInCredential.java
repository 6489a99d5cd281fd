/*
 * Stand-in for Google Identity sign-in, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String id;
    private final String googleIdToken;

    SignInCredential(String id, String googleIdToken) {
        this.id = id;
        this.googleIdToken = googleIdToken;
    }

    public String getId() {
        return id;
    }

    public String getGoogleIdToken() {
        return googleIdToken;
    }
}
