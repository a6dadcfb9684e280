/*
 * Actions a hosted offer-wall screen exposes for login, logout and card refresh.
 */
package com.chinamobile.cmccwifi.newui;

public interface IOfferWallFragment {
	public void loginOut(boolean isMainAct);
	
	public void doLogin();
	
	public void cardNotifyDataChange();
}
