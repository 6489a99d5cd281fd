/*
 * Checks how each pay route reports its outcome: the Google Play billing path, restoring an
 * unverified purchase at the next login, the web pay page and its script callback, and the tips
 * shown when a guest pays. It also checks the Adjust event names derived from prices and role
 * levels. Every pay call goes through the pay helper, which waits for exactly one new Pay message,
 * so each assert reads the result of the call just made.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.entity.ROT3RoleInfo;
import com.nortafen.login.thirdparty.AdjustHelper;
import com.nortafen.login.utils.JsToAndroidUtil;
import com.nortafen.pay.thirdparty.GoogleBillingHelper;
import com.nortafen.ui.ROT3WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** The pay routes and their result codes, the guest pay tips, and Adjust's event names. */
public class PayRulesTest extends SdkHarness {

    /**
     * Records the current count before paying, so the wait ends on the new message rather than on
     * an older one.
     */
    private JSONObject pay(String productId) throws Exception {
        int before = unityMessages("Pay").size();
        SdkBridge.Pay(PayJobsTest.payJson(productId));
        waitFor(() -> unityMessages("Pay").size() > before);
        return lastUnityMessage("Pay");
    }

    @Test
    public void googlePlayUnpaidCancelsAndATestPurchaseIsVerified() throws Exception {
        initSdk();
        loginWithGoogle("gina");
        // With no test purchase set, the billing flow is launched, the order stays unpaid, and the
        // result is 0 with exception 1300.
        JSONObject unpaid = pay("gems_google_499");
        assertEquals(0, unpaid.getInt(Constants.ResultKey));
        assertEquals(1300, unpaid.getInt(Constants.ExceptionKey));
        assertTrue(logged("PlayBilling", "launchBillingFlow profileId=ROT3"));

        // Once a test purchase is set, the same product verifies and reports orderType "2" with
        // the server order marked paid.
        BillingClient.setTestPurchase("purchase-token-1", null);
        JSONObject paid = pay("gems_google_499");
        assertEquals(1, paid.getInt(Constants.ResultKey));
        assertEquals("2", paid.getString("orderType"));
        assertEquals("paid", server.order(paid.getString("orderId")).get("status"));

        Field connected = GoogleBillingHelper.class.getDeclaredField("connected");
        connected.setAccessible(true);
        // connected is private, so it is set to false by reflection; paying then fails with 1301
        // and "play store disconnect".
        connected.set(GoogleBillingHelper.getInstance(), false);
        JSONObject disconnected = pay("gems_google_499");
        assertEquals(1301, disconnected.getInt(Constants.ExceptionKey));
        assertEquals("play store disconnect", disconnected.getString(Constants.ContentKey));
    }

    @Test
    public void unverifiedPurchaseIsRestoredAfterLoginAndVerifiedOnlyOnce() throws Exception {
        initSdk();
        loginWithGoogle("hank");
        pay("gems_google_499");
        String launched = logs("PlayBilling").stream().filter(m -> m.startsWith("launchBillingFlow")).findFirst().get();
        // The order id runs from just after "profileId=" (10 characters) to the first comma; for
        // "launchBillingFlow profileId=X,rest" this gives X.
        String orderId = launched.substring(launched.indexOf("profileId=") + 10, launched.indexOf(','));
        assertEquals("open", server.order(orderId).get("status"));

        // The purchase is tied to the open order, so logging in again restores it. The result is a
        // second Pay message with that orderId, and the order is now paid.
        BillingClient.setTestPurchase("purchase-token-2", orderId);
        SdkBridge.Logout();
        loginWithGoogle("hank");
        waitFor(() -> unityMessages("Pay").size() == 2);
        assertEquals(1, lastUnityMessage("Pay").getInt(Constants.ResultKey));
        assertEquals(orderId, lastUnityMessage("Pay").getString("orderId"));
        assertEquals("paid", server.order(orderId).get("status"));

        SdkBridge.Logout();
        loginWithGoogle("hank");
        // The third login finds the same purchase already verified and reports 1301 instead of
        // verifying it again.
        waitFor(() -> unityMessages("Pay").size() == 3);
        assertEquals(1301, lastUnityMessage("Pay").getInt(Constants.ExceptionKey));
    }

    @Test
    public void webPayStatusAndClosedPage() throws Exception {
        initSdk();
        loginWithGoogle("ivy");
        shadowOf(activity).clearNextStartedActivities();
        SdkBridge.Pay(PayJobsTest.payJson("gems_web_999"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1006, started.requestCode);
        assertEquals("ROT3Native", started.intent.getStringExtra("name"));
        String orderUrl = started.intent.getStringExtra("url");
        // The order id is everything after "orderId=" (8 characters) in the page URL.
        String orderId = orderUrl.substring(orderUrl.indexOf("orderId=") + 8);
        ROT3WebActivity web = Robolectric.buildActivity(ROT3WebActivity.class, started.intent).setup().get();

        // The status is built from the server's own order map plus code 200, so the callback
        // carries the real order fields.
        JSONObject status = new JSONObject(server.order(orderId)).put("code", 200).put("msg", "paid");
        JsToAndroidUtil.getInstance().webRechargeReturn(status.toString());
        assertTrue(web.isFinishing());
        assertEquals(1, lastUnityMessage("Pay").getInt(Constants.ResultKey));
        assertEquals(orderId, lastUnityMessage("Pay").getString("orderId"));

        // A non-200 code reports 1301 with the message as content. Text that is not JSON reports
        // "callback data error.".
        JsToAndroidUtil.getInstance().webRechargeReturn("{\"code\":500,\"msg\":\"declined\"}");
        assertEquals(1301, lastUnityMessage("Pay").getInt(Constants.ExceptionKey));
        assertEquals("declined", lastUnityMessage("Pay").getString(Constants.ContentKey));
        JsToAndroidUtil.getInstance().webRechargeReturn("not json");
        assertEquals("callback data error.", lastUnityMessage("Pay").getString(Constants.ContentKey));
        int results = unityMessages("Pay").size();
        // A cancel after the page already reported a result adds no Pay message.
        activity.onActivityResult(1006, Activity.RESULT_CANCELED, new Intent());
        assertEquals(results, unityMessages("Pay").size());

        SdkBridge.Pay(PayJobsTest.payJson("gems_web_999"));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(1006, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A fresh web pay that is cancelled before any callback reports 1300.
        activity.onActivityResult(1006, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1300, lastUnityMessage("Pay").getInt(Constants.ExceptionKey));
    }

    @Test
    public void guestPayTipsCloseNeverRemindAndConfirm() throws Exception {
        initSdk();
        loginAsGuest();
        SdkBridge.Pay(PayJobsTest.payJson("gift_daily_099"));
        waitFor(() -> isShowing("rot3_guest_tv_ignore"));
        assertEquals("You are paying as a guest. Bind your account so your purchases are not lost.",
                ((TextView) view(topDialog(), "rot3_guest_content")).getText().toString());
        // Closing the guest tip cancels the pay with 1300.
        click("rot3_btn_close");
        assertEquals(1300, lastUnityMessage("Pay").getInt(Constants.ExceptionKey));

        SdkBridge.Pay(PayJobsTest.payJson("gift_daily_099"));
        waitFor(() -> isShowing("rot3_guest_tv_ignore"));
        // Ignoring the tip lets the pay go on to succeed, and stores the flag that turns the tips
        // off.
        click("rot3_guest_tv_ignore");
        waitFor(() -> unityMessages("Pay").size() == 2);
        assertEquals(1, lastUnityMessage("Pay").getInt(Constants.ResultKey));
        assertTrue(PrefsUtils.getBoolean("guest_pay_tips_disabled", false));

        // The flag is reset so the tip shows again. Confirm opens the bind dialog and sends no Pay
        // result, so the count stays 2.
        PrefsUtils.put("guest_pay_tips_disabled", false);
        SdkBridge.Pay(PayJobsTest.payJson("gift_daily_099"));
        waitFor(() -> isShowing("rot3_guest_tv_confirm"));
        click("rot3_guest_tv_confirm");
        assertTrue(isShowing("rot3_bind_btn_google"));
        assertEquals(2, unityMessages("Pay").size());
    }

    @Test
    public void adjustBundleAndLevelEventNames() throws Exception {
        startActivity();
        // Prices map to bundle names by amount: 9.99 gives bundle_6, 99.99 gives bundle_12, and
        // 5.0 gives no name.
        assertEquals("bundle_6", AdjustHelper.getBundleEventName(9.99));
        assertEquals("bundle_12", AdjustHelper.getBundleEventName(99.99));
        assertNull(AdjustHelper.getBundleEventName(5.0));

        int upgrade = ROT3RoleInfo.InfoType.UPGRADE.ordinal();
        AdjustHelper.reportRoleEvent("u1", upgrade, "5");
        // Upgrade levels are zero-padded to two digits, so level 5 tracks lv05 and level 12 tracks
        // lv12.
        assertTrue(logged("Adjust", "trackEvent token=" + AdjustTokens.of("lv05")));
        AdjustHelper.reportRoleEvent("u1", upgrade, "12");
        assertTrue(logged("Adjust", "trackEvent token=" + AdjustTokens.of("lv12")));
        int before = logs("Adjust").size();
        // An ENTER report and a level that is not a number log nothing, and no event is ever sent
        // with a null token.
        AdjustHelper.reportRoleEvent("u1", ROT3RoleInfo.InfoType.ENTER.ordinal(), "5");
        AdjustHelper.reportRoleEvent("u1", upgrade, "five");
        assertEquals(before, logs("Adjust").size());
        assertFalse(logged("Adjust", "token=null"));
    }
}
