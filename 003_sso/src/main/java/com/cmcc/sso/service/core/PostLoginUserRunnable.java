package com.cmcc.sso.service.core;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.HttpRequest;
import com.cmcc.sso.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server which user logged in to which app (when EnvironmentHolder.postLoginUserEnabled).
 */
final class PostLoginUserRunnable implements Runnable {

    private final Context context;
    private final String username;
    private final String appId;

    PostLoginUserRunnable(BusinessThread thread, Context context, String username, String appId) {
        this.context = context;
        this.username = username;
        this.appId = appId;
    }

    @Override
    public void run() {
        Map headers = new HashMap();
        // The query header carries posttype, username and appid, each value in double quotes.
        headers.put("query", "posttype=\"loginuser\",username=\"" + username + "\",appid=\"" + appId + "\"");
        // The answer is only logged. A null result means the request failed, and it is not
        // retried.
        Map result = new HttpRequest(ServerAddress.getUserManageUrl(context), headers, null).execute(null);
        Logger.info("post login user: " + (result == null ? "failed" : result.get("resultCode")));
    }
}
