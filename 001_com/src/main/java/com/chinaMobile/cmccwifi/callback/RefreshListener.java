/*
 * Declares refresh callbacks that carry x and y coordinates, with one variant per direction and
 * one that adds a refreshing flag. It also declares a getter through which implementers report a
 * refresh height, plus the drag-tracking callbacks below, each taking an offset and a start
 * position.
 */
package com.chinamobile.cmccwifi.callback;

public interface RefreshListener {
	
	public void onRefresh(int x, int y);

	public void onRefresh(int x, int y, boolean refreshing);

	public void onDownRefresh(int x, int y);

	public void onRightRefresh(int x, int y);

	public void onUpRefresh(int x, int y);

	public void onLeftRefresh(int x, int y);
	
	public int getRefreshHeight();

	/** A header view follows the drag: start, scroll, move, release, fling, animated scroll. */
	public void onDragStart(int offsetY, int startY);

	public void onScrollTo(int offsetY, int startY);

	public void onMove(int offsetY, int startY);

	public void onDragEnd(int offsetY, int startY);

	public void onFling(int offsetY, int startY);

	public void onScrollToAnimated(int offsetY, int startY, boolean finished);
}
