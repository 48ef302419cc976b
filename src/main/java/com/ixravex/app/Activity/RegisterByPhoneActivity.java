/*
 * Registers or binds a phone number using a verification code. The user types a phone number and
 * taps the code button. That starts a 30-second countdown and requests an SMS code, or a voice
 * code from a dialog shown once a countdown has run out. A successful request stores the returned
 * ticket in a field, and the submit button later sends the phone, the code and that ticket to
 * verifyPhone. On success the activity broadcasts, saves the phone, returns RESULT_OK and
 * finishes; failures show the exception's message and restore the code button.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class RegisterByPhoneActivity extends BaseActivity {

    private static String[] titles = new String[] {"注册", "绑定手机",
            "更改绑定手机"};
    EditText phoneInput;
    EditText codeInput;
    TextView codeButton;
    String pageName = "RegisterByPhoneActivity";
    /**
     * Holds the most recent timer so resetCodeButton and onDestroy can cancel it; startCountdown
     * replaces it with a new instance each time.
     */
    CodeCountDownTimer countDownTimer = null;
    /**
     * Ticket from the last successful code request; it stays null if the user submits before any
     * code was sent, and is passed as is to verifyPhone.
     */
    String ticket;

    /**
     * Default code-button listener, installed by bindViews and reinstalled by resetCodeButton; a
     * countdown that runs to the end swaps it for one that opens the voice/SMS choice dialog.
     */
    View.OnClickListener getCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = phoneInput.getText().toString();
            if (StringUtils.isBlank(phone)) {
                showToast("请输入手机号");
                return;
            }
            // The countdown starts before the request so the button is disabled at once; if the
            // request fails, onComplete resets the button.
            startCountdown();
            requestSmsCode(phone);
        }
    };

    public void requestVoiceCode(String phone) {
        StoreApi.sendVoiceCode(phone, StoreApi.VerifyType.TYPE_VERIFY, new Callback<RawJson>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int count, RawJson obj) {
                dismissLoading();
                // A null result shows a retry toast and leaves the previous ticket and the running
                // countdown untouched.
                if (obj == null) {
                    showToast("出了点错，请重新发送");
                } else {
                    ticket = obj.getValue("ticket");
                    showToast("验证码发送成功");
                }
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
                resetCodeButton();
            }
        });
    }

    /**
     * The ticket parameter shadows the field; the submit handler passes the field in.
     */
    public void bindPhone(String code, final String phone, String ticket) {
        StoreApi.verifyPhone(phone, code, ticket, new Callback<RawJson>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int count, RawJson obj) {
                dismissLoading();
                // Notifies any receiver registered for this action that a phone was bound.
                Intent intent = new Intent("com.octinn.giftlog");
                sendBroadcast(intent);

                // Stores the bound phone in preferences together with the value 1.
                AppPreferences.savePhone(getApplicationContext(), phone, 1);

                showToast("恭喜，绑定手机成功，以后您也可以用手机号登录了。");
                // RESULT_OK tells the launching activity that binding succeeded before this screen
                // closes.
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

    public void requestSmsCode(String phone) {
        StoreApi.resendVerifyCode(phone, StoreApi.VerifyType.TYPE_VERIFY, new Callback<RawJson>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onProgress(int count, RawJson obj) {
                dismissLoading();
                showToast("发送成功！请查收");
                // Unlike the voice path, the ticket is read from the result without a null check.
                ticket = obj.getValue("ticket");
            }

            @Override
            public void onComplete(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
                resetCodeButton();
            }
        });
    }

    /**
     * Must run after setContentView. The submit handler checks the phone first and then the code,
     * so only the first missing field is reported.
     */
    public void bindViews() {
        phoneInput = (EditText) findViewById(R.id.inputPhone);
        Button actionButton = (Button) findViewById(R.id.btn_action);
        codeButton = (TextView) findViewById(R.id.getCode);
        codeInput = (EditText) findViewById(R.id.inputCode);
        codeButton.setOnClickListener(getCodeClickListener);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                if (StringUtils.isBlank(phone)) {
                    showToast("请输入之前输入的手机号");
                    return;
                }
                String code = codeInput.getText().toString();
                if (StringUtils.isBlank(code)) {
                    showToast("请输入验证码");
                    return;
                }
                bindPhone(code, phone, ticket);
            }
        });
    }

    /**
     * Reached only after a countdown finishes on its own. Each option repeats the blank-phone
     * check, starts a fresh countdown and requests the code by voice or by SMS.
     */
    public void showCodeOptions() {
        DialogHelper.showTwoButtonDialog(this, "", "没收到验证码？", "免费语音验证码",
                new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int id) {
                        String phone = phoneInput.getText().toString();
                        if (StringUtils.isBlank(phone)) {
                            showToast("手机号为空");
                            return;
                        }
                        startCountdown();
                        requestVoiceCode(phone);
                    }
                }, "发送短信验证码", new AppDialog.ClickListener() {
                    @Override
                    public void onClick2(int id) {
                        String phone = phoneInput.getText().toString();
                        if (StringUtils.isBlank(phone)) {
                            showToast("手机号为空");
                            return;
                        }
                        startCountdown();
                        requestSmsCode(phone);
                    }
                });
    }

    /**
     * Seconds shown on the button; each new timer resets it to 30, each tick decrements it, and it
     * is clamped at 0.
     */
    private int countdownSeconds = 30;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity that returns RESULT_OK passes OK upward and closes this screen; the
        // request code is ignored.
        if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_by_phone);
        // Starts from the "type" extra (default 0). A launch URI whose "intent" query decodes to
        // JSON such as {"type":2} overrides it with 2, and optInt yields 0 if the key is absent.
        // Decode or parse errors are printed and keep the extra's value.
        type = getIntent().getIntExtra("type", 0);
        Uri url = getIntent().getData();
        if (url != null) {
            String intent = url.getQueryParameter("intent");
            if (StringUtils.isNotBlank(intent)) {
                try {
                    String jsonStr = URLDecoder.decode(intent, "utf-8");
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    type = jsonObj.optInt("type");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindViews();
    }

    private int type;

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onPageStart(pageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks or onFinish from touching the button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Ticks once per interval to show the remaining seconds. When it finishes, it restores the
     * button's look and then replaces its listener with the choice dialog.
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture The number of millis in the future from the call
         *        to {@link #start()} until the countdown is done and
         *        {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *        {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Resetting here makes every new countdown start its display from 30, even if an
            // earlier one stopped partway.
            countdownSeconds = 30;
        }

        @Override
        public void onFinish() {
            resetCodeButton();
            codeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCodeOptions();
                }
            });
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With 30 s and a 1 s interval, the tick delivered at start shows 29 and later ticks
            // count down; the clamp keeps any extra tick from showing a negative number.
            countdownSeconds--;
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
            }
            codeButton.setText(countdownSeconds + "秒后重发");
        }
    }

    public void startCountdown() {
        // Greys the button and then removes its listener, so taps during the countdown cannot send
        // another request.
        codeButton.setBackgroundResource(R.drawable.icon_btn_oval_grey);
        codeButton.setTextColor(getResources().getColor(R.color.grey));
        // 30 000 ms in total with 1 000 ms between ticks, matching countdownSeconds' starting
        // value of 30.
        countDownTimer = new CodeCountDownTimer(30 * 1000, 1000);
        countDownTimer.start();
        codeButton.setOnClickListener(null);
    }

    public void resetCodeButton() {
        // Cancelling first prevents a pending onFinish from later swapping in the dialog listener
        // over the one set below.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        codeButton.setText("获取验证码");
        codeButton.setTextColor(getResources().getColor(R.color.red));
        codeButton.setBackgroundResource(R.drawable.btn_red_border_selector);
        codeButton.setClickable(true);
        codeButton.setOnClickListener(getCodeClickListener);
    }

}
