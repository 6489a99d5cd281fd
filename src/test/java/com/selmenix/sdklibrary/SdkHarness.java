/*
 * Boots MainActivity against one SdkServer, drives the SDK through SdkBridge, and reads results
 * from the Unity log tag, Robolectric's shown dialogs and the server's records. Asynchronous work
 * advances only when waitFor, click or afterWelcome idle the main looper, so any check that
 * depends on a reply must go through them. The login helpers need startActivity or initSdk to have
 * run first, since they use the activity field.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.nortafen.core.utils.Logger;
import com.nortafen.login.ui.ROT3LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import rot3server.SdkServer;

/**
 * Shared set-up for the tests: the server stand-in on the manifest's port, MainActivity built by
 * Robolectric (App.onCreate runs first), what Unity received, waiting for replies, and the reset
 * of the SDK's static singletons after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkHarness {
    /**
     * Never set back to null, so later tests reuse the same running server and the accounts it
     * holds.
     */
    protected static SdkServer server;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Synchronized so two callers cannot both see null and start two servers on the one port.
     */
    protected static synchronized SdkServer server() throws IOException {
        if (server == null) {
            server = SdkServer.start(SdkServer.DEFAULT_PORT, SdkServer.DEFAULT_INSTANCE_KEY);
        }
        return server;
    }

    protected MainActivity startActivity() throws IOException {
        // The server comes first so it is already listening before the activity's setup runs.
        server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Init through SdkBridge and waits until Unity gets its Init reply. */
    protected void initSdk() throws Exception {
        if (activity == null) {
            startActivity();
        }
        SdkBridge.Init();
        // The Init reply reaches Unity asynchronously, so the log is polled rather than read right
        // after the call.
        waitFor(() -> !unityMessages("Init").isEmpty());
    }

    /** Every JSON message Unity received for that method, oldest first. */
    protected static List<JSONObject> unityMessages(String method) {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // A Unity line must split into three '|' fields, like a|OnSDKMessage|{...}; the limit
            // of 3 keeps any '|' inside the JSON in the last field.
            String[] parts = item.msg.split("\\|", 3);
            if (parts.length == 3 && parts[1].equals("OnSDKMessage")) {
                try {
                    JSONObject json = new JSONObject(parts[2]);
                    if (method.equals(json.optString(Constants.MethodKey))) {
                        messages.add(json);
                    }
                } catch (JSONException e) {
                    // A malformed payload fails the test instead of being skipped.
                    throw new AssertionError(e);
                }
            }
        }
        return messages;
    }

    protected static JSONObject lastUnityMessage(String method) {
        List<JSONObject> messages = unityMessages(method);
        // Null when Unity got nothing for the method, so a caller must have waited before
        // dereferencing the result.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Lets the main looper and the server's replies run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock; a condition that is already true skips the assertion,
        // so it can never time out.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs what is queued on the paused main looper, and the sleep lets other threads
            // post their results before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs what the fulfilling step posted, so the UI is settled when the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest dialog still showing, the loading dialog left aside. */
    protected static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && !(dialog instanceof ROT3LoadingDialog)) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits for the welcome bar, lets its 3 s pass, and returns the Login message Unity then gets. */
    protected static JSONObject afterWelcome(int loginsBefore) {
        waitFor(() -> isShowing("rot3_welcome_tv_account"));
        // idleFor advances the looper clock by 3 s, so the bar's delayed end runs without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Comparing with the count taken before the login keeps a previous Login message from
        // being returned.
        waitFor(() -> unityMessages("Login").size() > loginsBefore);
        return lastUnityMessage("Login");
    }

    /** Logs in through the login dialog's Google button and the sign-in screen's result. */
    protected JSONObject loginWithGoogle(String account) throws Exception {
        int before = unityMessages("Login").size();
        SdkBridge.Login();
        waitFor(() -> isShowing("rot3_login_btn_google"));
        click("rot3_login_btn_google");
        // The sign-in result goes straight to the activity under request code 1001; account dave
        // gives account_id=dave and id_token=token-of-dave.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent()
                .putExtra("account_id", account).putExtra("id_token", "token-of-" + account));
        return afterWelcome(before);
    }

    /** Logs in as a guest; the guest tip is confirmed the first time. */
    protected JSONObject loginAsGuest() throws Exception {
        int before = unityMessages("Login").size();
        SdkBridge.Login();
        waitFor(() -> isShowing("rot3_login_btn_guest"));
        click("rot3_login_btn_guest");
        // Checked once, right after the click, so a tip that appears later stays unconfirmed.
        if (isShowing("rot3_guest_tv_confirm")) {
            click("rot3_guest_tv_confirm");
        }
        return afterWelcome(before);
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static boolean logged(String tag, String part) {
        for (String message : logs(tag)) {
            if (message.contains(part)) {
                return true;
            }
        }
        return false;
    }

    protected static boolean isShowing(String layoutViewName) {
        Dialog dialog = topDialog();
        return dialog != null && dialog.isShowing() && view(dialog, layoutViewName) != null;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String idName) {
        // Ids are resolved by name in the com.selmenix.sdklibrary package; the cast is unchecked,
        // so a wrong view type fails only where the caller uses it.
        int id = dialog.getContext().getResources().getIdentifier(idName, "id", "com.selmenix.sdklibrary");
        return (T) dialog.findViewById(id);
    }

    protected static void click(String idName) {
        View view = view(topDialog(), idName);
        assertTrue(idName + " is not shown", view != null && view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetSingletons() throws Exception {
        // Each static is nulled so the next test rebuilds it; a renamed class or field throws here
        // and fails the teardown.
        reset("com.nortafen.ROT3SDK", "instance");
        reset("com.nortafen.login.main.LoginSdkImpl", "INSTANCE");
        reset("com.nortafen.pay.main.PaySdkImpl", "instance");
        reset("com.nortafen.pay.thirdparty.GoogleBillingHelper", "instance");
        reset("com.nortafen.login.thirdparty.GoogleLogin", "instance");
        reset("com.nortafen.login.thirdparty.FacebookModule", "instance");
        reset("com.nortafen.login.thirdparty.AdjustHelper", "config");
        reset("com.nortafen.login.utils.UserHelper", "userInfo");
        reset("com.nortafen.login.utils.UserHelper", "roleInfo");
        reset("com.nortafen.login.utils.SdkConfigHelper", "config");
        reset("com.nortafen.login.utils.SdkConfigHelper", "cachedDeviceId");
        reset("com.nortafen.login.utils.JsToAndroidUtil", "instance");
        reset("com.nortafen.core.utils.PrefsUtils", "prefs");
        reset("com.nortafen.core.http.HttpCallbacks", "instance");
        reset("com.facebook.login.LoginManager", "instance");
        // The version-tap test turns debug logging on, and the null purchase makes billing flows
        // end unpaid again.
        Logger.setDebugEnabled(false);
        BillingClient.setTestPurchase(null, null);
        if (server != null) {
            // The shared server outlives the test, so all three user types are made acceptable
            // again.
            server.setUserTypes("google", "facebook", "guest");
        }
    }

    private static void reset(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
