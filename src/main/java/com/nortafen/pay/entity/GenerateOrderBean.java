/*
 * Holds the order the server returns from the generate-order request, with plain getters and
 * setters and no checks. PaySdkImpl fills it with Gson from the response's "data" JSON, so each
 * field name must match its JSON key. It reads orderType to choose how to pay, orderId and
 * marketSku to start Google billing, and orderUrl for the web page. After a success it parses the
 * result data into this type again to read orderId, realPrice and realCurrency for the purchase
 * report.
 */
package com.nortafen.pay.entity;

public class GenerateOrderBean {
    private String gameOrderId;
    private String instanceKey;
    private String marketSku;
    private String orderExtra;
    private String orderId;
    /**
     * PaySdkImpl routes on this value: 9999 reports success at once, 2 starts Google billing, 3
     * opens orderUrl in the web page, and any other value is a create-order failure.
     */
    private int orderType;
    private String orderUrl;
    private String platformExtra;
    private String productId;
    private String realCurrency;
    /**
     * Kept as text and turned into a number with Double.parseDouble when a purchase is reported,
     * so "4.99" becomes 4.99; a missing or non-numeric value makes that report fail, and the
     * failure is caught.
     */
    private String realPrice;
    private int sandbox;
    private String sign;
    private long ts;

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getInstanceKey() {
        return instanceKey;
    }

    public String getMarketSku() {
        return marketSku;
    }

    public String getOrderExtra() {
        return orderExtra;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public String getPlatformExtra() {
        return platformExtra;
    }

    public String getProductId() {
        return productId;
    }

    public String getRealCurrency() {
        return realCurrency;
    }

    public String getRealPrice() {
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

    public void setMarketSku(String marketSku) {
        this.marketSku = marketSku;
    }

    public void setOrderExtra(String orderExtra) {
        this.orderExtra = orderExtra;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public void setPlatformExtra(String platformExtra) {
        this.platformExtra = platformExtra;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRealCurrency(String realCurrency) {
        this.realCurrency = realCurrency;
    }

    public void setRealPrice(String realPrice) {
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
