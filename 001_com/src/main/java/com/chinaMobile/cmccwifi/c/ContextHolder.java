package com.chinamobile.cmccwifi.c;

import android.content.Context;

/**
 * 保存上下文的Holder
 */
public class ContextHolder {
	/**
	 * Public and mutable field that starts as null until a caller assigns it.
	 */
	public Context context;
}
