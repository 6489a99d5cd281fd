package com.nortafen.pay.callback;

/**
 * 支付回调
 */
public interface ROT3PayCallback {
    /**
     * 购买成功
     */
    void onSuccess(String data);

    /**
     * 购买失败
     */
    void onFail(int code, String msg);

    /**
     * 购买取消
     */
    void onCancel(int code, String msg);
}
