/*
 * Stand-in for the Facebook SDK, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "Facebook".
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Login opens FacebookLoginStandInActivity for request code 64206. Its result: RESULT_OK with
 * user id and token extras is a success, an error extra an error, anything else a cancel.
 */
public class LoginManager {
    private static final String TAG = "Facebook";
    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(FacebookLoginStandInActivity.EXTRA_ERROR);
            String userId = data == null ? null : data.getStringExtra(FacebookLoginStandInActivity.EXTRA_USER_ID);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK && userId != null) {
                String token = data.getStringExtra(FacebookLoginStandInActivity.EXTRA_TOKEN);
                callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
            } else {
                callback.onCancel();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(new Intent(activity, FacebookLoginStandInActivity.class), REQUEST_CODE);
    }

    /**
     * Only logs here; the Facebook SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
        Log.i(TAG, "logOut");
    }
}
