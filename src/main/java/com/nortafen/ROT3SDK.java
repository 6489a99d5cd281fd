/*
 * Gives the game one facade whose calls are handed to the login, pay, event, Adjust and review
 * layers; apart from the global listener it keeps no state. Most calls go to the LoginSdkImpl
 * singleton, so this class adds no logic of its own. The host activity must relay its lifecycle
 * callbacks so the login layer and Adjust see resume and pause. applicationInit needs only a
 * Context, while init needs the Activity and a debug flag.
 */
package com.nortafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nortafen.entity.ROT3IapRequest;
import com.nortafen.entity.ROT3RoleInfo;
import com.nortafen.listener.IROT3GlobalListener;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.thirdparty.AdjustHelper;
import com.nortafen.login.thirdparty.AppReviewHelper;
import com.nortafen.login.utils.EventHelper;
import com.nortafen.pay.main.PaySdkImpl;

/**
 * SDK 对外入口：把游戏的调用转交给登录、支付和事件的实现层。
 */
public class ROT3SDK {
    /**
     * volatile so that a thread which sees a non-null instance under double-checked locking also
     * sees it fully constructed.
     */
    private static volatile ROT3SDK instance;
    /**
     * Null until setGlobalListener is called; the other layers read it back through
     * getGlobalListener.
     */
    private IROT3GlobalListener globalListener;

    public static ROT3SDK getInstance() {
        if (instance == null) {
            synchronized (ROT3SDK.class) {
                // Checked again under the lock so that two threads passing the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new ROT3SDK();
                }
            }
        }
        return instance;
    }

    public void applicationInit(Context context) {
        LoginSdkImpl.getInstance().applicationInit(context);
    }

    public void init(Activity activity, boolean debugMode) {
        LoginSdkImpl.getInstance().init(activity, debugMode);
    }

    public void setGlobalListener(IROT3GlobalListener listener) {
        this.globalListener = listener;
    }

    public IROT3GlobalListener getGlobalListener() {
        return globalListener;
    }

    public void login() {
        LoginSdkImpl.getInstance().login();
    }

    public void logout() {
        LoginSdkImpl.getInstance().logout();
    }

    public void inAppPay(ROT3IapRequest request) {
        PaySdkImpl.getInstance().startPay(request);
    }

    public void reportRoleInfo(ROT3RoleInfo roleInfo) {
        EventHelper.reportRoleInfo(roleInfo);
    }

    public void adjustTrackEvent(String eventName) {
        AdjustHelper.reportWithEventName(eventName, null);
    }

    public void adjustTrackEventWithToken(String eventToken) {
        AdjustHelper.reportWithEventToken(eventToken, null);
    }

    public String getPlayerSecretCode() {
        return LoginSdkImpl.getInstance().getSecretCode();
    }

    public void exitGame() {
        LoginSdkImpl.getInstance().exitGame();
    }

    public boolean openUserCenter() {
        // Passes on the login layer's boolean unchanged; nothing here opens a page.
        return LoginSdkImpl.getInstance().openUserCenterPage();
    }

    public void reviewAndRatingInAppMarket() {
        AppReviewHelper.launchGooglePlayReview();
    }

    // 生命周期 ===============================================================

    public void onCreate() {
        LoginSdkImpl.getInstance().onCreate();
    }

    /**
     * Forwards nothing, but hosts can still relay every lifecycle callback the same way.
     */
    public void onStart() {
    }

    public void onRestart() {
        LoginSdkImpl.getInstance().onRestart();
    }

    public void onResume() {
        LoginSdkImpl.getInstance().onResume();
        AdjustHelper.onResume();
    }

    public void onPause() {
        LoginSdkImpl.getInstance().onPause();
        AdjustHelper.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        LoginSdkImpl.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        LoginSdkImpl.getInstance().onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoginSdkImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both layers, login first, whatever the request code.
        LoginSdkImpl.getInstance().onActivityResult(requestCode, resultCode, data);
        PaySdkImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
