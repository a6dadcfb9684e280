/*
 * Composite message whose three fields are all nested messages: a PointMessage, a list of AppInfo2
 * and a TagList. parseFrom reads tags and hands each field to the nested type's own parseFrom
 * through readNested. writeFields reverses this with writeMessageHeader, given the field number
 * and the nested computeSize, followed by the nested writeFields; entries go through listSize and
 * writeList.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ResultMessage extends a.a.a.a.Message {
	public final PointMessage origin;
	public final boolean hasOrigin;
	public final Vector entries;
	public final TagList extra;
	public final boolean hasExtra;

	ResultMessage(ResultBuilder builder) {
		this.origin = builder.origin;
		this.hasOrigin = builder.originSet;
		this.entries = builder.entries;
		this.extra = builder.extra;
		this.hasExtra = builder.extraSet;
	}

	/**
	 * Example: tags 2, 2, 1, 0 append two entries in order, then set origin; a repeated tag 1
	 * would replace origin with the later one.
	 */
	static ResultMessage parseFrom(a.a.a.a.a.WireReader reader)
			throws IOException {
		ResultBuilder builder = newBuilder();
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

	public static ResultBuilder newBuilder() {
		return new ResultBuilder();
	}

	/**
	 * Each nested message is parsed from reader.readNested(). Case 3 is the last case, so it has no break.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader,
			ResultBuilder builder, int tag) throws IOException {
		switch (tag) {
		case 0:
		default:
			return false;
		case 1:
			builder.setOrigin(PointMessage.parseFrom(reader.readNested()));
			break;
		case 2:
			builder.addEntry(AppInfo2.parseFrom(reader.readNested()));
			break;
		case 3:
			builder.setExtra(TagList.parseFrom(reader.readNested()));
		}
		return true;
	}

	static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
		return reader.readTag();
	}

	/**
	 * Each nested message is sized as WireSize.lengthDelimitedSize of its field number and its own computeSize. The
	 * entries list is always counted, even when empty.
	 */
	private int computeFieldsSize() {
		int size = 0;
		if (this.hasOrigin)
			size += WireSize.lengthDelimitedSize(1, this.origin.computeSize());
		size += WireSize.listSize(2, WireSize.TYPE_MESSAGE, this.entries);
		if (this.hasExtra)
			size += WireSize.lengthDelimitedSize(3, this.extra.computeSize());
		return size;
	}

	/**
	 * Only delegates to computeFieldsSize; there is no unknown-field term here as there is in the
	 * other messages.
	 */
	public int computeSize() {
		int size = 0;
		size += computeFieldsSize();
		return size;
	}

	/**
	 * Each nested header is given the nested computeSize, so that method and the nested
	 * writeFields must stay in step. computeSize runs again here for origin and extra when
	 * present.
	 */
	@Override
	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
		if (this.hasOrigin) {
			writer.writeMessageHeader(1, this.origin.computeSize());
			this.origin.writeFields(writer);
		}
		writer.writeList(2, WireSize.TYPE_MESSAGE, this.entries);
		if (this.hasExtra) {
			writer.writeMessageHeader(3, this.extra.computeSize());
			this.extra.writeFields(writer);
		}
	}

}
