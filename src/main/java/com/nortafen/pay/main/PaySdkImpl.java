/*
 * Runs in-app payment for the signed-in user as a lazily created singleton. startPay fills the
 * request with the stored user and role, may first show the guest dialog, then generateOrder posts
 * the order to the server, shows a loading view and routes on the returned orderType to an
 * immediate success, Google Play billing through GoogleBillingHelper, or a web pay page. Every
 * outcome, restored purchases from queryPurchases included, ends in handlePayResult, which hides
 * the loading view and reports to the global listener. The webPayReturned flag is shared by the
 * web page's JS callback and onActivityResult, so closing the page after the JS callback has
 * answered does not report a second result.
 */
package com.nortafen.pay.main;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortafen.ROT3SDK;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.entity.ROT3IapRequest;
import com.nortafen.login.constant.LoginConstants;
import com.nortafen.login.entity.ROT3UserInfo;
import com.nortafen.login.main.BaseSdkImpl;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.callback.LoginResultCallback;
import com.nortafen.login.thirdparty.AdjustHelper;
import com.nortafen.login.utils.JsToAndroidUtil;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.UserHelper;
import com.nortafen.pay.callback.ROT3PayCallback;
import com.nortafen.pay.entity.GenerateOrderBean;
import com.nortafen.pay.entity.InAppProduct;
import com.nortafen.pay.thirdparty.GoogleBillingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付功能实现
 */
public class PaySdkImpl extends BaseSdkImpl {

    private static final String TAG = "ROT3PaySDKImpl";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PaySdkImpl instance;

    /**
     * Replaced with a new list on each parseInAppProducts call; it stays empty when the response
     * has no "inAppProducts" array.
     */
    private List<InAppProduct> inAppProducts;

    // Set once the web pay page has given its result through the JS callback.
    private boolean webPayReturned;

    /**
     * Checks once without the lock and again inside it, so only the first caller creates the
     * instance.
     */
    public static PaySdkImpl getInstance() {
        if (instance == null) {
            synchronized (PaySdkImpl.class) {
                if (instance == null) {
                    instance = new PaySdkImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void setActivityRef(Activity activityRef) {
        super.setActivityRef(activityRef);
        // The billing helper is initialised with each activity given here, so later pay and
        // queryPurchases calls go through the current activity.
        GoogleBillingHelper.getInstance().init(activityRef);
    }

    /**
     * 解析商品信息
     */
    private void parseInAppProducts(JsonObject data) {
        JsonArray inAppProductArray = data.getAsJsonArray("inAppProducts");

        // The list is reset before the null check, so a missing array leaves an empty list, not
        // the previous one.
        inAppProducts = new ArrayList<>();

        if (inAppProductArray == null) {
            return;
        }

        for (int i = 0; i < inAppProductArray.size(); i++) {
            JsonObject inAppProductObject = inAppProductArray.get(i).getAsJsonObject();
            // Each element must hold "sku", "title", "productId", "currency" and "price".
            String sku = inAppProductObject.get("sku").getAsString();
            InAppProduct inAppProduct = new InAppProduct();
            inAppProduct.setTitle(inAppProductObject.get("title").getAsString());
            inAppProduct.setProductId(inAppProductObject.get("productId").getAsString());
            inAppProduct.setSdkCurrency(inAppProductObject.get("currency").getAsString());
            inAppProduct.setSdkPrice(inAppProductObject.get("price").getAsFloat());
            inAppProduct.setUseCurrency(inAppProductObject.get("currency").getAsString());
            inAppProduct.setUsePrice(inAppProductObject.get("price").getAsString());
            inAppProduct.setSku(sku);
            inAppProducts.add(inAppProduct);
        }
    }

    /**
     * WebView支付
     */
    private void startWebPay(String url) {
        // Hides the loading view that generateOrder showed, because the web page takes over the
        // screen.
        dismissLoading();
        // The request code must match the check in onActivityResult, which reports a cancel or
        // failure when this page closes before the JS callback has given a result.
        webPayReturned = false;
        openWebActivity(url, "ROT3Native", 2, LoginConstants.WEB_PAY_REQUEST_CODE);

        // Either branch sets webPayReturned before reporting, so onActivityResult stays silent
        // when the page later closes.
        JsToAndroidUtil.getInstance().setJsCallback(new JsToAndroidUtil.JsCallback() {
            @Override
            public void onFail(int code, String msg) {
                Logger.error(TAG, "web pay onFail. code=" + code + ", msg=" + msg);
                webPayReturned = true;
                handlePayResult(ROT3CallbackCode.PAY_FAIL, msg, null);
            }

            @Override
            public void onSuccess(String status) {
                Logger.logInfo(TAG, "web pay onSuccess.");
                webPayReturned = true;
                try {
                    JSONObject jsonObject = new JSONObject(status);
                    int statusCode = jsonObject.getInt("code");
                    String statusMsg = jsonObject.getString("msg");
                    // The page's status JSON needs an int "code" and a string "msg"; on 200 the
                    // whole status text is passed on as the success data.
                    if (statusCode == 200) {
                        handlePayResult(ROT3CallbackCode.PAY_SUCCESS, statusMsg, status);
                    } else {
                        handlePayResult(ROT3CallbackCode.PAY_FAIL, statusMsg, null);
                    }
                } catch (JSONException e) {
                    Logger.printException(e);
                    // This calls the anonymous callback's own onFail, so a status that cannot be
                    // parsed is still marked as returned and reported as PAY_FAIL with the message
                    // "callback data error.".
                    onFail(601, "callback data error.");
                }
            }
        });
    }

    /**
     * 拉起google支付页面
     */
    private void openGooglePayPage(GenerateOrderBean orderBean) {
        Logger.logInfo(TAG, "openGooglePayPage start.");
        // Billing is started with the server's orderId and marketSku; cancel, failure and success
        // map to PAY_CANCEL, PAY_FAIL and PAY_SUCCESS.
        GoogleBillingHelper.getInstance().pay(orderBean.getOrderId(), orderBean.getMarketSku(), new ROT3PayCallback() {
            @Override
            public void onCancel(int statusCode, String statusMsg) {
                Logger.logInfo(TAG, "google pay onCancel. code=" + statusCode + ", msg=" + statusMsg);
                handlePayResult(ROT3CallbackCode.PAY_CANCEL, statusMsg, null);
            }

            @Override
            public void onFail(int statusCode, String statusMsg) {
                Logger.error(TAG, "google pay onFail. code=" + statusCode + ", msg=" + statusMsg);
                // An empty billing message is swapped for the localised "open Google pay failed"
                // text, so it does not fall back to the generic status text in handlePayResult.
                if (TextUtils.isEmpty(statusMsg)) {
                    statusMsg = ResourceUtils.getString(getActivityRef(),"rot3_text_open_google_pay_failed");
                }
                handlePayResult(ROT3CallbackCode.PAY_FAIL, statusMsg, null);
            }

            @Override
            public void onSuccess(String data) {
                Logger.logInfo(TAG, "google pay onSuccess.");
                handlePayResult(ROT3CallbackCode.PAY_SUCCESS, "", data);
            }
        });
    }

    /**
     * 处理支付结果
     */
    private void handlePayResult(int code, String msg, String data) {
        // The loading view is hidden first, so it disappears even when no listener is set and the
        // result is dropped.
        dismissLoading();

        Logger.debug(TAG, "handlePayResult code=" + code + ", msg=" + msg);

        if (ROT3SDK.getInstance().getGlobalListener() == null) {
            return;
        }

        // An empty message is replaced by the default text for the code, so a cancel with "" still
        // gives the listener a message.
        msg = TextUtils.isEmpty(msg) ? ROT3CallbackCode.getStatusCodeString(code) : msg;

        if (code == ROT3CallbackCode.PAY_SUCCESS) {
            // The listener is told of the success before the purchase report, so a failure in the
            // report cannot hide the success from the game.
            ROT3SDK.getInstance().getGlobalListener().ROT3PayCallback(code, msg, data);

            try{
                ROT3UserInfo user = UserHelper.getUserInfo();
                if(user!=null&& !TextUtils.isEmpty(data)){
                    // The success data is read as a GenerateOrderBean to get the order id, price
                    // and currency; the catch swallows any error, such as data without a numeric
                    // realPrice.
                    GenerateOrderBean bean=new Gson().fromJson(data,GenerateOrderBean.class);
                    AdjustHelper.reportPurchase(user.getUid(),bean.getOrderId(),Double.parseDouble(bean.getRealPrice()),bean.getRealCurrency());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Data is always null for cancel and failure, even when the caller passed some.
            ROT3SDK.getInstance().getGlobalListener().ROT3PayCallback(code, msg, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Only the web pay request is handled, and only while the JS callback has given no result.
        // RESULT_CANCELED maps to 1300, and every other result, RESULT_OK included, maps to 1301.
        // Web success arrives through the JS callback instead.
        if (requestCode == LoginConstants.WEB_PAY_REQUEST_CODE && !webPayReturned) {
            if(resultCode== Activity.RESULT_CANCELED){
                handlePayResult(ROT3CallbackCode.PAY_CANCEL, "Cancel", null);
            }else{
                handlePayResult(ROT3CallbackCode.PAY_FAIL, "web pay failed", null);
            }
        }
    }

    /**
     * 开始支付
     */
    public void startPay(ROT3IapRequest request) {
        // Without a stored user or with a null request, it returns without calling the listener.
        if (!UserHelper.hasUserInfo() || request == null) {
            return;
        }

        request.setInstanceKey(LoginSdkImpl.getInstance().getInstanceKey());
        // Missing user or role values are sent as empty strings, not null.
        request.setUid(UserHelper.getUserInfo()==null?"":UserHelper.getUserInfo().getUid());
        request.setToken(UserHelper.getUserInfo()==null?"":UserHelper.getUserInfo().getToken());
        request.setRoleId(UserHelper.getRoleInfo()==null?"":UserHelper.getRoleInfo().getRoleId());
        request.setRoleName(UserHelper.getRoleInfo()==null?"":UserHelper.getRoleInfo().getRoleName());
        request.setServerId(UserHelper.getRoleInfo()==null?"":UserHelper.getRoleInfo().getServerId());
        request.setServerName(UserHelper.getRoleInfo()==null?"":UserHelper.getRoleInfo().getServerName());

        // Guests see the guest dialog before paying unless the "guest_pay_tips_disabled"
        // preference is true.
        if(UserHelper.isGuest()&&!PrefsUtils.getBoolean("guest_pay_tips_disabled",false)){
            LoginSdkImpl.getInstance().showGuestDialog(22, new LoginResultCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    // Reported as PAY_CANCEL with an empty message, so handlePayResult gives the
                    // listener the default cancel text.
                    handlePayResult(ROT3CallbackCode.PAY_CANCEL, "", "");
                }

                @Override
                public void onCancel() {
                    // The dialog's onCancel continues the purchase with the filled request.
                    generateOrder(request);
                }
            });
        }else{
            generateOrder(request);
        }
    }

    /**
     * 查询Google购买记录
     */
    public void queryPurchases() {
        Logger.logInfo(TAG, "queryPurchases start.");
        // Uses the same mapping as openGooglePayPage, so each purchase found here reaches the
        // listener as PAY_SUCCESS and goes through the purchase report.
        GoogleBillingHelper.getInstance().queryPurchases(new ROT3PayCallback() {
            @Override
            public void onCancel(int code, String msg) {
                Logger.logInfo(TAG, "queryPurchases google pay onCancel. code=" + code + ", msg=" + msg);
                handlePayResult(ROT3CallbackCode.PAY_CANCEL, msg, null);
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.error(TAG, "queryPurchases google pay onFail. code=" + code + ", msg=" + msg);
                if (TextUtils.isEmpty(msg)) {
                    msg = ResourceUtils.getString(getActivityRef(), "rot3_text_open_google_pay_failed");
                }
                handlePayResult(ROT3CallbackCode.PAY_FAIL, msg, null);
            }

            @Override
            public void onSuccess(String data) {
                Logger.logInfo(TAG, "queryPurchases google pay onSuccess.");
                handlePayResult(ROT3CallbackCode.PAY_SUCCESS, "", data);
            }
        });
    }

    /**
     * 生成订单
     */
    private void generateOrder(ROT3IapRequest request) {
        Logger.logInfo(TAG, "generateOrder start.");
        // The loading view stays until handlePayResult or startWebPay hides it.
        showLoadingFromResource("rot3_text_processing");

        // The map keys become the JSON field names of the generate-order request body.
        Map<String, Object> data = new HashMap<>();
        data.put("instanceKey", request.getInstanceKey());
        data.put("uid", request.getUid());
        data.put("token", request.getToken());
        data.put("gameOrderId", request.getGameOrderId());
        data.put("productId", request.getProductId());
        data.put("productName", request.getProductName());
        data.put("roleId", request.getRoleId());
        data.put("roleName", request.getRoleName());
        data.put("serverId", request.getServerId());
        data.put("serverName", request.getServerName());
        data.put("amount", request.getAmount());
        data.put("currency", request.getCurrency());
        data.put("extra", request.getExtra());
        // notifyUrl is sent as an empty string rather than null when the request has none.
        data.put("notifyUrl", TextUtils.isEmpty(request.getNotifyUrl())?"":request.getNotifyUrl());
        data.put("sign", request.getSign());
        String jsonData = new Gson().toJson(data);

        RequestHelper.postJson(ApiUrlConfig.generateOrderUrl, jsonData, new HttpCallbacks.HttpCallback() {
            @Override
            public void onComplete(String result) {
                Logger.logInfo(TAG, "GenerateOrder onComplete.");
                try {
                    JSONObject resultObject = new JSONObject(result);
                    int code = resultObject.getInt("code");
                    String msg = resultObject.getString("msg");
                    if (code == 200) {
                        // getString gives the nested "data" object as JSON text, which is parsed
                        // into the bean and, for type 9999, passed on as the success data.
                        String data = resultObject.getString("data");
                        GenerateOrderBean orderBean = new Gson().fromJson(data, GenerateOrderBean.class);
                        Logger.debug(TAG, "GenerateOrder success. orderId=" + orderBean.getOrderId() + ", orderType=" + orderBean.getOrderType());
                        if(orderBean.getOrderType()==9999){//特殊类型直接支付成功
                            handlePayResult(ROT3CallbackCode.PAY_SUCCESS,"",data);
                        }else if(orderBean.getOrderType()==2){//googlePlay支付
                            openGooglePayPage(orderBean);
                        } else if (orderBean.getOrderType() == 3) {//H5支付
                            startWebPay(orderBean.getOrderUrl());
                        }else{
                            // Passes the server's code, 200, so the user sees the general
                            // create-order failure message.
                            onError(code,"unknown order type");
                        }
                    } else {
                        onError(code, msg);
                    }
                } catch (Exception e) {
                    Logger.printException(e);
                    onError(601, e.getMessage());
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                Logger.error(TAG, "GenerateOrder onError. code=" + code + ", msg=" + errorMsg);
                // The user-facing message ignores errorMsg; code 3002, from either the server or
                // the HTTP layer, selects the score-specific text, and every other code gets the
                // general one.
                String msg= ResourceUtils.getString(getActivityRef(),"rot3_toast_text_create_order_failed");
                if(code==3002){
                    msg=ResourceUtils.getString(getActivityRef(),"rot3_toast_text_create_order_failed_score");
                }
                handlePayResult(ROT3CallbackCode.PAY_FAIL, msg, null);
            }
        });
    }

}
