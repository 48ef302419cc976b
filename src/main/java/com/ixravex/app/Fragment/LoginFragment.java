/*
 * Presents the login form and handles its outcome. submitLogin checks that both fields are filled
 * and the network is up, then passes the trimmed username and the raw password to StoreApi.login
 * with loginCallback. On a result the callback stores the user, broadcasts the login, cancels
 * pending requests and finishes the activity with RESULT_OK; on failure it shows the error
 * message. Links open registration and a choice of password-reset screens.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixravex.app.R;
import com.ixravex.app.Activity.FindPasswordActivity;
import com.ixravex.app.Activity.FindPasswordByEmailActivity;
import com.ixravex.app.Activity.NewPhoneRegistActivity;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.LoginResult;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;

public class LoginFragment extends BaseFragment {
	private EditText passwordInput;
	private EditText usernameInput;


	Callback<LoginResult> loginCallback = new Callback<LoginResult>() {

		@Override
		public void onStart() {
			showLoading("请稍候...");
		}

		@Override
		public void onProgress(int pg, LoginResult body) {
			dismissDialog();
			// A null result only dismisses the dialog, and a detached fragment stops here before
			// touching the activity.
			if (body == null) {
			} else {
				if (getActivity() == null)
					return;
				if (body != null && body.getUser() != null) {
					com.analytics.agent.Analytics.onSignIn(StringUtils.isNotBlank(body.getUser().getUid()));
				}
				showToast("登录成功");
				// Stores the decimal String.hashCode of the typed password, e.g. "abc" gives
				// "96354".
				body.getUser().setPasswordHash("" + passwordInput.getText().toString().hashCode());
				AppPreferences.saveUser(getActivity(), body.getUser());
				sendLoginBroadcast();
				// Pending requests are cancelled before the activity is finished with RESULT_OK.
				StoreApi.cancelAllRequests();
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}

		@Override
		public void onComplete(ApiException e) {
			dismissDialog();
			// Failures and completions show the exception's message as a toast after the dialog is
			// dismissed.
			showToast(e.getMessage());
		}
	};

	private void submitLogin() {
		// Fields are trimmed for the emptiness check, so a password of only spaces is rejected,
		// but the password is sent untrimmed.
		if (TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
			showToast("请输入手机号码/注册邮箱或者用户名");
		} else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
			showToast("请输入密码");
			passwordInput.requestFocus();
		} else if (!isNetworkAvailable()) {
			showToast("请检查您的网络连接!");
		} else {
			StoreApi.login(usernameInput.getText().toString().trim(),
					passwordInput.getText().toString(), loginCallback);
		}
	}



	public void showFindPasswordDialog() {
		String[] strings = {"通过手机号重置密码", "通过注册邮箱重置密码"};
		DialogHelper.showListDialog(getActivity(), "选择", strings, new AppDialog.ClickListener() {
			@Override
			public void onClick2(int which) {
				Intent intent = new Intent();
				// Choice 0 opens reset by phone number and choice 1 opens reset by registered
				// email; other values do nothing.
				switch (which) {
					case 0:
						//通过手机号重置密码
						intent.setClass(getActivity(), FindPasswordActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;

					case 1:
						//通过注册邮箱重置密码
						intent.setClass(getActivity(), FindPasswordByEmailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						break;
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_log, null);
		usernameInput = (EditText) v.findViewById(R.id.log_username);
		passwordInput = (EditText) v.findViewById(R.id.log_psd);
		TextView tv = (TextView) v.findViewById(R.id.regist);
		// The register link is shown underlined through HTML markup, and tapping it logs a
		// "regist" analytics event before opening phone registration.
		tv.setText(Html.fromHtml("<u>还没有账号？赶紧注册一个吧</u>"));
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				com.analytics.agent.Analytics.onEvent(getActivity(), "regist");
				Intent i = new Intent();
				i.setClass(getActivity(), NewPhoneRegistActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(i);
			}
		});
		v.findViewById(R.id.log_log).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						submitLogin();
					}

				});
		v.findViewById(R.id.log_forget_psd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFindPasswordDialog();
			}
		});
		return v;
	}

	/**
	 * 通知登录成功
	 */
	public void sendLoginBroadcast() {
		// Sends an implicit broadcast with this action; it needs an attached activity.
		Intent i = new Intent("com.octinn.giftlog");
		getActivity().sendBroadcast(i);
	}




	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
}
