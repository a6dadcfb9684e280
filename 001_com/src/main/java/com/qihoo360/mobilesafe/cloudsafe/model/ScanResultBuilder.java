/*
 * Gathers the values for one ScanResult3; each setter stores a value and marks its has-flag, each
 * add method appends to a list, and every method returns this for chaining.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ScanResultBuilder {
    int flags;
    int level;
    int rank;
    int score;
    long timestamp;
    /**
     * The three lists start empty and pass to ScanResult3 as the same objects, so adding after
     * build() alters the built message.
     */
    Vector extras = new Vector();
    private boolean hasExtras = false;
    Vector items = new Vector();
    private boolean hasItems = false;
    Vector details = new Vector();
    private boolean hasDetails = false;
    boolean hasLevel = false;
    boolean hasScore = false;
    boolean hasFlags = false;
    boolean hasRank = false;
    boolean hasTimestamp = false;

    /**
     * Package-private; outside this package use ScanResult3.newBuilder().
     */
    ScanResultBuilder() {
    }

    public ScanResultBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.hasTimestamp = true;
        return this;
    }

    public ScanResultBuilder addItem(RangeInfo item) {
        if (!this.hasItems) {
            this.hasItems = true;
        }
        this.items.addElement(item);
        return this;
    }

    public ScanResultBuilder addDetail(EntryMessage2 detail) {
        if (!this.hasDetails) {
            this.hasDetails = true;
        }
        this.details.addElement(detail);
        return this;
    }

    public ScanResultBuilder addExtra(Blob extra) {
        if (!this.hasExtras) {
            this.hasExtras = true;
        }
        this.extras.addElement(extra);
        return this;
    }

    /**
     * A score of zero set here is still marked present and written, unlike a score never set,
     * which also holds zero but stays absent.
     */
    public ScanResultBuilder setScore(int score) {
        this.score = score;
        this.hasScore = true;
        return this;
    }

    public ScanResultBuilder setFlags(int flags) {
        this.flags = flags;
        this.hasFlags = true;
        return this;
    }

    public ScanResultBuilder setRank(int rank) {
        this.rank = rank;
        this.hasRank = true;
        return this;
    }

    public ScanResultBuilder setLevel(int level) {
        this.level = level;
        this.hasLevel = true;
        return this;
    }

    /**
     * The builder can be built more than once, but all results then share the same list objects.
     */
    public ScanResult3 build() {
        return new ScanResult3(this);
    }
}
