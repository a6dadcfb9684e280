/*
 * Stages three int scores for ScoreMessage, which writes them under field numbers 10, 11 and 12;
 * each setter records the value, flags it as set and returns this.
 */
package com.qihoo360.mobilesafe.cloudsafe.model;

public class ScoreBuilder {
	boolean primarySet = false;
	int primaryScore;
	boolean secondarySet = false;
	int secondaryScore;
	boolean tertiarySet = false;
	int tertiaryScore;

	ScoreBuilder() {
	}

	public ScoreMessage build() {
		return new ScoreMessage(this);
	}

	/**
	 * Chained calls may set the scores in any order.
	 */
	public ScoreBuilder setPrimaryScore(int primaryScore) {
		this.primaryScore = primaryScore;
		this.primarySet = true;
		return this;
	}

	public ScoreBuilder setSecondaryScore(int secondaryScore) {
		this.secondaryScore = secondaryScore;
		this.secondarySet = true;
		return this;
	}

	public ScoreBuilder setTertiaryScore(int tertiaryScore) {
		this.tertiaryScore = tertiaryScore;
		this.tertiarySet = true;
		return this;
	}

}
