/*
 * Request body for the token report. It holds the scene, pass, user, token and phone-key values
 * given at construction and writes them, plus a platform value, into one flat JSON object string.
 */
package com.evledex.scanlib.module.scene.model;

import com.evledex.scanlib.request.message.param.RequestBody2;
import com.evledex.scanlib.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTokenRequest implements RequestBody2 {

    private String platform;
    private String sceneId;
    private String passId;
    private String uid;
    private String token;
    private String phoneKey;

    public ReportTokenRequest(String sceneId, String passId, String uid, String token, String phoneKey) {
        this.sceneId = sceneId;
        this.passId = passId;
        this.uid = uid;
        this.token = token;
        this.phoneKey = phoneKey;
        // Platform is the only field not supplied by the caller and is always "Android".
        platform = "Android";
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        // A null field is left out of the JSON, because put with a null value removes the key; if
        // a put throws, the error is logged and the object built so far is still returned, so
        // toJson never throws.
        try {
            jsonObject.put("sceneId", sceneId);
            jsonObject.put("passId", passId);
            jsonObject.put("uid", uid);
            jsonObject.put("token", token);
            jsonObject.put("phoneKey", phoneKey);
            jsonObject.put("platform", platform);
        } catch (JSONException e) {
            LogUtil2.errorThrowable(e);
        }
        return jsonObject.toString();
    }
}
