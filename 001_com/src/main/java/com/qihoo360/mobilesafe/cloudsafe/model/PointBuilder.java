/*
 * Collects x and y as floats for PointMessage; a set-flag per coordinate lets 0.0 be told apart
 * from a coordinate that was never given.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class PointBuilder {
	boolean xCoordSet = false;
	float xCoord;
	boolean yCoordSet = false;
	float yCoord;

	PointBuilder() {
	}

	public PointMessage build() {
		return new PointMessage(this);
	}

	public PointBuilder setXCoord(float xCoord) {
		this.xCoord = xCoord;
		this.xCoordSet = true;
		return this;
	}

	public PointBuilder setYCoord(float yCoord) {
		this.yCoord = yCoord;
		this.yCoordSet = true;
		return this;
	}

}
