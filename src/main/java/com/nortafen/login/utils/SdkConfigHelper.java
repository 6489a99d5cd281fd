/*
 * Persists the server's SDK config response to preferences and rebuilds a ROT3Config from them on
 * demand, caching it in a static field. The device ID depends on review status: in review it is
 * kept only in memory in cachedDeviceId, otherwise it is written to preferences and the memory
 * copy is cleared. getConfig reloads only when no config is cached or its device ID is empty;
 * saveConfig does not reset the cached config, so new values show up through such a reload.
 * instanceConf is rewritten only when a non-empty instanceHash differs from the stored one.
 */
package com.nortafen.login.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.login.entity.ROT3Config;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.secret.Keytool;

public class SdkConfigHelper {

    private static ROT3Config config;
    /**
     * Memory-only device ID used during review; it starts null in each process, so after a restart
     * in review getSdkDeviceId returns "" until saveConfig runs again.
     */
    private static String cachedDeviceId;

    public static void saveConfig(String resultJson) {
        try {
            if (TextUtils.isEmpty(resultJson)) {
                return;
            }

            // A missing field makes json.get return null and the getAs call throw, aborting the
            // rest; values already put stay saved.
            JsonObject json = JsonParser.parseString(resultJson).getAsJsonObject();
            // 保存 appId
            PrefsUtils.put("sdk_config_app_id", json.get("appId").getAsString());
            // 是否在审核期间
            boolean reviewStatus = json.get("reviewStatus").getAsBoolean();
            PrefsUtils.put("sdk_config_review_status", reviewStatus);
            // SDK 设备ID
            String sdkDeviceId = json.get("sdkDeviceId").getAsString();
            if (reviewStatus) {
                cachedDeviceId = sdkDeviceId;
            } else {
                cachedDeviceId = "";
                PrefsUtils.put("sdk_config_sdk_device_id", sdkDeviceId);
            }
            // 仅在 instanceHash 变化时更新 instanceConf
            String lastInstanceHash = PrefsUtils.getString("sdk_config_instance_hash", "");
            String instanceHash = json.get("instanceHash").getAsString();
            PrefsUtils.put("sdk_config_instance_hash", instanceHash);
            // Example: stored hash "a" and new hash "b" rewrite the conf; a new hash of "a" or ""
            // keeps the stored conf.
            if (!TextUtils.isEmpty(instanceHash) && !instanceHash.equals(lastInstanceHash)) {
                PrefsUtils.put("sdk_config_instance_conf", json.get("instanceConf").getAsJsonObject().toString());
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    public static ROT3Config getConfig() {
        // An empty device ID, the usual case in review before saveConfig, makes each call reload
        // from preferences.
        if (config == null || TextUtils.isEmpty(config.getSdkDeviceId())) {
            config = loadConfig();
        }
        return config;
    }

    public static boolean isReviewStatus() {
        // getConfig is called twice, so each check may trigger its own reload.
        return getConfig() != null && getConfig().isReviewStatus();
    }

    public static String getSdkDeviceId() {
        return getConfig() == null || TextUtils.isEmpty(getConfig().getSdkDeviceId()) ? "" : getConfig().getSdkDeviceId();
    }

    public static String getEncryptedDeviceId() {
        // getSdkDeviceId never returns null, so Keytool always receives a String here.
        return Keytool.encode(LoginSdkImpl.getInstance().getActivityRef(), getSdkDeviceId());
    }

    public static String getInstanceHash() {
        return getConfig() == null ? "" : getConfig().getInstanceHash();
    }

    public static ROT3Config loadConfig() {
        try {
            String appId = PrefsUtils.getString("sdk_config_app_id", "");
            boolean reviewStatus = PrefsUtils.getBoolean("sdk_config_review_status", false);
            String sdkDeviceId = PrefsUtils.getString("sdk_config_sdk_device_id", "");
            String instanceHash = PrefsUtils.getString("sdk_config_instance_hash", "");
            String instanceConf = PrefsUtils.getString("sdk_config_instance_conf", "");
            // Returns null when appId, hash or conf is missing; an empty device ID is allowed, and
            // getConfig then reloads on its next call.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(instanceHash) || TextUtils.isEmpty(instanceConf)) {
                return null;
            }

            ROT3Config config = new ROT3Config();
            config.setAppId(appId);
            config.setReviewStatus(reviewStatus);
            // In review the stored preference ID is ignored in favour of the memory copy.
            config.setSdkDeviceId(reviewStatus ? cachedDeviceId : sdkDeviceId);
            config.setInstanceHash(instanceHash);
            config.setInstanceConf(new Gson().fromJson(instanceConf, ROT3Config.InstanceConf.class));
            return config;
        } catch (Exception e) {
            Logger.printException(e);
        }
        return null;
    }

}
