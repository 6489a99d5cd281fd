/*
 * Shows a dialog, page id 7, that links a third-party account to the signed-in user. onCreate
 * inflates the layout, makes the dialog cancelable, finds the Google, Facebook and Apple buttons,
 * and reveals Google and Facebook only when the SDK config lists those user types. It closes
 * itself after 500 ms when the config is absent or the list is empty. Google and Facebook go
 * through their login modules, whose id and token feed doBind. Apple first fetches a login URL
 * from the server, opens it in a web activity, and waits for a JavaScript callback whose "state"
 * and "code" feed doBind. On server code 200, doBind saves the returned user data, sends message
 * what 6 to the handler, and dismisses.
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

import com.google.gson.Gson;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.login.entity.ROT3Config;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.thirdparty.FacebookModule;
import com.nortafen.login.thirdparty.GoogleLogin;
import com.nortafen.login.utils.JsToAndroidUtil;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.SdkConfigHelper;
import com.nortafen.login.utils.UserHelper;
import com.nortafen.secret.Keytool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ROT3BindDialog extends ROT3BaseDialog {
    private static final String TAG = "ROT3BindDialog";
    public ROT3BindDialog(Context context, Handler handler, Bundle args) {
        // Page id 7 is stamped on every outgoing message as "from_page".
        super(context, 7, handler, args);

    }
    // views ==================================================================
    private Button facebookButton;
    private Button googleButton;
    private Button appleButton;

    private void closeDialog() {
        dismiss();
    }
    private void finishBind() {
        // Sent through sendMessage, so the message carries from_page=7 before the dialog
        // dismisses.
        Message msg = new Message();
        msg.what = 6;
        sendMessage(msg);
        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView also runs the base initViews, which wires any back or close button to
        // dismiss.
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_bind_third_party"));
        // Overrides the base setCancelable(false) so the back key can close this dialog. Outside
        // taps still do not close it.
        setCancelable(true);
        // Calls this class's own private initViews; the base version has already run inside
        // setContentView.
        initViews();
        // Must come after initViews because it changes the visibility of the buttons found there.
        showThirdPartyButtons();
    }

    // views ================================================================
    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                if(vId == googleButton.getId()){
                    bindWithGoogle();
                }else if(vId == facebookButton.getId()){
                    bindWithFacebook();
                }else if(vId == appleButton.getId()){
                    // Apple uses the server URL and web-page path instead of a native login
                    // module.
                    getLoginUrl("apple");
                }
            }
        };

        // All three buttons must exist in the layout, or these calls throw NullPointerException.
        googleButton.setOnClickListener(listener);
        facebookButton.setOnClickListener(listener);
        appleButton.setOnClickListener(listener);

    }

    private void initViews(){
        googleButton = findViewByName("rot3_bind_btn_google");
        facebookButton = findViewByName("rot3_bind_btn_facebook");
        appleButton = findViewByName("rot3_bind_btn_apple");

        bindClickListeners();
    }

    private void bindWithGoogle() {
        Logger.logInfo(TAG, "bindWithGoogle start.");
        // On success the account id becomes username and the token becomes passport, with an empty
        // extra. Cancel and failure only show a toast, and the dialog stays open.
        GoogleLogin.getInstance().login(getOwnerActivity(), new GoogleLogin.GoogleLoginCallback() {
            @Override
            public void onSuccess(String id, String token) {
                Logger.logInfo(TAG, "bindWithGoogle onSuccess.");
                doBind("google", id, token, "");
            }

            @Override
            public void onCancel() {
                Toast.makeText(getOwnerActivity(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int code, String msg) {
                Toast.makeText(getOwnerActivity(), "["+code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindWithFacebook() {
        Logger.logInfo(TAG, "bindWithFacebook start.");
        FacebookModule.getInstance().login(getOwnerActivity(), new FacebookModule.FacebookLoginCallback() {

            @Override
            public void onSuccess(String id, String token) {
                Logger.logInfo(TAG, "bindWithFacebook onSuccess.");
                doBind("facebook", id, token, "");
            }

            @Override
            public void onCancel() {
                Toast.makeText(getOwnerActivity(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(int code, String msg) {
                Toast.makeText(getOwnerActivity(), "["+code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a flat string map as JSON. uid and token are empty strings when no user is cached. On
     * code 200 it shows a success toast prefixed with the user type, saves the "data" string and
     * calls finishBind. Any other code goes to onError, and malformed JSON becomes code 601. For
     * example, code 3001 for "google" shows "[3001]google" followed by the duplicate-binding text.
     */
    private void doBind(final String userType, String username, String passport, String extra) {
        Logger.logInfo(TAG, "doBind start.");
        showLoadingByKey("rot3_toast_text_binding");

        Map<String, String> params = new HashMap<>();
        params.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        params.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        params.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
        params.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
        params.put("userType", userType);
        params.put("username", username);
        // The token, or the Apple code, passes through Keytool.encode with the owner activity
        // rather than being sent as received.
        params.put("passport", Keytool.encode(getOwnerActivity(),passport));
        params.put("extra", extra);
        String json = new Gson().toJson(params);

        RequestHelper.postJson(ApiUrlConfig.userBindingUrl, json, new HttpCallbacks.HttpCallback(){
            @Override
            public void onComplete(String responseText) {
                Logger.logInfo(TAG, "doBind onComplete.");
                // Hiding first means the overlay is removed on every outcome that reaches
                // onComplete.
                hideLoading();
                try {
                    JSONObject respObj = new JSONObject(responseText);
                    int code = respObj.getInt("code");
                    // A response without "msg" throws JSONException and is reported as 601, even
                    // when code is 200.
                    String msg = respObj.getString("msg");

                    if (code == 200) {
                        Toast.makeText(getOwnerActivity(), userType+ResourceUtils.getString(getContext(), "rot3_toast_text_bind_success"), Toast.LENGTH_SHORT).show();
                        UserHelper.saveUserInfoJson(respObj.getString("data"));
                        finishBind();
                    } else {
                        onError(code, msg);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    // This calls the callback's own onError, so parse failures show the same toast
                    // format as server errors.
                    onError(601, e.getMessage());
                }
            }

            @Override
            public void onError(int code,String msg) {
                Logger.error(TAG, "doBind onError. code=" + code + ", msg=" + msg);
                hideLoading();
                String toastText = ResourceUtils.getString(getContext(),"rot3_toast_text_bind_failed");
                // Only 3001 gets the duplicate text; every other code shows the generic
                // bind-failed string.
                if(code == 3001){
                    toastText = userType +ResourceUtils.getString(getContext(),"rot3_toast_text_bind_duplicate");
                }
                Toast.makeText(getOwnerActivity(), "["+code + "]" + toastText, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void showThirdPartyButtons(){
        ROT3Config config = SdkConfigHelper.getConfig();
        if(config == null || config.getInstanceConf().getUserTypes().isEmpty()){
            Toast.makeText(getContext(), ResourceUtils.getString (getContext(),"rot3_toast_text_bing_config_error"), Toast.LENGTH_SHORT).show();
            // The dismiss is posted 500 ms later through handler, and the buttons stay as the
            // layout declares them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 500);
            return;
        }
        for(String userType : config.getInstanceConf().getUserTypes()){
            // Only "google" and "facebook" reveal a button. "apple" and unknown types change
            // nothing, so the Apple button keeps its layout visibility.
            switch (userType){
                case "google":
                    googleButton.setVisibility(View.VISIBLE);
                    break;
                case "facebook":
                    facebookButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void getLoginUrl(final String loginType) {
        Logger.logInfo(TAG, "getLoginUrl start.");
        showProcessing();
        // Passed to requestAppleAction unchanged, together with the login type.
        String bindType ="2";

        RequestHelper.requestAppleAction(loginType,bindType, new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String responseText) {
                Logger.logInfo(TAG, "getLoginUrl onComplete.");
                hideLoading();
                try {
                    JSONObject respObj = new JSONObject(responseText);
                    int code = respObj.getInt("code");
                    String msg = respObj.getString("msg");

                    if (code == 200) {
                        JSONObject dataObj = respObj.getJSONObject("data");
                        String loginUrl = dataObj.getString("loginUrl");
                        // A 200 response with an empty loginUrl only hides the loading overlay,
                        // with no toast. A missing "data" or "loginUrl" throws and is reported as
                        // 601.
                        if (!TextUtils.isEmpty(loginUrl)) {
                            bindWithUrl(loginType,loginUrl);
                        }
                    } else {
                        onError(code, msg);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    onError(601, e.getMessage());
                }
            }

            @Override
            public void onError(int code,String msg) {
                Logger.error(TAG, "getLoginUrl onError. code=" + code + ", msg=" + msg);
                hideLoading();
                String toastText = ResourceUtils.getString(getContext(),"rot3_toast_text_get_bind_url_failed");
                Toast.makeText(getContext(), "["+code + "]" + toastText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindWithUrl(final String userType, String loginUrl) {
        Logger.logInfo(TAG, "bindWithUrl start.");
        // The web page is opened with the name "ROT3Native", and the JavaScript callback is
        // registered right after the activity is started.
        openWebActivity(loginUrl, "ROT3Native");
        JsToAndroidUtil.getInstance().setJsCallback(new JsToAndroidUtil.JsCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.logInfo(TAG, "bindWithUrl onSuccess.");
                try {
                    JSONObject result = new JSONObject(data);
                    // Only "apple" is handled: "state" becomes username, "code" becomes passport,
                    // and extra is "apple_js". Other user types parse the data and do nothing.
                    if ("apple".equals(userType)) {
                        String username = result.getString("state");
                        String passport = result.getString("code");
                        doBind(userType, username, passport, "apple_js");
                    }

                } catch (JSONException e) {
                    Logger.printException(e);
                    // Malformed callback data is reported through onFail with code 601, which
                    // shows the login-failed toast.
                    onFail(601, "callback data error.");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.error(TAG, "bindWithUrl onFail. code=" + code + ", msg=" + msg);
                Toast.makeText(getContext(), "["+code + "]" + ResourceUtils.getString(getContext(),"rot3_toast_text_login_failed"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
