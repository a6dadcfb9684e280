/*
 * Accumulates items and tags for ItemListMessage in two Vectors created empty by the constructor,
 * plus the optional enabled flag. build passes the Vectors themselves, so later adds on this
 * builder also change the built message.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ItemListMessageBuilder {

    Vector items;

    Vector tags;

    boolean enabled;

    boolean hasEnabled = false;

    ItemListMessageBuilder() {
        super();
        items = new Vector();
        tags = new Vector();
    }

    /**
     * Get the fully initialized message.
     */

    public ItemListMessage build() {
        return new ItemListMessage(this);
    }

    private boolean hasItems = false;

    public ItemListMessageBuilder addItem(RecordMessage val) {
        if (!hasItems) {
            hasItems = true;
        }

        items.addElement(val);
        return this;
    }

    private boolean hasTags = false;

    public ItemListMessageBuilder addTag(Blob val) {
        if (!hasTags) {
            hasTags = true;
        }

        tags.addElement(val);
        return this;
    }

    /**
     * Calling setEnabled(false) still marks the field present, so false is then sent on the wire.
     */
    public ItemListMessageBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        hasEnabled = true;
        return this;
    }
}
