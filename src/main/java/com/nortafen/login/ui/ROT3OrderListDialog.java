/*
 * Shows the signed-in user's order records one page at a time, fetched from the order record
 * endpoint. Creation binds the two paging buttons and then loads page 1. Every load goes through
 * fetchOrders, which posts the session fields plus the page number, refreshes totalPages from the
 * reply and redraws the reused rows in showOrders. The caller's callback is told of success only
 * after the rows are drawn. Only then do loadPreviousPage and loadNextPage move currentPage and
 * updateButtons refresh the pager, so a failed request leaves the page index where it was.
 */
package com.nortafen.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nortafen.core.http.ApiUrlConfig;
import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.SdkConfigHelper;
import com.nortafen.login.utils.UserHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：订单列表对话框类
 */
public class ROT3OrderListDialog extends ROT3BaseDialog {

    private static final String TAG = "ROT3OrderListDialog";

    /**
     * Passes the fixed value 10 to the base dialog along with the handler and argument bundle; no
     * views are touched until onCreate.
     */
    public ROT3OrderListDialog(Context context, Handler handler, Bundle arg) {
        super(context, 10, handler, arg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks views up by name, and initViews starts the
        // first network load, so this order is required.
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_order_list"));
        initViews();
    }

    // 列表内容布局
    private LinearLayout contentLayout;
    // 按钮布局
    private LinearLayout buttonLayout;
    // 页码文本
    private TextView pageIndexText;
    // 上一页按钮
    private Button previousButton;
    // 下一页按钮
    private Button nextButton;

    // 当前页码
    private int currentPage = 0;
    // 总页码
    private int totalPages = 0;

    /**
     * 绑定翻页按钮的点击事件
     */
    private void bindClickListeners() {
        // One listener serves both buttons and branches on the clicked view's id; the load methods
        // still check the page bounds themselves.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == previousButton.getId()) {
                    loadPreviousPage();

                } else if (id == nextButton.getId()) {
                    loadNextPage();
                }
            }
        };

        previousButton.setOnClickListener(listener);
        nextButton.setOnClickListener(listener);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化视图
        contentLayout = findViewByName("rot3_ol_list_content");
        buttonLayout = findViewByName("rot3_ol_btn_layout");
        pageIndexText = findViewByName("rot3_ol_page_index");
        previousButton = findViewByName("rot3_ol_btn_previous");
        nextButton = findViewByName("rot3_ol_btn_next");

        // 绑定翻页按钮的点击事件
        bindClickListeners();

        // 加载第一页数据
        loadFirstPage();
    }

    /**
     * 更新按钮状态
     */
    private void updateButtons() {
        /** 对页码按钮属性做相应调整 **/
        if (currentPage == 1) {
            // Page 1 greys out and disables Previous. The else branch swaps back to orange only
            // while the button is disabled, so the background is reloaded only when the state
            // changes.
            previousButton.setBackground(getContext().getDrawable(ResourceUtils.getDrawableResId(getContext(), "rot3_shape_btn_grey")));
            previousButton.setEnabled(false);
        } else if (!previousButton.isEnabled()) {
            previousButton.setBackground(getContext().getDrawable(ResourceUtils.getDrawableResId(getContext(), "rot3_shape_btn_orange")));
            previousButton.setEnabled(true);
        }

        // Same rule for Next on the last page. Example: with 3 pages, page 3 disables Next, and
        // going back to page 2 re-enables it because it was disabled.
        if (currentPage == totalPages) {
            nextButton.setBackground(getContext().getDrawable(ResourceUtils.getDrawableResId(getContext(), "rot3_shape_btn_grey")));
            nextButton.setEnabled(false);
        } else if (!nextButton.isEnabled()) {
            nextButton.setBackground(getContext().getDrawable(ResourceUtils.getDrawableResId(getContext(), "rot3_shape_btn_orange")));
            nextButton.setEnabled(true);
        }

        // With a single page the pager row is hidden and the page text is not updated. Otherwise
        // the text reads, for example, "2/3" for page 2 of 3.
        if (totalPages < 2) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);

            // 显示当前页和总页数
            String text = currentPage + "/" + totalPages;
            pageIndexText.setText(text);
        }
    }

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // currentPage is set before the request because updateButtons reads the field once the
        // load succeeds; on failure or an empty result updateButtons is never called.
        currentPage = 1;
        fetchOrders(currentPage, new HttpCallbacks.HttpCallback() {

            @Override
            public void onComplete(String data) {
                updateButtons();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * 请求获取游戏订单列表
     *
     * @param page     当前页码
     * @param callback 请求结果回调
     */
    private void fetchOrders(int page, final HttpCallbacks.HttpCallback callback) {
        Logger.logInfo(TAG, "getOrders start.");

        // The progress indicator shown here is hidden again at the start of both onComplete and
        // onError.
        showProcessing();

        // 组合请求参数
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("instanceKey", LoginSdkImpl.getInstance().getInstanceKey());
        paramsMap.put("sdkDeviceId", SdkConfigHelper.getEncryptedDeviceId());
        // Missing user info sends an empty uid and token rather than failing locally, so the
        // server reply decides the outcome.
        paramsMap.put("uid", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getUid());
        paramsMap.put("token", UserHelper.getUserInfo() == null ? "" : UserHelper.getUserInfo().getToken());
        // 页码
        paramsMap.put("current", String.valueOf(page));

        // Gson turns the map into a flat JSON object whose values are all strings, the page number
        // included.
        String body = new Gson().toJson(paramsMap);

        RequestHelper.postJson(ApiUrlConfig.orderRecordUrl, body, new HttpCallbacks.HttpCallback() {

            @Override
            public void onComplete(String data) {
                Logger.logInfo(TAG, "getOrders onComplete.");

                hideLoading();

                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // 获取错误码和错误信息
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");

                    // Only code 200 counts as success. Its data object must hold pages and, when
                    // pages is non-zero, a records array; otherwise a JSONException sends the flow
                    // into the 601 branch.
                    if (code == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        // 总页数
                        totalPages = dataObject.getInt("pages");

                        // An empty history shows a toast and returns without drawing rows or
                        // calling the caller's callback, so currentPage and the pager stay
                        // unchanged.
                        if (totalPages == 0) {
                            // 未找到订单
                            Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "rot3_toast_text_unfound_orders"),
                                    Toast.LENGTH_SHORT).show();

                            return;
                        }

                        // 记录列表
                        JSONArray array = dataObject.getJSONArray("records");

                        // 显示订单列表
                        showOrders(array);

                        // The caller is notified only after the rows are redrawn, which is what
                        // lets page navigation commit the new page index.
                        if (callback != null) {
                            callback.onComplete(data);
                        }

                    } else {
                        // Code 600 replaces the server message with the local failed-to-get-orders
                        // string; any other non-200 code keeps the server's msg.
                        if (code == 600) {
                            // 获取订单失败
                            msg = ResourceUtils.getString(getContext(), "rot3_toast_text_get_orders_failed");
                        }

                        // This unqualified call resolves to this anonymous callback's own onError
                        // below. Hiding the progress indicator, informing the caller, logging and
                        // the toast therefore all happen in one place.
                        onError(code, msg);

                        return;
                    }

                } catch (JSONException e) {
                    // Malformed or incomplete JSON is mapped to the local code 601 and reported
                    // through the same onError path.
                    Logger.printException(e);

                    // 获取订单失败
                    onError(601, ResourceUtils.getString(getContext(), "rot3_toast_text_get_orders_failed"));

                    return;
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();

                // The failure is forwarded to the caller. All three loaders here ignore it, so the
                // page index stays put.
                if (callback != null) {
                    callback.onError(code, msg);
                }

                Logger.error(TAG, "getOrders onError. code=" + code + ", msg=" + msg);
                // The toast shows the code in brackets ahead of the message, for example "[600]"
                // followed by the text.
                Toast.makeText(getOwnerActivity(), "[" + code + "]" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加载上一页
     */
    private void loadPreviousPage() {
        // Example: on page 1 the target is 0, below the first page, so nothing is requested.
        int page = currentPage - 1;
        if (page < 1) {
            return;
        }

        fetchOrders(page, new HttpCallbacks.HttpCallback() {

            @Override
            public void onComplete(String data) {
                // The index moves only after a successful load, so a failed request leaves the
                // dialog on the page it already shows.
                currentPage--;

                updateButtons();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        int page = currentPage + 1;
        // totalPages comes from the latest response. On page 3 of 3 the target 4 exceeds it, and
        // the click is ignored.
        if (page > totalPages) {
            return;
        }

        fetchOrders(page, new HttpCallbacks.HttpCallback() {

            @Override
            public void onComplete(String data) {
                currentPage++;

                updateButtons();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * 显示订单列表
     *
     * @param array 订单记录数组
     */
    private void showOrders(JSONArray array) {
        // Row views are reused across pages. All existing rows are hidden first, then the first
        // array.length() rows are shown and refilled, and new rows are inflated only when a page
        // has more records than rows exist. Example: with 10 rows left from an earlier page and 4
        // records now, rows 0-3 are refilled and rows 4-9 stay hidden.
        try {
            // 先隐藏已有订单记录
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View view = contentLayout.getChildAt(i);
                view.setVisibility(View.GONE);
            }

            // 添加/显示订单记录
            for (int i = 0; i < array.length(); i++) {
                View view;

                if (contentLayout.getChildCount() > i) {
                    view = contentLayout.getChildAt(i);
                    view.setVisibility(View.VISIBLE);

                } else {
                    // Inflating with a null parent and then adding the view to contentLayout grows
                    // the pool by one row, which later pages reuse.
                    view = LayoutInflater.from(this.getContext()).inflate(ResourceUtils.getLayoutResId(getContext(), "rot3_list_view_order_item"), null);
                    contentLayout.addView(view);
                }

                // Each row must contain these four ids from the order item layout.
                TextView orderNoText = view.findViewById(ResourceUtils.getIdResId(getContext(), "rot3_ol_item_order_no"));
                TextView timeText = view.findViewById(ResourceUtils.getIdResId(getContext(), "rot3_ol_item_time"));
                TextView amountText = view.findViewById(ResourceUtils.getIdResId(getContext(), "rot3_ol_item_amount"));
                TextView productText = view.findViewById(ResourceUtils.getIdResId(getContext(), "rot3_ol_item_product"));

                // Json对象
                JSONObject object = array.getJSONObject(i);

                // 订单号
                orderNoText.setText(object.getString("orderId"));
                // 交易时间
                timeText.setText(object.getString("date"));
                // 交易金额
                amountText.setText(object.getString("price"));
                // 商品名称
                productText.setText(object.getString("itemName"));
            }

        } catch (JSONException e) {
            // A missing field ends the loop at that record; records after it stay hidden and the
            // error is only logged.
            Logger.printException(e);
        }
    }

}
