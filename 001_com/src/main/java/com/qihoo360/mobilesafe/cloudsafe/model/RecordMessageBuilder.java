/*
 * Gathers values for RecordMessage through chainable setters, each storing its argument and
 * raising the matching has-flag, and through three add methods that append to Vectors created
 * empty in the constructor. build passes the builder to the RecordMessage constructor, which
 * throws unless setCode was called; every other field may be left unset. The setters can be called
 * in any order and more than once, and the last call wins.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class RecordMessageBuilder {

    int code;

    /**
     * Checked by the RecordMessage constructor; if it is still false, build throws.
     */
    boolean hasCode = false;

    boolean active;

    boolean hasActive = false;

    boolean verified;

    boolean hasVerified = false;

    CertInfo device;

    boolean hasDevice = false;

    long timestamp;

    boolean hasTimestamp = false;

    long size;

    boolean hasSize = false;

    int count;

    boolean hasCount = false;

    String name;

    boolean hasName = false;

    Vector tags;

    long offset;

    boolean hasOffset = false;

    int level;

    boolean hasLevel = false;

    int score;

    boolean hasScore = false;

    String label;

    boolean hasLabel = false;

    String path;

    boolean hasPath = false;

    long expiry;

    boolean hasExpiry = false;

    Vector rules;

    Vector extras;

    RecordMessageBuilder() {
        super();
        // All three lists start empty, so a built message never receives null Vectors to size and
        // write.
        tags = new Vector();
        rules = new Vector();
        extras = new Vector();
    }

    /**
     * Get the fully initialized message.
     *
     * @throws a.a.a.a.MissingFieldException if not all required fields have been
     *                                               set.
     */

    public RecordMessage build() {
        // Can be called more than once. Every message built this way shares the same three
        // Vectors, so adds made after a build also show up in earlier results.
        return new RecordMessage(this);
    }

    public RecordMessageBuilder setCode(int code) {
        this.code = code;
        hasCode = true;
        return this;
    }

    public RecordMessageBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        hasTimestamp = true;
        return this;
    }

    private boolean hasRules = false;

    /**
     * Appends in call order with no duplicate check; addTag and addExtra behave the same way on
     * their own lists.
     */
    public RecordMessageBuilder addRule(ScanCounter val) {
        if (!hasRules) {
            hasRules = true;
        }

        rules.addElement(val);
        return this;
    }

    private boolean hasTags = false;

    public RecordMessageBuilder addTag(Blob val) {
        if (!hasTags) {
            hasTags = true;
        }

        tags.addElement(val);
        return this;
    }

    public RecordMessageBuilder setDevice(CertInfo device) {
        this.device = device;
        hasDevice = true;
        return this;
    }

    public RecordMessageBuilder setName(String name) {
        this.name = name;
        hasName = true;
        return this;
    }

    /**
     * Passing false still marks the field present, so it is sent; setVerified works the same way.
     */
    public RecordMessageBuilder setActive(boolean active) {
        this.active = active;
        hasActive = true;
        return this;
    }

    public RecordMessageBuilder setCount(int count) {
        this.count = count;
        hasCount = true;
        return this;
    }

    public RecordMessageBuilder setSize(long size) {
        this.size = size;
        hasSize = true;
        return this;
    }

    private boolean hasExtras = false;

    public RecordMessageBuilder addExtra(Blob val) {
        if (!hasExtras) {
            hasExtras = true;
        }

        this.extras.addElement(val);
        return this;
    }

    public RecordMessageBuilder setLabel(String label) {
        this.label = label;
        hasLabel = true;
        return this;
    }

    public RecordMessageBuilder setVerified(boolean verified) {
        this.verified = verified;
        hasVerified = true;
        return this;
    }

    public RecordMessageBuilder setLevel(int level) {
        this.level = level;
        hasLevel = true;
        return this;
    }

    public RecordMessageBuilder setOffset(long offset) {
        this.offset = offset;
        hasOffset = true;
        return this;
    }

    public RecordMessageBuilder setPath(String path) {
        this.path = path;
        hasPath = true;
        return this;
    }

    public RecordMessageBuilder setScore(int score) {
        this.score = score;
        hasScore = true;
        return this;
    }

    public RecordMessageBuilder setExpiry(long expiry) {
        this.expiry = expiry;
        hasExpiry = true;
        return this;
    }
}
