/*
 * Shows the signed-in account's name and the SDK version, with buttons for switching account,
 * binding, order history, account deletion, privacy policy, email binding and help. Most actions
 * either open a configured URL or post a numbered message through sendMessage. Both switching
 * account and missing user info end in logoutAndDismiss, which clears the stored user and reports
 * the logout. The email button's tag caches whether an email is bound, and ten taps on the version
 * text turn on debug logging.
 */
package com.nortafen.login.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.ConfigUtils;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.entity.ROT3UserInfo;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.thirdparty.AdjustHelper;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.UserHelper;

/**
 * 类说明：用户中心对话框类
 */
public class ROT3UserCenterDialog extends ROT3BaseDialog {

    private static final String TAG = "ROT3UserCenterDialog";

    public ROT3UserCenterDialog(Context context, Handler handler, Bundle arg) {
        super(context, 5, handler, arg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_user_center"));
        // initViews must run first so refreshUserInfo has views to fill. When no user is stored,
        // refreshUserInfo dismisses the dialog right away.
        initViews();
        refreshUserInfo();
    }

    // 账号文本
    private TextView accountText;
    // 切换账号按钮
    private Button switchAccountButton;
    // 绑定按钮
    private Button bindButton;
    // 订单列表按钮
    private Button orderListButton;
    // 注销账号按钮
    private Button deleteAccountButton;
    // 隐私按钮
    private Button policyButton;
    // 邮箱验证按钮
    private Button emailButton;
    // 帮助按钮
    private Button helpButton;
    // 版本文本
    private TextView versionText;

    /**
     * 绑定按钮的点击事件
     */
    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                if (id == switchAccountButton.getId()) {
                    logout();
                } else if (id == bindButton.getId()) {
                    bindAccount();
                } else if (id == orderListButton.getId()) {
                    openOrderList();
                } else if (id == deleteAccountButton.getId()) {
                    requestDeleteAccount();
                } else if (id == policyButton.getId()) {
                    openPrivacy();
                } else if (id == emailButton.getId()) {
                    requestEmailBind();
                } else if (id == helpButton.getId()) {
                    openHelp();
                } else if (id == versionText.getId()) {
                    // 点击次数
                    int count = versionText.getTag() == null ? 1 : ((int) versionText.getTag() + 1);
                    // The tap count lives in the view's tag; a missing tag means the first tap, so
                    // the count starts at 1 and grows by one per tap.
                    versionText.setTag(count);

                    // The tenth tap turns on debug logging and darkens the text. The eleventh
                    // resets the count to 0 and restores grey, so ten more taps are needed before
                    // this branch runs again.
                    if (count == 10) {
                        // 显示Debug输出
                        Logger.setDebugEnabled(true);
                        versionText.setTextColor(Color.BLACK);

                    } else if (count > 10) {
                        // 重置点击次数
                        versionText.setTag(0);
                        versionText.setTextColor(0xFF808080);
                    }
                }
            }
        };

        switchAccountButton.setOnClickListener(listener);
        bindButton.setOnClickListener(listener);
        orderListButton.setOnClickListener(listener);
        deleteAccountButton.setOnClickListener(listener);
        policyButton.setOnClickListener(listener);
        emailButton.setOnClickListener(listener);
        helpButton.setOnClickListener(listener);
        versionText.setOnClickListener(listener);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化视图
        accountText = findViewByName("rot3_uc_tv_account");
        switchAccountButton = findViewByName("rot3_uc_btn_switch_account");
        bindButton = findViewByName("rot3_uc_btn_bind");
        orderListButton = findViewByName("rot3_uc_btn_order_list");
        deleteAccountButton = findViewByName("rot3_uc_btn_delete_account");
        policyButton = findViewByName("rot3_uc_btn_policy");
        emailButton = findViewByName("rot3_uc_btn_email");
        helpButton = findViewByName("rot3_uc_btn_help");
        versionText = findViewByName("rot3_uc_tv_version");

        // 绑定按钮的点击事件
        bindClickListeners();
    }

    /**
     * 绑定账号
     */
    private void bindAccount() {
        if (UserHelper.hasUserInfo()) {
            if (UserHelper.getUserInfo() != null) {
                // Only guest accounts go on to binding through message 7. Any other user type gets
                // the already-bound toast, and without stored user info nothing happens.
                if (UserHelper.getUserInfo().getUserType().equals("guest")) {
                    Message msg = new Message();
                    msg.what = 7;
                    sendMessage(msg);
                } else {
                    // 账号已绑定
                    Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "rot3_toast_text_account_already_bind"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        ROT3UserInfo userInfo = UserHelper.getUserInfo();
        // Without user info there is nothing to show, so the dialog shows a toast and runs the
        // full local logout, which also dismisses it.
        if (userInfo == null) {
            // 获取用户信息失败
            Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "rot3_toast_text_get_user_info_failed"),
                    Toast.LENGTH_SHORT).show();

            logoutAndDismiss();

            return;
        }

        // 显示用户名
        accountText.setText(userInfo.getDisplayName());
        // 显示SDK版本号
        versionText.setText(String.format("v%s", "1.1.7"));

        // 根据绑定状态更新邮箱按钮图片
        updateEmailButton(userInfo.hasBoundEmail());
    }

    /**
     * 根据邮箱绑定状态更新按钮图片
     *
     * @param bindEmail true/false=已绑定/未绑定
     */
    private void updateEmailButton(boolean bindEmail) {
        // The bound state is saved as the tag, so requestEmailBind can ignore taps once an email
        // is bound without asking UserHelper again.
        if (bindEmail) {
            emailButton.setBackground(getContext().getDrawable(ResourceUtils.getMipmapResId(getContext(), "rot3_btn_uc_email_finish")));
        } else {
            emailButton.setBackground(getContext().getDrawable(ResourceUtils.getMipmapResId(getContext(), "rot3_btn_uc_email")));
        }

        // 记录绑定状态
        emailButton.setTag(bindEmail);
    }

    /**
     * 登出SDK帐号
     */
    private void logout() {
        // With no stored user there is nothing to log out, and the dialog stays open.
        if (!UserHelper.hasUserInfo()) {
            return;
        }

        Logger.debug(TAG, "logout start.");

        // The server logout runs asynchronously; only its success calls handleLogout, and an error
        // is only logged.
        RequestHelper.logout(new HttpCallbacks.HttpCallback() {

            @Override
            public void onComplete(String data) {
                Logger.debug(TAG, "logout onComplete.");

                LoginSdkImpl.getInstance().handleLogout(getOwnerActivity());
            }

            @Override
            public void onError(int code, String msg) {
                Logger.error(TAG, "logout onError. code=" + code + ", msg=" + msg);
            }
        });

        // Local cleanup and dismissal follow straight after the request is sent, so the session is
        // dropped locally whatever the server replies.
        logoutAndDismiss();
    }

    /**
     * 绑定邮箱
     */
    private void requestEmailBind() {
        // The tag is written only by updateEmailButton. A null tag means the state was never set,
        // and the tap goes through to message 9.
        if (emailButton.getTag() != null && ((boolean) emailButton.getTag())) {
            // 已绑定则忽略
            return;
        }

        Message msg = new Message();
        msg.what = 9;
        sendMessage(msg);
    }

    /**
     * 请求注销账号
     */
    private void requestDeleteAccount() {
        // Sends message 8 with no local check on stored user info, unlike openOrderList and
        // bindAccount.
        Message msg = new Message();
        msg.what = 8;
        sendMessage(msg);
    }

    /**
     * 打开帮助文档
     */
    private void openHelp() {
        // An empty or missing help URL ends in a toast instead of opening a link.
        String helpUrl = ConfigUtils.getPageUrl(getContext(), "ROT3_PAGE_HELP_URL");
        if (TextUtils.isEmpty(helpUrl)) {
            // 帮助URL不能为空
            Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "rot3_toast_text_unfound_help_url"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        openUrl(helpUrl);
    }

    /**
     * 打开订单列表
     */
    private void openOrderList() {
        // Message 10 is sent only when the stored-info flag is set and the user object is
        // non-null.
        if (UserHelper.hasUserInfo()) {
            if (UserHelper.getUserInfo() != null) {
                Message msg = new Message();
                msg.what = 10;
                sendMessage(msg);
            }
        }
    }

    /**
     * 打开隐私页面
     */
    private void openPrivacy() {
        // Follows the same empty-URL rule as openHelp, but with the privacy policy toast.
        String privacyUrl = ConfigUtils.getPageUrl(getContext(), "ROT3_PAGE_PRIVACY_URL");
        if (TextUtils.isEmpty(privacyUrl)) {
            // 隐私政策URL不能为空
            Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "rot3_toast_text_unfound_privacy_policy"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        openUrl(privacyUrl);
    }

    /**
     * 注销退出并结束对话框
     */
    private void logoutAndDismiss() {
        // 恢复浮窗显示
        LoginSdkImpl.getInstance().setFloatWindowEnabled(true);

        // 设置结果码
        LoginSdkImpl.getInstance().handleResult(ROT3CallbackCode.TYPE_LOGOUT, ROT3CallbackCode.LOGOUT_SUCCESS);

        // The uid is read here because clearUserInfo runs next and the logout event needs it.
        ROT3UserInfo info = UserHelper.getUserInfo();
        if (info != null) {
            // 上报登出事件
            AdjustHelper.reportLogout(info.getUid());
        }

        // 删除用户信息
        UserHelper.clearUserInfo();

        // Dismissal is the last step, after the logout result has been set and the user state
        // cleared.
        dismiss();
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Re-reads the stored user and redraws the name, version and email button. If the user is
        // gone, it logs out and dismisses, as in onCreate.
        refreshUserInfo();
    }

}
