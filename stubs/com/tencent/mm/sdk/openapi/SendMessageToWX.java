// Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX (WeChat sharing SDK, not served by any
// registry): the share request and the client's answer to it, as plain data (scene 0 = chat, 1 = moments, as the
// callers say).
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
