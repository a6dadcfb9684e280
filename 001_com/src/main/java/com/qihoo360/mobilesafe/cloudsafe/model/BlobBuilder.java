/*
 * Collects Blob values: each setter stores its argument, sets the matching has-flag and returns
 * this builder for chaining, and build() hands the builder to the Blob constructor. No method
 * clears a flag once it is set.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class BlobBuilder {
    a.a.a.a.ByteString content;

    boolean hasContent = false;

    a.a.a.a.ByteString signature;

    boolean hasSignature = false;

    BlobBuilder() {
    }

    public Blob build() {
        return new Blob(this);
    }

    public BlobBuilder setContent(a.a.a.a.ByteString content) {
        this.content = content;
        this.hasContent = true;
        return this;
    }

    public BlobBuilder setSignature(a.a.a.a.ByteString signature) {
        this.signature = signature;
        this.hasSignature = true;
        return this;
    }

}
