// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp: WeChat's answer to a PayReq,
// handed to the app's WXPayEntryActivity (errCode 0 = paid).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }
}
