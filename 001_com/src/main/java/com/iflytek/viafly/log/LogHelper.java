package com.iflytek.viafly.log;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Makes the audit id of an operation log: an MD5 over the user, package, version, operation code
 * and time, so the server can check that a record was made by this client.
 */
public class LogHelper {

    private final Context mContext;
    private String mUid = "";
    private String mPackage;
    private String mVersionName = "";
    private String mVersionCode = "";

    public LogHelper(Context context) {
        mContext = context;
        mPackage = context.getPackageName();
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

    /**
     * Fields are joined by "|". For example, uid u1, package com.a, version 1.0 / 10, code c and
     * time 5 give "u1|com.a|1.0|10|c|5". A null field becomes the text "null".
     */
    public String getLog(String cpaCode, long timeStamp) {
        String source = mUid + "|" + mPackage + "|" + mVersionName + "|" + mVersionCode + "|" + cpaCode
                + "|" + timeStamp;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(source.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            // b & 0xff with %02x keeps two digits per byte (0x0a gives "0a"), so the id is 32
            // lowercase hex characters. It is null if hashing fails.
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
