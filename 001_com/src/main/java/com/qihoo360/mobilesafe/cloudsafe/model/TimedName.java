/*
 * Holds an optional long timestamp as field 1 and an optional string name as field 2, each guarded
 * by a has-flag copied from TimedNameBuilder. computeSize and writeFields test the same flags with
 * the same numbers, so the counted size matches the bytes written. parseFrom rebuilds the pair tag
 * by tag via parseField.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class TimedName extends a.a.a.a.Message {
    public final long timestamp;
    public final boolean hasTimestamp;

    public final String name;
    public final boolean hasName;

    TimedName(TimedNameBuilder builder) {
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;
        this.name = builder.name;
        this.hasName = builder.hasName;
    }

    public static TimedNameBuilder newBuilder() {
        return new TimedNameBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasTimestamp) {
            size += WireSize.longSize(1, this.timestamp);
        }
        if (this.hasName) {
            size += WireSize.stringSize(2, this.name);
        }
        // Adds zero; with only name set, the total is WireSize.stringSize(2, name).
        size += computeUnknownSize();
        return size;
    }

    private int computeUnknownSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        // The timestamp goes out before the name, in field number order; an unset field writes
        // nothing at all.
        if (this.hasTimestamp) {
            writer.writeLong(1, this.timestamp);
        }
        if (this.hasName) {
            writer.writeString(2, this.name);
        }
    }

    /**
     * Reads until readTag returns zero or less. Unknown field numbers go to reader.skipField().
     */
    static TimedName parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        TimedNameBuilder builder = newBuilder();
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
     * Tag 1 is read with readLong and tag 2 with readString. A repeated tag replaces the earlier
     * value, and other numbers return false.
     */
    static boolean parseField(a.a.a.a.a.WireReader reader, TimedNameBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // timestamp
                builder.setTimestamp(reader.readLong(tag));
                return true;
            case 2: // name
                builder.setName(reader.readString(tag));
                return true;
            default:
                break;
        }
        return false;
    }

}
