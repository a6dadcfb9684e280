package com.qihoo360.mobilesafe.cloudsafe.model;

/**
 * Mutable, single-use builder. Each setter also raises its presence flag and returns this for
 * chaining.
 */
public class EntryMessageBuilder2 {
	boolean nameSet = false;
	String name;
	boolean countSet = false;
	int count;
	boolean sizeSet = false;
	int size;
	boolean typeSet = false;
	String type;

	EntryMessageBuilder2() {
	}

	/**
	 * The message copies the current values, so later setter calls do not change a message already
	 * built.
	 */
	public EntryMessage2 build() {
		return new EntryMessage2(this);
	}

	public EntryMessageBuilder2 setCount(int paramInt) {
		this.count = paramInt;
		this.countSet = true;
		return this;
	}

	public EntryMessageBuilder2 setName(String paramString) {
		this.name = paramString;
		this.nameSet = true;
		return this;
	}

	public EntryMessageBuilder2 setSize(int paramInt) {
		this.size = paramInt;
		this.sizeSet = true;
		return this;
	}

	public EntryMessageBuilder2 setType(String paramString) {
		this.type = paramString;
		this.typeSet = true;
		return this;
	}
}
