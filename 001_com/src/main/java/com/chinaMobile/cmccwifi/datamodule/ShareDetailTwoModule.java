/*
 * Same response shape as ShareDetailModule and reuses its shareTotal and shareDetailItem types,
 * except that the detail wrapper here holds a single item instead of a list.
 */
package com.chinamobile.cmccwifi.datamodule;

public class ShareDetailTwoModule extends BaseModule {
    public Root root;

    @Override
    public BaseModule.BaseRoot getRoot() {
        return root;
    }

    public class Root extends BaseRoot {

        /** 彩虹分享的总的统计信息 */
        public ShareDetailModule.shareTotal shareTotal;

        /** 彩虹分享的分享明细列表 */
        public shareDetailList shareDetailList;

        @Override
        public String toString() {
            return "Root [responsePage=" + responsePage + ", shareTotal=" + shareTotal
                    + ", shareDetailList=" + shareDetailList + ", responseHeader="
                    + responseHeader + "]";
        }
    }

    /**
     * Holds exactly one shareDetailItem; with no toString of its own, Root prints it in Object's
     * default form.
     */
    public class shareDetailList {
        /** 分享明细记录对象 */
        public ShareDetailModule.shareDetailItem shareDetail;
    }
}
