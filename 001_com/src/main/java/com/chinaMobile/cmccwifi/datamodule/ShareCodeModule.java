/*
 * Response model for a share-code request. The nested Root holds the share link and code plus the
 * activity's name, rule, prize, period start, period end and description, all as strings; getRoot
 * exposes it through the BaseModule type.
 */
package com.chinamobile.cmccwifi.datamodule;

public class ShareCodeModule extends BaseModule {

    public Root root;

    @Override
    public BaseModule.BaseRoot getRoot() {
        return root;
    }

    /**
     * A non-static inner class, so creating a Root needs an enclosing ShareCodeModule;
     * responseHeader, printed in toString, is inherited from BaseRoot.
     */
    public class Root extends BaseRoot {
        /** 积分的分享链接 */
        public String shareUrl;

        /** 积分的分享码 */
        public String shareCode;

        /** 活动名称 */
        public String activeName;

        /** 活动规则 */
        public String activeRule;

        /** 活动奖励 */
        public String activePrize;

        /** 活动期限 */
        public String periodFrom;

        public String periodEnd;

        /** 活动描述 */
        public String description;

        @Override
        public String toString() {
            return "Root [shareUrl=" + shareUrl + ", shareCode=" + shareCode + ", activeName="
                    + activeName + ", activeRule=" + activeRule + ", activePrize=" + activePrize
                    + ", periodFrom=" + periodFrom + ", periodEnd=" + periodEnd + ", description="
                    + description + ", responseHeader=" + responseHeader + "]";
        }
    }
}
