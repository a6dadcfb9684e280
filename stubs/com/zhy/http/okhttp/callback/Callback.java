// Part of the small working replacement for com.zhy.http.okhttp (see OkHttpUtils): the result handler of a
// request. parseNetworkResponse runs on okhttp's thread and turns every response into T (a throw goes to
// onError); onResponse and onError run on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * This has no onBefore, onAfter or inProgress, unlike the library's Callback.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
