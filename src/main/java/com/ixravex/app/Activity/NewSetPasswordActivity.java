/*
 * Final step of phone registration: sets the password for a phone number that has already been
 * verified. onCreate reads the phone, verifyCode and ticket extras and closes right away when
 * ticket or phone is blank. Otherwise the action button checks the password and calls
 * submitPassword, which sends all four values to registerWithPhone. On success the user is saved
 * locally as a phone account, auth is refreshed, and the screen returns RESULT_OK.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.model.Counter;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.ShareBroadcaster;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.image.HttpManager;

public class NewSetPasswordActivity extends BaseActivity
{
	String phone;
	String verifyCode;
	EditText passwordInput;
	String ticket;
	boolean fromStart;

	/**
	 * Registers with the stored phone, code and ticket plus the given password.
	 */
	public void submitPassword(final  String password)
	{
		StoreApi.registerWithPhone(phone, verifyCode, ticket, password,
				new Callback<Counter>()
				{

					@Override
					public void onStart()
					{
						showLoading("请稍候...");
					}

					@Override
					public void onProgress(int stage, Counter bean)
					{
						dismissLoading();
						// Saves the phone as both account and phone number, and marks the account
						// as phone-registered with account type 1. Only the String hashCode of the
						// password is stored. The user must be saved before refreshAuth so the new
						// token is used.
						UserInfo user = new UserInfo();
						user.setToken(bean.getName());
						user.setCount(bean.getCount());
						user.setPasswordHash(String.valueOf(password.hashCode()));
						user.setAccount(phone);
						user.setPhone(phone);
						 user.setPhoneRegistered(true);
						showToast("恭喜，注册成功！以后您可以用手机号登录生日管家了");
						user.setAccountType(1);
						AppPreferences.saveUser(getApplicationContext(), user);
						// 刷新认证
						HttpManager.getInstance().refreshAuth();
						ShareBroadcaster
								.sendGiftLogBroadcast(NewSetPasswordActivity.this);
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onComplete(ApiException exception)
					{

						dismissLoading();
						showToast(exception.getMessage());
					}
				});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsetpassword_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.action).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A password that is blank after trimming, or shorter than 6 characters, gets a
				// toast and is not submitted; "12345" fails and "123456" passes.
				String passwordStr = passwordInput.getText().toString().trim();
				if(StringUtils.isBlank(passwordStr))
				{
					showToast("密码为空");
					return;
				}
				else if(passwordStr.length() < 6)
				{
					showToast("密码长度少于6位");
					return;
				}
				else
				{
					submitPassword(passwordStr);
				}
			}
		});
		ticket = getIntent().getStringExtra("ticket");
		fromStart = getIntent().getBooleanExtra("fromStart", false);
		phone = getIntent().getStringExtra("phone");
		verifyCode = getIntent().getStringExtra("verifyCode");
		// Without both a ticket and a phone the request cannot be made, so the screen closes
		// before the input views are looked up.
		if(StringUtils.isBlank(ticket) || StringUtils.isBlank(phone))
		{
			showToast("ticket或phone为空");
			finish();
			return;
		}
		passwordInput = (EditText) findViewById(R.id.inputCode);
		CheckBox cbCheckbox = (CheckBox) findViewById(R.id.function);
		
		cbCheckbox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				// Switching between visible and hidden input resets the cursor, so it is moved
				// back to the end of the trimmed text.
				if (isChecked)
				{
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					// 光标移到结尾
					String pwd = passwordInput.getText().toString()
							.trim();
					passwordInput.setSelection(pwd.length());
				} else
				{
					passwordInput
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// 光标移到结尾
					String pwd = passwordInput.getText().toString()
							.trim();
					passwordInput.setSelection(pwd.length());
				}
			}
		});
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
