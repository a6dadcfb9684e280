// Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler (WeChat sharing SDK, not served by any
// registry): where requests and answers from the client would come. None come from the stand-in.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
