/*
 * Gathers a record id, a long timestamp, a path and a hash for FileRecordMessage; every setter
 * records its value, sets the matching flag and returns this for chaining.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class FileRecordBuilder {
	boolean recordIdSet = false;
	int recordId;
	boolean timestampSet = false;
	long timestamp;
	boolean pathSet = false;
	String path;
	boolean hashSet = false;
	String hash;
	
	
	FileRecordBuilder() {
	}


	public FileRecordMessage build() {
		return new FileRecordMessage(this);
	}


	public FileRecordBuilder setPath(String path) {
		this.path = path;
		this.pathSet = true;
		return this;
	}


	public FileRecordBuilder setRecordId(int recordId) {
		this.recordId = recordId;
		this.recordIdSet = true;
		return this;		
	}


	/**
	 * Kept as a long to match readLong and writeLong in FileRecordMessage; a value of 0 still
	 * counts as set.
	 */
	public FileRecordBuilder setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		this.timestampSet = true;
		return this;	
	}


	public FileRecordBuilder setHash(String hash) {
		this.hash = hash;
		this.hashSet = true;
		return this;	
	}
	
	
	
}
