package com.chinamobile.cmccwifi.datamodule;

public class ScoreInfoModule {

    // 用户当前积分
    private int score;
    // 积分到期时间
    private String validDate;
    private String scoreDesc;
    // 时长的总大小
    private int totalTimeLong;
    // 时长的单位
    private String timeLongUnit;
    // 总的秒数
    private int totalSeconds;

    public ScoreInfoModule() {
    }

    /**
     * @return the score
     */
    public int getScore() {
        return score;
    }

    /**
     * @param score
     *            the score to set
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * @return the validDate
     */
    public String getValidDate() {
        return validDate;
    }

    /**
     * @param validDate
     *            the validDate to set
     */
    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    /**
     * @return the scoreDesc
     */
    public String getScoreDesc() {
        return scoreDesc;
    }

    /**
     * @param scoreDesc
     *            the scoreDesc to set
     */
    public void setScoreDesc(String scoreDesc) {
        this.scoreDesc = scoreDesc;
    }

    /**
     * @return the totalTimeLong
     */
    public int getTotalTimeLong() {
        return totalTimeLong;
    }

    /**
     * @param totalTimeLong
     *            the totalTimeLong to set
     */
    public void setTotalTimeLong(int totalTimeLong) {
        this.totalTimeLong = totalTimeLong;
    }

    /**
     * @return the timeLongUnit
     */
    public String getTimeLongUnit() {
        
        // Besides returning the display name, this getter also overwrites totalSeconds with the
        // length of one unit. Calling it can therefore undo a value set through setTotalSeconds.
        // Codes "0" to "5" map to second, minute, hour, day, week and month.
        if("0".equals(timeLongUnit)) {// 返回秒
            totalSeconds = 1;
            return "秒";
        } else if("1".equals(timeLongUnit)) {
            totalSeconds = 60;
            return "分钟";
        } else if("2".equals(timeLongUnit)) {
            totalSeconds = 60*60;
            return "小时";
        } else if("3".equals(timeLongUnit)) {
            totalSeconds = 60*60*24;
            return "天";
        } else if("4".equals(timeLongUnit)) {
            totalSeconds = 60*60*24*7;
            return "周";
        } else if("5".equals(timeLongUnit)) {
            // A month counts as 30 days here, so 60*60*24*30 = 2,592,000 seconds.
            totalSeconds = 60*60*24*30;
            return "月";
        } else {
            // An unknown or null code leaves totalSeconds as it was, unlike the setter, which
            // resets it to 1.
            return "未知";
        }
    }

    /**
     * @param timeLongUnit
     *            the timeLongUnit to set
     */
    public void setTimeLongUnit(String timeLongUnit) {
        // totalSeconds holds the seconds in one unit, not timeLong multiplied by it. Example: code
        // "2" gives 3600.
        this.timeLongUnit = timeLongUnit;
        if("0".equals(timeLongUnit)) {// 返回秒
            totalSeconds = 1;
        } else if("1".equals(timeLongUnit)) {
            totalSeconds = 60;
        } else if("2".equals(timeLongUnit)) {
            totalSeconds = 60*60;
        } else if("3".equals(timeLongUnit)) {
            totalSeconds = 60*60*24;
        } else if("4".equals(timeLongUnit)) {
            totalSeconds = 60*60*24*7;
        } else if("5".equals(timeLongUnit)) {
            totalSeconds = 60*60*24*30;
        } else {
            // An unknown or null code falls back to 1, which is the same value as seconds.
            totalSeconds = 1;
        }
    }

    /**
     * @return the totalSeconds
     */
    public int getTotalSeconds() {
        return totalSeconds;
    }

    /**
     * @param totalSeconds
     *            the totalSeconds to set
     */
    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

}
