/*
 * Mutable collector for ThreatInfo values. Each set method stores its value, marks it present and
 * returns the builder, while addEvidence appends to a Vector in call order. build() copies the
 * scalars and the info reference into a new ThreatInfo but hands over the evidence Vector itself,
 * so later appends also reach results built earlier.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ThreatInfoBuilder {
    int kind;
    boolean hasKind = false;
    Vector evidence = new Vector();
    private boolean hasEvidence = false;
    ValueMessage info;
    boolean hasInfo = false;
    int level;
    boolean hasLevel = false;
    int category;
    boolean hasCategory = false;
    int count;
    boolean hasCount = false;
    boolean active;
    boolean hasActive = false;

    ThreatInfoBuilder() {}

    public ThreatInfo build() {
        return new ThreatInfo(this);
    }

    public ThreatInfoBuilder setActive(boolean value) {
        this.active = value;
        this.hasActive = true;
        return this;
    }

    public ThreatInfoBuilder addEvidence(Blob value) {
        if (!this.hasEvidence) {
            this.hasEvidence = true;
        }
        this.evidence.addElement(value);
        return this;
    }

    public ThreatInfoBuilder setLevel(int value) {
        this.level = value;
        this.hasLevel = true;
        return this;
    }

    public ThreatInfoBuilder setCategory(int value) {
        this.category = value;
        this.hasCategory = true;
        return this;
    }

    public ThreatInfoBuilder setKind(int value) {
        this.kind = value;
        this.hasKind = true;
        return this;
    }

    public ThreatInfoBuilder setCount(int value) {
        this.count = value;
        this.hasCount = true;
        return this;
    }

    /**
     * A later call replaces the earlier ValueMessage. parseField calls this for each tag-6 entry.
     */
    public ThreatInfoBuilder setInfo(ValueMessage value) {
        this.info = value;
        this.hasInfo = true;
        return this;
    }
}
