/*
 * Provides a full-screen dialog base for login-flow pages, non-cancelable by default. The
 * constructor stores a page id, a Handler and an argument Bundle, and reads the sender's page from
 * "from_page"; sendMessage stamps outgoing messages with this dialog's own page id under the same
 * key. setContentView inflates the layout into rootView, stretches the window, then finds optional
 * back and close buttons by resource name and wires them to dismiss. show, dismiss and
 * showLoadingText post their work to the owner activity's UI thread, so the context passed in must
 * be an Activity. The loading overlay lives inside rootView, so setContentView must run before any
 * loading call.
 */
package com.nortafen.login.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.core.view.loading.GifView;

public class ROT3BaseDialog extends Dialog {
    /**
     * May be null, and sendMessage then drops messages. In hideLoading a null handler raises an
     * exception that its catch block logs.
     */
    Handler handler;
    /**
     * This dialog's own page id, written into every message sent through sendMessage under
     * "from_page".
     */
    int pageId;
    /**
     * The sending page's id, read from the arguments at construction. It stays 0 when args is null
     * or lacks the key, because Bundle.getInt defaults to 0.
     */
    int fromPage;
    
    Bundle arguments;

    // view
    private ViewGroup rootView;
    
    /**
     * Filled by initViews after setContentView. The null checks below cover layouts that lack
     * either button.
     */
    ImageView backButton;
    ImageView closeButton;

    ROT3BaseDialog(Context context, int pageId, Handler handler, Bundle args) {
        // The theme is looked up by name at runtime through ResourceUtils rather than through a
        // generated resource constant.
        super(context, ResourceUtils.getStyleResId(context, "rot3_style_dialog"));
        // Throws ClassCastException if context is not an Activity. The owner activity is needed
        // for runOnUiThread in show, dismiss and showLoadingText.
        setOwnerActivity((Activity) context);

        this.pageId = pageId;
        this.handler = handler;
        this.arguments = args;
        if (args != null) {
            fromPage = args.getInt("from_page");
        }
    }

    @Override
    public void dismiss() {
        // Posting lets callers invoke dismiss from any thread. runOnUiThread runs the Runnable at
        // once when already on the UI thread.
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ROT3BaseDialog.super reaches Dialog.dismiss from inside the anonymous Runnable;
                // a plain dismiss() call here would recurse into this override.
                ROT3BaseDialog.super.dismiss();
            }
        });
    }
    void showProcessing(){
        showLoadingByKey("rot3_text_processing");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps and the back key do not close the dialog. Subclasses may relax this after
        // calling super.onCreate.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    // overrides ==============================================================

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and kept in rootView so the loading overlay can be added to it
        // later. The layout root must be a ViewGroup or this cast throws.
        rootView = (ViewGroup) LayoutInflater
                .from(getContext())
                .inflate(layoutResID, null);
        super.setContentView(rootView);

        Window win = getWindow();
        if (win != null) {
            // Applied after the content is set, so the dialog fills the screen instead of wrapping
            // its content.
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
        // Running initViews here means subclasses can look up views by name right after calling
        // setContentView.
        initViews();
    }

    @Override
    public void show() {
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ROT3BaseDialog.super.show();
            }
        });
    }

    // views ================================================================
    private void bindCloseListeners() {
        // A single listener serves both buttons; it tells them apart by view id.
        DismissClickListener listener = new DismissClickListener();

        if (backButton != null) {
            backButton.setOnClickListener(listener);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }
    private void initViews(){
        backButton = findViewById(ResourceUtils.getIdResId(getContext(),"rot3_btn_back"));
        closeButton = findViewById(ResourceUtils.getIdResId(getContext(),"rot3_btn_close"));
        bindCloseListeners();
    }
    public  <T extends View> T findViewByName(String name){
        // T is unchecked. A wrong T fails with ClassCastException where the caller assigns the
        // result, not here.
        return super.findViewById(ResourceUtils.getIdResId(getContext(),name));
    }

    /**
     * Returns early when there is no overlay or it is already GONE. Otherwise the hide runs 500 ms
     * later on the handler's thread, and a show request arriving before then finds the overlay
     * still visible and returns without change.
     */
    void hideLoading() {
        try {
            final View loadingView = findLoadingView();
            if (loadingView == null || loadingView.getVisibility() == View.GONE) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 500);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    private View findLoadingView() {
        // rootView is set by setContentView; calling this before it throws NullPointerException.
        return rootView.findViewById(ResourceUtils.getIdResId(getContext(), "rot3_loading_view"));
    }

    void showLoadingByKey(final String textKey) {
        // An empty key is ignored; otherwise the key is resolved to a string resource and shown as
        // the overlay text.
        if (TextUtils.isEmpty(textKey)) return;
        showLoadingText(ResourceUtils.getString(getContext(), textKey));
    }

    void sendMessage(Message msg) {
        // The message is sent only when both handler and msg are present. The receiver can read
        // "from_page" to learn which page sent it.
        if (handler != null && msg != null) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("from_page", pageId);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    void showLoadingText(final String text) {
        try {
            getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View loadingView = findLoadingView();
                    // Reuses the overlay already in rootView, or inflates a fresh one the first
                    // time.
                    if (loadingView == null) {
                        loadingView = LayoutInflater.from(getContext()).inflate(
                                ResourceUtils.getLayoutResId(getContext(), "rot3_loading_layout"),
                                null);
                    } else if (loadingView.getVisibility() == View.VISIBLE) {
                        // An overlay that is already showing keeps its current text; the new text
                        // is ignored.
                        return;
                    }
                    GifView loadingImage = loadingView.findViewById(
                            ResourceUtils.getIdResId(getContext(), "rot3_loading_image"));
                    loadingImage.play();
                    TextView loadingText = loadingView.findViewById(
                            ResourceUtils.getIdResId(getContext(), "rot3_loading_text"));

                    // Empty text falls back to the generic processing string.
                    loadingText.setText(TextUtils.isEmpty(text) ? ResourceUtils
                            .getString(getContext(), "rot3_text_processing") : text);
                    loadingView.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                    // A reused overlay is already attached, and adding it a second time would
                    // throw IllegalStateException.
                    if (loadingView.getParent() == null) {
                        rootView.addView(loadingView);
                    }
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    void openUrl(String url) {
        openWebActivity(url, "");
    }

    void openWebActivity(String url, String name) {
        try {
            if (TextUtils.isEmpty(url)) return;
            // The activity class is resolved by name at runtime. If it is absent,
            // ClassNotFoundException is logged and nothing opens.
            Class <?> webActivityClz = Class.forName("com.nortafen.ui.ROT3WebActivity");
            Intent i = new Intent(getContext(), webActivityClz);
            i.putExtra("url", url);
            if (!TextUtils.isEmpty(name)) {
                i.putExtra("name", name);
            }
            getContext().startActivity(i);
        } catch (ClassNotFoundException e) {
            Logger.printException(e);
        }
    }

    // listeners ==============================================================
    private class DismissClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both branches dismiss. The null checks are needed because either button may be
            // missing from the layout.
            int vId = v.getId();
            if (backButton != null && vId == backButton.getId()) {
                dismiss();
            } else if (closeButton != null && vId == closeButton.getId()) {
                dismiss();
            }
        }
    }
}
