// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject: shared plain text.
package com.tencent.mm.sdk.modelmsg;

public final class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
