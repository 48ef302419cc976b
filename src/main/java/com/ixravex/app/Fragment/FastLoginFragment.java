/*
 * A phone-number login screen: the user types a phone number, asks for a verification code by SMS
 * or by voice call, types the code and logs in. Tapping the get-code button checks the number,
 * starts a 30-second ResendTimer and calls requestSmsCode. A successful send stores the server's
 * ticket in the shared `ticket` field, and submitLogin needs that ticket together with the typed
 * code. Error 429 leads to an image captcha (fetchCaptcha, showCaptchaDialog, requestCodeForPhone)
 * and then a second SMS request; error 428 switches the resend button to voice codes. On success
 * loginCallback saves the user, broadcasts, and finishes the activity with RESULT_OK.
 */
package com.ixravex.app.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.Activity.WebBrowserActivity;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.LoginResult;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog.ClickListener;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.AppUtils;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.IntervalTimer;
import com.ixravex.app.util.StringUtils;

public class FastLoginFragment extends BaseFragment   {
	private EditText codeInput;
	private TextView getCodeView;
	private CheckBox agreementCheck;
	/**
	 * Ticket from the last successful SMS or voice code request; submitLogin stops while it is
	 * blank, so login needs a code send that succeeded.
	 */
	String ticket;
	private EditText phoneInput; 
	
	// Inflates the fast-login layout and wires up its controls.
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fastlogin, null);
        phoneInput = (EditText) v.findViewById(R.id.inputPhone);
        codeInput = (EditText) v.findViewById(R.id.inputCode);
        getCodeView = (TextView) v.findViewById(R.id.getCode);
        agreementCheck = (CheckBox) v.findViewById(R.id.userAgreement);
        final Button loginButton = (Button) v.findViewById(R.id.fastIn);
        // Only restyles the login button; the click handler still checks the box itself before
        // submitting.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				loginButton.setTextColor(getResources().getColor(arg1 ? R.color.white : R.color.grey));
		        loginButton.setBackgroundResource(arg1 ? R.drawable.btn_red_selector : R.drawable.btn_grey_border_selector);
			}
		});
        phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text at all turns the get-code button red; the number's format is checked
				// only on click.
				int length = s.length();
		          getCodeView.setTextColor(getResources().getColor(length > 0 ? R.color.red : R.color.grey));
		          getCodeView.setBackgroundResource(length > 0 ? R.drawable.btn_red_border_selector : R.drawable.btn_grey_border_selector);
		          // Padding is set again after the background change, because setting a background
		          // can replace the view's padding with the drawable's own.
		          int pa = AppUtils.dpToPx(getActivity(), 10.0F);
		          getCodeView.setPadding(pa, 0, pa, 0);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        TextView word1 = (TextView) v.findViewById(R.id.word1);
        TextView word2 = (TextView) v.findViewById(R.id.word2);
        word1.setText(Html.fromHtml("<u>同意糖果屋</u>"));
        word2.setText(Html.fromHtml("<u>用户协议</u>"));
        word2.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(getActivity(), WebBrowserActivity.class);
        		intent.putExtra("style", 0);
        		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        		startActivity(intent);
        	}
        });
        // The first listener is in SMS mode, so the first tap sends an SMS at once; later
        // listeners in voice mode offer a choice first.
        getCodeView.setOnClickListener(new GetCodeClickListener(false));
        loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!agreementCheck.isChecked()) {
					showToast("请先同意糖果屋用户协议");
					return;
				}
				submitLogin();
			}
		});
        return v;
    }
	
	/**
	 * Seconds shown on the resend button; restartCountdown resets it to 30 and ResendTimer.onTick
	 * lowers it.
	 */
	private int countdownSeconds = 30;
	/**
	 * Replaced on each restart; the error paths and onDestroy cancel it.
	 */
	ResendTimer countDownTimer;
	
	/**
	 * Shows the captcha image; blank input reopens the same dialog with the same bitmap and
	 * ticket, and any other input goes to requestCodeForPhone.
	 */
	public void showCaptchaDialog(final Bitmap bitmap, final String ticket) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.regist_email_code_dialog, null);
		final EditText input = (EditText) view.findViewById(R.id.input);
		ImageView img = (ImageView) view.findViewById(R.id.codeImg);
		img.setImageBitmap(bitmap);
		
		DialogHelper.showViewDialog(getActivity(),
				"验证",
				view, 
				"确定", new ClickListener() {
					@Override
					public void onClick2(int position) {
						final String code = input.getText().toString().trim();
						if (StringUtils.isBlank(code)) {
							showToast("输入的验证码为空");
							showCaptchaDialog(bitmap, ticket);
						} else {
							requestCodeForPhone(code, ticket);
						}
					}
				});
	}
	
	/**
	 *  根据验证码请求短信
	 */
	public void requestSmsCode(final String code, final String ticket) {
		// code and ticket are empty strings for a plain send, and hold the captcha text and
		// captcha ticket after a 429 challenge.
		final String phone = phoneInput.getText().toString().trim();
		StoreApi.sendVerifyCode(phone, 5, code, ticket, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int progress, RawJson data) {
				dismissDialog();
				// Without data the button reads resend and gets a voice-mode listener, so the next
				// tap offers the choice dialog.
				if (data == null) {
					showToast("出了点错，请重新发送");
					getCodeView.setText("重新发送");
					getCodeView.setOnClickListener(new GetCodeClickListener(true));
				} else {
					// Qualified because the parameter `ticket` hides the field; this stores the
					// server ticket that login needs.
					FastLoginFragment.this.ticket = data.getValue("ticket");
					showToast("验证码发送成功");
				}
			}

			@Override
			public void onComplete(ApiException e) {
				dismissDialog();
				// The fragment may have been detached by the time the response arrives, so the UI
				// is left untouched.
				if (getActivity() == null) {
					return;
				}
				// Code 428: the countdown stops, and both the resend button and the dialog's
				// confirm start a new countdown and ask for a voice code instead of an SMS.
				if (e.getCode() == 428) {
					countDownTimer.cancel();
					getCodeView.setText("重新发送");
		          getCodeView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						restartCountdown();
						requestVoiceCode();
					}
				});
					DialogHelper.showMessageDialog2(getActivity(),
							e.getMessage(),
							"确定", new ClickListener() {
								@Override
								public void onClick2(int position) {
									restartCountdown();
									requestVoiceCode();
								}
							});
					return;
				}
				showToast(e.getMessage());
				// Code 429 fetches a captcha image after the message, so the user can retry
				// through showCaptchaDialog.
				if (e.getCode() == 429) {
					fetchCaptcha();
				}
				// For other errors the button is made clickable again and keeps whichever listener
				// it had.
				countDownTimer.cancel();
				getCodeView.setText("重新发送");
				getCodeView.setClickable(true);
			}
		});
	}
	
	/**
	 * Sends a broadcast with a fixed action, so other components can react to the new login.
	 */
	public void sendLoginBroadcast() {
		Intent intent = new Intent("com.octinn.giftlog");
		getActivity().sendBroadcast(intent);
	}
	
	
	/**
	 * The response carries the image as base64 plus its own ticket; the dialog appears only if
	 * decoding gives a bitmap, otherwise nothing is shown.
	 */
	public void fetchCaptcha() {
		if (!isNetworkAvailable()) {
			showToast("获取验证码失败，请检查网络链接");
			return;
		}
		StoreApi.requestCode(new Callback<RawJson>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onProgress(int progress, RawJson data) {
				if (data == null) {
					return;
				}
				String img = data.getValue("img");
				String ticket = data.getValue("ticket");
				Bitmap bitmap = decodeBase64Bitmap(img);
				if (bitmap != null) {
					showCaptchaDialog(bitmap, ticket);
				}
			}

			@Override
			public void onComplete(ApiException e) {
			}
		});
	}
	/**
	 * 获取语音验证码
	 */
	public void requestVoiceCode() {
		// Same flow as requestSmsCode but with no captcha; here `ticket` refers to the field
		// directly, because no parameter hides it.
		final String phone = phoneInput.getText().toString().trim();
		StoreApi.sendVoiceCodeByType(phone, 8, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int progress, RawJson data) {
				dismissDialog();
				if (data == null) {
					showToast("出了点错，请重新发送");
					countDownTimer.cancel();
					getCodeView.setText("重新发送");
					getCodeView.setOnClickListener(new GetCodeClickListener(true));
					return;
				}
				ticket = data.getValue("ticket");
				showToast("验证码发送成功");
			}

			@Override
			public void onComplete(ApiException e) {
				dismissDialog();
				showToast(e.getMessage());
				countDownTimer.cancel();
				getCodeView.setText("重新发送");
				getCodeView.setClickable(true);
			}
		});
	}
	
	/**
	 * Reached from a voice-mode listener: the first button leads to a confirmation before the
	 * call, and the second sends a new SMS, silently doing nothing if the number is invalid.
	 */
	public void showCodeChoiceDialog() {
		DialogHelper.showTwoButtonDialog(getActivity(), "", "没收到验证码？", "免费语音验证码", new ClickListener() {

					@Override
					public void onClick2(int position) {
						showVoiceCallDialog();
					}
				}, "发送短信验证码", new ClickListener() {

					@Override
					public void onClick2(int position) {
						final String phone = phoneInput.getText().toString();
						if (!StringUtils.isMobileNumber(phone)) {
							return;
						}
						getCodeView.setClickable(false);
						restartCountdown();
						requestSmsCode("", "");
					}
				});
	}

	public void showVoiceCallDialog() {
		DialogHelper.showTwoButtonDialog(getActivity(),
				"点击确认按钮之后，糖果屋将通过电话告知您验证码，请注意接听来电", "确认", new ClickListener() {

					@Override
					public void onClick2(int position) {
						getCodeView.setClickable(false);
						restartCountdown();
						requestVoiceCode();
					}
				}, "取消", null);
	}

	/**
	 * Cancelling the old timer first stops two timers from lowering the shared counter. 30 × 1000
	 * gives 30000 ms with 1000 ms ticks; each tick decrements before display, so the first tick
	 * shows 29.
	 */
	public void restartCountdown() {
		countdownSeconds = 30;
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new ResendTimer(countdownSeconds * 1000, 1000);
		countDownTimer.start();
	}
	
	/**
	 * voiceMode false sends an SMS right away; true opens showCodeChoiceDialog. Both first reject
	 * a badly formatted number.
	 */
	class GetCodeClickListener implements View.OnClickListener {
		boolean voiceMode = false;
		GetCodeClickListener(boolean voiceMode) {
			this.voiceMode = voiceMode;
		}
		@Override
		public void onClick(View view) {
			final String phone = phoneInput.getText().toString().trim();
			if (!StringUtils.isMobileNumber(phone)) {
				showToast("您输入的手机号格式不对");
				return;
			}
			if (voiceMode) {
				showCodeChoiceDialog();
			} else {
				// Taps are disabled during the countdown; error paths re-enable them, and so does
				// the listener set in onFinish, since setOnClickListener makes a view clickable.
				getCodeView.setClickable(false);
				restartCountdown();
				requestSmsCode("", "");
			}
		}
	}
	
	/**
	 * 注册接口码验证
	 */
	public void requestCodeForPhone(final String code2, final String ticket) {
		if (StringUtils.isBlank(code2)) {
			return;
		}
		final String code = code2;
		StoreApi.validateCode(code, new Callback<RawJson>() {

			@Override
			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onProgress(int progress, RawJson data) {
				dismissDialog();
				requestSmsCode(code, ticket);
			}

			@Override
			public void onComplete(ApiException e) {
				showToast(e.getMessage());
				dismissDialog();
			}
		});
	}
	
	/**
	 * Base64解码成图片
	 */
	public Bitmap decodeBase64Bitmap(String base64) {
		// A data URI such as "data:image/png;base64,XXXX" splits at the comma and only the part
		// after it is decoded; a string with no comma is decoded whole.
		String[] imgStrs = base64.split(",");
		
		String dataStr = base64;
		if (imgStrs.length > 1) {
			dataStr = imgStrs[1];
		}
		
		byte[] imageBytes;
		try {
			imageBytes = Base64.decode(dataStr, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
			// Bad base64 throws and gives null; BitmapFactory also returns null for bytes it
			// cannot decode.
			return null;
		}
	}
	
	/**
	 * Null data only closes the loading dialog. Otherwise it records sign-in, saves the user,
	 * broadcasts, and finishes the activity.
	 */
	Callback<LoginResult> loginCallback = new Callback<LoginResult>() {

		@Override
		public void onStart() {
			showLoading("请稍候...");
		}

		@Override
		public void onProgress(int progress, LoginResult data) {
			dismissDialog();
			if (data == null) {
				return;
			}
			if (data != null && data.getUser() != null) {
				// The flag passed is whether the returned user has a non-blank id.
				Analytics.onSignIn(StringUtils.isNotBlank(data.getUser().getId()));
			}
			Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
			AppPreferences.saveUser(getActivity(), data.getUser());
			sendLoginBroadcast();
			
			// Pending API requests are cancelled before the activity returns RESULT_OK to its
			// caller and finishes.
			StoreApi.cancelAllRequests();
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}

		@Override
		public void onComplete(ApiException e) {
			dismissDialog();
			showToast(e.getMessage());
		}
	};
	
	/**
	 * Checks run in order (code, ticket, phone); the first failure shows its toast and stops the
	 * login.
	 */
	private void submitLogin() {
		String code = codeInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		if (StringUtils.isBlank(code)) {
			showToast("请输入验证码");
			return;
		}
		if (StringUtils.isBlank(ticket)) {
			showToast("验证码不对");
			return;
		}
		
		if (!StringUtils.isMobileNumber(phone)) {
			showToast("输入的手机号格式不对");
			return;
		}
		StoreApi.easeLogin(phone, code, ticket, loginCallback);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so onTick and onFinish no longer touch getCodeView once the fragment is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
	class ResendTimer extends IntervalTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Installs a voice-mode listener, so after a full countdown the next tap offers voice
			// or SMS.
			getCodeView.setText("重新发送");
			getCodeView.setOnClickListener(new GetCodeClickListener(true));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			countdownSeconds--;
			if (countdownSeconds < 0) {
				countdownSeconds = 0;
			}
			getCodeView.setText(countdownSeconds + "秒后重发");
		}
	}
}
