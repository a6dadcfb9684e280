/*
 * Parses a token report reply into a ReportTokenResponse, reading only the top-level code and
 * summary. Non-String input returns a response with empty fields, while invalid JSON text throws
 * JSONException to the caller.
 */
package com.evledex.scanlib.request.parser;

import org.json.JSONException;
import org.json.JSONObject;

import com.evledex.scanlib.http.model.ParseResult;
import com.evledex.scanlib.http.parse.base.ParserBase;
import com.evledex.scanlib.request.message.response.ReportTokenResponse;

public class ReportTokenParser implements ParserBase<ReportTokenResponse> {
    public ReportTokenResponse parseResponse(Object o) throws JSONException {
        ReportTokenResponse result = new ReportTokenResponse();
        if (o instanceof String) {
            JSONObject jsonObject = new JSONObject((String) o);


            // Absent keys keep the empty-string defaults from BaseResponse.
            if (jsonObject.has("code"))
                result.code = jsonObject.getString("code");

            if (jsonObject.has("summary"))
                result.summary = jsonObject.getString("summary");
        }
        return result;

    }

    @Override
    public ParseResult parse(Object o) throws JSONException {
        return parseResponse(o);
    }
}
