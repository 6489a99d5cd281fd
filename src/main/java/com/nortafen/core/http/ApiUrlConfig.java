/*
 * Keeps every server endpoint as a static string rebuilt from one chosen base address.
 * initBaseUrls must run first; until then every URL field is null. switchToNextBaseUrl moves to
 * the next base, saves the index in prefs so a later start resumes on it, and rebuilds all fields
 * together, so callers simply read the fields again after a switch.
 */
package com.nortafen.core.http;

import android.content.Context;
import android.text.TextUtils;

import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.login.constant.SdkKeys;

/**
 * SDK 服务端接口地址。基础地址来自 manifest 的 ROT3_BASE_URL（逗号分隔的多个地址），
 * 当前使用的下标保存在 prefs 的 sdk_request_url_index 中，连接失败时切换到下一个。
 */
public class ApiUrlConfig {
    private static final String TAG = "ApiUrlConfig";

    /**
     * Stays empty when no base is configured, and every URL is then just its path, such as
     * "/sdk/user/login".
     */
    private static String[] baseUrls = new String[0];
    private static int urlIndex;

    public static String instanceConfigUrl;
    public static String refreshTokenUrl;
    public static String userLoginUrl;
    public static String userLogoutUrl;
    public static String appleLoginUrl;
    public static String userBindingUrl;
    public static String captchaEmailUrl;
    public static String userBindEmailUrl;
    public static String imageCodeUrl;
    public static String userRemoveUrl;
    public static String generateOrderUrl;
    public static String verifyOrderUrl;
    public static String orderRecordUrl;
    public static String roleInfoUrl;
    public static String heartbeatUrl;
    public static String devicePointUrl;

    public static void initBaseUrls(Context context, String baseUrl) {
        PrefsUtils.init(context, "ROT3");
        // Split without trimming; "a/, b" gives "a/" and " b", and buildUrls trims and strips them
        // later.
        baseUrls = TextUtils.isEmpty(baseUrl) ? new String[0] : baseUrl.split(",");
        int index = PrefsUtils.getInt(SdkKeys.SDK_REQUEST_URL_INDEX_KEY, 0);
        // A saved index beyond the current list falls back to 0: saved 2 with only 2 bases gives
        // index 0.
        urlIndex = index < baseUrls.length ? index : 0;
        buildUrls();
    }

    /**
     * 切换到下一个基础地址；没有下一个时返回 false。
     */
    public static boolean switchToNextBaseUrl() {
        // No wrap-around: with 3 bases, a call at index 2 returns false and the index stays at the
        // last base.
        if (urlIndex + 1 >= baseUrls.length) {
            return false;
        }
        urlIndex++;
        PrefsUtils.put(SdkKeys.SDK_REQUEST_URL_INDEX_KEY, urlIndex);
        buildUrls();
        return true;
    }

    private static void buildUrls() {
        String base = baseUrls.length == 0 ? "" : baseUrls[urlIndex].trim();
        // Only one trailing slash is removed, so "host/" joins as "host/sdk/..." without a double
        // slash.
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        Logger.logInfo(TAG, "base url: " + base);
        instanceConfigUrl = base + "/sdk/instance/config";
        refreshTokenUrl = base + "/sdk/user/refresh";
        userLoginUrl = base + "/sdk/user/login";
        userLogoutUrl = base + "/sdk/user/logout";
        appleLoginUrl = base + "/sdk/user/apple";
        userBindingUrl = base + "/sdk/user/bind";
        captchaEmailUrl = base + "/sdk/email/captcha";
        userBindEmailUrl = base + "/sdk/email/bind";
        imageCodeUrl = base + "/sdk/user/image-code";
        userRemoveUrl = base + "/sdk/user/remove";
        generateOrderUrl = base + "/sdk/order/create";
        verifyOrderUrl = base + "/sdk/order/verify";
        orderRecordUrl = base + "/sdk/order/records";
        roleInfoUrl = base + "/sdk/event/role";
        heartbeatUrl = base + "/sdk/event/heartbeat";
        devicePointUrl = base + "/sdk/event/point";
    }
}
