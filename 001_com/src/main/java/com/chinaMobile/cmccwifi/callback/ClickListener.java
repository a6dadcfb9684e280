/*
 * Declares callbacks for a plain click and for a long click.
 */
package com.chinamobile.cmccwifi.callback;

public interface ClickListener {
	public void onClick();
	public void onLongClick();
}
