/*
 * Stages an int value and a ByteString for ValueMessage; each setter sets its flag, so setting
 * null data still marks the data as present.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class ValueBuilder {
	boolean valueSet = false;
	int value;
	boolean dataSet = false;
	a.a.a.a.ByteString data;

	ValueBuilder() {
	}

	public ValueMessage build() {
		return new ValueMessage(this);
	}

	public ValueBuilder setData(a.a.a.a.ByteString data) {
		this.data = data;
		this.dataSet = true;
		return this;
	}

	public ValueBuilder setValue(int value) {
		this.value = value;
		this.valueSet = true;
		return this;
	}
}
