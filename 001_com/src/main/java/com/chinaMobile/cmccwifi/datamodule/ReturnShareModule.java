/*
 * Response holder returning its public root through getRoot. Root adds rewardScore and successInfo
 * strings to BaseRoot, and its toString also prints the inherited responseHeader.
 */
package com.chinamobile.cmccwifi.datamodule;

/**
 * 分享返回数据
 */
public class ReturnShareModule extends BaseModule {
    // {服务返回对象}
    public Root root;

    @Override
    public BaseRoot getRoot() {
        return root;
    }

    public class Root extends BaseRoot {
        public String rewardScore;
        public String successInfo;

        @Override
        public String toString() {
            return "Root [responseHeader=" + responseHeader + ", rewardScore=" + rewardScore + ", successInfo=" + successInfo + "]";
        }
    }
}
