/*
 * Lets the user set a first password or change an existing one. The passwordStatus extra, sent by
 * AccountManagerActivity, picks the mode: when true, the old-password field is shown and checked
 * against the stored hash code before anything else. submitNewPassword validates the inputs in
 * order and sends the trimmed new password through StoreApi.changePassword. On success it stores
 * the new password's hash code and closes.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.AppPreferences;

public class ChangePasswordActivity extends BaseActivity {
    private boolean isChangingPassword;
    private EditText newPasswordInput;
    private EditText oldPasswordInput;
    /**
     * Decimal string of the current password's String.hashCode, reloaded from preferences on each
     * resume.
     */
    String oldPasswordHash;
    private EditText confirmPasswordInput;
    String tag = "ChangePasswordActivity";

    private void submitNewPassword() {
        if (this.isChangingPassword) {
            // Example: an old password typed as " abc " trims to "abc", whose hashCode 96354 is
            // compared as "96354". Surrounding spaces never count.
            if (TextUtils.isEmpty(this.oldPasswordInput.getText().toString().trim())) {
                showToast("请输入旧密码");
                this.oldPasswordInput.requestFocus();
                return;
            } else if (!this.oldPasswordHash.equals("" + this.oldPasswordInput.getText().toString().trim().hashCode())) {
                // The stored value is the hash code of the current password
                showToast("输入的旧密码不正确，请重新输入");
                this.oldPasswordInput.setText("");
                this.oldPasswordInput.requestFocus();
                return;
            }
        }
        if (TextUtils.isEmpty(this.newPasswordInput.getText().toString().trim())) {
            showToast("请输入新密码");
            this.newPasswordInput.requestFocus();
        } else if (TextUtils.isEmpty(this.confirmPasswordInput.getText().toString().trim())) {
            showToast("请再次输入新密码");
            this.confirmPasswordInput.requestFocus();
        } else if (!this.newPasswordInput.getText().toString().trim().equals(this.confirmPasswordInput.getText().toString().trim())) {
            // On a mismatch both fields keep their text and focus stays put, so either one can be
            // corrected.
            showToast("两次输入的新密码不一样，请检查一下");
        } else if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
            showToast("网络连接有问题，请检查网络设置后重试");
        } else {
            // Only the new password is sent; the old one is checked locally above.
            StoreApi.changePassword(this.newPasswordInput.getText().toString().trim(), new Callback<RawJson>() {
                @Override
                public void onStart() {
                    ChangePasswordActivity.this.showLoading("请稍候...");
                }

                @Override
                public void onProgress(int statusCode, RawJson data) {
                    ChangePasswordActivity.this.dismissLoading();
                    ChangePasswordActivity changePasswordActivity = ChangePasswordActivity.this;
                    changePasswordActivity.showToast(changePasswordActivity.isChangingPassword ? "修改密码成功!请记住新密码" : "密码设置成功！");
                    // The stored hash code is updated so a later change on this screen checks
                    // against the new password.
                    AppPreferences.setPwd(ChangePasswordActivity.this.getApplicationContext(), "" + ChangePasswordActivity.this.newPasswordInput.getText().toString().trim().hashCode());
                    ChangePasswordActivity.this.finish();
                }

                @Override
                public void onComplete(ApiException error) {
                    // Closes the loading dialog opened in onStart and shows the exception's
                    // message.
                    ChangePasswordActivity.this.dismissLoading();
                    ChangePasswordActivity.this.showToast(error.getMessage());
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword_layout);
        this.isChangingPassword = getIntent().getBooleanExtra("passwordStatus", false);
        findViewById(R.id.homeBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.finish();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.submitNewPassword();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPageEnd(this.tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this.tag);
        // Views are looked up here rather than in onCreate. submitNewPassword relies on this,
        // which holds because clicks arrive only after resume.
        this.oldPasswordInput = (EditText) findViewById(R.id.change_old);
        this.oldPasswordInput.requestFocus();
        this.newPasswordInput = (EditText) findViewById(R.id.change_code);
        this.confirmPasswordInput = (EditText) findViewById(R.id.change_code_re);
        // In set-password mode the old field is hidden and its check in submitNewPassword is
        // skipped.
        this.oldPasswordInput.setVisibility(this.isChangingPassword ? View.VISIBLE : View.GONE);
        this.oldPasswordHash = AppPreferences.getPwd(getApplicationContext());
    }
}
