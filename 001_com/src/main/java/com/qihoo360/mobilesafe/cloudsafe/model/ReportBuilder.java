/*
 * Accumulates six int report fields and a list of ScoreMessage items for ReportMessage. Scalar
 * setters overwrite the value and set a flag, while addItem appends, so repeated field 6 entries
 * keep their order.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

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
	/**
	 * Created empty along with the builder. build() hands this same Vector to the message, so
	 * items added after build() also show up in that message.
	 */
	Vector items = new Vector();
	private boolean itemsSet = false;
	boolean weightSet = false;
	int reportWeight;

	ReportBuilder() {
	}

	public ReportMessage build() {
		return new ReportMessage(this);
	}

	public ReportBuilder setReportType(int reportType) {
		this.reportType = reportType;
		this.typeSet = true;
		return this;
	}

	/**
	 * There is no null check, so a null item is appended as it is.
	 */
	public ReportBuilder addItem(ScoreMessage item) {
		if (!this.itemsSet)
			this.itemsSet = true;
		this.items.addElement(item);
		return this;
	}

	public ReportBuilder setReportVersion(int reportVersion) {
		this.reportVersion = reportVersion;
		this.versionSet = true;
		return this;
	}

	public ReportBuilder setReportStatus(int reportStatus) {
		this.reportStatus = reportStatus;
		this.statusSet = true;
		return this;
	}

	public ReportBuilder setReportCode(int reportCode) {
		this.reportCode = reportCode;
		this.codeSet = true;
		return this;
	}

	public ReportBuilder setReportLevel(int reportLevel) {
		this.reportLevel = reportLevel;
		this.levelSet = true;
		return this;
	}

	public ReportBuilder setReportWeight(int reportWeight) {
		this.reportWeight = reportWeight;
		this.weightSet = true;
		return this;
	}

}
