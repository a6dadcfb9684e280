package com.cmcc.sso.auth;

import android.content.Context;

import com.cmcc.sso.address.ServerAddress;

import org.json.JSONArray;

/**
 * Uploads result records of the core (in the body, as a JSON array); without records it only asks
 * for the upload config (answer field "config").
 */
public final class LogUploadTask extends ServiceRequest {

    private final JSONArray logs;

    public LogUploadTask(Context context, JSONArray logs) {
        super(context, "LOG", ServerAddress.getLogUploadUrl(context), null);
        this.logs = logs;
    }

    @Override
    protected void prepareParams() {
        // A null array makes this a config check: count 0, checkconfig 1 and an empty body. An
        // empty array is still an upload.
        params.put("logcount", String.valueOf(logs == null ? 0 : logs.length()));
        params.put("checkconfig", logs == null ? "1" : "0");
        requestBody = logs == null ? "" : logs.toString();
    }
}
