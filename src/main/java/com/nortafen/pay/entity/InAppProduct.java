/*
 * Holds one purchasable product as read from the server's product list, with plain getters and
 * setters. PaySdkImpl.parseInAppProducts builds one per element of the "inAppProducts" array,
 * filling both currency fields from the element's "currency" and both price fields from its
 * "price". The same price is kept as a float and as the text it arrived in.
 */
package com.nortafen.pay.entity;

/**
 * 商品信息
 */
public class InAppProduct {
    private String title;//商品标题
    private String productId;//商品ID
    private String sdkCurrency;//商品货币单位
    /**
     * Set from "price" with getAsFloat, so a price of 0.99 becomes 0.99f and may lose exactness.
     */
    private float sdkPrice;//商品价格
    private String useCurrency;//获取到的商品货币单位
    /**
     * Set from the same "price" with getAsString, so it keeps the text form, such as "0.99".
     */
    private String usePrice;//获取到的商品价格
    private String sku;//sku

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSdkCurrency() {
        return sdkCurrency;
    }

    public void setSdkCurrency(String sdkCurrency) {
        this.sdkCurrency = sdkCurrency;
    }

    public float getSdkPrice() {
        return sdkPrice;
    }

    public void setSdkPrice(float sdkPrice) {
        this.sdkPrice = sdkPrice;
    }

    public String getUseCurrency() {
        return useCurrency;
    }

    public void setUseCurrency(String useCurrency) {
        this.useCurrency = useCurrency;
    }

    public String getUsePrice() {
        return usePrice;
    }

    public void setUsePrice(String usePrice) {
        this.usePrice = usePrice;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        // usePrice is printed without quotes, unlike the other text fields.
        return "InAppProduct{" +
                "title='" + title + '\'' +
                ", productId='" + productId + '\'' +
                ", sdkCurrency='" + sdkCurrency + '\'' +
                ", sdkPrice=" + sdkPrice +
                ", useCurrency='" + useCurrency + '\'' +
                ", usePrice=" + usePrice +
                ", sku='" + sku + '\'' +
                '}';
    }
}
