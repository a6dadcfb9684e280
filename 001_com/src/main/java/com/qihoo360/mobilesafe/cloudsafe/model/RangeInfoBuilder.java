/*
 * Collects RangeInfo values: each setter stores its int, sets the matching has-flag and returns
 * this builder for chaining, and build() hands the builder to the RangeInfo constructor.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class RangeInfoBuilder {
    int rangeStart;

    boolean hasRangeStart = false;

    int rangeEnd;

    boolean hasRangeEnd = false;

    RangeInfoBuilder() {
    }

    public RangeInfo build() {
        return new RangeInfo(this);
    }

    public RangeInfoBuilder setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
        this.hasRangeStart = true;
        return this;
    }

    public RangeInfoBuilder setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
        this.hasRangeEnd = true;
        return this;
    }

}
