/*
 * Gathers the byte string and count for DataCountMessage. Each setter stores its value and marks
 * it present, and build accepts any combination, including none.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class DataCountMessageBuilder {

    a.a.a.a.ByteString data;

    boolean hasData = false;

    int count;

    boolean hasCount = false;

    DataCountMessageBuilder() {
        super();
    }

    /**
     * Get the fully initialized message.
     */

    public DataCountMessage build() {
        return new DataCountMessage(this);
    }

    public DataCountMessageBuilder setData(a.a.a.a.ByteString data) {
        this.data = data;
        hasData = true;
        return this;
    }

    public DataCountMessageBuilder setCount(int count) {
        this.count = count;
        hasCount = true;
        return this;
    }
}
