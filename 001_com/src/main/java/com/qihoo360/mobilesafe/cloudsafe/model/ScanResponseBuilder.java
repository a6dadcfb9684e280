/*
 * Collects ScanResponse contents. addResult and addEvidence append to Vectors in call order,
 * setComplete overwrites the flag and marks it present, and every method returns the builder.
 * build() passes the Vectors to the response by reference, so appends made after build() show up
 * in that response too.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ScanResponseBuilder {
    Vector results = new Vector();
    private boolean hasResults = false;
    Vector evidence = new Vector();
    private boolean hasEvidence = false;
    boolean complete;
    boolean hasComplete = false;

    ScanResponseBuilder() {}

    public ScanResponse build() {
        return new ScanResponse(this);
    }

    public ScanResponseBuilder addEvidence(Blob value) {
        if (!this.hasEvidence) {
            this.hasEvidence = true;
        }
        this.evidence.addElement(value);
        return this;
    }

    public ScanResponseBuilder addResult(DetectionResult value) {
        if (!this.hasResults) {
            this.hasResults = true;
        }
        this.results.addElement(value);
        return this;
    }

    public ScanResponseBuilder setComplete(boolean value) {
        this.complete = value;
        this.hasComplete = true;
        return this;
    }
}
