package com.iflytek.base.speech.impl;

import com.iflytek.base.speech.interfaces.IResultsAnalyser;
import com.iflytek.base.speech.interfaces.RecognizerResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the cloud engine's results, UTF-8 JSON {"results":[{"text":..,"confidence":..,
 * "content":..}, ..]}, into RecognizerResults of the current scene.
 */
public class ResultsAnalyser implements IResultsAnalyser {

    private String focus;

    @Override
    public void setMscFocus(String focus) {
        this.focus = focus;
    }

    @Override
    public int getMscResults(byte[] data, List<RecognizerResult> results) {
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JSONArray array = new JSONObject(new String(data, "utf-8")).getJSONArray("results");
            int added = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Items without a text are skipped and not counted.
                String text = item.optString("text", null);
                if (text == null) {
                    continue;
                }
                // A missing confidence becomes 0. Every result gets the focus last set through
                // setMscFocus.
                results.add(new RecognizerResult(text, item.optInt("confidence"), focus,
                        item.optString("content", null)));
                added++;
            }
            return added;
        } catch (Exception e) {
            return 0;
        }
    }
}
