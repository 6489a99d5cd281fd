/*
 * Wraps the SDK's HTTP calls. Request methods build a JSON body from the instance key, device ID
 * and cached user, and postEncrypted encodes it with Keytool, URL-encodes it, posts it, then
 * decodes the reply and passes it on only when its code field is 200. loginWithAccount and logout
 * parse the decoded reply a second time, and a successful login saves the user through UserHelper.
 * postJson skips encoding and checks entirely. Failures end in the caller's onError: the server's
 * own code, 601 when reply handling throws, or 100 when the request cannot be built or sent.
 */
package com.nortafen.login.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.http.HttpCallbacks.HttpCallback;
import com.nortafen.core.utils.Logger;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.secret.Keytool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestHelper - 网络请求封装辅助类
 *
 */
public class RequestHelper {

    private final static String TAG = "RequestHelper";

    /**
     * Apple 账号操作请求
     *
     * @param userType 账号类型
     * @param action   操作类型，为 "2" 时附带当前用户的 uid 和 token
     */
    public static void requestAppleAction(String userType, String action, final HttpCallback callback) {
        // Any other userType does nothing and the callback is never called; userType and action
        // must be non-null or equals throws.
        if (userType.equals("apple")) {
            String url = ApiUrlConfig.appleLoginUrl;

            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());

            String uid = "";
            String token = "";
            // Only action "2" sends the cached uid and token; any other action, or no cached user,
            // sends both as empty strings.
            if (action.equals("2")) {
                if (UserHelper.getUserInfo() != null) {
                    uid = UserHelper.getUserInfo().getUid();
                    token = UserHelper.getUserInfo().getToken();
                }
            }

            bodyMap.put("uid", uid);
            bodyMap.put("token", token);
            bodyMap.put("action", action);

            String body = new Gson().toJson(bodyMap);
            postEncrypted(url, body, callback);
        }
    }

    /**
     * Needs LoginSdkImpl to supply the Activity reference that Keytool uses for both encoding and
     * decoding; callers receive the decoded JSON string, never the raw reply.
     */
    public static void postEncrypted(String url, String body, final HttpCallback callback) {
        try {
            String encryptBody = Keytool.encode(LoginSdkImpl.getInstance().getActivityRef(), body);
            encryptBody = URLEncoder.encode(encryptBody, "utf-8");
            HttpCallbacks.getInstance().post(url, encryptBody, new HttpCallback() {
                @Override
                public void onComplete(String data) {
                    try {
                        String decodeData = Keytool.decode(LoginSdkImpl.getInstance().getActivityRef(), data);
                        JSONObject jsonObject = new JSONObject(decodeData);
                        // getInt and getString throw if code or msg is missing, which the catch
                        // below reports as 601.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code == 200) {
                            if (callback != null) {
                                callback.onComplete(decodeData);
                            }
                        } else {
                            // Calls this wrapper's own onError, which forwards to the caller, so a
                            // non-200 code reaches the caller with the server's msg.
                            onError(code, msg);
                        }
                    } catch (Exception e) {
                        Logger.printException(e);
                        onError(601, e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions raised before or during the post call arrive here as code 100;
            // anything after the reply comes back is handled in onComplete.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(100, "request error");
            }
        }
    }

    /**
     * 普通 JSON 请求：原样发送 body，响应体原样交给 callback，由调用方解析 code 和 msg。
     */
    public static void postJson(String url, String body, final HttpCallback callback) {
        HttpCallbacks.getInstance().post(url, body, callback);
    }

    /**
     * 登录/注册
     *
     * @param userType 账号类型
     * @param id       google和facebook有 google和facebook登录id
     * @param token    google和facebook有 google和facebook登录token
     * @param extra    附加数据
     */
    public static void loginWithAccount(String userType, String id, String token, String extra, final HttpCallback callback) {
        // Only google and facebook require both id and token; on failure the caller gets
        // PARAMS_ERROR and no request is sent. Other types pass through with whatever id and token
        // they were given.
        if ((userType.equals("google") || userType.equals("facebook")) && (TextUtils.isEmpty(id) || TextUtils.isEmpty(token))) {
            Logger.warn(TAG, "id or token is empty!");
            if (callback != null) {
                callback.onError(ROT3CallbackCode.PARAMS_ERROR, "id or token is empty!");
            }
            return;
        }

        String url = ApiUrlConfig.userLoginUrl;

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        bodyMap.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        bodyMap.put("userType", userType);
        bodyMap.put("username", id);
        // The token is Keytool-encoded on its own, and then the whole body is encoded again in
        // postEncrypted.
        bodyMap.put("passport", Keytool.encode(LoginSdkImpl.getInstance().getActivityRef(), token));
        bodyMap.put("extra", extra);
        String body = new Gson().toJson(bodyMap);

        postEncrypted(url, body, new HttpCallback() {
            @Override
            public void onComplete(String data) {
                try {
                    // data is the reply already decoded and checked for code 200 by postEncrypted;
                    // this parse repeats the check and reaches the data field.
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 200) {
                        // 保存用户信息
                        UserHelper.saveUserInfoJson(jsonObject.getString("data"));
                        if (callback != null) {
                            callback.onComplete(data);
                        }
                    } else {
                        onError(code, msg);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    onError(601, e.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /**
     * 退出登录
     */
    public static void logout(final HttpCallback callback) {
        // Sends the cached user's session, uid and token, or empty strings if none; it does not
        // clear UserHelper's stored user, so that is left to the caller.
        String url = ApiUrlConfig.userLogoutUrl;

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        bodyMap.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        bodyMap.put("sessionId", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getSessionId());
        bodyMap.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
        bodyMap.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
        String body = new Gson().toJson(bodyMap);

        postEncrypted(url, body, new HttpCallback() {
            @Override
            public void onComplete(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // code =200表示请求成功
                    if (code == 200) {
                        if (callback != null) {
                            callback.onComplete(data);
                        }
                    } else {
                        onError(code, msg);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    onError(601, e.getMessage());
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

}
