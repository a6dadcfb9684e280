/*
 * Holds an optional int count as field 1 and an optional long timestamp as field 2, each guarded
 * by a has-flag copied from ScanCounterBuilder. computeSize and writeFields test the same flags
 * with the same field numbers, so the counted size matches the bytes written. parseFrom reads the
 * fields back tag by tag.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class ScanCounter extends a.a.a.a.Message {
    public final int count;
    public final boolean hasCount;

    public final long timestamp;
    public final boolean hasTimestamp;

    ScanCounter(ScanCounterBuilder builder) {
        this.count = builder.count;
        this.hasCount = builder.hasCount;
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;
    }

    public static ScanCounterBuilder newBuilder() {
        return new ScanCounterBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasCount) {
            size += WireSize.intSize(1, this.count);
        }
        if (this.hasTimestamp) {
            size += WireSize.longSize(2, this.timestamp);
        }
        // Adds zero; with only count set, the total is WireSize.intSize(1, count).
        size += computeUnknownSize();
        return size;
    }

    private int computeUnknownSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        // Fields go out in number order, count before timestamp; each is skipped entirely when its
        // flag is false.
        if (this.hasCount) {
            writer.writeInt(1, this.count);
        }
        if (this.hasTimestamp) {
            writer.writeLong(2, this.timestamp);
        }
    }

    /**
     * Reads fields until readTag returns zero or less. A field number that parseField does not
     * recognise is handed to reader.skipField() instead of being stored.
     */
    static ScanCounter parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        ScanCounterBuilder builder = newBuilder();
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
     * Tag 1 is read with readInt and tag 2 with readLong. On a repeated tag the later value
     * replaces the earlier one, and any other number returns false.
     */
    static boolean parseField(a.a.a.a.a.WireReader reader, ScanCounterBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // count
                builder.setCount(reader.readInt(tag));
                return true;
            case 2: // timestamp
                builder.setTimestamp(reader.readLong(tag));
                return true;
            default:
                break;
        }
        return false;
    }

}
