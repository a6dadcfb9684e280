/*
 * Serializable holder for daily check-in data. It keeps score strings for the current and next day
 * and a string flag for whether check-in has happened, each with plain accessors.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

public class CheckinModule implements Serializable {
    /**
     * 积分
     */
    private String theDayScore;
    /**
     * Kept as text like the other fields; no numeric parsing happens here.
     */
    private String nextDayScore;
    /**
     * 是否签到
     */
    private String checkinedInfo;

    public String getTheDayScore() {
        return theDayScore;
    }

    public void setTheDayScore(String theDayScore) {
        this.theDayScore = theDayScore;
    }

    public String getNextDayScore() {
        return nextDayScore;
    }

    public void setNextDayScore(String nextDayScore) {
        this.nextDayScore = nextDayScore;
    }

    public String getCheckinedInfo() {
        return checkinedInfo;
    }

    public void setCheckinedInfo(String checkinedInfo) {
        this.checkinedInfo = checkinedInfo;
    }
}
