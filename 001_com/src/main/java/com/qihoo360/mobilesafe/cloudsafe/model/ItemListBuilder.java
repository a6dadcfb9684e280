/*
 * Collects ItemList values. The constructor creates the items Vector so it is never null, addItem
 * appends in call order, and setTimestamp stores the long and sets hasTimestamp. build() passes
 * this builder to the ItemList constructor.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ItemListBuilder {
    Vector items;

    private boolean hasItems = false;

    long timestamp;

    boolean hasTimestamp = false;

    ItemListBuilder() {
        this.items = new Vector();
    }

    public ItemList build() {
        return new ItemList(this);
    }

    public ItemListBuilder addItem(IntMessage item) {
        if (!this.hasItems)
            this.hasItems = true;
        this.items.addElement(item);
        return this;
    }

    public ItemListBuilder setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.hasTimestamp = true;
        return this;
    }

}
