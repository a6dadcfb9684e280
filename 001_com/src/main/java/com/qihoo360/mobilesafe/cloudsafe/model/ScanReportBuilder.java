/*
 * Staging builder for ScanResult2 with a version int, a ThreatInfo header and an appended list of
 * Blob evidence. Setters overwrite and mark the value present, and addEvidence appends. Every
 * method returns the builder, and build() passes this builder to the ScanResult2 constructor.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ScanReportBuilder {
    int version;
    ThreatInfo header;
    boolean hasVersion = false;
    boolean hasHeader = false;
    Vector evidence = new Vector();
    private boolean hasEvidence = false;

    ScanReportBuilder() {}

    public ScanResult2 build() {
        return new ScanResult2(this);
    }

    public ScanReportBuilder setVersion(int value) {
        this.version = value;
        this.hasVersion = true;
        return this;
    }

    public ScanReportBuilder addEvidence(Blob value) {
        if (!this.hasEvidence) {
            this.hasEvidence = true;
        }
        this.evidence.addElement(value);
        return this;
    }

    public ScanReportBuilder setHeader(ThreatInfo value) {
        this.header = value;
        this.hasHeader = true;
        return this;
    }
}
