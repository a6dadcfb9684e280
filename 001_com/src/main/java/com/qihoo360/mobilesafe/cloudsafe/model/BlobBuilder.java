package com.qihoo360.mobilesafe.cloudsafe.model;

/**
 * Mutable collector for Blob. Each setter stores the reference it is given and raises the flag.
 */
public class BlobBuilder {
    a.a.a.a.b_2 content;

    boolean hasContent = false;

    a.a.a.a.b_2 signature;

    boolean hasSignature = false;

    BlobBuilder() {
    }

    public Blob build() {
        return new Blob(this);
    }

    public BlobBuilder setContent(a.a.a.a.b_2 content) {
        this.content = content;
        this.hasContent = true;
        return this;
    }

    public BlobBuilder setSignature(a.a.a.a.b_2 signature) {
        this.signature = signature;
        this.hasSignature = true;
        return this;
    }

}
