/*
 * Bridge object whose @JavascriptInterface methods are called by page script in a WebView to hand
 * back Apple login, snowball login or web recharge results. Each method forwards non-empty data to
 * the registered JsCallback and then closes the hosting Activity; empty or null data reports a
 * failure code and leaves the Activity open. setActivity and setJsCallback have to be called on
 * the shared instance before the page calls back, otherwise results are dropped and nothing is
 * closed.
 */
package com.nortafen.login.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.nortafen.core.utils.Logger;
import com.nortafen.entity.ROT3CallbackCode;

/**
 * JsToAndroidUtil - 容器工具类
 *
 */
public class JsToAndroidUtil {

    private static final String TAG = "JsToAndroidUtil";
    private static JsToAndroidUtil instance;
    private Activity mActivity;
    private JsCallback jsCallback;

    /**
     * Creates the instance on first call without locking; later calls return the same object, so
     * the Activity and callback set on it persist until replaced.
     */
    public static JsToAndroidUtil getInstance() {
        if (instance == null) {
            instance = new JsToAndroidUtil();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setJsCallback(JsCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * 关闭webview容器
     */
    private void finish() {
        // Skips the call when no Activity is set or it is already finishing, so a second return
        // does not finish it again.
        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            this.mActivity.finish();
        }
    }

    /**
     * Apple登录回调
     *
     * @param data 返回的数据
     */
    @JavascriptInterface
    public void appleLoginReturn(String data) {
        Logger.debug(TAG, "appleLoginReturn.");
        // TextUtils.isEmpty treats null and "" alike, so both report LOGIN_FAIL and keep the
        // container open.
        if (TextUtils.isEmpty(data)) {
            if (this.jsCallback != null) {
                this.jsCallback.onFail(ROT3CallbackCode.LOGIN_FAIL, "data is empty");
            }
        } else {
            if (this.jsCallback != null) {
                this.jsCallback.onSuccess(data);
            }
            // Runs even when no callback is set, so any non-empty result closes the container.
            finish();
        }
    }

    /**
     * 雪球登录回调
     *
     * @param data 返回的数据
     */
    @JavascriptInterface
    public void snowballLoginReturn(String data) {
        Logger.debug(TAG, "snowballLoginReturn.");
        if (TextUtils.isEmpty(data)) {
            if (this.jsCallback != null) {
                this.jsCallback.onFail(ROT3CallbackCode.LOGIN_FAIL, "return data is empty");
            }
        } else {
            if (this.jsCallback != null) {
                this.jsCallback.onSuccess(data);
            }
            finish();
        }
    }

    /**
     * Web充值回调
     *
     * @param data 返回的数据
     */
    @JavascriptInterface
    public void webRechargeReturn(String data) {
        // Unlike the two login returns, this one writes the payload itself to the debug log.
        Logger.debug(TAG, "webRechargeReturn. data=" + data);
        if (TextUtils.isEmpty(data)) {
            if (this.jsCallback != null) {
                // Recharge failures use PAY_FAIL rather than LOGIN_FAIL, so the callback can tell
                // them apart by code.
                this.jsCallback.onFail(ROT3CallbackCode.PAY_FAIL, "data is empty");
            }
        } else {
            if (this.jsCallback != null) {
                this.jsCallback.onSuccess(data);
            }
            finish();
        }
    }

    /**
     * JsCallback - 容器回调
     */
    public interface JsCallback {

        /**
         * Receives the raw string passed from page script; no parsing happens before it arrives.
         */
        void onSuccess(String data);

        void onFail(int code, String msg);
    }

}
