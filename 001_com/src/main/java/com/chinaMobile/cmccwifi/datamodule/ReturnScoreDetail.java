/*
 * Response holder whose public root stays null until assigned; Root adds no fields to BaseRoot.
 */
package com.chinamobile.cmccwifi.datamodule;

/**
 * 查询积分详情
 */
public class ReturnScoreDetail extends BaseModule {
    public Root root;

    @Override
    public BaseRoot getRoot() {
        return root;
    }

    public class Root extends BaseRoot {

    }
}
