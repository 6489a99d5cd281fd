/*
 * Stand-in for Google Identity sign-in, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

public class Identity {
    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }
}
