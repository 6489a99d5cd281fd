/*
 * Runs a two-step dialog, page id 9, that binds an email address to the current user. In step one,
 * Next checks the address against a pattern and asks the server to email a verification code,
 * switching to the code step on code 200. Step two shows the code field and the back button. Back
 * returns to step one and clears the code, while Confirm checks the code is non-empty and posts
 * the email, code and session data. On success the cached user is flagged as having a bound email,
 * message what 6 goes to the handler with from_page 9, and the dialog closes. Failures show a
 * toast prefixed with the server or local code.
 */
package com.nortafen.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.SdkConfigHelper;
import com.nortafen.login.utils.UserHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ROT3BindEmailDialog extends ROT3BaseDialog {
    private static final String TAG = "ROT3BindEmailDialog";

    public ROT3BindEmailDialog(Context context, Handler handler, Bundle arguments) {
        // Page id 9 is stamped on outgoing messages as "from_page".
        super(context, 9, handler, arguments);
    }

    private EditText emailInput;
    private EditText codeInput;
    private LinearLayout emailLayout;
    private LinearLayout codeLayout;
    private Button nextButton;
    private Button confirmButton;

    private void showEmailInput() {
        backButton.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        // Clearing the field fires the TextWatcher, so validateCode sets an error on the
        // now-hidden code field.
        codeInput.setText("");
    }

    private void requestCode() {
        // An invalid address gets an error on the field, and no request is sent.
        if (!validateEmail()) return;
        sendEmailCode(emailInput.getText().toString());
    }

    private void finishEmailBind() {
        if (UserHelper.getUserInfo() != null) {
            // Updates only the cached user object, and only when one exists.
            UserHelper.getUserInfo().setHasBoundEmail(1);
        }
        Message msg = new Message();
        msg.what = 6;
        sendMessage(msg);
        dismiss();
    }

    // views ==================================================================

    private void showCodeInput() {
        backButton.setVisibility(View.VISIBLE);
        emailLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base setContentView wires backButton to dismiss. bindClickListeners below replaces
        // that listener, so Back returns to step one while the close button still dismisses.
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_bind_email"));
        initViews();
    }

    // listeners ==============================================================
    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                // backButton is used without a null check here and in the show methods, so this
                // layout must contain it.
                if(vId == backButton.getId()){
                    showEmailInput();
                }else if(vId == nextButton.getId()){
                    requestCode();
                }else if(vId == confirmButton.getId()){
                    bindEmail();
                }
            }
        };

        backButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);


        // Validation runs on every edit, so emptying the field shows the error at once.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                validateCode();
            }
        });

        // The dialog starts in step one, where there is nothing to go back to.
        backButton.setVisibility(View.GONE);
    }

    private void initViews(){
        emailLayout = findViewByName("rot3_be_layout_email");
        emailInput = findViewByName("rot3_be_et_email");
        nextButton = findViewByName("rot3_be_btn_next");
        codeLayout = findViewByName("rot3_be_layout_code");
        codeInput = findViewByName("rot3_be_et_code");
        confirmButton = findViewByName("rot3_be_btn_confirm");

        bindClickListeners();
    }

    private void sendEmailCode(final String email) {
        Logger.logInfo(TAG, "sendEmailCode start.");
        showProcessing();
        Map<String, String> params = new HashMap<>();
        params.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        params.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        params.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
        params.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
        params.put("email", email);
        String json = new Gson().toJson(params);

        RequestHelper.postJson(ApiUrlConfig.captchaEmailUrl, json, new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String responseText) {
                Logger.logInfo(TAG, "sendEmailCode onComplete.");
                hideLoading();
                try {
                    JSONObject respObj = new JSONObject(responseText);
                    // Only "code" is read here, so a missing "msg" causes no error.
                    int code = respObj.getInt("code");

                    if (code == 200) {
                        // Success shows no toast; switching to the code step is the only feedback.
                        showCodeInput();
                    } else {
                        String errorMsg = ResourceUtils.getString(getContext(), "rot3_toast_text_get_verify_code_failed");
                        // Code 500 shows the too-frequent text, and other non-200 codes show the
                        // generic failure text. For example, {"code":500} produces "[500]"
                        // followed by the too-frequent string.
                        if(code == 500){
                            errorMsg = ResourceUtils.getString(getContext(), "rot3_toast_text_frequently");
                        }
                        onError(code, errorMsg);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    onError(601, ResourceUtils.getString(getContext(), "rot3_toast_text_verify_code_resp_error"));
                }
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error(TAG, "sendEmailCode onError. code=" + code + ", msg=" + msg);
                hideLoading();
                Toast.makeText(getOwnerActivity(), "["+code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void bindEmail() {
        // Only the code is checked here. The email was validated when Next was pressed, and its
        // field is hidden during step two.
        if (!validateCode()) return;
        Logger.logInfo(TAG, "bindEmail start.");
        String email = emailInput.getText().toString();
        String code = codeInput.getText().toString();
        showProcessing();
        Map<String, String> params = new HashMap<>();
        params.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        params.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        // Unlike sendEmailCode, this request also carries the session id.
        params.put("sessionId", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo()
                .getSessionId());
        params.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
        params.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo()
                .getToken());
        params.put("email", email);
        params.put("emailCode", code);
        String json = new Gson().toJson(params);
        RequestHelper.postJson(ApiUrlConfig.userBindEmailUrl, json, new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String responseText) {
                Logger.logInfo(TAG, "bindEmail onComplete.");
                hideLoading();
                try {
                    JSONObject respObj = new JSONObject(responseText);
                    int code = respObj.getInt("code");
                    String msg = respObj.getString("msg");
                    if (code == 200) {
                        Toast.makeText(getOwnerActivity(), ResourceUtils.getString(getContext(), "rot3_toast_text_bind_success"), Toast.LENGTH_SHORT).show();
                        finishEmailBind();
                    } else {
                        // Other codes show the server's msg as is; code 600 is replaced by the
                        // local bind-failed text.
                        String error = msg;
                        if(code == 600){
                            error =  ResourceUtils.getString(getContext(), "rot3_toast_text_bind_failed");
                        }
                        onError(code, error);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    // A missing "code" or "msg" lands here and is shown as 601 with the
                    // bind-failed text.
                    onError(601, ResourceUtils.getString(getContext(), "rot3_toast_text_bind_failed"));
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                Logger.error(TAG, "bindEmail onError. code=" + code + ", msg=" + msg);
                Toast.makeText(getOwnerActivity(), "["+code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // validation ==============================================================
    private boolean validateCode() {
        String code = codeInput.getText().toString();
        // Only emptiness is checked; any non-empty text passes to the server.
        if (TextUtils.isEmpty(code)) {
            String error = ResourceUtils.getString(getContext(), "rot3_text_code_is_invalid");
            codeInput.setError(error);
            return false;
        }
        return true;
    }

    private boolean validateEmail() {
        String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email) || !email.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
           String error = ResourceUtils.getString(getContext(), "rot3_text_email_is_invalid");
            emailInput.setError(error);
            return false;
        }
        return true;
    }
}
