package com.ixravex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixravex.app.util.ShareBroadcaster;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with its answer. A sign-in code goes on as the ordered broadcast
 * "com.octinn.weixin" (extra "code"), a share result through ShareBroadcaster (platform 256).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** 512 when the last share went to a chat, else it went to Moments (set by WeChatShare). */
    public static int platformType;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent = new Intent("com.octinn.weixin");
                intent.setPackage(getPackageName());
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
                sendOrderedBroadcast(intent, null);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            ShareBroadcaster.sendShareResultBroadcast(this, resp.errCode == BaseResp.ErrCode.ERR_OK, 256);
        }
        finish();
    }
}
