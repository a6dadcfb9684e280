/*
 * Collects the fields of one AppInfo3 before build() copies them; each setter stores its value,
 * marks the matching has-flag and returns the builder so calls can be chained.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class AppInfoBuilder2 {
    int type;
    int versionCode;
    long updateTime;
    String name;
    String url;
    boolean hasUpdateTime = false;
    boolean hasType = false;
    boolean hasName = false;
    boolean hasUrl = false;
    boolean hasVersionCode = false;
    Vector extras = new Vector();
    private boolean hasExtras = false;

    /**
     * Package-private, so code outside this package gets an instance through
     * AppInfo3.newBuilder().
     */
    AppInfoBuilder2() {
    }

    public AppInfoBuilder2 setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        this.hasUpdateTime = true;
        return this;
    }

    public AppInfoBuilder2 setType(int type) {
        this.type = type;
        this.hasType = true;
        return this;
    }

    public AppInfoBuilder2 setName(String name) {
        this.name = name;
        this.hasName = true;
        return this;
    }

    public AppInfoBuilder2 setUrl(String url) {
        this.url = url;
        this.hasUrl = true;
        return this;
    }

    public AppInfoBuilder2 setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        this.hasVersionCode = true;
        return this;
    }

    public AppInfoBuilder2 addExtra(Blob extra) {
        if (!this.hasExtras) {
            this.hasExtras = true;
        }
        // Appends in call order; a null element is not rejected here.
        this.extras.addElement(extra);
        return this;
    }

    /**
     * Hands over the extras Vector itself, so reusing this builder after build() affects the built
     * message.
     */
    public AppInfo3 build() {
        return new AppInfo3(this);
    }
}
