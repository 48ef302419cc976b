package com.ixravex.app.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class OrderListFragment$1 extends ResultReceiver
{
    final OrderListLoader loader;

    OrderListFragment$1(OrderListLoader loader, Handler handler)
    {
        super(handler);
        this.loader = loader;
    }

    // Any result resets the list to the first page and reloads it.
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        loader.page = 0;
        loader.refreshing = true;
        loader.loading = false;
        // Flags are set before loadData runs so the reload sees page 0, refreshing on and loading
        // off.
        loader.loadData();
    }
}
