/*
 * Shared base for the app's fragments. It holds at most one progress dialog, answers login and
 * network checks through the application singleton, and shows short toasts only while attached to
 * an activity.
 */
package com.ixravex.app.Fragment;

import android.app.Dialog;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.parser.StoreApi;
import com.ixravex.app.util.DialogHelper;

public class BaseFragment extends Fragment {
    private Dialog progressDialog;

    /**
     * Does nothing when no dialog is held. Clearing the field after dismiss lets showLoading
     * create a fresh dialog.
     */
    protected void dismissDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    public boolean isLoggedIn() {
        return MyApplication.getInstance().isLoggedIn();
    }

    public boolean isNetworkAvailable() {
        return StoreApi.isNetworkAvailable(MyApplication.getInstance().getApplicationContext());
    }

    protected void showToast(String text) {
        if (this.getActivity() == null)
            return;
        Toast.makeText(MyApplication.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismisses any earlier dialog first, so only one dialog is referenced at a time. When the
     * fragment is detached it returns without creating one.
     */
    public void showLoading(String message) {
        dismissDialog();
        if (this.getActivity() == null) {
            return;
        }
        progressDialog = DialogHelper.createProgressDialog(getActivity(), message);
        progressDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
