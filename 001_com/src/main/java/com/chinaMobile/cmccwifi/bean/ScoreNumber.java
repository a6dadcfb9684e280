/*
 * Wraps a single int score that is fixed at construction and read through getScoreNumber.
 */
package com.chinamobile.cmccwifi.bean;

public class ScoreNumber {

    private int scoreNumber;

    public ScoreNumber(int scoreNumber) {
        this.scoreNumber = scoreNumber;
    }

    public int getScoreNumber() {
        return scoreNumber;
    }
}
