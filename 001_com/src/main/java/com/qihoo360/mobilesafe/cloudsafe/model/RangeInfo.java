/*
 * Holds two optional ints, rangeStart as field 1 and rangeEnd as field 2, each guarded by a
 * has-flag. computeSize and writeFields test the same flags with the same numbers, so the counted
 * size matches what is written. parseFrom rebuilds the pair from tags via parseField.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class RangeInfo extends a.a.a.a.Message {
    public final int rangeStart;
    /**
     * Tells a start of zero that was set apart from one that was never set, since rangeStart is 0
     * in both cases.
     */
    public final boolean hasRangeStart;

    public final int rangeEnd;
    public final boolean hasRangeEnd;

    RangeInfo(RangeInfoBuilder builder) {
        this.rangeStart = builder.rangeStart;
        this.hasRangeStart = builder.hasRangeStart;
        this.rangeEnd = builder.rangeEnd;
        this.hasRangeEnd = builder.hasRangeEnd;
    }

    public static RangeInfoBuilder newBuilder() {
        return new RangeInfoBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasRangeStart) {
            size += WireSize.intSize(1, this.rangeStart);
        }
        if (this.hasRangeEnd) {
            size += WireSize.intSize(2, this.rangeEnd);
        }
        // Adds zero; with neither value set, the whole message sizes to 0 and writeFields emits
        // nothing.
        size += computeUnknownSize();
        return size;
    }

    private int computeUnknownSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        if (this.hasRangeStart) {
            writer.writeInt(1, this.rangeStart);
        }
        if (this.hasRangeEnd) {
            writer.writeInt(2, this.rangeEnd);
        }
    }

    /**
     * Reads until readTag returns zero or less. Unknown field numbers go to reader.skipField().
     */
    static RangeInfo parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        RangeInfoBuilder builder = newBuilder();
        // a tag number of zero or less ends the message
        for (int tagNumber = readTag(reader); tagNumber > 0; tagNumber = readTag(reader)) {
            if (!parseField(reader, builder, tagNumber)) {
                reader.skipField();
            }
        }
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
        return reader.readTag();
    }

    /**
     * The two ends are read independently and nothing compares them, so input with only tag 2
     * gives rangeEnd set, rangeStart 0 and hasRangeStart false.
     */
    static boolean parseField(a.a.a.a.a.WireReader reader, RangeInfoBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // rangeStart
                builder.setRangeStart(reader.readInt(tag));
                return true;
            case 2: // rangeEnd
                builder.setRangeEnd(reader.readInt(tag));
                return true;
            default:
                break;
        }
        return false;
    }

}
