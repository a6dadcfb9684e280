/*
 * Holds a name, count and size, each with a flag that its setter turns true; build() passes this
 * builder to the VersionInfo constructor.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class EntryBuilder {
	boolean nameSet = false;
	String name;
	boolean countSet = false;
	int count;
	boolean sizeSet = false;
	int size;

	EntryBuilder() {
	}

	public VersionInfo build() {
		return new VersionInfo(this);
	}

	public EntryBuilder setCount(int count) {
		this.count = count;
		this.countSet = true;
		return this;
	}

	/**
	 * Setting null still marks the name as set.
	 */
	public EntryBuilder setName(String name) {
		this.name = name;
		this.nameSet = true;
		return this;
	}

	public EntryBuilder setSize(int size) {
		this.size = size;
		this.sizeSet = true;
		return this;
	}

}
