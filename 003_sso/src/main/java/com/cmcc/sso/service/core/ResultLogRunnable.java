package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.util.LogStore;
import com.cmcc.sso.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Keeps a record of a request's result (command, code, app, trace id, network, time; no user
 * data) for the upload to the server, and starts an upload.
 */
final class ResultLogRunnable implements Runnable {

    private final BusinessThread thread;
    private final Bundle result;

    ResultLogRunnable(BusinessThread thread, Bundle result) {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            JSONObject log = new JSONObject();
            // Locale.US keeps the digits ASCII whatever the device's locale. The stamp is 14
            // digits, year down to second, in the device's default time zone.
            log.put("time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
            log.put("commandid", result.getInt("commandid"));
            // resultCode is stored as a string, while commandid stays a number.
            log.put("resultCode", String.valueOf(result.getInt("resultCode")));
            log.put("appid", result.getString("appid"));
            log.put("traceid", result.getString("traceid"));
            log.put("nettype", GbaSession.getNetworkType(thread.appContext));
            // Any exception, from a missing key or the store, skips both storing and uploading;
            // only the exception's class name is logged.
            LogStore.addLog(thread.appContext, log);
            thread.uploadLogs();
        } catch (Exception e) {
            Logger.warn("result log failed: " + e.getClass().getName());
        }
    }
}
