/*
 * Lets the user bind, change or re-confirm an email address by asking the server to send a
 * verification mail. onCreate picks the title and which views show from the "type" extra and the
 * stored user's email. The action button calls sendVerifyEmail, which checks the network and the
 * address before calling StoreApi; after a successful send, a dialog's button closes the screen.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;

public class VerifyEmailActivity extends BaseActivity {
	EditText emailInput;
	String TAG = "VerifyEmailActivity";
	private int type;// 0 绑定邮箱 1 修改邮箱 2 邮箱未验证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifyemail_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emailInput = (EditText) findViewById(R.id.content);
		ImageView hint = (ImageView) findViewById(R.id.hint);
		TextView releatedEmail = (TextView) findViewById(R.id.oriEmail);
		// Missing extra means bind (0); a value outside 0 to 2 leaves the title empty.
		type = getIntent().getIntExtra("type", 0);
		String title = "";
		TextView wordsHint = (TextView) findViewById(R.id.wordsHint);
		// The stored address is shown as the current one when changing, and prefilled in the input
		// when it is still unverified.
		String releatedAddress = AppPreferences.loadUser().getEmail();
		switch (type) {
		// bind
		case 0:
			title = "绑定邮箱";
			break;// modify
		case 1:
			title = "修改绑定邮箱";
			releatedEmail.setVisibility(View.VISIBLE);
			releatedEmail.setText(releatedAddress);
			break;// check
		case 2:
			title = "邮箱未验证";
			wordsHint.setText("您的邮箱还未验证，请登录您的邮箱查收邮件并验证");
			emailInput.setText(releatedAddress);
			hint.setVisibility(View.GONE);
			break;
		}
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendVerifyEmail();
			}
		});
	}

	/**
	 * 发送验证邮件绑定用邮箱
	 * 
	 * */
	public void sendVerifyEmail() {
		if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
			showToast("请检查网络设置");
			return;
		}
		String emailAddress = emailInput.getText().toString().trim();
		if (TextUtils.isEmpty(emailAddress)) {
			showToast("还没输入邮箱呢");
			return;
		}
		if (!StringUtils.isEmail(emailAddress)) {
			showToast("您输入的邮箱格式不对");
			return;
		}
		StoreApi.sendVerifyEmail(emailAddress, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("正在发送验证邮件...");
			}

			@Override
			public void onProgress(int progress, RawJson result) {
				dismissLoading();
				// A null response shows a retry message; otherwise the sent mail is confirmed in a
				// dialog.
				if (result == null) {
					showToast("未知错误，请重新发送验证邮件");
					return;
				}
				String hint = "恭喜验证邮件发送成功，请尽快查收邮件。如果您是更改绑定邮件请在验证新邮箱地址后重新登录。";
				DialogHelper.showMessageDialog2(VerifyEmailActivity.this, hint, "知道了", new AppDialog.ClickListener() {

					@Override
					public void onClick2(int buttonNum) {
						// Closing the dialog also closes this screen.
						finish();
					}
				});
			}

			@Override
			public void onComplete(ApiException exception) {
				dismissLoading();
				showToast(exception.getMessage());
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(TAG);
	}
}
