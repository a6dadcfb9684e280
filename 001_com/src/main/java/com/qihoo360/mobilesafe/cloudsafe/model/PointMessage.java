/*
 * Immutable two-float message: parseFrom reads fields 1 and 2 from a WireReader into a
 * PointBuilder and skips the rest. computeSize and writeFields emit only the coordinates whose
 * has-flag is true.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class PointMessage extends a.a.a.a.Message {
	public final float xCoord;
	public final boolean hasXCoord;
	public final float yCoord;
	public final boolean hasYCoord;

	PointMessage(PointBuilder builder) {
		this.xCoord = builder.xCoord;
		this.hasXCoord = builder.xCoordSet;
		this.yCoord = builder.yCoord;
		this.hasYCoord = builder.yCoordSet;
	}

	/**
	 * ResultMessage also calls this for its field 1, on the reader returned by readNested, so it
	 * stops where that nested reader yields a tag of zero or less.
	 */
	static PointMessage parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
		PointBuilder builder = newBuilder();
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

	public static PointBuilder newBuilder() {
		return new PointBuilder();
	}

	/**
	 * Both coordinates are read with reader.readFloat(). Any other field number returns false.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader, PointBuilder builder,
			int tag) throws IOException {
		switch (tag) {
		case 1:
			builder.setXCoord(reader.readFloat(tag));
			break;
		case 2:
			builder.setYCoord(reader.readFloat(tag));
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
	 * With neither flag set the result is 0 and writeFields writes nothing; floats are sized with
	 * floatSize to match writeFloat.
	 */
	public int computeSize() {
		int size = 0;
		if (this.hasXCoord)
			size += WireSize.floatSize(1, this.xCoord);
		if (this.hasYCoord)
			size += WireSize.floatSize(2, this.yCoord);
		return size + computeUnknownSize();
	}

	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
		if (this.hasXCoord)
			writer.writeFloat(1, this.xCoord);
		if (this.hasYCoord)
			writer.writeFloat(2, this.yCoord);
	}
}
