/*
 * Covers the main paying and tracking jobs: an order the server marks paid at once, a role report,
 * and custom Adjust events. Each is checked from the Unity messages, the server's recorded orders
 * and events, and the Adjust log lines. The two static builders are reused by PayRulesTest.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortafen.login.utils.UserHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

/** Pay, role report, custom events. */
public class PayJobsTest extends SdkHarness {

    /**
     * Builds a complete pay request for one product with uid and token left empty. The test below
     * shows the order still carries the logged-in user's uid.
     */
    static String payJson(String productId) throws Exception {
        return new JSONObject()
                .put("instanceKey", "rot3-demo-instance").put("uid", "").put("token", "")
                .put("productId", productId).put("productName", "gems").put("roleId", "r1")
                .put("roleName", "hero").put("serverId", 3).put("serverName", "s3")
                .put("amount", "0.99").put("amountType", "USD").put("cpOrderId", "cp-1")
                .put("extraParam", "x").put("url", "").put("sign", "s").toString();
    }

    /**
     * Builds a role report in which only submitType and roleLevel vary; serverId is a string here,
     * but payJson uses a number.
     */
    static String roleJson(int submitType, int level) throws Exception {
        return new JSONObject().put("submitType", submitType).put("roleId", "r1").put("roleName", "hero")
                .put("roleLevel", level).put("vipLevel", 0).put("serverId", "3").put("serverName", "s3").toString();
    }

    @Test
    public void payCreatesTheOrderAndAPaidAtOnceOrderSucceeds() throws Exception {
        initSdk();
        loginWithGoogle("bob");
        // gift_daily_099 completes without any store flow. It reports orderType 9999, echoes
        // cpOrderId as gameOrderId, and logs Adjust revenue from amount and amountType, 0.99 USD.
        SdkBridge.Pay(payJson("gift_daily_099"));
        waitFor(() -> lastUnityMessage("Pay") != null);
        JSONObject pay = lastUnityMessage("Pay");
        assertEquals(1, pay.getInt(Constants.ResultKey));
        assertEquals("9999", pay.getString("orderType"));
        assertEquals("cp-1", pay.getString("gameOrderId"));
        Map<String, Object> order = server.order(pay.getString("orderId"));
        assertEquals(UserHelper.getUserInfo().getUid(), order.get("uid"));
        assertEquals("paid", order.get("status"));
        assertTrue(logged("Adjust", "revenue=0.99 USD"));
    }

    @Test
    public void roleReportIsKeptSentAndTracked() throws Exception {
        initSdk();
        String uid = loginWithGoogle("carol").getJSONObject(Constants.ContentKey).getString("userId");
        // Events are counted before the report so the new one can be read at index before once the
        // list grows.
        int before = server.events("/sdk/event/role").size();
        SdkBridge.GameData(roleJson(1, 1));
        waitFor(() -> server.events("/sdk/event/role").size() > before);
        Map<String, Object> report = server.events("/sdk/event/role").get(before);
        assertEquals(uid, report.get("uid"));
        assertEquals("hero", report.get("roleName"));
        // A report with submitType 1 reaches the server with type "0". The role is also kept in
        // UserHelper and tracked as create_role in Adjust.
        assertEquals("0", report.get("type"));
        assertEquals("r1", UserHelper.getRoleInfo().getRoleId());
        assertTrue(logged("Adjust", "trackEvent token=" + AdjustTokens.of("create_role")));
    }

    @Test
    public void customEventsGoToAdjustByNameOrToken() throws Exception {
        initSdk();
        // TrackEvent maps a name to its token through AdjustTokens, while TrackEventWithToken
        // passes its argument straight through as the token.
        SdkBridge.TrackEvent("login_done");
        SdkBridge.TrackEventWithToken("tok123");
        assertTrue(logged("Adjust", "trackEvent token=" + AdjustTokens.of("login_done")));
        assertTrue(logged("Adjust", "trackEvent token=tok123"));
    }
}
