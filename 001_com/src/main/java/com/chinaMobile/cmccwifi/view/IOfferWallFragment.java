package com.chinamobile.cmccwifi.view;

/**
 * 积分墙页面接口
 */
public interface IOfferWallFragment {
	
}
