/*
 * Holds a repeated field 1 of nested Blob messages and an optional long sequence as field 2.
 * computeSize adds the sequence size when it is set, plus the list size. writeFields emits the
 * list and then the sequence, and parseFrom fills a BlobListBuilder tag by tag until a tag of zero
 * or less.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class BlobList extends a.a.a.a.Message {
    /**
     * The builder's own Vector, assigned without copying, so calling addBlob after build() also
     * changes this list.
     */
    public final Vector blobs;

    public final long sequence;
    public final boolean hasSequence;

    BlobList(BlobListBuilder builder) {
        this.blobs = builder.blobs;
        this.sequence = builder.sequence;
        this.hasSequence = builder.hasSequence;
    }

    public static BlobListBuilder newBuilder() {
        return new BlobListBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasSequence) {
            size += WireSize.longSize(2, this.sequence);
        }
        size += computeBlobsSize();
        return size;
    }

    private int computeBlobsSize() {
        int size = 0;
        size += WireSize.listSize(1, WireSize.TYPE_MESSAGE, this.blobs);
        return size;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        // The list has no has-flag and is passed to writeList on every call, even when empty;
        // computeBlobsSize counts it the same way.
        writer.writeList(1, WireSize.TYPE_MESSAGE, this.blobs);
        if (this.hasSequence) {
            writer.writeLong(2, this.sequence);
        }
    }

    /**
     * Reads until readTag returns zero or less. Unknown field numbers go to reader.skipField().
     */
    static BlobList parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        BlobListBuilder builder = newBuilder();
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

    static boolean parseField(a.a.a.a.a.WireReader reader, BlobListBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // blobs
                // Each tag 1 appends one Blob, so blobs keep their input order; a repeated tag 2
                // replaces the earlier sequence.
                builder.addBlob(Blob.parseFrom(reader.readNested()));
                return true;
            case 2: // sequence
                builder.setSequence(reader.readLong(tag));
                return true;
            default:
                break;
        }
        return false;
    }

}
