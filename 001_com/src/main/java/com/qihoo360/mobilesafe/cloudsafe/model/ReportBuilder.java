package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

/**
 * Scalar setters raise their flag. Items build up in a Vector created along with the builder, so
 * it is never null.
 */
public class ReportBuilder {
	boolean typeSet = false;
	int reportType;
	boolean versionSet = false;
	int reportVersion;
	boolean statusSet = false;
	int reportStatus;
	boolean codeSet = false;
	int reportCode;
	boolean levelSet = false;
	int reportLevel;
	Vector items = new Vector();
	private boolean itemsSet = false;
	boolean weightSet = false;
	int reportWeight;

	ReportBuilder() {
	}

	public ReportMessage build() {
		return new ReportMessage(this);
	}

	public ReportBuilder setReportType(int paramInt) {
		this.reportType = paramInt;
		this.typeSet = true;
		return this;
	}

	/**
	 * itemsSet is private and nothing outside this method reads it, so only the Vector's contents
	 * reach the message.
	 */
	public ReportBuilder addItem(ScoreMessage paramScoreMessage) {
		if (!this.itemsSet)
			this.itemsSet = true;
		this.items.addElement(paramScoreMessage);
		return this;
	}

	public ReportBuilder setReportVersion(int paramInt) {
		this.reportVersion = paramInt;
		this.versionSet = true;
		return this;
	}

	public ReportBuilder setReportStatus(int paramInt) {
		this.reportStatus = paramInt;
		this.statusSet = true;
		return this;
	}

	public ReportBuilder setReportCode(int paramInt) {
		this.reportCode = paramInt;
		this.codeSet = true;
		return this;
	}

	public ReportBuilder setReportLevel(int paramInt) {
		this.reportLevel = paramInt;
		this.levelSet = true;
		return this;
	}

	public ReportBuilder setReportWeight(int paramInt) {
		this.reportWeight = paramInt;
		this.weightSet = true;
		return this;
	}

}
