/*
 * Carries an optional byte string under field 1 and an optional int under field 2, and converts it
 * to and from the wire stream. parseFrom loops over tags, hands each to parseField and skips tags
 * it does not know. computeSize and writeFields consider a field only when its has-flag is set, so
 * a message with neither field set contributes nothing from either field.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.io.IOException;

public final class DataCountMessage extends a.a.a.a.Message {

    public final a.a.a.a.ByteString data;

    public final boolean hasData;

    public final int count;

    public final boolean hasCount;

    DataCountMessage(DataCountMessageBuilder builder) {
        super();
        this.data = builder.data;
        this.hasData = builder.hasData;
        this.count = builder.count;
        this.hasCount = builder.hasCount;
    }

    /**
     * Compute the size of the extra fields.
     */

    private int extraSize() {
        // Returns 0 because this message has no nested or repeated fields; computeSize still adds
        // it so its steps match the other messages.
        return 0;
    }

    /**
     * Computes the number of bytes required to encode this message.
     */

    @Override
    public int computeSize() {
        int tagSize = 0;
        int size = 0;
        // Example: with only count set, the size is just intSize for field 2, and data is never
        // touched even if it is null.
        if (hasData) {
            size += tagSize + a.a.a.a.WireSize.bytesSize(1, data);
        }
        if (hasCount) {
            size += tagSize + a.a.a.a.WireSize.intSize(2, count);
        }

        size += extraSize();
        return size;
    }

    /**
     * Read in message fields from the input and return it
     */

    static DataCountMessage parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        DataCountMessageBuilder builder = newBuilder();

        // Reads until readTag returns zero or less. A repeated tag 1 or 2 keeps the last value
        // read, and any other tag is skipped.
        while (true) {
            int tag = readTag(input);
            if (tag <= 0) {
                break;
            } // found end mark
            if (!parseField(input, builder, tag)) {
                input.skipField();
            } // skip unknown field
        }
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    static boolean parseField(a.a.a.a.a.WireReader input, DataCountMessageBuilder builder, int tag)
            throws IOException {
        boolean ret = true;
        switch (tag) {
            case 1: {
                builder.setData(input.readBytes(tag));
                break;
            }
            case 2: {
                builder.setCount(input.readInt(tag));
                break;
            }

            default:
                ret = false; // unknown field
                break;
        }
        return ret;
    }

    /**
     * Write fields of the message to the stream.
     */

    @Override
    public void writeFields(a.a.a.a.c.WireWriter _output) throws IOException {
        // Writes data before count, in field order, under the same flags computeSize checks.
        if (hasData) {
            _output.writeBytes(1, data);
        }
        if (hasCount) {
            _output.writeInt(2, count);
        }
    }

    //--------------------------------Builder-------------------------------------------

    /**
     * Construct the message builder.
     */

    public static DataCountMessageBuilder newBuilder() {
        return new DataCountMessageBuilder();
    }

}
