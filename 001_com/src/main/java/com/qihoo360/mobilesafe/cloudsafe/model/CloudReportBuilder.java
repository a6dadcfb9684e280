/*
 * Mutable collector for CloudReport. Each setter stores its argument, sets the matching has-flag
 * and returns this builder for chaining, and addTag and addBlob append to Vectors created in the
 * constructor. build() passes the builder itself to the CloudReport constructor, which takes the
 * values and the Vector references. No method clears a has-flag or empties a list, so a builder
 * only accumulates.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class CloudReportBuilder {
    VersionInfo header;

    boolean hasHeader = false;

    String packageName;

    boolean hasPackageName = false;

    String versionName;

    boolean hasVersionName = false;

    String signature;

    boolean hasSignature = false;

    String appLabel;

    boolean hasAppLabel = false;

    String vendor;

    boolean hasVendor = false;

    String category;

    boolean hasCategory = false;

    String description;

    boolean hasDescription = false;

    String url;

    boolean hasUrl = false;

    ReportMessage verdict;

    boolean hasVerdict = false;

    String md5;

    boolean hasMd5 = false;

    String path;

    boolean hasPath = false;

    Vector tags;

    private boolean hasTags = false;

    int score;

    boolean hasScore = false;

    long updateTime;

    boolean hasUpdateTime = false;

    Vector blobs;

    private boolean hasBlobs = false;

    /**
     * Creating both Vectors here means a report built from this builder never has null tags or
     * blobs, even when nothing was added.
     */
    CloudReportBuilder() {
        this.tags = new Vector();
        this.blobs = new Vector();
    }

    public CloudReport build() {
        return new CloudReport(this);
    }

    /**
     * Any int is accepted, including zero and negatives; hasScore marks the field present, not a
     * non-zero value.
     */
    public CloudReportBuilder setScore(int score) {
        this.score = score;
        this.hasScore = true;
        return this;
    }

    public CloudReportBuilder setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        this.hasUpdateTime = true;
        return this;
    }

    /**
     * Appends in call order; because the report shares this Vector, adding after build() also
     * grows the blobs of a report already built.
     */
    public CloudReportBuilder addBlob(Blob blob) {
        if (!this.hasBlobs)
            this.hasBlobs = true;
        this.blobs.addElement(blob);
        return this;
    }

    public CloudReportBuilder addTag(IntMessage tag) {
        if (!this.hasTags)
            this.hasTags = true;
        this.tags.addElement(tag);
        return this;
    }

    /**
     * Replaces any earlier verdict; if this is called twice, only the second verdict is sized and
     * written.
     */
    public CloudReportBuilder setVerdict(ReportMessage verdict) {
        this.verdict = verdict;
        this.hasVerdict = true;
        return this;
    }

    public CloudReportBuilder setHeader(VersionInfo header) {
        this.header = header;
        this.hasHeader = true;
        return this;
    }

    /**
     * String setters store the argument as given; a null still sets the has-flag, and nothing
     * trims or checks the text.
     */
    public CloudReportBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        this.hasPackageName = true;
        return this;
    }

    public CloudReportBuilder setVersionName(String versionName) {
        this.versionName = versionName;
        this.hasVersionName = true;
        return this;
    }

    public CloudReportBuilder setSignature(String signature) {
        this.signature = signature;
        this.hasSignature = true;
        return this;
    }

    public CloudReportBuilder setAppLabel(String appLabel) {
        this.appLabel = appLabel;
        this.hasAppLabel = true;
        return this;
    }

    public CloudReportBuilder setVendor(String vendor) {
        this.vendor = vendor;
        this.hasVendor = true;
        return this;
    }

    public CloudReportBuilder setCategory(String category) {
        this.category = category;
        this.hasCategory = true;
        return this;
    }

    public CloudReportBuilder setDescription(String description) {
        this.description = description;
        this.hasDescription = true;
        return this;
    }

    public CloudReportBuilder setUrl(String url) {
        this.url = url;
        this.hasUrl = true;
        return this;
    }

    public CloudReportBuilder setMd5(String md5) {
        this.md5 = md5;
        this.hasMd5 = true;
        return this;
    }

    public CloudReportBuilder setPath(String path) {
        this.path = path;
        this.hasPath = true;
        return this;
    }

}
