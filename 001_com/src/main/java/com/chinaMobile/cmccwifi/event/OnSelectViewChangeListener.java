/*
 * Single callback that receives the new text when a selection view changes.
 */
package com.chinamobile.cmccwifi.event;

public interface OnSelectViewChangeListener {
	public void onTextChange(String text);
}
