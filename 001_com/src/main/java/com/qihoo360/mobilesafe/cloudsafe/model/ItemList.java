/*
 * Holds a repeated field 1 of nested IntMessage items and an optional long timestamp as field 2.
 * computeSize adds the timestamp when hasTimestamp is set, plus the list size from
 * computeItemsSize. writeFields emits the list and then the timestamp, and parseFrom fills an
 * ItemListBuilder from each tag until a tag of zero or less.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ItemList extends a.a.a.a.Message {
    /**
     * The builder's Vector itself, assigned without copying; addItem on the builder after build()
     * also changes it.
     */
    public final Vector items;

    public final long timestamp;
    public final boolean hasTimestamp;

    ItemList(ItemListBuilder builder) {
        this.items = builder.items;
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;
    }

    public static ItemListBuilder newBuilder() {
        return new ItemListBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasTimestamp) {
            size += WireSize.longSize(2, this.timestamp);
        }
        size += computeItemsSize();
        return size;
    }

    private int computeItemsSize() {
        int size = 0;
        size += WireSize.listSize(1, WireSize.TYPE_MESSAGE, this.items);
        return size;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
        // Written on every call with no flag check, so an empty list still goes through writeList,
        // matching computeItemsSize.
        writer.writeList(1, WireSize.TYPE_MESSAGE, this.items);
        if (this.hasTimestamp) {
            writer.writeLong(2, this.timestamp);
        }
    }

    /**
     * Reads until readTag returns zero or less. Unknown field numbers go to reader.skipField().
     */
    static ItemList parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
        ItemListBuilder builder = newBuilder();
        // a tag number of zero or less ends the message
        for (int tagNumber = readTag(reader); tagNumber > 0; tagNumber = readTag(reader)) {
            if (!parseField(reader, builder, tagNumber)) {
                reader.skipField();
            }
        }
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
        return reader.readTag();
    }

    static boolean parseField(a.a.a.a.a.WireReader reader, ItemListBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1: // items
                // Each tag 1 appends one IntMessage in input order, while a second tag 2 replaces
                // the earlier timestamp.
                builder.addItem(IntMessage.parseFrom(reader.readNested()));
                return true;
            case 2: // timestamp
                builder.setTimestamp(reader.readLong(tag));
                return true;
            default:
                break;
        }
        return false;
    }

}
