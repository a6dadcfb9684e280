/*
 * Message made only of two repeated nested fields: ScanResult2 reports under tag 1 and Blob
 * evidence under tag 2. parseFrom appends each occurrence through a ReportListBuilder, recursing
 * into the ScanResult2 and Blob parsers on nested input. There are no single fields and no
 * has-flags, so computeSize and writeFields pass both Vectors straight to the list helpers every
 * time.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ReportList extends a.a.a.a.Message {
    public final Vector reports;
    /**
     * Both Vectors are the builder's own objects, so they start empty and reflect any append made
     * to the builder after build().
     */
    public final Vector evidence;

    ReportList(ReportListBuilder builder) {
        this.reports = builder.reports;
        this.evidence = builder.evidence;
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    /**
     * Unknown tags go to input.skipField(). A tag of zero or less returns the lists gathered so far, which
     * may be empty.
     */
    static ReportList parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        ReportListBuilder builder = newBuilder();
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

    static boolean parseField(a.a.a.a.a.WireReader input, ReportListBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.addReport(ScanResult2.parseFrom(input.readNested()));
                break;
            case 2:
                builder.addEvidence(Blob.parseFrom(input.readNested()));
                break;
            default:
                return false;
        }
        return true;
    }

    public static ReportListBuilder newBuilder() {
        return new ReportListBuilder();
    }

    @Override
    public int computeSize() {
        return 0 + computeReportSize();
    }

    private int computeReportSize() {
        int size = 0 + WireSize.listSize(1, WireSize.TYPE_MESSAGE, this.reports);
        return size + WireSize.listSize(2, WireSize.TYPE_MESSAGE, this.evidence);
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        // Writes reports first, then evidence, the same order computeReportSize adds them.
        output.writeList(1, WireSize.TYPE_MESSAGE, this.reports);
        output.writeList(2, WireSize.TYPE_MESSAGE, this.evidence);
    }
}
