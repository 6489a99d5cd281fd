/*
 * Drives Google sign-in through the Identity SignInClient as a lazily created singleton. init
 * binds the client to an activity. login stores the listener and asks the client for a sign-in
 * PendingIntent built with the server client id from config, then starts it for a result. The host
 * must forward that result to onActivityResult, which reads the credential and reports the id and
 * ID token. The listener field is shared by every callback, so only the latest login call's
 * listener hears the outcome.
 */
package com.nortafen.login.thirdparty;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nortafen.core.utils.ConfigUtils;
import com.nortafen.core.utils.Logger;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.constant.LoginConstants;

public class GoogleLogin {
    private static final String TAG = "GoogleLoginGIS";
    /**
     * Set by init and null before it. Without init, launchSignIn fails into its outer catch and
     * onActivityResult reports a null-client failure.
     */
    private SignInClient signInClient;
    /**
     * Replaced on every login; the callbacks read it when they fire.
     */
    private GoogleLoginCallback listener;

    public interface GoogleLoginCallback {
        void onSuccess(String id, String token);

        void onCancel();

        void onFail(int code, String msg);
    }

    private static GoogleLogin instance;

    public static GoogleLogin getInstance() {
        if (instance == null) {
            synchronized (GoogleLogin.class) {
                if (instance == null) {
                    instance = new GoogleLogin();
                }
            }
        }
        return instance;
    }


    private static String getClientId(Context context) {
        // The server client id read from the config store; an empty value stops sign-in before any
        // request is made.
        return ConfigUtils.getConfigValue(context, "server_client_id");
    }



    public void init(Activity activity) {
        Logger.debug(TAG, "init");
        this.signInClient = Identity.getSignInClient(activity);
    }

    public void logout(Activity activity) {
        try {
            Logger.logInfo(TAG, "logout");
            // Sign-out is skipped when init never ran. Its completion is bound to the given
            // activity and is only logged.
            if (signInClient == null) {
                return;
            }
            signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Logger.logInfo(TAG, "logout onComplete");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(Activity activity, GoogleLoginCallback listener) {
        Logger.logInfo(TAG, "login start");
        this.listener = listener;
        launchSignIn(activity);
    }

    private void launchSignIn(Activity activity) {
        try {
            Logger.logInfo(TAG, "openGoogleAuthPage start");
            String clientId = getClientId(activity);

            if (TextUtils.isEmpty(clientId)) {
                String msg = "openGoogleAuthPage clientID is empty!";
                Logger.error(TAG, msg);
                if (this.listener != null) {
                    this.listener.onFail(ROT3CallbackCode.LOGIN_FAIL, "Google server_client_id is empty!");
                }
                return;
            }

            GetSignInIntentRequest  signInRequest = GetSignInIntentRequest .builder().setServerClientId(clientId).build();
            // Success starts the sign-in UI under GOOGLE_SIGN_IN_REQUEST_CODE. Failure of the
            // intent request goes to onFail, and cancellation goes to onCancel.
            signInClient.getSignInIntent(signInRequest).addOnSuccessListener(new OnSuccessListener<PendingIntent>() {
                @Override
                public void onSuccess(PendingIntent pendingIntent) {
                    try {
                        Logger.logInfo(TAG, "openGoogleAuthPage onSuccess.");
                        // The host must pass the matching result to onActivityResult.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                LoginConstants.GOOGLE_SIGN_IN_REQUEST_CODE,
                                null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        // If the intent cannot be sent, its localized message goes to onFail as
                        // LOGIN_FAIL.
                        e.printStackTrace();
                        Logger.error(TAG, "openGoogleAuthPage intent error, msg:" + e.getLocalizedMessage());
                        if (listener != null) {
                            listener.onFail(ROT3CallbackCode.LOGIN_FAIL, e.getLocalizedMessage());
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "openGoogleAuthPage onFailure. msg:" + e.getLocalizedMessage());
                    if (listener != null) {
                        listener.onFail(ROT3CallbackCode.LOGIN_FAIL, "Google Sign-in failed");
                    }
                }
            }).addOnCanceledListener(new OnCanceledListener() {
                @Override
                public void onCanceled() {
                    Logger.logInfo(TAG, "openGoogleAuthPage onCanceled");
                    if (listener != null) {
                        listener.onCancel();
                    }

                }
            });
        } catch (Exception e) {
            // Any other exception here, such as when signInClient is null because init never ran,
            // is reported as a generic LOGIN_FAIL.
            e.printStackTrace();
            if (listener != null) {
                listener.onFail(ROT3CallbackCode.LOGIN_FAIL, "Google Sign-in error");
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // requestCode and resultCode are only logged. Every forwarded result is parsed as a
            // sign-in credential, so the host must forward only results for
            // GOOGLE_SIGN_IN_REQUEST_CODE.
            Logger.logInfo(TAG, "onActivityResult. requestCode=" + requestCode + ", resultCode=" + resultCode);

            if (signInClient == null) {
                if (listener != null) {
                    listener.onFail(ROT3CallbackCode.LOGIN_FAIL, "Google SignIn Client is null!");
                }
                return;
            }

            // Parsing failures surface as ApiException. Any other exception is not caught here and
            // propagates to the caller.
            SignInCredential credential = signInClient.getSignInCredentialFromIntent(data);
            String userId = credential.getId();
            String idToken = credential.getGoogleIdToken();
            if (listener != null) {
                listener.onSuccess(userId, idToken);
            }
        } catch (ApiException e) {
            String errMsg;
            // A null or empty status message is logged as an empty string. The listener gets the
            // exception's own message, with its status code in place of a ROT3CallbackCode value.
            if (TextUtils.isEmpty(e.getStatusMessage())) {
                errMsg = "";
            } else {
                errMsg = e.getStatusMessage();
            }
            Logger.error(TAG, "onActivityResult error. code=" + e.getStatusCode() + ", msg=" + errMsg);
            if (listener != null) {
                listener.onFail(e.getStatusCode(), e.getMessage());
            }
        }
    }
}
