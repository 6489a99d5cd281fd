/*
 * Full-screen, non-cancelable loading dialog that shows a playing GIF and one line of text.
 * setContentView is overridden so that each inflation stretches the window to match its parent,
 * binds the views, starts the GIF and shows the current message. When no message is set, the
 * localized default loading text is shown. setMessage may be called before or after the views
 * exist.
 */
package com.nortafen.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.core.view.loading.GifView;

/**
 * 加载对话框
 */
public class ROT3LoadingDialog extends Dialog {
    private TextView messageView;
    private GifView gifView;
    private String message;

    /**
     * The context must be an Activity, because the cast throws ClassCastException otherwise; it
     * becomes the owner activity.
     */
    public ROT3LoadingDialog(Context context) {
        super(context, ResourceUtils.getStyleResId(context, "rot3_style_dialog"));
        setOwnerActivity((Activity) context);
    }

    private void initViews() {
        gifView = findViewById(ResourceUtils.getIdResId(getContext(), "rot3_loading_image"));
        messageView = findViewById(ResourceUtils.getIdResId(getContext(), "rot3_loading_text"));
        gifView.play();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_loading_layout"));
        // Neither outside touches nor the back key close this dialog, so the caller must dismiss
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Binding here rather than in onCreate ties the views to whichever layout was just set,
        // and the message is applied right after.
        initViews();
        refreshMessage();
    }

    private void refreshMessage() {
        // Before the layout is set messageView is null; the stored message is then applied once
        // setContentView binds the views.
        if (messageView == null) {
            return;
        }
        // A null or empty message falls back to the localized default text.
        String msg = TextUtils.isEmpty(this.message) ? ResourceUtils.getString(getContext(), "rot3_text_loading") : this.message;
        messageView.setText(msg);
    }

    /**
     * Same setup as the single-argument constructor plus an initial message, shown once the layout
     * is set.
     */
    public ROT3LoadingDialog(Context context, String message) {
        super(context, ResourceUtils.getStyleResId(context, "rot3_style_dialog"));
        setOwnerActivity((Activity) context);
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
        refreshMessage();
    }
}
