// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject: a shared image, given
// as a local file path or a remote URL.
package com.tencent.mm.sdk.modelmsg;

public final class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
    public String imageUrl;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
