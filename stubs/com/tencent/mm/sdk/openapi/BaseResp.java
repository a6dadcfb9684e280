// Stand-in for com.tencent.mm.sdk.openapi.BaseResp (WeChat sharing SDK, not served by any registry): an
// answer from the client, as plain data.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;
}
