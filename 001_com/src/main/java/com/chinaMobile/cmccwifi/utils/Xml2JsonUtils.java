/*
 * Turns an XML response into JSON text. It logs the raw data, then deletes every CDATA opening and
 * closing marker so the wrapped content becomes plain text. Finally it converts the result with
 * org.json's XML.toJSONObject. If conversion throws JSONException, an empty string is returned.
 */
package com.chinamobile.cmccwifi.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Xml2JsonUtils {

    private static String TAG = Xml2JsonUtils.class.getSimpleName();

    public static String xml2JSON(String data) {
        RunLogCat.i(TAG, "response==data==" + data);
        Utils.writeLog(TAG + "===response==data===" + data);
        String result = "";
        Pattern pattern = Pattern.compile("<!\\[CDATA\\[(.*)\\]\\]>", Pattern.CASE_INSENSITIVE);
        //pattern是一个正则表达式，用来去掉CDATA头部
        pattern = Pattern.compile("<!\\[CDATA\\[");
        Matcher matcher = pattern.matcher(data);
        //替换为空地
        String xml = matcher.replaceAll("");
        //pattern是一个正则表达式，用来去掉CDATA尾部
        pattern = Pattern.compile("\\]\\]>");
        // The closing marker is removed wherever it appears, including outside a CDATA section.
        matcher = pattern.matcher(xml);
        xml = matcher.replaceAll("");

        // If parsing fails, the stack trace is printed and result keeps its initial value.
        try {

            JSONObject xmlJSONObj = XML.toJSONObject(xml);
            result = xmlJSONObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
