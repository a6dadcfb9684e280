/*
 * Holds a required int resultCode as field 1, an optional nested ThreatInfo detail as field 2 and
 * a repeated Blob list as field 10, all filled from a ScanReportBuilder. Construction fails unless
 * the builder's version was set, so every instance carries a result code. computeSize and
 * writeFields include that code without a flag check.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ScanResult2 extends a.a.a.a.Message {
    /**
     * Required field.
     */
    public final int resultCode;

    public final ThreatInfo detail;
    public final boolean hasDetail;

    public final Vector blobs;

    /**
     * builder.version becomes resultCode, builder.header becomes the detail, and builder.evidence
     * becomes the blobs Vector, which is shared with the builder rather than copied.
     */
    ScanResult2(ScanReportBuilder builder) {
        if (!builder.hasVersion) {
            throw new a.a.a.a.MissingFieldException("Not all required fields were included (false = not included in message),  id:"
                    + builder.hasVersion);
        }
        this.resultCode = builder.version;
        this.detail = builder.header;
        this.hasDetail = builder.hasHeader;
        this.blobs = builder.evidence;
    }

    public static ScanReportBuilder newBuilder() {
        return new ScanReportBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        size += WireSize.intSize(1, this.resultCode);
        size += computeMessageFieldsSize();
        return size;
    }

    private int computeMessageFieldsSize() {
        int size = 0;
        if (this.hasDetail) {
            size += WireSize.lengthDelimitedSize(2, this.detail.computeSize());
        }
        // With detail unset and no blobs, the total is intSize(1, resultCode) plus listSize of the
        // empty Vector.
        size += WireSize.listSize(10, WireSize.TYPE_MESSAGE, this.blobs);
        return size;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        writer.writeInt(1, this.resultCode);
        if (this.hasDetail) {
            // The detail's length comes from its own computeSize and precedes its fields, so
            // ThreatInfo's computeSize and writeFields must agree.
            writer.writeMessageHeader(2, this.detail.computeSize());
            this.detail.writeFields(writer);
        }
        writer.writeList(10, WireSize.TYPE_MESSAGE, this.blobs);
    }

    static ScanResult2 parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        ScanReportBuilder builder = newBuilder();
        // a tag number of zero or less ends the message
        for (int tagNumber = readTag(reader); tagNumber > 0; tagNumber = readTag(reader)) {
            if (!parseField(reader, builder, tagNumber)) {
                reader.skipField();
            }
        }
        // If the input never carried tag 1, the loop ends normally and this build() throws
        // MissingFieldException.
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
        return reader.readTag();
    }

    /**
     * Tag 1 goes to setVersion, tag 2 to setHeader and tag 10 to addEvidence, the builder names
     * behind resultCode, detail and blobs.
     */
    static boolean parseField(a.a.a.a.a.WireReader reader, ScanReportBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // result
                builder.setVersion(reader.readInt(tag));
                return true;
            case 2: // detail
                builder.setHeader(ThreatInfo.parseFrom(reader.readNested()));
                return true;
            case 10: // blobs
                builder.addEvidence(Blob.parseFrom(reader.readNested()));
                return true;
            default:
                break;
        }
        return false;
    }

}
