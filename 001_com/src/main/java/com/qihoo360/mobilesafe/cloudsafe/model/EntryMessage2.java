/*
 * Immutable four-field message of name, count, size and type, each paired with a has-flag copied
 * from EntryMessageBuilder2. parseFrom fills a builder field by field from a WireReader.
 * computeSize and writeFields walk the same four fields in number order and skip any whose flag is
 * false. Strings use readString, writeString and stringSize; ints use the int forms.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class EntryMessage2 extends a.a.a.a.Message {
	public final String name;
	public final boolean hasName;
	public final int count;
	public final boolean hasCount;
	public final int size;
	public final boolean hasSize;
	public final String type;
	public final boolean hasType;

	EntryMessage2(EntryMessageBuilder2 builder) {
		this.name = builder.name;
		this.hasName = builder.nameSet;
		this.count = builder.count;
		this.hasCount = builder.countSet;
		this.size = builder.size;
		this.hasSize = builder.sizeSet;
		this.type = builder.type;
		this.hasType = builder.typeSet;
	}

	/**
	 * Reads tags until one is zero or negative. A field number that repeats overwrites the earlier
	 * value, so the last one wins. Any tag that parseField rejects is passed to reader.skipField() before
	 * the next tag is read.
	 */
	static EntryMessage2 parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
		EntryMessageBuilder2 builder = newBuilder();
		while (true) {
			int tag = readTag(reader);
			if (tag <= 0) {
				break;
			}
			if (!parseField(reader, builder, tag)) {
				reader.skipField();
			}
		}
		return builder.build();
	}

	public static EntryMessageBuilder2 newBuilder() {
		return new EntryMessageBuilder2();
	}

	/**
	 * Returns true when the tag is one of fields 1 to 4 and its value was read into the builder;
	 * false tells parseFrom to skip it. Example: tag 4 reads a string into type, while tag 9
	 * returns false.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader, EntryMessageBuilder2 builder,
			int tag) throws IOException {
		switch (tag) {
		case 1:
			builder.setName(reader.readString(tag));
			break;
		case 2:
			builder.setCount(reader.readInt(tag));
			break;
		case 3:
			builder.setSize(reader.readInt(tag));
			break;
		case 4:
			builder.setType(reader.readString(tag));
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Always 0: skipped fields are not stored, so a parsed message that is written again by
	 * writeFields carries only fields 1 to 4.
	 */
	private int computeUnknownSize() {
		return 0;
	}

	static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
		return reader.readTag();
	}

	public int computeSize() {
		int total = 0;
		if (this.hasName)
			total += WireSize.stringSize(1, this.name);
		if (this.hasCount)
			total += WireSize.intSize(2, this.count);
		if (this.hasSize)
			total += WireSize.intSize(3, this.size);
		if (this.hasType)
			total += WireSize.stringSize(4, this.type);
		return total + computeUnknownSize();
	}

	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {

		if (this.hasName)
			writer.writeString(1, this.name);
		if (this.hasCount)
			writer.writeInt(2, this.count);
		if (this.hasSize)
			writer.writeInt(3, this.size);
		if (this.hasType)
			writer.writeString(4, this.type);
	}

}
