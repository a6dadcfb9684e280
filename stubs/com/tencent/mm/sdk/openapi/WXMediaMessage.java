// Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage (WeChat sharing SDK, not served by any registry):
// a shared message as plain data.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    /** What a message carries (a web page for the callers). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
