/*
 * Defines the int status codes passed to the SDK callbacks, grouped by operation, and turns a code
 * into a readable name. The success values for init, login, pay and logout all equal 200, so the
 * code alone does not say which operation succeeded; the TYPE_ constants (0 to 3) name the
 * operations separately. Failures use their own bands: 201 for init, 1100s for parameters and
 * session, 1200s for login, 1300s for pay, 1400s for logout, and negatives for network, timeout
 * and unknown.
 */
package com.nortafen.entity;

/**
 * 状态码
 */
public class ROT3CallbackCode {


    /**
     * 初始化回调
     */
    public static final int TYPE_INIT = 0;
    /**
     * 登录回调
     */
    public static final int TYPE_LOGIN = 1;
    /**
     * 支付回调
     */
    public static final int TYPE_PAY = 2;
    /**
     * 登出回调
     */
    public static final int TYPE_LOGOUT = 3;


    /** 成功 */
    public static final int SUCCESS = 200;

    /** SDK 初始化成功 */
    public static final int INIT_SUCCESS = 200;
    /** SDK 初始化失败 */
    public static final int INIT_FAIL = 201;


    /** 网络链接异常 */
    public static final int NET_ERROR = -2;
    /** 超时 */
    public static final int TIME_OUT = -3;


    /** 登录成功 */
    public static final int LOGIN_SUCCESS = 200;
    /** 登录取消 */
    public static final int LOGIN_CANCEL = 1200;
    /** 登录失败 */
    public static final int LOGIN_FAIL = 1201;
    /** 登录超时 */
    public static final int LOGIN_TIMEOUT = 1202;


    /** 支付成功 */
    public static final int PAY_SUCCESS = 200;
    /** 支付取消 */
    public static final int PAY_CANCEL = 1300;
    /** 支付失败 */
    public static final int PAY_FAIL = 1301;

    /** 用户未登录，需要重新登录 */
    public static final int USER_NEED_LOGIN = 1101;

    /** 参数错误 */
    public static final int PARAMS_ERROR = 1100;

    /** 登出成功 */
    public static final int LOGOUT_SUCCESS = 200;
    /** 被踢出 */
    public static final int LOGOUT_KICKOUT = 1400;
    /** 登出失败 */
    public static final int LOGOUT_FAIL = 1401;

    /** 未知错误 */
    public static final int ERROR = -1;

    /**
     * 根据错误码返回对应的状态码字符串
     * @param errorCode 错误码
     * @return 对应的状态码字符串
     */
    public static String getStatusCodeString(int errorCode) {
        // Case labels must be distinct compile-time constants, so each value appears once;
        // INIT_SUCCESS, LOGIN_SUCCESS, PAY_SUCCESS and LOGOUT_SUCCESS are not listed because they
        // equal SUCCESS.
        switch (errorCode) {
            // Any 200, from whichever operation, maps to SUCCESS.
            case ROT3CallbackCode.SUCCESS:
                return "SUCCESS";
            // The returned text is INIT_FAILED, not the constant's own name INIT_FAIL, so callers
            // matching on the text need this spelling.
            case ROT3CallbackCode.INIT_FAIL:
                return "INIT_FAILED";
            case ROT3CallbackCode.NET_ERROR:
                return "NET_ERROR";
            case ROT3CallbackCode.TIME_OUT:
                return "TIME_OUT";
            case ROT3CallbackCode.LOGIN_FAIL:
                return "LOGIN_FAIL";
            case ROT3CallbackCode.LOGIN_CANCEL:
                return "LOGIN_CANCEL";
            case ROT3CallbackCode.LOGIN_TIMEOUT:
                return "LOGIN_TIMEOUT";
            case ROT3CallbackCode.PAY_CANCEL:
                return "PAY_CANCEL";
            case ROT3CallbackCode.PAY_FAIL:
                return "PAY_FAIL";
            case ROT3CallbackCode.USER_NEED_LOGIN:
                return "USER_NEED_LOGIN";
            case ROT3CallbackCode.PARAMS_ERROR:
                return "PARAMS_ERROR";
            case ROT3CallbackCode.LOGOUT_KICKOUT:
                return "LOGOUT_KICKOUT";
            case ROT3CallbackCode.LOGOUT_FAIL:
                return "LOGOUT_FAIL";
            case ROT3CallbackCode.ERROR:
                return "ERROR";
            default:
                // Values not listed above fall through here, including the TYPE_ values: 999 gives
                // "unknown status code: 999", and 1 gives "unknown status code: 1".
                return "unknown status code: " + errorCode;
        }
    }
}
