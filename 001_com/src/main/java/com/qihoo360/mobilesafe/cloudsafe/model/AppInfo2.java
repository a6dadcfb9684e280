/*
 * Holds six optional application fields as an immutable message that can be read from and written
 * to a tagged wire stream. Values are gathered in an AppInfoBuilder, either by callers or by
 * parseFrom. parseFrom reads tags until one is zero or less and hands each tag to parseField. Each
 * value has a has-flag, and computeSize and writeFields both cover only flagged fields, numbered 1
 * to 6. That keeps the reported size equal to what writeFields emits.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class AppInfo2 extends a.a.a.a.Message {
    public final String packageName;
    /**
     * Each has-flag is true only if the matching builder setter ran. An unset field keeps the
     * builder's default (null or 0) and is left out of both size and output.
     */
    public final boolean hasPackageName;
    public final String versionName;
    public final boolean hasVersionName;
    public final String label;
    public final boolean hasLabel;
    public final int versionCode;
    public final boolean hasVersionCode;
    public final String md5;
    public final boolean hasMd5;
    public final String source;
    public final boolean hasSource;

    /**
     * Copies every value and flag from the builder. Because these fields are final primitives or
     * String references, later setter calls on that builder do not change this instance.
     */
    AppInfo2(AppInfoBuilder builder) {
        this.packageName = builder.packageName;
        this.hasPackageName = builder.hasPackageName;
        this.versionName = builder.versionName;
        this.hasVersionName = builder.hasVersionName;
        this.label = builder.label;
        this.hasLabel = builder.hasLabel;
        this.versionCode = builder.versionCode;
        this.hasVersionCode = builder.hasVersionCode;
        this.md5 = builder.md5;
        this.hasMd5 = builder.hasMd5;
        this.source = builder.source;
        this.hasSource = builder.hasSource;
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    /**
     * Ends on a tag of zero or less. Unhandled tags go to input.skipField().
     */
    static AppInfo2 parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        AppInfoBuilder builder = newBuilder();
        while (true) {
            int tag = readTag(input);
            if (tag <= 0) {
                return builder.build();
            }
            if (!parseField(input, builder, tag)) {
                input.skipField();
            }
        }
    }

    /**
     * Returns true when the tag is one of 1 to 6 and its value was stored. The tag is matched
     * against the same field numbers writeFields uses, so tag 4 is read as an int and the rest as
     * strings. A tag seen twice keeps the later value, since the setters overwrite.
     */
    static boolean parseField(a.a.a.a.a.WireReader input, AppInfoBuilder builder, int tag) throws IOException {
        switch (tag) {
            case 1:
                builder.setPackageName(input.readString(tag));
                break;
            case 2:
                builder.setVersionName(input.readString(tag));
                break;
            case 3:
                builder.setLabel(input.readString(tag));
                break;
            case 4:
                builder.setVersionCode(input.readInt(tag));
                break;
            case 5:
                builder.setMd5(input.readString(tag));
                break;
            case 6:
                builder.setSource(input.readString(tag));
                break;
            default:
                return false;
        }
        return true;
    }

    public static AppInfoBuilder newBuilder() {
        return new AppInfoBuilder();
    }

    @Override
    public int computeSize() {
        int size = 0;
        if (this.hasPackageName) {
            // Plain assignment works here only because this is the first term and size is still 0.
            // A field moved ahead of it would need this changed to +=.
            size = 0 + WireSize.stringSize(1, this.packageName);
        }
        if (this.hasVersionName) {
            size += WireSize.stringSize(2, this.versionName);
        }
        if (this.hasLabel) {
            size += WireSize.stringSize(3, this.label);
        }
        // Example: with only versionCode set, size is intSize(4, versionCode) plus 0 from
        // computeBaseSize.
        if (this.hasVersionCode) {
            size += WireSize.intSize(4, this.versionCode);
        }
        if (this.hasMd5) {
            size += WireSize.stringSize(5, this.md5);
        }
        if (this.hasSource) {
            size += WireSize.stringSize(6, this.source);
        }
        return size + computeBaseSize();
    }

    private int computeBaseSize() {
        return 0;
    }

    @Override
    public void writeFields(a.a.a.a.c.WireWriter output) throws IOException {
        // Fields go out in ascending tag order and only when flagged, the same terms computeSize
        // adds.
        if (this.hasPackageName) {
            output.writeString(1, this.packageName);
        }
        if (this.hasVersionName) {
            output.writeString(2, this.versionName);
        }
        if (this.hasLabel) {
            output.writeString(3, this.label);
        }
        if (this.hasVersionCode) {
            output.writeInt(4, this.versionCode);
        }
        if (this.hasMd5) {
            output.writeString(5, this.md5);
        }
        if (this.hasSource) {
            output.writeString(6, this.source);
        }
    }
}
