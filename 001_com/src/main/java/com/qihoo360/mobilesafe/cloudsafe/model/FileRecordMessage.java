/*
 * Immutable record of four fields, built from FileRecordBuilder: an int id, a long timestamp and
 * two strings. parseFrom drives the read: it loops on readTag, lets parseField route known numbers
 * into the builder and calls skipField for the rest, then builds once the tag is zero or less.
 * computeSize and writeFields share one rule: a field counts only when its has-flag is true.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class FileRecordMessage extends a.a.a.a.Message {
	public final int recordId;
	public final boolean hasRecordId;
	public final long timestamp;
	public final boolean hasTimestamp;
	public final String path;
	public final boolean hasPath;
	public final String hash;
	public final boolean hasHash;
	
	FileRecordMessage(FileRecordBuilder builder) {
		this.recordId = builder.recordId;
		this.hasRecordId = builder.recordIdSet;
		this.timestamp = builder.timestamp;
		this.hasTimestamp = builder.timestampSet;
		this.path = builder.path;
		this.hasPath = builder.pathSet;
		this.hash = builder.hash;
		this.hasHash = builder.hashSet;
		
	}

	
	/**
	 * Example: tags 2, 3, 2, 0 leave timestamp at the second value and path set, with recordId and
	 * hash absent and their has-flags false.
	 */
	static FileRecordMessage parseFrom(a.a.a.a.a.WireReader reader) throws IOException {
		FileRecordBuilder builder = newBuilder();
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
	
	
	public static FileRecordBuilder newBuilder() {
		return new FileRecordBuilder();
	}
	
	
	/**
	 * Case 0 shares the default branch, so tag 0 and every unknown number both return false. The
	 * timestamp is read with reader.readLong() because it is a long.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader,
			FileRecordBuilder builder, int tag) throws IOException {
		switch (tag) {
		case 0:
			default:
				return false;
		case 1:
			builder.setRecordId(reader.readInt(tag));
			break;
		case 2:
			builder.setTimestamp(reader.readLong(tag));
			break;
		case 3:
			builder.setPath(reader.readString(tag));
			break;
		case 4:
			builder.setHash(reader.readString(tag));
			break;
			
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
	 * The timestamp goes through longSize to match writeLong; changing a field's type means
	 * changing it both here and in writeFields.
	 */
	@Override
	public int computeSize() {
		int size = 0;
		  if (this.hasRecordId)
		    size += WireSize.intSize(1, this.recordId);
		  if (this.hasTimestamp)
		    size += WireSize.longSize(2, this.timestamp);
		  if (this.hasPath)
		    size += WireSize.stringSize(3, this.path);
		  if (this.hasHash)
		    size += WireSize.stringSize(4, this.hash);
		  size += computeUnknownSize();
		return size;
	}
	/**
	 * Writes present fields in order 1 to 4, the same numbers parseField reads.
	 */
	@Override
	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
		  if (this.hasRecordId)
		    writer.writeInt(1, this.recordId);
		  if(this.hasTimestamp)
			  writer.writeLong(2,this.timestamp);
		  if(this.hasPath)
			  writer.writeString(3,this.path);
		  if(this.hasHash)
			  writer.writeString(4,this.hash);
		
	}
	
}
