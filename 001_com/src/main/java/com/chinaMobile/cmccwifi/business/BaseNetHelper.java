/*
 * Base for network helpers, holding a host name (with a default) and an HttpClientHandler.
 * Constructors that take a Context put the user's umc_token from the application's manager
 * preferences into the handler's "token" header.
 */
package com.chinamobile.cmccwifi.business;

import android.content.Context;

import com.zentezo.platform.android.http.HttpClientHandler;
import com.chinamobile.cmccwifi.manager.CMCCApplication;

public class BaseNetHelper {

    protected String host = "portal.example";

    protected HttpClientHandler httpHandler;

    public BaseNetHelper() {
        if (null == httpHandler) {
            httpHandler = new HttpClientHandler();
        }
    }

    public BaseNetHelper(Context context) {
        setToken(context);
    }

    public BaseNetHelper(String host, Context context) {
        this.host = host;
        setToken(context);
    }

    /**
     * Creates the handler if none exists yet. With a non-null context it sets the token header;
     * that context's application context must be a CMCCApplication, or the cast fails. A null
     * context leaves the handler without a token.
     */
    public void setToken(Context context) {
        if (null == httpHandler) {
            httpHandler = new HttpClientHandler();
        }
        if (context != null) {
            httpHandler.setHeader("token", ((CMCCApplication) context
                    .getApplicationContext()).getCmccManager().getMperferce().umc_token);
        }
    }


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
