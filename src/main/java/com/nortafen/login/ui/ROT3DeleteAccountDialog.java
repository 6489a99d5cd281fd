/*
 * Runs account deletion inside a dialog, and deletion needs an image captcha. A tips panel with
 * confirm and cancel buttons comes first. Confirm swaps it for a form and fetches a captcha from
 * the image-code endpoint. The captcha's verifySessionId is kept as the code field's tag, and its
 * Base64 image is decoded into the image view. Submitting checks that both a session id and typed
 * text exist, then posts them to the remove endpoint with the stored user's session id, uid and
 * token. A 200 reply reports logout success, clears the user info and closes the dialog.
 */
package com.nortafen.login.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.SdkConfigHelper;
import com.nortafen.login.utils.UserHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ROT3DeleteAccountDialog extends ROT3BaseDialog {
    private final static String LOG_TAG = "ROT3DeleteAccountDialog";

    /**
     * View fields stay null until initViews binds them by resource name, which onCreate does after
     * the layout is set.
     */
    private Button cancelButton;
    private Button confirmButton;
    /**
     * Starts hidden behind tipsLayout in the layout's flow; showDeleteForm swaps the visibility of
     * the two panels.
     */
    private LinearLayout deleteLayout;
    private Button deleteButton;
    private RelativeLayout tipsLayout;
    private ImageView codeImageView;
    private ImageView refreshCodeImageView;
    /**
     * The tag of this field holds the verifySessionId of the latest captcha. It is null until the
     * first captcha reply arrives, and validateCodeInput and submitDelete both depend on it.
     */
    private EditText codeEditText;

    public ROT3DeleteAccountDialog(Context context, Handler msgHandler, Bundle bundle) {
        super(context, 8, msgHandler, bundle);
    }

    /**
     * Called only for a code-200 removal reply. It re-enables the float window, reports
     * TYPE_LOGOUT with LOGOUT_SUCCESS through the SDK, clears the stored user and then closes the
     * dialog.
     */
    private void onDeleteSuccess() {
        LoginSdkImpl.getInstance().setFloatWindowEnabled(true);
        LoginSdkImpl.getInstance().handleResult(ROT3CallbackCode.TYPE_LOGOUT, ROT3CallbackCode.LOGOUT_SUCCESS);
        UserHelper.clearUserInfo();
        dismiss();
    }

    /**
     * The spinning refresh icon also serves as the "captcha request in flight" flag.
     * requestCheckCode returns early while an animation is attached, so the animation must be
     * cleared on every outcome. An infinite repeat count makes it spin until cleared.
     */
    private void startRefreshAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setDuration(1000);
        refreshCodeImageView.startAnimation(rotateAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name at runtime. initViews must run after this call, or
        // findViewByName has no inflated views to search.
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_delete_account"));
        initViews();
    }

    /**
     * The session id is stored before decoding, so a reply whose image fails to decode still
     * leaves a usable session id for submission. A malformed Base64 string throws and is only
     * logged. Bytes that BitmapFactory cannot decode give a null bitmap, which empties the image
     * view.
     */
    private void showCaptcha(String verifySessionId, String imageCode) {
        try {
            codeEditText.setTag(verifySessionId);
            byte[] decode = Base64.decode(imageCode, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            codeImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.printException(e);
        }
        // Placed after the try so the spinner stops on success and on decode failure alike, which
        // lets requestCheckCode run again.
        refreshCodeImageView.clearAnimation();
    }

    private void bindClickListeners() {
        // One listener serves the four clickable views and picks the action by comparing view ids.
        // The refresh icon re-requests a captcha, and requestCheckCode ignores taps while a
        // request is pending.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == confirmButton.getId()) {
                    showDeleteForm();

                } else if (id == cancelButton.getId()) {
                    dismiss();

                } else if (id == refreshCodeImageView.getId()) {
                    requestCheckCode();

                } else if (id == deleteButton.getId()) {
                    submitDelete();
                }
            }
        };
        cancelButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);
        refreshCodeImageView.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);

        // Re-validates after every edit. Before any captcha has arrived the tag is still null, so
        // even non-empty text shows the error.
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateCodeInput();
            }
        });
    }

    private void initViews() {
        tipsLayout = findViewByName("rot3_delete_layout_tips");
        confirmButton = findViewByName("rot3_delete_btn_confirm");
        cancelButton = findViewByName("rot3_delete_btn_cancel");
        deleteLayout = findViewByName("rot3_delete_layout_delete");
        codeEditText = findViewByName("rot3_delete_et_code");

        codeImageView = findViewByName("rot3_delete_iv_code");
        refreshCodeImageView = findViewByName("rot3_delete_iv_refresh_code");
        deleteButton = findViewByName("rot3_delete_btn_delete");
        bindClickListeners();
    }

    /**
     * Returns false and sets the field's error text when no captcha session exists yet or the
     * field is empty. For example, with the tag set and "ab12" typed it returns true. Length and
     * format are not checked.
     */
    private boolean validateCodeInput() {
        String code = codeEditText.getText().toString();
        if (codeEditText.getTag() == null || TextUtils.isEmpty(code)) {
            String msg = ResourceUtils.getString(getContext(), "rot3_text_code_is_invalid");
            codeEditText.setError(msg);
            return false;
        }
        return true;
    }

    private void submitDelete() {
        if (!validateCodeInput()) {
            return;
        }
        Logger.logInfo(LOG_TAG, "deleteAccount start.");
        // The loading view shown here is hidden in both callbacks, so every reply path removes it.
        showProcessing();
        Map<String, String> param = new HashMap<>();
        param.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        param.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        // When no user info is stored, sessionId, uid and token are sent as empty strings rather
        // than throwing.
        param.put("sessionId", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getSessionId());
        param.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
        param.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
        // The tag cannot be null here because validateCodeInput has just returned true.
        param.put("verifySessionId", codeEditText.getTag().toString());
        param.put("verifyCode", codeEditText.getText().toString());
        // Gson turns the map into a flat JSON object of string fields.
        String content = new Gson().toJson(param);
        RequestHelper.postJson(ApiUrlConfig.userRemoveUrl, content, new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Logger.logInfo(LOG_TAG, "deleteAccount onComplete.");
                hideLoading();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        Toast.makeText(getOwnerActivity(), ResourceUtils.getString(getContext(), "rot3_toast_text_delete_success"), Toast.LENGTH_SHORT).show();
                        onDeleteSuccess();
                    } else {
                        // Only code 600 has its server message replaced with the localized failure
                        // text. Other non-200 codes pass the server's msg through, so code 403
                        // with msg "x" toasts "[403]x".
                        if (code == 600) {
                            msg = ResourceUtils.getString(getContext(), "rot3_toast_text_delete_failed");
                        }
                        onError(code, msg);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    // A reply that isn't JSON, or lacks an int code or a string msg, is reported
                    // as 601 through the same onError path.
                    onError(601, ResourceUtils.getString(getContext(), "rot3_toast_text_delete_failed"));
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                Logger.error(LOG_TAG, "deleteAccount onError. code=" + code + ", msg=" + msg);
                Toast.makeText(getOwnerActivity(), "[" + code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only instanceKey and the encrypted device id are sent. Each reply path ends by clearing the
     * animation: showCaptcha on success, and onError for both non-200 codes and parse failures.
     */
    private void requestCheckCode() {
        if (refreshCodeImageView.getAnimation() != null) {
            return;
        }
        Logger.logInfo(LOG_TAG, "getCheckCode start.");
        startRefreshAnimation();
        Map<String, String> param = new HashMap<>();
        param.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        param.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        String content = new Gson().toJson(param);
        RequestHelper.postJson(ApiUrlConfig.imageCodeUrl, content, new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String data) {
                Logger.logInfo(LOG_TAG, "getCheckCode onComplete.");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        String verifySessionId = json.getString("verifySessionId");
                        String imageCode = json.getString("imageCode");
                        showCaptcha(verifySessionId, imageCode);
                    } else {
                        // A non-200 code shows a localized message, and the server's msg is not
                        // used.
                        onError(code, ResourceUtils.getString(getContext(), "rot3_toast_text_get_verify_code_failed"));
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    // Parse failures, including a missing data object or fields, are reported as
                    // 601.
                    onError(601, ResourceUtils.getString(getContext(), "rot3_toast_text_verify_code_resp_error"));
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Clearing the animation first lets a later tap on the refresh icon retry.
                refreshCodeImageView.clearAnimation();
                Logger.error(LOG_TAG, "getCheckCode onError. code=" + code + ", msg=" + msg);
                Toast.makeText(getOwnerActivity(), "[" + code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the tips panel, shows the form and starts the first captcha fetch without a further
     * tap.
     */
    private void showDeleteForm() {
        tipsLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
        requestCheckCode();
    }
}
