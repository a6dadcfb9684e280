/*
 * Response model for a coin detail reply: getRoot exposes Root, whose detailList wraps one
 * MiCoinDetailModule.CoinDetail.
 */
package com.chinamobile.cmccwifi.datamodule;

public class MiCoinDetailTwoModule extends BaseModule {

    /**
     * Null until filled in; getRoot returns it as is.
     */
    public Root root;

    @Override
    public BaseRoot getRoot() {

        return root;
    }

    public class Root extends BaseRoot {

        public coinDetailList detailList;

        @Override
        public String toString() {
            return "Root [detailList=" + detailList + ", responseHeader=" + responseHeader + ", responsePage="
                    + responsePage + "]";
        }
    }

    public class coinDetailList {

        public MiCoinDetailModule.CoinDetail detail;

    }

}
