/*
 * Request for the batch URL check. During construction its buildRequest signs the current
 * timestamp and builds the URL for the check path with appId, t and sign parameters. The request
 * body is supplied separately through setRequestBody.
 */
package com.evledex.scanlib.request.task;

import android.content.Context;

import com.evledex.scanlib.net.http.BaseNetHelper;
import com.evledex.scanlib.net.http.RequestFactory;
import com.evledex.scanlib.core.ServerConfig;
import com.evledex.scanlib.http.model.ParseResult;
import com.evledex.scanlib.http.parse.ResponseParser;
import com.evledex.scanlib.task.RequestListener;

/**
 * Description:链接批量检测
 */
public class CheckUrlRequest extends BaseScanRequest {

    public CheckUrlRequest(Context context, ResponseParser<ParseResult> parser, RequestListener listener) {
        super(context, parser, listener);
    }

    protected void buildRequest() {

        ServerConfig serverConfig = ServerConfig.getInstance(context);
        String t = generateTimestamp();

        BaseNetHelper book = new BaseNetHelper();
        book.put("appId", serverConfig.getAppId());
        book.put("t", t);
        // The timestamp is fixed when the request object is built, so a request created long
        // before it runs still carries that older t and sign.
        book.put("sign", serverConfig.signRequest(t));
        url = RequestFactory.createUrl(context, serverConfig.getServerUrl(), "/scan/checkurl", book);

    }

}
