/*
 * Response model for share statistics. Root joins a shareTotal, with the summed reward score and
 * share count, to a shareDetailList whose list holds one shareDetailItem per share record. getRoot
 * returns the public root field, which is null until something assigns it.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.util.List;

public class ShareDetailModule extends BaseModule {

    public Root root;

    @Override
    public BaseModule.BaseRoot getRoot() {
        return root;
    }

    public class Root extends BaseRoot {

        /** 彩虹分享的总的统计信息 */
        public shareTotal shareTotal;

        /** 彩虹分享的分享明细列表 */
        public shareDetailList shareDetailList;

        @Override
        public String toString() {
            // shareDetailList defines no toString, so it prints in Object's default class-and-hash
            // form instead of listing its items.
            return "Root [responsePage=" + responsePage + ", shareTotal=" + shareTotal
                    + ", shareDetailList=" + shareDetailList + ", responseHeader="
                    + responseHeader + "]";
        }
    }

    /**
     * Both totals are kept as strings; nothing here parses or checks them.
     */
    public class shareTotal {

        /** 总的分享积分数 */
        public String totalRewardScores;

        /** 总的分享次数 */
        public String totalCount;

        @Override
        public String toString() {
            return "shareTotal [totalRewardScores=" + totalRewardScores + ", totalCount="
                    + totalCount + "]";
        }

    }

    public class shareDetailList {

        /** 分享明细记录对象集合 */
        public List<shareDetailItem> shareDetail;

    }

    /**
     * One share record; every field is a string and stays null unless filled in.
     */
    public class shareDetailItem {
        public String rewardScore; // 分享奖励的积分数量

        public String description; // 描述

        public String shareTime; // 分享时间

        public String mobileNo; // 分享定位手机号码

        @Override
        public String toString() {
            return "shareDetailItem [rewardScore=" + rewardScore + ", description=" + description
                    + ", shareTime=" + shareTime + ", mobileNo=" + mobileNo + "]";
        }

    }
}
