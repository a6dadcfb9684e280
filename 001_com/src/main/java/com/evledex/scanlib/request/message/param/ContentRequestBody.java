/*
 * Serializes a piece of content text, tagged with platform "Android", into a JSON request body.
 */
package com.evledex.scanlib.request.message.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentRequestBody implements RequestBody2 {
    private String content;
    private String platform;


    public ContentRequestBody(String content) {
        this.content = content;
        platform = "Android";
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        // A JSONException is only printed, so the returned string may lack fields. A null content
        // leaves the "content" key out, because JSONObject.put removes a key given null.
        try {
            object.put("content", content);
            object.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
