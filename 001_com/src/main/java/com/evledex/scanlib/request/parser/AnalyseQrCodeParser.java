/*
 * Turns the raw reply text of a QR-code analysis request into an AnalyseQrCodeResponse. Only a
 * String input is parsed. Any other object, including null, yields a response with empty code and
 * summary and a null var.
 */
package com.evledex.scanlib.request.parser;

import org.json.JSONException;
import org.json.JSONObject;

import com.evledex.scanlib.http.model.ParseResult;
import com.evledex.scanlib.http.parse.base.ParserBase;
import com.evledex.scanlib.request.message.response.AnalyseQrCodeResponse;

public class AnalyseQrCodeParser implements ParserBase<AnalyseQrCodeResponse> {
    public AnalyseQrCodeResponse parseResponse(Object o) throws JSONException {
        AnalyseQrCodeResponse result = new AnalyseQrCodeResponse();
        // Malformed JSON text makes the JSONObject constructor throw JSONException, which
        // propagates to the caller.
        if (o instanceof String) {
            JSONObject jsonObject = new JSONObject((String) o);


            // getString converts non-string values, so a numeric code such as 0 becomes "0".
            if (jsonObject.has("code"))
                result.code = jsonObject.getString("code");

            if (jsonObject.has("summary"))
                result.summary = jsonObject.getString("summary");

            // The optJSONObject check means a "var" that is null, an array or a string is ignored,
            // and var stays null.
            if (jsonObject.has("var") && (jsonObject.optJSONObject("var") != null)) {
                JSONObject json = jsonObject.getJSONObject("var");
                AnalyseQrCodeResponse.VarBean varBean = new AnalyseQrCodeResponse.VarBean();
                if (json.has("resultUrl"))
                    varBean.setResultUrl(json.getString("resultUrl"));

                result.setVar(varBean);
            }
        }
        return result;

    }

    @Override
    public ParseResult parse(Object obj) throws JSONException {
        return parseResponse(obj);
    }
}
