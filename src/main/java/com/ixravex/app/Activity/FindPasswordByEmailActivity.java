/*
 * Lets a user request a password-reset email. The send button trims the address and passes it to
 * sendResetEmail, which calls StoreApi.forgotPassword with a loading dialog shown. Success
 * confirms by toast and closes the screen; failure shows the error message and keeps it open.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.StringUtils;

public class FindPasswordByEmailActivity extends BaseActivity {
    private EditText emailInput;

    /**
     * Rejects a blank address on its own, so it can also be called without the click handler's
     * check; the address is sent exactly as given, without trimming.
     */
    public void sendResetEmail(String email) {
        if (StringUtils.isBlank(email)) {
            showToast("邮箱为空！");
        } else {
            StoreApi.forgotPassword(email, new Callback<RawJson>() {

                @Override
                public void onStart() {
                    FindPasswordByEmailActivity.this.showLoading("请稍候...");
                }

                @Override
                public void onProgress(int progress, RawJson resp) {
                    FindPasswordByEmailActivity.this.dismissLoading();
                    showToast("更改密码邮件已成功发送到您指定的邮箱中!");
                    FindPasswordByEmailActivity.this.finish();
                }

                @Override
                public void onComplete(ApiException e) {
                    // Failure closes the dialog but leaves the screen open, so another attempt can
                    // be made.
                    FindPasswordByEmailActivity.this.dismissLoading();
                    showToast(e.getMessage());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_psd_email_layout);
        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        emailInput = (EditText)findViewById(R.id.email);
        findViewById(R.id.sendEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before both the blank check and the send, so surrounding spaces never
                // reach the request.
                String email = emailInput.getText().toString().trim();
                if(StringUtils.isBlank(email))
                    showToast("邮箱为空！");
                else
                    sendResetEmail(email);

            }
        });
    }
}
