package com.nortafen.login.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.login.ui.ROT3LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * Holds the current context weakly and one lazily created loading dialog that every show and
 * dismiss call shares.
 */
public class BaseSdkImpl {
    public WeakReference<Context> activityRef; // 防止内存泄漏
    private ROT3LoadingDialog loadingDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());


    public void showLoadingFromResource(String srcText) {
        String loadingMessage = ResourceUtils.getString(getActivityRef(), srcText);
        showLoading(loadingMessage);
    }

    public void showLoading(String message) {
        // A pending delayed dismiss is dropped, so it cannot close this showing.
        handler.removeCallbacksAndMessages(null);
        // The dialog is built again when setActivityRef has switched to another activity; otherwise
        // later calls only change its message.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != getActivityRef()) {
            loadingDialog = new ROT3LoadingDialog(getActivityRef(), message);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void dismissLoading() {
        try {
            // isShowing is checked at call time, but dismiss runs 500 ms later on the main thread.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // 延迟关闭加载框
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, 500);
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    public void setActivityRef(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private Context getAppContext() {
        Context activity = getActivityRef();
        return activity == null ? null : activity.getApplicationContext();
    }

    public Context getActivityRef() {
        if (activityRef == null) {
            return null;
        }

        return activityRef.get();
    }


    /**
     * 打开 webView 页面
     *
     * @param url：页面地址
     */
    protected void openWebPage(String url) {
        openWebActivity(url, "", -1, -1);
    }

    /**
     * 打开一个 webview
     */
    public void openWebActivity(String httpUrl, String pageName, int mode, int requestCode) {
        try {
            if (TextUtils.isEmpty(httpUrl)) {
                Logger.debug("ROT3SDKBaseImpl", "openWebViewPage, url is empty.");
                return;
            }

            // The class is loaded by name; if it is absent, or no context is held, the call only
            // logs and opens nothing.
            Class<?> webActivityClass = Class.forName("com.nortafen.ui.ROT3WebActivity");
            Intent intent = new Intent(getActivityRef(), webActivityClass);
            intent.putExtra("url", httpUrl);
            if (!TextUtils.isEmpty(pageName)) {
                intent.putExtra("name", pageName);
            }
            // Modes 1 and 2 start for a result with requestCode and need the held
            // context to be an Activity. Any other mode, including the -1 from openWebPage, uses
            // plain startActivity.
            if (mode == 1 || mode == 2) {
                ((Activity) getActivityRef()).startActivityForResult(intent, requestCode);
            } else {
                getActivityRef().startActivity(intent);
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
    }
}
