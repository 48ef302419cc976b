// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (the old WeChat open SDK,
// not served by any registry): a request the app hands to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /** The SDK's command type: 1 sign-in, 2 send message, 5 pay. */
    public abstract int getType();
}
