/*
 * Mutable staging object for EntryMessage2: each setter stores a value and sets its flag, and
 * build() passes this builder itself to the message constructor, which copies every field.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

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

	public EntryMessage2 build() {
		return new EntryMessage2(this);
	}

	public EntryMessageBuilder2 setCount(int count) {
		this.count = count;
		this.countSet = true;
		return this;
	}

	/**
	 * A null name still sets nameSet, so hasName is true.
	 */
	public EntryMessageBuilder2 setName(String name) {
		this.name = name;
		this.nameSet = true;
		return this;
	}

	public EntryMessageBuilder2 setSize(int size) {
		this.size = size;
		this.sizeSet = true;
		return this;
	}

	public EntryMessageBuilder2 setType(String type) {
		this.type = type;
		this.typeSet = true;
		return this;
	}
}
