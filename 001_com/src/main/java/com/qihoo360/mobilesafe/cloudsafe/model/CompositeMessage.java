/*
 * Holds a fixed snapshot of a message with seven optional single fields and one repeated list, and
 * converts it to and from a tagged wire stream. Instances come only from
 * CompositeMessageBuilder.build. parseFrom reads tags one at a time and routes each through
 * parseField into a fresh builder, skipping tags it does not know. On output, computeSize and
 * writeFields must walk the same fields under the same has-flags, because each nested value is
 * announced with its own computeSize before its fields are written. The events Vector is the same
 * object the builder holds.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.io.IOException;
import java.util.Vector;

public final class CompositeMessage extends a.a.a.a.Message {

    public final ScanResult3 header;

    /**
     * Copied from the builder and true only after setHeader ran. extraSize and writeFields check
     * it before calling into header, so an unset header stays null and is neither counted nor
     * written. The other has-flags in this class follow the same rule.
     */
    public final boolean hasHeader;

    public final CloudItem details;

    public final boolean hasDetails;

    public final CloudReport summary;

    public final boolean hasSummary;

    /**
     * A primitive, so it reads 0 when unset; hasSequence, not the value, decides whether field 4
     * is sent.
     */
    public final long sequence;

    public final boolean hasSequence;

    public final AppInfo3 meta;

    public final boolean hasMeta;

    public final ItemList config;

    public final boolean hasConfig;

    public final BlobList extra;

    public final boolean hasExtra;

    /**
     * Not null when built through the builder, which creates an empty Vector. It holds the parsed
     * or added Blob values in insertion order and is sent under field number 100.
     */
    public final Vector events;

    /**
     * Takes the builder's references as they are, so events is the builder's own Vector and later
     * addEvent calls on that builder show up here too.
     */
    CompositeMessage(CompositeMessageBuilder builder) {
        super();

        this.header = builder.header;
        this.hasHeader = builder.hasHeader;
        this.details = builder.details;
        this.hasDetails = builder.hasDetails;
        this.summary = builder.summary;
        this.hasSummary = builder.hasSummary;
        this.sequence = builder.sequence;
        this.hasSequence = builder.hasSequence;
        this.meta = builder.meta;
        this.hasMeta = builder.hasMeta;
        this.config = builder.config;
        this.hasConfig = builder.hasConfig;
        this.extra = builder.extra;
        this.hasExtra = builder.hasExtra;
        this.events = builder.events;
    }

    /**
     * Compute the size of the extra fields.
     */

    private int extraSize() {
        // Sums the nested-message fields, each sized by that value's own computeSize, the same
        // number writeFields passes to writeMessageHeader. Example: with only summary and meta
        // set, the result covers fields 3 and 5 plus listSize for events, which is called even
        // when the list is empty.
        int size = 0;
        if (hasHeader) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(1, header.computeSize());
        }
        if (hasDetails) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(2, details.computeSize());
        }
        if (hasSummary) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(3, summary.computeSize());
        }
        if (hasMeta) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(5, meta.computeSize());
        }
        if (hasConfig) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(6, config.computeSize());
        }
        if (hasExtra) {
            size += a.a.a.a.WireSize.lengthDelimitedSize(7, extra.computeSize());
        }

        // field events
        size += a.a.a.a.WireSize.listSize(100, a.a.a.a.WireSize.TYPE_MESSAGE, events);
        return size;
    }

    /**
     * Computes the number of bytes required to encode this message.
     */

    @Override
    public int computeSize() {
        int tagSize = 0;
        int size = 0;
        // Field 4 is counted here and the nested fields in extraSize. The total must match what
        // writeFields emits, so a new field has to be added to both.
        if (hasSequence) {
            size += tagSize + a.a.a.a.WireSize.longSize(4, sequence);
        }

        size += extraSize();
        return size;
    }

    /**
     * Read in message fields from the input and return it
     */

    static CompositeMessage parseFrom(a.a.a.a.a.WireReader input)
            throws IOException {
        // Starts from an empty builder, so every field not seen in the input stays unset with its
        // has-flag false.
        CompositeMessageBuilder builder = newBuilder();

        while (true) {
            int tag = readTag(input);
            // A tag of zero or less from readTag ends the loop, and whatever was collected so far
            // is built.
            if (tag <= 0) {
                break;
            } // found end mark
            // An unknown tag such as 8 or 99 makes parseField return false and is handed to
            // skipField, which keeps the reader positioned for the next tag.
            if (!parseField(input, builder, tag)) {
                input.skipField();
            } // skip unknown field
        }
        return builder.build();
    }

    static int readTag(a.a.a.a.a.WireReader input) throws IOException {
        return input.readTag();
    }

    static boolean parseField(a.a.a.a.a.WireReader input, CompositeMessageBuilder builder,
                              int tag) throws IOException {
        boolean ret = true;
        // Tags map one to one onto field numbers. A single field seen twice keeps the later value,
        // while tag 100 appends one Blob per occurrence, so three tag-100 entries give an events
        // list of three.
        switch (tag) {
            case 1: {
                builder.setHeader(ScanResult3.parseFrom(input.readNested()));
                break;
            }
            case 2: {
                builder.setDetails(CloudItem.parseFrom(input.readNested()));
                break;
            }
            case 3: {
                builder.setSummary(CloudReport.parseFrom(input.readNested()));
                break;
            }
            case 4: {
                builder.setSequence(input.readLong(tag));
                break;
            }
            case 5: {
                builder.setMeta(AppInfo3.parseFrom(input.readNested()));
                break;
            }
            case 6: {
                builder.setConfig(ItemList.parseFrom(input.readNested()));
                break;
            }
            case 7: {
                builder.setExtra(BlobList.parseFrom(input.readNested()));
                break;
            }

            case 100: {
                builder.addEvent(Blob.parseFrom(input.readNested()));
                break;
            }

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
        // Writes fields in ascending number order, 1 to 7 and then 100. Each nested value gets a
        // header carrying its computeSize before its own writeFields runs.
        if (hasHeader) {
            _output.writeMessageHeader(1, header.computeSize());
            header.writeFields(_output);
        }
        if (hasDetails) {
            _output.writeMessageHeader(2, details.computeSize());
            details.writeFields(_output);
        }
        if (hasSummary) {
            _output.writeMessageHeader(3, summary.computeSize());
            summary.writeFields(_output);
        }
        if (hasSequence) {
            _output.writeLong(4, sequence);
        }
        if (hasMeta) {
            _output.writeMessageHeader(5, meta.computeSize());
            meta.writeFields(_output);
        }
        if (hasConfig) {
            _output.writeMessageHeader(6, config.computeSize());
            config.writeFields(_output);
        }
        if (hasExtra) {
            _output.writeMessageHeader(7, extra.computeSize());
            extra.writeFields(_output);
        }
        // Written without a flag check, matching extraSize, which also always passes events to
        // listSize.
        _output.writeList(100, a.a.a.a.WireSize.TYPE_MESSAGE, events);
    }

    //--------------------------------Builder-------------------------------------------

    /**
     * Construct the message builder.
     */

    public static CompositeMessageBuilder newBuilder() {
        // Returns a new builder on each call, and parseFrom uses it as well, so no two parses
        // share a builder.
        return new CompositeMessageBuilder();
    }

}
