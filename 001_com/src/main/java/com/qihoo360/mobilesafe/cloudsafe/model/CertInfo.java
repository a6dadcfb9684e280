/*
 * Immutable certificate record with an int type (tag 1) and two byte-string values, fingerprint
 * (tag 2) and issuer (tag 3). parseFrom fills a CertInfoBuilder through parseField until it reads
 * a tag of zero or less. DetectionResult reads this message from nested input for its signature
 * and extras fields. computeSize and writeFields both cover only flagged fields, so the size a
 * parent puts in the nested header matches the bytes writeFields emits.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class CertInfo extends a.a.a.a.Message {
    public final int type;
    public final boolean hasType;
    public final a.a.a.a.ByteString fingerprint;
    public final boolean hasFingerprint;
    public final a.a.a.a.ByteString issuer;
    public final boolean hasIssuer;

    CertInfo(CertInfoBuilder builder) {
        this.type = builder.type;
        this.hasType = builder.hasType;
        this.fingerprint = builder.fingerprint;
        this.hasFingerprint = builder.hasFingerprint;
        this.issuer = builder.issuer;
        this.hasIssuer = builder.hasIssuer;
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    /**
     * Loops until a tag of zero or less. Fields other than 1 to 3 go to input.skipField().
     */
    static CertInfo parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        CertInfoBuilder builder = newBuilder();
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
     * Fingerprint and issuer are both read with input.readBytes(), the same call used for DetectionResult
     * tags.
     */
    static boolean parseField(a.a.a.a.a.WireReader input, CertInfoBuilder builder, int tag) throws IOException {
        // Returns false for any tag outside 1 to 3 so parseFrom can skip it. A repeated tag
        // overwrites the earlier value.
        switch (tag) {
            case 1:
                builder.setType(input.readInt(tag));
                break;
            case 2:
                builder.setFingerprint(input.readBytes(tag));
                break;
            case 3:
                builder.setIssuer(input.readBytes(tag));
                break;
            default:
                return false;
        }
        return true;
    }

    public static CertInfoBuilder newBuilder() {
        return new CertInfoBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasType) {
            // Assignment rather than += is correct only while this stays the first term.
            size = 0 + WireSize.intSize(1, this.type);
        }
        if (this.hasFingerprint) {
            size += WireSize.bytesSize(2, this.fingerprint);
        }
        if (this.hasIssuer) {
            size += WireSize.bytesSize(3, this.issuer);
        }
        // Example: type set alone gives intSize(1, type) + 0, and a CertInfo with no flags set
        // measures 0.
        return size + computeBaseSize();
    }

    private int computeBaseSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        // Uses the same tag order and flags as computeSize. A parent writes that size in its
        // header before calling this method.
        if (this.hasType) {
            output.writeInt(1, this.type);
        }
        if (this.hasFingerprint) {
            output.writeBytes(2, this.fingerprint);
        }
        if (this.hasIssuer) {
            output.writeBytes(3, this.issuer);
        }
    }
}
