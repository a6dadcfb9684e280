/*
 * Immutable two-int message: parseFrom reads tags from a WireReader into a CountBuilder until a
 * tag of zero or less, then builds it. computeSize and writeFields emit field 1 and field 2 only
 * when their presence flags are true.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class CountMessage extends a.a.a.a.Message {
	public final int total;
	public final boolean hasTotal;
	public final int errorCount;
	public final boolean hasErrorCount;

	CountMessage(CountBuilder builder) {
		this.total = builder.total;
		this.hasTotal = builder.totalSet;
		this.errorCount = builder.errorCount;
		this.hasErrorCount = builder.errorCountSet;
	}

	/**
	 * Example: tags 1, 3, 0 set total, pass field 3 to skipField, then stop. A field that never
	 * appears keeps the value 0 with its has-flag false.
	 */
	static CountMessage parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
		CountBuilder builder = newBuilder();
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

	public static CountBuilder newBuilder() {
		return new CountBuilder();
	}

	/**
	 * Both fields are read with reader.readInt(). Any other number returns false.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader, CountBuilder builder, int tag)
			throws IOException {
		switch (tag) {
		case 1:
			builder.setTotal(reader.readInt(tag));
			break;
		case 2:
			builder.setErrorCount(reader.readInt(tag));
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
	 * Sums WireSize results for present fields only; it must check the same flags and field
	 * numbers as writeFields so the size matches what is written.
	 */
	public int computeSize() {
		int size = 0;
		if (this.hasTotal)
			size += WireSize.intSize(1, this.total);
		if (this.hasErrorCount)
			size += WireSize.intSize(2, this.errorCount);
		return size + computeUnknownSize();
	}

	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
		if (this.hasTotal)
			writer.writeInt(1, this.total);
		if (this.hasErrorCount)
			writer.writeInt(2, this.errorCount);
	}
}
