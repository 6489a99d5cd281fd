/*
 * Wraps the Adjust SDK. initAdjust reads a JSON config from assets into the static config and
 * starts Adjust. The report methods then turn event names into Adjust event tokens through that
 * config before tracking them. Every name-based report resolves its token with getEventToken, so
 * until initAdjust has parsed a config, each one only logs a warning and sends nothing. The report
 * methods catch and log their own exceptions, so a bad config entry or unparsable input is not
 * thrown to the caller.
 */
package com.nortafen.login.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortafen.core.utils.AssetUtils;
import com.nortafen.core.utils.Logger;
import com.nortafen.entity.ROT3RoleInfo;

import java.util.Map;

public class AdjustHelper {
    private static final String TAG = "AdjustHelper";

    /**
     * Parsed asset config shared by all static methods. It is null until initAdjust parses the
     * file. It stays set even when the app token check later fails, so event tokens can still
     * resolve even though Adjust.onCreate was never called.
     */
    private static JsonObject config;


    /**
     * 获取 Google 广告 ID
     * @param context 上下文
     */
    public static void fetchGoogleAdId(Context context, OnDeviceIdsRead listener) {
        // A null context or listener returns at once and the listener is never called, so a caller
        // must not wait on it in that case.
        if (context == null || listener == null) {
            return;
        }

        Adjust.getGoogleAdId(context,listener);
    }

    /**
     * 初始化 Adjust
     * @param context 上下文
     */
    public static void initAdjust(Context context) {
        try {
            Logger.logInfo(TAG, "onCreate. Adjust version: " + Adjust.getSdkVersion());
            // An absent or empty asset leaves config null, which turns every later name-based
            // lookup into a not-found warning.
            String jsonConfig = AssetUtils.readAsset(context, "rot3-adjust-conf.json");
            if (TextUtils.isEmpty(jsonConfig)) {
                Logger.warn(TAG, "can‘t find rot3-adjust-conf.json file from assets!");
                return;
            }
            // A missing adjust_app_token key makes get return null and getAsString throw. The
            // catch logs it after config has already been stored.
            AdjustHelper.config = JsonParser.parseString(jsonConfig).getAsJsonObject();
            String appToken = AdjustHelper.config.get("adjust_app_token").getAsString();
            if (TextUtils.isEmpty(appToken)) {
                Logger.warn(TAG, "Adjust appToken is empty!");
                return;
            }
            // Always the production environment with verbose logging; this method has no switch to
            // any other environment.
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig adjustConfig = new AdjustConfig(context, appToken, environment);
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
            Adjust.onCreate(adjustConfig);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 通知 Adjust 页面恢复
     */
    public static void onResume() {
        Adjust.onResume();
    }

    /**
     * 记录登入开始事件
     */
    public static void reportLoginStart() {
        try {
            Logger.logInfo(TAG, "reportLoginStartEvent start.");
            String eventToken = getEventToken("login");
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportLoginStartEvent. eventToken is not found.");
                return;
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.trackEvent(event);
            Logger.logInfo(TAG, "reportLoginStartEvent end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 记录初始化结束事件
     */
    public static void reportSdkInitDone() {
        reportWithEventName("sdk_init_done", null);
    }

    /**
     * 记录初始化事件
     */
    public static void reportSdkInit() {
        reportWithEventName("sdk_init", null);
    }

    /**
     * 获取亚马逊广告 ID
     * @param context：context
     */
    public static String getAmazonAdId(Context context) {
        return Adjust.getAmazonAdId(context);
    }

    /**
     * 记录登出事件
     */
    public static void reportLogout(String uid) {
        try {
            Logger.logInfo(TAG, "reportLogoutEvent start.");
            String eventToken = getEventToken("logout");
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportLogoutEvent. eventToken is not found.");
                return;
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            // The uid goes unchanged as a partner parameter; the same pattern is used by the
            // login-end, register, role and purchase reports.
            event.addPartnerParameter("uid", uid);
            Adjust.trackEvent(event);
            Logger.logInfo(TAG, "reportLogoutEvent end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 获取 Adid。
     */
    public static String getAdid() {
        // Returns whatever Adjust reports; no config or init check is made here.
        return Adjust.getAdid();
    }

    /**
     * 获取 EventToken
     *
     * @param eName：事件名。
     */
    private static String getEventToken(String eName) {
        // Returns null before initAdjust has parsed a config, or for an empty name. Callers treat
        // null and empty alike as not found.
        if (AdjustHelper.config == null || TextUtils.isEmpty(eName)) {
            return null;
        }
        JsonArray events = AdjustHelper.config.getAsJsonArray("adjust_events");
        if (events == null || events.size() == 0) {
            return null;
        }
        String eventToken = null;
        // The scan stops at the first matching entry whose token is non-empty. A match with an
        // empty token keeps searching, so a later entry with the same name can still supply one.
        // With no match the result is null.
        for (JsonElement item : events) {
            JsonObject obj = item.getAsJsonObject();
            // Each adjust_events entry must be an object with event_name. An entry without it
            // throws here, and the calling report method catches and logs it.
            String eventName = obj.get("event_name").getAsString();
            if (eventName.equals(eName)) {
                eventToken = obj.get("event_token").getAsString();
            }

            if (!TextUtils.isEmpty(eventToken)) {
                break;
            }
        }

        return eventToken;
    }

    /**
     * 记录注册事件
     */
    public static void reportRegister(String uid, String regType) {
        try {
            Logger.logInfo(TAG, "reportRegisterEvent start.");
            String eventToken = getEventToken("reg_user");
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportRegisterEvent. eventToken is not found.");
                return;
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            event.addPartnerParameter("uid", uid);
            event.addPartnerParameter("regType", regType);
            Adjust.trackEvent(event);
            Logger.logInfo(TAG, "reportRegisterEvent end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    public static void onPause() {
        Adjust.onPause();
    }

    /**
     * 记录登录结束事件
     */
    public static void reportLoginEnd(String uid) {
        try {
            Logger.logInfo(TAG, "reportLoginEndEvent start.");
            String eventToken = getEventToken("login_done");
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportLoginEndEvent. eventToken is not found.");
                return;
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            event.addPartnerParameter("uid", uid);
            Adjust.trackEvent(event);
            Logger.logInfo(TAG, "reportLoginEndEvent end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }


    /**
     * 记录角色信息事件
     *
     * @param uid      用户 ID
     * @param infoType 信息类型（创建角色或升级角色）
     * @param lv       角色等级
     */
    public static void reportRoleEvent(String uid, int infoType, String lv) {
        try {
            Logger.logInfo(TAG, "reportRoleEvent start.");
            String eventName;
            // infoType is compared with enum ordinals, so callers pass ROT3RoleInfo.InfoType
            // ordinal values. Any other value returns without tracking or logging a warning.
            if (infoType == ROT3RoleInfo.InfoType.CREATE.ordinal()) {
                eventName = "create_role";
            } else if (infoType == ROT3RoleInfo.InfoType.UPGRADE.ordinal()) {
                // The level is parsed only to choose the zero padding; the name is built from the
                // original string. So lv "5" gives "lv05" and "12" gives "lv12". A non-numeric lv
                // throws NumberFormatException, which is caught and logged.
                int level = Integer.parseInt(lv);
                if (level < 10) {
                    eventName = "lv0" + lv;
                } else {
                    eventName = "lv" + lv;
                }
            } else {
                return;
            }
            String eventToken = getEventToken(eventName);
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportRoleEvent. eventToken is not found. eventName=" + eventName);
                return;
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            event.addPartnerParameter("uid", uid);
            Adjust.trackEvent(event);
            Logger.logInfo(TAG, "reportRoleEvent end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 记录购买事件
     */
    public static void reportPurchaseV1(String uid, String orderId, double amount, String currency) {
        try {
            Logger.logInfo(TAG, "reportPurchaseEventV1 start.");
            String eventToken = getEventToken("Purchase");
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportPurchaseEventV1. eventToken is not found.");
                return;
            }

            AdjustEvent event = new AdjustEvent(eventToken);
            // Revenue and order id are attached only to this event; the bundle event in
            // reportPurchase carries neither.
            event.setRevenue(amount, currency);
            event.setOrderId(orderId);
            event.addPartnerParameter("uid", uid);
            Adjust.trackEvent(event);

            Logger.logInfo(TAG, "reportPurchaseEventV1 end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }


    /**
     * 上报自定义事件
     * @param eventToken 自定义事件类型
     * @param propertiesParams 上报需要的字段
     */
    public static void reportWithEventToken(String eventToken, Map<String, Object> propertiesParams) {
        try {
            Logger.logInfo(TAG, "reportWithEventToken start.");
            // An empty token returns with no warning logged, unlike the name-based reports.
            if (TextUtils.isEmpty(eventToken)) {
                return;
            }

            // The token is used directly without consulting config, so this path does not depend
            // on initAdjust having parsed the asset.
            AdjustHelper.reportCustomEvent(null, eventToken, propertiesParams);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 记录购买事件，并按金额上报对应的礼包事件
     */
    public static void reportPurchase(String uid, String orderId, double amount, String currency) {
        try {
            // The plain purchase event is tracked first and on its own. If the amount has no
            // bundle, or the bundle has no token, that first event has still been sent.
            reportPurchaseV1(uid, orderId, amount, currency);

            Logger.logInfo(TAG, "reportPurchaseEvent start.");
            // Example: amount 9.99 maps to bundle_6. Its token is then looked up in config, and
            // the bundle event is tracked with no parameters.
            String eventName = getBundleEventName(amount);
            if (TextUtils.isEmpty(eventName)) {
                Logger.warn(TAG, "reportPurchaseEvent. eventName not found. amount=" + amount);
                return;
            }
            String eventToken = getEventToken(eventName);
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportPurchaseEvent. eventToken is not found. eventName=" + eventName);
                return;
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            Adjust.trackEvent(event);
            Logger.logInfo(TAG, "reportPurchaseEvent end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 上报事件
     * @param eventName 事件名称
     * @param propertiesParams 需要上报的自定义参数
     */
    public static void reportWithEventName(String eventName, Map<String, Object> propertiesParams) {
        try {
            Logger.logInfo(TAG, "reportWithEventName start. eventName=" + eventName);
            if (TextUtils.isEmpty(eventName)) {
                return;
            }

            String eventToken = getEventToken(eventName);
            if (TextUtils.isEmpty(eventToken)) {
                Logger.warn(TAG, "reportWithEventName. eventToken is not found. eventName=" + eventName);
                return;
            }

            AdjustHelper.reportCustomEvent(eventName, eventToken, propertiesParams);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 上报自定义事件
     * @param eventName 自定义事件名
     * @param eventToken 自定义事件类型
     * @param propertiesParams 需要上报的自定义参数
     */
    private static void reportCustomEvent(String eventName, String eventToken, Map<String, Object> propertiesParams) {
        try {
            Logger.logInfo(TAG, "reportCustomEvent start.");
            if (TextUtils.isEmpty(eventToken)) {
                return;
            }
            AdjustEvent event = new AdjustEvent(eventToken);
            // Each property value is turned into text with String.valueOf, so a null value becomes
            // the text "null".
            if (propertiesParams != null && propertiesParams.size() > 0) {
                for (String key : propertiesParams.keySet()) {
                    event.addPartnerParameter(key, String.valueOf(propertiesParams.get(key)));
                }
            }
            Adjust.trackEvent(event);
            Logger.logInfo(TAG, "reportCustomEvent end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * 购买事件映射
     *
     * @param amount 购买金额。
     */
    public static String getBundleEventName(double amount) {
        // Amounts are matched by exact double equality against twelve price points. Any other
        // value, such as 5.99, yields null, and reportPurchase then logs a warning.
        String eventName = null;
        if (amount == 0.99) {
            eventName = "bundle_1";
        } else if (amount == 1.99) {
            eventName = "bundle_2";
        } else if (amount == 2.99) {
            eventName = "bundle_3";
        } else if (amount == 3.99) {
            eventName = "bundle_4";
        } else if (amount == 4.99) {
            eventName = "bundle_5";
        } else if (amount == 9.99) {
            eventName = "bundle_6";
        } else if (amount == 14.99) {
            eventName = "bundle_7";
        } else if (amount == 19.99) {
            eventName = "bundle_8";
        } else if (amount == 24.99) {
            eventName = "bundle_9";
        }else if (amount == 29.99) {
            eventName = "bundle_10";
        }else if (amount == 49.99) {
            eventName = "bundle_11";
        }else if (amount == 99.99) {
            eventName = "bundle_12";
        }

        return eventName;
    }
}
