/*
 * Carries a serial id and a column id, both set only by the constructor.
 */
package com.chinamobile.cmccwifi.bean;

public class ArticleParams {
    private int serialId;
    private int columnId;

    public ArticleParams(int serialId, int columnId) {
        this.serialId = serialId;
        this.columnId = columnId;
    }
}
