package com.chinamobile.cmccwifi.c;

/**
 * 保存上下文的Holder
 */
public class ContextHolder {
	/**
	 * Public and mutable field that starts as null until a caller assigns it.
	 */
	// MainActivity selects the tab of this name (network, discovery, tab_my, package_introduction).
	public String tabName;
}
