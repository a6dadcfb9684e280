/*
 * Collects TimedName values: setName and setTimestamp store their argument, set the matching
 * has-flag and return this builder for chaining, and build() hands the builder to the TimedName
 * constructor.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class TimedNameBuilder {
    long timestamp;

    boolean hasTimestamp = false;

    String name;

    boolean hasName = false;

    TimedNameBuilder() {
    }

    public TimedName build() {
        return new TimedName(this);
    }

    public TimedNameBuilder setName(String name) {
        this.name = name;
        this.hasName = true;
        return this;
    }

    public TimedNameBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.hasTimestamp = true;
        return this;
    }

}
