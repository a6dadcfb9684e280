/*
 * Wraps a required int code, an optional nested CompositeMessage and a repeated list of Blob
 * values, and moves them to and from the wire stream. The constructor refuses a builder whose code
 * was never set, so every instance, whether parsed or built, has a code. For that reason
 * computeSize and writeFields include field 1 without a flag check. Parsing descends into
 * CompositeMessage for field 2, so a whole nested tree is read in one call.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.io.IOException;
import java.util.Vector;

public final class EntryMessage extends a.a.a.a.Message {

    public final int code;

    public final CompositeMessage payload;

    public final boolean hasPayload;

    public final Vector entries;

    EntryMessage(EntryMessageBuilder builder) {
        super();

        // Throws MissingFieldException when setCode was never called. For parsed input, this means
        // a stream lacking tag 1 fails at the end of parseFrom, with a message text ending in "
        // id:false".
        if (!builder.hasCode)
            throw new a.a.a.a.MissingFieldException(
                    "Not all required fields were included (false = not included in message), "
                            + " id:" + builder.hasCode);

        this.code = builder.code;
        this.payload = builder.payload;
        this.hasPayload = builder.hasPayload;
        // The entries Vector is the builder's own object, so later addEntry calls on that builder
        // change this list.
        this.entries = builder.entries;
    }

    /**
     * Compute the size of the extra fields.
     */

    private int extraSize() {
        int size = 0;
        // The payload's computeSize walks its whole subtree, and writeFields calls it again. Both
        // results must agree for the length header to be right.
        if (hasPayload) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(2, payload.computeSize());
        }

        // field entries
        size += a.a.a.a.WireSize.listSize(10, a.a.a.a.WireSize.TYPE_MESSAGE, entries);
        return size;
    }

    /**
     * Computes the number of bytes required to encode this message.
     */

    @Override
    public int computeSize() {
        int tagSize = 0;
        int size = 0;
        // Counted without a flag because the constructor guarantees that code was set.
        size += tagSize + a.a.a.a.WireSize.intSize(1, code);

        size += extraSize();
        return size;
    }

    /**
     * Read in message fields from the input and return it
     */

    static EntryMessage parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        EntryMessageBuilder builder = newBuilder();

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

    static boolean parseField(a.a.a.a.a.WireReader input, EntryMessageBuilder builder, int tag)
            throws IOException {
        boolean ret = true;
        switch (tag) {
            case 1: {
                builder.setCode(input.readInt(tag));
                break;
            }
            case 2: {
                builder.setPayload(CompositeMessage.parseFrom(input.readNested()));
                break;
            }

            // Field 10 may appear any number of times. Each occurrence appends one Blob, so
            // entries keep stream order.
            case 10: {
                builder.addEntry(Blob.parseFrom(input.readNested()));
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
        _output.writeInt(1, code);

        if (hasPayload) {
            _output.writeMessageHeader(2, payload.computeSize());
            payload.writeFields(_output);
        }

        _output.writeList(10, a.a.a.a.WireSize.TYPE_MESSAGE, entries);
    }

    //--------------------------------Builder-------------------------------------------

    /**
     * Construct the message builder.
     */

    public static EntryMessageBuilder newBuilder() {
        return new EntryMessageBuilder();
    }

}
