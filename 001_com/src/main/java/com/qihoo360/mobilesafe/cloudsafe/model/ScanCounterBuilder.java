/*
 * Collects ScanCounter values: setCount and setTimestamp store their argument, set the matching
 * has-flag and return this builder, and build() hands the builder to the ScanCounter constructor.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class ScanCounterBuilder {
    int count;

    boolean hasCount = false;

    long timestamp;

    boolean hasTimestamp = false;

    ScanCounterBuilder() {
    }

    public ScanCounter build() {
        return new ScanCounter(this);
    }

    public ScanCounterBuilder setCount(int count) {
        this.count = count;
        this.hasCount = true;
        return this;
    }

    public ScanCounterBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.hasTimestamp = true;
        return this;
    }

}
