/*
 * Holds one optional int for IntMessage. setValue stores it and marks it present, and build
 * accepts the builder either way.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class IntMessageBuilder {

    int value;

    boolean hasValue = false;

    IntMessageBuilder() {
        super();
    }

    /**
     * Get the fully initialized message.
     */

    public IntMessage build() {
        return new IntMessage(this);
    }

    public IntMessageBuilder setValue(int value) {
        this.value = value;
        hasValue = true;
        return this;
    }
}
