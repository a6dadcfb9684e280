/*
 * Declares per-item callbacks, each keyed by an index: show, hide, select, toggle with its
 * selection state, remove and refresh.
 */
package com.chinamobile.cmccwifi.callback;

public interface ItemStateListener {

	public void onShow(int idx);
	
	public void onHide(int idx);
	
	public void onSelect(int idx);
	
	public void onToggle(int idx, boolean selected);

	public void onRemove(int idx);
	
	public void onRefresh(int idx);
}
