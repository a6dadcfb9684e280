/*
 * Carries the fields of a scene login report and serializes them to a JSON string for the request
 * body. The constructor fixes platform and token type, and the phone number is kept on the object
 * but left out of toJson.
 */
package com.evledex.scanlib.module.login.scene;

import com.evledex.scanlib.request.message.param.RequestBody2;
import com.evledex.scanlib.util.LogUtil2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景登录
 */
public class SceneReportParam implements RequestBody2 {
    private String sceneId;                      // 场景ID
    private String uuid;                         // 登录UUID
    private String token;                        // 认证Token
    private String tokenType;                    // token来源，固定为1
    private String simFlag;                      // SIM卡标识 0 - 本机号码   1 - 非本机号码
    private String phoneMask;                    // 手机号码密文
    private String platform;                     // 平台，固定为Android

    // 不写入请求JSON
    private String phoneNumber;

    /**
     * Takes simFlag before token, unlike the field order, so callers must pass arguments in this
     * parameter order; the values go into the JSON unchanged.
     */
    public SceneReportParam(String sceneId, String uuid, String simFlag, String token, String phoneMask, String phoneNumber) {
        this.sceneId = sceneId;
        this.uuid = uuid;
        this.token = token;
        this.phoneMask = phoneMask;
        this.phoneNumber = phoneNumber;
        this.platform = "Android";
        this.tokenType = "1";
        this.simFlag = simFlag;
    }

    @Override
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so null fields are
            // left out of the output rather than written as null.
            jsonObject.put("sceneId", sceneId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("token", token);
            jsonObject.put("tokenType", tokenType);
            jsonObject.put("simFlag", simFlag);

            jsonObject.put("phoneMask", phoneMask);
            jsonObject.put("platform", platform);
        } catch (JSONException e) {
            LogUtil2.errorThrowable(e);
        }
        return jsonObject.toString();
    }
}
