/*
 * Collects BlobList values. The constructor creates the blobs Vector so it is never null, addBlob
 * appends in call order, and setSequence stores the long and sets hasSequence. build() passes this
 * builder to the BlobList constructor.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class BlobListBuilder {
    Vector blobs;

    private boolean hasBlobs = false;

    long sequence;

    boolean hasSequence = false;

    BlobListBuilder() {
        this.blobs = new Vector();
    }

    public BlobList build() {
        return new BlobList(this);
    }

    public BlobListBuilder addBlob(Blob blob) {
        if (!this.hasBlobs)
            this.hasBlobs = true;
        this.blobs.addElement(blob);
        return this;
    }

    public BlobListBuilder setSequence(long sequence) {
        this.sequence = sequence;
        this.hasSequence = true;
        return this;
    }

}
