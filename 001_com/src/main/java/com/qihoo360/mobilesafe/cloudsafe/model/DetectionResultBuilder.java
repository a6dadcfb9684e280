/*
 * Mutable staging area for DetectionResult. Set methods overwrite one value and mark it present,
 * while addEvidence and addExtra append to Vectors that build() hands to the result without
 * copying. Every method returns the builder so calls chain, as parseField does once per tag.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class DetectionResultBuilder {
    /**
     * Holds the tag-1 value, which DetectionResult exposes as errorCode.
     */
    int priority;
    boolean hasPriority = false;
    Vector evidence = new Vector();
    private boolean hasEvidence = false;
    boolean verified;
    boolean hasVerified = false;
    CertInfo signatureInfo;
    boolean hasSignatureInfo = false;
    Vector extras = new Vector();
    private boolean hasExtras = false;
    CountMessage details;
    boolean hasDetails = false;
    int score;
    boolean hasScore = false;
    String name;
    boolean hasName = false;
    a.a.a.a.ByteString tags;
    boolean hasTags = false;
    boolean flagged;
    boolean hasFlagged = false;

    DetectionResultBuilder() {}

    /**
     * Each build() shares the same Vectors, so results built from one builder see each other's
     * later appends. Use a fresh builder per result when the lists must stay apart.
     */
    public DetectionResult build() {
        return new DetectionResult(this);
    }

    public DetectionResultBuilder setScore(int value) {
        this.score = value;
        this.hasScore = true;
        return this;
    }

    public DetectionResultBuilder setFlagged(boolean value) {
        this.flagged = value;
        this.hasFlagged = true;
        return this;
    }

    /**
     * Appends in call order, so tag-20 entries keep the order they arrived in the stream.
     */
    public DetectionResultBuilder addEvidence(Blob value) {
        if (!this.hasEvidence) {
            this.hasEvidence = true;
        }
        this.evidence.addElement(value);
        return this;
    }

    public DetectionResultBuilder setSignatureInfo(CertInfo value) {
        this.signatureInfo = value;
        this.hasSignatureInfo = true;
        return this;
    }

    public DetectionResultBuilder setVerified(boolean value) {
        this.verified = value;
        this.hasVerified = true;
        return this;
    }

    public DetectionResultBuilder setTags(a.a.a.a.ByteString value) {
        this.tags = value;
        this.hasTags = true;
        return this;
    }

    public DetectionResultBuilder setDetails(CountMessage value) {
        this.details = value;
        this.hasDetails = true;
        return this;
    }

    /**
     * Repeated tag-4 CertInfo values build up here in arrival order.
     */
    public DetectionResultBuilder addExtra(CertInfo value) {
        if (!this.hasExtras) {
            this.hasExtras = true;
        }
        this.extras.addElement(value);
        return this;
    }

    public DetectionResultBuilder setPriority(int value) {
        this.priority = value;
        this.hasPriority = true;
        return this;
    }

    public DetectionResultBuilder setName(String value) {
        this.name = value;
        this.hasName = true;
        return this;
    }
}
