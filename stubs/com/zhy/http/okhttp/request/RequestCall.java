// Part of the small working replacement for com.zhy.http.okhttp (see OkHttpUtils): one built request.
// execute(callback) enqueues it on the client installed with OkHttpUtils.initClient; the response is parsed
// by callback.parseNetworkResponse on okhttp's thread, and onResponse or onError is then called on the main
// thread (a failed connection, an HTTP status that is not successful or a parse failure go to onError, as the
// library's validation of the response does).
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;
    private final int id;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Request getRequest() {
        return request;
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * There are no onBefore or onAfter calls and no per-call timeouts, and a null callback is not
     * replaced by a default one as in the library.
     */
    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        call = utils.getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call failedCall, final IOException e) {
                deliverError(utils, callback, failedCall, e);
            }

            @Override
            public void onResponse(final Call doneCall, Response response) {
                final T result;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed , reponse's code is : " + response.code());
                    }
                    result = callback.parseNetworkResponse(response, id);
                } catch (Exception e) {
                    deliverError(utils, callback, doneCall, e);
                    return;
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
                utils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(result, id);
                    }
                });
            }
        });
    }

    private <T> void deliverError(OkHttpUtils utils, final Callback<T> callback, final Call failedCall,
                                  final Exception e) {
        utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(failedCall, e, id);
            }
        });
    }
}
