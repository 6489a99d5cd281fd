/*
 * Drives the SDK's login-side jobs end to end through the SdkBridge entry points and the shared
 * test activity. Each test then checks the results four ways: messages sent to Unity, dialogs on
 * screen, log lines, and the account state held by the server field. Each test builds on a
 * required order: startActivity or initSdk first, then a logged-in user before switch or logout is
 * tried. Network replies and dialog changes arrive asynchronously, so any step that depends on
 * them waits with waitFor or advances the main looper instead of asserting at once.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nortafen.ROT3SDK;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.utils.SdkConfigHelper;
import com.nortafen.login.utils.UserHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** Start, lifecycle, init, login (new and saved user), switch account, logout. */
public class LoginJobsTest extends SdkHarness {

    @Test
    public void appStartReadsTheManifestPrefsAndAdjustConfig() throws Exception {
        // Only the activity is started, with no init call, so every value asserted below is
        // already set by app start.
        startActivity();
        assertEquals("rot3-demo-instance", LoginSdkImpl.getInstance().getInstanceKey());
        assertEquals("http://127.0.0.1:18765/sdk/instance/config", ApiUrlConfig.instanceConfigUrl);
        assertEquals("http://127.0.0.1:18765/sdk/order/create", ApiUrlConfig.generateOrderUrl);
        // A put followed by getInt shows preferences are usable right after start; a lost write
        // would return the default 0 instead of 7.
        PrefsUtils.put("probe", 7);
        assertEquals(7, PrefsUtils.getInt("probe", 0));
        assertTrue(logged("Adjust", "onCreate appToken=standin0app0"));
    }

    @Test
    public void activityRegistersTheListenerRoutesResultsAndAsksForNotifications() throws Exception {
        initSdk();
        assertNotNull(ROT3SDK.getInstance().getGlobalListener());
        // paused is private, so it is read by reflection; the asserts show pause moves it to 1 and
        // resume brings it back to 0.
        Field paused = LoginSdkImpl.class.getDeclaredField("paused");
        paused.setAccessible(true);
        controller.pause();
        assertEquals(1, paused.getInt(LoginSdkImpl.getInstance()));
        controller.resume();
        assertEquals(0, paused.getInt(LoginSdkImpl.getInstance()));

        // Each request code reaches a different handler: 1001 goes to Google sign-in and 64206 to
        // Facebook. A cancelled 1006 is reported on the Pay channel with exception code 1300. Null
        // data shows that routing does not depend on an intent being present.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertTrue(logged("GoogleSignIn", "getSignInCredentialFromIntent"));
        activity.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertTrue(logged("Facebook", "onActivityResult requestCode=64206"));
        activity.onActivityResult(1006, Activity.RESULT_CANCELED, null);
        assertEquals(1300, lastUnityMessage("Pay").getInt(Constants.ExceptionKey));

        // Init asks for POST_NOTIFICATIONS with request code 251007. The result is fed back with
        // grant value 0, which is PackageManager.PERMISSION_GRANTED, after debug logging is turned
        // on so the handled request can be seen in the log.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(251007, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        com.nortafen.core.utils.Logger.setDebugEnabled(true);
        activity.onRequestPermissionsResult(251007, request.requestedPermissions, new int[]{0});
        assertTrue(logged("ROT3SDK", "requestCode=251007"));
    }

    @Test
    public void initFetchesAndSavesTheConfig() throws Exception {
        initSdk();
        // A successful init is reported with result 1. It also leaves a non-empty device id and a
        // saved config whose instance conf lists three user types.
        JSONObject init = lastUnityMessage("Init");
        assertEquals(1, init.getInt(Constants.ResultKey));
        assertTrue(LoginSdkImpl.getInstance().isInitialized());
        assertFalse(SdkConfigHelper.getSdkDeviceId().isEmpty());
        assertEquals(3, SdkConfigHelper.getConfig().getInstanceConf().getUserTypes().size());
    }

    @Test
    public void newGuestLogsInThroughTipAndWelcome() throws Exception {
        initSdk();
        SdkBridge.Login();
        // The login dialog opens asynchronously after Login, so the test waits before checking
        // that the Google, Facebook and Apple buttons sit next to the guest one.
        waitFor(() -> isShowing("rot3_login_btn_guest"));
        assertEquals(View.VISIBLE, view(topDialog(), "rot3_login_btn_google").getVisibility());
        assertEquals(View.VISIBLE, view(topDialog(), "rot3_login_btn_facebook").getVisibility());
        assertEquals(View.VISIBLE, view(topDialog(), "rot3_login_btn_apple").getVisibility());
        click("rot3_login_btn_guest");
        assertTrue(isShowing("rot3_guest_tv_confirm"));
        click("rot3_guest_tv_confirm");
        waitFor(() -> isShowing("rot3_welcome_tv_account"));
        TextView account = view(topDialog(), "rot3_welcome_tv_account");
        assertTrue(account.getText().toString().startsWith("Welcome back, guest_"));
        // While the welcome dialog is up, no Login message has been sent yet; the result is held
        // back until the dialog's delay passes.
        assertTrue(unityMessages("Login").isEmpty());
        // Advancing the main looper clock by 3 seconds lets the delayed step run, after which the
        // Login result appears. It carries firstLogin 1 and the same token the server stored for
        // that userId.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor(() -> !unityMessages("Login").isEmpty());
        JSONObject content = lastUnityMessage("Login").getJSONObject(Constants.ContentKey);
        assertEquals(1, lastUnityMessage("Login").getInt(Constants.ResultKey));
        assertEquals("guest", content.getString("userType"));
        assertEquals(1, content.getInt("firstLogin"));
        assertEquals(server.account(content.getString("userId")).get("token"), content.getString("accessToken"));
    }

    @Test
    public void savedUserIsRefreshedAndWelcomed() throws Exception {
        initSdk();
        // The first guest login creates and saves the user; the second Login then goes straight to
        // welcome, with no dialog clicks, and reports the same userId with firstLogin 0.
        String uid = loginAsGuest().getJSONObject(Constants.ContentKey).getString("userId");
        JSONObject again = loginAsGuestAgain();
        assertEquals(1, again.getInt(Constants.ResultKey));
        assertEquals(uid, again.getJSONObject(Constants.ContentKey).getString("userId"));
        assertEquals(0, again.getJSONObject(Constants.ContentKey).getInt("firstLogin"));
    }

    /**
     * Records how many Login messages exist before calling Login, so afterWelcome can wait for the
     * one that follows. No buttons are clicked, so this only works when a saved user makes Login
     * skip the login dialog.
     */
    private JSONObject loginAsGuestAgain() {
        int before = unityMessages("Login").size();
        SdkBridge.Login();
        return afterWelcome(before);
    }

    @Test
    public void switchAccountInWelcomeLogsOutAndShowsLogin() throws Exception {
        initSdk();
        loginAsGuest();
        String uid = UserHelper.getUserInfo().getUid();
        SdkBridge.Login();
        waitFor(() -> isShowing("rot3_welcome_ll_switch"));
        int logins = unityMessages("Login").size();
        // Switch clears the saved user at once, since the null check runs straight after the
        // click. The login dialog then returns and the server drops the old token in the
        // background, hence the waits.
        click("rot3_welcome_ll_switch");
        assertNull(UserHelper.getUserInfo());
        waitFor(() -> isShowing("rot3_login_btn_guest"));
        waitFor(() -> !server.account(uid).containsKey("token"));
        // Even 3 seconds later, the abandoned welcome sends no Login message, so the count stays
        // where it was before switch.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(logins, unityMessages("Login").size());

        click("rot3_login_btn_guest");
        waitFor(() -> isShowing("rot3_welcome_ll_switch"));
        // Logout runs while the welcome dialog is still showing, so the following switch click
        // must still reach the login dialog with the user already gone.
        SdkBridge.Logout();
        click("rot3_welcome_ll_switch");
        waitFor(() -> isShowing("rot3_login_btn_guest"));
    }

    @Test
    public void logoutTellsUnityEndsTheTokenSignsOutAndClearsTheUser() throws Exception {
        initSdk();
        String uid = loginWithGoogle("alice").getJSONObject(Constants.ContentKey).getString("userId");
        SdkBridge.Logout();
        // idle runs the tasks posted to the main looper so that the Logout message is in place
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, lastUnityMessage("Logout").getInt(Constants.ResultKey));
        assertTrue(logged("GoogleSignIn", "signOut"));
        assertNull(UserHelper.getUserInfo());
        waitFor(() -> !server.account(uid).containsKey("token"));

        // A second Logout with no user sends no new Logout message (the count stays 1) and only
        // logs USER_NEED_LOGIN.
        SdkBridge.Logout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, unityMessages("Logout").size());
        assertTrue(logged("SdkBridge", "onLogoutFailed USER_NEED_LOGIN"));
    }
}
