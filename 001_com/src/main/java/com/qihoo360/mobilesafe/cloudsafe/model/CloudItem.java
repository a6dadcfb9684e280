/*
 * Carries one cloud result entry as an immutable message: a label, severity, enabled flag and
 * timestamp as optional scalars, plus three repeated nested-message lists of FileRecordMessage
 * tags, TimedName reasons and Blob extras. A CloudItemBuilder gathers values, whether set by
 * callers or by parseFrom as it reads tags from a WireReader, and its build() copies them into the
 * final fields. computeSize and writeFields must cover the same fields with the same numbers and
 * presence checks so the reported size equals the bytes written.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class CloudItem extends a.a.a.a.Message {
    public final Vector extras;
    public final boolean hasEnabled;
    public final boolean hasLabel;
    public final boolean hasSeverity;
    public final boolean hasTimestamp;
    public final boolean enabled;
    public final int severity;
    public final long timestamp;
    public final String label;
    /**
     * tags, reasons and extras share their Vector objects with the builder; they are not copies.
     */
    public final Vector tags;
    public final Vector reasons;

    public static CloudItemBuilder newBuilder() {
        return new CloudItemBuilder();
    }

    CloudItem(CloudItemBuilder builder) {
        this.label = builder.label;
        this.hasLabel = builder.hasLabel;
        this.tags = builder.tags;
        this.reasons = builder.reasons;
        this.severity = builder.severity;
        this.hasSeverity = builder.hasSeverity;
        this.enabled = builder.enabled;
        this.hasEnabled = builder.hasEnabled;
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;
        this.extras = builder.extras;
    }

    @Override // a.a.a.a.Message
    public int computeSize() {
        int size = 0;
        if (this.hasLabel) {
            size = 0 + WireSize.stringSize(1, this.label);
        }
        if (this.hasSeverity) {
            size += WireSize.intSize(4, this.severity);
        }
        if (this.hasEnabled) {
            size += WireSize.boolSize(5, this.enabled);
        }
        if (this.hasTimestamp) {
            size += WireSize.longSize(6, this.timestamp);
        }
        // Example: with label and enabled set, the size is stringSize(1, label) plus boolSize(5,
        // enabled) plus the three list sizes, which are always added.
        return size + computeDataSize();
    }

    private int computeDataSize() {
        // The three repeated fields are summed here because they have no has-flags; the + 0 does
        // not change the sum.
        return WireSize.listSize(2, WireSize.TYPE_MESSAGE, this.tags) + 0 + WireSize.listSize(3, WireSize.TYPE_MESSAGE, this.reasons) + WireSize.listSize(100, WireSize.TYPE_MESSAGE, this.extras);
    }

    @Override // a.a.a.a.Message
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        if (this.hasLabel) {
            output.writeString(1, this.label);
        }
        // Lists 2 and 3 are written between field 1 and field 4, so output stays in ascending
        // field-number order, with 100 last.
        output.writeList(2, WireSize.TYPE_MESSAGE, this.tags);
        output.writeList(3, WireSize.TYPE_MESSAGE, this.reasons);
        if (this.hasSeverity) {
            output.writeInt(4, this.severity);
        }
        if (this.hasEnabled) {
            output.writeBool(5, this.enabled);
        }
        if (this.hasTimestamp) {
            output.writeLong(6, this.timestamp);
        }
        output.writeList(100, WireSize.TYPE_MESSAGE, this.extras);
    }

    /**
     * Reads until readTag returns zero or less. Unhandled numbers go to input.skipField() rather than
     * ending the parse.
     */
    static CloudItem parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        CloudItemBuilder builder = newBuilder();
        while (true) {
            int tag = readTag(input);
            if (tag > 0) {
                if (!parseField(input, builder, tag)) {
                    input.skipField();
                }
            } else {
                return builder.build();
            }
        }
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    static boolean parseField(a.a.a.a.a.WireReader input, CloudItemBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.setLabel(input.readString(tag));
                return true;
            case 2:
                // Each occurrence of field 2 or 3 parses one nested message from readNested and
                // appends it, so a list grows by one per occurrence.
                builder.addTag(FileRecordMessage.parseFrom(input.readNested()));
                return true;
            case 3:
                builder.addReason(TimedName.parseFrom(input.readNested()));
                return true;
            case 4:
                builder.setSeverity(input.readInt(tag));
                return true;
            case 5:
                builder.setEnabled(input.readBool(tag));
                return true;
            case 6:
                builder.setTimestamp(input.readLong(tag));
                return true;
            case 100:
                builder.addExtra(Blob.parseFrom(input.readNested()));
                return true;
            // Any number other than 1 through 6 or 100 lands here, and parseFrom then skips it.
            default:
                return false;
        }
    }
}
