/*
 * Carries one package that can be bought with points: its score price, a duration given as
 * timeLong plus a unit code "0" to "5", and display text. The unit code maps to a label and to
 * totalSeconds, the number of seconds in one unit. getTimeLongUnit and setTimeLongUnit both write
 * totalSeconds as a side effect. So after the full constructor, totalSeconds stays 0 until one of
 * those two methods runs, and a value set by setTotalSeconds is overwritten by the next call to
 * either one.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * 积分对应套餐列表，适用于查询套餐信息集合等
 * */
public class ScorePackageListModule implements Serializable {

    private String packageId;
    private int exchangeScore;
    private int timeLong;
    private String timeLongUnit;
    private String validDate;
    private String packageDesc;
    private String image;
    private String title;
    private String commen;
    private String introduce;
    /**
     * Seconds in one unit, not the whole duration: unit "2" gives 3600 whatever timeLong is, and
     * multiplying gives the full length, e.g. timeLong 2 with unit "2" is 2 * 3600 = 7200 seconds.
     */
    private int totalSeconds;
    private int localImage;

    public ScorePackageListModule() {

    }

    /**
     * Stores the raw unit code straight into the field without going through setTimeLongUnit, so
     * totalSeconds is left at 0 here until one of the unit methods is called.
     */
    public ScorePackageListModule(String packageId, int exchangeScore, int timeLong,
            String timeLongUnit, String validDate, String packageDesc, String image, String title,
            String commen, String introduce, int localImage) {
        this.packageId = packageId;
        this.exchangeScore = exchangeScore;
        this.timeLong = timeLong;
        this.timeLongUnit = timeLongUnit;
        this.validDate = validDate;
        this.packageDesc = packageDesc;
        this.image = image;
        this.title = title;
        this.commen = commen;
        this.introduce = introduce;
        this.localImage = localImage;
    }

    /**
     * @return the packageId
     */
    public String getPackageId() {

        return packageId;
    }

    /**
     * @param packageId
     *            the packageId to set
     */
    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * @return the exchangeScore
     */
    public int getExchangeScore() {

        return exchangeScore;
    }

    /**
     * @param exchangeScore
     *            the exchangeScore to set
     */
    public void setExchangeScore(int exchangeScore) {
        this.exchangeScore = exchangeScore;
    }

    /**
     * @return the timeLong
     */
    public int getTimeLong() {

        return timeLong;
    }

    /**
     * @param timeLong
     *            the timeLong to set
     */
    public void setTimeLong(int timeLong) {
        this.timeLong = timeLong;
    }

    /**
     * @return the timeLongUnit
     */
    public String getTimeLongUnit() {
        // Returns a display label for the stored code and, while doing so, resets totalSeconds to
        // that unit's seconds, e.g. code "3" yields the day label and 86400. Comparing against the
        // literal first means a null code does not throw.
        if ("0".equals(timeLongUnit)) {// 返回秒
            totalSeconds = 1;
            return "秒";
        } else if ("1".equals(timeLongUnit)) {
            totalSeconds = 60;
            return "分钟";
        } else if ("2".equals(timeLongUnit)) {
            totalSeconds = 60 * 60;
            return "小时";
        } else if ("3".equals(timeLongUnit)) {
            totalSeconds = 60 * 60 * 24;
            return "天";
        } else if ("4".equals(timeLongUnit)) {
            totalSeconds = 60 * 60 * 24 * 7;
            return "周";
        } else if ("5".equals(timeLongUnit)) {
            // The month value is 30 days, which is 2,592,000 seconds. That still fits in an
            // int.
            totalSeconds = 60 * 60 * 24 * 30;
            return "月";
        } else {
            // An unknown or null code returns the unknown label and leaves totalSeconds as it was,
            // whereas setTimeLongUnit sets it to 1 in the same case.
            return "未知";
        }
    }

    /**
     * @param timeLongUnit
     *            the timeLongUnit to set
     */
    public void setTimeLongUnit(String timeLongUnit) {
        // Keeps the raw code, which getTimeLongUnit and toString read later, and recomputes
        // totalSeconds at once; code "4" gives 60 * 60 * 24 * 7 = 604800.
        this.timeLongUnit = timeLongUnit;
        if ("0".equals(timeLongUnit)) {// 返回秒
            totalSeconds = 1;
        } else if ("1".equals(timeLongUnit)) {
            totalSeconds = 60;
        } else if ("2".equals(timeLongUnit)) {
            totalSeconds = 60 * 60;
        } else if ("3".equals(timeLongUnit)) {
            totalSeconds = 60 * 60 * 24;
        } else if ("4".equals(timeLongUnit)) {
            totalSeconds = 60 * 60 * 24 * 7;
        } else if ("5".equals(timeLongUnit)) {
            totalSeconds = 60 * 60 * 24 * 30;
        } else {
            // Any unknown or null code falls back to 1 second per unit.
            totalSeconds = 1;
        }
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
     * @return the packageDesc
     */
    public String getPackageDesc() {
        return packageDesc;
    }

    /**
     * @param packageDesc
     *            the packageDesc to set
     */
    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image
     *            the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the commen
     */
    public String getCommen() {
        return commen;
    }

    /**
     * @param commen
     *            the commen to set
     */
    public void setCommen(String commen) {
        this.commen = commen;
    }

    /**
     * @return the introduce
     */
    public String getIntroduce() {
        return introduce;
    }

    /**
     * @param introduce
     *            the introduce to set
     */
    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    /**
     * Returns whatever the most recent unit-method call or setTotalSeconds call left; after only
     * the constructor it is 0.
     */
    public int getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public int getLocalImage() {
        return localImage;
    }

    public void setLocalImage(int localImage) {
        this.localImage = localImage;
    }

    @Override
    public String toString() {
        // Prints the raw unit code rather than its label, and totalSeconds as currently stored,
        // which may still be 0.
        return "ScorePackageListModule [packageId=" + packageId + ", exchangeScore=" + exchangeScore
                + ", timeLong=" + timeLong + ", timeLongUnit=" + timeLongUnit + ", validDate="
                + validDate + ", packageDesc=" + packageDesc + ", image=" + image + ", title="
                + title + ", commen=" + commen + ", introduce=" + introduce + ", totalSeconds="
                + totalSeconds + ", localImage=" + localImage + "]";
    }

}
