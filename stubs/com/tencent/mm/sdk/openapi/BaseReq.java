// Stand-in for com.tencent.mm.sdk.openapi.BaseReq (WeChat sharing SDK, not served by any registry): a
// request to the client, as plain data.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public String transaction;
}
