/*
 * Checks the login rules at their edges: base-URL failover during init, how request failures map
 * to error codes, and a refused saved token. It also covers dialogs tied to the newest activity,
 * each third-party provider's cancel and success paths, and what the user and config helpers keep
 * in preferences. Some tests start a second local server on another port to produce replies the
 * main server field never sends. The numeric codes asserted are the ones the SDK passes to
 * callbacks and Unity.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.login.ui.ROT3LoadingDialog;
import com.nortafen.login.utils.JsToAndroidUtil;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.SdkConfigHelper;
import com.nortafen.login.utils.UserHelper;
import com.nortafen.ui.ROT3WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rot3server.SdkServer;

/** Init failover, request error paths, refresh, the login providers, user and config storage rules. */
public class LoginRulesTest extends SdkHarness {

    /**
     * Collects callback outcomes in arrival order, recording success as 200, so one list
     * comparison checks a whole run of requests.
     */
    private static final class Recorder implements HttpCallbacks.HttpCallback {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onComplete(String data) {
            codes.add(200);
        }

        @Override
        public void onError(int code, String msg) {
            codes.add(code);
        }
    }

    @Test
    public void initMovesToTheNextBaseUrlOn600AndFailsWhenNoneIsLeft() throws Exception {
        // Port 1 is expected to refuse the connection, so init fails over to the second base URL
        // and stores index 1 in preferences.
        startActivity();
        ApiUrlConfig.initBaseUrls(activity, "http://127.0.0.1:1,http://127.0.0.1:18765");
        initSdk();
        assertEquals(1, lastUnityMessage("Init").getInt(Constants.ResultKey));
        assertEquals(1, PrefsUtils.getInt("sdk_request_url_index", 0));

        ApiUrlConfig.initBaseUrls(activity, "http://127.0.0.1:1");
        // Init is called again directly; the wait targets count 2 because the first init already
        // left one Init message.
        SdkBridge.Init();
        waitFor(() -> unityMessages("Init").size() == 2);
        // With only the failing URL configured, no base URL is left to try, and init reports
        // result 0 with content INIT_FAILED.
        assertEquals(0, lastUnityMessage("Init").getInt(Constants.ResultKey));
        assertEquals("INIT_FAILED", lastUnityMessage("Init").getString(Constants.ContentKey));
    }

    @Test
    public void refusedConfigFailsInitWithoutRetry() throws Exception {
        // The extra server answers with a different instance key, so the reply is a refusal rather
        // than a connection failure.
        SdkServer other = SdkServer.start(18766, "another-instance");
        try {
            startActivity();
            ApiUrlConfig.initBaseUrls(activity, "http://127.0.0.1:18766,http://127.0.0.1:18765");
            initSdk();
            // A refusal fails init without moving on, even though the second URL would work:
            // result 0, index still 0, not initialized.
            assertEquals(0, lastUnityMessage("Init").getInt(Constants.ResultKey));
            assertEquals(0, PrefsUtils.getInt("sdk_request_url_index", 0));
            assertFalse(com.nortafen.login.main.LoginSdkImpl.getInstance().isInitialized());
        } finally {
            // Stopping the extra server in finally frees port 18766 even when an assert above
            // fails.
            other.stop();
        }
    }

    @Test
    public void requestErrorPaths() throws Exception {
        initSdk();
        // Port 0 lets the system choose a free port; this server always returns plain JSON with no
        // encoding.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            byte[] reply = "{\"code\":200,\"msg\":\"not encoded\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        plain.start();
        try {
            Recorder recorder = new Recorder();
            RequestHelper.postEncrypted(ApiUrlConfig.roleInfoUrl, null, recorder);
            // A null body fails with 100 and a login with empty fields fails with 1100. Both codes
            // are asserted without waiting, so these failures are reported before any request is
            // sent.
            RequestHelper.loginWithAccount("google", "someone", "", "", recorder);
            assertEquals(List.of(100, 1100), recorder.codes);
            // The plain server's reply cannot be decoded, which gives 601; the role request with a
            // made-up token reaches the main server and comes back as 401.
            RequestHelper.postEncrypted("http://127.0.0.1:" + plain.getAddress().getPort() + "/", "{}", recorder);
            waitFor(() -> recorder.codes.size() == 3);
            RequestHelper.postEncrypted(ApiUrlConfig.roleInfoUrl, "{\"instanceKey\":\"rot3-demo-instance\",\"uid\":\"1\",\"token\":\"x\"}", recorder);
            waitFor(() -> recorder.codes.size() == 4);
            assertEquals(List.of(100, 1100, 601, 401), recorder.codes);
        } finally {
            plain.stop(0);
        }
    }

    @Test
    public void refusedTokenDropsTheSavedUserAndShowsLogin() throws Exception {
        initSdk();
        // The saved user carries the token "stale". Login tries it, the server refuses it, and the
        // user is cleared before the login dialog opens.
        PrefsUtils.put("user_info", "{\"uid\":\"10001\",\"token\":\"stale\",\"userType\":\"guest\"}");
        SdkBridge.Login();
        waitFor(() -> isShowing("rot3_login_btn_guest"));
        assertFalse(UserHelper.isLoggedIn());
    }

    @Test
    public void anotherActivityGetsItsOwnLoadingAndUserCenterDialogs() throws Exception {
        initSdk();
        loginAsGuest();
        SdkBridge.Login();
        // afterWelcome is passed the number of Login messages already seen, here 1 from the first
        // guest login.
        afterWelcome(1);
        SdkBridge.ShowUserCenter();
        click("rot3_btn_close");

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity is created before the first is destroyed. Init then runs again so
        // the SDK takes up the new activity.
        controller.pause().stop().destroy();
        SdkBridge.Init();
        waitFor(() -> unityMessages("Init").size() == 2);
        SdkBridge.Login();
        Dialog loading = null;
        // All shown dialogs are scanned and the last loading dialog is kept, because earlier ones
        // belong to the destroyed activity.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            loading = dialog instanceof ROT3LoadingDialog ? dialog : loading;
        }
        assertSame(second, loading.getOwnerActivity());
        afterWelcome(2);
        SdkBridge.ShowUserCenter();
        assertSame(second, topDialog().getOwnerActivity());
    }

    @Test
    public void loginBeforeInitOnlyWarnsAndNoUserTypesReports1100() throws Exception {
        startActivity();
        SdkBridge.Login();
        // Before init, Login opens nothing and only logs a warning.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(topDialog());
        assertTrue(logged("ROT3SDK", "sdk need init."));

        // With the user types cleared on the server, login after init shows a toast and logs error
        // 1100. Even after 500 ms no dialog appears.
        server().setUserTypes();
        initSdk();
        SdkBridge.Login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Login is not configured", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("SdkBridge", "errorCode = 1100"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(topDialog());
    }

    @Test
    public void googleCancelShowsItsStatusCode() throws Exception {
        initSdk();
        SdkBridge.Login();
        waitFor(() -> isShowing("rot3_login_btn_google"));
        click("rot3_login_btn_google");
        // The Google button starts an intent-sender request with code 1001. Cancelling it shows a
        // toast prefixed with the status code in brackets, and the login dialog stays up for a
        // retry.
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[16]"));
        assertTrue(isShowing("rot3_login_btn_google"));
    }

    @Test
    public void facebookCancelThenLogin() throws Exception {
        initSdk();
        SdkBridge.Login();
        waitFor(() -> isShowing("rot3_login_btn_facebook"));
        click("rot3_login_btn_facebook");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, started.requestCode);
        activity.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());

        click("rot3_login_btn_facebook");
        // A success result carries user_id and access_token extras; afterWelcome(0) is used
        // because this test has sent no Login message yet.
        activity.onActivityResult(64206, Activity.RESULT_OK, new Intent()
                .putExtra("user_id", "fb-42").putExtra("access_token", "fb-token"));
        assertEquals("facebook", afterWelcome(0).getJSONObject(Constants.ContentKey).getString("userType"));
    }

    @Test
    public void appleLoginGoesThroughTheWebPageAndItsScript() throws Exception {
        initSdk();
        // Pending started activities are cleared so the peek after the click sees only the page it
        // opens.
        shadowOf(activity).clearNextStartedActivities();
        SdkBridge.Login();
        waitFor(() -> isShowing("rot3_login_btn_apple"));
        click("rot3_login_btn_apple");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18765/pages/apple-login", page.getStringExtra("url"));
        ROT3WebActivity web = Robolectric.buildActivity(ROT3WebActivity.class, page).setup().get();
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18765/pages/apple-login", shadowOf(webView).getLastLoadedUrl());
        // The web activity loads the same URL and registers the JsToAndroidUtil singleton as the
        // ROT3Native script interface.
        assertSame(JsToAndroidUtil.getInstance(), shadowOf(webView).getJavascriptInterface("ROT3Native"));

        // Calling appleLoginReturn directly stands in for the page script: it finishes the web
        // activity and completes login as apple.
        JsToAndroidUtil.getInstance().appleLoginReturn(new JSONObject().put("state", "apple-7").put("code", "c-1").toString());
        assertTrue(web.isFinishing());
        assertEquals("apple", afterWelcome(0).getJSONObject(Constants.ContentKey).getString("userType"));
    }

    @Test
    public void userStorageRules() throws Exception {
        startActivity();
        // With nothing saved, isGuest is true.
        assertTrue(UserHelper.isGuest());
        // saveUserInfoJson returns true even for text that is not JSON. isLoggedIn then reports
        // true while getUserInfo is null, so the two checks can disagree.
        assertTrue(UserHelper.saveUserInfoJson("not json"));
        assertTrue(UserHelper.isLoggedIn());
        assertNull(UserHelper.getUserInfo());

        UserHelper.saveUserInfoJson("{\"uid\":\"7\",\"userType\":\"google\",\"isBound\":1}");
        // The bind flag stays 1 after a later save with isBound 0, so one bound save is enough to
        // keep it.
        UserHelper.saveUserInfoJson("{\"uid\":\"7\",\"userType\":\"google\",\"isBound\":0}");
        assertEquals(1, PrefsUtils.getInt("user_is_bind_type", 0));
        assertFalse(UserHelper.isGuest());
        UserHelper.clearUserInfo();
        assertFalse(UserHelper.isLoggedIn());
        // clearUserInfo logs the user out but keeps the last login type in preferences.
        assertEquals("google", PrefsUtils.getString("user_login_type", ""));
    }

    @Test
    public void configStorageRules() throws Exception {
        startActivity();
        SdkConfigHelper.saveConfig("{\"appId\":\"a\",\"reviewStatus\":true,\"sdkDeviceId\":\"dev-1\",\"instanceHash\":\"h1\","
                + "\"instanceConf\":{\"userTypes\":[\"guest\"]}}");
        // While reviewStatus is true, the device id can be read back but is not written to its
        // preferences key.
        assertTrue(SdkConfigHelper.isReviewStatus());
        assertEquals("dev-1", SdkConfigHelper.getSdkDeviceId());
        assertEquals("", PrefsUtils.getString("sdk_config_sdk_device_id", ""));

        SdkConfigHelper.saveConfig("{\"appId\":\"a\",\"reviewStatus\":false,\"sdkDeviceId\":\"dev-2\",\"instanceHash\":\"h1\","
                + "\"instanceConf\":{\"userTypes\":[\"google\"]}}");
        // The same instanceHash h1 keeps the stored instance conf, so userTypes is still guest
        // even though the device id was saved this time. The change to h2 below is what replaces
        // the conf.
        assertEquals(List.of("guest"), SdkConfigHelper.loadConfig().getInstanceConf().getUserTypes());
        assertEquals("dev-2", PrefsUtils.getString("sdk_config_sdk_device_id", ""));
        SdkConfigHelper.saveConfig("{\"appId\":\"a\",\"reviewStatus\":false,\"sdkDeviceId\":\"dev-2\",\"instanceHash\":\"h2\","
                + "\"instanceConf\":{\"userTypes\":[\"google\"]}}");
        assertEquals(List.of("google"), SdkConfigHelper.loadConfig().getInstanceConf().getUserTypes());
    }
}
