/*
 * Collects field values for CompositeMessage through chainable setters that store a value and
 * raise its has-flag. build hands the builder itself to the message constructor, which checks
 * nothing, so any mix of set and unset fields is accepted.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class CompositeMessageBuilder {

    ScanResult3 header;

    boolean hasHeader = false;

    CloudItem details;

    boolean hasDetails = false;

    CloudReport summary;

    boolean hasSummary = false;

    long sequence;

    boolean hasSequence = false;

    AppInfo3 meta;

    boolean hasMeta = false;

    ItemList config;

    boolean hasConfig = false;

    BlobList extra;

    boolean hasExtra = false;

    Vector events;

    CompositeMessageBuilder() {
        super();
        // The events list starts empty here, so build never passes null and the message's size and
        // write steps can always use it.
        events = new Vector();
    }

    /**
     * Get the fully initialized message.
     */

    public CompositeMessage build() {
        return new CompositeMessage(this);
    }

    /**
     * Each setter returns this for chaining. Calling one again replaces the value. Pass a non-null
     * nested value, because the flag is raised regardless and the message later calls computeSize
     * on it.
     */
    public CompositeMessageBuilder setSequence(long sequence) {
        this.sequence = sequence;
        hasSequence = true;
        return this;
    }

    public CompositeMessageBuilder setSummary(CloudReport summary) {
        this.summary = summary;
        hasSummary = true;
        return this;
    }

    public CompositeMessageBuilder setConfig(ItemList config) {
        this.config = config;
        hasConfig = true;
        return this;
    }

    public CompositeMessageBuilder setExtra(BlobList extra) {
        this.extra = extra;
        hasExtra = true;
        return this;
    }

    private boolean hasEvents = false;

    /**
     * Appends in call order with no duplicate check, so adding the same Blob twice sends it twice.
     */
    public CompositeMessageBuilder addEvent(Blob val) {
        if (!hasEvents) {
            hasEvents = true;
        }

        events.addElement(val);
        return this;
    }

    public CompositeMessageBuilder setHeader(ScanResult3 header) {
        this.header = header;
        hasHeader = true;
        return this;
    }

    public CompositeMessageBuilder setMeta(AppInfo3 meta) {
        this.meta = meta;
        hasMeta = true;
        return this;
    }

    public CompositeMessageBuilder setDetails(CloudItem details) {
        this.details = details;
        hasDetails = true;
        return this;
    }
}
