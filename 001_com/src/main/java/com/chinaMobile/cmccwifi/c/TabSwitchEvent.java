package com.chinamobile.cmccwifi.c;

/**
 * Posted on the event bus when the main screen moves from one tab to another (tab indexes).
 */
public class TabSwitchEvent {
	private int fromTab;
	private int toTab;

	/**
	 * Nothing changes the indexes after construction, so an event always carries the tabs it was
	 * posted with.
	 */
	public TabSwitchEvent(int fromTab, int toTab) {
		this.fromTab = fromTab;
		this.toTab = toTab;
	}

	public int getFromTab() {
		return fromTab;
	}

	public int getToTab() {
		return toTab;
	}
}
