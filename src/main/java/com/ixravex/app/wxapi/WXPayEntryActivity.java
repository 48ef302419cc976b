package com.ixravex.app.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * WeChat opens this screen with its pay answer (it reads the answer as WXEntryActivity does). The
 * paying screen is brought back (as a new intent) with the boolean extra "onWeiXinPaySuccess"
 * (errCode 0 = paid).
 */
public class WXPayEntryActivity extends WXEntryActivity {
    /** The screen that sent the last pay request (set just before sendReq). */
    public static Class<? extends Activity> payFrom;

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp && payFrom != null) {
            Intent intent = new Intent(this, payFrom);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("onWeiXinPaySuccess", resp.errCode == BaseResp.ErrCode.ERR_OK);
            startActivity(intent);
        }
        finish();
    }
}
