/*
 * Holds only string constants: meta-data key names with the ROT3_ prefix, SharedPreferences key
 * names for consent flags, user data and SDK config, the matching parameter names, and a few fixed
 * names for the web screen and the SDK tag. Changing any value stops data that was already stored
 * or configured under the old name from being read.
 */
package com.nortafen.login.constant;

public class SdkKeys {
    public static final String GOOGLE_LICENSE_KEY_NAME = "google_license_key";

    /** H5 页面 - Facebook 主页 URL 的 meta-data 键名 */
    public static final String FB_HOME_URL_KEY = "ROT3_PAGE_FB_HOME_URL";
    /** H5 页面 - Telegram 主页 URL 的 meta-data 键名 */
    public static final String TELEGRAM_HOME_URL_KEY = "ROT3_PAGE_TELEGRAM_HOME_URL";
    // adjust相关
    @Deprecated
    public static final String ADJUST_APP_TOKEN_KEY = "ADJUST_APP_TOKEN";

    // web相关
    public static final String WEB_ACTIVITY_CLASS_NAME
            = "com.nortafen.ui.ROT3WebActivity";
    public static final String NATIVE_BRIDGE_NAME = "ROT3Native";

    public static final String SDK_TAG = "ROT3";


    /** 用户遵循隐私政策键名 */
    public static final String POLICY_AGREE_KEY = "policy_agree";
    /** 游客登录提示不再显示 */
    public static final String GUEST_LOGIN_TIPS_DISABLED_KEY = "guest_login_tips_disabled";
    /** 游客支付提示不再显示 */
    public static final String GUEST_PAY_TIPS_DISABLED_KEY = "guest_pay_tips_disabled";
    /** sharedPreferences 用户信息存储键名 */
    public static final String USER_INFO_KEY = "user_info";
    /** sharedPreferences 用户登录类型存储键名 */
    public static final String USER_LOGIN_TYPE_KEY = "user_login_type";
    /**
     * Kept under its own key, apart from USER_LOGIN_TYPE_KEY, so the two values are read and
     * written independently.
     */
    public static final String USER_IS_BIND_TYPE_KEY = "user_is_bind_type";
    /** sharedPreferences SDK 配置存储键名 */
    public static final String SDK_CONFIG_KEY = "sdk_config";
    /**
     * The five sdk_config_ keys each name one config value and line up one to one, in the same
     * order, with the camelCase names from APP_ID_PARAM to INSTANCE_CONF_PARAM.
     */
    public static final String SDK_CONFIG_APP_ID_KEY = "sdk_config_app_id";
    public static final String SDK_CONFIG_REVIEW_STATUS_KEY = "sdk_config_review_status";
    public static final String SDK_CONFIG_DEVICE_ID_KEY = "sdk_config_sdk_device_id";
    public static final String SDK_CONFIG_INSTANCE_HASH_KEY = "sdk_config_instance_hash";
    public static final String SDK_CONFIG_INSTANCE_CONF_KEY = "sdk_config_instance_conf";
    /**
     * Shares the sdk_ prefix but has no camelCase counterpart among the names below.
     */
    public static final String SDK_REQUEST_URL_INDEX_KEY = "sdk_request_url_index";
    public static final String APP_ID_PARAM = "appId";
    public static final String REVIEW_STATUS_PARAM = "reviewStatus";
    public static final String SDK_DEVICE_ID_PARAM = "sdkDeviceId";
    public static final String INSTANCE_HASH_PARAM = "instanceHash";
    public static final String INSTANCE_CONF_PARAM = "instanceConf";

    // 游戏参数
    public static final String INSTANCE_KEY_NAME = "ROT3_INSTANCE_KEY";
    /**
     * Like INSTANCE_KEY_NAME, these are looked up by exact text, so the meta-data entries must use
     * the same ROT3_ names.
     */
    public static final String GAME_MAIN_ACTIVITY_CLASSNAME_KEY = "ROT3_GAME_MAIN_ACTIVITY_CLASSNAME";
    public static final String BASE_URL_KEY = "ROT3_BASE_URL";

    public static final String USER_AGREEMENT_URL_KEY = "ROT3_PAGE_USERAGREEMENT_URL";
    public static final String PRIVACY_URL_KEY = "ROT3_PAGE_PRIVACY_URL";
    public static final String HELP_URL_KEY = "ROT3_PAGE_HELP_URL";



    //    google登录相关
    public static final String SERVER_CLIENT_ID_KEY = "server_client_id";

}
