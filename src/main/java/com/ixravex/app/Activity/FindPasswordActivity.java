/*
 * Lets a user reset a forgotten password by phone. The code button requests a verification code,
 * starts a 30-second countdown shown on the button, and keeps the ticket from the response. The
 * change button then sends the phone, code, new password and that ticket. Because resetPassword
 * reads the ticket field that only the code response fills, the code must be requested first. On
 * success a hash string of the new password goes to AppPreferences and the screen closes. Failures
 * appear as toasts, and page start and end are reported to Analytics on resume and pause.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;

public class FindPasswordActivity extends BaseActivity {

    /**
     * Name sent to Analytics on every resume and pause, so both events report the same page.
     */
    String pageName = "FindPasswordActivity";
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button getCodeButton;
    private CheckBox showPasswordCheck;
    /**
     * Seconds shown on the code button; set back to 30 before each countdown to match the timer's
     * 30000 ms span, then lowered once per tick.
     */
    private int remainingSeconds = 30;
    /**
     * One timer instance lives as long as the activity; each send cancels and restarts it, running
     * 30000 ms with a tick every 1000 ms.
     */
    private SendCodeTimer countDownTimer = new SendCodeTimer(30000, 1000);
    /**
     * Ticket from the code request; null until a code response arrives, and passed unchanged to
     * StoreApi.resetPassword.
     */
    private String ticket;


    /**
     * Sends the trimmed password with the trimmed phone and code fields and the stored ticket; the
     * click handler already trims the password, so trimming again changes nothing.
     */
    public void resetPassword(final String password) {
        StoreApi.resetPassword(password.trim(), phoneInput.getText().toString().trim(), codeInput.getText().toString().trim(), ticket, new Callback<RawJson>() {

            @Override
            public void onStart() {
                FindPasswordActivity.this.showLoading("请稍候...");
            }

            @Override
            public void onProgress(int progress, RawJson resp) {
                FindPasswordActivity.this.dismissLoading();
                showToast("密码设置成功！");
                // Stores the decimal string of the trimmed password's String.hashCode, not the
                // text itself; a hash of -5 would be saved as "-5".
                AppPreferences.setPwd(getApplicationContext(), "" + password.trim().hashCode());
                FindPasswordActivity.this.finish();
            }

            @Override
            public void onComplete(ApiException e) {
                // Failure closes the dialog and shows the exception message; the screen stays open
                // so the user can retry.
                FindPasswordActivity.this.dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * The button is disabled and the countdown restarted before the request goes out, so repeated
     * taps cannot send a second request until the countdown ends or the request fails.
     */
    public void sendVerifyCode(String phone) {
        getCodeButton.setClickable(false);
        if (countDownTimer != null) {
            // Cancelling first drops ticks still pending from an earlier run, so a restart cannot
            // leave two tick sequences lowering remainingSeconds.
            countDownTimer.cancel();
        }
        // The count starts again from 30, so the first tick of the new run shows 29.
        remainingSeconds = 30;
        countDownTimer.start();
        getCodeButton.setClickable(false);
        getCodeButton.setFocusable(false);
        StoreApi.sendVerifyCode(phone, StoreApi.VerifyType.TYPE_FINDPASSWORD, new Callback<RawJson>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress, RawJson resp) {
                // resetPassword reads this field later, so a reset sent before this callback has
                // run carries a null ticket.
                ticket = resp.getValue("ticket");
            }

            @Override
            public void onComplete(ApiException e) {
                // On failure the countdown is cancelled, so onFinish never runs; this handler
                // therefore restores the resend label and re-enables the button itself.
                showToast(e.toString());
                getCodeButton.setClickable(true);
                countDownTimer.cancel();
                getCodeButton.setText("重新发送");
                getCodeButton.setClickable(true);
                getCodeButton.setFocusable(true);
            }
        });
    }

    /**
     * Checks phone, code and password in that order and stops at the first blank one, so only one
     * message appears. For example, an empty phone and an empty code report only the phone.
     * Returns true only when all three are non-blank after trimming.
     */
    public boolean validateInputs() {
        String msg = "";

        if (StringUtils.isBlank(phoneInput.getText().toString().trim())) {
            msg = "手机号为空";
        } else if (StringUtils.isBlank(codeInput.getText().toString().trim())) {
            msg = "验证码为空";
        } else if (StringUtils.isBlank(passwordInput.getText().toString().trim())) {
            msg = "密码为空";
        } else {
            return true;
        }


        showToast(msg);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_findpsd_phone);
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        passwordInput = (EditText) findViewById(R.id.password);
        getCodeButton = (Button) findViewById(R.id.getCode);
        showPasswordCheck = (CheckBox) findViewById(R.id.eye);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Switches between the visible and masked password input types. The cursor is
                    // then placed at the end of the trimmed text, and any trailing spaces stay
                    // after it.
                    passwordInput
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                String pwdString = passwordInput.getText().toString()
                        .trim();
                passwordInput.setSelection(pwdString.length());
            }
        });

        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only after validateInputs passes; the password is trimmed here before it
                // is handed to resetPassword.
                if (!validateInputs())
                    return;
                String pwd = passwordInput.getText().toString().trim();
                resetPassword(pwd);
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The phone is read untrimmed and checked for blankness, network access and mobile
                // format, in that order; only when all pass is a code requested and the countdown
                // started.
                String phoneNum = phoneInput.getText().toString();
                if (StringUtils.isBlank(phoneNum)) {
                    showToast("手机号码为空");
                } else if (!isNetworkAvailable()) {
                    showToast("没有网络连接");
                } else if (!StringUtils.isMobileNumber(phoneNum)) {
                    showToast("输入的不是手机号");
                } else {
                    sendVerifyCode(phoneNum);
                }
            }
        });

        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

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
        // Stops the countdown so no tick or finish callback touches the button after the activity
        // is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs after the full 30 seconds: the button gets the resend label and can be tapped
            // again.
            getCodeButton.setText("重新发送");
            getCodeButton.setClickable(true);
            getCodeButton.setFocusable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick subtracts one and clamps at zero, so the label counts 29, 28 and so on,
            // and any extra tick holds at 0 instead of going negative.
            remainingSeconds--;
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
            }
            getCodeButton.setText(remainingSeconds + "秒后重发");
        }
    }
}
