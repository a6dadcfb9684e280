/*
 * Collects AppInfo2 field values before build(). Each setter stores its value, marks the field
 * present and returns the builder so calls can be chained.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class AppInfoBuilder {
    String packageName;
    boolean hasPackageName = false;
    String versionName;
    boolean hasVersionName = false;
    String label;
    boolean hasLabel = false;
    int versionCode;
    boolean hasVersionCode = false;
    String md5;
    boolean hasMd5 = false;
    String source;
    boolean hasSource = false;

    /**
     * Package-private, so code outside this package gets instances through AppInfo2.newBuilder().
     */
    AppInfoBuilder() {}

    /**
     * Each call makes a new AppInfo2 from the current values, so one builder can produce several
     * messages. A setter called twice keeps only its last value.
     */
    public AppInfo2 build() {
        return new AppInfo2(this);
    }

    public AppInfoBuilder setVersionCode(int value) {
        this.versionCode = value;
        this.hasVersionCode = true;
        return this;
    }

    public AppInfoBuilder setPackageName(String value) {
        this.packageName = value;
        this.hasPackageName = true;
        return this;
    }

    public AppInfoBuilder setVersionName(String value) {
        this.versionName = value;
        this.hasVersionName = true;
        return this;
    }

    public AppInfoBuilder setLabel(String value) {
        this.label = value;
        this.hasLabel = true;
        return this;
    }

    public AppInfoBuilder setMd5(String value) {
        this.md5 = value;
        this.hasMd5 = true;
        return this;
    }

    public AppInfoBuilder setSource(String value) {
        this.source = value;
        this.hasSource = true;
        return this;
    }
}
