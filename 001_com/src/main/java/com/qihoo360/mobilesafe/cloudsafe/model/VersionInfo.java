/*
 * Small immutable record with a string (tag 1) and two ints (tags 2 and 3), each paired with a
 * has-flag. parseFrom fills an EntryBuilder via parseField until it reads a tag of zero or less.
 * The constructor then takes the builder's name, count and size values, with size landing in the
 * flags field. computeSize and writeFields both include only flagged fields, in tag order 1, 2, 3.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class VersionInfo extends a.a.a.a.Message {
    public final int flags;
    public final boolean hasFlags;

    public final int count;
    public final boolean hasCount;

    public final String name;
    public final boolean hasName;

    VersionInfo(EntryBuilder builder) {
        this.name = builder.name;
        this.hasName = builder.nameSet;
        this.count = builder.count;
        this.hasCount = builder.countSet;
        // The builder stores tag 3 as size, and this class exposes it as flags; both names hold
        // the same value.
        this.flags = builder.size;
        this.hasFlags = builder.sizeSet;
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    /**
     * Stops on a tag of zero or less. Other tags go to input.skipField().
     */
    static VersionInfo parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        EntryBuilder builder = newBuilder();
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
     * Returns false for tags other than 1 to 3 so parseFrom skips them. Tag 1 is read as a string
     * and tags 2 and 3 as ints.
     */
    static boolean parseField(a.a.a.a.a.WireReader input, EntryBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.setName(input.readString(tag));
                break;
            case 2:
                builder.setCount(input.readInt(tag));
                break;
            case 3:
                builder.setSize(input.readInt(tag));
                break;
            default:
                return false;
        }
        return true;
    }

    public static EntryBuilder newBuilder() {
        return new EntryBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasName) {
            // Example: with only count set, size is intSize(2, count) + 0. Assignment instead of
            // += holds only because this is the first term.
            size = 0 + WireSize.stringSize(1, this.name);
        }
        if (this.hasCount) {
            size += WireSize.intSize(2, this.count);
        }
        if (this.hasFlags) {
            size += WireSize.intSize(3, this.flags);
        }
        return size + computeBaseSize();
    }

    private int computeBaseSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        if (this.hasName) {
            output.writeString(1, this.name);
        }
        if (this.hasCount) {
            output.writeInt(2, this.count);
        }
        if (this.hasFlags) {
            output.writeInt(3, this.flags);
        }
    }
}
