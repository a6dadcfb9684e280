/*
 * Accumulates ReportList contents. addReport and addEvidence append in call order and return the
 * builder for chaining, and build() wraps the two Vectors without copying them.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ReportListBuilder {
    Vector reports = new Vector();
    private boolean hasReports = false;
    Vector evidence = new Vector();
    private boolean hasEvidence = false;

    ReportListBuilder() {}

    public ReportList build() {
        return new ReportList(this);
    }

    public ReportListBuilder addEvidence(Blob value) {
        if (!this.hasEvidence) {
            this.hasEvidence = true;
        }
        this.evidence.addElement(value);
        return this;
    }

    /**
     * parseField calls this once per tag-1 entry.
     */
    public ReportListBuilder addReport(ScanResult2 value) {
        if (!this.hasReports) {
            this.hasReports = true;
        }
        this.reports.addElement(value);
        return this;
    }
}
