/*
 * Immutable report of six optional ints (fields 1 to 5 and 7) plus a repeated ScoreMessage list in
 * field 6. parseFrom reads from a WireReader into a ReportBuilder; each field 6 entry is parsed as
 * its own ScoreMessage and appended, so the list keeps wire order. computeSize and writeFields use
 * the same presence flags, while the list is handed to WireSize.listSize and writeList every time.
 * Unknown fields are skipped on read and not kept.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import a.a.a.a.WireSize;

import java.io.IOException;
import java.util.Vector;

public final class ReportMessage extends a.a.a.a.Message {
	public final int reportType;
	public final boolean hasReportType;
	public final int reportVersion;
	public final boolean hasReportVersion;
	public final int reportStatus;
	public final boolean hasReportStatus;
	public final int reportCode;
	public final boolean hasReportCode;
	public final int reportLevel;
	public final boolean hasReportLevel;
	/**
	 * The same Vector object as the builder's, not a copy, and it has no has-flag; an empty list
	 * is the only sign of absence.
	 */
	public final Vector items;
	public final int reportWeight;
	public final boolean hasReportWeight;

	ReportMessage(ReportBuilder builder) {
		this.reportType = builder.reportType;
		this.hasReportType = builder.typeSet;
		this.reportVersion = builder.reportVersion;
		this.hasReportVersion = builder.versionSet;
		this.reportStatus = builder.reportStatus;
		this.hasReportStatus = builder.statusSet;
		this.reportCode = builder.reportCode;
		this.hasReportCode = builder.codeSet;
		this.reportLevel = builder.reportLevel;
		this.hasReportLevel = builder.levelSet;
		this.items = builder.items;
		this.reportWeight = builder.reportWeight;
		this.hasReportWeight = builder.weightSet;
		
	}
	
	/**
	 * Example: tags 1, 6, 6, 0 set reportType, append two ScoreMessage items in that order, then
	 * stop.
	 */
	static ReportMessage parseFrom(a.a.a.a.a.WireReader reader)
			throws IOException {
			ReportBuilder builder = newBuilder();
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
	
	
	public static ReportBuilder newBuilder() {
		return new ReportBuilder();
	}
	
	
	/**
	 * Field 6 parses a nested ScoreMessage from reader.readNested() and appends it. Tag 0 and any unlisted
	 * number return false.
	 */
	static boolean parseField(a.a.a.a.a.WireReader reader,
			ReportBuilder builder, int tag) throws IOException {
		switch (tag) {
		case 0:
		default:
			return false;
		case 1:
			builder.setReportType(reader.readInt(tag));
			break;
		case 2:
			builder.setReportVersion(reader.readInt(tag));
			break;
		case 3:
			builder.setReportStatus(reader.readInt(tag));
			break;
		case 4:
			builder.setReportCode(reader.readInt(tag));
			break;
		case 5:
			builder.setReportLevel(reader.readInt(tag));
			break;
		case 6:
			builder.addItem(ScoreMessage.parseFrom(reader.readNested()));
			break;
		case 7:
			builder.setReportWeight(reader.readInt(tag));
			break;
			
		}
		return true;
	}
	
	/**
	 * Items have no presence flag. They are always passed to WireSize.listSize with field 6 and TYPE_MESSAGE,
	 * even when the list is empty.
	 */
	private int computeItemsSize() {
		int size = 0;
		  size += WireSize.listSize(6, WireSize.TYPE_MESSAGE, this.items);
		return size;
	}
	
	static int readTag(a.a.a.a.a.WireReader reader) throws IOException {
		return reader.readTag();
	}

	
	
	/**
	 * Items are added last here but written between fields 5 and 7 by writeFields; the order of
	 * the sums does not change the total.
	 */
	@Override
	public int computeSize() {
		int size = 0;
		 
		if (this.hasReportType)
		    size += WireSize.intSize(1, this.reportType);
		  if (this.hasReportVersion)
		    size += WireSize.intSize(2, this.reportVersion);
		  if (this.hasReportStatus)
		    size += WireSize.intSize(3,this.reportStatus);
		  if (this.hasReportCode)
		    size += WireSize.intSize(4, this.reportCode);
		  if (this.hasReportLevel)
		    size += WireSize.intSize(5, this.reportLevel);
		  if (this.hasReportWeight)
		    size += WireSize.intSize(7, this.reportWeight);
		  size += computeItemsSize();
		 
		 
		 return  size;
		}

	

	/**
	 * Fields go out in the order 1, 2, 3, 4, 5, 6, 7; only field 6 is written unconditionally, as
	 * a list.
	 */
	@Override
	public void writeFields(a.a.a.a.c.WireWriter writer) throws IOException {
		if(this.hasReportType)
			writer.writeInt(1, this.reportType);
		if(this.hasReportVersion)
			writer.writeInt(2, this.reportVersion);
		if(this.hasReportStatus)
			writer.writeInt(3, this.reportStatus);
		if(this.hasReportCode)
			writer.writeInt(4, this.reportCode);
		if(this.hasReportLevel)
			writer.writeInt(5, this.reportLevel);
		// Uses the same field number and type as computeItemsSize; change both together so
		// computeSize still covers what is written.
		writer.writeList(6, WireSize.TYPE_MESSAGE, this.items);
		if(this.hasReportWeight)
			writer.writeInt(7, this.reportWeight);
		
	}
	
	
}
