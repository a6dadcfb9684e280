/*
 * Base for the scan API requests. The constructor stores parser and context, then calls
 * buildRequest so each subclass fills the inherited url at construction time. The JSON body set
 * through setRequestBody is returned from buildUrl. setContent parses the reply text with the
 * parser and reports success, or an error code, to the listener.
 */
package com.evledex.scanlib.request.task;

import android.content.Context;

import com.evledex.scanlib.http.model.ParseResult;
import com.evledex.scanlib.http.parse.ResponseParser;
import com.evledex.scanlib.request.message.param.RequestBody2;
import com.evledex.scanlib.task.Request2;
import com.evledex.scanlib.task.RequestListener;
import com.evledex.scanlib.util.LogUtil2;

abstract public class BaseScanRequest extends Request2 {
    static final String tag = "b";
    public ResponseParser<ParseResult> parser = null;
    public ParseResult response = null;
    protected Context context;
    protected RequestBody2 requestBody;

    public BaseScanRequest(Context context, ResponseParser<ParseResult> parser, RequestListener listener) {
        super(listener);
        this.parser = parser;
        this.context = context;
        // send is empty here, so only buildRequest does work. Because it runs from this
        // constructor, a subclass's own field initializers have not run yet when its buildRequest
        // executes.
        send();
        buildRequest();
    }

    /**
     * 子类重写
     */
    protected abstract void buildRequest();

    public void setRequestBody(RequestBody2 body) {
        requestBody = body;
    }


    @Override
    protected void send() {
    }

    @Override
    public void setContent(String content) {

        // A null reply reports code 998. A parse failure or a missing parser reports 999, and the
        // exception is logged.
        if (content == null) {
            notifyError(998, "获取数据错误");
        } else {
            try {
                if (parser != null) {
                    response = parser.parse(content);
                    // Listeners receive this request and read the parsed result from the public
                    // response field.
                    notifySuccess(this);
                } else throw new Exception("Parser is null.");
            } catch (Exception e) {
                LogUtil2.errorThrowable(e);
                notifyError(999, "响应数据解析类型不支持");
            }
        }

    }

    @Override
    public String buildUrl() {
        // Returns null when no body was set or when serializing it throws.
        if (requestBody == null) return null;

        try {
            return requestBody.toJson();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 当前时间戳
     */
    protected String generateTimestamp() {

        return String.valueOf(System.currentTimeMillis());
    }
}
