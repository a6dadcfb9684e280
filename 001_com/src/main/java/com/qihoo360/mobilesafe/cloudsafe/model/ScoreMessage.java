/*
 * Immutable message of three optional ints numbered 10, 11 and 12, not starting at 1.
 * ReportMessage builds its field 6 list by calling parseFrom on each nested reader. computeSize
 * and writeFields then emit only the scores whose has-flag is true.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;

public final class ScoreMessage extends a.a.a.a.Message {
	public final int primaryScore;
	public final boolean hasPrimaryScore;
	public final int secondaryScore;
	public final boolean hasSecondaryScore;
	public final int tertiaryScore;
	public final boolean hasTertiaryScore;

	ScoreMessage(ScoreBuilder builder) {
		this.primaryScore = builder.primaryScore;
		this.hasPrimaryScore = builder.primarySet;
		this.secondaryScore = builder.secondaryScore;
		this.hasSecondaryScore = builder.secondarySet;
		this.tertiaryScore = builder.tertiaryScore;
		this.hasTertiaryScore = builder.tertiarySet;
	}

	
	static ScoreMessage parseFrom(a.a.a.a.a.WireReader reader)
			throws IOException {
			ScoreBuilder builder = newBuilder();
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
	
	
	public static ScoreBuilder newBuilder() {
		return new ScoreBuilder();
	}
	
	
	/**
	 * Numbers 1 to 9 fall to default and return false, so parseFrom skips them; only 10, 11 and 12
	 * reach the builder. Example: tags 11, 3, 0 set secondaryScore and skip field 3.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader,
			ScoreBuilder builder, int tag) throws IOException {
		switch (tag) {
		case 0:
		default:
			return false;
		case 10:
			builder.setPrimaryScore(reader.readInt(tag));
			break;
		case 11:
			builder.setSecondaryScore(reader.readInt(tag));
			break;
		case 12:
			builder.setTertiaryScore(reader.readInt(tag));
			break;
			
		}
		return true;
	}
	
	
	/**
	 * Returns 0 because skipped fields are never stored.
	 */
	private int computeUnknownSize() {
		return 0;
	}
	
	
	static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
		return reader.readTag();
	}
	
	
	/**
	 * The field numbers here and in writeFields must match the 10 to 12 used by parseField, or a
	 * written score would be skipped when it is read back.
	 */
	@Override
	public int computeSize() {
		int size = 0;
		  if (this.hasPrimaryScore)
		    size += WireSize.intSize(10, this.primaryScore);
		  if (this.hasSecondaryScore)
		    size += WireSize.intSize(11, this.secondaryScore);
		  if (this.hasTertiaryScore)
		    size += WireSize.intSize(12, this.tertiaryScore);
		  size += computeUnknownSize();
		return size;
		}



	

	@Override
	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
		if (this.hasPrimaryScore)
		    writer.writeInt(10, this.primaryScore);
		  if (this.hasSecondaryScore)
		    writer.writeInt(11, this.secondaryScore);
		  if (this.hasTertiaryScore)
		    writer.writeInt(12, this.tertiaryScore);
		
	}
}
