/*
 * Describes a record with one required int code, twelve optional scalar or string fields, one
 * optional nested CertInfo and three repeated lists, and maps it to and from the wire stream.
 * Field numbers are sparse: 1 to 8, then 20, then 30 to 37. parseFrom feeds each tag to parseField
 * and skips unknown ones. The constructor rejects a builder without code, so code is always
 * counted and written. computeSize and writeFields must test the same has-flags, because a parent
 * writes this message's computeSize as a length ahead of its fields.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.io.IOException;
import java.util.Vector;

public final class RecordMessage extends a.a.a.a.Message {

    /**
     * Required: the constructor throws unless the builder set it, so computeSize and writeFields
     * use it without a flag.
     */
    public final int code;

    public final boolean active;

    public final boolean hasActive;

    public final boolean verified;

    public final boolean hasVerified;

    public final CertInfo device;

    public final boolean hasDevice;

    /**
     * The long fields timestamp, size, offset and expiry read 0 when unset; only their has-flags
     * decide whether they are sent.
     */
    public final long timestamp;

    public final boolean hasTimestamp;

    public final long size;

    public final boolean hasSize;

    public final int count;

    public final boolean hasCount;

    /**
     * The strings name, label and path stay null unless set. stringSize and writeString are
     * reached only when the matching has-flag is true.
     */
    public final String name;

    public final boolean hasName;

    /**
     * tags, rules and extras are the builder's own Vectors, never null after build, and keep
     * insertion order.
     */
    public final Vector tags;

    public final long offset;

    public final boolean hasOffset;

    public final int level;

    public final boolean hasLevel;

    public final int score;

    public final boolean hasScore;

    public final String label;

    public final boolean hasLabel;

    public final String path;

    public final boolean hasPath;

    public final long expiry;

    public final boolean hasExpiry;

    public final Vector rules;

    public final Vector extras;

    RecordMessage(RecordMessageBuilder builder) {
        super();

        // Only code is checked here; every other field may be missing. Example: a parsed stream
        // containing only tag 8 reaches build with hasCode false and throws, with a message text
        // ending in " id:false".
        if (!builder.hasCode)
            throw new a.a.a.a.MissingFieldException(
                    "Not all required fields were included (false = not included in message), "
                            + " id:" + builder.hasCode);

        this.code = builder.code;
        this.active = builder.active;
        this.hasActive = builder.hasActive;
        this.verified = builder.verified;
        this.hasVerified = builder.hasVerified;
        this.device = builder.device;
        this.hasDevice = builder.hasDevice;
        this.timestamp = builder.timestamp;
        this.hasTimestamp = builder.hasTimestamp;

        this.size = builder.size;
        this.hasSize = builder.hasSize;
        this.count = builder.count;
        this.hasCount = builder.hasCount;
        this.name = builder.name;
        this.hasName = builder.hasName;
        this.tags = builder.tags;
        this.offset = builder.offset;
        this.hasOffset = builder.hasOffset;

        this.level = builder.level;
        this.hasLevel = builder.hasLevel;
        this.score = builder.score;
        this.hasScore = builder.hasScore;
        this.label = builder.label;
        this.hasLabel = builder.hasLabel;
        this.path = builder.path;
        this.hasPath = builder.hasPath;
        this.expiry = builder.expiry;
        this.hasExpiry = builder.hasExpiry;
        this.rules = builder.rules;
        this.extras = builder.extras;
    }

    /**
     * Compute the size of the extra fields.
     */

    private int extraSize() {
        int size = 0;
        // device is the only nested single field, so its size comes from CertInfo's computeSize,
        // the same value writeFields puts in its header.
        if (hasDevice) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(4, device.computeSize());
        }

        // field tags
        size += a.a.a.a.WireSize.listSize(20, a.a.a.a.WireSize.TYPE_MESSAGE, tags);

        // field rules
        size += a.a.a.a.WireSize.listSize(36, a.a.a.a.WireSize.TYPE_MESSAGE, rules);

        // field extras
        size += a.a.a.a.WireSize.listSize(37, a.a.a.a.WireSize.TYPE_MESSAGE, extras);
        return size;
    }

    /**
     * Computes the number of bytes required to encode this message.
     */

    @Override
    public int computeSize() {
        int tagSize = 0;
        int size = 0;
        // Scalar and string fields are summed here, and nested or repeated ones in extraSize.
        // Example: with active and name set, the total is intSize for 1 plus boolSize for 2 plus
        // stringSize for 8, plus the three listSize results from extraSize.
        size += tagSize + a.a.a.a.WireSize.intSize(1, code);
        if (hasActive) {
            size += tagSize + a.a.a.a.WireSize.boolSize(2, active);
        }
        if (hasVerified) {
            size += tagSize + a.a.a.a.WireSize.boolSize(3, verified);
        }
        if (hasTimestamp) {
            size += tagSize + a.a.a.a.WireSize.longSize(5, timestamp);
        }
        if (hasSize) {
            // The this prefix is needed because the local variable size shadows the field inside
            // this method.
            size += tagSize + a.a.a.a.WireSize.longSize(6, this.size);
        }
        if (hasCount) {
            size += tagSize + a.a.a.a.WireSize.intSize(7, count);
        }
        if (hasName) {
            size += tagSize + a.a.a.a.WireSize.stringSize(8, name);
        }
        if (hasOffset) {
            size += tagSize + a.a.a.a.WireSize.longSize(30, offset);
        }
        if (hasLevel) {
            size += tagSize + a.a.a.a.WireSize.intSize(31, level);
        }
        if (hasScore) {
            size += tagSize + a.a.a.a.WireSize.intSize(32, score);
        }
        if (hasLabel) {
            size += tagSize + a.a.a.a.WireSize.stringSize(33, label);
        }
        if (hasPath) {
            size += tagSize + a.a.a.a.WireSize.stringSize(34, path);
        }
        if (hasExpiry) {
            size += tagSize + a.a.a.a.WireSize.longSize(35, expiry);
        }

        size += extraSize();
        return size;
    }

    /**
     * Read in message fields from the input and return it
     */

    static RecordMessage parseFrom(a.a.a.a.a.WireReader input) throws IOException {
        RecordMessageBuilder builder = newBuilder();

        while (true) {
            int tag = readTag(input);
            if (tag <= 0) {
                break;
            } // found end mark
            if (!parseField(input, builder, tag)) {
                input.skipField();
            } // skip unknown field
        }
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    static boolean parseField(a.a.a.a.a.WireReader input, RecordMessageBuilder builder, int tag)
            throws IOException {
        boolean ret = true;
        switch (tag) {
            // Scalars come in as int via readInt, boolean via readBool, long via readLong and string
            // via readString. A repeated tag keeps the last value read.
            case 1: {
                builder.setCode(input.readInt(tag));
                break;
            }
            case 2: {
                builder.setActive(input.readBool(tag));
                break;
            }
            case 3: {
                builder.setVerified(input.readBool(tag));
                break;
            }
            case 4: {
                // A repeated tag 4 replaces the earlier CertInfo rather than merging with it.
                builder.setDevice(CertInfo.parseFrom(input.readNested()));
                break;
            }
            case 5: {
                builder.setTimestamp(input.readLong(tag));
                break;
            }
            case 6: {
                builder.setSize(input.readLong(tag));
                break;
            }
            case 7: {
                builder.setCount(input.readInt(tag));
                break;
            }
            case 8: {
                builder.setName(input.readString(tag));
                break;
            }
            // Tags 20, 36 and 37 append instead of replacing, each occurrence adding one parsed
            // element in stream order.
            case 20: {
                builder.addTag(Blob.parseFrom(input.readNested()));
                break;
            }
            case 30: {
                builder.setOffset(input.readLong(tag));
                break;
            }
            case 31: {
                builder.setLevel(input.readInt(tag));
                break;
            }
            case 32: {
                builder.setScore(input.readInt(tag));
                break;
            }
            case 33: {
                builder.setLabel(input.readString(tag));
                break;
            }
            case 34: {
                builder.setPath(input.readString(tag));
                break;
            }
            case 35: {
                builder.setExpiry(input.readLong(tag));
                break;
            }
            case 36: {
                builder.addRule(ScanCounter.parseFrom(input.readNested()));
                break;
            }
            case 37: {
                builder.addExtra(Blob.parseFrom(input.readNested()));
                break;
            }

            // Tags outside 1 to 8, 20 and 30 to 37, such as 9 or 25, return false and are skipped
            // by parseFrom.
            default:
                ret = false; // unknown field
                break;
        }
        return ret;
    }

    /**
     * Write fields of the message to the stream.
     */

    @Override
    public void writeFields(a.a.a.a.c.WireWriter _output) throws IOException {
        // Output follows ascending field numbers: the tags list sits between field 8 and field 30,
        // and the rules and extras lists come last.
        _output.writeInt(1, code);
        if (hasActive) {
            _output.writeBool(2, active);
        }
        if (hasVerified) {
            _output.writeBool(3, verified);
        }
        if (hasDevice) {
            _output.writeMessageHeader(4, device.computeSize());
            device.writeFields(_output);
        }
        if (hasTimestamp) {
            _output.writeLong(5, timestamp);
        }
        if (hasSize) {
            // Here size is the field, because this method has no local variable of that name.
            _output.writeLong(6, size);
        }
        if (hasCount) {
            _output.writeInt(7, count);
        }
        if (hasName) {
            _output.writeString(8, name);
        }

        _output.writeList(20, a.a.a.a.WireSize.TYPE_MESSAGE, tags);

        if (hasOffset) {
            _output.writeLong(30, offset);
        }
        if (hasLevel) {
            _output.writeInt(31, level);
        }
        if (hasScore) {
            _output.writeInt(32, score);
        }
        if (hasLabel) {
            _output.writeString(33, label);
        }
        if (hasPath) {
            _output.writeString(34, path);
        }
        if (hasExpiry) {
            _output.writeLong(35, expiry);
        }

        _output.writeList(36, a.a.a.a.WireSize.TYPE_MESSAGE, rules);

        _output.writeList(37, a.a.a.a.WireSize.TYPE_MESSAGE, extras);
    }

    //--------------------------------Builder-------------------------------------------

    /**
     * Construct the message builder.
     */

    public static RecordMessageBuilder newBuilder() {
        return new RecordMessageBuilder();
    }

}
