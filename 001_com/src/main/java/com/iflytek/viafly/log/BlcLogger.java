package com.iflytek.viafly.log;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Operation log of the web app: each record (operation code, time, audit id) is kept in a file of
 * the app together with the app id, user, package and version, until upload sends the whole batch
 * as a JSON POST to the upload address and, on success, clears it. Without an upload address the
 * records are kept.
 */
public class BlcLogger {

    private static final String TAG = "BlcLogger";
    private static final String FILE_NAME = "blc_log.json";

    private final File mFile;
    private String mAid;
    private String mUid;
    private String mPackage;
    private String mVersionName;
    private String mVersionCode;
    private String mDownloadFrom;
    private String mUploadUrl;

    /**
     * LogManager holds the single instance per process. Two instances on the same file would not
     * share the lock.
     */
    BlcLogger(Context context) {
        mFile = new File(context.getFilesDir(), FILE_NAME);
    }

    public void setAid(String aid) {
        mAid = aid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setPackage(String packageName) {
        mPackage = packageName;
    }

    public void setVersion(String versionName, String versionCode) {
        mVersionName = versionName;
        mVersionCode = versionCode;
    }

    public void setDownloadFrom(String downloadFrom) {
        mDownloadFrom = downloadFrom;
    }

    public void setUploadUrl(String uploadUrl) {
        mUploadUrl = uploadUrl;
    }

    /**
     * This reads and rewrites the whole file. It is synchronized so that two callers can't both
     * read the old list and then overwrite each other's record. On error the record is dropped and
     * logged.
     */
    public synchronized void record(String opCode, long timeStamp, String auditId) {
        try {
            JSONArray records = readRecords();
            JSONObject record = new JSONObject();
            record.put("opcode", opCode);
            record.put("time", timeStamp);
            record.put("auditid", auditId);
            // uid is taken at record time, so a later setUid does not change records already kept.
            record.put("uid", mUid);
            records.put(record);
            writeRecords(records);
        } catch (Exception e) {
            LogUtil.e(TAG, "record error", e);
        }
    }

    public synchronized int getRecordCount() {
        return readRecords().length();
    }

    /**
     * Sends the kept records on a worker thread.
     */
    public void upload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadNow();
            }
        }, "BlcLoggerUpload").start();
    }

    /**
     * The lock is held through the HTTP call (up to 20 s connect plus 20 s read), so record waits
     * meanwhile. For the same reason no record can arrive between reading and clearing, so none is
     * lost.
     */
    synchronized boolean uploadNow() {
        JSONArray records = readRecords();
        // With no records or no address, nothing is sent and nothing is cleared.
        if (records.length() == 0 || TextUtils.isEmpty(mUploadUrl)) {
            LogUtil.d(TAG, "upload skipped, records " + records.length());
            return false;
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("aid", mAid);
            body.put("uid", mUid);
            body.put("package", mPackage);
            body.put("versionname", mVersionName);
            body.put("versioncode", mVersionCode);
            body.put("df", mDownloadFrom);
            body.put("logs", records);
            conn = (HttpURLConnection) new URL(mUploadUrl).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("utf-8"));
            out.close();
            // Only HTTP 200 clears the file. Any other code, or an exception, keeps the records
            // for the next try.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                writeRecords(new JSONArray());
                return true;
            }
            LogUtil.e(TAG, "upload http " + conn.getResponseCode());
        } catch (Exception e) {
            LogUtil.e(TAG, "upload error", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * A missing file gives an empty list. A file that can't be read or parsed is also taken as
     * empty, so the next write replaces it.
     */
    private JSONArray readRecords() {
        if (!mFile.exists()) {
            return new JSONArray();
        }
        try {
            FileInputStream in = new FileInputStream(mFile);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int read;
            while ((read = in.read(bytes)) > 0) {
                buffer.write(bytes, 0, read);
            }
            in.close();
            return new JSONArray(buffer.toString("utf-8"));
        } catch (Exception e) {
            LogUtil.e(TAG, "read records error", e);
            return new JSONArray();
        }
    }

    /**
     * Overwrites the file with the full list every time.
     */
    private void writeRecords(JSONArray records) throws Exception {
        FileOutputStream out = new FileOutputStream(mFile);
        out.write(records.toString().getBytes("utf-8"));
        out.close();
    }
}
