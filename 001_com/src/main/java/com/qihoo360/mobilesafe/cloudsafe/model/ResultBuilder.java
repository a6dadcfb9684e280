/*
 * Builds a ResultMessage from an optional PointMessage origin, a list of AppInfo2 entries and an
 * optional TagList extra; the setters mark presence, while addEntry only appends.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

import java.util.Vector;

public class ResultBuilder {
	boolean originSet = false;
	PointMessage origin;
	/**
	 * Shared with the built message rather than copied.
	 */
	Vector entries = new Vector();
	private boolean entriesSet = false;
	boolean extraSet = false;
	TagList extra;

	ResultBuilder() {
	}

	public ResultMessage build() {

		return new ResultMessage(this);
	}

	public ResultBuilder setExtra(TagList extra) {

		this.extra = extra;
		this.extraSet = true;
		return this;
	}

	public ResultBuilder addEntry(AppInfo2 entry) {
		if (!this.entriesSet)
			this.entriesSet = true;
		this.entries.addElement(entry);
		return this;
	}

	public ResultBuilder setOrigin(PointMessage origin) {

		this.origin = origin;
		this.originSet = true;
		return this;
	}
}
