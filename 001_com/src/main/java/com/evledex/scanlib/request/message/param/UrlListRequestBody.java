/*
 * Builds the JSON body for a batch of URLs, as an array under "urls" plus a platform tag.
 */
package com.evledex.scanlib.request.message.param;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evledex.scanlib.util.LogUtil2;

public class UrlListRequestBody implements RequestBody2 {
    private List<String> urls;
    private String platform;


    public UrlListRequestBody(List<String> urls) {
        this.urls = urls;
        platform = "Android";
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        // A null list is replaced by an empty one stored back in the field, so the body always
        // carries an "urls" array, possibly empty.
        if (null == urls) urls = new ArrayList<>();

        try {
            // Each string becomes one array element in list order. On JSONException the error is
            // logged and the partly filled object is still returned.
            JSONArray array = new JSONArray(urls);
            object.put("platform", platform);
            object.put("urls", array);
        } catch (JSONException e) {
           LogUtil2.errorThrowable(e);
        }
        return object.toString();
    }
}
