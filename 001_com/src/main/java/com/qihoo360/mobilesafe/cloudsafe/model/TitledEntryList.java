/*
 * Holds a repeated list of EntryMessage values under field 1, a repeated list of Blob tags under
 * field 2 and an optional string title under field 3. Parsing an entry descends through
 * EntryMessage and possibly CompositeMessage, and a missing code in any nested entry raises
 * MissingFieldException out of this parseFrom. computeSize and writeFields include both lists
 * without a flag and the title only when hasTitle is set.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.io.IOException;
import java.util.Vector;

public final class TitledEntryList extends a.a.a.a.Message {

    public final Vector entries;

    public final Vector tags;

    /**
     * Null unless setTitle ran; hasTitle guards every use of it here.
     */
    public final String title;

    public final boolean hasTitle;

    TitledEntryList(TitledEntryListBuilder builder) {
        super();
        this.entries = builder.entries;
        this.tags = builder.tags;
        this.title = builder.title;
        this.hasTitle = builder.hasTitle;
    }

    /**
     * Compute the size of the extra fields.
     */

    private int extraSize() {
        // Both lists go to listSize regardless of length, matching writeFields. Example: two
        // entries and no title give listSize for field 1 over two messages plus listSize for an
        // empty field 2.
        int size = 0;

        // field entries
        size += a.a.a.a.WireSize.listSize(1, a.a.a.a.WireSize.TYPE_MESSAGE, entries);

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
        if (hasTitle) {
            size += tagSize + a.a.a.a.WireSize.stringSize(3, title);
        }

        size += extraSize();
        return size;
    }

    /**
     * Read in message fields from the input and return it
     */

    static TitledEntryList parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        TitledEntryListBuilder builder = newBuilder();

        while (true) {
            int tag = readTag(input);
            // A zero or negative tag ends reading, and the fields gathered so far are built.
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

    static boolean parseField(a.a.a.a.a.WireReader input, TitledEntryListBuilder builder, int tag)
            throws IOException {
        boolean ret = true;
        switch (tag) {
            case 1: {
                // Each occurrence parses one full EntryMessage subtree and appends it, so entries
                // keep stream order.
                builder.addEntry(EntryMessage.parseFrom(input.readNested()));
                break;
            }
            case 2: {
                builder.addTag(Blob.parseFrom(input.readNested()));
                break;
            }
            case 3: {
                builder.setTitle(input.readString(tag));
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
        // Lists are written before the title, in ascending field order.
        _output.writeList(1, a.a.a.a.WireSize.TYPE_MESSAGE, entries);

        _output.writeList(2, a.a.a.a.WireSize.TYPE_MESSAGE, tags);

        if (hasTitle) {
            _output.writeString(3, title);
        }
    }

    //--------------------------------Builder-------------------------------------------

    /**
     * Construct the message builder.
     */

    public static TitledEntryListBuilder newBuilder() {
        return new TitledEntryListBuilder();
    }

}
