/*
 * Holds user and session values and writes them as flat JSON string fields, adding platform
 * "Android". All six constructor parameters are Strings, so callers must keep the parameter order
 * exactly, since a swap will not be caught at compile time.
 */
package com.evledex.scanlib.request.message.param;

import org.json.JSONException;
import org.json.JSONObject;

import com.evledex.scanlib.util.LogUtil2;

public class UserInfoRequestBody implements RequestBody2 {
    private String sceneId;
    private String uuid;
    private String passId;
    private String uid;
    private String token;
    private String phoneMask;
    private String platform;

    public UserInfoRequestBody(String sceneId, String uuid, String passId, String uid, String token, String phoneMask) {
        this.sceneId = sceneId;
        this.uuid = uuid;
        this.passId = passId;
        this.uid = uid;
        this.token = token;
        this.phoneMask = phoneMask;
        platform = "Android";
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        // Any null argument leaves its key out of the output, since JSONObject.put with a null
        // value removes the key. A JSONException is logged and the object built so far is
        // returned.
        try {
            object.put("sceneId", sceneId);
            object.put("uuid", uuid);
            object.put("passId", passId);
            object.put("uid", uid);
            object.put("token", token);
            object.put("phoneMask", phoneMask);
            object.put("platform", platform);
        } catch (JSONException e) {
            LogUtil2.errorThrowable(e);
        }
        return object.toString();
    }
}
