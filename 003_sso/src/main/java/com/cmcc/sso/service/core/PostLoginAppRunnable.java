package com.cmcc.sso.service.core;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.HttpRequest;
import com.cmcc.sso.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server which app a login was made for (when EnvironmentHolder.postLoginAppEnabled).
 */
final class PostLoginAppRunnable implements Runnable {

    private final Context context;
    private final String appId;

    PostLoginAppRunnable(BusinessThread thread, Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public void run() {
        Map headers = new HashMap();
        // The query header carries posttype, appid and package, each value in double quotes.
        headers.put("query", "posttype=\"loginapp\",appid=\"" + appId + "\",package=\"" + context.getPackageName() + "\"");
        // The answer is only logged. A null result means the request failed, and it is not
        // retried.
        Map result = new HttpRequest(ServerAddress.getUserManageUrl(context), headers, null).execute(null);
        Logger.info("post login app: " + (result == null ? "failed" : result.get("resultCode")));
    }
}
