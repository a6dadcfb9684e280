/*
 * Holds two optional byte-string values, content as field 1 and signature as field 2, each with a
 * has-flag that alone decides whether the field is sized and written. computeSize and writeFields
 * check the same flags and field numbers, so the counted size matches the bytes written. parseFrom
 * fills a BlobBuilder from the tags it reads via parseField.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

/**
 * Message with two optional fields of type a.a.a.a.ByteString, content (1) and signature (2).
 */
public final class Blob extends a.a.a.a.Message {
    public final a.a.a.a.ByteString content;
    public final boolean hasContent;

    public final a.a.a.a.ByteString signature;
    public final boolean hasSignature;

    Blob(BlobBuilder builder) {
        this.content = builder.content;
        this.hasContent = builder.hasContent;
        this.signature = builder.signature;
        this.hasSignature = builder.hasSignature;
    }

    public static BlobBuilder newBuilder() {
        return new BlobBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasContent) {
            size += WireSize.bytesSize(1, this.content);
        }
        if (this.hasSignature) {
            size += WireSize.bytesSize(2, this.signature);
        }
        // Always adds zero, so with only signature set the total is just WireSize.bytesSize(2,
        // signature).
        size += computeUnknownSize();
        return size;
    }

    private int computeUnknownSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        if (this.hasContent) {
            writer.writeBytes(1, this.content);
        }
        if (this.hasSignature) {
            writer.writeBytes(2, this.signature);
        }
    }

    /**
     * Reads until readTag returns zero or less. Unknown field numbers go to reader.skipField().
     */
    static Blob parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        BlobBuilder builder = newBuilder();
        // a tag number of zero or less ends the message
        for (int tagNumber = readTag(reader); tagNumber > 0; tagNumber = readTag(reader)) {
            // For tags 2, 7, 1, 0: tag 2 sets signature, 7 is unknown so parseField returns false
            // and the field is skipped, 1 sets content, and 0 ends the loop.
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
     * Returns true only when the value went into the builder; a second tag 1 or 2 calls the setter
     * again, so the last value read wins.
     */
    static boolean parseField(a.a.a.a.a.WireReader reader, BlobBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // content
                builder.setContent(reader.readBytes(tag));
                return true;
            case 2: // signature
                builder.setSignature(reader.readBytes(tag));
                return true;
            default:
                break;
        }
        return false;
    }

}
