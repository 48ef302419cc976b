package com.ixravex.app.Activity;

import android.app.Dialog;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixravex.app.util.DialogHelper;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.app.stat.StatApi;

/**
 * Base of the screens that host fragments: the toast, loading dialog and login check of
 * BaseActivity on a FragmentActivity. These screens report pause and resume to Analytics themselves.
 */
public class BaseFragmentActivity extends FragmentActivity {
    private Dialog loadingDialog;

    public void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String message) {
        dismissLoading();
        this.loadingDialog = DialogHelper.createProgressDialog(this, message);
        this.loadingDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatApi.onResume(getApplication());
    }

    protected void dismissLoading() {
        if (this.loadingDialog != null) {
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
}
