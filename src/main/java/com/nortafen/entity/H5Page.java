package com.nortafen.entity;

/**
 * Names the SDK's H5 pages; SdkKeys holds a URL key for each.
 */
public enum H5Page {
    /** 隐私政策页 */
    PRIVACY_POLICY,
    /** 用户协议页 */
    USER_AGREEMENT,
    /** 帮助中心页 */
    HELP_CENTER,
    /** FACEBOOK 主页 */
    FACEBOOK_HOMEPAGE,
    /** Telegram 主页 */
    TELEGRAM_HOMEPAGE
}
