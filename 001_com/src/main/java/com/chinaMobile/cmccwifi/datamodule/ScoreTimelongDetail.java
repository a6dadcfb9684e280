/*
 * Describes one duration that points can be exchanged for: a length timeLong, a unit code "0" to
 * "5", plus an id, expiry text, a description and an int status. The raw code is stored untouched
 * and seconds are worked out on each call, so, unlike the package class, no result depends on the
 * order of calls. getTimeLongUnit turns the code into a display label, and getTotalSeconds turns
 * code and length into a count of seconds.
 */
package com.chinamobile.cmccwifi.datamodule;

/**
 * 积分对应时长信息，适用于查询积分对应时长信息
 * */
public class ScoreTimelongDetail {

    private String timeLongId;
    private int timeLong;
    private String timeLongUnit;
    private String validDate;
    private String timeLongDesc;
    private int status;

    public ScoreTimelongDetail() {

    }

    public ScoreTimelongDetail(String timeLongId, int timeLong, String timeLongUnit,
            String validDate, String timeLongDesc, int status) {
        this.timeLongId = timeLongId;
        this.timeLong = timeLong;
        this.timeLongUnit = timeLongUnit;
        this.validDate = validDate;
        this.timeLongDesc = timeLongDesc;
        this.status = status;
    }

    /**
     * 返回实际时长，单位为秒
     * 
     */
    public int getTotalSeconds() {
        // Multiplies timeLong by the seconds in one unit of the stored code, e.g. timeLong 3 with
        // code "3" gives 3 * 86400 = 259200.
        if ("0".equals(timeLongUnit)) {// 返回秒
            return timeLong;
        } else if ("1".equals(timeLongUnit)) {
            return timeLong * 60;
        } else if ("2".equals(timeLongUnit)) {
            return timeLong * 60 * 60;
        } else if ("3".equals(timeLongUnit)) {
            return timeLong * 60 * 60 * 24;
        } else if ("4".equals(timeLongUnit)) {
            return timeLong * 60 * 60 * 24 * 7;
        } else if ("5".equals(timeLongUnit)) {
            // A month counts as 30 days; the int product stays in range only for timeLong up to
            // 828, since 829 * 2592000 = 2148768000 exceeds 2147483647.
            return timeLong * 60 * 60 * 24 * 30;
        } else {
            // A null or unknown code gives 0 seconds rather than an exception.
            return 0;
        }
    }

    /**
     * @return the timeLongId
     */
    public String getTimeLongId() {
        return timeLongId;
    }

    /**
     * @param
     *            timeLongId the timeLongId to set
     */
    public void setTimeLongId(String timeLongId) {
        this.timeLongId = timeLongId;
    }

    /**
     * @return the timeLong
     */
    public int getTimeLong() {
        return timeLong;
    }

    /**
     * @param
     *            timeLong the timeLong to set
     */
    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    /**
     * @return the timeLongUnit
     */
    public String getTimeLongUnit() {
        // Maps the same codes to display labels; anything else, including null, gets the unknown
        // label.
        if ("0".equals(timeLongUnit)) {// 返回秒
            return "秒";
        } else if ("1".equals(timeLongUnit)) {
            return "分钟";
        } else if ("2".equals(timeLongUnit)) {
            return "小时";
        } else if ("3".equals(timeLongUnit)) {
            return "天";
        } else if ("4".equals(timeLongUnit)) {
            return "周";
        } else if ("5".equals(timeLongUnit)) {
            return "月";
        } else {
            return "未知";
        }

    }

    /**
     * @param
     *            timeLongUnit the timeLongUnit to set
     */
    public void setTimeLongUnit(String timeLongUnit) {
        this.timeLongUnit = timeLongUnit;
    }

    /**
     * @return the validDate
     */
    public String getValidDate() {
        return validDate;
    }

    /**
     * @param
     *            validDate the validDate to set
     */
    public void setValidDate(String validDate) {

        this.validDate = validDate;
    }

    /**
     * @return the timeLongDesc
     */
    public String getTimeLongDesc() {
        return timeLongDesc;
    }

    /**
     * @param
     *            timeLongDesc the timeLongDesc to set
     */
    public void setTimeLongDesc(String timeLongDesc) {
        this.timeLongDesc = timeLongDesc;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param
     *            status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

}
