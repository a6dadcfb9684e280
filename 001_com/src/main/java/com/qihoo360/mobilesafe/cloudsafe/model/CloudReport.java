/*
 * Holds a report message with fields 1 to 15 plus a repeated field 100: ten strings, an int score,
 * a long updateTime, nested VersionInfo and ReportMessage messages, and repeated IntMessage and
 * Blob lists. Every singular field carries a has-flag copied from CloudReportBuilder, and that
 * flag decides whether the field is counted and written. The two lists have no flag and are always
 * passed on. computeSize splits into scalar fields and computeMessageFieldsSize, writeFields emits
 * fields in ascending number, and parseFrom rebuilds the message by dispatching each tag to
 * parseField.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class CloudReport extends a.a.a.a.Message {
    public final VersionInfo header;
    public final boolean hasHeader;

    public final String packageName;
    public final boolean hasPackageName;

    public final String versionName;
    public final boolean hasVersionName;

    public final String signature;
    public final boolean hasSignature;

    public final String appLabel;
    public final boolean hasAppLabel;

    public final String vendor;
    public final boolean hasVendor;

    public final String category;
    public final boolean hasCategory;

    public final String description;
    public final boolean hasDescription;

    public final String url;
    public final boolean hasUrl;

    public final ReportMessage verdict;
    public final boolean hasVerdict;

    public final String md5;
    public final boolean hasMd5;

    public final String path;
    public final boolean hasPath;

    /**
     * Field 13, holding IntMessage elements in input or call order; this is the builder's own
     * Vector, not a copy.
     */
    public final Vector tags;

    public final int score;
    public final boolean hasScore;

    public final long updateTime;
    public final boolean hasUpdateTime;

    public final Vector blobs;

    /**
     * Takes each value and has-flag from the builder. tags and blobs are the builder's Vectors
     * themselves, so addTag or addBlob on that builder after build() also changes this report.
     */
    CloudReport(CloudReportBuilder builder) {
        this.header = builder.header;
        this.hasHeader = builder.hasHeader;
        this.packageName = builder.packageName;
        this.hasPackageName = builder.hasPackageName;
        this.versionName = builder.versionName;
        this.hasVersionName = builder.hasVersionName;
        this.signature = builder.signature;
        this.hasSignature = builder.hasSignature;
        this.appLabel = builder.appLabel;
        this.hasAppLabel = builder.hasAppLabel;
        this.vendor = builder.vendor;
        this.hasVendor = builder.hasVendor;
        this.category = builder.category;
        this.hasCategory = builder.hasCategory;
        this.description = builder.description;
        this.hasDescription = builder.hasDescription;
        this.url = builder.url;
        this.hasUrl = builder.hasUrl;
        this.verdict = builder.verdict;
        this.hasVerdict = builder.hasVerdict;
        this.md5 = builder.md5;
        this.hasMd5 = builder.hasMd5;
        this.path = builder.path;
        this.hasPath = builder.hasPath;
        this.tags = builder.tags;
        this.score = builder.score;
        this.hasScore = builder.hasScore;
        this.updateTime = builder.updateTime;
        this.hasUpdateTime = builder.hasUpdateTime;
        this.blobs = builder.blobs;
    }

    public static CloudReportBuilder newBuilder() {
        return new CloudReportBuilder();
    }

    /**
     * Covers fields 2 to 9, 11, 12, 14 and 15 here; header, verdict and the two lists are added by
     * computeMessageFieldsSize. The order of the additions does not matter, but each field counted
     * must be written by writeFields under the same number and has-flag.
     */
    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasPackageName) {
            size += WireSize.stringSize(2, this.packageName);
        }
        if (this.hasVersionName) {
            size += WireSize.stringSize(3, this.versionName);
        }
        if (this.hasSignature) {
            size += WireSize.stringSize(4, this.signature);
        }
        if (this.hasAppLabel) {
            size += WireSize.stringSize(5, this.appLabel);
        }
        if (this.hasVendor) {
            size += WireSize.stringSize(6, this.vendor);
        }
        if (this.hasCategory) {
            size += WireSize.stringSize(7, this.category);
        }
        if (this.hasDescription) {
            size += WireSize.stringSize(8, this.description);
        }
        if (this.hasUrl) {
            size += WireSize.stringSize(9, this.url);
        }
        if (this.hasMd5) {
            size += WireSize.stringSize(11, this.md5);
        }
        if (this.hasPath) {
            size += WireSize.stringSize(12, this.path);
        }
        if (this.hasScore) {
            size += WireSize.intSize(14, this.score);
        }
        if (this.hasUpdateTime) {
            size += WireSize.longSize(15, this.updateTime);
        }
        size += computeMessageFieldsSize();
        return size;
    }

    private int computeMessageFieldsSize() {
        int size = 0;
        if (this.hasHeader) {
            // The header's body length comes from its own computeSize and is given to
            // lengthDelimitedSize together with field 1. It is recomputed on each call, since
            // nothing caches it.
            size += WireSize.lengthDelimitedSize(1, this.header.computeSize());
        }
        if (this.hasVerdict) {
            size += WireSize.lengthDelimitedSize(10, this.verdict.computeSize());
        }
        // Field numbers and the element type passed here must match the calls in writeFields, or the computed
        // size disagrees with the bytes written.
        size += WireSize.listSize(13, WireSize.TYPE_MESSAGE, this.tags);
        size += WireSize.listSize(100, WireSize.TYPE_MESSAGE, this.blobs);
        return size;
    }

    /**
     * Emits fields in ascending number, 1 through 15 and then 100, each singular one only when its
     * has-flag is set.
     */
    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        if (this.hasHeader) {
            // The length written ahead of the header comes from header.computeSize(), so the
            // header's computeSize and writeFields must agree byte for byte, or the declared
            // length disagrees with the body that follows.
            writer.writeMessageHeader(1, this.header.computeSize());
            this.header.writeFields(writer);
        }
        if (this.hasPackageName) {
            writer.writeString(2, this.packageName);
        }
        if (this.hasVersionName) {
            writer.writeString(3, this.versionName);
        }
        if (this.hasSignature) {
            writer.writeString(4, this.signature);
        }
        if (this.hasAppLabel) {
            writer.writeString(5, this.appLabel);
        }
        if (this.hasVendor) {
            writer.writeString(6, this.vendor);
        }
        if (this.hasCategory) {
            writer.writeString(7, this.category);
        }
        if (this.hasDescription) {
            writer.writeString(8, this.description);
        }
        if (this.hasUrl) {
            writer.writeString(9, this.url);
        }
        if (this.hasVerdict) {
            // Same length-then-body pattern as the header; verdict.computeSize() runs here and
            // again from computeMessageFieldsSize when the total is taken.
            writer.writeMessageHeader(10, this.verdict.computeSize());
            this.verdict.writeFields(writer);
        }
        if (this.hasMd5) {
            writer.writeString(11, this.md5);
        }
        if (this.hasPath) {
            writer.writeString(12, this.path);
        }
        // Lists are written with no has-flag check; an empty Vector still reaches writeList.
        writer.writeList(13, WireSize.TYPE_MESSAGE, this.tags);
        if (this.hasScore) {
            writer.writeInt(14, this.score);
        }
        if (this.hasUpdateTime) {
            writer.writeLong(15, this.updateTime);
        }
        writer.writeList(100, WireSize.TYPE_MESSAGE, this.blobs);
    }

    /**
     * Reads until readTag returns zero or less. Unrecognised field numbers go to reader.skipField().
     */
    static CloudReport parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        CloudReportBuilder builder = newBuilder();
        // a tag number of zero or less ends the message
        for (int tagNumber = readTag(reader); tagNumber > 0; tagNumber = readTag(reader)) {
            if (!parseField(reader, builder, tagNumber)) {
                reader.skipField();
            }
        }
        // The constructor checks nothing, so input with no known tags yields a report whose
        // has-flags are all false and whose tags and blobs are empty Vectors.
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
        return reader.readTag();
    }

    /**
     * Maps each known number to its reader call: readString for the ten string fields, readInt for
     * score, readLong for updateTime, and readNested followed by the nested type's parseFrom for
     * header, verdict, tags and blobs. Any other number returns false, so parseFrom skips it.
     */
    static boolean parseField(a.a.a.a.a.WireReader reader, CloudReportBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // header
                // The nested header is parsed from the reader returned by reader.readNested(), not from the
                // outer reader.
                builder.setHeader(VersionInfo.parseFrom(reader.readNested()));
                return true;
            case 2: // packageName
                // Singular fields replace their value: if tag 2 occurs twice, the second
                // packageName is kept and hasPackageName stays true.
                builder.setPackageName(reader.readString(tag));
                return true;
            case 3: // versionName
                builder.setVersionName(reader.readString(tag));
                return true;
            case 4: // signature
                builder.setSignature(reader.readString(tag));
                return true;
            case 5: // appLabel
                builder.setAppLabel(reader.readString(tag));
                return true;
            case 6: // vendor
                builder.setVendor(reader.readString(tag));
                return true;
            case 7: // category
                builder.setCategory(reader.readString(tag));
                return true;
            case 8: // description
                builder.setDescription(reader.readString(tag));
                return true;
            case 9: // url
                builder.setUrl(reader.readString(tag));
                return true;
            case 10: // verdict
                builder.setVerdict(ReportMessage.parseFrom(reader.readNested()));
                return true;
            case 11: // md5
                builder.setMd5(reader.readString(tag));
                return true;
            case 12: // path
                builder.setPath(reader.readString(tag));
                return true;
            case 13: // tags
                // Repeated fields append instead: input with tag 13 three times gives three
                // IntMessage elements in that order.
                builder.addTag(IntMessage.parseFrom(reader.readNested()));
                return true;
            case 14: // score
                builder.setScore(reader.readInt(tag));
                return true;
            case 15: // updateTime
                builder.setUpdateTime(reader.readLong(tag));
                return true;
            case 100: // blobs
                // Field 100 lies outside the 1 to 15 run but is handled like tag 13, with one Blob
                // appended per occurrence.
                builder.addBlob(Blob.parseFrom(reader.readNested()));
                return true;
            default:
                break;
        }
        return false;
    }

}
