/*
 * Holds one score record: an int activity key, an int type, a score count and a text description.
 * Plain getters and setters are available, and a fluent Builder fills the same fields by chaining
 * calls.
 */
package com.chinamobile.cmccwifi.datamodule;

public class ScoreDetail {

    private int activityKey;

    private int type;

    private int scoreCount;

    private String desc;

    public int getActivityKey() {
        return activityKey;
    }

    public void setActivityKey(int activityKey) {
        this.activityKey = activityKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public static class Builder {
        private ScoreDetail scoreDetail;

        /**
         * Each Builder starts from a fresh ScoreDetail, whose ints are 0 and desc null; any field
         * not appended keeps that default.
         */
        public Builder() {
            scoreDetail=new ScoreDetail();
        }

        public Builder appendActivityKey(int activityKey) {
            scoreDetail.activityKey = activityKey;
            return this;
        }

        public Builder appendType(int type) {
            scoreDetail.type = type;
            return this;
        }

        public Builder appendScoreCount(int scoreCount) {
            scoreDetail.scoreCount = scoreCount;
            return this;
        }

        public Builder appendDesc(String desc) {
            scoreDetail.desc = desc;
            return this;
        }

        /**
         * Returns the single instance this Builder created, not a copy, so append calls made after
         * build still change the object already handed out.
         */
        public ScoreDetail build() {
            return scoreDetail;
        }
    }
}
