/*
 * Represents one scan result as an immutable message with two repeated nested lists, RangeInfo
 * items and EntryMessage2 details, five optional scalars from level to timestamp, and a repeated
 * list of Blob extras under field number 100. A ScanResultBuilder holds values while callers or
 * parseFrom fill it, and build() copies them into the final fields. parseFrom accepts fields in
 * any order, while writeFields emits them in ascending field-number order; computeSize sums the
 * same fields under the same conditions so its result matches what writeFields produces.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ScanResult3 extends a.a.a.a.Message {
    /**
     * The three Vectors come straight from the builder and are not copied.
     */
    public final Vector details;
    public final Vector extras;
    public final boolean hasFlags;
    public final boolean hasLevel;
    public final boolean hasRank;
    public final boolean hasScore;
    public final boolean hasTimestamp;
    public final int flags;
    public final int level;
    public final int rank;
    public final int score;
    public final long timestamp;
    public final Vector items;

    public static ScanResultBuilder newBuilder() {
        return new ScanResultBuilder();
    }

    ScanResult3(ScanResultBuilder builder) {
        this.items = builder.items;
        this.details = builder.details;
        this.level = builder.level;
        this.hasLevel = builder.hasLevel;
        this.score = builder.score;
        this.hasScore = builder.hasScore;
        this.flags = builder.flags;
        this.hasFlags = builder.hasFlags;
        this.rank = builder.rank;
        this.hasRank = builder.hasRank;
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;
        this.extras = builder.extras;
    }

    @Override // a.a.a.a.Message
    public int computeSize() {
        int size = 0;
        if (this.hasLevel) {
            // Example: with level and timestamp set, the size is intSize(3, level) plus
            // longSize(7, timestamp) plus the sizes of the items, details and extras lists.
            size = 0 + WireSize.intSize(3, this.level);
        }
        if (this.hasScore) {
            size += WireSize.intSize(4, this.score);
        }
        if (this.hasFlags) {
            size += WireSize.intSize(5, this.flags);
        }
        if (this.hasRank) {
            size += WireSize.intSize(6, this.rank);
        }
        if (this.hasTimestamp) {
            size += WireSize.longSize(7, this.timestamp);
        }
        return size + computeDataSize();
    }

    private int computeDataSize() {
        // Sizes the repeated fields 1, 2 and 100, which are counted whether empty or not since
        // they have no has-flags.
        return WireSize.listSize(1, WireSize.TYPE_MESSAGE, this.items) + 0 + WireSize.listSize(2, WireSize.TYPE_MESSAGE, this.details) + WireSize.listSize(100, WireSize.TYPE_MESSAGE, this.extras);
    }

    @Override // a.a.a.a.Message
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        // Items and details come first because they hold the lowest field numbers.
        output.writeList(1, WireSize.TYPE_MESSAGE, this.items);
        output.writeList(2, WireSize.TYPE_MESSAGE, this.details);
        if (this.hasLevel) {
            output.writeInt(3, this.level);
        }
        if (this.hasScore) {
            output.writeInt(4, this.score);
        }
        if (this.hasFlags) {
            output.writeInt(5, this.flags);
        }
        if (this.hasRank) {
            output.writeInt(6, this.rank);
        }
        if (this.hasTimestamp) {
            output.writeLong(7, this.timestamp);
        }
        output.writeList(100, WireSize.TYPE_MESSAGE, this.extras);
    }

    /**
     * Reads fields until readTag returns zero or less, then builds. A tag this class does not
     * handle goes to input.skipField() instead of stopping the parse.
     */
    static ScanResult3 parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        ScanResultBuilder builder = newBuilder();
        while (true) {
            int tag = readTag(input);
            if (tag > 0) {
                // A false return means the number is outside 1 through 7 and 100, so the value is
                // skipped rather than stored.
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

    static boolean parseField(a.a.a.a.a.WireReader input, ScanResultBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                // Each occurrence of field 1 or 2 is read as a nested message and appended; a
                // repeated scalar number overwrites the earlier value instead.
                builder.addItem(RangeInfo.parseFrom(input.readNested()));
                return true;
            case 2:
                builder.addDetail(EntryMessage2.parseFrom(input.readNested()));
                return true;
            case 3:
                builder.setLevel(input.readInt(tag));
                return true;
            case 4:
                builder.setScore(input.readInt(tag));
                return true;
            case 5:
                builder.setFlags(input.readInt(tag));
                return true;
            case 6:
                builder.setRank(input.readInt(tag));
                return true;
            case 7:
                builder.setTimestamp(input.readLong(tag));
                return true;
            case 100:
                builder.addExtra(Blob.parseFrom(input.readNested()));
                return true;
            default:
                return false;
        }
    }
}
