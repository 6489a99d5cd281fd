/*
 * Stand-in for Google Play Billing, which cannot be had in this build. It has only the members that
 * the project's code calls, and logs what it is asked under the tag "PlayBilling".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Answers unpaid: the connection comes up, every asked product is found, and a launched purchase
 * flow ends with USER_CANCELED; queryPurchasesAsync finds nothing. Only a test's own call to
 * setTestPurchase makes the flow end in a purchase with that token, and makes the query hand
 * back a purchase of that token for the given order.
 */
public class BillingClient {
    private static final String TAG = "PlayBilling";
    private static String testPurchaseToken;
    private static String testProfileId;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: a purchase token to hand back, and the order id of an owned purchase (or null). */
    public static void setTestPurchase(String purchaseToken, String obfuscatedProfileId) {
        testPurchaseToken = purchaseToken;
        testProfileId = obfuscatedProfileId;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.i(TAG, "startConnection");
        // Answers OK at once on the caller's thread, while the real client connects to Play and
        // answers later.
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            // Every id is found, even ones the real client would leave out.
            details.add(new ProductDetails(product.productId));
        }
        Log.i(TAG, "queryProductDetailsAsync found " + details.size());
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String profileId = params.obfuscatedProfileId;
        final String token = testPurchaseToken;
        Log.i(TAG, "launchBillingFlow profileId=" + profileId + (token == null ? ", unpaid" : ", paid"));
        mainHandler.post(() -> {
            if (token == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
            } else {
                // Each purchase gets a fresh GPA. id but the same test token, which Play makes
                // unique per purchase.
                Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), token, profileId);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        if (testPurchaseToken != null && testProfileId != null) {
            purchases.add(new Purchase("GPA." + UUID.randomUUID(), testPurchaseToken, testProfileId));
        }
        Log.i(TAG, "queryPurchasesAsync found " + purchases.size());
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Log.i(TAG, "consumeAsync " + params.purchaseToken);
        // Always OK, where Play reports an error for a token it does not own.
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases, where the real builder
         * throws.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }
}
