// Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (WeChat sharing SDK, not served by any
// registry): where requests and answers from the client come (the stand-in's client answers a share).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
