/*
 * Gathers CertInfo values before build(). Each setter stores the value, marks it present and
 * returns the builder for chaining. A second call to the same setter replaces the first value.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class CertInfoBuilder {
    int type;
    boolean hasType = false;
    a.a.a.a.ByteString fingerprint;
    boolean hasFingerprint = false;
    a.a.a.a.ByteString issuer;
    boolean hasIssuer = false;

    CertInfoBuilder() {}

    /**
     * Reads every current value and flag into a new CertInfo.
     */
    public CertInfo build() {
        return new CertInfo(this);
    }

    public CertInfoBuilder setType(int value) {
        this.type = value;
        this.hasType = true;
        return this;
    }

    public CertInfoBuilder setFingerprint(a.a.a.a.ByteString value) {
        this.fingerprint = value;
        this.hasFingerprint = true;
        return this;
    }

    public CertInfoBuilder setIssuer(a.a.a.a.ByteString value) {
        this.issuer = value;
        this.hasIssuer = true;
        return this;
    }
}
