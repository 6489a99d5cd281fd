/*
 * Checks how SdkBridge turns global-listener callbacks into Unity messages, and what it sends when
 * the input is bad. Most tests take the listener that MainActivity registers and call its
 * callbacks directly, then read the Unity messages and SdkBridge logs through SdkHarness helpers.
 * The last two go through init and a Google login and then call SdkBridge directly.
 */
package com.selmenix.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nortafen.ROT3SDK;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.listener.IROT3GlobalListener;
import com.nortafen.login.utils.UserHelper;

import org.json.JSONObject;
import org.junit.Test;

/** How SdkBridge turns SDK results into Unity messages, and what it does with bad input. */
public class BridgeRulesTest extends SdkHarness {

    private IROT3GlobalListener listener() throws Exception {
        // The activity is started first, because the listener read next is the one registered
        // while it starts.
        startActivity();
        return ROT3SDK.getInstance().getGlobalListener();
    }

    @Test
    public void callbackCodeTexts() {
        assertEquals("SUCCESS", ROT3CallbackCode.getStatusCodeString(200));
        assertEquals("INIT_FAILED", ROT3CallbackCode.getStatusCodeString(201));
        assertEquals("PAY_CANCEL", ROT3CallbackCode.getStatusCodeString(1300));
        assertEquals("USER_NEED_LOGIN", ROT3CallbackCode.getStatusCodeString(1101));
        // Codes without a name get a formatted fallback text: 3001 gives "unknown status code:
        // 3001".
        assertEquals("unknown status code: 3001", ROT3CallbackCode.getStatusCodeString(3001));
    }

    @Test
    public void initCodesOtherThan200And201SendNothing() throws Exception {
        IROT3GlobalListener listener = listener();
        listener.ROT3InitCallback(201, "INIT_FAILED");
        assertEquals(0, lastUnityMessage("Init").getInt(Constants.ResultKey));
        // 201 sent a message with Result 0, but 600 adds none, so the Init count stays at 1.
        listener.ROT3InitCallback(600, "net");
        assertEquals(1, unityMessages("Init").size());
    }

    @Test
    public void loginFailuresAndBrokenUserContent() throws Exception {
        IROT3GlobalListener listener = listener();
        listener.ROT3LoginCallback(1200, "LOGIN_CANCEL", null);
        JSONObject cancel = lastUnityMessage("Login");
        assertEquals(0, cancel.getInt(Constants.ResultKey));
        // On cancel the code goes under "errorCode" and the text under the Exception key.
        assertEquals(1200, cancel.getInt("errorCode"));
        assertEquals("LOGIN_CANCEL", cancel.getString(Constants.ExceptionKey));

        listener.ROT3LoginCallback(1100, "PARAMS_ERROR", null);
        listener.ROT3LoginCallback(200, "SUCCESS", "{\"uid\":\"1\",\"token\":\"t\"}");
        // Neither later call adds a message: 1100 is only logged with its code, and this success
        // content makes the bridge log an exception for Login instead of sending.
        assertEquals(1, unityMessages("Login").size());
        assertTrue(logged("SdkBridge", "errorCode = 1100"));
        assertTrue(logged("SdkBridge", "方法调用抛出：    Login|"));
    }

    @Test
    public void payResultsFailureFallsThroughToTheCancelMessage() throws Exception {
        IROT3GlobalListener listener = listener();
        listener.ROT3PayCallback(1301, "PAY_FAIL", null);
        JSONObject fail = lastUnityMessage("Pay");
        assertEquals(0, fail.getInt(Constants.ResultKey));
        // For a pay failure the keys are the other way round from Login: the code goes under
        // Exception and the text under Content.
        assertEquals(1301, fail.getInt(Constants.ExceptionKey));
        assertEquals("PAY_FAIL", fail.getString(Constants.ContentKey));

        listener.ROT3PayCallback(200, "SUCCESS", "{\"orderId\":\"o1\"}");
        // This success content, holding only orderId, is logged as an exception and sends nothing,
        // so the failure message stays the only one.
        assertEquals(1, unityMessages("Pay").size());
        assertTrue(logged("SdkBridge", "方法调用抛出：    Pay|"));
    }

    @Test
    public void logoutKickoutCountsAsSuccessAnd1401AsFailure() throws Exception {
        IROT3GlobalListener listener = listener();
        listener.ROT3LogoutCallback(1400, "LOGOUT_KICKOUT");
        assertEquals(1, lastUnityMessage("Logout").getInt(Constants.ResultKey));
        listener.ROT3LogoutCallback(1401, "LOGOUT_FAIL");
        assertEquals(0, lastUnityMessage("Logout").getInt(Constants.ResultKey));
    }

    @Test
    public void payWithAMissingFieldSendsNothing() throws Exception {
        initSdk();
        loginWithGoogle("erin");
        JSONObject json = new JSONObject(PayJobsTest.payJson("gift_daily_099"));
        // With cpOrderId removed, parsing in the bridge must fail with a JSONException.
        json.remove("cpOrderId");
        SdkBridge.Pay(json.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling, sleeping in real time, then idling again lets any background work post its
        // callbacks before asserting that no Pay message was sent.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastUnityMessage("Pay"));
        assertTrue(logged("SdkBridge", "方法调用抛出：    Pay|org.json.JSONException"));
    }

    @Test
    public void gameDataSubmitTypesAndMissingSubmitType() throws Exception {
        initSdk();
        loginWithGoogle("frank");
        SdkBridge.GameData(PayJobsTest.roleJson(2, 5));
        // First argument 2 gives stored type 1, 3 gives 2, and 7 gives 0.
        assertEquals(1, UserHelper.getRoleInfo().getType());
        SdkBridge.GameData(PayJobsTest.roleJson(3, 5));
        assertEquals(2, UserHelper.getRoleInfo().getType());
        SdkBridge.GameData(PayJobsTest.roleJson(7, 5));
        assertEquals(0, UserHelper.getRoleInfo().getType());

        JSONObject noType = new JSONObject(PayJobsTest.roleJson(1, 5));
        noType.remove("submitType");
        noType.put("roleId", "other");
        SdkBridge.GameData(noType.toString());
        // With submitType missing the bridge logs an exception and stores nothing, so the role
        // from the previous call remains and roleId is not "other".
        assertFalse("other".equals(UserHelper.getRoleInfo().getRoleId()));
        assertTrue(logged("SdkBridge", "方法调用抛出：    GameData|"));
    }
}
