/*
 * Immutable threat record with four optional ints (tags 1 to 4), a nested ValueMessage (tag 6), an
 * optional bool (tag 7) and a repeated list of Blob evidence (tag 10). parseFrom gathers values in
 * a ThreatInfoBuilder through parseField and recurses into the ValueMessage and Blob parsers for
 * nested tags. computeSize sums the scalar fields and calls computeInfoSize for the nested and
 * list fields. writeFields emits the same fields in ascending tag order, so a parent that writes
 * this size as a length header gets a value matching the written bytes.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ThreatInfo extends a.a.a.a.Message {
    public final int kind;
    public final boolean hasKind;
    /**
     * Shared with the builder by reference; it starts as an empty Vector.
     */
    public final Vector evidence;
    /**
     * Read only when hasInfo is true. When unset it stays null, and computeInfoSize and
     * writeFields skip it, so neither calls computeSize on it.
     */
    public final ValueMessage info;
    public final boolean hasInfo;
    public final int level;
    public final boolean hasLevel;
    public final int category;
    public final boolean hasCategory;
    public final int count;
    public final boolean hasCount;
    public final boolean active;
    public final boolean hasActive;

    ThreatInfo(ThreatInfoBuilder builder) {
        this.kind = builder.kind;
        this.hasKind = builder.hasKind;
        this.level = builder.level;
        this.hasLevel = builder.hasLevel;
        this.category = builder.category;
        this.hasCategory = builder.hasCategory;
        this.count = builder.count;
        this.hasCount = builder.hasCount;
        this.info = builder.info;
        this.hasInfo = builder.hasInfo;
        this.active = builder.active;
        this.hasActive = builder.hasActive;
        this.evidence = builder.evidence;
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    /**
     * A tag of zero or less ends the loop and builds the result. Tags that parseField does not
     * handle, such as 5, 8 or 9, are passed to input.skipField().
     */
    static ThreatInfo parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        ThreatInfoBuilder builder = newBuilder();
        while (true) {
            int tag = readTag(input);
            if (tag <= 0) {
                return builder.build();
            }
            if (!parseField(input, builder, tag)) {
                input.skipField();
            }
        }
    }

    /**
     * Returns true for tags 1 to 4, 6, 7 and 10. Tag 10 appends each nested Blob while the rest
     * overwrite, so a repeated scalar keeps its last value.
     */
    static boolean parseField(a.a.a.a.a.WireReader input, ThreatInfoBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.setKind(input.readInt(tag));
                break;
            case 2:
                builder.setLevel(input.readInt(tag));
                break;
            case 3:
                builder.setCategory(input.readInt(tag));
                break;
            case 4:
                builder.setCount(input.readInt(tag));
                break;
            case 6:
                builder.setInfo(ValueMessage.parseFrom(input.readNested()));
                break;
            case 7:
                builder.setActive(input.readBool(tag));
                break;
            case 10:
                builder.addEvidence(Blob.parseFrom(input.readNested()));
                break;
            default:
                return false;
        }
        return true;
    }

    public static ThreatInfoBuilder newBuilder() {
        return new ThreatInfoBuilder();
    }

    @Override
    public int computeSize() {
        // Example: with kind and active set and no info, size is intSize(1, kind) + boolSize(7,
        // active) + listSize of the empty evidence Vector.
        int size = 0;
        if (this.hasKind) {
            size = 0 + WireSize.intSize(1, this.kind);
        }
        if (this.hasLevel) {
            size += WireSize.intSize(2, this.level);
        }
        if (this.hasCategory) {
            size += WireSize.intSize(3, this.category);
        }
        if (this.hasCount) {
            size += WireSize.intSize(4, this.count);
        }
        if (this.hasActive) {
            size += WireSize.boolSize(7, this.active);
        }
        return size + computeInfoSize();
    }

    private int computeInfoSize() {
        int size = 0;
        if (this.hasInfo) {
            size = 0 + WireSize.lengthDelimitedSize(6, this.info.computeSize());
        }
        return size + WireSize.listSize(10, WireSize.TYPE_MESSAGE, this.evidence);
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        if (this.hasKind) {
            output.writeInt(1, this.kind);
        }
        if (this.hasLevel) {
            output.writeInt(2, this.level);
        }
        if (this.hasCategory) {
            output.writeInt(3, this.category);
        }
        if (this.hasCount) {
            output.writeInt(4, this.count);
        }
        // The header must carry info.computeSize() before info's own fields are written, matching
        // the lengthDelimitedSize term in computeInfoSize.
        if (this.hasInfo) {
            output.writeMessageHeader(6, this.info.computeSize());
            this.info.writeFields(output);
        }
        if (this.hasActive) {
            output.writeBool(7, this.active);
        }
        output.writeList(10, WireSize.TYPE_MESSAGE, this.evidence);
    }
}
