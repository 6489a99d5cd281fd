/*
 * Hosts one web page in a full-screen WebView with JavaScript on, optionally exposing the shared
 * JsToAndroidUtil under a caller-chosen name. The page is loaded only after the view is in place.
 */
package com.nortafen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortafen.core.utils.Logger;
import com.nortafen.login.utils.JsToAndroidUtil;

/**
 * WebView 容器：加载 extra "url"；有 extra "name" 时把 JsToAndroidUtil 以该名字注册为 JS 接口，
 * 页面可回调 appleLoginReturn、webRechargeReturn 等方法。
 */
public class ROT3WebActivity extends Activity {
    private static final String TAG = "ROT3WebActivity";

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        Logger.debug(TAG, "open url=" + url + ", name=" + name);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(name)) {
            // JsToAndroidUtil is one shared instance, and setActivity points it at this page, so
            // the page opened most recently replaces any earlier one.
            webView.addJavascriptInterface(JsToAndroidUtil.getInstance(), name);
            JsToAndroidUtil.getInstance().setActivity(this);
        }
        setContentView(webView);
        webView.loadUrl(url);
    }
}
