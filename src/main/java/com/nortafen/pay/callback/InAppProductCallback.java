package com.nortafen.pay.callback;

import com.nortafen.pay.entity.InAppProduct;

import java.util.List;

/**
 * 获取productId对应的product信息回调
 */
@Deprecated
public interface InAppProductCallback {
    /**
     * 获取信息成功
     */
    void onSuccess(List<InAppProduct> inAppProducts);

    /**
     * 获取信息失败
     */
    void onFail(int code, String msg);
}
