package com.cmcc.aoe.data;

/**
 * An app registered for push: its name, package, push app id and token (as stored, Base64).
 */
public class PackageRecord {
    public String key;
    public String appName;
    public String packageName;
    public String appId;
    public String token;

    /**
     * Only appName and packageName are set; key, appId and token stay null.
     */
    public PackageRecord(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

    /**
     * Only key, appName and token are set; packageName and appId stay null.
     */
    public PackageRecord(String key, String appName, String token) {
        this.key = key;
        this.appName = appName;
        this.token = token;
    }

    @Override
    public String toString() {
        // key and token are left out of the text.
        return "PackageRecord[" + appName + "," + packageName + "," + appId + "]";
    }
}
