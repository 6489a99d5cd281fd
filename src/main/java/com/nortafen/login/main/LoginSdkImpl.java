/*
 * Implements the login side of the SDK as a lazily created singleton. applicationInit reads
 * manifest settings and sets up preferences, base URLs and attribution. init binds the activity,
 * starts the sign-in modules and fetches the server configuration on a background thread; only a
 * successful fetch sets the initialized flag that login requires. Login either refreshes a stored
 * token or shows the login dialog, and dialogs open directly or through a main-looper handler that
 * maps message codes to dialogs. Every init, login and logout outcome goes through
 * dispatchCallback to the global listener.
 */
package com.nortafen.login.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.nortafen.ROT3SDK;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.ConfigUtils;
import com.nortafen.core.utils.DeviceUtils;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.NetworkUtils;
import com.nortafen.core.utils.PermissionUtils;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.entity.H5Page;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.callback.LoginResultCallback;
import com.nortafen.login.callback.ROT3PolicyCallback;
import com.nortafen.login.constant.LoginConstants;
import com.nortafen.login.entity.ROT3UserInfo;
import com.nortafen.login.thirdparty.AdjustHelper;
import com.nortafen.login.thirdparty.FacebookModule;
import com.nortafen.login.thirdparty.GoogleLogin;
import com.nortafen.login.ui.ROT3BindDialog;
import com.nortafen.login.ui.ROT3BindEmailDialog;
import com.nortafen.login.ui.ROT3DeleteAccountDialog;
import com.nortafen.login.ui.ROT3GuestDialog;
import com.nortafen.login.ui.ROT3LoginDialog;
import com.nortafen.login.ui.ROT3OrderListDialog;
import com.nortafen.login.ui.ROT3PolicyDialog;
import com.nortafen.login.ui.ROT3UserCenterDialog;
import com.nortafen.login.ui.ROT3WelcomeDialog;
import com.nortafen.login.utils.EventHelper;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.SdkConfigHelper;
import com.nortafen.login.utils.UserHelper;
import com.nortafen.pay.main.PaySdkImpl;
import com.nortafen.secret.Keytool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录SDK实现层
 */

public class LoginSdkImpl extends BaseSdkImpl {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "ROT3LoginSDKImpl";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LoginSdkImpl INSTANCE;
    /**
     * Becomes true only in the server-config success callback and is reset to false on any init or
     * fetch failure; login refuses to run while it is false.
     */
    private boolean initialized;
    private boolean floatWindowEnabled;
    private boolean debugMode;
    /**
     * Taken from the ROT3_INSTANCE_KEY manifest entry unless already set, and sent with the config
     * and token-refresh requests.
     */
    private String instanceKey;
    /**
     * Main-looper handler that dialogs receive so they can ask for other dialogs by message code;
     * it stays null until init has run.
     */
    private DialogHandler dialogHandler;
    /**
     * 1 after onPause and 0 after onResume; periodicCheck skips its heartbeat while it is 1.
     */
    private int paused;
    /**
     * Cached user center dialog, reused while it belongs to the current activity and dropped on a
     * successful logout.
     */
    ROT3UserCenterDialog userCenterDialog;

    /**
     * Must run before init, because init and the config fetch rely on instanceKey and on the base
     * URLs set up here.
     */
    public void applicationInit(Context context) {
        Logger.logInfo(TAG, "applicationInit start.");
        // A key that is already set is kept, so repeated calls do not reread the manifest value.
        if (TextUtils.isEmpty(instanceKey)) {
            instanceKey = ConfigUtils.getMetaValue(context, "ROT3_INSTANCE_KEY");
        }
        PrefsUtils.init(context, "ROT3");
        String baseUrl = ConfigUtils.getMetaValue(context, "ROT3_BASE_URL");
        // Sets up the base URL list that fetchServerConfig falls back through when a request fails
        // with code 600.
        ApiUrlConfig.initBaseUrls(context, baseUrl);
        AdjustHelper.initAdjust(context);
    }

    /**
     * The activity reference must be stored first, because setDebugMode and the background config
     * fetch both read it through getActivityRef.
     */
    public void init(Activity activity, boolean debugMode) {
        try {
            Logger.logInfo(TAG, "init start.");
            super.setActivityRef(activity);
            AdjustHelper.reportSdkInit();

            setDebugMode(debugMode);
            initThirdPartySdks(activity);
            // 获取服务器下发的SDK配置
            fetchServerConfig();
            // On Android 13 and above this may show the system permission prompt; the outcome
            // arrives in onRequestPermissionsResult.
            requestNotificationPermission(activity);
            // Created after the fetch thread has started; the fetch callbacks only call
            // handleResult, which does not use this handler.
            dialogHandler = new DialogHandler(Looper.getMainLooper());
        } catch (Exception e) {
            // An exception here leaves the SDK uninitialized, and the global listener gets no init
            // callback from this path.
            Logger.printException(e);
            initialized = false;
        }
    }

    /**
     * Stores the flag, switches logger verbosity and initialises the preferences store against the
     * activity set just before in init.
     */
    private void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        Logger.setDebugEnabled(debugMode);
        // 初始化sharedPreferences
        PrefsUtils.init(this.getActivityRef(), "ROT3");
    }

    /**
     * Calls onAgree straight away when the stored policy_agree flag is true, so the dialog is
     * shown only until the user has agreed once.
     */
    public void showPrivacyPolicy(Activity activity, ROT3PolicyCallback callback) {
        try {
            Logger.debug(TAG, "openPrivacyPolicy start.");
            // Preferences are initialised here as well, so this method also works when it is
            // called before init.
            PrefsUtils.init(activity, "ROT3");
            boolean hasAgree = PrefsUtils.getBoolean("policy_agree", false);
            if (hasAgree) {
                callback.onAgree();
                return;
            }
            ROT3PolicyDialog dialog = new ROT3PolicyDialog(activity, dialogHandler, null);
            dialog.setCallback(callback);
            dialog.show();
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * finishActivity is passed unchanged to the guest dialog; dialogHandler must already exist, so
     * init must have run.
     */
    public void showGuestDialog(int finishActivity, LoginResultCallback callback) {
        ROT3GuestDialog dialog = new ROT3GuestDialog(getActivityRef(), dialogHandler, null, finishActivity);
        dialog.setCallback(callback);
        dialog.show();
    }

    /**
     * Signs out of the provider that matches the stored user type, then clears the local user and
     * reports the logout with the uid read before clearing.
     */
    public void handleLogout(Context context) {
        try {
            Logger.debug(TAG, "handleLogout start.");
            // Returns early when no user is stored, so a second logout does not sign out of
            // providers again or report twice.
            if (!UserHelper.hasUserInfo() || UserHelper.getUserInfo() == null) {
                // 未登录时不处理退出事件
                return;
            }
            ROT3UserInfo userInfo = UserHelper.getUserInfo();
            String userType = userInfo.getUserType();
            switch (userType) {
                case "google":
                    // 退出Google登录
                    GoogleLogin.getInstance().logout((Activity) context);
                    break;
                case "facebook":
                    // 退出Facebook登录
                    FacebookModule.getInstance().logOut();
                    break;
                case "guest":
                    break;
            }
            UserHelper.clearUserInfo();
            // The uid comes from the userInfo object read before clearUserInfo, so it is still
            // available after the stored copy is gone.
            AdjustHelper.reportLogout(userInfo.getUid());
            Logger.debug(TAG, "handleLogout end.");
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * Each module is set up in order; one failure is logged and the remaining modules in this
     * block are skipped.
     */
    private void initThirdPartySdks(Activity activity) {
        try {
            GoogleLogin.getInstance().init(activity);
            FacebookModule.getInstance().init(activity);
            PaySdkImpl.getInstance().setActivityRef(activity);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * Runs on a new thread; the result reaches the listener through handleResult as INIT_SUCCESS
     * or INIT_FAIL.
     */
    private void fetchServerConfig() {
        Logger.debug(TAG, "getServerConfig start.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("instanceKey", instanceKey);
                    // cpsId and deviceType are always sent with the fixed values shown.
                    params.put("cpsId", "0");
                    params.put("deviceType", "android");
                    params.put("pkgName", ConfigUtils.getPackageName(getActivityRef()));
                    params.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
                    // Collected on this background thread because getGaid calls
                    // AdvertisingIdClient, which blocks.
                    String deviceInfo = buildDeviceInfo();
                    params.put("deviceInfo", Keytool.encode(getActivityRef(), deviceInfo));
                    params.put("timeZone", DeviceUtils.getTimeZoneName());
                    params.put("timeOffset", String.valueOf(DeviceUtils.getTimeZoneOffset()));
                    params.put("manufacturer", DeviceUtils.getManufacturer());
                    params.put("model", DeviceUtils.getModel());
                    params.put("networkType", NetworkUtils.getNetworkTypeName(getActivityRef()));
                    params.put("carrier", DeviceUtils.getSimOperator(getActivityRef()));
                    params.put("os", DeviceUtils.getOsVersion());
                    params.put("resolution", DeviceUtils.getScreenResolution(getActivityRef()));
                    params.put("appVersionCode", ConfigUtils.getVersionCode(getActivityRef()) + "");
                    params.put("appVersionName", ConfigUtils.getVersionName(getActivityRef()));
                    params.put("sdkVersion", "1.1.7");
                    // The hash of the config stored locally is sent along with the request.
                    params.put("confHash", SdkConfigHelper.getInstanceHash());
                    // 构建JSON请求
                    String requestData = new Gson().toJson(params);
                    RequestHelper.postJson(ApiUrlConfig.instanceConfigUrl, requestData, new HttpCallbacks.HttpCallback() {
                        @Override
                        public void onComplete(String result) {
                            Logger.logInfo(TAG, "getServerConfig onComplete.");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int responseCode = jsonObject.getInt("code");
                                String responseMsg = jsonObject.getString("msg");
                                // Only code 200 counts as success: the data string is stored as
                                // the SDK config, initialized is set, and INIT_SUCCESS is
                                // dispatched.
                                if (responseCode == 200) {
                                    AdjustHelper.reportSdkInitDone();
                                    // 保存配置到本地
                                    String strData = jsonObject.getString("data");
                                    SdkConfigHelper.saveConfig(strData);
                                    initialized = true;
                                    handleResult(ROT3CallbackCode.TYPE_INIT, ROT3CallbackCode.INIT_SUCCESS);
                                    Logger.logInfo(TAG, "init success.");
                                } else {
                                    // Any other code from the server goes through the same failure
                                    // handling as a transport error.
                                    onError(responseCode, responseMsg);
                                }
                            } catch (JSONException e) {
                                Logger.printException(e);
                                // A body that fails to parse is treated as error 601, so it
                                // reports INIT_FAIL and does not retry.
                                onError(601, e.getMessage());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Logger.error(TAG, "getServerConfig onError. code=" + errorCode + ", msg=" + errorMsg);
                            // Only code 600 tries the next base URL; for example, with three base
                            // URLs the fetch can run up to three times before INIT_FAIL is
                            // reported.
                            if (errorCode == 600) {
                                // 切换备用地址
                                boolean hasNextUrl = ApiUrlConfig.switchToNextBaseUrl();
                                if (hasNextUrl) {
                                    Logger.logInfo(TAG, "getServerConfig retry.");
                                    // The retry starts a new fetch thread with a freshly built
                                    // request on the newly selected base URL.
                                    fetchServerConfig();
                                } else {
                                    initialized = false;
                                    handleResult(ROT3CallbackCode.TYPE_INIT, ROT3CallbackCode.INIT_FAIL);
                                    Logger.debug(TAG, "init failed.");
                                }
                            } else {
                                initialized = false;
                                handleResult(ROT3CallbackCode.TYPE_INIT, ROT3CallbackCode.INIT_FAIL);
                                Logger.debug(TAG, "init failed.");
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.printException(e);
                }
            }
        }).start();
    }

    /**
     * Builds a bracketed, comma-separated tag list; for example, advertising ID g1 and attribution
     * ID a1 give "[GID_g1, ADID_a1]", and no identifiers at all give an empty string.
     */
    private String buildDeviceInfo() {
        List<String> list = new ArrayList<>();
        String gaid = getGaid(getActivityRef());
        // The advertising ID replaces the IMEI and Android ID entries; those are collected only
        // when it is missing.
        if (!TextUtils.isEmpty(gaid)) {
            list.add("GID_" + gaid);
        } else {
            String[] deviceIds = DeviceUtils.getDeviceIds(getActivityRef());
            // Assumes getDeviceIds returns an array of at least two slots, one for each IMEI.
            String imei1 = deviceIds[0];
            String imei2 = deviceIds[1];
            if (!TextUtils.isEmpty(imei1)) {
                list.add("IME0_" + imei1);
            }
            if (!TextUtils.isEmpty(imei2)) {
                list.add("IME1_" + imei2);
            }
            String androidId = DeviceUtils.getAndroidId(getActivityRef());
            if (!TextUtils.isEmpty(androidId)) {
                list.add("AID_" + androidId);
            }
        }
        // The MAC and attribution ID entries are added whether or not an advertising ID was found.
        String mac = DeviceUtils.getMacAddress(getActivityRef());
        if (!TextUtils.isEmpty(mac)) {
            list.add("MAC_" + mac);
        }
        String adid = AdjustHelper.getAdid();
        if (!TextUtils.isEmpty(adid)) {
            list.add("ADID_" + adid);
        }
        if (list.isEmpty()) {
            return "";
        }
        return Arrays.toString(list.toArray());
    }

    /**
     * Returns an empty string when the context is null, when limit-ad-tracking is on, when the
     * lookup throws, or when the ID itself is null.
     */
    private String getGaid(Context context) {
        Logger.debug(TAG, "getGAID start.");
        String gaid = "";
        if (context == null) {
            return "";
        }
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // With limit-ad-tracking enabled the ID is not read at all, and buildDeviceInfo falls
            // back to the hardware identifiers.
            if (!info.isLimitAdTrackingEnabled()) {
                gaid = info.getId();
            } else {
                Logger.debug(TAG, "get GAID failed, limitAdTrackingEnable true.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gaid == null ? "" : gaid;
    }

    /**
     * Does nothing until the server config has loaded; after that, a stored session goes through
     * token refresh and no session opens the login dialog.
     */
    public void login() {
        if (!isInitialized()) {
            Logger.warn(TAG, "sdk need init.");
            return;
        }
        AdjustHelper.reportLoginStart();
        if (UserHelper.isLoggedIn()) {
            refreshToken();
        } else {
            showLoginDialog();
        }
    }

    /**
     * Reports LOGOUT_SUCCESS to the listener before the server call is made, and the server's
     * reply is only logged.
     */
    public void logout() {
        try {
            Logger.debug(TAG, "logout start.");
            if (!UserHelper.hasUserInfo()) {
                handleResult(ROT3CallbackCode.TYPE_LOGOUT, ROT3CallbackCode.USER_NEED_LOGIN);
                return;
            }
            // Must come before handleLogout: dismissUserCenterDialog in dispatchCallback closes
            // the dialog only while user info is still stored, and handleLogout clears it.
            handleResult(ROT3CallbackCode.TYPE_LOGOUT, ROT3CallbackCode.LOGOUT_SUCCESS);
            RequestHelper.logout(new HttpCallbacks.HttpCallback() {
                @Override
                public void onComplete(String result) {
                    Logger.debug(TAG, "logout onComplete.");
                }

                @Override
                public void onError(int code, String msg) {
                    Logger.error(TAG, "logout onError. code=" + code + ", msg=" + msg);
                }
            });
            // Signs out locally whatever the server request later returns.
            handleLogout(getActivityRef());
        } catch (Exception e) {
            Logger.printException(e);
            handleResult(ROT3CallbackCode.TYPE_LOGOUT, ROT3CallbackCode.LOGOUT_FAIL);
        }
    }

    private void showBindDialog() {
        new ROT3BindDialog(getActivityRef(), dialogHandler, null).show();
    }

    /**
     * On the main thread, returns whether the dialog opened; from any other thread, posts the work
     * and returns true before that is known.
     */
    public boolean openUserCenterPage() {
        try {
            Logger.debug(TAG, "openUserCenterPage start.");
            if (Looper.getMainLooper().isCurrentThread()) {
                return openUserCenterDialog();
            } else {
                // Posting needs dialogHandler, so from a background thread this only works after
                // init; otherwise the exception is caught and false is returned.
                dialogHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        openUserCenterDialog();
                    }
                });
                return true;
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
        return false;
    }

    private void showLoginDialog() {
        new ROT3LoginDialog(getActivityRef(), dialogHandler, null).show();
    }

    /**
     * Exchanges the stored uid and token for fresh user data; on success the welcome dialog is
     * shown, and on any reported failure the stored user is cleared and the login dialog is shown.
     */
    private void refreshToken() {
        try {
            Logger.logInfo(TAG, "refreshToken start.");
            // The loading indicator is dismissed first in both callbacks, so it never stays on
            // screen after a reply.
            showLoadingFromResource("rot3_text_auto_login");
            // 构建JSON请求
            Map<String, String> params = new HashMap<>();
            params.put("instanceKey", instanceKey);
            params.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
            // Missing user info sends empty uid and token strings, which the server then answers
            // through the failure path.
            params.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
            params.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
            String requestData = new Gson().toJson(params);
            RequestHelper.postJson(ApiUrlConfig.refreshTokenUrl, requestData, new HttpCallbacks.HttpCallback() {
                @Override
                public void onComplete(String result) {
                    Logger.logInfo(TAG, "refreshToken onComplete.");
                    dismissLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int responseCode = jsonObject.getInt("code");
                        String responseMsg = jsonObject.getString("msg");
                        if (responseCode == 200) {
                            // 保存用户信息到本地
                            String strData = jsonObject.getString("data");
                            UserHelper.saveUserInfoJson(strData);
                            showWelcomeDialog();
                        } else {
                            // Non-200 codes and parse errors, passed as 601, share onError, so
                            // both end with the stored user cleared.
                            onError(responseCode, responseMsg);
                        }
                    } catch (JSONException e) {
                        Logger.printException(e);
                        onError(601, e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    Logger.error(TAG, "refreshToken onError. code=" + code + ", msg=" + msg);
                    dismissLoading();
                    // refreshToken失败，显示loginDialog
                    UserHelper.clearUserInfo();
                    showLoginDialog();
                }
            });
        } catch (Exception e) {
            Logger.printException(e);
            // refreshToken失败，显示loginDialog
            showLoginDialog();
        }
    }

    @Deprecated
    private void startPeriodicTask() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                periodicCheck();
            }
        }, 1 * 1000, 2 * 60 * 1000);
    }

    @Deprecated
    private void periodicCheck() {
        try {
            if (paused == 1) {
                return;
            }
            if (!NetworkUtils.isConnected(getActivityRef())) {
                return;
            }
            EventHelper.reportHeartbeat();
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    private void showBindEmailDialog() {
        new ROT3BindEmailDialog(getActivityRef(), dialogHandler, null).show();
    }

    private void showDeleteAccountDialog() {
        new ROT3DeleteAccountDialog(getActivityRef(), dialogHandler, null).show();
    }

    /**
     * Builds a confirm dialog; choosing confirm calls System.exit(0) and ends the whole process,
     * and choosing cancel just closes it.
     */
    public void exitGame() {
        try {
            Logger.debug(TAG, "exitGame start.");
            AlertDialog dialog = new AlertDialog.Builder(getActivityRef()).create();
            // If the app_name lookup throws, the SDK's own exit title string is used instead.
            try {
                String appName = ResourceUtils.getString(getActivityRef(), "app_name");
                dialog.setTitle(appName);
            } catch (Exception e) {
                e.printStackTrace();
                String title = ResourceUtils.getString(getActivityRef(), "rot3_title_exit_game");
                dialog.setTitle(title);
            }
            String exitText = ResourceUtils.getString(getActivityRef(), "rot3_text_exit_game_select");
            dialog.setMessage(exitText);
            // 设置确定按钮
            String exitConfirmText = ResourceUtils.getString(getActivityRef(), "rot3_btn_text_confirm");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, exitConfirmText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    System.exit(0);
                }
            });

            // 设置取消按钮
            String exitCancelText = ResourceUtils.getString(getActivityRef(), "rot3_btn_text_cancel");
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, exitCancelText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFloatWindowEnabled(boolean enabled) {
        this.floatWindowEnabled = enabled;
    }

    /**
     * Reads the URL for the requested page from manifest metadata and opens it; a missing URL
     * shows a toast naming that page and opens nothing.
     */
    public void openExtraPage(H5Page pageType) {
        try {
            Logger.debug(TAG, "openExtraPage start");
            String pageUrl = "";
            // Default tip for any page type not matched below, which keeps pageUrl empty so the
            // toast path is taken.
            String tip = "rot3_toast_text_unfound_url";
            switch (pageType) {
                case PRIVACY_POLICY:
                    pageUrl = ConfigUtils.getMetaValue(getActivityRef(), "ROT3_PAGE_PRIVACY_URL");
                    if (TextUtils.isEmpty(pageUrl)) {
                        tip = "rot3_toast_text_unfound_privacy_policy";
                    }
                    break;
                case USER_AGREEMENT:
                    pageUrl = ConfigUtils.getMetaValue(getActivityRef(), "ROT3_PAGE_USERAGREEMENT_URL");
                    if (TextUtils.isEmpty(pageUrl)) {
                        tip = "rot3_toast_text_unfound_user_agreement";
                    }
                    break;
                case HELP_CENTER:
                    pageUrl = ConfigUtils.getMetaValue(getActivityRef(), "ROT3_PAGE_HELP_URL");
                    if (TextUtils.isEmpty(pageUrl)) {
                        tip = "rot3_toast_text_unfound_help_url";
                    }
                    break;
                case FACEBOOK_HOMEPAGE:
                    pageUrl = ConfigUtils.getMetaValue(getActivityRef(), "ROT3_PAGE_FB_HOME_URL");
                    if (TextUtils.isEmpty(pageUrl)) {
                        tip = "rot3_toast_text_unfound_facebook_url";
                    }
                    break;
                case TELEGRAM_HOMEPAGE:
                    pageUrl = ConfigUtils.getMetaValue(getActivityRef(), "ROT3_PAGE_TELEGRAM_HOME_URL");
                    if (TextUtils.isEmpty(pageUrl)) {
                        tip = "rot3_toast_text_unfound_telegram_url";
                    }
                    break;

            }
            if (TextUtils.isEmpty(pageUrl)) {
                Toast.makeText(getActivityRef(), ResourceUtils.getString(getActivityRef(), tip), Toast.LENGTH_SHORT).show();
                return;
            }
            openWebPage(pageUrl);
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    /**
     * Shortcut that leaves the message empty, so dispatchCallback fills in the default text for
     * the status code.
     */
    public void handleResult(int resultType, int result) {
        dispatchCallback(resultType, result, "");
    }

    /**
     * Returns quietly when no global listener is registered, so outcomes from before registration
     * are dropped, not queued.
     */
    public void dispatchCallback(int resultType, int result, String msg) {
        Logger.debug(TAG, "handleResultCallback. type=" + resultType + ", code=" + result + ", msg=" + msg);

        if (ROT3SDK.getInstance().getGlobalListener() == null) {
            return;
        }
        // An empty message is replaced by the standard text for the result code.
        if (TextUtils.isEmpty(msg)) {
            msg = ROT3CallbackCode.getStatusCodeString(result);
        }
        // 0: 初始化, 1: 登录, 3: 登出
        if (resultType == ROT3CallbackCode.TYPE_INIT) {
            ROT3SDK.getInstance().getGlobalListener().ROT3InitCallback(result, msg);
        } else if (resultType == ROT3CallbackCode.TYPE_LOGIN) {
            // Only a successful login passes the stored user JSON and starts a purchase query; any
            // other login result passes null as the user.
            if (result == ROT3CallbackCode.LOGIN_SUCCESS) {
                ROT3SDK.getInstance().getGlobalListener().ROT3LoginCallback(result, msg, UserHelper.getUserInfoJson());
                PaySdkImpl.getInstance().queryPurchases();
            } else {
                ROT3SDK.getInstance().getGlobalListener().ROT3LoginCallback(result, msg, null);
            }
        } else if (resultType == ROT3CallbackCode.TYPE_LOGOUT) {
            // A successful logout closes the user center dialog before the listener is told.
            if (result == ROT3CallbackCode.LOGOUT_SUCCESS) {
                dismissUserCenterDialog();
            }
            ROT3SDK.getInstance().getGlobalListener().ROT3LogoutCallback(result, msg);
        }
    }

    private void showWelcomeDialog() {
        new ROT3WelcomeDialog(getActivityRef(), dialogHandler, null).show();
    }

    /**
     * Returns false and shows a toast when no user is stored; otherwise it shows the dialog and
     * returns true.
     */
    private boolean openUserCenterDialog() {
        Logger.debug(TAG, "openUserCenterDialog start.");
        if (!UserHelper.hasUserInfo()) {
            Toast.makeText(getActivityRef(), ResourceUtils.getString(getActivityRef(), "rot3_toast_text_get_user_info_failed"), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The dialog is reused and refreshed when it already exists for the activity now held.
        if (userCenterDialog == null || userCenterDialog.getOwnerActivity() != getActivityRef()) {
            userCenterDialog = new ROT3UserCenterDialog(getActivityRef(), dialogHandler, null);
        } else {
            userCenterDialog.refresh();
        }
        userCenterDialog.show();
        return true;
    }

    /**
     * Does nothing once user info has been cleared, which is why logout dispatches its result
     * before handleLogout runs.
     */
    private void dismissUserCenterDialog() {
        if (UserHelper.hasUserInfo()) {
            if (userCenterDialog != null) {
                userCenterDialog.dismiss();
                userCenterDialog = null;
            }
        }
    }

    /**
     * Message 6 calls this, and it does nothing when no user center dialog has been created yet.
     */
    private void refreshUserCenterDialog() {
        if (userCenterDialog == null) {
            return;
        }
        userCenterDialog.refresh();
    }

    /**
     * Passes results to the Google or Facebook module by request code; any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == LoginConstants.GOOGLE_SIGN_IN_REQUEST_CODE) {
            GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == LoginConstants.FACEBOOK_LOGIN_REQUEST_CODE) {
            FacebookModule.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only logs the result; a denied notification permission leads to no further action here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", permissions=" + Arrays.toString(grantResults));
    }

    public boolean isInitialized() {
        return initialized;
    }

    private void requestNotificationPermission(Activity activity) {
        try {
            Logger.debug(TAG, "checkPermissions start");
            // POST_NOTIFICATIONS is a runtime permission only from API 33 onward, so older
            // versions skip the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                /* 检查通知权限 android13*/
                boolean granted = PermissionUtils.hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
                if (granted) {
                    Logger.debug(TAG, "checkPermissions granted=true");
                } else {
                    Logger.debug(TAG, "checkPermissions granted=false, requestPermissions start");
                    // The request code is echoed back to onRequestPermissionsResult.
                    activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, LoginConstants.NOTIFICATION_PERMISSION_REQUEST_CODE);
                }
            } else {
                Logger.debug(TAG, "checkPermissions android version < 33");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {

    }

    /**
     * Clearing the flag lets periodicCheck send heartbeats again.
     */
    public void onResume() {
        paused = 0;
    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Stops periodicCheck from sending heartbeats until onResume.
     */
    public void onPause() {
        paused = 1;
    }

    public void onRestart() {

    }

    public void onDestroy() {

    }

    public void onBackPressed() {

    }


    /**
     * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
     * and the second check inside the lock stops two threads from both creating one.
     */
    public static LoginSdkImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (LoginSdkImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginSdkImpl();
                }
            }
        }
        return INSTANCE;
    }

    public String getInstanceKey() {
        return instanceKey;
    }

    /**
     * Returns an empty string, not null, when no user is stored; getSecretCode below follows the
     * same rule.
     */
    public String getUid() {
        return UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid();
    }

    public String getSecretCode() {
        return UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getSecretCode();
    }

    public void openWebUrl(String url) {
        openWebPage(url);
    }

    /**
     * Returns only what SdkConfigHelper.isReviewStatus reports; no other state in this class is
     * read.
     */
    public boolean isConfigReady() {
        return SdkConfigHelper.isReviewStatus();
    }

    /**
     * Passing null removes every queued message and posted runnable, including user center
     * openings posted by openUserCenterPage.
     */
    public void cancelPendingDialogs() {
        if (dialogHandler != null) {
            dialogHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on the main looper so that dialogs asked for from any thread are built on the UI
     * thread.
     */
    private class DialogHandler extends Handler {
        DialogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            try {
                // Codes 3 to 10 each map to one dialog action; any other code is only logged, and
                // an exception from a dialog is caught so the handler keeps working.
                switch (msg.what) {
                    case 3:
                        showLoginDialog();
                        break;
                    case 4:
                        showWelcomeDialog();
                        break;
                    case 5:
                        // Since this runs on the main thread, openUserCenterPage opens the dialog
                        // directly and does not post again.
                        openUserCenterPage();
                        break;
                    case 6:
                        refreshUserCenterDialog();
                        break;
                    case 7:
                        showBindDialog();
                        break;
                    case 8:
                        showDeleteAccountDialog();
                        break;
                    case 9:
                        showBindEmailDialog();
                        break;
                    case 10:
                        showOrderListDialog();
                        break;
                    default:
                        Logger.debug(TAG, "DialogHandler unknown msg type.");
                        break;
                }
            } catch (Exception e) {
                Logger.printException(e);
            }
        }
    }

    private void showOrderListDialog() {
        new ROT3OrderListDialog(getActivityRef(), dialogHandler, null).show();
    }
}
