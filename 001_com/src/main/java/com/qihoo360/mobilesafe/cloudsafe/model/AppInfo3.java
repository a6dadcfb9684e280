/*
 * Holds one application record as an immutable message with five optional scalar fields and a
 * repeated list of Blob extras under field number 100, and converts it to and from the wire format
 * of the a.a.a.a library. Values are gathered in an AppInfoBuilder2, either by callers through
 * newBuilder() or by parseFrom as it reads tags from a WireReader, and build() copies them into
 * the final fields. computeSize and writeFields walk the same fields with the same numbers and the
 * same has-flags, so the size they report matches what is written.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class AppInfo3 extends a.a.a.a.Message {
    public final int type;
    public final int versionCode;
    public final long updateTime;
    public final String name;
    public final String url;
    /**
     * Each has-flag records whether its setter was called; an unset field keeps its Java default
     * and is left out of both the size and the output.
     */
    public final boolean hasUpdateTime;
    public final boolean hasType;
    public final boolean hasName;
    public final boolean hasUrl;
    public final boolean hasVersionCode;
    /**
     * This is the same Vector object the builder filled, not a copy, so adding to that builder
     * after build() also changes this list.
     */
    public final Vector extras;

    public static AppInfoBuilder2 newBuilder() {
        return new AppInfoBuilder2();
    }

    AppInfo3(AppInfoBuilder2 builder) {
        this.type = builder.type;
        this.hasType = builder.hasType;
        this.name = builder.name;
        this.hasName = builder.hasName;
        this.url = builder.url;
        this.hasUrl = builder.hasUrl;
        this.versionCode = builder.versionCode;
        this.hasVersionCode = builder.hasVersionCode;
        this.updateTime = builder.updateTime;
        this.hasUpdateTime = builder.hasUpdateTime;
        this.extras = builder.extras;
    }

    @Override // a.a.a.a.Message
    public int computeSize() {
        int size = 0;
        if (this.hasType) {
            // size = 0 + ... has the same effect as +=, since size starts at zero.
            size = 0 + WireSize.intSize(1, this.type);
        }
        if (this.hasName) {
            size += WireSize.stringSize(2, this.name);
        }
        if (this.hasUrl) {
            size += WireSize.stringSize(3, this.url);
        }
        if (this.hasVersionCode) {
            size += WireSize.intSize(4, this.versionCode);
        }
        if (this.hasUpdateTime) {
            size += WireSize.longSize(5, this.updateTime);
        }
        // Example: with only name set, the result is stringSize(2, name) plus the list size of
        // extras, which is added whether or not any extras exist.
        return size + computeDataSize();
    }

    private int computeDataSize() {
        return WireSize.listSize(100, WireSize.TYPE_MESSAGE, this.extras) + 0;
    }

    @Override // a.a.a.a.Message
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        if (this.hasType) {
            output.writeInt(1, this.type);
        }
        if (this.hasName) {
            output.writeString(2, this.name);
        }
        if (this.hasUrl) {
            output.writeString(3, this.url);
        }
        if (this.hasVersionCode) {
            output.writeInt(4, this.versionCode);
        }
        if (this.hasUpdateTime) {
            output.writeLong(5, this.updateTime);
        }
        // The extras list is written with no has-flag guard, which matches computeDataSize.
        output.writeList(100, WireSize.TYPE_MESSAGE, this.extras);
    }

    /**
     * Loops until readTag returns zero or less. Unknown field numbers go to input.skipField() so parsing
     * can continue.
     */
    static AppInfo3 parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        AppInfoBuilder2 builder = newBuilder();
        while (true) {
            int tag = readTag(input);
            if (tag > 0) {
                // parseField returns false only for numbers outside 1 to 5 and 100.
                if (!parseField(input, builder, tag)) {
                    input.skipField();
                }
            } else {
                return builder.build();
            }
        }
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    static boolean parseField(a.a.a.a.a.WireReader input, AppInfoBuilder2 builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.setType(input.readInt(tag));
                return true;
            case 2:
                builder.setName(input.readString(tag));
                return true;
            case 3:
                builder.setUrl(input.readString(tag));
                return true;
            case 4:
                builder.setVersionCode(input.readInt(tag));
                return true;
            case 5:
                builder.setUpdateTime(input.readLong(tag));
                return true;
            case 100:
                // Each occurrence of field 100 appends one more Blob, while a repeated scalar
                // field just overwrites the earlier value through its setter.
                builder.addExtra(Blob.parseFrom(input.readNested()));
                return true;
            default:
                return false;
        }
    }
}
