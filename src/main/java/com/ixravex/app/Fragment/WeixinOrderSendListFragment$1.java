/*
 * Receives results on the given handler and, whatever the code or bundle, only flags the shared
 * loader's data as changed.
 */
package com.ixravex.app.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class WeixinOrderSendListFragment$1 extends ResultReceiver
{
    final WeixinOrderSendLoader loader;

    WeixinOrderSendListFragment$1(WeixinOrderSendLoader loader, Handler handler)
    {
        super(handler);
        this.loader = loader;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // Only the flag is set; nothing here reloads or clears it.
        loader.dataChanged = true;
    }
}
