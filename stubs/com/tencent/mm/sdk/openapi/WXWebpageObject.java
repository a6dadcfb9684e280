// Stand-in for com.tencent.mm.sdk.openapi.WXWebpageObject (WeChat sharing SDK, not served by any
// registry): a shared web page link, as plain data.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }
}
