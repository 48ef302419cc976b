/*
 * Drives a phone-number verification screen that either registers a new account (type 0) or
 * changes the stored user's bound phone (type 3), chosen by the "type" intent extra. Tapping the
 * code button validates the phone, starts a 30-second CountdownTimer that relabels the button, and
 * asks StoreApi to send a code; the ticket returned on success is kept in a shared field that the
 * later submit reads along with the typed code and phone. Server code 428 switches the resend path
 * to voice codes, while 429 fetches a base64 image captcha, shows it in a dialog and repeats the
 * send with the solved captcha. A successful registration or rebinding saves the user locally,
 * sets RESULT_OK and finishes.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.image.HttpManager;
import com.ixravex.app.model.Counter;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog.ClickListener;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.IntervalTimer;
import com.ixravex.app.util.ShareBroadcaster;
import com.ixravex.app.util.StringUtils;

public class NewPhoneRegistActivity extends BaseActivity {
    private CheckBox showPasswordBox;
    private EditText passwordInput, codeInput;
    private TextView sendCodeButton;
    private Button registButton;
    private final int zeroValue = 0;
    /**
     * Replaced by each startCountdown call and cancelled in the send callbacks' failure paths and
     * in onDestroy. It is null until the first countdown starts.
     */
    CountdownTimer countDownTimer;
    /**
     * Seconds shown on the code button; onTick lowers it and startCountdown puts it back to 30.
     */
    private int countdownSeconds = 30;
    private EditText phoneInput;
    private CheckBox agreementBox;
    /**
     * Ticket from the last successful send-code call. checkFormValid and submitNext refuse to go
     * on while it is blank, and it is passed along with the code to register, set a password or
     * change the binding.
     */
    String ticket;
    private TextView overseasLink, skipView, hintPhone;
    String snsId, token;
    private int snsType;
    /**
     * Screen mode read from the intent: 0 registers, 3 changes the binding, and -1 is rejected in
     * onCreate.
     */
    private int type;
    private boolean fromStart = false, forLog = false;

    private void closeActivity() {
        finish();
    }

    /**
     * Turns a base64 image string into a Bitmap, or returns null when decoding throws or the bytes
     * are not an image.
     */
    public Bitmap decodeBase64Bitmap(String baseStr) {
        android.graphics.Bitmap bitmap = null;
        // A data-URI prefix such as "data:image/png;base64," is dropped by keeping the segment
        // after the first comma. A string with no comma is decoded whole, and with several commas
        // only the second segment is used.
        String[] b = baseStr.split(",");

        if (b.length > 1) {
            baseStr = b[1];
        }
        try {
            byte[] bytes = Base64.decode(baseStr, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The dialog's confirm hands the typed text and the captcha's own ticket to
     * verifyCaptchaAndSend.
     */
    public void showCaptchaDialog(final Bitmap bitmap, final String ticket) {

        View view = getLayoutInflater().inflate(R.layout.regist_email_code_dialog, null);
        final EditText input = (EditText) view.findViewById(R.id.input);
        ImageView codeImg = (ImageView) view.findViewById(R.id.codeImg);
        codeImg.setImageBitmap(bitmap);

        DialogHelper.showViewDialog(this, "验证", view, "确定", new ClickListener() {

            @Override
            public void onClick2(int position) {
                String code = input.getText().toString().trim();
                // Blank input reopens the same dialog with the same image and ticket, so the user
                // stays in the captcha step until something is typed.
                if (StringUtils.isBlank(code)) {
                    showToast("输入的验证码为空");
                    showCaptchaDialog(bitmap, ticket);
                    return;
                }
                verifyCaptchaAndSend(code, ticket);
            }
        });
    }

    /**
     * Checks the solved image captcha with the server, then repeats the SMS send with the captcha
     * text and its ticket. Blank input returns without a request.
     */
    public void verifyCaptchaAndSend(final String captcha, final String ticket) {
        if (StringUtils.isBlank(captcha)) {
            return;
        }
        StoreApi.validateCode(captcha, new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int progress, RawJson parsed) {
                dismissLoading();
                sendVerifyCode(captcha, ticket);
            }

            @Override
            public void onComplete(ApiException e) {
                showToast(e.getMessage());
                dismissLoading();
            }
        });
    }

    /**
     * Registers with the phone, SMS code, ticket and password, then stores the new session
     * locally.
     */
    public void registerAccount(final String phone, String code, String ticket, final String psw) {
        StoreApi.registerWithPhone(phone, code, ticket, psw, new Callback<Counter>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int progress, Counter parsed) {
                dismissLoading();
                // The new session is built from the response: its name becomes the token, and only
                // the password's String.hashCode is kept, not the password itself.
                UserInfo user = new UserInfo();
                user.setToken(parsed.getName());
                user.setCount(parsed.getCount());
                user.setPasswordHash(psw.hashCode() + "");
                user.setPhone(phone);
                user.setAccount(phone);
                user.setLoggedIn(true);

                if (parsed != null) {
                    Analytics.onSignIn(StringUtils.buildSignature(parsed.getCount()));
                }
                showToast("恭喜，注册成功！以后您可以用手机号登录生日管家了");

                // Login type 1 is stored together with the user. The auth refresh and broadcast
                // follow the save, so later requests and listeners see the new session.
                user.setLoginType(1);
                AppPreferences.saveUser(getApplicationContext(), user);
                HttpManager.getInstance().refreshAuth();
                ShareBroadcaster.sendGiftLogBroadcast(NewPhoneRegistActivity.this);
                // RESULT_OK tells the calling screen that registration finished.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Asks the server to send an SMS code for the typed phone and mode. The first send passes
     * empty captcha and ticket; the captcha path passes the solved captcha and the captcha's
     * ticket.
     */
    public void sendVerifyCode(final String code, final String ticket) {
        StoreApi.sendVerifyCode(phoneInput.getText().toString().trim(), type, code, ticket, new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int progress, RawJson parsed) {
                dismissLoading();
                // An empty response offers a resend through the choice dialog, which is why
                // ResendClickListener gets true here.
                if (parsed == null) {
                    showToast("出了点错，请重新发送");
                    sendCodeButton.setText("重新发送");
                    sendCodeButton.setOnClickListener(new ResendClickListener(true));
                } else {
                    // Saved on the activity, not in a local variable, because checkFormValid,
                    // submitNext and registerAccount read it later.
                    NewPhoneRegistActivity.this.ticket = parsed.getValue("ticket");
                    showToast("验证码发送成功");
                }

            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                // Skips all UI updates once the activity is finishing, so no dialog is shown over
                // a closing screen.
                if (isFinishing()) {
                    return;
                }
                // For 428 the countdown stops and both the button and the message dialog switch to
                // the voice-code request (sendSmsCode), each restarting the countdown first.
                if (e.getCode() == 428) {
                    countDownTimer.cancel();
                    sendCodeButton.setText("重新发送");
                    sendCodeButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startCountdown();
                            sendSmsCode();
                        }
                    });
                    DialogHelper.showMessageDialog2(NewPhoneRegistActivity.this, e.getMessage(), "确定",
                            new ClickListener() {

                                @Override
                                public void onClick2(int position) {
                                    startCountdown();
                                    sendSmsCode();
                                }
                            });
                    return;
                }
                showToast(e.getMessage());

                // on 429 an image captcha has to be solved first
                if (e.getCode() == 429) {
                    requestImageCaptcha();
                }
                // Any other error, 429 included, stops the countdown and makes the button tappable
                // again. Its listener is not replaced, so it keeps whichever one was last set.
                countDownTimer.cancel();
                sendCodeButton.setText("重新发送");
                sendCodeButton.setClickable(true);
            }
        });
    }

    /**
     * Fetches an image captcha and its ticket and shows them in showCaptchaDialog. A missing
     * network, an empty response or an undecodable image ends the flow quietly, apart from the
     * network toast.
     */
    public void requestImageCaptcha() {
        if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
            showToast("获取验证码失败，请检查网络链接");
            return;
        }
        StoreApi.requestCode(new Callback<RawJson>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, RawJson parsed) {
                if (parsed == null) {
                    return;
                }
                String content = parsed.getValue("img");
                String ticket = parsed.getValue("ticket");
                Bitmap bitmap = decodeBase64Bitmap(content);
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
     * Requests a voice code through sendVoiceCodeByType for the typed phone and mode, storing the
     * returned ticket as the SMS path does.
     */
    public void sendSmsCode() {
        StoreApi.sendVoiceCodeByType(phoneInput.getText().toString().trim(), type, new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int progress, RawJson parsed) {
                dismissLoading();
                if (parsed == null) {
                    showToast("出了点错，请重新发送");
                    // Stops the running countdown so its onFinish cannot replace the resend
                    // listener set just below.
                    countDownTimer.cancel();
                    sendCodeButton.setText("重新发送");
                    sendCodeButton.setOnClickListener(new ResendClickListener(true));
                } else {
                    ticket = parsed.getValue("ticket");
                    showToast("验证码发送成功");
                }
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
                countDownTimer.cancel();
                sendCodeButton.setText("重新发送");
                sendCodeButton.setClickable(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is used for both the email registration screen and the set-password
        // screen, so a success from either one closes this screen with RESULT_OK as well.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
            } else {
                return;
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_phone_regist_layout);
        // The extras are read before the type check so that every later branch and the
        // email-registration hand-off can use them.
        type = getIntent().getIntExtra("type", 0);
        snsId = getIntent().getStringExtra("snsId");
        snsType = getIntent().getIntExtra("snsType", 0);
        token = getIntent().getStringExtra("token");
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        forLog = getIntent().getBooleanExtra("forLog", false);
        if (type == -1) {
            showToast("不支持的类型");
            finish();
            return;
        }

        TextView title = (TextView) findViewById(R.id.titleTv);
        hintPhone = (TextView) findViewById(R.id.HintPhone);
        phoneInput = (EditText) findViewById(R.id.inputPhone);
        codeInput = (EditText) findViewById(R.id.inputCode);
        sendCodeButton = (TextView) findViewById(R.id.getCode);
        agreementBox = (CheckBox) findViewById(R.id.userAgreement);
        // Only recolours the code button: red when the phone field has any text, grey when it is
        // empty. Clicks are still checked by ResendClickListener.
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = s.length();
                sendCodeButton.setTextColor(getResources().getColor(len > 0 ? R.color.red : R.color.grey));
                sendCodeButton
                        .setBackgroundResource(len > 0 ? R.drawable.btn_red_border_selector
                                : R.drawable.btn_grey_border_selector);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        overseasLink = (TextView) findViewById(R.id.wordsTop);
        skipView = (TextView) findViewById(R.id.skip);
        passwordInput = (EditText) findViewById(R.id.password);
        showPasswordBox = (CheckBox) findViewById(R.id.eye);
        showPasswordBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Swaps between visible and masked password input. The cursor is then placed at
                // the end of the trimmed text, because changing the input type can move it.
                passwordInput.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                String psw = passwordInput.getText().toString().trim();
                passwordInput.setSelection(psw.length());
            }
        });
        registButton = (Button) findViewById(R.id.fastIn);
        registButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The register button acts only in registration mode; in other modes a tap does
                // nothing.
                if (type == 0) {
                    if (!checkFormValid()) {
                        return;
                    }
                    String phone = phoneInput.getText().toString().trim();
                    String code = codeInput.getText().toString().trim();
                    String psw = passwordInput.getText().toString().trim();
                    registerAccount(phone, code, ticket, psw);
                }
            }
        });

        findViewById(R.id.action).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitNext();
            }
        });
        findViewById(R.id.homeBack).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        // Type 0 shows the password field, the register button, the agreement row and the overseas
        // link that opens email registration. Type 3 instead shows the current bound phone from
        // the stored user. Only these two branches attach a listener to the code button.
        if (type == 0) {

            findViewById(R.id.pswLayout).setVisibility(View.VISIBLE);
            registButton.setVisibility(View.VISIBLE);
            registButton.setText("注册");
            title.setText("新用户注册");
            hintPhone.setVisibility(View.GONE);
            overseasLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            overseasLink.getPaint().setAntiAlias(true);
            overseasLink.setText("海外手机用户请点这里");

            overseasLink.setOnClickListener(new OpenEmailRegistListener());
            findViewById(R.id.agreeMentLayout).setVisibility(View.VISIBLE);
            TextView word1 = (TextView) findViewById(R.id.word1);
            TextView word2 = (TextView) findViewById(R.id.word2);
            word1.setText(Html.fromHtml("<u>" + "同意生日管家" + "</u>"));
            word2.setText(Html.fromHtml("<u>" + "用户协议" + "</u>"));
            word2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), WebBrowserActivity.class);
                    intent.putExtra("style", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                }
            });
            sendCodeButton.setOnClickListener(new ResendClickListener(false));
            skipView.setVisibility(View.GONE);
        } else if (type == 3) {
            String phone = AppPreferences.loadUser().getPhone();
            title.setText("修改绑定");
            findViewById(R.id.agreeMentLayout).setVisibility(View.GONE);
            overseasLink.setVisibility(View.VISIBLE);
            overseasLink.setText("手机号码只会用于帮助用户更好地体验生日管家，不做其他用途，生日管家尊重并会保护您的隐私。");
            hintPhone.setVisibility(View.VISIBLE);
            hintPhone.setText("绑定手机号:" + phone);
            sendCodeButton.setOnClickListener(new ResendClickListener(false));
            skipView.setVisibility(View.GONE);
        }
        // The separate action button, which runs submitNext, appears only in rebinding mode.
        findViewById(R.id.action).setVisibility(type == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so onTick and onFinish do not touch this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Opens email registration, forwarding the social-login extras. The snsId is passed under the
     * key "id", and request code 0 brings a success back through onActivityResult.
     */
    class OpenEmailRegistListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(NewPhoneRegistActivity.this, NewRegistByEmailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

            intent.putExtra("fromStart", fromStart);
            intent.putExtra("snsType", snsType);
            intent.putExtra("id", snsId);
            intent.putExtra("forLog", forLog);
            intent.putExtra("token", token);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Counts down on the code button. onFinish turns it red and installs
     * ResendClickListener(true), so every tap after the first countdown gets the voice-or-SMS
     * choice.
     */
    class CountdownTimer extends IntervalTimer {

        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新发送");
            sendCodeButton.setBackgroundResource(R.drawable.btn_red_border_selector);
            sendCodeButton.setOnClickListener(new ResendClickListener(true));
            sendCodeButton.setTextColor(getResources().getColor(R.color.red));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick lowers the shared counter by one and clamps it at zero, so starting from
            // 30 the first tick shows 29.
            countdownSeconds = countdownSeconds - 1;
            countdownSeconds = countdownSeconds < 0 ? 0 : countdownSeconds;
            sendCodeButton.setText(countdownSeconds + "秒后重发");
            sendCodeButton.setBackgroundResource(R.drawable.new_icon_code_grey);
            sendCodeButton.setTextColor(getResources().getColor(R.color.grey));
        }

    }

    /**
     * The phone is checked first in both modes. With resend false it sends the SMS code at once;
     * with resend true it lets the user choose between voice and SMS.
     */
    class ResendClickListener implements OnClickListener {
        boolean resend = false;

        ResendClickListener(boolean resend) {
            this.resend = resend;
        }

        @Override
        public void onClick(View v) {
            String phone = phoneInput.getText().toString().trim();
            if (!StringUtils.isMobileNumber(phone)) {
                showToast("您输入的手机号格式不对");
                return;
            }
            if (resend) {
                showSendCodeChoice();
            } else {
                // The button is disabled and greyed before the request, so repeated taps during
                // the countdown cannot send duplicate codes.
                sendCodeButton.setClickable(false);
                sendCodeButton.setBackgroundResource(R.drawable.new_icon_code_grey);
                sendCodeButton.setTextColor(getResources().getColor(R.color.grey));
                startCountdown();
                sendVerifyCode("", "");
            }

        }
    }

    /**
     * Asks the user to confirm a voice call. On confirm the button is disabled, the countdown
     * restarts and the voice-code request is sent; cancel does nothing.
     */
    public void showVoiceCodeDialog() {

        DialogHelper.showTwoButtonDialog(this, "点击确认按钮之后，生日管家将通过电话告知您验证码，请注意接听来电", "确认", new ClickListener() {

            @Override
            public void onClick2(int position) {
                sendCodeButton.setClickable(false);
                startCountdown();
                sendSmsCode();

            }
        }, "取消", null);

    }

    public void showSendCodeChoice() {
        DialogHelper.showTwoButtonDialog(this, "", "没收到验证码？", "免费语音验证码", new ClickListener() {

            @Override
            public void onClick2(int position) {
                showVoiceCodeDialog();
            }
        }, "发送短信验证码", new ClickListener() {

            @Override
            public void onClick2(int position) {
                // This path checks the untrimmed phone and returns silently when it is invalid,
                // unlike the first-send path, which shows a toast.
                String phone = phoneInput.getText().toString();
                if (!StringUtils.isMobileNumber(phone)) {
                    return;
                }
                sendCodeButton.setClickable(false);
                startCountdown();
                sendVerifyCode("", "");

            }
        });

    }

    /**
     * Checks in order the agreement box, a non-blank code, a stored ticket and a valid phone. Only
     * the first failure's hint is shown. For example, with the box ticked and a code typed but no
     * code ever sent, the ticket check fails and the wrong-code hint appears.
     */
    public boolean checkFormValid() {
        String hint = null;
        if (!agreementBox.isChecked()) {
            hint = "请先同意生日管家协议";
        } else {
            String code = codeInput.getText().toString().trim();
            String phone = phoneInput.getText().toString().trim();
            if (StringUtils.isBlank(code)) {
                hint = "请输入验证码";
            } else if (StringUtils.isBlank(ticket)) {
                hint = "验证码不对";
            } else if (StringUtils.isMobileNumber(phone)) {
                return true;
            } else {
                hint = "输入的手机号格式不对";
            }
        }

        showToast(hint);
        return false;
    }

    /**
     * Runs the same checks as checkFormValid except the agreement. Type 0 moves on to the
     * set-password screen, carrying the ticket, code and phone. Type 3 rebinds directly, and any
     * other type returns with no message.
     */
    public void submitNext() {
        String hint = null;
        String code = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (StringUtils.isBlank(code)) {
            hint = "请输入验证码";
        } else if (StringUtils.isBlank(ticket)) {
            hint = "验证码不对";
        } else if (StringUtils.isMobileNumber(phone)) {
            if (type == 0) {
                Intent intent = new Intent();
                intent.setClass(this, NewSetPasswordActivity.class);
                intent.putExtra("ticket", ticket);
                intent.putExtra("verifyCode", code);
                intent.putExtra("phone", phone);
                intent.putExtra("fromStart", fromStart);
                startActivityForResult(intent, 0);
            } else if (type == 3) {
                changeBindPhone();
            }
            return;
        } else {
            hint = "输入的手机号格式不对";
        }
        showToast(hint);
    }

    /**
     * Sends the new phone, code and stored ticket. The response is not read; reaching onProgress
     * saves the phone locally with flag 1 and closes the screen with RESULT_OK.
     */
    public void changeBindPhone() {

        String code = codeInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();

        StoreApi.changePhone(phone, code, ticket, new Callback<RawJson>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int progress, RawJson parsed) {
                dismissLoading();
                AppPreferences.savePhone(getApplicationContext(), phone, 1);
                showToast("恭喜，更改绑定手机成功，以后请使用新手机号登录。");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Resets the counter to 30 and builds a 30000 ms timer that ticks every 1000 ms. The earlier
     * timer is cancelled first; otherwise both would lower the shared counter and the label would
     * drop two seconds per tick.
     */
    public void startCountdown() {
        countdownSeconds = 30;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountdownTimer(countdownSeconds * 1000, 1000);
        countDownTimer.start();
    }

}
