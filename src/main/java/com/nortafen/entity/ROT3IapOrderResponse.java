/*
 * Mutable holder for one in-app purchase order reply; each field has a plain getter and setter
 * with no checks, so values, including null strings, are kept exactly as passed.
 */
package com.nortafen.entity;

/**
 * Iap订单响应
 */
public class ROT3IapOrderResponse {
    private String gameOrderId;
    private String orderId;
    private String instanceKey;
    /**
     * The primitive fields orderType, realPrice, sandbox and ts read as 0 until set, so a stored 0
     * cannot be told apart from a value that was never set.
     */
    private int orderType;
    private String productId;
    private String realCurrency;
    private int realPrice;
    /**
     * Sandbox is an int, not a boolean, and nothing here limits it to 0 or 1.
     */
    private int sandbox;
    /**
     * The signature is stored as given; nothing in this class checks it against the other fields.
     */
    private String sign;
    private long ts;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getInstanceKey() {
        return instanceKey;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getProductId() {
        return productId;
    }

    public String getRealCurrency() {
        return realCurrency;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public int getSandbox() {
        return sandbox;
    }

    public String getSign() {
        return sign;
    }

    public long getTs() {
        return ts;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setInstanceKey(String instanceKey) {
        this.instanceKey = instanceKey;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRealCurrency(String realCurrency) {
        this.realCurrency = realCurrency;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public void setSandbox(int sandbox) {
        this.sandbox = sandbox;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

}
