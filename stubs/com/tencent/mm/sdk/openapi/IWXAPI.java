// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat sharing SDK, not served by any registry).
// The one implementation (from WXAPIFactory) stands for the WeChat client on the phone.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    boolean sendReq(BaseReq req);
}
