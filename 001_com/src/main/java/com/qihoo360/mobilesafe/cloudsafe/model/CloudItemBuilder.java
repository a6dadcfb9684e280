/*
 * Accumulates the values for one CloudItem; scalar setters overwrite and set their has-flag, the
 * add methods append to a list, and every method returns the builder for chaining.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class CloudItemBuilder {
    boolean enabled;
    int severity;
    long timestamp;
    String label;
    /**
     * The three lists start empty and are handed to the built CloudItem as the same objects, so
     * they should not be changed after build().
     */
    Vector tags = new Vector();
    private boolean hasTags = false;
    Vector reasons = new Vector();
    private boolean hasReasons = false;
    boolean hasLabel = false;
    boolean hasSeverity = false;
    boolean hasEnabled = false;
    boolean hasTimestamp = false;
    Vector extras = new Vector();
    private boolean hasExtras = false;

    /**
     * Package-private; callers elsewhere use CloudItem.newBuilder().
     */
    CloudItemBuilder() {
    }

    public CloudItemBuilder setLabel(String label) {
        this.label = label;
        this.hasLabel = true;
        return this;
    }

    public CloudItemBuilder addTag(FileRecordMessage tag) {
        if (!this.hasTags) {
            this.hasTags = true;
        }
        this.tags.addElement(tag);
        return this;
    }

    public CloudItemBuilder addReason(TimedName reason) {
        if (!this.hasReasons) {
            this.hasReasons = true;
        }
        this.reasons.addElement(reason);
        return this;
    }

    public CloudItemBuilder setSeverity(int severity) {
        this.severity = severity;
        this.hasSeverity = true;
        return this;
    }

    /**
     * Setting false still marks the field present, so a false enabled value is sized and written
     * as field 5.
     */
    public CloudItemBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.hasEnabled = true;
        return this;
    }

    public CloudItemBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.hasTimestamp = true;
        return this;
    }

    public CloudItemBuilder addExtra(Blob extra) {
        if (!this.hasExtras) {
            this.hasExtras = true;
        }
        this.extras.addElement(extra);
        return this;
    }

    public CloudItem build() {
        return new CloudItem(this);
    }
}
