/*
 * Handles sign-up by email with an image captcha. onCreate wires the views, and refreshVerifyCode
 * fetches a captcha image plus a ticket; the ticket is kept in a field and later sent with the
 * registration. The typed code is checked by verifyCode, which sets codeVerified. onRegisterClick
 * validates the form and either submits at once or verifies first and then submits. A successful
 * registration stores the user locally, refreshes auth, returns RESULT_OK and closes the screen.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.model.Counter;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.ShareBroadcaster;
import com.ixravex.app.util.StringUtils;
import com.ixravex.app.image.HttpManager;

public class NewRegistByEmailActivity extends BaseActivity
{

	private EditText inputEmail;
	private boolean forLog;
	private LinearLayout clearVerifyLayout;

	private ImageView clearVerifyIcon;
	private EditText inputPassword;
	private EditText inputCode;
	private ImageView codeImage;
	private String ticket;
	boolean isLoading = false;
	
	private int snsType;
	private String thirdPartyId;
	private String accessToken;
	boolean codeVerified = false;
	boolean fromStart = false;
	/**
	 * Turns the captcha payload into a Bitmap, or returns null so the caller can show the retry
	 * button. Any prefix up to the first comma is dropped, so "data:image/png;base64,XYZ" decodes
	 * only "XYZ", and a string without a comma is decoded whole. Invalid Base64 throws and is
	 * caught here, while bytes that are not an image make BitmapFactory return null.
	 */
	public Bitmap decodeBase64Bitmap(String base64ImageData)
	{
		   byte[] decodedString;
		 // 分割信息，data:image/png;base64,wIoiU
				String[] splitBase64 = base64ImageData.split(",");
					base64ImageData = splitBase64.length > 1 ? splitBase64[1]
					: base64ImageData;
		   try
		{
			decodedString = Base64.decode(
			           base64ImageData, Base64.DEFAULT);
			Bitmap bmp =   BitmapFactory.decodeByteArray(decodedString, 0,  decodedString.length);
			return bmp;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Sends the form together with the captcha ticket from the last refreshVerifyCode.
	 */
	public void submitRegister(final String email, final String password,
			String code)
	{
		StoreApi.register(email, password, code, ticket,
				new Callback<Counter>()
				{

					@Override
					public void onStart()
					{
						showLoading("正在提交数据...");
					}

					@Override
					public void onProgress(int stage, Counter bean)
					{
						dismissLoading();
						UserInfo user = new UserInfo();
						user.setToken(bean.getName());
						user.setCount(bean.getCount());
						user.setAccount(email);
						user.setPasswordHash(String.valueOf(password.hashCode()));
						AppPreferences.saveUser(getApplicationContext(), user);
						// 刷新认证
						HttpManager.getInstance().refreshAuth();
						dismissLoading();
						// 分析sdk
						if (bean != null)
						{
							// Reports a sign-in, with a flag that is true when the server's count
							// is non-zero.
							Analytics.onSignIn(bean.getCount() != 0);
						}
						showToast("恭喜，注册成功！");
						ShareBroadcaster
								.sendGiftLogBroadcast(NewRegistByEmailActivity.this);
						// RESULT_OK tells the calling screen that registration finished.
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
	
	/**
	 * Checks the typed captcha with the server; a blank code makes no request. With
	 * registAfterVali true, success goes straight on to submitRegister using the field values read
	 * at that moment.
	 */
	public void verifyCode(final boolean registAfterVali)
	{
		final String incode = inputCode.getText().toString().trim();
		if (StringUtils.isBlank(incode))
			return;
		StoreApi.validateCode(incode, new Callback<RawJson>()
		{
			@Override
			public void onStart()
			{
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int stage, RawJson bean)
			{
				dismissLoading();
				// Once this is true, onRegisterClick skips verification and submits directly,
				// until refreshVerifyCode resets it.
				codeVerified = true;
				
					clearVerifyIcon
							.setBackgroundResource(R.drawable.account_correct);
			
				// Removes the clear-on-tap handler, so a correct code cannot be wiped by tapping
				// the icon.
				clearVerifyLayout.setOnClickListener(null);
				if (registAfterVali)
				{
					String email = inputEmail.getText().toString().trim();
					String password = inputPassword.getText().toString().trim();
					String code = inputCode.getText().toString().trim();
					submitRegister(email, password, code);
				}
			}

			@Override
			public void onComplete(ApiException exception)
			{
				showToast(exception.getMessage());
				dismissLoading();
					clearVerifyIcon
							.setBackgroundResource(R.drawable.account_error);

				// After a failed check, tapping the icon area clears the code so the user can
				// retype it.
				clearVerifyLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						inputCode.setText("");
					}
				});
			}
		});
	}
	
	/**
	 * Validation runs in order: email empty, email format, password empty, then password shorter
	 * than 6 characters. Only the first failure is shown, so "abc12" with a valid email shows the
	 * length message. Once those pass, a verified code submits at once, a typed but unverified
	 * code is verified and then registered, and an empty code asks for the captcha.
	 */
	public void onRegisterClick()
	{
		// 验证properties
		String email = inputEmail.getText().toString().trim();
		String password = inputPassword.getText().toString().trim();
		String ecode = inputCode.getText().toString().trim();
		String errMsg = null;
		if (StringUtils.isBlank(email))
		{
			errMsg = "请输入email地址";
		} else if (!StringUtils.isEmail(email))
		{
			errMsg = "邮箱格式不对";
		} else if (StringUtils.isBlank(password))
		{
			errMsg = "请输入密码";
		} else if (password.length() < 6)
		{
			errMsg = "密码长度最少为6位";
		} else if (codeVerified)
		{
			submitRegister(email, password, ecode);
			return;
		} else if (!StringUtils.isBlank(ecode))
		{
			verifyCode(true);
			return;
		} else
		{
			errMsg = "请输入验证码";
		}
		showToast(errMsg);
	}
	
	/**
	 * Loads a new captcha. Without a network it only shows a toast and keeps the old image and
	 * ticket.
	 */
	public void refreshVerifyCode()
	{
		if (!StoreApi.isNetworkAvailable(getApplicationContext()))
		{
			showToast("获取验证码失败，请检查网络链接");
			return;
		}
		// A new image makes any earlier verification void.
		codeVerified = false;
		StoreApi.requestCode(new Callback<RawJson>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onProgress(int stage, RawJson bean)
			{
				// A null response, an undecodable image or a failed request all fall back to the
				// retry button.
				if (bean == null)
				{
					showRefreshButton();
					return;
				}
				String ecode = bean.getValue("img");
				// The ticket pairs the server's captcha with this image and must reach
				// submitRegister.
				ticket = bean.getValue("ticket");
				Bitmap codeBitmap = decodeBase64Bitmap(ecode);
				if (codeBitmap == null)
				{
					showRefreshButton();
					return;
				}
				FrameLayout.LayoutParams layoutPEms;
					layoutPEms = (FrameLayout.LayoutParams) codeImage.getLayoutParams();
					// The image view is sized to 90×50 dp before the bitmap is shown.
					layoutPEms.width = AppUtils.dpToPx(getApplicationContext(), 90);
					layoutPEms.height  = AppUtils.dpToPx(getApplicationContext(), 50);
					codeImage.setImageBitmap(codeBitmap);
			
			}

			@Override
			public void onComplete(ApiException exception)
			{
				showRefreshButton();
			}
		});
	}
	
	
	/**
	 * Passes a successful result from a child screen up to this screen's caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newregistbyemail_layout);
		findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Extras describing a third-party login, plus the forLog and fromStart flags, are kept in
		// fields.
		snsType = getIntent().getIntExtra("snsType", 0);
		thirdPartyId = getIntent().getStringExtra("id");
		accessToken = getIntent().getStringExtra("token");
		forLog = getIntent().getBooleanExtra("forLog", false);
		setupAgreementText();
		CheckBox cbCheckbox = (CheckBox) findViewById(R.id.function);
		inputPassword = (EditText) findViewById(R.id.inputPassword);
		inputEmail = (EditText) findViewById(R.id.inputEmail);
		codeImage = (ImageView) findViewById(R.id.getCode);
		inputCode = (EditText) findViewById(R.id.inputCode);
		clearVerifyIcon = (ImageView) findViewById(R.id.clearVerifyCode);
		clearVerifyLayout = (LinearLayout) findViewById(R.id.clearVerifyCodeLayout);
		
		
		
		fromStart = getIntent().getBooleanExtra("fromStart", false);
		
		findViewById(R.id.refreshCode).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refreshVerifyCode();
			}
		});


		inputCode.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				String inputString = s.toString().trim();
				// Four trimmed characters trigger an automatic check without registering, and only
				// while no code is verified yet.
				if (inputString.length() == 4 && !codeVerified)
				{
					verifyCode(false);
				}
				// 清除
					clearVerifyIcon.setBackgroundResource(0);
					
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		cbCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						// Switching the input type moves the cursor, so it is placed back at the
						// end of the trimmed text.
						if (isChecked)
						{
							inputPassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							// 光标移到结尾
							String pwd = inputPassword.getText().toString()
									.trim();
							inputPassword.setSelection(pwd.length());
						} else
						{
							inputPassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							// 光标移到结尾
							String pwd = inputPassword.getText().toString()
									.trim();
							inputPassword.setSelection(pwd.length());
						}
					}
				});

		// Fetches the first captcha as soon as the screen is built.
		refreshVerifyCode();

		findViewById(R.id.regist).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRegisterClick();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Page name used by the paired onPageStart/onPageEnd analytics calls.
	 */
	String pageName = "NewRegistByEmailActivity";
	
	@Override
	public void onPause()
	{
		super.onPause();
		Analytics.onPageEnd(pageName);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Analytics.onPageStart(pageName);
	}
	
	/**
	 * Shows the refresh drawable on the captcha view and makes tapping it request a new captcha.
	 */
	public void showRefreshButton()
	{
		codeImage
				.setBackgroundResource(R.drawable.account_refresh);
		codeImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refreshVerifyCode();
			}
		});

	}
	
	/**
	 * Builds the agreement line: fixed text followed by a red, clickable link span.
	 * LinkMovementMethod is required, or taps on the span do nothing.
	 */
	public void setupAgreementText()
	{
		TextView agreementText = (TextView) findViewById(R.id.wordsBottom);

		agreementText.setText("注册即表示您同意生日管家");
		String articleTitle = "用户协议";
		SpannableString spanText = new SpannableString(articleTitle);
		spanText.setSpan(new AgreementSpan(0), 0, articleTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.red)),
				0, articleTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.append(spanText);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Clickable span for the user agreement link.
	 */
	class AgreementSpan extends ClickableSpan
	{
		int style;

		public AgreementSpan(int style)
		{
			this.style = style;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(NewRegistByEmailActivity.this,
					WebBrowserActivity.class);
			// The "style" extra is always sent as 0, whatever value the span holds.
			intent.putExtra("style", 0);
			startActivity(intent);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Drops the default link underline and draws the span in red on the app background
			// color.
			ds.setUnderlineText(false);
			ds.bgColor = getResources().getColor(R.color.app_background_color);
			ds.setColor(getResources().getColor(R.color.red));
		}
	}
}
