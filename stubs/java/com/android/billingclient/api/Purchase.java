/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "PlayBilling".
 */
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String obfuscatedProfileId;

    Purchase(String orderId, String purchaseToken, String obfuscatedProfileId) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /**
     * Always PURCHASED here, unlike Play Billing, where a purchase can also be pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(obfuscatedProfileId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * A fixed string here; Play Billing returns the purchase's own signature.
     */
    public String getSignature() {
        return "stand-in-signature";
    }

    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }
}
