/*
 * Groups login constants into nested holders for event name strings, numbered login steps, string
 * flags and platform identifiers, plus int codes that mix error codes with activity and permission
 * request codes.
 */
package com.nortafen.login.constant;

public class LoginConstants {

    /**
     * Unlike its siblings, this holder is an inner class rather than a static one; its String
     * constants are still reached as LoginConstants.LoginEvent.X without any instance.
     */
    public class LoginEvent{
        public static final String INIT_START_EVENT = "init_start";
        public static final String INIT_END_EVENT = "init_end";
        public static final String LOGIN_START_EVENT = "login_start";
        public static final String LOGIN_END_EVENT = "login_end";
    }

    public static class LoginStepCode{
        public static final int STEP_ONE = 1;
        public static final int STEP_TWO = 2;
        public static final int STEP_THREE = 3;
        /**
         * The done marker, 9999, lies outside the 1 to 3 range of the numbered steps.
         */
        public static final int STEP_DONE_CODE = 9999;
    }

    public static class LoginFlag {
        public static final String FLAG_ONE = "1";
        public static final String FLAG_TWO = "2";
    }

    public static class  LoginPlatform {
        public static final String FACEBOOK = "facebook";
        public static final String GOOGLE = "google";
        public static final String APPLE = "apple";
        public static final String APPLE_JS = "apple_js";
        public static final String GUEST = "guest";
    }

    /** 错误码与请求码 */
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 1001;
    /**
     * Error codes and request codes share the 1001 to 1010 range, so a new value must not reuse
     * one already taken there.
     */
    public static final int ERROR_CODE_1003 = 1003;
    public static final int ERROR_CODE_1004 = 1004;
    public static final int ERROR_CODE_1005 = 1005;
    public static final int WEB_PAY_REQUEST_CODE = 1006;
    public static final int ERROR_CODE_1010 = 1010;
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 251007;
    public static final int FACEBOOK_LOGIN_REQUEST_CODE = 64206;

}
