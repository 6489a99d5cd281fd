/*
 * Shows a welcome-back banner for the stored user at the top of the screen and completes the login
 * on its own after three seconds. When the countdown ends, finishLogin reports login success,
 * dismisses the banner and sends a register or login-end event. Tapping the switch-account area
 * cancels the countdown, logs out on the server and locally, then sends message 3 and dismisses.
 * The account text's tag tracks its single-line state, so a tap can expand or collapse the name.
 */
package com.nortafen.login.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortafen.core.http.HttpCallbacks;
import com.nortafen.core.utils.Logger;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.entity.ROT3CallbackCode;
import com.nortafen.login.entity.ROT3UserInfo;
import com.nortafen.login.main.LoginSdkImpl;
import com.nortafen.login.thirdparty.AdjustHelper;
import com.nortafen.login.utils.RequestHelper;
import com.nortafen.login.utils.UserHelper;

/**
 * 类说明：欢迎回来对话框类
 */
public class ROT3WelcomeDialog extends ROT3BaseDialog {

    private final String TAG = "ROT3WelcomeDialog";
    
    public ROT3WelcomeDialog(Context context, Handler handler, Bundle arg) {
        super(context, 4, handler, arg);
        // The context must be an Activity or this cast throws. It becomes the owner activity that
        // handleLogout receives later.
        setOwnerActivity((Activity) context);
    }

    // 倒计时定时器对象
    private CountDownTimer countDownTimer;

    // 账号文本
    private TextView accountText;
    // 切换账号布局
    private LinearLayout switchLayout;

    /**
     * 显示欢迎信息
     */
    private void showWelcome() {
        ROT3UserInfo userInfo = UserHelper.getUserInfo();
        // Without user info the text is not filled in, but the countdown still starts, so login
        // completes either way.
        if (userInfo != null) {
            // 欢迎回来提示
            String msg = String.format(ResourceUtils.getString(getContext(), "rot3_text_welcome_back"), userInfo.getDisplayName());
            accountText.setText(msg);
        }

        startCountdown();
    }

    /**
     * 完成登录流程
     */
    private void finishLogin() {
        // Any exception while finishing still dismisses the banner, so it does not stay on screen
        // after the countdown.
        try {
            // 设置结果码
            LoginSdkImpl.getInstance().handleResult(ROT3CallbackCode.TYPE_LOGIN, ROT3CallbackCode.LOGIN_SUCCESS);

            // 关闭对话框
            dismiss();

            // User info is read after dismiss. First-time logins are reported as registrations
            // with the user type, and all others as login end.
            ROT3UserInfo userInfo = UserHelper.getUserInfo();

            if (userInfo != null) {
                // 上报注册或登录事件
                if (userInfo.isFirstLogin()) {
                    AdjustHelper.reportRegister(userInfo.getUid(), userInfo.getUserType());

                } else {
                    AdjustHelper.reportLoginEnd(userInfo.getUid());
                }
            }

        } catch (Exception e) {
            Logger.printException(e);

            // 销毁欢迎页面
            dismiss();
        }
    }

    /**
     * 切换登录账号
     */
    private void switchAccount() {
        // With no stored user there is nothing to log out; the login dialog still comes back.
        if (!UserHelper.hasUserInfo()) {
            notifyResultAndDismiss();
            return;
        }

        Logger.debug(TAG, "logout start.");

        // The server logout is not awaited; only its success calls handleLogout, and a failure is
        // only logged.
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

        // The uid is read before clearUserInfo below so the logout event can carry it.
        ROT3UserInfo userInfo = UserHelper.getUserInfo();
        if (userInfo != null) {
            // 上报登出事件
            AdjustHelper.reportLogout(userInfo.getUid());
        }

        // 删除用户信息
        UserHelper.clearUserInfo();

        notifyResultAndDismiss();
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        /** 以3秒为期，间隔300毫秒 **/
        countDownTimer = new CountDownTimer(3000, 300) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finishLogin();
            }
        };

        // Runs for 3000 ms with 300 ms ticks that do nothing. It is kept in a field so the
        // switch-account tap can cancel it before onFinish calls finishLogin.
        countDownTimer.start();
    }

    /**
     * 发送消息并关闭对话框
     */
    private void notifyResultAndDismiss() {
        // Message 3 goes out before dismiss, whether or not a user was logged out.
        Message msg = new Message();
        msg.what = 3;
        sendMessage(msg);

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_welcome"));

        Window window = getWindow();

        // Full width, content height and top gravity turn the dialog into a banner across the top
        // of the window.
        if (window != null) {
            // 填充屏幕宽度
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
        }

        // Neither the back key nor an outside touch can close it, so it ends only through the
        // countdown or the switch-account tap.
        setCancelable(false);

        initViews();
        showWelcome();
    }

    /**
     * 绑定账号文本和切换账号布局的点击事件
     */
    private void bindClickListeners() {
        accountText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // initViews sets the tag to true before this listener is bound, so the cast finds
                // a Boolean. On the first tap true becomes false and the full name wraps; the next
                // tap restores single line.
                boolean singleLine = (boolean) accountText.getTag();

                accountText.setTag(!singleLine);
                accountText.setSingleLine(!singleLine);
            }
        });

        switchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 禁用再次点击
                v.setEnabled(false);

                // Disabling the layout blocks a second switch, and cancelling the timer stops
                // finishLogin from reporting a login while the account is being switched.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                switchAccount();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化视图
        accountText = findViewByName("rot3_welcome_tv_account");
        switchLayout = findViewByName("rot3_welcome_ll_switch");

        /** 设置初始状态标记 **/
        accountText.setTag(true);

        // 绑定点击事件
        bindClickListeners();
    }

}
