/*
 * Keeps the logged-in user both in a static field and as JSON under the user_info preference, plus
 * the login type, bound flag and current role. getUserInfo returns the field if set, otherwise it
 * parses the stored JSON and caches it, so the first call after a restart restores the user. Login
 * and guest status are read from preferences, not from the field. clearUserInfo drops the user
 * JSON and role but leaves user_login_type and user_is_bind_type stored.
 */
package com.nortafen.login.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.entity.ROT3RoleInfo;
import com.nortafen.login.entity.ROT3UserInfo;

/**
 * UserHelper - 用户信息辅助类
 *
 */
public class UserHelper {

    private static final String TAG = "UserHelper";
    private static ROT3UserInfo userInfo;
    private static ROT3RoleInfo roleInfo;

    /**
     * 保存用户信息
     *
     * @param jsonStr json字符串的用户信息
     */
    public static boolean saveUserInfoJson(String jsonStr) {
        try {
            if (TextUtils.isEmpty(jsonStr)) return false;
            // 保存用户信息
            PrefsUtils.put("user_info", jsonStr);

            // 解析用户信息
            ROT3UserInfo userInfo = UserHelper.parseUserInfo(jsonStr);
            UserHelper.userInfo = userInfo;
            if (userInfo != null) {
                // 保存用户登录类型
                PrefsUtils.put("user_login_type", userInfo.getUserType());
                // 保存用户的绑定类型
                if (UserHelper.userInfo.getIsBound() == 1) {
                    PrefsUtils.put("user_is_bind_type", UserHelper.userInfo.getIsBound());
                }
            }
            return true;
        } catch (Exception e) {
            Logger.printException(e);
            return false;
        }
    }

    /**
     * 获取保存的用户信息
     */
    public static String getUserInfoJson() {
        String userInfo = PrefsUtils.getString("user_info", "");
        return TextUtils.isEmpty(userInfo) ? null : userInfo;
    }

    /**
     * 判断用户是否已经登录
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUserInfoJson());
    }

    /**
     * 判断用户是否为游客
     */
    public static boolean isGuest() {
        String userType = PrefsUtils.getString("user_login_type", "");
        // A missing login type counts as guest, as does the type "guest".
        return TextUtils.isEmpty(userType) || userType.equals("guest");
    }

    /**
     * Unlike saveUserInfoJson, this does not update the stored bind type.
     */
    public static boolean setUserInfo(ROT3UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        try {
            UserHelper.userInfo = userInfo;
            // 保存用户信息
            PrefsUtils.put("user_info", new Gson().toJson(userInfo));
            // 保存用户登录类型
            PrefsUtils.put("user_login_type", userInfo.getUserType());
            return true;
        } catch (Exception e) {
            Logger.printException(e);
            // The field is reset on failure, but a user_info value written before the exception
            // stays stored.
            UserHelper.userInfo = null;
            return false;
        }
    }

    public static void clearUserInfo() {
        userInfo = null;
        PrefsUtils.remove("user_info");
        roleInfo = null;
    }

    public static ROT3UserInfo parseUserInfo(String jsonStr) {
        try {
            return new Gson().fromJson(jsonStr, ROT3UserInfo.class);
        } catch (Exception e) {
            Logger.printException(e);
            return null;
        }
    }

    public static ROT3UserInfo getUserInfo() {
        if (UserHelper.hasUserInfo()) {
            return UserHelper.userInfo;
        }
        String userInfo = PrefsUtils.getString("user_info", "");
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        // A parse failure leaves the field null, so the next call reads and parses the preference
        // again.
        return UserHelper.userInfo = parseUserInfo(userInfo);
    }

    public static ROT3RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public static void setRoleInfo(ROT3RoleInfo roleInfo) {
        UserHelper.roleInfo = roleInfo;
    }

    /**
     * Checks only the memory field; a user stored only in preferences still gives false here.
     */
    public static boolean hasUserInfo() {
        return UserHelper.userInfo != null;
    }

}
