/*
 * Declares callbacks for a page being shown and being hidden.
 */
package com.chinamobile.cmccwifi.callback;

public interface PageListener {
	public void onPageShow();
	
	public void onPageHide();
}
