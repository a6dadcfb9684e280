/*
 * Immutable result record read from a tagged stream and written back with the same numbering. It
 * holds single int, bool, string and byte-string fields, a nested CertInfo and CountMessage, a
 * list of CertInfo extras (tag 4) and a list of Blob evidence (tag 20). parseFrom drives
 * parseField over a DetectionResultBuilder and recurses into the CertInfo, CountMessage and Blob
 * parsers for nested tags. computeSize adds the scalar fields and passes nested and list fields to
 * computeOptionalSize. writeFields writes tags 1 to 9 and then 20, sizing each nested message
 * before writing it, so the two paths must stay in step.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class DetectionResult extends a.a.a.a.Message {
    public final int errorCode;
    public final boolean hasErrorCode;
    /**
     * Starts as the builder's empty Vector and is the same object, not a copy.
     */
    public final Vector evidence;
    public final boolean verified;
    public final boolean hasVerified;
    public final CertInfo signatureInfo;
    public final boolean hasSignatureInfo;
    public final Vector extras;
    public final CountMessage details;
    public final boolean hasDetails;
    public final int score;
    public final boolean hasScore;
    public final String name;
    public final boolean hasName;
    public final a.a.a.a.ByteString tags;
    public final boolean hasTags;
    public final boolean flagged;
    public final boolean hasFlagged;

    DetectionResult(DetectionResultBuilder builder) {
        // The builder stores field 1 as priority, and this class exposes it as errorCode; both
        // names hold the same tag-1 value.
        this.errorCode = builder.priority;
        this.hasErrorCode = builder.hasPriority;
        this.verified = builder.verified;
        this.hasVerified = builder.hasVerified;
        this.signatureInfo = builder.signatureInfo;
        this.hasSignatureInfo = builder.hasSignatureInfo;
        this.extras = builder.extras;
        this.details = builder.details;
        this.hasDetails = builder.hasDetails;
        this.score = builder.score;
        this.hasScore = builder.hasScore;
        this.name = builder.name;
        this.hasName = builder.hasName;
        this.tags = builder.tags;
        this.hasTags = builder.hasTags;
        this.flagged = builder.flagged;
        this.hasFlagged = builder.hasFlagged;
        // evidence and extras are the builder's own Vector objects, so an addEvidence or addExtra
        // call on the builder after build() also shows up in this result.
        this.evidence = builder.evidence;
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    /**
     * Reads fields until the tag is zero or negative, then builds from what was collected. Tags
     * not handled by parseField go to input.skipField() and are not stored.
     */
    static DetectionResult parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        DetectionResultBuilder builder = newBuilder();
        while (true) {
            int tag = readTag(input);
            if (tag <= 0) {
                return builder.build();
            }
            if (!parseField(input, builder, tag)) {
                input.skipField();
            }
        }
    }

    /**
     * Returns false for any tag not listed, so the caller can handle it. Fields 3, 4, 5 and 20 are
     * nested messages parsed from input.readNested(). A repeated tag replaces a single field but appends to
     * a list.
     */
    static boolean parseField(a.a.a.a.a.WireReader input, DetectionResultBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.setPriority(input.readInt(tag));
                break;
            case 2:
                builder.setVerified(input.readBool(tag));
                break;
            case 3:
                builder.setSignatureInfo(CertInfo.parseFrom(input.readNested()));
                break;
            case 4:
                builder.addExtra(CertInfo.parseFrom(input.readNested()));
                break;
            case 5:
                builder.setDetails(CountMessage.parseFrom(input.readNested()));
                break;
            case 6:
                builder.setScore(input.readInt(tag));
                break;
            case 7:
                builder.setName(input.readString(tag));
                break;
            case 8:
                builder.setTags(input.readBytes(tag));
                break;
            case 9:
                builder.setFlagged(input.readBool(tag));
                break;
            case 20:
                builder.addEvidence(Blob.parseFrom(input.readNested()));
                break;
            default:
                return false;
        }
        return true;
    }

    public static DetectionResultBuilder newBuilder() {
        return new DetectionResultBuilder();
    }

    @Override
    public int computeSize() {
        // Covers only the scalar fields 1, 2 and 6 to 9. The nested and repeated fields 3, 4, 5
        // and 20 are added by computeOptionalSize.
        int size = 0;
        if (this.hasErrorCode) {
            size = 0 + WireSize.intSize(1, this.errorCode);
        }
        if (this.hasVerified) {
            size += WireSize.boolSize(2, this.verified);
        }
        if (this.hasScore) {
            size += WireSize.intSize(6, this.score);
        }
        if (this.hasName) {
            size += WireSize.stringSize(7, this.name);
        }
        if (this.hasTags) {
            size += WireSize.bytesSize(8, this.tags);
        }
        if (this.hasFlagged) {
            size += WireSize.boolSize(9, this.flagged);
        }
        return size + computeOptionalSize();
    }

    private int computeOptionalSize() {
        int size = 0;
        if (this.hasSignatureInfo) {
            // A nested message counts as its own computeSize wrapped by lengthDelimitedSize for
            // its tag. That is the same length writeMessageHeader later writes.
            size = 0 + WireSize.lengthDelimitedSize(3, this.signatureInfo.computeSize());
        }
        // Lists have no has-flag, so the Vector is handed to listSize every time, even when empty.
        size += WireSize.listSize(4, WireSize.TYPE_MESSAGE, this.extras);
        if (this.hasDetails) {
            size += WireSize.lengthDelimitedSize(5, this.details.computeSize());
        }
        return size + WireSize.listSize(20, WireSize.TYPE_MESSAGE, this.evidence);
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        if (this.hasErrorCode) {
            output.writeInt(1, this.errorCode);
        }
        if (this.hasVerified) {
            output.writeBool(2, this.verified);
        }
        if (this.hasSignatureInfo) {
            // The length prefix comes from a fresh computeSize call, and the nested fields must
            // follow it directly so the prefix counts exactly those bytes.
            output.writeMessageHeader(3, this.signatureInfo.computeSize());
            this.signatureInfo.writeFields(output);
        }
        output.writeList(4, WireSize.TYPE_MESSAGE, this.extras);
        if (this.hasDetails) {
            output.writeMessageHeader(5, this.details.computeSize());
            this.details.writeFields(output);
        }
        if (this.hasScore) {
            output.writeInt(6, this.score);
        }
        if (this.hasName) {
            output.writeString(7, this.name);
        }
        if (this.hasTags) {
            output.writeBytes(8, this.tags);
        }
        if (this.hasFlagged) {
            output.writeBool(9, this.flagged);
        }
        // Evidence, tag 20, goes last, after every single field.
        output.writeList(20, WireSize.TYPE_MESSAGE, this.evidence);
    }
}
