/*
 * Base for the app's screens. It forwards pause and resume to the analytics and stat hooks, and
 * offers helpers for toasts, a single loading dialog, network and login checks, and the screen
 * width.
 */
package com.ixravex.app.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.analytics.agent.Analytics;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.stat.StatApi;

public class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, 0).show();
    }

    public void showLoading(String message) {
        // Dismisses any earlier dialog first, so a second call does not lose the reference to the
        // first one.
        dismissLoading();
        this.loadingDialog = DialogHelper.createProgressDialog(this, message);
        this.loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        StatApi.onResume(getApplication());
    }

    public boolean isNetworkAvailable() {
        return StoreApi.isNetworkAvailable(getApplicationContext());
    }

    public void showDefaultLoading() {
        showLoading("");
    }

    protected void dismissLoading() {
        if (this.loadingDialog != null) {
            // Errors from dismiss are swallowed. In that case the field keeps the dialog, and the
            // next call tries again.
            try {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            } catch (Exception e) {
            }
        }
    }

    public boolean isLoggedIn() {
        return AppPreferences.isLoggedIn(getApplicationContext());
    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // Width in pixels of the default display; BrowseHistoryActivity uses it to size grid
        // cells.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
