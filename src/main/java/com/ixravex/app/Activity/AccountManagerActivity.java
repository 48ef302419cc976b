/*
 * Shows the signed-in account's id, phone and e-mail binding, and lets the user rebind them, set
 * or change a password, or log out. Each resume redraws the screen from the application's cached
 * profile through bindUserInfo. When the network is up, loadUserInfo then fetches the user from
 * the server, saves it and redraws. It also decides how the password row looks, either from the
 * stored password flag or through fetchPasswordStatus. The passwordSet field, written by
 * showPasswordItem and updatePasswordItem, is handed to ChangePasswordActivity when the password
 * row is tapped. Logging out clears stored state and notifies listeners with a broadcast.
 */
package com.ixravex.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.ixravex.app.R;
import com.ixravex.app.parser.ApiException;
import com.ixravex.app.parser.Callback;
import com.ixravex.app.parser.LoginResult;
import com.ixravex.app.parser.RawJson;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.util.AppDialog;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.util.StringUtils;

public class AccountManagerActivity extends BaseActivity {
    TextView accountIdText;
    TextView phoneText;
    TextView phoneNameText;
    TextView emailText;
    TextView emailNameText;
    LinearLayout changePasswordLayout;
    Button logoffButton;
    UserInfo user;
    /**
     * When true, loadUserInfo returns without starting a request.
     */
    boolean requestPending = false;
    String tag = "AccountManagerActivity";
    /**
     * True only when the account is known to already have a password. It is sent to
     * ChangePasswordActivity as the passwordStatus extra, where it turns on the old-password
     * check.
     */
    boolean passwordSet = false;

    /**
     * Reads the locally stored flag. fetchPasswordStatus sets it on a status of 1 and logout
     * clears it; when it is set, loadUserInfo skips the status request.
     */
    private boolean hasPassword() {
        return AppPreferences.getPasswordStatus(this);
    }

    private void showPasswordItem() {
        changePasswordLayout.setVisibility(View.VISIBLE);
        passwordSet = true;
    }

    /**
     * Asks the server whether a password exists. A status of "1" stores the flag and shows the row
     * as an existing password. A blank status, any other number, and onComplete all fall back to
     * updatePasswordItem, which recomputes the row from the bound phone and e-mail.
     */
    private void fetchPasswordStatus() {
        StoreApi.getUserStatus("password", new Callback<RawJson>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int statusCode, RawJson rawData) {
                String status = rawData.getValue("status");
                if (StringUtils.isBlank(status)) {
                    AccountManagerActivity.this.updatePasswordItem();
                } else if (Integer.valueOf(status).intValue() == 1) {
                    AppPreferences.setPasswordStatus(AccountManagerActivity.this, true);
                    AccountManagerActivity.this.showPasswordItem();
                } else {
                    AccountManagerActivity.this.updatePasswordItem();
                }
            }

            @Override
            public void onComplete(ApiException error) {
                // Runs with an ApiException. Like a non-1 status, it leaves passwordSet false.
                AccountManagerActivity.this.updatePasswordItem();
            }
        });
    }

    private void clearCookies() {
        // CookieSyncManager.getInstance throws unless createInstance has run first, so this order
        // matters. sync then flushes the removal.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    private void hidePasswordItem() {
        changePasswordLayout.setVisibility(View.GONE);
    }

    // Keeps the first character of the local part and hides the rest.
    public String maskEmail(String email) {
        String[] tmp = email.split("@");
        if (tmp.length == 1) {
            return email;
        }
        String front = tmp[0];
        return front.substring(0, 1) + "**" + "@" + tmp[1];
    }

    public void bindViews() {
        this.accountIdText = (TextView) findViewById(R.id.account_id);
        this.phoneText = (TextView) findViewById(R.id.account_phone);
        this.phoneNameText = (TextView) findViewById(R.id.accountPhoneName);
        this.emailText = (TextView) findViewById(R.id.account_email);
        this.emailNameText = (TextView) findViewById(R.id.accountEmailName);
        this.changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
        this.logoffButton = (Button) findViewById(R.id.logoff);
    }

    public void loadUserInfo() {
        // Nothing is fetched for a logged-out user, so the screen keeps what bindUserInfo drew
        // from the cached profile.
        if (!AppPreferences.isLoggedIn(getApplicationContext()) || this.requestPending) {
            return;
        }
        StoreApi.getUser(AppPreferences.getUid(getApplicationContext()), new Callback<LoginResult>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int statusCode, LoginResult result) {
                // The isFinishing check keeps the callback from saving and redrawing after the
                // screen is closing. The fresh user is saved first, because bindUserInfo redraws
                // from MyApplication's profile rather than from result.
                if (result != null && !AccountManagerActivity.this.isFinishing()) {
                    AppPreferences.saveUser(AccountManagerActivity.this.getApplicationContext(), result.getUser());
                    // Only an e-mail status of 1 marks the address verified; any other value
                    // leaves the stored verify flag as it was.
                    if (result.getUser().getEmailStatus() == 1) {
                        AppPreferences.setEmailVerify(MyApplication.getInstance().getApplicationContext(), 1);
                    }
                    AccountManagerActivity.this.bindUserInfo();
                    // A locally remembered password skips the network check; otherwise
                    // fetchPasswordStatus decides how the row looks.
                    if (AccountManagerActivity.this.hasPassword()) {
                        AccountManagerActivity.this.showPasswordItem();
                    } else {
                        AccountManagerActivity.this.fetchPasswordStatus();
                    }
                }
            }

            @Override
            public void onComplete(ApiException error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed normally finishes already. finishWithBroadcast adds the refresh
        // broadcast when the user is no longer logged in.
        finishWithBroadcast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manager_layout);
        bindViews();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes without finishWithBroadcast, so the on-screen back button sends no
                // refresh broadcast, unlike the system back key.
                AccountManagerActivity.this.finish();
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
        // Redraws from the cached profile first so the screen is filled even offline. Offline, the
        // password row is hidden and no request is made.
        bindUserInfo();
        if (!StoreApi.isNetworkAvailable(getApplicationContext())) {
            hidePasswordItem();
        } else {
            loadUserInfo();
        }
    }

    public void updatePasswordItem() {
        // The row shown here is for setting a first password, so passwordSet is reset and
        // ChangePasswordActivity opens without the old-password field.
        this.passwordSet = false;
        // The row appears when the phone is bound, or when an e-mail is present with status 1.
        // With no bound phone and an empty or unverified e-mail, it is hidden.
        if (this.user.isPhoneBound() || (!TextUtils.isEmpty(this.user.getEmail()) && this.user.getEmailStatus() == 1)) {
            this.changePasswordLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.passwordHint)).setText("设置密码");
            return;
        }
        this.changePasswordLayout.setVisibility(View.GONE);
    }

    public void bindUserInfo() {
        // user is replaced on every call, and the click listeners below read this field at click
        // time. Listeners are re-set on each call, replacing earlier ones.
        this.user = MyApplication.getInstance().getUserProfile();
        this.accountIdText.setText("" + this.user.getUserId());
        // A bound phone shows the number followed by a rebind label; otherwise a prompt to bind is
        // shown.
        this.phoneText.setText(Html.fromHtml(this.user.isPhoneBound() ? this.user.getPhone() + "   修改绑定" : "绑定手机号"));
        this.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (AccountManagerActivity.this.user.isPhoneBound()) {
                    intent = new Intent();
                    intent.setClass(AccountManagerActivity.this, NewPhoneRegistActivity.class);
                    intent.putExtra("type", 3);
                } else {
                    intent = new Intent();
                    intent.setClass(AccountManagerActivity.this, RegisterByPhoneActivity.class);
                    intent.putExtra("type", 1);
                    intent.addFlags(536870912);
                    intent.addFlags(262144);
                }
                AccountManagerActivity.this.startActivity(intent);
            }
        });
        // The three e-mail states pick the VerifyEmailActivity type: no address gives 0, a
        // verified one (status 1) gives 1, and any other status gives 2. The last two show the
        // masked address.
        if (TextUtils.isEmpty(this.user.getEmail())) {
            this.emailText.setText("去绑定邮箱");
            this.emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(AccountManagerActivity.this, VerifyEmailActivity.class);
                    intent.putExtra("type", 0);
                    intent.addFlags(536870912);
                    intent.addFlags(262144);
                    AccountManagerActivity.this.startActivity(intent);
                }
            });
        } else if (this.user.getEmailStatus() == 1) {
            this.emailText.setText(maskEmail(this.user.getEmail()) + "   更改绑定");
            this.emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(AccountManagerActivity.this, VerifyEmailActivity.class);
                    intent.putExtra("type", 1);
                    intent.addFlags(536870912);
                    intent.addFlags(262144);
                    AccountManagerActivity.this.startActivity(intent);
                }
            });
        } else {
            this.emailText.setText(maskEmail(this.user.getEmail()) + "   去验证");
            this.emailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(AccountManagerActivity.this, VerifyEmailActivity.class);
                    intent.putExtra("type", 2);
                    intent.addFlags(536870912);
                    intent.addFlags(262144);
                    AccountManagerActivity.this.startActivity(intent);
                }
            });
        }
        this.changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AccountManagerActivity.this, ChangePasswordActivity.class);
                intent.addFlags(262144);
                intent.addFlags(536870912);
                // Read at click time, so it reflects whichever of showPasswordItem or
                // updatePasswordItem ran last.
                intent.putExtra("passwordStatus", AccountManagerActivity.this.passwordSet);
                AccountManagerActivity.this.startActivity(intent);
            }
        });
        this.logoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManagerActivity.this.confirmLogout();
            }
        });
    }

    public void sendRefreshBroadcast() {
        sendBroadcast(new Intent("com.octinn.giftlog"));
    }

    public void confirmLogout() {
        // The logout steps run only from the dialog's onClick2 callback.
        DialogHelper.showConfirmDialog(this, "确认要退出登录吗? 退出登录后将不能备份生日到云端。", new AppDialog.ClickListener() {
            @Override
            public void onClick2(int clickType) {
                // The password flag and stored user are cleared and pending requests cancelled
                // before the broadcast goes out. finish closes this screen last.
                AppPreferences.setPasswordStatus(AccountManagerActivity.this, false);
                AppPreferences.clearUser(AccountManagerActivity.this);
                StoreApi.cancelAllRequests();
                AccountManagerActivity.this.clearCookies();
                Analytics.onSignOff();
                AccountManagerActivity.this.sendRefreshBroadcast();
                AccountManagerActivity.this.finish();
            }
        });
    }

    public void finishWithBroadcast() {
        // Uses MyApplication's login state rather than AppPreferences. Listeners are notified only
        // when logged out; a still-logged-in user simply leaves.
        if (!MyApplication.getInstance().isLoggedIn()) {
            sendBroadcast(new Intent("com.octinn.giftlog"));
        }
        finish();
    }
}
