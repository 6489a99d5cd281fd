/*
 * Wraps Facebook login through a lazily created singleton. init registers login and share
 * callbacks on one CallbackManager. login records the caller's listener and starts the permission
 * request. onActivityResult feeds the host activity's results back into that manager so the
 * registered callbacks fire. init must run before login, since results reaching onActivityResult
 * before init are dropped. The callbacks read the listener field when they fire, so the listener
 * from the latest login call receives the outcome.
 */
package com.nortafen.login.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.nortafen.core.utils.Logger;
import com.nortafen.entity.ROT3CallbackCode;

import java.util.Arrays;

public class FacebookModule {
    private static final String TAG = "FacebookModule";
    /**
     * Created by init and shared by the login and share callbacks; null until init runs.
     */
    private CallbackManager callbackManager;
    /**
     * Replaced on every login call; when it is null, outcomes are only logged.
     */
    private FacebookLoginCallback listener;

    public interface FacebookLoginCallback {
        void onSuccess(String userId, String accessToken);

        void onCancel();

        void onFail(int code, String msg);
    }

    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    private static FacebookModule instance;

    public static FacebookModule getInstance() {
        if (instance == null) {
            synchronized (FacebookModule.class) {
                if (instance == null) {
                    instance = new FacebookModule();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        Logger.logInfo(TAG, "init. version:" + FacebookSdk.getSdkVersion());
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        // Calling init again creates a new manager and registers another login callback with
        // LoginManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.logInfo(TAG, "login onSuccess");
                // A failure while reading the access token is reported as LOGIN_FAIL with an empty
                // message.
                try {
                    String userId = loginResult.getAccessToken().getUserId();
                    String accessToken = loginResult.getAccessToken().getToken();
                    if (listener != null) {
                        listener.onSuccess(userId, accessToken);
                    }
                } catch (Exception e) {
                    Logger.printException(e);
                    if (listener != null) {
                        listener.onFail(ROT3CallbackCode.LOGIN_FAIL, "");
                    }
                }
            }

            @Override
            public void onCancel() {
                Logger.logInfo(TAG, "login onCancel");
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                String msg = error.getMessage();
                Logger.error(TAG, "login onError. msg:" + msg);
                if (listener != null) {
                    listener.onFail(ROT3CallbackCode.LOGIN_FAIL, msg);
                }
            }
        });

        // The dialog is not kept; its callback only logs share results.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.debug(TAG, "Share onSuccess");
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "Share onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error(TAG, "Share onError");
            }
        });
    }

    public void login(Activity activity, FacebookLoginCallback listener) {
        Logger.logInfo(TAG, "login start");
        this.listener = listener;
        // Requests the email, public_profile and user_friends read permissions. The outcome
        // arrives through onActivityResult and the callback registered in init.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile", "user_friends"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(TAG, "onActivityResult. requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Without init there is no manager, so the result is ignored and no listener is called.
        if (callbackManager == null) {
            return;
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
