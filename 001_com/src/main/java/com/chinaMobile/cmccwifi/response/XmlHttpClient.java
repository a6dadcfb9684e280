/*
 * Posts a map of parameters as an XML body and delivers the reply as a parsed object through
 * ResponseCallback. postXml checks connectivity, serialises the map with MapToXmlUtils and sends
 * it through OkHttpUtils. The reply goes to ParsingCallback, which turns the body into beanClass
 * with XmlUtils and reports success or failure to the caller's callback.
 */
package com.chinamobile.cmccwifi.response;

import android.content.Context;
import android.util.Log;

import com.chinamobile.cmccwifi.utils.CmccWifiUtils;
import com.chinamobile.cmccwifi.utils.MapToXmlUtils;
import com.chinamobile.cmccwifi.utils.XmlUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

public class XmlHttpClient {

    private static XmlHttpClient instance;

    /**
     * Bridges the OkHttp string callback to ResponseCallback: transport errors pass straight
     * through with their call, while replies that arrive go to parseResponse.
     */
    private class ParsingCallback<T> extends StringCallback {
        ResponseCallback<T> callback;
        Class<T> beanClass;
        Context context;

        ParsingCallback(ResponseCallback<T> callback, Class<T> beanClass, Context context) {
            this.callback = callback;
            this.beanClass = beanClass;
            this.context = context;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            if (callback != null) {
                callback.onFailure(call, e, id);
            }
        }

        @Override
        public void onResponse(String response, int id) {
            parseResponse(response, id);
        }

        /**
         * Any parse failure is printed and reported through onFailure, with a null call.
         */
        public void parseResponse(String response, int id) {
            // The whole response body is written to the error log before parsing.
            Log.e("SubscribedActivity","response=:"+response);
            T resObj = null;
            try {
                // Because onSuccess runs inside the try, an exception thrown by the caller's
                // onSuccess is also caught and reported through onFailure.
                resObj = XmlUtils.parseXml(response, beanClass);
                if (callback != null) {
                    callback.onSuccess(resObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(null, e, id);
                }
            }
        }
    }

    /**
     * Created lazily on first use; later calls return the same instance.
     */
    public static XmlHttpClient getInstance() {
        if (instance == null) {
            instance = new XmlHttpClient();
        }
        return instance;
    }

    public <T> void postXml(String url, HashMap<String, Object> params, final ResponseCallback<T> callback, Context context, Class<T> beanClass) {
        // Without an active network no request is sent, and onNoNetwork is called at once on the
        // calling thread.
        if (CmccWifiUtils.isActiveNetworkAvailable(context)) {
            OkHttpUtils
                    .postString()
                    .url(url)
                    .content(MapToXmlUtils.mapToXml(params))
                    .mediaType(MediaType.parse("application/xml; charset=utf-8"))
                    .build()
                    .execute(new ParsingCallback<T>(callback, beanClass, context));
        } else {
            callback.onNoNetwork();
        }
    }


   /**
    * onSuccess receives the parsed object and onFailure a transport or parse error, while
    * onNoNetwork comes from postXml when no active network is found.
    */
   public interface ResponseCallback<T> {
        void onSuccess(T result);

        void onFailure(Call call, Exception e, int id);

        void onNoNetwork();
    }
}
