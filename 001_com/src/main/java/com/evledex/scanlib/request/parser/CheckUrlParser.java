/*
 * Turns the raw text of a batch URL check reply into a CheckUrlResponse. Code and summary are
 * copied when present, and the "var" array becomes a list of CheckUrlResult entries. Invalid JSON
 * text throws JSONException to the caller.
 */
package com.evledex.scanlib.request.parser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.evledex.scanlib.http.model.ParseResult;
import com.evledex.scanlib.http.parse.base.ParserBase;
import com.evledex.scanlib.request.message.response.CheckUrlResponse;

/**
 * Description:链接批量检测返回
 */
public class CheckUrlParser implements ParserBase<CheckUrlResponse> {

    public CheckUrlResponse parseResponse(Object o) throws JSONException {
        CheckUrlResponse result = new CheckUrlResponse();
        // Non-String input, including null, skips parsing. The result then has empty code and
        // summary and null results.
        if (o instanceof String) {
            JSONObject jsonObject = new JSONObject((String) o);


            if (jsonObject.has("code"))
                result.code = jsonObject.getString("code");

            if (jsonObject.has("summary"))
                result.summary = jsonObject.getString("summary");

            // A "var" that is missing or not an array leaves results null. An empty array instead
            // yields an empty list.
            if (jsonObject.has("var") && (jsonObject.optJSONArray("var") != null)) {
                JSONArray array = jsonObject.getJSONArray("var");

                List<CheckUrlResponse.CheckUrlResult> varBeans = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Elements that are not JSON objects are skipped, so the list can be shorter
                    // than the array. For example, [{"checkret":"1"}, "x"] yields one entry.
                    if (array.optJSONObject(i) != null) {
                        JSONObject json = array.getJSONObject(i);
                        CheckUrlResponse.CheckUrlResult varBean = new CheckUrlResponse.CheckUrlResult();
                        // Each of the three fields is set only if its key exists, and an absent
                        // key stays null in the entry.
                        if (json.has("checkret"))
                            varBean.setCheckret(json.getString("checkret"));
                        if (json.has("urltype"))
                            varBean.setUrltype(json.getString("urltype"));
                        if (json.has("describe"))
                            varBean.setDescribe(json.getString("describe"));
                        varBeans.add(varBean);
                    }
                }
                result.setResults(varBeans);
            }
        }


        return result;

    }

    @Override
    public ParseResult parse(Object o) throws JSONException {
        return parseResponse(o);
    }

}
