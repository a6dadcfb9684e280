/*
 * Turns an OkHttp response into the callback's result type, using the type argument that a
 * concrete subclass gives BeanCallBack: String gets the raw body, any other type is parsed from
 * JSON by Gson, and a subclass with no type argument gets the Response itself.
 */
package com.chinamobile.cmccwifi.bean;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class BeanCallBack<T> extends Callback<T> {
    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        Type genType = getClass().getGenericSuperclass();
        // Only a direct subclass such as new BeanCallBack<User>(){...} reaches this branch;
        // otherwise the Response is returned as it is.
        if (genType instanceof ParameterizedType){
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            Type type = params[0];
            if (type == String.class){
                return (T) response.body().string();
            }

            String jsonMsg = response.body().string();
            Gson gson = new Gson();

            return gson.fromJson(jsonMsg, type);
        }
        return (T)response;
    }
}
