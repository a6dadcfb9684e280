/*
 * Immutable two-field message, read by parseFrom through a ValueBuilder and emitted by computeSize
 * and writeFields only for fields whose has-flag is true. Unknown fields are skipped and not kept.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

/**
 * Field 1 holds an int and field 2 holds a value of type ByteString. Each field has its own presence
 * flag.
 */
public final class ValueMessage extends a.a.a.a.Message {
	public final int value;
	public final boolean hasValue;
	public final a.a.a.a.ByteString data;
	public final boolean hasData;

	ValueMessage(ValueBuilder builder) {
		this.value = builder.value;
		this.hasValue = builder.valueSet;
		this.data = builder.data;
		this.hasData = builder.dataSet;
	}

	/**
	 * Example: tags 2, 7, 1, 0 set data, skip field 7, set value, then stop; the order of tags in
	 * the input does not affect the result.
	 */
	static ValueMessage parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
		ValueBuilder builder = newBuilder();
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

	public static ValueBuilder newBuilder() {
		return new ValueBuilder();
	}

	/**
	 * Field 2 is read with reader.readBytes(). Unlisted numbers return false.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader, ValueBuilder builder, int tag)
			throws IOException {
		switch (tag) {
		case 1:
			builder.setValue(reader.readInt(tag));
			break;
		case 2:
			builder.setData(reader.readBytes(tag));
			break;
		default:
			return false;
		}
		return true;
	}

	private int computeUnknownSize() {
		return 0;
	}

	static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
		return reader.readTag();
	}

	/**
	 * Field 2 is sized by bytesSize to match writeBytes; with no flags set the size is 0 and
	 * nothing is written.
	 */
	public int computeSize() {
		int size = 0;
		if (this.hasValue)
			size += WireSize.intSize(1, this.value);
		if (this.hasData)
			size += WireSize.bytesSize(2, this.data);
		return size + computeUnknownSize();
	}

	/**
	 * Writes field 1 before field 2, whatever order they were read in.
	 */
	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
		if (this.hasValue)
			writer.writeInt(1, this.value);
		if (this.hasData)
			writer.writeBytes(2, this.data);
	}
}
