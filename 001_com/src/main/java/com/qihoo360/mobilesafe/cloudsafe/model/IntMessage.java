package com.qihoo360.mobilesafe.cloudsafe.model;

import java.io.IOException;

/**
 * Message holding one optional int in field 1. The presence flag keeps an unset value apart from a
 * value set to zero.
 */
public final class IntMessage extends a.a.a.a.Message {

    public final int value;

    public final boolean hasValue;

    IntMessage(IntMessageBuilder builder) {
        super();
        this.value = builder.value;
        this.hasValue = builder.hasValue;
    }

    /**
     * Compute the size of the extra fields.
     */

    private int extraSize() {
        return 0;
    }

    /**
     * Computes the number of bytes required to encode this message.
     */

    @Override
    public int computeSize() {
        int tagSize = 0;
        int size = 0;
        // An unset field adds nothing, so a message with no value has size 0.
        if (hasValue) {
            size += tagSize + a.a.a.a.WireSize.intSize(1, value);
        }

        size += extraSize();
        return size;
    }

    /**
     * Read in message fields from the input and return it
     */

    static IntMessage parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        IntMessageBuilder builder = newBuilder();

        // Reads tags until one is zero or negative, which marks the end of input.
        while (true) {
            int tag = readTag(input);
            if (tag <= 0) {
                break;
            } // found end mark
            // Unknown tags are skipped, not treated as errors, so input with newer fields still
            // parses.
            if (!parseField(input, builder, tag)) {
                input.skipField();
            } // skip unknown field
        }
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    static boolean parseField(a.a.a.a.a.WireReader input, IntMessageBuilder builder, int tag)
            throws IOException {
        boolean ret = true;
        switch (tag) {
            case 1: {
                builder.setValue(input.readInt(tag));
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
        // Must write the same fields that computeSize counted, or the length prefix written by an
        // enclosing message will not match.
        if (hasValue) {
            _output.writeInt(1, value);
        }
    }

    //--------------------------------Builder-------------------------------------------

    /**
     * Construct the message builder.
     */

    public static IntMessageBuilder newBuilder() {
        return new IntMessageBuilder();
    }

}
