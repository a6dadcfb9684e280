/*
 * Collects int values into a Vector of Integer objects, in call order, and passes this builder to
 * the TagList constructor on build().
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class IntListBuilder {
    Vector values = new Vector();
    private boolean hasValues = false;

    IntListBuilder() {}

    public TagList build() {
        return new TagList(this);
    }

    public IntListBuilder addValue(int value) {
        if (!this.hasValues) {
            this.hasValues = true;
        }
        this.values.addElement(new Integer(value));
        return this;
    }
}
