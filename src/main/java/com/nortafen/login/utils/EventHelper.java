/*
 * Builds JSON report bodies from the SDK instance key, the encrypted SDK device ID and the cached
 * user's uid, token or session, and posts them through sendRequest, which hands each one to
 * RequestHelper.postEncrypted for encryption and the code-200 check. Each report method catches
 * every exception and its callbacks only log, so callers never learn whether a report got through.
 * Role reporting also stores the role in UserHelper and forwards uid, type and level to
 * AdjustHelper. When no user is cached, user fields are sent as empty strings instead of failing.
 */
package com.nortafen.login.utils;

import com.google.gson.Gson;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks.HttpCallback;
import com.nortafen.core.utils.Logger;
import com.nortafen.entity.ROT3RoleInfo;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.thirdparty.AdjustHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * EventHelper - 事件上报辅助类
 *
 */
public class EventHelper {

    private static final String TAG = "EventHelper";

    /**
     * 心跳上报
     */
    @Deprecated
    public static void reportHeartbeat() {
        try {
            Logger.debug(TAG, "reportEventHeartbeat start.");
            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
            bodyMap.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
            // UserHelper.getUserInfo may load and parse the stored user from preferences on its
            // first call; a null result sends an empty session ID.
            bodyMap.put("sessionId", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getSessionId());
            String body = new Gson().toJson(bodyMap);

            // The callback only logs, because postEncrypted has already turned non-200 codes and
            // decode or parse failures into onError.
            sendRequest(ApiUrlConfig.heartbeatUrl, body, new HttpCallback() {
                @Override
                public void onComplete(String data) {
                    Logger.debug(TAG, "reportEventHeartbeat onComplete.");
                }

                @Override
                public void onError(int code, String msg) {
                    Logger.error(TAG, "reportEventHeartbeat onError. code=" + code + ", msg=" + msg);
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or encoding the body, so a heartbeat never
            // throws to its caller.
            Logger.printException(e);
        }
    }

    /**
     * 上报角色信息
     */
    public static void reportRoleInfo(ROT3RoleInfo roleInfo) {
        try {
            Logger.debug(TAG, "reportEventRoleInfo start.");
            // The role is cached before the body is built, so UserHelper.getRoleInfo returns it
            // even if the request later fails; a null roleInfo is stored and then throws at
            // getRoleId below, ending in the catch.
            UserHelper.setRoleInfo(roleInfo);
            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
            bodyMap.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
            bodyMap.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
            bodyMap.put("roleId", roleInfo.getRoleId());
            bodyMap.put("roleName", roleInfo.getRoleName());
            bodyMap.put("roleLevel", roleInfo.getRoleLevel());
            bodyMap.put("vipLevel", roleInfo.getVipLevel());
            bodyMap.put("serverId", roleInfo.getServerId());
            bodyMap.put("serverName", roleInfo.getServerName());
            // The type is turned into its string form so that every value in the map is a String
            // for Gson.
            bodyMap.put("type", String.valueOf(roleInfo.getType()));
            String body = new Gson().toJson(bodyMap);

            sendRequest(ApiUrlConfig.roleInfoUrl, body, new HttpCallback() {
                @Override
                public void onComplete(String data) {
                    Logger.debug(TAG, "reportEventRoleInfo onComplete.");
                }

                @Override
                public void onError(int code, String msg) {
                    Logger.error(TAG, "reportEventRoleInfo onError. code=" + code + ", msg=" + msg);
                }
            });

            bodyMap.remove("instanceKey");
            bodyMap.remove("token");
            // The Adjust report is issued from this method whatever onComplete or onError later
            // receive, so it does not depend on the server result.
            AdjustHelper.reportRoleEvent(UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid(), roleInfo.getType(), roleInfo.getRoleLevel());
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 设备节点上报
     */
    @Deprecated
    private static void reportEvent(final String pointType) {
        // Posts a device point event named by pointType. devTs is the current time in whole
        // seconds by integer division, e.g. 12345678 ms becomes "12345".
        try {
            // pointType is joined directly onto "reportEvent" in the log text, with no separator.
            Logger.debug(TAG, "reportEvent" + pointType + " start.");
            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
            bodyMap.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
            bodyMap.put("sessionId", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getSessionId());
            bodyMap.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
            bodyMap.put("pointType", pointType);
            bodyMap.put("devTs", String.valueOf(System.currentTimeMillis() / 1000));
            String body = new Gson().toJson(bodyMap);

            sendRequest(ApiUrlConfig.devicePointUrl, body, new HttpCallback() {
                @Override
                public void onComplete(String data) {
                    Logger.debug(TAG, "reportEvent" + pointType + " onComplete.");
                }

                @Override
                public void onError(int code, String msg) {
                    Logger.error(TAG, "reportEvent" + pointType + " onError. code=" + code + ", msg=" + msg);
                }
            });
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * Single path for every report here, so all bodies get the same Keytool encoding, URL encoding
     * and code-200 check in RequestHelper.postEncrypted.
     */
    private static void sendRequest(String apiUrl, String body, HttpCallback httpCallback) {
        RequestHelper.postEncrypted(apiUrl, body, httpCallback);
    }

}
