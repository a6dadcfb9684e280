/*
 * Top-level response message holding a list of DetectionResult entries (tag 1), a list of Blob
 * evidence (tag 2) and an optional complete flag (tag 3). parseFrom collects them through a
 * ScanResponseBuilder and reads each result as its own nested DetectionResult, which may in turn
 * hold CertInfo, CountMessage and Blob messages. computeSize adds the flag to computeRepeatedSize,
 * and writeFields emits the two lists before the flag.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ScanResponse extends a.a.a.a.Message {
    public final Vector results;
    public final Vector evidence;
    /**
     * complete means something only when hasComplete is true. Otherwise it is the builder's
     * default false and is not written.
     */
    public final boolean complete;
    public final boolean hasComplete;

    ScanResponse(ScanResponseBuilder builder) {
        this.results = builder.results;
        this.evidence = builder.evidence;
        this.complete = builder.complete;
        this.hasComplete = builder.hasComplete;
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    /**
     * Stops on a tag of zero or less. Results arrive as nested DetectionResult messages, each
     * parsed from input.readNested().
     */
    static ScanResponse parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        ScanResponseBuilder builder = newBuilder();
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
     * Tags 1 and 2 may appear any number of times and append. Tag 3 overwrites, so its last
     * occurrence wins.
     */
    static boolean parseField(a.a.a.a.a.WireReader input, ScanResponseBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.addResult(DetectionResult.parseFrom(input.readNested()));
                break;
            case 2:
                builder.addEvidence(Blob.parseFrom(input.readNested()));
                break;
            case 3:
                builder.setComplete(input.readBool(tag));
                break;
            default:
                return false;
        }
        return true;
    }

    public static ScanResponseBuilder newBuilder() {
        return new ScanResponseBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasComplete) {
            size = 0 + WireSize.boolSize(3, this.complete);
        }
        return size + computeRepeatedSize();
    }

    private int computeRepeatedSize() {
        int size = 0 + WireSize.listSize(1, WireSize.TYPE_MESSAGE, this.results);
        return size + WireSize.listSize(2, WireSize.TYPE_MESSAGE, this.evidence);
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        // Lists are always written and the flag only when set; computeSize follows the same split.
        output.writeList(1, WireSize.TYPE_MESSAGE, this.results);
        output.writeList(2, WireSize.TYPE_MESSAGE, this.evidence);
        if (this.hasComplete) {
            output.writeBool(3, this.complete);
        }
    }
}
