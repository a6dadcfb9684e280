/*
 * Collects a total and an error count for CountMessage; each setter stores its value and marks it
 * present, so even zero is later written.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class CountBuilder {
	boolean totalSet = false;
	int total;
	boolean errorCountSet = false;
	int errorCount;

	CountBuilder() {
	}

	public CountMessage build() {
		return new CountMessage(this);
	}

	public CountBuilder setTotal(int total) {
		this.total = total;
		this.totalSet = true;
		return this;
	}

	public CountBuilder setErrorCount(int errorCount) {
		this.errorCount = errorCount;
		this.errorCountSet = true;
		return this;
	}

}
