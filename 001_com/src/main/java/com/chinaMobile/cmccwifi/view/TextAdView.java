/*
 * Text advertisement view whose content comes from inflating a fixed layout, without a parent,
 * through the base class's createView hook; the passed module is not read.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.BizInfoModule;

/**
 * @Description: 文本广告
 */
public class TextAdView extends BaseAdView {

    public TextAdView(Context context) {
        super(context);
    }

    @Override
    public View createView(BizInfoModule bizInfoModule) {
        return LayoutInflater.from(context).inflate(R.layout.text_ad_layout, null);
    }
}
