/*
 * Wraps a Google Play Billing client for one-off in-app products and shares it as a single
 * instance. init builds the client with one purchase listener and starts connecting, which sets
 * the connected flag. pay looks up the product details and opens the purchase screen, tagged with
 * the user id and the order id. The listener passes finished purchases to verifyOrder, which posts
 * them to the backend and reports the result. queryPurchases sends already-owned purchases through
 * the same verification. One callback field is shared by both paths, so results go to whichever
 * caller set it last.
 */
package com.nortafen.pay.thirdparty;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.google.gson.Gson;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.UserHelper;
import com.nortafen.pay.callback.ROT3PayCallback;
import com.nortafen.pay.main.PaySdkImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GoogleBillingHelper {
    private static final String TAG = "GoogleBillingHelper";
    /**
     * Holds the callback from the latest pay or queryPurchases call. The listener, product lookup
     * and verification all report here, so a newer call redirects the results of an earlier one
     * that is still in flight.
     */
    private ROT3PayCallback purchaseCallback;
    private BillingClient billingClient;
    private String productId; // 商品代號
    /**
     * volatile so that the double-checked locking in getInstance never returns a partly
     * constructed instance to another thread.
     */
    private static volatile GoogleBillingHelper instance;

    private String profileId; // 订单号，作为 ProfileId 传给 Google
    /**
     * Becomes true only when setup reports OK and false on disconnect; pay refuses to start a
     * purchase while it is false.
     */
    private boolean connected = false;              // 成功连接Google服务

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from building two instances.
     */
    public static GoogleBillingHelper getInstance() {
        if (instance == null) {
            synchronized (GoogleBillingHelper.class) {
                if (instance == null) {
                    instance = new GoogleBillingHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before pay or queryPurchases, which fail or return early while billingClient is
     * null. Each call builds a new client that replaces the previous one.
     */
    public synchronized void init(Activity activity) {
        // Receives the outcome of the purchase screen. OK with a non-null list verifies the
        // purchases; user cancel maps to onCancel; any other code, including OK with a null list,
        // maps to onFail.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {
            Logger.logInfo(TAG, "init onPurchasesUpdated. code=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", purchases size=" + (list == null ? "null" : list.size() + ""));
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                handlePurchases(list, false);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                if (purchaseCallback != null) {
                    purchaseCallback.onCancel(ROT3CallbackCode.PAY_CANCEL, "cancel");
                }
            } else {
                // Handle any other error codes.
                if (purchaseCallback != null) {
                    purchaseCallback.onFail(ROT3CallbackCode.PAY_FAIL, "");
                }
            }
        };

        // 初始化商店连接
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // Connecting is asynchronous, so pay may still see connected as false right after init
        // returns.
        connectGooglePlayService(0);
    }

    private void connectGooglePlayService(int count) {
        Logger.logInfo(TAG, "connectGooglePlayService start.");
        // The listener only updates the connected flag; callers learn the outcome the next time
        // pay checks it.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Logger.warn(TAG, "connectGooglePlayService onBillingServiceDisconnected");
                // After this, pay reports failure and starts a new connection attempt.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.logInfo(TAG, "connectGooglePlayService onBillingSetupFinished. code=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    connected = true;
                }
            }
        });
    }

    /**
     * 查询已购买的商品
     */
    public void queryPurchases(final ROT3PayCallback callback) {
        Logger.logInfo(TAG, "queryPurchases start.");
        // Without init there is no client, and the method returns without ever invoking the
        // callback.
        if (billingClient == null) {
            return;
        }
        // Replaces the shared callback, so each owned purchase's verification result reaches this
        // caller.
        purchaseCallback = callback;
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                Logger.logInfo(TAG, "queryPurchases onQueryPurchasesResponse. code=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", purchases size=" + list.size());
                // A non-OK response ends here with no callback.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // isQuery true only changes the log line in verifyOrder; the request itself is the
                // same.
                handlePurchases(list, true);
            }

        });
    }

    public void pay(String profileId, String productCode, final ROT3PayCallback callback) {
        Logger.logInfo(TAG, "pay start.");
        // With no connection the caller gets onFail at once and a reconnect starts; pay must be
        // called again later.
        if (billingClient == null || !connected) {
            if (callback != null) {
                callback.onFail(ROT3CallbackCode.PAY_FAIL, "play store disconnect");
            }
            connectGooglePlayService(0);
        } else {
            // The async steps read these fields later, so a second pay before the first finishes
            // overwrites them.
            purchaseCallback = callback;
            this.profileId = profileId;
            this.productId = productCode;

            queryProductDetails(productCode);
        }
    }

    /**
     * 查询要结账的商品
     */
    private void queryProductDetails(final String productCode) {
        Logger.logInfo(TAG, "queryProductDetailsAsync start.");
        // Requests details for exactly one INAPP product, wrapped as a single-entry list.
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                        ImmutableList.from(
                                QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId(productCode)
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build()
                        )
                )
                .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                Logger.logInfo(TAG, "queryProductDetailsAsync onProductDetailsResponse. code=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage() + ", productDetailsList size=" + list.size());
                ProductDetails productDetail = null;
                // Takes the first entry whose id matches exactly; an empty list or no match leads
                // to onFail.
                for (ProductDetails pd : list) {
                    if (productCode.equals(pd.getProductId())) {
                        productDetail = pd;
                        break;
                    }
                }

                if (productDetail == null) {
                    Logger.warn(TAG, "queryProductDetailsAsync productDetail not found");
                    if (purchaseCallback != null) {
                        purchaseCallback.onFail(ROT3CallbackCode.PAY_FAIL, "productDetail not found");
                    }
                } else {
                    launchBillingFlow(productDetail);
                }
            }
        });
    }

    /**
     * Builds flow parameters for the single product and opens the purchase screen on the SDK's
     * current activity.
     */
    private void launchBillingFlow(ProductDetails productDetail) {
        Logger.logInfo(TAG, "launchBillingFlow start.");
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.from(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetail)
                        .build()
        );
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId((UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid()))
                .setObfuscatedProfileId(profileId)
                .build();
        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow((Activity) PaySdkImpl.getInstance().getActivityRef(), billingFlowParams);
        int code = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.logInfo(TAG, "launchBillingFlow. code=" + code + ", debugMessage=" + debugMessage);
        switch (code) {
            // OK only means the screen opened, so no callback is made yet.
            case BillingClient.BillingResponseCode.OK:
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                if (purchaseCallback != null) {
                    purchaseCallback.onCancel(ROT3CallbackCode.PAY_CANCEL, "[" + code + "]" + debugMessage);
                }
                break;
            default:
                if (purchaseCallback != null) {
                    purchaseCallback.onFail(ROT3CallbackCode.PAY_FAIL, "[" + code + "]" + debugMessage);
                }
                break;
        }
    }

    /**
     * 处理购买结果：已购买的交给后台验证，待处理的只记录日志
     */
    private void handlePurchases(List<Purchase> purchases, boolean isQuery) {
        // Only PURCHASED entries are verified; PENDING ones are logged, and other states are
        // skipped.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // 給後台驗證
                verifyOrder(purchase, isQuery);
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Logger.warn(TAG, "Purchase is Pending.");
            }
        }
    }

    /**
     * Posts session and purchase fields as JSON to the verify URL. Server code 200 gives onSuccess
     * with the data string as the order id; anything else gives onFail. The purchase is not
     * consumed here.
     */
    private void verifyOrder(Purchase purchase, boolean isQuery) {
        try {
            Logger.logInfo(TAG, "verifyOrder start." + isQuery);

            Map<String, String> data = new HashMap<>();
            data.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
            data.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
            data.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
            // When pay never set an order id, the one stored on the purchase is used. It is
            // written into the field, so later verifications reuse it.
            if (TextUtils.isEmpty(profileId) && purchase.getAccountIdentifiers() != null) {
                profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            }
            data.put("orderId", TextUtils.isEmpty(profileId) ? "" : profileId);
            // Google's order id, purchase token and signature are sent as the market fields for
            // server-side checking.
            data.put("marketOrderId", purchase.getOrderId());
            data.put("marketReceipt", purchase.getPurchaseToken());
            data.put("marketExtra", purchase.getSignature());

            String param = new Gson().toJson(data);

            RequestHelper.postJson(ApiUrlConfig.verifyOrderUrl, param, new HttpCallbacks.HttpCallback() {
                @Override
                public void onComplete(String result) {
                    Logger.logInfo(TAG, "verifyOrder onComplete.");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // For {"code":200,"msg":"ok","data":"A1"} the caller gets onSuccess("A1").
                        // For {"code":500,"msg":"x"} it goes to onError(500, "x") and then onFail
                        // with "[500] verifyOrder fail".
                        if (code == 200) {
                            String orderId = jsonObject.getString("data");
                            if (purchaseCallback != null) {
                                purchaseCallback.onSuccess(orderId);
                            }
                        } else {
                            onError(code, msg);
                        }
                    } catch (Exception e) {
                        Logger.printException(e);
                        // A body that is not JSON or lacks code, msg or data lands here and is
                        // reported as code 601.
                        onError(601, e.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Logger.error(TAG, "verifyOrder onError. code=" + code + ", msg=" + message);
                    if (purchaseCallback != null) {
                        // Only the numeric code reaches the caller; the server message appears
                        // only in the log.
                        purchaseCallback.onFail(ROT3CallbackCode.PAY_FAIL, "[" + code + "] verifyOrder fail");
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request gives a generic failure.
            e.printStackTrace();
            if (purchaseCallback != null) {
                purchaseCallback.onFail(ROT3CallbackCode.PAY_FAIL, "verifyOrder error");
            }
        }
    }

    /**
     * 向用户完成付款后消耗商品
     */
    @Deprecated
    private void consumePurchase(Purchase purchase, final String successData) {
        // Consumes the purchase token so the product can be bought again, then reports successData
        // on OK or the billing code and message on failure.
        Logger.logInfo(TAG, "consumeAsync start.");
        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                Logger.logInfo(TAG, "consumeAsync onConsumeResponse. code=" + billingResult.getResponseCode() + ", msg=" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    Logger.debug(TAG, "consumeAsync success");
                    if (purchaseCallback != null) {
                        purchaseCallback.onSuccess(successData);
                    }
                } else {
                    if (purchaseCallback != null) {
                        purchaseCallback.onFail(ROT3CallbackCode.PAY_FAIL, "[" + billingResult.getResponseCode() + "]" + billingResult.getDebugMessage());
                    }
                }
            }
        };

        billingClient.consumeAsync(consumeParams, consumeListener);
    }
}
