/*
 * Asks the user to accept the user agreement and privacy policy and links to both documents. On
 * creation the views are bound and the two page URLs from ConfigUtils are stored as view tags. The
 * click handler reads the tags back to open a link or show a not-found toast. Agreeing records a
 * policy_agree flag in preferences before notifying the callback; cancelling only dismisses and
 * notifies.
 */
package com.nortafen.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortafen.core.utils.ConfigUtils;
import com.nortafen.core.utils.PrefsUtils;
import com.nortafen.core.utils.ResourceUtils;
import com.nortafen.login.callback.ROT3PolicyCallback;

/**
 * 类说明：隐私设置对话框类
 */
public class ROT3PolicyDialog extends ROT3BaseDialog {

	public ROT3PolicyDialog(Context context, Handler handler, Bundle arg) {
		super(context, 1, handler, arg);
	}

	// 用户协议标签文本
	private TextView userAgreementText;
	// 隐私政策标签文本
	private TextView privacyText;
	// 取消按钮
	private Button cancelButton;
	// 同意按钮
	private Button agreeButton;

	private ROT3PolicyCallback callback;

	/**
	 * 获取相关URL，并设置文本视图的标签，用于点击时取出
	 */
	private void loadUrls() {
		// The URLs are read with the owner activity rather than the dialog context.
		String userAgreementUrl = ConfigUtils.getPageUrl(getOwnerActivity(), "ROT3_PAGE_USERAGREEMENT_URL");
		String privacyUrl = ConfigUtils.getPageUrl(getOwnerActivity(), "ROT3_PAGE_PRIVACY_URL");

		// URL文本不能为空
		if (!TextUtils.isEmpty(userAgreementUrl)) {
			// An empty URL leaves the tag unset, which the click handler turns into the not-found
			// toast.
			userAgreementText.setTag(userAgreementUrl);
		}
		if (!TextUtils.isEmpty(privacyUrl)) {
			privacyText.setTag(privacyUrl);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutResId(getContext(), "rot3_dialog_policy"));

		// initViews must run before loadUrls, which writes tags onto the views that initViews
		// finds.
		initViews();

		loadUrls();
	}

	/**
	 * 绑定链接和按钮的点击事件
	 */
	private void bindClickListeners() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();

				if (id == userAgreementText.getId()) {
					// 提取url
					String url = userAgreementText.getTag() == null ? "" : String.valueOf(userAgreementText.getTag());
					// A null tag is turned into an empty string, so a missing URL and an empty one
					// both reach the toast.
					if (TextUtils.isEmpty(url)) {
						// URL不能为空
						Toast.makeText(getContext(),
								ResourceUtils.getString(getContext(), "rot3_toast_text_unfound_user_agreement"),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 打开链接
					openUrl(url);
				} else if (id == privacyText.getId()) {
					// 提取url
					String url = privacyText.getTag() == null ? "" : String.valueOf(privacyText.getTag());
					if (TextUtils.isEmpty(url)) {
						// URL不能为空
						Toast.makeText(getContext(),
								ResourceUtils.getString(getContext(), "rot3_toast_text_unfound_privacy_policy"),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// 打开链接
					openUrl(url);
				} else if (id == cancelButton.getId()) {
					// The dialog is dismissed before onCancel runs, and the callback is optional
					// in both branches.
					dismiss();

					if (callback != null) {
						callback.onCancel();
					}
				} else if (id == agreeButton.getId()) {
					dismiss();

					// The agreement flag is saved before onAgree, so it is already stored when the
					// callback runs.
					PrefsUtils.put("policy_agree", true);

					if (callback != null) {
						callback.onAgree();
					}
				}
			}
		};

		userAgreementText.setOnClickListener(listener);
		privacyText.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		agreeButton.setOnClickListener(listener);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 初始化视图
		userAgreementText = findViewByName("rot3_policy_tv_user_agreement");
		privacyText = findViewByName("rot3_policy_tv_privacy_policy");
		cancelButton = findViewByName("rot3_policy_btn_cancel");
		agreeButton = findViewByName("rot3_policy_btn_agree");

		// 绑定点击事件
		bindClickListeners();
	}

	/**
	 * 设置回调接口
	 * 
	 * @param callback 回调接口
	 */
	public void setCallback(ROT3PolicyCallback callback) {
		// Must be set before the user taps Cancel or Agree. Without it those taps only dismiss,
		// and Agree still saves the flag.
		this.callback = callback;
	}

}
