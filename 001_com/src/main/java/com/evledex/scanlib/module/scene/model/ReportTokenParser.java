/*
 * Turns a raw JSON string reply into a ReportTokenResponse. It copies the optional code and
 * summary fields and, when a nested "var" object is present, its uuid into a TokenInfo; parse is
 * the ParserBase entry point and only delegates here.
 */
package com.evledex.scanlib.module.scene.model;

import com.evledex.scanlib.http.model.ParseResult;
import com.evledex.scanlib.http.parse.base.ParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTokenParser implements ParserBase<ReportTokenResponse> {

    public ReportTokenResponse parseResponse(Object t) throws JSONException {
        ReportTokenResponse response = new ReportTokenResponse();
        // Non-string input yields an empty response with every field unset, while a malformed
        // string throws JSONException to the caller.
        if (t instanceof String) {
            JSONObject jsonObject = new JSONObject((String) t);
            if(jsonObject.has("code")){
                response.code = jsonObject.getString("code");
            }
            if(jsonObject.has("summary")){
                response.summary = jsonObject.getString("summary");
            }
            // optJSONObject rejects a "var" that is JSON null or not an object, which
            // getJSONObject would throw on.
            if(jsonObject.has("var") && jsonObject.optJSONObject("var") != null){
                JSONObject varJsonObject=jsonObject.getJSONObject("var");
                ReportTokenResponse.TokenInfo tokenInfo = new ReportTokenResponse.TokenInfo();
                if(varJsonObject.has("uuid")){
                    tokenInfo.setUuid(varJsonObject.getString("uuid"));
                }
                // TokenInfo is attached even when "uuid" is absent, so callers can get a non-null
                // TokenInfo whose uuid is null.
                response.setTokenInfo(tokenInfo);
            }
        }
        return response;
    }

    @Override
    public ParseResult parse(Object obj) throws JSONException {
        return parseResponse(obj);
    }
}
