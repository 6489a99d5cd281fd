/*
 * Builds the login dialog from the SDK config. Google, Facebook and guest buttons are revealed per
 * configured user type, and no config case touches the Apple button, so its visibility comes from
 * the layout. Google and Facebook get a user id and token from their modules. Apple first fetches
 * a login URL, opens it in a web activity and waits for a JS bridge callback carrying state and
 * code. Guest login sends the SDK device id. Failures on any path show a toast and leave the
 * dialog open.
 */
package com.nortafen.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.callback.LoginResultCallback;
import com.nortafen.login.entity.ROT3Config;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.thirdparty.FacebookModule;
import com.nortafen.login.thirdparty.GoogleLogin;
import com.nortafen.login.utils.JsToAndroidUtil;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.SdkConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login dialog whose provider buttons come from the SDK config. Every provider ends in
 * RequestHelper.loginWithAccount, and its completion sends message 4.
 */
public class ROT3LoginDialog extends ROT3BaseDialog {
    private final static String LOG_TAG = "ROT3LoginDialog";

    private Button googleButton;
    private Button appleButton;
    private Button guestButton;
    private Button facebookButton;

    public ROT3LoginDialog(Context context, Handler msgHandler, Bundle bundle) {
        super(context, 3, msgHandler, bundle);
    }

    /**
     * Unless the preference is set, the type 21 guest tips dialog is shown first. Every outcome
     * sets the preference, so later clicks go straight to guestLogin, but only confirming starts a
     * login now.
     */
    private void onGuestClick() {
        if (!PrefsUtils.getBoolean("guest_login_tips_disabled", false)) {
            LoginSdkImpl.getInstance().showGuestDialog(21, new LoginResultCallback() {
                @Override
                public void onSuccess() {
                    PrefsUtils.put("guest_login_tips_disabled", true);
                    guestLogin();
                }

                @Override
                public void onFailure() {
                    PrefsUtils.put("guest_login_tips_disabled", true);
                }

                @Override
                public void onCancel() {
                    PrefsUtils.put("guest_login_tips_disabled", true);
                }
            });
        } else {
            guestLogin();
        }
    }

    /**
     * The message goes out before the dialog closes.
     */
    private void notifyLoginSuccess() {
        Message msg = new Message();
        msg.what = 4;
        sendMessage(msg);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_login"));
        initViews();
        // Must follow initViews, because it changes the visibility of the bound buttons.
        configureButtons();

    }

    /**
     * Opens the URL in a web activity under the name "ROT3Native", then registers the JS callback
     * that receives the result.
     */
    private void loginWithUrl(final String loginType, String loginUrl) {
        Logger.logInfo(LOG_TAG, "loginWithUrl start.");
        String name = "ROT3Native";
        openWebActivity(loginUrl, name);

        JsToAndroidUtil.getInstance().setJsCallback(new JsToAndroidUtil.JsCallback() {
            @Override
            public void onFail(int code, String msg) {
                Logger.error(LOG_TAG, "loginWithUrl onFail. code=" + code + ", msg=" + msg);
                Toast.makeText(getContext(), "[" + code + "]" + ResourceUtils.getString(getContext(), "rot3_toast_text_login_failed"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String data) {
                Logger.logInfo(LOG_TAG, "loginWithUrl onSuccess.");
                try {
                    JSONObject dataJson = new JSONObject(data);
                    // Only "apple" is handled; a successful callback for any other type does
                    // nothing.
                    if ("apple".equals(loginType)) {
                        // The callback's "state" is passed as the user id and "code" as the token,
                        // with "apple_js" as extra.
                        String userId = dataJson.getString("state");
                        String token = dataJson.getString("code");
                        userLogin(loginType, userId, token, "apple_js");
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    // JSON errors go through onFail as 601, whose toast shows the code with the
                    // generic login-failed text.
                    onFail(601, "callback data error.");
                }
            }
        });
    }

    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == googleButton.getId()) {
                    loginWithGoogle();

                } else if (id == facebookButton.getId()) {
                    loginWithFacebook();

                } else if (id == appleButton.getId()) {
                    fetchLoginUrl("apple");

                } else if (id == guestButton.getId()) {
                    onGuestClick();
                }
            }
        };
        googleButton.setOnClickListener(listener);
        facebookButton.setOnClickListener(listener);
        appleButton.setOnClickListener(listener);
        guestButton.setOnClickListener(listener);
    }

    private void initViews() {
        googleButton = findViewByName("rot3_login_btn_google");
        facebookButton = findViewByName("rot3_login_btn_facebook");
        appleButton = findViewByName("rot3_login_btn_apple");
        guestButton = findViewByName("rot3_login_btn_guest");
        bindClickListeners();
    }

    private void fetchLoginUrl(final String loginType) {
        Logger.logInfo(LOG_TAG, "getLoginUrl start.");
        showProcessing();
        RequestHelper.requestAppleAction(loginType, "1", new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Logger.logInfo(LOG_TAG, "getLoginUrl onComplete.");
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        String loginUrl = json.getString("loginUrl");
                        // An empty loginUrl on a 200 reply stops here silently, after the loading
                        // view is already hidden.
                        if (!TextUtils.isEmpty(loginUrl)) {
                            loginWithUrl(loginType, loginUrl);
                        }
                    } else {
                        onError(code, msg);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    // Parse failures report 601 with the exception message, which is logged; the
                    // toast shows only the code and localized text.
                    onError(601, e.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error(LOG_TAG, "getLoginUrl onError. code=" + code + ", msg=" + msg);
                hideLoading();
                Toast.makeText(getContext(), "[" + code + "]" + ResourceUtils.getString(getContext(), "rot3_toast_text_get_login_url_failed"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void guestLogin() {
        Logger.logInfo(LOG_TAG, "guestLogin start.");
        showLoadingByKey("rot3_text_guest_login");
        // Guest login uses the device id as its identifier. loginWithAccount calls onComplete only
        // for a code-200 reply, after saving the user; other codes reach onError.
        String deviceId = SdkConfigHelper.getSdkDeviceId();
        RequestHelper.loginWithAccount("guest", deviceId, "", "", new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Logger.logInfo(LOG_TAG, "guestLogin complete.");
                hideLoading();
                notifyLoginSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error(LOG_TAG, "guestLogin onError. code=" + code + ", msg=" + msg);
                hideLoading();
                Toast.makeText(getContext(), "[" + code + "]" + ResourceUtils.getString(getContext(), "rot3_toast_text_login_failed"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void configureButtons() {
        ROT3Config config = SdkConfigHelper.getConfig();
        // With no config or an empty user-type list, the dialog shows a toast, dismisses itself
        // 500 ms later through the base dialog's handler, and reports PARAMS_ERROR for TYPE_LOGIN
        // with no buttons revealed.
        if (config == null || config.getInstanceConf().getUserTypes().isEmpty()) {
            Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "rot3_toast_text_login_config_error"), Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 500);
            LoginSdkImpl.getInstance().dispatchCallback(ROT3CallbackCode.TYPE_LOGIN, ROT3CallbackCode.PARAMS_ERROR, "login config is empty");
            return;
        }
        // Types without a case, such as "apple", fall to default and leave their button as the
        // layout sets it.
        for (String type : config.getInstanceConf().getUserTypes()) {
            switch (type) {
                case "google":
                    googleButton.setVisibility(View.VISIBLE);
                    break;

                case "facebook":
                    facebookButton.setVisibility(View.VISIBLE);
                    break;

                case "guest":
                    // The guest button appears only when the "user_is_bind_type" preference is 0
                    // or absent, since absence reads as 0.
                    if (PrefsUtils.getInt("user_is_bind_type", 0) == 0) {
                        guestButton.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void loginWithFacebook() {
        Logger.logInfo(LOG_TAG, "loginWithFacebook start.");
        // A successful Facebook login goes to userLogin with an empty extra. Cancel shows a plain
        // "Cancel" toast, and failures show the module's own code and message.
        FacebookModule.getInstance().login(getOwnerActivity(), new FacebookModule.FacebookLoginCallback() {
            @Override
            public void onSuccess(String userId, String token) {
                Logger.logInfo(LOG_TAG, "loginWithFacebook onSuccess.");
                userLogin("facebook", userId, token, "");
            }

            @Override
            public void onCancel() {
                Toast.makeText(getOwnerActivity(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int code, String msg) {
                Toast.makeText(getOwnerActivity(), "[" + code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loginWithGoogle() {
        Logger.logInfo(LOG_TAG, "loginWithGoogle start.");
        // Same handling as the Facebook path, with "google" as the user type.
        GoogleLogin.getInstance().login(getOwnerActivity(), new GoogleLogin.GoogleLoginCallback() {
            @Override
            public void onSuccess(String userId, String token) {
                Logger.logInfo(LOG_TAG, "loginWithGoogle onSuccess.");
                userLogin("google", userId, token, "");
            }

            @Override
            public void onCancel() {
                Toast.makeText(getOwnerActivity(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int code, String msg) {
                Toast.makeText(getOwnerActivity(), "[" + code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the generic login loading text and forwards the provider's id, token and extra to
     * loginWithAccount. Failures show only the code with localized text, and the server's message
     * is logged.
     */
    private void userLogin(final String userType, String userId, String userToken, String extra) {
        Logger.logInfo(LOG_TAG, "userLogin start.");
        showLoadingByKey("rot3_text_login");
        RequestHelper.loginWithAccount(userType, userId, userToken, extra, new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String data) {
                // loginWithAccount has already checked the reply's code and saved the user; other
                // codes reach onError.
                Logger.logInfo(LOG_TAG, "userLogin onComplete.");
                hideLoading();
                notifyLoginSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error(LOG_TAG, "userLogin onError. code=" + code + ", msg=" + msg);
                hideLoading();
                Toast.makeText(getContext(), "[" + code + "]" + ResourceUtils.getString(getContext(), "rot3_toast_text_login_failed"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
