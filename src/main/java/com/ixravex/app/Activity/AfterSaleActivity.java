/*
 * Hosts an OrderStatusFragment built with 11 inside its container, with a back button that closes
 * the screen and analytics calls on pause and resume.
 */
package com.ixravex.app.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.analytics.agent.Analytics;
import com.ixravex.app.Fragment.OrderStatusFragment;
import com.ixravex.app.R;

public class AfterSaleActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_after_sale);
        Analytics.setActivityTracking(false);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfterSaleActivity.this.finish();
            }
        });
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores it and adding again would stack a second copy. commitAllowingStateLoss avoids
        // an exception if state was already saved.
        if (savedInstanceState == null) {
            FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
            tran.add(R.id.container, OrderStatusFragment.newInstance(11));
            tran.commitAllowingStateLoss();
        }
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
    }
}
