/*
 * Two no-argument callbacks, one for an OK click and one for cancel.
 */
package com.chinamobile.cmccwifi.event;

public interface OnButtonClickListener {

	public void onOKClicked();
	public void onCancelClicked();
}
