/*
 * Stand-in for Google Identity sign-in, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "GoogleSignIn".
 */
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SignInClient {
    private static final String TAG = "GoogleSignIn";
    /** The status code of a sign-in the user left. */
    private static final int CANCELED = 16;
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<Void> signOut() {
        // Only logs; the returned task is already complete, where Play services signs out
        // asynchronously.
        Log.i(TAG, "signOut");
        return new Task<>(null, null);
    }

    /** Opens the stand-in sign-in screen (SignInStandInActivity). */
    public Task<PendingIntent> getSignInIntent(GetSignInIntentRequest request) {
        Log.i(TAG, "getSignInIntent serverClientId=" + request.getServerClientId());
        Intent intent = new Intent(activity, SignInStandInActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Already complete here, unlike Play services, whose task finishes later.
        return new Task<>(pendingIntent, null);
    }

    /** Reads the account id and id token the sign-in screen returned; none is a cancel. */
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String id = data == null ? null : data.getStringExtra(SignInStandInActivity.EXTRA_ID);
        String token = data == null ? null : data.getStringExtra(SignInStandInActivity.EXTRA_ID_TOKEN);
        Log.i(TAG, "getSignInCredentialFromIntent id=" + id);
        if (TextUtils.isEmpty(id)) {
            throw new ApiException(CANCELED, "sign-in canceled");
        }
        return new SignInCredential(id, token);
    }
}
