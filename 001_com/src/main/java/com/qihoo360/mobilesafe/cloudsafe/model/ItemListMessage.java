/*
 * Holds two repeated lists, RecordMessage items under field 1 and Blob tags under field 2, plus an
 * optional boolean under field 3, and converts it to and from the wire stream. RecordMessage
 * requires its code, so parsing an item that lacks one makes this parse fail as well. computeSize
 * and writeFields pass the two lists without any check and include the boolean only when
 * hasEnabled is set.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.io.IOException;
import java.util.Vector;

public final class ItemListMessage extends a.a.a.a.Message {

    public final Vector items;

    public final Vector tags;

    /**
     * Reads false when unset; use hasEnabled to tell an explicit false from an absent field.
     */
    public final boolean enabled;

    public final boolean hasEnabled;

    ItemListMessage(ItemListMessageBuilder builder) {
        super();
        this.items = builder.items;
        this.tags = builder.tags;
        this.enabled = builder.enabled;
        this.hasEnabled = builder.hasEnabled;
    }

    /**
     * Compute the size of the extra fields.
     */

    private int extraSize() {
        // Both lists are passed to listSize even when empty, matching writeFields, which writes
        // them without a check.
        int size = 0;

        // field items
        size += a.a.a.a.WireSize.listSize(1, a.a.a.a.WireSize.TYPE_MESSAGE, items);

        // field tags
        size += a.a.a.a.WireSize.listSize(2, a.a.a.a.WireSize.TYPE_MESSAGE, tags);
        return size;
    }

    /**
     * Computes the number of bytes required to encode this message.
     */

    @Override
    public int computeSize() {
        int tagSize = 0;
        int size = 0;
        if (hasEnabled) {
            size += tagSize + a.a.a.a.WireSize.boolSize(3, enabled);
        }

        size += extraSize();
        return size;
    }

    /**
     * Read in message fields from the input and return it
     */

    static ItemListMessage parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        ItemListMessageBuilder builder = newBuilder();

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

    static boolean parseField(a.a.a.a.a.WireReader input, ItemListMessageBuilder builder, int tag)
            throws IOException {
        boolean ret = true;
        switch (tag) {
            case 1: {
                // Each tag-1 occurrence parses one nested RecordMessage and appends it. A
                // MissingFieldException from that nested build is not caught here and ends this
                // parse too.
                builder.addItem(RecordMessage.parseFrom(input.readNested()));
                break;
            }
            case 2: {
                builder.addTag(Blob.parseFrom(input.readNested()));
                break;
            }
            case 3: {
                builder.setEnabled(input.readBool(tag));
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
        // Output goes items, then tags, then enabled, following ascending field numbers.
        _output.writeList(1, a.a.a.a.WireSize.TYPE_MESSAGE, items);

        _output.writeList(2, a.a.a.a.WireSize.TYPE_MESSAGE, tags);

        if (hasEnabled) {
            _output.writeBool(3, enabled);
        }
    }

    //--------------------------------Builder-------------------------------------------

    /**
     * Construct the message builder.
     */

    public static ItemListMessageBuilder newBuilder() {
        return new ItemListMessageBuilder();
    }

}
