/*
 * Holds a single repeated integer field 1, tags, taken from the values Vector of an
 * IntListBuilder. computeSize and writeFields both pass TYPE_INT and field 1 for the same Vector.
 * parseFrom reads each tag 1 as an int into the builder until a tag of zero or less.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class TagList extends a.a.a.a.Message {
    public final Vector tags;

    TagList(IntListBuilder builder) {
        // Assigned by reference, so this is the builder's own values Vector.
        this.tags = builder.values;
    }

    public static IntListBuilder newBuilder() {
        return new IntListBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        size += WireSize.listSize(1, WireSize.TYPE_INT, this.tags);
        size += computeUnknownSize();
        return size;
    }

    private int computeUnknownSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        writer.writeList(1, WireSize.TYPE_INT, this.tags);
    }

    /**
     * Reads until readTag returns zero or less. Unknown field numbers go to reader.skipField().
     */
    static TagList parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        IntListBuilder builder = newBuilder();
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

    static boolean parseField(a.a.a.a.a.WireReader reader, IntListBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1// tags
            : {
                // Each tag 1 is read with readInt and handed to addValue; any other number returns
                // false and is skipped by parseFrom.
                builder.addValue(reader.readInt(tag));
                return true;
            }
            default:
                break;
        }
        return false;
    }

}
