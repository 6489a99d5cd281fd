/*
 * Static bridge between Unity and the ROT3 SDK. Most of its public entry points post a Runnable to
 * UnityPlayer.currentActivity's UI thread, and that Runnable calls the ROT3SDK singleton. Results
 * come back through the global listener set by RegisterListener. Each handled callback becomes a
 * JSON object: Constants.MethodKey names the request and Constants.ResultKey is 1 or 0.
 * SendJsonToUnity delivers it to the OnSDKMessage receiver. A successful login also keeps the user
 * id and token in the static fields uId and uToken.
 */
package com.selmenix.sdklibrary;

import android.os.Bundle;

import com.nortafen.ROT3SDK;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.entity.ROT3IapRequest;
import com.nortafen.entity.ROT3RoleInfo;
import com.nortafen.listener.IROT3GlobalListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge
{
    /**
     * Written together with uToken whenever a LOGIN_SUCCESS payload parses, so they hold the most
     * recent successful login.
     */
    private static String uId;
    private  static String uToken;
    /**
     * Holds the Bundle that MainActivity.onCreate received, which Android passes as null on a
     * fresh start.
     */
    private static Bundle savedInstanceState;

    /**
     * Besides storing the bundle, this registers the SDK global listener that produces every
     * message this class sends to Unity.
     */
    public static void InitBundle(Bundle savedInstanceState){
        SdkBridge.savedInstanceState = savedInstanceState;
        RegisterListener();
    }

    //发送JSON数据到Unity
    public static void SendJsonToUnity(JSONObject json)
    {
        // Unity receives the full JSON, tokens and signatures included; only the log line is cut
        // down to the method name.
        String data = json.toString();
        //只记录方法名，避免令牌和签名写入日志
        DiyLog.Log("SendJsonToUnity " + json.optString(Constants.MethodKey));
        // Invokes OnSDKMessage on the Unity object named by Constants.MsgResiverName, with the
        // JSON text as its single string argument.
        UnityPlayer.UnitySendMessage(Constants.MsgResiverName, "OnSDKMessage", data);
    }

    private static void SendExceptionToUnity(String methodName, String errorMsg)
    {
        // Builds "methodName|error" text and passes it to DiyLog.ELog only. It does not call
        // UnitySendMessage, so Unity gets no message for these failures.
        String result = "方法调用抛出：    " + methodName + "|" + errorMsg;
        DiyLog.ELog(result);
    }

    //Unity调Android原生方法。初始化SDK
    public static void Init()
    {
        // Runs on the UI thread; the outcome is reported as an Init message from ROT3InitCallback,
        // not returned here.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiyLog.Log("Do Init");
                ROT3SDK.getInstance().init(UnityPlayer.currentActivity, false);
            }
        });
    }

    //SDK登录
    public static void Login()
    {
        //在UI线程执行sdk
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiyLog.Log("Do SDK Login");
                // The login result is delivered to ROT3LoginCallback, which turns it into a Login
                // message for Unity.
                ROT3SDK.getInstance().login();
            }
        });
    }

    public static void Logout()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiyLog.Log("Do Logout");
                // The outcome comes back through ROT3LogoutCallback, where both a normal logout
                // and a kick-out report success.
                ROT3SDK.getInstance().logout();
            }
        });
    }

    /**
     * eventID is final so the anonymous Runnable can capture it.
     */
    public static void TrackEvent(final String eventID)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiyLog.Log("TrackEvent eventID " + eventID);
                ROT3SDK.getInstance().adjustTrackEvent(eventID);
            }
        });
    }

    public static void TrackEventWithToken(final String eventID)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiyLog.Log("TrackEventWithToken token " + eventID);
                // Same flow as TrackEvent, but the value goes to adjustTrackEventWithToken and is
                // logged under the label token.
                ROT3SDK.getInstance().adjustTrackEventWithToken(eventID);
            }
        });
    }

    //内购
    public static void Pay(final String inValue)
    {
        // Parses the JSON text inValue on the UI thread and copies fifteen fields into a
        // ROT3IapRequest before calling inAppPay.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                //支付参数含令牌和签名，不写入日志
                DiyLog.Log("Do Pay");

                // Each getString or getInt throws JSONException when its key is absent, so one
                // missing field aborts before inAppPay and no partial request reaches the SDK.
                try {
                    JSONObject jsonObject = new JSONObject(inValue);

                    ROT3IapRequest iapRequest = new ROT3IapRequest();
                    iapRequest.setInstanceKey(jsonObject.getString("instanceKey"));
                    iapRequest.setUid(jsonObject.getString("uid"));
                    iapRequest.setToken(jsonObject.getString("token"));
                    iapRequest.setProductId(jsonObject.getString("productId"));
                    iapRequest.setProductName(jsonObject.getString("productName"));
                    iapRequest.setRoleId(jsonObject.getString("roleId"));
                    iapRequest.setRoleName(jsonObject.getString("roleName"));
                    // Read with getInt, so a value such as 12 becomes the string "12". A
                    // non-numeric value throws.
                    iapRequest.setServerId(String.valueOf(jsonObject.getInt("serverId")));
                    iapRequest.setServerName(jsonObject.getString("serverName"));
                    iapRequest.setAmount(jsonObject.getString("amount"));
                    // Several JSON keys differ from their setters: amountType feeds setCurrency,
                    // cpOrderId feeds setGameOrderId, extraParam feeds setExtra and url feeds
                    // setNotifyUrl.
                    iapRequest.setCurrency(jsonObject.getString("amountType"));
                    iapRequest.setGameOrderId(jsonObject.getString("cpOrderId"));
                    iapRequest.setExtra(jsonObject.getString("extraParam"));
                    iapRequest.setNotifyUrl(jsonObject.getString("url"));
                    iapRequest.setSign(jsonObject.getString("sign"));

                    ROT3SDK.getInstance().inAppPay(iapRequest);
                } catch (JSONException e) {
                    // 发生异常，记录错误
                    e.printStackTrace();
                    // On a parse failure the error is only logged. No Pay message is sent, so the
                    // Unity side gets no result for this request.
                    SendExceptionToUnity("Pay", e.toString());
                }
            }
        });
    }

    //游戏数据上报
    public static void GameData(final String inValue)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DiyLog.Log("Do Upload GameData");

                try {
                    // All seven keys read here (submitType, roleId, roleName, roleLevel, vipLevel,
                    // serverId, serverName) are required; any missing one skips reportRoleInfo.
                    JSONObject jsonObject = new JSONObject(inValue);
                    final int submitType = jsonObject.getInt("submitType");

                    ROT3RoleInfo roleInfo = new ROT3RoleInfo();
                    roleInfo.setRoleId(jsonObject.getString("roleId"));
                    roleInfo.setRoleName(jsonObject.getString("roleName"));
                    // Levels and server id are read as ints and passed on as strings, e.g.
                    // roleLevel 30 becomes "30".
                    roleInfo.setRoleLevel(String.valueOf(jsonObject.getInt("roleLevel")));
                    roleInfo.setVipLevel(String.valueOf(jsonObject.getInt("vipLevel")));
                    roleInfo.setServerId(String.valueOf(jsonObject.getInt("serverId")));
                    roleInfo.setServerName(jsonObject.getString("serverName"));

                    ROT3RoleInfo.InfoType type = ROT3RoleInfo.InfoType.CREATE;  //默认是游戏内创建
                    // Maps submitType 1 to CREATE, 2 to ENTER and 3 to UPGRADE. Any other value,
                    // e.g. 0 or 4, matches no case and keeps the CREATE default.
                    switch (submitType)
                    {
                        case 1:
                            type = ROT3RoleInfo.InfoType.CREATE;
                            break;
                        case 2:
                            type = ROT3RoleInfo.InfoType.ENTER;
                            break;
                        case 3:
                            type = ROT3RoleInfo.InfoType.UPGRADE;
                            break;
                    }

                    roleInfo.setType(type);

                    // 上报游戏数据
                    ROT3SDK.getInstance().reportRoleInfo(roleInfo);
                }
                catch (JSONException e) {
                    // 发生异常，记录错误
                    e.printStackTrace();
                    // As in Pay, a parse error is only logged and no role data is reported.
                    SendExceptionToUnity("GameData", e.toString());
                }

            }
        });
    }

    public static String GetSecretCode() {
        // Not posted to the UI thread: it runs on the caller's thread and returns the SDK's value
        // directly.
        return ROT3SDK.getInstance().getPlayerSecretCode();
    }

    public static String GetGameChannelId(){
        return "";
    }

    //退出游戏
    public static void ExitGame()
    {
        // Posted to the UI thread like the other requests; none of the listener callbacks in this
        // class reports its outcome to Unity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DiyLog.Log("Do ExitGame");
                ROT3SDK.getInstance().exitGame();
            }
        });
    }

    public static  void SwitchAccount() {

        DiyLog.Log("Switch Account");
    }

    public static void ShowFloat() {



    }

    public static void HideFloat() {


    }

    public static void SetRegionInfo(int i)
    {

    }

    public static void ShowUserCenter()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Opens the SDK user center on the UI thread; nothing is sent back to Unity.
                ROT3SDK.getInstance().openUserCenter();
            }
        });
    }

    public static void ShowContact(String inValue)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ROT3SDK.getInstance().openUserCenter();
            }
        });
    }

    public static void OpenReview()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks the SDK to start its in-app market review and rating flow; nothing is
                // reported back.
                ROT3SDK.getInstance().reviewAndRatingInAppMarket();
            }
        });
    }

    public static void RegisterListener()
    {
        // Registration is itself posted to the UI thread, so the listener is in place only once
        // this Runnable has run. Each call creates a new anonymous listener object.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each handler switches on the SDK code. Codes without a case are either dropped
                // or only logged, so Unity hears nothing for them.
                ROT3SDK.getInstance().setGlobalListener(new IROT3GlobalListener() {
                    @Override
                    public void ROT3InitCallback(int code, String msg)
                    {
                        JSONObject json = new JSONObject();
                        // Only INIT_SUCCESS and INIT_FAIL produce a message, both with method
                        // Init, ResultKey 1 or 0, and msg as content. Other codes fall out of the
                        // switch with no log and no message.
                        switch (code)
                        {
                            case ROT3CallbackCode.INIT_SUCCESS:
                                try {
                                    json.put(Constants.MethodKey, "Init");
                                    json.put(Constants.ResultKey, 1);
                                    json.put(Constants.ContentKey, msg);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // SendJsonToUnity sits outside the try, so the object is sent even
                                // if a put failed and left it incomplete.
                                SendJsonToUnity(json);
                                break;
                            case ROT3CallbackCode.INIT_FAIL:
                                try {
                                    json.put(Constants.MethodKey, "Init");
                                    json.put(Constants.ResultKey, 0);
                                    json.put(Constants.ContentKey, msg);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                DiyLog.Log("Init onFailed errorCode= " + code + ", errorMsg = " + msg);
                                SendJsonToUnity(json);
                                break;
                        }

                    }

                    @Override
                    public void ROT3LoginCallback(int resultCode, String msg, String content) {

                        switch (resultCode) {
                            case ROT3CallbackCode.LOGIN_SUCCESS:
                                try {
                                    // content must be a JSON object holding all eleven keys read
                                    // below. If any is absent, the catch logs the error and Unity
                                    // gets no Login message.
                                    final JSONObject loginJson = new JSONObject(content);

                                    // uid and token are kept in the static fields as well as being
                                    // forwarded in the message.
                                    SdkBridge.uId = loginJson.getString("uid");
                                    String userType = loginJson.getString("userType");
                                    String instanceKey = loginJson.getString("instanceKey");
                                    String displayName = loginJson.getString("displayName");
                                    SdkBridge.uToken = loginJson.getString("token");
                                    int expire = loginJson.getInt("expire");
                                    String avatarUrl = loginJson.getString("avatarUrl");
                                    int firstLogin = loginJson.getInt("firstLogin");
                                    int preRegister = loginJson.getInt("preRegister");
                                    String sessionId = loginJson.getString("sessionId");
                                    String sign = loginJson.getString("sign");

                                    final JSONObject json = new JSONObject();
                                    json.put(Constants.MethodKey, "Login");  //告诉Unity这个回调是哪个请求
                                    json.put(Constants.ResultKey, 1);        //登录成功

                                    // Success details are nested under ContentKey. displayName
                                    // fills both userName and nickName, and channelId is fixed at
                                    // 0.
                                    JSONObject content_json = new JSONObject();
                                    content_json.put("userName", displayName);
                                    content_json.put("userId", SdkBridge.uId);
                                    content_json.put("accessToken", SdkBridge.uToken);
                                    // resultCode here always equals LOGIN_SUCCESS.
                                    content_json.put("code", resultCode);
                                    content_json.put("msg", msg);
                                    content_json.put("channelId", 0);
                                    content_json.put("nickName", displayName);
                                    content_json.put("channelName", "");
                                    content_json.put("userType", userType);
                                    content_json.put("instanceKey", instanceKey);
                                    content_json.put("expire", expire);
                                    content_json.put("avatarUrl", avatarUrl);
                                    content_json.put("firstLogin", firstLogin);
                                    content_json.put("preRegister", preRegister);
                                    content_json.put("sessionId", sessionId);
                                    content_json.put("sign", sign);

                                    json.put(Constants.ContentKey, content_json);

                                    SendJsonToUnity(json);
                                } catch (JSONException e) {
                                    SendExceptionToUnity("Login", e.toString());
                                }
                                break;
                            // Cancel, failure and timeout share one reply: ResultKey 0, the
                            // numeric code under errorCode and msg under ExceptionKey, with no
                            // ContentKey entry.
                            case ROT3CallbackCode.LOGIN_CANCEL:
                            case ROT3CallbackCode.LOGIN_FAIL:
                            case ROT3CallbackCode.LOGIN_TIMEOUT:
                                DiyLog.Log("onLoginFailed, errorCode = " + resultCode + ", errorMsg = " + msg);
                                try {
                                    final JSONObject fail_json = new JSONObject();
                                    fail_json.put(Constants.MethodKey, "Login");  //告诉Unity这个回调是哪个请求
                                    fail_json.put(Constants.ResultKey, 0);        //登录失败
                                    fail_json.put("errorCode", resultCode);
                                    fail_json.put(Constants.ExceptionKey, msg);   //登录失败原因

                                    SendJsonToUnity(fail_json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SendExceptionToUnity("Login", e.toString());
                                }
                                break;
                            default:
                                DiyLog.Log("onLoginFailed, not default type. errorCode = " + resultCode + ", errorMsg = " + msg);
                                break;
                        }
                    }

                    @Override
                    public void ROT3PayCallback(int code, String msg, String content) {

                        switch (code) {
                            case ROT3CallbackCode.PAY_SUCCESS: {
                                try {
                                    // All ten fields are required; sandbox and ts must be
                                    // integers. Any missing or non-integer field skips the success
                                    // message and only logs the error.
                                    final JSONObject payment = new JSONObject(content);

                                    String orderType = payment.getString("orderType");
                                    String orderId = payment.getString("orderId");
                                    String instanceKey = payment.getString("instanceKey");
                                    int sandbox = payment.getInt("sandbox");
                                    String productId = payment.getString("productId");
                                    String realPrice = payment.getString("realPrice");
                                    String realCurrency = payment.getString("realCurrency");
                                    int ts = payment.getInt("ts");
                                    String gameOrderId = payment.getString("gameOrderId");
                                    String sign = payment.getString("sign");

                                    DiyLog.Log("pay success , msg = " + msg);
                                    final JSONObject json = new JSONObject();

                                    // Unlike Login, the success fields are copied to the top level
                                    // of the message, not nested under ContentKey.
                                    json.put(Constants.MethodKey, "Pay");  //告诉Unity这个回调是哪个请求
                                    json.put(Constants.ResultKey, 1);        //支付成功
                                    json.put("orderType", orderType);
                                    json.put("orderId", orderId);
                                    json.put("instanceKey", instanceKey);
                                    json.put("sandbox", sandbox);
                                    json.put("productId", productId);
                                    json.put("realPrice", realPrice);
                                    json.put("realCurrency", realCurrency);
                                    json.put("ts", ts);
                                    json.put("gameOrderId", gameOrderId);
                                    json.put("sign", sign);

                                    SendJsonToUnity(json);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SendExceptionToUnity("Pay", e.toString());
                                }
                            }
                            break;
                            case ROT3CallbackCode.PAY_FAIL:
                                // PAY_FAIL has no break, so after logging this line it falls into
                                // the PAY_CANCEL block. Failure and cancel therefore log twice and
                                // once respectively, and both send the same message shape.
                                DiyLog.Log("pay failed, error code = " + code + ", errorMsg = " + msg);
                            case ROT3CallbackCode.PAY_CANCEL: {
                                DiyLog.Log("pay cancel, error code = " + code + ", errorMsg = " + msg);
                                final JSONObject json = new JSONObject();
                                try {
                                    json.put(Constants.MethodKey, "Pay");  //告诉Unity这个回调是哪个请求
                                    json.put(Constants.ResultKey, 0);        //支付取消 或 失败
                                    // Here ExceptionKey carries the numeric code and ContentKey
                                    // the message text. This is the reverse of the Login failure
                                    // reply, which puts msg under ExceptionKey.
                                    json.put(Constants.ExceptionKey, code);
                                    json.put(Constants.ContentKey, msg);   //支付失败原因

                                    SendJsonToUnity(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SendExceptionToUnity("Pay", e.toString());
                                }
                            }
                            break;
                            default:
                                DiyLog.Log("pay failed, not default type. errorCode = " + code + ", errorMsg = " + msg);
                        }

                    }

                    @Override
                    public void ROT3LogoutCallback(int code, String msg) {
                        // One object is created before the switch and filled by whichever case
                        // runs. Neither reply carries msg or a ContentKey entry.
                        final JSONObject json = new JSONObject();
                        switch (code) {
                            // A normal logout and a kick-out both send ResultKey 1, so Unity
                            // cannot tell them apart from this message; msg only goes to the log.
                            case ROT3CallbackCode.LOGOUT_SUCCESS:
                            case ROT3CallbackCode.LOGOUT_KICKOUT:
                                DiyLog.Log("onLogoutSuccess" + msg);
                                try {
                                    json.put(Constants.MethodKey, "Logout");
                                    json.put(Constants.ResultKey, 1);
                                    SendJsonToUnity(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SendExceptionToUnity("Logout", e.toString());
                                }
                                break;
                            case ROT3CallbackCode.LOGOUT_FAIL:
                                DiyLog.Log("onLogoutFailed" + msg);
                                try {
                                    json.put(Constants.MethodKey, "Logout");
                                    json.put(Constants.ResultKey, 0);
                                    SendJsonToUnity(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    SendExceptionToUnity("Logout", e.toString());
                                }
                                break;
                            default:
                                DiyLog.Log("not default type , onLogoutFailed " + msg);
                                break;
                        }
                    }
                });
            }
        });
    }
}
