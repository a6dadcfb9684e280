/*
 * Ad view subclass that passes null to the BaseAdView constructor and returns null from getView
 * for any module.
 */
package com.chinamobile.cmccwifi.view;

import android.view.View;

import com.chinamobile.cmccwifi.datamodule.BizInfoModule;

public class AppAdView extends BaseAdView {
	
	protected AppAdView(){
		super(null);
	}

	@Override
	public View getView(BizInfoModule bizInfoModule) {
		return null;
	}

}
