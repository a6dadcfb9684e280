/*
 * Sends a form POST through OkHttpUtils with the caller's string under the parameter
 * "requestData", reads the reply body as a JSON array and turns each element into a
 * NativeDataBeanItem. The anonymous Callback splits the work: parseNetworkResponse builds the
 * list, and whatever it returns arrives as the argument of onResponse, which hands a non-empty
 * list to the caller's NativeDataCallback. The requestType given by the caller is passed back
 * unchanged on both result and error, so one callback can serve several kinds of request.
 */
package com.chinamobile.cmccwifi.request;

import com.chinamobile.cmccwifi.bean.NativeDataBeanItem;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.chinamobile.cmccwifi.utils.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeDataRequest {
    /**
     * Shared instance, created on the first getInstance call and kept afterwards; the class holds
     * no other state.
     */
    private static NativeDataRequest inst = null;

    public static NativeDataRequest getInstance() {
        if (inst == null) {
            inst = new NativeDataRequest();
        }
        return inst;
    }

    /**
     * @param url         url地址
     * @param requestData 请求数据
     * @param callback    回调函数
     */
    public void requestNativeData(String url, String requestData, final int requestType, final NativeDataCallback callback) {
        OkHttpUtils.post().url(url).addParams("requestData", requestData).build().execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // A non-success status skips parsing and returns null, which onResponse treats as
                // nothing to report, so the caller gets neither onResult nor onError.
                if (response.isSuccessful()) {
                    String data = response.body().string();
                    LogUtil2.logInfo("NativeDataRequest", "data:" + data);
                    JSONArray jsonarray = new JSONArray(data);
                    List<Object> modules = new ArrayList<>();
                    for (int k = 0; k < jsonarray.length(); k++) {
                        // Each array element must be a JSON object; it is turned back into text so
                        // JsonUtils can map it onto NativeDataBeanItem.
                        JSONObject jsondata = (JSONObject) jsonarray.get(k);
                        NativeDataBeanItem module = JsonUtils.fromJson(jsondata.toString(), NativeDataBeanItem.class);
                        modules.add(module);
                    }
                    return modules;
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) {
                    callback.onError(e.toString(),requestType);
                    LogUtil2.logError("NativeDataRequest", e.toString());
                }
            }

            @Override
            public void onResponse(Object response, int id) {
                if (response == null) {
                    return;
                }
                List<NativeDataBeanItem> modules = (List<NativeDataBeanItem>) response;
                // An empty array also ends here without any callback, so onResult only ever
                // receives a list with at least one item.
                if (modules.size() > 0) {
                    if (callback != null) {
                        callback.onResult(modules,requestType);
                    }
                }

            }
        });
    }


    /**
     * native返回list的回调接口
     */
    public static abstract class NativeDataCallback {
        /**
         * @param result      返回的对象{@link Object}
         * @param requestType 请求类型，用于同一个回调接口处理不同的请求
         */
        public abstract void onResult(Object result, int requestType);

        public abstract void onError(String result, int requestType);
    }
}
