// Part of the small working replacement for com.zhy.http.okhttp (see OkHttpUtils): delivers the body of a
// successful response as a String; an HTTP error status goes to onError. Callers override the result
// method in either form, onResponse(String, int) or onResponse(Object, int): the Object form hands on to
// the String form.
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<Object> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return response.body().string();
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((String) response, id);
    }

    public void onResponse(String response, int id) {
    }
}
