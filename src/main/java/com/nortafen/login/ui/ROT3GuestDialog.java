/*
 * Shows a guest-mode notice whose text and ignore-button background depend on type: 21 gives the
 * guest login tips and 22 the guest payment tips. Each button closes the dialog first and then
 * reports one outcome to the optional LoginResultCallback: confirm calls onSuccess, close calls
 * onFailure and ignore calls onCancel. For type 22, confirm also sends a message with what 7
 * through the base dialog, and ignore stores a preference that disables the payment tips.
 */
package com.nortafen.login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.login.callback.LoginResultCallback;

public class ROT3GuestDialog extends ROT3BaseDialog {
    /**
     * Fixed at construction. Values other than 21 and 22 leave the content text and ignore-button
     * background as the layout defines them.
     */
    private final int type;
    private TextView contentText;
    private Button confirmButton;
    private Button ignoreButton;
    /**
     * May stay null; every handler checks it before calling, so a dialog with no callback still
     * closes normally.
     */
    private LoginResultCallback callback;

    public ROT3GuestDialog(Context context, Handler msgHandler, Bundle bundle, int type) {
        super(context, 2, msgHandler, bundle);
        this.type = type;
    }

    /**
     * Dismisses before notifying, so the callback runs with the dialog already closing.
     */
    private void onConfirm() {
        dismiss();
        if (callback != null) {
            callback.onSuccess();
        }
        if (type == 22) {
            sendPaymentMessage();
        }
    }

    private void onClose() {
        dismiss();
        if (callback != null) {
            callback.onFailure();
        }
    }

    private void sendPaymentMessage() {
        Message message = new Message();
        message.what = 7;
        sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_guest"));
        initViews();
    }

    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // closeButton belongs to the base dialog and may be null, so it is checked before
                // its id is compared; the same guard applies when binding it below.
                if (closeButton != null && id == closeButton.getId()) {
                    onClose();
                } else if (id == ignoreButton.getId()) {
                    onIgnore();

                } else if (id == confirmButton.getId()) {
                    onConfirm();
                }
            }
        };
        ignoreButton.setOnClickListener(listener);
        confirmButton.setOnClickListener(listener);

        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initViews() {
        contentText = findViewByName("rot3_guest_content");
        ignoreButton = findViewByName("rot3_guest_tv_ignore");
        confirmButton = findViewByName("rot3_guest_tv_confirm");

        bindClickListeners();

        // Only the two known types change content; the drawables are looked up by name as mipmap
        // resources.
        if (type == 21) {
            contentText.setText(ResourceUtils.getString(getContext(), "rot3_text_guest_login_tips"));
            ignoreButton.setBackground(getContext().getDrawable(ResourceUtils.getMipmapResId(getContext(), "rot3_btn_cancel")));
        } else if (type == 22) {
            contentText.setText(ResourceUtils.getString(getContext(), "rot3_text_guest_pay_tips"));
            ignoreButton.setBackground(getContext().getDrawable(ResourceUtils.getMipmapResId(getContext(), "rot3_btn_guest_tip_never")));
        }
    }

    private void onIgnore() {
        if (type == 22) {
            // Only type 22 stores this flag; ignoring the type 21 notice saves nothing here, and
            // the login dialog's own callback handles that case.
            PrefsUtils.put("guest_pay_tips_disabled", true);
        }
        dismiss();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Must be set before a button is pressed for the outcome to be delivered.
     */
    public void setCallback(LoginResultCallback callback) {
        this.callback = callback;
    }
}
